/*
 * Shows a single text view that starts with an "updating" message. Once the view exists, the
 * fragment registers as a ServerConfig listener and asks for an update, and onConfigUpdate changes
 * the text to a "done" message. When the view is destroyed, the listener is removed and the view
 * dropped, so the registration lasts only as long as the view.
 */
package com.melnodex.oldboy.test;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.oldboy.utils.ServerConfig;

/**
 * Test page (the "test" entry of the mine page in test mode): fetches the server configuration
 * again and says when the new one has arrived.
 */
public class UpdateServiceDataFrg extends Fragment implements ServerConfig.ConfigListener {

    private TextView stateView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        stateView = new TextView(inflater.getContext());
        stateView.setText("正在更新服务端配置…");
        return stateView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is added before update is called, so a result that arrives quickly is not
        // missed.
        ServerConfig.getInstance().addListener(this);
        ServerConfig.getInstance().update();
    }

    @Override
    public void onConfigUpdate() {
        // This is null after onDestroyView, so a late callback changes nothing.
        if (stateView != null) {
            // post runs the text change on the view's UI thread, whichever thread the callback
            // arrives on.
            stateView.post(new Runnable() {
                @Override
                public void run() {
                    stateView.setText("服务端配置已更新");
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops ServerConfig from calling a fragment whose view is gone.
        ServerConfig.getInstance().removeListener(this);
        stateView = null;
    }
}
