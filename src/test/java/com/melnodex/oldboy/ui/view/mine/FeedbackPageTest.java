/*
 * Navigates from the mine tab through settings to the feedback page and lays the window out at a
 * phone's size, so widths are real pixels. It checks both fields' hints and that each is at least
 * 48 dp wide; for example, at density 2.0 that is 96 px. An empty submit is refused, and a filled
 * one must report success.
 */
package com.melnodex.oldboy.ui.view.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.StandInUser;
import com.melnodex.oldboy.ui.view.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The feedback page, opened from 我的 → 设置 → 意见反馈: laid out at a phone's size, its two
 * fields are a finger wide and say what they take; empty feedback is refused, typed feedback is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackPageTest {

    @Test
    public void theFieldsShowTheirHintsAndTypedFeedbackIsSent() {
        MainActivity main = StandInUser.openMine();
        StandInUser.tapText(main.controllerBinder.getCurrentFragment().getView(), "设置");
        StandInUser.tapText(StandInUser.top(main), "意见反馈");
        // Without this layout pass every view is 0 by 0, and the width check below could not pass.
        StandInUser.layOutOnAPhone(main.getWindow().getDecorView());
        View page = StandInUser.top(main);
        // Converts the 48 dp minimum into pixels for this display.
        float density = page.getResources().getDisplayMetrics().density;
        EditText suggest = page.findViewById(R.id.suggest_edt), contact = page.findViewById(R.id.contact_edt);
        assertEquals("请输入要反馈的内容", String.valueOf(suggest.getHint()));
        assertEquals("请留下您的联系方式（选填）", String.valueOf(contact.getHint()));
        for (EditText field : new EditText[] {suggest, contact}) {
            assertTrue(field.isShown() && field.getWidth() >= 48 * density && field.getHeight() > 0);
        }

        StandInUser.tapText(page, "提交");
        // Submitting with the content field empty is refused. The contact field is optional.
        assertEquals("请输入您的反馈信息", ShadowToast.getTextOfLatestToast());
        suggest.setText("唱戏页的伴奏有点小声");
        contact.setText("13800000006");
        StandInUser.tapText(page, "提交");
        // With content and contact filled, the server must accept the feedback.
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
    }

    @After
    public void leave() {
        StandInUser.signOut();
    }
}
