/*
 * Runs DLNA casting as a process-wide singleton. show(activity) binds Cling's
 * AndroidUpnpServiceImpl, registers a connectivity receiver and builds the device popup. Once the
 * service connects, the connection callback adds the registry listener, creates the DMC
 * controller, starts a search and registers the local media server device. Discovered
 * MediaRenderer devices pass through BrowseRegistryListener on the UI thread into the shared
 * devices list and on to the popup. A click in the popup sets selectedDevice and notifies the
 * listeners; play, pause, seek and the cast calls then forward to DMC with that device, and
 * release() reverses the setup and drops the singleton.
 */
package com.melnodex.oldboy.device.dlna;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.view.Gravity;
import android.widget.PopupWindow;

import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.device.dlna.dmc.DMC;
import com.melnodex.oldboy.device.dlna.dms.MediaServer;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.DeviceListAdapter;
import com.melnodex.oldboy.ui.popup.CastScreenPopup;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;

public class DLNAManager implements DeviceListAdapter.OnDeviceClickListener{
    public static final String DLNA_EVENT = "tv_dlna";					//Dlna的总刷屏
    public static final String SHOW = "show"; 						//有投屏显示
    public static final String CLICK_CAST_SCREEN = "click_cast_screen";		//点击投屏
    public static final String EXIT_CAST_SCREEN = "exit_cast_screen";       //退出投屏
    public static final String RETRY_CAST_SCREEN = "retry_cast_screen";		//重试投屏
    public static final String CAST_SCREEN_SUCCESS = "start_successed";		//投屏成功
    public static final String CAST_SCREEN_FAILED = "start_failed";			//投屏失败
    public static final String DLNA_DEVICE_EVENT = "dlna_devices";          //投屏到哪个设备

    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built manager; release() sets it back to null, so the next getInstance builds a fresh
     * manager.
     */
    private static volatile DLNAManager instance;
    private AndroidUpnpService upnpService;
    private ControlPoint controlPoint;
    private List<DeviceInfo> devices;
    /**
     * Set by onDeviceClick and carried across refreshes by deviceAdded. play, pause, stopPlayback
     * and requestTransportInfo dereference it without a check, so they need a selection first.
     */
    private DeviceInfo selectedDevice;
    //Browse registry listener
    private BrowseRegistryListener browseListener = new BrowseRegistryListener();
    //Ui
    private CastScreenPopup castScreenPopup;
    private Activity activity;
    private MediaServer mediaServer;
    private LocalDevice localDevice;
    private NetBroadcastReceiver netReceiver;
    private DlnaListener listener;
    private OnDeviceSelectedListener deviceSelectedListener;
    private DMC dmc;

    private DLNAManager() {

    }

