/*
 * A feed fragment that shows one of several video list kinds: hot or newest, artist, repertory,
 * high quality, dance music and label. The kind is chosen by the list type a static factory stores
 * in the arguments. readArguments restores that state during initView, and getRequestUrl picks the
 * endpoint for the type. parseData stamps each parsed item with the parent resource's fields, then
 * appends it both to commonBeanList, used for playback, and to displayBeans, which the adapter
 * shows. Depending on the type it adds an artist or audio header, a search footer or a live-room
 * entry, and EventBus events keep praise counts, listen icons and inline playback in step.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.common.util.CountFormatter;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.ad.adapter.AdStyleAdapter;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.bean.ArtistBean;
import com.melnodex.oldboy.data.bean.CategoryBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.list.CurPlaylist;
import com.melnodex.oldboy.data.mgr.AccountManager;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.parser.CommonBeanParser;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.AudioEndEvent;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.CollectEvent;
import com.melnodex.oldboy.event.model.ListPauseEvent;
import com.melnodex.oldboy.event.model.ListRefreshEvent;
import com.melnodex.oldboy.event.model.LogoutEvent;
import com.melnodex.oldboy.event.model.RangeEvent;
import com.melnodex.oldboy.event.model.ReloadEvent;
import com.melnodex.oldboy.event.model.ResUpdateEvent;
import com.melnodex.oldboy.event.model.ScrollToTopEvent;
import com.melnodex.oldboy.event.model.VipStateEvent;
import com.melnodex.oldboy.live.audience.AudienceActivity;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.media.PlayerEvents.PlayerListener;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.media.player.AudioPlayerImpl;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkListeners.CacheListener;
import com.melnodex.oldboy.network.NetworkListeners.ErrorListener;
import com.melnodex.oldboy.network.NetworkListeners.RemoteListener;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.VideoRvListAdapter;
import com.melnodex.oldboy.ui.adapter.VideoRvListSmallAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;
import com.melnodex.oldboy.ui.controller.AdminCtrl;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.utils.RecyclerViewUtils;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.PortraitVideoPlayActivity;
import com.melnodex.oldboy.ui.view.VideoPlayActivity;
import com.melnodex.oldboy.ui.view.search.SearchResultFrg;
import com.melnodex.oldboy.ui.widget.FolderTextView;
import com.melnodex.oldboy.ui.widget.audio.CirclePlay;
import com.melnodex.oldboy.utils.CommonBeanListHolder;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.oldboy.utils.PhoneLoginUtils;
import com.melnodex.ui.widget.CircleImageView;
import com.melnodex.ui.widget.DuoImageView;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialogUtils;

import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 视频列表
 */
public class VideoListFrg extends BaseFeedFragment implements View.OnClickListener {

    private static final String KEY_LIST_TYPE = "list_type_key";
    private static final String KEY_LABEL = "label_key";
    private static final String KEY_LIST_TITLE = "list_title_key";
    private static final String KEY_AUDIO = "audio_key";
    /**
     * The factories write this key as a literal string rather than through the constant, so the
     * two must stay equal or showTitle silently falls back to true.
     */
    private static final String KEY_SHOW_TITLE = "is_show_title";
    /**
     * Read with a default of true, so refresh is off only for the repertory and label factories,
     * which store false.
     */
    private static final String KEY_CAN_REFRESH = "is_can_refresh";


    /**
     * Created lazily by getAdapter and set to null in onDestroyView; most methods check it for
     * null because network callbacks and events can arrive after the view is gone.
     */
    private VideoRvListAdapter adapter;
    /**
     * 是否正在请求开播列表 true 正在请求中 false 已经结束
     */
    private boolean isRequesting;
    /**
     * 请求是否有错误
     */
    private boolean hasError;

    private Button subscribeButton;
    private ListType listType = ListType.Unknown;
    /**
     * Holds only feed items, in server order. Item clicks play from it, downloads take it, and its
     * unique code is stamped on each item and matched against ListRefreshEvent.
     */
    private CommonBeanList commonBeanList = new CommonBeanList();
    private String title = "";
    private CommonBean audioBean;
    private CirclePlay circlePlay;
    /**
     * True until the header audio is first started through playWithPermission; after that, header
     * taps only toggle play and pause.
     */
    private boolean autoPlay = true;
    private boolean showTitle = true;
    /**
     * Repertory items taken from CommonBeanListHolder in readArguments; initData shows them
     * instead of making a request.
     */
    private ArrayList<CommonBean> commonBeans;
    private ArtistBean artistBean;
    /**
     * Rooms parked by handleRoomResponse while a page is still loading; parseData inserts the
     * first one once the first page arrives.
     */
    private List<RoomInfo> roomInfos = new ArrayList<>();
    /**
     * What the adapter shows: the same items as commonBeanList, plus at most one live-room entry
     * of type livebc at index 0 for label lists.
     */
    private CommonBeanList displayBeans = new CommonBeanList();
    private CategoryBean categoryBean;
    private String searchKey;
    private String searchSource;
    private String labelKey;
    private boolean canRefresh;
    private boolean isHot;
    /**
     * Horizontal strip of newest videos inside the artist header; it is assigned in
     * addArtistHeader before setupNewestList uses it.
     */
    private RecyclerView newestRecyclerView;

    /**
     * Each factory starts from the parent bean's own bundle and adds the list type code, which
     * readArguments turns back into a ListType. Here the title falls back to the fixed dance-music
     * label when the bean has no dance name.
     */
    public static VideoListFrg newDanceMusicInstance(CommonBean bean, boolean isShowToolbar) {
        VideoListFrg frg = new VideoListFrg();
        Bundle bundle = bean.toBundle();
        bundle.putInt(KEY_LIST_TYPE, ListType.LIST_DANCE_MUSIC.code());
        bundle.putBoolean("is_show_title", isShowToolbar);
        String danceName = bean.mDanceName;
        bundle.putString(KEY_LIST_TITLE, danceName == null ? "舞曲" : danceName);
        frg.setArguments(bundle);
        return frg;
    }

