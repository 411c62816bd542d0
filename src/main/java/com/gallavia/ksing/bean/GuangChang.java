/*
 * Describes one section of the square screen and its entries: paging and layout counts, a type
 * string, direct-entry settings and a list of Item entries. accessByItem chooses between two
 * modes. In direct entry, getItem builds a single Item from the section's own access_type,
 * data_type, title, url and view type. In list mode, itemList collects entries added through add.
 * Item is filled by parseOut, gives its launch address through getAccessUrl and checks its data
 * type against a fixed set in isSupport. mAPIType is GUANGCHANG_MAIN unless the GUANGCHANG_TYPE
 * constructor sets it.
 */
package com.gallavia.ksing.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuangChang implements Serializable {

    private static final long serialVersionUID = -455287172609888683L;
    public final static String GUANGCHANG_ADV = "adv"; // 广场大图
    public final static String GUANGCHANG_SQUARE = "square"; // 广场上的方块应用
    public final static String GUANGCHANG_SQUARE_TOP = "square_top"; // 广场上的方块应用

    public final static String GUANGCHANG_SQUARE_ITEM = "square_item"; // 广场上的方块应用中的子项

    public enum GUANGCHANG_TYPE {
        GUANGCHANG_MAIN,
        GUANGCHANG_TOP
    }

    // total字段为总个数
    public int total;
    // rows字段为分页中每页取多少个
    public int rows;
    // columns字段为column
    public int columns;
    // select字段为广告的显示时间
    public int select;
    // mType为广场的类型
    public String mType;
    // 广场的标题
    public String mTitle;
    // 广场应用相关的url
    public String url;
    // 广场应用的view type, default: h5
    public String mViewType;
    // 广场直接进入的类型
    public String access_type;
    // 广场直接进入类型下的数据类型
    public String data_type;
    /*
     * 用采区分是否直接进入. 如果是直接进入将访问服务器获取Item的配置, 如果是<code>false</code>, 将访问服务器获取Item列表
     */
    public boolean accessByItem = false;
    /*
     * 单个的APP应用子项(可能没有),仅accessByItem为<code>true</code>
     */
    public Item mItem = null;
    /**
     * Only the GUANGCHANG_TYPE constructor can set a value other than GUANGCHANG_MAIN.
     */
    public GUANGCHANG_TYPE mAPIType;
    /*
     * App应用列表 一旦accessByItem为<code>false</code>时, 本变量有效
     */
    public List<Item> itemList = new ArrayList<GuangChang.Item>();

    /**
     * An entry holds both launch data and chat-message data (ts, gid, tid, from, to); from and to
     * start as empty User objects rather than null.
     */
    public static class Item implements Serializable {

        private static final long serialVersionUID = 8250246573250032281L;
        /*
         * 数据更新时间戳
         */
        public long ts;
        /*
         * 聊天群组gid, 只有tid为1的时候 gid 包含意义。为user chat的uid gid->uid
         */
        public int gid;
        /*
         * 聊天类型: 1为群组会话、2为单聊会话、4为系统消息表 (tid 通常为聊天类型，但是当表示来自服务端系统消息表的时候，tid相当于频道id)
         */
        public String tid = "";
        /*
         * 消息的发送者
         */
        public User from = new User();
        /*
         * 消息的接受者
         */
        public User to = new User();
        /*
         * 数据类型id: 1喇叭，2歌曲，3直播，4歌曲列表，5活动，6资讯，100应用，11N人格斗房间，12pk房间，13天赛，14排位赛
         */
        public String datatype = "";
        /*
         * 访问的方式: 内部或者外部
         */
        public String access_type = "";
        /*
         * 标题
         */
        public String title = "";
        // 副标题
        public String subTitle = "";
        /*
         * 封面图片
         */
        public String image = "";
        /*
         * 图标
         */
        public String icon = "";
        /*
         * 上一个API空间的链接
         */
        public String url = "";
        /*
         * 内部访问的URL关键字
         */
        public String keywords = "";
        /*
         * 应用的打开模式: shake, h5 etc
         */
        public String view_type = "";
        /*
         * 标记是否可以关闭
         */
        public boolean isClose = false;
        /*
         * 打开时的各种Flag
         */
        public int intentFlag = 0;
        // pk平台使用
        public String mContents = "";

        // 聊天室数使用
        public String members = "";

        // 用户使用
        public String description = "";

        // 用户使用
        public String autoFocus = "";

        /*
         * 追加对应的值
         */
        public static enum AppendParamType {
            /**
             * NO_SUPPORT is the fallback for unknown keys, and parseOut never adds it to
             * mMoreAppendParams.
             */
            UID("uid"), PASSWORD("password"), SIG("sig"), NO_SUPPORT("__xxx__");

            private String key;

            AppendParamType(String key) {
                this.key = key;
            }

            /**
             * An empty or null key skips the loop. "SIG" matches SIG because the comparison
             * ignores case, and "__xxx__" itself maps to NO_SUPPORT.
             */
            public static AppendParamType getType(String key) {
                if (!TextUtils.isEmpty(key)) {
                    for (AppendParamType type : AppendParamType.values()) {
                        if (type.getKey().equalsIgnoreCase(key)) {
                            return type;
                        }
                    }
                }
                return NO_SUPPORT;
            }

            public String getKey() {
                return this.key;
            }
        }

        /*
         * 追加的参数
         */
        public List<AppendParamType> mMoreAppendParams = null;

        /**
         * Returns null when there is no url. Otherwise it appends keywords with no separator: url
         * "a/b?k=" and keywords "song" give "a/b?k=song".
         */
        public String getAccessUrl() {
            if (TextUtils.isEmpty(this.url)) {
                return null;
            }

            if (TextUtils.isEmpty(this.keywords)) {
                return this.url;
            }

            return this.url + this.keywords;
        }

        /**
         * The data types an entry may be opened with. It is an instance field, so each Item builds
         * its own array, and toString prints it.
         */
        int[] suport = {1, 2, 4, 5, 6, 7, 10, 11, 12, 13, 14, 15, 16, 18, 20, 21, 27, 28, 29, 201, 32, // 金币训练营
                99};

        /**
         * A datatype that is not a whole number, including null, falls back to 100, which is not
         * in the list. So "201" gives true, while "100" or "abc" gives false.
         */
        public boolean isSupport() {
            int type = 100;
            try {
                type = Integer.parseInt(datatype);
            } catch (Exception e) {

            }

            int count = suport.length;
            for (int i = 0; i < count; i++) {
                if (type == suport[i]) {
                    return true;
                }
            }

            return false;
        }

        public Item() {
            // do nothing
        }

        @Override
        public String toString() {
            return "Item{" +
                    "ts=" + ts +
                    ", gid=" + gid +
                    ", tid='" + tid + '\'' +
                    ", from=" + from +
                    ", to=" + to +
                    ", datatype='" + datatype + '\'' +
                    ", access_type='" + access_type + '\'' +
                    ", title='" + title + '\'' +
                    ", subTitle='" + subTitle + '\'' +
                    ", image='" + image + '\'' +
                    ", icon='" + icon + '\'' +
                    ", url='" + url + '\'' +
                    ", keywords='" + keywords + '\'' +
                    ", view_type='" + view_type + '\'' +
                    ", isClose=" + isClose +
                    ", intentFlag=" + intentFlag +
                    ", mContents='" + mContents + '\'' +
                    ", members='" + members + '\'' +
                    ", description='" + description + '\'' +
                    ", autoFocus='" + autoFocus + '\'' +
                    ", mMoreAppendParams=" + mMoreAppendParams +
                    ", suport=" + Arrays.toString(suport) +
                    '}';
        }

        /**
         * Expects a non-null object. Missing keys take fixed fallbacks, and data_type defaults to
         * "100", so such entries fail isSupport.
         */
        public void parseOut(JSONObject jobj) {
            this.title = jobj.optString("title", "");
            this.image = jobj.optString("image", "");
            this.icon = jobj.optString("icon", "");
            this.url = jobj.optString("url", "");
            this.datatype = jobj.optString("data_type", "100");
            this.access_type = jobj.optString("access_type", "");
            this.keywords = jobj.optString("keywords", "");
            this.view_type = jobj.optString("view_type", "");
            this.subTitle = jobj.optString("subtitle", "");
            this.mContents = jobj.optString("contents", "");
            this.members = jobj.optString("members", "");
            this.description = jobj.optString("description", "");
            this.ts = jobj.optLong("ts", 0);
            this.gid = jobj.optInt("gid", 0);
            this.tid = jobj.optString("tid", "");
            // getJSONObject throws when a key is absent or is not an object. Because from is
            // parsed first inside one try, a missing from also skips to, while a missing to still
            // leaves from parsed.
            try {
                this.from.parseUser(jobj.getJSONObject("from"));
                this.to.parseUser(jobj.getJSONObject("to"));
            } catch (JSONException e1) {
                // do nothing
            }

            JSONArray jarrays = jobj.optJSONArray("append_param");
            if (null != jarrays && jarrays.length() > 0) {
                this.mMoreAppendParams = new ArrayList<GuangChang.Item.AppendParamType>();
                int len = jarrays.length();
                for (int i = 0; i < len; ++i) {
                    // Each entry is read as a string and resolved through getType. Unknown keys
                    // are dropped, while supported ones keep their order, duplicates included.
                    String key = jarrays.optString(i);
                    AppendParamType type = AppendParamType.getType(key);
                    if (type != AppendParamType.NO_SUPPORT) {
                        this.mMoreAppendParams.add(type);
                    }
                }
            }
        }
    }

    /**
     * Appends to itemList, the list used in list mode; duplicates and null are not checked.
     */
    public void add(Item item) {
        this.itemList.add(item);
    }

    /**
     * Builds a fresh Item from the section's direct-entry fields on every call, without reading or
     * setting mItem. keywords stays empty, so getAccessUrl returns url unchanged, and a null
     * data_type makes isSupport report false.
     */
    public Item getItem() {
        Item item = new Item();
        item.access_type = this.access_type;
        item.datatype = this.data_type;
        item.title = this.mTitle;
        item.url = this.url;
        item.view_type = this.mViewType;
        return item;
    }

    /**
     * List mode on the main API.
     */
    public GuangChang() {
        this.accessByItem = false;
        this.mAPIType = GUANGCHANG_TYPE.GUANGCHANG_MAIN;
    }

    /*
     * 是否通过访问API获取item的配置
     */
    public GuangChang(boolean setByItem) {
        this.accessByItem = setByItem;
        this.mAPIType = GUANGCHANG_TYPE.GUANGCHANG_MAIN;
    }

    public GuangChang(GUANGCHANG_TYPE type) {
        // Keeps list mode and sets only the API type.
        this.accessByItem = false;
        this.mAPIType = type;
    }

    @Override
    public String toString() {
        return "GuangChang [total=" + total + ", rows=" + rows + ", columns="
                + columns + ", select=" + select + ", mType=" + mType
                + ", mTitle=" + mTitle + ", url=" + url + ", mViewType="
                + mViewType + ", access_type=" + access_type + ", data_type="
                + data_type + ", accessByItem=" + accessByItem + ", mItem="
                + mItem + ", mAPIType=" + mAPIType + ", itemList=" + itemList
                + "]";
    }

}