    public static DLNAManager getInstance() {
        if (instance == null) {
            synchronized (DLNAManager.class) {
                if (instance == null) {
                    instance = new DLNAManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs asynchronously after bindService in show(). Until it does, upnpService, controlPoint
     * and dmc are null, refreshDevices does nothing and setDmcListener drops its listener.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            upnpService = (AndroidUpnpService) service;
            //Add browse listener
            upnpService.getRegistry().addListener(browseListener);
            controlPoint = upnpService.getControlPoint();
            dmc = new DMC(controlPoint);
            //Refresh devices
            refreshDevices();
            mediaServer = new MediaServer(activity);
            if (mediaServer != null) {
                Registry registry = upnpService.getRegistry();
                // The media server's local device goes into the same registry; castMediaWithPath
                // later asks this mediaServer to turn a file path into a URL.
                localDevice = mediaServer.getLocalDevice();
                registry.addDevice(localDevice);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only upnpService is cleared here, so controlPoint and dmc keep their values while
            // refreshDevices becomes a no-op again.
            upnpService = null;
        }
    };

    /**
     * Ends the popup's scanning state. It is posted 3000 ms after each search and reposted for
     * every added device, so scanning shows until 3 s pass with no new renderer: devices found at
     * 1 s and 2.5 s keep it on until 5.5 s.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            castScreenPopup.setScanning(false);
        }
    };

    public void togglePlayPause() {
        if (dmc.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Restarts discovery from an empty list. Dropping all remote devices from the registry means
     * renderers that answer the new search are registered again and reach remoteDeviceAdded, which
     * rebuilds the list.
     */
    public void refreshDevices() {
        if (upnpService != null) {
            activity.getWindow().getDecorView().removeCallbacks(hideRunnable);
            activity.getWindow().getDecorView().postDelayed(hideRunnable,3000);
            //Clear
            devices.clear();
            castScreenPopup.setDevices(devices);
            //Find
            upnpService.getRegistry().removeAllRemoteDevices();
            controlPoint.search();
            castScreenPopup.setScanning(true);
        }
    }

    /**
     * Teardown happens only if show() ran and set the activity, but the media server is stopped
     * either way. selectedDevice, the listeners and mediaServer keep their values; nulling
     * instance makes the next getInstance build a new manager.
     */
    public void release() {
        if (activity != null) {
            //Remove listener
            if (upnpService != null) {
                upnpService.getRegistry().removeListener(browseListener);
            }
            //disconnect service
            activity.unbindService(serviceConnection);
            //remove hide runnable
            activity.getWindow().getDecorView().removeCallbacks(hideRunnable);
            activity.unregisterReceiver(netReceiver);
            //clear
            upnpService = null;
            activity = null;
            castScreenPopup = null;
            devices = null;
            dmc = null;
            instance = null;
        }
        if (mediaServer != null) {
            mediaServer.stop();
        }
    }

    public void seek(int position) {
        if (selectedDevice != null && selectedDevice.getDevice() != null) {
            dmc.seek(selectedDevice.getDevice(), position);
        }
    }

    public void setListener(DlnaListener listener) {
        this.listener = listener;
    }

    /** Same as setDmcListener. */
    public void setListener(DMC.Listener listener) {
        setDmcListener(listener);
    }

    public void setOnDeviceSelectedListener(OnDeviceSelectedListener listener) {
        this.deviceSelectedListener = listener;
    }

    /**
     * Takes effect only once DMC exists, which is after the service has connected; a listener
     * passed earlier is dropped and never replayed.
     */
    public void setDmcListener(DMC.Listener listener) {
        if (dmc != null) {
            dmc.setListener(listener);
        }
    }

    /**
     * Reopens the existing popup without setup or analytics, and does nothing before show().
     */
    public void showPopup() {
        if (activity != null && castScreenPopup != null) {
            castScreenPopup.showAtOffset(activity.getWindow().getDecorView(), Gravity.RIGHT|Gravity.TOP,0,0);
        }
    }

    /**
     * Only the first call, when there is no popup yet, stores the activity and does the setup;
     * later calls reuse that stored activity and ignore their argument. Every call shows the popup
     * and sends the SHOW analytics event.
     */
    public void show(Activity activity) {
        //Set up
        if (castScreenPopup == null) {
            this.activity = activity;
            //bind service
            this.activity.bindService(new Intent(this.activity,AndroidUpnpServiceImpl.class),serviceConnection, Context.BIND_AUTO_CREATE);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            netReceiver = new NetBroadcastReceiver();
            this.activity.registerReceiver(netReceiver, filter);
            castScreenPopup = new CastScreenPopup(activity);
            castScreenPopup.setDeviceManager(this);
            castScreenPopup.updateNetState(NetworkUtils.getNetworkType());
            // The list exists only from this point on. The registry listener checks it for null
            // because discovery callbacks can still run after release() has cleared it.
            this.devices = new ArrayList<>();
            castScreenPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (listener != null) {
                        listener.onDismissed();
                    }
                }
            });
        }
        //Show
        castScreenPopup.showAtOffset(this.activity.getWindow().getDecorView(), Gravity.RIGHT|Gravity.TOP,0,0);
        AnalyticsManager.Ins_Analytics.sendEvent(DLNA_EVENT, SHOW);
    }

