/*
 * Settings panel for a live room: orientation and resolution spinners, switches for anonymity,
 * recording, gift effects and location, and an entry to the admin dialog. initData reads the
 * switch fields that initView binds, so initView has to run first. For a user who is not a
 * streamer, each change is only stored through UserManager. For a streamer, the change is posted
 * with postEncryptedJson and stored locally after a successful response. The location switch keeps
 * its state in shared preferences and posts either the found location or a cleared one.
 */
package com.melnodex.oldboy.live.dialog;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.live.anchor.prepare.LocationHelper;
import com.melnodex.oldboy.live.audience.TCCustomSwitch;
import com.melnodex.oldboy.live.roomutil.commondef.CreateRoomInfo;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

import org.json.JSONObject;

public class RoomMoreDialog extends BaseFragmentDialog implements View.OnClickListener, LocationHelper.LocationListener2 {

    /**
     * Position 0 or 1 in onItemSelected maps to "vertical"/"horizontal" and "super"/"high", so
     * these arrays must keep this order.
     */
    private static final String[] ORIENTATION_OPTIONS = {"竖屏", "横屏"};
    private static final String[] RESOLUTION_OPTIONS = {"超清", "高清"};

    private TCCustomSwitch screenSwitch, anonymousSwitch, giftEffectSwitch, locationSwitch, recordSwitch;
    private TextView locationText;

    /**
     * initData sets these from the saved profile before the spinners are built. The spinner's
     * first selection callback then finds an equal index and returns without sending a request.
     */
    private int orientationIndex = 0;
    private int resolutionIndex = 0;

    @Override
    protected void initData() {
        // These defaults must equal entries of the option arrays, or setupSpinner finds no
        // position to select.
        String orientation = "竖屏";
        String resolution = "超清";
        CreateRoomInfo streamerInfo = UserManager.getInstance().getUserData().getLivebc_room_profile();
        if (streamerInfo != null) {
            // Any orientation other than "horizontal", null included, keeps the first option and
            // index 0.
            if ("horizontal".equals(streamerInfo.liveOrientation)) {
                orientation = "横屏";
                orientationIndex = 1;
            }
            if ("high".equals(streamerInfo.resolution)) {
                resolution = "高清";
                resolutionIndex = 1;
            }
            // The saved location choice is restored by clicking the unchecked switch. That runs
            // onClick's turn-on path, which saves the preference again and starts a location
            // lookup. It relies on the listener that initView attached.
            boolean openLoc = SharedPrefsUtil.getBoolean("key_streamer_open_location", false);
            if (openLoc) {
                locationSwitch.performClick();
            }
            anonymousSwitch.setChecked(streamerInfo.anonymous, false);
            // Recording counts as on only when isRecord equals 1.
            recordSwitch.setChecked(streamerInfo.isRecord == 1, false);
        }
        setupSpinner(R.id.p_or_l_screen, "orientation", ORIENTATION_OPTIONS, orientation);
        setupSpinner(R.id.hd, "resolution", RESOLUTION_OPTIONS, resolution);

        screenSwitch.setOnClickListener(this);
        anonymousSwitch.setOnClickListener(this);
        giftEffectSwitch.setOnClickListener(this);
        giftEffectSwitch.setOnClickListener(this);
        recordSwitch.setOnClickListener(this);
        // Gift effects are a local preference only, on by default; nothing is posted for them.
        boolean giftEnable = SharedPrefsUtil.getBoolean("key_gift_effect_enable", true);
        giftEffectSwitch.setChecked(giftEnable, false);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        rootView.findViewById(R.id.ll_admin_setting).setOnClickListener(this);
        locationSwitch = rootView.findViewById(R.id.anchor_btn_location);
        locationSwitch.setOnClickListener(this);
        locationText = rootView.findViewById(R.id.anchor_tv_location);
        screenSwitch = rootView.findViewById(R.id.btn_switch);

        anonymousSwitch = rootView.findViewById(R.id.btn_switch3);
        giftEffectSwitch = rootView.findViewById(R.id.btn_switch2);
        recordSwitch = rootView.findViewById(R.id.btn_switch4);
    }

