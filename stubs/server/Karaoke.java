/*
 * Stand-in for the app's server (see Server.java): the handlers of the karaoke jobs (accompaniments, search, sung works).
 */
package server;

final class Karaoke {
    private Karaoke() {
    }

    static void register(Server server) {
    }
}
