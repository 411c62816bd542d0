/*
 * Stand-in for the app's server (see Server.java): the handlers of the money and live jobs (wallet, coins, withdrawal, phone fee, VIP, live rooms, gifts, red packets, lottery, wish list, fan group, playback).
 *
 * Whose wallet: the signed-in user's, the suid with the token the stand-in issued at sign-in (the
 * query, the fields of an encrypted post, or a plain JSON body); a request without them is answered
 * "请先登录".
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

    @SuppressWarnings("unchecked")
    static void register(Server server) {
        Store store = server.store;

        // wallet: coin balance, withdrawable amount (fen), coin records, a streamer's gift income
        mine(server, "get_xcoin_balance", r -> map("status", 0, "balance", wallet(r).get("xcoin")));
        mine(server, "check_deposit", r -> {
            Map<String, Object> w = wallet(r);
            return map("status", 0, "amt", w.get("amt"), "withdraw_wechat", w.get("withdraw_wechat"));
        });
        mine(server, "xcoin_detail", r -> {
            String suid = String.valueOf(wallet(r).get("suid"));
            String kind = param(r, "order_type");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> c : newestFirst(store.where("coin_records", "suid", suid))) {
                boolean in = IN.contains(c.get("type"));
                if ("all".equals(kind) || kind.isEmpty() || ("in".equals(kind) == in)) list.add(c);
            }
            return paged(list, r.num("pg", 0), r.num("pc", 30));
        });
        mine(server, "get_livebc_income_detail", r -> {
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
        mine(server, "get_xcoin_sale_list", r -> {
            Map<String, Object> w = wallet(r);
            boolean first = store.where("coin_records", "suid", w.get("suid")).stream().noneMatch(c -> "prepay".equals(c.get("type")));
            return map("status", 0, "xcoin", w.get("xcoin"), "is_first", first, "first_enjoy_title", "首次充值双倍戏币",
                    "list", server.list("sale_items"));
        });
        mine(server, "make_xcoin_order", r -> order(r, "sale_items", "xcoin", "id"));
        mine(server, "check_xcoin_order", r -> check(r, "xcoin", "order_id"));

        // VIP: the items, an order that stays unpaid (VIP-only content stays locked)
        server.type("get_vip_item_list", r -> map("status", 0, "data", server.list("vip_items")));
        mine(server, "make_vip_order", r -> order(r, "vip_items", "vip", "vip_pay_id"));
        mine(server, "check_vip_order", r -> check(r, "vip", "vip_order_id"));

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

        mine(server, "get_subscribe_list", r -> {
            Map<String, Object> page = paged(store.where("subscriptions", "suid", wallet(r).get("suid")), r.num("pg", 0), r.num("pc", 20));
            page.put("hasmore", Boolean.TRUE.equals(page.get("hasmore")) ? 1 : 0);
            return page;
        });
        mine(server, "subscribe", r -> {
            String to = param(r, "sub_id");
            if (to.isEmpty()) return map("status", -1, "msg", "缺少订阅对象");
            synchronized (store) {
                Object suid = wallet(r).get("suid");
                store.all("subscriptions").removeIf(x -> String.valueOf(x.get("suid")).equals(String.valueOf(suid)) && to.equals(String.valueOf(x.get("to"))));
                store.add("subscriptions", map("suid", suid, "to", Store.number(to), "type", param(r, "sub_type"),
                        "name", param(r, "name"), "pic", ""));
            }
            return map("status", 0);
        });
        mine(server, "cancel_subscribe", r -> {
            String to = param(r, "sub_id");
            if (to.isEmpty()) return map("status", -1, "msg", "缺少订阅对象");
            Object suid = wallet(r).get("suid");
            synchronized (store) {
                store.all("subscriptions").removeIf(x -> String.valueOf(x.get("suid")).equals(String.valueOf(suid)) && to.equals(String.valueOf(x.get("to"))));
            }
            return map("status", 0);
        });

        // broadcast: a streamer's room settings, carried by the sign-in answer as the user's
        // livebc_room_profile (the prepare screen's title, cover and wish list) and changed by
        // set_livebc_room_info; the push address of the streamer's own room
        for (Map<String, Object> room : store.all("rooms")) profile(store, room.get("streamer_suid"));
        mine(server, "set_livebc_room_info", r -> {
            Map<String, Object> room = store.find("rooms", "streamer_suid", suid(r));
            if (room == null) return map("status", -1, "msg", "只有主播可以设置直播间");
            String[] fields = {"room_name", "room_pic", "intro", "category", "orientation", "resolution", "anonymous", "should_record", "location", "group_name"};
            synchronized (store) {
                for (String f : fields) {
                    String v = param(r, f);
                    if (v.isEmpty()) continue;
                    Object value = v.matches("true|false|-?[\\d.]+|\\{.*") ? Json.parse(v) : v;
                    room.put(f, "should_record".equals(f) && value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value);
                }
                profile(store, room.get("streamer_suid"));
            }
            return map("status", 0);
        });
        mine(server, "get_push_url", r -> {
            Map<String, Object> room = store.find("rooms", "streamer_suid", suid(r));
            if (room == null || !suid(r).equals(param(r, "streamer_suid"))) return map("status", -1, "msg", "没有直播间");
            return map("status", 0, "push_url", "rtmp://127.0.0.1/live/" + room.get("livebc_id") + "?txSecret=stand-in");
        });

        // the IM signature (/im/service.php, Act GenUserSig) of the user that Data.Id names, for the
        // IM app of the product (kind im_apps); the IM stand-in (ShadowV2TIMManager) checks it at login
        server.type("GenUserSig", r -> {
            Map<String, Object> app = store.find("im_apps", "prod", r.get("prod"));
            Object data = ((Map<?, ?>) Json.parse(r.get("data"))).get("Data");
            Object id = data instanceof Map ? ((Map<?, ?>) data).get("Id") : null;
            if (app == null || id == null || String.valueOf(id).isEmpty()) return map("ErrorCode", 70002, "ErrorInfo", "缺少用户或应用");
            return map("ErrorCode", 0, "Data", map("SdkAppId", app.get("sdk_app_id"), "Id", String.valueOf(id),
                    "UserSig", ShadowV2TIMManager.userSig(app.get("sdk_app_id"), String.valueOf(id))));
        });

        // a live room (the streamer's suid names it): a guest's room data and the stream address
        // (both encrypted, as the app decrypts them), a signed-in viewer's entry (counted among the
        // room's members), the members; a room off air answers that the streamer ended it
        server.type("get_livebc_room_info", r -> {
            String streamer = param(r, "streamer_suid");
            Map<String, Object> room = onAir(store, streamer);
            Map<String, Object> info = room == null ? map("status", -1, "msg", "主播已关播")
                    : map("status", 0, "data", ShadowNativeDES.encrypt(Json.write(entered(store, room))));
            if (streamer.equals(suid(r))) {
                // the streamer's own room managers read its admins (the users' kind room_admins), muted and blocked users
                List<Map<String, Object>> admins = new ArrayList<>(), muted = new ArrayList<>(), blocked = new ArrayList<>();
                for (Map<String, Object> a : store.where("room_admins", "streamer", streamer)) admins.add(userInfo(store, a.get("suid")));
                for (Map<String, Object> x : store.where("room_roles", "streamer_suid", streamer)) {
                    if ("mute".equals(x.get("role"))) muted.add(userInfo(store, x.get("suid")));
                    if ("block".equals(x.get("role"))) blocked.add(userInfo(store, x.get("suid")));
                }
                info.put("admin", admins);
                info.put("mute", muted);
                info.put("blocked", blocked);
            }
            return info;
        });
        mine(server, "enter_livebc_room", r -> {
            Map<String, Object> room = onAir(store, param(r, "streamer_suid"));
            if (room == null) return map("status", -1, "msg", "主播已关播");
            synchronized (store) {
                Object suid = Store.number(suid(r));
                store.all("room_members").removeIf(m -> String.valueOf(m.get("suid")).equals(String.valueOf(suid)));
                store.all("room_members").add(map("suid", suid, "livebc_id", room.get("livebc_id")));
            }
            Map<String, Object> data = entered(store, room);
            Map<String, Object> fan = fan(store, room.get("streamer_suid"), suid(r));
            if (fan != null) data.put("intimate", intimate(fan));
            return map("status", 0, "data", data);
        });

        // fan group: the members of a streamer's fan group (joined by buying a fan-group gift), most intimate first
        server.type("get_fst_userlist", r -> {
            List<Map<String, Object>> fans = store.where("fans", "streamer_suid", param(r, "tx_id_streamer"));
            fans.sort((a, b) -> Long.compare(Store.number(b.get("intimate")), Store.number(a.get("intimate"))));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> fan : fans) {
                Map<String, Object> u = userInfo(store, fan.get("suid"));
                list.add(map("suid", u.get("suid"), "name", u.get("name"), "upic", u.get("upic"), "grade", 0, "admin", false,
                        "score", fan.get("intimate"), "intim", intimate(fan)));
            }
            Map<String, Object> page = paged(list, r.num("pg", 0), 20);
            page.put("hasmore", Boolean.TRUE.equals(page.get("hasmore")) ? 1 : 0);
            page.put("member_count", list.size());
            return page;
        });
        server.type("livebc_play_url", r -> {
            Map<String, Object> room = onAir(store, param(r, "streamer_suid"));
            if (room == null) return map("status", -1, "msg", "主播已关播");
            return map("status", 0, "data", ShadowNativeDES.encrypt(Json.write(map("streamer_suid", room.get("streamer_suid"),
                    "livebc_id", room.get("livebc_id"), "play_url", room.get("play_url"), "video_play", 0))));
        });
        server.type("get_livebc_room_userlist", r -> {
            Map<String, Object> room = store.find("rooms", "streamer_suid", param(r, "tx_id_streamer"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : room == null ? new ArrayList<Map<String, Object>>() : store.where("room_members", "livebc_id", room.get("livebc_id"))) {
                Map<String, Object> u = userInfo(store, m.get("suid"));
                list.add(map("suid", u.get("suid"), "name", u.get("name"), "upic", u.get("upic"), "grade", 0, "admin", false, "score", 0));
            }
            int begin = Math.min(list.size(), Math.max(0, r.num("begin", 0)));
            return map("status", 0, "data", list.subList(begin, Math.min(list.size(), Math.max(begin, r.num("end", begin + 20)))));
        });

        // gifts: the list of the room's gifts, a purchase that takes the coins from the wallet
        server.type("livebc_gift_list", r -> {
            Map<String, List<Map<String, Object>>> groups = new java.util.LinkedHashMap<>();
            for (Map<String, Object> g : server.list("gifts")) {
                groups.computeIfAbsent(g.get("group") == null ? "礼物" : g.get("group").toString(), k -> new ArrayList<>()).add(g);
            }
            List<Map<String, Object>> data = new ArrayList<>();
            for (Map.Entry<String, List<Map<String, Object>>> e : groups.entrySet()) data.add(map(e.getKey(), e.getValue()));
            return map("status", 0, "data", data);
        });
        mine(server, "livebc_buy_gift", r -> {
            synchronized (store) {
                Map<String, Object> w = wallet(r);
                Map<String, Object> gift = store.find("gifts", "id", param(r, "giftid"));
                if (gift == null) gift = store.find("fan_gifts", "id", param(r, "giftid"));
                long count = Math.max(1, Store.number(param(r, "ammount")));
                long balance = Store.number(w.get("xcoin"));
                Map<String, Object> room = onAir(store, param(r, "streamer_suid"));
                if (gift == null || room == null) return map("status", -1, "msg", gift == null ? "礼物不存在" : "主播已关播", "balance", balance);
                long cost = Store.number(gift.get("price")) * count;
                if (cost > balance) return map("status", -1, "msg", "戏币余额不足", "balance", balance);
                w.put("xcoin", balance - cost);
                Map<String, Object> o = store.add("gift_orders", map("suid", w.get("suid"), "streamer", Store.number(param(r, "streamer_suid")),
                        "livebc_id", room.get("livebc_id"), "gift_id", gift.get("id"), "count", count, "price", gift.get("price"),
                        "xcoin", cost, "time", now()));
                store.all("coin_records").add(map("order_id", o.get("id"), "suid", w.get("suid"), "type", "buy_gift", "xcoin", cost,
                        "balance", balance - cost, "time", now(), "name", gift.get("name")));
                Map<String, Object> fan = fan(store, room.get("streamer_suid"), w.get("suid"));
                if (store.find("fan_gifts", "id", gift.get("id")) != null) {
                    if (fan == null) fan = store.add("fans", map("streamer_suid", room.get("streamer_suid"), "suid", w.get("suid"), "intimate", 0, "level", 1));
                    fan.put("intimate", Store.number(fan.get("intimate")) + cost * 10);
                    fan.put("time_light_gift", now());
                }
                for (Map<String, Object> wish : store.where("wishes", "streamer_suid", room.get("streamer_suid"))) {
                    if (String.valueOf(wish.get("gift_id")).equals(String.valueOf(gift.get("id")))) {
                        wish.put("get_count", Store.number(wish.get("get_count")) + count);
                        o.put("wish", true);
                    }
                }
                Map<String, Object> done = map("status", 0, "balance", balance - cost, "order_id", o.get("id"));
                if (fan != null) done.put("intimate", intimate(fan));
                return done;
            }
        });
        // wish list: the streamer's wished gifts with the counts received since it was set or
        // restarted, and the viewers who helped; only a streamer (a user with a room) sets or restarts it
        server.type("get_wish_list_progress", r -> {
            String streamer = param(r, "tx_id_streamer");
            java.util.Set<Object> helpers = new java.util.LinkedHashSet<>();
            for (Map<String, Object> o : newestFirst(store.where("gift_orders", "streamer", streamer))) {
                if (Boolean.TRUE.equals(o.get("wish"))) helpers.add(o.get("suid"));
            }
            List<Map<String, Object>> top = new ArrayList<>();
            for (Object suid : helpers) top.add(userInfo(store, suid));
            return map("status", 0, "wish_list", wishList(store, streamer), "top_users", top, "send_gift_user_count", helpers.size());
        });
        mine(server, "set_wish_list", r -> {
            String streamer = suid(r);
            if (store.find("rooms", "streamer_suid", streamer) == null) return map("status", -1, "msg", "只有主播可以许愿");
            Object wanted = Json.parse(param(r, "wish_list").isEmpty() ? "{}" : param(r, "wish_list"));
            synchronized (store) {
                store.all("wishes").removeIf(x -> String.valueOf(x.get("streamer_suid")).equals(streamer));
                for (Map.Entry<?, ?> e : ((Map<?, ?>) wanted).entrySet()) {
                    store.all("wishes").add(map("streamer_suid", Store.number(streamer), "gift_id", Store.number(String.valueOf(e.getKey())),
                            "need_count", Store.number(String.valueOf(e.getValue())), "get_count", 0));
                }
                unmarkWishOrders(store, streamer);
                store.find("rooms", "streamer_suid", streamer).put("wish_list_auto_open", Store.number(param(r, "auto_open")));
                profile(store, streamer);
            }
            return map("status", 0, "wish_list", wishList(store, streamer));
        });
        mine(server, "reset_wish_list", r -> {
            String streamer = suid(r);
            if (store.find("rooms", "streamer_suid", streamer) == null) return map("status", -1, "msg", "只有主播可以许愿");
            synchronized (store) {
                for (Map<String, Object> wish : store.where("wishes", "streamer_suid", streamer)) wish.put("get_count", 0);
                unmarkWishOrders(store, streamer);
            }
            return map("status", 0, "wish_list", wishList(store, streamer));
        });

        // room roles: the streamer of a room (or a site admin) adds or removes its admins (kept in the
        // users' kind room_admins, which the admin list reads), muted, blocked and kicked-out users
        // (act=add/remove, targets as {suid: name}); a report of a room
        String[][] roles = {{"livebc_set_room_admin", "admin", "admin"}, {"livebc_mute", "targets", "mute"},
                {"livebc_block", "targets", "block"}, {"livebc_kickout", "targets", "kickout"}};
        for (String[] role : roles) {
            mine(server, role[0], r -> {
                Map<String, Object> me = store.find("users", "suid", suid(r));
                String streamer = param(r, "streamer_suid").isEmpty() ? suid(r) : param(r, "streamer_suid");
                boolean allowed = suid(r).equals(streamer) || (me != null && Store.number(me.get("admin")) == 1);
                if (!allowed || store.find("rooms", "streamer_suid", streamer) == null) return map("status", -1, "msg", "没有权限");
                if (!param(r, role[1]).startsWith("{")) return map("status", -1, "msg", "缺少用户");
                synchronized (store) {
                    for (Object target : ((Map<?, ?>) Json.parse(param(r, role[1]))).keySet()) {
                        if ("admin".equals(role[2])) {
                            store.all("room_admins").removeIf(x -> String.valueOf(x.get("streamer")).equals(streamer) && String.valueOf(x.get("suid")).equals(target));
                            if ("add".equals(r.get("act"))) store.add("room_admins", map("streamer", Store.number(streamer), "suid", Store.number(String.valueOf(target))));
                            continue;
                        }
                        store.all("room_roles").removeIf(x -> String.valueOf(x.get("streamer_suid")).equals(streamer)
                                && String.valueOf(x.get("suid")).equals(target) && role[2].equals(x.get("role")));
                        if ("add".equals(r.get("act"))) {
                            store.all("room_roles").add(map("streamer_suid", Store.number(streamer), "suid", Store.number(String.valueOf(target)),
                                    "role", role[2], "mute_time", Store.number(param(r, "mute_time"))));
                        }
                    }
                }
                return map("status", 0);
            });
        }
        // red packets in a room: a fan-group packet (participant 3) is joined by the streamer's fan-group
        // members once each while it waits; a settled one (status 2) names its winners
        mine(server, "livebc_join_redevlp", r -> {
            synchronized (store) {
                Map<String, Object> red = store.find("redevlps", "id", param(r, "id_redevlp"));
                Map<String, Object> room = red == null ? null : store.find("rooms", "livebc_id", red.get("livebc_id"));
                if (red == null || room == null || Store.number(red.get("status")) == 2) return map("status", -1, "msg", "红包已结束");
                if (Store.number(red.get("participant")) == 3 && fan(store, room.get("streamer_suid"), suid(r)) == null) return map("status", -1, "msg", "加入粉丝团才能抢红包");
                for (Map<String, Object> j : store.where("redevlp_joins", "redevlp", red.get("id"))) {
                    if (String.valueOf(j.get("suid")).equals(suid(r))) return map("status", -1, "msg", "已参与");
                }
                store.all("redevlp_joins").add(map("redevlp", red.get("id"), "suid", Store.number(suid(r))));
                return map("status", 0, "join_count", store.where("redevlp_joins", "redevlp", red.get("id")).size());
            }
        });
        server.type("livebc_redevlp_winners", r -> {
            Map<String, Object> red = store.find("redevlps", "id", param(r, "id_redevlp"));
            if (red == null) return map("status", -1, "msg", "红包不存在");
            List<Map<String, Object>> winners = new ArrayList<>();
            for (Object suid : red.get("winners") instanceof List ? (List<?>) red.get("winners") : new ArrayList<>()) {
                Map<String, Object> winner = userInfo(store, suid);
                winner.put("bonus", red.get("ammount_each")); // each winner's share
                winners.add(winner);
            }
            return map("status", 0, "winner_list", winners);
        });
        mine(server, "report_illegal_livebc", r -> {
            if (store.find("rooms", "streamer_suid", param(r, "streamer_suid")) == null) return map("status", -1, "msg", "直播间不存在");
            store.add("livebc_reports", map("suid", Store.number(suid(r)), "streamer_suid", Store.number(param(r, "streamer_suid")),
                    "reason", Store.number(param(r, "reason")), "desp", param(r, "desp"), "time", now()));
            return map("status", 0);
        });

        // red packets: a viewer's coins shared out in the streamer's room on air
        mine(server, "livebc_give_redevlp", r -> {
            synchronized (store) {
                Map<String, Object> w = wallet(r);
                Map<String, Object> room = onAir(store, param(r, "streamer_suid"));
                long shares = Store.number(param(r, "shares")), each = Store.number(param(r, "ammount_each"));
                long balance = Store.number(w.get("xcoin"));
                if (room == null) return map("status", -1, "msg", "主播已关播", "balance", balance);
                if (shares <= 0 || each <= 0) return map("status", -1, "msg", "红包金额或个数有误", "balance", balance);
                if (shares * each > balance) return map("status", -1, "msg", "戏币余额不足", "balance", balance);
                w.put("xcoin", balance - shares * each);
                Map<String, Object> red = store.add("redevlps", map("suid", w.get("suid"), "livebc_id", room.get("livebc_id"),
                        "shares", shares, "ammount_each", each, "wait_seconds", Store.number(param(r, "wait_seconds")), "time", now()));
                store.all("coin_records").add(map("order_id", red.get("id"), "suid", w.get("suid"), "type", "give_redevlp",
                        "xcoin", shares * each, "balance", balance - shares * each, "time", now(), "name", ""));
                return map("status", 0, "balance", balance - shares * each, "redevlp_id", red.get("id"));
            }
        });
        server.type("buy_gift_detail", r -> {
            Map<String, Object> o = store.find("gift_orders", "id", param(r, "order_id"));
            if (o == null) return map("status", -1, "msg", "订单不存在");
            return map("status", 0, "gift", store.find("gifts", "id", o.get("gift_id")), "ammount", o.get("count"),
                    "xcoin", o.get("xcoin"), "streamer", userInfo(store, o.get("streamer")), "time", o.get("time"));
        });

        // lottery: winners, paid spins, a spin that uses a chance (awards in the store's order)
        server.type("wheel_game_winner", r -> map("status", 0, "data", server.list("wheel_winners")));
        server.type("get_wheel_game_product", r -> map("status", 0, "data", server.list("wheel_products")));
        server.type("report_wheel_chance", r -> map("status", 0));
        mine(server, "play_wheel_game", r -> {
            synchronized (store) {
                Map<String, Object> w = wallet(r);
                long chances = Store.number(w.get("wheel_chance"));
                if (chances <= 0) return map("status", -1, "msg", "抽奖次数已用完");
                List<Map<String, Object>> awards = store.all("wheel_awards");
                long played = Store.number(w.get("wheel_played"));
                Map<String, Object> award = awards.get((int) (played % awards.size()));
                w.put("wheel_chance", chances - 1);
                w.put("wheel_played", played + 1);
                long balance = Store.number(w.get("xcoin")) + Store.number(award.get("xcoin"));
                w.put("xcoin", balance);
                if (Store.number(award.get("xcoin")) > 0) {
                    store.all("coin_records").add(map("order_id", 0, "suid", w.get("suid"), "type", "wheel_game_bonus",
                            "xcoin", award.get("xcoin"), "balance", balance, "time", now(), "name", ""));
                }
                Map<String, Object> bag = (Map<String, Object>) w.computeIfAbsent("gift_bag", k -> new java.util.LinkedHashMap<String, Object>());
                if (award.get("gift_id") != null) bag.merge(String.valueOf(award.get("gift_id")), 1L, (a, b) -> Store.number(a) + 1);
                return map("status", 0, "award", award.get("award"), "balance", balance, "chance", chances - 1, "gift_bag", bag);
            }
        });

        mine(server, "play_wheel_gamev2", r -> {
            synchronized (store) {
                Map<String, Object> w = wallet(r);
                Map<String, Object> product = store.find("wheel_products", "id", param(r, "play_id"));
                long balance = Store.number(w.get("xcoin"));
                if (product == null) return map("status", -1, "msg", "请选择抽奖次数", "balance", balance);
                long price = Store.number(product.get("xcoin"));
                if (price > balance) return map("status", -1, "msg", "戏币不足，请充值", "balance", balance);
                List<Map<String, Object>> awards = store.all("wheel_awards");
                List<Map<String, Object>> won = new ArrayList<>();
                long played = Store.number(w.get("wheel_played"));
                balance -= price;
                for (long i = 0; i < Store.number(product.get("chances")); i++) {
                    Map<String, Object> award = awards.get((int) (played++ % awards.size()));
                    balance += Store.number(award.get("xcoin"));
                    won.add(map("result", award.get("award"), "count", 1));
                }
                w.put("wheel_played", played);
                w.put("xcoin", balance);
                store.all("coin_records").add(map("order_id", 0, "suid", w.get("suid"), "type", "play_wheel_game",
                        "xcoin", price, "balance", balance, "time", now(), "name", ""));
                return map("status", 0, "award", won, "balance", balance);
            }
        });

        // phone fee won on the wheel: the user's orders, an exchange to a phone number
        mine(server, "get_mobile_fee_orders", r ->
                paged(newestFirst(store.where("mobile_fee_orders", "suid", wallet(r).get("suid"))), r.num("pg", 0), 20));
        mine(server, "mobile_fee_charge", r -> {
            synchronized (store) {
                Map<String, Object> o = store.find("mobile_fee_orders", "id", param(r, "order_id"));
                String phone = param(r, "mobile_number");
                if (o == null || !String.valueOf(o.get("suid")).equals(String.valueOf(wallet(r).get("suid"))) || !phone.matches("1\\d{10}")) {
                    return map("status", -1, "msg", "兑换失败");
                }
                o.put("status", 1);
                o.put("mobile_number", phone);
                o.put("submit_time", String.valueOf(now()));
                return map("status", 0, "order", o);
            }
        });

        // a streamer's past broadcasts, with the gifts each one received
        mine(server, "streamer_history", r -> {
            Object suid = wallet(r).get("suid");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> rec : newestFirst(store.where("live_records", "suid", suid))) {
                Map<String, Object> row = new java.util.LinkedHashMap<>(rec);
                long count = 0, value = 0;
                java.util.Set<Object> buyers = new java.util.HashSet<>();
                for (Map<String, Object> o : store.where("gift_orders", "livebc_id", rec.get("livebc_id"))) {
                    count += Store.number(o.get("count"));
                    value += Store.number(o.get("xcoin"));
                    buyers.add(o.get("suid"));
                }
                row.put("gift_cnt", count);
                row.put("gift_value", value);
                row.put("members_buy_gift", buyers.size());
                list.add(row);
            }
            return paged(list, r.num("pg", 0), r.num("pc", 20));
        });

        // a streamer's recorded broadcasts (the room on top while on air) and the highlights
        server.type("get_streamer_record_list", r -> {
            String streamer = param(r, "streamer_suid");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> p : newestFirst(store.where("playbacks", "streamer_suid", streamer))) {
                if (!Boolean.TRUE.equals(p.get("wonderful"))) list.add(p);
            }
            Map<String, Object> page = paged(list, r.num("pg", 0), r.num("pc", 10));
            page.put("hasmore", Boolean.TRUE.equals(page.get("hasmore")) ? 1 : 0);
            Map<String, Object> room = store.find("rooms", "streamer_suid", streamer);
            if (room != null && Boolean.TRUE.equals(room.get("live"))) page.put("livebc", room(store, room));
            return page;
        });
        server.type("get_wonderful_lbc_playback", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> p : newestFirst(store.where("playbacks", "streamer_suid", param(r, "streamer_suid")))) {
                if (Boolean.TRUE.equals(p.get("wonderful"))) list.add(p);
            }
            Map<String, Object> page = paged(list, r.num("pg", 0), 10);
            page.put("hasmore", Boolean.TRUE.equals(page.get("hasmore")) ? 1 : 0);
            return page;
        });

        // the streamer deletes a recorded broadcast of its own (videoid)
        mine(server, "del_streamer_record", r -> {
            synchronized (store) {
                Map<String, Object> p = store.find("playbacks", "id", param(r, "videoid"));
                if (p == null || !String.valueOf(p.get("streamer_suid")).equals(suid(r))) return map("status", -1, "msg", "记录不存在");
                store.all("playbacks").remove(p);
            }
            return map("status", 0);
        });
        // the streamers the user follows (the users' kind follows): their rooms on air and their recorded broadcasts, newest first
        mine(server, "get_attention_lbc_playback", r -> {
            List<Map<String, Object>> push = new ArrayList<>(), video = new ArrayList<>();
            for (Map<String, Object> f : store.where("follows", "suid", suid(r))) {
                Map<String, Object> room = onAir(store, String.valueOf(f.get("followee")));
                if (room != null) push.add(room(store, room));
                Map<String, Object> streamer = userInfo(store, f.get("followee"));
                for (Map<String, Object> p : store.where("playbacks", "streamer_suid", f.get("followee"))) {
                    if (Boolean.TRUE.equals(p.get("wonderful"))) continue;
                    Map<String, Object> row = new java.util.LinkedHashMap<>(p);
                    row.put("artist", streamer.get("name"));
                    row.put("artist_img", streamer.get("upic"));
                    video.add(row);
                }
            }
            return map("status", 0, "push", push, "video", newestFirst(video));
        });

        // withdrawal: bind a WeChat account, take out no more than the withdrawable amount
        mine(server, "bind_withdraw_wechat", r -> {
            if (!param(r, "wechat").startsWith("{")) return map("status", -1, "msg", "微信信息缺失");
            Object wechat = Json.parse(param(r, "wechat"));
            synchronized (store) {
                wallet(r).put("withdraw_wechat", wechat);
            }
            return map("status", 0, "withdraw_wechat", wechat);
        });
        mine(server, "withdraw_deposit", r -> {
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

    /** A handler of the signed-in user's own data (see the top). */
    static void mine(Server server, String type, Server.Handler handler) {
        server.type(type, r -> suid(r) == null ? map("status", -1, "msg", "请先登录") : handler.handle(r));
    }

    /** The request's signed-in user: suid with the token issued for it, or null. */
    static String suid(Server.Request r) {
        if (r.user() != null) return r.get("suid");
        String signed = r.server().tokens.get(param(r, "utoken"));
        return signed != null && signed.equals(param(r, "suid")) ? signed : null;
    }

    /** The wallet of the request's user (see the top), made on first use. */
    static Map<String, Object> wallet(Server.Request r) {
        Store store = r.store();
        synchronized (store) {
            String suid = suid(r);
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

    /** The room of this streamer while it is on air, or null. */
    static Map<String, Object> onAir(Store store, String streamer) {
        Map<String, Object> room = store.find("rooms", "streamer_suid", streamer);
        return room != null && Boolean.TRUE.equals(room.get("live")) ? room : null;
    }

    /** A room's data on entering, in the app's EnterRoomInfo shape; its rank: the room's gift senders, most coins first. */
    static Map<String, Object> entered(Store store, Map<String, Object> room) {
        Map<Object, Long> sent = new java.util.LinkedHashMap<>();
        for (Map<String, Object> o : store.where("gift_orders", "livebc_id", room.get("livebc_id"))) {
            sent.merge(o.get("suid"), Store.number(o.get("xcoin")), Long::sum);
        }
        List<Map<String, Object>> rank = new ArrayList<>();
        sent.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue())).forEach(e -> rank.add(userInfo(store, e.getKey())));
        return map("play_url", room.get("play_url"), "intro", room.get("intro"), "total_member", room.get("member_cnt"),
                "total_dz", room.get("score"), "orientation", "portrait", "mute_time", 0, "admin", false, "anonymous", false, "rank", rank,
                "wish_list", wishList(store, room.get("streamer_suid")), "redevlp", redevlps(store, room));
    }

    /** The fan-group membership of a viewer in a streamer's fan group, or null. */
    static Map<String, Object> fan(Store store, Object streamer, Object suid) {
        for (Map<String, Object> fan : store.where("fans", "streamer_suid", streamer)) {
            if (String.valueOf(fan.get("suid")).equals(String.valueOf(suid))) return fan;
        }
        return null;
    }

    /** A membership in the app's IntimateInfo shape. */
    static Map<String, Object> intimate(Map<String, Object> fan) {
        return map("intimate", fan.get("intimate"), "level", fan.get("level"), "lightup", 1,
                "time_light_gift", Store.number(fan.get("time_light_gift")), "time_last_share", 0, "time_last_add", 0);
    }

    /** A room's red packets in the app's RedPocketInfo shape (a packet from the data file waits from the first read). */
    static List<Map<String, Object>> redevlps(Store store, Map<String, Object> room) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> red : store.where("redevlps", "livebc_id", room.get("livebc_id"))) {
            red.putIfAbsent("time", now());
            long start = Store.number(red.get("time")), wait = Store.number(red.get("wait_seconds"));
            list.add(map("id", red.get("id"), "from", red.get("suid"), "shares", red.get("shares"), "amt_each", red.get("ammount_each"),
                    "start_time", start, "wait_time", wait, "wait_time_left", Math.max(0, start + wait - now()), "status", Store.number(red.get("status")),
                    "participant", Store.number(red.get("participant")), "password", red.get("password") == null ? "" : red.get("password"),
                    "join_count", store.where("redevlp_joins", "redevlp", red.get("id")).size(), "from_uinfo", userInfo(store, red.get("suid"))));
        }
        return list;
    }

    /** A streamer's room settings in the app's CreateRoomInfo shape, kept on the user for the sign-in answer. */
    static void profile(Store store, Object streamer) {
        Map<String, Object> room = store.find("rooms", "streamer_suid", streamer);
        Map<String, Object> user = store.find("users", "suid", streamer);
        if (room == null || user == null) return;
        Map<String, Object> wishes = new java.util.LinkedHashMap<>();
        for (Map<String, Object> wish : store.where("wishes", "streamer_suid", streamer)) wishes.put(String.valueOf(wish.get("gift_id")), wish.get("need_count"));
        Map<String, Object> p = map("room_name", room.get("room_name"), "room_pic", room.get("room_pic"), "intro", room.get("intro"),
                "category", room.get("category"), "anonymous", Boolean.TRUE.equals(room.get("anonymous")), "should_record", Store.number(room.get("should_record")),
                "wish_list", wishes, "wish_list_auto_open", Store.number(room.get("wish_list_auto_open")));
        for (String f : new String[]{"orientation", "resolution", "location", "group_name"}) if (room.get(f) != null) p.put(f, room.get(f));
        user.put("livebc_room_profile", p);
    }

    /** A streamer's wish list: each wished gift with its need_count and get_count. */
    static List<Map<String, Object>> wishList(Store store, Object streamer) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> wish : store.where("wishes", "streamer_suid", streamer)) {
            Map<String, Object> gift = store.find("gifts", "id", wish.get("gift_id"));
            if (gift == null) continue;
            Map<String, Object> row = new java.util.LinkedHashMap<>(gift);
            row.put("need_count", wish.get("need_count"));
            row.put("get_count", wish.get("get_count"));
            list.add(row);
        }
        return list;
    }

    static void unmarkWishOrders(Store store, String streamer) {
        for (Map<String, Object> o : store.where("gift_orders", "streamer", streamer)) o.remove("wish");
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
            // The payment fields are fixed or built from the local order id: prepay_id is "wx"
            // plus that id and sign is the text "unsigned". WeChat Pay's app payment instead takes
            // a prepay_id that WeChat issued and a sign computed over these fields with the
            // merchant key. As a result, a payment started from this answer cannot complete
            // through WeChat Pay.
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
