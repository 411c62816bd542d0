/*
 * Runs one HTTP request per instance. An entry method stores the URL, listeners, body and cache
 * flags in fields, then either submits the instance to the NET thread pool or runs call() on the
 * current thread. call() first serves an unexpired cached result, then fetches with up to four
 * attempts and decodes the reply through the converter. On success it caches the encoded data and
 * saves the reply's msg as a signature that addSig later appends to the URL. Listener callbacks go
 * through helpers that move to the main thread unless the request is synchronous or already on it.
 */
package com.melnodex.oldboy.network;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.melnodex.base.log.AppLog;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.base.messagemgr.MessageManager;
import com.melnodex.oldboy.data.codec.Converter;
import com.melnodex.oldboy.data.codec.Response2;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.network.cache.CacheManager;
import com.melnodex.oldboy.network.okhttp.OkHttpUtils;
import com.melnodex.oldboy.utils.NativeDES;
import com.melnodex.common.util.StringUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * T is the decoded result type, and V is the converter that turns reply and cache bytes into T and
 * back.
 */
public class DuoHttpRequest<T, V extends Converter<T>> extends MessageManager.Runner {
    private static String TAG = "DuoHttpRequest";
    /**
     * Counts every attempt, not only the repeats, so a request is sent at most 4 times.
     */
    private static final int RETRY_TIMES_LIMITE = 4;

    /**
     * Messages placed in HttpError for an empty or cancelled reply and for a reply the converter
     * cannot decode.
     */
    private static final String EMPTY_RESPONSE_BODY = "返回数据为空";
    private static final String DATA_PARSE_ERROR = "数据解析错误";

    /**
     * Decodes cached bytes and reply bytes, and encodes the decoded data back to bytes for the
     * cache.
     */
    private Converter<T> _translater;
    private RequestUrl _url;
    /**
     * Chooses postForString with _postBody when true, or a plain fetchString GET when false.
     */
    boolean _isPost;

    /**
     * Set only by the JSON post methods, and only for logging; it stays null for form and GET
     * requests and is then logged as "nul".
     */
    byte[] _postData;
    private RequestBody _postBody;
    private NetworkListeners.CacheListener<T> _cacheListener;
    private NetworkListeners.RemoteListener<T> _remoteListener;
    private NetworkListeners.ErrorListener _errorListener;
    /**
     * When true and a valid cached result was delivered, call() stops without touching the
     * network.
     */
    private boolean _cacheReturn;

    /**
     * Read only after the response arrives, so it drops a reply but never interrupts a running
     * fetch.
     */
    private boolean _cancelRequest = false;
    private boolean _skipCache;
    /**
     * When true, every listener is called on the thread running the request instead of being
     * posted to the main thread.
     */
    private boolean _sync = false;
    private Handler _handler = App.getMainHandler();

    public DuoHttpRequest(V translater) {
        _translater = translater;
    }