    /**
     * The same dance-music list, plus an audio bean that parseData shows as a header on the first
     * page; with no show-title key stored, the toolbar is shown by default.
     */
    public static VideoListFrg newDanceMusicAudioInstance(CommonBean bean, CommonBean audioBean) {
        VideoListFrg frg = new VideoListFrg();
        Bundle bundle = bean.toBundle();
        bundle.putInt(KEY_LIST_TYPE, ListType.LIST_DANCE_MUSIC.code());
        String danceName = bean.mDanceName;
        bundle.putString(KEY_LIST_TITLE, danceName == null ? "舞曲" : danceName);
        bundle.putParcelable(KEY_AUDIO, audioBean);
        frg.setArguments(bundle);
        return frg;
    }

    /**
     * Artist list: the artist bean supplies the title and the id for getArtistDetail, and the
     * search key and source are used by the load-more footer's search page.
     */
    public static VideoListFrg newArtistInstance(CommonBean bean, ArtistBean artistBean, boolean isShowTitle, String searchKey, String searchSource) {
        VideoListFrg frg = new VideoListFrg();
        Bundle bundle = bean.toBundle();
        bundle.putInt(KEY_LIST_TYPE, ListType.LIST_ARTIST.code());
        bundle.putString(KEY_LIST_TITLE, artistBean.getName());
        bundle.putParcelable("artist_bean", artistBean);
        bundle.putBoolean("is_show_title", isShowTitle);
        bundle.putString("search_key", searchKey);
        bundle.putString("search_source", searchSource);
        frg.setArguments(bundle);
        return frg;
    }

    /**
     * Repertory list: refresh is off and no request is made, because initData fills the list from
     * the holder that the category id selects.
     */
    public static VideoListFrg newRepertoryInstance(CommonBean bean, CategoryBean categoryBean, String searchKey, String searchSource) {
        VideoListFrg frg = new VideoListFrg();
        Bundle bundle = bean.toBundle();
        bundle.putInt(KEY_LIST_TYPE, ListType.LIST_REPERTORY.code());
        bundle.putString(KEY_LIST_TITLE, categoryBean.getName());
        bundle.putBoolean(KEY_CAN_REFRESH, false);
        bundle.putParcelable("nav_bean", categoryBean);
        bundle.putString("search_key", searchKey);
        bundle.putString("search_source", searchSource);
        frg.setArguments(bundle);
        return frg;
    }

    /**
     * High-quality list with a fixed title; the category id is passed to getCollVideo together
     * with the parent rid.
     */
    public static VideoListFrg newHighQualityInstance(CommonBean bean, CategoryBean categoryBean, boolean isShowTitle) {
        VideoListFrg frg = new VideoListFrg();
        Bundle bundle = bean.toBundle();
        bundle.putInt(KEY_LIST_TYPE, ListType.LIST_DH.code());
        bundle.putString(KEY_LIST_TITLE, "高清");
        bundle.putBoolean("is_show_title", isShowTitle);
        bundle.putParcelable("nav_bean", categoryBean);
        frg.setArguments(bundle);
        return frg;
    }

    /**
     * Label list: no title key is stored, so title stays null, but the toolbar is hidden and never
     * shows it. The label key selects the endpoint and, when it is the default label, enables the
     * live-room request.
     */
    public static VideoListFrg newLabelInstance(CommonBean bean, String labelKey) {
        VideoListFrg frg = new VideoListFrg();
        Bundle bundle = bean.toBundle();
        bundle.putInt(KEY_LIST_TYPE, ListType.LIST_LABEL.code());
        bundle.putBoolean(KEY_CAN_REFRESH, false);
        bundle.putString(KEY_LABEL, labelKey);
        bundle.putBoolean("is_show_title", false);
        frg.setArguments(bundle);
        return frg;
    }

    /**
     * Hot or newest list; isHot picks both the title and the sort flag passed to getColl.
     */
    public static VideoListFrg newHotInstance(CommonBean bean, boolean isHot, boolean isShowTitle) {
        VideoListFrg frg = new VideoListFrg();
        Bundle bundle = bean.toBundle();
        bundle.putInt(KEY_LIST_TYPE, ListType.LIST_HOT.code());
        bundle.putString(KEY_LIST_TITLE, isHot ? "最热" : "最新");
        bundle.putBoolean("is_hot", isHot);
        bundle.putBoolean("is_show_title", isShowTitle);
        frg.setArguments(bundle);
        return frg;
    }

    /**
     * Inflates the dance-audio header and adds it to the adapter. The download button shows as
     * added and disabled when the download manager already knows the rid; when downloads are off,
     * the button is hidden.
     */
    private void addAudioHeader(CommonBean audioBean) {
        View header = LayoutInflater.from(getAct()).inflate(R.layout.view_audio_header, null);
        header.findViewById(R.id.ll_content).setOnClickListener(this);
        circlePlay = header.findViewById(R.id.mCirclePlayView);
        circlePlay.setDuration(audioBean.mDuration);
        // The circle starts paused and only turns when the check below finds this same audio
        // already playing.
        circlePlay.pause();
        Button downloadBtn = header.findViewById(R.id.btn_down);
        if (AccountManager.isDownloadEnabled()) {
            // 是否已在下载列表中
            if (DownloadManager2.getInstance().isDownloadable(audioBean.mRid)) {
                downloadBtn.setText("已添加");
                downloadBtn.setEnabled(false);
            } else {
                downloadBtn.setText("下载");
                downloadBtn.setOnClickListener(this);
            }
        } else {
            downloadBtn.setVisibility(View.GONE);
        }
        // The header resumes progress only when the audio player is playing, the play page marker
        // is -1 and the current playlist item matches this audio; it then attaches the player
        // listener so progress keeps moving.
        if (PlayerManager.getAudioPlayer().isPlaying() && DeviceInfo.CURRENT_AUDIO_PLAY_PAGE == -1) {
            // 判断正在播放的是不是当前这个音频
            CurPlaylist playlist = PlayerManager.getAudioPlayer().getCurPlaylist();
            if (playlist != null) {
                CommonBean playCb = playlist.getCurBean();
                // Items are matched by name, not rid, so any playing item with the same name
                // counts as this audio.
                if (playCb != null && playCb.mName.equals(audioBean.mName)) {
                    int playingPosition = AudioPlayerImpl.getInstance().getCurrentPosition();
                    if (circlePlay != null) {
                        circlePlay.play();
                        circlePlay.setProgress(playingPosition);
                        // 注册播放监听
                        registerPlayerListener();
                    }
                }
            }
        }
        TextView titleName = header.findViewById(R.id.title_tv);
        TextView tvNew = header.findViewById(R.id.tv_new);
        TextView artistName = header.findViewById(R.id.tv_artist);
        TextView durationTv = header.findViewById(R.id.duration_tv);
        TextView playCount = header.findViewById(R.id.hot_play_tv);
        titleName.setText(audioBean.mName);
        if (audioBean.isNew) {
            tvNew.setVisibility(View.VISIBLE);
        } else {
            tvNew.setVisibility(View.GONE);
        }
        playCount.setText(CountFormatter.format(audioBean.mPlayCount));
        // An empty artist falls back to the fixed anonymous label.
        artistName.setText(TextUtils.isEmpty(audioBean.mArtist) ? "佚名" : audioBean.mArtist);
        durationTv.setText(DurationFormatter.format(audioBean.mDuration));
        getAdapter().addHeaderView(header);
    }

