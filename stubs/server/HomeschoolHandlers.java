/*
 * Part of the stand-in school backend (see StubServer): the commands of the homeschool area, main 21
 * (FunctionHomeSchool.aspx: notices, homework, leave, exam grades, school activities, liveness, lesson
 * changes, read receipts and unread counts) and the timetable and course-choice commands of main 29
 * (FunctionAppraise.aspx, net.commond.Sub_Evaluation 27-33). The answers are computed from the store:
 * what the app publishes, submits, marks, approves or deletes is kept there and later lists show it.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HomeschoolHandlers {
    static final int MAIN = 21, APPRAISE = 29;
    /** Message kinds, as message_type_id: notices 2, school activities 8. */
    static final int TYPE_NOTICE = 2, TYPE_ACTIVITY = 8;
    /** Reminders of one person for one message stop at this count. */
    static final int MAX_REMINDS = 5;
    static final String NOTICES = "notice_list", HOMEWORK = "homework_list", ACTIVITIES = "activity_list",
            LEAVES = "leave_list", EXAMS = "exam_list", SCORES = "exam_scores", ACTIONS = "homeschool_actions",
            LESSONS = "timetable_lessons", HOURS = "timetable_hours", TERMS = "timetable_terms",
            SUBJECTS = "timetable_subjects", CLASSROOMS = "timetable_classrooms", CHANGES = "lesson_changes",
            TEACHER_GROUPS = "notice_teacher_groups", ARRANGES = "course_arranges", CHOICES = "course_choices";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private HomeschoolHandlers() {
    }

    static void register(StubServer server) {
        // notices (plugin_notice) and the read receipts shared with school activities
        server.on(MAIN, 7, HomeschoolHandlers::noticeList);
        server.on(MAIN, 8, HomeschoolHandlers::noticeDetail);
        server.on(MAIN, 9, HomeschoolHandlers::readStatistics);
        server.on(MAIN, 10, HomeschoolHandlers::remindReaders);
        server.on(MAIN, 11, HomeschoolHandlers::noticeModify);
        server.on(MAIN, 12, HomeschoolHandlers::noticePublish);
        server.on(MAIN, 13, HomeschoolHandlers::noticeDelete);
        server.on(MAIN, 91, HomeschoolHandlers::teacherGroups);
        server.on(MAIN, 36, HomeschoolHandlers::unreadClear);
        server.on(MAIN, 37, HomeschoolHandlers::unreadCounts);
        // homework
        server.on(MAIN, 76, HomeschoolHandlers::homeworkList);
        server.on(MAIN, 77, HomeschoolHandlers::homeworkPublish);
        server.on(MAIN, 78, HomeschoolHandlers::homeworkClasses);
        server.on(MAIN, 79, HomeschoolHandlers::homeworkDelete);
        server.on(MAIN, 80, HomeschoolHandlers::homeworkDetail);
        server.on(MAIN, 83, HomeschoolHandlers::homeworkByClass);
        server.on(MAIN, 84, HomeschoolHandlers::homeworkResults);
        server.on(MAIN, 85, HomeschoolHandlers::homeworkCommit);
        server.on(MAIN, 86, HomeschoolHandlers::homeworkRemind);
        // leave
        server.on(MAIN, 64, HomeschoolHandlers::leaveList);
        server.on(MAIN, 65, HomeschoolHandlers::leaveDetail);
        server.on(MAIN, 66, HomeschoolHandlers::leaveAudit);
        server.on(MAIN, 67, HomeschoolHandlers::leaveAddTeacher);
        server.on(MAIN, 68, HomeschoolHandlers::leaveAddStudent);
        server.on(MAIN, 69, HomeschoolHandlers::leaveDelete);
        server.on(MAIN, 70, HomeschoolHandlers::leaveChildren);
        // liveness and school activities
        server.on(MAIN, 71, HomeschoolHandlers::liveness);
        server.on(MAIN, 72, HomeschoolHandlers::activityList);
        server.on(MAIN, 73, HomeschoolHandlers::activityDetail);
        server.on(MAIN, 74, HomeschoolHandlers::activitySave);
        server.on(MAIN, 75, HomeschoolHandlers::activityDelete);
        server.on(MAIN, 82, HomeschoolHandlers::activityClear);
        // exam grades
        server.on(MAIN, 52, HomeschoolHandlers::examTeacherList);
        server.on(MAIN, 53, HomeschoolHandlers::examStatistics);
        server.on(MAIN, 54, HomeschoolHandlers::examClasses);
        server.on(MAIN, 57, HomeschoolHandlers::examParentList);
        server.on(MAIN, 59, HomeschoolHandlers::examRecord);
        server.on(MAIN, 61, HomeschoolHandlers::examSaveOrPublish);
        server.on(MAIN, 62, HomeschoolHandlers::examReaders);
        server.on(MAIN, 63, HomeschoolHandlers::examRemind);
        // lesson changes (plugin_switchclass)
        server.on(MAIN, 92, HomeschoolHandlers::changeList);
        server.on(MAIN, 93, HomeschoolHandlers::changeDetail);
        server.on(MAIN, 95, HomeschoolHandlers::changeAdd);
        server.on(MAIN, 96, HomeschoolHandlers::changeDelete);
        server.on(MAIN, 97, HomeschoolHandlers::changeAudit);
        server.on(MAIN, 98, HomeschoolHandlers::changeDates);
        server.on(MAIN, 99, HomeschoolHandlers::changeTeachers);
        server.on(MAIN, 100, HomeschoolHandlers::changeTimetable);
        server.on(MAIN, 101, HomeschoolHandlers::changeSubjects);
        server.on(MAIN, 102, HomeschoolHandlers::changeClasses);
        server.on(MAIN, 103, HomeschoolHandlers::changeClassrooms);
        // timetable and course choice (plugin_timetable)
        server.on(APPRAISE, 27, HomeschoolHandlers::chooseList);
        server.on(APPRAISE, 28, HomeschoolHandlers::chooseDetail);
        server.on(APPRAISE, 29, HomeschoolHandlers::chooseSave);
        server.on(APPRAISE, 30, HomeschoolHandlers::myTimetable);
        server.on(APPRAISE, 31, HomeschoolHandlers::timetableFilter);
        server.on(APPRAISE, 32, HomeschoolHandlers::timetableQuery);
        server.on(APPRAISE, 33, HomeschoolHandlers::chooseFinish);
    }

    // ---------------------------------------------------------------------------------------------
    // Small helpers over the store's JSON

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** A time the app sends ("yyyy-MM-dd HH:mm" or with seconds) in the stored form; empty is now. */
    static String normTime(String t) {
        t = t == null ? "" : t.trim().replace('T', ' ');
        if (t.isEmpty())
            return now();
        if (t.length() == 10)
            return t + " 00:00:00";
        if (t.length() == 16)
            return t + ":00";
        return t.length() > 19 ? t.substring(0, 19) : t;
    }

    static LocalDateTime parse(String t) {
        try {
            return LocalDateTime.parse(normTime(t), TIME);
        } catch (RuntimeException bad) {
            return LocalDateTime.now();
        }
    }

    static long millis(String t) {
        return parse(t).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static boolean due(String t) {
        return !parse(t).isAfter(LocalDateTime.now());
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long n(JsonObject o, String key) {
        JsonElement e = o.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsLong();
        } catch (RuntimeException notNumber) {
            return 0;
        }
    }

    /** "3,7" as a list of numbers; blanks and non-numbers are left out. */
    static List<Long> ids(String csv) {
        List<Long> out = new ArrayList<>();
        for (String part : (csv == null ? "" : csv).split(","))
            try {
                if (!part.trim().isEmpty())
                    out.add(Long.parseLong(part.trim()));
            } catch (NumberFormatException ignored) {
            }
        return out;
    }

    static JsonArray array(List<Long> values) {
        JsonArray a = new JsonArray();
        for (long v : values)
            a.add(v);
        return a;
    }

    static List<Long> longs(JsonObject o, String key) {
        List<Long> out = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray())
            for (JsonElement e : o.getAsJsonArray(key))
                out.add(e.getAsLong());
        return out;
    }

    static String join(List<?> values) {
        StringBuilder b = new StringBuilder();
        for (Object v : values)
            b.append(b.length() == 0 ? "" : ",").append(v);
        return b.toString();
    }

    static boolean contains(JsonObject o, String key, long value) {
        return longs(o, key).contains(value);
    }

    static void addTo(JsonObject o, String key, long value) {
        if (!o.has(key) || !o.get(key).isJsonArray())
            o.add(key, new JsonArray());
        if (!contains(o, key, value))
            o.getAsJsonArray(key).add(value);
    }

    static List<JsonObject> rows(StubServer.Request r, String table) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : r.store.table(table))
            out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject result(int res, String key, String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("res", res);
        o.addProperty(key, reason);
        return o;
    }

    /** A number of the request's context, else of the packet (TcpClient puts class_id, uid_child there). */
    static long req(StubServer.Request r, String name) {
        long v = r.number(name, Long.MIN_VALUE);
        if (v != Long.MIN_VALUE)
            return v;
        JsonElement e = r.packet.get(name);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsLong();
        } catch (RuntimeException notNumber) {
            return 0;
        }
    }

    static long uid(StubServer.Request r) throws StubServer.Refusal {
        return r.user().get("uid").getAsLong();
    }

    static String name(StubServer.Request r, long uid) {
        JsonObject u = r.store.user(uid);
        return u == null ? "" : s(u, "real_name");
    }

    static List<JsonObject> identities(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        if (user != null && user.has("identities"))
            for (JsonElement e : user.getAsJsonArray("identities"))
                out.add(e.getAsJsonObject());
        return out;
    }

    static boolean teacherType(long userType) {
        return userType == 0 || userType == 4;
    }

    /** The classes the user teaches. */
    static List<Long> teacherClasses(JsonObject user) {
        List<Long> out = new ArrayList<>();
        for (JsonObject id : identities(user))
            if (teacherType(n(id, "user_type")) && !out.contains(n(id, "class_id")))
                out.add(n(id, "class_id"));
        return out;
    }

    static boolean isTeacher(JsonObject user) {
        return !teacherClasses(user).isEmpty();
    }

    /** The users holding an identity of the class with the given user type (4 takes 0 too). */
    static List<JsonObject> members(StubServer.Request r, long classId, int userType) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : rows(r, "users"))
            for (JsonObject id : identities(u))
                if (n(id, "class_id") == classId && (n(id, "user_type") == userType
                        || userType == 4 && teacherType(n(id, "user_type")))) {
                    out.add(u);
                    break;
                }
        return out;
    }

    static List<JsonObject> parentsOf(StubServer.Request r, long child) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : rows(r, "users"))
            for (JsonObject id : identities(u))
                if (n(id, "user_type") == 1 && n(id, "uid_child") == child) {
                    out.add(u);
                    break;
                }
        return out;
    }

    /** The class of a student, from the student's identity. */
    static long classOf(StubServer.Request r, long student) {
        for (JsonObject id : identities(r.store.user(student)))
            if (n(id, "user_type") == 2)
                return n(id, "class_id");
        return 0;
    }

    /** The children a parent (or a student, as itself) may act for in a class (0: any class). */
    static List<Long> children(StubServer.Request r, JsonObject user, long classId) {
        List<Long> out = new ArrayList<>();
        for (JsonObject id : identities(user)) {
            if (classId != 0 && n(id, "class_id") != classId)
                continue;
            long child = n(id, "user_type") == 2 ? n(user, "uid") : n(id, "user_type") == 1 ? n(id, "uid_child") : 0;
            if (child != 0 && !out.contains(child))
                out.add(child);
        }
        return out;
    }

    static JsonObject cls(StubServer.Request r, long classId) {
        return r.store.find("classes", "id", classId);
    }

    static String className(StubServer.Request r, long classId) {
        JsonObject c = cls(r, classId);
        return c == null ? "" : s(c, "name");
    }

    static String gradeName(StubServer.Request r, long gradeId) {
        JsonObject g = r.store.find("grades", "id", gradeId);
        return g == null ? "" : s(g, "name");
    }

    static List<Long> allClasses(StubServer.Request r) {
        List<Long> out = new ArrayList<>();
        for (JsonObject c : rows(r, "classes"))
            out.add(n(c, "id"));
        return out;
    }

    /** Classes grouped by grade as the class pickers read them: grade_id, grade_name, class_list. */
    static JsonArray gradeList(StubServer.Request r, List<Long> classIds) {
        Map<Long, JsonObject> grades = new LinkedHashMap<>();
        for (long classId : classIds) {
            JsonObject c = cls(r, classId);
            if (c == null)
                continue;
            long gradeId = n(c, "grade_id");
            JsonObject g = grades.get(gradeId);
            if (g == null) {
                g = new JsonObject();
                g.addProperty("grade_id", gradeId);
                g.addProperty("grade_name", gradeName(r, gradeId));
                g.add("class_list", new JsonArray());
                grades.put(gradeId, g);
            }
            JsonObject item = new JsonObject();
            item.addProperty("class_id", classId);
            item.addProperty("class_name", s(c, "name"));
            g.getAsJsonArray("class_list").add(item);
        }
        JsonArray out = new JsonArray();
        grades.values().forEach(out::add);
        return out;
    }

    /** One step of a user's use of the app, counted by the liveness ranking. */
    static void act(StubServer.Request r, long uid, long classId, String kind) {
        JsonObject a = new JsonObject();
        a.addProperty("uid", uid);
        a.addProperty("class_id", classId);
        a.addProperty("kind", kind);
        a.addProperty("time", now());
        r.store.table(ACTIONS).add(a);
    }

    /** Takes one page of rows whose key is below the cursor (0: from the start), rows sorted by key descending. */
    static List<JsonObject> pageBelow(List<JsonObject> rows, String key, long cursor, long size) {
        rows.sort(Comparator.comparingLong((JsonObject o) -> n(o, key)).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows)
            if ((cursor <= 0 || n(o, key) < cursor) && (size <= 0 || out.size() < size))
                out.add(o);
        return out;
    }

    // ---------------------------------------------------------------------------------------------
    // Messages sent to classes (notices, school activities): who gets them, who sees them

    /** One id space for notices, homework and activities, so a mes_send_id names one message. */
    static long nextMessageId(StubServer.Request r) {
        long max = 0;
        for (String t : new String[]{NOTICES, ACTIVITIES})
            max = Math.max(max, r.store.nextId(t, "id") - 1);
        return Math.max(max, r.store.nextId(HOMEWORK, "mes_send_id") - 1) + 1;
    }

    static JsonObject message(StubServer.Request r, long id) {
        JsonObject m = r.store.find(NOTICES, "id", id);
        return m != null ? m : r.store.find(ACTIVITIES, "id", id);
    }

    /**
     * The receivers of a message: {uid, uid_child, get_type, class_id}, parents (get_type 1) of the students
     * of the target classes when string_sender names "genearch", the classes' teachers (4) when it names
     * "teacher", and the people picked one by one (receive_uid; a student's parents for a student).
     */
    static List<JsonObject> receivers(StubServer.Request r, JsonObject msg) {
        List<Long> classes = longs(msg, "class_ids");
        if (classes.isEmpty())
            classes = allClasses(r);
        String senders = s(msg, "string_sender");
        long sender = n(msg, "uid_send");
        List<JsonObject> out = new ArrayList<>();
        for (long classId : classes) {
            if (senders.contains("genearch"))
                for (JsonObject student : members(r, classId, 2))
                    for (JsonObject parent : parentsOf(r, n(student, "uid")))
                        addReceiver(out, n(parent, "uid"), n(student, "uid"), 1, classId, sender);
            if (senders.contains("teacher"))
                for (JsonObject teacher : members(r, classId, 4))
                    addReceiver(out, n(teacher, "uid"), 0, 4, classId, sender);
        }
        for (long picked : ids(s(msg, "receive_uid"))) {
            long classId = classOf(r, picked);
            if (classId != 0) {
                for (JsonObject parent : parentsOf(r, picked))
                    addReceiver(out, n(parent, "uid"), picked, 1, classId, sender);
            } else if (r.store.user(picked) != null) {
                List<Long> taught = teacherClasses(r.store.user(picked));
                addReceiver(out, picked, 0, 4, taught.isEmpty() ? 0 : taught.get(0), sender);
            }
        }
        return out;
    }

    private static void addReceiver(List<JsonObject> out, long uid, long child, int type, long classId, long sender) {
        if (uid == sender)
            return;
        for (JsonObject o : out)
            if (n(o, "uid") == uid && n(o, "uid_child") == child)
                return;
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("uid_child", child);
        o.addProperty("get_type", type);
        o.addProperty("class_id", classId);
        out.add(o);
    }

    /** Whether the identity (user, its class and child) sees the message in its lists. */
    static boolean sees(StubServer.Request r, JsonObject msg, long uid, long classId, long child) {
        if (contains(msg, "deleted", uid))
            return false;
        if (n(msg, "uid_send") == uid)
            return true;
        if (!due(s(msg, "plan_time")))
            return false;
        for (JsonObject rec : receivers(r, msg))
            if (n(rec, "uid") == uid && (child == 0 || n(rec, "uid_child") == 0 || n(rec, "uid_child") == child))
                return true;
        // students see what is sent to the parents of their class
        List<Long> classes = longs(msg, "class_ids");
        return child == uid && s(msg, "string_sender").contains("genearch")
                && (classes.isEmpty() || classes.contains(classOf(r, uid)));
    }

    static boolean read(JsonObject msg, long uid) {
        return n(msg, "uid_send") == uid || contains(msg, "reads", uid);
    }

    static int reminds(JsonObject msg, long uid) {
        return msg.has("reminds") && msg.getAsJsonObject("reminds").has(String.valueOf(uid))
                ? msg.getAsJsonObject("reminds").get(String.valueOf(uid)).getAsInt() : 0;
    }

    /** The sent/unsent state the detail screens read: 0 not yet sent (the sender may still modify), 1 sent. */
    static int sentStatus(JsonObject msg) {
        return due(s(msg, "plan_time")) ? 1 : 0;
    }

    /** The target fields a notice or activity form sends, kept on the message. */
    static void targets(StubServer.Request r, JsonObject msg) {
        msg.add("class_ids", array(ids(r.text("class_ids"))));
        msg.addProperty("group_ids", r.text("group_ids"));
        msg.addProperty("receive_uid", r.text("receive_uid"));
        String senders = r.text("string_sender");
        msg.addProperty("string_sender", senders.isEmpty() && r.text("receive_uid").isEmpty() ? "genearch,teacher" : senders);
        msg.addProperty("mes", "true".equals(r.text("mes")) || "1".equals(r.text("mes")) ? 1 : 0);
        msg.addProperty("mes_pic", picUrls(r, "upload_mes_img/" + r.store.school().get("id").getAsLong() + "/"));
        // is_now 1 sends at once: the phone's clock may differ from the server's
        msg.addProperty("plan_time", r.number("is_now", 0) == 1 ? now() : normTime(r.text("plan_time")));
    }

    /** The pictures a form sends (comma-joined, each as the upload named it) as the addresses they are kept at in the
     * object store's {@code folder}, the form the screens show them from. */
    static String picUrls(StubServer.Request r, String folder) {
        List<String> urls = new ArrayList<>();
        for (String p : r.text("mes_pic").split(","))
            if (!p.trim().isEmpty())
                urls.add(MediaHandlers.ossUrl(folder, p.trim()));
        return String.join(",", urls);
    }

    static String classNames(StubServer.Request r, JsonObject msg) {
        List<String> names = new ArrayList<>();
        for (long id : longs(msg, "class_ids"))
            names.add(className(r, id));
        return join(names);
    }

    /** The receivers' names: 家长 and 老师 for -1 and -2, else the name of the school's teacher group of that id. */
    static String groupNames(StubServer.Request r, JsonObject msg) {
        List<String> names = new ArrayList<>();
        for (long id : ids(s(msg, "group_ids"))) {
            JsonObject group = id < 0 ? null : r.store.find("contact_teacher_groups", "teacher_group_id", id);
            if (id == -1 || id == -2)
                names.add(id == -1 ? "家长" : "老师");
            else if (group != null)
                names.add(s(group, "name"));
        }
        if (names.isEmpty()) {
            if (s(msg, "string_sender").contains("genearch"))
                names.add("家长");
            if (s(msg, "string_sender").contains("teacher"))
                names.add("老师");
        }
        return join(names);
    }

    // ---------------------------------------------------------------------------------------------
    // Notices: 21/7 list, 21/8 detail, 21/11 modify, 21/12 publish, 21/13 delete, 21/91 teacher groups

    /** The notices the identity sees, newest first, searched by "txt" in title and text, one page of "pagesize". */
    static Object noticeList(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long uid = n(user, "uid"), classId = req(r, "class_id"), child = identityChild(r, user);
        String txt = r.text("txt");
        List<JsonObject> seen = new ArrayList<>();
        for (JsonObject m : rows(r, NOTICES))
            if (sees(r, m, uid, classId, child)
                    && (txt.isEmpty() || s(m, "title").contains(txt) || s(m, "context").contains(txt)))
                seen.add(m);
        seen.sort(Comparator.comparing((JsonObject m) -> s(m, "plan_time")).thenComparingLong(m -> n(m, "id")).reversed());
        long size = Math.max(1, r.number("pagesize", 10)), page = Math.max(1, r.number("pageindex", 1));
        JsonArray list = new JsonArray();
        int unread = 0;
        for (int i = 0; i < seen.size(); i++) {
            JsonObject m = seen.get(i);
            if (!read(m, uid))
                unread++;
            if (i < (page - 1) * size || i >= page * size)
                continue;
            list.add(noticeRow(r, m, uid, i + 1));
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        reply.addProperty("count", seen.size());
        reply.addProperty("has_unread", unread > 0 ? 1 : 0);
        reply.addProperty("can_publish", teacherType(r.number("user_type", 0)) && isTeacher(user) ? 1 : 0);
        reply.addProperty("class_name", className(r, classId));
        reply.addProperty("can_send_sms", false);
        return reply;
    }

    /** The child of the identity the request names: its uid_child, or the student itself. */
    static long identityChild(StubServer.Request r, JsonObject user) {
        long child = req(r, "uid_child");
        if (child == 0 && r.number("user_type", -1) == 2)
            child = n(user, "uid");
        if (child == 0 && !teacherType(r.number("user_type", 4))) {
            List<Long> kids = children(r, user, req(r, "class_id"));
            child = kids.isEmpty() ? 0 : kids.get(0);
        }
        return child;
    }

    static JsonObject noticeRow(StubServer.Request r, JsonObject m, long uid, int row) {
        JsonObject o = new JsonObject();
        o.addProperty("_row", row);
        o.addProperty("id", n(m, "id"));
        o.addProperty("mes_send_id", n(m, "id"));
        o.addProperty("real_send_id", n(m, "id"));
        o.addProperty("res", 1);
        o.addProperty("title", s(m, "title"));
        o.addProperty("context", s(m, "context"));
        o.addProperty("uid_send", n(m, "uid_send"));
        o.addProperty("uid_send_name", name(r, n(m, "uid_send")));
        o.addProperty("status", read(m, uid) ? 1 : 0);
        o.addProperty("mes_status", 1);
        o.addProperty("has_att", 0);
        o.addProperty("att_count", 0);
        o.addProperty("school_id", r.store.school().get("id").getAsLong());
        o.addProperty("message_type_id", TYPE_NOTICE);
        o.addProperty("message_type_name", n(m, "uid_send") == uid ? "send" : "get");
        o.addProperty("class_ids", join(longs(m, "class_ids")));
        o.addProperty("mes_pic", s(m, "mes_pic"));
        o.addProperty("mes", n(m, "mes"));
        o.addProperty("get_date", s(m, "plan_time"));
        return o;
    }

    /** A notice's detail (res 0), marking it read; res 4 when it is gone or deleted for this user. */
    static Object noticeDetail(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long uid = n(user, "uid");
        JsonObject m = r.store.find(NOTICES, "id", r.number("id", 0));
        if (m == null || !sees(r, m, uid, req(r, "class_id"), identityChild(r, user)))
            return result(4, "reason", "消息已删除");
        if (!read(m, uid)) {
            addTo(m, "reads", uid);
            act(r, uid, req(r, "class_id"), "read");
        }
        JsonObject o = new JsonObject();
        o.addProperty("res", 0);
        o.addProperty("id", n(m, "id"));
        o.addProperty("title", s(m, "title"));
        o.addProperty("context", s(m, "context"));
        o.addProperty("get_date", s(m, "plan_time"));
        o.addProperty("status", sentStatus(m));
        o.addProperty("mes_pic", s(m, "mes_pic"));
        o.addProperty("publisher", s(m, "modify_group_name").isEmpty() ? name(r, n(m, "uid_send")) : s(m, "modify_group_name"));
        o.addProperty("message_type_id", TYPE_NOTICE);
        o.addProperty("school_id", r.store.school().get("id").getAsLong());
        o.addProperty("school_name", r.store.school().get("name").getAsString());
        o.addProperty("class_ids", join(longs(m, "class_ids")));
        o.addProperty("class_names", classNames(r, m));
        o.addProperty("group_ids", s(m, "group_ids"));
        o.addProperty("group_names", groupNames(r, m));
        o.addProperty("group_count", ids(s(m, "group_ids")).size());
        o.addProperty("receive_uid", s(m, "receive_uid"));
        o.addProperty("mes", n(m, "mes"));
        o.addProperty("object_type", 0);
        o.addProperty("uid_send", n(m, "uid_send"));
        o.addProperty("attachments", "");
        o.addProperty("teacher_group_id", n(m, "teacher_group_id"));
        o.addProperty("modify_group_name", s(m, "modify_group_name"));
        o.addProperty("share_title", s(m, "title"));
        o.addProperty("share_content", s(m, "context"));
        o.addProperty("share_url", "");
        return o;
    }

    static Object noticePublish(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        if (!isTeacher(user))
            return result(0, "reason", "没有发布通知的权限");
        JsonObject m = new JsonObject();
        m.addProperty("id", nextMessageId(r));
        m.addProperty("uid_send", n(user, "uid"));
        m.addProperty("message_type_id", TYPE_NOTICE);
        noticeFields(r, m);
        r.store.table(NOTICES).add(m);
        act(r, n(user, "uid"), req(r, "class_id"), "notice");
        return result(1, "reason", due(s(m, "plan_time")) ? "发布成功" : "已定时发布");
    }

    /** Edits the sender's own notice (id), with the same fields as a new one. */
    static Object noticeModify(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject m = r.store.find(NOTICES, "id", r.number("id", 0));
        if (m == null)
            return result(0, "reason", "通知不存在");
        if (n(m, "uid_send") != uid)
            return result(0, "reason", "只能修改自己发布的通知");
        noticeFields(r, m);
        return result(1, "reason", "修改成功");
    }

    private static void noticeFields(StubServer.Request r, JsonObject m) {
        m.addProperty("title", r.text("title"));
        m.addProperty("context", r.text("context"));
        m.addProperty("teacher_group_id", r.number("teacher_group_id", 0));
        m.addProperty("modify_group_name", r.text("modify_group_name"));
        targets(r, m);
    }

    /** Deletes the notices "ids" from the user's list; empty ids clears the whole list. res 1. */
    static Object noticeDelete(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long uid = n(user, "uid");
        List<Long> ids = ids(r.text("ids"));
        for (JsonObject m : rows(r, NOTICES))
            if (ids.isEmpty() ? sees(r, m, uid, req(r, "class_id"), identityChild(r, user)) : ids.contains(n(m, "id")))
                addTo(m, "deleted", uid);
        return result(1, "reason", "删除成功");
    }

    /** The school's teacher groups that may sign a notice. */
    static Object teacherGroups(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonArray list = new JsonArray();
        for (JsonObject g : rows(r, TEACHER_GROUPS)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", n(g, "id"));
            o.addProperty("name", s(g, "name"));
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    // ---------------------------------------------------------------------------------------------
    // Read receipts of notices and activities: 21/9 statistics, 21/10 remind

    /**
     * Who read a message (mes_send_id): parents in genearch_list (of one class, paged by index/size, when
     * class_id is set), teachers in teacher_list, the counts, and per grade and class the parents' counts
     * (parent_list, type 0).
     */
    static Object readStatistics(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        long id = r.number("mes_send_id", 0), classId = r.number("class_id", 0);
        JsonObject m = message(r, id);
        if (m == null)
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "消息不存在");
        JsonArray parents = new JsonArray(), teachers = new JsonArray();
        int gRead = 0, gCount = 0, tRead = 0, tCount = 0;
        Map<Long, int[]> perClass = new LinkedHashMap<>();
        for (JsonObject rec : receivers(r, m)) {
            long who = n(rec, "uid");
            boolean isRead = read(m, who);
            JsonObject row = new JsonObject();
            row.addProperty("uid_get", who);
            row.addProperty("uid_child", n(rec, "uid_child"));
            row.addProperty("get_type", n(rec, "get_type"));
            row.addProperty("real_name", name(r, who));
            row.addProperty("child_real_name", name(r, n(rec, "uid_child")));
            row.addProperty("class_ids", String.valueOf(n(rec, "class_id")));
            row.addProperty("status", isRead ? 1 : 0);
            row.addProperty("cou", reminds(m, who));
            row.addProperty("mes_send_id", id);
            row.addProperty("message_type_id", n(m, "message_type_id"));
            row.addProperty("mes_get_id", 0);
            row.addProperty("school_id", r.store.school().get("id").getAsLong());
            if (n(rec, "get_type") == 1) {
                int[] c = perClass.computeIfAbsent(n(rec, "class_id"), k -> new int[2]);
                c[0]++;
                c[1] += isRead ? 1 : 0;
                if (classId != 0 && n(rec, "class_id") != classId)
                    continue;
                gCount++;
                gRead += isRead ? 1 : 0;
                parents.add(row);
            } else if (classId == 0) {
                tCount++;
                tRead += isRead ? 1 : 0;
                teachers.add(row);
            }
        }
        long size = r.number("size", 0), index = Math.max(1, r.number("index", 1));
        if (size > 0) {
            JsonArray page = new JsonArray();
            for (int i = (int) ((index - 1) * size); i < parents.size() && i < index * size; i++)
                page.add(parents.get(i));
            parents = page;
        }
        Map<Long, JsonObject> grades = new LinkedHashMap<>();
        for (Map.Entry<Long, int[]> e : perClass.entrySet()) {
            JsonObject c = cls(r, e.getKey());
            long gradeId = c == null ? 0 : n(c, "grade_id");
            JsonObject g = grades.computeIfAbsent(gradeId, k -> {
                JsonObject o = new JsonObject();
                o.addProperty("grade_name", gradeName(r, k));
                o.add("list", new JsonArray());
                return o;
            });
            JsonObject item = new JsonObject();
            item.addProperty("class_id", e.getKey());
            item.addProperty("class_name", c == null ? "" : s(c, "name"));
            item.addProperty("remark", c == null ? "" : s(c, "remark"));
            item.addProperty("count", e.getValue()[0]);
            item.addProperty("read", e.getValue()[1]);
            item.addProperty("noread", e.getValue()[0] - e.getValue()[1]);
            g.getAsJsonArray("list").add(item);
        }
        JsonArray parentList = new JsonArray();
        grades.values().forEach(parentList::add);
        JsonObject reply = new JsonObject();
        reply.addProperty("type", 0);
        reply.add("parent_list", parentList);
        reply.add("genearch_list", parents);
        reply.add("teacher_list", teachers);
        reply.addProperty("g_count", gCount);
        reply.addProperty("g_read", gRead);
        reply.addProperty("g_noread", gCount - gRead);
        reply.addProperty("t_count", tCount);
        reply.addProperty("t_read", tRead);
        reply.addProperty("t_noread", tCount - tRead);
        return reply;
    }

    /**
     * Reminds one receiver (uid) of a message, or all who have not read it (uid 0): res 1 sent, 2 when the
     * reminders of that person reached the limit; "status" is the person's read state.
     */
    static Object remindReaders(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonObject m = message(r, r.number("mes_send_id", 0));
        if (m == null)
            return result(0, "reason", "消息不存在");
        long who = r.number("uid", 0);
        if (!m.has("reminds"))
            m.add("reminds", new JsonObject());
        int sent = 0, full = 0;
        for (JsonObject rec : receivers(r, m)) {
            long u = n(rec, "uid");
            if (who != 0 ? u != who : read(m, u))
                continue;
            if (reminds(m, u) >= MAX_REMINDS) {
                full++;
                continue;
            }
            m.getAsJsonObject("reminds").addProperty(String.valueOf(u), reminds(m, u) + 1);
            sent++;
        }
        JsonObject reply = result(sent > 0 || full == 0 ? 1 : 2, "reason", sent > 0 || full == 0 ? "提醒成功" : "提醒次数已达上限");
        reply.addProperty("status", who != 0 && read(m, who) ? 1 : 0);
        return reply;
    }

    // ---------------------------------------------------------------------------------------------
    // Unread counts of the banners: 21/37 counts, 21/36 mark read (module 1 homeschool, 2 attendance, 3 notices)

    static Object unreadCounts(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long uid = n(user, "uid"), classId = req(r, "class_id"), child = identityChild(r, user);
        JsonObject reply = new JsonObject();
        reply.addProperty("daily", AttendanceHandlers.unread(r.store, uid, child, 1).size());
        reply.addProperty("room", AttendanceHandlers.unread(r.store, uid, child, 2).size());
        reply.addProperty("manual", AttendanceHandlers.unread(r.store, uid, child, 0).size());
        reply.addProperty("notice", unreadMessages(r, NOTICES, uid, classId, child).size());
        reply.addProperty("active", unreadMessages(r, ACTIVITIES, uid, classId, child).size());
        reply.addProperty("homework", unreadHomework(r, uid, child).size());
        int exams = 0;
        for (long c : children(r, user, classId))
            for (JsonObject e : rows(r, EXAMS))
                if (n(e, "result_published") == 1 && contains(e, "class_ids", classOf(r, c)) && !contains(e, "reads", uid))
                    exams++;
        reply.addProperty("exam", exams);
        int today = 0;
        if (isTeacher(user))
            for (JsonObject l : rows(r, LEAVES))
                if (n(l, "status") == 0 && teacherClasses(user).contains(n(l, "class_id")))
                    today++;
        reply.addProperty("todayleave", today);
        return reply;
    }

    static List<JsonObject> unreadMessages(StubServer.Request r, String table, long uid, long classId, long child) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : rows(r, table))
            if (!read(m, uid) && sees(r, m, uid, classId, child))
                out.add(m);
        return out;
    }

    static List<JsonObject> unreadHomework(StubServer.Request r, long uid, long child) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject h : rows(r, HOMEWORK))
            if (due(s(h, "publish_date")))
                for (JsonObject rc : receipts(h))
                    if (n(rc, "uid_child") == child && child != 0 && !contains(rc, "reads", uid) && !contains(rc, "deleted", uid))
                        out.add(rc);
        return out;
    }

    static Object unreadClear(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long uid = n(user, "uid"), classId = req(r, "class_id"), child = identityChild(r, user);
        long module = r.number("module_id", 0);
        if (module == 2)
            AttendanceHandlers.markAllViewed(r.store, uid, child);
        if (module == 3 || module == 1)
            for (JsonObject m : unreadMessages(r, NOTICES, uid, classId, child))
                addTo(m, "reads", uid);
        if (module == 1) {
            for (JsonObject m : unreadMessages(r, ACTIVITIES, uid, classId, child))
                addTo(m, "reads", uid);
            for (JsonObject rc : unreadHomework(r, uid, child))
                addTo(rc, "reads", uid);
            for (JsonObject e : rows(r, EXAMS))
                addTo(e, "reads", uid);
        }
        return result(1, "reason", "");
    }

    // ---------------------------------------------------------------------------------------------
    // Homework: 21/76 list, 77 publish, 78 classes, 79 delete, 80 detail, 83 per class, 84 results,
    // 85 submit / mark, 86 remind. A homework keeps one receipt (mes_get_id) per student of its classes.

    static List<JsonObject> receipts(JsonObject h) {
        List<JsonObject> out = new ArrayList<>();
        if (h.has("receipts"))
            for (JsonElement e : h.getAsJsonArray("receipts"))
                out.add(e.getAsJsonObject());
        return out;
    }

    static long nextReceiptId(StubServer.Request r) {
        long max = 0;
        for (JsonObject h : rows(r, HOMEWORK))
            for (JsonObject rc : receipts(h))
                max = Math.max(max, n(rc, "mes_get_id"));
        return max + 1;
    }

    /** The homework and receipt of mes_get_id. */
    static JsonObject[] receipt(StubServer.Request r, long mesGetId) {
        for (JsonObject h : rows(r, HOMEWORK))
            for (JsonObject rc : receipts(h))
                if (n(rc, "mes_get_id") == mesGetId)
                    return new JsonObject[]{h, rc};
        return null;
    }

    /** The state badge of a receipt: 3 to submit, 4 submitted, 5 marked, 0 none (no submission asked). */
    static int receiptStatus(JsonObject h, JsonObject rc) {
        if (n(h, "need_commit") != 1)
            return 0;
        return n(rc, "marked") == 1 ? 5 : n(rc, "submitted") == 1 ? 4 : 3;
    }

    /**
     * A teacher's homework (sent by them; mes_status 1 while it waits for its publish date) or a parent's /
     * student's received homework with its state, filtered by class_ids and date, paged by order_id.
     */
    static Object homeworkList(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long uid = n(user, "uid");
        boolean teacher = teacherType(r.number("user_type", 0)) && isTeacher(user);
        List<Long> classFilter = ids(r.text("class_ids"));
        String date = r.text("date");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject h : rows(r, HOMEWORK)) {
            if (!date.isEmpty() && !s(h, "publish_date").startsWith(date))
                continue;
            if (!classFilter.isEmpty() && longs(h, "class_ids").stream().noneMatch(classFilter::contains))
                continue;
            if (teacher) {
                if (n(h, "uid_send") == uid && !contains(h, "deleted", uid))
                    rows.add(homeworkRow(r, h, null, due(s(h, "publish_date")) ? 0 : 1, n(h, "mes_send_id")));
            } else if (due(s(h, "publish_date"))) {
                long child = identityChild(r, user);
                for (JsonObject rc : receipts(h))
                    if (n(rc, "uid_child") == child && !contains(rc, "deleted", uid))
                        rows.add(homeworkRow(r, h, rc, receiptStatus(h, rc), n(rc, "mes_get_id")));
            }
        }
        JsonArray list = new JsonArray();
        pageBelow(rows, "order_id", r.number("last_id", 0), r.number("page_size", 20)).forEach(list::add);
        JsonObject reply = new JsonObject();
        reply.addProperty("res", 1);
        reply.addProperty("reason", "");
        reply.addProperty("can_publish", teacher ? 1 : 0);
        reply.addProperty("can_send_sms", false);
        reply.addProperty("net_homework_url", "");
        reply.addProperty("practice_camp_url", "");
        reply.add("list", list);
        return reply;
    }

    static JsonObject homeworkRow(StubServer.Request r, JsonObject h, JsonObject rc, int status, long orderId) {
        JsonObject o = new JsonObject();
        o.addProperty("res", 1);
        o.addProperty("order_id", orderId);
        o.addProperty("mes_send_id", n(h, "mes_send_id"));
        o.addProperty("mes_get_id", rc == null ? 0 : n(rc, "mes_get_id"));
        o.addProperty("title", s(h, "title"));
        o.addProperty("content", s(h, "content"));
        o.addProperty("get_date", s(h, "publish_date"));
        o.addProperty("uid_send", n(h, "uid_send"));
        o.addProperty("uid_send_name", name(r, n(h, "uid_send")));
        o.addProperty("mes_status", status);
        o.addProperty("mes_pic", s(h, "mes_pic"));
        o.addProperty("suffix", "");
        o.addProperty("need_commit", n(h, "need_commit"));
        return o;
    }

    /** Publishes a homework to the classes of class_ids (mes_send_id 0), or edits the sender's own one. */
    static Object homeworkPublish(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long uid = n(user, "uid");
        if (!isTeacher(user))
            return result(0, "reason", "没有发布作业的权限");
        List<Long> classes = ids(r.text("class_ids"));
        if (classes.isEmpty())
            return result(0, "reason", "请选择班级");
        JsonObject h;
        long id = r.number("mes_send_id", 0);
        if (id == 0) {
            h = new JsonObject();
            h.addProperty("mes_send_id", nextMessageId(r));
            h.addProperty("uid_send", uid);
            h.add("receipts", new JsonArray());
            r.store.table(HOMEWORK).add(h);
        } else {
            h = r.store.find(HOMEWORK, "mes_send_id", id);
            if (h == null || n(h, "uid_send") != uid)
                return result(0, "reason", "只能修改自己发布的作业");
        }
        h.addProperty("title", r.text("title"));
        h.addProperty("content", r.text("content"));
        h.addProperty("mes_pic", picUrls(r, "upload_mes_img/" + r.store.school().get("id").getAsLong() + "/"));
        h.addProperty("publish_date", normTime(r.text("publish_date")));
        h.addProperty("mes", r.number("mes", 0));
        h.addProperty("need_commit", r.number("need_commit", 0));
        h.add("class_ids", array(classes));
        // receipts follow the classes: those of dropped classes go, students of new classes get one
        JsonArray kept = new JsonArray();
        for (JsonObject rc : receipts(h))
            if (classes.contains(n(rc, "class_id")))
                kept.add(rc);
        h.add("receipts", kept);
        for (long classId : classes)
            for (JsonObject student : members(r, classId, 2)) {
                boolean has = false;
                for (JsonObject rc : receipts(h))
                    has |= n(rc, "uid_child") == n(student, "uid");
                if (has)
                    continue;
                JsonObject rc = new JsonObject();
                rc.addProperty("mes_get_id", nextReceiptId(r));
                rc.addProperty("class_id", classId);
                rc.addProperty("uid_child", n(student, "uid"));
                rc.addProperty("submitted", 0);
                rc.addProperty("marked", 0);
                h.getAsJsonArray("receipts").add(rc);
            }
        act(r, uid, classes.get(0), "homework");
        return result(1, "reason", id == 0 ? "发布成功" : "修改成功");
    }

    /** The classes to pick from: the teacher's classes, or the classes of the user's identities. */
    static Object homeworkClasses(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        List<Long> classes = teacherClasses(user);
        if (classes.isEmpty())
            for (JsonObject id : identities(user))
                if (!classes.contains(n(id, "class_id")))
                    classes.add(n(id, "class_id"));
        JsonObject reply = new JsonObject();
        reply.addProperty("res", 1);
        reply.addProperty("reason", "");
        reply.add("grade_list", gradeList(r, classes));
        return reply;
    }

    /** Removes homework from the user's list: send_ids (sent) and get_ids (received); neither clears it all. */
    static Object homeworkDelete(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long uid = n(user, "uid");
        boolean clear = !r.context.has("send_ids") && !r.context.has("get_ids");
        List<Long> sendIds = ids(r.text("send_ids")), getIds = ids(r.text("get_ids"));
        for (JsonObject h : rows(r, HOMEWORK)) {
            if (n(h, "uid_send") == uid && (clear || sendIds.contains(n(h, "mes_send_id"))))
                addTo(h, "deleted", uid);
            for (JsonObject rc : receipts(h))
                if (clear ? children(r, user, 0).contains(n(rc, "uid_child")) : getIds.contains(n(rc, "mes_get_id")))
                    addTo(rc, "deleted", uid);
        }
        return result(1, "reason", "删除成功");
    }

    /**
     * A homework's detail (res 1; -1 unknown): page 0 the homework (a teacher opening a student's receipt
     * that waits for marking gets the answer), 1 the student's answer, 2 the teacher's comment. Opening
     * the homework marks the receipt read.
     */
    static Object homeworkDetail(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long uid = n(user, "uid");
        JsonObject h = null, rc = null;
        long getId = r.number("mes_get_id", 0) != 0 ? r.number("mes_get_id", 0) : r.number("mr_id", 0);
        if (getId != 0) {
            JsonObject[] found = receipt(r, getId);
            if (found != null) {
                h = found[0];
                rc = found[1];
            }
        }
        if (h == null)
            h = r.store.find(HOMEWORK, "mes_send_id",
                    r.number("mes_send_id", 0) != 0 ? r.number("mes_send_id", 0) : r.number("mr_id", 0));
        if (h == null)
            return result(-1, "reason", "作业不存在");
        if (rc == null && !isTeacher(user))
            for (JsonObject c : receipts(h))
                if (c.get("uid_child").getAsLong() == identityChild(r, user))
                    rc = c;
        long page = r.number("page", 0);
        boolean sender = n(h, "uid_send") == uid && isTeacher(user);
        if (page == 0 && sender && rc != null && n(rc, "submitted") == 1 && n(rc, "marked") == 0)
            page = 1;
        JsonObject o = new JsonObject();
        o.addProperty("res", 1);
        o.addProperty("reason", "");
        o.addProperty("mes_send_id", n(h, "mes_send_id"));
        o.addProperty("mes_get_id", rc == null ? 0 : n(rc, "mes_get_id"));
        o.addProperty("uid_send", n(h, "uid_send"));
        o.addProperty("name_send", name(r, n(h, "uid_send")));
        o.addProperty("title", s(h, "title"));
        o.addProperty("need_commit", n(h, "need_commit"));
        o.addProperty("mes", n(h, "mes"));
        o.addProperty("page", page);
        o.addProperty("is_muti_class", longs(h, "class_ids").size() > 1 ? 1 : 0);
        o.addProperty("class_ids", join(longs(h, "class_ids")));
        o.addProperty("class_names", classNames(r, h));
        o.addProperty("school_name", r.store.school().get("name").getAsString());
        o.addProperty("child_name", rc == null ? "" : name(r, n(rc, "uid_child")));
        o.addProperty("suffix", "");
        o.addProperty("share_title", s(h, "title"));
        o.addProperty("share_content", s(h, "content"));
        o.addProperty("share_url", "");
        if (rc != null && !sender)
            o.addProperty("mes_status", receiptStatus(h, rc));
        else if (rc != null)
            o.addProperty("mes_status", receiptStatus(h, rc) == 3 ? 0 : receiptStatus(h, rc));
        else
            o.addProperty("mes_status", due(s(h, "publish_date")) ? 0 : 1);
        if (page == 1) {
            o.addProperty("content", rc == null ? "" : s(rc, "content"));
            o.addProperty("mes_pic", rc == null ? "" : s(rc, "mes_pic"));
            o.addProperty("date", rc == null ? "" : s(rc, "submit_date"));
        } else if (page == 2) {
            o.addProperty("content", rc == null ? "" : s(rc, "mark_content"));
            o.addProperty("mes_pic", rc == null ? "" : s(rc, "mark_pic"));
            o.addProperty("date", rc == null ? "" : s(rc, "mark_date"));
        } else {
            o.addProperty("content", s(h, "content"));
            o.addProperty("mes_pic", s(h, "mes_pic"));
            o.addProperty("date", s(h, "publish_date"));
            if (rc != null && !sender && !contains(rc, "reads", uid)) {
                addTo(rc, "reads", uid);
                act(r, uid, n(rc, "class_id"), "read");
            }
        }
        return o;
    }

    /** A receipt has been seen when someone of the child's family opened it. */
    static boolean receiptRead(JsonObject rc) {
        return !longs(rc, "reads").isEmpty() || n(rc, "submitted") == 1;
    }

    /** A homework's classes with their head counts by grade, and the submitted / read counts. */
    static Object homeworkByClass(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonObject h = r.store.find(HOMEWORK, "mes_send_id", r.number("mes_send_id", 0));
        if (h == null)
            return result(0, "reason", "作业不存在");
        JsonObject reply = countReceipts(h, receipts(h));
        reply.addProperty("res", 1);
        reply.addProperty("reason", "");
        JsonArray grades = gradeList(r, longs(h, "class_ids"));
        for (JsonElement g : grades) {
            int total = 0;
            for (JsonElement c : g.getAsJsonObject().getAsJsonArray("class_list")) {
                int count = 0;
                for (JsonObject rc : receipts(h))
                    count += n(rc, "class_id") == n(c.getAsJsonObject(), "class_id") ? 1 : 0;
                c.getAsJsonObject().addProperty("count", count);
                total += count;
            }
            g.getAsJsonObject().addProperty("count", total);
        }
        reply.add("grade_list", grades);
        return reply;
    }

    static JsonObject countReceipts(JsonObject h, List<JsonObject> list) {
        int did = 0, marked = 0;
        boolean commit = n(h, "need_commit") == 1;
        for (JsonObject rc : list) {
            did += (commit ? n(rc, "submitted") == 1 : receiptRead(rc)) ? 1 : 0;
            marked += n(rc, "marked") == 1 ? 1 : 0;
        }
        JsonObject o = new JsonObject();
        o.addProperty("need_commit", n(h, "need_commit"));
        o.addProperty("all", list.size());
        o.addProperty("did", did);
        o.addProperty("didnot", list.size() - did);
        o.addProperty("marked", marked);
        return o;
    }

    /**
     * The students of a homework (one class, or all with class_id 0) with their state: rows matching the
     * order_type (0 not yet marked, 1 not submitted, 2 marked) first, paged by order_id (the row's place).
     */
    static Object homeworkResults(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonObject h = r.store.find(HOMEWORK, "mes_send_id", r.number("mes_send_id", 0));
        if (h == null)
            return result(0, "reason", "作业不存在");
        long classId = r.number("class_id", 0), orderType = r.number("order_type", 0);
        boolean commit = n(h, "need_commit") == 1;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject rc : receipts(h))
            if (classId == 0 || n(rc, "class_id") == classId)
                list.add(rc);
        JsonObject reply = countReceipts(h, list);
        list.sort(Comparator.comparingInt(rc -> {
            boolean first = orderType == 1 ? n(rc, "submitted") == 0
                    : orderType == 2 ? n(rc, "marked") == 1 : n(rc, "submitted") == 1 && n(rc, "marked") == 0;
            return first ? 0 : 1;
        }));
        JsonArray out = new JsonArray();
        long after = r.number("order_id", 0), size = r.number("page_size", 20);
        for (int i = 0; i < list.size(); i++) {
            if (i + 1 <= after || size > 0 && out.size() >= size)
                continue;
            JsonObject rc = list.get(i);
            long child = n(rc, "uid_child");
            List<JsonObject> parents = parentsOf(r, child);
            JsonObject o = new JsonObject();
            o.addProperty("order_id", i + 1);
            o.addProperty("uid_child", child);
            o.addProperty("mes_get_id", n(rc, "mes_get_id"));
            o.addProperty("child_real_name", name(r, child));
            o.addProperty("real_name", parents.isEmpty() ? name(r, child) : s(parents.get(0), "real_name"));
            int cou = (int) n(rc, "cou");
            int button;
            if (commit)
                button = n(rc, "submitted") == 1 ? 3 : cou >= MAX_REMINDS ? 5 : 4;
            else
                button = receiptRead(rc) ? 1 : 2;
            o.addProperty("button_status", button);
            o.addProperty("tag_status", n(rc, "marked") == 1 ? 5 : 0);
            o.addProperty("cou", cou);
            out.add(o);
        }
        reply.addProperty("res", 1);
        reply.addProperty("reason", "");
        reply.addProperty("class_name", classId == 0 ? classNames(r, h) : className(r, classId));
        reply.add("list", out);
        return reply;
    }

    /**
     * On a receipt (mes_get_id): a parent or student saves (is_only_save 1) or submits the answer; the
     * teacher who sent the homework saves or gives the comment. res 1 done, 0 refused.
     */
    static Object homeworkCommit(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long uid = n(user, "uid");
        JsonObject[] found = receipt(r, r.number("mes_get_id", 0));
        if (found == null)
            return result(0, "reason", "作业不存在");
        JsonObject h = found[0], rc = found[1];
        boolean save = r.number("is_only_save", 0) == 1;
        if (n(h, "uid_send") == uid && teacherType(r.number("user_type", 4))) {
            if (n(rc, "submitted") != 1)
                return result(0, "reason", "学生还未提交");
            rc.addProperty("mark_content", r.text("content"));
            rc.addProperty("mark_pic", picUrls(r, "upload_homework/" + r.store.school().get("id").getAsLong() + "/teacher/"));
            rc.addProperty("mark_date", now());
            if (!save)
                rc.addProperty("marked", 1);
            act(r, uid, n(rc, "class_id"), "mark");
            return result(1, "reason", save ? "保存成功" : "批阅成功");
        }
        if (!children(r, user, 0).contains(n(rc, "uid_child")))
            return result(0, "reason", "不能提交别人的作业");
        if (n(rc, "marked") == 1)
            return result(0, "reason", "作业已批阅，不能再修改");
        rc.addProperty("content", r.text("content"));
        rc.addProperty("mes_pic", picUrls(r, "upload_homework/" + r.store.school().get("id").getAsLong() + "/student/"));
        rc.addProperty("submit_date", now());
        if (!save)
            rc.addProperty("submitted", 1);
        act(r, uid, n(rc, "class_id"), "submit");
        return result(1, "reason", save ? "保存成功" : "提交成功");
    }

    /** Reminds one student's family (uid_child) or all who have not submitted / read: res 1, -1 at the limit. */
    static Object homeworkRemind(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonObject h = r.store.find(HOMEWORK, "mes_send_id", r.number("mes_send_id", 0));
        if (h == null)
            return result(0, "reason", "作业不存在");
        long classId = r.number("class_id", 0), child = r.number("uid_child", 0);
        boolean commit = n(h, "need_commit") == 1;
        int sent = 0, full = 0;
        for (JsonObject rc : receipts(h)) {
            if (classId != 0 && n(rc, "class_id") != classId || child != 0 && n(rc, "uid_child") != child)
                continue;
            if (child == 0 && (commit ? n(rc, "submitted") == 1 : receiptRead(rc)))
                continue;
            if (n(rc, "cou") >= MAX_REMINDS) {
                full++;
                continue;
            }
            rc.addProperty("cou", n(rc, "cou") + 1);
            sent++;
        }
        return sent > 0 || full == 0 ? result(1, "reason", "提醒成功") : result(-1, "reason", "提醒次数已达上限");
    }

    // ---------------------------------------------------------------------------------------------
    // Leave: 21/64 list, 65 detail, 66 approve / refuse, 67 teacher's own, 68 a student's, 69 revoke,
    // 70 the children one may ask leave for. leave_type 0 student, 1 teacher; status 0 pending, 1 agreed,
    // 2 refused.

    /** Whether the user may approve the leave: a teacher of the student's class, or any teacher for a teacher's leave. */
    static boolean audits(JsonObject user, JsonObject leave) {
        if (n(leave, "leave_type") == 1)
            return isTeacher(user) && n(leave, "uid_leave") != n(user, "uid");
        return teacherClasses(user).contains(n(leave, "class_id"));
    }

    /**
     * The leave of leave_type: parents and students (user_type 1, 2; status 2) get the leave they asked or
     * that concern their children; teachers the pending (status 0) or processed (1) leave they may approve,
     * and their own.
     */
    static Object leaveList(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long uid = n(user, "uid"), userType = r.number("user_type", 0), status = r.number("status", 2);
        boolean family = userType == 1 || userType == 2;
        List<Long> kids = children(r, user, 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : rows(r, LEAVES)) {
            if (n(l, "leave_type") != r.number("leave_type", 0))
                continue;
            boolean mine = n(l, "uid_create") == uid || n(l, "uid_leave") == uid || kids.contains(n(l, "uid_leave"));
            boolean show = family ? mine
                    : (audits(user, l) || mine) && (status == 0 ? n(l, "status") == 0 : n(l, "status") != 0);
            if (show) {
                JsonObject o = new JsonObject();
                o.addProperty("leave_id", n(l, "leave_id"));
                o.addProperty("user_name", name(r, n(l, "uid_leave")));
                o.addProperty("img_thumbnail", "");
                o.addProperty("leave_time", s(l, "start_time") + " ~ " + s(l, "end_time"));
                o.addProperty("leave_remark", s(l, "remark"));
                o.addProperty("status", n(l, "status"));
                rows.add(o);
            }
        }
        JsonArray list = new JsonArray();
        List<JsonObject> page = pageBelow(rows, "leave_id", r.number("last_id", 0), r.number("page_size", 10));
        page.forEach(list::add);
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        reply.addProperty("last_id", page.isEmpty() ? 0 : n(page.get(page.size() - 1), "leave_id"));
        reply.addProperty("has_audit_power", family ? 0 : 1);
        reply.addProperty("has_add_power", userType == 2 ? 0 : 1);
        return reply;
    }

    static Object leaveDetail(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        JsonObject l = r.store.find(LEAVES, "leave_id", r.number("id", 0));
        if (l == null)
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "请假记录不存在");
        JsonObject c = cls(r, n(l, "class_id"));
        JsonObject o = new JsonObject();
        o.addProperty("id", n(l, "leave_id"));
        o.addProperty("real_name", name(r, n(l, "uid_leave")));
        o.addProperty("grade_name", c == null ? "" : gradeName(r, n(c, "grade_id")));
        o.addProperty("class_name", c == null || n(l, "leave_type") == 1 ? "" : s(c, "name"));
        o.addProperty("start_time", s(l, "start_time"));
        o.addProperty("end_time", s(l, "end_time"));
        o.addProperty("remark", s(l, "remark"));
        o.addProperty("status", n(l, "status"));
        o.addProperty("has_audit_power", n(l, "leave_type") == 0 && audits(user, l) ? 1 : 0);
        o.addProperty("has_audit_tealeave_power", n(l, "leave_type") == 1 && audits(user, l) ? 1 : 0);
        return o;
    }

    /** Approves (status 1) or refuses (2) a pending leave: res 1 with err_msg as the message either way. */
    static Object leaveAudit(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        JsonObject l = r.store.find(LEAVES, "leave_id", r.number("id", 0));
        long status = r.number("status", 0);
        if (l == null)
            return result(0, "err_msg", "请假记录不存在");
        if (!audits(user, l))
            return result(0, "err_msg", "没有审批权限");
        if (n(l, "status") != 0)
            return result(0, "err_msg", "该请假已审批");
        if (status != 1 && status != 2)
            return result(0, "err_msg", "审批结果不正确");
        l.addProperty("status", status);
        l.addProperty("audit_uid", n(user, "uid"));
        l.addProperty("audit_time", now());
        act(r, n(user, "uid"), n(l, "class_id"), "leave_audit");
        return result(1, "err_msg", status == 1 ? "已同意" : "已拒绝");
    }

    static Object leaveAddTeacher(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        if (!isTeacher(user))
            return result(0, "err_msg", "只有老师可以申请");
        return addLeave(r, user, 1, n(user, "uid"), teacherClasses(user).get(0));
    }

    /** A student's leave, asked by a parent or student for their child, or by a teacher of the child's class. */
    static Object leaveAddStudent(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long child = r.number("uid_leave", 0), classId = classOf(r, child);
        if (classId == 0)
            return result(0, "err_msg", "请选择请假的学生");
        if (!children(r, user, 0).contains(child) && !teacherClasses(user).contains(classId))
            return result(0, "err_msg", "不能为该学生请假");
        return addLeave(r, user, 0, child, classId);
    }

    private static Object addLeave(StubServer.Request r, JsonObject user, int type, long who, long classId) {
        String start = normTime(r.text("start_time")), end = normTime(r.text("end_time"));
        if (r.text("start_time").isEmpty() || r.text("end_time").isEmpty())
            return result(0, "err_msg", "请选择请假时间");
        if (end.compareTo(start) <= 0)
            return result(0, "err_msg", "结束时间要晚于开始时间");
        if (r.text("remark").isEmpty())
            return result(0, "err_msg", "请填写请假事由");
        JsonObject l = new JsonObject();
        l.addProperty("leave_id", r.store.nextId(LEAVES, "leave_id"));
        l.addProperty("leave_type", type);
        l.addProperty("uid_leave", who);
        l.addProperty("uid_create", n(user, "uid"));
        l.addProperty("class_id", classId);
        l.addProperty("start_time", r.text("start_time"));
        l.addProperty("end_time", r.text("end_time"));
        l.addProperty("remark", r.text("remark"));
        l.addProperty("status", 0);
        l.addProperty("create_time", now());
        r.store.table(LEAVES).add(l);
        act(r, n(user, "uid"), classId, "leave");
        return result(1, "err_msg", "提交成功");
    }

    /** Revokes a pending leave its asker made. */
    static Object leaveDelete(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        JsonObject l = r.store.find(LEAVES, "leave_id", r.number("id", 0));
        if (l == null)
            return result(0, "err_msg", "请假记录不存在");
        if (n(l, "uid_create") != n(user, "uid"))
            return result(0, "err_msg", "只能撤销自己提交的请假");
        if (n(l, "status") != 0)
            return result(0, "err_msg", "已审批的请假不能撤销");
        r.store.table(LEAVES).remove(l);
        return result(1, "err_msg", "已撤销");
    }

    /** The children the user may ask leave for in the class: a parent's children, or a teacher's students. */
    static Object leaveChildren(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long classId = r.number("class_id", 0);
        List<Long> kids = children(r, user, classId);
        if (kids.isEmpty() && teacherClasses(user).contains(classId))
            for (JsonObject s : members(r, classId, 2))
                kids.add(n(s, "uid"));
        JsonArray list = new JsonArray();
        for (long k : kids) {
            JsonObject o = new JsonObject();
            o.addProperty("uid_child", k);
            o.addProperty("child_name", name(r, k));
            o.addProperty("img", "");
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    // ---------------------------------------------------------------------------------------------
    // 21/71 liveness: what the class's teachers and parents did from time_begin to time_end

    static Object liveness(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        long classId = r.number("class_id", 0);
        String begin = normTime(r.text("time_begin")), end = normTime(r.text("time_end")).substring(0, 10) + " 23:59:59";
        JsonArray teachers = new JsonArray(), parents = new JsonArray();
        List<JsonObject> classTeachers = members(r, classId, 4);
        for (int i = 0; i < classTeachers.size(); i++) {
            JsonObject o = livenessRow(r, classTeachers.get(i), begin, end);
            o.addProperty("user_identity", i == 0 ? 0 : -1);
            o.addProperty("names_of_students", "");
            teachers.add(o);
        }
        Map<Long, List<String>> families = new LinkedHashMap<>();
        for (JsonObject student : members(r, classId, 2))
            for (JsonObject parent : parentsOf(r, n(student, "uid")))
                families.computeIfAbsent(n(parent, "uid"), k -> new ArrayList<>()).add(s(student, "real_name"));
        for (Map.Entry<Long, List<String>> e : families.entrySet()) {
            JsonObject o = livenessRow(r, r.store.user(e.getKey()), begin, end);
            o.addProperty("user_identity", -1);
            o.addProperty("names_of_students", String.join("、", e.getValue()));
            parents.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("teacher_list", sortByLiveness(teachers));
        reply.add("parent_list", sortByLiveness(parents));
        return reply;
    }

    private static JsonObject livenessRow(StubServer.Request r, JsonObject user, String begin, String end) {
        long uid = n(user, "uid");
        int count = 0, ever = 0;
        for (JsonObject a : rows(r, ACTIONS))
            if (n(a, "uid") == uid) {
                ever++;
                count += s(a, "time").compareTo(begin) >= 0 && s(a, "time").compareTo(end) <= 0 ? 1 : 0;
            }
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("nickname", s(user, "nick_name"));
        o.addProperty("real_name", s(user, "real_name"));
        o.addProperty("img", "");
        o.addProperty("is_login_app", ever > 0 ? 1 : 0);
        o.addProperty("liveness_count", count);
        return o;
    }

    private static JsonArray sortByLiveness(JsonArray rows) {
        List<JsonObject> list = new ArrayList<>();
        rows.forEach(e -> list.add(e.getAsJsonObject()));
        list.sort(Comparator.comparingLong((JsonObject o) -> n(o, "liveness_count")).reversed());
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    // ---------------------------------------------------------------------------------------------
    // School activities: 21/72 list, 73 detail, 74 add / edit, 75 delete, 82 clear. Their read receipts
    // are 21/9 and 21/10 above.

    static String firstPic(JsonObject m) {
        String pics = s(m, "mes_pic");
        return pics.isEmpty() ? "" : pics.split(",")[0];
    }

    static Object activityList(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long uid = n(user, "uid"), classId = req(r, "class_id"), child = identityChild(r, user);
        List<JsonObject> seen = new ArrayList<>();
        for (JsonObject m : rows(r, ACTIVITIES))
            if (sees(r, m, uid, classId, child))
                seen.add(m);
        List<JsonObject> page = pageBelow(seen, "id", r.number("last_id", 0), r.number("page_size", 20));
        JsonArray list = new JsonArray();
        for (JsonObject m : page) {
            JsonObject o = new JsonObject();
            o.addProperty("id", n(m, "id"));
            o.addProperty("title", s(m, "title"));
            o.addProperty("img", firstPic(m));
            o.addProperty("get_date", millis(s(m, "plan_time")));
            o.addProperty("status", sentStatus(m));
            o.addProperty("res", 1);
            o.addProperty("reason", "");
            o.addProperty("gobuy", "");
            o.addProperty("message_type_name", n(m, "uid_send") == uid ? "send" : "get");
            o.addProperty("share_title", s(m, "title"));
            o.addProperty("share_content", s(m, "context"));
            o.addProperty("share_url", "");
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("has_publish_power", teacherType(r.number("user_type", 0)) && isTeacher(user) ? 1 : 0);
        reply.addProperty("last_id", page.isEmpty() ? 0 : n(page.get(page.size() - 1), "id"));
        reply.addProperty("can_send_sms", false);
        reply.add("list", list);
        return reply;
    }

    /** An activity's detail (res 1), marking it read; -5 when it is gone. */
    static Object activityDetail(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long uid = n(user, "uid");
        JsonObject m = r.store.find(ACTIVITIES, "id", r.number("id", 0));
        if (m == null || !sees(r, m, uid, req(r, "class_id"), identityChild(r, user))) {
            JsonObject gone = new JsonObject();
            gone.addProperty("res", -5);
            return gone;
        }
        if (!read(m, uid)) {
            addTo(m, "reads", uid);
            act(r, uid, req(r, "class_id"), "read");
        }
        JsonObject o = new JsonObject();
        o.addProperty("res", 1);
        o.addProperty("store_url", "");
        o.addProperty("id", n(m, "id"));
        o.addProperty("title", s(m, "title"));
        o.addProperty("content", s(m, "context"));
        o.addProperty("name_send", name(r, n(m, "uid_send")));
        o.addProperty("uid_send", n(m, "uid_send"));
        o.addProperty("publish_date", s(m, "plan_time"));
        o.addProperty("status", sentStatus(m));
        o.addProperty("mes", n(m, "mes"));
        o.addProperty("class_ids", join(longs(m, "class_ids")));
        o.addProperty("class_names", classNames(r, m));
        o.addProperty("group_ids", s(m, "group_ids"));
        o.addProperty("group_names", groupNames(r, m));
        o.addProperty("share_title", s(m, "title"));
        o.addProperty("share_content", s(m, "context"));
        o.addProperty("share_url", "");
        JsonArray pics = new JsonArray();
        for (String p : s(m, "mes_pic").split(","))
            if (!p.trim().isEmpty()) {
                JsonObject pic = new JsonObject();
                pic.addProperty("img", p.trim());
                pic.addProperty("img_thumbnail", p.trim());
                pics.add(pic);
            }
        o.add("mes_pic", pics);
        return o;
    }

    /** Publishes an activity (id 0) or edits the sender's own one: res 1 with res_mes. */
    static Object activitySave(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long uid = n(user, "uid");
        if (!isTeacher(user))
            return result(0, "res_mes", "没有发布活动的权限");
        long id = r.number("id", 0);
        JsonObject m;
        if (id == 0) {
            m = new JsonObject();
            m.addProperty("id", nextMessageId(r));
            m.addProperty("uid_send", uid);
            m.addProperty("message_type_id", TYPE_ACTIVITY);
            r.store.table(ACTIVITIES).add(m);
            act(r, uid, req(r, "class_id"), "activity");
        } else {
            m = r.store.find(ACTIVITIES, "id", id);
            if (m == null || n(m, "uid_send") != uid)
                return result(0, "res_mes", "只能修改自己发布的活动");
        }
        m.addProperty("title", r.text("title"));
        m.addProperty("context", r.text("context"));
        targets(r, m);
        return result(1, "res_mes", id == 0 ? "发布成功" : "修改成功");
    }

    static Object activityDelete(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        for (long id : ids(r.text("ids"))) {
            JsonObject m = r.store.find(ACTIVITIES, "id", id);
            if (m != null)
                addTo(m, "deleted", uid);
        }
        return result(1, "reason", "删除成功");
    }

    static Object activityClear(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long uid = n(user, "uid");
        for (JsonObject m : rows(r, ACTIVITIES))
            if (sees(r, m, uid, req(r, "class_id"), identityChild(r, user)))
                addTo(m, "deleted", uid);
        return result(1, "res_msg", "已清空");
    }

    // ---------------------------------------------------------------------------------------------
    // Exam grades: 21/52 teacher's exams, 53 statistics, 54 classes, 57 parent's exams, 59 score sheet,
    // 61 save scores / publish, 62 who looked, 63 remind. Exams come with the school's data (seed);
    // scores are entered here.

    static JsonObject exam(StubServer.Request r) {
        return r.store.find(EXAMS, "exam_id", r.number("exam_id", 0));
    }

    static List<Long> examSubjects(JsonObject e) {
        return longs(e, "study_ids");
    }

    static String subjectName(StubServer.Request r, long studyId) {
        JsonObject sub = r.store.find(SUBJECTS, "study_id", studyId);
        return sub == null ? "" : s(sub, "name");
    }

    static String score(StubServer.Request r, long examId, long student, long studyId) {
        for (JsonObject sc : rows(r, SCORES))
            if (n(sc, "exam_id") == examId && n(sc, "student_uid") == student && n(sc, "study_id") == studyId)
                return s(sc, "score");
        return "";
    }

    static double total(StubServer.Request r, JsonObject e, long student) {
        double t = 0;
        for (long st : examSubjects(e))
            try {
                t += Double.parseDouble(score(r, n(e, "exam_id"), student, st));
            } catch (NumberFormatException none) {
            }
        return t;
    }

    static boolean hasScores(StubServer.Request r, JsonObject e, long student) {
        for (long st : examSubjects(e))
            if (!score(r, n(e, "exam_id"), student, st).isEmpty())
                return true;
        return false;
    }

    /**
     * The exams of the teacher's classes (or the identity's class), newest first, below the exam_id cursor,
     * named like txt.
     */
    static Object examTeacherList(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        List<Long> classes = teacherClasses(user);
        long classId = r.number("class_id", 0);
        String txt = r.text("txt");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject e : rows(r, EXAMS)) {
            if (!txt.isEmpty() && !s(e, "name").contains(txt))
                continue;
            long shown = 0;
            for (long c : longs(e, "class_ids"))
                if (shown == 0 && (c == classId || classes.contains(c)))
                    shown = c;
            if (shown == 0)
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("exam_id", n(e, "exam_id"));
            o.addProperty("class_id", shown);
            o.addProperty("name", s(e, "name"));
            o.addProperty("date", s(e, "date"));
            o.addProperty("result_published", n(e, "result_published"));
            o.addProperty("can_publish", n(e, "result_published") == 0 && !classes.isEmpty() ? 1 : 0);
            o.addProperty("is_muti_class", longs(e, "class_ids").size() > 1 ? 1 : 0);
            rows.add(o);
        }
        JsonArray list = new JsonArray();
        pageBelow(rows, "exam_id", r.number("exam_id", 0), 20).forEach(list::add);
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** Head counts, scores and rates of an exam over all its classes (totals of the subjects), with a score chart page. */
    static Object examStatistics(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonObject e = exam(r);
        if (e == null)
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "考试不存在");
        JsonObject o = examSummary(r, e, longs(e, "class_ids"));
        o.addProperty("exam_name", s(e, "name"));
        o.addProperty("class_name", classNames(r, e));
        o.addProperty("has_muti_class", longs(e, "class_ids").size() > 1 ? 1 : 0);
        o.addProperty("request", chart(r, e, longs(e, "class_ids")));
        o.addProperty("share_title", s(e, "name"));
        o.addProperty("share_content", classNames(r, e));
        o.addProperty("share_url", "");
        return o;
    }

    static JsonObject examSummary(StubServer.Request r, JsonObject e, List<Long> classes) {
        long full = n(e, "full_score") * examSubjects(e).size(), pass = n(e, "pass_score") * examSubjects(e).size();
        int should = 0, actual = 0, fullCount = 0, zero = 0, passed = 0;
        double max = 0, min = Double.MAX_VALUE, sum = 0;
        for (long c : classes)
            for (JsonObject st : members(r, c, 2)) {
                should++;
                if (!hasScores(r, e, n(st, "uid")))
                    continue;
                actual++;
                double t = total(r, e, n(st, "uid"));
                max = Math.max(max, t);
                min = Math.min(min, t);
                sum += t;
                fullCount += t >= full ? 1 : 0;
                zero += t == 0 ? 1 : 0;
                passed += t >= pass ? 1 : 0;
            }
        JsonObject o = new JsonObject();
        o.addProperty("should_count", String.valueOf(should));
        o.addProperty("actual_count", String.valueOf(actual));
        o.addProperty("abcent_count", String.valueOf(should - actual));
        o.addProperty("full_credit_count", String.valueOf(fullCount));
        o.addProperty("zero_count", String.valueOf(zero));
        o.addProperty("max_score", actual == 0 ? "-" : fmt(max));
        o.addProperty("min_score", actual == 0 ? "-" : fmt(min));
        o.addProperty("average_score", actual == 0 ? "-" : fmt(sum / actual));
        o.addProperty("pass_count", String.valueOf(passed));
        o.addProperty("pass_rate", actual == 0 ? "0%" : fmt(100.0 * passed / actual) + "%");
        o.addProperty("failed_count", String.valueOf(actual - passed));
        o.addProperty("failed_rate", actual == 0 ? "0%" : fmt(100.0 * (actual - passed) / actual) + "%");
        return o;
    }

    static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.1f", v);
    }

    /** The score chart the app shows in a web view: a small page (data: address) with each student's scores. */
    static String chart(StubServer.Request r, JsonObject e, List<Long> classes) {
        return chart(r, e, classes, 0);
    }

    /** As above, with only one student's row when {@code onlyStudent} is set (a parent's view). */
    static String chart(StubServer.Request r, JsonObject e, List<Long> classes, long onlyStudent) {
        StringBuilder html = new StringBuilder("<html><head><meta charset='utf-8'></head><body><h3>")
                .append(s(e, "name")).append("</h3><table border='1' cellspacing='0' cellpadding='4'><tr><th>班级</th><th>姓名</th>");
        for (long st : examSubjects(e))
            html.append("<th>").append(subjectName(r, st)).append("</th>");
        html.append("<th>总分</th></tr>");
        for (long c : classes)
            for (JsonObject student : members(r, c, 2)) {
                if (onlyStudent != 0 && n(student, "uid") != onlyStudent)
                    continue;
                html.append("<tr><td>").append(className(r, c)).append("</td><td>").append(s(student, "real_name")).append("</td>");
                for (long st : examSubjects(e))
                    html.append("<td>").append(score(r, n(e, "exam_id"), n(student, "uid"), st)).append("</td>");
                html.append("<td>").append(hasScores(r, e, n(student, "uid")) ? fmt(total(r, e, n(student, "uid"))) : "")
                        .append("</td></tr>");
            }
        html.append("</table></body></html>");
        return "data:text/html;charset=utf-8," + URLEncoder.encode(html.toString(), StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** The classes that took an exam, with head count and each class's score chart. */
    static Object examClasses(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonObject e = exam(r);
        if (e == null)
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "考试不存在");
        JsonArray list = new JsonArray();
        for (long c : longs(e, "class_ids")) {
            JsonObject o = new JsonObject();
            o.addProperty("class_id", c);
            o.addProperty("class_name", className(r, c));
            o.addProperty("count", members(r, c, 2).size());
            o.addProperty("request", chart(r, e, List.of(c)));
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        reply.addProperty("share_title", s(e, "name"));
        reply.addProperty("share_content", classNames(r, e));
        reply.addProperty("share_url", "");
        return reply;
    }

    /**
     * A parent's published exams of one child (student_uid, else the first), with the children. The score
     * pages need the class service, which no child here has bought (bought_service 0, service empty).
     */
    static Object examParentList(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long uid = n(user, "uid");
        List<Long> kids = children(r, user, 0);
        long child = r.number("student_uid", 0);
        if (!kids.contains(child))
            child = kids.isEmpty() ? 0 : kids.get(0);
        String txt = r.text("txt");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject e : rows(r, EXAMS)) {
            if (n(e, "result_published") != 1 || !contains(e, "class_ids", classOf(r, child))
                    || !txt.isEmpty() && !s(e, "name").contains(txt))
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("exam_id", n(e, "exam_id"));
            o.addProperty("name", s(e, "name"));
            o.addProperty("date", s(e, "date"));
            o.addProperty("read_status", contains(e, "reads", uid) ? 1 : 0);
            o.addProperty("source_type", 0);
            o.addProperty("request", chart(r, e, List.of(classOf(r, child)), child));
            o.addProperty("share_title", s(e, "name"));
            o.addProperty("share_content", name(r, child));
            o.addProperty("share_url", "");
            rows.add(o);
        }
        JsonArray list = new JsonArray(), kidList = new JsonArray();
        pageBelow(rows, "exam_id", r.number("last_order_id", 0), r.number("size", 20)).forEach(list::add);
        for (long k : kids) {
            JsonObject o = new JsonObject();
            o.addProperty("student_uid", k);
            o.addProperty("name", name(r, k));
            o.addProperty("img_thumbnail", "");
            o.addProperty("service", "");
            o.addProperty("gobuy", "");
            kidList.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        reply.add("children", kidList);
        reply.addProperty("bought_service", 0);
        reply.addProperty("has_muti_children", kids.size() > 1 ? 1 : 0);
        reply.addProperty("classservicerule", "");
        return reply;
    }

    /** The score sheet of an exam for one class: students (named like txt), subject and rank columns, scores. */
    static Object examRecord(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonObject e = exam(r);
        if (e == null)
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "考试不存在");
        long classId = r.number("class_id", 0), examId = n(e, "exam_id");
        String txt = r.text("txt");
        List<JsonObject> students = members(r, classId, 2);
        List<JsonObject> grade = new ArrayList<>();
        JsonObject c = cls(r, classId);
        for (long other : longs(e, "class_ids")) {
            JsonObject oc = cls(r, other);
            if (oc != null && c != null && n(oc, "grade_id") == n(c, "grade_id"))
                grade.addAll(members(r, other, 2));
        }
        JsonArray studentList = new JsonArray(), studyList = new JsonArray(), scoreList = new JsonArray();
        for (long st : examSubjects(e)) {
            JsonObject o = new JsonObject();
            o.addProperty("study_id", st);
            o.addProperty("name", subjectName(r, st));
            studyList.add(o);
        }
        for (int rank = -1; rank >= -2; rank--) {
            JsonObject o = new JsonObject();
            o.addProperty("study_id", rank);
            o.addProperty("name", rank == -1 ? "班级排名" : "年级排名");
            studyList.add(o);
        }
        for (JsonObject student : students) {
            long su = n(student, "uid");
            if (!txt.isEmpty() && !s(student, "real_name").contains(txt))
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("student_uid", su);
            o.addProperty("name", s(student, "real_name"));
            o.addProperty("student_num", String.valueOf(su));
            studentList.add(o);
            JsonObject row = o.deepCopy();
            JsonArray cells = new JsonArray();
            for (long st : examSubjects(e))
                cells.add(cell(su, st, score(r, examId, su, st)));
            cells.add(cell(su, -1, rank(r, e, su, students)));
            cells.add(cell(su, -2, rank(r, e, su, grade)));
            row.add("rows", cells);
            scoreList.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("title", s(e, "name") + " " + className(r, classId));
        reply.addProperty("can_edit_rank", 1);
        reply.add("student_list", studentList);
        reply.add("study_list", studyList);
        reply.add("score_list", scoreList);
        return reply;
    }

    private static JsonObject cell(long student, long studyId, String score) {
        JsonObject o = new JsonObject();
        o.addProperty("student_uid", student);
        o.addProperty("study_id", studyId);
        o.addProperty("score", score);
        return o;
    }

    /** The student's place by total score among the group, "" without scores. */
    static String rank(StubServer.Request r, JsonObject e, long student, List<JsonObject> group) {
        if (!hasScores(r, e, student))
            return "";
        double mine = total(r, e, student);
        int place = 1;
        for (JsonObject other : group)
            if (hasScores(r, e, n(other, "uid")) && total(r, e, n(other, "uid")) > mine)
                place++;
        return String.valueOf(place);
    }

    /**
     * With score_list: keeps the scores entered on the sheet (rank columns are computed, not kept). Without:
     * publishes the exam's results to the parents. res 1 with the reason.
     */
    static Object examSaveOrPublish(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        JsonObject e = exam(r);
        if (e == null)
            return result(0, "reason", "考试不存在");
        if (!isTeacher(user))
            return result(0, "reason", "没有录入成绩的权限");
        long examId = n(e, "exam_id");
        if (!r.context.has("score_list")) {
            e.addProperty("result_published", 1);
            e.add("reads", new JsonArray());
            act(r, n(user, "uid"), req(r, "class_id"), "exam");
            return result(1, "reason", "成绩已发布");
        }
        for (JsonElement el : r.context.getAsJsonArray("score_list")) {
            JsonObject in = el.getAsJsonObject();
            long student = n(in, "student_uid"), studyId = n(in, "study_id");
            if (studyId < 0 || !examSubjects(e).contains(studyId))
                continue;
            String value = s(in, "score").trim();
            if (!value.isEmpty())
                try {
                    double v = Double.parseDouble(value);
                    if (v < 0 || v > n(e, "full_score"))
                        return result(0, "reason", "分数要在0到" + n(e, "full_score") + "之间");
                } catch (NumberFormatException bad) {
                    return result(0, "reason", "分数格式不正确");
                }
            JsonObject kept = null;
            for (JsonObject sc : rows(r, SCORES))
                if (n(sc, "exam_id") == examId && n(sc, "student_uid") == student && n(sc, "study_id") == studyId)
                    kept = sc;
            if (kept == null) {
                kept = new JsonObject();
                kept.addProperty("exam_id", examId);
                kept.addProperty("class_id", r.number("class_id", 0));
                kept.addProperty("student_uid", student);
                kept.addProperty("study_id", studyId);
                r.store.table(SCORES).add(kept);
            }
            kept.addProperty("score", value);
        }
        act(r, n(user, "uid"), r.number("class_id", 0), "exam");
        return result(1, "reason", "保存成功");
    }

    /** Which parents of the class looked at the published results (status 1), with reminder counts. */
    static Object examReaders(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonObject e = exam(r);
        if (e == null)
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "考试不存在");
        long classId = r.number("class_id", 0);
        JsonArray list = new JsonArray();
        int read = 0;
        for (JsonObject student : members(r, classId, 2))
            for (JsonObject parent : parentsOf(r, n(student, "uid"))) {
                long pu = n(parent, "uid");
                boolean seen = contains(e, "reads", pu);
                read += seen ? 1 : 0;
                JsonObject o = new JsonObject();
                o.addProperty("uid", pu);
                o.addProperty("uid_child", n(student, "uid"));
                o.addProperty("exam_id", n(e, "exam_id"));
                o.addProperty("class_id", classId);
                o.addProperty("school_id", r.store.school().get("id").getAsLong());
                o.addProperty("real_name", s(parent, "real_name"));
                o.addProperty("child_real_name", s(student, "real_name"));
                o.addProperty("status", seen ? 1 : 0);
                o.addProperty("cou", reminds(e, pu));
                list.add(o);
            }
        JsonObject reply = new JsonObject();
        reply.addProperty("count", list.size());
        reply.addProperty("read", read);
        reply.addProperty("unread", list.size() - read);
        reply.add("list", list);
        return reply;
    }

    /** Reminds one parent (uid) or all of the class who have not looked: res 1, 0 at the limit. */
    static Object examRemind(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonObject e = exam(r);
        if (e == null)
            return result(0, "reason", "考试不存在");
        if (n(e, "result_published") != 1)
            return result(0, "reason", "成绩还未发布");
        if (!e.has("reminds"))
            e.add("reminds", new JsonObject());
        long who = r.number("uid", 0), classId = r.number("class_id", 0);
        int sent = 0;
        for (JsonObject student : members(r, classId, 2))
            for (JsonObject parent : parentsOf(r, n(student, "uid"))) {
                long pu = n(parent, "uid");
                if ((who != 0 ? pu != who : contains(e, "reads", pu)) || reminds(e, pu) >= MAX_REMINDS)
                    continue;
                e.getAsJsonObject("reminds").addProperty(String.valueOf(pu), reminds(e, pu) + 1);
                sent++;
            }
        return sent > 0 ? result(1, "reason", "提醒成功") : result(0, "reason", "没有可提醒的家长");
    }

    // ---------------------------------------------------------------------------------------------
    // Timetables: the school's weekly lessons (seed timetable_lessons: class, weekday 1-7, class hour,
    // subject, teacher, classroom) in terms of numbered weeks, with the approved lesson changes applied.

    static JsonObject currentTerm(StubServer.Request r, long termId) {
        JsonObject chosen = termId != 0 ? r.store.find(TERMS, "term_id", termId) : null;
        if (chosen != null)
            return chosen;
        LocalDate today = LocalDate.now();
        JsonObject first = null;
        for (JsonObject t : rows(r, TERMS)) {
            if (first == null)
                first = t;
            LocalDate begin = LocalDate.parse(s(t, "begin"));
            if (!today.isBefore(begin) && today.isBefore(begin.plusWeeks(n(t, "weeks"))))
                return t;
        }
        return first;
    }

    /** The Monday of week {@code week} (1-based) of the term. */
    static LocalDate monday(JsonObject term, long week) {
        LocalDate begin = LocalDate.parse(s(term, "begin"));
        return begin.minusDays(begin.getDayOfWeek().getValue() - 1).plusWeeks(week - 1);
    }

    static long weekOf(JsonObject term, LocalDate day) {
        long w = ChronoUnit.WEEKS.between(monday(term, 1), day) + 1;
        return Math.max(1, Math.min(n(term, "weeks"), w));
    }

    /** The lessons of one day: the weekly lessons of that weekday with the approved changes of that date. */
    static List<JsonObject> lessonsOn(StubServer.Request r, LocalDate day) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : rows(r, LESSONS))
            if (n(l, "week") == day.getDayOfWeek().getValue()) {
                JsonObject c = l.deepCopy();
                c.addProperty("date", day.format(DAY));
                out.add(c);
            }
        String date = day.format(DAY);
        for (JsonObject ch : rows(r, CHANGES)) {
            if (n(ch, "status") != 1)
                continue;
            List<JsonObject> original = cells(ch, "original"), now = cells(ch, "now");
            long type = n(ch, "request_type");
            for (int i = 0; i < original.size(); i++) {
                JsonObject from = original.get(i), to = i < now.size() ? now.get(i) : null;
                if (type == 1) {
                    if (date.equals(s(from, "date")))
                        for (JsonObject l : out)
                            if (sameSlot(l, from)) {
                                l.addProperty("teacher_uid", n(ch, "now_teacher_uid"));
                                if (n(ch, "now_study_id") != 0)
                                    l.addProperty("study_id", n(ch, "now_study_id"));
                            }
                } else if (to != null) {
                    JsonObject moved = null, swapped = null;
                    for (JsonObject l : lessonsOnPlain(r, s(from, "date")))
                        if (sameSlot(l, from))
                            moved = l;
                    for (JsonObject l : lessonsOnPlain(r, s(to, "date")))
                        if (sameSlot(l, to))
                            swapped = l;
                    if (date.equals(s(from, "date"))) {
                        out.removeIf(l -> sameSlot(l, from));
                        if (type == 3 && swapped != null)
                            out.add(at(swapped, from));
                    }
                    if (date.equals(s(to, "date"))) {
                        out.removeIf(l -> sameSlot(l, to));
                        if (moved != null) {
                            JsonObject m = at(moved, to);
                            if (type == 2 && r.store.find(CLASSROOMS, "id", n(ch, "classroom_id")) != null)
                                m.addProperty("classroom_id", n(ch, "classroom_id"));
                            out.add(m);
                        }
                    }
                }
            }
        }
        return out;
    }

    private static List<JsonObject> lessonsOnPlain(StubServer.Request r, String date) {
        List<JsonObject> out = new ArrayList<>();
        try {
            int weekday = LocalDate.parse(date).getDayOfWeek().getValue();
            for (JsonObject l : rows(r, LESSONS))
                if (n(l, "week") == weekday)
                    out.add(l);
        } catch (RuntimeException badDate) {
        }
        return out;
    }

    /** A copy of the lesson placed at the slot (date, class hour) of {@code slot}. */
    private static JsonObject at(JsonObject lesson, JsonObject slot) {
        JsonObject c = lesson.deepCopy();
        c.addProperty("date", s(slot, "date"));
        c.addProperty("class_hour", n(slot, "class_hour"));
        c.addProperty("week", LocalDate.parse(s(slot, "date")).getDayOfWeek().getValue());
        return c;
    }

    static boolean sameSlot(JsonObject lesson, JsonObject cell) {
        return n(lesson, "class_hour") == n(cell, "class_hour")
                && (n(cell, "class_id") == 0 || n(lesson, "class_id") == n(cell, "class_id"));
    }

    static List<JsonObject> cells(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray())
            for (JsonElement e : o.getAsJsonArray(key))
                out.add(e.getAsJsonObject());
        else if (o.has(key) && o.get(key).isJsonObject())
            out.add(o.getAsJsonObject(key));
        return out;
    }

    /**
     * One week's table from Monday: a row per class hour, each with the label cell and the cells of
     * Monday to Sunday, of the class (classId) or of the teacher (teacherUid).
     */
    static JsonArray weekTable(StubServer.Request r, LocalDate monday, long classId, long teacherUid, boolean rooms) {
        List<List<JsonObject>> days = new ArrayList<>();
        for (int d = 0; d < 7; d++)
            days.add(lessonsOn(r, monday.plusDays(d)));
        JsonArray table = new JsonArray();
        for (JsonObject hour : rows(r, HOURS)) {
            JsonObject row = new JsonObject();
            row.addProperty("class_hour", n(hour, "class_hour"));
            row.addProperty("class_hour_name", s(hour, "name"));
            row.addProperty("class_hour_time", s(hour, "time"));
            JsonArray list = new JsonArray();
            list.add(new JsonObject());
            for (int d = 0; d < 7; d++) {
                LocalDate day = monday.plusDays(d);
                JsonObject cell = new JsonObject();
                cell.addProperty("date", day.format(DAY));
                cell.addProperty("week", d + 1);
                cell.addProperty("show_name", "");
                for (JsonObject l : days.get(d))
                    if (n(l, "class_hour") == n(hour, "class_hour")
                            && (teacherUid != 0 ? n(l, "teacher_uid") == teacherUid : n(l, "class_id") == classId))
                        cell = lessonCell(r, l, day, d + 1, rooms);
                list.add(cell);
            }
            row.add("list", list);
            table.add(row);
        }
        return table;
    }

    static JsonObject lessonCell(StubServer.Request r, JsonObject l, LocalDate day, int weekday, boolean withRooms) {
        JsonObject cell = new JsonObject();
        cell.addProperty("date", day.format(DAY));
        cell.addProperty("week", weekday);
        cell.addProperty("show_name", subjectName(r, n(l, "study_id")));
        cell.addProperty("study_id", n(l, "study_id"));
        cell.addProperty("study_name", subjectName(r, n(l, "study_id")));
        cell.addProperty("teacher_uid", n(l, "teacher_uid"));
        cell.addProperty("teacher_name", name(r, n(l, "teacher_uid")));
        cell.addProperty("class_id", n(l, "class_id"));
        cell.addProperty("class_name", className(r, n(l, "class_id")));
        cell.addProperty("classroom_id", n(l, "classroom_id"));
        cell.addProperty("moving_id", 0);
        if (withRooms) {
            JsonArray rooms = new JsonArray();
            for (JsonObject room : rows(r, CLASSROOMS))
                rooms.add(sd(n(room, "id"), s(room, "name")));
            cell.add("classrooms", rooms);
        }
        return cell;
    }

    static JsonObject sd(long id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        return o;
    }

    /**
     * 29/30: one week of a timetable. A teacher's own lessons (user_type 0/4 without a student), else the
     * lessons of the student's class (student_uid, a student's own uid, or the identity's class). time_id
     * is the week, term_id the term; f_or_b 0 goes a week back, 2 a week on, 1 keeps the picked week.
     */
    static Object myTimetable(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long userType = r.number("user_type", 0), uid = r.number("uid", n(user, "uid"));
        long student = r.number("student_uid", 0);
        if (student == 0 && userType == 2)
            student = uid;
        if (student == 0 && userType == 1) {
            List<Long> kids = children(r, r.store.user(uid), r.number("class_id", 0));
            student = kids.isEmpty() ? 0 : kids.get(0);
        }
        JsonObject term = currentTerm(r, r.number("term_id", 0));
        JsonObject reply = new JsonObject();
        if (term == null) {
            reply.addProperty("res", 0);
            reply.addProperty("reason", "暂无课表");
            return reply;
        }
        long week = r.number("time_id", 0), step = r.number("f_or_b", 1);
        if (week == 0 || r.number("term_id", 0) != n(term, "term_id"))
            week = weekOf(term, LocalDate.now());
        else if (step == 0)
            week = Math.max(1, week - 1);
        else if (step == 2)
            week = Math.min(n(term, "weeks"), week + 1);
        boolean teacherView = teacherType(userType) && student == 0;
        long classId = student != 0 ? classOf(r, student) : r.number("class_id", 0);
        reply.addProperty("res", 1);
        reply.addProperty("reason", "");
        reply.addProperty("time_id", week);
        reply.addProperty("time_name", "第" + week + "周");
        reply.addProperty("term_id", n(term, "term_id"));
        reply.addProperty("term_name", s(term, "name"));
        reply.addProperty("student_uid", student);
        reply.addProperty("can_b", week > 1 ? 1 : 0);
        reply.addProperty("can_f", week < n(term, "weeks") ? 1 : 0);
        reply.addProperty("class_name", teacherView ? name(r, uid) : className(r, classId));
        reply.add("table", weekTable(r, monday(term, week), classId, teacherView ? uid : 0, false));
        JsonArray weeks = new JsonArray(), terms = new JsonArray(), kids = new JsonArray();
        for (int w = 1; w <= n(term, "weeks"); w++)
            weeks.add(sd(w, "第" + w + "周"));
        for (JsonObject t : rows(r, TERMS))
            terms.add(sd(n(t, "term_id"), s(t, "name")));
        if (userType == 1)
            for (long k : children(r, r.store.user(uid), 0))
                kids.add(moveChild(r, k));
        reply.add("time_list", weeks);
        reply.add("term_list", terms);
        reply.add("children_list", kids);
        return reply;
    }

    static JsonObject moveChild(StubServer.Request r, long child) {
        JsonObject o = new JsonObject();
        o.addProperty("student_uid", child);
        o.addProperty("name", name(r, child));
        o.addProperty("img", "");
        o.addProperty("img_thumbnail", "");
        return o;
    }

    /**
     * 29/31: the filters of the student lookup: grades (enum_one), their classes (enum_two) and the
     * class's students (enum_three); each level falls back to its first entry.
     */
    static Object timetableFilter(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonArray grades = new JsonArray(), classes = new JsonArray(), students = new JsonArray();
        long grade = r.number("enum_one", 0), classId = r.number("enum_two", 0), student = r.number("enum_three", 0);
        for (JsonObject g : rows(r, "grades"))
            grades.add(sd(n(g, "id"), s(g, "name")));
        if (r.store.find("grades", "id", grade) == null)
            grade = grades.size() == 0 ? 0 : n(grades.get(0).getAsJsonObject(), "id");
        for (JsonObject c : rows(r, "classes"))
            if (n(c, "grade_id") == grade)
                classes.add(sd(n(c, "id"), s(c, "name")));
        if (!containsId(classes, classId))
            classId = classes.size() == 0 ? 0 : n(classes.get(0).getAsJsonObject(), "id");
        for (JsonObject st : members(r, classId, 2))
            students.add(sd(n(st, "uid"), s(st, "real_name")));
        if (!containsId(students, student))
            student = students.size() == 0 ? 0 : n(students.get(0).getAsJsonObject(), "id");
        JsonObject reply = new JsonObject();
        reply.addProperty("res", 1);
        reply.addProperty("reason", "");
        reply.addProperty("enum_one", grade);
        reply.addProperty("enum_one_name", gradeName(r, grade));
        reply.add("list_one", grades);
        reply.addProperty("enum_two", classId);
        reply.addProperty("enum_two_name", className(r, classId));
        reply.add("list_two", classes);
        reply.addProperty("enum_three", student);
        reply.addProperty("enum_three_name", name(r, student));
        reply.add("list_three", students);
        reply.addProperty("enum_four", 0);
        reply.addProperty("enum_four_name", "");
        reply.add("list_four", new JsonArray());
        return reply;
    }

    static boolean containsId(JsonArray list, long id) {
        for (JsonElement e : list)
            if (n(e.getAsJsonObject(), "id") == id)
                return true;
        return false;
    }

    /**
     * 29/32: the picked student (or the class's students, or the school's students named like "txt"), paged;
     * res is the count.
     */
    static Object timetableQuery(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        String txt = r.text("txt");
        long classId = r.number("enum_two", 0), picked = r.number("enum_three", 0);
        List<JsonObject> found = new ArrayList<>();
        for (long c : txt.isEmpty() ? List.of(classId) : allClasses(r))
            for (JsonObject st : members(r, c, 2))
                if (txt.isEmpty() ? picked == 0 || n(st, "uid") == picked : s(st, "real_name").contains(txt)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("order_id", found.size() + 1);
                    o.addProperty("uid", n(st, "uid"));
                    o.addProperty("user_type", 2);
                    o.addProperty("class_id", c);
                    o.addProperty("school_id", r.store.school().get("id").getAsLong());
                    o.addProperty("name", s(st, "real_name"));
                    o.addProperty("show", s(st, "real_name") + "  " + className(r, c));
                    o.addProperty("time_id", 0);
                    o.addProperty("term_id", 0);
                    o.addProperty("f_or_b", 1);
                    found.add(o);
                }
        long after = r.number("last_order_id", 0), size = r.number("page_size", 20);
        JsonArray list = new JsonArray();
        for (JsonObject o : found)
            if (n(o, "order_id") > after && (size <= 0 || list.size() < size))
                list.add(o);
        JsonObject reply = new JsonObject();
        reply.addProperty("res", found.size());
        reply.addProperty("reason", found.isEmpty() ? "没有找到学生" : "");
        reply.add("list", list);
        return reply;
    }

    // ---------------------------------------------------------------------------------------------
    // Lesson changes (plugin_switchclass): 21/92 list, 93 detail, 95 apply, 96 delete, 97 audit, 98 start
    // dates, 99 teachers, 100 timetable, 101 subjects, 102 classes, 103 classrooms. request_type 1 a
    // substitute teacher, 2 a moved lesson, 3 two lessons swapped; status 0 pending, 1 agreed, 2 refused.

    static final String[] WEEKDAYS = {"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    /** Whether the user reviews the application: any other teacher of the school (as for a teacher's leave). */
    static boolean reviews(JsonObject user, JsonObject ch) {
        return isTeacher(user) && n(user, "uid") != n(ch, "uid_apply");
    }

    static String describe(StubServer.Request r, JsonObject cell) {
        String date = s(cell, "date");
        int weekday = date.isEmpty() ? (int) n(cell, "week") : LocalDate.parse(date).getDayOfWeek().getValue();
        JsonObject hour = r.store.find(HOURS, "class_hour", n(cell, "class_hour"));
        return date + " " + (weekday > 0 && weekday < 8 ? WEEKDAYS[weekday] : "") + " " + (hour == null ? "" : s(hour, "name"))
                + " " + subjectName(r, n(cell, "study_id")) + " " + name(r, n(cell, "teacher_uid"));
    }

    static String changeContent(StubServer.Request r, JsonObject ch) {
        StringBuilder b = new StringBuilder();
        for (JsonObject c : cells(ch, "original"))
            b.append(b.length() == 0 ? "" : "；").append(describe(r, c).trim());
        long type = n(ch, "request_type");
        if (type == 1)
            b.append(" → 代课：").append(name(r, n(ch, "now_teacher_uid")));
        else
            for (JsonObject c : cells(ch, "now"))
                b.append(type == 3 ? " ⇄ " : " → ").append(describe(r, c).trim());
        return b.toString();
    }

    static String statusName(long status) {
        return status == 0 ? "待审核" : status == 1 ? "已同意" : "已拒绝";
    }

    /** One tab (type 0 pending, 1 processed) of the applications the user made or reviews, paged by order_id. */
    static Object changeList(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long type = r.number("type", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject ch : rows(r, CHANGES)) {
            boolean mine = n(ch, "uid_apply") == n(user, "uid");
            if (!mine && !reviews(user, ch) || (type == 0) != (n(ch, "status") == 0))
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("request_id", n(ch, "request_id"));
            o.addProperty("request_type", n(ch, "request_type"));
            o.addProperty("type", type);
            o.addProperty("order_id", n(ch, "request_id"));
            o.addProperty("apply_name", name(r, n(ch, "uid_apply")));
            o.addProperty("apply_time", s(ch, "apply_time"));
            o.addProperty("content", changeContent(r, ch));
            o.addProperty("status_name", statusName(n(ch, "status")));
            rows.add(o);
        }
        JsonArray list = new JsonArray();
        pageBelow(rows, "order_id", r.number("last_order_id", 0), r.number("size", 20)).forEach(list::add);
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    static Object changeDetail(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonObject ch = r.store.find(CHANGES, "request_id", r.number("request_id", 0));
        if (ch == null)
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "申请不存在");
        List<JsonObject> original = cells(ch, "original");
        JsonObject first = original.isEmpty() ? new JsonObject() : original.get(0);
        JsonObject o = new JsonObject();
        o.addProperty("request_id", n(ch, "request_id"));
        o.addProperty("request_type", n(ch, "request_type"));
        o.addProperty("begin_date", s(ch, "begin_date"));
        o.addProperty("begin_time", n(ch, "begin_time"));
        o.addProperty("last_week", n(ch, "sep_week"));
        o.addProperty("last", n(ch, "last"));
        o.addProperty("original_id", n(ch, "original_id"));
        o.addProperty("original_obj", className(r, n(ch, "class_id")));
        o.addProperty("original_course", changeContent(r, ch));
        long teacher = n(ch, "now_teacher_uid") != 0 ? n(ch, "now_teacher_uid") : n(first, "teacher_uid");
        long study = n(ch, "now_study_id") != 0 ? n(ch, "now_study_id") : n(first, "study_id");
        o.addProperty("teacher_uid", teacher);
        o.addProperty("teacher_name", name(r, teacher));
        o.addProperty("study_id", study);
        o.addProperty("study_name", subjectName(r, study));
        o.addProperty("filter_name", statusName(n(ch, "status")));
        o.addProperty("apply_reason", s(ch, "apply_reason"));
        o.addProperty("audit_remark", s(ch, "audit_remark"));
        o.addProperty("classroom_id", n(ch, "classroom_id"));
        o.addProperty("now_study_id", study);
        o.addProperty("now_teacher_uid", teacher);
        List<JsonObject> now = cells(ch, "now");
        if (!now.isEmpty())
            o.add("now", now.get(0));
        JsonArray orig = new JsonArray();
        original.forEach(orig::add);
        o.add("original", orig);
        return o;
    }

    /** Keeps a new application: the lessons it changes (original), the replacement (now / teacher, subject), the reason. */
    static Object changeAdd(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        if (!isTeacher(user))
            return result(0, "reason", "只有老师可以申请调课");
        List<JsonObject> original = cellsOf(r, "original");
        if (original.isEmpty())
            return result(0, "reason", "请选择要调整的课");
        long type = r.number("request_type", 0);
        if (type == 1 && r.number("now_teacher_uid", 0) == 0)
            return result(0, "reason", "请选择代课老师");
        if (type != 1 && cellsOf(r, "now").isEmpty())
            return result(0, "reason", "请选择调整后的课");
        JsonObject ch = new JsonObject();
        ch.addProperty("request_id", r.store.nextId(CHANGES, "request_id"));
        ch.addProperty("request_type", type);
        ch.addProperty("uid_apply", n(user, "uid"));
        long classId = n(original.get(0), "class_id") != 0 ? n(original.get(0), "class_id") : req(r, "class_id");
        ch.addProperty("class_id", classId);
        ch.addProperty("begin_time", r.number("begin_time", 0));
        ch.addProperty("begin_date", dateOfId(r.number("begin_time", 0)));
        ch.addProperty("original_id", r.number("original_id", 0));
        ch.addProperty("sep_week", r.number("sep_week", 0));
        ch.addProperty("last", r.number("last", 0));
        ch.addProperty("now_study_id", r.number("now_study_id", 0));
        ch.addProperty("now_teacher_uid", r.number("now_teacher_uid", 0));
        ch.addProperty("classroom_id", r.number("classroom_id", 0));
        ch.addProperty("apply_reason", r.text("apply_reason"));
        JsonArray orig = new JsonArray(), now = new JsonArray();
        original.forEach(orig::add);
        cellsOf(r, "now").forEach(now::add);
        ch.add("original", orig);
        ch.add("now", now);
        ch.addProperty("status", 0);
        ch.addProperty("apply_time", now());
        r.store.table(CHANGES).add(ch);
        act(r, n(user, "uid"), classId, "lesson_change");
        return result(1, "reason", "申请已提交");
    }

    private static List<JsonObject> cellsOf(StubServer.Request r, String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement e = r.context.get(key);
        if (e != null && e.isJsonArray())
            for (JsonElement c : e.getAsJsonArray())
                if (c.isJsonObject())
                    out.add(c.getAsJsonObject());
        return out;
    }

    /** The applicant takes back an application still pending. */
    static Object changeDelete(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        JsonObject ch = r.store.find(CHANGES, "request_id", r.number("request_id", 0));
        if (ch == null)
            return result(0, "reason", "申请不存在");
        if (n(ch, "uid_apply") != n(user, "uid"))
            return result(0, "reason", "只能删除自己的申请");
        if (n(ch, "status") != 0)
            return result(0, "reason", "已审核的申请不能删除");
        r.store.table(CHANGES).remove(ch);
        return result(1, "reason", "删除成功");
    }

    /** Agrees (audit_status 1, with the reviewer's replacement) or refuses (2) a pending application. */
    static Object changeAudit(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        JsonObject ch = r.store.find(CHANGES, "request_id", r.number("request_id", 0));
        long status = r.number("audit_status", 0);
        if (ch == null)
            return result(0, "reason", "申请不存在");
        if (!reviews(user, ch))
            return result(0, "reason", "没有审核权限");
        if (n(ch, "status") != 0)
            return result(0, "reason", "该申请已审核");
        if (status != 1 && status != 2)
            return result(0, "reason", "审核结果不正确");
        if (status == 1) {
            if (r.number("now_teacher_uid", 0) != 0)
                ch.addProperty("now_teacher_uid", r.number("now_teacher_uid", 0));
            if (r.number("now_study_id", 0) != 0)
                ch.addProperty("now_study_id", r.number("now_study_id", 0));
            if (r.context.has("now") && r.context.get("now").isJsonObject() && n(ch, "request_type") != 1) {
                JsonArray now = new JsonArray();
                now.add(r.context.getAsJsonObject("now"));
                ch.add("now", now);
            }
        }
        ch.addProperty("status", status);
        ch.addProperty("audit_remark", r.text("audit_remark"));
        ch.addProperty("audit_uid", n(user, "uid"));
        act(r, n(user, "uid"), n(ch, "class_id"), "lesson_audit");
        return result(1, "reason", status == 1 ? "已同意" : "已拒绝");
    }

    static String dateOfId(long id) {
        try {
            return LocalDate.parse(String.valueOf(id), DateTimeFormatter.BASIC_ISO_DATE).format(DAY);
        } catch (RuntimeException bad) {
            return LocalDate.now().format(DAY);
        }
    }

    /** The next two weeks of school days a change may start from: id yyyymmdd, name the date and weekday. */
    static Object changeDates(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonArray list = new JsonArray();
        for (LocalDate d = LocalDate.now(); list.size() < 10; d = d.plusDays(1))
            if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY)
                list.add(sd(Long.parseLong(d.format(DateTimeFormatter.BASIC_ISO_DATE)),
                        d.format(DAY) + " " + WEEKDAYS[d.getDayOfWeek().getValue()]));
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /**
     * Teachers who could take the lessons: the school's teachers not busy at the original lessons' times,
     * named like "key", of the grade (grade_id) when set, those teaching the subject first, with the grade
     * and subject lists of the filters.
     */
    static Object changeTeachers(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        String key = r.text("key");
        long study = r.number("now_study_id", 0) != 0 ? r.number("now_study_id", 0) : r.number("study_id", 0);
        List<JsonObject> original = cellsOf(r, "original");
        JsonArray teachers = new JsonArray();
        for (JsonObject u : rows(r, "users")) {
            // the applicant may be the original teacher, but not their own substitute
            if (!isTeacher(u) || n(u, "uid") == n(user, "uid") && !original.isEmpty()
                    || !key.isEmpty() && !s(u, "real_name").contains(key))
                continue;
            long taught = 0;
            for (JsonObject l : rows(r, LESSONS))
                if (n(l, "teacher_uid") == n(u, "uid") && (taught == 0 || n(l, "study_id") == study))
                    taught = n(l, "study_id");
            boolean busy = false;
            for (JsonObject cell : original)
                for (JsonObject l : lessonsOnPlain(r, s(cell, "date")))
                    busy |= n(l, "teacher_uid") == n(u, "uid") && n(l, "class_hour") == n(cell, "class_hour");
            if (busy)
                continue;
            long grade = r.number("grade_id", 0);
            if (grade != 0 && teacherClasses(u).stream().noneMatch(c -> cls(r, c) != null && n(cls(r, c), "grade_id") == grade))
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", n(u, "uid"));
            o.addProperty("name", s(u, "real_name"));
            o.addProperty("study_id", taught);
            o.addProperty("study_name", subjectName(r, taught));
            teachers.add(o);
        }
        // teachers of the lesson's subject come first
        List<JsonObject> sorted = new ArrayList<>();
        teachers.forEach(e -> sorted.add(e.getAsJsonObject()));
        sorted.sort(Comparator.comparingInt(o -> n(o, "study_id") == study ? 0 : 1));
        teachers = new JsonArray();
        sorted.forEach(teachers::add);
        JsonObject reply = new JsonObject();
        reply.add("teachers", teachers);
        JsonArray grades = new JsonArray(), studys = new JsonArray();
        for (JsonObject g : rows(r, "grades"))
            grades.add(sd(n(g, "id"), s(g, "name")));
        for (JsonObject sub : rows(r, SUBJECTS))
            studys.add(sd(n(sub, "study_id"), s(sub, "name")));
        reply.add("grades", grades);
        reply.add("studys", studys);
        return reply;
    }

    /**
     * The week of lessons to pick from (the week of begin_time plus sep_week weeks): the applicant's own
     * lessons for a substitute request, else the class's, with the weeks to pick among.
     */
    static Object changeTimetable(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        LocalDate start = LocalDate.parse(dateOfId(r.number("begin_time", 0)));
        long sep = Math.max(0, r.number("sep_week", 0));
        LocalDate monday = start.minusDays(start.getDayOfWeek().getValue() - 1).plusWeeks(sep);
        // a normal reschedule names its class in classroom_id (the class picked from 21/102)
        long classId = cls(r, r.number("classroom_id", 0)) != null ? r.number("classroom_id", 0) : req(r, "class_id");
        boolean own = r.number("request_type", 0) == 1;
        JsonObject reply = new JsonObject();
        reply.add("table", weekTable(r, monday, classId, own ? n(user, "uid") : 0, true));
        JsonArray weeks = new JsonArray();
        for (int w = 0; w < 4; w++)
            weeks.add(sd(w, w == 0 ? "本周" : "第" + (w + 1) + "周"));
        reply.add("sep_weeks", weeks);
        reply.addProperty("sep_weeks_now", sep == 0 ? "本周" : "第" + (sep + 1) + "周");
        reply.addProperty("has_finish_button", 1);
        reply.addProperty("has_sep_week", 1);
        reply.addProperty("op_status", 1);
        return reply;
    }

    static Object changeSubjects(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonArray list = new JsonArray();
        for (JsonObject sub : rows(r, SUBJECTS))
            list.add(sd(n(sub, "study_id"), s(sub, "name")));
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    static Object changeClasses(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonArray list = new JsonArray();
        for (JsonObject c : rows(r, "classes"))
            list.add(sd(n(c, "id"), s(c, "name")));
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    static Object changeClassrooms(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonArray list = new JsonArray();
        for (JsonObject room : rows(r, CLASSROOMS))
            list.add(sd(n(room, "id"), s(room, "name")));
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    // ---------------------------------------------------------------------------------------------
    // Course choice (29/27 list, 28 detail, 29 pick / drop, 33 confirm or back out). The school's
    // arrangements (seed course_arranges) offer course groups in a choosing window; each student's
    // picks are kept in course_choices.

    static JsonObject choice(StubServer.Request r, long arrangeId, long student) {
        for (JsonObject c : rows(r, CHOICES))
            if (n(c, "arrange_id") == arrangeId && n(c, "student_uid") == student)
                return c;
        JsonObject c = new JsonObject();
        c.addProperty("arrange_id", arrangeId);
        c.addProperty("student_uid", student);
        c.add("study_ids", new JsonArray());
        c.addProperty("finished", 0);
        r.store.table(CHOICES).add(c);
        return c;
    }

    /** 0 before the choosing window, 1 in it, 2 after it or once the student confirmed. */
    static int arrangeStatus(StubServer.Request r, JsonObject a, long student) {
        for (JsonObject c : rows(r, CHOICES))
            if (n(c, "arrange_id") == n(a, "arrange_id") && n(c, "student_uid") == student && n(c, "finished") == 1)
                return 2;
        if (!due(s(a, "choose_begin")))
            return 0;
        return due(s(a, "choose_end")) ? 2 : 1;
    }

    /** The arrangements of the student's class (with the children and the choosing modules). */
    static Object chooseList(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        List<Long> kids = children(r, user, 0);
        long student = r.number("student_uid", 0);
        if (!kids.contains(student))
            student = kids.isEmpty() ? 0 : kids.get(0);
        long year = r.number("year_id", 0), termId = r.number("term_id", 0);
        String txt = r.text("txt");
        JsonArray list = new JsonArray(), kidList = new JsonArray(), years = new JsonArray(), terms = new JsonArray();
        for (JsonObject a : rows(r, ARRANGES)) {
            if (!contains(a, "class_ids", classOf(r, student)) || year != 0 && n(a, "year_id") != year
                    || termId != 0 && n(a, "term_id") != termId || !txt.isEmpty() && !s(a, "arrange_name").contains(txt))
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("arrange_id", n(a, "arrange_id"));
            o.addProperty("arrange_name", s(a, "arrange_name"));
            o.addProperty("view_time", s(a, "view_time"));
            o.addProperty("choose_time", normTime(s(a, "choose_begin")).substring(0, 10) + " ~ "
                    + normTime(s(a, "choose_end")).substring(0, 10));
            o.addProperty("status", arrangeStatus(r, a, student));
            list.add(o);
            if (!containsId(years, n(a, "year_id")))
                years.add(sd(n(a, "year_id"), s(a, "year_name")));
            if (!containsId(terms, n(a, "term_id")))
                terms.add(sd(n(a, "term_id"), s(a, "term_name")));
        }
        for (long k : kids)
            kidList.add(moveChild(r, k));
        JsonObject reply = new JsonObject();
        reply.addProperty("res", 1);
        reply.addProperty("reason", "");
        reply.addProperty("student_uid", student);
        reply.add("children_list", kidList);
        reply.add("list", list);
        reply.add("school_year_list", years);
        reply.add("school_term_list", terms);
        reply.addProperty("year_id", year);
        reply.addProperty("year_name", years.size() == 0 ? "" : s(years.get(0).getAsJsonObject(), "name"));
        reply.addProperty("term_id", termId);
        reply.addProperty("term_name", terms.size() == 0 ? "" : s(terms.get(0).getAsJsonObject(), "name"));
        JsonArray mods = new JsonArray();
        JsonObject mod = new JsonObject();
        mod.addProperty("mod_name", "走班选课");
        mod.addProperty("mod_name_pic", "");
        mod.addProperty("mod_url", "");
        mods.add(mod);
        reply.add("mod_list", mods);
        return reply;
    }

    /** An arrangement's groups and courses for the student, with who chose what. */
    static Object chooseDetail(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonObject a = r.store.find(ARRANGES, "arrange_id", r.number("arrange_id", 0));
        if (a == null)
            return result(0, "reason", "选课不存在");
        return arrangeDetail(r, a, r.number("student_uid", 0), "");
    }

    static JsonObject arrangeDetail(StubServer.Request r, JsonObject a, long student, String reason) {
        List<Long> mine = longs(choice(r, n(a, "arrange_id"), student), "study_ids");
        int status = arrangeStatus(r, a, student);
        JsonArray groups = new JsonArray();
        for (JsonObject g : cells(a, "groups")) {
            JsonObject go = new JsonObject();
            go.addProperty("group_id", n(g, "group_id"));
            go.addProperty("min_group_choose_count", n(g, "min"));
            go.addProperty("max_group_choose_count", n(g, "max"));
            JsonArray courses = new JsonArray();
            for (JsonObject c : cells(g, "studies")) {
                int taken = 0;
                for (JsonObject ch : rows(r, CHOICES))
                    taken += n(ch, "arrange_id") == n(a, "arrange_id") && contains(ch, "study_ids", n(c, "study_id")) ? 1 : 0;
                JsonObject co = new JsonObject();
                co.addProperty("study_id", n(c, "study_id"));
                co.addProperty("study_name", s(c, "name"));
                co.addProperty("enum_level", n(c, "enum_level"));
                co.addProperty("is_choose", mine.contains(n(c, "study_id")) ? 1 : 0);
                // a chosen course stays drawable as chosen once the choice is finished
                co.addProperty("can_choose", mine.contains(n(c, "study_id")) || status == 1 && taken < n(c, "max") ? 1 : 0);
                co.addProperty("now_choose_count", taken);
                co.addProperty("max_choose_count", n(c, "max"));
                courses.add(co);
            }
            go.add("gourp_info_list", courses);
            groups.add(go);
        }
        JsonObject o = new JsonObject();
        o.addProperty("res", 1);
        o.addProperty("reason", reason);
        o.addProperty("status", status);
        o.addProperty("rechose", status == 2 && due(s(a, "choose_end")) ? 0 : 1);
        o.addProperty("min_choose_count", n(a, "min_choose_count"));
        o.addProperty("max_choose_count", n(a, "max_choose_count"));
        o.addProperty("choose_reason", s(a, "choose_reason"));
        o.add("group_list", groups);
        return o;
    }

    /** Picks (type 1) or drops (0) a course in the choosing window, within the group's and the course's limits. */
    static Object chooseSave(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long student = r.number("student_uid", 0), studyId = r.number("study_id", 0);
        JsonObject a = r.store.find(ARRANGES, "arrange_id", r.number("arrange_id", 0));
        if (a == null)
            return result(0, "reason", "选课不存在");
        if (!children(r, user, 0).contains(student))
            return result(0, "reason", "不能为该学生选课");
        if (arrangeStatus(r, a, student) != 1)
            return arrangeDetail(r, a, student, "不在选课时间内");
        JsonObject ch = choice(r, n(a, "arrange_id"), student);
        List<Long> mine = longs(ch, "study_ids");
        if (r.number("type", 1) == 0) {
            mine.remove(studyId);
        } else if (!mine.contains(studyId)) {
            JsonObject group = null, course = null;
            for (JsonObject g : cells(a, "groups"))
                for (JsonObject c : cells(g, "studies"))
                    if (n(c, "study_id") == studyId) {
                        group = g;
                        course = c;
                    }
            if (course == null)
                return arrangeDetail(r, a, student, "课程不存在");
            int inGroup = 0, taken = 0;
            for (JsonObject c : cells(group, "studies"))
                inGroup += mine.contains(n(c, "study_id")) ? 1 : 0;
            for (JsonObject other : rows(r, CHOICES))
                taken += n(other, "arrange_id") == n(a, "arrange_id") && contains(other, "study_ids", studyId) ? 1 : 0;
            if (inGroup >= n(group, "max"))
                return arrangeDetail(r, a, student, "本组最多选" + n(group, "max") + "门");
            if (mine.size() >= n(a, "max_choose_count"))
                return arrangeDetail(r, a, student, "最多选" + n(a, "max_choose_count") + "门");
            if (taken >= n(course, "max"))
                return arrangeDetail(r, a, student, "该课程已选满");
            mine.add(studyId);
        }
        ch.add("study_ids", array(mine));
        act(r, n(user, "uid"), classOf(r, student), "choose");
        return arrangeDetail(r, a, student, "");
    }

    /** Confirms the student's choice (is_back 0, within the counts) or takes the confirmation back (1). */
    static Object chooseFinish(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long student = r.number("student_uid", 0);
        JsonObject a = r.store.find(ARRANGES, "arrange_id", r.number("arrange_id", 0));
        if (a == null)
            return result(0, "reason", "选课不存在");
        if (!children(r, user, 0).contains(student))
            return result(0, "reason", "不能为该学生选课");
        JsonObject ch = choice(r, n(a, "arrange_id"), student);
        if (r.number("is_back", 0) == 1) {
            ch.addProperty("finished", 0);
            return result(1, "reason", "已退回，可重新选课");
        }
        int count = longs(ch, "study_ids").size();
        if (count < n(a, "min_choose_count"))
            return result(0, "reason", "至少要选" + n(a, "min_choose_count") + "门课");
        for (JsonObject g : cells(a, "groups")) {
            int inGroup = 0;
            for (JsonObject c : cells(g, "studies"))
                inGroup += contains(ch, "study_ids", n(c, "study_id")) ? 1 : 0;
            if (inGroup < n(g, "min"))
                return result(0, "reason", "每组至少要选" + n(g, "min") + "门课");
        }
        ch.addProperty("finished", 1);
        return result(1, "reason", "选课完成");
    }
}
