package com.melnodex.oldboy.ui.view;

import static com.melnodex.oldboy.ui.view.WatchingJobsTest.assertShown;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.opened;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.settle;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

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
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.file.Files;

/** The local module's picker, opened from the main screen's upload button, lists a video of the device's media store and opens it. */
@RunWith(RobolectricTestRunner.class)
public class WatchingLocalVideosTest {

    /** The device's media store: one 12 s video on the storage card, no pictures. */
    public static class MediaStoreWithAVideo extends ContentProvider {
        static File video;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                cursor.newRow().add(MediaStore.Video.Media.DATE_ADDED, video.lastModified() / 1000).add(MediaStore.Video.Media._ID, 1)
                        .add(MediaStore.Video.Media.TITLE, "戏曲练习").add(MediaStore.Video.Media.DISPLAY_NAME, video.getName())
                        .add(MediaStore.Video.Media.DATA, video.getPath()).add(MediaStore.Video.Media.SIZE, video.length())
                        .add(MediaStore.Video.Media.DURATION, 12000);
            }
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void theUploadButtonsPickerListsTheDevicesVideoAndOpensIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreWithAVideo.video = new File(Environment.getExternalStorageDirectory(), "DCIM/xiqu.mp4");
        MediaStoreWithAVideo.video.getParentFile().mkdirs();
        Files.write(MediaStoreWithAVideo.video.toPath(), new byte[262144]);
        MediaStoreWithAVideo store = new MediaStoreWithAVideo();
        store.onCreate();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);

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
