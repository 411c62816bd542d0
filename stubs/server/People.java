/*
 * Stand-in for the app's server (see Server.java): the handlers of the people jobs (sign-in, profile, follow, messages, comments, posts, upload, identity, chat, news, admin).
 *
 * Phone sign-in: the app sends {phone, code} encrypted with the server's RSA public key (verify);
 * the stand-in decrypts it with the private half (server-key.b64 beside the store folder), keeps
 * the code for the phone and "sends the SMS": it prints the code on its console and writes it to
 * target/stand-in-sms/<phone>.txt (the phone's inbox for a test). A phone login (encrypt_para:
 * {phone, did}) is taken only for a phone that a code was sent to; it issues a token.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

final class People {
    private People() {
    }

    /** The verify codes sent, by phone. */
    private static final Map<String, String> codes = new ConcurrentHashMap<>();

    static void register(Server server) {
        server.type("verify", r -> {
            Map<String, Object> para = decrypt(r.get("para"));
            if (para == null || para.get("phone") == null || para.get("code") == null) return "unreadable para";
            String phone = para.get("phone").toString();
            codes.put(phone, para.get("code").toString());
            sms(phone, para.get("code").toString());
            return Server.map("status", 0, "msg", "验证码发送成功");
        });
        // requests the app encrypts with its native DES library (absent here) carry no data the stand-in can read
        server.type("request_verify_code", r -> unreadable(r));
        server.type("bind_info", r -> unreadable(r));
        server.type("one_key_login", r -> unreadable(r));
        server.type("login", r -> login(server, r));
    }

    /** A request whose "data" is missing: a reply that is no JSON object, so the app takes its error path. */
    private static Object unreadable(Server.Request r) {
        return "no readable data";
    }

    private static Object login(Server server, Server.Request r) {
        String from = r.get("ufrom");
        if (!r.get("utoken").isEmpty()) {
            // the start's sign-in with the saved token: the same user, or 360 when the token is not this server's
            String suid = server.tokens.get(r.get("utoken"));
            Map<String, Object> user = suid == null ? null : server.store.find("users", "suid", suid);
            if (user == null) return Server.map("code", 360, "msg", "登录已失效，请重新登录");
            Map<String, Object> data = view(server, user);
            data.put("utoken", r.get("utoken"));
            return Server.map("code", 0, "msg", "登录成功", "data", data);
        }
        Map<String, Object> user;
        synchronized (server.store) {
            if ("phonenumber".equals(from)) {
                Map<String, Object> para = decrypt(r.get("encrypt_para"));
                String phone = para == null || para.get("phone") == null ? "" : para.get("phone").toString();
                if (codes.remove(phone) == null) return Server.map("code", 1, "msg", "请先获取验证码");
                user = server.store.find("users", "phone", phone);
                if (user == null) user = newUser(server, "戏友" + phone.substring(Math.max(0, phone.length() - 4)), "phone", phone);
            } else if ("fast".equals(from)) {
                String did = r.get("did");
                if (did.isEmpty()) return Server.map("code", 1, "msg", "登录失败");
                user = server.store.find("users", "did", did);
                if (user == null) user = newUser(server, "戏友" + did.substring(Math.max(0, did.length() - 4)), "did", did);
            } else {
                return Server.map("code", 1, "msg", "登录失败");
            }
            user.put("from", from);
            user.put("login_count", Store.number(user.get("login_count")) + 1);
        }
        Map<String, Object> data = view(server, user);
        data.put("utoken", server.issueToken(user.get("suid")));
        return Server.map("code", 0, "msg", "登录成功", "data", data);
    }

    private static Map<String, Object> newUser(Server server, String name, String field, String value) {
        long suid = 1000;
        for (Map<String, Object> u : server.store.all("users")) suid = Math.max(suid, Store.number(u.get("suid")));
        Map<String, Object> user = Server.map("suid", suid + 1, "name", name, field, value, "avatar", "", "sex", 0, "vip", 0, "xcoin", 0, "streamer", 0);
        server.store.all("users").add(user);
        return user;
    }

    /** A user in the shape of the app's UserBean. */
    static Map<String, Object> view(Server server, Map<String, Object> user) {
        Map<String, Object> v;
        synchronized (server.store) {
            v = new java.util.LinkedHashMap<>(user);
            v.put("icon", user.get("avatar"));
            v.put("vip_info", Server.map("vip", Store.number(user.get("vip")) == 1, "end_date", -1));
        }
        return v;
    }

    private static void sms(String phone, String code) {
        System.out.println("stand-in SMS to " + phone + ": 验证码 " + code);
        try {
            Path inbox = Paths.get("target", "stand-in-sms");
            Files.createDirectories(inbox);
            Files.write(inbox.resolve(phone + ".txt"), code.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static PrivateKey key;

    /** The JSON object the app encrypted with CryptUtils (RSA/ECB/PKCS1Padding by 128-byte blocks, Base64), or null. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> decrypt(String base64) {
        try {
            if (key == null) {
                Path file = Paths.get(System.getProperty("store.path", "stubs/server/store")).toAbsolutePath().getParent().resolve("server-key.b64");
                byte[] der = Base64.getMimeDecoder().decode(new String(Files.readAllBytes(file), StandardCharsets.US_ASCII).trim());
                key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
            }
            byte[] data = Base64.getDecoder().decode(base64.trim());
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += 128) out.write(cipher.doFinal(data, i, Math.min(128, data.length - i)));
            return (Map<String, Object>) Json.parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }
}
