/*
 * Shows a genre page with two horizontal strips, artists and drama titles, both filled from one
 * paged request for the genre in mResBean. createRequest builds that request. parseResultState
 * fills commonBeans from "artist_list" and pendingBeans from "drama_title_list", then calls
 * onPageShow and onPageHide, which render the artist strip and the title strip. On their first
 * pass these two methods create the adapters and click listeners; on later passes they only notify
 * the adapters. Every click navigates with showMainFragment when hosted in MainActivity, otherwise
 * it adds a fragment into R.id.fl_data.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.bean.ArtistBean;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.parser.CommonBeanParser;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.ArtistCircleAdapter;
import com.melnodex.oldboy.ui.adapter.OperaListAdapter;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.view.DramaGenreActivity;
import com.melnodex.oldboy.ui.view.MainActivity;

import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class DramaGenrePageFrg extends BaseCollectionDataFrg {
    /**
     * Null until a non-empty artist list arrives, and reset to null in onDestroyView; onPageShow
     * uses null to decide between full setup and a plain refresh.
     */
    private ArtistCircleAdapter artistCircleAdapter;
    /**
     * Plays the same role for the drama-title strip as artistCircleAdapter does for the artist
     * strip, checked in onPageHide.
     */
    private OperaListAdapter operaListAdapter;
    /**
     * Set in onViewInit from the "is_show_title" argument; getTitle returns the genre name only
     * when this is true.
     */
    private boolean showTitle = false;

    /**
     * Only the bean's bundle is passed, so onViewInit leaves showTitle and collapseOnStart at
     * false.
     */
    public static DramaGenrePageFrg newInstance(CommonBean commonBean) {
        DramaGenrePageFrg dramaGenrePageFrg = new DramaGenrePageFrg();
        dramaGenrePageFrg.setArguments(commonBean.toBundle());
        return dramaGenrePageFrg;
    }

    public static DramaGenrePageFrg newInstanceWithTitle(CommonBean commonBean, boolean showTitle) {
        DramaGenrePageFrg dramaGenrePageFrg = new DramaGenrePageFrg();
        Bundle bundle = commonBean.toBundle();
        // The key must match the one read in onViewInit, or the flag is silently ignored.
        bundle.putBoolean("is_show_title", showTitle);
        dramaGenrePageFrg.setArguments(bundle);
        return dramaGenrePageFrg;
    }

    public static DramaGenrePageFrg newInstanceOpenNew(CommonBean commonBean) {
        DramaGenrePageFrg dramaGenrePageFrg = new DramaGenrePageFrg();
        Bundle bundle = commonBean.toBundle();
        bundle.putBoolean("is_show_title", true);
        // "open_new" becomes collapseOnStart in onViewInit; this factory also forces the title on.
        bundle.putBoolean("open_new", true);
        dramaGenrePageFrg.setArguments(bundle);
        return dramaGenrePageFrg;
    }

    @Override
    protected void onLeftBtnClick() {
        // The activity is finished only when handleBack returns false and the host is
        // DramaGenreActivity; in any other host a false result does nothing.
        if (!NavigationUtils.handleBack(getAct()) && (getAct() instanceof DramaGenreActivity)) {
            getAct().finish();
        }
    }

    @Override
    public boolean isHeaderEnabled() {
        return true;
    }

    @Override
    protected RequestUrl createRequest(boolean refresh) {
        // Page index and size come from inherited fields, so the refresh flag has no effect on the
        // URL built here.
        return NetworkApi.getDramaArtistRepertory(this.mResBean.mRid, this.pageIndex, this.pageSize);
    }

    @Override
    public boolean hasArtistSection() {
        return true;
    }

    /**
     * The response is applied only while the fragment is added and not detached; otherwise nothing
     * changes and STATE_FAILED is returned.
     */
    @Override
    protected int parseResultState(JSONObject json, boolean refresh) {
        if (isAdded() && !isDetached()) {
            if (refresh) {
                // A refresh empties both lists before new items are appended, so the new pages
                // replace the old ones instead of adding to them.
                this.commonBeans.clear();
                this.pendingBeans.clear();
                // Existing adapters are notified right after the clear so they stop showing
                // positions that no longer exist.
                if (this.operaListAdapter != null) {
                    this.operaListAdapter.notifyDataSetChanged();
                }
                if (this.artistCircleAdapter != null) {
                    this.artistCircleAdapter.notifyDataSetChanged();
                }
            }
            // When json is null on a refresh, both lists stay empty, and the two calls below hide
            // both sections.
            if (json != null) {
                JSONObject artistListJson = JsonUtils.getJsonObject(json, "artist_list");
                if (artistListJson != null) {
                    CommonBeanList artistList = CommonBeanParser.getInstance().parseList(artistListJson, "list", this.mResBean.mFrPath);
                    if (artistList != null) {
                        this.commonBeans.addAll(artistList);
                        // The hasMore flag comes from the latest page and overwrites the earlier
                        // one; onPageShow reads it to decide on the "see more" label.
                        this.commonBeans.setHasMore(artistList.HasMore());
                    }
                }
                JSONObject dramaTitleListJson = JsonUtils.getJsonObject(json, "drama_title_list");
                if (dramaTitleListJson != null) {
                    CommonBeanList dramaTitleList = CommonBeanParser.getInstance().parseList(dramaTitleListJson, "list", this.mResBean.mFrPath);
                    if (dramaTitleList != null) {
                        this.pendingBeans.addAll(dramaTitleList);
                        // pendingBeans holds the drama titles; onPageHide reads its hasMore flag
                        // to decide on the label.
                        this.pendingBeans.setHasMore(dramaTitleList.HasMore());
                    }
                }
            }
            // Order matters: onPageHide hides videoTitleView only if commonBeans is empty, so the
            // artist list must already be filled at this point.
            onPageShow();
            onPageHide();
            // STATE_SUCCESS reports a handled response; STATE_FAILED reports that the fragment was
            // no longer attached, so nothing was touched.
            return STATE_SUCCESS;
        }
        return STATE_FAILED;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapters are tied to the recyclers of the destroyed view; nulling them makes the
        // next data pass build new adapters for the new view.
        this.artistCircleAdapter = null;
        this.operaListAdapter = null;
        // Clearing the lists means a recreated view starts out empty until the next response is
        // parsed.
        if (!CollectionUtils.isEmpty(this.commonBeans)) {
            this.commonBeans.clear();
        }
        if (!CollectionUtils.isEmpty(this.pendingBeans)) {
            this.pendingBeans.clear();
        }
    }

    @Override
    protected void onViewInit(View view) {
        super.onViewInit(view);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments, both flags keep their false defaults.
            this.showTitle = arguments.getBoolean("is_show_title", false);
            this.collapseOnStart = arguments.getBoolean("open_new", false);
        }
    }

    @Override
    protected String getTitle() {
        return this.showTitle ? this.mResBean.mName : "";
    }

    @Override
    public void onPageShow() {
        // A null or empty artist list falls through and hides the whole artist section.
        if (this.commonBeans != null && this.commonBeans.size() != 0) {
            // When more data exists, the last item doubles as the "see more" entry.
            if (this.commonBeans.HasMore()) {
                // The bean's own name is overwritten. For example, with 10 artists and hasMore
                // true, item 9 becomes the label, and a click on it opens AlbumArtistFrg instead
                // of VideoListFrg.
                this.commonBeans.get(this.commonBeans.size() - 1).mName = "查看更多";
            }
            this.artistView.setVisibility(View.VISIBLE);
            // Once the adapter exists, the listeners and layout manager below are already in
            // place, so a refresh only needs notifyDataSetChanged.
            if (this.artistCircleAdapter != null) {
                this.artistCircleAdapter.notifyDataSetChanged();
                return;
            }
            this.artistView.setVisibility(View.VISIBLE);
            // The section title row opens the same AlbumArtistFrg as the label item.
            this.artistTitleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsManager.Ins_Analytics.sendEvent("drama_genre_artist_more_click");
                    AlbumArtistFrg albumArtistFrg = AlbumArtistFrg.newInstance(DramaGenrePageFrg.this.mResBean, true);
                    if (DramaGenrePageFrg.this.getAct() instanceof MainActivity) {
                        com.melnodex.oldboy.ui.utils.NavigationUtils.showMainFragment(albumArtistFrg, "albumArtistFrg");
                    } else {
                        com.melnodex.oldboy.ui.utils.NavigationUtils.addFragment(DramaGenrePageFrg.this.getAct(), R.id.fl_data, albumArtistFrg, "albumArtistFrg");
                    }
                }
            });
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getAct());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            this.artistRecycler.setLayoutManager(linearLayoutManager);
            this.artistCircleAdapter = new ArtistCircleAdapter(this.commonBeans);
            this.artistRecycler.setAdapter(this.artistCircleAdapter);
            this.artistCircleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                    CommonBean commonBean;
                    // Guards against a position beyond the list, which can happen if a refresh
                    // cleared it after the click was dispatched.
                    if (DramaGenrePageFrg.this.commonBeans.size() <= position || (commonBean = DramaGenrePageFrg.this.commonBeans.get(position)) == null) {
                        return;
                    }
                    // The label is matched by its text, so a real artist with that exact name
                    // would also open the full artist list.
                    if ("查看更多".equals(commonBean.mName)) {
                        AnalyticsManager.Ins_Analytics.sendEvent("drama_genre_artist_more_click");
                        AlbumArtistFrg albumArtistFrg = AlbumArtistFrg.newInstance(DramaGenrePageFrg.this.mResBean, true);
                        if (DramaGenrePageFrg.this.getAct() instanceof MainActivity) {
                            com.melnodex.oldboy.ui.utils.NavigationUtils.showMainFragment(albumArtistFrg, "albumArtistFrg");
                        } else {
                            com.melnodex.oldboy.ui.utils.NavigationUtils.addFragment(DramaGenrePageFrg.this.getAct(), R.id.fl_data, albumArtistFrg, "albumArtistFrg");
                        }
                    } else {
                        // Joins genre and artist name with a space; for genre "A" and artist "B"
                        // this gives "A B".
                        String title = DramaGenrePageFrg.this.mResBean.mName + " " + commonBean.mName;
                        int genreRid = DramaGenrePageFrg.this.mResBean.mRid;
                        int artistRid = commonBean.mRid;
                        ArtistBean artistBean = new ArtistBean();
                        artistBean.setName(commonBean.mName);
                        artistBean.setArtistid(commonBean.mRid);
                        // The last argument joins the genre and artist rids; with genre rid 7 and
                        // artist rid 42 it becomes "104:7:42".
                        VideoListFrg videoListFrg = VideoListFrg.newArtistInstance(DramaGenrePageFrg.this.mResBean, artistBean, true, title, "104:" + genreRid + ":" + artistRid);
                        if (DramaGenrePageFrg.this.getAct() instanceof MainActivity) {
                            com.melnodex.oldboy.ui.utils.NavigationUtils.showMainFragment(videoListFrg, "VideoListFrg");
                        } else {
                            com.melnodex.oldboy.ui.utils.NavigationUtils.addFragment(DramaGenrePageFrg.this.getAct(), R.id.fl_data, videoListFrg, "VideoListFrg");
                        }
                        // The analytics event is sent only when the genre bean has a non-empty
                        // name. Both map entries, the genre rid as a string and "all", map to the
                        // artist name.
                        if (!(DramaGenrePageFrg.this.mResBean == null || StringUtils.isEmpty(DramaGenrePageFrg.this.mResBean.mName))) {
                            HashMap hashMap = new HashMap();
                            hashMap.put("" + DramaGenrePageFrg.this.mResBean.mRid, commonBean.mName);
                            hashMap.put("all", commonBean.mName);
                            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ARTIST_CLICK_EVENT", hashMap);
                        }
                        // The artist click is logged whether or not the analytics event above was
                        // sent.
                        EventLogger.logArtistClick(commonBean.mRid);
                    }
                }
            });
            return;
        }
        this.artistView.setVisibility(View.GONE);
    }

    @Override
    public void onPageHide() {
        // Same pattern as onPageShow, applied to the drama-title strip held in pendingBeans.
        if (this.pendingBeans != null && this.pendingBeans.size() != 0) {
            if (this.pendingBeans.HasMore()) {
                this.pendingBeans.get(this.pendingBeans.size() - 1).mName = "查看更多";
            }
            if (this.operaListAdapter != null) {
                this.operaListAdapter.notifyDataSetChanged();
                return;
            }
            // The section title row opens AlbumRepertoryFrg, the same target as the label item.
            this.repTitleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsManager.Ins_Analytics.sendEvent("drama_genre_repertory_more_click");
                    AlbumRepertoryFrg albumRepertoryFrg = AlbumRepertoryFrg.newInstance(DramaGenrePageFrg.this.mResBean, true);
                    if (DramaGenrePageFrg.this.getAct() instanceof MainActivity) {
                        com.melnodex.oldboy.ui.utils.NavigationUtils.showMainFragment(albumRepertoryFrg, "albumArtistFrg");
                    } else {
                        com.melnodex.oldboy.ui.utils.NavigationUtils.addFragment(DramaGenrePageFrg.this.getAct(), R.id.fl_data, albumRepertoryFrg, "albumArtistFrg");
                    }
                }
            });
            this.dramaTitleView.setVisibility(View.VISIBLE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getAct());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            this.titleRecycler.setLayoutManager(linearLayoutManager);
            this.operaListAdapter = new OperaListAdapter(this.pendingBeans, false);
            this.titleRecycler.setAdapter(this.operaListAdapter);
            this.operaListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                    CommonBean commonBean;
                    if (DramaGenrePageFrg.this.pendingBeans.size() <= position || (commonBean = DramaGenrePageFrg.this.pendingBeans.get(position)) == null) {
                        return;
                    }
                    if ("查看更多".equals(commonBean.mName)) {
                        AnalyticsManager.Ins_Analytics.sendEvent("drama_genre_repertory_more_click");
                        AlbumRepertoryFrg albumRepertoryFrg = AlbumRepertoryFrg.newInstance(DramaGenrePageFrg.this.mResBean, true);
                        if (DramaGenrePageFrg.this.getAct() instanceof MainActivity) {
                            com.melnodex.oldboy.ui.utils.NavigationUtils.showMainFragment(albumRepertoryFrg, "albumArtistFrg");
                        } else {
                            com.melnodex.oldboy.ui.utils.NavigationUtils.addFragment(DramaGenrePageFrg.this.getAct(), R.id.fl_data, albumRepertoryFrg, "albumArtistFrg");
                        }
                    } else {
                        // The genre name and rid are copied into the clicked bean before it is
                        // bundled, so AlbumSubHomeFrg receives its parent genre.
                        commonBean.mPname = DramaGenrePageFrg.this.mResBean.mName;
                        commonBean.mPid = DramaGenrePageFrg.this.mResBean.mRid;
                        AlbumSubHomeFrg albumSubHomeFrg = AlbumSubHomeFrg.newInstance(commonBean, true);
                        if (DramaGenrePageFrg.this.getAct() instanceof MainActivity) {
                            com.melnodex.oldboy.ui.utils.NavigationUtils.showMainFragment(albumSubHomeFrg, "AlbumSubHomeFrg");
                        } else {
                            com.melnodex.oldboy.ui.utils.NavigationUtils.addFragment(DramaGenrePageFrg.this.getAct(), R.id.fl_data, albumSubHomeFrg, "AlbumSubHomeFrg");
                        }
                        // As in the artist strip, the event map keys the genre rid and "all" to
                        // the clicked title's name.
                        if (!(DramaGenrePageFrg.this.mResBean == null || StringUtils.isEmpty(DramaGenrePageFrg.this.mResBean.mName))) {
                            HashMap hashMap = new HashMap();
                            hashMap.put("" + DramaGenrePageFrg.this.mResBean.mRid, commonBean.mName);
                            hashMap.put("all", commonBean.mName);
                            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_REPERTORY_CLICK_EVENT", hashMap);
                        }
                        EventLogger.logRepertoryClick(commonBean.mRid);
                    }
                }
            });
            return;
        }
        // videoTitleView is hidden only when the artist list is empty as well; dramaTitleView is
        // hidden whenever no titles exist.
        if (this.commonBeans.size() == 0) {
            this.videoTitleView.setVisibility(View.GONE);
        }
        this.dramaTitleView.setVisibility(View.GONE);
    }
}