    /**
     * Builds the artist header from first-page data: name, icon, description and the newest-video
     * strip. It is called only from parseData and uses the adapter field directly, so the adapter
     * must already exist by then.
     */
    private void addArtistHeader(final ArtistBean artistBean, CommonBeanList videoList) {
        final View header = LayoutInflater.from(getAct()).inflate(R.layout.view_artist_header, null);
        CircleImageView imageView = (CircleImageView) header.findViewById(R.id.artist_img);
        FolderTextView artistDesp = (FolderTextView) header.findViewById(R.id.artist_desp);
        View newestTitle = header.findViewById(R.id.tv_new_video_title);
        View hotTitle = header.findViewById(R.id.tv_hot_video_title);
        View divide = header.findViewById(R.id.v_divide2);
        newestRecyclerView = header.findViewById(R.id.rv_newest);
        // 没有最新视频时隐藏最新视频区域
        if (CollectionUtils.isEmpty(videoList)) {
            newestTitle.setVisibility(View.GONE);
            hotTitle.setVisibility(View.GONE);
            divide.setVisibility(View.GONE);
            newestRecyclerView.setVisibility(View.GONE);
        } else {
            // 处理最新视频列表
            setupNewestList(videoList);
        }

        subscribeButton = (Button) header.findViewById(R.id.subscrib_btn);
        subscribeButton.setOnClickListener(this);

        // The button starts enabled and is disabled only here or after a successful
        // subscribeArtist reply.
        boolean isSubscribed = UserManager.getInstance().isSubscribed(artistBean.getArtistid());
        if (isSubscribed) {
            subscribeButton.setText("已订阅");
            subscribeButton.setEnabled(false);
        }

        artistDesp.setLineSpacing(DensityUtils2.dip2px(3.0f), 1.0f);
        TextView desp = (TextView) header.findViewById(R.id.artist_name);
        // Prefixes two ideographic spaces as a first-line indent.
        artistDesp.setText("\u3000\u3000" + artistBean.getDesp());
        desp.setText(artistBean.getName());
        AvatarLoader.load(artistBean.getIcon(), imageView);
        adapter.addHeaderView(header);
    }

    /**
     * Clears any parked rooms, then parses the data field, which holds a JSON array string, into
     * RoomInfo objects. The parked list is refilled only if the caller is still loading.
     */
    private List<RoomInfo> getLiveRoomInfos(JSONObject jsonObject) {
        roomInfos.clear();
        String jsonString = JsonUtils.getString(jsonObject , "data", "");
        return JsonUtils2.parseArray(jsonString, RoomInfo.class);
    }

    /**
     * 将房间信息以CommonBean形式插入到列表头部
     */
    private void insertLiveRoom(RoomInfo info) {
        // Maps the room's fields onto a CommonBean; enterLiveRoom maps the same fields back, so
        // the two must change together.
        CommonBean bean = new CommonBean();
        bean.mName = info.room_name;
        bean.mImgUrl = info.room_pic;
        bean.mPlayCount = info.member_cnt;
        SimpleUserInfo userInfo = info.streamer;
        bean.mPraiseCount = userInfo.followers;
        bean.mPname = userInfo.name;
        bean.mPImgUrl = userInfo.upic;
        bean.mPid = userInfo.suid;
        bean.mRid = info.livebc_id;
        bean.mType = "livebc";
        bean.isExpose = info.has_redevlp;
        // Drops an earlier live entry first, so displayBeans holds at most one, always at index 0.
        // commonBeanList never gets this entry, which is why item clicks shift the position.
        if (!CollectionUtils.isEmpty(displayBeans) && "livebc".equals(displayBeans.get(0).mType)) {
            displayBeans.remove(0);
        }
        displayBeans.add(0, bean);
        this.roomInfos.clear();
    }

