package com.melnodex.oldboy.utils;

import com.melnodex.common.util.HashUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数签名工具类。
 */
public class SignUtils {

    /**
     * 生成需要签名的字符串
     *
     * @param params     待签名参数
     * @param signSecret 签名秘钥(AppSecret)
     * @return 待签名字符串
     */
    public static String buildSignContent(Map<String, String> params, String signSecret) {
        // Null or empty params give an empty string, and the secret is not added.
        if (params == null || params.isEmpty()) {
            return "";
        }

        Map<String, String> needSignParams = null;

        // A TreeMap is used as-is; any other map is copied into one so keys come out in natural
        // ascending order.
        if (params instanceof TreeMap) {
            needSignParams = params;
        } else {
            needSignParams = new TreeMap<>();
            needSignParams.putAll(params);
        }

        // Layout is secret, then each key and value joined with no separator, then the secret
        // again. Example: {b=2, a=1} with secret S gives "Sa1b2S".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(signSecret);
        for (Map.Entry<String, String> entry : needSignParams.entrySet()) {
            stringBuilder.append(entry.getKey()).append(entry.getValue());
        }
        stringBuilder.append(signSecret);

        return stringBuilder.toString();
    }


    /**
     * 签名算法代码，默认标准MD5算法。
     *
     * @param content    方法签名报文
     * @param signMethod 已适配的加密算法
     * @return 摘要值
     */
    public static String digest(String content, String signMethod) {
        String ret = null;
        // Only "md5" is accepted, compared case-sensitively; anything else, including null,
        // throws.
        if ("md5".equals(signMethod)) {
            // Returned in uppercase hex form.
            ret = HashUtil.md5Hex(content).toUpperCase();
        } else {
            throw new RuntimeException("Not Support signMethod:" + signMethod);
        }

        return ret;
    }

    /**
     * 根据params计算签名， MD5摘要算法。
     *
     * @param params     待签名请求参数
     * @param signSecret 签名秘钥(AppSecret)
     * @return 签名值
     */
    public static String signMd5(Map<String, String> params, String signSecret) {
        return signWithMethod(params, signSecret, "md5");
    }

    /**
     * 根据params计算签名。
     *
     * @param params     待签名请求参数
     * @param signSecret 签名秘钥(AppSecret)
     * @param signMethod 已适配的加密算法
     * @return 签名值
     */
    public static String signWithMethod(Map<String, String> params, String signSecret, String signMethod) {
        String signStr = buildSignContent(params, signSecret);

        String signLower = digest(signStr, signMethod);

        return signLower;
    }
}