    /**
     * Fills the spinner with options, installs the change handler for whichever spinner viewId
     * names, then selects the option equal to selection. With no match, the spinner keeps its
     * default first item.
     */
    private <T> void setupSpinner(final int viewId, final String key, T[] options, String selection) {

        AppCompatSpinner spinner = rootView.findViewById(viewId);

        ArrayAdapter adapter = new ArrayAdapter<>(getActivity(),
                R.layout.wallpaperdd_dialog_set_category_item, options);

        adapter.setDropDownViewResource(R.layout.dialog_set_category_item2);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final String value;
                if (viewId == R.id.p_or_l_screen) {
                    // The equality check drops repeat callbacks, including the one that follows
                    // the initial setSelection.
                    if (orientationIndex == position) return;
                    orientationIndex = position;
                    value = position == 0 ? "vertical" : "horizontal";
                    JSONObject jsonObject = new JSONObject();
                    // Not a streamer, so the choice is stored locally and no request is made.
                    if (!UserManager.getInstance().isStreamer()) {
                        UserManager.getInstance().setLiveOrientation(value);
                        return;
                    }
                    try {
                        jsonObject.put("orientation", value);
                    } catch (Exception e) {
                    }
                    // The local value changes only after the server accepts it; a failed request
                    // shows nothing.
                    postEncryptedJson(jsonObject, new RequestCallback() {
                        @Override
                        public void onSuccess() {
                            CustomToast.showToast("修改成功");
                            UserManager.getInstance().setLiveOrientation(value);
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                } else if (viewId == R.id.hd) {
                    if (resolutionIndex == position) return;
                    resolutionIndex = position;
                    // Same mapping that initData reads back: only "high" chooses the second
                    // option.
                    value = position == 0 ? "super" : "high";
                    JSONObject jsonObject = new JSONObject();
                    if (!UserManager.getInstance().isStreamer()) {
                        UserManager.getInstance().setResolution(value);
                        return;
                    }
                    try {
                        jsonObject.put("resolution", value);
                    } catch (Exception e) {
                    }
                    postEncryptedJson(jsonObject, new RequestCallback() {
                        @Override
                        public void onSuccess() {
                            CustomToast.showToast("修改成功");
                            UserManager.getInstance().setResolution(value);
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // -1 means the selection text is not among the options, so no setSelection call is made.
        int defaultSelectPos = -1;
        for (int i = 0; i < options.length; i++) {
            if (selection.equals(options[i])) {
                defaultSelectPos = i;
                break;
            }
        }
        if (defaultSelectPos != -1) {
            spinner.setSelection(defaultSelectPos);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_admin_setting:
                if (!UserManager.getInstance().isStreamer()) {
                    CustomToast.showToast("您还不是主播，请先注册主播喔～");
                    return;
                }
                // Uses the child fragment manager, so this dialog owns the admin dialog.
                new CommonRoomManagerDialog().show(getChildFragmentManager(), "RoomAdminDialog");
                break;
            case R.id.anchor_btn_location:
                // Turning off saves false, shows the closed text and posts a cleared location.
                if (locationSwitch.getChecked()) {
                    locationSwitch.setChecked(false, true);
                    SharedPrefsUtil.putBoolean("key_streamer_open_location", false);
                    locationText.setText(R.string.text_live_close_lbs);
                    reportLocation(null);
                } else {
                    locationSwitch.setChecked(true, true);
                    SharedPrefsUtil.putBoolean("key_streamer_open_location", true);
                    locationText.setText(R.string.text_live_location);
                    // Without permission no lookup starts here; onRequestPermissionsResult starts
                    // it once request code 1 comes back granted.
                    boolean permitted = LocationHelper.checkLocationPermission(getActivity());
                    if (permitted) {
                        // A false return means the lookup did not start, so the switch and the
                        // saved preference go back to off. A started lookup reports through
                        // onLocationResult.
                        boolean ret = LocationHelper.getMyLocation(getActivity(), this);
                        if (!ret) {
                            locationText.setText(getString(R.string.text_live_lbs_fail));
                            locationSwitch.setChecked(false, false);
                            SharedPrefsUtil.putBoolean("key_streamer_open_location", false);
                        }
                    }
                }
                break;
            case R.id.btn_switch:
                screenSwitch.setChecked(!screenSwitch.getChecked(), true);
                break;
            case R.id.btn_switch2:
                // Stores the negation before the flip, so the stored value equals the new state.
                // Example: checked true stores false, then the switch is set to false.
                SharedPrefsUtil.putBoolean("key_gift_effect_enable", !giftEffectSwitch.getChecked());
                giftEffectSwitch.setChecked(!giftEffectSwitch.getChecked(), true);
                break;
            case R.id.btn_switch3:
                // Flipped first, so both the local save and the posted value read the new state.
                anonymousSwitch.setChecked(!anonymousSwitch.getChecked(), true);
                if (!UserManager.getInstance().isStreamer()) {
                    UserManager.getInstance().setAnonymous(anonymousSwitch.getChecked());
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("anonymous", anonymousSwitch.getChecked());
                } catch (Exception e) {
                }
                postEncryptedJson(jsonObject, new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        CustomToast.showToast("修改成功");
                        // Reads the switch when the response arrives, not when it was tapped.
                        UserManager.getInstance().setAnonymous(anonymousSwitch.getChecked());
                    }

                    @Override
                    public void onFailed() {

                    }
                });
                break;
            case R.id.btn_switch4:
                recordSwitch.setChecked(!recordSwitch.getChecked(), true);
                if (!UserManager.getInstance().isStreamer()) {
                    UserManager.getInstance().setRecord(recordSwitch.getChecked());
                    return;
                }
                JSONObject jsonObject2 = new JSONObject();
                try {
                    // The posted field for recording is named "should_record".
                    jsonObject2.put("should_record", recordSwitch.getChecked());
                } catch (Exception e) {
                }
                postEncryptedJson(jsonObject2, new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        CustomToast.showToast("修改成功");
                        UserManager.getInstance().setRecord(recordSwitch.getChecked());
                    }

                    @Override
                    public void onFailed() {

                    }
                });
                break;
            case R.id.iv_back:
                dismiss();
                break;
        }
    }

    @Override
    protected RequestUrl getRequestUrl() {
        return NetworkApi.setLivebcRoomInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_room_more;
    }

    /**
     * Posts the location under "location" with the keys address, logitude and latitude. A null
     * location sends an empty address. No callback is passed, so no toast or local update follows
     * the request.
     */
    private void reportLocation(final CreateRoomInfo.LocationBean location) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject locObj = new JSONObject();
            if (location == null) {
                // 999 marks a cleared location
                locObj.put("address", "");
                locObj.put("logitude", 999.0);
                locObj.put("latitude", 999.0);
            } else {
                locObj.put("address", location.address);
                locObj.put("logitude", location.long1);
                locObj.put("latitude", location.lat1);
            }
            jsonObject.put("location", locObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        postEncryptedJson(jsonObject, null);
    }

    @Override
    public void onLocationResult(int code, double lat, double lon, String loc) {
        // A result that arrives after the switch was turned off is dropped, so a late fix doesn't
        // override the cleared location.
        if (locationSwitch.getChecked()) {
            // A code of 0 is the success case. Any other code shows the failure text but leaves
            // the switch and the preference on.
            if (code == 0) {
                locationText.setText(loc);
                CreateRoomInfo.LocationBean locationBean = new CreateRoomInfo.LocationBean();
                locationBean.address = loc;
                locationBean.lat1 = lat;
                locationBean.long1 = lon;
                reportLocation(locationBean);
            } else {
                locationText.setText(getString(R.string.text_live_lbs_fail));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 with a granted first result starts the location lookup.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            boolean ret = LocationHelper.getMyLocation(getActivity(), this);
            if (!ret) {
                locationText.setText(getString(R.string.text_live_lbs_fail));
                locationSwitch.setChecked(false, false);
            }
        }
    }
}
