/*
 * Stand-in for the command runner of com.melnodex.ffmpeg (FFmpeg for Android with its JNI
 * library, not in the project). Written from this project's callers. The engine is absent, so
 * every command ends at once with RETURN_CODE_UNAVAILABLE and callers take their failure path.
 */
package com.melnodex.ffmpeg;

public class FfmpegManager {

    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;
    public static final int RETURN_CODE_UNAVAILABLE = 1;

    private static FfmpegManager instance;

    public static synchronized FfmpegManager getInstance() {
        if (instance == null) {
            instance = new FfmpegManager();
        }
        return instance;
    }

    /**
     * Runs the command on the calling thread and returns its return code.
     */
    public int execute(String command) {
        Config.log("ffmpeg is not available: " + command);
        return RETURN_CODE_UNAVAILABLE;
    }

    /**
     * Runs the command on a background thread and reports its return code to callback there.
     */
    public void execute(final String command, final ExecuteCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int rc = execute(command);
                if (callback != null) {
                    callback.apply(rc);
                }
            }
        }, "ffmpeg").start();
    }

    /**
     * Nothing runs, so there is nothing to stop.
     */
    public void cancel() {
    }
}
