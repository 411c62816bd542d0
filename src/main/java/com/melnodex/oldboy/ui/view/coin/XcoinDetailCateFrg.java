/*
 * Shows a paged list of OrderInfo records fetched by an encrypted JSON POST, under a floating
 * header (title_tv) that shows the time of the first visible record. requestFeed builds the URL
 * through getRequestUrl from the page fields and the "type" argument, then hands the reply to
 * parseData, which appends the rows through the adapter. A scroll listener keeps the header text,
 * its vertical offset and selectedTime in step with the first visible row. Tapping the header
 * opens a year/month picker seeded from selectedTime. initView must run before any reply or scroll
 * event, because both touch titleView.
 */
package com.melnodex.oldboy.ui.view.coin;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.live.roomutil.commondef.OrderInfo;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.adapter.XcoinDetailAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;
import com.melnodex.oldboy.ui.controller.TimeTextFormatter;
import com.melnodex.oldboy.ui.dialog.OrderDetailDialog;
import com.melnodex.oldboy.utils.JsonUtils2;

import com.melnodex.oldboy.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class XcoinDetailCateFrg extends BaseFeedFragment implements View.OnClickListener {

    /**
     * Height of the header, read again on each scroll-state change; it stays 0 until the first
     * such change, so until then the push-up check only fires when the next item touches the top.
     */
    private int stickyHeight;
    /**
     * True when the latest scroll delta was negative, meaning the content moved back toward the
     * start of the list.
     */
    private boolean isScrollingUp;
    /**
     * First visible position seen on the previous onScrolled; a change resets the header offset.
     */
    private int lastFirstPosition;
    private String type;
    /**
     * Time in milliseconds of the record shown in the header; it seeds the picker's default and
     * stays 0 until onScrolled has run, so the picker then opens on the epoch.
     */
    private long selectedTime;
    private TimePickerView timePicker;
    private TextView titleView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Given to the adapter at creation; parseData clears it on refresh, and the scroll and click
     * handlers read rows from it by adapter position.
     */
    private List<OrderInfo> orderList=new ArrayList<>();

    public XcoinDetailCateFrg() {

    }

    /**
     * Builds a new picker on every call, limited to a fixed range; the select, change and cancel
     * callbacks only log, so picking a value does not reload the list.
     */
    private void initTimePicker() {

        //时间选择器
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(selectedTime);

        Calendar startDate = Calendar.getInstance();//起始时间
        // Calendar months are zero-based, so 11 is the twelfth month; the hour and minute fields
        // keep the current time from getInstance.
        startDate.set(2021, 11, 1);
        Calendar endDate = Calendar.getInstance();//结束时间
        endDate.set(2022, 11, 1);


        timePicker = new TimePickerBuilder(getAct(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                Log.i("pvTime", "onTimeSelect");
            }
        })
                .setSubmitColor(Color.parseColor("#22d587"))
                .setCancelColor(Color.parseColor("#2c2e34"))
                .setDate(instance)//默认选中时间
                .setRangDate(startDate, endDate)
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.i("pvTime", "onTimeSelectChanged");
                    }
                })
                .setType(new boolean[]{true, true, false, false, false, false})
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击取消按钮
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(3.0f)
                .isAlphaGradient(true)
                .build();

        //弹出框dialog底部全宽显示
        Dialog mDialog = timePicker.getDialog();
        // Dialog mode was requested above; when a dialog exists, its container is stretched to
        // full width and anchored to the bottom, and the window slides in over a light dim.
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            timePicker.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setDimAmount(0.3f);
            }
        }

        timePicker.show();
    }


    /**
     * The type goes into the arguments so it survives fragment recreation; parseBundleData reads
     * it back.
     */
    public static XcoinDetailCateFrg newInstance(String type) {
        XcoinDetailCateFrg oldFrg = new XcoinDetailCateFrg();
        Bundle args = new Bundle();
        args.putString("type", type);
        oldFrg.setArguments(args);
        return oldFrg;
    }

    @Override
    protected void initData() {
        super.initData();
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        titleView = rootView.findViewById(R.id.title_tv);
        titleView.setOnClickListener(this);
    }

    @Override
    protected void parseBundleData(Bundle bundleParams) {
        super.parseBundleData(bundleParams);
        // Falls back to "all" when the argument bundle has no "type" key.
        type = getArguments().getString("type", "all");
    }


    @Override
    protected int dataSetSize() {
        return orderList.size();
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        // Created once and bound to orderList, so dataSetSize and the adapter count the same rows.
        if (mAdapter == null) {
            mAdapter = new XcoinDetailAdapter(orderList);
        }
        return mAdapter;
    }

    @Override
    protected RequestUrl getRequestUrl() {
        // The page index and page size come from the base class; requestFeed resets the page on
        // refresh before calling this.
        return NetworkApi.getXcoinDetail(type, _page, _pageSize);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initLoadViewHolder() {
        if (mLoadViewHolder != null) {
            mLoadViewHolder.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }


    @Override
    protected void parseData(JSONObject response, boolean isRefresh) {
        // Replies that arrive after the view is gone are dropped, because titleView and the
        // adapter would be stale.
        if (isDestroyView()) return;
        if (response != null) {
            Logger.d(TAG, "result==" + response.toString());
            // "data" holds the rows as a JSON string that JsonUtils2 parses into the list; a
            // missing "hasmore" means no further pages.
            boolean hasmore = JsonUtils.getBoolean(response, "hasmore", false);
            String dataText = JsonUtils.getString(response, "data", "");

            List<OrderInfo> orderList2 = JsonUtils2.parseList(dataText, OrderInfo.class);
            // An empty page ends paging. The header is hidden and the empty page shown only if
            // nothing was loaded earlier, so an empty last page keeps the rows already shown.
            if (CollectionUtils.isEmpty(orderList2)) {
                loadFinished(false);

                if (CollectionUtils.isEmpty(orderList)) {
                    titleView.setVisibility(View.GONE);
                    showPageEmpty();
                }
                return;
            }

            // On refresh the old rows are cleared before the new page is appended, so page one
            // replaces the list instead of extending it.
            if (isRefresh) {
                orderList.clear();
                mAdapter.notifyDataSetChanged();
            }
            mAdapter.addData(orderList2);
            titleView.setVisibility(View.VISIBLE);
            loadFinished(hasmore);
        }
    }

    @Override
    protected void requestFeed(final boolean isRefresh) {

        // The page is reset only when no request is in flight, so a pull during a load-more does
        // not change the page that request uses.
        if (isRefresh && !isLoading) {
            _page = getDefaultPage();
        }

        RequestUrl url = getRequestUrl();

        // A second call while loading is ignored; a null URL also stops the swipe spinner, which
        // would otherwise keep spinning.
        if (isLoading || url == null) {
            if (url == null)
                setSwipeRefreshing(false);
            return;
        }

        isLoading = true;
        JSONObject request = new JSONObject();
        // The body is an empty JSON object, so all request parameters travel in the RequestUrl.
        DuoHttpRequestFactory.newJsonRequest()
                .asyncJsonPostEncrypt(url, request, new NetworkListeners.RemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteStart() {
                    }

                    @Override
                    public void onRemoteResult(JSONObject res) {
                        // Each callback clears isLoading before handing off, which lets the next
                        // page be requested.
                        isLoading = false;
                        parseData(res, isRefresh);
                    }
                }, new NetworkListeners.ErrorListener() {
                    @Override
                    public void onError(HttpError e) {
                        isLoading = false;
                        // On error the header is hidden and loadFailed reports the failure with no
                        // message.
                        titleView.setVisibility(View.GONE);
                        loadFailed(null);
                    }
                });
    }


    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
        linearLayoutManager = new LinearLayoutManager(getAct());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        //设置布局管理器
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The header's height is the distance over which the next item's title pushes it
                // off screen.
                stickyHeight = titleView.getHeight();
                Logger.d(TAG, "mSuspensionHeight" + "  " + stickyHeight);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                View child = null;
                int position = linearLayoutManager.findFirstVisibleItemPosition();
//RecyclerView 中第一个可见的 item 的位置
                Logger.d(TAG, "position" + "  " + position);
                // The item after the first visible one decides the push; if its view holder is not
                // laid out, the header is left as it is.
                if (position + 1 < mAdapter.getItemCount() && recyclerView.findViewHolderForLayoutPosition(position + 1) != null) {
                    child = recyclerView.findViewHolderForLayoutPosition(position + 1).itemView;
                    //第一个可见 item 的下一个 item 对应的 ViewHolder 的 View，ViewHolder 为空时 child 保持为 null
                }
                if (child == null) {
                    return;
                }
                Logger.d("position", position + "");
                if (position >= mAdapter.getItemCount()) {
                    //数据已经删掉的情况
                    return;
                }
                // Example: with a header height of 40 px and the next item's top at 25 px with its
                // own title visible, the header moves to Y = -(40 - 25) = -15, so it slides up as
                // the next title arrives.
                if (child.getTop() <= stickyHeight && child.findViewById(R.id.title_tv).getVisibility() == View.VISIBLE) {
                    titleView.setY(-(stickyHeight - child.getTop()));
                } else {
                    titleView.setY(0);
                }

                //处理滑到某个位置固定某view 停留一段时间 又立即向上滑动 固定view 不显示的问题（滑动距离大的时候这个问题会很明显）

                if (lastFirstPosition != linearLayoutManager.findFirstVisibleItemPosition()) {
                    lastFirstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    titleView.setY(0);
                }

                if (dy < 0) {
                    isScrollingUp = true;
                } else {
                    isScrollingUp = false;
                }

                if (position < 0) {
                    return;
                }
                // The record's time is in seconds and is multiplied by 1000 for milliseconds; the
                // same value feeds the header text and the picker's default.
                OrderInfo orderInfo = orderList.get(position);
                String timeText = TimeTextFormatter.getInstance().formatFullTime(orderInfo.time * 1000L);

                selectedTime = orderInfo.time * 1000L;
                titleView.setText(timeText);
            }
        });
        // Taps outside the list range are ignored; only "buy_gift" orders open a detail dialog
        // with their id, balance and coin amount.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position < 0 || position > orderList.size() - 1) {
                    return;
                }
                OrderInfo orderInfo = orderList.get(position);

                if ("buy_gift".equals(orderInfo.type)) {
                    OrderDetailDialog.newInstance(orderInfo.order_id, orderInfo.balance, orderInfo.xcoin).show(getChildFragmentManager(), "SendGiftDetailDialog");
                }
            }
        });
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        // No ad styling and one column; rows come from the fragment_xcoin layout.
        return null;
    }

    @Override
    protected int getItemColumn() {
        return 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_xcoin;
    }

    @Override
    protected boolean isEventBus() {
        return false;
    }

    /**
     * Only the header is registered with this listener; tapping it opens the month picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_tv:
                initTimePicker();
                break;
        }
    }
}
