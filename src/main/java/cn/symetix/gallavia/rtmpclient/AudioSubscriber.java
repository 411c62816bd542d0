/*
 * Holds the playback-state listener interface. AudioChannel calls it with a null subscriber, using
 * error code 0 for a long data stall and 100 for player failure.
 */
package cn.symetix.gallavia.rtmpclient;

public class AudioSubscriber extends Thread {

    public static final String TAG = "AudioSubscriber";

    public static interface OnSubscriberListener {
        void OnLoading(AudioSubscriber subscriber);

        void OnFinish(AudioSubscriber subscriber);

        void OnError(AudioSubscriber subscriber, int code);

        void OnPlaying(AudioSubscriber subscriber);
    }

    public OnSubscriberListener mListener = null;



}