    /**
     * Casts the bean's mDUrl directly; nothing happens when no device is selected.
     */
    public void castMedia(CommonBean bean) {
        if (selectedDevice != null) {
            dmc.loadMedia(selectedDevice.getDevice(), bean.mDUrl, bean.mRid, bean.mName, bean.mDuration);
        }
    }

    /**
     * Casts a local file through the URL the media server gives for filePath; mediaServer exists
     * only after the service has connected.
     */
    public void castMediaWithPath(CommonBean bean, String filePath) {
        if (selectedDevice != null) {
            dmc.loadMedia(selectedDevice.getDevice(), mediaServer.getFileUrl(filePath), bean.mRid, bean.mName, bean.mDuration);
        }
    }

    /**
     * Needs a selected device and a connected DMC; reset() checks both before it calls this.
     */
    public void stopPlayback() {
        dmc.stop(selectedDevice.getDevice());
    }

    /**
     * Picking the device that is already selected does nothing, because equality is by UDN.
     * Otherwise it logs the device name, marks only the clicked entry as selected, refreshes and
     * closes the popup, and then notifies the DlnaListener and the OnDeviceSelectedListener in
     * that order.
     */
    @Override
    public void onDeviceClick(DeviceInfo device) {
        if (device.equals(selectedDevice)) {
            return;
        }
        AnalyticsManager.Ins_Analytics.sendEvent(DLNA_DEVICE_EVENT,device.getName());
        selectedDevice = device;
        for (DeviceInfo deviceInfo : devices) {
            deviceInfo.setSelected(deviceInfo.equals(device));
        }
        castScreenPopup.setDevices(devices);
        castScreenPopup.dismiss();
        if(listener != null){
            listener.onDeviceChanged(device);
        }
        if (deviceSelectedListener != null) {
            deviceSelectedListener.onDeviceSelected(device);
        }
    }

    /**
     * Stops playback on the selected device when there is one and DMC exists. It then clears the
     * selection and every selected flag and forces DMC's playing flag off, so isPlaying reports
     * false at once. Each step checks for null, so it also runs before show() or after release().
     */
    public void reset() {
        if (selectedDevice != null && dmc != null) {
            stopPlayback();
        }
        selectedDevice = null;
        if (devices != null) {
            for (DeviceInfo deviceInfo : devices) {
                deviceInfo.setSelected(false);
            }
        }
        if (castScreenPopup != null) {
            castScreenPopup.setDevices(devices);
        }
        if (dmc != null) {
            dmc.setPlaying(false);
        }
    }

    // The callers name several members differently; these forward to the members above.

    public void castPath(CommonBean bean, String filePath) {
        castMediaWithPath(bean, filePath);
    }

    public void changeDevice() {
        showPopup();
    }

    public void showDeviceDialog(Activity activity) {
        show(activity);
    }

    public void search() {
        refreshDevices();
    }

    public void resume() {
        play();
    }

    /** Stops casting on the current device and forgets it (see reset). */
    public void stopCast() {
        reset();
    }

    public void stopPlay() {
        reset();
    }

    public void disconnect() {
        reset();
    }

    public DeviceInfo getCurrentDevice() {
        return getSelectedDevice();
    }

    /** Whether a device is selected for casting. */
    public boolean isConnected() {
        // Says nothing about whether the UPnP service is still bound or the device is still in the
        // list.
        return selectedDevice != null;
    }

    public interface OnDeviceSelectedListener {
        void onDeviceSelected(DlnaDevice device);
    }

    public interface DlnaListener {
        /**
         * 当选中的设备发生改变的时候会调用的接口
         * @param device 当前选中的设备
         */
        void onDeviceChanged(DeviceInfo device);
        void onDismissed();
    }

    public DlnaListener getListener() {
        return listener;
    }

    /**
     * Returns nothing itself; the request is handed to DMC, and nothing happens when no device is
     * selected.
     */
    public void requestPositionInfo() {
        if (selectedDevice == null) {
            return;
        }
        dmc.getPositionInfo(selectedDevice.getDevice());
    }

