package com.melnodex.oldboy.ui.tmpuis;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UisTmpInflateTest {
    @Test
    public void inflateAll() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> names = Files.readAllLines(Paths.get("/tmp/uis-layouts-final.txt"));
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            if (n.trim().isEmpty()) continue;
            try {
                int id = com.melnodex.oldboy.R.layout.class.getField(n.trim()).getInt(null);
                LayoutInflater.from(a).inflate(id, new FrameLayout(a), false);
            } catch (Throwable t) {
                Throwable c = t; while (c.getCause() != null) c = c.getCause();
                sb.append(n).append(": ").append(c).append('\n');
            }
        }
        Files.write(Paths.get("/tmp/uis-inflate.txt"), sb.toString().getBytes("UTF-8"));
    }
}
