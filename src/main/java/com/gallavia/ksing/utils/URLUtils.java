/*
 * Parses and reshapes url strings, chiefly share links whose query carries the fields of a
 * GuangChang.Item. parseItem calls parseQuery, which takes the text after the first '?' through
 * getQueryString, splits it on '&' and '=' and lowercases the names. parseItem then returns a
 * close-only Item when close_view is 1. Otherwise it walks every ITEM_KEY, decodes the text
 * fields, lowercases the type fields, and rejects the link when a field that may not be empty has
 * no value. replaceAuthority swaps the scheme for http so java.net.URL can parse the rest.
 * getBaseUrl and splitPath cut a url at its '?' and at its last slash.
 */
package com.gallavia.ksing.utils;

import android.text.TextUtils;

import com.gallavia.ksing.bean.GuangChang;
import com.melnodex.oldboy.log.Logger;

import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class URLUtils {

    private static final String TAG = "URLUtils";


    public static String replaceAuthority(String url, String auth) {
        try {
            String protocal = url.substring(0, url.indexOf("://"));
            String httpUrl = url.replaceFirst(protocal, "http");
            URL obj = new URL(httpUrl);
            System.out.println("URL is "+obj.toString());
            System.out.println("protocol is "+obj.getProtocol());
            System.out.println("authority is "+obj.getAuthority());
            System.out.println("file name is "+obj.getFile());
            System.out.println("host is "+obj.getHost());
            System.out.println("path is "+obj.getPath());
            System.out.println("port is "+obj.getPort());
            System.out.println("default port is "+obj.getDefaultPort());
            System.out.println("query is "+obj.getQuery());
            System.out.println("ref is "+obj.getRef());

            url = protocal+"://"+auth + obj.getFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public static String validateUrl(String url) {
        String result = null;

        try {
            String protocal = url.substring(0, url.indexOf("://"));
            url = url.replaceFirst(protocal, "http");
            new URL(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getBaseUrl(String url) {
        url = url.trim().toLowerCase();
        String[] items = url.split("[?]");
        String base = null;
        if (url.length() > 0
                && items.length > 1
                && items[0] != null) {
            base = items[0];
        }

        return base;
    }

    /**
     * Splits at the last '/' into folder and name. Example: "/sdcard/a.mp3" gives "/sdcard" and
     * "a.mp3". Null comes back for input shorter than four characters, with no slash, with the
     * slash only at index 0, or with the slash as the last character. This is because anchor must
     * lie between 1 and length-2.
     */
    public static String[] splitPath(String input) {
        if (input == null || input.length() < 4) {
            return null;
        }

        int anchor = input.lastIndexOf("/");
        String[] results = new String[2];
        if (anchor <= 0 || anchor > input.length() - 2) {
            return null;
        }
        results[0] = input.substring(0, anchor);
        results[1] = input.substring(anchor + 1);
        System.out.println("ret_0: " + results[0]);
        System.out.println("ret_1: " + results[1]);
        return results;
    }

    /**
     * url 合法性校验
     *
     * @param item 带有 ? 参数的url
     *
     * @return 解析出的Item；必填字段为空或该Item不被支持时返回 null
     */
    public static GuangChang.Item parseItem(String item) {
        if (TextUtils.isEmpty(item)) {
            return null;
        }

        //首先获取此url中所有的字段及对应的值。
        try {
            // parseQuery lowercases the parameter names; values, including title and url, keep
            // their case.
            Map<String, String> params = parseQuery(item);

            GuangChang.Item itemT = new GuangChang.Item();

            // close_view=1 short-circuits every other check, so such a link is accepted even
            // without url, data_type or access_type.
            String iscloseView = params.get(ITEM_KEY.CLOSE_VIEW.value);
            if (!TextUtils.isEmpty(iscloseView)
                    && iscloseView.equalsIgnoreCase("1")) {
                // 直接关闭界面
                itemT.isClose = true;
                return itemT;
            }

            // 判断是否包含必须字段的值.
            for ( ITEM_KEY  item_key : ITEM_KEY.values()) {
                if (item_key == null || TextUtils.isEmpty(item_key.value)) {
                    return null;
                }

                // Keys are looked up in lowercase to match parseQuery's lowercased names. A name
                // present with an empty value counts the same as an absent one.
                String param_value = params.get(item_key.value);

                if (!TextUtils.isEmpty(param_value)) {
                    Logger.log(TAG, param_value);
                    switch (item_key) {
                        case TITLE:
                            // Decoding happens here, not in parseQuery. URLDecoder turns '+' into
                            // a space and %XX escapes into UTF-8 characters. A malformed escape
                            // throws, and the catch below turns that into a null result.
                            itemT.title = URLDecoder.decode(param_value, "UTF-8");
                            break;
                        case IMAGE:
                            itemT.image = URLDecoder.decode(param_value, "UTF-8");
                            break;
                        case DATA_TYPE:
                            // Type fields are only lowercased, not decoded, so an escaped value
                            // keeps its %XX text.
                            itemT.datatype = param_value.toLowerCase();
                            break;
                        case ACCESS_TYPE:
                            itemT.access_type = param_value.toLowerCase();
                            break;
                        case KEYWORDS:
                            itemT.keywords = URLDecoder.decode(param_value, "UTF-8");
                            break;
                        case URL:
                            itemT.url = URLDecoder.decode(param_value, "UTF-8");
                            break;
                        case VIEW_TYPE:
                            itemT.view_type = param_value.toLowerCase();
                            break;
                        // IMG comes after IMAGE in values(), so when both are present the img
                        // value overwrites image.
                        case IMG:
                            itemT.image = URLDecoder.decode(param_value, "UTF-8");
                            break;
                        case CONTENTS:
                            itemT.mContents = URLDecoder.decode(param_value, "UTF-8");
                            break;
                        case CLOSE_VIEW:
                            if ("1".equalsIgnoreCase(param_value)) {
                                itemT.isClose = true;
                            }
                            break;
                        case AUTOFOCUS:
                            itemT.autoFocus = param_value;
                            break;
                        default:
                            break;
                    }
                } else if (!item_key.canEmpty) {
                    return null;
                }
            }

            // Even with every required field present, the item is returned only if isSupport
            // accepts it; otherwise the method falls through to null.
            if (itemT.isSupport()) {
                return itemT;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    // 分享链接中的字段
    enum ITEM_KEY { // 第二个参数表示该字段是否可以为空
        TITLE("title", true),
        IMAGE("image", true),
        IMG("img", true),
        URL("url", false),
        DATA_TYPE("data_type", false),
        ACCESS_TYPE("access_type", false),
        KEYWORDS("keywords", true),
        VIEW_TYPE("view_type", true),
        CLOSE_VIEW("close_view", true),
        CONTENTS("contents", true),
        AUTOFOCUS("autofocus", true);

        private String value = "title";
        private boolean canEmpty = false;

        private ITEM_KEY(String key, boolean can) {
            value = key;
            canEmpty = can;
        }
    }


    /**
     * Returns the text between the first and second '?'. Any further '?' segments are
     * dropped. Example: "a?x=1?y" gives "x=1".
     */
    private static String getQueryString(String item) {
        // Trimming first keeps surrounding whitespace out of the query. A url with no '?' splits
        // into one item and yields null.
        item = item.trim();
        String[] items = item.split("[?]");
        String keyValue = null;
        if (item.length() > 1
                && items.length > 1
                && items[1] != null) {
            keyValue = items[1];
        }

        return keyValue;
    }
    /**
     * Parses the part of the url after '?' into a key/value map.
     * Parameter names are lowercased; values keep their case.
     *
     * @param item
     * @return map of parameter names to values; empty if the url has no query.
     */
    public static Map<String, String> parseQuery(String item) {
        Map<String, String> paramsResult = new HashMap<String, String>();

        String keyValue = getQueryString(item);
        if (keyValue == null) {
            return paramsResult;
        }
        // typical keyValue as following:
        // (1)"title=abc&url=xyz"
        // (2)"test"
        // (3)"test="
        // (4)"type=&test="
        // (5)"&&"
        String[] pairs = keyValue.split("[&]");
        for (String pair : pairs) {
            // Text after a second '=' is dropped: "k=a=b" maps k to "a". "test=" splits to one
            // item, because trailing empties are removed, so it takes the else branch and maps to
            // "".
            String[] param = pair.split("[=]");
            if (param.length > 1) {
                // A later pair with the same lowercased name overwrites an earlier one, so in
                // "A=1&a=2" the key a ends with "2".
                paramsResult.put(param[0].toLowerCase(), param[1] );
            } else {//not a validity item

                String key = param[0].toLowerCase();
                // An empty pair, such as the middle of "a&&b", gives an empty key and is skipped.
                if (!key.isEmpty()) {
                    paramsResult.put(key, "");
                }
            }
        }

        return paramsResult;
    }
}
