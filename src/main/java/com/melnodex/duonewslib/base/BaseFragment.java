/*
 * Base class for support-library fragments that inflate a subclass layout and load their data
 * lazily, only once both the view exists and the page counts as visible. onCreateView sets
 * isPrepared and setUserVisibleHint sets isVisible. Each of them then calls tryLazyLoad, so
 * whichever of the two arrives last triggers loadData. The isHidden flag, set through setHidden,
 * vetoes visibility for the next visibility hint. Subclasses supply the layout id, initView and
 * loadData, and may override onBecameVisible or onBecameInvisible.
 */
package com.melnodex.duonewslib.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melnodex.oldboy.log.Logger;

public abstract class BaseFragment extends Fragment {
    /**
     * Assigned in onCreateView and read by findView, so it is null until the view has been
     * created.
     */
    protected View rootView;

    /**
     * True once onCreateView has inflated the layout and run initView; it is one of the three
     * gates checked in tryLazyLoad.
     */
    public boolean isPrepared;
    protected boolean isVisible;
    /**
     * Set just before loadData runs and never cleared here, so any later tryLazyLoad call returns
     * early. It is public, so outside code can read or reset it.
     */
    public boolean hasLoadedOnce;

    /**
     * Filled by onAttach by casting the context; attaching to a context that is not an Activity
     * throws ClassCastException.
     */
    protected Activity activity;

    /**
     * Log tag used by tryLazyLoad; it defaults to the runtime subclass's simple name until
     * setPageTypeAndTag replaces it.
     */
    public String tag = getClass().getSimpleName();
    protected int pageType;

    /**
     * Returns this so the call can be chained right after construction.
     */
    public BaseFragment setPageTypeAndTag(int pageType, String tag) {
        this.pageType = pageType;
        this.tag = tag;
        return this;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    /**
     * Layout resource that onCreateView inflates; it must name a valid layout.
     */
    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * Called at most once by tryLazyLoad, after initView has run and while the page is visible.
     */
    protected abstract void loadData();

    /**
     * Runs inside onCreateView after inflation but before isPrepared is set, so findView works
     * here and loadData has not run yet.
     */
    protected abstract void initView();

    /**
     * Called by setUserVisibleHint whenever the page does not count as visible; it is empty by
     * default.
     */
    protected void onBecameInvisible() {

    }

    /**
     * Uses getContext(), so call it only while the fragment is attached.
     */
    public void showToast(String str) {
        Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
    }

    public int getPageType() {
        return pageType;
    }

    /**
     * Loads data once, only after the view is created and the page is visible.
     */
    protected void tryLazyLoad() {
        Logger.log(tag, "lazyLoad:" + ", isPrepared:" + isPrepared + " , isVisible:" + isVisible + " , mHasLoadedOnce:" + hasLoadedOnce);
        // Example: the view has been created (isPrepared true) but the hint is false, so this
        // returns; when the hint later turns true, isVisible becomes true and loadData runs.
        if (!isPrepared || !isVisible || hasLoadedOnce) return;
        // The flag is set before loadData, so a call back into tryLazyLoad from inside loadData
        // returns at once.
        hasLoadedOnce = true;
        loadData();
    }

    /**
     * Subclasses that override this must call super, or the lazy load never fires from visibility
     * changes.
     */
    protected void onBecameVisible() {
        tryLazyLoad();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root is not attached to container and layout_ attributes
        // on the XML root are not applied; the framework attaches the returned view.
        rootView = inflater.inflate(getLayoutId(), null);
        if (rootView != null) {
            initView();
            // If the root already has a parent, every child of that parent is removed without
            // requesting a layout pass, which detaches the root.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeAllViewsInLayout();
            // Marked prepared only after initView, so loadData always sees initialized views; a
            // page that is already visible then loads immediately.
            isPrepared = true;
            tryLazyLoad();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility combines the hint with isHidden. Example: after setHidden(true), a call to
        // setUserVisibleHint(true) still finds isHidden true here, so the page counts as
        // invisible; isHidden is cleared only afterwards, and the next true hint loads.
        if (getUserVisibleHint() && !isHidden) {
            isVisible = true;
            onBecameVisible();
        } else {
            isVisible = false;
            onBecameInvisible();
        }

        // Cleared after the check above, so a hidden flag suppresses exactly one visible hint.
        if (isVisibleToUser) {
            isHidden = false;
        }
    }

    /**
     * Set from outside through setHidden; it affects visibility only at the next
     * setUserVisibleHint call.
     */
    protected boolean isHidden;

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    /**
     * Searches inside rootView, so onCreateView must have run first. It returns null for an id
     * that is not in the layout, and the cast to T is unchecked.
     */
    protected <T extends View> T findView(@IdRes int id) {
        return rootView.findViewById(id);
    }
}