    /**
     * The footer button opens the search result page for searchKey and searchSource. Inside
     * MainActivity it goes through the main fragment navigation; elsewhere the page is added into
     * the host's fl_data container.
     */
    private void addLoadMoreFooter() {
        View footView = LayoutInflater.from(getAct()).inflate(R.layout.view_video_load_more,
                null);
        View button = footView.findViewById(R.id.btn_load_more);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchResultFrg frg = SearchResultFrg.newInstance(searchKey,
                        searchSource);
                if (getAct() instanceof MainActivity) {
                    NavigationUtils.showMainFragment(frg, "SearchResultFrg");
                } else {
                    NavigationUtils.addFragment(getAct(), R.id.fl_data, frg, "SearchResultFrg");
                }
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_VIDEO_MORE_SEARCH_EVENT", searchKey);
            }
        });
        getAdapter().addFooterView(footView);
    }

    /**
     * Turns the header audio into a download item. The download url becomes the play url, the
     * owner name and type are set for audio, and the image is cleared. The item is then queued
     * under the fixed dance-music parent bean, and the button is disabled so it cannot be queued
     * twice.
     */
    private void downloadAudio(View view, CommonBean audioBean) {
        if (audioBean != null) {
            audioBean.mUrl = audioBean.mDUrl;
            audioBean.mPname = "舞曲音频";
            audioBean.mImgUrl = "";
            audioBean.mResType = ResType.Audio;
            DownloadManager2.getInstance().downloadTask(buildDanceMusicBean(), audioBean);
            ((Button) view).setText("已添加");
            view.setEnabled(false);
            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_WUQU_DOWN");
        }

        if (audioBean != null) {
            EventLogger.logDanceDownload(audioBean.mDanceId);
        }
    }

    /**
     * Builds the parent bean that video playback receives: the rid is the negated resource rid and
     * the pid is the resource rid, typed as a collection. For example, resource rid 500 gives rid
     * -500 and pid 500.
     */
    private CommonBean buildCollectionBean() {
        CommonBean mCollBean = new CommonBean();
        mCollBean.mRid = 0 - mResBean.mRid;
        mCollBean.mName = "";
        mCollBean.mPid = mResBean.mRid;
        mCollBean.mResType = ResType.Col;
        return mCollBean;
    }

    /**
     * Fixed parent bean under which dance audio downloads are filed; its name, ids and path are
     * used as they stand.
     */
    private CommonBean buildDanceMusicBean() {
        CommonBean mDanceMusicBean = new CommonBean();
        mDanceMusicBean.mName = "舞曲音频";
        mDanceMusicBean.mRid = -13;
        mDanceMusicBean.mPid = 6;
        mDanceMusicBean.mFrPath = "舞曲音频";
        return mDanceMusicBean;
    }

    /**
     * 获取开播列表成功
     *
     * @param jsonObject jsonObject
     */
    private void handleRoomResponse(JSONObject jsonObject) {
        // A null adapter means the view is gone, so the result is dropped.
        if (adapter == null) {
            return;
        }
        // Clears the flag set by requestAd so the next request can go out; this runs for both
        // cached and remote results.
        isRequesting = false;
        List<RoomInfo> list = getLiveRoomInfos(jsonObject);
        if (!CollectionUtils.isEmpty(list)) {
            // isLoading comes from the base feed fragment. While a page load runs, the rooms are
            // parked, and parseData inserts the first one when the first page arrives.
            if (isLoading) {
                // 列表加载中，暂存到加载完成后再插入
                roomInfos.addAll(list);
            } else {
                // Only the first room is ever shown.
                insertLiveRoom(list.get(0));
                RecyclerView.Adapter adapter = this.adapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Wraps the bean in a one-item list and chooses how to play it. With storage permission it
     * plays index 0 at once. Without permission but with a download task for its rid, it shows a
     * confirm dialog whose sure button requests permission and plays only after permission is
     * granted. With neither, it plays straight away at the given position, and the one caller
     * passes 0.
     */
    private void playWithPermission(final CommonBean cb, final int position) {
        final List<CommonBean> list = new ArrayList<CommonBean>();
        list.add(cb);
        if (PermissionUtils2.hasStoragePermissionsGranted()) {
            PlayerManager.getAudioPlayer().play(null, list, 0);
        } else if (DownloadManager2.getInstance().hasTask(cb.mRid)) {
            ConfirmDialog dlg = new ConfirmDialog(getAct(), false);
            dlg.show();
            dlg.setOnSureClickListener(new PlayConfirmListener(this, list, position));
        } else {
            PlayerManager.getAudioPlayer().play(null, list, position);
        }
    }

    /**
     * Sets a listener on the audio player that drives the header circle. A new item resets the
     * circle, time updates move its progress, and mute pauses or resumes it. When an item ends,
     * the listener posts AudioEndEvent and logs the play. The listener is set again on each header
     * tap and when addAudioHeader finds this audio playing.
     */
    private void registerPlayerListener() {
        AudioPlayerImpl.getInstance().setPlayerListener(new PlayerListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onItemStarted(boolean created, CommonBean commonBean) {
                if (circlePlay != null) {
                    circlePlay.setProgress(0);
                    circlePlay.stop();
                }
            }

            @Override
            public void onPaused(boolean removeUi) {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onItemEnded(boolean completion, CommonBean commonBean) {
                // After posting the end event, the play page marker goes back to -1, the value
                // addAudioHeader checks before restoring progress.
                EventBus.post(new AudioEndEvent());
                // 重置当前音频播放页面
                DeviceInfo.CURRENT_AUDIO_PLAY_PAGE = -1;
                if (circlePlay != null) {
                    circlePlay.setProgress(0);
                }
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_WUQU_PLAY");
                // Reads the audioBean field; the listener is only set from paths where an audio
                // header exists.
                EventLogger.logDancePlay(audioBean.mRid);
            }

            @Override
            public void onSeek(boolean fromUser, long position) {
            }

            @Override
            public void onTimeUpdate(boolean force, long position) {
                Logger.error(TAG, "onPosition == " + position);
                if (circlePlay != null) {
                    circlePlay.setProgress(position);
                }
            }

            @Override
            public void onMuteChanged(boolean muted) {
                if (circlePlay == null)
                    return;
                if (muted) {
                    circlePlay.pause();
                } else {
                    circlePlay.play();
                }
            }

            @Override
            public void onVideoSize(boolean force, int width, int height, int rotate) {
            }

            @Override
            public void onBuffer(boolean force, long value) {
            }

            @Override
            public void onLoading(boolean force, long value) {
            }

            @Override
            public void onBeanPlayed(CommonBean cb, long playTime, long remainingTime, long playProgressInPercent, long playProgressInTime, boolean force, boolean isDelete) {
            }
        });
    }


    /**
     * Fetches one live room for the header; isRequesting blocks overlapping requests and is
     * cleared on both success and error. The cached and remote results both go through
     * handleRoomResponse, and a later result replaces the live entry already at the top.
     */
    private void requestAd(boolean canShowLoading) {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        // Asks for page 0 with a page size of 1, since only one room is used.
        RequestUrl url = NetworkApi.getLivebcList(mResBean.mRid, 0, 1);
        DuoHttpRequestFactory.newJsonRequest().asyncGet(url,
                new CacheListener<JSONObject>() {

                    @Override
                    public void onCacheResult(JSONObject result) {
                        hasError = false;
                        handleRoomResponse(result);
                    }
                }, true,
                new RemoteListener<JSONObject>() {

                    @Override
                    public void onRemoteResult(JSONObject result) {
                        hasError = false;
                        handleRoomResponse(result);
                    }

                    @Override
                    public void onRemoteStart() {
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HttpError error) {
                        isRequesting = false;
                        hasError = true;
                    }
                }, canShowLoading);
    }

    /**
     * Fills the horizontal newest strip with its own small adapter. A tap plays that strip's list,
     * not the main feed, under the same collection parent bean.
     */
    private void setupNewestList(final CommonBeanList beans) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getAct());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        newestRecyclerView.setLayoutManager(layoutManager);
        BaseQuickAdapter<CommonBean, BaseViewHolder> adapter = new VideoRvListSmallAdapter(beans);
        newestRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AppState.isVideoPlayLoad = true;
                PlayerManager.getVideoPlayer().play(buildCollectionBean(), beans, position);
            }
        });
    }

    /**
     * Rebuilds a RoomInfo from a live entry made by insertLiveRoom and opens the single-room
     * audience screen.
     */
    private void enterLiveRoom(CommonBean bean) {
        RoomInfo info = new RoomInfo();
        SimpleUserInfo userInfo = new SimpleUserInfo(bean.mPname, bean.mPid, bean.mPImgUrl);
        userInfo.followers = bean.mPraiseCount;
        info.streamer = userInfo;
        info.room_name = bean.mName;
        info.room_pic = bean.mImgUrl;
        info.member_cnt = bean.mPlayCount;
        info.livebc_id = bean.mRid;
        AudienceActivity.startSingleRoom(getAct(), info);
    }

    /**
     * Posts an encrypted subscribe request for the artist id. A JSON exception while building the
     * body is ignored, so whatever was put so far is sent. A null reply changes nothing. A
     * non-null reply marks the artist subscribed in UserManager, so later headers start disabled,
     * and it also updates the button and logs the event. Errors are ignored, leaving the button
     * enabled for another try.
     */
    private void subscribeArtist() {
        RequestUrl requestUrl = NetworkApi.subscribe(false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sub_type", "artist");
            jsonObject.put("sub_id", artistBean.getArtistid());
        } catch (Exception ignore) {
        }
        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(requestUrl, jsonObject, new RemoteListener<JSONObject>() {

            @Override
            public void onRemoteResult(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }
                UserManager.getInstance().addSubscribe(artistBean.getArtistid());
                Logger.debug(TAG, jsonObject.toString());
                subscribeButton.setText("已订阅");
                subscribeButton.setEnabled(false);
                CustomToast.showSuccess("已开启提醒");
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_SUBSCRIBE_SUCCESS", "名家");
            }

            @Override
            public void onRemoteStart() {

            }

        }, new ErrorListener() {
            @Override
            public void onError(HttpError error) {
            }
        });
    }

    /**
     * Counts the adapter items the download manager does not yet know. If there are none, it only
     * shows a toast; otherwise it asks for confirmation and then hands the whole commonBeanList to
     * addTaskList. For example, 10 items with 7 already added gives a prompt for 3.
     */
    public void downloadAll() {
        VideoRvListAdapter adapter = this.adapter;
        if (adapter == null) {
            return;
        }
        if (CollectionUtils.isEmpty(adapter.getData())) {
            return;
        }
        int needNum = 0;
        for (CommonBean bean : adapter.getData()) {
            if (!DownloadManager2.getInstance().isDownloadable(bean.mRid)) {
                needNum++;
            }
        }
        if (needNum == 0) {
            CustomToast.show("已全部添加");
            return;
        }

        // needNum changes inside the loop, so the anonymous click handler cannot capture it; count
        // is an effectively final copy.
        int count = needNum;

        DuoDialogUtils.obtain(getAct(), R.id.common_dialog).showDefault("提示",
                String.format("确定要下载" + title + "所有资源\n（下载%d个资源）", count),
                new DialogButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloadManager2.getInstance().addTaskList(mResBean, commonBeanList);
                        CustomToast.show("添加" + count + "个资源到下载列表");
                        // Redraws the list so each row shows its new download state.
                        VideoListFrg.this.adapter.notifyDataSetChanged();
                    }
                }), new DialogButton("取消", null));
    }


    protected void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            listType = ListType.parse(bundle.getInt(KEY_LIST_TYPE));
            // Every list type except the label list broadcasts a pause event; onDestroy posts the
            // matching event with false.
            if (listType != ListType.LIST_LABEL)
                EventBus.post(new ListPauseEvent(true));
            showTitle = bundle.getBoolean(KEY_SHOW_TITLE, true);
            canRefresh = bundle.getBoolean(KEY_CAN_REFRESH, true);
            title = bundle.getString(KEY_LIST_TITLE);
            audioBean = bundle.getParcelable(KEY_AUDIO);
            artistBean = bundle.getParcelable("artist_bean");
            isHot = bundle.getBoolean("is_hot");
            categoryBean = bundle.getParcelable("nav_bean");
            // Category id 121 selects the holder's primary list and any other id the secondary
            // list; without a category bean, commonBeans stays null.
            if (categoryBean != null) {
                if (categoryBean.getId() == 121) {
                    commonBeans = CommonBeanListHolder.getInstance().getPrimaryBeanList();
                } else {
                    commonBeans = CommonBeanListHolder.getInstance().getSecondaryBeanList();
                }
            }
            searchKey = bundle.getString("search_key");
            searchSource = bundle.getString("search_source");
            labelKey = bundle.getString(KEY_LABEL);
        }
    }

    protected String getTitle() {
        return title;
    }

    protected void onDownloadMenuClick() {
        downloadAll();
    }

    /**
     * Empties both lists and returns to page 0, so the next parseData starts a fresh first page;
     * headers and footers are not touched here.
     */
    protected void resetList() {
        commonBeanList.clear();
        displayBeans.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        _page = 0;
    }

    /**
     * The base class sees the displayed size, which includes the live entry when one is at the
     * top.
     */
    @Override
    protected int dataSetSize() {
        return displayBeans.size();
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        return new AdStyleAdapter(AdManager.getInstance().getVideoListAdStyle());

    }

    /**
     * Picks the endpoint from listType and the current page. Repertory lists have no endpoint
     * because initData never requests one, and Unknown falls through to the same getColl call as
     * the hot list.
     */
    @Override
    protected RequestUrl getRequestUrl() {
        if (listType == ListType.LIST_ARTIST) {
            return NetworkApi.getArtistDetail(artistBean.getArtistid(), _page, _pageSize);
        } else if (listType == ListType.LIST_REPERTORY) {
            return null;
        } else if (listType == ListType.LIST_DH) {
            return NetworkApi.getCollVideo(mResBean.mRid, categoryBean.getId(), _page, _pageSize);
        } else if (listType == ListType.LIST_DANCE_MUSIC) {
            return NetworkApi.getDanceDetail(mResBean.mDanceId, _page, _pageSize);
        } else if (listType == ListType.LIST_LABEL) {
            return NetworkApi.getCollabelList(mResBean.mRid, labelKey, _page, _pageSize);
        } else {
            return NetworkApi.getColl(mResBean.mRid, _page, _pageSize, this.isHot);
        }
    }

    /**
     * The adapter is built once over the same displayBeans and commonBeanList objects, so later
     * changes to those lists show after a notify. A resource of type page_movie, or whose name
     * contains the movie word, is treated as a movie; mName must not be null.
     */
    @Override
    protected BaseQuickAdapter getAdapter() {
        if (adapter == null) {
            boolean isMovie = "page_movie".equals(mResBean.mType) || mResBean.mName.contains("电影");
            adapter = new VideoRvListAdapter(displayBeans, commonBeanList, isMovie);
        }
        return adapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_recyclerview_toolbar;
    }

    /**
     * Repertory lists skip the request. Each holder item gets the parent's pid, name and image
     * plus the list's unique code, goes into both lists, and loading is marked finished with no
     * more pages. The search footer is added even when the holder is empty.
     */
    @Override
    protected void initData() {
        if (listType == ListType.LIST_REPERTORY) {
            if (commonBeans != null && commonBeans.size() > 0) {
                for (CommonBean cb : commonBeans) {
                    cb.mPid = mResBean.mPid;
                    cb.mPname = mResBean.mPname;
                    cb.mPPid = 3;
                    cb.mPImgUrl = mResBean.mImgUrl;
                    cb.mListUniqueCode = commonBeanList.getUniqueCode();
                    commonBeanList.add(cb);
                    displayBeans.add(cb);
                }
                adapter.notifyDataSetChanged();
                loadFinished(false);
            }
            addLoadMoreFooter();
            noShowEmptyViewFinished();
            return;
        }
        super.initData();
    }

    @Override
    protected void initLoadViewHolder() {
        if (mLoadViewHolder != null) {
            mLoadViewHolder.setGravity(Gravity.CENTER);
        }
    }

    @Override
    protected void initToolBar(View rootView) {
        View headerLayout = rootView.findViewById(R.id.header_layout);
        // The header is hidden when showTitle is false, and always for repertory lists.
        if (!showTitle || listType.mCode == ListType.LIST_REPERTORY.code()) {
            headerLayout.setVisibility(View.GONE);
            return;
        }

        TextView titleTv = (TextView) rootView.findViewById(R.id.tv_fragment_title);
        titleTv.setText(getTitle());
        DuoImageView backBtn = (DuoImageView) rootView.findViewById(R.id.iv_left_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If navigation does not consume the back press, the host activity is closed,
                // except MainActivity, which stays open.
                if (!NavigationUtils.handleBack(getAct())) {
                    if (!(getAct() instanceof MainActivity)) {
                        getAct().finish();
                    }
                }
            }
        });
    }

    /**
     * readArguments runs before super.initView so listType, showTitle and the other argument
     * fields already hold their values; in the reverse order, anything reading them during
     * super.initView would see the defaults, such as Unknown and true.
     */
    @Override
    protected void initView(Bundle bundle) {
        readArguments();
        super.initView(bundle);
        // The status bar is tinted with the theme color and the system UI flags are reset only
        // inside MainActivity.
        if (getAct() instanceof MainActivity) {
            StatusBarUtils.setColor(getAct(), getAct().getResources().getColor(R.color.theme_color),
                    0);
            getAct().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    @Override
    protected boolean isCanRefresh() {
        return canRefresh;
    }

    @Override
    protected boolean isEventBus() {
        return true;
    }

    @Override
    protected int getItemColumn() {
        return 2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subscrib_btn:
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_SUBSCRIBE_CLICK", "名家");
                // A user who is not logged in is sent to phone login and nothing is subscribed on
                // this tap.
                if (!UserManager.getInstance().isLoggedIn()) {
                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "订阅");
                    PhoneLoginUtils.getInstance().login(10001);
                    return;
                }

                // The tip dialog appears once, because its flag is cleared as soon as the dialog
                // is shown; from it, subscribing happens only through the positive button, and
                // later taps subscribe directly.
                if (DataManager.isShowSubscribeTipDialog()) {
                    new CommonDialog.Builder(getAct()).setTitle("新戏曲早知道")
                            .setMessage("可以第一时间接收到内容更新通知")
                            .setNegativeButton("再想想", new CommonDialog.DialogClickListener() {
                                @Override
                                public void onClick(CommonDialog dialog) {
                                    dialog.dismiss();
                                }
                            }).setPositiveTextColor(getAct().getResources().getColor(R.color.theme_color))
                            .setPositiveButton("开启提醒", new CommonDialog.DialogClickListener() {
                                @Override
                                public void onClick(CommonDialog dialog) {
                                    dialog.dismiss();
                                    subscribeArtist();
                                }
                            }).show();
                    DataManager.setShouldShowSubscribeTipDialog(false);
                } else {
                    subscribeArtist();
                }
                break;

            case R.id.ll_content:
                // Pauses the inline video so both players do not run at once, then reattaches the
                // audio listener.
                if (PlayerManager.getVideoPlayer().isPlaying()) {
                    PlayerManager.getVideoPlayer().togglePlay();
                }
                registerPlayerListener();
                if (autoPlay) {
                    // On the first tap, a circle already past 10 means this audio was found
                    // playing, so the tap toggles it instead of restarting it. Otherwise the audio
                    // is started and autoPlay is turned off, so later taps only toggle.
                    if (circlePlay != null && circlePlay.getProgress() > 10) {
                        PlayerManager.getAudioPlayer().togglePlay();
                        return;
                    }
                    if (audioBean != null) {
                        playWithPermission(audioBean, 0);
                        autoPlay = false;
                    }
                } else {
                    PlayerManager.getAudioPlayer().togglePlay();
                }
                break;

            case R.id.btn_down:
                downloadAudio(v, audioBean);
                break;

            case R.id.download_btn:
                // Per-row download button: the row position comes from the view, and the button is
                // disabled once the item is queued.
                int position = RecyclerViewUtils.getItemPosition(v);
                CommonBean cb = adapter.getItem(position);
                if (cb != null) {
                    DownloadManager2.getInstance().downloadTask(mResBean, cb);
                    ((Button) v).setText("已添加");
                    v.setEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stops the audio player if it is playing and stops the adapter's inline player, then posts
     * the event with false that pairs with the pause posted in readArguments.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (PlayerManager.getAudioPlayer().isPlaying()) {
            PlayerManager.getAudioPlayer().stop();
        }
        if (adapter != null) {
            adapter.stopPlayer();
        }
        EventBus.post(new ListPauseEvent(false));
    }

    /**
     * Drops the adapter so a recreated view builds a new one, and empties the shared lists so
     * stale items cannot reappear.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
        if (!CollectionUtils.isEmpty(roomInfos)) {
            roomInfos.clear();
        }
        if (!CollectionUtils.isEmpty(commonBeanList)) {
            commonBeanList.clear();
        }
        if (!CollectionUtils.isEmpty(displayBeans)) {
            displayBeans.clear();
        }
    }


    /**
     * Inline playback follows visibility: showing the fragment resumes it and hiding it pauses it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (adapter != null) {
                adapter.resumePlayer();
            }
        } else {
            if (adapter != null) {
                adapter.pausePlayer();
            }
        }
    }

    /**
     * Each event type is checked in turn rather than with else-if, so a return inside one branch
     * exits the whole handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent e) {
        if (e instanceof ListRefreshEvent) {
            ListRefreshEvent event = (ListRefreshEvent) e;
            String code = event.uniqueCode;
            // Only the list whose unique code matches reloads, and it does so without forcing the
            // loading view.
            if (commonBeanList.getUniqueCode().equals(code)) {
                requestFeed(false);
            }
        }

        if (e instanceof ScrollToTopEvent) {
            if (getUserVisibleHint()) {
                scrollToTop();
            }
        }

        if (e instanceof ReloadEvent) {
            if (getUserVisibleHint() && !isHidden()) {
                requestFeed(true);
            }
        }

        if (e instanceof CollectEvent) {
            if (isDestroyView()) {
                return;
            }
            if (adapter == null) {
                return;
            }
            if (displayBeans == null) {
                return;
            }
            CollectEvent event = (CollectEvent) e;
            // The event carries the item's rid in its position field and the new selected state in
            // visible.
            int rid = event.position;
            boolean selected = event.visible;
            for (int i = 0; i < displayBeans.size(); i++) {
                CommonBean bean = displayBeans.get(i);
                if (rid == bean.mRid) {
                    int position = adapter.getDataListPosition(i);
                    View view = adapter.getViewByPosition(position, R.id.praise_ll);
                    TextView praiseText = (TextView) adapter.getViewByPosition(position, R.id.praise_tv);
                    // If the row is not bound, for example scrolled off screen, the handler
                    // returns and that item's count is left unchanged.
                    if (view == null || praiseText == null) {
                        return;
                    }
                    // Selecting adds one and clearing subtracts one, so 12 becomes 13 or 11.
                    int praiseDelta = 1;
                    if (!selected) praiseDelta = -1;
                    bean.mPraiseCount += praiseDelta;
                    praiseText.setText(CountFormatter.format(bean.mPraiseCount));
                    view.setSelected(selected);
                }
            }
        }

        if (e instanceof ResUpdateEvent) {
            if (isDetached()) {
                return;
            }
            if (adapter == null) {
                return;
            }
            if (displayBeans == null) {
                return;
            }
            ResUpdateEvent event = (ResUpdateEvent) e;
            String str = event.rids;
            // Reloads the whole list once if any shown rid appears in the rids string. The test is
            // a plain substring match, so rid 7 is found in 5,77.
            if (StringUtils.isEmpty(str)) {
                return;
            }
            for (int i = 0; i < displayBeans.size(); i++) {
                int rid = displayBeans.get(i).mRid;
                if (str.contains(rid + "")) {
                    requestFeed(true);
                    break;
                }
            }
        }

        if (e instanceof LogoutEvent) {
            requestFeed(true);
        }

        if (e instanceof RangeEvent) {
            if (isDetached()) {
                return;
            }
            if (adapter == null) {
                return;
            }
            if (displayBeans == null) {
                return;
            }
            RangeEvent event = (RangeEvent) e;
            int ridFrom = event.start;
            int ridTo = event.end;
            // The listening icon moves from the item whose rid is start to the item whose rid is
            // end; equal rids change nothing.
            if (ridFrom == ridTo) {
                return;
            }

            for (int i = 0; i < displayBeans.size(); i++) {
                int rid = displayBeans.get(i).mRid;
                if (rid == ridFrom) {
                    int position = adapter.getDataListPosition(i);
                    ImageView view = (ImageView) adapter.getViewByPosition(position, R.id.iv_list_listen);
                    if (view == null) {
                        return;
                    }
                    view.setImageResource(R.drawable.icon_listen_list);
                } else if (rid == ridTo) {
                    int position = adapter.getDataListPosition(i);
                    ImageView view = (ImageView) adapter.getViewByPosition(position, R.id.iv_list_listen);
                    if (view == null) {
                        return;
                    }
                    view.setImageResource(R.drawable.icon_listening_list);
                }
            }
        }

        // Sets isPaused and then calls onPause or onResume directly; while isPaused is true,
        // onResume does not restart the inline player.
        if (e instanceof ListPauseEvent) {
            if (((ListPauseEvent) e).isPause) {
                isPaused = true;
                onPause();
            } else {
                isPaused = false;
                onResume();
            }
        }

        if (e instanceof VipStateEvent) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Set only by ListPauseEvent; while it is true, onResume leaves the inline player paused.
     */
    private boolean isPaused;

    /**
     * Pauses the inline player and, only for artist lists, ends the analytics page.
     */
    @Override
    public void onPause() {
        super.onPause();
        String pageName = "";
        if (listType == ListType.LIST_ARTIST) {
            pageName = "ArtistVideoFrg";
        }
        if (adapter != null) {
            adapter.pausePlayer();
        }
        if (!StringUtils.isEmpty(pageName))
            AnalyticsManager.Ins_Analytics.onPageEnd(pageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        String pageName = "";
        if (listType == ListType.LIST_ARTIST) {
            pageName = "ArtistVideoFrg";
        }
        if (!isPaused) {
            if (adapter != null && getUserVisibleHint() && !isHidden()) {
                adapter.resumePlayer();
            }
        }

        if (!StringUtils.isEmpty(pageName))
            AnalyticsManager.Ins_Analytics.onPageStart(pageName);
    }

    /**
     * Parses one page and appends it. A clearing load first resets the lists and stops the refresh
     * spinner. Because resetList sets the page back to 0, the headers are only built on a
     * non-clearing first page, so a refresh never adds them twice.
     */
    @Override
    protected void parseData(JSONObject json, boolean clear) {
        if (isDestroyView()) return;
        CommonBeanList list = CommonBeanParser.getInstance().parseList(json, mResBean.mFrPath);
        if (clear) {
            resetList();
            setSwipeRefreshing(false);
        }
        // Artist replies carry the artist fields at the top level, and the header is built from
        // them. The feed items are then reparsed from video_list, replacing the default parse.
        if (listType == ListType.LIST_ARTIST) {
            if (_page == 0 && !clear) {
                ArtistBean bean = new ArtistBean();
                try {
                    bean.setName(JsonUtils.getString(json, "name", ""));
                    bean.setIcon(JsonUtils.getString(json, "icon", ""));
                    bean.setArtistid(JsonUtils.getInt(json, "artistid", 0));
                    bean.setDesp(JsonUtils.getString(json, "desp", ""));
                    CommonBeanList videoList = CommonBeanParser.getInstance().parseListWithPath(
                            json, "new_list", mResBean.mFrPath + "-名家");
                    addArtistHeader(bean, videoList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The footer is added even when building the header throws.
                addLoadMoreFooter();
            }
            list = CommonBeanParser.getInstance().parseListWithPath(json, "video_list", mResBean.mFrPath + "-名家");
        }
        if (listType == ListType.LIST_DANCE_MUSIC && _page == 0 && !clear) {
            if (audioBean != null) {
                addAudioHeader(audioBean);
            }
        }
        if (list != null && list.size() > 0) {
            // Each item is stamped with the parent resource's rid, name, pid and image, the page's
            // area and the list's unique code, so playback and ListRefreshEvent can trace it to
            // this list. Dance and label lists also set their own source path.
            for (CommonBean cb : list) {
                if (listType == ListType.LIST_DANCE_MUSIC) {
                    cb.mFrPath = "舞曲-" + mResBean.mName;
                }
                if (listType == ListType.LIST_LABEL) {
                    cb.mFrPath = mResBean.mFrPath;
                }
                cb.mPid = mResBean.mRid;
                cb.mPname = mResBean.mName;
                cb.mPPid = mResBean.mPid;
                cb.mPImgUrl = mResBean.mImgUrl;
                cb.mArea = list.getArea();
                cb.mListUniqueCode = commonBeanList.getUniqueCode();
                commonBeanList.add(cb);
                displayBeans.add(cb);
            }
            // Rooms parked during loading are inserted after the first page's items are appended,
            // so the live entry still lands at index 0.
            if (_page == 0 && !CollectionUtils.isEmpty(roomInfos)) {
                insertLiveRoom(roomInfos.get(0));
            }
            adapter.addDataHasAd(list);
            commonBeanList.setHasMore(list.HasMore());
            displayBeans.setHasMore(list.HasMore());
            // Open player screens receive the grown list so they can play on into the new items.
            VideoPlayActivity frg = VideoPlayActivity.Instance;
            if (frg != null) {
                frg.setList(commonBeanList);
            }

            PortraitVideoPlayActivity frg2 = PortraitVideoPlayActivity.Instance;
            if (frg2 != null) {
                frg2.updateVideoList(commonBeanList);
            }
            loadFinished(commonBeanList.HasMore());
        } else {
            // An empty or missing page ends loading with no more pages.
            loadFinished(false);
        }
    }

    @Override
    protected void requestFeed(boolean canShowLoading) {
        // Besides the feed request, a live room is requested on a loading refresh or on the first
        // page, but only for the default label and only when the ad manager allows live entries.
        super.requestFeed(canShowLoading);
        if (canShowLoading || _page == 0) {
            if ("默认".equals(labelKey) && AdManager.getInstance().isShowLivebc()) {
                requestAd(false);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Mirrors onHiddenChanged for pager visibility: becoming visible resumes the inline player
        // and leaving pauses it.
        if (isVisibleToUser) {
            if (adapter != null) {
                adapter.resumePlayer();
            }
        } else {
            if (adapter != null) {
                adapter.pausePlayer();
            }
        }
    }

    @Override
    public void setupRecyclerView() {
        super.setupRecyclerView();
        getAdapter().setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Looks at the first displayed entry. When it is a live room, position 0 opens the
                // room and later positions shift down by one to index commonBeanList, so position
                // 3 plays item 2.
                CommonBean bean = displayBeans.get(0);
                if ("livebc".equals(bean.mType)) {
                    if (position == 0) {
                        enterLiveRoom(bean);
                        AnalyticsManager.Ins_Analytics.sendEvent("enter_livebc_from", "video_list");
                        return;
                    }
                    position -= 1;
                }
                AppState.isVideoPlayLoad = true;
                PlayerManager.getVideoPlayer().play(buildCollectionBean(), commonBeanList, position);
            }
        });

        getAdapter().setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions outside commonBeanList are ignored, and only admins get the admin
                // dialog for the item's rid.
                if (position >= commonBeanList.size()) {
                    return false;
                }
                if (UserManager.getInstance().isAdmin()) {
                    AdminCtrl.showAdminDialog(mActivity, commonBeanList.get(position).mRid);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * List kinds with the integer codes stored in the arguments bundle. parse maps a code back,
     * and any other code, including 0 from a missing key, becomes Unknown.
     */
    private enum ListType {
        Unknown(0), LIST_HOT(1), LIST_ARTIST(2),
        LIST_REPERTORY(3), LIST_DH(4), LIST_DANCE_MUSIC(5),
        LIST_LABEL(6);

        private int mCode = 0;

        ListType(int code) {
            mCode = code;
        }

        public int code() {
            return mCode;
        }

        public static VideoListFrg.ListType parse(int code) {
            switch (code) {
                case 1:
                    return LIST_HOT;
                case 2:
                    return LIST_ARTIST;
                case 3:
                    return LIST_REPERTORY;
                case 4:
                    return LIST_DH;
                case 5:
                    return LIST_DANCE_MUSIC;
                case 6:
                    return LIST_LABEL;
                default:
                    return Unknown;
            }
        }

    }
}
