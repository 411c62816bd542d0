/*
 * Plays one post's video inside a FrameLayout, fetching the play address, creating a drawing
 * surface and driving a SystemVideoPlayer. init stores the CommonBean and attaches a
 * PostVideoController; loadMVUrl asks VideoCacheManager for a URI, which comes back through
 * mMvCacheListener. Each URI callback builds a CacheTextureView, whose surface-available callback
 * runs the storage check and then realPlayVideo, which binds the surface and URI to getPlayer()
 * and starts it. mPlayListener turns player events into PlayState updates and retries errors,
 * while a KwTimer polls progress through updateProgress. init must come first, because several
 * paths use mController and mBean without a null check, and mDestroyed silences late callbacks
 * after destroy2.
 */
package com.melnodex.oldboy.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.danikula.videocache.CacheListener;
import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.base.utils.KwTimer;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.base.messagemgr.MessageID;
import com.melnodex.oldboy.base.messagemgr.MessageManager;
import com.melnodex.oldboy.callback.MvCacheListener;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.PlayVideoLog;
import com.melnodex.oldboy.lifecycle.NetworkPolicy;
import com.melnodex.oldboy.media.BaseVideoPlayer;
import com.melnodex.oldboy.media.SystemVideoPlayer;
import com.melnodex.oldboy.media.data.PlayState;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.oldboy.video.player.VideoPlayer;
import com.melnodex.oldboy.video.controller.PostVideoController;
import com.melnodex.oldboy.video.mgr.VideoCacheManager;

import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.StringUtils;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放器
 */

public class PostMvPlayer extends FrameLayout implements KwTimer.TickListener, VideoPlayer, CacheListener {
    public static final String Tag = PostMvPlayer.class.getSimpleName();

    /**
     * The constructor sets mQuality to this value, and isMp4Quality compares against it to choose
     * the resume position for a partly cached file.
     */
    public static final String QUALITYTYPE_HIGH = "MP4";

    private PostVideoController mController = null;

    /**
     * Set only by the cache callbacks and cleared by stop; realPlayVideo and
     * checkPermissionAndPlay do nothing until both this and mSurface are non-null.
     */
    private Uri mUri = null;
    private CacheTextureView mTextureView = null;
    private Surface mSurface = null;
    private KwTimer mTimer = new KwTimer(this);

    /**
     * Start position for the next realPlayVideo seek: saved in onFragmentPause, restored from
     * mLastPosition on the listed I/O-style errors, and reset to 0 by resetState and reload.
     */
    private int mPosition = 0;
    private int mDuration = 0;
    /**
     * Last position read by updateProgress while playing; a value above 0 is what makes onError
     * and onStarted report BUFFERING instead of PREPAREING.
     */
    private int mLastPosition = 0;
    private boolean mPreparing = false;
    /**
     * Set to 0 when a load or playback begins and to -2 once onStarted sees the playing state.
     */
    private int mPlayStatus = -1;
    // 播放时间修改间隔
    private int mTimerInterval = 300;
    /**
     * True when the URI came from onUriDone or onUriChecked, i.e. a local cache file; onStopped
     * reads it, and an out-of-buffer seek clears it.
     */
    private boolean mIsCacheSource = false;
    private boolean mDestroyed = false;
    private boolean mStarted = false;
    /**
     * Together with mRetryCount, lets updateRetryCount tell a repeat error on the same video from
     * the first error on a new one.
     */
    private long mLastRid = 0;
    private int mRetryCount = 0;
    /**
     * Percent of the video available locally (0 to 100), from onCacheAvailable or forced to 100
     * for a complete file; seekTo compares the seek percent against it.
     */
    private int mBufferPercent = 0;
    private boolean mShouldPlay = true;

    private Context mContext;
    /**
     * Rid already reported as incomplete, so each video is reported at most once in a row.
     */
    private int mIncompleteRid = 0;
    private boolean mIsStreaming = true;
    private String mQuality;
    /**
     * When false, realPlayVideo shows an ad first; reload and start set it to true and nothing in
     * this class sets it back.
     */
    private boolean mForceReload = false;

