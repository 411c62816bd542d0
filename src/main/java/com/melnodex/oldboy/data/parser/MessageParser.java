/*
 * Builds one MessageBean from a message JSON object and writes it back. Each field is read in its
 * own try block, so a missing or malformed key leaves only that field at its default while the
 * rest still load. The category decides how "act" and the resource type are set, and the type then
 * picks the bean class that "res" is mapped into. serialize mirrors the same keys and the same
 * type switch.
 */
package com.melnodex.oldboy.data.parser;

import com.melnodex.common.util.ValueUtils;
import com.melnodex.oldboy.data.bean.CommentBean;
import com.melnodex.oldboy.data.bean.MessageBean;
import com.melnodex.oldboy.data.bean.PostBean;
import com.melnodex.oldboy.data.bean.PostMediaBean;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.log.Logger;

import com.melnodex.oldboy.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {
    private static final String TAG = "m";
    private static MessageParser instance = new MessageParser();

    public static MessageParser getInstance() {
        return instance;
    }

    /**
     * Invalid JSON text is printed and gives null; valid text gives whatever parse returns.
     */
    public MessageBean parseString(String json, int cate) {
        try {
            JSONObject jo = new JSONObject(json);
            return parse(jo, cate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public MessageBean parse(JSONObject json, int cate) {
        if (json == null) {
            return null;
        }
        MessageBean bean = new MessageBean();
        bean.setCate(cate);
        try {
            bean.setId(JsonUtils.getInt(json, "id"));
        } catch (Exception ignored) {}
        try {
            bean.setDate(JsonUtils.getString(json, "date"));
        } catch (Exception ignored) {}
        // category 2: system messages, category 0: posts from followed users
        if (cate == 2) {
            bean.setAct("system");
        } else if(cate == 0) {
            bean.setAct("follow_post");
        } else {
            try {
                bean.setAct(JsonUtils.getString(json, "act"));
            } catch (Exception ignored) {}
        }
        try {
            bean.setNew(JsonUtils.getBoolean(json, "new"));
        } catch (Exception ignored) {
        }
        // The three system fields share one try block, so if reading "text" throws, title and url
        // are not read either.
        try {
            bean.setSysText(JsonUtils.getString(json, "text"));
            bean.setSysTitle(JsonUtils.getString(json, "title"));
            bean.setSysUrl(JsonUtils.getString(json, "url"));
        } catch (Exception ignored) {}
        // Category 0 forces the post type whatever "restype" says, in step with the "follow_post"
        // act set above.
        if (cate == 0) {
            bean.setType(MessageBean.TYPE_POST.code());
        } else {
            try {
                bean.setType(JsonUtils.getInt(json, "restype"));
            } catch (Exception ignored) {}
        }
        try {
            // "from" is turned back into text and mapped onto UserBean; if the key is absent, the
            // exception leaves the sender unset.
            bean.setFrom(JsonUtils.fromJson(JsonUtils.getJSONObject(json, "from").toString(), UserBean.class));
        } catch (Exception ignored) {}

        JSONObject jres = null;
        try {
            jres = JsonUtils.getJSONObject(json, "res");
        } catch (Exception ignored) {}

        try {
            // Nothing is attached when "res" is absent or the type equals ResType.Unknown's code.
            // A type that matches none of the branches below also leaves all payload fields empty.
            if (jres != null && bean.getType() != ResType.Unknown.code()) {
                if (bean.getType() == MessageBean.TYPE_POST.code()) {
                    PostBean postBean = JsonUtils.fromJson(jres.toString(), PostBean.class);
                    bean.setPostData(postBean);
                } else if (bean.getType() == MessageBean.TYPE_VIDEO.code() || bean.getType() == MessageBean.TYPE_PIC.code()) {
                    PostMediaBean mediaBean = JsonUtils.fromJson(jres.toString(), PostMediaBean.class);
                    // Media payloads take suid, name and picture URL from UserManager.USER_DATA,
                    // not from the message. If any step here throws, the catch below drops the
                    // media payload but keeps the rest of the bean.
                    UserBean userBean = UserManager.USER_DATA;
                    mediaBean.setSuid(userBean.getSuid());
                    mediaBean.setUname(userBean.getName());
                    mediaBean.setUser_pic_url(userBean.getPicurl());

                    bean.setMediaData(mediaBean);
                } else if (bean.getType() == MessageBean.TYPE_COMMENT.code()) {
                    CommentBean commentBean = JsonUtils.fromJson(jres.toString(), CommentBean.class);
                    bean.setCommentData(commentBean);
                }
            }
        } catch (Exception ignored) {}
        return bean;
    }

    /**
     * Scalar fields are written first, with null strings written as empty strings. A failure there
     * is logged and gives null, while a failure for "from" or "res" only leaves that key out.
     */
    public JSONObject serialize(MessageBean bean) {
        if (bean == null) {
            return null;
        }
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("id", bean.getId());
            object.put("date", ValueUtils.toStr(bean.getDate(), ""));
            object.put("act", ValueUtils.toStr(bean.getAct(), ""));
            object.put("restype", ValueUtils.toStr(bean.getType(), ""));
            object.put("new", bean.isNew());
            object.put("text", ValueUtils.toStr(bean.getSysText(), ""));
            object.put("title", ValueUtils.toStr(bean.getSysTitle(), ""));
            object.put("url", ValueUtils.toStr(bean.getSysUrl(), ""));
        } catch (Exception e) {
            Logger.error(TAG, "onWriteCache: " + e.getMessage());
            return null;
        }
        try {
            object.put("from", new JSONObject(JsonUtils.toJson(bean.getFrom())));
        } catch (Exception ignored) {}

        try {
            // Video and picture both write the media bean under "res", matching the single media
            // branch in parse. A type whose payload is null gets no "res" key.
            if (MessageBean.TYPE_POST.code() == bean.getType() && bean.getPostData() != null) {
                object.put("res", new JSONObject(JsonUtils.toJson(bean.getPostData())));
            } else if (MessageBean.TYPE_VIDEO.code() == bean.getType() && bean.getMediaData() != null) {
                object.put("res", new JSONObject(JsonUtils.toJson(bean.getMediaData())));
            } else if (MessageBean.TYPE_PIC.code() == bean.getType() && bean.getMediaData() != null) {
                object.put("res", new JSONObject(JsonUtils.toJson(bean.getMediaData())));
            } else if (MessageBean.TYPE_COMMENT.code() == bean.getType() && bean.getCommentData() != null) {
                object.put("res", new JSONObject(JsonUtils.toJson(bean.getCommentData())));
            }
        } catch (Exception ignored) {}
        return object;
    }

}
