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

        // artists of a genre collection; one artist with its videos (matched by name)
        server.type("get_artist", r -> Server.pageOf(inList(server.list("artists"), "genres", r.get("id")), r.num("pg", 0), r.num("ps", 20), 0));
        server.type("getartistdetail", r -> {
            Map<String, Object> artist = store.find("artists", "artistid", r.get("id"));
            if (artist == null) return Server.map("status", -1, "msg", "没有这位名家");
            List<Map<String, Object>> videos = store.where("videos", "artist", artist.get("name"));
            Map<String, Object> reply = new LinkedHashMap<>(artist);
            reply.put("status", 0);
            reply.put("new_list", Store.page(videos, 0, 3, 0));
            reply.put("video_list", Store.page(videos, r.num("pg", 0), r.num("ps", 20), 0));
            reply.put("hasmore", (r.num("pg", 0) + 1) * r.num("ps", 20) < videos.size() ? 1 : 0);
            return reply;
        });
        server.type("get_artist_video", r -> {
            Map<String, Object> artist = store.find("artists", "artistid", r.get("id"));
            return Server.pageOf(artist == null ? new ArrayList<>() : store.where("videos", "artist", artist.get("name")), r.num("pg", 0), r.num("ps", 20), 0);
        });
        // a repertory's full plays and excerpts, or the repertories of a genre collection
        server.type("getrepertorylist", r -> {
            Map<String, Object> rep = store.find("repertories", "id", r.get("id"));
            if (rep == null) return Server.pageOf(inList(server.list("repertories"), "genres", r.get("id")), r.num("pg", 0), r.num("ps", 20), 0);
            List<Map<String, Object>> videos = store.where("videos", "repertory", r.get("id"));
            Map<String, Object> reply = new LinkedHashMap<>(rep);
            reply.put("status", 0);
            reply.put("full", store.where("videos", "part", "full").stream().filter(videos::contains).collect(java.util.stream.Collectors.toList()));
            reply.put("excerpts", store.where("videos", "part", "excerpt").stream().filter(videos::contains).collect(java.util.stream.Collectors.toList()));
            reply.put("new_list", Store.page(videos, 0, 3, 0));
            return reply;
        });

        // search: hot keys, and the videos, collections and dances whose names hold the keyword
        server.type("gethotkey", r -> {
            List<Object> keys = new ArrayList<>();
            for (Map<String, Object> k : server.list("hotkeys")) keys.add(k.get("key"));
            Map<String, Object> reply = Server.pageOf(new ArrayList<>(), 0, 1, 0);
            List<Object> page = Store.page(keys, r.num("pg", 0), r.num("ps", 20), 0);
            reply.put("list", page);
            reply.put("hasmore", (r.num("pg", 0) + 1) * r.num("ps", 20) < keys.size() ? 1 : 0);
            return reply;
        });
        server.type("search", r -> {
            String key = r.get("keyword").trim();
            if (key.isEmpty()) return Server.map("status", -1, "msg", "请输入搜索内容");
            Map<String, Object> reply = Server.pageOf(store.search("videos", key, "name", "artist", "album"), r.num("pg", 0), r.num("ps", 20), 0);
            List<Map<String, Object>> colls = new ArrayList<>();
            for (Map<String, Object> rep : store.search("repertories", key, "name")) colls.add(typed(rep, "repertory"));
            for (Map<String, Object> a : store.search("artists", key, "name")) colls.add(typed(a, "artist"));
            reply.put("all_coll", colls);
            List<Map<String, Object>> dances = new ArrayList<>();
            for (Map<String, Object> d : store.search("dances", key, "title")) dances.add(Server.map("id", d.get("id"), "name", d.get("title"), "danceid", d.get("id"), "restype", 2, "type", "dance"));
            reply.put("dance_music", dances);
            // the karaoke store's accompaniments of the keyword, as the accompaniment search gives them
            reply.put("bzlist", Karaoke.bzPage(server, store.search("bz", key, "name", "artist"), r).get("bzlist"));
            return reply;
        });

        // dance music: all (by name), newest or hottest, and the videos of one dance
        server.type("getDanceList", r -> {
            List<Map<String, Object>> dances = server.list("dances");
            dances.sort((a, b) -> String.valueOf(a.get("pinyin")).compareTo(String.valueOf(b.get("pinyin"))));
            return Server.pageOf(withCounts(server, dances), r.num("pg", 0), r.num("ps", 20), 0);
        });
        server.type("getDanceListV2", r -> {
            String field = r.num("ishot", 0) == 1 ? "playcnt" : "createdate";
            List<Map<String, Object>> dances = server.list("dances");
            dances.sort((a, b) -> String.valueOf(b.get(field)).length() != String.valueOf(a.get(field)).length()
                    ? String.valueOf(b.get(field)).length() - String.valueOf(a.get(field)).length()
                    : String.valueOf(b.get(field)).compareTo(String.valueOf(a.get(field))));
            return Server.pageOf(withCounts(server, dances), r.num("pg", 0), r.num("ps", 20), 0);
        });
        server.type("getDanceDetail", r -> Server.pageOf(store.where("dancevideos", "dance", r.get("dcid")), r.num("pg", 0), r.num("ps", 20), 0));

        // Youku short videos: the channels (kind "ykchannels"), a channel's feed and the videos of the
        // same channel recommended beside one (kind "ykvideos", "playkey" is the Youku id), pages from 1
        server.type("youku_channel_list", r -> Server.map("error", 0, "result", server.list("ykchannels")));
        server.type("youku_feed", r -> Server.pageOf(store.where("ykvideos", "channel", r.get("channel_key")), r.num("pg", 1), r.num("ps", 10), 1));
        server.type("youku_recommend", r -> {
            Map<String, Object> video = store.find("ykvideos", "playkey", r.get("vid"));
            List<Map<String, Object>> others = video == null ? new ArrayList<>() : store.where("ykvideos", "channel", video.get("channel"));
            others.remove(video);
            return Server.pageOf(others, r.num("pg", 1), r.num("ps", 10), 1);
        });

        // the user's cloud lists (history "hry", favourites ...): the JSON body carries suid, utoken and "id|id|"
        server.type("cloudadd", r -> cloud(server, r, r.get("cloud_list"), (list, ids) -> {
            for (String id : ids) if (!list.contains(id)) list.add(0, id);
        }));
        server.type("cloudremove", r -> cloud(server, r, r.get("cloud_list"), (list, ids) -> list.removeAll(ids)));
        server.type("cloudclear", r -> cloud(server, r, r.get("cloud_list"), (list, ids) -> list.clear()));
        server.type("cloudget", r -> cloud(server, r, r.get("cloud_list"), (list, ids) -> {
        }));
        // videos by id ("content": "id|id|", in the JSON body) in the order asked: the favourites strip and page
        server.type("get_res", r -> {
            List<Map<String, Object>> videos = new ArrayList<>();
            for (String id : Money.param(r, "content").split("\\|")) {
                Map<String, Object> v = store.find("videos", "id", id);
                if (v != null) videos.add(v);
            }
            return Server.map("status", 0, "list", videos, "hasmore", 0);
        });
        // the favourite videos ("ids": "id|id|"), the cloud list "fvl" the app adds them to; "favorite" reports a play count
        server.type("get_favorite", r -> cloud(server, r, "fvl", (list, ids) -> {
        }));

        // play and click logs, error reports: kept in kind "logs"
        for (String type : new String[]{"logplay", "logrealplay", "log_play_new", "logcollclick", "log_effect_play", "log_back_time", "report_error_video", "favorite", "youku_data_report"}) {
            server.type(type, r -> {
                Map<String, Object> log = new LinkedHashMap<>(r.params);
                if (r.body.length > 0) log.put("body", new String(r.body, java.nio.charset.StandardCharsets.UTF_8));
                store.add("logs", log);
                return Server.map("status", 0);
            });
        }
    }

    interface CloudChange {
        void apply(List<String> list, List<String> ids);
    }

    /** Changes the signed-in user's cloud list of the request and answers it as videos (data). */
    @SuppressWarnings("unchecked")
    static Object cloud(Server server, Server.Request r, String name, CloudChange change) {
        Map<String, Object> body = r.body.length > 0 && r.body[0] == '{'
                ? (Map<String, Object>) Json.parse(new String(r.body, java.nio.charset.StandardCharsets.UTF_8)) : new LinkedHashMap<>();
        String suid = server.tokens.get(String.valueOf(body.getOrDefault("utoken", r.get("utoken"))));
        if (suid == null || !suid.equals(String.valueOf(body.getOrDefault("suid", r.get("suid"))))) {
            return Server.map("status", -1, "code", -1, "msg", "请先登录");
        }
        List<String> ids = new ArrayList<>();
        for (String id : String.valueOf(body.getOrDefault("content", "")).split("\\|")) if (!id.isEmpty()) ids.add(id);
        synchronized (server.store) {
            Map<String, Object> record = null;
            for (Map<String, Object> c : server.store.where("cloud", "suid", suid)) if (name.equals(c.get("list"))) record = c;
            if (record == null) record = server.store.add("cloud", Server.map("suid", suid, "list", name, "ids", new ArrayList<String>()));
            List<String> list = (List<String>) record.get("ids");
            change.apply(list, ids);
            List<Map<String, Object>> videos = new ArrayList<>();
            for (String id : list) {
                Map<String, Object> v = server.store.find("videos", "id", id);
                if (v != null) videos.add(v);
            }
            return Server.map("status", 0, "data", videos, "ids", String.join("|", list) + (list.isEmpty() ? "" : "|"));
        }
    }

    /** A copy of a record with its "type" set (how the search result rows tell what they are). */
    static Map<String, Object> typed(Map<String, Object> record, String type) {
        Map<String, Object> copy = new LinkedHashMap<>(record);
        copy.put("type", type);
        return copy;
    }

    /** Dances with the count of their videos (video_cnt). */
    static List<Map<String, Object>> withCounts(Server server, List<Map<String, Object>> dances) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : dances) {
            Map<String, Object> copy = new LinkedHashMap<>(d);
            copy.put("video_cnt", server.store.where("dancevideos", "dance", d.get("id")).size());
            out.add(copy);
        }
        return out;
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