    private StorageDeniedListener mStorageDeniedListener;
    /**
     * Filled by startPlayback and onVideoSizeChanged; 0 in either one makes
     * CacheTextureView.onMeasure fall back to the default size.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private CommonBean mBean;
    private SystemVideoPlayer mPlayer;
    /**
     * Resume positions used only when onUriChecked receives an unfinished cache file, the first
     * for MP4 quality and the second otherwise.
     */
    private int mCachedPosition = 0;
    private int mStreamPosition = 0;
    boolean mIsPartialCache = false;

    /**
     * With updateRetryCount, the first error on a new rid sets the count to 0 and later ones raise
     * it to 1, 2, 3, so the fourth error on the same video stops playback with ERROR.
     */
    private static final int MAX_RETRY_COUNT = 3;
    private static final int PLAY_TIMEOUT_MS = 12 * 1000;// 超时
    private static final int MAX_BUFFER_MS = 32 * 1000;

    /**
     * Receives the outcome of VideoCacheManager.getPlayUri; it is attached to MessageManager under
     * OBSERVER_MVCACHE in onFragmentResume and reloadMv, and detached in onFragmentPause and
     * destroy2.
     */
    private MvCacheListener mMvCacheListener = new MvCacheListener() {

        @Override
        public void onUriReady(Uri mvUri) {
            if (mDestroyed) {
                // 已销毁，不再处理回调
                return;
            }
            mIsCacheSource = false;

            if (mvUri != null) {
                Logger.d(Tag, "onGetMVPlayerUrl mvUri= " + mvUri.toString());
                Logger.d(Tag, "--1--------------onGetMVPlayerUrl---seekTo-" + mPosition);
                mUri = mvUri;
                mIsPartialCache = false;
                createTextureView();
            } else {
                Logger.e(Tag, "get mv antistealingurl error!");
            }
        }


        @Override
        public void onCodeResult(int errorCode) {
            Logger.d(Tag, "onGetMVPlayerUrlFailed error = " + errorCode);
            mCurrentUrl = "";
            mIsPartialCache = false;
           PlayVideoLog.getInstance().setDdError(44, String.valueOf(errorCode));
            if (mController != null) {
                mController.onPlayStateChanged(PlayState.ERROR);
            }
        }

        //下载完成获取的播放地址
        @Override
        public void onUriDone(Uri mvUri) {
            if (mDestroyed) {
                // 已销毁，不再处理回调
                return;
            }
            mIsStreaming = false;
            mIsCacheSource = true;
            mCurrentUrl = "";
            if (mvUri != null) {
                Logger.d(Tag, "onGetMVPlayerDownedFile mvUri = " + mvUri.toString());
               mUri = mvUri;
                mIsPartialCache = false;
                createTextureView();
                Logger.d(Tag, "play position = " + mPosition);
                if (mController != null) {
                    mController.onBufferingUpdate(100);
                    mBufferPercent = 100;
                }
            } else {
                Logger.e(Tag, "get download mv antistealingurl error!");
            }
        }

        @Override
        public void onUriChecked(Uri mvUri, boolean isFinished) {
            if (mDestroyed) {
                // 已销毁，不再处理回调
                return;
            }
            mIsCacheSource = true;
            mCurrentUrl = "";
            if (mvUri != null) {

                Logger.d(Tag, "onGetMVPlayerCacheFile mvUri = " + mvUri.toString() + " isFinished = " + isFinished);

                mUri = mvUri;
                mIsPartialCache = !isFinished;
                mIsStreaming = !isFinished;
                createTextureView();
                if (mIsPartialCache == true){
                    if (isMp4Quality()){
                        mPosition = mCachedPosition;
                    }else {
                        mPosition = mStreamPosition;
                    }
                }else {
                    if(mController != null) {
                        mController.onBufferingUpdate(100);
                        mBufferPercent = 100;
                    }
                }

                Logger.d(Tag, "play position = " + mPosition);
            } else {
                Logger.e(Tag, "get cache mv antistealingurl error!");
            }
        }
    };

