/*
 * Part of the stand-in school backend (see StubServer): the commands of the core screens (registration,
 * profile and other people's profiles, settings, account safety, education news, identities, the contacts cache,
 * update, push pages, the call account). Replies carry the fields the app's listeners read; what the app sends is
 * kept in the store.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class CoreHandlers {
    /** 3/5 types this file answers; the others are AccountHandlers'. */
    private static final int CODE_REGISTER = 0, CODE_NEW_TEL = 3, CODE_WECHAT_BIND = 4;
    /** mess_type of a friend request among ContactHandlers' verification messages. */
    private static final int FRIEND_APPLY = ContactHandlers.ADD_FRIEND_APPLY;
    /** A user's call service account is this and the uid (25/1, 25/21). */
    private static final String ACCID_PREFIX = "u";
    /** News rows on the home page before the user pages on (HomeFragment pages by 3, up to 10). */
    private static final int HOME_NEWS_FIRST = 3;

    private CoreHandlers() {
    }

    static void register(StubServer server) {
        // main 3, FunctionLogin.aspx; 3/2, 3/5 and 3/43 widen AccountHandlers' and HomeHandlers' answers (registered
        // after theirs, so these are the ones served) and hand the rest to them
        server.on(3, 2, CoreHandlers::userInfo);
        server.on(3, 5, CoreHandlers::sendCode);
        server.on(3, 43, CoreHandlers::adverts);
        server.on(3, 12, CoreHandlers::setPush);
        server.on(3, 14, CoreHandlers::getPush);
        server.on(3, 30, CoreHandlers::register);
        server.on(3, 35, CoreHandlers::agentMessage);
        server.on(3, 36, CoreHandlers::completeProfile);
        // editProfile (3/37) answers through DeviceHandlers, which handles a cared child's phone first.
        server.on(3, 38, CoreHandlers::accusation);
        server.on(3, 46, CoreHandlers::editProfileV4);
        server.on(3, 49, CoreHandlers::securitySend);
        server.on(3, 50, CoreHandlers::securityCheck);
        server.on(3, 52, CoreHandlers::oneBtnLogin);
        server.on(3, 53, CoreHandlers::checkTelExists);
        server.on(3, 54, CoreHandlers::unbindWeixin);
        server.on(3, 56, CoreHandlers::checkUserExists);
        // main 7, FunctionConfig.aspx; 7/95 widens HomeHandlers' answer as 3/43 does
        server.on(7, 95, CoreHandlers::homeFeed);
        server.on(7, 76, CoreHandlers::identities);
        server.on(7, 78, CoreHandlers::uploadHead);
        server.on(7, 96, CoreHandlers::moreHomeNews);
        server.on(7, 99, CoreHandlers::editPayPassword);
        server.on(7, 115, CoreHandlers::pushWebUrl);
        // main 17, FunctionAppAbout.aspx
        server.on(17, 1, CoreHandlers::newestVersion);
        // main 20, FunctionClassChat.aspx: classes by id and the relation to other people
        server.on(20, 5, CoreHandlers::scanChatroom);
        server.on(20, 13, CoreHandlers::friendApply);
        server.on(20, 22, CoreHandlers::personInfo);
        server.on(20, 24, CoreHandlers::deleteFriend);
        server.on(20, 27, CoreHandlers::setFriendRemark);
        server.on(20, 31, CoreHandlers::setFriendAllowed);
        // main 21, FunctionHomeSchool.aspx: education news (the identities' unread counts, 21/36 and 21/37, are
        // HomeschoolHandlers')
        server.on(21, 4, CoreHandlers::newsBanners);
        server.on(21, 5, CoreHandlers::newsPage);
        server.on(21, 6, CoreHandlers::newsLabels);
        // main 22, FunctionContacts.aspx: the contacts cache (db.DBCacheUtil, support groupImpl), privacy settings
        server.on(22, 2, CoreHandlers::myFriends);
        server.on(22, 6, CoreHandlers::myClasses);
        server.on(22, 7, CoreHandlers::myRooms);
        server.on(22, 25, CoreHandlers::myRooms);
        server.on(22, 12, CoreHandlers::setTelPublished);
        server.on(22, 15, CoreHandlers::setStrangerReceive);
        // main 25, FunctionNetEase.aspx: the call service account
        server.on(25, 1, CoreHandlers::callAccount);
        server.on(25, 21, CoreHandlers::callUser);
    }

    // ---------------------------------------------------------------- account, registration, profile

    /**
     * 3/2: AccountHandlers' user data, with the profile fields the core screens edit (signature, birthday in epoch
     * ms, head, privacy switches, the bound WeChat) so that BaseData sees them again after a reload, and the me tab's
     * counts (points, gifts, today's tasks left, children, devices).
     */
    static Object userInfo(StubServer.Request r) throws StubServer.Refusal {
        JsonObject info = (JsonObject) AccountHandlers.userInfo(r);
        JsonObject user = r.user();
        for (String key : new String[]{"remark", "img", "img_thumbnail", "weixin"})
            if (user.has(key))
                info.addProperty(key, user.get(key).getAsString());
        info.addProperty("birth", birthMillis(user));
        info.addProperty("is_tel_published", intOf(user, "is_tel_published", 0));
        info.addProperty("is_receive_stranger", intOf(user, "is_receive_stranger", 1));
        // the me tab's counts, from what the points, gifts, tasks, children and devices pages read
        WebHandlers pages = new WebHandlers(r.store);
        Map<String, String> mine = Map.of("uid", user.get("uid").getAsString());
        info.add("integral", pages.answer("score", mine).getAsJsonObject().get("total"));
        info.addProperty("gift_number", pages.answer("gifts", mine).getAsJsonArray().size());
        int toDo = 0;
        for (JsonElement task : pages.answer("tasks", mine).getAsJsonArray())
            toDo += task.getAsJsonObject().get("done").getAsBoolean() ? 0 : 1;
        info.addProperty("today_task", toDo);
        info.addProperty("child_count", ((JsonArray) DeviceHandlers.children(r)).size());
        info.addProperty("terminal_count", ((JsonArray) DeviceHandlers.devices(r)).size());
        return info;
    }

    /**
     * 3/5 for a phone that must be new (type 0 registration, 3 new phone: res -2 when it has an account, 0 when it
     * is not a phone number) and for binding WeChat (type 4, any phone); res 1 when the code is sent. The other
     * types (password and pay password resets) are AccountHandlers.sendCode's.
     */
    static Object sendCode(StubServer.Request r) throws StubServer.Refusal {
        int type = (int) r.number("type", -1);
        if (type != CODE_REGISTER && type != CODE_NEW_TEL && type != CODE_WECHAT_BIND)
            return AccountHandlers.sendCode(r);
        String tel = r.text("tel");
        JsonObject owner = r.store.userByAccount(tel);
        if (!tel.matches("1\\d{10}"))
            return res(0);
        if (owner != null && type != CODE_WECHAT_BIND)
            return res(-2);
        long uid = type == CODE_NEW_TEL ? r.user().get("uid").getAsLong()
                : owner == null ? 0 : owner.get("uid").getAsLong();
        sendCodeTo(r, tel, uid);
        return res(1);
    }

    /**
     * 3/30: a new account for a phone whose code was checked (3/6), the password's MD5 in "pwd". The answer is the
     * new uid as a number, or RegisterActivity's codes: -5 phone in use, -7 not a phone, -8 code not checked.
     */
    static Object register(StubServer.Request r) {
        String tel = r.text("tel");
        if (!tel.matches("1\\d{10}"))
            return -7;
        if (r.store.userByAccount(tel) != null)
            return -5;
        if (!codeChecked(r, tel))
            return -8;
        long uid = r.store.nextId("users", "uid");
        JsonObject user = new JsonObject();
        user.addProperty("uid", uid);
        user.addProperty("tel", tel);
        user.addProperty("pwd_md5", r.text("pwd"));
        user.addProperty("real_name", "");
        user.addProperty("nick_name", "");
        user.addProperty("gender", 2);
        user.add("identities", new JsonArray());
        r.store.table("users").add(user);
        return uid;
    }

    /** 3/35: keeps a business-cooperation request; 0 when kept. */
    static Object agentMessage(StubServer.Request r) {
        JsonObject m = copy(r, "real_name", "link", "addr", "message");
        m.addProperty("id", r.store.nextId("core_agent_messages", "id"));
        m.addProperty("time", now());
        r.store.table("core_agent_messages").add(m);
        return 0;
    }

    /** 3/36: the nickname and gender of a new (or the logged-in) account: 1 done, 0 no such user. */
    static Object completeProfile(StubServer.Request r) {
        JsonObject user = r.store.user(r.number("uid", r.sessionUid));
        if (user == null)
            return 0;
        user.addProperty("nick_name", r.text("nick_name"));
        user.addProperty("gender", r.number("gender", 2));
        return 1;
    }

    /**
     * 3/37: one field of the logged-in user, "val" by "edit_type" (0 real name, 1 nickname, 4 phone, whose code must
     * have been checked, 5 signature). 0 done, -1 failed, -2 phone in use, -3 type not supported.
     */
    static Object editProfile(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        String val = r.text("val");
        switch ((int) r.number("edit_type", -1)) {
            case 0:
                return set(user, "real_name", val);
            case 1:
                return set(user, "nick_name", val);
            case 4:
                JsonObject owner = r.store.userByAccount(val);
                if (owner != null && owner != user)
                    return -2;
                return codeChecked(r, val) ? set(user, "tel", val) : -1;
            case 5:
                return set(user, "remark", val);
            default:
                return -3;
        }
    }

    /** 3/38: a report about user "uid" from "uid_from", "reason" the index of the reason: 1 kept, 0 no such user. */
    static Object accusation(StubServer.Request r) throws StubServer.Refusal {
        long from = r.user().get("uid").getAsLong();
        if (r.store.user(r.number("uid", 0)) == null)
            return 0;
        JsonObject a = new JsonObject();
        a.addProperty("id", r.store.nextId("core_accusations", "id"));
        a.addProperty("uid", r.number("uid", 0));
        a.addProperty("uid_from", from);
        a.addProperty("reason", r.number("reason", 0));
        a.addProperty("time", now());
        r.store.table("core_accusations").add(a);
        return 1;
    }

    /**
     * 3/46: real name, nickname, gender and birthday ("birth" yyyyMMdd, 0 none) of the logged-in user: res 1, or
     * res 0 with a reason for a birthday in the future.
     */
    static Object editProfileV4(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long birth = r.number("birth", 0);
        if (birth > Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date()))) {
            JsonObject reply = res(0);
            reply.addProperty("reason", "生日不能晚于今天");
            return reply;
        }
        user.addProperty("real_name", r.text("real_name"));
        user.addProperty("nick_name", r.text("nick_name"));
        user.addProperty("gender", r.number("gender", 2));
        user.addProperty("birth", birth);
        return res(1);
    }

    /** 7/78: the stored url of the user's new head ({uid, img, img_thumbnail}): res 1, res 0 with a message. */
    static Object uploadHead(StubServer.Request r) {
        JsonObject user = r.store.user(r.number("uid", r.sessionUid));
        if (user == null || r.text("img").isEmpty()) {
            JsonObject reply = res(0);
            reply.addProperty("message", "用户不存在");
            return reply;
        }
        user.addProperty("img", r.text("img"));
        user.addProperty("img_thumbnail", r.text("img_thumbnail").isEmpty() ? r.text("img") : r.text("img_thumbnail"));
        return res(1);
    }

    /** 7/99: the pay password's MD5 ("pwd") of the logged-in user, or of the user whose code was checked: res 1. */
    static Object editPayPassword(StubServer.Request r) {
        JsonObject user = r.store.user(r.number("uid", 0));
        boolean allowed = user != null && (user.get("uid").getAsLong() == r.sessionUid
                || codeChecked(r, user.get("tel").getAsString()));
        if (!allowed || r.text("pwd").isEmpty()) {
            JsonObject reply = res(0);
            reply.addProperty("reason", user == null ? "用户不存在" : "请先验证手机号");
            return reply;
        }
        user.addProperty("pay_pwd_md5", r.text("pwd"));
        return res(1);
    }

    /** 7/76: the logged-in user's identities, as account.IdentityBean reads them (the list the app switches in). */
    static Object identities(StubServer.Request r) throws StubServer.Refusal {
        return r.store.identities(r.user());
    }

    /**
     * 3/43: the home page's banners when the app asks for the list ("support_not_info", ui.home.advert.AdverBean:
     * the school's "core_home_banners"); the launch advert (an object) is HomeHandlers.advert's.
     */
    static Object adverts(StubServer.Request r) {
        if (!r.context.has("support_not_info"))
            return HomeHandlers.advert(r);
        JsonArray list = new JsonArray();
        for (JsonElement e : r.store.table("core_home_banners"))
            if (e.getAsJsonObject().get("school_id").getAsLong() == r.number("school_id", 0))
                list.add(e);
        return list;
    }

    // ---------------------------------------------------------------- settings and safety

    /** 3/12: push on (getting 1) or off (0) for the logged-in user; 1 done. */
    static Object setPush(StubServer.Request r) throws StubServer.Refusal {
        r.user().addProperty("push_getting", r.number("getting", 1) == 0 ? 0 : 1);
        return 1;
    }

    /** 3/14: {getting}, the user's push switch (on until set). */
    static Object getPush(StubServer.Request r) throws StubServer.Refusal {
        JsonObject reply = new JsonObject();
        reply.addProperty("getting", intOf(r.user(), "push_getting", 1));
        return reply;
    }

    /** 22/12: whether contacts see the user's phone ("is_published"); 1 done. */
    static Object setTelPublished(StubServer.Request r) throws StubServer.Refusal {
        r.user().addProperty("is_tel_published", r.number("is_published", 0) == 0 ? 0 : 1);
        return 1;
    }

    /** 22/15: whether strangers may send the user messages ("is_receive"); 1 done. */
    static Object setStrangerReceive(StubServer.Request r) throws StubServer.Refusal {
        r.user().addProperty("is_receive_stranger", r.number("is_receive", 0) == 0 ? 0 : 1);
        return 1;
    }

    /** 3/49: sends a security code to the logged-in user's phone: res 1 with the phone in "tel". */
    static Object securitySend(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        sendCodeTo(r, user.get("tel").getAsString(), user.get("uid").getAsLong());
        JsonObject sent = res(1);
        sent.addProperty("tel", user.get("tel").getAsString());
        return sent;
    }

    /**
     * 3/50: checks the security code: res 1, and the user's pending security check (StubServer) is passed; a wrong
     * one is res 0 with the message the screen shows.
     */
    static Object securityCheck(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        JsonObject last = lastCode(r, user.get("tel").getAsString());
        if (last == null || !last.get("code").getAsString().equals(r.text("validate_code"))) {
            JsonObject wrong = res(0);
            wrong.addProperty("message", "验证码错误");
            return wrong;
        }
        last.addProperty("checked", true);
        user.remove("security_check");
        return res(1);
    }

    /**
     * 3/53: whether a phone (or id) has an account, before binding WeChat to it: res 1 with its uid (0 none), and a
     * message to confirm when the account already has another WeChat bound.
     */
    static Object checkTelExists(StubServer.Request r) {
        JsonObject user = r.store.userByAccount(r.text("tel"));
        JsonObject reply = res(1);
        reply.addProperty("uid", user == null ? 0 : user.get("uid").getAsLong());
        reply.addProperty("message", user != null && user.has("weixin_openid")
                ? "该账号已绑定其他微信，继续将改为绑定当前微信" : "");
        return reply;
    }

    /** 3/56: the account a WeChat openid is bound to, with a new session: {uid, token}, uid 0 when none. */
    static Object checkUserExists(StubServer.Request r) {
        JsonObject user = byOpenid(r, r.text("openid"));
        JsonObject reply = new JsonObject();
        reply.addProperty("uid", user == null ? 0 : user.get("uid").getAsLong());
        reply.addProperty("token", user == null ? "" : r.store.login(user.get("uid").getAsLong()));
        return reply;
    }

    /**
     * 3/52: binds a WeChat openid and logs in: to account "uid" proven by the code sent to its phone, by its
     * password's MD5, or by being the logged-in user; with uid 0, to a new account for "tel" whose code is given.
     * res 1 with uid and token; res 0 with a message.
     */
    static Object oneBtnLogin(StubServer.Request r) {
        String openid = r.text("openid"), code = r.text("code"), pwd = r.text("pwd");
        JsonObject user = r.store.user(r.number("uid", 0));
        String failure = null;
        if (openid.isEmpty())
            failure = "微信授权失败";
        else if (user == null) {
            String tel = String.valueOf(r.number("tel", 0));
            JsonObject last = lastCode(r, tel);
            if (r.store.userByAccount(tel) != null)
                failure = "该手机号已注册";
            else if (last == null || !last.get("code").getAsString().equals(code))
                failure = "验证码错误";
            else {
                user = new JsonObject();
                user.addProperty("uid", r.store.nextId("users", "uid"));
                user.addProperty("tel", tel);
                user.addProperty("pwd_md5", pwd);
                user.addProperty("real_name", "");
                user.addProperty("nick_name", "");
                user.addProperty("gender", 2);
                user.add("identities", new JsonArray());
                r.store.table("users").add(user);
            }
        } else if (!code.isEmpty()) {
            JsonObject last = lastCode(r, user.get("tel").getAsString());
            if (last == null || !last.get("code").getAsString().equals(code))
                failure = "验证码错误";
        } else if (!pwd.isEmpty()) {
            if (!AccountHandlers.passwordMd5(user).equalsIgnoreCase(pwd))
                failure = "密码错误";
        } else if (user.get("uid").getAsLong() != r.sessionUid)
            failure = "请先登录";
        if (failure != null) {
            JsonObject reply = res(0);
            reply.addProperty("message", failure);
            return reply;
        }
        JsonObject other = byOpenid(r, openid);
        if (other != null)
            other.remove("weixin_openid");
        user.addProperty("weixin_openid", openid);
        user.addProperty("weixin", openid);
        long uid = user.get("uid").getAsLong();
        JsonObject reply = res(1);
        reply.addProperty("uid", uid);
        // the logged-in user linking WeChat keeps the session (the app saves no token then)
        reply.addProperty("token", uid == r.sessionUid ? r.packet.get("token").getAsString() : r.store.login(uid));
        reply.addProperty("message", "绑定成功");
        return reply;
    }

    /** 3/54: unbinds the WeChat "openid" from account "uid": res 1, res 0 with a message when it isn't bound. */
    static Object unbindWeixin(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        JsonObject reply;
        if (user.has("weixin_openid") && user.get("weixin_openid").getAsString().equals(r.text("openid"))) {
            user.remove("weixin_openid");
            user.remove("weixin");
            reply = res(1);
            reply.addProperty("message", "解绑成功");
        } else {
            reply = res(0);
            reply.addProperty("message", "未绑定该微信");
        }
        return reply;
    }

    // ---------------------------------------------------------------- other people

    /**
     * 20/22: the person "uid_target" as the asking user sees them: {person, relation, extend} (support FriendImpl).
     * The phone shows only when its owner publishes it or they are friends.
     */
    static Object personInfo(StubServer.Request r) throws StubServer.Refusal {
        long me = r.user().get("uid").getAsLong();
        JsonObject target = r.store.user(r.number("uid_target", 0));
        if (target == null)
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "用户不存在");
        long uid = target.get("uid").getAsLong();
        JsonObject link = friendSettings(r, me, uid);
        JsonObject person = new JsonObject();
        person.addProperty("uid", uid);
        person.addProperty("nick_name", target.get("nick_name").getAsString());
        person.addProperty("real_name", target.get("real_name").getAsString());
        person.addProperty("img", textOf(target, "img"));
        person.addProperty("img_thumbnail", textOf(target, "img_thumbnail"));
        boolean published = intOf(target, "is_tel_published", 0) == 1;
        person.addProperty("tel", published || link != null || uid == me ? target.get("tel").getAsString() : "");
        person.addProperty("tel_published", published ? 1 : 0);
        person.addProperty("isService", 0);
        JsonObject relation = new JsonObject();
        relation.addProperty("friend", link == null ? 0 : 1);
        relation.addProperty("remark", link == null ? "" : textOf(link, "remark"));
        relation.addProperty("message_allowed", link == null ? 1 : intOf(link, "message_allowed", 1));
        relation.addProperty("view_allowed", link == null ? 1 : intOf(link, "view_allowed", 1));
        relation.addProperty("mode_type", ContactHandlers.relationMode(r.store, me, uid));
        relation.addProperty("status", link == null ? 0 : 1);
        relation.addProperty("version", link == null ? 0 : intOf(link, "version", 1));
        JsonObject extend = new JsonObject();
        extend.addProperty("gender", intOf(target, "gender", 2));
        extend.addProperty("remark", textOf(target, "remark"));
        extend.add("albumlist", new JsonArray());
        extend.addProperty("closeness_amount", 0);
        extend.add("gifts", new JsonArray());
        JsonObject reply = new JsonObject();
        reply.add("person", person);
        reply.add("relation", relation);
        reply.add("extend", extend);
        return reply;
    }

    /**
     * 20/13: a friend request from "uid_from" to "uid_to" with a message, kept as a verification message of
     * ContactHandlers' "contact_applies" (mess_type 1, answered with 20/15). 1 sent, 2 already friends, 4 oneself,
     * 5 no such user.
     */
    static Object friendApply(StubServer.Request r) throws StubServer.Refusal {
        JsonObject me = r.user();
        long from = me.get("uid").getAsLong(), to = r.number("uid_to", 0);
        if (r.store.user(to) == null)
            return 5;
        if (to == from)
            return 4;
        if (friends(r, from, to))
            return 2;
        JsonObject apply = null;
        for (JsonElement e : r.store.table("contact_applies")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("mess_type").getAsInt() == FRIEND_APPLY && a.get("from").getAsLong() == from
                    && a.get("to").getAsLong() == to && a.get("status").getAsInt() == 0)
                apply = a;
        }
        if (apply == null) {
            apply = new JsonObject();
            apply.addProperty("id", r.store.nextId("contact_applies", "id"));
            apply.addProperty("to", to);
            apply.addProperty("mess_type", FRIEND_APPLY);
            apply.addProperty("from", from);
            apply.addProperty("class_id", 0);
            apply.addProperty("class_name", "");
            apply.addProperty("child_ids", "0");
            apply.addProperty("childs_name", "");
            apply.addProperty("status", 0);
            apply.addProperty("head_type", 0);
            apply.addProperty("is_from_admin", 0);
            r.store.table("contact_applies").add(apply);
        }
        apply.addProperty("from_name", r.text("from_name"));
        apply.addProperty("message", r.text("message"));
        apply.addProperty("img", textOf(me, "img"));
        apply.addProperty("img_thumbnail", textOf(me, "img_thumbnail"));
        apply.addProperty("time", now());
        return 1;
    }

    /** 20/24: ends the friendship of "uid" and "uid_friend" (and both sides' settings): 1 done, 0 not friends. */
    static Object deleteFriend(StubServer.Request r) throws StubServer.Refusal {
        long me = r.user().get("uid").getAsLong(), other = r.number("uid_friend", 0);
        if (!friends(r, me, other))
            return 0;
        for (String table : new String[]{"contact_friends", "core_friend_settings"}) {
            JsonArray list = r.store.table(table);
            for (int i = list.size() - 1; i >= 0; i--) {
                JsonObject f = list.get(i).getAsJsonObject();
                long a = f.get("uid").getAsLong();
                long b = f.get(table.equals("contact_friends") ? "friend" : "uid_friend").getAsLong();
                if (a == me && b == other || a == other && b == me)
                    list.remove(i);
            }
        }
        return 1;
    }

    /** 20/27: the user's remark name for a friend: 1 done, 0 not a friend. */
    static Object setFriendRemark(StubServer.Request r) throws StubServer.Refusal {
        JsonObject link = friendSettings(r, r.user().get("uid").getAsLong(), r.number("uid_friend", 0));
        if (link == null)
            return 0;
        link.addProperty("remark", r.text("remark"));
        link.addProperty("version", intOf(link, "version", 1) + 1);
        return 1;
    }

    /**
     * 20/31: whether friend "uid2" may message "uid1" (type 1) or see their posts (type 2), "is_allowed" 1 or 0:
     * res 1 done, 0 not friends.
     */
    static Object setFriendAllowed(StubServer.Request r) throws StubServer.Refusal {
        JsonObject link = friendSettings(r, r.user().get("uid").getAsLong(), r.number("uid2", 0));
        long type = r.number("type", 0);
        if (link == null || type != 1 && type != 2)
            return res(0);
        link.addProperty(type == 1 ? "message_allowed" : "view_allowed", r.number("is_allowed", 1) == 0 ? 0 : 1);
        link.addProperty("version", intOf(link, "version", 1) + 1);
        return res(1);
    }

    /**
     * 20/5: a class, chat group or family circle looked up by id (QR code, shared link, chat screens), from the
     * lists ContactHandlers keeps: res 1 with the room as BaseClass reads it ("baseClass"), whether the user is in it
     * (flag 1) and their place (user_identity), and the same card flat as plugin_class.ClassSettingNoticeActivity
     * reads it; res 0 with a message when there is no such room.
     */
    static Object scanChatroom(StubServer.Request r) throws StubServer.Refusal {
        long me = r.user().get("uid").getAsLong();
        long id = r.number("class_id", 0);
        JsonObject room = room(r, id);
        if (room == null) {
            JsonObject reply = res(0);
            reply.addProperty("message", "班级或群组不存在");
            return reply;
        }
        List<long[]> places = places(r, id);
        JsonObject base = baseClass(r, id, places);
        int myPlace = placeOf(places, me);
        int validateType = intOf(room, "validate_type", 1);
        JsonObject reply = res(1);
        reply.addProperty("message", "");
        reply.addProperty("flag", myPlace < 0 ? 0 : 1);
        reply.addProperty("validate_type", validateType);
        reply.addProperty("user_identity", myPlace < 0 ? ContactHandlers.MEMBER : myPlace);
        reply.addProperty("is_full", 0);
        // certified by the school (the card's badge; a certified class's address stays as it is)
        reply.addProperty("is_validated", intOf(room, "is_validated", 0));
        reply.add("baseClass", base);
        for (String key : new String[]{"class_id", "class_type", "name", "class_remark", "topic", "creator_name",
                "create_date", "qr_code"})
            reply.add(key, base.get(key));
        reply.addProperty("member_count", places.size());
        reply.addProperty("tel", base.get("creator_tel").getAsString());
        reply.addProperty("create_uid", base.get("creator").getAsLong());
        reply.addProperty("addr", base.get("class_addr").getAsString());
        reply.addProperty("is_solid_school", base.get("school_id").getAsInt() == 0 ? 0 : 1);
        return reply;
    }

    /**
     * 22/6: the user's classes as DBCacheUtil and support groupImpl read them: ClassData's fields (the user's place,
     * is_student) with the class's "baseClass".
     */
    static Object myClasses(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long me = user.get("uid").getAsLong();
        JsonArray list = new JsonArray();
        List<Long> seen = new ArrayList<>();
        for (JsonElement i : user.getAsJsonArray("identities")) {
            JsonObject identity = i.getAsJsonObject();
            long id = identity.get("class_id").getAsLong();
            if (seen.contains(id) || r.store.find("classes", "id", id) == null)
                continue;
            seen.add(id);
            List<long[]> places = places(r, id);
            JsonObject base = baseClass(r, id, places);
            JsonObject role = classRole(r, id, me);
            JsonObject item = new JsonObject();
            item.addProperty("class_id", id);
            item.addProperty("user_identity", placeOf(places, me));
            item.addProperty("mode_type", role == null ? 0 : intOf(role, "mode_type", 0));
            item.addProperty("vali_status", 1);
            item.addProperty("school_name", base.get("school_name").getAsString());
            item.addProperty("class_remark", "");
            item.addProperty("gereach_id", intOf(r.store.find("classes", "id", id), "grade_id", 0));
            item.addProperty("nick_name", role == null ? "" : textOf(role, "nickname"));
            item.addProperty("real_name", user.get("real_name").getAsString());
            boolean student = false;
            for (JsonElement j : user.getAsJsonArray("identities"))
                student |= j.getAsJsonObject().get("class_id").getAsLong() == id
                        && j.getAsJsonObject().get("user_type").getAsInt() == 2;
            item.addProperty("is_student", student ? 1 : 0);
            if (student)
                base.addProperty("class_type", 3); // a class as its student has it (BaseClass: the student class)
            item.add("baseClass", base);
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** 22/25 (chat groups, GroupData) and 22/7 (family circles, CircleData): the user's, each with "baseClass". */
    static Object myRooms(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long me = user.get("uid").getAsLong();
        boolean circles = r.command2 == 7;
        JsonArray list = new JsonArray();
        for (JsonElement e : r.store.table(circles ? "contact_circle_members" : "contact_group_members")) {
            JsonObject m = e.getAsJsonObject();
            long id = m.get("class_id").getAsLong();
            if (m.get("uid").getAsLong() != me || room(r, id) == null)
                continue;
            JsonObject item = new JsonObject();
            item.addProperty("class_id", id);
            item.addProperty("user_identity", intOf(m, "user_identity", ContactHandlers.MEMBER));
            item.addProperty("mode_type", intOf(m, "mode_type", 0));
            item.addProperty("class_remark", "");
            if (circles) {
                item.addProperty("vali_status", 1);
                item.addProperty("school_name", "");
                item.addProperty("gereach_id", 0);
                item.addProperty("nick_name", textOf(m, "nickname"));
                item.addProperty("real_name", user.get("real_name").getAsString());
                boolean creator = intOf(m, "user_identity", ContactHandlers.MEMBER) == ContactHandlers.CREATOR;
                item.addProperty("rights", creator ? 1 : 0);
                item.addProperty("title", textOf(room(r, id), "name"));
                item.addProperty("url", "");
            }
            item.add("baseClass", baseClass(r, id, places(r, id)));
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** 22/2: the user's friends as RelationData reads them, with what the user set for each (20/27, 20/31). */
    static Object myFriends(StubServer.Request r) throws StubServer.Refusal {
        long me = r.user().get("uid").getAsLong();
        JsonArray list = new JsonArray();
        for (JsonElement e : r.store.table("contact_friends").deepCopy()) {
            JsonObject f = e.getAsJsonObject();
            long a = f.get("uid").getAsLong(), b = f.get("friend").getAsLong();
            long other = a == me ? b : b == me ? a : 0;
            if (other == 0 || r.store.user(other) == null)
                continue;
            JsonObject set = friendSettings(r, me, other);
            JsonObject item = new JsonObject();
            item.addProperty("uid", other);
            item.addProperty("friend", 1);
            item.addProperty("relation_time_db", 0);
            item.addProperty("status", 1);
            item.addProperty("remark", textOf(set, "remark"));
            item.addProperty("message_allowed", intOf(set, "message_allowed", 1));
            item.addProperty("view_allowed", intOf(set, "view_allowed", 1));
            item.addProperty("mode_type", ContactHandlers.relationMode(r.store, me, other));
            item.addProperty("version", intOf(set, "version", 1));
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** The class, chat group ("contact_groups") or family circle ("contact_circles") with this id, or null. */
    private static JsonObject room(StubServer.Request r, long id) {
        JsonObject room = r.store.find("classes", "id", id);
        if (room == null)
            room = r.store.find("contact_groups", "id", id);
        if (room == null)
            room = r.store.find("contact_circles", "id", id);
        return room;
    }

    /** 0 a class, 2 a chat group, 1 a family circle (BaseClass.class_type). */
    private static int roomType(StubServer.Request r, long id) {
        return r.store.find("classes", "id", id) != null ? 0 : r.store.find("contact_groups", "id", id) != null ? 2 : 1;
    }

    private static JsonObject classRole(StubServer.Request r, long id, long uid) {
        for (JsonElement e : r.store.table("contact_class_roles")) {
            JsonObject role = e.getAsJsonObject();
            if (role.get("class_id").getAsLong() == id && role.get("uid").getAsLong() == uid)
                return role;
        }
        return null;
    }

    /**
     * The members of a room with their places ({uid, user_identity} in ContactHandlers' terms): a class's are the
     * users with an identity in it (their place in "contact_class_roles", else by user type), a group's or
     * circle's its member list.
     */
    private static List<long[]> places(StubServer.Request r, long id) {
        List<long[]> places = new ArrayList<>();
        int type = roomType(r, id);
        if (type != 0) {
            for (JsonElement e : r.store.table(type == 2 ? "contact_group_members" : "contact_circle_members")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("class_id").getAsLong() == id)
                    places.add(new long[]{m.get("uid").getAsLong(), intOf(m, "user_identity", ContactHandlers.MEMBER)});
            }
            return places;
        }
        JsonObject cls = r.store.find("classes", "id", id);
        for (JsonElement e : r.store.table("users")) {
            JsonObject u = e.getAsJsonObject();
            long uid = u.get("uid").getAsLong();
            int userType = -1;
            for (JsonElement i : u.getAsJsonArray("identities"))
                if (i.getAsJsonObject().get("class_id").getAsLong() == id && userType < 0)
                    userType = i.getAsJsonObject().get("user_type").getAsInt();
            if (userType < 0)
                continue;
            JsonObject role = classRole(r, id, uid);
            int place = role != null ? role.get("user_identity").getAsInt()
                    : cls.has("creator") && cls.get("creator").getAsLong() == uid ? ContactHandlers.CREATOR
                    : userType == 4 ? ContactHandlers.ADMIN
                    : userType == 1 ? ContactHandlers.PARENT : ContactHandlers.MEMBER;
            places.add(new long[]{uid, place});
        }
        return places;
    }

    private static int placeOf(List<long[]> places, long uid) {
        for (long[] p : places)
            if (p[0] == uid)
                return (int) p[1];
        return -1;
    }

    /** A room as support BaseClass reads it; a class without a creator is the school's (its head is a teacher). */
    private static JsonObject baseClass(StubServer.Request r, long id, List<long[]> places) {
        JsonObject room = room(r, id);
        long creatorUid = room.has("creator") ? room.get("creator").getAsLong() : 0;
        for (long[] p : places)
            if (creatorUid == 0 && p[1] <= ContactHandlers.ADMIN)
                creatorUid = p[0];
        JsonObject creator = r.store.user(creatorUid);
        boolean schoolClass = roomType(r, id) == 0 && !room.has("creator");
        JsonObject base = new JsonObject();
        base.addProperty("class_id", id);
        base.addProperty("class_type", roomType(r, id));
        base.addProperty("name", textOf(room, "name"));
        base.addProperty("class_remark", textOf(room, "remark"));
        base.addProperty("news", textOf(room, "topic"));
        base.addProperty("topic", textOf(room, "topic"));
        base.addProperty("creator", creatorUid);
        base.addProperty("creator_name", creator == null ? "" : creator.get("real_name").getAsString());
        base.addProperty("creator_tel", creator == null ? "" : creator.get("tel").getAsString());
        base.addProperty("create_date", textOf(room, "create_date"));
        base.addProperty("is_gag", intOf(room, "is_gag", 0));
        base.addProperty("chatroom_user_count", places.size());
        base.addProperty("school_id", schoolClass ? r.store.school().get("id").getAsInt() : 0);
        base.addProperty("school_name", schoolClass ? r.store.school().get("name").getAsString() : "");
        base.addProperty("class_addr", textOf(room, "class_addr"));
        base.addProperty("qr_code", String.valueOf(id));
        base.addProperty("version", 1);
        base.add("imgs", new JsonArray());
        return base;
    }

    // ---------------------------------------------------------------- education news

    /**
     * 21/6: the article categories of a news module ("module_id" 1 education news, 2 party building), whether the
     * user may publish there (a teacher of the school) and the page that publishes.
     */
    static Object newsLabels(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long module = r.number("module_id", 1);
        JsonArray list = new JsonArray();
        for (JsonElement e : r.store.table("core_news_labels")) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("module_id").getAsLong() != module)
                continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", l.get("id").getAsInt());
            item.addProperty("name", l.get("name").getAsString());
            list.add(item);
        }
        boolean teacher = false;
        for (JsonElement i : user.getAsJsonArray("identities"))
            teacher |= i.getAsJsonObject().get("user_type").getAsInt() == 4;
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        reply.addProperty("can_publish", teacher ? 1 : 0);
        reply.addProperty("publish_request",
                "/news/publish.html?module_id=" + module + "&uid=" + user.get("uid").getAsLong() + "&type=0");
        return reply;
    }

    /** 21/4: the recommended articles of a category, the first "size" of them, for the banner. */
    static Object newsBanners(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        List<JsonObject> articles = articles(r, r.number("module_id", 1), r.number("article_type_id", 0), true);
        return page(r, articles, 1, r.number("size", 5));
    }

    /** 21/5: a page ("index" from 1, "size") of a category's articles, top ones first, then newest first. */
    static Object newsPage(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        List<JsonObject> articles = articles(r, r.number("module_id", 1), r.number("article_type_id", 0), false);
        return page(r, articles, r.number("index", 1), r.number("size", 10));
    }

    /**
     * 7/95: HomeHandlers' home messages and, unless only messages are asked for ("is_only_mes" 1), the newest
     * education news after them as rows of message_type_id 0 (the home page's news list, paged on by 7/96).
     */
    static Object homeFeed(StubServer.Request r) throws StubServer.Refusal {
        JsonArray feed = (JsonArray) HomeHandlers.homeMessages(r);
        if (r.number("is_only_mes", 0) == 0)
            feed.addAll(newsRows(r, 0, HOME_NEWS_FIRST));
        return feed;
    }

    /**
     * 7/96: education news for the home page as HomePageResult rows (message_type_id 0, original_id the article),
     * newest first, the "size" after the article "first_original_id" (0: from the newest).
     */
    static Object moreHomeNews(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        return newsRows(r, r.number("first_original_id", 0), r.number("size", 3));
    }

    private static JsonArray newsRows(StubServer.Request r, long after, long size) {
        long school = r.store.school().get("id").getAsLong();
        List<JsonObject> news = new ArrayList<>();
        for (JsonElement e : r.store.table("core_news_articles")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("module_id").getAsLong() == 1 && a.get("school_id").getAsLong() == school
                    && (after == 0 || a.get("id").getAsLong() < after))
                news.add(a);
        }
        news.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        JsonArray out = new JsonArray();
        for (JsonObject a : news) {
            if (out.size() >= size)
                break;
            JsonObject row = new JsonObject();
            row.addProperty("mes_send_id", a.get("id").getAsInt());
            row.addProperty("message_type_id", 0);
            row.addProperty("sender_uid", a.get("uid").getAsLong());
            row.addProperty("title", a.get("title").getAsString());
            row.addProperty("context", a.get("context").getAsString());
            row.addProperty("send_time", a.get("publish_time").getAsString());
            row.addProperty("readstatus", 1);
            row.add("imgs", a.has("imgs") ? a.get("imgs") : new JsonArray());
            row.addProperty("original_id", a.get("id").getAsLong());
            row.addProperty("browse_count", intOf(a, "browse_count", 0));
            out.add(row);
        }
        return out;
    }

    private static List<JsonObject> articles(StubServer.Request r, long module, long label, boolean recommendedOnly) {
        long school = r.store.school().get("id").getAsLong();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : r.store.table("core_news_articles")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("module_id").getAsLong() == module && a.get("article_type_id").getAsLong() == label
                    && a.get("school_id").getAsLong() == school && (!recommendedOnly || intOf(a, "recommend", 0) == 1))
                list.add(a);
        }
        list.sort((a, b) -> {
            int top = Integer.compare(intOf(b, "top", 0), intOf(a, "top", 0));
            return top != 0 ? top : b.get("publish_time").getAsString().compareTo(a.get("publish_time").getAsString());
        });
        return list;
    }

    /** {list} of one page of articles as ui.edunews EduArticleBean reads them. */
    private static JsonObject page(StubServer.Request r, List<JsonObject> articles, long index, long size) {
        JsonArray list = new JsonArray();
        long from = Math.max(0, (index - 1) * size);
        for (long i = from; i < articles.size() && i < from + size; i++) {
            JsonObject item = articles.get((int) i).deepCopy();
            JsonObject puber = r.store.user(item.get("uid").getAsLong());
            JsonObject label = null;
            for (JsonElement e : r.store.table("core_news_labels"))
                if (e.getAsJsonObject().get("id").getAsLong() == item.get("article_type_id").getAsLong())
                    label = e.getAsJsonObject();
            item.addProperty("request",
                    "/news/detail.html?uid=" + r.sessionUid + "&article_id=" + item.get("id").getAsLong() + "&type=0");
            item.addProperty("real_name", puber == null ? "" : puber.get("real_name").getAsString());
            item.addProperty("school_name", r.store.school().get("name").getAsString());
            item.addProperty("article_type_name", label == null ? "" : label.get("name").getAsString());
            item.addProperty("row_index", i + 1);
            item.addProperty("status", 1);
            item.addProperty("pic", item.has("imgs") && item.getAsJsonArray("imgs").size() > 0 ? 1 : 0);
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    // ---------------------------------------------------------------- update, push pages, calls

    /**
     * 17/1: the newest release in "core_app_versions" above the app's "version"; without one, the app's own version
     * (nothing to update).
     */
    static Object newestVersion(StubServer.Request r) {
        long current = r.number("version", 0);
        JsonObject newest = null;
        for (JsonElement e : r.store.table("core_app_versions")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("version").getAsLong() > current
                    && (newest == null || v.get("version").getAsLong() > newest.get("version").getAsLong()))
                newest = v;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("version", newest == null ? current : newest.get("version").getAsLong());
        reply.addProperty("version_name",
                newest == null ? r.text("version_name") : newest.get("version_name").getAsString());
        reply.addProperty("download_url", newest == null ? "" : newest.get("download_url").getAsString());
        reply.addProperty("incremental", newest == null ? 0 : intOf(newest, "incremental", 0));
        reply.addProperty("is_mandatory", newest == null ? 0 : intOf(newest, "is_mandatory", 0));
        reply.addProperty("content", newest == null ? "" : newest.get("content").getAsString());
        return reply;
    }

    /** 7/115: the web page of a pushed message ("id" in "core_push_pages"): {url}; refused when there is none. */
    static Object pushWebUrl(StubServer.Request r) throws StubServer.Refusal {
        JsonObject page = r.store.find("core_push_pages", "id", r.number("id", 0));
        if (page == null)
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "no such page");
        JsonObject reply = new JsonObject();
        reply.addProperty("url", page.get("url").getAsString());
        return reply;
    }

    /**
     * 25/1: the call service account of user "uid" (the logged-in user's own, or a contact's to call them):
     * {accid}, and the token, made once per user, only to its owner.
     */
    static Object callAccount(StubServer.Request r) throws StubServer.Refusal {
        JsonObject me = r.user();
        JsonObject user = r.store.user(r.number("uid", me.get("uid").getAsLong()));
        if (user == null)
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "用户不存在");
        JsonObject reply = new JsonObject();
        reply.addProperty("accid", ACCID_PREFIX + user.get("uid").getAsLong());
        if (user == me) {
            if (!user.has("call_token"))
                user.addProperty("call_token", UUID.randomUUID().toString().replace("-", ""));
            reply.addProperty("token", user.get("call_token").getAsString());
        }
        return reply;
    }

    /**
     * 25/21 for one call account ("accid", as avchat.AVChatActivity asks for the caller): {list:[the user]}; with
     * accid empty, a lesson's live room's members (PlayVideoActivity's "live_id"), as LiveHandlers keeps them.
     */
    static Object callUser(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        String accid = r.text("accid");
        JsonObject reply = new JsonObject();
        if (accid.isEmpty()) {
            reply.add("list", LiveHandlers.roomMembers(r));
            return reply;
        }
        JsonObject user = accid.matches(ACCID_PREFIX + "\\d+")
                ? r.store.user(Long.parseLong(accid.substring(ACCID_PREFIX.length()))) : null;
        if (user == null)
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "用户不存在");
        JsonArray list = new JsonArray();
        list.add(callMember(user, 1));
        reply.add("list", list);
        return reply;
    }

    /** A user as a call or live room member (ChatRoomMemberEntity); user_identity 0 is a live room's tutor. */
    static JsonObject callMember(JsonObject user, int identity) {
        JsonObject item = new JsonObject();
        item.addProperty("uid", user.get("uid").getAsLong());
        item.addProperty("accid", ACCID_PREFIX + user.get("uid").getAsLong());
        String nick = user.get("nick_name").getAsString();
        item.addProperty("nick_name", nick.isEmpty() ? user.get("real_name").getAsString() : nick);
        item.addProperty("img", textOf(user, "img"));
        item.addProperty("img_thumbnail", textOf(user, "img_thumbnail"));
        item.addProperty("user_identity", identity);
        return item;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject res(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("res", code);
        return o;
    }

    private static int set(JsonObject user, String key, String value) {
        if (value.isEmpty())
            return -1;
        user.addProperty(key, value);
        return 0;
    }

    private static JsonObject copy(StubServer.Request r, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys)
            o.addProperty(key, r.text(key));
        return o;
    }

    private static int intOf(JsonObject o, String key, int fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : fallback;
    }

    private static String textOf(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The user's birthday (kept as yyyyMMdd) in epoch ms as BaseData reads it; 0 none. */
    private static long birthMillis(JsonObject user) {
        long birth = user.has("birth") ? user.get("birth").getAsLong() : 0;
        if (birth == 0)
            return 0;
        try {
            return new SimpleDateFormat("yyyyMMdd").parse(String.valueOf(birth)).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Sends a code to a phone: kept with AccountHandlers' codes (3/6 checks it), printed by the stand-in. */
    private static void sendCodeTo(StubServer.Request r, String tel, long uid) {
        String code = String.format("%06d", new SecureRandom().nextInt(1000000));
        JsonObject sent = new JsonObject();
        sent.addProperty("tel", tel);
        sent.addProperty("code", code);
        sent.addProperty("uid", uid);
        r.store.table("validate_codes").add(sent);
        System.out.println("validate code for " + tel + ": " + code);
    }

    private static JsonObject lastCode(StubServer.Request r, String tel) {
        JsonObject last = null;
        for (JsonElement e : r.store.table("validate_codes"))
            if (e.getAsJsonObject().get("tel").getAsString().equals(tel))
                last = e.getAsJsonObject();
        return last;
    }

    /** Whether the last code sent to the phone was checked (3/6). */
    private static boolean codeChecked(StubServer.Request r, String tel) {
        JsonObject last = lastCode(r, tel);
        return last != null && last.has("checked");
    }

    private static JsonObject byOpenid(StubServer.Request r, String openid) {
        if (openid.isEmpty())
            return null;
        for (JsonElement e : r.store.table("users")) {
            JsonObject u = e.getAsJsonObject();
            if (openid.equals(textOf(u, "weixin_openid")))
                return u;
        }
        return null;
    }

    /** Whether the two are friends (ContactHandlers' "contact_friends", one record a pair). */
    private static boolean friends(StubServer.Request r, long a, long b) {
        for (JsonElement e : r.store.table("contact_friends")) {
            JsonObject f = e.getAsJsonObject();
            long u = f.get("uid").getAsLong(), v = f.get("friend").getAsLong();
            if (u == a && v == b || u == b && v == a)
                return true;
        }
        return false;
    }

    /**
     * What {@code uid} set for friend {@code friend} (remark, message_allowed, view_allowed, version in
     * "core_friend_settings", made on first use), or null when they aren't friends.
     */
    private static JsonObject friendSettings(StubServer.Request r, long uid, long friend) {
        if (!friends(r, uid, friend))
            return null;
        for (JsonElement e : r.store.table("core_friend_settings")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("uid").getAsLong() == uid && f.get("uid_friend").getAsLong() == friend)
                return f;
        }
        JsonObject f = new JsonObject();
        f.addProperty("uid", uid);
        f.addProperty("uid_friend", friend);
        f.addProperty("remark", "");
        f.addProperty("message_allowed", 1);
        f.addProperty("view_allowed", 1);
        f.addProperty("version", 1);
        r.store.table("core_friend_settings").add(f);
        return f;
    }
}
