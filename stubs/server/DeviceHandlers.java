/*
 * Part of the stand-in school backend (see StubServer): the commands of the device-map area, for plugin_device
 * (cared-for children, wearable devices and their binding, fences, clocks, quiet times, take-off alarms,
 * reminders, schedules, buddies, phone books, device settings, the S168 school badge: main 7 FunctionConfig,
 * 28 FunctionTerminal and parts of 3) and plugin_securitymap (cared children's devices, positions, footprint,
 * nearby tutors: main 15 FunctionMap), with 3/41 child by IMEI and 19/1 voice to a watch.
 * The area's lists: device_catalog (IMEIs the factory made, with product data), device_terminals (devices
 * added to accounts: type, tel, bound child, users [{uid, main_user, relation, is_default}]), device_cares
 * (children a parent added, {uid, uid_child}), device_positions, device_fences, device_clocks,
 * device_silences, device_detachs, device_reminds, device_schedules, device_buddies, device_tels (phone
 * books, by "kind"), device_settings (one record per IMEI), device_voices, device_tutors and the tutor
 * filter options device_tutor_types, device_tutor_categories, device_tutor_items.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

final class DeviceHandlers {
    static final int CONFIG = 7, MAP = 15, TERMINAL = 28;
    /** Seconds a high-frequency (emergency) location period lasts. */
    static final int HFL_SECONDS = 600;
    static final int REMIND_MAX = 10;

    private DeviceHandlers() {
    }

    static void register(StubServer server) {
        // children and devices
        server.on(CONFIG, 43, DeviceHandlers::children);
        server.on(CONFIG, 38, DeviceHandlers::addChild);
        server.on(CONFIG, 46, DeviceHandlers::deleteChild);
        server.on(3, 47, DeviceHandlers::editChild);
        server.on(3, 7, DeviceHandlers::childPassword);
        server.on(3, 37, DeviceHandlers::childPhone);
        server.on(3, 41, DeviceHandlers::childByImei);
        server.on(CONFIG, 45, DeviceHandlers::devices);
        server.on(CONFIG, 70, DeviceHandlers::scan);
        server.on(CONFIG, 39, DeviceHandlers::addDevice);
        server.on(CONFIG, 40, DeviceHandlers::bindDevice);
        server.on(CONFIG, 41, DeviceHandlers::unbindDevice);
        server.on(3, 23, DeviceHandlers::deleteDevice);
        server.on(CONFIG, 69, DeviceHandlers::deviceTel);
        server.on(CONFIG, 74, DeviceHandlers::setDefault);
        // map
        server.on(MAP, 8, DeviceHandlers::caredDevices);
        server.on(MAP, 1, DeviceHandlers::position);
        server.on(MAP, 2, DeviceHandlers::footprint);
        server.on(CONFIG, 71, DeviceHandlers::findWatch);
        server.on(CONFIG, 61, DeviceHandlers::monitor);
        server.on(CONFIG, 97, DeviceHandlers::emergency);
        server.on(19, 1, DeviceHandlers::voice);
        // fences
        server.on(CONFIG, 29, r -> list(r, "device_fences", "mt_fence"));
        server.on(CONFIG, 30, DeviceHandlers::editFence);
        server.on(CONFIG, 50, DeviceHandlers::fenceAlarm);
        // clocks, quiet times, take-off alarms, reminders, schedules
        server.on(CONFIG, 21, r -> list(r, "device_clocks", "mt_alarm"));
        server.on(CONFIG, 22, r -> editTimed(r, "device_clocks", "mt_alarm"));
        server.on(CONFIG, 25, r -> list(r, "device_silences", "mt_silence"));
        server.on(CONFIG, 26, r -> editTimed(r, "device_silences", "mt_silence"));
        server.on(CONFIG, 52, r -> list(r, "device_detachs", "detachs"));
        server.on(CONFIG, 51, DeviceHandlers::addDetach);
        server.on(CONFIG, 53, DeviceHandlers::editDetach);
        server.on(CONFIG, 54, DeviceHandlers::deleteDetach);
        server.on(CONFIG, 64, DeviceHandlers::reminds);
        server.on(CONFIG, 66, r -> saveRemind(r, true));
        server.on(CONFIG, 65, r -> saveRemind(r, false));
        server.on(CONFIG, 67, DeviceHandlers::deleteRemind);
        server.on(CONFIG, 88, r -> list(r, "device_schedules", "CheduleList"));
        server.on(CONFIG, 87, r -> saveSchedule(r, true));
        server.on(CONFIG, 89, r -> saveSchedule(r, false));
        server.on(CONFIG, 90, DeviceHandlers::deleteSchedules);
        server.on(CONFIG, 92, DeviceHandlers::noDisturb);
        server.on(CONFIG, 91, DeviceHandlers::setNoDisturb);
        // buddies
        server.on(CONFIG, 55, DeviceHandlers::buddies);
        server.on(CONFIG, 56, DeviceHandlers::deleteBuddy);
        server.on(CONFIG, 57, DeviceHandlers::remarkBuddy);
        // phone books
        server.on(CONFIG, 5, r -> tels(r, "family"));
        server.on(CONFIG, 6, r -> tels(r, "white"));
        server.on(CONFIG, 7, r -> tels(r, "exigent"));
        server.on(CONFIG, 8, r -> tels(r, "monitor"));
        server.on(CONFIG, 14, r -> saveTels(r, "family", "mt_family", 2));
        server.on(CONFIG, 15, r -> saveTels(r, "white", "mt_white", 2));
        server.on(CONFIG, 16, r -> saveTels(r, "exigent", "mt_exigent", 2));
        server.on(CONFIG, 17, r -> saveTels(r, "monitor", "mt_stmonitor", 2));
        server.on(CONFIG, 72, DeviceHandlers::watchTels);
        server.on(CONFIG, 73, DeviceHandlers::saveWatchTels);
        server.on(CONFIG, 49, DeviceHandlers::telCount);
        server.on(CONFIG, 33, DeviceHandlers::syncState);
        server.on(CONFIG, 62, DeviceHandlers::commonCares);
        server.on(CONFIG, 58, DeviceHandlers::setRelation);
        // device settings
        server.on(CONFIG, 19, DeviceHandlers::handsFree);
        server.on(CONFIG, 59, DeviceHandlers::remoteShutdown);
        server.on(CONFIG, 68, DeviceHandlers::ringPattern);
        server.on(CONFIG, 63, DeviceHandlers::setRingPattern);
        server.on(CONFIG, 81, DeviceHandlers::volume);
        server.on(CONFIG, 80, DeviceHandlers::setVolume);
        server.on(CONFIG, 98, DeviceHandlers::wifi);
        server.on(CONFIG, 83, DeviceHandlers::wifiScan);
        server.on(CONFIG, 82, DeviceHandlers::setWifi);
        server.on(CONFIG, 86, DeviceHandlers::noSwitchOff);
        server.on(CONFIG, 85, DeviceHandlers::setNoSwitchOff);
        server.on(CONFIG, 84, DeviceHandlers::forcedShutdown);
        // S168 school badge
        server.on(TERMINAL, 1, DeviceHandlers::badge);
        server.on(TERMINAL, 2, DeviceHandlers::badgeSos);
        server.on(TERMINAL, 3, DeviceHandlers::badgeCenter);
        server.on(TERMINAL, 4, DeviceHandlers::badgeViberate);
        for (int action : new int[]{6, 7, 8, 9})
            server.on(TERMINAL, action, DeviceHandlers::badgeAction);
        // nearby tutors
        server.on(CONFIG, 93, DeviceHandlers::tutorFilters);
        server.on(MAP, 10, DeviceHandlers::tutors);
        server.on(MAP, 11, DeviceHandlers::myTutor);
    }

    // ---- helpers ----

    private static JsonObject res(String key, long value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static long num(JsonObject o, String key) {
        try {
            return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
        } catch (RuntimeException notNumber) {
            try {
                return o.get(key).getAsBoolean() ? 1 : 0;
            } catch (RuntimeException notBoolean) {
                return 0;
            }
        }
    }

    private static double dbl(JsonObject o, String key) {
        try {
            return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
        } catch (RuntimeException notNumber) {
            return 0;
        }
    }

    private static long uid(StubServer.Request r) throws StubServer.Refusal {
        return r.user().get("uid").getAsLong();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    /** The object under {@code name} in the request (the app's "mt_xxx" records), or the request itself. */
    private static JsonObject part(StubServer.Request r, String name) {
        JsonElement e = r.context.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : r.context;
    }

    /** The records of {@code table} for one IMEI (compared without case). */
    private static List<JsonObject> ofImei(StubServer.Request r, String table, String imei) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : r.store.table(table))
            if (str(e.getAsJsonObject(), "imei").equalsIgnoreCase(imei))
                out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject terminal(StubServer.Request r, String imei) {
        List<JsonObject> found = ofImei(r, "device_terminals", imei);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The user's entry in a device's users, or null. */
    private static JsonObject member(JsonObject terminal, long uid) {
        if (terminal == null || !terminal.has("users"))
            return null;
        for (JsonElement e : terminal.getAsJsonArray("users"))
            if (num(e.getAsJsonObject(), "uid") == uid)
                return e.getAsJsonObject();
        return null;
    }

    /** The device named by the request's "imei" (or that of its "mt_xxx" record) that the user has, or a refusal. */
    private static JsonObject myTerminal(StubServer.Request r, String imei) throws StubServer.Refusal {
        JsonObject t = terminal(r, imei);
        if (member(t, uid(r)) == null)
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "设备不存在或无权限");
        return t;
    }

    private static JsonObject myTerminal(StubServer.Request r) throws StubServer.Refusal {
        return myTerminal(r, r.text("imei"));
    }

    /** The settings record of a device, made on first use. */
    private static JsonObject settings(StubServer.Request r, String imei) {
        List<JsonObject> found = ofImei(r, "device_settings", imei);
        if (!found.isEmpty())
            return found.get(0);
        JsonObject s = new JsonObject();
        s.addProperty("imei", imei);
        r.store.table("device_settings").add(s);
        return s;
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys)
            if (from.has(key))
                to.add(key, from.get(key));
    }

    /** The uids of the user's children: those of the identities, then those the user added. */
    private static List<Long> childrenOf(StubServer.Request r, JsonObject user) {
        List<Long> out = new ArrayList<>();
        for (JsonElement e : user.getAsJsonArray("identities")) {
            long child = num(e.getAsJsonObject(), "uid_child");
            if (child != 0 && !out.contains(child) && r.store.user(child) != null)
                out.add(child);
        }
        long uid = num(user, "uid");
        for (JsonElement e : r.store.table("device_cares")) {
            JsonObject c = e.getAsJsonObject();
            long child = num(c, "uid_child");
            if (num(c, "uid") == uid && !out.contains(child) && r.store.user(child) != null)
                out.add(child);
        }
        return out;
    }

    private static boolean inClass(JsonObject child) {
        for (JsonElement e : child.getAsJsonArray("identities"))
            if (num(e.getAsJsonObject(), "class_id") != 0)
                return true;
        return false;
    }

    // ---- children ----

    /** A child as support.bean.ChildBean's JSON constructor reads it. */
    private static JsonObject childBean(JsonObject child) {
        JsonObject o = new JsonObject();
        o.addProperty("uid_child", num(child, "uid"));
        o.addProperty("gender", num(child, "gender"));
        o.addProperty("real_name", str(child, "real_name"));
        o.addProperty("nick_name", str(child, "nick_name"));
        o.addProperty("birth", num(child, "birth"));
        o.addProperty("is_in_class", inClass(child) ? 1 : 0);
        o.addProperty("img", str(child, "img"));
        o.addProperty("img_thumbnail", str(child, "img_thumbnail"));
        o.addProperty("address", str(child, "address"));
        return o;
    }

    /**
     * 7/43 the user's cared-for children. plugin_device's DeviceDBUtil sends only "uid" and reads a bare array;
     * plugin_class's ClassUserEnterBindChildActivity sends user_type and class_id and reads {careSelResult}.
     */
    static Object children(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        JsonArray out = new JsonArray();
        for (long child : childrenOf(r, user))
            out.add(childBean(r.store.user(child)));
        if (!r.context.has("user_type") && !r.context.has("class_id"))
            return out;
        JsonObject o = new JsonObject();
        o.add("careSelResult", out);
        return o;
    }

    /** 7/38 adds a cared-for child (child_name, nick_name, birth yyyyMMdd, gender, pwd MD5): res 1 with uid_child. */
    static Object addChild(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        if (r.text("child_name").trim().isEmpty())
            return res("res", 0);
        long child = r.store.nextId("users", "uid");
        JsonObject u = new JsonObject();
        u.addProperty("uid", child);
        u.addProperty("tel", "");
        u.addProperty("pwd_md5", r.text("pwd"));
        u.addProperty("real_name", r.text("child_name").trim());
        u.addProperty("nick_name", r.text("nick_name"));
        u.addProperty("gender", r.number("gender", 2));
        u.addProperty("birth", r.number("birth", 0));
        u.add("identities", new JsonArray());
        r.store.table("users").add(u);
        JsonObject care = new JsonObject();
        care.addProperty("uid", uid);
        care.addProperty("uid_child", child);
        r.store.table("device_cares").add(care);
        JsonObject reply = res("res", 1);
        reply.addProperty("uid_child", child);
        return reply;
    }

    /** 7/46 deletes a child the user added (not one in a class): "1" done, "0" refused; its devices are unbound. */
    static Object deleteChild(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r), child = r.number("uid_child", 0);
        JsonObject c = r.store.user(child);
        if (c == null || inClass(c))
            return "0";
        boolean removed = false;
        for (Iterator<JsonElement> it = r.store.table("device_cares").iterator(); it.hasNext(); ) {
            JsonObject care = it.next().getAsJsonObject();
            if (num(care, "uid") == uid && num(care, "uid_child") == child) {
                it.remove();
                removed = true;
            }
        }
        if (!removed)
            return "0";
        for (JsonElement e : r.store.table("device_terminals")) {
            JsonObject t = e.getAsJsonObject();
            if (num(t, "bind_child_uid") == child && member(t, uid) != null)
                t.addProperty("bind_child_uid", 0);
        }
        return "1";
    }

    private static JsonObject myChild(StubServer.Request r, long child) throws StubServer.Refusal {
        JsonObject user = r.user();
        return childrenOf(r, user).contains(child) ? r.store.user(child) : null;
    }

    /** 3/47 edits a child's real name, nickname, gender and birth (yyyyMMdd): res 1, or res 0 with a reason. */
    static Object editChild(StubServer.Request r) throws StubServer.Refusal {
        JsonObject child = myChild(r, r.number("uid_child", 0));
        if (child == null) {
            JsonObject reply = res("res", 0);
            reply.addProperty("reason", "没有这个关爱对象");
            return reply;
        }
        if (r.text("real_name").trim().isEmpty()) {
            JsonObject reply = res("res", 0);
            reply.addProperty("reason", "请输入姓名");
            return reply;
        }
        child.addProperty("real_name", r.text("real_name").trim());
        child.addProperty("nick_name", r.text("nick_name"));
        child.addProperty("gender", r.number("gender", 2));
        child.addProperty("birth", r.number("birth", 0));
        return res("res", 1);
    }

    /** 3/7 for one of the user's children ("uid", type 2): sets its password MD5, res 1; others as AccountHandlers. */
    static Object childPassword(StubServer.Request r) throws StubServer.Refusal {
        long child = r.number("uid", 0);
        if (r.sessionUid == 0 || child == r.sessionUid || myChild(r, child) == null)
            return AccountHandlers.editPassword(r);
        if (r.text("pwd_new").isEmpty())
            return res("res", -1);
        r.store.user(child).addProperty("pwd_md5", r.text("pwd_new"));
        return res("res", 1);
    }

    /**
     * 3/37 edit_type 4 for one of the user's children: binds the phone "val" whose code was checked: 0 done,
     * -1 code not checked, -2 phone taken; other edits go to CoreHandlers.
     */
    static Object childPhone(StubServer.Request r) throws StubServer.Refusal {
        long child = r.number("uid", 0);
        if (r.sessionUid == 0 || child == r.sessionUid || r.number("edit_type", -1) != 4 || myChild(r, child) == null)
            return CoreHandlers.editProfile(r);
        String tel = r.text("val");
        JsonObject owner = tel.isEmpty() ? null : r.store.userByAccount(tel);
        if (owner != null && num(owner, "uid") != child)
            return -2;
        JsonObject last = null;
        for (JsonElement e : r.store.table("validate_codes"))
            if (str(e.getAsJsonObject(), "tel").equals(tel))
                last = e.getAsJsonObject();
        if (last == null || !last.has("checked"))
            return -1;
        r.store.user(child).addProperty("tel", tel);
        return 0;
    }

    /** 3/41 the child a device is bound to: {uid_child, real_name, nick_name}; refused for an unbound device. */
    static Object childByImei(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonObject t = terminal(r, r.text("imei"));
        JsonObject child = t == null ? null : r.store.user(num(t, "bind_child_uid"));
        if (child == null)
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "设备未绑定孩子");
        JsonObject o = new JsonObject();
        o.addProperty("uid_child", num(child, "uid"));
        o.addProperty("real_name", str(child, "real_name"));
        o.addProperty("nick_name", str(child, "nick_name"));
        return o;
    }

    // ---- devices ----

    private static int battery(StubServer.Request r, JsonObject t) {
        JsonObject last = null;
        for (JsonObject p : ofImei(r, "device_positions", str(t, "imei")))
            if (last == null || str(p, "report_time").compareTo(str(last, "report_time")) > 0)
                last = p;
        return (int) (last != null ? num(last, "bat") : num(t, "bat"));
    }

    /** One device as DeviceDBUtil reads it (support.bean.DeviceData's columns). */
    private static JsonObject deviceData(StubServer.Request r, JsonObject t, long uid) {
        JsonObject o = new JsonObject();
        JsonObject child = r.store.user(num(t, "bind_child_uid"));
        o.addProperty("imei", str(t, "imei"));
        o.addProperty("type", num(t, "type"));
        o.addProperty("status", num(t, "status"));
        o.add("lock_reason", t.has("lock_reason") ? t.get("lock_reason") : JsonNull.INSTANCE);
        o.addProperty("main_user", num(member(t, uid), "main_user"));
        o.addProperty("bind_child_uid", child == null ? 0 : num(child, "uid"));
        o.add("bind_child_name", child == null ? JsonNull.INSTANCE : new JsonPrimitive(str(child, "real_name")));
        o.addProperty("img", str(child, "img"));
        o.addProperty("img_thumbnail", str(child, "img_thumbnail"));
        o.addProperty("tel", str(t, "tel"));
        o.addProperty("bat", battery(r, t));
        return o;
    }

    /** 7/45 the user's devices, an array of DeviceData records. */
    static Object devices(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonArray out = new JsonArray();
        for (JsonElement e : r.store.table("device_terminals"))
            if (member(e.getAsJsonObject(), uid) != null)
                out.add(deviceData(r, e.getAsJsonObject(), uid));
        return out;
    }

    /** 7/70 a scanned or typed IMEI: res 1 with scan_terminal_result (product data, isbind), res 0 unknown. */
    static Object scan(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        List<JsonObject> found = ofImei(r, "device_catalog", r.text("imei").trim());
        if (found.isEmpty())
            return res("res", 0);
        JsonObject product = found.get(0).deepCopy();
        product.addProperty("isbind", terminal(r, str(product, "imei")) == null ? 0 : 1);
        JsonObject reply = res("res", 1);
        reply.add("scan_terminal_result", product);
        return reply;
    }

    /** 7/39 adds a catalogue device to the user as its main user, bound to one of the user's children: res 1, or res 0 with a reason. */
    static Object addDevice(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        String imei = r.text("imei").trim();
        List<JsonObject> found = ofImei(r, "device_catalog", imei);
        JsonObject reply = res("res", 0);
        if (found.isEmpty())
            reply.addProperty("reason", "无法识别该设备");
        else if (terminal(r, imei) != null)
            reply.addProperty("reason", "该设备已被绑定");
        else if (myChild(r, r.number("uid_child", 0)) == null)
            reply.addProperty("reason", "请选择关爱对象");
        if (reply.has("reason"))
            return reply;
        JsonObject product = found.get(0);
        JsonObject t = new JsonObject();
        t.addProperty("imei", str(product, "imei"));
        t.addProperty("type", num(product, "product_type_id"));
        t.addProperty("tel", r.text("tel"));
        t.addProperty("status", 1);
        t.addProperty("bat", 100);
        t.addProperty("bind_child_uid", r.number("uid_child", 0));
        JsonArray users = new JsonArray();
        JsonObject me = new JsonObject();
        me.addProperty("uid", uid);
        me.addProperty("main_user", 1);
        me.addProperty("relation", "");
        me.addProperty("is_default", "true".equals(r.text("is_default")) ? 1 : 0);
        users.add(me);
        t.add("users", users);
        r.store.table("device_terminals").add(t);
        return res("res", 1);
    }

    /** 7/40 binds the user's device (main user only) to one of the user's children: "0" done, "1" refused. */
    static Object bindDevice(StubServer.Request r) throws StubServer.Refusal {
        JsonObject t = myTerminal(r);
        long child = r.number("uid_child", 0);
        if (num(member(t, uid(r)), "main_user") == 0 || myChild(r, child) == null)
            return "1";
        t.addProperty("bind_child_uid", child);
        if ("true".equals(r.text("is_default")))
            member(t, uid(r)).addProperty("is_default", 1);
        return "0";
    }

    /** 7/41 unbinds the device from its child (main user only): "0" done, "1" refused. */
    static Object unbindDevice(StubServer.Request r) throws StubServer.Refusal {
        JsonObject t = myTerminal(r);
        if (num(member(t, uid(r)), "main_user") == 0)
            return "1";
        t.addProperty("bind_child_uid", 0);
        return "0";
    }

    /** 3/23 removes the device from the user's devices; the last user's removal deletes it and its data: res 1. */
    static Object deleteDevice(StubServer.Request r) throws StubServer.Refusal {
        JsonObject t = myTerminal(r);
        long uid = uid(r);
        JsonArray users = t.getAsJsonArray("users");
        for (Iterator<JsonElement> it = users.iterator(); it.hasNext(); )
            if (num(it.next().getAsJsonObject(), "uid") == uid)
                it.remove();
        if (users.size() == 0) {
            String imei = str(t, "imei");
            for (String table : new String[]{"device_terminals", "device_fences", "device_clocks", "device_silences",
                    "device_detachs", "device_reminds", "device_schedules", "device_buddies", "device_tels", "device_settings"})
                for (Iterator<JsonElement> it = r.store.table(table).iterator(); it.hasNext(); )
                    if (str(it.next().getAsJsonObject(), "imei").equalsIgnoreCase(imei))
                        it.remove();
        } else if (num(users.get(0).getAsJsonObject(), "main_user") == 0) {
            boolean hasMain = false;
            for (JsonElement e : users)
                hasMain |= num(e.getAsJsonObject(), "main_user") != 0;
            if (!hasMain)
                users.get(0).getAsJsonObject().addProperty("main_user", 1);
        }
        return res("res", 1);
    }

    /** 7/69 the device's own phone number: "1" done, "-1" another device has it, "0" empty. */
    static Object deviceTel(StubServer.Request r) throws StubServer.Refusal {
        JsonObject t = myTerminal(r);
        String tel = r.text("tel").trim();
        if (tel.isEmpty())
            return "0";
        for (JsonElement e : r.store.table("device_terminals"))
            if (e.getAsJsonObject() != t && tel.equals(str(e.getAsJsonObject(), "tel")))
                return "-1";
        t.addProperty("tel", tel);
        return "1";
    }

    /** 7/74 makes the device the user's default one for its child (listed first on the map): res 1. */
    static Object setDefault(StubServer.Request r) throws StubServer.Refusal {
        JsonObject t = myTerminal(r);
        long uid = uid(r), child = num(t, "bind_child_uid");
        for (JsonElement e : r.store.table("device_terminals")) {
            JsonObject other = e.getAsJsonObject();
            JsonObject m = member(other, uid);
            if (m != null && num(other, "bind_child_uid") == child)
                m.addProperty("is_default", other == t ? 1 : 0);
        }
        return res("res", 1);
    }

    // ---- map ----

    /** 15/8 the user's children and their devices {mapGetChildIMEIByUidResult: [{uid_child, imei, img}]}, default devices first. */
    static Object caredDevices(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long uid = num(user, "uid");
        JsonArray out = new JsonArray();
        for (long child : childrenOf(r, user)) {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : r.store.table("device_terminals")) {
                JsonObject t = e.getAsJsonObject();
                if (num(t, "bind_child_uid") == child && member(t, uid) != null && num(t, "status") != 4)
                    mine.add(t);
            }
            mine.sort((a, b) -> Long.compare(num(member(b, uid), "is_default"), num(member(a, uid), "is_default")));
            String img = str(r.store.user(child), "img");
            if (mine.isEmpty())
                mine.add(null);
            for (JsonObject t : mine) {
                JsonObject o = new JsonObject();
                o.addProperty("uid_child", child);
                o.addProperty("imei", t == null ? "" : str(t, "imei"));
                o.addProperty("img", img);
                out.add(o);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("mapGetChildIMEIByUidResult", out);
        return reply;
    }

    private static String positionName(long type) {
        return type == 1 ? "GPS" : type == 2 ? "WIFI" : "LBS";
    }

    /** A position record as MapActivity and SelectTimeActivity read it. */
    private static JsonObject point(JsonObject p, JsonObject t, JsonObject child) {
        JsonObject o = new JsonObject();
        o.addProperty("imei", str(t, "imei"));
        o.addProperty("report_time", str(p, "report_time"));
        o.addProperty("lat_baidu", dbl(p, "lat_baidu"));
        o.addProperty("lng_baidu", dbl(p, "lng_baidu"));
        o.addProperty("addr", str(p, "addr"));
        o.addProperty("position_type", positionName(num(p, "type")));
        o.addProperty("type", num(p, "type"));
        o.addProperty("bat", num(p, "bat"));
        o.addProperty("io", num(p, "io"));
        o.addProperty("distance", num(p, "distance"));
        o.addProperty("spd", dbl(p, "spd"));
        o.addProperty("status", num(p, "status"));
        o.addProperty("name", str(child, "real_name"));
        return o;
    }

    /** The position records of a device between two times ("yyyy-MM-dd HH:mm:ss", either may be empty), GPS only when asked, oldest first. */
    private static List<JsonObject> positions(StubServer.Request r, String imei, String from, String to, boolean gpsOnly) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : ofImei(r, "device_positions", imei)) {
            String time = str(p, "report_time").replace('T', ' ');
            if ((gpsOnly && num(p, "type") != 1) || (!from.isEmpty() && time.compareTo(from) < 0)
                    || (!to.isEmpty() && time.compareTo(to) > 0))
                continue;
            out.add(p);
        }
        out.sort((a, b) -> str(a, "report_time").compareTo(str(b, "report_time")));
        return out;
    }

    /**
     * 15/1 the latest position of a device the user has ("imei"; "position_type" 1 GPS only, 0 any), with its
     * child, class and model: {position: [..]}, empty when the device has reported none.
     */
    static Object position(StubServer.Request r) throws StubServer.Refusal {
        JsonObject t = myTerminal(r);
        List<JsonObject> all = positions(r, str(t, "imei"), "", "", r.number("position_type", 0) == 1);
        JsonArray list = new JsonArray();
        if (!all.isEmpty()) {
            JsonObject child = r.store.user(num(t, "bind_child_uid"));
            JsonObject o = point(all.get(all.size() - 1), t, child);
            o.addProperty("uid_child", num(child, "uid"));
            o.addProperty("real_name", str(child, "real_name"));
            o.addProperty("child_name", str(child, "nick_name").isEmpty() ? str(child, "real_name") : str(child, "nick_name"));
            o.addProperty("img", str(child, "img"));
            o.addProperty("tel", str(t, "tel"));
            o.addProperty("product_type_id", num(t, "type"));
            o.addProperty("school_id", num(r.store.school(), "id"));
            JsonObject cls = null;
            if (child != null)
                for (JsonElement e : child.getAsJsonArray("identities"))
                    if (cls == null)
                        cls = r.store.find("classes", "id", num(e.getAsJsonObject(), "class_id"));
            JsonObject grade = cls == null ? null : r.store.find("grades", "id", num(cls, "grade_id"));
            o.addProperty("class_id", num(cls, "id"));
            o.addProperty("class_name", str(cls, "name"));
            o.addProperty("grade_id", num(cls, "grade_id"));
            o.addProperty("grade_name", str(grade, "name"));
            o.addProperty("grade_type_id", num(cls, "grade_id"));
            o.addProperty("student_type_name", "");
            long rest = Math.max(0, (num(settings(r, str(t, "imei")), "hfl_until") - System.currentTimeMillis()) / 1000);
            o.addProperty("is_hfl_button_on", rest == 0 ? 1 : 0);
            o.addProperty("rest_hfl_time", rest);
            o.addProperty("standard_hfl_time_lenth", HFL_SECONDS);
            o.addProperty("group_id", 0);
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("position", list);
        return reply;
    }

    /** 15/2 a device's positions from time_begin to time_end (GPS only for position_type 1), oldest first. */
    static Object footprint(StubServer.Request r) throws StubServer.Refusal {
        JsonObject t = myTerminal(r);
        JsonObject child = r.store.user(num(t, "bind_child_uid"));
        JsonArray route = new JsonArray();
        for (JsonObject p : positions(r, str(t, "imei"), r.text("time_begin"), r.text("time_end"), r.number("position_type", 0) == 1))
            route.add(point(p, t, child));
        JsonObject reply = new JsonObject();
        reply.addProperty("imei", str(t, "imei"));
        reply.addProperty("time_begin", r.text("time_begin"));
        reply.addProperty("time_end", r.text("time_end"));
        reply.add("mTPositionRepotLogRouteEntityResult", route);
        return reply;
    }

    /** 7/71 makes the watch ring: kept as the device's last "find" time; res 1. */
    static Object findWatch(StubServer.Request r) throws StubServer.Refusal {
        JsonObject t = myTerminal(r);
        settings(r, str(t, "imei")).addProperty("find_time", now());
        return res("res", 1);
    }

    /** 7/61 starts listening in: res 0 with the imei (the app then dials the device), res 1 when it has no number. */
    static Object monitor(StubServer.Request r) throws StubServer.Refusal {
        JsonObject t = myTerminal(r);
        if (str(t, "tel").isEmpty())
            return res("res", 1);
        JsonObject reply = res("res", 0);
        reply.addProperty("imei", str(t, "imei"));
        return reply;
    }

    /** 7/97 starts a high-frequency location period of HFL_SECONDS: retcode 1, or retcode 0 with retmsg while one runs. */
    static Object emergency(StubServer.Request r) throws StubServer.Refusal {
        JsonObject s = settings(r, str(myTerminal(r), "imei"));
        if (num(s, "hfl_until") > System.currentTimeMillis()) {
            JsonObject reply = res("retcode", 0);
            reply.addProperty("retmsg", "高频定位进行中");
            return reply;
        }
        s.addProperty("hfl_until", System.currentTimeMillis() + HFL_SECONDS * 1000L);
        s.addProperty("hfl_tel", r.text("tel"));
        return res("retcode", 1);
    }

    /** 19/1 a voice message ("url") to a watch the user has: kept in device_voices; res 2 sent, res 0 no such watch. */
    static Object voice(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject t = terminal(r, r.text("imei"));
        if (member(t, uid) == null || r.text("url").isEmpty())
            return res("res", 0);
        JsonObject v = new JsonObject();
        v.addProperty("id", r.store.nextId("device_voices", "id"));
        v.addProperty("imei", str(t, "imei"));
        v.addProperty("uid", uid);
        v.addProperty("url", r.text("url"));
        v.addProperty("time", now());
        r.store.table("device_voices").add(v);
        return res("res", 2);
    }

    // ---- per-device lists ----

    /** The device's records of {@code table} under {@code key}, ordered by id. */
    static Object list(StubServer.Request r, String table, String key) throws StubServer.Refusal {
        JsonObject t = myTerminal(r);
        JsonArray out = new JsonArray();
        for (JsonObject o : ofImei(r, table, str(t, "imei")))
            out.add(o);
        JsonObject reply = new JsonObject();
        reply.add(key, out);
        return reply;
    }

    private static JsonObject byId(StubServer.Request r, String table, String idKey, String id, String imei) {
        for (JsonObject o : ofImei(r, table, imei))
            if (str(o, idKey).equals(id))
                return o;
        return null;
    }

    private static boolean removeById(StubServer.Request r, String table, String idKey, String id, String imei) {
        JsonObject o = byId(r, table, idKey, id, imei);
        return o != null && r.store.table(table).remove(o);
    }

    /** Adds (type 0), edits (1) or deletes (2) the record under {@code key} (a clock or a quiet time): res 2 done, 0 not. */
    static Object editTimed(StubServer.Request r, String table, String key) throws StubServer.Refusal {
        JsonObject in = part(r, key);
        JsonObject t = myTerminal(r, str(in, "imei"));
        String imei = str(t, "imei");
        long type = r.number("type", 0);
        if (type == 2)
            return res("res", removeById(r, table, "id", str(in, "id"), imei) ? 2 : 0);
        JsonObject o = type == 0 ? new JsonObject() : byId(r, table, "id", str(in, "id"), imei);
        if (o == null || str(in, "day").isEmpty())
            return res("res", 0);
        if (type == 0) {
            o.addProperty("id", r.store.nextId(table, "id"));
            o.addProperty("imei", imei);
            r.store.table(table).add(o);
        }
        copy(in, o, "day", "alarm_time", "time_begin", "time_end", "limiter", "ring");
        return res("res", 2);
    }

    // fences

    /** 7/30 adds (type 0), edits (1) or deletes (2) a fence ("mt_fence"): {res 1 done / 0 not, type}. */
    static Object editFence(StubServer.Request r) throws StubServer.Refusal {
        JsonObject in = part(r, "mt_fence");
        JsonObject t = myTerminal(r, str(in, "imei"));
        String imei = str(t, "imei");
        long type = r.number("type", 0);
        JsonObject reply = res("type", type);
        if (type == 2) {
            reply.addProperty("res", removeById(r, "device_fences", "id", str(in, "id"), imei) ? 1 : 0);
            return reply;
        }
        JsonObject f = type == 0 ? new JsonObject() : byId(r, "device_fences", "id", str(in, "id"), imei);
        if (f == null || str(in, "name").trim().isEmpty() || Math.abs(dbl(in, "lat")) > 90 || num(in, "radius") <= 0) {
            reply.addProperty("res", 0);
            return reply;
        }
        if (type == 0) {
            f.addProperty("id", r.store.nextId("device_fences", "id"));
            f.addProperty("imei", imei);
            r.store.table("device_fences").add(f);
        }
        copy(in, f, "name", "addr", "lat", "lng", "radius", "day", "alarm_mode");
        f.addProperty("alarm", num(in, "alarm") != 0 ? 1 : 0);
        reply.addProperty("res", 1);
        return reply;
    }

    /** 7/50 a fence's alarm switch ("id", "alarm" 1/0) on one of the user's devices: "0" done, "1" no such fence. */
    static Object fenceAlarm(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject f = r.store.find("device_fences", "id", r.number("id", 0));
        if (f == null || member(terminal(r, str(f, "imei")), uid) == null)
            return "1";
        f.addProperty("alarm", r.number("alarm", 0) != 0 ? 1 : 0);
        return "0";
    }

    // take-off alarms (detach_id as text)

    static Object addDetach(StubServer.Request r) throws StubServer.Refusal {
        JsonObject t = myTerminal(r);
        if (r.text("week").isEmpty())
            return "1";
        JsonObject d = new JsonObject();
        long id = 1;
        for (JsonElement e : r.store.table("device_detachs"))
            id = Math.max(id, Long.parseLong(str(e.getAsJsonObject(), "detach_id")) + 1);
        d.addProperty("detach_id", String.valueOf(id));
        d.addProperty("imei", str(t, "imei"));
        r.store.table("device_detachs").add(d);
        setDetach(r, d);
        return "0";
    }

    private static void setDetach(StubServer.Request r, JsonObject d) {
        d.addProperty("is_open", r.number("is_open", 0));
        d.addProperty("week", r.text("week"));
        d.addProperty("begin_time", r.number("begin_time", 0));
        d.addProperty("end_time", r.number("end_time", 0));
    }

    static Object editDetach(StubServer.Request r) throws StubServer.Refusal {
        JsonObject t = myTerminal(r);
        JsonObject d = byId(r, "device_detachs", "detach_id", r.text("detach_id"), str(t, "imei"));
        if (d == null)
            return "1";
        setDetach(r, d);
        return "0";
    }

    static Object deleteDetach(StubServer.Request r) throws StubServer.Refusal {
        JsonObject t = myTerminal(r);
        return removeById(r, "device_detachs", "detach_id", r.text("detach_id"), str(t, "imei")) ? "0" : "1";
    }

    // reminders (watch C)

    /** 7/64 the device's reminders, a bare array. */
    static Object reminds(StubServer.Request r) throws StubServer.Refusal {
        JsonObject t = myTerminal(r);
        JsonArray out = new JsonArray();
        for (JsonObject o : ofImei(r, "device_reminds", str(t, "imei")))
            out.add(o);
        return out;
    }

    /** 7/66 adds ("1", "-2" over REMIND_MAX, "-3" time taken), 7/65 edits ("1", "-2" time taken, "0" none) a reminder. */
    static Object saveRemind(StubServer.Request r, boolean add) throws StubServer.Refusal {
        JsonObject t = myTerminal(r);
        String imei = str(t, "imei");
        String time = r.text("remind_time").replace(' ', 'T');
        List<JsonObject> all = ofImei(r, "device_reminds", imei);
        JsonObject o = add ? new JsonObject() : byId(r, "device_reminds", "id", r.text("id"), imei);
        if (o == null || time.isEmpty())
            return "0";
        for (JsonObject other : all)
            if (other != o && time.equals(str(other, "remind_time")))
                return add ? "-3" : "-2";
        if (add) {
            if (all.size() >= REMIND_MAX)
                return "-2";
            o.addProperty("id", r.store.nextId("device_reminds", "id"));
            o.addProperty("imei", imei);
            r.store.table("device_reminds").add(o);
        }
        o.addProperty("remind_time", time);
        o.addProperty("context", r.text("context"));
        return "1";
    }

    static Object deleteRemind(StubServer.Request r) throws StubServer.Refusal {
        JsonObject t = myTerminal(r);
        return removeById(r, "device_reminds", "id", r.text("id"), str(t, "imei")) ? "1" : "0";
    }

    // schedules (watch N; scheduleid as text)

    /** 7/87 adds (retcode 1 with scheduleid), 7/89 edits (retcode 1) a schedule; retcode 0 with retmsg otherwise. */
    static Object saveSchedule(StubServer.Request r, boolean add) throws StubServer.Refusal {
        JsonObject t = myTerminal(r);
        String imei = str(t, "imei");
        JsonObject o = add ? new JsonObject() : byId(r, "device_schedules", "scheduleid", r.text("scheduleid"), imei);
        if (o == null || r.text("content").trim().isEmpty()) {
            JsonObject reply = res("retcode", 0);
            reply.addProperty("retmsg", o == null ? "日程不存在" : "请输入内容");
            return reply;
        }
        if (add) {
            long id = 1;
            for (JsonElement e : r.store.table("device_schedules"))
                id = Math.max(id, Long.parseLong(str(e.getAsJsonObject(), "scheduleid")) + 1);
            o.addProperty("scheduleid", String.valueOf(id));
            o.addProperty("imei", imei);
            o.addProperty("status", 1);
            r.store.table("device_schedules").add(o);
        }
        copy(r.context, o, "repeat", "content", "time", "week", "status");
        JsonObject reply = res("retcode", 1);
        reply.addProperty("scheduleid", str(o, "scheduleid"));
        return reply;
    }

    /** 7/90 deletes the schedules whose ids ("scheduleid", joined by commas) are given: retcode 1. */
    static Object deleteSchedules(StubServer.Request r) throws StubServer.Refusal {
        JsonObject t = myTerminal(r);
        int removed = 0;
        for (String id : r.text("scheduleid").split(","))
            if (removeById(r, "device_schedules", "scheduleid", id.trim(), str(t, "imei")))
                removed++;
        return res("retcode", removed > 0 ? 1 : 0);
    }

    /** 7/92 the watch's no-disturb periods (morning and afternoon, weekdays). */
    static Object noDisturb(StubServer.Request r) throws StubServer.Refusal {
        JsonObject s = settings(r, str(myTerminal(r), "imei"));
        JsonObject o = new JsonObject();
        o.addProperty("week", s.has("week") ? str(s, "week") : "12345");
        o.addProperty("amBegin", s.has("amBegin") ? str(s, "amBegin") : "08:00:00");
        o.addProperty("amEnd", s.has("amEnd") ? str(s, "amEnd") : "11:30:00");
        o.addProperty("pmBegin", s.has("pmBegin") ? str(s, "pmBegin") : "14:00:00");
        o.addProperty("pmEnd", s.has("pmEnd") ? str(s, "pmEnd") : "16:30:00");
        o.addProperty("status", num(s, "status"));
        o.addProperty("am_status", s.has("am_status") ? num(s, "am_status") : 1);
        o.addProperty("pm_status", s.has("pm_status") ? num(s, "pm_status") : 1);
        return o;
    }

    /** 7/91 keeps the no-disturb periods: res 1. */
    static Object setNoDisturb(StubServer.Request r) throws StubServer.Refusal {
        JsonObject s = settings(r, str(myTerminal(r), "imei"));
        copy(r.context, s, "week", "status", "am_status", "pm_status", "amBegin", "amEnd", "pmBegin", "pmEnd");
        return res("res", 1);
    }

    // buddies

    /** 7/55 the watch's friends (other children's watches): {res 0, friends: [..]} with each friend's profile. */
    static Object buddies(StubServer.Request r) throws StubServer.Refusal {
        JsonObject t = myTerminal(r);
        JsonArray out = new JsonArray();
        for (JsonObject b : ofImei(r, "device_buddies", str(t, "imei"))) {
            JsonObject o = b.deepCopy();
            JsonObject friend = r.store.user(num(b, "uid"));
            o.addProperty("img", str(friend, "img"));
            o.addProperty("nick_name", str(friend, "nick_name"));
            o.addProperty("real_name", str(friend, "real_name"));
            o.addProperty("birth", num(friend, "birth"));
            o.addProperty("gender", num(friend, "gender"));
            out.add(o);
        }
        JsonObject reply = res("res", 0);
        reply.add("friends", out);
        return reply;
    }

    static Object deleteBuddy(StubServer.Request r) throws StubServer.Refusal {
        JsonObject t = myTerminal(r);
        return removeById(r, "device_buddies", "friendid", r.text("friendid"), str(t, "imei")) ? "0" : "1";
    }

    /** 7/57 a friend's remark name ("relation"): "0" done, "1" no such friend. */
    static Object remarkBuddy(StubServer.Request r) throws StubServer.Refusal {
        JsonObject t = myTerminal(r);
        JsonObject b = byId(r, "device_buddies", "friendid", r.text("friendid"), str(t, "imei"));
        if (b == null || r.text("relation").trim().isEmpty())
            return "1";
        b.addProperty("relation", r.text("relation").trim());
        return "0";
    }

    // phone books: device_tels records {id, imei, kind (family, white, exigent, monitor), tel, sort, remark, ...}

    private static JsonArray telsOf(StubServer.Request r, String imei, String kind) {
        JsonArray out = new JsonArray();
        List<JsonObject> all = ofImei(r, "device_tels", imei);
        all.sort((a, b) -> Long.compare(num(a, "sort"), num(b, "sort")));
        for (JsonObject o : all)
            if (kind.equals(str(o, "kind")))
                out.add(o);
        return out;
    }

    /** 7/5-8 one phone book of the device, a bare array. */
    static Object tels(StubServer.Request r, String kind) throws StubServer.Refusal {
        return telsOf(r, str(myTerminal(r), "imei"), kind);
    }

    /** Replaces one phone book with the non-empty numbers of {@code array}. */
    private static void replaceTels(StubServer.Request r, String imei, String kind, JsonArray array) {
        for (Iterator<JsonElement> it = r.store.table("device_tels").iterator(); it.hasNext(); ) {
            JsonObject o = it.next().getAsJsonObject();
            if (str(o, "imei").equalsIgnoreCase(imei) && kind.equals(str(o, "kind")))
                it.remove();
        }
        int sort = 0;
        for (JsonElement e : array) {
            JsonObject in = e.getAsJsonObject();
            if (str(in, "tel").trim().isEmpty())
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", r.store.nextId("device_tels", "id"));
            o.addProperty("imei", imei);
            o.addProperty("kind", kind);
            o.addProperty("tel", str(in, "tel").trim());
            o.addProperty("sort", in.has("sort") ? num(in, "sort") : ++sort);
            o.addProperty("remark", str(in, "remark"));
            o.addProperty("phoneid", str(in, "phoneid"));
            o.addProperty("phonename", str(in, "phonename"));
            o.addProperty("status", in.has("status") ? num(in, "status") : 1);
            o.addProperty("short_number", num(in, "short_number"));
            r.store.table("device_tels").add(o);
        }
    }

    /** 7/14-17 saves one phone book (the request's {@code key} array): res {@code done}. */
    static Object saveTels(StubServer.Request r, String kind, String key, int done) throws StubServer.Refusal {
        JsonObject t = myTerminal(r);
        JsonElement array = r.context.get(key);
        if (array == null || !array.isJsonArray())
            return res("res", 0);
        replaceTels(r, str(t, "imei"), kind, array.getAsJsonArray());
        return res("res", done);
    }

    /** 7/72 a watch's family, emergency and monitor numbers. */
    static Object watchTels(StubServer.Request r) throws StubServer.Refusal {
        String imei = str(myTerminal(r), "imei");
        JsonObject o = new JsonObject();
        o.add("mt_family", telsOf(r, imei, "family"));
        o.add("mt_exigent", telsOf(r, imei, "exigent"));
        o.add("mt_stmonitor", telsOf(r, imei, "monitor"));
        return o;
    }

    /** 7/73 saves the three lists of 7/72: res 1. */
    static Object saveWatchTels(StubServer.Request r) throws StubServer.Refusal {
        String imei = str(myTerminal(r), "imei");
        String[][] kinds = {{"family", "mt_family"}, {"exigent", "mt_exigent"}, {"monitor", "mt_stmonitor"}};
        for (String[] k : kinds)
            if (r.context.has(k[1]) && r.context.get(k[1]).isJsonArray())
                replaceTels(r, imei, k[0], r.context.getAsJsonArray(k[1]));
        return res("res", 1);
    }

    /** 7/49 how many numbers each phone book holds, and the card's hands-free ("status") flag. */
    static Object telCount(StubServer.Request r) throws StubServer.Refusal {
        String imei = str(myTerminal(r), "imei");
        JsonObject o = new JsonObject();
        o.addProperty("family_count", telsOf(r, imei, "family").size());
        o.addProperty("white_count", telsOf(r, imei, "white").size());
        o.addProperty("exigent_count", telsOf(r, imei, "exigent").size());
        o.addProperty("monitor_count", telsOf(r, imei, "monitor").size());
        o.addProperty("status", num(settings(r, imei), "hf"));
        return o;
    }

    /** 7/33 whether settings wait for the device: the stand-in device takes them at once. */
    static Object syncState(StubServer.Request r) throws StubServer.Refusal {
        myTerminal(r);
        JsonObject o = new JsonObject();
        o.addProperty("isExistsNoupdateSetting", false);
        return o;
    }

    /** 7/62 the device's users as its common contacts: {res 0, CommonCares: [{IsOwner, PhoneName, PhoneNumber, Img, Uid}]}. */
    static Object commonCares(StubServer.Request r) throws StubServer.Refusal {
        JsonObject t = myTerminal(r);
        JsonArray out = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("users")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject u = r.store.user(num(m, "uid"));
            JsonObject o = new JsonObject();
            o.addProperty("IsOwner", num(m, "main_user"));
            o.addProperty("PhoneName", str(m, "relation"));
            o.addProperty("PhoneNumber", str(u, "tel"));
            o.addProperty("Img", str(u, "img"));
            o.addProperty("Uid", num(m, "uid"));
            out.add(o);
        }
        JsonObject reply = res("res", 0);
        reply.add("CommonCares", out);
        return reply;
    }

    /** 7/58 the relation ("relation") of the number "username" to the child: a device user's or a phone-book entry's: "0" done, "1" no such number. */
    static Object setRelation(StubServer.Request r) throws StubServer.Refusal {
        JsonObject t = myTerminal(r);
        String tel = r.text("username"), relation = r.text("relation");
        boolean done = false;
        for (JsonElement e : t.getAsJsonArray("users"))
            if (tel.equals(str(r.store.user(num(e.getAsJsonObject(), "uid")), "tel"))) {
                e.getAsJsonObject().addProperty("relation", relation);
                done = true;
            }
        for (JsonObject o : ofImei(r, "device_tels", str(t, "imei")))
            if (tel.equals(str(o, "tel"))) {
                o.addProperty("remark", relation);
                o.addProperty("phonename", relation);
                done = true;
            }
        return done ? "0" : "1";
    }

    // device settings

    /** 7/19 the student card's hands-free flag ("hf"): "2" done. */
    static Object handsFree(StubServer.Request r) throws StubServer.Refusal {
        settings(r, str(myTerminal(r), "imei")).addProperty("hf", num(r.context, "hf") != 0 ? 1 : 0);
        return "2";
    }

    /** 7/59 remote shutdown: "0" sent. */
    static Object remoteShutdown(StubServer.Request r) throws StubServer.Refusal {
        settings(r, str(myTerminal(r), "imei")).addProperty("shutdown_time", now());
        return "0";
    }

    /** 7/68 the watch's ring pattern (0 none, 1 bell, 2 vibrate, 3 both). */
    static Object ringPattern(StubServer.Request r) throws StubServer.Refusal {
        JsonObject s = settings(r, str(myTerminal(r), "imei"));
        return res("pattern", s.has("pattern") ? Long.parseLong(str(s, "pattern")) : 3);
    }

    /** 7/63 sets the ring pattern: "1" done, "0" not a pattern. */
    static Object setRingPattern(StubServer.Request r) throws StubServer.Refusal {
        JsonObject s = settings(r, str(myTerminal(r), "imei"));
        long pattern = r.number("pattern", -1);
        if (pattern < 0 || pattern > 3)
            return "0";
        s.addProperty("pattern", String.valueOf(pattern));
        return "1";
    }

    /** 7/81 the watch N's volume and reminder type (pattern as text). */
    static Object volume(StubServer.Request r) throws StubServer.Refusal {
        JsonObject s = settings(r, str(myTerminal(r), "imei"));
        JsonObject o = res("volume", s.has("volume") ? num(s, "volume") : 6);
        o.addProperty("pattern", s.has("pattern") ? str(s, "pattern") : "3");
        return o;
    }

    /** 7/80 sets the volume and reminder type: retcode 1. */
    static Object setVolume(StubServer.Request r) throws StubServer.Refusal {
        JsonObject s = settings(r, str(myTerminal(r), "imei"));
        s.addProperty("volume", r.number("volume", 6));
        s.addProperty("pattern", r.text("pattern"));
        return res("retcode", 1);
    }

    /** 7/98 the Wi-Fi the watch uses: res 1 with wifi_ssid and wifi_pwd (null when none). */
    static Object wifi(StubServer.Request r) throws StubServer.Refusal {
        JsonObject s = settings(r, str(myTerminal(r), "imei"));
        JsonObject o = res("res", 1);
        o.add("wifi_ssid", s.has("wifi_ssid") ? s.get("wifi_ssid") : JsonNull.INSTANCE);
        o.add("wifi_pwd", s.has("wifi_pwd") ? s.get("wifi_pwd") : JsonNull.INSTANCE);
        return o;
    }

    /** 7/83 the Wi-Fi networks the watch sees (seed "wifi_host" of its settings): retcode 1. */
    static Object wifiScan(StubServer.Request r) throws StubServer.Refusal {
        JsonObject s = settings(r, str(myTerminal(r), "imei"));
        JsonObject o = res("retcode", 1);
        o.add("wifi_host", s.has("wifi_host") ? s.get("wifi_host") : new JsonArray());
        return o;
    }

    /** 7/82 joins the watch to a Wi-Fi network: retcode 1, or retcode 0 with retmsg without a name. */
    static Object setWifi(StubServer.Request r) throws StubServer.Refusal {
        JsonObject s = settings(r, str(myTerminal(r), "imei"));
        if (r.text("wifi_ssid").isEmpty()) {
            JsonObject o = res("retcode", 0);
            o.addProperty("retmsg", "请选择WIFI");
            return o;
        }
        copy(r.context, s, "wifi_enable", "wifi_ssid", "wifi_pwd", "wifi_mac");
        return res("retcode", 1);
    }

    /** 7/86 whether the watch may not be switched off ("status"), and today's steps. */
    static Object noSwitchOff(StubServer.Request r) throws StubServer.Refusal {
        JsonObject s = settings(r, str(myTerminal(r), "imei"));
        JsonObject o = res("status", num(s, "no_switch_off"));
        o.addProperty("today_step", num(s, "today_step"));
        return o;
    }

    /** 7/85 sets the "cannot be switched off" flag: retcode 1. */
    static Object setNoSwitchOff(StubServer.Request r) throws StubServer.Refusal {
        settings(r, str(myTerminal(r), "imei")).addProperty("no_switch_off", r.number("status", 0) != 0 ? 1 : 0);
        return res("retcode", 1);
    }

    /** 7/84 forced shutdown: retcode 1 with the retmsg the screen shows. */
    static Object forcedShutdown(StubServer.Request r) throws StubServer.Refusal {
        settings(r, str(myTerminal(r), "imei")).addProperty("shutdown_time", now());
        JsonObject o = res("retcode", 1);
        o.addProperty("retmsg", "关机指令已发送");
        return o;
    }

    // S168 school badge

    /** 28/1 the badge's settings as DeviceEntity reads them: res 1; fencealert 1 when a fence alarms. */
    static Object badge(StubServer.Request r) throws StubServer.Refusal {
        JsonObject t = myTerminal(r);
        String imei = str(t, "imei");
        JsonObject s = settings(r, imei);
        JsonObject child = r.store.user(num(t, "bind_child_uid"));
        JsonObject o = res("res", 1);
        o.addProperty("imei", imei);
        int sos = 0;
        for (String k : new String[]{"sos1", "sos2", "sos3"}) {
            o.addProperty(k, str(s, k));
            sos += str(s, k).isEmpty() ? 0 : 1;
        }
        o.addProperty("sos_count", String.valueOf(sos));
        o.addProperty("center", str(s, "center"));
        o.addProperty("center_count", str(s, "center").isEmpty() ? "0" : "1");
        o.addProperty("viberate", num(s, "viberate"));
        int alert = 0;
        for (JsonObject f : ofImei(r, "device_fences", imei))
            alert |= num(f, "alarm") != 0 ? 1 : 0;
        o.addProperty("fencealert", alert);
        o.addProperty("tel", str(t, "tel"));
        o.addProperty("uid_child", num(child, "uid"));
        o.addProperty("child_name", str(child, "real_name"));
        o.addProperty("img", str(child, "img"));
        o.addProperty("img_thumbnail", str(child, "img_thumbnail"));
        return o;
    }

    /** 28/2 the three SOS numbers: res 1. */
    static Object badgeSos(StubServer.Request r) throws StubServer.Refusal {
        copy(r.context, settings(r, str(myTerminal(r), "imei")), "sos1", "sos2", "sos3");
        return res("res", 1);
    }

    /** 28/3 the centre number: res 1, or res 0 with a reason when empty. */
    static Object badgeCenter(StubServer.Request r) throws StubServer.Refusal {
        JsonObject s = settings(r, str(myTerminal(r), "imei"));
        if (r.text("center").trim().isEmpty()) {
            JsonObject o = res("res", 0);
            o.addProperty("reason", "请输入中心号码");
            return o;
        }
        s.addProperty("center", r.text("center").trim());
        return res("res", 1);
    }

    /** 28/4 the vibrate reminder: res 1 with the reason text the screen shows. */
    static Object badgeViberate(StubServer.Request r) throws StubServer.Refusal {
        settings(r, str(myTerminal(r), "imei")).addProperty("viberate", r.number("viberate", 0));
        JsonObject o = res("res", 1);
        o.addProperty("reason", "设置成功");
        return o;
    }

    /** 28/6-9 recording, reboot, shutdown, "find me": kept as the badge's last action; res 1. */
    static Object badgeAction(StubServer.Request r) throws StubServer.Refusal {
        JsonObject s = settings(r, str(myTerminal(r), "imei"));
        s.addProperty("last_action", r.command2);
        s.addProperty("last_action_time", now());
        return res("res", 1);
    }

    // nearby tutors

    /** 7/93 the tutor filter options: {types (rank 1, grade 2, subject 3 by par_id), categories, items}. */
    static Object tutorFilters(StubServer.Request r) {
        JsonObject o = new JsonObject();
        o.add("types", r.store.table("device_tutor_types"));
        o.add("categories", r.store.table("device_tutor_categories"));
        o.add("items", r.store.table("device_tutor_items"));
        return o;
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static boolean hasType(JsonObject tutor, long type) {
        if (tutor.has("types"))
            for (JsonElement e : tutor.getAsJsonArray("types"))
                if (e.getAsLong() == type)
                    return true;
        return false;
    }

    /**
     * 15/10 the tutors (type 0) and centres (type 1) within "radius" metres of self_lat/self_lng, after
     * id last_id, at most page_size, filtered by filter_type (0 tutors, 1 centres, 2 all), types (a rank,
     * grade or subject id), the text and, unless filter_type is 2, validation_info, year, gender,
     * teaching_mode and teacher_count (0, or 2 for gender and mode, meaning any). Only passed listings.
     */
    static Object tutors(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        double lat = dbl(r.context, "self_lat"), lng = dbl(r.context, "self_lng");
        long filter = r.number("filter_type", 2), size = r.number("page_size", 50), after = r.number("last_id", 0);
        String types = r.text("types").trim(), text = r.text("context").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : r.store.table("device_tutors")) {
            JsonObject t = e.getAsJsonObject();
            long type = num(t, "type");
            int distance = (int) metres(lat, lng, dbl(t, "lat"), dbl(t, "lng"));
            boolean keep = num(t, "status") == 1 && num(t, "id") > after && distance <= r.number("radius", 2000)
                    && (filter == 2 || filter == type)
                    && (types.isEmpty() || hasType(t, Long.parseLong(types.split(",")[0])))
                    && (text.isEmpty() || str(t, "name").contains(text) || str(t, "education_address").contains(text));
            if (keep && filter != 2) {
                long v = r.number("validation_info", 0), year = r.number("year", 0), gender = r.number("gender", 2);
                long mode = r.number("teaching_mode", 2), count = r.number("teacher_count", 0);
                keep = (v == 0 || num(t, "validation") == v) && (year == 0 || num(t, "year") >= year)
                        && (gender == 2 || type != 0 || num(t, "sex") == gender)
                        && (mode == 2 || num(t, "teaching_mode") == 2 || num(t, "teaching_mode") == mode)
                        && (count == 0 || type != 1 || Long.parseLong(str(t, "teacher_count").isEmpty() ? "0" : str(t, "teacher_count")) >= count);
            }
            if (keep) {
                JsonObject o = t.deepCopy();
                o.addProperty("distence", distance);
                if (!o.has("medals"))
                    o.add("medals", new JsonArray());
                found.add(o);
            }
        }
        found.sort((a, b) -> Long.compare(num(a, "id"), num(b, "id")));
        JsonArray out = new JsonArray();
        for (JsonObject o : found)
            if (out.size() < size)
                out.add(o);
        return out;
    }

    /** 15/11 the user's own listing: is_it 0 none, 1 a tutor, 2 a centre; train_center_id; status (audit, Constant_UserEduStatus). */
    static Object myTutor(StubServer.Request r) throws StubServer.Refusal {
        JsonObject t = r.store.find("device_tutors", "uid", uid(r));
        JsonObject o = res("is_it", t == null ? 0 : num(t, "type") + 1);
        o.addProperty("train_center_id", num(t, "id"));
        o.addProperty("status", num(t, "status"));
        return o;
    }
}
