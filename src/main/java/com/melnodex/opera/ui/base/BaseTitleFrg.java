/*
 * Builds each page as a title-bar layout with the subclass's own view placed in its body. onCreate
 * reads the task from the arguments, then onCreateView runs initView, sets up the title bar from
 * getTitle, and adds the result of createView so it fills the body. Before the fragment is
 * attached, the host activity and the inflater come from MainActivity.Instance instead. Clicks on
 * the back image go to onBackClick, and clicks on either right button go to onRightButtonClick.
 */
package com.melnodex.opera.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.common.util.StringUtil;
import com.melnodex.opera.R;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.ui.helper.FragmentNavigator;
import com.melnodex.opera.ui.view.MainActivity;

/**
 * Page of opera with an optional title bar (back button, title, a right image button and a right
 * text button) above the page's own view. The task the page shows is read from its arguments.
 */
public abstract class BaseTitleFrg extends Fragment {

    /**
     * The task from the arguments (DownloadTask.toBundle), null without one. albumInfo, album,
     * channel and currentItem name the same task in the pages that show an album, a channel or a
     * dance.
     */
    protected DownloadTask paramTask;
    protected DownloadTask albumInfo;
    protected DownloadTask album;
    protected DownloadTask channel;
    protected DownloadTask currentItem;

    /**
     * These four are set only when getTitle is non-empty, so on a page without a title bar they
     * stay null.
     */
    protected ImageView leftBtn;
    protected TextView titleView;
    protected ImageView rightBtn;
    protected TextView rightButton;

    /**
     * Set from the inflater passed to onCreateView; before the first view exists it is made lazily
     * from the host activity.
     */
    private LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same task object is assigned to all five fields, so a change made through one is
        // seen through the others.
        paramTask = DownloadTask.fromBundle(getArguments());
        albumInfo = paramTask;
        album = paramTask;
        channel = paramTask;
        currentItem = paramTask;
    }

    /**
     * Pages are made before they are attached (some look up managers in field initialisers), so
     * the main screen stands in until the page has its own activity.
     */
    protected FragmentActivity getHostActivity() {
        // getActivity is null before attach and after detach, and the fallback can itself be null
        // when the main screen does not exist.
        FragmentActivity activity = getActivity();
        return activity != null ? activity : MainActivity.Instance;
    }

    protected LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(getHostActivity());
        }
        return inflater;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container's inflater is kept so getInflater uses it for the rest of the page's life.
        this.inflater = inflater;
        View root = inflater.inflate(R.layout.opera_frg_title, container, false);
        initView(root);
        initHeader(root);
        RelativeLayout body = (RelativeLayout) root.findViewById(R.id.opera_body);
        // The subclass view is created after the header, so the title-bar fields are already set
        // by then; it always fills the body.
        body.addView(createView(body), new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        return root;
    }

    /** Runs first on a new view, before the title bar is set up from getTitle. */
    protected void initView(View rootView) {
    }

    protected abstract View createView(ViewGroup container);

    /** A null or empty title leaves the page without a title bar. */
    protected String getTitle() {
        return null;
    }

    private void initHeader(View root) {
        View header = root.findViewById(R.id.opera_title_bar);
        String title = getTitle();
        if (StringUtil.isEmpty(title)) {
            header.setVisibility(View.GONE);
            return;
        }
        header.setVisibility(View.VISIBLE);
        titleView = (TextView) root.findViewById(R.id.tv_fragment_title);
        titleView.setText(title);
        leftBtn = (ImageView) root.findViewById(R.id.iv_left_btn);
        rightBtn = (ImageView) root.findViewById(R.id.iv_right_btn);
        rightButton = (TextView) root.findViewById(R.id.tv_right_btn);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any click that is not on the back image goes to onRightButtonClick, so the image
                // and text right buttons share one handler.
                if (v == leftBtn) {
                    onBackClick();
                } else {
                    onRightButtonClick();
                }
            }
        };
        leftBtn.setOnClickListener(listener);
        rightBtn.setOnClickListener(listener);
        rightButton.setOnClickListener(listener);
        // Both right buttons start hidden; a page shows the one it uses in initRightButton.
        rightBtn.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        initRightButton();
    }

    protected void initRightButton() {
    }

    protected void onRightButtonClick() {
    }

    /** Closes this page; outside the main screen, the screen itself. */
    protected void onBackClick() {
        // When no page is left on the stack, nothing more happens inside the main screen, while
        // any other host activity is finished.
        if (!FragmentNavigator.goBack(getHostActivity()) && !(getHostActivity() instanceof MainActivity)) {
            getHostActivity().finish();
        }
    }

    protected void showSoftInput(int flags, View view) {
        InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(
                android.content.Context.INPUT_METHOD_SERVICE);
        // Nothing is shown when the input service cannot be found.
        if (imm != null) {
            imm.showSoftInput(view, flags);
        }
    }
}
