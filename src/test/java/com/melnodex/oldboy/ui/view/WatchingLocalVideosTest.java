package com.melnodex.oldboy.ui.view;

import static com.melnodex.oldboy.ui.view.WatchingJobsTest.assertShown;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.opened;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.settle;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StandInUser.videoOnDevice("戏曲练习", 12000);

        MainActivity main = StandInUser.openMine();
        StandInUser.signIn(main, "13800000005");
        main.findViewById(R.id.tab_upload).performClick();
        settle(500);
        UploadActivity upload = opened(main, UploadActivity.class);
        LocalDataActivity picker = opened(upload, LocalDataActivity.class);
        tap(picker, "0:12");
        assertShown(opened(picker, LocalDataDetailActivity.class), "选择 (0/9)");
    }

    @After
    public void leave() {
        StandInUser.signOut();
    }
}
