/*
 * Stand-in for the app's server (see Server.java): the handlers of the opera app's actions (the "ac" parameter of /opera/service/s.php) and its report.
 */
package server;

final class Opera {
    private Opera() {
    }

    static void register(Server server) {
    }
}
