/*
 * Uploads local media files to an upload host with HTTP PUT, then hands a JSON summary of the
 * batch to a callback supplied by the caller for reporting. The entry points uploadFile and
 * uploadFiles reset the shared counters, post a start message, and do the network work on a new
 * background thread. On that thread, putFile streams each file and posts progress, item-done and
 * error messages. A Handler on the main looper turns those messages into UploadListener calls and
 * keeps the running and uploading flags. While uploading is true a new batch is refused, and
 * release drops pending messages, detaches the listener and clears the singleton.
 */
package com.melnodex.oldboy.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melnodex.common.util.CountFormatter;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.base.db.RecordDao;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.sing.earback.EarbackManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.utils.CommonUtils;
import com.melnodex.common.util.FileUtils2;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BCSUpload {

    /**
     * Receives the assembled {"media": [...]} object once every file in a batch has uploaded; it
     * runs on the upload thread, and a null or unsuccessful result becomes a FAIL_REPORT_SERVER
     * error.
     */
    public interface ReportCallback {
        ReportResult send(JSONObject jsonObject);
    }

    /**
     * Outcome of the report step; uploadFiles reads success and message directly and passes
     * message on as the error object when success is false.
     */
    public static class ReportResult {
        private boolean success = true;
        private Object message = null;

        public ReportResult(boolean success, Object message) {
            this.success = success;
            this.message = message;
        }
    }

    private static final String TAG = BCSUpload.class.getSimpleName();

    /**
     * Error codes travel as arg1 of msgError and reach UploadListener.onError as errorCode;
     * FAIL_FIND_FILE covers missing files and null or empty paths, and FAIL_GENERATE_URI covers a
     * null result from buildUploadUrl.
     */
    public static final int FAIL_FIND_FILE = 1000;
    public static final int FAIL_GENERATE_URI = 1001;
    public static final int FAIL_NETWORK_ERROR = 1002;
    public static final int FAIL_REPORT_SERVER = 1003;

    private static BCSUpload instance;

    /**
     * Base of every upload URL, read once from the upload.host system property when the class
     * loads, with the shown fallback when the property is unset.
     */
    private static String uploadHost = System.getProperty("upload.host", "http://upload.example");

    private UploadListener listener;

    /**
     * Byte and item counters shared by the calling thread, the upload thread and the handler; both
     * entry points reset them before each run, and only the handler advances uploadedSize and
     * finishedCount.
     */
    private int totalSize = 0;
    private int uploadedSize = 0;
    private int finishedCount = 0;
    private int totalCount = 0;
    /**
     * Set by the entry points and cleared only when the handler processes a finish or error
     * message; while it is true, calls to uploadFile or uploadFiles return at once.
     */
    private boolean uploading = false;
    /**
     * Kept as a field so that release, called from another thread, can disconnect an upload in
     * progress.
     */
    private HttpURLConnection connection = null;
    private boolean running = false;
    private boolean suspended = false;

    /**
     * Time of the last progress message, which putFile uses to post at most one progress message
     * per 100 ms; uploadFiles resets it to 0 so the first chunk of a batch reports right away.
     */
    private long lastUpdateTime;

    /**
     * Message codes for the handler; they are compile-time constants, which lets them serve as
     * switch labels.
     */
    private final int msgStart = 100;
    private final int msgProgress = 101;
    private final int msgFinish = 102;
    private final int msgItemDone = 103;
    private final int msgError = 104;
    private static final String uploadPath = "/up";
    private static final String pathSeparator = "/";


    /**
     * Created lazily on the first call; after release clears the field, the next call builds a
     * fresh instance with a new handler.
     */
    public static BCSUpload getInstance() {
        if (instance == null) {
            instance = new BCSUpload();
        }
        return instance;
    }

    /**
     * from 为来源标识，非空时加在文件名前
     *
     * @param from
     * @param path
     * @param canUploadHeic 扩展名无法识别时，为 true 用 mp4，否则用 jpg
     * @return 上传地址，生成失败时为 null
     */
    public static String buildUploadUrl(String from, String path, boolean canUploadHeic) {

        // A null or empty path yields null, which callers report as FAIL_GENERATE_URI.
        if ((path == null) || (path.length() == 0)) {
            return null;
        }

        try {

            String extension = "";
            int lastDot = path.lastIndexOf(".");

            // The pre-increment moves lastDot past the dot, so "a.png" gives "png", while "a."
            // leaves the extension empty; a path with no dot gives -1 and is skipped.
            if (lastDot >= 0 && ++lastDot < path.length()) {
                extension = path.substring(lastDot);
            }

            // Extensions equal to heic (in any case), acc or mdl, and empty extensions or ones
            // longer than four characters, are replaced; for example, "clip.heic" becomes mp4 when
            // canUploadHeic is true and jpg otherwise.
            if (("heic".equalsIgnoreCase(extension)) || ("acc".equals(extension)) || ("mdl".equals(extension)) ||
                    extension.length() == 0 || extension.length() > 4) {

                extension = canUploadHeic ? "mp4" : "jpg";
            }
            String dateFormat = "yyyyMMdd";
            SimpleDateFormat df = new SimpleDateFormat(dateFormat, Locale.getDefault());
            Date date = new Date(System.currentTimeMillis());
            String dateString = df.format(date);

            String androidId = DeviceInfo.ANDROID_ID;
            // The name hashes the path together with the device ID, so the same path on the same
            // device gets the same name within one date folder.
            byte[] md5 = CommonUtils.md5((path + "@" + androidId).getBytes());
            // The MD5 bytes are read as a signed two's-complement number; abs() drops the sign,
            // and base 36 keeps the name to digits and lowercase letters.
            BigInteger bi = new BigInteger(md5);
            String md5String = bi.abs().toString(36);
            if (!(from == null || from.length() <= 0)) {
                md5String = from + "_" + md5String;
            }

            String fileName = md5String + "." + extension;

            // The result has the form host + "/up/" + date in yyyyMMdd + "/" + optional from
            // prefix and hash + "." + extension.
            String retUrl = uploadHost + uploadPath + pathSeparator + dateString + pathSeparator + fileName;

            Logger.info(TAG, "filename===" + retUrl);

            return retUrl;
        } catch (Exception e) {
        }

        // Any exception while building the URL also ends here with null.
        return null;
    }

    /**
     * Streams one file to uri with an HTTP PUT and returns true only on a 200 response; success
     * posts msgItemDone and every other outcome posts msgError itself, so callers just return on
     * false without reporting again.
     */
    private boolean putFile(final String filename, final String uri) {
        Logger.info(TAG, "putObject in");

        File file = new File(filename);

        if (!file.exists()) {
            sendFailure(FAIL_FIND_FILE, filename);
            return false;
        }

        // Reset so the finally block and release see only the connection opened by this call.
        connection = null;
        DataOutputStream dos = null;
        DataInputStream dis = null;
        BufferedReader reader = null;
        InputStream is = null;

        String responseMsg = "";
        try {
            URL urlObj = new URL(uri);
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(30000);
            connection.setDoOutput(true);
            connection.setDoInput(true);

            // On API 19 and later, fixed-length streaming sends the body without first buffering
            // all of it in memory, using the file length as the declared size.
            if (Build.VERSION.SDK_INT >= 19) {
                connection.setFixedLengthStreamingMode(file.length());
            }

            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Content-length", "" + file.length());
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("Content-Type", "binary/octet-stream");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            Logger.info(TAG, "output before");

            dos = new DataOutputStream(connection.getOutputStream());
            dis = new DataInputStream(new FileInputStream(file));
            byte[] buf = new byte[1024];
            int progressed = 0;
            int bytesRead = 0;
            // Copies in 1024-byte chunks; progressed holds bytes not yet reported and is zeroed
            // only after a message is posted, so no bytes drop out between messages.
            while ((bytesRead = dis.read(buf)) != -1) {
                dos.write(buf, 0, bytesRead);
                progressed = progressed + bytesRead;
                long curTime = System.currentTimeMillis();
                // Throttles progress: if 30 chunks arrive within one 100 ms window, only the first
                // posts a message and the rest accumulate into the next one.
                if (curTime - lastUpdateTime > 100) {
                    lastUpdateTime = curTime;
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = msgProgress;
                        msg.arg1 = progressed;
                        handler.sendMessage(msg);
                        progressed = 0;
                    }
                }
            }
            // Posts the bytes written since the last progress message, so the handler's running
            // total reaches the full file size.
            if (progressed != 0 && handler != null) {
                Message msg = new Message();
                msg.what = msgProgress;
                msg.arg1 = progressed;
                handler.sendMessage(msg);
            }

            // Asking for the response code completes the request once the body has been written.
            int code = connection.getResponseCode();
            Logger.info(TAG, "responseCode-----" + code);
            if (HttpURLConnection.HTTP_OK == code) {
                if (handler != null) {
                    handler.sendEmptyMessage(msgItemDone);
                }
                return true;
            }

            is = connection.getInputStream();
            // A non-200 body is read line by line into responseMsg, which becomes the error object
            // of FAIL_NETWORK_ERROR.
            reader = new BufferedReader(new InputStreamReader(is));
            String tempLine = null;
            StringBuffer temp = new StringBuffer();
            while ((tempLine = reader.readLine()) != null) {
                temp.append(tempLine);
            }
            responseMsg = temp.toString();

        } catch (Exception e) {
            e.printStackTrace();
            // When an exception is thrown, the exception message formatted by CountFormatter
            // becomes the error object instead.
            responseMsg = CountFormatter.format(e.getMessage(), "");
            Logger.error(TAG, "bcs upload exception");
        } finally {
            // Each stream is closed in its own try, so one failing close does not skip the rest,
            // and the connection is disconnected if one was opened.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        Logger.info("cm httppostcore return:", responseMsg);
        // Reached for every outcome other than a 200 response.
        sendFailure(FAIL_NETWORK_ERROR, responseMsg);

        return false;

    }

    /**
     * Adds albumid and musicid from the two values that CommonUtils.parseLastTwoIntParams returns
     * for the path; a null path or fewer than two values leaves obj unchanged.
     */
    private void putVideoInfo(String path, JSONObject obj) {
        if (path == null)
            return;
        String ids[] = CommonUtils.parseLastTwoIntParams(path);
        if (ids == null || ids.length < 2)
            return;
        try {
            obj.put("albumid", ids[0]);
            obj.put("musicid", ids[1]);
        } catch (JSONException e) {
            Logger.error(TAG, "putVideoInfo: " + e.getMessage());
        }
    }

    /**
     * Posts msgError with the code in arg1 and the optional detail in obj; nothing is posted once
     * release has nulled the handler.
     */
    private void sendFailure(int errorType, Object obj) {
        Message msg = new Message();
        msg.what = msgError;
        msg.arg1 = errorType;
        if (obj != null) {
            msg.obj = obj;
        }
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Bound to the main looper, so every UploadListener call runs on the main thread while the
     * upload threads only post messages.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // With no listener, the message is dropped before any state changes, including
            // uploading and running.
            if (listener == null)
                return;
            switch (msg.what) {
                case msgStart:
                    running = true;
                    listener.onStart();
                    break;

                case msgProgress:
                    running = true;
                    // Adds each chunk count to the running total and raises a zero totalSize to 1;
                    // uploadedSize is clamped, so 5000 bytes against a 4096-byte total report as
                    // 4096 of 4096.
                    uploadedSize = uploadedSize + msg.arg1;
                    if (totalSize == 0) {
                        totalSize = 1;
                    }
                    if (uploadedSize > totalSize) {
                        uploadedSize = totalSize;
                    }
                    listener.onProgress(uploadedSize, totalSize);
                    break;

                case msgFinish:
                    uploading = false;
                    running = false;
                    listener.onFinished();
                    break;

                case msgItemDone:
                    // A zero totalCount is raised to 1 in the same way, and each successful
                    // putFile advances finishedCount by one.
                    if (totalCount == 0) {
                        totalCount = 1;
                    }
                    finishedCount++;
                    listener.onItemDone(finishedCount, totalCount);
                    break;

                case msgError:
                    // An error ends the run, so clearing uploading lets a new upload start.
                    uploading = false;
                    int type = msg.arg1;
                    Object obj = msg.obj;
                    running = false;
                    listener.onError(type, obj);
                    break;
            }
        }
    };

    public void setListener(final UploadListener listener) {
        this.listener = listener;
    }

    public void setUploadListener(UploadListener listener) {
        setListener(listener);
    }

    public void upload(List<LocalMedia> uploadFileList, ReportCallback callback) {
        uploadFiles(uploadFileList, callback);
    }

    /**
     * True from the start message until a finish or error message is handled on the main thread.
     */
    public boolean isRunning() {
        return running;
    }

    public boolean isSuspended() {
        return suspended;
    }

    /**
     * Pending messages are removed before the handler is nulled, so nothing already queued reaches
     * the listener; a running upload thread then finds the handler null and posts nothing, and
     * disconnecting interrupts its current transfer.
     */
    public void release() {

        handler.removeMessages(msgStart);
        handler.removeMessages(msgProgress);
        handler.removeMessages(msgItemDone);
        handler.removeMessages(msgFinish);
        handler.removeMessages(msgError);
        handler = null;
        listener = null;
        running = false;
        instance = null;
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Uploads one file without a report step and returns its URL as soon as the worker thread
     * starts, before the transfer ends; it returns null if an upload is already running, if the
     * path is null, or if no URL could be built.
     */
    public String uploadFile(final String filePath) {

        if (uploading)
            return null;
        uploading = true;
        totalSize = 0;
        uploadedSize = 0;
        totalCount = 0;
        finishedCount = 0;

        if (handler != null) {
            handler.sendEmptyMessage(msgStart);
        }
        if (filePath == null) {
            sendFailure(FAIL_FIND_FILE, null);
            return null;
        }

        File file = new File(filePath);
        // A missing file has length 0, and putFile later reports it as FAIL_FIND_FILE.
        totalSize += file.length();
        totalCount = 1;

        // canUploadHeic is false, so an unrecognized extension becomes jpg.
        final String uploadURL = buildUploadUrl(null, filePath, false);

        Thread uploadThread = new Thread() {
            public void run() {

                if (uploadURL == null) {
                    sendFailure(FAIL_GENERATE_URI, filePath);
                    return;
                }

                // On failure, putFile has already posted the error, so the thread just stops.
                if (!putFile(filePath, uploadURL))
                    return;

                if (handler != null) {
                    handler.sendEmptyMessage(msgFinish);
                }
            }
        };
        uploadThread.start();
        return uploadURL;
    }

    /**
     * 上传一组文件
     *
     * @param callback 上传完成后做的事情
     */
    public void uploadFiles(final List<LocalMedia> uploadFileList, final ReportCallback callback) {

        if (uploading)
            return;
        uploading = true;
        totalSize = 0;
        uploadedSize = 0;
        totalCount = 0;
        finishedCount = 0;
        lastUpdateTime = 0;

        if (handler != null) {
            handler.sendEmptyMessage(msgStart);
        }

        if (uploadFileList == null) {
            sendFailure(FAIL_FIND_FILE, null);
            return;
        }
        // totalCount counts each file once, plus one more for each video (type 1) or sing video
        // (type 3) to cover its thumbnail; two videos and one image give 2 + 3 = 5, matching the
        // five msgItemDone messages of a full run.
        for (LocalMedia media : uploadFileList) {
            totalSize += FileUtils2.getFileSize(media.getPath());
            // Video and sing video thumbnails are uploaded as separate items.
            if (media.getType() == 1 || media.getType() == 3) {
                totalCount++;
            }
        }
        totalCount += uploadFileList.size();

        // Processes the items in list order and stops at the first failure after posting one
        // error; the report callback runs only after every item has uploaded.
        Thread uploadThread = new Thread() {
            public void run() {
                JSONObject all = new JSONObject();
                JSONArray jsonArray = new JSONArray();

                for (LocalMedia media : uploadFileList) {
                    String path = media.getPath();
                    if (path == null || path.isEmpty()) {
                        sendFailure(FAIL_FIND_FILE, null);
                        return;
                    }
                    // type 1: video, 2: image, 3: sing video
                    String uploadURL = BCSUpload.buildUploadUrl(media.getFrom(), path, (media.getType() == 1 || media.getType() == 3));
                    if (uploadURL == null) {
                        sendFailure(FAIL_GENERATE_URI, path);
                        return;
                    }

                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("user_path", path);
                        obj.put("url", uploadURL);
                        obj.put("size", media.getSize());
                        if (media.getType() == 2) {
                            obj.put("type", "image");
                            obj.put("width", media.getWidth());
                            obj.put("height", media.getHeight());
                            //heic转jpg后上传
                            if (media.getPath() != null && (media.getPath().endsWith("heic") || media.getPath().endsWith("HEIC"))) {
                                try {
                                    Bitmap heicBmp = BitmapFactory.decodeFile(path);
                                    Bitmap outbmp = heicBmp;
                                    String savePath = StoragePaths.getDir() + "/temp.jpg";
                                    File jpgFile = new File(savePath);
                                    FileOutputStream outbmpfile = new FileOutputStream(jpgFile);
                                    outbmp.compress(Bitmap.CompressFormat.JPEG, 100, outbmpfile);
                                    outbmpfile.flush();
                                    outbmpfile.close();
                                    if (!putFile(savePath, uploadURL))
                                        return;
                                    jsonArray.put(obj);
                                    FileUtils2.deleteFile(savePath);
                                    AnalyticsManager.Ins_Analytics.sendEvent("event_upload_heic");//前端上传heic图片次数
                                    continue;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (media.getType() == 1) {
                            obj.put("type", "video");
                            obj.put("duration", media.getDuration());
                            obj.put("audio", true);
                            putVideoInfo(path, obj);
                        } else if (media.getType() == 3) {

                            obj.put("type", "sing_video");
                            obj.put("duration", media.getDuration());
                            obj.put("bzid", media.getId());
                            // Set to 1 when EarbackManager reports a connected earphone, otherwise
                            // 0.
                            obj.put("earphone", EarbackManager.getInstance().isConnected() ? 1 : 0);
                            obj.put("audio", true);
                            putVideoInfo(path, obj);
                            RecordDao.getInstance().update();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The main file is uploaded after its metadata is filled in, and a failure
                    // ends the whole batch.
                    if (!putFile(path, uploadURL))
                        return;

                    // Thumbnails are named with canUploadHeic false, uploaded right after their
                    // video and stored as thumb_url; a missing thumbnail path ends the batch with
                    // FAIL_FIND_FILE.
                    if (media.getType() == 1 || media.getType() == 3) {
                        String thumb = media.getThumb();
                        if (thumb == null || thumb.isEmpty()) {
                            sendFailure(FAIL_FIND_FILE, null);
                            return;
                        }
                        String thumbUrl = BCSUpload.buildUploadUrl(media.getFrom(), thumb, false);
                        if (thumbUrl == null) {
                            sendFailure(FAIL_GENERATE_URI, thumb);
                        }
                        if (!putFile(thumb, thumbUrl))
                            return;
                        try {
                            obj.put("thumb_url", thumbUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    jsonArray.put(obj);
                }

                try {
                    all.put("media", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (callback == null) {
                    sendFailure(FAIL_REPORT_SERVER, null);
                    return;
                }

                // The callback runs on this upload thread, so it may block on its own network
                // call; msgFinish is posted only after it returns a successful result.
                ReportResult result = callback.send(all);
                if (result == null) {
                    sendFailure(FAIL_REPORT_SERVER, null);
                    return;
                }
                if (!result.success) {
                    sendFailure(FAIL_REPORT_SERVER, result.message);
                    return;
                }

                if (handler != null) {
                    handler.sendEmptyMessage(msgFinish);
                }

            }
        };
        uploadThread.start();
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * Callbacks arrive on the main thread; onProgress gets cumulative bytes and the batch total,
     * and onItemDone gets the finished item count and the expected item count.
     */
    public interface UploadListener {
        void onStart();

        void onFinished();

        void onError(int errorCode, Object object);

        void onProgress(long finishSize, long totalSize);

        void onItemDone(int finishItem, int totalItem);
    }
}
