/*
 * Stand-in for the app's server (see Server.java): the handlers of the money and live jobs (wallet, coins, withdrawal, phone fee, VIP, live rooms, gifts, red packets, lottery, wish list, fan group, playback).
 */
package server;

final class Money {
    private Money() {
    }

    static void register(Server server) {
    }
}
