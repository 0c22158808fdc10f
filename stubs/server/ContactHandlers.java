/*
 * Part of the stand-in school backend (see StubServer): the commands of the contact-class-chat area, main 20
 * (FunctionClassChat.aspx, net.commond.Sub_ClassChat) and main 22 (FunctionContacts.aspx, Sub_contact_new).
 * Class membership is the users' identities (as in seed.json); a member's place in a class (user_identity,
 * group card, no-disturb) is kept in "contact_class_roles". Chat groups, family circles, friends, verification
 * messages and group-sent messages are kept in the contact_* lists.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

final class ContactHandlers {
    static final int CLASS = 20, CONTACT = 22;
    /** mess_type of a verification message, as plugin_chat.ui.ValidateCoreActivity reads it. */
    static final int ADD_FRIEND_APPLY = 1, ADD_CLASS_APPLY = 2, ADD_CLASS_INVITE = 3, ADD_GROUP_APPLY = 6,
            ADD_GROUP_INVITE = 7;
    /** user_identity in a class or group: creator, admin, parent, plain member. */
    static final int CREATOR = 0, ADMIN = 2, PARENT = 3, MEMBER = 4;

    private ContactHandlers() {
    }

    static void register(StubServer server) {
        server.on(CONTACT, 13, ContactHandlers::closeness);
        server.on(CONTACT, 14, ContactHandlers::closeness);
        server.on(CLASS, 1, ContactHandlers::createClass);
        server.on(CLASS, 8, ContactHandlers::classInfo);
        server.on(CLASS, 9, ContactHandlers::updateClass);
        server.on(CLASS, 3, ContactHandlers::modeType);
        server.on(CLASS, 4, ContactHandlers::setIdentity);
        server.on(CLASS, 48, ContactHandlers::smsSwitch);
        server.on(CLASS, 19, ContactHandlers::leaveClass);
        server.on(CLASS, 39, ContactHandlers::dismissClass);
        server.on(CLASS, 20, ContactHandlers::kickMember);
        server.on(CONTACT, 33, ContactHandlers::kickMember);
        server.on(CLASS, 41, ContactHandlers::kickMember);
        server.on(CLASS, 38, ContactHandlers::leaveCircle);
        server.on(CONTACT, 32, ContactHandlers::dismissGroup);
        server.on(CONTACT, 35, ContactHandlers::leaveGroup);
        server.on(CLASS, 57, r -> gag(r, 1));
        server.on(CLASS, 58, r -> gag(r, 0));
        server.on(CLASS, 30, ContactHandlers::classStudents);
        server.on(CLASS, 49, ContactHandlers::oneStudent);
        server.on(CLASS, 29, ContactHandlers::studentRemark);
        server.on(CLASS, 59, ContactHandlers::joinClassApply);
        server.on(CLASS, 16, r -> invite(r, false));
        server.on(CONTACT, 28, r -> invite(r, true));
        server.on(CLASS, 35, ContactHandlers::inviteCircle);
        server.on(CLASS, 14, ContactHandlers::applies);
        server.on(CLASS, 42, ContactHandlers::clearApplies);
        server.on(CLASS, 18, ContactHandlers::confirmClassInvite);
        server.on(CONTACT, 29, ContactHandlers::confirmGroupInvite);
        server.on(CONTACT, 30, ContactHandlers::joinGroupApply);
        server.on(CLASS, 11, r -> answerApply(r, ADD_CLASS_APPLY));
        server.on(CONTACT, 31, r -> answerApply(r, ADD_GROUP_APPLY));
        server.on(CLASS, 15, r -> answerApply(r, ADD_FRIEND_APPLY));
        server.on(CLASS, 33, ContactHandlers::confirmCircleInvite);
        server.on(CLASS, 26, ContactHandlers::schoolInfo);
        server.on(CLASS, 34, ContactHandlers::classesWithoutSchool);
        server.on(CLASS, 28, ContactHandlers::joinSchoolApply);
        server.on(CLASS, 36, ContactHandlers::leaveSchool);
        server.on(CONTACT, 24, ContactHandlers::search);
        server.on(CLASS, 23, ContactHandlers::searchPerson);
        server.on(CONTACT, 26, ContactHandlers::createGroup);
        server.on(CONTACT, 37, ContactHandlers::classTeachers);
        server.on(CONTACT, 22, ContactHandlers::roomMembers);
        server.on(CONTACT, 34, ContactHandlers::roomMembers);
        server.on(CLASS, 43, ContactHandlers::personMode);
        server.on(CLASS, 50, ContactHandlers::strangerShield);
        server.on(CLASS, 51, ContactHandlers::changeStrangerShield);
        server.on(CONTACT, 16, ContactHandlers::classSmsSetting);
        server.on(CONTACT, 17, ContactHandlers::schoolSmsSetting);
        server.on(CONTACT, 18, r -> massSend(r, false));
        server.on(CONTACT, 9, r -> massSend(r, true));
        server.on(CONTACT, 8, ContactHandlers::massReadStatus);
        server.on(CONTACT, 10, ContactHandlers::massRemind);
        server.on(CONTACT, 3, ContactHandlers::schoolStructure);
        server.on(7, 60, ContactHandlers::children);
        // 7/43 (all of a parent's children) is DeviceHandlers': it answers both its callers' forms.
        server.on(7, 79, ContactHandlers::ipCallOpen);
        server.on(CONTACT, 21, ContactHandlers::schoolMembers);
    }

    // ---- store helpers ----

    private static JsonObject res(long value) {
        JsonObject o = new JsonObject();
        o.addProperty("res", value);
        return o;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static long num(JsonObject o, String key) {
        try {
            return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
        } catch (RuntimeException notNumber) {
            return 0;
        }
    }

    /** The ids in a request field sent as a JSON array or as text joined by commas. */
    private static List<Long> ids(StubServer.Request r, String name) {
        List<Long> out = new ArrayList<>();
        JsonElement e = r.context.get(name);
        if (e == null || e.isJsonNull())
            return out;
        if (e.isJsonArray()) {
            for (JsonElement i : e.getAsJsonArray())
                try {
                    out.add(i.getAsLong());
                } catch (RuntimeException skip) {
                    // not a number: left out
                }
        } else
            for (String s : e.getAsString().split(","))
                if (s.trim().matches("\\d+"))
                    out.add(Long.parseLong(s.trim()));
        return out;
    }

    private static String name(JsonObject user) {
        String real = str(user, "real_name");
        return real.isEmpty() ? str(user, "nick_name") : real;
    }

    /** The class, chat group or family circle with this id and the name of its list, or null. */
    private static JsonObject room(Store s, long id) {
        JsonObject o = s.find("classes", "id", id);
        if (o == null)
            o = s.find("contact_groups", "id", id);
        if (o == null)
            o = s.find("contact_circles", "id", id);
        return o;
    }

    /** A new id for a class, group or circle: never one used before, even by one since dismissed. */
    private static long newRoomId(Store s) {
        JsonArray seq = s.table("contact_room_seq");
        if (seq.size() == 0) {
            JsonObject o = new JsonObject();
            o.addProperty("id", 0);
            seq.add(o);
        }
        JsonObject last = seq.get(0).getAsJsonObject();
        long id = Math.max(num(last, "id") + 1, Math.max(s.nextId("classes", "id"),
                Math.max(s.nextId("contact_groups", "id"), s.nextId("contact_circles", "id"))));
        last.addProperty("id", id);
        return id;
    }

    /** How joining is checked: 0 none, 1 by an admin (the default), 2 refused, 3 hidden. */
    private static long validateType(JsonObject room) {
        return room.has("validate_type") ? num(room, "validate_type") : 1;
    }

    /** The creator of a class, group or circle; a school class's first teacher. */
    private static JsonObject owner(Store s, long id) {
        JsonObject room = room(s, id);
        if (room != null && room.has("creator"))
            return s.user(num(room, "creator"));
        for (long uid : members(s, id)) {
            JsonObject i = identityIn(s.user(uid), id);
            if (i != null && num(i, "user_type") == 4)
                return s.user(uid);
        }
        return null;
    }

    private static boolean isClass(Store s, long id) {
        return s.find("classes", "id", id) != null;
    }

    private static String memberTable(Store s, long id) {
        return s.find("contact_circles", "id", id) != null ? "contact_circle_members" : "contact_group_members";
    }

    /** The uids in a class (by the users' identities), group or circle. */
    static List<Long> members(Store s, long id) {
        List<Long> out = new ArrayList<>();
        if (isClass(s, id)) {
            for (JsonElement e : s.table("users"))
                for (JsonElement i : e.getAsJsonObject().getAsJsonArray("identities"))
                    if (num(i.getAsJsonObject(), "class_id") == id) {
                        out.add(num(e.getAsJsonObject(), "uid"));
                        break;
                    }
        } else
            for (JsonElement e : s.table(memberTable(s, id)))
                if (num(e.getAsJsonObject(), "class_id") == id)
                    out.add(num(e.getAsJsonObject(), "uid"));
        return out;
    }

    private static JsonObject identityIn(JsonObject user, long classId) {
        if (user == null)
            return null;
        for (JsonElement i : user.getAsJsonArray("identities"))
            if (num(i.getAsJsonObject(), "class_id") == classId)
                return i.getAsJsonObject();
        return null;
    }

    /** A member's record in a class (contact_class_roles, made on first use) or in a group or circle. */
    private static JsonObject place(Store s, long classId, long uid) {
        String table = isClass(s, classId) ? "contact_class_roles" : memberTable(s, classId);
        for (JsonElement e : s.table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "class_id") == classId && num(o, "uid") == uid)
                return o;
        }
        if (!isClass(s, classId))
            return null;
        JsonObject id = identityIn(s.user(uid), classId);
        if (id == null)
            return null;
        JsonObject cls = s.find("classes", "id", classId);
        JsonObject o = new JsonObject();
        o.addProperty("class_id", classId);
        o.addProperty("uid", uid);
        int type = (int) num(id, "user_type");
        o.addProperty("user_identity", num(cls, "creator") == uid ? CREATOR
                : type == 4 ? ADMIN : type == 1 ? PARENT : MEMBER);
        o.addProperty("nickname", "");
        o.addProperty("mode_type", 0);
        s.table(table).add(o);
        return o;
    }

    private static int identity(Store s, long classId, long uid) {
        JsonObject p = place(s, classId, uid);
        return p == null ? -1 : (int) num(p, "user_identity");
    }

    /** Adds a user to a class (an identity: teacher, parent of each child, or student) or to a group/circle. */
    private static void join(Store s, long classId, long uid, String childIds, int role) {
        if (isClass(s, classId)) {
            JsonObject user = s.user(uid);
            List<Long> children = new ArrayList<>();
            for (String c : childIds == null ? new String[0] : childIds.split(","))
                if (c.trim().matches("[1-9]\\d*") && Long.parseLong(c.trim()) != uid)
                    children.add(Long.parseLong(c.trim()));
            boolean student = false;
            for (JsonElement i : user.getAsJsonArray("identities"))
                student |= num(i.getAsJsonObject(), "user_type") == 2;
            if (children.isEmpty())
                children.add(0L);
            for (long child : children) {
                boolean had = false;
                for (JsonElement i : user.getAsJsonArray("identities"))
                    had |= num(i.getAsJsonObject(), "class_id") == classId
                            && (child == 0 || num(i.getAsJsonObject(), "uid_child") == child);
                if (had)
                    continue;
                JsonObject id = new JsonObject();
                id.addProperty("class_id", classId);
                id.addProperty("user_type", child != 0 ? 1 : student ? 2 : 4);
                id.addProperty("uid_child", child);
                user.getAsJsonArray("identities").add(id);
            }
            JsonObject p = place(s, classId, uid);
            if (p != null && role >= 0)
                p.addProperty("user_identity", role);
        } else if (!members(s, classId).contains(uid)) {
            JsonObject m = new JsonObject();
            m.addProperty("class_id", classId);
            m.addProperty("uid", uid);
            m.addProperty("user_identity", role < 0 ? MEMBER : role);
            m.addProperty("nickname", "");
            m.addProperty("mode_type", 0);
            s.table(memberTable(s, classId)).add(m);
        }
    }

    private static void remove(Store s, long classId, long uid) {
        if (isClass(s, classId)) {
            JsonObject user = s.user(uid);
            if (user != null)
                for (Iterator<JsonElement> it = user.getAsJsonArray("identities").iterator(); it.hasNext(); )
                    if (num(it.next().getAsJsonObject(), "class_id") == classId)
                        it.remove();
            removeWhere(s.table("contact_class_roles"), classId, uid);
        } else
            removeWhere(s.table(memberTable(s, classId)), classId, uid);
    }

    private static void removeWhere(JsonArray table, long classId, long uid) {
        for (Iterator<JsonElement> it = table.iterator(); it.hasNext(); ) {
            JsonObject o = it.next().getAsJsonObject();
            if (num(o, "class_id") == classId && (uid == 0 || num(o, "uid") == uid))
                it.remove();
        }
    }

    private static boolean friends(Store s, long a, long b) {
        for (JsonElement e : s.table("contact_friends")) {
            JsonObject f = e.getAsJsonObject();
            if (num(f, "uid") == a && num(f, "friend") == b || num(f, "uid") == b && num(f, "friend") == a)
                return true;
        }
        return false;
    }

    // ---- classes ----

    /**
     * How close each member of the class is to the viewer (22/13: the logged-in user; 22/14: the given uid):
     * 20 for each class or group they share, 50 more when they are friends, at most 100.
     */
    static Object closeness(StubServer.Request r) throws StubServer.Refusal {
        long viewer = r.command2 == 13 ? r.user().get("uid").getAsLong() : r.number("uid", r.sessionUid);
        long classId = r.number("class_id", 0);
        JsonArray list = new JsonArray();
        for (long uid : members(r.store, classId)) {
            if (uid == viewer)
                continue;
            int shared = 0;
            for (JsonElement e : r.store.table("classes"))
                if (members(r.store, num(e.getAsJsonObject(), "id")).containsAll(java.util.Arrays.asList(uid, viewer)))
                    shared++;
            for (JsonElement e : r.store.table("contact_groups"))
                if (members(r.store, num(e.getAsJsonObject(), "id")).containsAll(java.util.Arrays.asList(uid, viewer)))
                    shared++;
            JsonObject item = new JsonObject();
            item.addProperty("uid", uid);
            item.addProperty("closeness", Math.min(100, shared * 20 + (friends(r.store, uid, viewer) ? 50 : 0)));
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** Creates a class (name, remark, addr) with the user as creator: the new id, or -2 past 20 created. */
    static Object createClass(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long uid = user.get("uid").getAsLong();
        int created = 0;
        for (JsonElement e : r.store.table("classes"))
            if (num(e.getAsJsonObject(), "creator") == uid)
                created++;
        if (r.text("name").isEmpty())
            return "-1";
        if (created >= 20)
            return "-2";
        long id = newRoomId(r.store);
        JsonObject cls = new JsonObject();
        cls.addProperty("id", id);
        cls.addProperty("grade_id", 0);
        cls.addProperty("name", r.text("name"));
        cls.addProperty("remark", r.text("remark"));
        cls.addProperty("class_addr", r.text("addr"));
        cls.addProperty("creator", uid);
        cls.addProperty("school_id", 0);
        cls.addProperty("validate_type", 1);
        cls.addProperty("topic", "");
        cls.addProperty("create_date", now());
        r.store.table("classes").add(cls);
        join(r.store, id, uid, "0", CREATOR);
        return String.valueOf(id);
    }

    /** The settings page of a class or group ({classid, uid}), with the asking user's place in it. */
    static Object classInfo(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long uid = user.get("uid").getAsLong();
        long id = r.number("classid", r.number("class_id", 0));
        JsonObject cls = room(r.store, id);
        if (cls == null)
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "班级不存在");
        JsonObject o = new JsonObject();
        o.addProperty("class_id", id);
        o.addProperty("name", str(cls, "name"));
        o.addProperty("validate_type", validateType(cls));
        o.addProperty("creator", num(owner(r.store, id), "uid"));
        o.addProperty("class_check_name", str(cls, "remark"));
        long schoolId = isClass(r.store, id) ? (cls.has("school_id") ? num(cls, "school_id")
                : r.store.school().get("id").getAsLong()) : 0;
        o.addProperty("school_id", schoolId);
        o.addProperty("school_name", schoolId == 0 ? "" : r.store.school().get("name").getAsString());
        JsonObject place = place(r.store, id, uid);
        o.addProperty("nickname", str(place, "nickname"));
        o.addProperty("topic", str(cls, "topic"));
        StringBuilder childIds = new StringBuilder(), childNames = new StringBuilder();
        boolean student = false;
        for (JsonElement e : user.getAsJsonArray("identities")) {
            JsonObject i = e.getAsJsonObject();
            if (num(i, "class_id") != id)
                continue;
            student |= num(i, "user_type") == 2;
            JsonObject child = r.store.user(num(i, "uid_child"));
            if (child != null) {
                childIds.append(childIds.length() == 0 ? "" : ",").append(num(child, "uid"));
                childNames.append(childNames.length() == 0 ? "" : ",").append(name(child));
            }
        }
        o.addProperty("children_uid", childIds.toString());
        o.addProperty("children", childNames.toString());
        JsonObject owner = owner(r.store, id);
        o.addProperty("real_name", owner == null ? "" : name(owner));
        o.addProperty("tel", owner == null ? "" : str(owner, "tel"));
        o.addProperty("service_type", "");
        o.addProperty("class_address", str(cls, "class_addr"));
        o.addProperty("member_count", members(r.store, id).size());
        o.addProperty("remain_sms_count", num(cls, "remain_sms_count"));
        o.addProperty("sms_switch", cls.has("sms_switch") && cls.get("sms_switch").getAsBoolean());
        o.addProperty("is_student", student ? 1 : 0);
        o.addProperty("is_solid_school", isClass(r.store, id) && !cls.has("creator") ? 1 : 0);
        o.addProperty("is_hiding_class_service", 1);
        // the school's agent (reseller), as the school's record names it
        JsonObject school = schoolId == 0 ? new JsonObject() : r.store.school();
        o.addProperty("agent_name", str(school, "agent_name"));
        o.addProperty("agent_tel", str(school, "agent_tel"));
        o.addProperty("agent_addr", str(school, "agent_addr"));
        o.addProperty("is_gag", num(cls, "is_gag"));
        o.addProperty("mode_type", num(place, "mode_type"));
        return o;
    }

    /**
     * Changes a class or group ({class_id, login_user_id, type}): 0 name, 1 validate_type, 2 a member's
     * nickname (uid), 4 the announcement (news), 5 the address. res 1 done, 0 refused.
     */
    static Object updateClass(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        long id = r.number("class_id", 0);
        JsonObject cls = room(r.store, id);
        int type = (int) r.number("type", -1);
        int identity = identity(r.store, id, uid);
        if (cls == null || identity < 0)
            return res(0);
        if (type == 2) {
            long target = r.number("uid", uid);
            JsonObject p = place(r.store, id, target);
            if (p == null || target != uid && identity >= PARENT)
                return res(0);
            p.addProperty("nickname", r.text("nickname"));
            return res(1);
        }
        if (identity > ADMIN)
            return res(0);
        switch (type) {
            case 0:
                if (r.text("name").isEmpty())
                    return res(0);
                cls.addProperty("name", r.text("name"));
                break;
            case 1:
                cls.addProperty("validate_type", r.number("validate_type", 0));
                break;
            case 4:
                cls.addProperty("topic", r.text("news"));
                break;
            case 5:
                if (isClass(r.store, id) && !cls.has("creator"))
                    return res(0);
                cls.addProperty("class_addr", r.text("addr"));
                break;
            default:
                return res(0);
        }
        return res(1);
    }

    /** No-disturb for a class, group or circle (mode_type): 1. */
    static Object modeType(StubServer.Request r) throws StubServer.Refusal {
        JsonObject p = place(r.store, r.number("class_id", 0), r.user().get("uid").getAsLong());
        if (p == null)
            return "0";
        p.addProperty("mode_type", r.number("mode_type", 0));
        return "1";
    }

    /** An admin (uid_from) sets a member's user_identity (2 admin, 4 member): 1 done, 0 refused. */
    static Object setIdentity(StubServer.Request r) throws StubServer.Refusal {
        long from = r.user().get("uid").getAsLong();
        long id = r.number("class_id", 0);
        JsonObject p = place(r.store, id, r.number("uid", 0));
        int mine = identity(r.store, id, from);
        long wanted = r.number("user_identity", MEMBER);
        if (p == null || mine < 0 || mine > ADMIN || num(p, "user_identity") == CREATOR || wanted <= CREATOR)
            return "0";
        p.addProperty("user_identity", wanted);
        return "1";
    }

    /** The creator turns the class SMS service on or off: 1. */
    static Object smsSwitch(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        JsonObject cls = room(r.store, r.number("class_id", 0));
        if (cls == null || num(cls, "creator") != uid)
            return "0";
        JsonElement on = r.context.get("sms_switch");
        cls.addProperty("sms_switch", on != null && on.getAsBoolean());
        return "1";
    }

    /** Leaves a class: 1; the creator must dismiss it instead (0). */
    static Object leaveClass(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        long id = r.number("class_id", 0);
        if (!members(r.store, id).contains(uid) || identity(r.store, id, uid) == CREATOR)
            return "0";
        remove(r.store, id, uid);
        return "1";
    }

    /** The creator dismisses a class: every member leaves and the class goes. 1 done, 0 refused. */
    static Object dismissClass(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        long id = r.number("class_id", 0);
        JsonObject cls = r.store.find("classes", "id", id);
        if (cls == null || num(cls, "creator") != uid)
            return "0";
        for (long member : members(r.store, id))
            remove(r.store, id, member);
        r.store.table("classes").remove(cls);
        return "1";
    }

    /** An admin (uid_from) removes uid_to from a class (20/20), group (22/33) or circle (20/41): 1, or 0. */
    static Object kickMember(StubServer.Request r) throws StubServer.Refusal {
        long from = r.user().get("uid").getAsLong();
        long id = r.number("class_id", 0);
        long to = r.number("uid_to", 0);
        int mine = identity(r.store, id, from);
        if (mine < 0 || mine > ADMIN || to == from || !members(r.store, id).contains(to)
                || identity(r.store, id, to) <= mine)
            return "0";
        remove(r.store, id, to);
        return "1";
    }

    static Object leaveCircle(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        long id = r.number("class_id", 0);
        if (!members(r.store, id).contains(uid))
            return "0";
        remove(r.store, id, uid);
        return "1";
    }

    /** The creator dismisses a chat group: {res 1}, or 0. */
    static Object dismissGroup(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        long id = r.number("class_id", 0);
        JsonObject group = r.store.find("contact_groups", "id", id);
        if (group == null || num(group, "creator") != uid)
            return res(0);
        removeWhere(r.store.table("contact_group_members"), id, 0);
        r.store.table("contact_groups").remove(group);
        return res(1);
    }

    static Object leaveGroup(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        long id = r.number("class_id", 0);
        if (!members(r.store, id).contains(uid) || identity(r.store, id, uid) == CREATOR)
            return res(0);
        remove(r.store, id, uid);
        return res(1);
    }

    /** Forbids (57) or allows (58) all members' talk; admins only. {res 1} or {res 0, reason}. */
    static Object gag(StubServer.Request r, int gag) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        long id = r.number("class_id", 0);
        JsonObject room = room(r.store, id);
        int mine = identity(r.store, id, uid);
        if (room == null || mine < 0 || mine > ADMIN) {
            JsonObject o = res(0);
            o.addProperty("reason", "没有权限");
            return o;
        }
        room.addProperty("is_gag", gag);
        return res(1);
    }

    /** The students of a class, as StudentData and LeaveClassStudentResult read them. */
    static Object classStudents(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        long id = r.number("class_id", 0);
        JsonArray out = new JsonArray();
        List<Long> seen = new ArrayList<>();
        for (JsonElement e : r.store.table("users")) {
            JsonObject u = e.getAsJsonObject();
            for (JsonElement ie : u.getAsJsonArray("identities")) {
                JsonObject ident = ie.getAsJsonObject();
                if (num(ident, "class_id") != id)
                    continue;
                long child = num(ident, "user_type") == 2 ? num(u, "uid") : num(ident, "uid_child");
                if (child != 0 && !seen.contains(child) && r.store.user(child) != null) {
                    seen.add(child);
                    out.add(student(r.store, id, child));
                }
            }
        }
        return out;
    }

    private static JsonObject student(Store s, long classId, long child) {
        JsonObject c = s.user(child);
        JsonObject o = new JsonObject();
        o.addProperty("uid_child", child);
        o.addProperty("nick_name", str(c, "nick_name"));
        o.addProperty("child_name", str(c, "real_name"));
        o.addProperty("gender", num(c, "gender"));
        o.addProperty("img", "");
        o.addProperty("img_thumbnail", "");
        String remark = "";
        for (JsonElement e : s.table("contact_student_remarks")) {
            JsonObject m = e.getAsJsonObject();
            if (num(m, "class_id") == classId && num(m, "uid_child") == child)
                remark = str(m, "remark");
        }
        o.addProperty("child_class_remark", remark);
        for (JsonElement e : s.table("users")) {
            JsonObject u = e.getAsJsonObject();
            for (JsonElement ie : u.getAsJsonArray("identities"))
                if (num(ie.getAsJsonObject(), "uid_child") == child && !o.has("uid_parent")) {
                    o.addProperty("uid_parent", num(u, "uid"));
                    o.addProperty("parent_name", name(u));
                }
        }
        return o;
    }

    /** One student of the class (child_uid), or a refusal when not in it. */
    static Object oneStudent(StubServer.Request r) throws StubServer.Refusal {
        long child = r.number("child_uid", 0);
        JsonArray all = (JsonArray) classStudents(r);
        for (JsonElement e : all)
            if (num(e.getAsJsonObject(), "uid_child") == child)
                return e;
        return "";
    }

    /** A class member sets a student's remark name in the class: 1. */
    static Object studentRemark(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        long id = r.number("class_id", 0);
        if (!members(r.store, id).contains(uid))
            return "0";
        JsonArray t = r.store.table("contact_student_remarks");
        for (JsonElement e : t) {
            JsonObject m = e.getAsJsonObject();
            if (num(m, "class_id") == id && num(m, "uid_child") == r.number("uid_child", 0)) {
                m.addProperty("remark", r.text("remark"));
                return "1";
            }
        }
        JsonObject m = new JsonObject();
        m.addProperty("class_id", id);
        m.addProperty("uid_child", r.number("uid_child", 0));
        m.addProperty("remark", r.text("remark"));
        t.add(m);
        return "1";
    }

    // ---- joining, invites and the verification messages (20/14) ----

    private static JsonObject apply(Store s, long to, int type, long from, long classId, String message, String childIds) {
        JsonObject a = new JsonObject();
        a.addProperty("id", s.nextId("contact_applies", "id"));
        a.addProperty("to", to);
        a.addProperty("mess_type", type);
        a.addProperty("from", from);
        JsonObject user = s.user(from);
        a.addProperty("from_name", user == null ? "" : name(user));
        a.addProperty("class_id", classId);
        JsonObject room = room(s, classId);
        a.addProperty("class_name", str(room, "name"));
        a.addProperty("message", message == null ? "" : message);
        a.addProperty("child_ids", childIds == null || childIds.isEmpty() ? "0" : childIds);
        StringBuilder names = new StringBuilder();
        for (String c : a.get("child_ids").getAsString().split(","))
            if (c.trim().matches("[1-9]\\d*") && s.user(Long.parseLong(c.trim())) != null)
                names.append(names.length() == 0 ? "" : ",").append(name(s.user(Long.parseLong(c.trim()))));
        a.addProperty("childs_name", names.toString());
        a.addProperty("status", 0);
        a.addProperty("head_type", type == ADD_FRIEND_APPLY ? 0 : 1);
        a.addProperty("is_from_admin", 0);
        a.addProperty("img", "");
        a.addProperty("img_thumbnail", "");
        a.addProperty("time", now());
        s.table("contact_applies").add(a);
        return a;
    }

    /** Each admin of a class or group gets the join application. */
    private static void applyToAdmins(Store s, long classId, int type, long from, String message, String childIds) {
        for (long admin : members(s, classId))
            if (identity(s, classId, admin) >= 0 && identity(s, classId, admin) <= ADMIN)
                apply(s, admin, type, from, classId, message, childIds);
    }

    /**
     * Applies to join a class with the chosen children ("0" for none). A class without verification
     * (validate_type 0) takes the user at once; one that refuses (2) answers res 0 with the reason.
     */
    static Object joinClassApply(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        long id = r.number("class_id", 0);
        JsonObject cls = r.store.find("classes", "id", id);
        JsonObject o = res(0);
        if (cls == null)
            o.addProperty("reason", "班级不存在或已解散");
        else if (members(r.store, id).contains(uid) && !newChild(r.store, id, r.store.user(uid), r.text("child_ids")))
            o.addProperty("reason", "您已在该班级中");
        else if (validateType(cls) == 2)
            o.addProperty("reason", "该班级拒绝任何人加入");
        else {
            if (validateType(cls) == 0)
                join(r.store, id, uid, r.text("child_ids"), -1);
            else
                applyToAdmins(r.store, id, ADD_CLASS_APPLY, uid, r.text("message"), r.text("child_ids"));
            o = res(1);
        }
        return o;
    }

    /** Whether the child ids name a child of the user not yet in the class. */
    private static boolean newChild(Store s, long classId, JsonObject user, String childIds) {
        for (String c : childIds.split(","))
            if (c.trim().matches("[1-9]\\d*")) {
                boolean had = false;
                for (JsonElement i : user.getAsJsonArray("identities"))
                    had |= num(i.getAsJsonObject(), "class_id") == classId
                            && num(i.getAsJsonObject(), "uid_child") == Long.parseLong(c.trim());
                if (!had)
                    return true;
            }
        return false;
    }

    /** Applies to join a chat group: 1 (joined, or the application went to its admins), 0 refused. */
    static Object joinGroupApply(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        long id = r.number("class_id", 0);
        JsonObject group = r.store.find("contact_groups", "id", id);
        if (group == null || members(r.store, id).contains(uid) || validateType(group) == 2)
            return "0";
        if (validateType(group) == 0)
            join(r.store, id, uid, "0", MEMBER);
        else
            applyToAdmins(r.store, id, ADD_GROUP_APPLY, uid, r.text("message"), "0");
        return "1";
    }

    /**
     * Invites users (uid_to: uids or phone numbers) into a class (20/16) or group (22/28). The answer lists
     * only those not invited, as the inviting screens read them: res -2 not a user (offered an SMS), 1 already a
     * member, 4 oneself.
     */
    static Object invite(StubServer.Request r, boolean group) throws StubServer.Refusal {
        long from = r.user().get("uid").getAsLong();
        long id = r.number("class_id", 0);
        if (room(r.store, id) == null || identity(r.store, id, from) < 0)
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "您不在该" + (group ? "群" : "班级") + "中");
        JsonArray failed = new JsonArray();
        for (long key : ids(r, "uid_to")) {
            JsonObject user = r.store.userByAccount(String.valueOf(key));
            long code = -1;
            if (user == null)
                code = -2;
            else if (num(user, "uid") == from)
                code = 4;
            else if (members(r.store, id).contains(num(user, "uid")))
                code = 1;
            else
                apply(r.store, num(user, "uid"), group ? ADD_GROUP_INVITE : ADD_CLASS_INVITE, from, id,
                        r.text("message"), "0");
            if (code != -1) {
                JsonObject f = new JsonObject();
                f.addProperty("failed_key", key);
                f.addProperty("res", code);
                failed.add(f);
            }
        }
        return failed;
    }

    /** Invites users into the inviter's family circle (made on first use); the same answer as invite. */
    static Object inviteCircle(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long from = user.get("uid").getAsLong();
        JsonObject circle = null;
        for (JsonElement e : r.store.table("contact_circles"))
            if (num(e.getAsJsonObject(), "creator") == from)
                circle = e.getAsJsonObject();
        if (circle == null) {
            circle = new JsonObject();
            long id = newRoomId(r.store);
            circle.addProperty("id", id);
            circle.addProperty("name", name(user) + "的家庭圈");
            circle.addProperty("creator", from);
            circle.addProperty("create_date", now());
            r.store.table("contact_circles").add(circle);
            join(r.store, id, from, "0", CREATOR);
        }
        long id = num(circle, "id");
        JsonArray failed = new JsonArray();
        for (long key : ids(r, "uid_to")) {
            JsonObject to = r.store.userByAccount(String.valueOf(key));
            long code = -1;
            if (to == null)
                code = -2;
            else if (num(to, "uid") == from)
                code = 4;
            else if (members(r.store, id).contains(num(to, "uid")))
                code = 5;
            else
                apply(r.store, num(to, "uid"), ADD_CLASS_INVITE, from, 0, r.text("message"), "0")
                        .addProperty("circle_id", id);
            if (code != -1) {
                JsonObject f = new JsonObject();
                f.addProperty("failed_key", key);
                f.addProperty("res", code);
                failed.add(f);
            }
        }
        return failed;
    }

    /** The user's verification messages, newest first, as ApplyMessageInfo reads them. */
    static Object applies(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        JsonArray out = new JsonArray();
        JsonArray t = r.store.table("contact_applies");
        for (int i = t.size() - 1; i >= 0; i--)
            if (num(t.get(i).getAsJsonObject(), "to") == uid && !t.get(i).getAsJsonObject().has("cleared"))
                out.add(t.get(i));
        return out;
    }

    static Object clearApplies(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        for (JsonElement e : r.store.table("contact_applies"))
            if (num(e.getAsJsonObject(), "to") == uid)
                e.getAsJsonObject().addProperty("cleared", 1);
        return "1";
    }

    /** The open message of this user with this id, or null. */
    private static JsonObject myApply(StubServer.Request r, String key, long uid) {
        JsonObject a = r.store.find("contact_applies", "id", r.number(key, 0));
        return a != null && num(a, "to") == uid ? a : null;
    }

    /** Accepts or refuses a class invite ({invite_id, confirm_type 1/2, child_ids}): 1 done, 0 failed. */
    static Object confirmClassInvite(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        JsonObject a = myApply(r, "invite_id", uid);
        long classId = r.number("class_id", 0);
        if (a != null && num(a, "status") != 0)
            return "0";
        if (r.store.find("classes", "id", classId) == null)
            return "0";
        if (a == null) {
            // an invite link opened from a share: the inviter must be a member
            if (!members(r.store, classId).contains(r.number("uid_from", 0)))
                return "0";
        } else
            a.addProperty("status", r.number("confirm_type", 1));
        if (r.number("confirm_type", 1) == 1)
            join(r.store, classId, uid, r.text("child_ids"), -1);
        return "1";
    }

    /** Accepts or refuses a group invite: 1 done, 0 failed. */
    static Object confirmGroupInvite(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        JsonObject a = myApply(r, "invite_id", uid);
        long id = r.number("class_id", 0);
        if (r.store.find("contact_groups", "id", id) == null || a != null && num(a, "status") != 0)
            return "0";
        if (a == null && !members(r.store, id).contains(r.number("uid_from", 0)))
            return "0";
        if (a != null)
            a.addProperty("status", r.number("confirm_type", 1));
        if (r.number("confirm_type", 1) == 1)
            join(r.store, id, uid, "0", MEMBER);
        return "1";
    }

    /** Accepts or refuses a family-circle invite: {res 1, circle_id}. */
    static Object confirmCircleInvite(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        JsonObject a = myApply(r, "apply_id", uid);
        if (a == null || num(a, "status") != 0 || r.store.find("contact_circles", "id", num(a, "circle_id")) == null)
            return res(0);
        a.addProperty("status", r.number("confirm_type", 1));
        if (r.number("confirm_type", 1) == 1)
            join(r.store, num(a, "circle_id"), uid, "0", MEMBER);
        JsonObject o = res(1);
        o.addProperty("circle_id", num(a, "circle_id"));
        return o;
    }

    /**
     * An admin answers an application to join a class (20/11) or group (22/31), or a user answers a friend
     * request (20/15): 1 done, 2 already answered (another admin's copy becomes status 6), 0 failed.
     */
    static Object answerApply(StubServer.Request r, int type) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        JsonObject a = myApply(r, "apply_id", uid);
        if (a == null || num(a, "mess_type") != type)
            return "0";
        if (num(a, "status") != 0)
            return "2";
        long confirm = r.number("confirm_type", 1);
        a.addProperty("status", confirm);
        long from = num(a, "from");
        if (type == ADD_FRIEND_APPLY) {
            if (confirm == 1 && !friends(r.store, uid, from)) {
                JsonObject f = new JsonObject();
                f.addProperty("uid", uid);
                f.addProperty("friend", from);
                r.store.table("contact_friends").add(f);
            }
            return "1";
        }
        long classId = num(a, "class_id");
        if (room(r.store, classId) == null)
            return "0";
        for (JsonElement e : r.store.table("contact_applies")) {
            JsonObject other = e.getAsJsonObject();
            if (other != a && num(other, "mess_type") == type && num(other, "from") == from
                    && num(other, "class_id") == classId && num(other, "status") == 0)
                other.addProperty("status", 6);
        }
        if (confirm == 1)
            join(r.store, classId, from, str(a, "child_ids"), -1);
        return "1";
    }

    // ---- schools ----

    private static JsonObject schoolCard(Store s) {
        JsonObject school = s.school();
        JsonObject o = new JsonObject();
        o.addProperty("id", school.get("id").getAsLong());
        o.addProperty("name", str(school, "name"));
        o.addProperty("address", str(school, "address"));
        JsonArray list = new JsonArray();
        for (JsonElement e : s.table("users")) {
            JsonObject u = e.getAsJsonObject();
            for (JsonElement i : u.getAsJsonArray("identities"))
                if (num(i.getAsJsonObject(), "user_type") == 4 && s.find("classes", "id",
                        num(i.getAsJsonObject(), "class_id")) != null && !s.find("classes", "id",
                        num(i.getAsJsonObject(), "class_id")).has("creator")) {
                    JsonObject c = new JsonObject();
                    c.addProperty("user_name", name(u));
                    c.addProperty("tel", str(u, "tel"));
                    list.add(c);
                    break;
                }
        }
        o.add("list", list);
        return o;
    }

    /** Looks a school up by id (school_id) or by a part of its name: an array of school cards. */
    static Object schoolInfo(StubServer.Request r) {
        JsonArray out = new JsonArray();
        JsonObject school = r.store.school();
        long id = r.number("school_id", 0);
        String name = r.text("name");
        if (id != 0 ? id == school.get("id").getAsLong() : !name.isEmpty() && str(school, "name").contains(name))
            out.add(schoolCard(r.store));
        return out;
    }

    /** The classes the user created that belong to no school. */
    static Object classesWithoutSchool(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        JsonArray out = new JsonArray();
        for (JsonElement e : r.store.table("classes")) {
            JsonObject c = e.getAsJsonObject();
            if (num(c, "creator") == uid && num(c, "school_id") == 0) {
                JsonObject o = new JsonObject();
                o.addProperty("class_id", num(c, "id"));
                o.addProperty("name", str(c, "name"));
                out.add(o);
            }
        }
        return out;
    }

    /** The creator applies for classes (class_ids) to enter the school; kept for the school's review. */
    static Object joinSchoolApply(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        if (r.number("school_id", 0) != r.store.school().get("id").getAsLong())
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "学校不存在");
        List<Long> classes = ids(r, "class_ids");
        if (classes.isEmpty())
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "请选择班级");
        for (long id : classes) {
            JsonObject c = r.store.find("classes", "id", id);
            if (c == null || num(c, "creator") != uid)
                throw new StubServer.Refusal(StubServer.ERR_REFUSED, "只有班级创建者可以申请");
            JsonObject a = new JsonObject();
            a.addProperty("id", r.store.nextId("contact_school_applies", "id"));
            a.addProperty("class_id", id);
            a.addProperty("school_id", r.number("school_id", 0));
            a.addProperty("reason", r.text("reason"));
            a.addProperty("create_uid", uid);
            a.addProperty("status", 0);
            r.store.table("contact_school_applies").add(a);
        }
        return "";
    }

    /** The creator takes a class out of its school: 1 done, 2 no permission, 0 failed. */
    static Object leaveSchool(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        JsonObject c = r.store.find("classes", "id", r.number("class_id", 0));
        if (c == null || num(c, "school_id") == 0)
            return "0";
        if (num(c, "creator") != uid)
            return "2";
        c.addProperty("school_id", 0);
        return "1";
    }

    // ---- contacts ----

    /** Searches classes and groups by id and people by id or phone: {list:[SearchResultItem]}. */
    static Object search(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        String key = r.text("key").trim();
        JsonArray list = new JsonArray();
        if (key.matches("\\d+")) {
            long k = Long.parseLong(key);
            JsonObject cls = r.store.find("classes", "id", k);
            JsonObject group = r.store.find("contact_groups", "id", k);
            if (cls != null)
                list.add(searchItem(0, k, str(cls, "name"), "", members(r.store, k).contains(uid)));
            if (group != null)
                list.add(searchItem(1, k, str(group, "name"), "", members(r.store, k).contains(uid)));
        }
        JsonObject user = r.store.userByAccount(key);
        if (user != null)
            list.add(searchItem(2, num(user, "uid"), str(user, "nick_name"), str(user, "real_name"),
                    friends(r.store, uid, num(user, "uid"))));
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    private static JsonObject searchItem(int type, long id, String name, String realName, boolean related) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("original_id", id);
        o.addProperty("name", name);
        o.addProperty("real_name", realName);
        o.addProperty("is_related", related ? 1 : 0);
        o.add("imgs", new JsonArray());
        return o;
    }

    /** People whose phone or id is the key, as AddContactActivity reads them. */
    static Object searchPerson(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        JsonArray out = new JsonArray();
        JsonObject u = r.store.userByAccount(r.text("key").trim());
        if (u != null) {
            JsonObject o = new JsonObject();
            o.addProperty("uid", num(u, "uid"));
            for (String k : new String[]{"real_name", "nick_name", "tel"})
                o.addProperty(k, str(u, k));
            o.addProperty("qr_code", "");
            o.addProperty("img", "");
            o.addProperty("img_thumbnail", "");
            o.addProperty("friends_remark", "");
            o.addProperty("gender", num(u, "gender"));
            o.addProperty("is_friend", friends(r.store, uid, num(u, "uid")) ? 1 : 0);
            out.add(o);
        }
        return out;
    }

    /** Creates a chat group: {res: the new id}, or -1 no name, -2 past 20 created. */
    static Object createGroup(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        int created = 0;
        for (JsonElement e : r.store.table("contact_groups"))
            if (num(e.getAsJsonObject(), "creator") == uid)
                created++;
        if (r.text("name").trim().isEmpty())
            return res(-1);
        if (created >= 20)
            return res(-2);
        long id = newRoomId(r.store);
        JsonObject g = new JsonObject();
        g.addProperty("id", id);
        g.addProperty("name", r.text("name").trim());
        g.addProperty("remark", r.text("remark"));
        g.addProperty("class_addr", r.text("addr"));
        g.addProperty("creator", uid);
        g.addProperty("validate_type", 1);
        g.addProperty("topic", "");
        g.addProperty("create_date", now());
        r.store.table("contact_groups").add(g);
        join(r.store, id, uid, "0", CREATOR);
        return res(id);
    }

    /** The teachers of a class, as ContactTeacherActivity reads them. */
    static Object classTeachers(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        long id = r.number("class_id", 0);
        JsonArray list = new JsonArray();
        for (long uid : members(r.store, id)) {
            JsonObject u = r.store.user(uid);
            JsonObject i = identityIn(u, id);
            if (i == null || num(i, "user_type") != 4)
                continue;
            JsonObject p = place(r.store, id, uid);
            JsonObject o = new JsonObject();
            o.addProperty("uid", uid);
            o.addProperty("group_card", str(p, "nickname"));
            o.addProperty("remark", "");
            o.addProperty("tel", str(u, "tel"));
            o.addProperty("img", "");
            o.addProperty("img_thumbnail", "");
            o.addProperty("type", 4);
            o.addProperty("user_identity", num(p, "user_identity"));
            o.addProperty("version", 0);
            o.addProperty("nick_name", str(u, "nick_name"));
            o.addProperty("real_name", str(u, "real_name"));
            o.addProperty("tel_published", u.has("tel_published") ? num(u, "tel_published") : 1);
            o.addProperty("class_id", id);
            o.addProperty("change_mode", 0);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    /**
     * 22/22 (a class) and 22/34 (a chat group): the members of class_id, as support MemberImpl reads them (the
     * fields of MemberData and of PersonData); an empty list to one who isn't a member.
     */
    static Object roomMembers(StubServer.Request r) throws StubServer.Refusal {
        long me = r.user().get("uid").getAsLong();
        long id = r.number("class_id", 0);
        List<Long> uids = members(r.store, id);
        JsonArray list = new JsonArray();
        for (long uid : uids.contains(me) ? uids : new ArrayList<Long>()) {
            JsonObject u = r.store.user(uid);
            JsonObject p = place(r.store, id, uid);
            boolean student = false;
            for (JsonElement i : u.getAsJsonArray("identities"))
                student |= num(i.getAsJsonObject(), "class_id") == id && num(i.getAsJsonObject(), "user_type") == 2;
            JsonObject o = new JsonObject();
            o.addProperty("uid", uid);
            o.addProperty("class_id", id);
            o.addProperty("version", 0);
            o.addProperty("group_card", str(p, "nickname"));
            o.addProperty("user_identity", num(p, "user_identity"));
            o.addProperty("is_student", student ? 1 : 0);
            o.addProperty("nick_name", str(u, "nick_name"));
            o.addProperty("real_name", str(u, "real_name"));
            o.addProperty("img", "");
            o.addProperty("img_thumbnail", "");
            o.addProperty("tel", str(u, "tel"));
            o.addProperty("tel_published", u.has("tel_published") ? num(u, "tel_published") : 1);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    /**
     * No-disturb for one person's messages (uid_to, mode_type 1 on, 0 off): 1. Kept as RelationData's mode_type,
     * which plugin_chat.ui.ChatSettingActivity reads the other way round (0 no-disturb).
     */
    static Object personMode(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        JsonObject found = personModeOf(r.store, uid, r.number("uid_to", 0));
        if (found == null) {
            found = new JsonObject();
            found.addProperty("uid", uid);
            found.addProperty("uid_to", r.number("uid_to", 0));
            r.store.table("contact_person_modes").add(found);
        }
        found.addProperty("mode_type", r.number("mode_type", 0) == 1 ? 0 : 1);
        return "1";
    }

    private static JsonObject personModeOf(Store s, long uid, long to) {
        for (JsonElement e : s.table("contact_person_modes"))
            if (num(e.getAsJsonObject(), "uid") == uid && num(e.getAsJsonObject(), "uid_to") == to)
                return e.getAsJsonObject();
        return null;
    }

    /** RelationData's mode_type of uid for the person "to": 0 no-disturb, 1 (unset) not. */
    static long relationMode(Store s, long uid, long to) {
        JsonObject found = personModeOf(s, uid, to);
        return found == null ? 1 : num(found, "mode_type");
    }

    private static JsonObject shield(Store s, long a, long b) {
        for (JsonElement e : s.table("contact_shields"))
            if (num(e.getAsJsonObject(), "uid1") == a && num(e.getAsJsonObject(), "uid2") == b)
                return e.getAsJsonObject();
        return null;
    }

    /** Whether uid1 shields messages from the stranger uid2: 1 shielded, 0 not. */
    static Object strangerShield(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonObject s = shield(r.store, r.number("uid1", 0), r.number("uid2", 0));
        return s != null && num(s, "status") == 1 ? "1" : "0";
    }

    static Object changeStrangerShield(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        if (r.number("uid1", 0) != uid)
            return "0";
        JsonObject s = shield(r.store, uid, r.number("uid2", 0));
        if (s == null) {
            s = new JsonObject();
            s.addProperty("uid1", uid);
            s.addProperty("uid2", r.number("uid2", 0));
            r.store.table("contact_shields").add(s);
        }
        s.addProperty("status", r.number("status", 0));
        return "1";
    }

    // ---- group sending ----

    /** The class's SMS quota for group sending: bought SMS only (none unless bought), set 1. */
    static Object classSmsSetting(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        long id = r.number("class_id", 0);
        JsonObject c = room(r.store, id);
        JsonObject o = new JsonObject();
        o.addProperty("class_id", id);
        o.addProperty("is_creater", c != null && num(c, "creator") == uid ? 1 : 0);
        o.addProperty("group_sms_set", 1);
        o.addProperty("remain_sms_count", num(c, "remain_sms_count"));
        return o;
    }

    static Object schoolSmsSetting(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonObject school = r.store.school();
        JsonObject o = new JsonObject();
        o.addProperty("school_id", school.get("id").getAsLong());
        o.addProperty("group_sms_set", 1);
        o.addProperty("remain_sms_count", num(school, "remain_sms_count"));
        return o;
    }

    /**
     * Group-sends a message to friends (22/18: uids) or to school/class members (22/9: uid_teacher,
     * genearch_ids, the parents' uids as 22/21 answers them; mes 1 = as SMS, which takes the quota).
     * {res: the message id}, or res 0 with res_msg.
     */
    static Object massSend(StubServer.Request r, boolean school) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        List<Long> to = new ArrayList<>();
        if (school) {
            to.addAll(ids(r, "uid_teacher"));
            for (long g : ids(r, "genearch_ids"))
                if (!to.contains(g))
                    to.add(g);
        } else
            to.addAll(ids(r, "uids"));
        if (to.isEmpty() || r.text("context").isEmpty()) {
            JsonObject o = res(0);
            o.addProperty("res_msg", "请选择联系人并填写内容");
            return o;
        }
        if (school && r.number("mes", 0) == 1) {
            long classId = r.number("class_id_teacher", 0);
            JsonObject payer = classId != 0 ? room(r.store, classId) : r.store.school();
            if (payer == null || num(payer, "remain_sms_count") < to.size()) {
                JsonObject o = res(0);
                o.addProperty("res_msg", "短信条数不足");
                return o;
            }
            payer.addProperty("remain_sms_count", num(payer, "remain_sms_count") - to.size());
        }
        JsonObject m = new JsonObject();
        long id = r.store.nextId("contact_mass_messages", "mes_send_id");
        m.addProperty("mes_send_id", id);
        m.addProperty("uid_send", uid);
        m.addProperty("context", r.text("context"));
        m.addProperty("send_time", now());
        JsonArray got = new JsonArray();
        for (long u : to) {
            JsonObject g = new JsonObject();
            g.addProperty("uid_get", u);
            g.addProperty("status", 0);
            got.add(g);
        }
        m.add("receivers", got);
        r.store.table("contact_mass_messages").add(m);
        return res(id);
    }

    /** Who has read a group-sent message: [{uid_get, real_name, status}]. */
    static Object massReadStatus(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonObject m = r.store.find("contact_mass_messages", "mes_send_id", r.number("mes_send_id", 0));
        JsonArray out = new JsonArray();
        if (m != null)
            for (JsonElement e : m.getAsJsonArray("receivers")) {
                JsonObject g = e.getAsJsonObject().deepCopy();
                JsonObject u = r.store.user(num(g, "uid_get"));
                g.addProperty("real_name", u == null ? String.valueOf(num(g, "uid_get")) : name(u));
                out.add(g);
            }
        return out;
    }

    /** Reminds those who haven't read a group-sent message (uid 0: all): {res 1}, or 0 if none is left. */
    static Object massRemind(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        JsonObject m = r.store.find("contact_mass_messages", "mes_send_id", r.number("mes_send_id", 0));
        if (m == null || num(m, "uid_send") != uid)
            return res(0);
        int reminded = 0;
        for (JsonElement e : m.getAsJsonArray("receivers")) {
            JsonObject g = e.getAsJsonObject();
            if (num(g, "status") == 0 && (r.number("uid", 0) == 0 || num(g, "uid_get") == r.number("uid", 0))) {
                g.addProperty("reminded", num(g, "reminded") + 1);
                reminded++;
            }
        }
        return res(reminded > 0 ? 1 : 0);
    }

    // ---- the school directory (support.db.dbdata.schooldata.SchoolImpl) ----

    /** Whether a class belongs to the school: a seeded school class, or one that entered it. */
    private static boolean schoolClass(Store s, JsonObject c) {
        return c.has("creator") ? num(c, "school_id") == s.school().get("id").getAsLong() : true;
    }

    /** The uids of a directory part: 1 a school class, 2 a teacher group (seed), 3 the school's teachers. */
    private static List<Long> partMembers(Store s, int type, long id) {
        List<Long> out = new ArrayList<>();
        if (type == 1) {
            JsonObject c = s.find("classes", "id", id);
            if (c != null && schoolClass(s, c))
                out.addAll(members(s, id));
        } else if (type == 2) {
            JsonObject g = s.find("contact_teacher_groups", "teacher_group_id", id);
            if (g != null)
                for (JsonElement e : g.getAsJsonArray("uids"))
                    out.add(e.getAsLong());
        } else
            for (JsonElement e : s.table("users")) {
                JsonObject u = e.getAsJsonObject();
                for (JsonElement i : u.getAsJsonArray("identities")) {
                    JsonObject c = s.find("classes", "id", num(i.getAsJsonObject(), "class_id"));
                    if (num(i.getAsJsonObject(), "user_type") == 4 && c != null && schoolClass(s, c)) {
                        out.add(num(u, "uid"));
                        break;
                    }
                }
            }
        out.sort(null);
        return out;
    }

    /**
     * The version of a directory part: the same while its members are the same. Each version is kept with
     * its members ("contact_member_versions"), so a later request can be told who left.
     */
    private static long partVersion(Store s, int type, long id, List<Long> uids) {
        StringBuilder key = new StringBuilder();
        for (long u : uids) {
            JsonObject user = s.user(u);
            key.append(u).append(':').append(name(user)).append(':').append(str(user, "tel")).append(';');
        }
        if (type == 1)
            for (JsonElement e : s.table("users"))
                for (JsonElement i : e.getAsJsonObject().getAsJsonArray("identities"))
                    if (num(i.getAsJsonObject(), "class_id") == id)
                        key.append(num(e.getAsJsonObject(), "uid")).append('>').append(num(i.getAsJsonObject(), "uid_child")).append(';');
        long version = (key.toString().hashCode() & 0x7fffffffL) + 1;
        for (JsonElement e : s.table("contact_member_versions")) {
            JsonObject v = e.getAsJsonObject();
            if (num(v, "type") == type && num(v, "type_id") == id && num(v, "version") == version)
                return version;
        }
        JsonObject v = new JsonObject();
        v.addProperty("type", type);
        v.addProperty("type_id", id);
        v.addProperty("version", version);
        JsonArray list = new JsonArray();
        uids.forEach(list::add);
        v.add("uids", list);
        s.table("contact_member_versions").add(v);
        return version;
    }

    /** The user's school with its grades, classes and teacher groups, each with a count and member version. */
    static Object schoolStructure(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        JsonArray out = new JsonArray();
        boolean inSchool = false;
        for (JsonElement i : user.getAsJsonArray("identities")) {
            JsonObject c = r.store.find("classes", "id", num(i.getAsJsonObject(), "class_id"));
            inSchool |= c != null && schoolClass(r.store, c);
        }
        if (!inSchool)
            return out;
        JsonObject school = new JsonObject();
        school.addProperty("school_id", r.store.school().get("id").getAsLong());
        school.addProperty("school_name", str(r.store.school(), "name"));
        JsonArray grades = new JsonArray();
        int total = 0;
        for (JsonElement ge : r.store.table("grades")) {
            JsonObject g = ge.getAsJsonObject();
            JsonArray classes = new JsonArray();
            int count = 0;
            for (JsonElement ce : r.store.table("classes")) {
                JsonObject c = ce.getAsJsonObject();
                if (num(c, "grade_id") != num(g, "id") || !schoolClass(r.store, c))
                    continue;
                List<Long> uids = partMembers(r.store, 1, num(c, "id"));
                JsonObject o = new JsonObject();
                o.addProperty("class_id", num(c, "id"));
                o.addProperty("class_name", str(c, "name"));
                o.addProperty("class_remark", str(c, "remark"));
                o.addProperty("count", uids.size());
                o.addProperty("version", partVersion(r.store, 1, num(c, "id"), uids));
                classes.add(o);
                count += uids.size();
            }
            JsonObject o = new JsonObject();
            o.addProperty("grade_id", num(g, "id"));
            o.addProperty("grade_name", str(g, "name"));
            o.addProperty("count", count);
            o.add("classes", classes);
            grades.add(o);
            total += count;
        }
        school.add("classGroup", grades);
        JsonArray groups = new JsonArray();
        for (JsonElement ge : r.store.table("contact_teacher_groups")) {
            JsonObject g = ge.getAsJsonObject();
            List<Long> uids = partMembers(r.store, 2, num(g, "teacher_group_id"));
            JsonObject o = new JsonObject();
            o.addProperty("teacher_group_id", num(g, "teacher_group_id"));
            o.addProperty("name", str(g, "name"));
            o.addProperty("count", uids.size());
            o.addProperty("version", partVersion(r.store, 2, num(g, "teacher_group_id"), uids));
            groups.add(o);
        }
        school.add("teacherGroup", groups);
        school.addProperty("count", total);
        out.add(school);
        return out;
    }

    /**
     * The members of the asked directory parts (school_groups [{type_id, type, version}]) since the version
     * the app holds: every current member (change_mode 1), those gone since (change_mode 2), and the
     * parent-child links of the classes.
     */
    static Object schoolMembers(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonArray changes = new JsonArray(), children = new JsonArray();
        JsonElement parts = r.context.get("school_groups");
        for (JsonElement pe : parts != null && parts.isJsonArray() ? parts.getAsJsonArray() : new JsonArray()) {
            JsonObject part = pe.getAsJsonObject();
            int type = (int) num(part, "type");
            long id = num(part, "type_id");
            List<Long> uids = partMembers(r.store, type, id);
            long version = partVersion(r.store, type, id, uids);
            List<Long> before = new ArrayList<>();
            for (JsonElement e : r.store.table("contact_member_versions")) {
                JsonObject v = e.getAsJsonObject();
                if (num(v, "type") == type && num(v, "type_id") == id && num(v, "version") == num(part, "version"))
                    for (JsonElement u : v.getAsJsonArray("uids"))
                        before.add(u.getAsLong());
            }
            for (long u : before)
                if (!uids.contains(u))
                    changes.add(memberChange(r.store, u, type, id, version, 2));
            for (long u : uids)
                changes.add(memberChange(r.store, u, type, id, version, 1));
            if (type != 1)
                continue;
            JsonObject cls = r.store.find("classes", "id", id);
            for (JsonElement e : r.store.table("users"))
                for (JsonElement ie : e.getAsJsonObject().getAsJsonArray("identities")) {
                    JsonObject i = ie.getAsJsonObject();
                    JsonObject child = r.store.user(num(i, "uid_child"));
                    if (num(i, "class_id") != id || child == null)
                        continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("class_id", id);
                    o.addProperty("uid_parent", num(e.getAsJsonObject(), "uid"));
                    o.addProperty("uid_child", num(child, "uid"));
                    // the parent as 22/9 takes parents (genearch_ids)
                    o.addProperty("gereach_id", num(e.getAsJsonObject(), "uid"));
                    o.addProperty("grade_id", num(cls, "grade_id"));
                    o.addProperty("user_identity", identity(r.store, id, num(e.getAsJsonObject(), "uid")));
                    o.addProperty("real_name", str(child, "real_name"));
                    o.addProperty("nick_name", str(child, "nick_name"));
                    // the child's remark name in the class (20/29), which the app shows before their name
                    o.addProperty("class_remark", str(student(r.store, id, num(child, "uid")), "child_class_remark"));
                    o.addProperty("class_name", str(cls, "name"));
                    o.addProperty("school_name", str(r.store.school(), "name"));
                    children.add(o);
                }
        }
        JsonObject o = new JsonObject();
        o.addProperty("trans_type", 1);
        o.add("grow_up_changes", changes);
        o.add("childs_changes", children);
        return o;
    }

    private static JsonObject memberChange(Store s, long uid, int type, long id, long version, int mode) {
        JsonObject u = s.user(uid);
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("type_id", id);
        o.addProperty("type", type);
        o.addProperty("version", version);
        o.addProperty("tel_published", u != null && u.has("tel_published") ? num(u, "tel_published") : 1);
        o.addProperty("nick_name", str(u, "nick_name"));
        o.addProperty("real_name", str(u, "real_name"));
        o.addProperty("img", "");
        o.addProperty("img_thumbnail", "");
        o.addProperty("tel", str(u, "tel"));
        o.addProperty("change_mode", mode);
        return o;
    }

    // ---- a parent's children (main 7) ----

    /**
     * A parent's children ("careSelResult", as support.bean.ChildBean reads them): 7/60 those in the class
     * (class_id), with is_in_class for the class.
     */
    static Object children(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long classId = r.number("class_id", 0);
        List<Long> seen = new ArrayList<>();
        JsonArray out = new JsonArray();
        for (JsonElement e : user.getAsJsonArray("identities")) {
            JsonObject i = e.getAsJsonObject();
            long uid = num(i, "uid_child");
            JsonObject child = r.store.user(uid);
            if (child == null || seen.contains(uid))
                continue;
            boolean inClass = classId != 0 && identityIn(child, classId) != null;
            if (!inClass && num(i, "class_id") != classId)
                continue;
            seen.add(uid);
            JsonObject o = new JsonObject();
            o.addProperty("uid_child", uid);
            o.addProperty("gender", num(child, "gender"));
            o.addProperty("real_name", str(child, "real_name"));
            o.addProperty("nick_name", str(child, "nick_name"));
            o.addProperty("birth", num(child, "birth"));
            o.addProperty("is_in_class", inClass || num(i, "class_id") == classId && classId != 0 ? 1 : 0);
            o.addProperty("img", "");
            o.addProperty("img_thumbnail", "");
            o.addProperty("address", str(child, "address"));
            out.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("careSelResult", out);
        return o;
    }

    /** Whether calls through the network are open to the user ("ip_call" on the user): 1 open, 0 not. */
    static Object ipCallOpen(StubServer.Request r) throws StubServer.Refusal {
        return num(r.user(), "ip_call") == 1 ? "1" : "0";
    }
}
