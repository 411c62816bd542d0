/*
 * Shows a paged list of gift income records with a floating month header that tracks the first
 * visible row. requestFeed posts an encrypted JSON body and hands the reply to parseData, which
 * fills mDataList through the adapter. The scroll listener positions that header against the next
 * row's own header and stores the first visible row's time in mCurrentSelectTime. Tapping the
 * header opens a year-and-month picker seeded from that time. initView switches the status bar to
 * white with dark icons, and onDestroy restores the theme colour.
 */
package com.melnodex.oldboy.live.roomutil.frg;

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

import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.live.roomutil.commondef.IncomeGiftInfo;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.adapter.IncomeDetailAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;
import com.melnodex.oldboy.ui.controller.TimeTextFormatter;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.melnodex.oldboy.ui.view.user.UserDetailActivity;
import com.melnodex.oldboy.utils.JsonUtils2;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.melnodex.oldboy.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomeDetailFrg extends BaseFeedFragment implements View.OnClickListener {

    /**
     * Read from the "is_show_title" argument, which defaults to true, and decides whether the
     * floating header is shown.
     */
    private boolean mIsShowTitle;
    private TextView mTvFloatTitle;
    /**
     * Height of the floating header, refreshed on every scroll-state change, so it is 0 until the
     * first scroll gesture starts.
     */
    private int mSuspensionHeight;
    /**
     * First visible adapter position seen on the last scroll; a change in it snaps the header back
     * to its resting offset.
     */
    private int mCurrentPosition;
    private LinearLayoutManager mLayoutManager;
    private boolean mIsScollTop;
    /**
     * Milliseconds of the first visible record's time, used as the picker's initial date; it stays
     * 0 until a scroll sets it.
     */
    private long mCurrentSelectTime;
    /**
     * Broadcast id sent in the request body, or -1 when the fragment was built without one, in
     * which case the body stays empty.
     */
    private int mLivebcId;

    /**
     * Builds an instance with no broadcast id, so parseBundleData falls back to -1 and the request
     * carries no "livebc_id".
     */
    public static IncomeDetailFrg getIns(boolean isShowTitle) {
        IncomeDetailFrg incomeDetailFrg = new IncomeDetailFrg();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_show_title", isShowTitle);
        incomeDetailFrg.setArguments(bundle);
        return incomeDetailFrg;
    }

    /**
     * Builds an instance for one broadcast and always hides the floating header, so this variant
     * has no picker entry point.
     */
    public static IncomeDetailFrg getIns(int livebcId) {
        IncomeDetailFrg incomeDetailFrg = new IncomeDetailFrg();
        Bundle bundle = new Bundle();
        bundle.putInt("livebc_id", livebcId);
        bundle.putBoolean("is_show_title", false);
        incomeDetailFrg.setArguments(bundle);
        return incomeDetailFrg;
    }

    @Override
    protected boolean isEventBus() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_xcoin;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The light-status-bar flag gives dark icons on the white bar; onDestroy undoes both
        // settings.
        StatusBarUtils.setStatusBarColor(getAct(), Color.WHITE,0);
        getAct().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        mTvFloatTitle = (TextView) rootView.findViewById(R.id.title_tv);
        if (mIsShowTitle) {
            mTvFloatTitle.setVisibility(View.VISIBLE);
        } else {
            mTvFloatTitle.setVisibility(View.GONE);
        }
        // The listener is attached even when the header is hidden; a gone view receives no taps,
        // so the picker only opens in the visible case.
        mTvFloatTitle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()== R.id.title_tv){
            initTimePicker();
        }
    }

    private TimePickerView pvTime;

    /**
     * Rebuilds the picker on each tap instead of reusing pvTime, so its initial date always
     * reflects the latest mCurrentSelectTime.
     */
    private void initTimePicker() {//Dialog 模式下，在底部弹出
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(mCurrentSelectTime);
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, and these fixed bounds limit which months the picker can
        // scroll to.
        startDate.set(2021, 11, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2022, 11, 1);


        pvTime = new TimePickerBuilder(getAct(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Log.i("pvTime", "onTimeSelect");

            }
        })
                .setSubmitColor(Color.parseColor("#22d587"))
                .setCancelColor(Color.parseColor("#2c2e34"))
                .setDate(currentCalendar)
                .setRangDate(startDate,endDate)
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
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setItemVisibleCount(5)

                .setLineSpacingMultiplier(3.0f)
                .isAlphaGradient(true)
                .build();

        // The dialog exists only because isDialog(true) was set; the null check guards the
        // non-dialog case.
        Dialog mDialog = pvTime.getDialog();

        if (mDialog != null) {

            // A full-width, bottom-gravity container with zero side margins makes the wheels span
            // the screen edge to edge.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                // Dims whatever is behind the dialog to 30 percent.
                dialogWindow.setDimAmount(0.3f);
            }
        }
        pvTime.show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the app theme colour that initView replaced with white.
        StatusBarUtils.setStatusBarColor(getAct(),
                getResources().getColor(R.color.theme_color),0);
        getAct().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    protected void parseBundleData(Bundle arguments) {
        super.parseBundleData(arguments);
        Bundle bundle = getArguments();
        // Reads getArguments() rather than the passed bundle; both factories always set
        // "is_show_title", so the true default only applies when the fragment is created another
        // way.
        mIsShowTitle = bundle.getBoolean("is_show_title", true);
        mLivebcId = bundle.getInt("livebc_id", -1);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initLoadViewHolder() {
        if (mLoadViewHolder != null) {
            mLoadViewHolder.setGravity(Gravity.CENTER);
        }
    }

    @Override
    protected int getDefaultPageSize() {
        // Passed as the page size to getRequestUrl through _pageSize.
        return 20;
    }

    @Override
    protected int dataSetSize() {
        return mDataList.size();
    }

    /**
     * Shared backing list for the adapter; scroll and click handlers index into it directly by
     * adapter position.
     */
    private List<IncomeGiftInfo> mDataList = new ArrayList<>();

    @Override
    protected BaseQuickAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new IncomeDetailAdapter(mDataList, false);
        }
        return mAdapter;
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        return null;
    }

    @Override
    protected int getItemColumn() {
        return 1;
    }

    @Override
    protected RequestUrl getRequestUrl() {
        return NetworkApi.getLivebcIncomeDetail(_page, _pageSize);
    }

    @Override
    protected void requestFeed(final boolean isRefresh) {
        // A refresh resets to the first page only when no request is in flight, so a refresh
        // during a load keeps the current page.
        if (isRefresh && !isLoading) {
            _page = getDefaultPage();
        }
        final RequestUrl requestUrl = getRequestUrl();
        // An in-flight request makes this call a no-op. A null URL also stops the swipe spinner,
        // because no callback will arrive to stop it.
        if (isLoading || requestUrl == null) {
            if (requestUrl == null) {
                setSwipeRefreshing(false);
            }
            return;
        }
        isLoading = true;
        final JSONObject postJson = new JSONObject();
        // The broadcast id is only added when one was supplied; otherwise an empty JSON object is
        // posted.
        if (mLivebcId!=-1){
            try {
                postJson.put("livebc_id",mLivebcId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        DuoHttpRequestFactory.newJsonRequest()
                .asyncJsonPostEncrypt(requestUrl, postJson, new NetworkListeners.RemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteStart() {

                    }

                    @Override
                    public void onRemoteResult(JSONObject object) {
                        isLoading = false;
                        parseData(object, isRefresh);
                    }
                }, new NetworkListeners.ErrorListener() {
                    @Override
                    public void onError(HttpError error) {
                        isLoading = false;
                        loadFailed(null);
                    }
                });
    }



    @Override
    protected void parseData(JSONObject result, boolean isRefresh) {
        if (isDestroyView()) {
            return;
        }
        if (result == null) {
            return;
        }
        Logger.d(TAG, "result==" + result.toString());
        // A missing "hasmore" key counts as no further pages.
        boolean hasMore = JsonUtils.getBoolean(result, "hasmore", false);
        List<IncomeGiftInfo> incomeGiftLogItems = JsonUtils2.parseList(JsonUtils.getString(result, "data",""), IncomeGiftInfo.class);
        // An empty page ends paging; the empty view appears only when nothing was loaded before,
        // so an empty refresh leaves old rows on screen.
        if (CollectionUtils.isEmpty(incomeGiftLogItems)) {
            loadFinished(false);
            if (CollectionUtils.isEmpty(mDataList)) {
                showPageEmpty();
            }
            return;
        }
        // A refresh clears old rows only after a non-empty response, so the list never goes blank
        // while waiting.
        if (isRefresh) {
            mDataList.clear();
            mAdapter.notifyDataSetChanged();
        }
        mAdapter.addData(incomeGiftLogItems);
        loadFinished(hasMore);
    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
        mLayoutManager = new LinearLayoutManager(getAct());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Sampled here because the header's height is only reliable after layout.
                mSuspensionHeight = mTvFloatTitle.getHeight();
                Logger.d(TAG, "mSuspensionHeight  " + mSuspensionHeight);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //获取最顶部（首个可见）条目
                int position = mLayoutManager.findFirstVisibleItemPosition();
                Logger.d(TAG, "position  " + position);

                // Takes the row just below the first visible one, whose top edge decides how far
                // the floating header is pushed up.
                final View touchView = position + 1 < mAdapter.getItemCount()
                        && recyclerView.findViewHolderForLayoutPosition(position + 1) != null ?
                        ((RecyclerView.ViewHolder) recyclerView.findViewHolderForLayoutPosition(position + 1)).itemView : null;
                if (null == touchView) {
                    return;
                }
                Logger.d("position", position + "");
                if (position >= mAdapter.getItemCount()){
                    return;
                }
                // When that row starts with its own month header and its top has reached the
                // floating header, the floating header shifts up by the overlap. For example,
                // height 40 and top 25 give setY(-15), so the new header appears to push the old
                // one off.
                if (touchView.getTop() <= mSuspensionHeight &&
                        touchView.findViewById(R.id.title_tv).getVisibility() == View.VISIBLE) {
                    mTvFloatTitle.setY(-(mSuspensionHeight - touchView.getTop()));
                } else {
                    mTvFloatTitle.setY(0);
                }
                //切换
                if (mCurrentPosition != mLayoutManager.findFirstVisibleItemPosition()) {
                    mCurrentPosition = mLayoutManager.findFirstVisibleItemPosition();
                    mTvFloatTitle.setY(0);
                }




                if (dy < 0) {
                    mIsScollTop = true;
                } else {
                    mIsScollTop = false;
                }

                if (position<0){
                    return;
                }
                IncomeGiftInfo incomeGiftInfo = mDataList.get(position);
                // Record times are in seconds; multiplying by 1000L in long arithmetic gives
                // milliseconds without int overflow.
                String timeStr = TimeTextFormatter.getInstance().formatYearMonth(incomeGiftInfo.time*1000L);
                mCurrentSelectTime = incomeGiftInfo.time*1000L;
                mTvFloatTitle.setText(timeStr);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Rejects positions outside mDataList so a stale or out-of-range click cannot
                // index past the list.
                if (position<0||position>mDataList.size()-1){
                    return;
                }
                int id = view.getId();
                if (id == R.id.img_iv) {
                    IncomeGiftInfo incomeGiftInfo = mDataList.get(position);
                    // Opens the profile of the record's "suid" user when the avatar is tapped.
                    UserBean userBean = new UserBean(incomeGiftInfo.suid);
                    UserDetailActivity.start(getAct(),userBean);
                }
            }
        });
    }
}