    public DeviceInfo getSelectedDevice() {
        return selectedDevice;
    }

    /**
     * Unlike requestPositionInfo this has no check, so a selection and a connected DMC are
     * required.
     */
    public void requestTransportInfo() {
        dmc.getTransportInfo(selectedDevice.getDevice());
    }

    /**
     * False before the service connects, because dmc is still null then.
     */
    public boolean isPlaying() {
        return dmc != null && dmc.isPlaying();
    }

    public void pause() {
        dmc.pause(selectedDevice.getDevice());
    }

    public void play() {
        dmc.play(selectedDevice.getDevice());
    }

    /**
     * Registered in show() and unregistered in release() before the popup is nulled; each
     * connectivity change updates the popup's network state.
     */
    public class NetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                int netType = NetworkUtils.getNetworkType();
                castScreenPopup.updateNetState(netType);
                // Only network type 1 starts a fresh search; any other type only updates the
                // popup.
                if (netType == 1) {
                    //自动刷新
                    refreshDevices();
                }
            }
        }
    }

    /**
     * Every add or remove is handed to the UI thread with runOnUiThread before it touches devices
     * or the popup.
     */
    protected class BrowseRegistryListener extends DefaultRegistryListener {
        /**
         * Adds or replaces the device in the device list on the UI thread.
         */
        public void deviceAdded(final Device device) {
            // Skips events that arrive before show() or after release(); devices is checked again
            // inside the runnable because release() may run before the runnable does.
            if (activity == null){
                return;
            }

            final DeviceInfo dlnaDevice = new DeviceInfo(device);

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (devices == null){
                        return;
                    }
                    int position = devices.indexOf(dlnaDevice);
                    // A fresh wrapper of the selected device, matched by UDN, takes over the
                    // selection, so the popup still marks that device after a refresh rebuilds the
                    // list.
                    if (dlnaDevice.equals(selectedDevice)) {
                        dlnaDevice.setSelected(true);
                        selectedDevice = dlnaDevice;
                    }

                    // remove() matches by UDN, and adding back at the same index keeps the
                    // device's place: a renderer that announces itself again at index 2 stays at
                    // index 2.
                    if (position >= 0) {
                        //Device already in list, replace
                        devices.remove(dlnaDevice);

                        devices.add(position, dlnaDevice);
                    } else {
                        devices.add(dlnaDevice);
                    }
                    castScreenPopup.setDevices(devices);
                    activity.getWindow().getDecorView().removeCallbacks(hideRunnable);
                    activity.getWindow().getDecorView().postDelayed(hideRunnable,3000);
                }
            });

        }

        /**
         * Removes the device from the device list on the UI thread.
         */
        public void deviceRemoved(final Device device) {
            if (activity == null){
                return;
            }

            final DeviceInfo dlnaDevice = new DeviceInfo(device);

            activity.runOnUiThread(() -> {
                if (devices == null){
                    return;
                }
                // Removal matches by UDN; selectedDevice keeps its value even when this was the
                // selected renderer.
                devices.remove(dlnaDevice);
                castScreenPopup.setDevices(devices);
            });
        }

        /**
         * The local media server device is left out of the list, so only remote renderers appear.
         */
        @Override
        public void localDeviceAdded(Registry registry, LocalDevice device) {

        }

        @Override
        public void localDeviceRemoved(Registry registry, LocalDevice device) {

        }

        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {

        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry, final RemoteDevice device, final Exception ex) {

        }

        @Override
        public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
            // Only standard UPnP MediaRenderer devices of any version are listed; media servers
            // and other remote device types are ignored, and remoteDeviceRemoved applies the same
            // filter.
            if (device.getType().getNamespace().equals("schemas-upnp-org") && device.getType().getType().equals("MediaRenderer")) {
                deviceAdded(device);
            }
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
            if (device.getType().getNamespace().equals("schemas-upnp-org") && device.getType().getType().equals("MediaRenderer")) {
                deviceRemoved(device);
            }
        }
    }
}
