/*
 * Puts a three-row ListView of fixed-height text rows on a real activity and lays it out, so that
 * ListAnimUtils.removeItem has row views to animate. An out-of-range position is ignored. Removing
 * a shown row takes effect in the adapter's data only after the main looper has run the animation.
 */
package com.melnodex.ui.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.opera.ui.base.BaseListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SharedListAnimUtilsTest {

    /**
     * Builds a new TextView for every row and ignores convertView; each row is exactly 100 px
     * high.
     */
    private static class TextAdapter extends BaseListAdapter<String> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setText(getItem(position));
            view.setHeight(100);
            return view;
        }
    }

    @Test
    public void aShownRowCollapsesThenLeavesTheDataAndABadPositionIsIgnored() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView listView = new ListView(activity);
        TextAdapter adapter = new TextAdapter();
        adapter.setData(Arrays.asList("a", "b", "c"));
        listView.setAdapter(adapter);
        activity.setContentView(listView);
        // An exact 480 × 800 measure and layout lay out all three 100 px rows, so position 1 has a
        // child view.
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 800);

        // Position 5 is past the three items; nothing is removed.
        ListAnimUtils.removeItem(listView, adapter, 5);
        assertEquals(3, adapter.getData().size());

        ListAnimUtils.removeItem(listView, adapter, 1);
        // Idling the main looper for one second lets the collapse run to its end; only then is "b"
        // removed from the data.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(Arrays.asList("a", "c"), adapter.getData());
    }
}
