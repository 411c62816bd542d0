/*
 * Shows CommonBean rows as large cards. A row whose mType is "livebc" shows a live preview area,
 * and every other row shows a video card with duration or episode count, play count, share, praise
 * and listen controls. The adapter keeps one TXLivePlayer field and one TXVodPlayer field. A live
 * bind reuses an existing player on the newly bound cloudVideoView, or else requests a play URL;
 * handlePlayInfo decrypts the reply and calls startVodPlayer or startLivePlayer. The adapter is
 * its own VOD listener, so onPlayEvent applies the server's seek position and can hide the
 * preview. pausePlayer and resumePlayer act only when adapter position 0 has a visible preview
 * view.
 */
package com.melnodex.oldboy.ui.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.common.util.CountFormatter;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.live.audience.AudienceActivity;
import com.melnodex.oldboy.live.roomutil.commondef.LivebcUrlInfo;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.live.roomutil.commondef.VideoInfo;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.thirdparty.umeng.ShareHelper;
import com.melnodex.oldboy.ui.controller.PraiseController;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.melnodex.oldboy.utils.NativeDES;
import com.melnodex.oldboy.utils.PhoneLoginUtils;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.StrUtils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class VideoRvListAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> implements ITXVodPlayListener {
    private boolean isShowTitle;
    /**
     * When true, the title shows the name plus a second, smaller grey artist line.
     */
    private boolean showArtist = false;
    /**
     * Handed to the video controller by the listen button; it is held apart from mData, and the
     * click index is shifted by one when the first data row is live.
     */
    private List<CommonBean> playList;
    /**
     * Created by startLivePlayer and replaced on each call; convert prefers it over vodPlayer when
     * both exist.
     */
    private TXLivePlayer livePlayer;
    private TXLivePlayConfig liveConfig;
    private TXVodPlayer vodPlayer;

    /**
     * Progress from the play-URL reply, applied by onPlayEvent when event 2003 arrives.
     */
    private int seekPosition;
    private boolean isFirstLoad;
    /**
     * Preview view of the most recently bound live row; newly created players render into it, and
     * convert sets it before it can request a URL.
     */
    private TXCloudVideoView cloudVideoView;

    private ImageView authorHeadView;

    /**
     * mData is what the list shows; playList is what the listen button plays.
     */
    public VideoRvListAdapter(@Nullable List<CommonBean> mData, List<CommonBean> playList, boolean showArtist) {
        super(R.layout.item_list_video_big_v2, mData);
        this.playList = playList;
        this.showArtist = showArtist;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item, int pos) {
        // A null item binds nothing, so the recycled row keeps whatever it showed before.
        if (item == null) {
            return;
        }

        boolean isLive = "livebc".equals(item.mType);
        if (isLive) {
            helper.setGone(R.id.ll_video_layout, false);
            helper.setVisible(R.id.live_layout, true);
            // isExpose swaps both the status icon and the tip text for alternate ones.
            if (item.isExpose) {
                ImageLoader2.loadRes(mContext, R.drawable.red_pocet_ing, (ImageView) helper.getView(R.id.iv_living));
                helper.setText(R.id.tv_tips, "\u62a2\u7ea2\u5305");
            } else {
                ImageLoader2.loadRes(mContext, R.drawable.living, (ImageView) helper.getView(R.id.iv_living));
                helper.setText(R.id.tv_tips, "\u76f4\u64ad\u4e2d");
            }
            authorHeadView = helper.getView(R.id.iv_author_head);
            ImageView coverView = helper.getView(R.id.iv_cover);
            ImageLoader2.loadRoundedBitmap(mContext, item.mImgUrl, coverView, R.drawable.default_dance_square_cover);
            ImageLoader2.loadCircle(mContext, item.mPImgUrl, authorHeadView, R.drawable.icon_author);
            helper.setText(R.id.tv_author_name, item.mPname);

            helper.setText(R.id.tv_livebc_name, item.mName);
            helper.setText(R.id.tv_live_hot, CountFormatter.formatCount(item.mPraiseCount));

            /****** 腾讯视频播放器 start *******/
            cloudVideoView = helper.getView(R.id.tx_live_play);
            // Once a player exists, a rebind only moves it onto the new view and resumes it. A URL
            // is fetched only while both fields are null, so a failed fetch is retried on the next
            // bind.
            if (livePlayer != null) {
                livePlayer.setPlayerView(cloudVideoView);
                livePlayer.resume();
            } else if (vodPlayer != null) {
                vodPlayer.setPlayerView(cloudVideoView);
                vodPlayer.resume();
            } else {
                requestLivePlayUrl(item.mPid, item.mRid);
            }
            cloudVideoView.setVisibility(View.VISIBLE);
        } else {
            // Binding a non-live row pauses any preview player, whichever row it is attached to.
            if (vodPlayer != null) {
                vodPlayer.pause();
            }
            if (livePlayer != null) {
                livePlayer.pause();
            }
            helper.setGone(R.id.live_layout, false);
            helper.setVisible(R.id.ll_video_layout, true);
        }

        // epCount > 0 shows an episode-count label; otherwise mDuration is shown as a clock
        // string.
        if (item.epCount > 0) {
            helper.setText(R.id.item_tracks, "\u5171" + item.epCount + "\u96c6");
        } else {
            helper.setText(R.id.item_tracks, DurationFormatter.formatClock(item.mDuration));
        }

        helper.setText(R.id.item_subtitle, CountFormatter.formatCount(item.mPlayCount));

        helper.getView(R.id.share_ll).setOnClickListener((v) -> ShareHelper.getInstance().shareVideo(MainActivity.Instance, item));

        LinearLayout praiseLayout = helper.getView(R.id.praise_ll);
        TextView praiseText = helper.getView(R.id.praise_tv);
        // If this item is marked praised but the server count is 0, the text shows "1", so a
        // praised item never displays zero.
        boolean isCollected = PraiseController.hasPraised(2, item.mRid);
        praiseText.setText(
                (isCollected && item.mPraiseCount == 0)
                        ? "1" : CountFormatter.formatCount(item.mPraiseCount));
        praiseLayout.setSelected(isCollected);

        // Signed-out users get an analytics event and the login flow instead of a collect call;
        // the click then ends.
        praiseLayout.setOnClickListener(v -> {
            if (!UserManager.getInstance().isLoggedIn()) {
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "\u6536\u85cf");
                PhoneLoginUtils.getInstance().login(10004);
                return;
            }
            if (item == null) {
                return;
            }
            if (praiseLayout == null) {
                return;
            }
            PraiseController.collectVideo(item.mRid, -1, ResType.Video);
        });

        // The listen button exists only while listening is enabled, and it is hidden on live rows.
        // Its icon shows the playing state only when the controller's current rid matches this
        // item and it is playing.
        if (AdManager.getInstance().isListenEnabled()) {
            if (isLive) {
                helper.setVisible(R.id.iv_list_listen, false);
            } else {
                helper.setVisible(R.id.iv_list_listen, true);
            }
            if (PlayerManager.getVideoController().getCurrentRid() == item.mRid
                    && PlayerManager.getVideoController().isPlaying()) {
                helper.setImageResource(R.id.iv_list_listen, R.drawable.icon_listening_list);
            } else {
                helper.setImageResource(R.id.iv_list_listen, R.drawable.icon_listen_list);
            }
            // The bind-time position is held in a one-element array; the click handler adjusts a
            // copy of it.
            int[] positionHolder = new int[]{pos};
            helper.getView(R.id.iv_list_listen).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This checks the first data row, not the clicked one. If row 0 is live,
                    // tapping position 0 opens its room, and any other position is reduced by one
                    // before indexing playList. For example, with data [live, A, B], tapping B at
                    // position 2 plays playList index 1.
                    CommonBean bean = mData.get(0);
                    int index = positionHolder[0];
                    if ("livebc".equals(bean.mType) && positionHolder[0] == 0) {
                        openLiveRoom(bean);
                        return;
                    } else if ("livebc".equals(bean.mType)) {
                        index--;
                    }
                    PlayerManager.getVideoController().play(null, playList, index, true);
                    AnalyticsManager.Ins_Analytics.sendEvent("event_video_list_click_listen");
                }
            });
        } else {
            helper.setVisible(R.id.iv_list_listen, false);
        }

        ImageLoader2.loadRoundedBitmap(App.getContext(), item.mImgUrl, (ImageView) helper.getView(R.id.item_big_img),
                R.drawable.default_dance_square_cover);
        if (item.isNew) {
            helper.setVisible(R.id.iv_new_icon, true);
        } else {
            helper.setVisible(R.id.iv_new_icon, false);
        }

        // The title becomes name, newline, artist. Both spans run from name length to the end,
        // covering the newline and the artist: 14dp size and grey. For example, name "Dance" and
        // artist "Ab" give "Dance\nAb", spanned 5..8. An empty artist is replaced in the item
        // itself by a fixed placeholder string drawn in transparent colour, which keeps the
        // two-line height.
        if (showArtist) {
            ForegroundColorSpan grey7Span = new ForegroundColorSpan(Color.parseColor("#999999"));
            if (StringUtils.isEmpty(item.mArtist) || "\u5360".equals(item.mArtist)) {
                grey7Span = new ForegroundColorSpan(Color.parseColor("#00000000"));
                item.mArtist = "\u5360";
            }
            String desp = item.mName + "\n" + item.mArtist;
            SpannableString spannableString = new SpannableString(desp);
            spannableString.setSpan(new AbsoluteSizeSpan(DensityUtils2.dpToPx(14)), item.mName.length(), desp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(grey7Span, item.mName.length(), desp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            helper.setText(R.id.item_title, spannableString);
        } else {
            helper.setText(R.id.item_title, item.mName);
        }
    }

    /**
     * Without a network this returns silently. It sends streamer_suid and livebc_id in an
     * encrypted POST, and success goes to handlePlayInfo. The start and error callbacks do
     * nothing, so a failure leaves the preview empty until the next bind retries.
     */
    private void requestLivePlayUrl(int authorSuid, int liveId) {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            return;
        }
        RequestUrl requestUrl = NetworkApi.getLivebcPlayUrl();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("streamer_suid", authorSuid);
            jsonObject.put("livebc_id", liveId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(requestUrl, jsonObject, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject json) {
                handlePlayInfo(json);
            }

            @Override
            public void onRemoteStart() {

            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError err) {

            }
        });
    }

    /**
     * Reads the "data" string, decrypts it with NativeDES and parses a LivebcUrlInfo; a missing
     * value at any step ends quietly. video_play == 1 starts VOD from video_resource.url, seeking
     * to video_progress, and any other value starts the live player on play_url.
     */
    private void handlePlayInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        String encryptText = JsonUtils.getString(jsonObject, "data", "");
        if (StrUtils.isEmpty(encryptText)) {
            return;
        }
        String plainText = new NativeDES().Decrypt(encryptText);
        LivebcUrlInfo livebcUrlInfo = JsonUtils2.fromJson(plainText, LivebcUrlInfo.class);
        if (livebcUrlInfo == null) {
            return;
        }
        if (livebcUrlInfo.video_play == 1) {
            VideoInfo videoResource = livebcUrlInfo.video_resource;
            if (videoResource != null) {
                startVodPlayer(videoResource.url, livebcUrlInfo.video_progress);
            }
        } else {
            startLivePlayer(livebcUrlInfo.play_url);
        }
    }

    /**
     * Builds the room from row fields: mPid and mPImgUrl as the streamer, mPraiseCount as
     * followers, mPlayCount as member count and mRid as livebc_id.
     */
    private void openLiveRoom(CommonBean itemBean) {
        RoomInfo roomInfo = new RoomInfo();
        SimpleUserInfo simpleUserInfo = new SimpleUserInfo(itemBean.mPname, itemBean.mPid, itemBean.mPImgUrl);
        simpleUserInfo.followers = itemBean.mPraiseCount;
        roomInfo.streamer = simpleUserInfo;
        roomInfo.room_name = itemBean.mName;
        roomInfo.room_pic = itemBean.mImgUrl;
        roomInfo.member_cnt = itemBean.mPlayCount;
        roomInfo.livebc_id = itemBean.mRid;
        AudienceActivity.startSingleRoom(mContext, roomInfo);
    }


    /****************************腾讯播放LiveBC直播源start****************************/
    // Play type: 1 for an HTTP(S) FLV stream, 0 otherwise
    protected int isFlvUrl(String playUrl) {
        if (!playUrl.startsWith("rtmp://") && (playUrl.startsWith("http://") || playUrl.startsWith("https://")) && playUrl.contains(".flv")) {
            return 1;
        }
        return 0;
    }

    /**
     * Stops the live player if one exists, otherwise the VOD player, clearing the last frame. The
     * VOD listener is detached, so onPlayEvent no longer fires. The fields keep their players, so
     * later binds take the reuse branch rather than fetching a URL.
     */
    public void stopPlayer() {
        if (livePlayer != null) {
            livePlayer.stopPlay(true);
        } else if (vodPlayer != null) {
            vodPlayer.stopPlay(true); // true代表清除最后一帧画面
            vodPlayer.setVodListener(null);
        }
    }

    /**
     * Works only when position 0 is attached and its preview is visible; it is not visible once
     * event 2006 has hidden it or when that row is not live. Both players are paused.
     */
    public void pausePlayer() {
        View view = getViewByPosition(0, R.id.tx_live_play);
        if (view == null) {
            return;
        }
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vodPlayer != null) {
            vodPlayer.pause();
        }
        if (livePlayer != null) {
            livePlayer.pause();
        }
    }

    /**
     * Uses the same guards as pausePlayer, then resumes the live player if present, otherwise the
     * VOD player.
     */
    public void resumePlayer() {
        View view = getViewByPosition(0, R.id.tx_live_play);
        if (view == null) {
            return;
        }
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }

        if (livePlayer != null) {
            livePlayer.resume();
        } else if (vodPlayer != null) {
            vodPlayer.resume();
        }
    }

    /**
     * An empty URL is ignored. Any old live player is stopped first, and the new one uses a fixed
     * 2-second auto-adjusted cache, renders into cloudVideoView and is muted after start.
     */
    public void startLivePlayer(String playUrl) {
        if (StrUtils.isEmpty(playUrl)) {
            return;
        }

        if (livePlayer != null) {
            livePlayer.stopPlay(true);
        }
        liveConfig = new TXLivePlayConfig();
        liveConfig.setAutoAdjustCacheTime(true);
        liveConfig.setMaxAutoAdjustCacheTime(2);
        liveConfig.setMinAutoAdjustCacheTime(2);

        livePlayer = new TXLivePlayer(mContext);
        livePlayer.setConfig(liveConfig);
        livePlayer.setRenderMode(0);
        livePlayer.setPlayerView(cloudVideoView);
        livePlayer.startPlay(playUrl, isFlvUrl(playUrl));
        livePlayer.setMute(true);
    }

    /**
     * VOD segments are cached under "xzbcache" in the app's external files dir when that dir
     * exists. The previous player is stopped and detached before replacement so its events stop
     * reaching this adapter. The new one autoplays muted, and progress is stored for the seek in
     * onPlayEvent.
     */
    public void startVodPlayer(String playUrl, int progress) {
        TXVodPlayConfig txVodPlayConfig = new TXVodPlayConfig();
        File sdcardDir = mContext.getExternalFilesDir(null);
        if (sdcardDir != null) {
            txVodPlayConfig.setCacheFolderPath(sdcardDir.getAbsolutePath() + "/xzbcache");
        }
        txVodPlayConfig.setMaxCacheItems(100000);

        if (vodPlayer != null) {
            vodPlayer.stopPlay(true);
            vodPlayer.setVodListener(null);
        }
        vodPlayer = new TXVodPlayer(mContext);
        vodPlayer.setConfig(txVodPlayConfig);
        vodPlayer.setRenderMode(0);
        vodPlayer.setPlayerView(cloudVideoView);
        vodPlayer.setAutoPlay(true);
        vodPlayer.startPlay(playUrl);
        vodPlayer.setVodListener(this);
        vodPlayer.setMute(true);
        seekPosition = progress;
    }

    /*****************************腾讯视频播放源回调start*********************************/
    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
        // Event 2003 seeks the field vodPlayer, not the callback's player, to seekPosition; event
        // 2006 hides the preview view, which also disables pausePlayer and resumePlayer.
        if (event == 2003) {
            vodPlayer.seek(seekPosition);
        } else if (event == 2006) {
            if (cloudVideoView != null) {
                cloudVideoView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

    }

}
