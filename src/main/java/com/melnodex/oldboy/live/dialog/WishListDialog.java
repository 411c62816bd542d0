/*
 * Lets the user pick up to three wish gifts with counts and an auto-open flag, then posts them to
 * the server. initData requests the gift list, and both the cached and the remote response go
 * through parseData. parseData fills allGifts, seeds wishGifts from the room profile or at random,
 * pads the list to three slots and builds the adapter. Item clicks, the random button and the gift
 * picker edit wishGifts in place and set modified, which makes dismiss ask before closing.
 * saveWishList builds the id-to-count map, posts it, updates the cached room profile and global
 * flag, then closes.
 */
package com.melnodex.oldboy.live.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.DismissEvent;
import com.melnodex.oldboy.live.audience.TCCustomSwitch;
import com.melnodex.oldboy.live.roomutil.commondef.CreateRoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.GiftInfo;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.WishListAdapter;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.utils.TextSpanUtils;
import com.melnodex.oldboy.utils.JsonUtils2;

import com.melnodex.oldboy.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置礼物心愿弹窗
 */
public class WishListDialog extends BaseFragmentDialog implements View.OnClickListener {

    private List<GiftInfo> allGifts = new ArrayList<>();//全部可配置的礼物
    private List<GiftInfo> wishGifts = new ArrayList<>();//当前选中的礼物


    private RecyclerView recyclerView;
    private TextView totalText;
    private TextView setWishView;
    private TCCustomSwitch autoOpenSwitch;
    private WishListAdapter adapter;
    /**
     * Raw JSON text of the gift array, kept so SelectGiftDialog can be given the same list that
     * filled allGifts.
     */
    private String giftJson;
    private boolean fromChange;//是否为修改已有心愿单
    /**
     * Gift id as a decimal string mapped to the wished count, taken from the cached room profile;
     * null and empty lead to different switch defaults in parseData.
     */
    private Map<String, Integer> wishCounts;
    private View autoOpenLayout;
    /**
     * Set by any item click, by the random button and by randomizeGifts; while true, dismiss asks
     * before closing. Cleared after a successful save, on abandon, and after the initial random
     * fill.
     */
    private boolean modified;
    /**
     * Kept so a second dismiss while the prompt is showing does not stack another prompt.
     */
    private CommonDialog unsavedDialog;


