/*
 * Shows a paged list of artists for the category held in mResBean, using BaseFeedFragment's feed
 * loading. The base class asks getRequestUrl for each page and hands the response to parseData.
 * parseData appends the parsed ArtistBean items to artistList and reports whether more pages
 * exist. artistList is the list given to the adapter that getAdapter creates, so dataSetSize and
 * the click handler read the same items. Tapping an artist opens a VideoListFrg for that artist
 * and records analytics.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.bean.ArtistBean;
import com.melnodex.oldboy.data.parser.DuoListParser;
import com.melnodex.oldboy.data.list.DuoList;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.ArtistListAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.ui.widget.DuoImageView;

import com.melnodex.common.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AlbumArtistFrg extends BaseFeedFragment {
    /**
     * Read from the "is_show_title" argument in initView; it sets both whether the header is shown
     * and the title text.
     */
    private boolean showTitle = false;
    private List<ArtistBean> artistList = new ArrayList<>();

    /**
     * Builds the argument bundle from the bean and adds the title flag. A caller that calls
     * setArguments afterwards replaces this bundle, and the flag then reads as false.
     */
    public static AlbumArtistFrg newInstance(CommonBean bean, boolean showTitle) {
        AlbumArtistFrg frg = new AlbumArtistFrg();
        Bundle bundle = bean.toBundle();
        bundle.putBoolean("is_show_title", showTitle);
        frg.setArguments(bundle);
        return frg;
    }

    protected String getTitleText() {
        return showTitle?"名家":"";
    }

    /**
     * With _page back at 0 and the list emptied, the next page appended becomes the first one
     * shown.
     */
    protected void resetList() {
        _page = 0;
        artistList.clear();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Defaults to false when the key is absent, as it is when AlbumHomeFrg replaces the
        // bundle.
        showTitle = getArguments().getBoolean("is_show_title", false);
    }

    @Override
    protected void initToolBar(View rootView) {
        View header = rootView.findViewById(R.id.header_layout);
        TextView tv = (TextView) rootView.findViewById(R.id.tv_fragment_title);
        // GONE, unlike INVISIBLE, also removes the header's space, so an embedded tab starts
        // directly with the list.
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
    protected int dataSetSize() {
        return artistList.size();
    }

    @Override
    protected void parseData(JSONObject jsonObject, boolean cached) {
        // Responses arrive asynchronously, so nothing is touched once the view has been destroyed.
        if (isDestroyView()) {
            return;
        }

        DuoList<ArtistBean> new_list = DuoListParser.getInstance().parseDuoList(jsonObject, ArtistBean.class);
        // When cached is true, earlier pages are cleared and the swipe-refresh spinner is stopped
        // before the new items are added, so the list is replaced instead of extended.
        if (cached) {
            resetList();
            setSwipeRefreshing(false);
        }

        // A null or empty page ends paging; otherwise HasMore on the parsed list decides whether
        // another page is requested. Example: a page of 20 items with HasMore false shows them and
        // stops loading more.
        if (new_list != null && new_list.size() > 0) {
            artistList.addAll(new_list);
            mAdapter.notifyDataSetChanged();
            loadFinished(new_list.HasMore());
        } else {
            loadFinished(false);
        }
    }

    @Override
    protected RequestUrl getRequestUrl() {
        // _page and _pageSize belong to the base class; resetList puts _page back to 0.
        return NetworkApi.getArtist(mResBean.mRid, _page, _pageSize);
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        // Created once and reused, so the adapter keeps working on artistList.
        if(mAdapter == null) {
            mAdapter = new ArtistListAdapter(artistList);
        }
        return mAdapter;
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        return null;
    }

    @Override
    public void setupRecyclerView() {
        super.setupRecyclerView();
        getAdapter().setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores a position outside artistList, such as a click arriving after the list
                // was cleared.
                if (artistList.size() <= position)
                    return;

                ArtistBean artistBean = artistList.get(position);
                if (artistBean == null)
                    return;

                // Example: category name "Folk" and artist name "Singer" give the title "Folk
                // Singer".
                String title = mResBean.mName + " " + artistBean.getName();
                int cid = mResBean.mRid;

                int aid = artistBean.getArtistid();
                // The last argument joins the fixed prefix 104, the category id and the artist id;
                // for cid 7 and aid 42 it is "104:7:42".
                VideoListFrg resbean = VideoListFrg.newArtistInstance(mResBean, artistBean, true, title, "104:" + cid + ":" + aid);
                // Inside MainActivity the main fragment host shows the list; any other activity
                // gets it added into its fl_data container.
                if(getAct() instanceof MainActivity) {
                    NavigationUtils.showMainFragment(resbean, "VideoListFrg");
                }else {
                    NavigationUtils.addFragment(getAct(), R.id.fl_data, resbean, "VideoListFrg");
                }

                // The analytics map stores the artist name under both the category id and "all",
                // and is only sent when the category has a name. The click log below runs for
                // every click.
                if(mResBean != null && !StringUtils.isEmpty(mResBean.mName)){
                    HashMap<String, String> values = new HashMap<>();
                    values.put("" + mResBean.mRid, artistBean.getName());
                    values.put("all", artistBean.getName());
                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ARTIST_CLICK_EVENT", values);
                }
                EventLogger.logArtistClick(artistBean.getArtistid());
            }
        });
    }

    @Override
    protected int getItemColumn() {
        return 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_recyclerview_toolbarv2;
    }

    @Override
    protected void initLoadViewHolder() {
        if(mLoadViewHolder != null){
            mLoadViewHolder.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    @Override
    protected boolean isEventBus() {
        return false;
    }

}
