/*
 * Part of the stand-in school backend (see StubServer): what the home screen asks for, main 7
 * (FunctionConfig.aspx: modules, home messages), the home parts of main 3 and 21, and the pages posted to by
 * name (FunctionSyncClass.aspx, FunctionWebShare.aspx).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class HomeHandlers {
    private HomeHandlers() {
    }

    static void register(StubServer server) {
        server.on(7, 100, HomeHandlers::modules);
        server.on(7, 102, HomeHandlers::modules);
        server.on(7, 101, HomeHandlers::saveModuleOrder);
        // homeMessages (7/95) and advert (3/43) answer through the fuller CoreHandlers.
        server.on(3, 48, HomeHandlers::undoneWork);
        server.on(21, 3, HomeHandlers::redDots);
        server.onPage("FunctionSyncClass.aspx", HomeHandlers::syncClass);
        server.onPage("FunctionWebShare.aspx", HomeHandlers::webShare);
    }

    /**
     * The synchronous classroom's login (module 8): res 1 with the school's sync-class address for the user's
     * class in "request"; res 0 with the "reason" when the school has none or the identity has no class.
     */
    static Object syncClass(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        JsonObject school = r.store.school();
        JsonObject reply = new JsonObject();
        reply.addProperty("res", 0);
        if (!school.has("sync_class_url") || r.number("school_id", 0) != school.get("id").getAsLong())
            reply.addProperty("reason", "学校未开通同步课堂");
        else if (r.number("class_id", 0) == 0)
            reply.addProperty("reason", "请先加入班级");
        else {
            reply.addProperty("res", 1);
            reply.addProperty("request", school.get("sync_class_url").getAsString() + "?uid=" + uid
                    + "&user_type=" + r.number("user_type", 0) + "&class_id=" + r.number("class_id", 0));
        }
        return reply;
    }

    /**
     * A web share (seed "web_shares"), by its "id", or by the id in "param" (the query of a start_type 4 link):
     * status 1 with the page in "data" as util.Utils_WebShare reads it; status 0 when there is no such share.
     */
    static Object webShare(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        long id = r.number("id", 0);
        for (String pair : r.text("param").split("&"))
            if (id == 0 && pair.startsWith("id="))
                id = Long.parseLong("0" + pair.substring(3).replaceAll("\\D", ""));
        JsonObject share = r.store.find("web_shares", "id", id);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", share == null ? 0 : 1);
        if (share != null)
            reply.add("data", share);
        return reply;
    }

    /** The modules the identity's user type has (seed "modules", by user_types), and the saved or default order. */
    static Object modules(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        long userType = r.number("user_type", 0);
        JsonArray modules = new JsonArray();
        StringBuilder ids = new StringBuilder();
        for (JsonElement e : r.store.table("modules")) {
            JsonObject module = e.getAsJsonObject();
            if (!module.getAsJsonArray("user_types").contains(new JsonPrimitive(userType)))
                continue;
            JsonObject item = module.deepCopy();
            item.remove("user_types");
            item.addProperty("status", 1);
            item.addProperty("module_index", modules.size());
            modules.add(item);
            // The home shows at most ModuleUtils.HOME_MODULE_MAX_SHOW (9) of them by default; the rest are
            // under the classify entry.
            if (modules.size() <= 9)
                ids.append(ids.length() == 0 ? "" : ",").append(item.get("module_id").getAsInt());
        }
        JsonObject reply = new JsonObject();
        reply.add("modules", modules);
        reply.add("big_modules", new JsonArray());
        JsonObject order = moduleOrder(r, uid);
        String key = userType == 2 ? "big_module_string" : "module_string";
        reply.addProperty("module_string", userType == 2 ? "" : ids.toString());
        reply.addProperty("big_module_string", userType == 2 ? ids.toString() : "");
        if (order != null)
            reply.addProperty(key, order.get("module_string").getAsString());
        return reply;
    }

    private static JsonObject moduleOrder(StubServer.Request r, long uid) {
        for (JsonElement e : r.store.table("module_orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("uid").getAsLong() == uid && o.get("class_id").getAsLong() == r.number("class_id", 0)
                    && o.get("uid_child").getAsLong() == r.number("uid_child", 0))
                return o;
        }
        return null;
    }

    /** Keeps the user's order of home modules ("module_string", module ids joined by commas): res 1. */
    static Object saveModuleOrder(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        JsonObject order = moduleOrder(r, uid);
        if (order == null) {
            order = new JsonObject();
            order.addProperty("uid", uid);
            order.addProperty("class_id", r.number("class_id", 0));
            order.addProperty("uid_child", r.number("uid_child", 0));
            r.store.table("module_orders").add(order);
        }
        order.addProperty("module_string", r.text("module_string"));
        JsonObject reply = new JsonObject();
        reply.addProperty("res", 1);
        return reply;
    }

    /** The messages of the home page: those of the school (class_id 0) and of the identity's class. */
    static Object homeMessages(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonArray out = new JsonArray();
        for (JsonElement e : r.store.table("home_messages")) {
            JsonObject m = e.getAsJsonObject();
            long classId = m.has("class_id") ? m.get("class_id").getAsLong() : 0;
            if (classId == 0 || classId == r.number("class_id", 0))
                out.add(m);
        }
        return out;
    }

    /** The school's launch advert, if it has one; empty fields otherwise. */
    static Object advert(StubServer.Request r) {
        JsonObject reply = new JsonObject();
        JsonObject advert = r.store.find("adverts", "school_id", r.store.school().get("id").getAsLong());
        reply.addProperty("image_url", advert == null ? "" : advert.get("image_url").getAsString());
        reply.addProperty("web_url", advert == null ? "" : advert.get("web_url").getAsString());
        reply.addProperty("oper_type", advert == null ? 0 : advert.get("oper_type").getAsInt());
        return reply;
    }

    /** A student's undone practice: the "undone_work" records for the user. */
    static Object undoneWork(StubServer.Request r) throws StubServer.Refusal {
        long uid = r.user().get("uid").getAsLong();
        JsonArray list = new JsonArray();
        for (JsonElement e : r.store.table("undone_work"))
            if (e.getAsJsonObject().get("uid").getAsLong() == uid)
                list.add(e);
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** Unread counts per module kind: the home messages of the class not yet read, by their kind. */
    static Object redDots(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonObject reply = new JsonObject();
        for (String kind : new String[]{"home_work", "schedule", "school_notice", "school_attendance",
                "daily_attendance", "manual_attendance", "grow_up", "course_test", "album", "school_home_talk",
                "examscore", "activity"})
            reply.addProperty(kind, 0);
        for (JsonElement e : r.store.table("home_messages")) {
            JsonObject m = e.getAsJsonObject();
            long classId = m.has("class_id") ? m.get("class_id").getAsLong() : 0;
            if (m.has("kind") && m.get("readstatus").getAsInt() == 0 && (classId == 0 || classId == r.number("class_id", 0)))
                reply.addProperty(m.get("kind").getAsString(), reply.get(m.get("kind").getAsString()).getAsInt() + 1);
        }
        return reply;
    }
}