    /**
     * The flag changes the button label and which toast and event follow a save.
     */
    public static WishListDialog newInstance(boolean isFromChange) {
        Bundle args = new Bundle();
        args.putBoolean("is_from_change", isFromChange);
        WishListDialog wishListDialog = new WishListDialog();
        wishListDialog.setArguments(args);
        return wishListDialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_wish_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_wish_list);
        totalText = (TextView) rootView.findViewById(R.id.tv_total_xcoin);
        autoOpenSwitch = (TCCustomSwitch) rootView.findViewById(R.id.tc_switch);
        autoOpenSwitch.setOnClickListener(this);
        rootView.findViewById(R.id.tv_random_change).setOnClickListener(this);
        autoOpenLayout = rootView.findViewById(R.id.ll_auto_open_wish_list);
        autoOpenLayout.setOnClickListener(this);
        setWishView = (TextView) rootView.findViewById(R.id.tv_set_wish);
        setWishView.setOnClickListener(this);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);


    }

    @Override
    protected RequestUrl getRequestUrl() {
        return NetworkApi.getLivebcGiftList();
    }

    @Override
    protected void initData() {
        // Loading stays visible until parseData hides it, or until the empty or failed state
        // replaces it.
        viewHelper.showLoading();
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromChange = bundle.getBoolean("is_from_change", false);
        }
        if (fromChange) {
            setWishView.setText("更新心愿");
        }

        // Since both the cache listener and the remote listener call parseData, it may run twice
        // and must rebuild its state from scratch each time.
        DuoHttpRequestFactory.newJsonRequest().asyncGet(getRequestUrl(), new NetworkListeners.CacheListener<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject jsonObject) {
                parseData(jsonObject);

            }
        }, true, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject jsonObject) {
                Logger.log("GiftDialog", jsonObject.toString());
                parseData(jsonObject);
            }

            @Override
            public void onRemoteStart() {

            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                // Retry reruns the whole of initData, including the request and the key listener
                // setup.
                if (viewHelper != null) {
                    viewHelper.showFailed(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            initData();
                        }
                    });
                }
            }
        }, false);

        // Back is routed to this class's dismiss, which prompts when there are unsaved edits
        // instead of closing at once.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    WishListDialog.this.dismiss();
                    return true;
                }
                return false;
            }
        });


    }

    private void parseData(JSONObject jsonObject) {
        // Responses that arrive after the fragment is detached or removed are ignored, so views
        // are not touched.
        if (isDetached() || !isAdded()) return;
        if (jsonObject == null) return;
        // Each element of data is an object; only a key named 礼物 is used, and if several elements
        // carry it the last one wins.
        JSONArray jaData = JsonUtils.getJsonArray(jsonObject, "data");

        for (int i = 0; i < jaData.length(); i++) {
            try {
                JSONObject jo = jaData.getJSONObject(i);
                for (Iterator it = jo.keys(); it.hasNext(); ) {
                    String k = (String) it.next();
                    if ("礼物".equals(k)) {
                        giftJson = jo.getString(k);
                        allGifts = JsonUtils2.parseList(giftJson, GiftInfo.class);
                        break;
                    }

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (CollectionUtils.isEmpty(allGifts)) {
            viewHelper.showEmpty();
            return;
        }
        // Gift id 10021 is dropped from the choices; only the first match is removed, and the loop
        // stops there so the removal does not shift the index it walks.
        for (int i = 0; i < allGifts.size(); i++) {
            GiftInfo giftInfo = allGifts.get(i);
            boolean isPrimaryGift = giftInfo.id == 10021;
            if (isPrimaryGift) {
                allGifts.remove(i);
                break;
            }
        }
        // Clearing first keeps a second call, such as the remote result after the cached one, from
        // appending to the earlier result.
        wishGifts.clear();
        int totalValue = 0;
        CreateRoomInfo roomInfo = UserManager.USER_DATA.getLivebc_room_profile();
        wishCounts = roomInfo.wishList;
        // A saved list is rebuilt in allGifts order, keeping only ids whose count is above zero;
        // e.g. {"5":3} with gift 5 priced 10 gives one slot and a total of 30. The GiftInfo
        // objects are shared with allGifts, so need_count is written onto them.
        if (wishCounts != null && wishCounts.size() > 0) {
            for (int i = 0; i < allGifts.size(); i++) {
                GiftInfo giftInfo = allGifts.get(i);
                String id = giftInfo.id+"";
                if (wishCounts.containsKey(id) && wishCounts.get(id) > 0) {
                    giftInfo.need_count = wishCounts.get(id);
                    totalValue += giftInfo.price * giftInfo.need_count;
                    wishGifts.add(giftInfo);
                }
            }
            boolean isOpenWishList = roomInfo.autoOpenWishList == 1;
            autoOpenSwitch.setChecked(isOpenWishList,false);
        } else {
            // With no saved list, three random gifts are filled in; randomizeGifts sets modified,
            // so it is reset here because nothing has been edited by hand yet.
            totalValue = randomizeGifts();
            modified = false;
            // An empty saved map keeps the stored auto-open flag, while a missing map defaults the
            // switch to on.
            if (wishCounts != null) {
                boolean isOpenWishList = roomInfo.autoOpenWishList == 1;
                autoOpenSwitch.setChecked(isOpenWishList,false);
            } else {
                autoOpenSwitch.setChecked(true,false);
            }

        }
        // Only the number is highlighted in white within the sentence.
        Spannable totalXcoinSpan = TextSpanUtils.createHighlightSpannable(String.format("当前总价值%d戏币", totalValue), totalValue + "", getResources().getColor(R.color.white), -1, false);
        totalText.setText(totalXcoinSpan);

        // Blank GiftInfo entries pad the list to three slots so the adapter always shows three
        // cells; saveWishList later skips them by their id.
        while (wishGifts.size() < 3) {
            GiftInfo giftInfo = new GiftInfo();
            wishGifts.add(giftInfo);

        }
        setupAdapter();


        viewHelper.hide();


    }


    /**
     * Recomputes the sum of price times need_count over every slot after an edit, then rewrites
     * the same highlighted label that parseData sets.
     */
    private void updateTotalValue() {

        int totalValue = 0;
        for (int i = 0; i < wishGifts.size(); i++) {
            GiftInfo giftInfo = wishGifts.get(i);
            totalValue += giftInfo.price * giftInfo.need_count;
        }
        Spannable totalXcoinSpan = TextSpanUtils.createHighlightSpannable(String.format("当前总价值%d戏币", totalValue), totalValue + "", getResources().getColor(R.color.white), -1, false);
        totalText.setText(totalXcoinSpan);

    }

    private void setupAdapter() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The adapter is built on wishGifts itself, so its remove and addData calls change that
        // list, and the size check below reads the result.
        adapter = new WishListAdapter(wishGifts, true, true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter quickAdapter, View view, int position) {
                // Any child click, even one that falls to default, counts as an edit.
                modified = true;
                int id = view.getId();
                switch (id) {
                    case R.id.iv_clear:
                        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_WISH_LIST_DIALOG","删除礼物");
                        // After a slot is removed, a blank one is appended at the end so three
                        // cells remain.
                        adapter.remove(position);
                        if (wishGifts.size() < 3) {
                            GiftInfo giftInfo = new GiftInfo();
                            adapter.addData(giftInfo);
                        }

                        //更新总的价值
                        updateTotalValue();

                        break;
                    case R.id.ll_add:
                    case R.id.ll_gift:
                        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_WISH_LIST_DIALOG","修改礼物");
                        SelectGiftDialog selectGiftDialog = SelectGiftDialog.newInstance(giftJson);
                        selectGiftDialog.show(getChildFragmentManager(), "SelectGiftDialog");
                        selectGiftDialog.setGiftSelectListener(new SelectGiftDialog.GiftSelectListener() {
                            @Override
                            public void onGiftSelected(int giftId, int allGiftPos, int count) {
                                // If the picked gift is already in the list, its existing slot is
                                // replaced instead of the clicked one; e.g. with slots [A, B,
                                // blank], clicking the blank and picking A with count 5 removes
                                // slot 0 and inserts A(5) there, leaving the blank in place.
                                int wishGiftPos = -1;
                                for (int i = 0; i < wishGifts.size(); i++) {
                                    GiftInfo giftInfo1 = wishGifts.get(i);
                                    if (giftInfo1.id == giftId) {
                                        wishGiftPos = i;
                                    }
                                }
                                adapter.remove(wishGiftPos>=0?wishGiftPos:position);
                                // The entry put in the slot is the allGifts object itself, so its
                                // need_count changes there too.
                                GiftInfo giftInfo = allGifts.get(allGiftPos);
                                giftInfo.need_count = count;
                                adapter.addData(wishGiftPos<0?position:wishGiftPos, giftInfo);
                                updateTotalValue();
                            }
                        });

                        break;
                    default:
                        break;
                }

            }
        });
    }

    @Override
    public void dismiss() {
        // Without edits the dialog closes at once; otherwise the save prompt is shown and closing
        // waits for the user's choice.
        if (!modified){
            super.dismiss();
            return;
        }
        if (unsavedDialog != null && unsavedDialog.isShowing()) return;
        unsavedDialog = new CommonDialog.Builder(getActivity())
                .setTitle("放弃编辑心愿")
                .setMessage("心愿单未保存，放弃将丢失。")
                .setNegativeButton("放弃", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        // Clearing modified before calling dismiss again lets that call take the
                        // direct path and close.
                        modified = false;
                        dialog.dismiss();
                        WishListDialog.this.dismiss();
                        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_WISH_SAVE_DIALOG","点击放弃");


                    }
                })
                .setPositiveTextColor(getResources().getColor(R.color.theme_color))
                .setPositiveButton("保存", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        dialog.dismiss();
                        // Passing true lets a list with only blank slots still be posted when
                        // auto-open is off.
                        saveWishList(true);
                        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_WISH_SAVE_DIALOG","点击保存");


                    }
                })
                .show();
        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_WISH_SAVE_DIALOG","展示");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_WISH_LIST_DIALOG","点击返回");
                dismiss();
                break;
            case R.id.tv_set_wish:
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_WISH_LIST_DIALOG","点击设置心愿");
                saveWishList(false);
                break;
            case R.id.tc_switch:
            case R.id.ll_auto_open_wish_list:
                // The switch and its row both toggle it; here true is passed as the second
                // argument, while parseData passes false.
                autoOpenSwitch.setChecked(!autoOpenSwitch.getChecked(), true);
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_WISH_LIST_DIALOG","点击开关");
                break;
            case R.id.tv_random_change:
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_WISH_LIST_DIALOG","点击随机礼物");
                // The new total is shown right away from the value randomizeGifts returns.
                int totalValue = randomizeGifts();
                Spannable totalXcoinSpan = TextSpanUtils.createHighlightSpannable(String.format("当前总价值%d戏币", totalValue), totalValue + "", getResources().getColor(R.color.white), -1, false);
                totalText.setText(totalXcoinSpan);
                break;
            default:
                break;
        }
    }

    /**
     * 随机礼物
     */
    public int randomizeGifts() {
        // Marks the list as edited and empties it, notifying the adapter because it holds the same
        // list.
        modified = true;
        wishGifts.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }


        int totalValue = 0;
        // Indices already taken go into setIndex so the three picks are distinct. The loop ends
        // only once three gifts other than 10021 are found, so allGifts must hold at least that
        // many, and nextInt throws on an empty list.
        Set<Integer> setIndex = new HashSet();
        while (wishGifts.size() < 3) {
            Random rand = new Random();
            int index = rand.nextInt(allGifts.size());
            if (setIndex.contains(index)) continue;
            GiftInfo giftInfo = allGifts.get(index);
            if (giftInfo.id == 10021){
                continue;
            }
            setIndex.add(index);
            // Counts range from 1 to 10; e.g. a gift priced 20 drawn with count 4 adds 80 to the
            // total.
            int count = rand.nextInt(10) + 1;
            giftInfo.need_count = count;
            totalValue += giftInfo.price * count;
            wishGifts.add(giftInfo);
        }
        return totalValue;
    }


    private void saveWishList(boolean isSave) {

        // After parseData has run through, wishGifts holds at least three entries, so the real
        // emptiness test is on the map below.
        if (CollectionUtils.isEmpty(wishGifts)) {
            CustomToast.showToast("心愿单不能为空哦~");
            return;
        }
        final Map<String, Integer> map = new HashMap<>();
        for (int i = 0; i < wishGifts.size(); i++) {
            GiftInfo giftInfo = wishGifts.get(i);
            // Blank padding slots are left out by requiring a positive id; e.g. [id 5 x3, id 7 x1,
            // blank] gives {"5":3,"7":1}.
            if (giftInfo.id > 0) {
                map.put(giftInfo.id + "", giftInfo.need_count);
            }
        }
        // An empty map is refused from the set-wish button in every case, and from the save prompt
        // only when auto-open is on.
        if (map.size() == 0 && (!isSave||autoOpenSwitch.getChecked())) {
            CustomToast.showToast("心愿单不能为空哦~");

            return;
        }
        boolean isOpenWishList = autoOpenSwitch.getChecked();
        RequestUrl requestUrl = NetworkApi.setWishList();
        // Body is {"wish_list": {id: count}, "auto_open": 1 or 0}.
        JSONObject data = new JSONObject();
        try {
            data.put("wish_list", new JSONObject(map));
            data.put("auto_open", isOpenWishList ? 1 : 0);
        } catch (Exception e) {
        }
        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(requestUrl, data, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject jsonObject) {

                Logger.log("WISH_LIST_DIALOG",jsonObject.toString());

                // A reply that arrives after the fragment is detached or its views are gone is
                // only logged.
                if (isDetached() || recyclerView == null) return;
                // The cached room profile is updated to match what was posted, so a later
                // parseData seeds from it.
                CreateRoomInfo roomInfo = UserManager.USER_DATA.getLivebc_room_profile();
                roomInfo.wishList = map;
                roomInfo.autoOpenWishList = autoOpenSwitch.getChecked() ? 1 : 0;
                // Saving from the prompt with auto-open off records the list as closed; every
                // other success marks it open. DismissEvent is posted only when editing an
                // existing list.
                if (isSave && !autoOpenSwitch.getChecked()) {
                    if (fromChange) {
                        EventBus.post(new DismissEvent());
                    }
                    AppState.IS_OPEN_WISH_LIST = 0;
                    CustomToast.showSuccess("已保存");
                } else {
                    AppState.IS_OPEN_WISH_LIST = 1;
                    if (fromChange) {
                        EventBus.post(new DismissEvent());
                        CustomToast.showSuccess("已更新心愿礼物");
                    } else {
                        CustomToast.showSuccess("已开启心愿礼物");
                    }

                }
                // Clearing modified first makes dismiss close directly instead of prompting again.
                modified=false;
                dismiss();


            }

            @Override
            public void onRemoteStart() {

            }
        }, new NetworkListeners.ErrorListener() {
            // Errors are ignored: the dialog stays open and modified keeps its value.
            @Override
            public void onError(HttpError error) {

            }
        });
    }
}
