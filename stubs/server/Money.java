/*
 * Stand-in for the app's server (see Server.java): the handlers of the money and live jobs (wallet, coins, withdrawal, phone fee, VIP, live rooms, gifts, red packets, lottery, wish list, fan group, playback).
 *
 * Whose wallet: the suid a request names (query, form or a plain JSON body); the app's encrypted
 * posts arrive with an empty body here (their cipher is a native library that does not load), so
 * those are answered for the user signed in last on this server, else the store's first wallet.
 * Money: orders are made and stay unpaid (no check answers paid); a withdrawal must not exceed
 * the wallet's withdrawable amount.
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.Server.map;

final class Money {
    private Money() {
    }

    static void register(Server server) {
        Store store = server.store;

        // wallet: coin balance, withdrawable amount (fen), coin records, a streamer's gift income
        server.type("get_xcoin_balance", r -> map("status", 0, "balance", wallet(r).get("xcoin")));
        server.type("check_deposit", r -> {
            Map<String, Object> w = wallet(r);
            return map("status", 0, "amt", w.get("amt"), "withdraw_wechat", w.get("withdraw_wechat"));
        });
        server.type("xcoin_detail", r -> {
            String suid = String.valueOf(wallet(r).get("suid"));
            String kind = param(r, "order_type");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> c : newestFirst(store.where("coin_records", "suid", suid))) {
                boolean in = IN.contains(c.get("type"));
                if ("all".equals(kind) || kind.isEmpty() || ("in".equals(kind) == in)) list.add(c);
            }
            return paged(list, r.num("pg", 0), r.num("pc", 30));
        });
        server.type("get_livebc_income_detail", r -> {
            String suid = String.valueOf(wallet(r).get("suid"));
            String live = param(r, "livebc_id");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> o : newestFirst(store.where("gift_orders", "streamer", suid))) {
                if (!live.isEmpty() && !live.equals(String.valueOf(o.get("livebc_id")))) continue;
                list.add(map("order_id", o.get("id"), "time", o.get("time"), "suid", o.get("suid"),
                        "uinfo", userInfo(store, o.get("suid")), "gift", store.find("gifts", "id", o.get("gift_id")),
                        "gift_ammount", o.get("count"), "gift_price", o.get("price"), "order_xcoin", o.get("xcoin")));
            }
            return paged(list, r.num("pg", 0), r.num("pc", 20));
        });

        // recharge: the sale list, an order that stays unpaid
        server.type("get_xcoin_sale_list", r -> {
            Map<String, Object> w = wallet(r);
            boolean first = store.where("coin_records", "suid", w.get("suid")).stream().noneMatch(c -> "prepay".equals(c.get("type")));
            return map("status", 0, "xcoin", w.get("xcoin"), "is_first", first, "first_enjoy_title", "首次充值双倍戏币",
                    "list", server.list("sale_items"));
        });
        server.type("make_xcoin_order", r -> order(r, "sale_items", "xcoin", "id"));
        server.type("check_xcoin_order", r -> check(r, "xcoin", "order_id"));

        // VIP: the items, an order that stays unpaid (VIP-only content stays locked)
        server.type("get_vip_item_list", r -> map("status", 0, "data", server.list("vip_items")));
        server.type("make_vip_order", r -> order(r, "vip_items", "vip", "vip_pay_id"));
        server.type("check_vip_order", r -> check(r, "vip", "vip_order_id"));

        // live list: categories, rooms on air by category, a user's subscriptions
        server.type("livebc_category", r -> map("status", 0, "data", server.list("live_categories")));
        server.type("livebc_list", r -> {
            String cate = param(r, "cate");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> room : server.list("rooms")) {
                if (!Boolean.FALSE.equals(room.get("live")) && ("all".equals(cate) || cate.isEmpty() || cate.equals(String.valueOf(room.get("category"))))) {
                    list.add(room(store, room));
                }
            }
            return paged(list, r.num("pg", 0), r.num("pc", 20));
        });
        server.type("admin_recommend_lbc", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> room : server.list("rooms")) {
                if (Boolean.TRUE.equals(room.get("recommend"))) list.add(room(store, room));
            }
            return map("status", 0, "data", list);
        });

        // withdrawal: bind a WeChat account, take out no more than the withdrawable amount
        server.type("bind_withdraw_wechat", r -> {
            if (!param(r, "wechat").startsWith("{")) return map("status", -1, "msg", "微信信息缺失");
            Object wechat = Json.parse(param(r, "wechat"));
            synchronized (store) {
                wallet(r).put("withdraw_wechat", wechat);
            }
            return map("status", 0, "withdraw_wechat", wechat);
        });
        server.type("withdraw_deposit", r -> {
            long amount = Store.number(param(r, "ammount"));
            synchronized (store) {
                Map<String, Object> w = wallet(r);
                long amt = Store.number(w.get("amt"));
                if (amount <= 0 || amount > amt) return map("status", -1, "msg", "提现金额超过可提现金额");
                w.put("amt", amt - amount);
                store.add("withdrawals", map("suid", w.get("suid"), "ammount", amount, "time", now()));
                return map("status", 0, "amt", amt - amount);
            }
        });
    }

    /** Coin record types that add coins (the rest take them). */
    static final List<String> IN = List.of("prepay", "redevlp_repay", "redevlp_bonus", "first_login_bonus", "wheel_game_bonus");

    /** A parameter from the query, the form, or a plain JSON body. */
    static String param(Server.Request r, String name) {
        if (!r.get(name).isEmpty()) return r.get(name);
        String body = new String(r.body, java.nio.charset.StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            Object v = ((Map<?, ?>) Json.parse(body)).get(name);
            if (v != null) return v instanceof Map || v instanceof List ? Json.write(v) : String.valueOf(v);
        }
        return "";
    }

    /** The wallet of the request's user (see the top), made on first use. */
    static Map<String, Object> wallet(Server.Request r) {
        Store store = r.store();
        synchronized (store) {
            String suid = param(r, "suid");
            if (suid.isEmpty() || "0".equals(suid)) suid = r.server().lastSignedIn;
            if (suid == null) suid = String.valueOf(store.all("wallets").get(0).get("suid"));
            Map<String, Object> w = store.find("wallets", "suid", suid);
            if (w == null) {
                w = map("suid", Store.number(suid), "xcoin", 0, "amt", 0);
                store.all("wallets").add(w);
            }
            return w;
        }
    }

    /** A room in the app's RoomInfo shape, its streamer from the users. */
    static Map<String, Object> room(Store store, Map<String, Object> room) {
        return map("livebc_id", room.get("livebc_id"), "room_name", room.get("room_name"), "room_pic", room.get("room_pic"),
                "intro", room.get("intro"), "category", room.get("category"), "streamer", userInfo(store, room.get("streamer_suid")),
                "member_cnt", room.get("member_cnt"), "has_redevlp", room.get("has_redevlp"), "score", room.get("score"), "real", 1);
    }

    static Map<String, Object> userInfo(Store store, Object suid) {
        Map<String, Object> u = store.find("users", "suid", suid);
        return u == null ? map("suid", suid, "name", "", "upic", "")
                : map("suid", u.get("suid"), "name", u.get("name"), "upic", u.get("avatar"), "vip", Store.number(u.get("vip")) > 0);
    }

    /** An order for an item of the kind (the id the request names, else the first), unpaid. */
    static Map<String, Object> order(Server.Request r, String items, String kind, String idParam) {
        Store store = r.store();
        synchronized (store) {
            Map<String, Object> item = store.find(items, "id", param(r, idParam));
            if (item == null) item = store.all(items).get(0);
            Map<String, Object> o = store.add("orders", map("suid", wallet(r).get("suid"), "kind", kind,
                    "item", item.get("id"), "price", item.get("price"), "paid", false, "time", now()));
            String id = String.valueOf(o.get("id"));
            return map("status", 0, "order_id", id, "partner_id", "1900000000", "prepay_id", "wx" + id,
                    "noncestr", "n" + id, "timestamp", String.valueOf(now()), "sign", "unsigned", "pkgvalue", "Sign=WXPay");
        }
    }

    /** An order's state: never paid here (only a test may mark one), so the balance stays. */
    static Map<String, Object> check(Server.Request r, String kind, String idParam) {
        Store store = r.store();
        synchronized (store) {
            Map<String, Object> w = wallet(r);
            Map<String, Object> o = store.find("orders", "id", param(r, idParam));
            if (o == null) {
                for (Map<String, Object> each : store.where("orders", "suid", w.get("suid"))) {
                    if (kind.equals(each.get("kind"))) o = each;
                }
            }
            if (o == null) return map("status", -1, "msg", "订单不存在");
            if (!Boolean.TRUE.equals(o.get("paid"))) return map("status", 1, "msg", "订单未支付", "order_id", o.get("id"), "xcoin", w.get("xcoin"));
            return map("status", 0, "order_id", o.get("id"), "xcoin", w.get("xcoin"), "inc_coin", 0);
        }
    }

    static List<Map<String, Object>> newestFirst(List<Map<String, Object>> list) {
        list.sort((a, b) -> Long.compare(Store.number(b.get("time")), Store.number(a.get("time"))));
        return list;
    }

    /** A page (from 0) in the shape the money lists read: data and hasmore. */
    static Map<String, Object> paged(List<Map<String, Object>> list, int pg, int ps) {
        boolean more = (long) (pg + 1) * ps < list.size();
        return map("status", 0, "data", Store.page(list, pg, ps, 0), "hasmore", more);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
