/*
 * Opens MusicAlbumActivity with the ring_story type in its intent and reads the WebView shadow's
 * last loaded url to check which page was loaded.
 */
package com.melnodex.oldboy.kuaixiu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.melnodex.oldboy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicAlbumActivityTest {

    @Test
    public void theRequestedTypeLoadsItsPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicAlbumActivity.class)
                .putExtra("type", MusicAlbumActivity.WEB_TYPE.ring_story);
        MusicAlbumActivity activity = Robolectric.buildActivity(MusicAlbumActivity.class, intent).setup().get();
        // The last loaded url is the one the activity chose during setup, because setup runs
        // create, start and resume.
        String url = shadowOf((WebView) activity.findViewById(R.id.webview_window)).getLastLoadedUrl();
        // Only the prefix through the ddsrc parameter is compared, so extra query parameters after
        // it still pass; on failure the url is printed as the message.
        assertTrue(url, url.startsWith("http://musicstory.host.example/mstory/serv/hotstory.php?ddsrc=ring_ar"));
    }
}
