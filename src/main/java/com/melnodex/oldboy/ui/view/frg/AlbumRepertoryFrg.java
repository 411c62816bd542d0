/*
 * Shows a paged grid of repertoire entries for the category in mResBean, loaded through
 * BaseFeedFragment. Each page is parsed from the response's "list" array into a CommonBeanList. It
 * is appended through the OperaListAdapter, whose data list is repertoryList. Tapping an entry
 * tags it with the parent category, opens an AlbumSubHomeFrg for it and records analytics.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.bean.CategoryBean;
import com.melnodex.oldboy.data.parser.CommonBeanParser;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.OperaListAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.ui.widget.DuoImageView;

import com.melnodex.common.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AlbumRepertoryFrg extends BaseFeedFragment {
    /**
     * Set from the "is_show_title" argument. AlbumHomeFrg replaces that bundle, so as a tab it
     * stays false and the header is hidden.
     */
    private boolean showTitle = false;
    private CommonBeanList repertoryList = new CommonBeanList();
    private ArrayList<CategoryBean> categories;
    /**
     * Created lazily by getAdapter. parseData uses this field directly, so it relies on getAdapter
     * having run first.
     */
    private OperaListAdapter operaAdapter;
    public static AlbumRepertoryFrg newInstance(CommonBean bean, boolean showTitle) {
        AlbumRepertoryFrg frg = new AlbumRepertoryFrg();
        Bundle bundle = bean.toBundle();
        bundle.putBoolean("is_show_title", showTitle);
        frg.setArguments(bundle);
        return frg;
    }

    protected String getTitleText() {
        return showTitle?"剧目":"";
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        showTitle = getArguments().getBoolean("is_show_title", false);

    }

    @Override
    protected void initToolBar(View rootView) {
        View header = rootView.findViewById(R.id.header_layout);
        TextView tv = (TextView) rootView.findViewById(R.id.tv_fragment_title);
        if(showTitle){
            header.setVisibility(View.VISIBLE);
        }else{
            header.setVisibility(View.GONE);
        }
        tv.setText(getTitleText());
        ((DuoImageView)rootView.findViewById(R.id.iv_left_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.handleBack(getAct());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_recyclerview_toolbar;
    }

    @Override
    protected int dataSetSize() {
        return repertoryList.size();
    }

    @Override
    protected void parseData(JSONObject jsonObject, boolean cached) {
        // Skips responses that arrive after the view is gone.
        if (isDestroyView()) {
            return;
        }

        // The bean's mFrPath is passed to the parser together with the "list" key.
        CommonBeanList new_list = CommonBeanParser.getInstance().parseListWithPath(jsonObject, "list", mResBean.mFrPath);
        // When cached is true, the current list is emptied and the adapter notified before the new
        // page is added. A toast tells the user when that page is empty.
        if (cached) {
            if (CollectionUtils.isEmpty(new_list)) {
                CustomToast.show("未获得更新数据");
            }
            repertoryList.clear();
            operaAdapter.notifyDataSetChanged();
            setSwipeRefreshing(false);
        }

        // addData appends the page and loadMoreComplete ends the adapter's loading footer. HasMore
        // then decides whether more pages are fetched, and an empty page stops paging.
        if (new_list.size() > 0) {
            operaAdapter.addData(new_list);
            operaAdapter.loadMoreComplete();
            loadFinished(new_list.HasMore());
        } else {
            loadFinished(false);
        }
    }

    @Override
    protected RequestUrl getRequestUrl() {
        // Same paging fields as the artist list, but requesting the repertoire list for the
        // category id.
        return NetworkApi.getRepertoryList(mResBean.mRid, _page, _pageSize);
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        if(operaAdapter == null) {
            operaAdapter = new OperaListAdapter(repertoryList);
        }
        return operaAdapter;
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        return null;
    }

    @Override
    protected void initLoadViewHolder() {
        if(mLoadViewHolder != null){
            // CENTER here, where the artist list uses CENTER_HORIZONTAL.
            mLoadViewHolder.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void setupRecyclerView() {
        super.setupRecyclerView();
        getAdapter().setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores a position outside the current list.
                if (repertoryList.size() <= position)
                    return;

                CommonBean beanReper = repertoryList.get(position);
                if (beanReper == null)
                    return;

                // Writes the parent category's name and id into the clicked bean itself before
                // passing it on, so the sub home page receives both.
                beanReper.mPname = mResBean.mName;
                beanReper.mPid = mResBean.mRid;
                AlbumSubHomeFrg resbean = AlbumSubHomeFrg.newInstance(beanReper, true);
                // Same routing as the artist list: the main host inside MainActivity, otherwise
                // the fl_data container.
                if(getAct() instanceof MainActivity) {
                    NavigationUtils.showMainFragment(resbean, "AlbumSubHomeFrg");
                }else {
                    NavigationUtils.addFragment(getAct(), R.id.fl_data, resbean, "AlbumSubHomeFrg");
                }

                // The analytics event needs a named category, while the click log below runs for
                // every click.
                if(mResBean != null && !StringUtils.isEmpty(mResBean.mName)){
                    HashMap<String, String> values = new HashMap<>();
                    values.put("" + mResBean.mRid, beanReper.mName);
                    values.put("all", beanReper.mName);
                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_REPERTORY_CLICK_EVENT", values);
                }
                EventLogger.logRepertoryClick(beanReper.mRid);
            }
        });
    }

    @Override
    protected int getItemColumn() {
        // Reports 3 to the base class as the column count, against 1 in the artist list.
        return 3;
    }

    @Override
    protected boolean isEventBus() {
        return false;
    }
}
