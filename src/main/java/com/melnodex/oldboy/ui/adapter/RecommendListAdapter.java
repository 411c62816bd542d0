/*
 * Feeds a grid RecyclerView with up to three sections (videos, repertory entries and artists),
 * each led by a title row and followed by a footer row, with full-width stream ads spliced into
 * the video and repertory sections. Section sizes come from counts the caller sets. getItemCount,
 * getItemViewType and every bind method recompute the same position arithmetic from those counts
 * plus adsForCount, so they must stay in step with one another. Ad placement is fixed at
 * construction from server config and the ad switches. Footer and title states sit in per-position
 * maps that the caller fills through setLoadMoreStatus and setTitleStatus and pushes with a
 * payload notify, and clicks go out through the listener interfaces.
 */
package com.melnodex.oldboy.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.common.util.CountFormatter;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.ad.bean.AdBean;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.bean.ArtistBean;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.list.DuoList;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.live.audience.AudienceActivity;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.controller.PraiseController;
import com.melnodex.oldboy.ui.dialog.VipRecommendDialog;
import com.melnodex.oldboy.ui.listeners.EndlessScrollListener;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.utils.PhoneLoginUtils;
import com.melnodex.oldboy.utils.ServerConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * With every section non-empty, rows run: video title at 0, videos and video ads, video footer,
 * repertory title, repertory rows and ads, repertory footer, artist title, artists, then one more
 * footer row. For example, with ads off and 8 videos, 6 repertory entries and 4 artists: title 0,
 * videos 1–8, footer 9, title 10, repertory 11–16, footer 17, title 18, artists 19–22, footer 23,
 * giving a count of 24.
 */
