package com.melnodex.oldboy.kuaixiu;

import com.melnodex.core.thread.DuoThreadPool;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.melnodex.oldboy.thirdparty.umeng.ShareHelper;
import com.melnodex.oldboy.thirdparty.umeng.ShareType;

import com.melnodex.common.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DDIpUtils {

    private static final String TAG = "DDIpUtils";

    /**
     * String concatenation means a null argument yields the text "null" instead of throwing.
     */
    public static String toText(String content) {
        return "" + content;
    }

    private static void create_story(final Activity activity, String paramString) {

    }

    private static void openWebView(Activity activity, String paramString) {

        try {
            // A payload that is not a JSON object fails the cast on the next line; the
            // ClassCastException lands in the generic catch and nothing opens.
            JSONTokener jsonTokener = new JSONTokener(paramString);
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            String title = jsonObject.optString("title");
            String url = jsonObject.optString("link");

            // The payload's "link" field becomes the "url" extra and "title" is passed through;
            // optString does not throw for missing keys.
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // pass
        }
    }

    private static void setRing(String paramString) {
        try {
            JSONTokener jsonTokener = new JSONTokener(paramString);
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            String pId = jsonObject.optString("id");
            String pName = jsonObject.optString("title");
            String pArtist = jsonObject.optString("artist");
            String pUrl = jsonObject.optString("url");
            // The duration is multiplied by 1000 before becoming text, so a payload duration of 30
            // becomes "30000".
            String pDuration = "" + jsonObject.optInt("duration") * 1000;

            DuoThreadPool.execute(DuoThreadPool.JobType.NORMAL, new Runnable() {
                @Override
                public void run() {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // pass
        }
    }

    private static void share(final Activity activity, String paramString) {
        try {
            JSONTokener jsonTokener = new JSONTokener(paramString);
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            String title = jsonObject.optString("title");
            String desc = jsonObject.optString("desc");
            String imgUrl = jsonObject.optString("imgUrl");
            String link = jsonObject.optString("link");

            // The last three share-board arguments are always null, ShareType.Unknown and null.
            ShareHelper.getInstance().showShareBoard(
                    activity, title, desc, imgUrl, link,
                    null, ShareType.Unknown, null);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // pass
        }
    }

    public static boolean isDdipUrl(String url) {
        return !StringUtils.isEmpty(url) ? url.startsWith("ddip://") : false;
    }

    public static void handleUrl(Activity activity, String url) {
        String jsonData = "";
        if (url.startsWith("ddip://")) {
            int start = url.indexOf("//");
            int end = url.indexOf("/", start + 2);
            int from = end + 1;
            int to = url.indexOf("?", from);
            if (start != -1 && end != -1 && to != -1) {
                String type = "";
                try {
                    type = url.substring(from, to);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(type)) {
                    // The "=" is searched across the whole link, so with several parameters the
                    // payload is everything after the first "=", later "&" parts included. A
                    // decode failure leaves jsonData unchanged.
                    if (url.indexOf("=") != -1) {
                        String encodedData = url.substring(url.indexOf("=") + 1);
                        try {
                            jsonData = URLDecoder.decode(encodedData, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    // Types other than these four fall through with no action.
                    if (type.equals("w2c_share")) {
                        share(activity, jsonData);
                    } else if (type.equals("w2c_setRing")) {
                        setRing(jsonData);
                    } else if (type.equals("w2c_open_webview")) {
                        openWebView(activity, jsonData);
                    }
                    else if (type.equals("w2c_create_story")) {
                        create_story(activity, jsonData);
                    }
                }
            }
        }
    }
}
