/*
 * Implements push-to-talk voice input on top of the AAIClient speech recognizer. Pressing the
 * audio button checks the microphone permission and, if needed, fetches temporary credentials from
 * the server, which then build the client; recording starts on a worker thread, and releasing the
 * button cancels it. Partial and final texts are stored by sequence number in resMap, joined and
 * capped at 36 characters, and sent to the host through AudioRecordListener, which can also veto a
 * start and handles the clear and send clicks. Callbacks share the flags mPressed, isRequesting
 * and isRecording, plus mCurrentAudioStatus, which sets the tip text and the wave rings. initData
 * must run after initView, because it attaches listeners to the views that initView looks up.
 */
package com.melnodex.oldboy.live.roomutil.frg;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.permission.PermissionDialog;
import com.melnodex.common.ui.view.CommonDialog;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.data.bean.TempCredentialsBean;
import com.melnodex.oldboy.media.playback.MediaManager;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.base.BaseFragmentV2;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.tencent.aai.AAIClient;
import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.auth.AbsCredentialProvider;
import com.tencent.aai.auth.LocalCredentialProvider;
import com.tencent.aai.config.ClientConfiguration;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ServerException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.listener.AudioRecognizeTimeoutListener;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;
import com.tencent.aai.model.type.AudioRecognizeConfiguration;
import com.tencent.aai.model.type.AudioRecognizeTemplate;
import com.tencent.aai.model.type.EngineModelType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class VoiceInputFrg extends BaseFragmentV2 implements View.OnClickListener {

    /**
     * True from ACTION_DOWN until cancelRecognise clears it. initVoiceRecognise reads it to resume
     * recording once credentials arrive, and onStartRecord reads it to cancel a request that began
     * after the finger was lifted.
     */
    private boolean mPressed;
    // 音频（录音）按钮
    private View mAudioBtn;

    // 音频发送状态：1->正常， 2->录音中， 3->取消发送
    private static final int AUDIO_STATUS_NORMAL = 1;
    private static final int AUDIO_STATUS_RECORDING = 2;
    private static final int AUDIO_STATUS_CANCEL = 3;
    /**
     * Drives the tip text. The delayed handler starts the second ring only while this is not
     * NORMAL, and a touch release is ignored while it is NORMAL.
     */
    private int mCurrentAudioStatus = AUDIO_STATUS_NORMAL;

    /**
     * Paired by index with mAnimationSet. Both elements are filled in initView, and
     * cancelWaveAnimation expects both to be set.
     */
    private View[] mAnimationViews = new View[2];
    private ConfirmDialog mPermissionDescDialog;

    /**
     * Touches are ignored until a listener is set. startRecord calls onRecognizeStart directly and
     * relies on the touch listener's null guard.
     */
    public void setAudioRecordListener(AudioRecordListener audioRecordListener) {
        mAudioRecordListener=audioRecordListener;
    }

    /**
     * What value for the Handler message that starts the second wave ring 1000 ms after the first.
     */
    private static final int MSG_AUDIO_PREPARED = 1;

    /**
     * Taken from the SDK request in onStartRecord and used to cancel that recognition. It stays 0
     * until the first recording starts.
     */
    private int mCurrentRequestId;
    /**
     * Set true by onStartRecord and false by onStopRecord. startRecord refuses a new start while
     * it is true, and cancelRecognise leaves it alone.
     */
    private boolean isRecording;
    private AudioRecordListener mAudioRecordListener;
    /**
     * Host contract. onRecognizeStart returning false vetoes the recording. onVoice2Text receives
     * the joined text, and onFailed reports credential or network errors.
     */
    public interface AudioRecordListener {
        //点击语音
        boolean onRecognizeStart();
        //将文字返回给UI显示
        void onVoice2Text(String text);
        //清空文字，
        void clearText();
        //发送文字
        void sendText();
        //开始语音识别失败，并描述原因
        void onFailed(String message);

    }

    private TextView mAudioTopTipTv;

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the fragment.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_AUDIO_PREPARED) {
                // 录音状态没有改变，显示第二层波纹动画
                if (mCurrentAudioStatus != AUDIO_STATUS_NORMAL) {
                    mAnimationViews[1].startAnimation(mAnimationSet[1]);
                }
            }
        }
    };

    /**
     * Stops both rings. It is called on release, on cancel and when the view is destroyed.
     */
    private void cancelWaveAnimation() {
        if (mAnimationViews != null) {
            for (View animationView : mAnimationViews) {
                animationView.clearAnimation();
            }
        }
    }
    /**
     * Staggers the rings: ring 0 starts now and ring 1 after 1000 ms, half of the 2000 ms cycle,
     * so the two pulses alternate.
     */
    private void showWaveAnimation() {
        mAnimationViews[0].startAnimation(mAnimationSet[0]);
        mHandler.sendEmptyMessageDelayed(MSG_AUDIO_PREPARED, 1000);
    }
    /**
     * Keyed by the seq number as a string, so a later result for the same seq replaces the earlier
     * text. A LinkedHashMap keeps the first-insertion order of each seq. Only the clear and send
     * clicks empty it, so text builds up across several recordings.
     */
    LinkedHashMap<String,String> resMap = new LinkedHashMap<String,String>();
    /**
     * Joins the values in insertion order, e.g. {"0":"ab","1":"cd"} gives "abcd". Above 36
     * characters it shows a toast, posts cancelRecognise to the UI thread and returns the first 36
     * characters; a 40-character result returns characters 0 to 35. The map keeps the full text,
     * so every later call is cut again.
     */
    private String buildMessage(Map<String,String> resMap){
        StringBuffer sb = new StringBuffer();
        Set<Map.Entry<String, String>> entries = resMap.entrySet();
        for(Map.Entry<String,String> entry : entries){
            sb.append(entry.getValue());
        }
        if (sb.length()>36){
            CustomToast.show("字数超出限制");

            getAct().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelRecognise();
                }
            });
            return sb.substring(0,36);
        }
        return sb.toString();
    }

    private float mStartRecordY;

    /**
     * The status is stored even after onDestroyView has nulled the views, so the touch and handler
     * logic stay consistent while only the text update is skipped. Values other than the three
     * constants leave the tip unchanged.
     */
    public void setCurrentStatus(int currentStatus) {
        mCurrentAudioStatus = currentStatus;
        if (mAudioBtn == null || mAudioTopTipTv == null) {
            return;
        }
        switch (currentStatus) {
            case AUDIO_STATUS_NORMAL:
                mAudioTopTipTv.setText("按住说话");
                mAudioTopTipTv.setTextColor(ContextCompat.getColor(getAct(), R.color.common_text_black_3_color));
                break;
            case AUDIO_STATUS_RECORDING:
                mAudioTopTipTv.setText("请说话");
                mAudioTopTipTv.setTextColor(ContextCompat.getColor(getAct(), R.color.common_text_black_3_color));
                break;
            case AUDIO_STATUS_CANCEL:
                mAudioTopTipTv.setText("松手取消发送");
                mAudioTopTipTv.setTextColor(ContextCompat.getColor(getAct(), R.color.theme_color));
                break;
        }
    }


    /**
     * One set per wave view, because each view runs its own copy.
     */
    private AnimationSet[] mAnimationSet = new AnimationSet[2];

    /**
     * Scales from 1x to 2.5x around the view centre while fading alpha from 1.0 to 0.1. Both
     * animations run for 2000 ms and repeat without end, and the set shares one interpolator
     * because of the true argument.
     */
    private AnimationSet initAnimationSet() {
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation animation = new ScaleAnimation(1,2.5f,1,2.5f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
        alphaAnimation.setDuration(2000);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        set.addAnimation(animation);
        set.addAnimation(alphaAnimation);
        return set;
    }


    /**
     * Returns the UI to idle and cancels the request from onStartRecord. resMap is kept so the
     * recognized text stays visible. isRecording is left for onStopRecord to clear.
     */
    private void cancelRecognise(){
        mPressed = false;
        MediaManager.getInstance().setVoiceRecording(false);
        setCurrentStatus(AUDIO_STATUS_NORMAL);
        cancelWaveAnimation();
        if (aaiClient != null) {
            aaiClient.cancelAudioRecognize(mCurrentRequestId);
        }
    }

    /**
     * Returns true only when RECORD_AUDIO is granted. Otherwise it shows the explanation dialog,
     * unless that dialog is already showing, and returns false, so this press never records.
     * Confirming the dialog requests the permission, and the user must press again after granting
     * it.
     */
    private boolean checkPermission() {
        if (!PermissionUtils2.hasPermissions(getAct(), Manifest.permission.RECORD_AUDIO)) {
            if (mPermissionDescDialog != null && mPermissionDescDialog.isShowing()) {
                return false;
            }
            mPermissionDescDialog = new ConfirmDialog(getAct(), false);
            mPermissionDescDialog.show();
            mPermissionDescDialog.showVoicePermission();
            mPermissionDescDialog.setListener(new ConfirmDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    PermissionUtils2.requestRecordAudio(new PermissionUtils2.PermissionListener() {
                        @Override
                        public void onGranted(List<String> permissionsGranted, boolean isAll) {
                        }
                        @Override
                        public void onDenied(List<String> permissionsDenied, boolean isNeverAsk) {
                            // A permanent denial can only be reversed in system settings, so the
                            // settings-guide dialog is shown; the toast appears on every denial.
                            if (isNeverAsk){
                                new PermissionDialog.PermissionDialogBuilder(getAct())
                                        .alwaysShowOtherOptions(false)
                                        .message("当前无法录制您的声音，请在设置应用权限中允许使用麦克风权限")
                                        .setPermissionType(4)
                                        .setCancelListener(new CommonDialog.DialogClickListener() {
                                            @Override
                                            public void onClick(CommonDialog dialog) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            }
                            CustomToast.show("请先给予录音权限才能使用此功能喔～");
                        }
                    });
                }
            });
            return false;
        } else {
            return true;
        }
    }

    /**
     * Null until initVoiceRecognise builds it successfully, and rebuilt each time fresh
     * credentials arrive.
     */
    AAIClient aaiClient;
    AbsCredentialProvider credentialProvider;


    /**
     * For each seq, slices carry partial text and segments carry the final text. Both write resMap
     * under that seq and push the rebuilt, capped text to the host.
     */
    final AudioRecognizeResultListener audioRecognizeResultlistener = new AudioRecognizeResultListener() {
        // Makes only the first non-empty slice of each segment log its arrival time.
        // onSegmentSuccess sets it back to true for the next segment.
        boolean dontHaveResult = true;
        @Override
        public void onSuccess(AudioRecognizeRequest audioRecognizeRequest, String result) {
            Logger.d(TAG, "识别结束, onSuccess..");
            Logger.d(TAG, String.format("识别结束, result = {%s}",
                    result));
            if (mAudioRecordListener != null){
                mAudioRecordListener.onVoice2Text(result);
            }
        }

        @Override
        public void onFailure(AudioRecognizeRequest request, ClientException clientException,
                              ServerException serverException, String response) {
            if (response != null) {
                Logger.d(TAG, "onFailure response.. :" + response);
            }
            if (clientException != null) {
                Logger.d(TAG, "onFailure..:" + clientException.toString());
            }
            if (serverException != null) {
                Logger.d(TAG, "onFailure..:" + serverException.toString());
            }
            if (clientException != null) {
                Logger.d(TAG, "识别状态：失败" + ",  " +
                        clientException.toString());
            } else if (serverException != null) {
                Logger.d(TAG, "识别状态：失败" + ",  " +
                        serverException.toString());

            }
            // Only logs and shows a toast. The status, rings and mPressed are not reset here.
            CustomToast.show("识别失败，请重试");
        }

        @Override
        public void onSegmentSuccess(AudioRecognizeRequest request, AudioRecognizeResult result,
                                     int seq) {
            dontHaveResult = true;
            Logger.d(TAG, "语音流on segment success");
            Logger.d(TAG, String.format ("语音流segment seq = {%s}, voiceid = {%s}, result = {%s},"
                            + "startTime = {%s},endTime = {%s}", seq, result.getVoiceId() + "",
                    result.getText(), result.getStartTime() + "", result.getEndTime() + ""));

            // The final segment text replaces the partial slice text stored under the same seq.
            resMap.put(String.valueOf(seq), result.getText());

            String msg = buildMessage(resMap);
            Logger.d(TAG,"语音流segment msg="+msg);
            if (mAudioRecordListener != null){
                mAudioRecordListener.onVoice2Text(msg);
            }
        }

        @Override
        public void onSliceSuccess(AudioRecognizeRequest request, AudioRecognizeResult result,
                                   int seq) {
            if (dontHaveResult && !TextUtils.isEmpty(result.getText())) {
                dontHaveResult = false;
                Date date = new Date();
                SimpleDateFormat simpleDateFormat =
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
                String dateString = simpleDateFormat.format(date);
                String log = String.format("voice flow order = %d, receive first response in %s," +
                                " result is = %s",
                        seq, dateString, result.getText());
                Logger.i(TAG, log);
            }

            Logger.d(TAG, "分片on slice success..");
            Logger.d(TAG, String.format ("分片slice seq = {%s}, voiceid = {%s}, result = {%s},"
                            + "startTime = {%s},endTime = {$s}", seq + "", result.getVoiceId() + "",
                    result.getText(), result.getStartTime() + "", result.getEndTime() + ""));

            // Partial results update the shown text as the user speaks, and each update passes
            // through the cap in buildMessage.
            resMap.put(String.valueOf(seq), result.getText());
            String msg = buildMessage(resMap);
            Logger.d(TAG,"分片slice msg="+msg);
            if (mAudioRecordListener != null){
                mAudioRecordListener.onVoice2Text(msg);
            }
        }

    };
    final AudioRecognizeStateListener audioRecognizeStateListener = new AudioRecognizeStateListener() {
        @Override
        public void onStartRecord(AudioRecognizeRequest request) {
            // cancelRecognise needs this id. A release before this callback cancels the previous
            // id instead, which is why the check below exists.
            mCurrentRequestId = request.getRequestId();//获取到id,标识本次requestid;
            isRecording = true;
            // 按钮已松开，取消本次识别
            if (!mPressed && aaiClient != null) {
                aaiClient.cancelAudioRecognize(mCurrentRequestId);
            }
            Logger.d(TAG, "onStartRecord..");
        }

        @Override
        public void onVoiceFlowStart(AudioRecognizeRequest request, int seq) {
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            String dateString = simpleDateFormat.format(date);
            String log = String.format("voice flow order = %d, start in %s", seq, dateString);
            Logger.i(TAG, log);
            Logger.d(TAG, String.format("onVoiceFlowStart.. seq = {%s}", seq));
        }

        @Override
        public void onVoiceFlowFinish(AudioRecognizeRequest request, int seq) {
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            String dateString = simpleDateFormat.format(date);
            String log = String.format("voice flow order = %d, stop in %s", seq, dateString);
            Logger.i(TAG, log);
            Logger.d(TAG, String.format("onVoiceFlowFinish.. seq = {%s}", seq));
        }

        @Override
        public void onVoiceFlowStartRecognize(AudioRecognizeRequest request, int seq) {
            Logger.d(TAG, String.format("onVoiceFlowStartRecognize.. seq = {%s}", seq));
        }

        @Override
        public void onVoiceFlowFinishRecognize(AudioRecognizeRequest request, int seq) {

            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            String dateString = simpleDateFormat.format(date);
            String log = String.format("voice flow order = %d, recognize finish in %s",
                    seq, dateString);
            Logger.i(TAG, log);
            Logger.d(TAG, String.format("onVoiceFlowFinishRecognize.. seq = {%s}",
                    seq));
        }

        @Override
        public void onStopRecord(AudioRecognizeRequest request) {
            Logger.d(TAG, "onStopRecord..");
            // Allows startRecord to accept the next press.
            isRecording = false;
        }

        @Override
        public void onVoiceVolume(AudioRecognizeRequest request, int volume) {
            Logger.d(TAG, "onVoiceVolume.." + volume);
        }

        // Raw PCM frames are not used by this fragment.
        @Override
        public void onNextAudioData(final short[] audioDatas, final int readLen) {
        }
    };

    /**
     * Both timeouts are only logged. The silence limits themselves are set in startRecord's
     * configuration.
     */
    final AudioRecognizeTimeoutListener audioRecognizeTimeoutListener = new AudioRecognizeTimeoutListener() {
        @Override
        public void onFirstVoiceFlowTimeout(AudioRecognizeRequest request) {
            Logger.d(TAG, getString(R.string.start_voice_timeout));
        }

        @Override
        public void onNextVoiceFlowTimeout(AudioRecognizeRequest request) {
            Logger.d(TAG, getString(R.string.end_voice_timeout));
        }
    };

    /**
     * Checks run in order: a fetch already in flight, no credentials, expired credentials, no
     * client, the host's veto, then an active recording. The first three trigger or await a fetch and rely on
     * initVoiceRecognise resuming via mPressed.
     */
    private void startRecord() {
        if (isRequesting){
            return;
        }
        if (mTempCredentialsBean == null) {
            if(!isRequesting){
                initData();
            }
            return;
        }
        // expiredTime is in seconds, so it is multiplied by 1000L as a long before comparing with
        // milliseconds, e.g. 100 becomes 100000. Expired credentials are fetched again, and
        // initVoiceRecognise resumes recording if the button is still held.
        if (System.currentTimeMillis() >= mTempCredentialsBean.expiredTime*1000L) {
            initData();
            return;
        }
        if (aaiClient == null) {
            CustomToast.show("语音初始化失败，请稍后重试");
            return;
        }
        // Placed after the credential and client checks, so the host is asked only when a
        // recording can really start.
        if(!mAudioRecordListener.onRecognizeStart()){//由外部决定是否开始识别
            return;
        }
        if (isRecording) {
            CustomToast.show("请先停止上一次识别");
            return;
        }
        // The UI switches to recording before the worker thread starts, so a quick release still
        // finds a non-NORMAL status and runs cancelRecognise.
        MediaManager.getInstance().setVoiceRecording(true);
        setCurrentStatus(AUDIO_STATUS_RECORDING);
        showWaveAnimation();

        if (aaiClient != null) {
            // Cancels any task still registered under the last request id before a new one is
            // started. The return value is only logged.
            boolean taskExist = aaiClient.cancelAudioRecognize(mCurrentRequestId);
            Logger.d(TAG, "taskExist=" + taskExist);
        }
        Logger.d(TAG, "the start button has clicked..");

        final AudioRecognizeRequest audioRecognizeRequest = new AudioRecognizeRequest.Builder()
                .pcmAudioDataSource(new AudioRecordDataSource(false))
                .template(new AudioRecognizeTemplate(EngineModelType.EngineModelType16K.getType(),
                        0))
                .setFilterDirty(0)  // 0 ：默认状态 不过滤脏词 1：过滤脏词
                .setFilterModal(0) // 0 ：默认状态 不过滤语气词  1：过滤部分语气词 2:严格过滤
                .setFilterPunc(0) // 0 ：默认状态 不过滤标点符号 1：过滤句末标点 2：过滤所有标点
                .setConvert_num_mode(1) //1：默认状态 根据场景智能转换为阿拉伯数字   0：全部转为中文数字
                .setNeedvad(1)  //0：关闭 vad，1：默认状态 开启 vad
                .build();

        // 配置AudioRecognizeConfiguration类
        final AudioRecognizeConfiguration audioRecognizeConfiguration = new AudioRecognizeConfiguration.Builder()
                .setSilentDetectTimeOut(true) //设置是否检测静音超时
                .audioFlowSilenceTimeOut(5000) // 设置语音流等待超时时长
                .minAudioFlowSilenceTime(2000) // 语音流识别时的尾部静音检测时长
                .minVolumeCallbackTime(80) // 设置音量大小回调时间
                .build();
        // 在子线程中调用startAudioRecognize启动识别
        new Thread(new Runnable() {
            // startAudioRecognize is started on its own thread, and aaiClient must already be set.
            // startRecord returns earlier if a failed AAIClient construction left it null.
            @Override
            public void run() {
                aaiClient.startAudioRecognize(audioRecognizeRequest, audioRecognizeResultlistener, audioRecognizeStateListener,
                        audioRecognizeTimeoutListener, audioRecognizeConfiguration);
            }
        }).start();


    }


    private TextView mTvClear;
    private TextView mTvSend;
    /**
     * Null until the first successful fetch and replaced on each refetch. expiredTime is in
     * seconds.
     */
    private TempCredentialsBean mTempCredentialsBean;
    /**
     * Finds the views used by the touch and status logic. The wave views and their sets are stored
     * under matching indexes.
     */
    private void initView(View root) {
        mAudioBtn = root.findViewById(R.id.audio_btn);
        mAudioTopTipTv = root.findViewById(R.id.audio_top_tip_tv);
        mTvClear = root.findViewById(R.id.tv_clear);
        mTvSend = root.findViewById(R.id.tv_send);
        root.findViewById(R.id.rl_voice_input).setOnClickListener(this);

        View audioWaveView1 = root.findViewById(R.id.audio_wave_view1);
        View audioWaveView2 = root.findViewById(R.id.audio_wave_view2);
        // Runs here because the tip view only now exists; earlier calls only stored the status.
        setCurrentStatus(AUDIO_STATUS_NORMAL);
        mAnimationSet[0] = initAnimationSet();
        mAnimationSet[1] = initAnimationSet();

        mAnimationViews[0] = audioWaveView1;
        mAnimationViews[1] = audioWaveView2;
    }

    /**
     * True from the start of initData until the result or error callback. startRecord returns at
     * once while it is true, and a press held during the fetch is resumed only through mPressed in
     * initVoiceRecognise.
     */
    private boolean isRequesting; //临时密钥是否正在请求中
    /**
     * Counts refetches made because the fetched credentials were already expired. It is only ever
     * incremented, so after three such refetches in the fragment's lifetime, initialization gives
     * up with a toast.
     */
    private int mRetryCount;  //重试次数
    @Override
    protected int getLayoutId() {
        return R.layout.frg_voice_input;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // rootView comes from the base class. The overload with a View does the lookups.
        initView(rootView);
    }

    @Override
    protected boolean isEventBus() {
        return false;
    }


    /**
     * Runs after credentials are parsed. Credentials that are already expired trigger up to three
     * refetches. Otherwise it builds the client from the temporary id, key and token. If the
     * constructor throws ClientException, aaiClient keeps its previous value, null on the first
     * run, and startRecord then shows its failure toast.
     */
    private void initVoiceRecognise(){
        //先判断时间是否过期
        if (System.currentTimeMillis() > mTempCredentialsBean.expiredTime*1000L) {
            if (mRetryCount >=3){
                CustomToast.show("语音初始化失败，请稍后重试");
                return;
            }
            mRetryCount++;
            initData();//重来。
            return;
        }
        TempCredentialsBean.CredentialsDTO credentials = mTempCredentialsBean.credentials;
        String secretId=credentials.tmpSecretId;
        String secretKey=credentials.tmpSecretKey;
        String token=credentials.token;
        int projectId=0;
        int appId = 0; // 腾讯云 AppID
        // 将appid、projectId、secretId和secretKey等信息传入AAIClient中，识别结果从它的监听器中返回；
        Logger.d(TAG, String.format ("config : appid={%d}, projectId={%d}, secretId={%s}",
                appId, projectId, secretId));
        credentialProvider = new LocalCredentialProvider(secretKey);
        // These are static settings, so they limit the whole process to one recognition and one
        // slice at a time.
        ClientConfiguration.setMaxAudioRecognizeConcurrentNumber(1);
        ClientConfiguration.setMaxRecognizeSliceConcurrentNumber(1);
        try {
             aaiClient = new AAIClient(getAct(), appId, projectId, secretId, secretKey, token,
                    credentialProvider);

        } catch (ClientException e) {
            e.printStackTrace();
            Logger.d(TAG, e.toString());
        }
        if (mPressed){//仍按住按钮，开始录音
            startRecord();
        }
    }
    @Override
    protected void initData() {
        // 请求临时密钥
        isRequesting=true;
        RequestUrl url = NetworkApi.getTempApiKey();
        JSONObject requestJsonBean = new JSONObject();

        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(url, requestJsonBean,
                new NetworkListeners.RemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteResult(JSONObject jsonObject) {
                        isRequesting=false;
                        Logger.d(TAG, "temp credentials result received: " + (jsonObject != null));

                        // A result that arrives after the fragment is detached or removed is
                        // discarded, and the host gets onFailed.
                        if (jsonObject == null || isDetached() || !isAdded()) {
                            CustomToast.show("初始化失败，请重试");
                            if (mAudioRecordListener != null) {
                                mAudioRecordListener.onFailed("临时证书获取失败");
                            }
                            return;
                        }

                        mTempCredentialsBean = JsonUtils2.parseJson(jsonObject.toString(), TempCredentialsBean.class);
                        // A parse failure or missing credentials block reports onFailed without a
                        // toast, and aaiClient stays unchanged.
                        if (mTempCredentialsBean == null || mTempCredentialsBean.credentials == null) {
                            if (mAudioRecordListener != null) {
                                mAudioRecordListener.onFailed("临时证书获取失败");
                            }
                            return;
                        }
                        initVoiceRecognise();
                    }

                    @Override
                    public void onRemoteStart() {

                    }
                }, new NetworkListeners.ErrorListener() {
                    @Override
                    public void onError(HttpError httpError) {
                        // Clearing the flag lets the next press start a new fetch.
                        isRequesting = false;
                        CustomToast.show(httpError.message);
                        if (mAudioRecordListener != null) {
                            mAudioRecordListener.onFailed(httpError.message);
                        }
                    }

                });

        mTvClear.setOnClickListener(this);
        mTvSend.setOnClickListener(this);

        mAudioBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without a host listener, touches are passed through untouched.
                if (mAudioRecordListener == null){
                    return false;
                }
                if (!checkPermission()) {
                    Logger.i(TAG, "audio record checkPermission failed");
                    return false;
                }
                int action = event.getAction();
                switch (action) {
                    // Sets mPressed before startRecord, so a start deferred until the credentials
                    // arrive can see that the button is still held.
                    case MotionEvent.ACTION_DOWN://按下开始录音
                        mStartRecordY = event.getY();
                        mPressed = true;
                        startRecord();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // An UP or CANCEL while the status is still NORMAL returns without calling
                        // cancelRecognise.
                        if (mCurrentAudioStatus == AUDIO_STATUS_NORMAL) {
                            return false;
                        }
                        cancelRecognise();
                        break;
                }
                // Always returns false, so the view's own touch handling still runs.
                return false;
            }
        });

    }


    /**
     * Both buttons empty resMap so the next recognition starts from empty text. Clear then asks
     * the host to clear its text, and send asks it to send.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_clear) {
            resMap.clear();
            if (mAudioRecordListener != null){
                mAudioRecordListener.clearText();
            }

        } else if (id == R.id.tv_send) {
            resMap.clear();
            if (mAudioRecordListener != null){
                mAudioRecordListener.sendText();
            }

        }
    }

    /**
     * Nulling the views makes setCurrentStatus skip text updates from recognition callbacks that
     * arrive later. The rings are stopped so no animation keeps running on destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAudioBtn = null;
        mAudioTopTipTv = null;
        cancelWaveAnimation();
    }
}
