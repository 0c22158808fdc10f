/*
 * Part of the stand-in school backend (see StubServer): the plain-JSON answers that the app's own web pages
 * (src/main/assets, through common/page.js) ask for, at /web/NAME?query (a POST's form body joins the query).
 * Each is computed from the Store: news, classes, timetables, exam marks, attendance, the dictionary, the mall
 * (products, orders, addresses), points, gifts, tasks, posts, closeness, class SMS and service, tutors. As a
 * billing stand-in it never marks an order paid: only a free order is paid when it is made.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebHandlers implements HttpHandler {
    public static final String PATH = "/web/";

    private final Store store;

    public WebHandlers(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), q);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
        int status = 200;
        JsonElement reply;
        try {
            synchronized (store) {
                reply = answer(ex.getRequestURI().getPath().substring(PATH.length()), q);
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            JsonObject error = new JsonObject();
            error.addProperty("error", e.getMessage());
            reply = error;
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        // the pages are file:// pages: their origin is "null"
        ex.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String text, Map<String, String> q) {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** The answer to one page request. */
    JsonElement answer(String name, Map<String, String> q) {
        switch (name) {
            case "news": return news(q);
            case "news_labels": return where("core_news_labels", "module_id", id(q, "module_id"));
            case "news_publish": return publish(q);
            case "classes": return classes(q);
            case "schedule": return schedule(q);
            case "exams": return exams(q);
            case "exam": return exam(q);
            case "rank": return rank(q);
            case "attendance": return where("attendance_records", "uid", id(q, "uid_child"));
            case "zidian": return zidian(q);
            case "products": return products(q);
            case "order_add": return orderAdd(q);
            case "orders": return where("web_orders", "uid", id(q, "uid"));
            case "order": return order(q);
            case "pay": return pay(q);
            case "addresses": return where("web_addresses", "uid", id(q, "uid"));
            case "address_add": return addressAdd(q);
            case "score": return score(q);
            case "gifts": return gifts(q);
            case "tasks": return tasks(q);
            case "published": return where("growth_posts", "uid_send", id(q, "uid"));
            case "closeness": return closeness(q);
            case "classmsg": return classmsg(q);
            case "classservice": return classService(q);
            case "classservice_set": return classServiceSet(q);
            case "tutor": return tutor(q);
            case "tutor_save": return tutorSave(q);
            default: throw new IllegalArgumentException("no page data " + name);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** A number of the query, read as the app writes it ("+12", "12^ORDER" give 12); 0 when absent. */
    private static long id(Map<String, String> q, String key) {
        String v = q.getOrDefault(key, "").replaceAll("\\^.*", "").replaceAll("[^0-9-]", "");
        return v.isEmpty() ? 0 : Long.parseLong(v);
    }

    private static String text(Map<String, String> q, String key) {
        return q.getOrDefault(key, "").trim();
    }

    private static long num(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private JsonArray where(String table, String key, long value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.table(table))
            if (num(e.getAsJsonObject(), key) == value)
                out.add(e);
        return out;
    }

    private JsonObject need(String table, String key, long value) {
        JsonObject o = store.find(table, key, value);
        if (o == null)
            throw new IllegalArgumentException("没有找到");
        return o;
    }

    private String name(long uid) {
        JsonObject u = store.user(uid);
        return u == null ? "" : str(u, "real_name");
    }

    private static boolean listed(String list, long value) {
        for (String s : list.split(","))
            if (s.trim().equals(String.valueOf(value)))
                return true;
        return false;
    }

    // ---------------------------------------------------------------- news

    private JsonObject news(Map<String, String> q) {
        JsonObject a = need("core_news_articles", "id", id(q, "article_id")).deepCopy();
        a.addProperty("real_name", name(num(a, "uid")));
        return a;
    }

    /** A teacher's new article in a category of the module (as CoreHandlers' can_publish); it lists at once (21/5). */
    private JsonObject publish(Map<String, String> q) {
        JsonObject user = store.user(id(q, "uid"));
        boolean teacher = false;
        for (JsonElement i : user == null ? new JsonArray() : user.getAsJsonArray("identities"))
            teacher |= num(i.getAsJsonObject(), "user_type") == 4;
        if (!teacher)
            throw new IllegalArgumentException("只有老师可以发布");
        if (text(q, "title").isEmpty() || text(q, "context").isEmpty())
            throw new IllegalArgumentException("请填写标题和内容");
        JsonObject a = new JsonObject();
        a.addProperty("id", store.nextId("core_news_articles", "id"));
        a.addProperty("module_id", id(q, "module_id"));
        a.addProperty("article_type_id", id(q, "article_type_id"));
        a.addProperty("school_id", num(store.school(), "id"));
        a.addProperty("uid", num(user, "uid"));
        a.addProperty("title", text(q, "title"));
        a.addProperty("context", text(q, "context"));
        a.addProperty("publish_time", now());
        a.addProperty("browse_count", 0);
        store.table("core_news_articles").add(a);
        return a;
    }

    // ---------------------------------------------------------------- classes, timetable, exams, attendance

    /** The user's classes (all=1: the school's), each {id, name}. */
    private JsonArray classes(Map<String, String> q) {
        JsonObject user = store.user(id(q, "uid"));
        JsonArray out = new JsonArray();
        for (JsonElement e : store.table("classes")) {
            long cls = num(e.getAsJsonObject(), "id");
            boolean mine = "1".equals(q.get("all"));
            for (JsonElement i : user == null ? new JsonArray() : user.getAsJsonArray("identities"))
                mine |= num(i.getAsJsonObject(), "class_id") == cls;
            if (mine)
                out.add(e);
        }
        return out;
    }

    /** The class's lessons as {hours, days: [[subject of each hour] of each weekday]}. */
    private JsonObject schedule(Map<String, String> q) {
        JsonArray hours = store.table("timetable_hours");
        JsonArray days = new JsonArray();
        for (int week = 1; week <= 5; week++) {
            JsonArray day = new JsonArray();
            for (JsonElement h : hours) {
                String subject = "";
                for (JsonElement l : where("timetable_lessons", "class_id", id(q, "class_id")))
                    if (num(l.getAsJsonObject(), "week") == week
                            && num(l.getAsJsonObject(), "class_hour") == num(h.getAsJsonObject(), "class_hour"))
                        subject = str(store.find("timetable_subjects", "study_id", num(l.getAsJsonObject(), "study_id")), "name");
                day.add(subject);
            }
            days.add(day);
        }
        JsonObject o = new JsonObject();
        o.add("hours", hours);
        o.add("days", days);
        return o;
    }

    /** The child the page is about: uid_child, else the child of the user's identity in class_id, else the user. */
    private long child(Map<String, String> q) {
        long uid = id(q, "uid");
        if (id(q, "uid_child") != 0 || store.user(uid) == null)
            return id(q, "uid_child");
        for (JsonElement i : store.user(uid).getAsJsonArray("identities"))
            if (num(i.getAsJsonObject(), "class_id") == id(q, "class_id") && num(i.getAsJsonObject(), "uid_child") != 0)
                return num(i.getAsJsonObject(), "uid_child");
        return uid;
    }

    private List<JsonObject> scores(long exam, long cls, long student, long study) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.table("exam_scores")) {
            JsonObject s = e.getAsJsonObject();
            if (num(s, "exam_id") == exam && (cls == 0 || num(s, "class_id") == cls)
                    && (student == 0 || num(s, "student_uid") == student) && (study == 0 || num(s, "study_id") == study))
                out.add(s);
        }
        return out;
    }

    private static double total(List<JsonObject> scores) {
        double sum = 0;
        for (JsonObject s : scores)
            sum += Double.parseDouble(str(s, "score"));
        return sum;
    }

    /** The class's exams with the class's average total and, with uid_child, the child's total. */
    private JsonArray exams(Map<String, String> q) {
        long cls = id(q, "class_id"), child = child(q);
        JsonArray out = new JsonArray();
        for (JsonElement e : store.table("exam_list")) {
            JsonObject exam = e.getAsJsonObject();
            if (!exam.getAsJsonArray("class_ids").toString().matches(".*\\b" + cls + "\\b.*"))
                continue;
            long id = num(exam, "exam_id");
            List<JsonObject> all = scores(id, cls, 0, 0);
            long students = all.stream().map(s -> num(s, "student_uid")).distinct().count();
            JsonObject o = new JsonObject();
            o.addProperty("exam_id", id);
            o.addProperty("name", str(exam, "name"));
            o.addProperty("date", str(exam, "date"));
            o.addProperty("average", students == 0 ? 0 : Math.round(total(all) / students * 10) / 10.0);
            if (child != 0)
                o.addProperty("mine", total(scores(id, cls, child, 0)));
            out.add(o);
        }
        return out;
    }

    /** One exam for a child: each subject's mark and the class's average in it. */
    private JsonObject exam(Map<String, String> q) {
        long examId = q.containsKey("exam_id") ? id(q, "exam_id") : id(q, "consolidation_id");
        JsonObject exam = need("exam_list", "exam_id", examId);
        long child = child(q);
        JsonArray rows = new JsonArray();
        for (JsonElement study : exam.getAsJsonArray("study_ids")) {
            List<JsonObject> mine = scores(examId, 0, child, study.getAsLong());
            if (mine.isEmpty())
                continue;
            List<JsonObject> all = scores(examId, num(mine.get(0), "class_id"), 0, study.getAsLong());
            JsonObject row = new JsonObject();
            row.addProperty("subject", str(store.find("timetable_subjects", "study_id", study.getAsLong()), "name"));
            row.addProperty("score", str(mine.get(0), "score"));
            row.addProperty("average", Math.round(total(all) / all.size() * 10) / 10.0);
            rows.add(row);
        }
        JsonObject o = new JsonObject();
        o.addProperty("name", str(exam, "name"));
        o.addProperty("child", name(child));
        o.add("rows", rows);
        return o;
    }

    /** The class's students by their total in its latest exam with marks, best first. */
    private JsonArray rank(Map<String, String> q) {
        long cls = id(q, "class_id");
        long exam = 0;
        for (JsonElement e : exams(q))
            if (!scores(num(e.getAsJsonObject(), "exam_id"), cls, 0, 0).isEmpty())
                exam = num(e.getAsJsonObject(), "exam_id");
        JsonArray out = new JsonArray();
        List<JsonObject> rows = new ArrayList<>();
        for (long uid : scores(exam, cls, 0, 0).stream().map(s -> num(s, "student_uid")).distinct().toArray(Long[]::new)) {
            JsonObject row = new JsonObject();
            row.addProperty("name", name(uid));
            row.addProperty("total", total(scores(exam, cls, uid, 0)));
            rows.add(row);
        }
        rows.sort((a, b) -> Double.compare(b.get("total").getAsDouble(), a.get("total").getAsDouble()));
        rows.forEach(out::add);
        return out;
    }

    // ---------------------------------------------------------------- dictionary

    /** The entries whose character or pinyin is the word looked up. */
    private JsonArray zidian(Map<String, String> q) {
        String word = text(q, "word");
        JsonArray out = new JsonArray();
        for (JsonElement e : store.table("web_zidian")) {
            JsonObject z = e.getAsJsonObject();
            if (!word.isEmpty() && (str(z, "word").equals(word) || Normalizer.normalize(str(z, "pinyin"), Normalizer.Form.NFD).replaceAll("\\p{M}", "").equals(word)))
                out.add(z);
        }
        return out;
    }

    // ---------------------------------------------------------------- mall

    private JsonArray products(Map<String, String> q) {
        long type = id(q, "product_type");
        JsonArray out = new JsonArray();
        for (JsonElement e : store.table("web_products"))
            if (type == 0 || num(e.getAsJsonObject(), "product_type") == type)
                out.add(e);
        return out;
    }

    /**
     * A new order of a product: a gift needs its receivers (receive_uids), a class service its classes
     * (class_ids). It is unpaid (status 0) unless it costs nothing (status 1).
     */
    private JsonObject orderAdd(Map<String, String> q) {
        JsonObject product = need("web_products", "product_id", id(q, "product_id"));
        long count = Math.max(1, id(q, "count"));
        if (num(product, "product_type") == 1 && text(q, "receive_uids").isEmpty())
            throw new IllegalArgumentException("请选择送给谁");
        if (num(product, "product_type") == 6 && text(q, "class_ids").isEmpty())
            throw new IllegalArgumentException("请选择班级");
        long id = store.nextId("web_orders", "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("order_number", String.valueOf(100000 + id));
        o.addProperty("uid", id(q, "uid"));
        o.addProperty("product_id", num(product, "product_id"));
        o.addProperty("product_name", str(product, "name"));
        o.addProperty("product_type", num(product, "product_type"));
        o.addProperty("count", count);
        o.addProperty("total", num(product, "price") * count);
        o.addProperty("receive_uids", text(q, "receive_uids"));
        o.addProperty("class_ids", text(q, "class_ids"));
        o.addProperty("from_type", id(q, "from_type"));
        o.addProperty("original_id", id(q, "original_id"));
        o.addProperty("status", num(product, "price") == 0 ? 1 : 0);
        o.addProperty("create_time", now());
        store.table("web_orders").add(o);
        return o;
    }

    private JsonObject order(Map<String, String> q) {
        String number = text(q, "order_number");
        if (number.isEmpty() && q.getOrDefault("uid", "").contains("^"))
            number = q.get("uid").substring(q.get("uid").indexOf('^') + 1);
        for (JsonElement e : store.table("web_orders"))
            if (str(e.getAsJsonObject(), "order_number").equals(number))
                return e.getAsJsonObject();
        throw new IllegalArgumentException("没有这个订单");
    }

    /** What the page hands the app's pay call ("way" alipay or weixin); the order stays as it is. */
    private JsonObject pay(Map<String, String> q) {
        JsonObject order = order(q);
        if (num(order, "status") == 1)
            throw new IllegalArgumentException("订单已支付");
        String number = str(order, "order_number");
        String amount = String.format("%.2f", num(order, "total") / 100.0);
        JsonObject o = new JsonObject();
        if ("weixin".equals(text(q, "way"))) {
            o.addProperty("out_trade_no", number);
            o.addProperty("total_fee", num(order, "total"));
            o.addProperty("body", str(order, "product_name"));
            o.addProperty("nonce_str", Long.toHexString(number.hashCode()));
        } else {
            o.addProperty("payParameter", "out_trade_no=" + number + "&total_amount=" + amount
                    + "&subject=" + str(order, "product_name"));
        }
        return o;
    }

    private JsonObject addressAdd(Map<String, String> q) {
        if (text(q, "name").isEmpty() || !text(q, "tel").matches("1\\d{10}") || text(q, "address").isEmpty())
            throw new IllegalArgumentException("请填写收货人、11位手机号和地址");
        JsonObject a = new JsonObject();
        a.addProperty("id", store.nextId("web_addresses", "id"));
        a.addProperty("uid", id(q, "uid"));
        a.addProperty("name", text(q, "name"));
        a.addProperty("tel", text(q, "tel"));
        a.addProperty("address", text(q, "address"));
        store.table("web_addresses").add(a);
        return a;
    }

    // ---------------------------------------------------------------- my pages

    private JsonObject score(Map<String, String> q) {
        JsonArray list = where("web_points", "uid", id(q, "uid"));
        long total = 0;
        for (JsonElement e : list)
            total += num(e.getAsJsonObject(), "points");
        JsonObject o = new JsonObject();
        o.addProperty("total", total);
        o.add("list", list);
        return o;
    }

    /** The paid gift orders sent to the user (id: just that one; original_id: those on that post). */
    private JsonArray gifts(Map<String, String> q) {
        long uid = id(q, "uid"), one = id(q, "id"), original = id(q, "original_id");
        JsonArray out = new JsonArray();
        for (JsonElement e : store.table("web_orders")) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "product_type") != 1 || num(o, "status") != 1 || (one != 0 && num(o, "id") != one)
                    || (original != 0 && num(o, "original_id") != original)
                    || (one == 0 && !listed(str(o, "receive_uids"), uid)))
                continue;
            JsonObject g = o.deepCopy();
            g.addProperty("sender", name(num(o, "uid")));
            out.add(g);
        }
        return out;
    }

    /** Today's tasks, each done or not by what the store holds of the user. */
    private JsonArray tasks(Map<String, String> q) {
        long uid = id(q, "uid");
        JsonObject user = store.user(uid);
        JsonArray out = new JsonArray();
        for (JsonElement e : store.table("web_tasks")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            String kind = str(t, "kind");
            boolean done = "profile".equals(kind) ? num(user, "birth") > 0
                    : "growth".equals(kind) ? where("growth_posts", "uid_send", uid).size() > 0
                    : where("web_orders", "uid", uid).size() > 0;
            t.addProperty("done", done);
            out.add(t);
        }
        return out;
    }

    /** The people who comment on or like the user's growth posts, most often first. */
    private JsonArray closeness(Map<String, String> q) {
        long uid = id(q, "uid");
        Map<Long, Integer> count = new HashMap<>();
        for (JsonElement p : where("growth_posts", "uid_send", uid)) {
            long post = num(p.getAsJsonObject(), "id");
            for (JsonElement c : where("growth_comments", "grow_up_id", post))
                count.merge(num(c.getAsJsonObject(), "comment_uid"), 1, Integer::sum);
            for (JsonElement l : where("growth_likes", "grow_up_id", post))
                count.merge(num(l.getAsJsonObject(), "uid"), 1, Integer::sum);
        }
        count.remove(uid);
        JsonArray out = new JsonArray();
        count.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(en -> {
            JsonObject o = new JsonObject();
            o.addProperty("uid", en.getKey());
            o.addProperty("name", name(en.getKey()));
            o.addProperty("count", en.getValue());
            out.add(o);
        });
        return out;
    }

    // ---------------------------------------------------------------- class SMS and class service

    /** Each class of class_ids with its remaining SMS and switch (ContactHandlers' 20/8 fields). */
    private JsonArray classmsg(Map<String, String> q) {
        JsonArray out = new JsonArray();
        for (String id : text(q, "class_ids").split(",")) {
            if (id.trim().isEmpty())
                continue;
            JsonObject cls = need("classes", "id", Long.parseLong(id.trim()));
            JsonObject o = new JsonObject();
            o.addProperty("id", num(cls, "id"));
            o.addProperty("name", str(cls, "name"));
            o.addProperty("remain_sms_count", num(cls, "remain_sms_count"));
            o.addProperty("sms_switch", cls.has("sms_switch") && cls.get("sms_switch").getAsBoolean());
            out.add(o);
        }
        return out;
    }

    /** The class's services: each service product, whether a paid order holds it for the class, and what is shown. */
    private JsonObject classService(Map<String, String> q) {
        long cls = id(q, "classid");
        JsonObject info = need("classes", "id", cls);
        JsonArray list = new JsonArray();
        for (JsonElement e : products(Map.of("product_type", "7"))) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            boolean bought = false;
            for (JsonElement o : store.table("web_orders"))
                bought |= num(o.getAsJsonObject(), "product_id") == num(p, "product_id")
                        && num(o.getAsJsonObject(), "status") == 1 && listed(str(o.getAsJsonObject(), "class_ids"), cls);
            p.addProperty("bought", bought);
            list.add(p);
        }
        JsonObject o = new JsonObject();
        o.addProperty("name", str(info, "name"));
        o.addProperty("service_note", str(info, "service_note"));
        o.add("list", list);
        return o;
    }

    private JsonObject classServiceSet(Map<String, String> q) {
        JsonObject cls = need("classes", "id", id(q, "classid"));
        cls.addProperty("service_note", text(q, "service_note"));
        return cls;
    }

    // ---------------------------------------------------------------- tutors (DeviceHandlers' device_tutors)

    private JsonObject tutor(Map<String, String> q) {
        return need("device_tutors", "id", id(q, "training_center_id"));
    }

    /**
     * The user's own listing: made by "type" (0 a tutor, 1 a centre) when there is none, its name, phone, address,
     * course plan or identity number set; each change waits for the audit again (status 0).
     */
    private JsonObject tutorSave(Map<String, String> q) {
        long uid = id(q, "uid");
        JsonObject t = store.find("device_tutors", "uid", uid);
        if (t == null) {
            t = new JsonObject();
            t.addProperty("id", store.nextId("device_tutors", "id"));
            t.addProperty("uid", uid);
            t.addProperty("type", id(q, "type"));
            t.addProperty("name", name(uid));
            store.table("device_tutors").add(t);
        }
        for (String key : new String[]{"name", "tel", "education_address", "plan", "id_card"})
            if (!text(q, key).isEmpty())
                t.addProperty(key, text(q, key));
        t.addProperty("status", 0);
        return t;
    }
}
