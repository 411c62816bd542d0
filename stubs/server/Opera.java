/*
 * Stand-in for the app's server (see Server.java): the handlers of the opera app's actions (the "ac" parameter of /opera/service/s.php) and its report.
 * Pages count from 0 ("page", "size"); lists are {status, list, hasmore, curpage}. Reports (plays,
 * dance counts, the app report) are kept as kind "opera_reports"; a play counts on its video, so
 * the hot order follows the plays.
 */
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Opera {
    private Opera() {
    }

    static void register(Server server) {
        // the form the splash screen and the play counters post (act = eg_opera, play, localplay, dance_play, ...)
        server.action("report", r -> {
            Map<String, Object> report = new LinkedHashMap<>(r.params);
            synchronized (r.store()) {
                r.store().add("opera_reports", report);
                if (r.get("act").endsWith("play")) {
                    Map<String, Object> video = r.store().find("opera_videos", "id", r.get("id"));
                    if (video != null) video.put("plays", Store.number(video.get("plays")) + 1);
                }
            }
            return Server.map("status", 0);
        });
        // the app's switches, as one object
        server.action("config", r -> {
            Map<String, Object> config = new LinkedHashMap<>();
            for (Map<String, Object> c : server.list("opera_config")) config.put(String.valueOf(c.get("key")), c.get("value"));
            return config;
        });
        // a channel's videos (hot: by plays, new: by date), its albums with the first page
        server.action("channel", r -> {
            int page = r.num("page", 0);
            Map<String, Object> answer = Server.pageOf(videos(server, "channel", r.get("rid"), r.get("sort")), page, r.num("size", 20), 0);
            if (page == 0) answer.put("collist", Server.map("list", albums(server, r.get("rid"))));
            return answer;
        });
        server.action("collist", r -> Server.pageOf(albums(server, r.get("rid")), r.num("page", 0), r.num("size", 20), 0));
        // an album's videos and the album itself
        server.action("col", r -> {
            Map<String, Object> album = server.store.find("opera_albums", "id", r.get("rid"));
            if (album == null) return Server.map("status", -1, "msg", "no album " + r.get("rid"));
            List<Map<String, Object>> list = videos(server, "album", r.get("rid"), r.get("sort"));
            Map<String, Object> answer = Server.pageOf(list, r.num("page", 0), r.num("size", 20), 0);
            Map<String, Object> info = new LinkedHashMap<>(album);
            info.put("episodes", list.size());
            answer.put("album", info);
            answer.put("area", album.get("area"));
            return answer;
        });
        server.action("hotkey", r -> {
            List<Map<String, Object>> keys = server.list("opera_hotkeys");
            keys.sort(Comparator.comparingLong(k -> Store.number(k.get("rank"))));
            Map<String, Object> answer = Server.pageOf(keys, r.num("page", 0), r.num("size", 20), 0);
            List<Object> words = new ArrayList<>();
            for (Object k : (List<?>) answer.get("list")) words.add(((Map<?, ?>) k).get("word"));
            answer.put("list", words);
            return answer;
        });
        // videos whose name holds the keyword; an empty keyword finds nothing
        server.action("search", r -> {
            String kw = r.get("kw").trim();
            List<Map<String, Object>> found = kw.isEmpty() ? new ArrayList<>() : server.store.search("opera_videos", kw, "name");
            return Server.pageOf(found, r.num("page", 0), r.num("size", 20), 0);
        });
        // dance tunes by pinyin, each with its audio and the number of its videos
        server.action("dancemusic", r -> {
            List<Map<String, Object>> tunes = new ArrayList<>();
            for (Map<String, Object> d : server.list("opera_dances")) {
                Map<String, Object> tune = new LinkedHashMap<>(d);
                tune.put("video_cnt", server.store.where("opera_videos", "dance", d.get("id")).size());
                tunes.add(tune);
            }
            tunes.sort(Comparator.comparing(t -> String.valueOf(t.get("pinyin"))));
            return Server.pageOf(tunes, r.num("page", 0), r.num("size", 20), 0);
        });
        server.action("dancevideo", r -> Server.pageOf(videos(server, "dance", r.get("rid"), "new"), r.num("page", 0), r.num("size", 20), 0));
    }

    /** The videos whose field is the value, the most played first for "hot", else the newest first. */
    private static List<Map<String, Object>> videos(Server server, String field, String value, String sort) {
        List<Map<String, Object>> list;
        synchronized (server.store) {
            list = new ArrayList<>(server.store.where("opera_videos", field, value));
        }
        if ("hot".equals(sort)) {
            list.sort(Comparator.comparingLong((Map<String, Object> v) -> Store.number(v.get("plays"))).reversed());
        } else {
            list.sort(Comparator.comparing((Map<String, Object> v) -> String.valueOf(v.get("date"))).reversed());
        }
        return list;
    }

    private static List<Map<String, Object>> albums(Server server, String channel) {
        return server.store.where("opera_albums", "channel", channel);
    }
}
