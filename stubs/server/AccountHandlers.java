/*
 * Part of the stand-in school backend (see StubServer): the start and account commands, main 3
 * (FunctionLogin.aspx, net.commond.Sub_Logon).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

final class AccountHandlers {
    static final int MAIN = 3;
    static final int VERIFY_PASSWORD = 1, GET_USERINFO = 2, SEND_CODE = 5, CHECK_CODE = 6, EDIT_PWD = 7;

    private AccountHandlers() {
    }

    static void register(StubServer server) {
        server.on(MAIN, VERIFY_PASSWORD, AccountHandlers::login);
        server.on(MAIN, CHECK_CODE, AccountHandlers::checkCode);
        // userInfo, sendCode and editPassword answer through the fuller CoreHandlers (3/2, 3/5) and
        // DeviceHandlers (3/7), which hand them the cases they don't handle themselves.
    }

    /**
     * Login with phone (or uid) and the MD5 of the password, as net.Net_login sends them: res 1 with uid and
     * token; a wrong account or password is answered with res 0 and the message the app shows.
     */
    static Object login(StubServer.Request r) {
        JsonObject user = r.store.userByAccount(r.text("account"));
        JsonObject reply = new JsonObject();
        if (user == null || !passwordMd5(user).equalsIgnoreCase(r.text("pwd"))) {
            reply.addProperty("res", 0);
            reply.addProperty("message", "账号或密码错误");
            return reply;
        }
        reply.addProperty("res", 1);
        reply.addProperty("uid", user.get("uid").getAsLong());
        reply.addProperty("token", r.store.login(user.get("uid").getAsLong()));
        return reply;
    }

    /**
     * The logged-in user's data, as account.BaseData.SaveData reads it, with the identities; the first identity's
     * fields also stand beside "firs_login", where BaseData reads the user's own type (id_userType).
     */
    static Object userInfo(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        JsonObject info = new JsonObject();
        info.addProperty("uid", user.get("uid").getAsLong());
        for (String key : new String[]{"real_name", "nick_name", "tel"})
            info.addProperty(key, user.get(key).getAsString());
        info.addProperty("gender", user.get("gender").getAsInt());
        JsonArray identities = r.store.identities(user);
        info.add("identity", identities);
        info.addProperty("firs_login", false);
        if (identities.size() > 0)
            for (String key : new String[]{"school_id", "class_id", "grade_id", "uid_child", "has_class", "user_type"})
                if (identities.get(0).getAsJsonObject().has(key))
                    info.add(key, identities.get(0).getAsJsonObject().get(key));
        return info;
    }

    /**
     * Sends a validate code to the phone (or id) in "tel": the stand-in prints it and keeps it in the store.
     * res 1 sent, 0 no such user (as ui.password.PasswordActivity reads it).
     */
    static Object sendCode(StubServer.Request r) {
        JsonObject user = r.store.userByAccount(r.text("tel"));
        JsonObject reply = new JsonObject();
        if (user == null) {
            reply.addProperty("res", 0);
            return reply;
        }
        String code = String.format("%06d", new SecureRandom().nextInt(1000000));
        JsonObject sent = new JsonObject();
        sent.addProperty("tel", r.text("tel"));
        sent.addProperty("code", code);
        sent.addProperty("uid", user.get("uid").getAsLong());
        r.store.table("validate_codes").add(sent);
        System.out.println("validate code for " + r.text("tel") + ": " + code);
        reply.addProperty("res", 1);
        return reply;
    }

    /** Checks the last code sent to "tel": res 0 with the user's uid when it matches, 1 when it doesn't. */
    static Object checkCode(StubServer.Request r) {
        JsonObject reply = new JsonObject();
        JsonObject last = null;
        for (JsonElement e : r.store.table("validate_codes"))
            if (e.getAsJsonObject().get("tel").getAsString().equals(r.text("tel")))
                last = e.getAsJsonObject();
        if (last == null || !last.get("code").getAsString().equals(r.text("validate_code"))) {
            reply.addProperty("res", 1);
            return reply;
        }
        last.addProperty("checked", true);
        reply.addProperty("res", 0);
        reply.addProperty("uid", last.get("uid").getAsLong());
        return reply;
    }

    /**
     * Sets a new password (its MD5 in "pwd_new") for the user whose code was checked, or the logged-in user:
     * res 1 done, -2 no such user, -1 not allowed.
     */
    static Object editPassword(StubServer.Request r) {
        long uid = r.number("uid", 0);
        JsonObject user = r.store.user(uid);
        JsonObject reply = new JsonObject();
        boolean checked = uid == r.sessionUid;
        for (JsonElement e : r.store.table("validate_codes")) {
            JsonObject sent = e.getAsJsonObject();
            checked |= sent.get("uid").getAsLong() == uid && sent.has("checked");
        }
        if (user == null)
            reply.addProperty("res", -2);
        else if (!checked || r.text("pwd_new").isEmpty())
            reply.addProperty("res", -1);
        else {
            user.addProperty("pwd_md5", r.text("pwd_new"));
            reply.addProperty("res", 1);
        }
        return reply;
    }

    /** The MD5 of the user's password: the seed holds the text, a changed password only its MD5. */
    static String passwordMd5(JsonObject user) {
        return user.has("pwd_md5") ? user.get("pwd_md5").getAsString() : md5(user.get("password").getAsString());
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
