/*
 * Stand-in for the app's server (see Server.java): the handlers of the people jobs (sign-in, profile, follow, messages, comments, posts, upload, identity, chat, news, admin).
 *
 * Phone sign-in: the app sends {phone, code} encrypted with the server's RSA public key (verify);
 * the stand-in decrypts it with the private half (server-key.b64 beside the store folder), keeps
 * the code for the phone and "sends the SMS": it prints the code on its console and writes it to
 * target/stand-in-sms/<port>/<phone>.txt (the phone's inbox for a test; one folder a running stand-in,
 * so that test JVMs side by side read their own codes). A phone login (encrypt_para:
 * {phone, did}) is taken only for a phone that a code was sent to; it issues a token.
 *
 * Requests the app posts through its native DES library (follow, profile, bind, real name, the
 * withdrawal's code) arrive as "data" that Server decrypts: its fields, the signer's suid and
 * utoken among them, are the request's parameters. Their refusals are no JSON object, since the
 * app's JSON reader takes any object as success and reports anything else as its parse error.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.crypto.Cipher;

public final class People {
    private People() {
    }

    /** The verify codes sent, by phone. */
    private static final Map<String, String> codes = new ConcurrentHashMap<>();

    static void register(Server server) {
        server.type("verify", r -> {
            Map<String, Object> para = decrypt(r.get("para"));
            if (para == null || para.get("phone") == null || para.get("code") == null) return "unreadable para";
            String phone = para.get("phone").toString();
            codes.put(phone, para.get("code").toString());
            sms(server, phone, para.get("code").toString());
            return Server.map("status", 0, "msg", "验证码发送成功");
        });
        // the withdrawal's code (PhoneVerifyDialog): sent to the phone; its record's id is the transcode
        server.type("request_verify_code", r -> {
            if (r.user() == null || r.get("phone").isEmpty()) return "not signed in";
            String code = String.format("%06d", new java.security.SecureRandom().nextInt(1000000));
            Map<String, Object> sent = server.store.add("sms_codes", Server.map("phone", r.get("phone"), "code", code, "suid", r.user().get("suid")));
            sms(server, r.get("phone"), code);
            return Server.map("status", 0, "transcode", sent.get("id"));
        });
        // a fast-login account binds a phone (PhoneVerifyActivity, BindInfoDialog): the answer is the user itself
        server.type("bind_info", r -> {
            Map<String, Object> me = r.user();
            String phone = r.get("phone_number");
            if (me == null) return "not signed in";
            if (!"phonenumber".equals(r.get("bind_type")) || phone.isEmpty()) return "only a phone can be bound here";
            Map<String, Object> other = server.store.find("users", "phone", phone);
            if (other != null && other != me) return "the phone is another account's";
            me.put("phone", phone);
            me.put("bind_type", "phonenumber");
            Map<String, Object> data = view(server, me);
            data.put("phoneNumber", phone);
            data.put("utoken", r.get("utoken"));
            return data;
        });
        // one-tap sign-in: its token comes from the carrier's service (the umverify stand-in gives none)
        server.type("one_key_login", r -> "no carrier service to resolve the token");
        server.type("login", r -> login(server, r));
        server.type("report_phone", r -> {
            Map<String, Object> para = decrypt(r.get("para"));
            Map<String, Object> user = para == null ? null : server.store.find("users", "suid", para.get("suid"));
            String suid = para == null ? null : server.tokens.get(String.valueOf(para.get("utoken")));
            if (user == null || !String.valueOf(user.get("suid")).equals(suid)) return "not signed in";
            user.put("phone", para.get("phone"));
            return Server.map("status", 0, "code", 0, "msg", "绑定成功");
        });
        // the real-name check (CollectVerifyActivity, after the face check): a name, an 18-character id number and the face
        server.type("real_name_verify", r -> {
            Map<String, Object> me = r.user();
            if (me == null) return "not signed in";
            if (r.get("real_name").trim().isEmpty() || !r.get("id_card_number").matches("\\d{17}[\\dXx]") || r.get("image").isEmpty()) return "name, id number or face missing";
            me.put("real_name", r.get("real_name"));
            me.put("verified", 1);
            me.put("streamer", 1);
            return Server.map("status", 0, "code", 0, "msg", "验证成功");
        });
        // the profile (EditUserInfoActivity, UserInfoEditDialog): the fields sent and not empty
        server.type("set_user_profile2", r -> {
            Map<String, Object> me = r.user();
            if (me == null) return Server.map("code", 1, "msg", "请先登录");
            if (r.params.containsKey("u_name") && r.get("u_name").trim().isEmpty()) return Server.map("code", 1, "msg", "昵称不能为空");
            String[][] fields = {{"u_name", "name"}, {"u_icon", "avatar"}, {"u_bg", "bg"}, {"u_desp", "desp"}};
            for (String[] f : fields) if (!r.get(f[0]).isEmpty()) me.put(f[1], r.get(f[0]));
            return Server.map("code", 0, "msg", "保存成功");
        });

        server.type("userinfo", r -> {
            Map<String, Object> user = server.store.find("users", "suid", r.get("target_suid"));
            if (user == null) return Server.map("code", 1, "msg", "用户不存在");
            return Server.map("code", 0, "msg", "", "data", view(server, user, r.user()));
        });

        // follow: the signer follows "followee" (once); unfollow drops it
        server.type("follow_v2", r -> {
            Map<String, Object> me = r.user();
            Map<String, Object> them = server.store.find("users", "suid", r.get("followee"));
            if (me == null || them == null || them == me) return "no such follow";
            synchronized (server.store) {
                if (!following(server, me, them)) server.store.add("follows", Server.map("suid", me.get("suid"), "followee", them.get("suid")));
            }
            return Server.map("status", 0, "code", 0, "msg", "关注成功");
        });
        server.type("cancel_follow_v2", r -> {
            Map<String, Object> me = r.user();
            Map<String, Object> them = server.store.find("users", "suid", r.get("followee"));
            if (me == null || them == null || !following(server, me, them)) return "no such follow";
            synchronized (server.store) {
                server.store.all("follows").removeIf(follow(me, them));
            }
            return Server.map("status", 0, "code", 0, "msg", "取消关注成功");
        });
        server.type("followee_list", r -> follows(server, r, "suid", "followee"));
        server.type("follower_list", r -> follows(server, r, "followee", "suid"));
        // a streamer's live-room admins, in the follow list's shape
        server.type("admin_list", r -> {
            Map<String, Object> me = r.user();
            if (me == null) return Server.map("status", -1, "msg", "请先登录");
            List<Map<String, Object>> users = new ArrayList<>();
            for (Map<String, Object> a : server.store.where("room_admins", "streamer", me.get("suid"))) {
                Map<String, Object> u = server.store.find("users", "suid", a.get("suid"));
                if (u != null) users.add(view(server, u, me));
            }
            int pg = r.num("pg", 0), pc = r.num("pc", 30);
            return Server.map("status", 0, "has_more", (long) (pg + 1) * pc < users.size(), "user", Store.page(users, pg, pc, 0));
        });
        server.type("recommend_attention", r -> {
            List<Map<String, Object>> users = new ArrayList<>();
            for (Map<String, Object> u : server.list("users")) if (Store.number(u.get("streamer")) == 1) users.add(view(server, u, r.user()));
            return Server.map("status", 0, "data", users);
        });

        // messages: the user's, newest first, by category (1: interactions); system messages for all
        server.type("usermsg", r -> {
            Map<String, Object> me = r.user();
            if (me == null) return Server.map("status", -1, "msg", "请先登录");
            List<Map<String, Object>> mine = new ArrayList<>();
            List<Map<String, Object>> source = newestFirst(server.list("messages"));
            if (r.num("cate", 1) == 0) {
                // the posts of the users one follows, as messages
                source = new ArrayList<>();
                for (Map<String, Object> f : server.store.where("follows", "suid", me.get("suid"))) {
                    for (Map<String, Object> p : server.store.where("posts", "suid", f.get("followee"))) {
                        source.add(Server.map("id", p.get("id"), "to", me.get("suid"), "cate", 0, "from", p.get("suid"), "date", p.get("time"), "postid", p.get("id")));
                    }
                }
                newestFirst(source);
            }
            for (Map<String, Object> m : source) {
                if (!String.valueOf(m.get("to")).equals(String.valueOf(me.get("suid"))) || Store.number(m.get("cate")) != r.num("cate", 1)) continue;
                if (r.num("last_id", 0) > 0 && ("new".equals(r.get("direct")) ? Store.number(m.get("id")) <= r.num("last_id", 0) : Store.number(m.get("id")) >= r.num("last_id", 0))) continue;
                mine.add(message(server, m));
            }
            int pc = r.num("pc", 20);
            return Server.map("status", 0, "hasmore", mine.size() > pc, "msg", Store.page(mine, 0, pc, 0));
        });
        server.type("get_sys_msg", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : newestFirst(server.list("sys_msgs"))) {
                if (r.num("last_msg_id", -1) <= 0 || Store.number(m.get("id")) < r.num("last_msg_id", -1)) out.add(m);
            }
            return Server.map("status", 0, "hasmore", out.size() > 20, "msgs", Store.page(out, 0, 20, 0));
        });

        // comments: on a post (postid), video (videoid), picture (picid) or comment (commentid), newest first
        server.type("getcomment", r -> {
            String key = r.params.containsKey("postid") ? "postid" : r.params.containsKey("videoid") ? "videoid" : r.params.containsKey("picid") ? "picid" : "commentid";
            List<Map<String, Object>> out = comments(server, r, key, r.get(key));
            int pc = r.num("pc", 20);
            return Server.map("status", 0, "hasmore", out.size() > pc, "cmt", Store.page(out, 0, pc, 0));
        });
        server.type("usercomment", r -> {
            List<Map<String, Object>> out = comments(server, r, "suid", r.get("commentor_suid"));
            int ps = r.num("ps", 20);
            return Server.map("status", 0, "hasmore", out.size() > ps, "comment", Store.page(out, 0, ps, 0));
        });
        server.type("comment", r -> {
            Map<String, Object> me = r.user();
            if (me == null) return Server.map("code", 1, "msg", "请先登录");
            @SuppressWarnings("unchecked")
            Map<String, Object> data = r.get("data").isEmpty() ? null : (Map<String, Object>) Json.parse(r.get("data"));
            String text = data == null || data.get("text") == null ? "" : data.get("text").toString().trim();
            if (text.isEmpty()) return Server.map("code", 1, "msg", "评论内容不能为空");
            Map<String, Object> c = Server.map("suid", me.get("suid"), "text", text, "time", now(), "prascnt", 0, "censor_status", 1);
            for (String to : new String[]{"post", "video", "pic", "comment"}) {
                if (data.get("to_" + to + "_id") != null) c.put(to + "id", data.get("to_" + to + "_id"));
            }
            server.store.add("comments", c);
            Map<String, Object> post = c.get("postid") == null ? null : server.store.find("posts", "id", c.get("postid"));
            if (post != null) post.put("cmtcnt", Store.number(post.get("cmtcnt")) + 1);
            Map<String, Object> ret = new java.util.LinkedHashMap<>(c);
            ret.put("to_post_id", c.get("postid"));
            return Server.map("code", 0, "msg", "评论成功", "ret", ret);
        });
        // one post (postid) or comment (commentid) by its id, in the shape the lists give it
        server.type("res_detail", r -> {
            Map<String, Object> p = r.params.containsKey("postid") ? server.store.find("posts", "id", r.get("postid")) : null;
            Map<String, Object> c = r.params.containsKey("commentid") ? server.store.find("comments", "id", r.get("commentid")) : null;
            if (p == null && c == null) return Server.map("code", 1, "msg", "内容已删除");
            return Server.map("code", 0, "msg", "", "data", p != null ? post(server, p) : comment(server, c));
        });
        server.type("deletecomment", r -> {
            Map<String, Object> me = r.user();
            Map<String, Object> c = server.store.find("comments", "id", r.get("id"));
            if (me == null || c == null || !String.valueOf(c.get("suid")).equals(String.valueOf(me.get("suid")))) return "not yours";
            server.store.remove("comments", "id", r.get("id"));
            return Server.map("status", 0, "code", 0, "msg", "删除成功");
        });

        // community posts (戏友圈): newest by cursor, hot and a user's by page (pages from 0)
        server.type("get_new_post_list", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : newestFirst(server.list("posts"))) {
                if (r.num("lastid", 0) > 0 && Store.number(p.get("id")) >= r.num("lastid", 0)) continue;
                out.add(post(server, p));
            }
            int pc = r.num("pc", 20);
            return Server.map("status", 0, "hasmore", out.size() > pc, "post", Store.page(out, 0, pc, 0));
        });
        server.type("get_post_list", r -> posts(server, r, null));
        server.type("userpost", r -> posts(server, r, r.get("poster_suid")));
        server.type("admin_recommend", r -> {
            Map<String, Object> p = server.store.find("posts", "id", r.get("postid"));
            if (admin(r) == null) return Server.map("code", 1, "msg", "没有管理权限");
            if (p == null) return Server.map("code", 1, "msg", "帖子不存在");
            p.put("recommend", 1);
            return Server.map("code", 0, "msg", "已推荐");
        });
        server.type("mark_safe", r -> {
            Map<String, Object> v = server.store.find("videos", "id", r.get("id"));
            if (admin(r) == null) return Server.map("code", 1, "msg", "没有管理权限");
            if (v == null) return Server.map("code", 1, "msg", "视频不存在");
            v.put("is_safe", r.num("is_safe", 0));
            return Server.map("code", 0, "msg", "已标记");
        });
        // the target's suid and the signer's share the name "suid" in the URL: the later, the signer's, is what arrives
        server.type("forbid_user", r -> {
            Map<String, Object> me = admin(r);
            if (me == null) return Server.map("code", 1, "msg", "没有管理权限");
            Map<String, Object> u = server.store.find("users", "suid", r.get("suid"));
            if (u == null || u == me) return Server.map("code", 1, "msg", "不能封禁自己");
            u.put("forbidden", 1);
            return Server.map("code", 0, "msg", "已封禁");
        });
        // the personal push switch (PrivacySettingActivity): the user's flag, read back with the user (userinfo, login)
        server.type("personal_push", r -> {
            Map<String, Object> me = r.user();
            if (me == null) return Server.map("status", -1, "msg", "请先登录");
            me.put("personal_push", "true".equals(r.get("open")) ? 1 : 0);
            return Server.map("status", 0, "msg", "设置成功");
        });
        server.type("close_account", r -> {
            Map<String, Object> me = r.user();
            if (me == null) return Server.map("status", -1, "code", 1, "msg", "请先登录");
            server.store.remove("users", "suid", me.get("suid"));
            return Server.map("status", 0, "code", 0, "msg", "账号已注销");
        });
        // an upload: the files are already on this server (/up/...); the post waits for review
        server.type("report_upload", r -> {
            Map<String, Object> me = r.user();
            if (me == null) return Server.map("code", 1, "msg", "请先登录");
            @SuppressWarnings("unchecked")
            Map<String, Object> data = r.get("data").isEmpty() ? null : (Map<String, Object>) Json.parse(r.get("data"));
            if (data == null || !(data.get("media") instanceof List) || ((List<?>) data.get("media")).isEmpty()) return Server.map("code", 1, "msg", "没有上传的文件");
            List<Object> media = new ArrayList<>();
            for (Object o : (List<?>) data.get("media")) {
                Map<?, ?> m = (Map<?, ?>) o;
                boolean video = !"image".equals(m.get("type"));
                media.add(Server.map("thumb", video ? m.get("thumb_url") : m.get("url"), "url", m.get("url"), "video", video ? 1 : 0, "name", data.get("text"), "bzid", m.get("bzid")));
            }
            server.store.add("posts", Server.map("suid", me.get("suid"), "text", data.get("text"), "time", now(), "prascnt", 0, "cmtcnt", 0, "viewcnt", 0, "censor_status", 0, "media", media));
            return Server.map("code", 0, "msg", "上传成功");
        });
        // a web uploader's long videos: the user's uploaded videos in the feed's video shape
        server.type("webpage_uploadlist", r -> {
            List<Map<String, Object>> videos = new ArrayList<>();
            for (Map<String, Object> p : newestFirst(server.list("posts"))) {
                if (!String.valueOf(p.get("suid")).equals(r.get("poster_suid")) || !(p.get("media") instanceof List)) continue;
                for (Object o : (List<?>) p.get("media")) {
                    Map<?, ?> m = (Map<?, ?>) o;
                    if (Store.number(m.get("video")) == 1) videos.add(Server.map("id", p.get("id"), "name", p.get("text"), "pic", m.get("thumb"), "ddurl", m.get("url"), "restype", 3, "createdate", p.get("time")));
                }
            }
            return Server.pageOf(videos, r.num("pg", 0), r.num("pc", 20), 0);
        });
        server.type("delete_post", r -> {
            Map<String, Object> me = r.user();
            Map<String, Object> p = server.store.find("posts", "id", r.get("id"));
            if (me == null || p == null) return Server.map("code", 1, "msg", "帖子不存在");
            if (!String.valueOf(p.get("suid")).equals(String.valueOf(me.get("suid"))) && Store.number(me.get("admin")) != 1) return Server.map("code", 1, "msg", "只能删除自己的帖子");
            server.store.remove("posts", "id", r.get("id"));
            return Server.map("code", 0, "msg", "删除成功");
        });
    }

    /** The admin tools (the app shows them to users whose admin flag is 1): the signed-in user must be one. */
    private static Map<String, Object> admin(Server.Request r) {
        Map<String, Object> me = r.user();
        return me != null && Store.number(me.get("admin")) == 1 ? me : null;
    }

    private static Map<String, Object> follows(Server server, Server.Request r, String mine, String theirs) {
        Map<String, Object> me = r.user();
        if (me == null) return Server.map("status", -1, "msg", "请先登录");
        List<Map<String, Object>> users = new ArrayList<>();
        for (Map<String, Object> f : server.store.where("follows", mine, me.get("suid"))) {
            Map<String, Object> u = server.store.find("users", "suid", f.get(theirs));
            if (u != null) users.add(view(server, u, me));
        }
        int pg = r.num("pg", 0), pc = r.num("pc", 30);
        return Server.map("status", 0, "has_more", (long) (pg + 1) * pc < users.size(), "user", Store.page(users, pg, pc, 0));
    }

    private static Map<String, Object> posts(Server server, Server.Request r, String poster) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : newestFirst(server.list("posts"))) {
            if (poster == null || String.valueOf(p.get("suid")).equals(poster)) out.add(post(server, p));
        }
        int pg = r.num("pg", 0), pc = r.num("pc", 20);
        return Server.map("status", 0, "hasmore", (long) (pg + 1) * pc < out.size(), "post", Store.page(out, pg, pc, 0));
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> list) {
        list.sort((a, b) -> Long.compare(Store.number(b.get("id")), Store.number(a.get("id"))));
        return list;
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /** A post in the shape of the app's PostBean: its author and its media (never absent). */
    private static Map<String, Object> post(Server server, Map<String, Object> p) {
        Map<String, Object> v = new java.util.LinkedHashMap<>(p);
        v.put("user", brief(server, p.get("suid")));
        if (v.get("media") == null) v.put("media", new ArrayList<>());
        v.remove("suid");
        return v;
    }

    /** The comments whose field is value, newest first; with last_cmt_id, only those before it. */
    private static List<Map<String, Object>> comments(Server server, Server.Request r, String field, String value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : newestFirst(server.list("comments"))) {
            if (!String.valueOf(c.get(field)).equals(value)) continue;
            if (r.num("last_cmt_id", -1) > 0 && Store.number(c.get("id")) >= r.num("last_cmt_id", -1)) continue;
            out.add(comment(server, c));
        }
        return out;
    }

    /** A comment in the shape of the app's CommentBean. */
    private static Map<String, Object> comment(Server server, Map<String, Object> c) {
        Map<String, Object> v = new java.util.LinkedHashMap<>(c);
        v.put("user", brief(server, c.get("suid")));
        v.put("media", new ArrayList<>());
        // what it answers: a post or another comment (with its author and text), or a video
        Map<String, Object> post = c.get("postid") == null ? null : server.store.find("posts", "id", c.get("postid"));
        Map<String, Object> to = c.get("commentid") == null ? null : server.store.find("comments", "id", c.get("commentid"));
        if (post != null) v.put("to_post", Server.map("to_post_id", String.valueOf(post.get("id")), "user", brief(server, post.get("suid")), "text", post.get("text")));
        if (to != null) v.put("to_comment", Server.map("to_comment_id", String.valueOf(to.get("id")), "user", brief(server, to.get("suid")), "text", to.get("text")));
        if (c.get("videoid") != null) v.put("to_video", Server.map("to_video_id", String.valueOf(c.get("videoid"))));
        v.put("total_reply", server.store.where("comments", "commentid", c.get("id")).size());
        return v;
    }

    /** A message in the shape the app's MessageParser reads: from (a user), restype and res. */
    private static Map<String, Object> message(Server server, Map<String, Object> m) {
        Map<String, Object> v = new java.util.LinkedHashMap<>(m);
        v.put("from", brief(server, m.get("from")));
        Map<String, Object> post = m.get("postid") == null ? null : server.store.find("posts", "id", m.get("postid"));
        Map<String, Object> cmt = m.get("commentid") == null ? null : server.store.find("comments", "id", m.get("commentid"));
        if (post != null) v.put("res", post(server, post));
        if (cmt != null) v.put("res", comment(server, cmt));
        return v;
    }

    private static Map<String, Object> brief(Server server, Object suid) {
        Map<String, Object> u = server.store.find("users", "suid", suid);
        if (u == null) return Server.map("suid", suid, "name", "");
        return Server.map("suid", u.get("suid"), "name", u.get("name"), "icon", u.get("avatar"), "picurl", u.get("avatar"));
    }

    private static boolean following(Server server, Map<String, Object> me, Map<String, Object> them) {
        return server.store.where("follows", "suid", me.get("suid")).stream().anyMatch(follow(me, them));
    }

    /** Whether a follow record is me following them. */
    private static Predicate<Map<String, Object>> follow(Map<String, Object> me, Map<String, Object> them) {
        return f -> String.valueOf(f.get("suid")).equals(String.valueOf(me.get("suid")))
                && String.valueOf(f.get("followee")).equals(String.valueOf(them.get("suid")));
    }

    private static Object login(Server server, Server.Request r) {
        String from = r.get("ufrom");
        if (!r.get("utoken").isEmpty()) {
            // the start's sign-in with the saved token: the same user, or 360 when the token is not this server's
            String suid = server.tokens.get(r.get("utoken"));
            Map<String, Object> user = suid == null ? null : server.store.find("users", "suid", suid);
            if (user == null) return Server.map("code", 360, "msg", "登录已失效，请重新登录");
            Map<String, Object> data = view(server, user);
            data.put("utoken", r.get("utoken"));
            return Server.map("code", 0, "msg", "登录成功", "data", data);
        }
        Map<String, Object> user;
        synchronized (server.store) {
            if ("phonenumber".equals(from)) {
                Map<String, Object> para = decrypt(r.get("encrypt_para"));
                String phone = para == null || para.get("phone") == null ? "" : para.get("phone").toString();
                if (codes.remove(phone) == null) return Server.map("code", 1, "msg", "请先获取验证码");
                user = server.store.find("users", "phone", phone);
                if (user == null) user = newUser(server, "戏友" + phone.substring(Math.max(0, phone.length() - 4)), "phone", phone);
            } else if ("fast".equals(from)) {
                String did = r.get("did");
                if (did.isEmpty()) return Server.map("code", 1, "msg", "登录失败");
                user = server.store.find("users", "did", did);
                if (user == null) user = newUser(server, "戏友" + did.substring(Math.max(0, did.length() - 4)), "did", did);
            } else {
                return Server.map("code", 1, "msg", "登录失败");
            }
            user.put("from", from);
            user.put("login_count", Store.number(user.get("login_count")) + 1);
        }
        Map<String, Object> data = view(server, user);
        data.put("utoken", server.issueToken(user.get("suid")));
        return Server.map("code", 0, "msg", "登录成功", "data", data);
    }

    private static Map<String, Object> newUser(Server server, String name, String field, String value) {
        long suid = 1000;
        for (Map<String, Object> u : server.store.all("users")) suid = Math.max(suid, Store.number(u.get("suid")));
        Map<String, Object> user = Server.map("suid", suid + 1, "name", name, field, value, "avatar", "", "sex", 0, "vip", 0, "xcoin", 0, "streamer", 0);
        server.store.all("users").add(user);
        return user;
    }

    static Map<String, Object> view(Server server, Map<String, Object> user) {
        return view(server, user, user);
    }

    /** A user in the shape of the app's UserBean, with the counts from the store, as the viewer sees it. */
    static Map<String, Object> view(Server server, Map<String, Object> user, Map<String, Object> viewer) {
        Map<String, Object> v;
        synchronized (server.store) {
            v = new java.util.LinkedHashMap<>(user);
            v.put("icon", user.get("avatar"));
            v.put("picurl", user.get("avatar"));
            if (Store.number(user.get("vip")) == 1) v.put("vip_info", Server.map("vip", true, "end_date", -1));
            // the WeChat account bound for withdrawals (Money's wallet)
            Map<String, Object> wallet = server.store.find("wallets", "suid", user.get("suid"));
            if (wallet != null && wallet.get("withdraw_wechat") != null) v.put("withdraw_wechat", wallet.get("withdraw_wechat"));
            List<Object> followees = new ArrayList<>();
            for (Map<String, Object> f : server.store.where("follows", "suid", user.get("suid"))) followees.add(f.get("followee"));
            v.put("all_followees", followees);
            v.put("followee_count", followees.size());
            v.put("follower_count", server.store.where("follows", "followee", user.get("suid")).size());
            v.put("cmt_count", server.store.where("comments", "suid", user.get("suid")).size());
            long newest = 0;
            int unread = 0;
            for (Map<String, Object> m : server.store.where("messages", "to", user.get("suid"))) {
                newest = Math.max(newest, Store.number(m.get("id")));
                if (Store.number(m.get("id")) > Store.number(user.get("used_msg_id"))) unread++;
            }
            v.put("newest_msg_id", newest);
            v.put("msg_count", unread);
            v.put("is_followee", viewer != null && following(server, viewer, user));
            v.remove("did");
        }
        return v;
    }

    /** The SMS inbox of the stand-in at this address (one folder a running stand-in). */
    public static Path inbox(String base) {
        return Paths.get("target", "stand-in-sms", base.substring(base.lastIndexOf(':') + 1));
    }

    private static void sms(Server server, String phone, String code) {
        System.out.println("stand-in SMS to " + phone + ": 验证码 " + code);
        try {
            Path inbox = inbox(server.base());
            Files.createDirectories(inbox);
            // written whole, then moved in place, so that a reader never finds it empty or half written
            Path sent = Files.write(Files.createTempFile(inbox, phone, ".tmp"), code.getBytes(StandardCharsets.UTF_8));
            Files.move(sent, inbox.resolve(phone + ".txt"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static PrivateKey key;

    /** The JSON object the app encrypted with CryptUtils (RSA/ECB/PKCS1Padding by 128-byte blocks, Base64), or null. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> decrypt(String base64) {
        try {
            if (key == null) {
                Path file = Paths.get(System.getProperty("store.path", "stubs/server/store")).toAbsolutePath().getParent().resolve("server-key.b64");
                byte[] der = Base64.getMimeDecoder().decode(new String(Files.readAllBytes(file), StandardCharsets.US_ASCII).trim());
                key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
            }
            byte[] data = Base64.getDecoder().decode(base64.trim());
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += 128) out.write(cipher.doFinal(data, i, Math.min(128, data.length - i)));
            return (Map<String, Object>) Json.parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }
}