    boolean mFlag = false;
    String mCurrentUrl = "";

    /**
     * Forwards seek completion so the controller can end its seek display.
     */
    private MediaPlayer.OnSeekCompleteListener mSeekListener = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer) {
            if (mController != null) {
                mController.onSeekEnd();
            }
        }
    };

    /**
     * The listener getPlayer attaches to each new SystemVideoPlayer; it routes every player event
     * to controller state, retries and logging.
     */
    private BaseVideoPlayer.VideoPlayerListener mPlayListener = new BaseVideoPlayer.VideoPlayerListener() {

        @Override
        public boolean onError(BaseVideoPlayer mediaPlayer, int what, int extra) {
            if (mDestroyed) {
                Logger.d(Tag, "onError, " + what + "--->" + extra);
                Logger.d(Tag, "onError, mvFrag 已经退出，不在处理错误");
                return false;
            }
            Logger.d(Tag, "onError, " + what + "--->" + extra);
            updateRetryCount();
            if (mRetryCount >= MAX_RETRY_COUNT) {
                // 达到最大尝试次数，通知上层显示错误
                if (mController != null) {
                    PlayVideoLog.getInstance().setDdError(11,what + "#" + extra);
                    mController.onPlayStateChanged(PlayState.ERROR);
                    stop();
                }
                return true;
            }

            // 未达到最大尝试次数的缓冲
            if (mController != null) {
                // 已经有播放记录，说明是缓冲
                if (mLastPosition > 0) {
                    mController.onPlayStateChanged(PlayState.BUFFERING);
                } else {
                    // 否则，说明是某种原因导致的刚开始播放失败
                    mController.onPlayStateChanged(PlayState.PREPAREING);
                }

            }
            // For these what codes with extra -1004 it does not reload; it rewinds mPosition to
            // the last played point and shows ERROR, and if the file is fully cached it reports
            // the video as incomplete once per rid.
            if ((what == 1 || what == 260 || what == 261) && extra == -1004) {
                mPosition = mLastPosition;
                Logger.d(Tag, "onError  position:" + mPosition + "--->");
                if (mController != null) {
                    PlayVideoLog.getInstance().setDdError(22,what + "#" + extra);
                    mController.onPlayStateChanged(PlayState.ERROR);
                }
                // hasCachedFile reads mBean.mDUrl, so this branch requires a bean.
                if (hasCachedFile()) {
                    if (mIncompleteRid != mBean.mRid) {
                        RequestUrl url = NetworkApi.reportErrorVideo("incomplete", "" + mBean.mRid);
                        reportIncomplete(url);
                        mIncompleteRid = mBean.mRid;
                        Logger.d(Tag, "-----视频本身不完整");
                       if (mController !=null) mController.onPlayStateChanged(PlayState.ERROR);
                        return true;
                    }
                }
                Logger.d("MVCache",  mPosition+ "###2###--------------OnErrorListener----" + what + "-" + extra + "-----######" + mediaPlayer.getState());
            } else {
                loadMVUrl();
            }
            return true;
        }

        @Override
        public void onPrepared(BaseVideoPlayer mediaPlayer) {
        }

        public void onBufferingUpdate(BaseVideoPlayer mediaPlayer, int i) {

        }

        // SystemVideoPlayer reports preparation through onCompletion (as SingRecordPlayer reads it).
        @Override
        public void onCompletion(BaseVideoPlayer mediaPlayer) {
            Logger.d(Tag, "onPrepared");
            if (mController != null) {
                mController.onPlayStateChanged(PlayState.PREPARED);
            }
            SystemVideoPlayer player = getPlayer();
            if (player.getTargetState() == 4) {
                startPlayback(player);
            }
            mDuration = player.getDuration();
            mPreparing = false;

        }

        @Override
        public void onStarted(BaseVideoPlayer mediaPlayer) {
            if (mDestroyed) {
                Logger.d(Tag, "onStateChanged, mvFrag 已经退出，不在处理消息通知");
                return;
            }
            updateProgress();
            BaseVideoPlayer player = getPlayer();
            if (player.getState() == 4) {
                mStarted = true;
                mPlayStatus = -2;
                // The retry count is cleared only if playback had already progressed, so repeated
                // failures right at the start still add up toward MAX_RETRY_COUNT.
                if (mLastPosition > 0) {
                    // 播放开始时，重置缓冲次数
                    mRetryCount = 0;
                }
                mController.onPlayStateChanged(PlayState.PLAYING);
            } else if (player.getState() == 1) {
                if (mLastPosition > 0) {
                    mController.onPlayStateChanged(PlayState.BUFFERING);
                } else {
                    mController.onPlayStateChanged(PlayState.PREPAREING);
                }
            } else if (player.getState() == 3) {
                mController.onPlayStateChanged(PlayState.PAUSED);
            }
            // Checked after the state mapping, so COMPLETED overrides whatever state was just
            // sent, and mStarted drops back to false.
            if (player.isCompleted()) {
                Logger.e(Tag, "mv complete");
                mController.onPlayStateChanged(PlayState.COMPLETED);
                mStarted = false;
            }
        }

        @Override
        public void onStopped(BaseVideoPlayer mediaPlayer) {
            Logger.e(Tag, "onCompletion----");
            if (mIsCacheSource) {
                if (!NetworkPolicy.getMvCacheMgr().shouldUseCache(mBean, mQuality)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("video_player_error", "播放器播放错误");
                    PlayVideoLog.getInstance().setDdError(33,"视频没缓存完但是不继续缓存了");
                }
            }
        }

        @Override
        public void onVideoSizeChanged(BaseVideoPlayer mediaPlayer, int w, int h) {
            mVideoWidth = w;
            mVideoHeight = h;
            if (mTextureView != null) {
                mTextureView.requestLayout();
            }
        }

    };

    private TextureView.SurfaceTextureListener mSurfaceListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return true;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Logger.e(Tag, "onSurfaceTextureAvailable");
            mSurface = new Surface(surface);
            Logger.d(Tag, "playvideo");
            checkPermissionAndPlay();
        }
    };

    /**
     * Tags the play log as net (http or https scheme), cache (path under storage dir 7) or local,
     * then starts the player and records its size.
     */
    private void startPlayback(SystemVideoPlayer player) {
        if (player == null) {
            return;
        }
        // A null scheme or path throws inside the try and is swallowed, so the log tag is skipped
        // but player.start() still runs.
        try {
            if (mUri.getScheme().startsWith("http")){
                PlayVideoLog.getInstance().setLocalOrNet("net");
            }
            else if (mUri.getPath().contains(StoragePaths.getDirPath(7))){
                PlayVideoLog.getInstance().setLocalOrNet("cache");
            }else {
                PlayVideoLog.getInstance().setLocalOrNet("local");
            }
        } catch (Exception e) {

        }
        player.start();
        // Size may still be 0 before decoding. onMeasure then keeps the default size until
        // onVideoSizeChanged reports real dimensions.
        mVideoWidth = player.getVideoWidth();
        mVideoHeight = player.getVideoHeight();
        if (mTextureView != null) {
            mTextureView.requestLayout();
        }
    }

    public PostMvPlayer(Context context) {
        this(context, null);
    }

    public PostMvPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here; the quality always starts as MP4.
     */
    public PostMvPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mQuality = QUALITYTYPE_HIGH;
    }

    /**
     * Returns null until init has created the controller.
     */
    public ImageView getThumbHolder() {
        if (mController != null) {
            return mController.getThumbView();
        }
        return null;
    }

    /**
     * Replaces any earlier texture view with a new one; if the controller or its surface container
     * is missing, the view is never attached, its surface never becomes available, and nothing
     * plays.
     */
    private void createTextureView() {
        clearTextureContainer();
        mTextureView = new CacheTextureView(mContext);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        mTextureView.setLayoutParams(layoutParams);
        if (mController != null && mController.getSurfaceContainer() != null) {
            mController.getSurfaceContainer().addView(mTextureView, layoutParams);
        }
        mTextureView.setSurfaceTextureListener(mSurfaceListener);
    }

    /**
     * Touch and trackball events return false so they pass to the controller's views; onMeasure
     * fits the view to the video's aspect ratio.
     */
    private class CacheTextureView extends TextureView {
        public CacheTextureView(Context context) {
            super(context);
        }

        public CacheTextureView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public CacheTextureView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            return false;
        }

        // 按视频宽高比缩放显示区域
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Example: a 1080x1080 view (ratio 1.0) with a 1920x1080 video (about 1.78) takes the
            // last branch, giving 1080 by about 608; a 1080x600 view (1.8) takes the middle
            // branch, giving about 1067 by 600.
            if (mVideoWidth == 0 || mVideoHeight == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            float viewRatio = width * 1.0f / height;
            float videoRatio = mVideoWidth * 1.0f / mVideoHeight;
            if (Float.compare(viewRatio, videoRatio) == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else if (Float.compare(viewRatio, videoRatio) > 0) {
                setMeasuredDimension(Math.round(height * videoRatio), height);
            } else {
                setMeasuredDimension(width, Math.round(width / videoRatio));
            }
        }
    }

    /**
     * http URIs and paths under the base SD files path play at once; any other local path without
     * storage permission first shows a confirm dialog and then requests permission, and a denial
     * shows ERROR and passes isPermanent to mStorageDeniedListener.
     */
    private void checkPermissionAndPlay() {
        if (mUri == null || mSurface == null) {
            return;
        }
        if (!PermissionUtils2.hasStoragePermissionsGranted() && !mUri.toString().startsWith("http")) {
            if (!mUri.toString().contains(StoragePaths.getBaseSDFilesPath())) {
                final ConfirmDialog dialog = new ConfirmDialog(mContext, false);
                dialog.show();
                dialog.setListener(new ConfirmDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        PermissionUtils2.requestStoragePermission(new PermissionUtils2.PermissionListener() {
                            @Override
                            public void onDenied(List<String> permissionsDenied, boolean isPermanent) {
                                if (mController != null) {
                                    mController.onPlayStateChanged(PlayState.ERROR);
                                }
                                if (mStorageDeniedListener != null) {
                                    mStorageDeniedListener.onStorageDenied(isPermanent);
                                }
                            }

                            @Override
                            public void onGranted(List<String> permissionsGranted, boolean isSystemDialogShow) {
                                realPlayVideo();
                            }
                        });
                    }
                });

            } else {
                realPlayVideo();
            }
        } else {
            realPlayVideo();
        }
    }

    /**
     * Fire-and-forget GET; the reply's msg field and any error are only logged, and playback state
     * does not change.
     */
    private void reportIncomplete(RequestUrl url) {
        DuoHttpRequestFactory.newJsonRequest().asyncGet(url, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {
            }

            @Override
            public void onRemoteResult(JSONObject json) {
                try {
                    String msg = JsonUtils.getJsonString(json, "msg");
                    Logger.d(Tag, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                Logger.d(Tag, "请求出错");
            }
        });
    }

    /**
     * Clears position, duration and source flags so the next video starts from 0; stop calls it
     * after tearing down the surface.
     */
    private void resetState() {
        mPosition = 0;
        mStarted = false;
        mDuration = 0;
        mLastPosition = 0;
        mIsCacheSource = false;
    }

    /**
     * Requires URI and surface; it starts the progress timer, binds both to the player, seeks to
     * the saved mPosition before starting, and marks playback as begun.
     */
    private void realPlayVideo() {
        if (mUri == null || mSurface == null) {
            return;
        }

        // mController is used without a null check, so init must have run before a surface can
        // reach here.
        if (!mForceReload) {
            mController.showAd();
        }
        PlayVideoLog.getInstance().setPlayerType("post_melnodex");

        Logger.d(Tag, "realPlayVideo");
        SystemVideoPlayer player = getPlayer();
        if (player != null) {
            mTimer.start(mTimerInterval);
            player.setSurface(mSurface);
            player.setVideoUri(mUri);
            if (mPosition != 0) {
                player.seekTo(mPosition);
            }
            startPlayback(player);
            mPlayStatus = 0;
        }
    }

    /**
     * 两次rid不同，说明重新加载了其他视频，需要重置状态.
     */
    protected void updateRetryCount() {
        if (mBean != null) {
            if (mLastRid != mBean.mRid) {
                mLastRid = mBean.mRid;
                mRetryCount = 0;
            } else {
                mRetryCount++;
            }
        }
    }

    /**
     * Removes every view in the controller's surface container, not only the texture view this
     * class added.
     */
    public void clearTextureContainer() {
        if (mController != null && mController.getSurfaceContainer() != null) {
            mController.getSurfaceContainer().removeAllViews();
        }
    }

    /**
     * Looks up the cache by the bean's download URL; mBean must be non-null.
     */
    public boolean hasCachedFile() {
        return VideoCacheManager.getInstance().isCached(mBean.mDUrl);
    }

    protected boolean isMp4Quality() {
        return QUALITYTYPE_HIGH.equals(mQuality);
    }

    /**
     * Order matters: the old player is resumed, its reference dropped, the URI requested, and the
     * CacheListener re-registered for this URL, with unregister first so a repeated call does not
     * register twice. An empty bean or URL shows a toast and leaves the player untouched.
     */
    public void loadMVUrl() {
        AppLog.info(Tag, "loadMVUrl in, thread id:" + Thread.currentThread().getId());
        if (mBean == null || StringUtils.isEmpty(mBean.mDUrl)) {
            CustomToast.show("该视频无法播放");
            return;
        }
        // Dropping mPlayer makes getPlayer() build a fresh player with the listeners attached. The
        // result arrives later through mMvCacheListener. SystemVideoPlayer releases on resume().
        getPlayer().resume();
        mIsCacheSource = false;
        mPreparing = true;
        mPlayer = null;
        mPlayStatus = 0;
        VideoCacheManager.getInstance().getPlayUri(mBean, mQuality);
        VideoCacheManager.getInstance().unregisterListener(this);
        VideoCacheManager.getInstance().registerListener(this, mBean.mDUrl);
    }

    /**
     * Stops the timer and playback, detaches the message listener and sets mDestroyed so pending
     * callbacks return early, then reports the play log, unregisters from VideoCacheManager and
     * evicts this URL's cache; mBean must be non-null.
     */
    public void destroy2() {
        if (mTimer != null) {
            mTimer.stop();
        }
        stop();
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MVCACHE, mMvCacheListener);
        mDestroyed = true;
        mStorageDeniedListener = null;
        Logger.d(Tag, "onDestroy");
        PlayVideoLog.getInstance().report();
        VideoCacheManager.getInstance().unregisterListener(this);
        VideoCacheManager.getInstance().evictCache(mBean.mDUrl);
    }

    /**
     * Same as destroy2 plus the controller's own teardown.
     */
    public void destroyAndRelease() {
        destroy2();
        if (mController != null) {
            mController.onDestroy();
        }
    }

    /**
     * Stops polling and listening, saves a positive position unless the player is in state 2,
     * pauses if playing and pauses the ad.
     */
    public void onFragmentPause() {
        Logger.d(Tag, "fragment pasue");

        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MVCACHE, mMvCacheListener);
        if (mTimer != null) {
            mTimer.stop();

        }
        SystemVideoPlayer player = getPlayer();
        // A position of 0 is not saved, so an earlier resume point survives a pause before
        // playback has begun.
        if (player != null && player.getState() != 2) {
            int p = player.getCurrentPosition();
            if (p > 0) {
                mPosition = p;
            }
        }
        // 当前MVFrag不显示时， 暂停播放
        if (isPlaying()) {
            pause();
            mController.setStartVisible(true);
        }
        if (mController != null) {
            mController.pauseAd();
        }
    }

    /**
     * Re-attaches the cache listener and restarts the timer, then calls pause() only when the
     * shared video controller is not playing; since pause() continues playback when not in state
     * 4, this works as a toggle.
     */
    public void onFragmentResume() {
        Logger.d(Tag, "fragment resume");
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MVCACHE, mMvCacheListener);
        if (mTimer != null) {
            mTimer.start(mTimerInterval);

        }
        // 其他视频播放器未在播放时，切换本播放器的播放状态
        if (getPlayer() != null && !PlayerManager.getVideoController().isPlaying()) {
            pause();
            mController.setStartVisible(false);
        }
        if (mController != null) {
            mController.resumeAd();
        }
    }

    /**
     * Toggles: state 4 pauses, and any other state goes through stop().
     */
    @Override
    public void pause() {
        SystemVideoPlayer player = getPlayer();
        if (player.getState() == 4) {
            player.pause();
        } else {
            // SystemVideoPlayer plays on from a pause with stop().
            player.stop();
        }
    }

    /**
     * Prepares a fresh play log for the current bean, clears mDestroyed so callbacks are handled
     * again, and re-attaches the listener before loading.
     */
    public void reloadMv() {
        PlayVideoLog.getInstance().reset();
        PlayVideoLog.getInstance().setCommentBean(mBean);
        mDestroyed = false;
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MVCACHE, mMvCacheListener);
        loadMVUrl();
    }

    /**
     * On the first call mController is still null, so applyBean has no effect; it resets
     * controller views only when init runs again on an instance that already has a controller.
     */
    public void init(Activity act, CommonBean mvBean) {
        mBean = mvBean;
        applyBean(mvBean);
        if (mController == null) {
            mController = new PostVideoController(act, this);
            addView(mController.getPlugin(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void reload() {
        Logger.d(Tag, "retryPlay");
        mPosition = 0;
        mForceReload = true;
        loadMVUrl();
    }

    /**
     * Runs on each timer tick and from onStarted; it pauses this player when the shared video
     * controller is playing, then records the position and posts position and duration to the
     * controller through MessageManager.
     */
    void updateProgress() {
        if (mDestroyed) {
            return;
        }
        final SystemVideoPlayer player = getPlayer();
        if (PlayerManager.getVideoController().isPlaying()) {
            player.pause();
        }
        if (player.isPlaying()) {
            mLastPosition = player.getCurrentPosition();
            // Example: at 2500 ms the count resets, so a later error starts a fresh set of three
            // retries; at 1500 ms it is kept.
            if (mLastPosition > 2000) {
                // 播放超过2秒后，重置缓冲次数
                mRetryCount = 0;
            }
            if (mController != null) {
                MessageManager.getInstance().post(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        mController.onPlayPositionUpdate(mLastPosition);
                        mController.setDuration(player.getDuration());
                    }
                });
            }
        }
    }

    /**
     * Example: rid 12 gives "<dir 7>/12-0.download"; returns that file's length, or 0 if it does
     * not exist.
     */
    public long getCacheFileSize() {
        String filePath = StoragePaths.getDirPath(7) + File.separator + mBean.mRid + "-0.download";
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                return file.length();
            }
        }
        return 0;
    }

    /**
     * Uses the same state 4 that onStarted reports as PLAYING.
     */
    @Override
    public boolean isPlaying() {
        return getPlayer().getState() == 4;
    }

    @Override
    public int getDuration() {
        return getPlayer().getDuration();
    }

    @Override
    public int getPlayProgress() {
        return getPlayer().getCurrentPosition();
    }

    /**
     * Updates first, and if the view has been destroyed it stops the timer so ticks end.
     */
    @Override
    public void onTimer() {
        updateProgress();
        if (mDestroyed) {
            Logger.d(Tag, "onTimer, Frg has destroyed, return");
            mTimer.stop();
        }
    }

    /**
     * @param progress 需要播放到的位置
     * @return 是否跳到了缓冲范围以外
     */
    @Override
    public boolean seekTo(int progress) {
        SystemVideoPlayer player = getPlayer();
        if (player != null) {
            int duration = player.getDuration();
            int bufPerc = mBufferPercent;
            // With duration 0 a positive progress gives Infinity, which casts to Integer.MAX_VALUE
            // and returns false, while progress 0 gives NaN, which casts to 0 and seeks to 0.
            int seekPerc = (int) (progress * 1.0f / duration * 100);
            Logger.d(Tag, "changeProgress, bufPercent:" + bufPerc + ", playPercent:" + seekPerc);
            if (seekPerc >= 100) {
                return false;
            }
            // 已经加载并缓存的部分
            if (seekPerc <= bufPerc) {
                // Negative targets are clamped to 0.
                int startpos = progress < 0 ? 0 : progress;

                Logger.e("SeekTo", "track seeTo::" + progress);

                player.seekTo(startpos);
                player.start();

                return false;
            } else {
                // 加载部分以外
                if (progress > duration) {
                    progress = duration;
                }
                mLastPosition = progress;
                player.seekTo(progress);
                player.start();
                Logger.d("SeekTo", "at buffer outter:" + seekPerc + ">" + bufPerc + ",but <" + duration);
                // Jumping past the buffered part means the data must stream again, so the source
                // is no longer treated as cache.
                mIsCacheSource = false;
                if (mController != null) {
                    mController.onPlayStateChanged(PlayState.BUFFERING);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Exposes the same listener getPlayer attaches, so other code can send events through this
     * class's handling.
     */
    public BaseVideoPlayer.VideoPlayerListener getPlayListener() {
        return mPlayListener;
    }

    public interface StorageDeniedListener {
        void onStorageDenied(boolean alwaysDenied);
    }

    public void setStorageDeniedListener(StorageDeniedListener listener) {
        mStorageDeniedListener = listener;
    }

    /**
     * Synchronized lazy creation: after loadMVUrl drops the player, the next call builds a new one
     * with the listener, the seek listener and the context set, so every caller gets a configured
     * instance.
     */
    public synchronized SystemVideoPlayer getPlayer() {
        if (mPlayer == null) {
            Logger.d(Tag, "create new media player");
            mPlayer = SystemVideoPlayer.create();
            mPlayer.setListener(mPlayListener);
            mPlayer.setOnSeekCompleteListener(mSeekListener);
            mPlayer.setContext(mContext);
        }
        return mPlayer;
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        Logger.d(Tag, "onBufferingUpdate--" + percentsAvailable);
        if (mController != null) {
            mController.onBufferingUpdate(percentsAvailable);
        }
        mBufferPercent = percentsAvailable;
    }

    /**
     * Shows the bean's duration with zero progress and buffer and makes the thumbnail visible; it
     * does nothing without a bean or a controller.
     */
    public void applyBean(CommonBean bean) {
        if (bean != null) {
            if (mController != null) {
                mController.setDuration(bean.mDuration);
                mController.onBufferingUpdate(0);
                mController.onPlayPositionUpdate(0);
                if (mController.getThumbView() != null){
                    mController.getThumbView().setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Always false.
     */
    @Override
    public boolean isPrepared() {
        return false;
    }

    /**
     * Starts a fresh play log and loads without the ad.
     */
    @Override
    public void start() {
        mForceReload = true;
        PlayVideoLog.getInstance().reset();
        loadMVUrl();
    }

    @Override
    public void reset() {

    }

    /**
     * Resumes the player, then clears the surface and URI so realPlayVideo cannot run until a new
     * callback and surface arrive; it also removes the texture views and resets position state.
     */
    @Override
    public void stop() {
        Logger.d(Tag, "Stop play mv");
        getPlayer().resume();
        mSurface = null;
        mUri = null;
        clearTextureContainer();
        resetState();
    }

    @Override
    public void release() {

    }

    @Override
    public void destroy() {

    }

    private boolean mPendingFlag = false;
    private long mStartTime = 0;
}
