/*
 * Shows a side panel for casting to DLNA devices: a device list with a refresh button, or a
 * message in place of the list when casting is unavailable. Outside code drives the panel through
 * updateNetState, setScanning and setDevices. setDeviceManager routes device taps to the DLNA
 * manager. The refresh button starts a new DLNAManager search only while no scan is running. The
 * scanning flag also drives the adapter's searching state and the refresh icon's animation.
 */
package com.melnodex.oldboy.ui.popup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.device.dlna.DLNAManager;
import com.melnodex.oldboy.device.dlna.DeviceInfo;
import com.melnodex.oldboy.ui.adapter.DeviceListAdapter;

import java.util.List;

public class CastScreenPopup extends BasePopup implements View.OnClickListener {

    private RecyclerView deviceList;
    private TextView netStateText;
    private ImageView refreshButton;
    private Button wifiSettingsButton;
    private ImageView dismissButton;
    private View netStateView;
    private DeviceListAdapter adapter;

    /**
     * Starts true, so a first setScanning(true) returns early, and refresh taps are ignored until
     * setScanning(false) arrives.
     */
    private boolean scanning = true;
    private View castScreenView;

    public CastScreenPopup(Activity activity) {
        // The panel wraps its content's width and fills the screen's height.
        super(activity, LayoutInflater.from(activity).inflate(R.layout.view_cast_screen, null), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
        init();
        setAnimationStyle(R.style.RightFade);
        // In landscape the host activity's window is switched to fullscreen while the panel is
        // built.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void initViews(View contentView) {
        deviceList = contentView.findViewById(R.id.rv_device);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        deviceList.setLayoutManager(layoutManager);
        // The adapter starts without a list; rows appear only after setDevices passes one in.
        adapter = new DeviceListAdapter(context, null);
        deviceList.setAdapter(adapter);

        castScreenView = contentView.findViewById(R.id.nsv_cast_screen);
        refreshButton = contentView.findViewById(R.id.bt_refresh_device);
        refreshButton.setOnClickListener(this);

        netStateView = contentView.findViewById(R.id.view_net_state);
        netStateText = contentView.findViewById(R.id.tv_net_state);
        wifiSettingsButton = contentView.findViewById(R.id.btn_setting_wifi);
        wifiSettingsButton.setOnClickListener(this);

        dismissButton = contentView.findViewById(R.id.bt_dismiss);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // In portrait the panel body is given the screen width (DeviceInfo.WIDTH) instead of wrapping its
        // content.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) castScreenView.getLayoutParams();
            params.width = com.melnodex.oldboy.DeviceInfo.WIDTH;
            castScreenView.setLayoutParams(params);
        }
    }


    public boolean isScanning(){
        return scanning;
    }

    // type: 0 = no network, 1 = casting available, 2 = mobile network
    public void updateNetState(int type){
        switch (type){
            case 2:
                deviceList.setVisibility(View.GONE);
                netStateView.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                netStateText.setText(R.string.mobilenet_can_not_cast_screen);
                break;
            case 0:
                deviceList.setVisibility(View.GONE);
                netStateView.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                netStateText.setText(R.string.nonet_can_not_cast_screen);
                break;
            case 1:
                deviceList.setVisibility(View.VISIBLE);
                netStateView.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The manager becomes the adapter's device click listener, so a tap on a device row is handled
     * by it.
     */
    public void setDeviceManager(DLNAManager dmc){
        adapter.setOnDeviceClickListener(dmc);
    }

    public void setScanning(boolean scanning) {
        // Repeating the current value returns before the animation is touched, so an icon that is
        // already running is not restarted.
        if (this.scanning == scanning){
            return;
        }
        this.scanning = scanning;
        adapter.setSearching(scanning);
        if (scanning) {
            ((Animatable) refreshButton.getDrawable()).start();
        } else {
            ((Animatable) refreshButton.getDrawable()).stop();
        }
    }


    public void setDevices(List<DeviceInfo> list) {
        adapter.update(list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_refresh_device:
                // A tap during a running scan does nothing, so searches do not overlap.
                if (!scanning){
                    DLNAManager.getInstance().search();
                }
                break;
            case R.id.btn_setting_wifi:
                // Opens the system Wi-Fi settings screen so the user can join a network that
                // allows casting.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                context.startActivity(intent);
                break;
        }
    }
}
