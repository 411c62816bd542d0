/*
 * Stand-in for the app's server (see Server.java): the handlers of the people jobs (sign-in, profile, follow, messages, comments, posts, upload, identity, chat, news, admin).
 */
package server;

final class People {
    private People() {
    }

    static void register(Server server) {
    }
}
