/*
 * Runs the face liveness capture and passes the best captured image on to CollectVerifyActivity.
 * When the inherited flow reports completion, onLivenessCompletion either picks the
 * highest-scoring crop and source images or shows a dialog on timeout. That dialog's buttons
 * restart capture or leave. The chosen image is stored in the IntentUtil singleton rather than the
 * intent; only secType, the name and the id number travel as extras. The name and id number come
 * from IdCardInputActivity and are passed through unchanged.
 */
package com.melnodex.oldboy.userverify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.baidu.idl.face.platform.ui.utils.IntentUtil;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.dialog.TimeOutDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceLivenessExpActivity extends FaceLivenessActivity implements TimeOutDialog.TimeOutListener {

    private TimeOutDialog verifyDialog;
    private String username;
    private String idNumber;
    private Context activityContext;

    /**
     * The first map is the crop map and the second the source map from onLivenessCompletion. Each
     * non-empty map is sorted by score, and its top entry gives a plain and a secondary base64
     * image; a null or empty map leaves its pair null. Every key needs at least three parts when
     * split on "_", with a float third part, or the sort throws.
     */
    private void pickBestImages(HashMap<String, ImageInfo> images, HashMap<String, ImageInfo> secImages) {
        String bestImage = null;
        String bestImage1 = null;
        String bestImage2 = null;
        String bestImage3 = null;
        if (images != null && images.size() > 0) {
            List<Map.Entry<String, ImageInfo>> list = new ArrayList<>(images.entrySet());
            // The third "_" part of each key is a score; sort descending so the best image comes first
            Collections.sort(list, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> entry1, Map.Entry<String, ImageInfo> entry2) {
                    String[] parts1 = entry1.getKey().split("_");
                    String k1 = parts1[2];

                    String[] parts2 = entry2.getKey().split("_");
                    String k2 = parts2[2];

                    // Comparing k2 with k1 gives descending order: keys x_y_0.9 and x_y_0.7 put
                    // the 0.9 entry first.
                    return Float.valueOf(k2).compareTo(Float.valueOf(k1));
                }

            });

            bestImage = list.get(0).getValue().getBase64();
            bestImage1 = list.get(0).getValue().getSecBase64();
        }
        if (secImages != null && secImages.size() > 0) {
            List<Map.Entry<String, ImageInfo>> list = new ArrayList<>(secImages.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> entry1, Map.Entry<String, ImageInfo> entry2) {
                    String[] parts1 = entry1.getKey().split("_");
                    String k1 = parts1[2];

                    String[] parts2 = entry2.getKey().split("_");
                    String k2 = parts2[2];

                    return Float.valueOf(k2).compareTo(Float.valueOf(k1));
                }

            });
            bestImage2 = list.get(0).getValue().getBase64();
            bestImage3 = list.get(0).getValue().getSecBase64();
        }
        goToCollectVerify(bestImage, bestImage1, bestImage2, bestImage3);
    }

    private void goToCollectVerify(String bestImage, String bestImage1, String bestImage2, String bestImage3) {
        Intent intent = new Intent(activityContext, CollectVerifyActivity.class);
        // Output type 1 takes the images from the crop map and type 0 from the source map; secType
        // then picks the plain or secondary one. For example, type 0 with secType 1 stores
        // bestImage3. Any other combination stores nothing.
        int type = mFaceConfig.getOutputImageType();
        int secType = mFaceConfig.getSecType();
        if (type == 1) {
            if (secType == 0) {
                IntentUtil.getInstance().setBase64Img(bestImage);
            } else if (secType == 1) {
                IntentUtil.getInstance().setSecBase64Img(bestImage1);
            }
        } else if (type == 0) {
            if (secType == 0) {
                IntentUtil.getInstance().setBase64Img(bestImage2);
            } else if (secType == 1) {
                IntentUtil.getInstance().setSecBase64Img(bestImage3);
            }
        }
        // CollectVerifyActivity reads secType to choose which IntentUtil getter to call, so it has
        // to match the setter used above.
        intent.putExtra("secType", secType);
        intent.putExtra(IdCardInputActivity.EXT_USERNAME, username);
        intent.putExtra(IdCardInputActivity.EXT_ID_NUMBER, idNumber);
        startActivity(intent);
        // This screen closes after handing over, so a retry from CollectVerifyActivity starts a
        // new instance, as its onRetry does.
        finish();
    }

    /**
     * The dialog cannot be cancelled, so the user must pick recollect or return. The direct
     * onPause call here pairs with the onResume in onRecollect around the dialog.
     */
    private void showRetryDialog() {
        verifyDialog = new TimeOutDialog(this);
        verifyDialog.setOnTimeOutListener(this);
        verifyDialog.setCanceledOnTouchOutside(false);
        verifyDialog.setCancelable(false);
        verifyDialog.show();
        onPause();
    }

    @Override
    public void onRecollect() {
        if (verifyDialog != null) {
            verifyDialog.dismiss();
        }
        // Hides the background that was shown when the timeout was reported.
        if (mViewBg != null) {
            mViewBg.setVisibility(View.GONE);
        }
        onResume();
    }

    @Override
    public void onReturn() {
        if (verifyDialog != null) {
            verifyDialog.dismiss();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for building the intent in goToCollectVerify and cleared in onDestroy.
        activityContext = this;
        Intent intent = getIntent();
        if (intent != null) {
            username = intent.getStringExtra(IdCardInputActivity.EXT_USERNAME);
            idNumber = intent.getStringExtra(IdCardInputActivity.EXT_ID_NUMBER);
        }
        AnalyticsManager.Ins_Analytics.sendEvent("event_register_face_coll_page");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityContext = null;
    }

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap, HashMap<String, ImageInfo> base64ImageSrcMap, int actionType) {
        super.onLivenessCompletion(status, message, base64ImageCropMap, base64ImageSrcMap, actionType);
        // Images are passed on only when the status is OK and the inherited mIsCompletion flag is
        // set. Statuses other than the timeout get no extra handling here.
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            pickBestImages(base64ImageCropMap, base64ImageSrcMap);
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            if (mViewBg != null) {
                mViewBg.setVisibility(View.VISIBLE);
            }
            showRetryDialog();
        }
    }
}
