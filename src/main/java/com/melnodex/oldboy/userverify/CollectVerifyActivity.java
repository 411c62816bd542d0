/*
 * Shows a spinning indicator while a captured face image is saved to a file and uploaded. It then
 * sends the image with the name and id number for real-name verification and shows the result.
 * onCreate binds the views and starts the spinner, then readIntent takes the image from
 * IntentUtil, writes it to face.jpg and uploads it. The upload listener calls submitVerify whether
 * the upload finishes or fails. A failed reply sets retryAction, which onRetry reads to choose
 * between finishing, restarting face capture or resubmitting. The animator is shared by both
 * result callbacks and onStop, which all stop it through cancelAnimation.
 */
package com.melnodex.oldboy.userverify;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.idl.face.platform.ui.BaseActivity;
import com.baidu.idl.face.platform.ui.utils.IntentUtil;
import com.melnodex.common.util.ImageUtils;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.DismissEvent3;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.network.BCSUpload;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.view.user.EditUserInfoActivity;
import com.melnodex.ui.utils.ImageSaver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CollectVerifyActivity extends BaseActivity {

    private static final String TAG = CollectVerifyActivity.class.getSimpleName();

    // Retry button actions: go back to the id card input, or collect the face again
    private static final int CODE_FINISH = 2000;
    private static final int CODE_RETRY_LIVENESS = 2001;

    private ImageView loadingImage;
    private TextView verifyingText;
    private Button retryButton;

    private TextView netErrorText;
    private TextView checkNetText;
    private Button returnHomeButton;

    private String username;
    private String idNumber;
    /**
     * Either 0 or 1, copied from the intent; it picks whether base64Img comes from IntentUtil's
     * plain or secondary image.
     */
    private int secType;
    private String base64Img;
    /**
     * Upload address computed before the upload starts and sent as image_url, so it is filled even
     * when the upload later fails.
     */
    private String imageUrl;

    private ObjectAnimator rotationAnimator;

    /**
     * Stays 0 until a failed submit sets one of the CODE_ values; while it is 0, onRetry resubmits
     * the same image.
     */
    private int retryAction = 0;

    /**
     * Stops the endless rotation from startRotation; it is called from both result callbacks and
     * from onStop.
     */
    private void cancelAnimation() {
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
            rotationAnimator.end();
        }
    }

    /**
     * Posts the name, id number, base64 image and upload address as one encrypted JSON body; the
     * callbacks replace the spinner with a success or failure state. An exception from put is
     * swallowed, so the request goes out with whatever fields were set before it.
     */
    private void submitVerify(String base64Img) {
        RequestUrl request = NetworkApi.realNameVerify();
        JSONObject json = new JSONObject();
        try {
            json.put("real_name", username);
            json.put("id_card_number", idNumber);
            json.put("image", base64Img);
            json.put("image_url", imageUrl);
        } catch (Exception ignore) {

        }

        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(request, json, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject content) {
                // On success the user is marked as streamer and verified in UserManager, and only
                // the return-home button is left, which ends the flow through onReturnHome.
                cancelAnimation();

                loadingImage.setImageResource(R.mipmap.icon_mask_success);
                netErrorText.setText("验证成功");

                verifyingText.setVisibility(View.GONE);
                netErrorText.setVisibility(View.VISIBLE);
                returnHomeButton.setVisibility(View.VISIBLE);
                UserManager.getInstance().setStreamer(1);
                UserManager.getInstance().setVerified(1);
                AnalyticsManager.Ins_Analytics.sendEvent("register_streamer_success");
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                cancelAnimation();

                // The icon depends on connectivity at the moment of the error, not on the error
                // itself. With no network the check-network hint shows; error.message still ends
                // up in netErrorText either way, because it is set again below.
                if(!NetworkUtils.isNetworkAvailable(CollectVerifyActivity.this)){
                    checkNetText.setVisibility(View.VISIBLE);
                    loadingImage.setImageResource(R.mipmap.icon_verify_network);
                }else{
                    checkNetText.setVisibility(View.GONE);
                    loadingImage.setImageResource(R.mipmap.icon_verify_fail);
                    netErrorText.setText(error.message);
                }
                // Status 121 or 116 makes retry finish this screen, which lands back on the
                // still-open IdCardInputActivity. Any other status makes retry start a fresh face
                // capture.
                if (error.status == 121 || error.status == 116) {
                    retryAction = CODE_FINISH;
                    retryButton.setText("重新输入身份信息");
                } else {
                    retryAction = CODE_RETRY_LIVENESS;
                    retryButton.setText("重新采集");
                }
                retryButton.setVisibility(View.VISIBLE);
                verifyingText.setVisibility(View.GONE);
                netErrorText.setText(error.message);
                netErrorText.setVisibility(View.VISIBLE);
                returnHomeButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reads the name and id number passed on by FaceLivenessExpActivity and the image it left in
     * IntentUtil, then saves and uploads that image. A secType other than 0 or 1 leaves base64Img
     * null. With no intent nothing is uploaded or submitted, and the spinner keeps turning.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            username = intent.getStringExtra(IdCardInputActivity.EXT_USERNAME);
            idNumber = intent.getStringExtra(IdCardInputActivity.EXT_ID_NUMBER);
            secType = intent.getIntExtra("secType", 0);
            if (secType == 0) {
                base64Img = IntentUtil.getInstance().getBase64Img();
            } else if (secType == 1) {
                base64Img = IntentUtil.getInstance().getSecBase64Img();
            }

            // Fixed path under the base SD files directory; the same path is used both to save the
            // image and to upload it.
            String faceFig = StoragePaths.getBaseSDFilesPath() + "face.jpg";

            ImageSaver.saveBase64Image(base64Img, StoragePaths.getBaseSDFilesPath() + "face.jpg");

            uploadFaceImage(faceFig);

        }

    }

    /**
     * Must run before readIntent, because the upload and network callbacks touch these views; it
     * also starts the spinner.
     */
    private void bindViews() {
        loadingImage = (ImageView) findViewById(R.id.image_anim);
        verifyingText = (TextView) findViewById(R.id.text_verify_ing);
        netErrorText = (TextView) findViewById(R.id.text_net_error);
        checkNetText = (TextView) findViewById(R.id.text_check_net);
        retryButton = (Button) findViewById(R.id.btn_retry);
        returnHomeButton = (Button) findViewById(R.id.btn_return_home);
        startRotation(loadingImage);
    }

    /**
     * One full turn every 1000 ms, restarting from 0 forever until cancelAnimation. Each call
     * replaces rotationAnimator with a new animator.
     */
    private void startRotation(ImageView loadingImage) {
        rotationAnimator = ObjectAnimator.ofFloat(loadingImage, "rotation", 0, 360);
        rotationAnimator.setDuration(1000);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotationAnimator.start();
    }

    /**
     * Uploads the saved file as a single item, with width size[0] and height size[1] read from the
     * file. The report callback always answers success with an empty message.
     */
    private void uploadFaceImage(String filePath) {
        final String destFile = BCSUpload.buildUploadUrl(null, filePath, false);
        imageUrl = destFile;

        int[] size = ImageUtils.getImageSize(filePath, -1);

        List<LocalMedia> sels = new ArrayList<>();

        EditUserInfoActivity.ImageItem item = new EditUserInfoActivity.ImageItem(0, "", filePath, null, size[0], size[1], 0L);

        sels.add(item);
        // The verification is submitted whether the upload succeeds or fails
        BCSUpload.getInstance().setUploadListener(new BCSUpload.UploadListener() {

            @Override
            public void onFinished() {
                // Submitting is skipped if the screen is already closing; the onError path below
                // submits without this check.
                if (isFinishing()) {
                    return;
                }
                submitVerify(base64Img);
            }

            @Override
            public void onItemDone(int suc, int total) {

            }

            @Override
            public void onError(int err, Object msg) {
                submitVerify(base64Img);
            }

            @Override
            public void onProgress(long finishedSize, long totalSize) {

            }

            @Override
            public void onStart() {

            }
        });

        BCSUpload.getInstance().upload(sels, new BCSUpload.ReportCallback() {
            @Override
            public BCSUpload.ReportResult send(JSONObject report) {
                return new BCSUpload.ReportResult(true, "");
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_verify);
        bindViews();
        readIntent();
    }

    /**
     * Bound from the layout. A retryAction of CODE_FINISH closes the screen. CODE_RETRY_LIVENESS
     * starts a new capture with the same name and id number, then closes this screen.
     */
    public void onRetry(View view) {
        if (retryAction == CODE_FINISH) {
            finish();
            return;
        }
        if (retryAction == CODE_RETRY_LIVENESS) {
            Intent intent = new Intent();
            intent.setClass(this, FaceLivenessExpActivity.class);
            intent.putExtra(IdCardInputActivity.EXT_USERNAME, username);
            intent.putExtra(IdCardInputActivity.EXT_ID_NUMBER, idNumber);
            startActivity(intent);
            finish();
            return;
        }
        // retryAction is still 0 here: the verifying state is restored and the same image is
        // resubmitted without uploading it again.
        loadingImage.setImageResource(R.mipmap.icon_loading);
        verifyingText.setVisibility(View.VISIBLE);
        checkNetText.setVisibility(View.GONE);
        netErrorText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        returnHomeButton.setVisibility(View.GONE);
        startRotation(loadingImage);
        submitVerify(base64Img);
    }

    public void onReturnHome(View view) {
        // IdCardInputActivity's subscriber finishes on DismissEvent3, so the whole verification
        // flow closes.
        EventBus.postSticky(new DismissEvent3());
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The spinner is stopped whenever the screen leaves view.
        cancelAnimation();
    }
}
