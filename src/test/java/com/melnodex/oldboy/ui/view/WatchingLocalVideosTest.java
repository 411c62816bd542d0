/*
 * Robolectric tests of the local module's media picker, reached from the main screen's upload
 * button. openPicker grants storage permissions, puts a 12000 ms video on the device, signs in,
 * and follows the started intents from MainActivity to UploadActivity to LocalDataActivity. One
 * test opens the video's detail page. The other checks that a filter chosen inside a folder is
 * still checked on the album after going back.
 */
package com.melnodex.oldboy.ui.view;

import static com.melnodex.oldboy.ui.view.WatchingJobsTest.assertShown;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.opened;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.settle;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.tap;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;

import com.melnodex.local.ui.detail.LocalDataDetailActivity;
import com.melnodex.local.ui.local.LocalDataActivity;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.StandInUser;
import com.melnodex.oldboy.ui.view.user.UploadActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local module's picker, opened from the main screen's upload button, lists a video of the device's media store and opens it. */
@RunWith(RobolectricTestRunner.class)
public class WatchingLocalVideosTest {

    @Test
    public void theUploadButtonsPickerListsTheDevicesVideoAndOpensIt() throws Exception {
        LocalDataActivity picker = openPicker();
        // The 12000 ms video is listed by its duration, 12 s, and so is shown as "0:12".
        tap(picker, "0:12");
        assertShown(opened(picker, LocalDataDetailActivity.class), "选择 (0/9)");
    }

    /** Signed in with a video on the device, the upload button opens the picker. */
    private static LocalDataActivity openPicker() throws Exception {
        // Both storage permissions are granted before the picker opens, so it reads the media
        // store without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StandInUser.videoOnDevice("戏曲练习", 12000);

        MainActivity main = StandInUser.openMine();
        // The upload button is only clicked after signing in.
        StandInUser.signIn(main, "13800000005");
        main.findViewById(R.id.tab_upload).performClick();
        settle(500);
        UploadActivity upload = opened(main, UploadActivity.class);
        // The upload screen starts the picker itself, so the picker's intent is read from that
        // screen's shadow.
        return opened(upload, LocalDataActivity.class);
    }

    @Test
    public void aFilterChosenInAFolderStaysOnTheAlbumAfterBack() throws Exception {
        LocalDataActivity picker = openPicker();
        tap(picker, "只看视频");
        ((ViewPager) picker.findViewById(com.melnodex.local.R.id.pager_vp)).setCurrentItem(1, false);
        tap(picker, "Camera");
        tap(picker, "只看图片");
        picker.findViewById(com.melnodex.local.R.id.title_back_iv).performClick();
        settle(1000);
        // The checkbox is read from the picker after back, so the filter chosen inside the folder
        // must still be checked on the album.
        assertTrue(((CheckBox) picker.findViewById(com.melnodex.local.R.id.just_look_at_pic_rb)).isChecked());
    }

    @After
    public void leave() {
        // Signs out even when a test fails, so the sign-in of openPicker doesn't reach later
        // tests.
        StandInUser.signOut();
    }
}
