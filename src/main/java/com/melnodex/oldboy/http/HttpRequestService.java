/*
 * Fetches a URL as a string, first with Apache HttpClient. If that gives nothing, it falls back to
 * the shared UrlConnection requester, whose bytes pass through BufferedResponseHandler into
 * ResponseConsumer. Both paths fill the same NetResult, which is returned to the caller. Because
 * requester is a single field, each fallback call installs its own download listener before
 * downloading.
 */
package com.melnodex.oldboy.http;

import com.melnodex.common.util.StringUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.net.impl.UrlConnection;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 创建请求的服务类
 */
public class HttpRequestService {
    private static final String TAG = "HttpResponseService";
    private UrlConnection requester = new UrlConnection();
    private String serverUrl;

    /**
     * Gives user=...&prod=...&corp=melnodex&source=...&interver=2, with no leading '?' or '&'.
     */
    private CharSequence buildCommonParams() {
        StringBuffer params = new StringBuffer();
        params.append("user=").append(DeviceInfo.ANDROID_ID);
        params.append("&prod=").append(DeviceInfo.VERSION_NAME);
        params.append("&corp=melnodex");
        params.append("&source=").append(DeviceInfo.INSTALL_SOURCE);
        params.append("&interver=2");

        return params;
    }

    /**
     * 带回调的请求，数据最终由解析器（handler）消费 注意此方法可能会抛出OutOfMemory Error
     */
    private void requestWithCallback(String key, String url, final NetResult result) throws IOException, Exception {
        // A fresh handler for each request ties the downloaded bytes to this call's result object.
        BufferedResponseHandler handler = new BufferedResponseHandler(new ResponseConsumer(key, result));
        requester.setDownloadListener(handler);

        AppLog.d(TAG, key + " Url==" + url);
        int ret = requester.download(url, 0L, -1L);
        AppLog.d(TAG, key + " ret==" + ret);
        // Set after download returns, so it overwrites a -8 that ResponseConsumer may have stored
        // while decoding.
        result.connRet = ret;
        result.url = url;
    }

    private String httpGet(String url) throws Exception {
        String result = null;

        HttpGet get = new HttpGet(url);
        HttpClient client = new DefaultHttpClient();
        HttpResponse response = client.execute(get);
        // Any status other than 200 returns null, which request treats as a signal to retry
        // through the requester.
        if (response.getStatusLine().getStatusCode() == 200) {
            // UTF-8 is used only when the entity declares no charset of its own.
            result = EntityUtils.toString(response.getEntity(), "UTF-8");
        }

        return result;
    }

    /**
     * Tries HttpClient first. If that returns null, throws, or runs out of memory, it falls back
     * to requestWithCallback. Fallback failures are swallowed, so callers must check responseBody
     * and connRet. StringUtils.decode runs on every path, even when responseBody is still
     * null.
     */
    public NetResult request(String url, String key) {
        final NetResult result = new NetResult();
        AppLog.d("Net_Request", url);
        try {
            // When httpGet succeeds, connRet stays 0 and url stays null, because only
            // requestWithCallback sets them.
            if ((result.responseBody = httpGet(url)) == null) {
                requestWithCallback(key, url, result);
            }
        } catch (Exception e) {

            try {
                requestWithCallback(key, url, result);
            } catch (Exception e1) {
                // 重试失败时忽略，返回已有结果
            }
        } catch (OutOfMemoryError ofe) {
            try {
                requestWithCallback(key, url, result);
            } catch (Exception e1) {
                // 重试失败时忽略，返回已有结果
            }

        }
        result.responseBody = StringUtils.decode(result.responseBody);
        AppLog.d("Net_Response", result.responseBody + " ");
        return result;
    }

    public NetResult requestBean(CommonBean bean, int page, int count, String key) {
        return null;
    }

    private String typeToName(int value) {
        // Values 29 to 32 map to hotkey, push, history and input; any other value gives search.
        String str = "search";
        switch (value) {
            case 29:
                str = "hotkey";
                break;
            case 30:
                str = "push";
                break;
            case 31:
                str = "history";
                break;
            case 32:
                str = "input";
                break;
            default:
                str = "search";
                break;
        }

        return str;
    }

    /**
     * 默认的数据接收回调实现，负责下载内容的转码。
     */
    public class ResponseConsumer implements BufferedResponseHandler.BytesCallback {
        String key;
        NetResult result;

        public ResponseConsumer(String key, NetResult result) {
            this.key = key;
            this.result = result;
        }

        @Override
        public void onData(byte[] response) throws Exception {
            try {
                // Decodes the whole buffered response as UTF-8 into the shared result; a failure
                // stores -8 in connRet instead.
                result.responseBody = new String(response, "UTF-8");

            } catch (Exception e) {
                e.printStackTrace();
                result.connRet = -8;
            }

        }

    }

}
