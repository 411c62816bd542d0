package com.tencent.xmagic;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.tencent.rtmp.TXLivePusher;

/**
 * Stand-in for Tencent Effect (XMagic) beauty SDK (com.tencent.xmagic): the beauty renderer and its panel.
 * The licence check always refuses (status -1), so the live room never gets a renderer from it;
 * an instance passes frames through unchanged and has no panel.
 */
public class XMagicImpl implements TXLivePusher.VideoCustomProcessListener {
    public interface OnAuthListener {
        void onResult(int status, String msg);
    }

    private static String licenseUrl;
    private static String licenseKey;

    private final ViewGroup panelContainer;
    private boolean panelShowing;

    public XMagicImpl(Activity activity, ViewGroup panelContainer, boolean showPanel) {
        this.panelContainer = panelContainer;
    }

    public static void init(Context context, String url, String key) {
        licenseUrl = url;
        licenseKey = key;
    }

    public static void checkAuth(OnAuthListener listener) {
        if (listener != null) listener.onResult(-1, "licence check refused");
    }

    public void onResume() {
    }

    public boolean isShowingXmagicPanelView() {
        return panelShowing;
    }

    public void showXmagicPanelView() {
        panelShowing = true;
    }

    public void hideXmagicPanelView() {
        panelShowing = false;
    }

    @Override
    public int onTextureCustomProcess(int textureId, int width, int height) {
        return textureId;
    }

    @Override
    public void onDetectFacePoints(float[] points) {
    }

    @Override
    public void onTextureDestoryed() {
    }
}