    /**
     * Returns true whenever a cache listener exists, even when delivery is only posted for later;
     * call() ignores the return value.
     */
    private boolean cacheHandler(final T data) {
        if (_cacheListener == null) {
            return false;
        }
        // If the request is synchronous or already on the main thread, the listener runs now.
        // Otherwise the same method is posted to the main handler, where the looper check then
        // passes and the listener runs.
        if ((_sync || Looper.getMainLooper() == Looper.myLooper())) {
            _cacheListener.onCacheResult(data);
        } else {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    cacheHandler(data);
                }
            });
        }
        return true;
    }

    /**
     * Same thread routing as cacheHandler; with no error listener the error is dropped.
     */
    private void errorHandler(final HttpError error) {
        if (_errorListener == null) {
            return;
        }

        if (_sync || Looper.getMainLooper() == Looper.myLooper()) {
            _errorListener.onError(error);
        } else {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    errorHandler(error);
                }
            });
        }
    }

    /**
     * Same thread routing; delivers decoded data from a successful reply.
     */
    private void remoteHandler(final T data) {
        if (_remoteListener == null) {
            return;
        }

        if (_sync || Looper.getMainLooper() == Looper.myLooper()) {
            _remoteListener.onRemoteResult(data);
        } else {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    remoteHandler(data);
                }
            });
        }
    }

    /**
     * Same thread routing; announces that a network fetch is about to begin.
     */
    private void remoteStart() {
        if (_remoteListener == null) {
            return;
        }
        if (_sync || Looper.getMainLooper() == Looper.myLooper()) {
            _remoteListener.onRemoteStart();
        } else {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    remoteStart();
                }
            });
        }
    }

    /**
     * Serves the cache if allowed, then fetches, decodes and reports through the listeners. Async
     * requests run it on a pool thread, and the sync variants run it on the caller's thread.
     */
    @Override
    public void call() {
        if (_url == null) {
            // NetworkApi gives no request when its parameters could not be built (encrypted).
            errorHandler(new HttpError());
            return;
        }
        String cacheKey = _url.getCacheKey();
        // The cache is read only when not skipped, a cache listener is set and the URL has a cache
        // key; all three are needed.
        if (!_skipCache && _cacheListener != null && !StringUtils.isEmpty(cacheKey)) {
            byte[] cacheData = CacheManager.getInstance().read("HTTP_CACHE", _url.getCacheGroup(), cacheKey);
            if (cacheData != null) {
                // Expired entries are simply passed over here; addSig also treats them as having
                // no signature.
                if (!CacheManager.getInstance().isExpired("HTTP_CACHE", _url.getCacheGroup(), cacheKey)) {
                    T obj = _translater.decode(cacheData);
                    if (obj != null) {
                        cacheHandler(obj);
                        // Without _cacheReturn the cached data is followed by a network fetch, so
                        // the cache listener and the remote listener can both fire.
                        if (_cacheReturn) {
                            AppLog.d("ADF", "CACHE_RETURN");
                            return;
                        }
                    }
                }
            }
        }
        // Fires before the network check, so an offline caller sees onRemoteStart followed by
        // onError.
        remoteStart();
        if (!NetworkUtils.isNetworkAvailable()) {
            HttpError error = new HttpError();
            error.message = "Network is not avaliable";
            errorHandler(error);
            return;
        }
        // Must run before the first attempt so every attempt uses the URL carrying the signature.
        addSig();
        Logger.debug(TAG, "call: url = " + _url.getUrl());
        String str = null;
        int len = 0;
        // An IOException or a null reply goes to the loop condition and tries again. For example:
        // fail, fail, then success ends with len 3; four failures end with str null. An empty but
        // non-null string stops the loop at once.
        do {
            len++;
            try {
                if (_isPost) {
                    str = OkHttpUtils.getInstance().postForString(_url.getUrl(), _postBody);
                } else {
                    str = OkHttpUtils.getInstance().fetchString(_url.getUrl());
                }
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }
        } while (null == str && len < RETRY_TIMES_LIMITE);
        Logger.debug(TAG, "call: body = " + (_postData == null ? "nul" : new String(_postData)));
        Logger.debug(TAG, "call: result = " + (str != null ? str : "nul"));
        HttpError error = new HttpError();
        // A cancel flag set during the fetch makes even a good reply count as empty.
        if (StringUtils.isEmpty(str) || _cancelRequest) {
            error.message = EMPTY_RESPONSE_BODY;
            AppLog.d(TAG, _url.getUrl() + "\r\n\r\r" + error.message);
            errorHandler(error);
        } else {
            // The reply string is turned back into bytes in the default charset before the
            // converter parses the whole response envelope.
            Response2<T> newObj = _translater.decodeResult(str.getBytes());
            if (newObj == null) {
                error.message = DATA_PARSE_ERROR;
                errorHandler(error);
                return;
            }
            // Both 0 and 200 mean success. Any other code, for example 500, is reported with that
            // code and the server's msg.
            if (newObj.code == 0 || newObj.code == 200) {
                // The listener is notified before the cache write. The data is saved only with a
                // non-empty cache key and data that the converter can encode.
                remoteHandler(newObj.data);
                if (!StringUtils.isEmpty(cacheKey)) {
                    byte[] cacheData = _translater.encode(newObj.data);
                    if (cacheData != null) {
                        CacheManager.getInstance().save("HTTP_CACHE", _url.getCacheGroup(), _url.getCacheExpireSeconds(), _url
                                .getCacheVersion(), _url.getCacheKey(), cacheData);
                        // The msg of a successful reply becomes the signature for this cache key,
                        // and addSig sends it back on the next request.
                        if (!StringUtils.isEmpty(newObj.msg)) {
                            CacheSignatures.saveSignature(_url.getCacheKey(), newObj.msg);
                        }
                    }
                }
            } else {
                error.code = newObj.code;
                error.message = newObj.msg;
                errorHandler(error);
            }
        }
    }

    /**
     * A blocking fetch that skips the cache read and never calls the remote listeners. It returns
     * the encoded data bytes only when the reply succeeds, the URL has a cache key and encoding
     * works. In every other case it returns null, and an empty reply produces no error callback.
     * _url must already be set, because it is read before any check.
     */
    public byte[] callNow() {
        String cacheKey = _url.getCacheKey();
        if (!NetworkUtils.isNetworkAvailable()) {
            HttpError error = new HttpError();
            error.message = "Network is not avaliable";
            errorHandler(error);
            return null;
        }
        addSig();
        AppLog.d(TAG, "get :" + _url.getUrl());
        HttpError error = new HttpError();
        int len = 0;
        String str = null;
        do {
            len++;
            try {
                if (_isPost) {
                    str = OkHttpUtils.getInstance().postForString(_url.getUrl(), _postBody);
                } else {
                    str = OkHttpUtils.getInstance().fetchString(_url.getUrl());
                }
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }
        } while (str == null && len < RETRY_TIMES_LIMITE);
        Logger.debug(TAG, "call: url = " + _url.getUrl());
        Logger.debug(TAG, "call: body = " + (_postData == null ? "nul" : new String(_postData)));
        Logger.debug(TAG, "call: result = " + (str != null ? str : "nul"));
        if (StringUtils.isEmpty(str) || _cancelRequest) {
            error.message = EMPTY_RESPONSE_BODY;
            AppLog.d(TAG, _url.getUrl() + "\r\n" + error.code + "\r\r" + error.message);
            return null;
        }
        Response2<T> newObj = _translater.decodeResult(str.getBytes());
        // Unlike call(), a decoded reply with null data is also treated as a parse error.
        if (newObj == null || newObj.data == null) {
            error.message = DATA_PARSE_ERROR;
            errorHandler(error);
            Logger.debug(TAG, "onError " + DATA_PARSE_ERROR);
            return null;
        }
        if (newObj.code == 200 || newObj.code == 0) {
            if (!StringUtils.isEmpty(cacheKey)) {
                byte[] cacheData = _translater.encode(newObj.data);
                if (cacheData != null) {
                    CacheManager.getInstance().save("HTTP_CACHE", _url.getCacheGroup(), _url.getCacheExpireSeconds(), _url.getCacheVersion(), _url
                            .getCacheKey(), cacheData);
                    if (!StringUtils.isEmpty(newObj.msg)) {
                        CacheSignatures.saveSignature(_url.getCacheKey(), newObj.msg);
                    }
                    return cacheData;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Runs a GET on the calling thread and returns the bytes from callNow, or null.
     */
    public byte[] syncJsonGet(RequestUrl url) {
        _isPost = false;
        _url = url;
        _cacheReturn = true;
        _skipCache = false;
        _sync = true;
        return callNow();
    }

    /**
     * Has no cache listener and always skips the cache.
     */
    public void asyncGet(RequestUrl url, NetworkListeners.RemoteListener<T> remoteLsn,
                         NetworkListeners.ErrorListener errorLsn) {
        asyncGet(url, null, false, remoteLsn, errorLsn, true);
    }

    public void asyncGet(RequestUrl url, NetworkListeners.CacheListener<T> cacheLsn, boolean callbackForCache,
                         NetworkListeners.RemoteListener<T> remotelLsn, NetworkListeners.ErrorListener errorLsn) {
        asyncGet(url, cacheLsn, callbackForCache, remotelLsn, errorLsn, false);
    }

    /**
     * Only stores the configuration and queues the instance; the pool later runs call() on a
     * worker thread.
     */
    public void asyncGet(RequestUrl url, NetworkListeners.CacheListener<T> cacheLsn, boolean callbackForCache,
                         NetworkListeners.RemoteListener<T> remotelLsn, NetworkListeners.ErrorListener errorLsn,
                         boolean skipCache) {
        _url = url;
        _cacheListener = cacheLsn;
        _remoteListener = remotelLsn;
        _errorListener = errorLsn;
        _cacheReturn = callbackForCache;
        _skipCache = skipCache;
        DuoThreadPool.submit(DuoThreadPool.JobType.NET, this);
    }

    /**
     * With no listeners, the result and any error are dropped.
     */
    public void asyncPost(RequestUrl url, HashMap<String, String> params) {
        asyncPost(url, params, null, null);
    }

    public void asyncPost(RequestUrl url, HashMap<String, String> params,
                          NetworkListeners.RemoteListener<T> remoteLsn,
                          NetworkListeners.ErrorListener errorLsn) {
        // Posts always bypass the cache read, and _isPost stays true for any later use of this
        // instance.
        _isPost = true;
        _url = url;
        _cacheListener = null;
        _remoteListener = remoteLsn;
        _errorListener = errorLsn;
        _cacheReturn = false;
        _skipCache = true;
        // Becomes null when params is null or a key fails to encode, and that null body is passed
        // on to postForString.
        _postBody = getParams(params);
        DuoThreadPool.submit(DuoThreadPool.JobType.NET, this);
    }

    /**
     * Builds a form body from the params; keys are URL-encoded.
     */
    public RequestBody getParams(Map<String, String> params) {
        // With no params there is no body at all, not an empty form.
        if (params == null) {
            return null;
        }
        RequestBody body = null;
        FormBody.Builder builder = new FormBody.Builder();
        Set<String> keySets = params.keySet();
        Iterator<String> iter = keySets.iterator();
        // Any exception abandons the whole form and returns null instead of a partial body.
        try {
            while (iter.hasNext()) {
                String paramsKey = iter.next();
                String paramsValue = params.get(paramsKey);
                builder.add(URLEncoder.encode(paramsKey, "UTF-8"), paramsValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        body = builder.build();
        return body;
    }

    /**
     * json字符串，post方式，不加密
     */
    public void asyncJsonPost(final RequestUrl url, Map<String, String> params) {
        // Adds the token fields by default.
        asyncJsonPost(url, params, true);
    }

    public void asyncJsonPost(final RequestUrl url, Map<String, String> params, boolean isAddToken) {
        asyncJsonPost(url, params, isAddToken, null, null);
    }

    public void asyncJsonPost(final RequestUrl url, Map<String, String> params,
                              NetworkListeners.RemoteListener<T> remoteLsn,
                              NetworkListeners.ErrorListener errorLsn) {
        asyncJsonPost(url, params, true, remoteLsn, errorLsn);
    }

    /**
     * Serialises the map to JSON bytes and sends them as the body under a form media type. When
     * asked, it writes utoken and suid into the caller's map first.
     */
    public void asyncJsonPost(final RequestUrl url, Map<String, String> params, boolean isAddToken,
                              NetworkListeners.RemoteListener<T> remoteLsn,
                              NetworkListeners.ErrorListener errorLsn) {
        _isPost = true;
        _url = url;
        _cacheListener = null;
        _remoteListener = remoteLsn;
        _errorListener = errorLsn;
        _cacheReturn = false;
        _skipCache = true;
        // add utoken,suid
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // These puts replace any utoken or suid the caller already placed in the map.
        if (isAddToken) {
            params.put("utoken",
                    UserManager.getInstance().getUtoken());
            params.put("suid", "" +
                    UserManager.getInstance().getSuid());
        }
        try {
            _postData = JSON.toJSONBytes(params);
            Logger.info(TAG, "post data = " + new String(_postData));
        } catch (Exception e) {
            e.printStackTrace();
            // A serialisation failure still sends the request, with an empty body.
            _postData = "".getBytes();
        }
        _postBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), _postData);
        DuoThreadPool.submit(DuoThreadPool.JobType.NET, this);
    }

    /**
     * post加密方式。
     */
    public void asyncJsonPostEncrypt(RequestUrl url, JSONObject postObj,
                                     NetworkListeners.RemoteListener<T> remoteLsn,
                                     NetworkListeners.ErrorListener errorLsn) {
        asyncJsonPostEncrypt(url, postObj, null, remoteLsn, errorLsn, true, false);
    }

    /**
     * Sends the JSON object through NativeDES as a single form field named data. A null object
     * returns at once, and no listener is ever called.
     */
    public void asyncJsonPostEncrypt(RequestUrl url, JSONObject postObj,
                                     NetworkListeners.CacheListener<T> cacheLsn,
                                     NetworkListeners.RemoteListener<T> remoteLsn,
                                     NetworkListeners.ErrorListener errorLsn, boolean skipCache,
                                     boolean callbackForCache) {
        if (postObj == null) {
            return;
        }
        _isPost = true;
        _url = url;
        _cacheListener = cacheLsn;
        _remoteListener = remoteLsn;
        _errorListener = errorLsn;
        _cacheReturn = callbackForCache;
        _skipCache = skipCache;
        Map<String, String> params = new HashMap<String, String>();

        try {
            // add utoken,suid
            if (UserManager.getInstance().isLoggedIn()) {
                postObj.put("utoken", UserManager.getInstance().getUtoken());
                postObj.put("suid", UserManager.getInstance().getSuid());
            }
            String str = postObj.toString();
            Logger.info(TAG, "post data = " + str);
            // UnsatisfiedLinkError is caught because the encryption is a native call. On any
            // failure, params lacks data and an empty form is still posted.
            NativeDES des = new NativeDES();
            str = des.Encrypt(str);
            Logger.info(TAG, "post data encrypt= " + str);
            params.put("data", str);
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        _postBody = getParams(params);
        DuoThreadPool.submit(DuoThreadPool.JobType.NET, this);
    }

    /**
     * Same body building as asyncJsonPost, but call() runs on this thread and the listeners are
     * invoked directly.
     */
    public void syncJsonPost(RequestUrl url, HashMap<String, String> params, boolean isAddToken,
                             NetworkListeners.RemoteListener<T> remoteLsn,
                             NetworkListeners.ErrorListener errorLsn) {
        _isPost = true;
        _url = url;
        _cacheListener = null;
        _remoteListener = remoteLsn;
        _errorListener = errorLsn;
        _cacheReturn = false;
        _skipCache = true;
        _sync = true;
        // add utoken,suid
        if (params == null) {
            params = new HashMap<String, String>();
        }
        if (isAddToken) {
            params.put("utoken", UserManager.getInstance().getUtoken());
            params.put("suid", "" + UserManager.getInstance().getSuid());
        }
        try {
            _postData = JSON.toJSONBytes(params);
            String str = new String(_postData);
            Logger.info(TAG, "post data = " + str);
        } catch (Exception e) {
            e.printStackTrace();
            _postData = "".getBytes();
        }
        _postBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), _postData);
        call();
    }

    /**
     * Sends the map as a plain form through getParams and adds no token fields.
     */
    public void syncJsonPost(RequestUrl url, Map<String, String> params,
                             NetworkListeners.RemoteListener<T> remoteLsn,
                             NetworkListeners.ErrorListener errorLsn) {
        _isPost = true;
        _url = url;
        _cacheListener = null;
        _remoteListener = remoteLsn;
        _errorListener = errorLsn;
        _cacheReturn = false;
        _skipCache = true;
        _sync = true;
        _postBody = getParams(params);
        call();
    }

    public void syncJsonPostEncrypt(RequestUrl url, JSONObject postObj,
                                    NetworkListeners.RemoteListener<T> remoteLsn,
                                    NetworkListeners.ErrorListener errorLsn) {
        syncJsonPostEncrypt(url, postObj, null, remoteLsn, errorLsn, true, false);
    }

    /**
     * Adds suid and utoken only when postObj does not already hold them, whether or not the user
     * is logged in. It then encrypts and posts on the calling thread.
     */
    public void syncJsonPostEncrypt(RequestUrl url, JSONObject postObj,
                                    NetworkListeners.CacheListener<T> cacheLsn,
                                    NetworkListeners.RemoteListener<T> remoteLsn,
                                    NetworkListeners.ErrorListener errorLsn, boolean skipCache,
                                    boolean callbackForCache) {
        if (postObj == null) {
            return;
        }
        _isPost = true;
        _url = url;
        _cacheListener = cacheLsn;
        _remoteListener = remoteLsn;
        _errorListener = errorLsn;
        _cacheReturn = callbackForCache;
        _skipCache = skipCache;
        _sync = true;
        Map<String, String> params = new HashMap<String, String>();

        try {
            // add utoken,suid
            if (!postObj.has("suid")) {
                postObj.put("suid", UserManager.getInstance().getSuid());
            }
            if (!postObj.has("utoken")) {
                postObj.put("utoken", UserManager.getInstance().getUtoken());
            }
            String str = postObj.toString();
            Logger.info(TAG, "post data = " + str);
            NativeDES des = new NativeDES();
            str = des.Encrypt(str);
            Logger.info(TAG, "post data encrypt= " + str);
            params.put("data", str);
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        _postBody = getParams(params);
        call();
    }

    /**
     * Cancel the request
     */
    public void CancelRequest() {
        // Only sets the flag; a fetch in progress continues, and its reply is discarded when it
        // arrives.
        _cancelRequest = true;
    }

    /**
     * Cancels every call of the shared OkHttp client, queued or running (the app is closing).
     */
    public void shutdown() {
        CancelRequest();
        OkHttpUtils.getInstance().getClient().dispatcher().cancelAll();
    }

    /**
     * Decides whether to attach the stored signature. A missing key or an expired cache entry
     * deletes the signature instead. Otherwise a non-empty signature is appended, so "…?id=1" with
     * sig "abc" becomes "…?id=1&sig=abc".
     */
    private void addSig() {
        String url = _url.getUrl();
        String oldkey = _url.getCacheKey();
        if (StringUtils.isEmpty(oldkey) ||
                CacheManager.getInstance().isExpired("HTTP_CACHE", _url.getCacheGroup(), oldkey)) {
            CacheSignatures.removeSignature(_url.getCacheKey());
        } else {
            String sig = CacheSignatures.getSignature(_url.getCacheKey());
            if (!StringUtils.isEmpty(sig)) {
                url += "&sig=" + sig;
            }
        }
        // Writes into the RequestUrl object itself, so the caller's instance sees the changed URL
        // as well.
        _url.setUrl(url);
    }

}
