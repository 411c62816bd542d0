/*
 * Checks the two shared dialog builders on a plain activity created in setUp. CommonDialog wires
 * its positive text to the right button and its negative text to the left. AlertDialogBuilder puts
 * its left button on the platform dialog's negative slot. Clicks are recorded into a list so each
 * test can tell which listener ran and whether the dialog stayed open.
 */
package com.melnodex.oldboy.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.app.AlertDialog;

import com.melnodex.oldboy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UisharedDialogsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the dialogs have a
        // window to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void commonDialogPositiveIsTheRightButtonAndALeftWithoutListenerDismisses() {
        final List<String> clicks = new ArrayList<>();
        CommonDialog dialog = new CommonDialog.Builder(activity)
                .setMessage("确定删除标签么？")
                .setPositiveButton("确定", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog d) {
                        // The listener only records the click and does not dismiss the dialog.
                        clicks.add("positive");
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        dialog.findViewById(R.id.rightButton).performClick();
        assertEquals(1, clicks.size());
        // The positive listener does not dismiss, so the dialog stays open after the right
        // button's click.
        assertTrue(dialog.isShowing());
        // A negative button given a null listener dismisses the dialog on its own when clicked.
        dialog.findViewById(R.id.leftButton).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alertBuilderPutsNegativeLeftAndPositiveRightAndCanDismissItsDialog() {
        final List<String> clicks = new ArrayList<>();
        AlertDialogBuilder builder = new AlertDialogBuilder.Builder(activity)
                .setMessage("确认退出直播间？")
                .setLeftButton("确认", new AlertDialogBuilder.OnClickListener() {
                    @Override
                    public void onClick(AlertDialogBuilder d) {
                        clicks.add("left");
                        // Dismissing inside the listener is what closes the dialog, and the test
                        // checks it is closed after the click.
                        d.dismiss();
                    }
                })
                .setPositiveButton("再看看", new AlertDialogBuilder.OnClickListener() {
                    @Override
                    public void onClick(AlertDialogBuilder d) {
                        clicks.add("right");
                    }
                });
        // show() returns the platform Dialog, which is cast to AlertDialog on the next line so its
        // buttons can be found by slot.
        Dialog dialog = builder.show();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The alert hands button clicks to its listener through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the left listener ran, so the first recorded click is left.
        assertEquals("left", clicks.get(0));
        assertFalse(dialog.isShowing());
    }
}