public class RecommendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "d1";

    /**
     * View type ids produced by getItemViewType and switched on by onCreateViewHolder and the span
     * lookup.
     */
    private static final int TYPE_VIDEO = 0x01;
    private static final int TYPE_LOAD_MORE = 0x02;
    private static final int TYPE_REPERTORY = 0x03;
    private static final int TYPE_AD = 0x04;
    private static final int TYPE_ARTIST = 0x05;
    private static final int TYPE_TITLE = 0x06;

    /**
     * Spans per row used by the span lookup. 12 divides evenly by 2, 3 and 4, so on a 12-span grid
     * a video takes 6 spans, a repertory cell 4 and an artist cell 3.
     */
    public static final int ITEM_SPANCOUNT = 12;
    /**
     * These column counts also feed the ad arithmetic, so adStartPos and adInterval count whole
     * rows of that section rather than single items.
     */
    public static final int VIDEO_COLUMN = 2;
    public static final int REPERTORY_COLUMN = 3;
    public static final int ARTIST_COLUMN = 4;

    /**
     * The three-argument onBindViewHolder does a partial rebind only when the first payload equals
     * one of these strings.
     */
    public static final String PAYLOAD_LOAD_TITLE_STATUS = "payload_load_title_status";
    public static final String PAYLOAD_LOAD_MORE_STATUS = "payload_load_more_status";

    /**
     * Footer states kept in loadMoreStatus and rendered by applyLoadMoreStatus. A footer with no
     * entry is treated as SUCCESS when bound.
     */
    public static final int LOAD_MORE_STATUS_LOADING = 1;
    public static final int LOAD_MORE_STATUS_FAILED = 2;
    public static final int LOAD_MORE_STATUS_SUCCESS = 3;
    public static final int LOAD_MORE_STATUS_NOMORE = 4;

    /**
     * Title states kept in titleStatus. COLLECT is the default and shows the expand label.
     */
    public static final int TITLE_STATUS_EXPEND = 1;
    public static final int TITLE_STATUS_COLLECT = 2;

    /**
     * Set only through setRecyclerView, not from onAttachedToRecyclerView.
     */
    public RecyclerView recyclerView;

    /**
     * Ad last shown at each adapter position, reused by getAdForPosition while its slot type stays
     * above zero.
     */
    private SparseArray<AdBean> adCache = new SparseArray<>();

    /**
     * Row counts that drive all layout arithmetic. They are set by the caller and are separate
     * from the list sizes, so each must not exceed its list's size or the binds index past the
     * list. The setters do not notify the adapter.
     */
    private int videoCount, repertoryCount, artistCount;
    private OnItemClickListener itemClickListener;
    private OnFooterListener footerListener;
    private OnScrollBottomListener scrollBottomListener;

    private EndlessScrollListener loadMoreScrollListener;
    /**
     * Data sources read by section index. headList supplies the three section titles in order, and
     * playList is what the listen button plays.
     */
    private CommonBeanList headList = new CommonBeanList(), videoList, playList, repertoryList;
    private DuoList<ArtistBean> artistList;
    private Activity activity;

    /**
     * Ad start and spacing, in rows, read once from server config. For example, adStartPos 2 with
     * 2 columns puts the first video ad after 4 videos.
     */
    private final int adStartPos;
    private final int adInterval;
    /**
     * A snapshot taken at construction. Later changes to the ad switches or permission do not
     * affect an existing adapter.
     */
    private final Boolean adEnabled;

    /**
     * Both maps are keyed by adapter position, not by item, so an entry belongs to whatever row
     * currently sits at that position. clearStatus drops them all.
     */
    private Map<Integer, Integer> loadMoreStatus = new HashMap<>();
    private Map<Integer, Integer> titleStatus = new HashMap<>();

    /**
     * Positions where the user closed an ad. binds keep those positions hidden for the adapter's
     * lifetime.
     */
    private ArrayList<Integer> closedAdPositions;

    private int playPosition;
    private TXVodPlayer vodPlayer;

    private TXLivePlayer livePlayer;
    private TXCloudVideoView cloudVideoView;

    public RecommendListAdapter(Activity activity, CommonBeanList headList, CommonBeanList videoList, CommonBeanList playList, CommonBeanList
            repertoryList, DuoList<ArtistBean> artistList) {
        this.activity = activity;
        this.videoList = videoList;
        this.playList = playList;
        this.repertoryList = repertoryList;
        this.artistList = artistList;
        this.headList = headList;
        // Integer.parseInt throws NumberFormatException if the config text is not a decimal
        // integer, so construction fails on malformed config.
        adStartPos = Integer.parseInt(ServerConfig.getInstance().getConfig("stream_ad_start_pos").toString());
        adInterval = Integer.parseInt(ServerConfig.getInstance().getConfig("stream_ad_interval").toString());
        // Ads count as enabled when either the stream or the backup source is on and the manager
        // currently allows ads to show.
        adEnabled = (AdManager.getInstance().isStreamAdOn() || AdManager.getInstance().isBackupAdOn()) && AdManager.getInstance().isAdShowAllowed();

        closedAdPositions = new ArrayList<>();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Span sizes are only set for a GridLayoutManager. Under any other manager each row is
        // laid out singly.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Titles, footers and ads take the full 12 spans, so each sits on its own row.
                    // Section cells share a row per their column constant, and unknown types size
                    // like videos.
                    int type = getItemViewType(position);
                    switch (type) {
                        case TYPE_TITLE:
                            return ITEM_SPANCOUNT;
                        case TYPE_VIDEO:
                            return ITEM_SPANCOUNT / VIDEO_COLUMN;
                        case TYPE_LOAD_MORE:
                            return ITEM_SPANCOUNT;
                        case TYPE_ARTIST:
                            return ITEM_SPANCOUNT / ARTIST_COLUMN;
                        case TYPE_REPERTORY:
                            return ITEM_SPANCOUNT / REPERTORY_COLUMN;
                        case TYPE_AD:
                            return ITEM_SPANCOUNT;
                        default:
                            return ITEM_SPANCOUNT / VIDEO_COLUMN;
                    }
                }
            });
        }
        // The endless-scroll callback is wired to whichever layout manager is attached and
        // forwards to scrollBottomListener when it is set.
        loadMoreScrollListener = new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore() {
                if (scrollBottomListener != null) {
                    scrollBottomListener.onScrollBottom();
                }
            }
        };
        recyclerView.addOnScrollListener(loadMoreScrollListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger.d(TAG, "onBindViewHolder：position = " + position);
        // Videos and repertory rows receive position - 1 to skip their section title. The other
        // bind methods take the raw adapter position and do their own offset arithmetic.
        if (holder instanceof TitleViewHolder) {
            bindItemTitleViewHolder((TitleViewHolder) holder, position);
        } else if (holder instanceof VideoViewHolder) {
            bindHotVideoViewHolder((VideoViewHolder) holder, position - 1);
        } else if (holder instanceof LoadMoreViewHolder) {
            bindLoadMoreViewHolder((LoadMoreViewHolder) holder, position);
        } else if (holder instanceof RepertoryViewHolder) {
            bindHotRepertoryViewHolder((RepertoryViewHolder) holder, position - 1);
        } else if (holder instanceof AdViewHolder) {
            bindAdViewHolder((AdViewHolder) holder, position);
        } else if (holder instanceof ArtistViewHolder) {
            bindArtistsViewHolder((ArtistViewHolder) holder, position);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A partial rebind runs only for the matching holder type and only when a state was stored
        // for this position. Every other case falls through to super, which in
        // RecyclerView.Adapter performs the full two-argument bind.
        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOAD_LOAD_MORE_STATUS)) {
            Logger.d(TAG, "onBindViewHolder1--" + payloads.get(0).toString());
            if (holder instanceof LoadMoreViewHolder && loadMoreStatus != null && loadMoreStatus.get(position) != null) {
                bindLoadMoreViewHolder((LoadMoreViewHolder) holder, position);
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        } else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOAD_LOAD_TITLE_STATUS)) {
            if (holder instanceof TitleViewHolder && titleStatus != null && titleStatus.get(position) != null) {
                bindItemTitleViewHolder((TitleViewHolder) holder, position);
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type inflates its own layout, and an unknown type falls back to the video
        // layout.
        switch (viewType) {
            case TYPE_VIDEO:
                View newFormVideoView = View.inflate(activity, R.layout.item_list_video_big_v2, null);
                return new VideoViewHolder(newFormVideoView);
            case TYPE_LOAD_MORE:
                View loadMoreView = View.inflate(activity, R.layout.item_recommend_loadmore, null);
                return new LoadMoreViewHolder(loadMoreView);
            case TYPE_REPERTORY:
                View repertoryView = View.inflate(activity, R.layout.item_recommend_repertory, null);
                return new RepertoryViewHolder(repertoryView);
            case TYPE_AD:
                View adView = View.inflate(activity, R.layout.item_list_video_ad_big, null);
                return new AdViewHolder(adView);
            case TYPE_ARTIST:
                View artistView = View.inflate(activity, R.layout.item_home_header_v3, null);
                return new ArtistViewHolder(artistView);
            case TYPE_TITLE:
                View titleView = View.inflate(activity, R.layout.item_recommend_title, null);
                return new TitleViewHolder(titleView);
            default:
                View videoView = View.inflate(activity, R.layout.item_list_video_big_v2, null);
                return new VideoViewHolder(videoView);
        }
    }

    /**
     * The index passed on is section-relative (video index without ads, repertory index or artist
     * index), not the adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder viewHolder, int postion);
    }

    /**
     * FAILED and LOADING change only the text and colour, so the icon keeps whatever a recycled
     * view last showed. An unlisted status leaves the views untouched.
     */
    private void applyLoadMoreStatus(int status, TextView loadMoreTv, ImageView loadMoreIv) {
        switch (status) {
            case LOAD_MORE_STATUS_FAILED:
                loadMoreTv.setText("加载数据失败");
                loadMoreTv.setTextColor(Color.rgb(106, 106, 106));
                break;
            case LOAD_MORE_STATUS_LOADING:
                loadMoreTv.setText("加载中...");
                loadMoreTv.setTextColor(Color.rgb(106, 106, 106));
                break;
            case LOAD_MORE_STATUS_SUCCESS:
                loadMoreTv.setText("查看更多");
                loadMoreTv.setTextColor(App.getContext().getResources().getColor(R.color.theme_color));
                loadMoreIv.setImageResource(R.drawable.icon_home_more);
                break;
            case LOAD_MORE_STATUS_NOMORE:
                loadMoreTv.setText("收起列表");
                loadMoreTv.setTextColor(Color.rgb(153, 153, 153));
                loadMoreIv.setImageResource(R.drawable.icon_home_collect);
                break;
        }
    }

    /**
     * The Integer is unboxed by the switch, so it must not be null. Both callers default the map
     * entry before calling.
     */
    private void applyTitleStatus(Integer titleStatus, TextView loadMoreTv, ImageView loadMoreIv) {
        switch (titleStatus) {
            case TITLE_STATUS_EXPEND:
                loadMoreTv.setText("收起");
                loadMoreIv.setImageResource(R.drawable.icon_expand_un);
                break;
            case TITLE_STATUS_COLLECT:
                loadMoreTv.setText("展开");
                loadMoreIv.setImageResource(R.drawable.icon_expand);
                break;
        }
    }


    /**
     * Shows VipRecommendDialog when an ad is closed, but only when DataManager.canShowToast()
     * allows it.
     */
    public void showLoginDialog() {
        if (!DataManager.canShowToast()) {
            return;
        }
        new VipRecommendDialog(activity).show();
    }

    /**
     * Holds the icon, name and tappable area of one artist cell.
     */
    public class ArtistViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconImageView;
        private TextView titleTextView;
        private View contentLayout;

        ArtistViewHolder(View view) {
            super(view);
            iconImageView = view.findViewById(R.id.item_img);
            titleTextView = view.findViewById(R.id.item_title);
            contentLayout = view.findViewById(R.id.content_layout);

        }
    }

    /**
     * Holds the section title text and the expand/collapse toggle views.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView titleTextView;
        private ImageView expendIv;
        private TextView expendTv;
        private LinearLayout expandll;

        TitleViewHolder(View view) {
            super(view);
            titleTextView = view.findViewById(R.id.title_tv);
            expendIv = view.findViewById(R.id.iv_expend);
            expendTv = view.findViewById(R.id.tv_expend);
            expandll = view.findViewById(R.id.ll_expend);

        }
    }

    /**
     * Holds the cover, title and tag text of one repertory cell.
     */
    public class RepertoryViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImageView;
        private TextView titleTextView, tracksTextView;
        private View contentLayout;

        RepertoryViewHolder(View view) {
            super(view);
            coverImageView = (ImageView) view.findViewById(R.id.item_img);
            titleTextView = (TextView) view.findViewById(R.id.item_title);
            contentLayout = view.findViewById(R.id.content_layout);
            tracksTextView = (TextView) view.findViewById(R.id.item_tracks);
        }
    }

    /**
     * Holds the views of one video cell. A cell carries both a normal video layout and a
     * live/lottery layout, and bindHotVideoViewHolder shows one of them.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {


        private ImageView picImageView;
        private TextView titleTextView, subTitleTextView, praiseTv, tracksView;
        private ImageView newIconIv, listen, authorHead, iv_cover, ivLiving;
        private LinearLayout praiseLl;
        private View liveLayout;
        private LinearLayout videoLayout;
        private View rootView;
        private TextView tvAuthorName, tvLiveHot, tvLiveBcName, tvTips;
        private View rlLiveBcinfo;
        private View liveicon;

        /**
         * rootView is set in the constructor, so this returns null only if the holder was built
         * without a view.
         */
        public View findView(int id) {
            if (rootView == null) {
                return null;
            }
            return rootView.findViewById(id);
        }


        VideoViewHolder(View view) {
            super(view);
            rootView = view;
            picImageView = (ImageView) view.findViewById(R.id.item_big_img);
            liveicon = view.findViewById(R.id.live_icon);
            ivLiving = (ImageView) view.findViewById(R.id.iv_living);
            titleTextView = (TextView) view.findViewById(R.id.item_title);
            subTitleTextView = (TextView) view.findViewById(R.id.item_subtitle);
            praiseTv = (TextView) view.findViewById(R.id.praise_tv);
            tracksView = (TextView) view.findViewById(R.id.item_tracks);
            newIconIv = (ImageView) view.findViewById(R.id.iv_new_icon);
            praiseLl = (LinearLayout) view.findViewById(R.id.praise_ll);
            liveLayout = view.findViewById(R.id.live_layout);
            videoLayout = (LinearLayout) view.findViewById(R.id.ll_video_layout);
            listen = (ImageView) view.findViewById(R.id.iv_list_listen);
            authorHead = (ImageView) view.findViewById(R.id.iv_author_head);
            iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
            tvAuthorName = view.findViewById(R.id.tv_author_name);
            tvLiveHot = view.findViewById(R.id.tv_live_hot);
            tvLiveBcName = view.findViewById(R.id.tv_livebc_name);
            tvTips = view.findViewById(R.id.tv_tips);
            rlLiveBcinfo = view.findViewById(R.id.rl_livebc_info);
        }
    }

    /**
     * Maps CommonBean fields into a RoomInfo: the uploader fields become the streamer, praise
     * count is used as follower count, play count as member count and mRid as the live broadcast
     * id, before opening AudienceActivity.
     */
    private void openLiveRoom(CommonBean commonBean) {
        RoomInfo roomInfo = new RoomInfo();
        SimpleUserInfo streamer = new SimpleUserInfo(commonBean.mPname, commonBean.mPid, commonBean.mPImgUrl);
        streamer.followers = commonBean.mPraiseCount;
        roomInfo.streamer = streamer;
        roomInfo.room_name = commonBean.mName;
        roomInfo.room_pic = commonBean.mImgUrl;
        roomInfo.member_cnt = commonBean.mPlayCount;
        roomInfo.livebc_id = commonBean.mRid;
        AudienceActivity.startSingleRoom(activity, roomInfo);

    }

    /**
     * Footer row. Only the video footer shows its tappable "more" layout; other footers show just
     * the divider line.
     */
    private class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        private TextView loadMoreTv;
        private View lineView;
        private ImageView moreIv;
        private View moreLayout;

        LoadMoreViewHolder(View view) {
            super(view);
            loadMoreTv = (TextView) view.findViewById(R.id.video_loadmore_tv);
            lineView = view.findViewById(R.id.line);
            moreIv = (ImageView) view.findViewById(R.id.iv_video_more);
            moreLayout = view.findViewById(R.id.ll_more_laoyout);
        }
    }

    /**
     * Ad row. adContentView is collapsed whenever no ad is shown here.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImageView;
        private ImageView adLogoIv;
        private TextView titleTv;
        private Button detailBtn;
        private View adContentView;
        private View closeView;
        private View videoView;

        AdViewHolder(View view) {
            super(view);
            coverImageView = (ImageView) view.findViewById(R.id.item_big_img);
            adLogoIv = (ImageView) view.findViewById(R.id.ad_logo_iv);
            titleTv = (TextView) view.findViewById(R.id.item_title);
            detailBtn = (Button) view.findViewById(R.id.gdt_ad_detail_tv);
            adContentView = view.findViewById(R.id.ll_real_ad_content);
            closeView = view.findViewById(R.id.iv_close_ad);
            videoView = view.findViewById(R.id.item_video);

        }
    }

    /**
     * Collapsing with zero width and height in addition to GONE shrinks the content to nothing.
     * The view must already have layout params, since they are modified in place.
     */
    protected void setItemVisibility(View view, boolean isVisibility) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (isVisibility) {
                view.setVisibility(View.VISIBLE);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                view.setVisibility(View.GONE);
                params.width = 0;
                params.height = 0;
            }
            view.setLayoutParams(params);
        }
    }

    /**
     * Only records the state. The caller must notify this position, with PAYLOAD_LOAD_MORE_STATUS
     * for a partial rebind, for it to appear.
     */
    public void setLoadMoreStatus(int status, int position) {
        if (loadMoreStatus != null) {
            loadMoreStatus.put(position, status);
        }
    }

    public void setOnScrollBottomListener(OnScrollBottomListener listener) {
        scrollBottomListener = listener;
    }

    /**
     * From the video footer, onLoadMoreClick fires when the footer shows the "收起列表" state and
     * onRetryClick fires otherwise. The expand pair comes from title rows.
     */
    public interface OnFooterListener {
        void onLoadMoreClick(int position);

        void onRetryClick(int position);

        void onCollapseClick(int position);

        void onExpandClick(int position);
    }

    public interface OnScrollBottomListener {
        void onScrollBottom();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnFooterListener(OnFooterListener footerListener) {
        this.footerListener = footerListener;
    }

    /**
     * Only records the state. Apply it with a PAYLOAD_LOAD_TITLE_STATUS notify at the same
     * position.
     */
    public void setTitleStatus(int status, int position) {
        if (titleStatus != null) {
            titleStatus.put(position, status);
        }
    }

    /**
     * Each non-empty section adds two rows (title and footer) plus its ad rows. With ads off and
     * counts 8, 6 and 4, this gives 10 + 8 + 6 = 24.
     */
    @Override
    public int getItemCount() {
        int videoAdCount = adsForCount(videoCount, VIDEO_COLUMN);
        int repAdCount = adsForCount(repertoryCount, REPERTORY_COLUMN);
        return videoCount + (videoCount == 0 ? 0 : 2) + repertoryCount + (repertoryCount == 0 ? 0 : 2) + videoAdCount + repAdCount + artistCount +
                (artistCount == 0 ? 0 : 2);
    }

    /**
     * Subtracting the video block, repertory block and the artist title turns the adapter position
     * into an artist index. Positions outside 0..artistCount-1, such as the trailing footer, are
     * skipped.
     */
    private void bindArtistsViewHolder(ArtistViewHolder holder, int position) {
        Logger.d(TAG, "bindArtistsViewHolder：position = " + position);
        int adVideoCount = adsForCount(videoCount, VIDEO_COLUMN);
        int adRepCount = adsForCount(repertoryCount, REPERTORY_COLUMN);
        final int index = position - videoCount - (videoCount == 0 ? 0 : 2) - adVideoCount
                - repertoryCount - (repertoryCount == 0 ? 0 : 2) - adRepCount - 1;
        if (index < 0 || index >= artistCount) {
            return;
        }
        ArtistBean item = artistList.get(index);
        AvatarLoader.load(item.getIcon(), holder.iconImageView);
        holder.titleTextView.setText(item.getName());

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder, index);
                }
            }
        });
    }

    /**
     * Ads are hidden for VIP users, at positions the user has closed, and when no ad or backup ad
     * is available. The single hide call at the end covers the first two cases.
     */
    private void bindAdViewHolder(final AdViewHolder holder, final int position) {
        Logger.d(TAG, "bindAdViewHolder：position = " + position);
        if (!UserManager.getInstance().isVip()) {
            if (closedAdPositions == null || !closedAdPositions.contains(position)) {
                AdBean adBean = getAdForPosition(position);
                if (adBean == null) {
                    setItemVisibility(holder.adContentView, false);
                    return;
                }
                setItemVisibility(holder.adContentView, true);
                // Closing records the position, so later binds of this position stay hidden even
                // though the ad remains cached.
                holder.closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoginDialog();
                        setItemVisibility(holder.adContentView, false);
                        closedAdPositions.add(position);
                    }
                });

                // 如果是广点通广告，展示视频
                if (adBean.getPatternType() == 2 && "tx".equals(adBean.getPlatform())) {
                    holder.coverImageView.setVisibility(View.GONE);
                    holder.videoView.setVisibility(View.VISIBLE);
                } else {
                    holder.coverImageView.setVisibility(View.VISIBLE);
                    holder.videoView.setVisibility(View.GONE);
                }

                ImageLoader2.load(App.getContext(), adBean.getImageUrl(), holder.coverImageView, R.drawable.default_dance_square_cover);

                // The logo is chosen by the ad's platform string, with a generic ad icon for any
                // other value.
                if ("bd".equals(adBean.getPlatform())) {
                    holder.adLogoIv.setImageResource(R.drawable.baidu_logo_1);
                } else if ("tx".equals(adBean.getPlatform())) {
                    holder.adLogoIv.setImageResource(R.drawable.gdt_ad_logo_1);
                } else if ("tt".equals(adBean.getPlatform())) {
                    holder.adLogoIv.setImageResource(R.drawable.toutiao_ad_logo);
                } else if ("ks".equals(adBean.getPlatform())) {
                    holder.adLogoIv.setImageResource(R.drawable.ks_ad_logo);
                } else {
                    holder.adLogoIv.setImageResource(R.drawable.icon_ad);
                }

                // Falls back to the description when the title is empty.
                holder.titleTv.setText(StringUtils.isEmpty(adBean.getTitle()) ? adBean.getDescription() : adBean.getTitle());
                holder.detailBtn.setText(adBean.isAppAd() ? "点击下载" : "查看详情");

                View clickArea = holder.adContentView;
                List<View> clickables = new ArrayList<>();
                // When the manager allows only button clicks, just detailBtn is registered.
                // Otherwise the cover and the whole content area are clickable too.
                if (!AdManager.getInstance().isOnlyButtonClickable()) {
                    clickables.add(holder.coverImageView);
                    clickables.add(clickArea);
                }
                clickables.add(holder.detailBtn);
                // Hands the container and click targets to the ad so it can handle its own clicks
                // and impressions.
                adBean.registerView(clickArea, clickables);
                return;
            }
        }
        // 隐藏当前广告布局
        setItemVisibility(holder.adContentView, false);
    }

    /**
     * Footer state persists per position. A missing entry becomes SUCCESS, so a newly shown video
     * footer reads "查看更多".
     */
    private void bindLoadMoreViewHolder(LoadMoreViewHolder holder, final int position) {
        Logger.d(TAG, "bindLoadMoreViewHolder：position = " + position);
        final int adCount = adsForCount(videoCount, VIDEO_COLUMN);
        // Only the video footer, at video title + videos + ads, gets the 4dp line margin and the
        // visible, tappable layout. Every other footer gets a 12dp margin and a hidden layout.
        if (position == videoCount + 1 + adCount) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.lineView.getLayoutParams();
            params.topMargin = DensityUtils2.dp2px(4F);
            holder.lineView.setLayoutParams(params);
            holder.moreLayout.setVisibility(View.VISIBLE);
            holder.loadMoreTv.setTag(position);

            if (loadMoreStatus.get(position) == null) {
                loadMoreStatus.put(position, LOAD_MORE_STATUS_SUCCESS);
            }
            applyLoadMoreStatus(loadMoreStatus.get(position), holder.loadMoreTv, holder.moreIv);

            holder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击更多
                    if (footerListener != null) {
                        Logger.d(TAG, "bindLoadMoreViewHolder：click_position = " + position);
                        // Removing the state means the next full bind falls back to SUCCESS unless
                        // the listener stores a new state first.
                        loadMoreStatus.remove(position);
                        if (!StringUtils.isEmpty(holder.loadMoreTv.getText().toString())) {
                            // The branch is chosen from the label currently on screen: the NOMORE
                            // label routes to onLoadMoreClick, and any other label, including
                            // loading or failed, routes to onRetryClick.
                            if ("收起列表".equals(holder.loadMoreTv.getText().toString())) {
                                footerListener.onLoadMoreClick(position);
                                return;
                            }
                        }
                        footerListener.onRetryClick(position);
                    }
                }
            });
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.lineView.getLayoutParams();
            params.topMargin = DensityUtils2.dp2px(12F);
            holder.lineView.setLayoutParams(params);
            holder.moreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The row is matched against the three title positions computed the same way as in
     * getItemViewType, taking headList entries 0, 1 and 2 in order. Any other position returns
     * before the toggle is wired.
     */
    private void bindItemTitleViewHolder(TitleViewHolder holder, final int position) {
        Logger.d(TAG, "bindItemTitleViewHolder：position = " + position);
        if (position == 0) {
            if (headList.size() > 0) {
                holder.titleTextView.setText(headList.get(0).mName);
            }
        } else if (position == videoCount + (videoCount == 0 ? 0 : 2) + adsForCount(videoCount, VIDEO_COLUMN)) {
            if (headList.size() > 1) {
                holder.titleTextView.setText(headList.get(1).mName);
            }
        } else if (position == videoCount + (videoCount == 0 ? 0 : 2) + adsForCount(videoCount,
                VIDEO_COLUMN) + repertoryCount + (repertoryCount == 0 ? 0 : 2) + adsForCount(repertoryCount, REPERTORY_COLUMN)) {
            if (headList.size() > 2) {
                holder.titleTextView.setText(headList.get(2).mName);
            }
        } else {
            return;
        }

        // A title with no stored state starts collapsed, showing "展开".
        if (titleStatus.get(position) == null) {
            titleStatus.put(position, TITLE_STATUS_COLLECT);
        }
        applyTitleStatus(titleStatus.get(position), holder.expendTv, holder.expendIv);
        holder.expandll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 点击展开. As on the floating title, onCollapseClick shows every video and
                // onExpandClick trims the list back to 8.
                if (holder.expendTv.getText() != null && "展开".equals(holder.expendTv.getText().toString())) {
                    holder.expendTv.setText("收起");
                    holder.expendIv.setImageResource(R.drawable.icon_expand_un);
                    if (footerListener != null) {
                        footerListener.onCollapseClick(position);
                    }
                } else {
                    holder.expendTv.setText("展开");
                    holder.expendIv.setImageResource(R.drawable.icon_expand);
                    if (footerListener != null) {
                        footerListener.onExpandClick(position);
                    }
                }

            }
        });
    }

    /**
     * Returns without binding when the repertory list is empty, and also for offsets that map to
     * no entry.
     */
    private void bindHotRepertoryViewHolder(final RepertoryViewHolder holder, final int position) {
        Logger.d(TAG, "bindHotRepertoryholder：position = " + position);
        if (repertoryList == null || repertoryList.size() == 0) {
            return;
        }
        final int adVideoCount = adsForCount(videoCount, VIDEO_COLUMN);
        // Combined with the -1 from the caller, this is the offset from the first row after the
        // repertory title. It counts two rows for the video title and footer when videos exist.
        final int repertoryAdCount = position - videoCount - (videoCount == 0 ? 0 : 2) - adVideoCount;
        // Removes the ads above this offset. For example, with adStartPos 1 and adInterval 1 on 3
        // columns, offset 3 is the first ad, so offset 4 has one ad before it and maps to index 3.
        final int index = repertoryAdCount - adsBeforePosition(repertoryAdCount, REPERTORY_COLUMN);
        if (index >= repertoryCount || index < 0) {
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder, index);
                }
            }
        });
        CommonBean repertoryCommonBean = repertoryList.get(index);
        if (repertoryCommonBean == null) {
            return;
        }
        holder.titleTextView.setText(repertoryCommonBean.mName);
        holder.tracksTextView.setText("#" + repertoryCommonBean.mPname);
        ImageLoader2.load(App.getContext(), repertoryCommonBean.mImgUrl, holder.coverImageView, R.drawable.default_dance_square_cover);
    }

    /**
     * position is the row offset inside the video section (already minus the title), which may
     * land on an ad slot. Only offsets that map to 0..videoCount-1 are bound.
     */
    private void bindHotVideoViewHolder(final VideoViewHolder holder, final int position) {
        Logger.d(TAG, "bindHotVideoViewHolder：position = " + position);
        // 去掉广告占位
        final int[] videoNormalCount = {position - adsBeforePosition(position, VIDEO_COLUMN)};
        if (videoNormalCount[0] >= 0 && videoNormalCount[0] < videoCount) {
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(holder, videoNormalCount[0]);
                    }

                }
            });
            final CommonBean commonBean = videoList.get(videoNormalCount[0]);
            if (commonBean == null) {
                return;
            }

            // "lottery" shows the live layout without streamer info or live icon. "livebc" shows
            // the full live layout, with a red-packet badge when isExpose is set. Any other type
            // shows the normal video layout with the praise control.
            boolean isLivebc = "livebc".equals(commonBean.mType);
            boolean isLottery = "lottery".equals(commonBean.mType);
            if (isLottery) {
                holder.videoLayout.setVisibility(View.GONE);
                holder.liveLayout.setVisibility(View.VISIBLE);
                holder.rlLiveBcinfo.setVisibility(View.GONE);
                holder.liveicon.setVisibility(View.GONE);
                ImageLoader2.load(App.getContext(), commonBean.mImgUrl, holder.iv_cover, R.drawable.default_dance_square_cover);
            } else if (isLivebc) {
                holder.videoLayout.setVisibility(View.GONE);
                holder.liveLayout.setVisibility(View.VISIBLE);
                holder.rlLiveBcinfo.setVisibility(View.VISIBLE);
                holder.liveicon.setVisibility(View.VISIBLE);
                if (commonBean.isExpose) {
                    ImageLoader2.loadRes(activity, R.drawable.red_pocet_ing, holder.ivLiving);
                    holder.tvTips.setText("抢红包");
                } else {
                    ImageLoader2.loadRes(activity, R.drawable.living, holder.ivLiving);
                    holder.tvTips.setText("直播中");
                }
                ImageLoader2.loadAvatar(activity, commonBean.mPImgUrl, holder.authorHead, R.drawable.icon_author);
                ImageLoader2.load(App.getContext(), commonBean.mImgUrl, holder.iv_cover, R.drawable.default_dance_square_cover);
                holder.tvAuthorName.setText(commonBean.mPname);
                holder.praiseLl.setVisibility(View.GONE);
                holder.tvLiveHot.setText(CountFormatter.format(commonBean.mPlayCount));
                holder.tvLiveBcName.setText(commonBean.mName);
            } else {
                holder.videoLayout.setVisibility(View.VISIBLE);
                holder.liveLayout.setVisibility(View.GONE);
                holder.praiseLl.setVisibility(View.VISIBLE);
            }

            holder.titleTextView.setText(commonBean.mName);
            holder.subTitleTextView.setText(CountFormatter.format(commonBean.mPlayCount));
            if (commonBean.epCount > 0) {
                holder.tracksView.setText("共" + commonBean.epCount + "集");
            } else {
                holder.tracksView.setText(DurationFormatter.format(commonBean.mDuration));
            }
            holder.newIconIv.setVisibility(commonBean.isNew ? View.VISIBLE : View.GONE);
            ImageLoader2.load(App.getContext(), commonBean.mImgUrl, holder.picImageView, R.drawable.default_dance_square_cover);
            boolean isPraised = PraiseController.hasPraised(2, commonBean.mRid);
            // Shows at least "1" when this device has recorded a praise but the server count is
            // still zero.
            holder.praiseTv.setText(isPraised && commonBean.mPraiseCount == 0 ? "1" : CountFormatter.format(commonBean.mPraiseCount));
            holder.praiseLl.setSelected(isPraised);

            // Logged-out users are sent to phone login and an analytics event is logged. Otherwise
            // the video is collected through PraiseController.
            holder.praiseLl.setOnClickListener(view -> {
                if (!UserManager.getInstance().isLoggedIn()) {
                    PhoneLoginUtils.getInstance().login(10004);
                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "收藏");
                    return;
                }

                if (commonBean == null) {
                    return;
                }

                if (holder.praiseTv == null) {
                    return;
                }
                PraiseController.collectVideo(commonBean.mRid, -1, ResType.Video);

            });
            // Listen is offered only for plain videos when the listen feature is on. The icon
            // shows the playing state when this video is the one currently playing.
            if (AdManager.getInstance().isListenEnabled() && !isLivebc && !isLottery) {
                holder.listen.setVisibility(View.VISIBLE);
                if ((PlayerManager.getInstance().getCurrentRid() == commonBean.mRid) && PlayerManager.getInstance().isPlaying()) {
                    holder.listen.setImageResource(R.drawable.icon_listening_list);
                } else {
                    holder.listen.setImageResource(R.drawable.icon_listen_list);
                }
                holder.listen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks at the first list entry, not this one, to decide whether the play
                        // list is offset. For example, with a live entry first, tapping video
                        // index 3 plays playList index 2.
                        final CommonBean commonBean = videoList.get(0);
                        // 播放列表不含首位的直播条目，下标需减一
                        int playIndex = videoNormalCount[0];
                        if ("livebc".equals(commonBean.mType)) {
                            if (playIndex == 0) {
                                openLiveRoom(commonBean);
                                return;
                            }
                            playIndex -= 1;
                        }
                        // Plays the whole playList starting from the computed index.
                        PlayerManager.getVideoController().play(null, playList, playIndex, true);
                        AnalyticsManager.Ins_Analytics.sendEvent("event_video_list_click_listen");
                    }
                });
            } else {
                holder.listen.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 在给定position之前的广告个数
     *
     * @param columns 每行列数
     */
    private int adsBeforePosition(int position, int columns) {
        if (!adEnabled) {
            return 0;
        }
        if (position < adStartPos * columns) {
            return 0;
        }

        // Counts ads whose slot lies at or before this offset, so an ad slot counts itself. With
        // start 4 and 7 rows per cycle (6 items + 1 ad), offset 4 gives (−1)/7 = 0 in Java's
        // truncating division, then +1 = 1. Offset 11 (the next ad) also gives 1, and offset 12
        // gives 2, so video 10 sits at 12 − 2.
        return (position - adStartPos * columns - 1) / (adInterval * columns + 1) + 1;
    }

    /**
     * Titles are tested first because position 0 and the later title positions also fall inside
     * the section ranges below. Inside a section range, isAdPosition gets the offset past the
     * title. Anything not matched is treated as a video.
     */
    @Override
    public int getItemViewType(int position) {
        //标题栏
        if ((videoCount > 0 && position == 0) || (repertoryCount > 0 && position == videoCount + (videoCount == 0 ? 0 : 2) + adsForCount  //热门榜单
                (videoCount, VIDEO_COLUMN))
                || (artistCount > 0 && position == videoCount + (videoCount == 0 ? 0 : 2) + adsForCount  //艺人
                (videoCount, VIDEO_COLUMN) + repertoryCount + (repertoryCount == 0 ? 0 : 2) + adsForCount(repertoryCount, REPERTORY_COLUMN))) {
            return TYPE_TITLE;
        } else if (videoCount > 0 && position < videoCount + 1 + adsForCount(videoCount, VIDEO_COLUMN)) {
            //热门视频
            if (adEnabled && isAdPosition(position - 1, VIDEO_COLUMN)) {
                return TYPE_AD;
            }
            return TYPE_VIDEO;
        } else if (videoCount > 0 && position == videoCount + 1 + adsForCount(videoCount, VIDEO_COLUMN)) {
            //加载更多
            return TYPE_LOAD_MORE;
        } else if (repertoryCount > 0 && position == videoCount + (videoCount == 0 ? 0 : 2) + adsForCount(videoCount, VIDEO_COLUMN) + repertoryCount +
                1 + adsForCount(repertoryCount, REPERTORY_COLUMN)) {
            //加载更多
            return TYPE_LOAD_MORE;
        } else if (repertoryCount > 0 && position == artistCount + 1 + videoCount + (videoCount == 0 ? 0 : 2) + adsForCount(videoCount, VIDEO_COLUMN)
                + repertoryCount + (repertoryCount == 0 ? 0 : 2) + adsForCount(repertoryCount, REPERTORY_COLUMN)) {
            //加载更多
            return TYPE_LOAD_MORE;
        } else if (repertoryCount > 0 && position < videoCount + (videoCount == 0 ? 0 : 2) + adsForCount(videoCount, VIDEO_COLUMN) + repertoryCount + adsForCount(repertoryCount, REPERTORY_COLUMN) + 1) {
            //热门榜单
            if (adEnabled && isAdPosition(position - videoCount - (videoCount == 0 ? 0 : 2) - adsForCount(videoCount, VIDEO_COLUMN) - 1,
                    REPERTORY_COLUMN)) {
                return TYPE_AD;
            }
            return TYPE_REPERTORY;
        } else if (artistCount > 0 && position < videoCount + (videoCount == 0 ? 0 : 2) + adsForCount(videoCount, VIDEO_COLUMN) + repertoryCount + (repertoryCount == 0 ? 0 : 2) + adsForCount(repertoryCount, REPERTORY_COLUMN) + artistCount + 1) {
            //艺人
            return TYPE_ARTIST;
        } else {
            return TYPE_VIDEO;
        }
    }

    /**
     * 判断给定position是不是广告位
     *
     * @param columns 每行列数
     */
    private boolean isAdPosition(int position, int columns) {
        // Offsets before the first ad row are never ads. From there, one ad opens each cycle of
        // adInterval*columns items plus the ad itself.
        if (position < adStartPos * columns) {
            return false;
        }
        // For example, with adStartPos 1, adInterval 2 and 2 columns, start is 2 and the cycle is
        // 5, so offsets 2, 7, 12 are ads. With adInterval 0 the cycle is 1, which marks every
        // later offset.
        return (position - adStartPos * columns) % (adInterval * columns + 1) == 0;
    }

    /**
     * Call when positions shift, such as after changing section counts, because both maps are
     * keyed by adapter position.
     */
    public void clearStatus() {
        titleStatus.clear();
        loadMoreStatus.clear();
    }

    // 给定条目数需要插入的广告个数
    public int adsForCount(int normalCount, int columns) {
        // Nothing is inserted unless the section has more items than fit before the first ad row,
        // and a zero interval inserts nothing here.
        if (!adEnabled || normalCount <= adStartPos * columns) {
            return 0;
        }
        if (adInterval == 0) {
            return 0;
        }
        // This is a ceiling of the remaining items over the items per interval. For example, with
        // start 2 and interval 2 on 2 columns, 10 videos leave 6: 6/4 = 1 with a remainder, so 2
        // ads. Exactly 4 remaining gives 1 ad.
        return (normalCount - adStartPos * columns) / (adInterval * columns) +
                ((normalCount - adStartPos * columns) % (adInterval * columns) > 0 ? 1 : 0);
    }

    public int getRepertoryCount() {
        return repertoryCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    /**
     * Changing any count changes every computed position. Call clearStatus and notify the adapter
     * afterwards.
     */
    public void setVideoCount(int count) {
        videoCount = count;
    }

    public void setRepertoryCount(int count) {
        repertoryCount = count;
    }

    public void setArtistCount(int count) {
        artistCount = count;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Returns -1 when no state is stored for the position.
     */
    public int getTitleStatus(int position) {
        if (titleStatus.get(position) != null) {
            return titleStatus.get(position);
        }
        return -1;
    }

    public int getArtistCount() {
        return artistCount;
    }

    public OnFooterListener getFooterListener() {
        return footerListener;
    }

    /**
     * Ads are cached per adapter position, so rebinding the same row can reuse its ad. slotType
     * acts as a remaining reuse count: an ad cached with 2 is reused on the next two binds (2→1,
     * 1→0), and the bind after that fetches a new stream ad.
     */
    protected AdBean getAdForPosition(int position) {
        AdBean adBean = null;
        if (adCache.indexOfKey(position) >= 0) {
            adBean = adCache.get(position);
            if (adBean != null) {
                if (adBean.getSlotType() <= 0) {
                    adBean = AdManager.getInstance().getAd(AdUnitName.STREAM_AD);
                } else {
                    adBean.setSlotType(adBean.getSlotType() - 1);
                }
            }
        } else {
            adBean = AdManager.getInstance().getAd(AdUnitName.STREAM_AD);
        }

        // The backup source is tried only when neither the cache nor the stream source produced an
        // ad.
        if (adBean == null && AdManager.getInstance().isBackupAdOn()) {
            adBean = AdManager.getInstance().getBackupAd();
        }

        // Only non-null results are stored. After a failed fetch, the old entry at slot type 0
        // stays, and the next bind tries again.
        if (adBean != null) {
            adCache.put(position, adBean);
        }

        return adBean;
    }

}
