/*
 * Checks shared widgets and the presenter base class in isolation, each against a plain Activity
 * that is built fresh before every test so that no state passes between tests. Where a result
 * depends on size or position, views are measured with exact MeasureSpecs and laid out by hand.
 * Drawing is compared through the drawn helper, which renders a view into a bitmap and returns the
 * Robolectric shadow's record of the draw calls. Two views therefore match when they issued the
 * same drawing.
 */
package com.melnodex.oldboy.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.base.presenter.BasePresenter;
import com.melnodex.oldboy.ui.base.presenter.PageView;
import com.melnodex.oldboy.ui.widget.audio.CirclePlayView;
import com.melnodex.oldboy.ui.widget.circleprogress.CircleLinePlayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UisharedWidgetsTest {

    /**
     * Host context for the widgets, replaced in setUp before each test.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void singleIrrevocableLabelsKeepOneSelectionAndReportEachChange() {
        LabelsView labels = new LabelsView(activity);
        labels.setLabels(Arrays.asList("戏曲", "广场舞", "小视频"));
        // SINGLE_IRREVOCABLY keeps one label chosen: a tap on another label moves the choice, and
        // a tap on the chosen label does nothing.
        labels.setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY);
        final List<String> events = new ArrayList<>();
        labels.setOnLabelSelectChangeListener(new LabelsView.LabelSelectListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                events.add(position + (isSelect ? "+" : "-"));
            }
        });
        // Preselecting label 0 fires the listener too, giving 0+; the tap on label 2 then gives 0-
        // before 2+, and the repeated tap on label 2 adds nothing.
        labels.setSelects(0);
        labels.getChildAt(2).performClick();
        // Tapping the selected label again does not clear it.
        labels.getChildAt(2).performClick();
        assertEquals(Arrays.asList("0+", "0-", "2+"), events);
        assertTrue(labels.getChildAt(2).isSelected());
        assertFalse(labels.getChildAt(0).isSelected());
    }

    @Test
    public void listLinearLayoutShowsOneRowPerItemAndRebindsARange() {
        ListLinearLayout list = new ListLinearLayout(activity);
        final List<String> data = new ArrayList<>(Arrays.asList("a", "b", "c"));
        // getView builds each row through bindView, and bindView alone is what a range change
        // needs to refresh an existing row.
        list.setAdapter(new ListLinearLayout.Adapter<String>(activity, data) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = new TextView(mContext);
                bindView(position, tv);
                return tv;
            }

            @Override
            public void bindView(int position, View v) {
                ((TextView) v).setText(mData.get(position));
            }
        });
        assertEquals(3, list.getChildCount());
        data.set(1, "B");
        // Rebinds positions 0 and 1, which is enough to show the change at index 1; the added
        // fourth item gets a row only after the data-set change below.
        list.notifyItemRangeChanged(0, 2);
        assertEquals("B", ((TextView) list.getChildAt(1)).getText().toString());
        data.add("d");
        list.notifyDataSetChanged();
        assertEquals(4, list.getChildCount());
    }

    @Test
    public void draggingATagMovesItToTheTargetPlace() {
        final List<String> tags = new ArrayList<>(Arrays.asList("a", "b", "c", "d"));
        TagDragCallback.DragBaseAdapter<RecyclerView.ViewHolder, String> adapter =
                new TagDragCallback.DragBaseAdapter<RecyclerView.ViewHolder, String>(tags) {
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                        };
                    }

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                        ((TextView) holder.itemView).setText(dataList.get(position));
                    }

                    @Override
                    public int getItemCount() {
                        return dataList.size();
                    }
                };
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(activity));
        rv.setAdapter(adapter);
        // A measure and layout pass makes the RecyclerView create and bind its holders; without
        // it, findViewHolderForAdapterPosition would return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 500, 1000);
        // Dragging position 0 onto position 2 takes a out and puts it back at index 2, giving b,
        // c, a, d; swapping the two would have given c, b, a, d.
        adapter.onItemDragMoving(rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(2));
        assertEquals(Arrays.asList("b", "c", "a", "d"), tags);
    }

    @Test
    public void loadMoreRowShowsThePartOfItsStatus() {
        LoadMoreViewProvider provider = new LoadMoreViewProvider();
        View row = provider.createView(activity, new FrameLayout(activity));
        // A new provider starts at STATUS_DEFAULT with its loading part hidden; each later status
        // shows its own part and hides the other one checked.
        assertEquals(LoadMoreView.STATUS_DEFAULT, provider.getStatus());
        assertEquals(View.GONE, row.findViewById(R.id.load_more_loading).getVisibility());
        provider.setStatus(LoadMoreView.STATUS_FAIL);
        assertEquals(View.VISIBLE, row.findViewById(R.id.load_more_fail).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.load_more_end).getVisibility());
        provider.setStatus(LoadMoreView.STATUS_END);
        assertEquals(View.VISIBLE, row.findViewById(R.id.load_more_end).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.load_more_fail).getVisibility());
    }

    @Test
    public void loadingDialogIsOneAtATimeAndTheStaticDismissClosesIt() {
        // The static call shows one loading dialog, and a second instance is then shown directly;
        // the static dismiss is expected to close that second one.
        LoadingDialog.showLoadingWithMessage(activity, "正在生成订单");
        LoadingDialog second = new LoadingDialog(activity, false);
        second.show();
        assertTrue(second.isShowing());
        LoadingDialog.dismissLoading();
        assertFalse(second.isShowing());
    }

    @Test
    public void presenterSeesItsPageUntilDetached() {
        // An empty anonymous subclass is enough to get a presenter, and it starts with no page
        // attached.
        BasePresenter<PageView> presenter = new BasePresenter<PageView>() {
        };
        assertTrue(presenter.isViewDetached());
        // A dynamic proxy gives a PageView whose every method returns null, so no real page is
        // needed to attach.
        PageView page = (PageView) java.lang.reflect.Proxy.newProxyInstance(PageView.class.getClassLoader(),
                new Class<?>[]{PageView.class}, (proxy, method, args) -> null);
        presenter.attachView(page);
        assertNotNull(presenter.getView());
        presenter.detachView();
        assertTrue(presenter.isViewDetached());
    }

    @Test
    public void wrappedPlayCirclesTakeTheSizeOfTheirRingIn500Pixels() {
        FrameLayout parent = new FrameLayout(activity);
        CircleLinePlayView circle = new CircleLinePlayView(activity);
        CirclePlayView audioCircle = new CirclePlayView(activity);
        parent.addView(circle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.addView(audioCircle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The parent is exactly 500 by 500 and both circles are wrap-content, so 200 by 200 is
        // each circle's own ring size rather than a size handed down by the parent.
        parent.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        assertEquals(200, circle.getMeasuredWidth());
        assertEquals(200, circle.getMeasuredHeight());
        assertEquals(200, audioCircle.getMeasuredWidth());
        assertEquals(200, audioCircle.getMeasuredHeight());
    }

    @Test
    public void aPlayCircleThatFailedDrawsLikeAnyOtherOnceItsItemPlaysAgain() {
        CirclePlayView retried = new CirclePlayView(activity);
        CirclePlayView fresh = new CirclePlayView(activity);
        // Only one circle goes into its error state first; the same duration, progress and pause
        // are then applied to both, and both must draw the same.
        retried.showError();
        // a retry: the item starts again, then plays on
        for (CirclePlayView circle : Arrays.asList(retried, fresh)) {
            circle.setDuration(100);
            circle.setProgress(25);
            circle.pause();
        }
        assertEquals(drawn(fresh), drawn(retried));
        // A second error followed by play must also draw like a fresh circle that only played.
        retried.showError();
        retried.play();
        fresh.play();
        assertEquals(drawn(fresh), drawn(retried));
    }

    /** What the view draws, as the test canvas records it: its shapes, colours and icons. */
    private static String drawn(View view) {
        // A fixed 200 by 200 measure and layout make both views draw at the same size, so their
        // records can be compared.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The shadow bitmap's description lists the draw calls made on it rather than pixels.
        return shadowOf(bitmap).getDescription();
    }

    @Test
    public void aFloatingButtonDraggedSidewaysAndDownStaysWhereItWasDropped() {
        RelativeLayout parent = new RelativeLayout(activity);
        FloatingButton button = new FloatingButton(activity);
        button.addView(new TextView(activity), new RelativeLayout.LayoutParams(100, 100));
        parent.addView(button, new RelativeLayout.LayoutParams(100, 100));
        parent.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 500, 500);
        // The finger goes down at (50, 50) and moves to (250, 150), which is 200 right and 100
        // down, so the button that started at (0, 0) should end with left 200 and top 100.
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 250, 150, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 250, 150, 0));
        // A second measure and layout checks that the dropped position survives a fresh layout
        // pass.
        parent.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 500, 500);
        assertEquals(200, button.getLeft());
        assertEquals(100, button.getTop());
    }
}
