package com.melnodex.oldboy.ui.view;

import android.os.Looper;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.list.CurPlaylist;
import com.melnodex.oldboy.media.playback.BasePlaybackController;
import com.melnodex.oldboy.media.playback.PlaylistManager;
import com.melnodex.oldboy.data.CommonBean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LtypeProbeTmpTest {
    @Test
    public void probe() throws Exception {
        VideoPlayActivity a = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
        System.out.println("PROBE1 finishing=" + a.isFinishing() + " player=" + a.findViewById(R.id.melnodex_player));
        java.lang.reflect.Field vp = com.melnodex.oldboy.service.DuoService.class.getDeclaredField("videoPlayer");
        vp.setAccessible(true);
        vp.set(null, PlaylistManager.getInstance());
        java.lang.reflect.Field f = BasePlaybackController.class.getDeclaredField("playlist");
        f.setAccessible(true);
        f.set(PlaylistManager.getInstance(), new CurPlaylist(new CommonBean(), new java.util.ArrayList<>(java.util.Collections.singletonList(new CommonBean())), 0));
        try {
            VideoPlayActivity b = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("PROBE2 cur=" + PlaylistManager.getInstance().getCurBean2() + " finishing=" + b.isFinishing() + " player=" + b.findViewById(R.id.melnodex_player));
        } catch (Throwable t) {
            System.out.println("PROBE2 threw");
            t.printStackTrace(System.out);
        }
    }
}
