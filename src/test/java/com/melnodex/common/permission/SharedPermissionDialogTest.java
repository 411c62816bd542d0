/*
 * Checks when the audio-permission dialog built by PermissionDialog shows its cancel button. It
 * shows always when other options are forced on, and otherwise only when a cancel listener is
 * given.
 */
package com.melnodex.common.permission;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.melnodex.common.ui.view.CommonDialog;
import com.melnodex.componentbase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPermissionDialogTest {

    /**
     * Builds the audio-permission dialog with the given flag and an optional cancel listener, then
     * returns the visibility of its leftButton view, which serves as the cancel button.
     */
    private static int cancelVisibility(Activity activity, boolean always, CommonDialog.DialogClickListener cancel) {
        PermissionDialog.PermissionDialogBuilder builder = new PermissionDialog.PermissionDialogBuilder(activity)
                .alwaysShowOtherOptions(always)
                .setPermissionType(PermissionDialog.PERMISSTION_AUDIO);
        if (cancel != null) {
            builder.setCancelListener(cancel);
        }
        CommonDialog dialog = builder.create();
        return dialog.findViewById(R.id.leftButton).getVisibility();
    }

    @Test
    public void theCancelButtonShowsAlwaysOrOnlyWithAListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(View.VISIBLE, cancelVisibility(activity, true, null));
        // With neither the flag nor a listener, the button is GONE, removed from layout rather
        // than just hidden.
        assertEquals(View.GONE, cancelVisibility(activity, false, null));
        // A listener alone is enough to show the button.
        assertEquals(View.VISIBLE, cancelVisibility(activity, false, dialog -> dialog.dismiss()));
    }
}
