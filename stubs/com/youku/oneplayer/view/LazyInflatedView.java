package com.youku.oneplayer.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.layermanager.ILMLayerManager;

/**
 * Stand-in for the Youku one-player plugin view that inflates its layout into its layer the first
 * time it is shown.
 */
public abstract class LazyInflatedView {
    private final Context mContext;
    private final ILMLayerManager<ViewGroup> mLayerMgr;
    private final String mLayerNO;
    private final int mLayoutId;
    protected boolean isInflated;
    protected View mInflatedView;

    public LazyInflatedView(Context context, ILMLayerManager<ViewGroup> layerMgr, String layerNO, int layoutId) {
        mContext = context;
        mLayerMgr = layerMgr;
        mLayerNO = layerNO;
        mLayoutId = layoutId;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isShow() {
        return isInflated && mInflatedView.getVisibility() == View.VISIBLE;
    }

    public void show() {
        if (!isInflated) {
            ViewGroup layer = mLayerMgr.getLayerById(mLayerNO, mContext);
            mInflatedView = LayoutInflater.from(mContext).inflate(mLayoutId, layer, false);
            layer.addView(mInflatedView);
            isInflated = true;
            onInflate(mInflatedView);
        }
        mInflatedView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (isInflated) {
            mInflatedView.setVisibility(View.GONE);
        }
    }

    protected abstract void onInflate(View inflatedView);
}
