package com.melnodex.oldboy.ui.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;

import com.melnodex.oldboy.Drive;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.StandInUser;
import com.melnodex.oldboy.network.BCSUpload;
import com.melnodex.oldboy.network.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A video on the phone, picked from the upload tab, reaches the server and is listed on the uploader's page. */
@RunWith(RobolectricTestRunner.class)
public class UploadVideoTest {

    @After
    public void leave() {
        Drive.leave();
    }

    @Test
    public void aVideoOnThePhoneIsUploadedAndListed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File video = StandInUser.videoOnDevice("公园清唱", 60000);
        Drive app = new Drive();
        app.screen = StandInUser.openMine();
        app.signIn("13800000006");
        app.tap("tab_upload");
        Activity upload = app.screen;
        // the upload page opens the picker, which lists the phone's video (a minute long)
        app.follow();
        assertTrue(app.texts().toString(), app.waitFor("1:00"));
        app.tap("check_iv").tap("完成(1/9)");
        app.screen = upload;

        // no topic chosen: the page refuses
        app.tap("submit_tv");
        assertEquals("请先选择一个话题", ShadowToast.getTextOfLatestToast());
        ((EditText) app.find("desc_et")).setText("公园里唱一段黄梅戏");
        app.tap("黄梅戏").tap("submit_tv");
        // the upload module comes from the server first, then the page hands over to the uploader's own page
        app.tap("下载");
        assertTrue(app.texts().toString(), app.waitFor("长视频"));
        assertTrue(app.texts().toString(), app.waitFor("公园里唱一段黄梅戏"));
        assertEquals(video.length(), OkHttpUtils.getInstance().fetchString(BCSUpload.buildUploadUrl(null, video.getPath(), true)).length());
    }

    @Test
    public void thePageMadeAgainWhileThePickerIsOpenShowsWithNoMedia() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Drive app = new Drive();
        app.screen = StandInUser.openMine();
        app.signIn("13800000006");
        app.tap("tab_upload");
        // the picker was opened for the page; its view is then made again, as a detached page's is
        FragmentManager fragments = ((FragmentActivity) app.screen).getSupportFragmentManager();
        Fragment page = fragments.findFragmentById(R.id.content_fl);
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
        assertTrue(app.texts().toString(), app.texts().contains("提交"));
        assertEquals("", ((EditText) app.find("desc_et")).getText().toString());
    }
}
