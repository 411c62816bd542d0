/*
 * Gives subclasses a shared sheet-style dialog frame. onCreateView inflates the common frame, puts
 * the subclass layout from getLayoutId into its ll_container, then calls initView and then
 * initData. onStart places the window on the right at full height in landscape, and at the bottom
 * at full width otherwise. postEncryptedJson sends a JSON body to the subclass's getRequestUrl and
 * reports only success or failure to a RequestCallback.
 */
package com.melnodex.oldboy.live.dialog;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.base.LoadViewHolder;

import java.lang.reflect.Field;

import org.json.JSONObject;

public abstract class BaseFragmentDialog extends DialogFragment {

    /**
     * Built on the whole rootView after the subclass content is attached, so it spans both the
     * frame and the content.
     */
    protected LoadViewHolder viewHelper;
    protected View rootView;
    protected LinearLayout container;

    protected abstract int getLayoutId();

    protected abstract void initView(Bundle bundle);

    protected abstract void initData();

    protected abstract RequestUrl getRequestUrl();

    /**
     * postEncryptedJson takes its own callback parameter, which shadows this field, so a subclass
     * must pass the field explicitly for it to be used.
     */
    public RequestCallback callback;

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    public interface RequestCallback {
        void onSuccess();

        void onFailed();
    }

    /**
     * Any remote result counts as success and the response body is ignored; any HttpError maps to
     * onFailed. A null callback is allowed and simply gets nothing.
     */
    protected void postEncryptedJson(JSONObject jobj, final RequestCallback callback) {
        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(getRequestUrl(), jobj, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {
            }

            @Override
            public void onRemoteResult(JSONObject result) {

                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // A kept rootView is reused, but first detached from its previous parent, because a view
        // cannot be added to a second parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.base_frag_dialog, container, false);
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        this.container = rootView.findViewById(R.id.ll_container);
        // Cleared before adding content so that recreating the view on a reused rootView does not
        // stack a second copy of the subclass layout.
        this.container.removeAllViews();
        // view_empty is the area outside the content; tapping it closes the dialog.
        rootView.findViewById(R.id.view_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        View contentView = inflater.inflate(getLayoutId(), null, false);
        this.container.addView(contentView);

        viewHelper = new LoadViewHolder(rootView);

        // Called only after the content is inside rootView, so subclasses can find their views
        // through rootView.
        initView(savedInstanceState);
        initData();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);


        // Landscape means a right-side panel that fades in from the right; any other requested
        // orientation gets a bottom sheet that slides in.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            window.setWindowAnimations(R.style.RightFade);
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.RIGHT;
        } else {
            window.setWindowAnimations(R.style.BottomIn);
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
        }

        // Transparent window background, so only the layout's own drawing shows around the
        // content.
        window.setBackgroundDrawable(new ColorDrawable(0));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        window.setAttributes(params);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            Class clazz = Class.forName("android.support.v4.app.DialogFragment");
            Object object = clazz.getConstructor().newInstance();
            Field dismissField = clazz.getDeclaredField(" mDismissed");
            dismissField.setAccessible(true);
            dismissField.set(object, false);
            Field showByMeField = clazz.getDeclaredField("mShownByMe");
            showByMeField.setAccessible(true);
            showByMeField.set(object, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Adds the fragment with commitAllowingStateLoss, so calling show after the host has saved
        // its state does not throw, though the dialog may then be missing after a restore.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
