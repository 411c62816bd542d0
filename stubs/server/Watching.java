/*
 * Stand-in for the app's server (see Server.java): the handlers of the watching jobs (home tabs,
 * play, dance, search, genres, downloads, history, short videos, casting, web pages, push).
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Watching {
    private Watching() {
    }

    static void register(Server server) {
        Store store = server.store;
        // the home feed: hot videos (2001), repertories (2002) and artists (2003), pages from 0
        server.type("getrecommendlist", r -> {
            int listid = r.num("listid", 2001);
            String kind = listid == 2003 ? "artists" : listid == 2002 ? "repertories" : "videos";
            return Server.pageOf(server.list(kind), r.num("pg", 0), r.num("ps", 20), 0);
        });
        // the switches of kind "config" (key, value) and the home tabs of kind "tabs"
        server.type("getconfig", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            for (Map<String, Object> c : server.list("config")) data.put(String.valueOf(c.get("key")), c.get("value"));
            data.put("top_tab_opera", Json.write(server.list("tabs")));
            return Server.map("status", 0, "data", data);
        });
        // a genre page: its artists and its repertories (records whose "genres" hold the collection)
        server.type("get_drama_artist_repertory", r -> {
            int pg = r.num("pg", 0), ps = r.num("ps", 30);
            return Server.map("status", 0,
                    "artist_list", Server.pageOf(inList(server.list("artists"), "genres", r.get("collid")), pg, ps, 0),
                    "drama_title_list", Server.pageOf(inList(server.list("repertories"), "genres", r.get("collid")), pg, ps, 0));
        });
        // a collection's labels ("默认" = all of its videos) and the videos of one label
        server.type("getcolllabels", r -> {
            Set<Object> labels = new LinkedHashSet<>();
            labels.add("默认");
            for (Map<String, Object> v : videosOf(server, r.get("collid"))) if (v.get("label") != null) labels.add(v.get("label"));
            return Server.map("status", 0, "list", new ArrayList<>(labels));
        });
        server.type("getcollabellist", r -> {
            List<Map<String, Object>> videos = videosOf(server, r.get("collid"));
            if (!r.get("label").isEmpty() && !"默认".equals(r.get("label"))) videos = Watching.inList(videos, "label", r.get("label"));
            return Server.pageOf(videos, r.num("pg", 0), r.num("ps", 20), 0);
        });
        // a collection's videos, the most played first when ishot=1
        server.type("getcoll", r -> {
            List<Map<String, Object>> videos = videosOf(server, r.get("id"));
            if (r.num("ishot", 0) == 1) videos.sort((a, b) -> Long.compare(Store.number(b.get("playcnt")), Store.number(a.get("playcnt"))));
            Map<String, Object> coll = store.find("collections", "id", r.get("id"));
            Map<String, Object> reply = Server.pageOf(videos, r.num("pg", 0), r.num("ps", 20), 0);
            if (coll != null) reply.put("name", coll.get("name"));
            return reply;
        });
        // the collections under a collection
        server.type("getcollist", r -> Server.pageOf(store.where("collections", "parent", r.get("id")), r.num("pg", 0), r.num("ps", 20), 0));
    }

    /** The records whose field equals value or is a list holding it (compared as text). */
    static List<Map<String, Object>> inList(List<Map<String, Object>> records, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : records) {
            Object f = r.get(field);
            List<?> values = f instanceof List ? (List<?>) f : java.util.Collections.singletonList(f);
            for (Object v : values) {
                if (String.valueOf(v).equals(String.valueOf(value))) {
                    out.add(r);
                    break;
                }
            }
        }
        return out;
    }

    /** The videos of a collection: its own (collectionid) and those of the collections it gathers ("of"). */
    static List<Map<String, Object>> videosOf(Server server, Object collid) {
        List<Object> ids = new ArrayList<>();
        ids.add(String.valueOf(collid));
        Map<String, Object> coll = server.store.find("collections", "id", collid);
        if (coll != null && coll.get("of") instanceof List) for (Object o : (List<?>) coll.get("of")) ids.add(String.valueOf(o));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> v : server.list("videos")) if (ids.contains(String.valueOf(v.get("collectionid")))) out.add(v);
        return out;
    }
}
