/*
 * Stand-in for the app's server (see Server.java): the handlers of the karaoke jobs (accompaniments, search, sung works).
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Karaoke {
    private Karaoke() {
    }

    @SuppressWarnings("unchecked")
    static void register(Server server) {
        // the sing tab's collections: all of them when ps is 0 (the tab asks so), else a page
        server.type("get_bz_coll", r -> {
            int ps = r.num("ps", 0);
            List<Map<String, Object>> colls = server.list("bz_colls");
            return Server.pageOf(colls, ps > 0 ? r.num("pg", 0) : 0, ps > 0 ? ps : Math.max(1, colls.size()), 0);
        });
        // hot list: most sung first
        server.type("get_hot_bz", r -> {
            List<Map<String, Object>> all = server.list("bz");
            all.sort((a, b) -> Long.compare(Store.number(b.get("singCount")), Store.number(a.get("singCount"))));
            return bzPage(server, all, r);
        });
        // a collection's accompaniments: the sing tab's collection tabs ask get_repertory_video_list with id
        server.type("get_repertory_video_list", r -> bzPage(server, server.store.where("bz", "collectionid", r.get("id")), r));
        server.type("get_bz_list", r -> bzPage(server, server.store.where("bz", "collectionid", r.get("collid")), r));
        server.type("search_bz", r -> bzPage(server, server.store.search("bz", r.get("keyword").trim(), "name", "artist"), r));
        // the sung works of an accompaniment (its id comes as bzid), newest first
        server.type("get_sing_posts", r -> {
            List<Map<String, Object>> posts = server.store.where("sing_posts", "bzid", r.get("bzid"));
            posts.sort((a, b) -> Long.compare(Store.number(b.get("id")), Store.number(a.get("id"))));
            Map<String, Object> page = Server.pageOf(posts, r.num("pg", 0), r.num("ps", 10), 0);
            page.put("post", page.remove("list"));
            return page;
        });
        // the report after an upload's files are on /up/ (data: {"media": [...], "text", "labels"}): a sung
        // video becomes a sung work of its accompaniment, any other a post of the user
        server.type("report_upload", r -> {
            Map<String, Object> user = r.user() != null ? r.user() : server.store.find("users", "suid", r.get("suid"));
            if (user == null) return Server.map("code", 1, "msg", "请先登录");
            Map<String, Object> data = (Map<String, Object>) Json.parse(r.get("data"));
            String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
            for (Object o : (List<?>) data.get("media")) {
                Map<String, Object> m = (Map<String, Object>) o;
                List<Object> media = new ArrayList<>();
                media.add(Server.map("url", m.get("url"), "thumb", m.get("thumb_url"), "video", "image".equals(m.get("type")) ? 0 : 1, "name", data.get("text")));
                Map<String, Object> bz = server.store.find("bz", "id", m.get("bzid"));
                if ("sing_video".equals(m.get("type")) && bz != null) {
                    synchronized (server.store) {
                        bz.put("singCount", Store.number(bz.get("singCount")) + 1);
                    }
                    server.store.add("sing_posts", Server.map("bzid", m.get("bzid"), "user", Server.map("suid", user.get("suid"), "name", user.get("name"),
                            "picurl", user.get("avatar")), "media", media, "text", data.get("text"), "time", time, "censor_status", 0));
                } else {
                    server.store.add("posts", Server.map("suid", user.get("suid"), "text", data.get("text"), "time", time, "media", media, "censor_status", 0));
                }
            }
            return Server.map("code", 0, "msg", "ok");
        });
    }

    /** A page of accompaniments as BanzouListParser reads it: "bzlist", "hasmore"; file sizes from the served files. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> bzPage(Server server, List<Map<String, Object>> all, Server.Request r) {
        Map<String, Object> page = Server.pageOf(all, r.num("pg", 0), r.num("ps", 20), 0);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object o : (List<?>) page.remove("list")) {
            Map<String, Object> bz = new java.util.LinkedHashMap<>((Map<String, Object>) o);
            bz.put("filesize", size(server, bz.get("url")));
            bz.put("originSize", size(server, bz.get("originUrl")));
            bz.put("lyricSize", size(server, bz.get("lyricUrl")));
            list.add(bz);
        }
        page.put("bzlist", list);
        return page;
    }

    private static int size(Server server, Object url) {
        byte[] bytes = url == null ? null : server.media(url.toString().substring("/media/".length()));
        return bytes == null ? 0 : bytes.length;
    }
}
