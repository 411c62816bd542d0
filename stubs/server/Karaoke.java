/*
 * Stand-in for the app's server (see Server.java): the handlers of the karaoke jobs (accompaniments, search, sung works).
 * Store kinds (store/karaoke.json): "bz_colls" (collections), "bz" (accompaniments, their files in "files": the
 * accompaniment, the original and the lyric, an XML Lyric_1 LyricContent as the app's lyric Parser reads it),
 * "sing_posts" (sung works); uploads are reported through People's report_upload.
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Karaoke {
    private Karaoke() {
    }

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
        // the sung works of an accompaniment (its id comes as bzid), newest first: the store's, and the users'
        // posts (report_upload, People's) whose media is a sung video of it
        server.type("get_sing_posts", r -> {
            List<Map<String, Object>> posts = server.store.where("sing_posts", "bzid", r.get("bzid"));
            for (Map<String, Object> p : server.list("posts")) {
                for (Object m : p.get("media") instanceof List ? (List<?>) p.get("media") : new ArrayList<>()) {
                    if (!String.valueOf(((Map<?, ?>) m).get("bzid")).equals(r.get("bzid"))) continue;
                    Map<String, Object> user = server.store.find("users", "suid", p.get("suid"));
                    Map<String, Object> work = new java.util.LinkedHashMap<>(p);
                    work.put("user", Server.map("suid", p.get("suid"), "name", user == null ? "" : user.get("name"), "picurl", user == null ? "" : user.get("avatar")));
                    posts.add(work);
                    break;
                }
            }
            posts.sort((a, b) -> String.valueOf(b.get("time")).compareTo(String.valueOf(a.get("time"))));
            Map<String, Object> page = Server.pageOf(posts, r.num("pg", 0), r.num("ps", 10), 0);
            page.put("post", page.remove("list"));
            return page;
        });
    }

    /** A page of accompaniments as BanzouListParser reads it: "bzlist", "hasmore"; file sizes from the served files. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> bzPage(Server server, List<Map<String, Object>> all, Server.Request r) {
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
