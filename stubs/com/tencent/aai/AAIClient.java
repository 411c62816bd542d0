package com.tencent.aai;

import android.content.Context;

import com.tencent.aai.auth.AbsCredentialProvider;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.listener.AudioRecognizeTimeoutListener;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.type.AudioRecognizeConfiguration;

/**
 * Stand-in for Tencent Cloud speech recognition SDK (com.tencent.aai): the recognition
 * service is not available here, so every request fails at once with a ClientException and no
 * audio is recorded.
 */
public class AAIClient {
    private int lastRequestId;

    public AAIClient(Context context, int appId, int projectId, String secretId, String secretKey,
                     String token, AbsCredentialProvider credentialProvider) throws ClientException {
    }

    public void startAudioRecognize(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
                                    AudioRecognizeStateListener stateListener,
                                    AudioRecognizeTimeoutListener timeoutListener,
                                    AudioRecognizeConfiguration configuration) {
        // onFailure runs before this returns, and the state and timeout listeners are never
        // called, whereas the real client reports recording states through them.
        lastRequestId = request.getRequestId();
        if (resultListener != null) {
            resultListener.onFailure(request, new ClientException(-1, "speech recognition service unavailable"), null, null);
        }
    }

    /** Returns whether a task with that id was still running; none ever is. */
    public boolean cancelAudioRecognize(int requestId) {
        return false;
    }
}
