/*
 * Stand-in for the app's server (see Server.java): the handlers of the watching jobs (home tabs,
 * play, dance, search, genres, downloads, history, short videos, casting, web pages, push).
 */
package server;

final class Watching {
    private Watching() {
    }

    static void register(Server server) {
        // the home feed: hot videos (2001), repertories (2002) and artists (2003), pages from 0
        server.type("getrecommendlist", r -> {
            int listid = r.num("listid", 2001);
            String kind = listid == 2003 ? "artists" : listid == 2002 ? "repertories" : "videos";
            return Server.pageOf(server.list(kind), r.num("pg", 0), r.num("ps", 20), 0);
        });
    }
}
