/*
 * Builds the signed request parameters for a goods search and for a promotion-link request on one
 * goods item. Both start from the same sorted base map: the request type, the client id, a
 * timestamp and the data type. sign() then adds an uppercase MD5 signature to that map and returns
 * it.
 */
package com.melnodex.oldboy.api;

import com.melnodex.common.util.HashUtil;
import com.melnodex.oldboy.data.bean.DDKGoodsBean;

import java.util.Map;
import java.util.TreeMap;

/**
 * Parameters of the Pinduoduo promotion router (goods list, promotion link), signed as the router
 * asks: MD5 over the secret, the sorted key-value pairs and the secret again. The app's client id
 * and secret are not in the project, so they stay empty and the router refuses the request; the
 * goods page then shows its error state.
 */
public class PddRequestBuilder {

    private static final String CLIENT_ID = "";
    private static final String CLIENT_SECRET = "";

    /**
     * Created on the first getInstance call; synchronized keeps concurrent first calls from making
     * two instances.
     */
    private static PddRequestBuilder instance;

    public static synchronized PddRequestBuilder getInstance() {
        if (instance == null) {
            instance = new PddRequestBuilder();
        }
        return instance;
    }

    /**
     * A goods search carries only the base parameters and the signature.
     */
    public Map<String, String> buildGoodsListParams() {
        return sign(base("pdd.ddk.goods.search"));
    }

    public Map<String, String> buildPromotionUrlParams(DDKGoodsBean.GoodsBasicDetailResponseBean.GoodsListBean goods) {
        TreeMap<String, String> params = base("pdd.ddk.goods.promotion.url.generate");
        // The id is sent as a one-element JSON array, so goods id 123 becomes "[123]".
        params.put("goods_id_list", "[" + goods.getGoods_id() + "]");
        return sign(params);
    }

    /**
     * A TreeMap keeps the keys in ascending order, which is the order sign() concatenates them in.
     */
    private TreeMap<String, String> base(String type) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("type", type);
        params.put("client_id", CLIENT_ID);
        // Unix time in whole seconds, so 1700000000123 ms becomes "1700000000".
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("data_type", "JSON");
        return params;
    }

    private Map<String, String> sign(TreeMap<String, String> params) {
        // The string to hash is secret, then each key followed by its value in key order, then
        // secret again: secret + "client_id…" + "data_typeJSON" + "timestamp…" + "type…" + secret.
        StringBuilder sb = new StringBuilder(CLIENT_SECRET);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey()).append(entry.getValue());
        }
        sb.append(CLIENT_SECRET);
        // "sign" is added only after the string is built, so it never hashes itself; the same map
        // is returned with it included.
        params.put("sign", HashUtil.md5Hex(sb.toString()).toUpperCase());
        return params;
    }
}
