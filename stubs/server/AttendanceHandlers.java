/*
 * Part of the stand-in school backend (see StubServer): the commands of the attendance area, main 21
 * (FunctionHomeSchool.aspx, net.commond.Sub_HomeSchool 15-51, 87-90 and 104) as plugin.plugin_attendance sends them:
 * students' card-swipe records (daily, dorm, temperature), the class-service check, remarks, statistics,
 * manual roll calls, lesson ("moving") attendance, staff clock-ins and classroom checks.
 * Records are kept in the store's "attendance_*" lists; seed records give a "day" offset from today
 * (0 today, -1 yesterday), turned into a date when the server starts.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class AttendanceHandlers {
    static final int MAIN = 21;
    static final int GRADE_CLASS = 15, CLASS_DATE_ENUMS = 16, FILTER_ENUM = 17, CLASS_MEMBER = 18, REMARK = 19,
            STUDENT_LOG = 20, ORIGINAL_LOG = 21, SEE_RECORD = 22, PAY_TO_SEE = 23, CALENDAR = 24, GET_STUDENT = 25,
            SEARCH = 26, MANUAL_HOME = 27, MANUAL_DETAIL = 28, MANUAL_TYPES = 29, MANUAL_STRUCT = 30,
            MANUAL_ADD = 31, MANUAL_EDIT_SHOW = 32, MANUAL_MY_PUBLISHED = 33, MANUAL_PUSH = 34,
            MOVE_HOME_PAGE_TEA = 38, MOVE_HOME_PAGE_PAR = 39, MOVE_TEACHER_SUBJECT = 41, MOVE_GET_STUDENTS = 43,
            MOVE_HOME_PAGE_NOR_TEA = 44, MOVE_DATE_CHOICE = 45, MOVE_GET_TEACHERS = 46, STAFF_DAILY = 47,
            STAFF_DAILY_GRADE = 48, STAFF_DAILY_NOR = 49, STAFF_DAILY_TYPES = 50, STAFF_DAILY_RECENT = 51,
            CLASSCHECK_HOMEPAGE = 87, CLASSCHECK_FILTER = 88, CLASSCHECK_SEARCH_TEACHER = 89, CLASSCHECK_DETAIL = 90,
            CALENDAR_INFO = 104;

    /** Student card-swipe records: daily (attendance_type 1), dorm (2) and temperature (5). */
    static final String RECORDS = "attendance_records";
    /** Attendance items (time slots) of each attendance type, with the machine that takes them. */
    static final String ITEMS = "attendance_items";
    static final String CARDS = "attendance_cards";
    static final String SERVICES = "attendance_services";
    static final String VIEWS = "attendance_views";
    static final String DORMS = "attendance_dorms";
    static final String ROOMS = "attendance_rooms";
    static final String MANUAL_TYPE_LIST = "attendance_manual_types";
    static final String REPORTS = "attendance_manual_reports";
    static final String PUSHES = "attendance_pushes";
    /** Per-lesson ("moving") attendance of students, and the lessons themselves. */
    static final String LESSONS = "attendance_lessons";
    static final String LESSON_RECORDS = "attendance_lesson_records";
    static final String SUBJECTS = "attendance_subjects";
    static final String CLASS_HOURS = "attendance_class_hours";
    /** Staff clock-ins (attendance_type 6 daily, 5 temperature) and the staff groups. */
    static final String STAFF_RECORDS = "attendance_staff_records";
    static final String STAFF_GROUPS = "attendance_staff_groups";
    static final String CLASSROOMS = "attendance_classrooms";

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private AttendanceHandlers() {
    }

    static void register(StubServer server) {
        datesFromToday(server.store());
        server.on(MAIN, SEE_RECORD, AttendanceHandlers::seeRecord);
        server.on(MAIN, PAY_TO_SEE, AttendanceHandlers::payToSee);
        server.on(MAIN, GET_STUDENT, AttendanceHandlers::children);
        server.on(MAIN, STUDENT_LOG, AttendanceHandlers::studentLog);
        server.on(MAIN, ORIGINAL_LOG, AttendanceHandlers::originalLog);
        server.on(MAIN, CALENDAR, AttendanceHandlers::calendar);
        server.on(MAIN, CALENDAR_INFO, AttendanceHandlers::calendar);
        server.on(MAIN, REMARK, AttendanceHandlers::remark);
        server.on(MAIN, GRADE_CLASS, AttendanceHandlers::gradeClassCounts);
        server.on(MAIN, CLASS_DATE_ENUMS, AttendanceHandlers::classItems);
        server.on(MAIN, FILTER_ENUM, AttendanceHandlers::filterEnums);
        server.on(MAIN, CLASS_MEMBER, AttendanceHandlers::classMembers);
        server.on(MAIN, SEARCH, AttendanceHandlers::search);
        server.on(MAIN, MANUAL_TYPES, AttendanceHandlers::manualTypes);
        server.on(MAIN, MANUAL_STRUCT, AttendanceHandlers::manualStruct);
        server.on(MAIN, MANUAL_EDIT_SHOW, AttendanceHandlers::manualEditShow);
        server.on(MAIN, MANUAL_ADD, AttendanceHandlers::manualSave);
        server.on(MAIN, MANUAL_HOME, AttendanceHandlers::manualHome);
        server.on(MAIN, MANUAL_DETAIL, AttendanceHandlers::manualDetail);
        server.on(MAIN, MANUAL_MY_PUBLISHED, AttendanceHandlers::manualMine);
        server.on(MAIN, MANUAL_PUSH, AttendanceHandlers::manualPush);
        server.on(MAIN, MOVE_HOME_PAGE_PAR, AttendanceHandlers::studentLessons);
        server.on(MAIN, MOVE_DATE_CHOICE, AttendanceHandlers::monthFlags);
        server.on(MAIN, MOVE_HOME_PAGE_TEA, AttendanceHandlers::lessonStatistics);
        server.on(MAIN, MOVE_GET_STUDENTS, AttendanceHandlers::lessonStudents);
        server.on(MAIN, MOVE_TEACHER_SUBJECT, AttendanceHandlers::lessonFilters);
        server.on(MAIN, MOVE_HOME_PAGE_NOR_TEA, AttendanceHandlers::teacherWeek);
        server.on(MAIN, MOVE_GET_TEACHERS, AttendanceHandlers::searchTeachers);
        server.on(MAIN, STAFF_DAILY, AttendanceHandlers::staffStatistics);
        server.on(MAIN, STAFF_DAILY_GRADE, AttendanceHandlers::staffOfGrade);
        server.on(MAIN, STAFF_DAILY_NOR, AttendanceHandlers::staffDay);
        server.on(MAIN, STAFF_DAILY_TYPES, AttendanceHandlers::staffFilters);
        server.on(MAIN, STAFF_DAILY_RECENT, AttendanceHandlers::staffOriginalLog);
        server.on(MAIN, CLASSCHECK_HOMEPAGE, AttendanceHandlers::classroomLessons);
        server.on(MAIN, CLASSCHECK_FILTER, AttendanceHandlers::classroomFilters);
        server.on(MAIN, CLASSCHECK_SEARCH_TEACHER, AttendanceHandlers::classroomTeachers);
        server.on(MAIN, CLASSCHECK_DETAIL, AttendanceHandlers::classroomDetail);
    }

    // ---------------------------------------------------------------- students' records

    /**
     * 21/22: with id 0, whether the class has the attendance service (res 0 yes, 1 no); with a record id, whether
     * the user may see it: res 0 (and the record counts as read), 3 with res_user_pay_type 1 when the class has
     * no service, 5 when the record is gone.
     */
    static Object seeRecord(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        JsonObject reply = new JsonObject();
        long id = r.number("id", 0);
        long type = r.number("attendance_type", 1);
        if (id == 0) {
            reply.addProperty("res", hasService(r.store, r.number("class_id", 0)) ? 0 : 1);
            return reply;
        }
        String table = type == 4 || type == 3 ? LESSON_RECORDS : RECORDS;
        JsonObject record = r.store.find(table, "id", id);
        if (record == null) {
            reply.addProperty("res", 5);
            return reply;
        }
        if (!hasService(r.store, num(record, "class_id"))) {
            reply.addProperty("res", 3);
            reply.addProperty("res_user_pay_type", 1);
            return reply;
        }
        markViewed(r.store, num(user, "uid"), table, id);
        reply.addProperty("res", 0);
        reply.addProperty("mes_get_id", id);
        return reply;
    }

    /** 21/23: paying points to see a record; the stand-in keeps no wallet, so the points never suffice (res 2). */
    static Object payToSee(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonObject reply = new JsonObject();
        reply.addProperty("res", 2);
        reply.addProperty("url", "");
        return reply;
    }

    /** 21/25: the children whose attendance the user sees: a parent's children, or a student him/herself. */
    static Object children(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        JsonArray list = new JsonArray();
        Set<Long> seen = new LinkedHashSet<>();
        for (JsonElement e : user.getAsJsonArray("identities")) {
            JsonObject id = e.getAsJsonObject();
            long type = num(id, "user_type");
            long child = type == 1 ? num(id, "uid_child") : type == 2 ? num(user, "uid") : 0;
            if (child == 0 || !seen.add(child))
                continue;
            JsonObject student = r.store.user(child);
            if (student == null)
                continue;
            JsonObject item = new JsonObject();
            item.addProperty("uid_child", child);
            item.addProperty("class_id", num(id, "class_id"));
            item.addProperty("card_num", cardOf(r.store, child));
            item.addProperty("name", str(student, "real_name"));
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** 21/20: a child's records of one attendance type on one day, as StudentAttItemBean reads them. */
    static Object studentLog(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long child = r.number("uid_child", 0);
        String day = day(r.text("date"));
        long type = r.number("attendance_type", 1);
        JsonArray list = new JsonArray();
        for (JsonObject rec : sorted(r.store.table(RECORDS), "time")) {
            if (num(rec, "uid") == child && num(rec, "attendance_type") == type && day.equals(str(rec, "date")))
                list.add(recordItem(r.store, user, rec));
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        reply.addProperty("card_num", cardOf(r.store, child));
        return reply;
    }

    /** 21/21: the latest raw swipes of a card, newest first, a page (index from 1) of size. */
    static Object originalLog(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        String card = r.text("card_num");
        List<JsonObject> swipes = new ArrayList<>();
        for (JsonElement e : r.store.table(RECORDS)) {
            JsonObject rec = e.getAsJsonObject();
            if (!card.isEmpty() && card.equals(cardOf(r.store, num(rec, "uid"))) && !str(rec, "time").isEmpty()
                    && num(rec, "attendance_type") != 5)
                swipes.add(rec);
        }
        swipes.sort(Comparator.comparing((JsonObject o) -> str(o, "date") + str(o, "time")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject rec : page(swipes, r.number("index", 1), r.number("size", 10))) {
            JsonObject item = r.store.find(ITEMS, "id", num(rec, "attendance_id"));
            JsonObject swipe = new JsonObject();
            swipe.addProperty("machine_name", item == null ? "" : str(item, "machine_name"));
            swipe.addProperty("io", item == null ? "" : str(item, "io"));
            swipe.addProperty("swing_date", stamp(rec));
            swipe.addProperty("photo", str(rec, "photo"));
            list.add(swipe);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /**
     * 21/24 and 21/104: the days of a month ("month" yyyy-MM) on which the child has records of the type, and
     * whether abnormal.
     */
    static Object calendar(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        long child = r.number("uid_child", 0);
        long type = r.number("type", 1);
        String month = r.text("month");
        Map<String, Boolean> days = new TreeMap<>();
        for (JsonElement e : r.store.table(RECORDS)) {
            JsonObject rec = e.getAsJsonObject();
            if (num(rec, "uid") == child && num(rec, "attendance_type") == type && str(rec, "date").startsWith(month))
                days.merge(str(rec, "date"), num(rec, "attendance_result") != 0, Boolean::logicalOr);
        }
        return calendarReply(days);
    }

    static JsonObject calendarReply(Map<String, Boolean> days) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Boolean> d : days.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("attendance_date", d.getKey());
            item.addProperty("is_abnormal", d.getValue() ? 1 : 0);
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /**
     * 21/19: a teacher's remark on a record: select_type 0 a swipe record, 1 a student's lesson record, 2 a
     * classroom check record. res 1 saved, 0 with a reason otherwise.
     */
    static Object remark(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long select = r.number("select_type", 0);
        String table = select == 0 ? RECORDS : LESSON_RECORDS;
        JsonObject rec = r.store.find(table, "id", r.number("att_id", 0));
        JsonObject reply = new JsonObject();
        if (rec == null) {
            reply.addProperty("res", 0);
            reply.addProperty("reason", "考勤记录不存在");
        } else if (!teaches(r.store, user, num(rec, "class_id"))) {
            reply.addProperty("res", 0);
            reply.addProperty("reason", "没有备注权限");
        } else {
            rec.addProperty("remark", r.text("remark"));
            reply.addProperty("res", 1);
        }
        return reply;
    }

    // ---------------------------------------------------------------- school statistics

    /**
     * 21/15: the counts of each state (type_0..4_count) of the chosen attendance type, items and classes (or
     * dorm rooms) on a day, and the grade/class list of the state asked for ("type").
     */
    static Object gradeClassCounts(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long type = r.number("attendance_type", 1);
        String day = day(r.text("date"));
        Set<Long> items = itemIds(r.store, type, r.text("att_ids"));
        Set<Long> scope = studentScope(r.store, user, type, r.text("class_ids"), r.text("room_ids"));
        long state = r.number("type", 4);
        int[] counts = new int[5];
        Map<Long, Integer> perClass = new LinkedHashMap<>();
        for (JsonObject rec : records(r.store, type, day, items, scope)) {
            int result = (int) num(rec, "attendance_result");
            if (result >= 0 && result < 5)
                counts[result]++;
            if (state == -1 || result == state)
                perClass.merge(num(rec, "class_id"), 1, Integer::sum);
        }
        JsonObject reply = new JsonObject();
        for (int i = 0; i < 5; i++)
            reply.addProperty("type_" + i + "_count", counts[i]);
        reply.addProperty("att_ids", join(items));
        List<String> names = new ArrayList<>();
        for (long id : items)
            names.add(str(r.store.find(ITEMS, "id", id), "name"));
        reply.addProperty("att_name", String.join(",", names));
        reply.addProperty("date_out", day + "T00:00:00");
        reply.addProperty("att_count", scope.size());
        reply.add("grade_list", gradeList(r.store, perClass));
        return reply;
    }

    /** Grades, each with the classes of perClass (class id to count), in the grades' order. */
    static JsonArray gradeList(Store store, Map<Long, Integer> perClass) {
        JsonArray grades = new JsonArray();
        for (JsonElement g : store.table("grades")) {
            JsonObject grade = g.getAsJsonObject();
            JsonArray classes = new JsonArray();
            int sum = 0;
            for (JsonElement c : store.table("classes")) {
                JsonObject cls = c.getAsJsonObject();
                Integer n = perClass.get(num(cls, "id"));
                if (num(cls, "grade_id") != num(grade, "id") || n == null)
                    continue;
                JsonObject item = new JsonObject();
                item.addProperty("class_id", num(cls, "id"));
                item.addProperty("class_name", str(cls, "name"));
                item.addProperty("grade_id", num(grade, "id"));
                item.addProperty("count", n);
                classes.add(item);
                sum += n;
            }
            if (classes.size() == 0)
                continue;
            JsonObject item = new JsonObject();
            item.addProperty("grade_id", num(grade, "id"));
            item.addProperty("grade_name", str(grade, "name"));
            item.addProperty("count", sum);
            item.add("class_list", classes);
            grades.add(item);
        }
        return grades;
    }

    /** 21/16: the items of a class that have records of the state ("type", -1 any) on the day, with their counts. */
    static Object classItems(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        long type = r.number("attendance_type", 1);
        Map<Long, Integer> perItem = new LinkedHashMap<>();
        for (JsonObject rec : classRecords(r, type, itemIds(r.store, type, r.text("att_ids"))))
            perItem.merge(num(rec, "attendance_id"), 1, Integer::sum);
        JsonArray list = new JsonArray();
        for (JsonElement e : r.store.table(ITEMS)) {
            JsonObject item = e.getAsJsonObject();
            Integer n = perItem.get(num(item, "id"));
            if (n == null)
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("attendance_id", num(item, "id"));
            o.addProperty("attendance_name", str(item, "name"));
            o.addProperty("stu_count", n);
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** 21/18: the members of a class with records of the state on the day, within the items asked for. */
    static Object classMembers(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long type = r.number("attendance_type", 1);
        List<JsonObject> found = classRecords(r, type, itemIds(r.store, type, r.text("att_ids")));
        JsonArray list = new JsonArray();
        for (JsonObject rec : page(found, r.number("index", 1), r.number("size", 20))) {
            JsonObject student = r.store.user(num(rec, "uid"));
            JsonObject parent = parentOf(r.store, num(rec, "uid"));
            JsonObject m = new JsonObject();
            m.addProperty("id", num(rec, "id"));
            m.addProperty("attendance_id", num(rec, "attendance_id"));
            m.addProperty("uid", num(rec, "uid"));
            if (!str(rec, "time").isEmpty())
                m.addProperty("scan_date", stamp(rec));
            m.addProperty("attendance_result", num(rec, "attendance_result"));
            m.addProperty("class_id", num(rec, "class_id"));
            m.addProperty("remark", str(rec, "remark"));
            m.addProperty("img", str(rec, "photo"));
            m.addProperty("img_thumbnail", str(rec, "photo"));
            m.addProperty("card_num", cardOf(r.store, num(rec, "uid")));
            m.addProperty("real_name", student == null ? "" : str(student, "real_name"));
            m.addProperty("gen_uid", parent == null ? 0 : num(parent, "uid"));
            m.addProperty("gen_tel", parent == null ? 0 : Long.parseLong(str(parent, "tel")));
            m.addProperty("hasrole", teaches(r.store, user, num(rec, "class_id")) ? 1 : 0);
            if (rec.has("temdetect_value"))
                m.add("temdetect_value", rec.get("temdetect_value"));
            m.addProperty("pager", r.number("index", 1));
            list.add(m);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** The records of the class (class_id) on the day, of the state ("type"), within the items. */
    private static List<JsonObject> classRecords(StubServer.Request r, long type, Set<Long> items)
            throws StubServer.Refusal {
        long classId = r.number("class_id", 0);
        String classes = classId == 0 ? r.text("class_ids") : String.valueOf(classId);
        Set<Long> scope = studentScope(r.store, r.user(), type, classes, "");
        long state = r.number("type", 4);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rec : records(r.store, type, day(r.text("date")), items, scope))
            if (state == -1 || num(rec, "attendance_result") == state)
                out.add(rec);
        return out;
    }

    /** 21/17: the school's attendance items of a type ("att_list"), and for dorm attendance its dorms and rooms. */
    static Object filterEnums(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        long type = r.number("attendance_type", 1);
        JsonArray items = new JsonArray();
        for (JsonElement e : r.store.table(ITEMS)) {
            JsonObject item = e.getAsJsonObject();
            if (num(item, "attendance_type") != type)
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", num(item, "id"));
            o.addProperty("name", str(item, "name"));
            items.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("att_list", items);
        if (type == 2) {
            JsonArray dorms = new JsonArray();
            for (JsonElement e : r.store.table(DORMS)) {
                JsonObject dorm = e.getAsJsonObject();
                JsonArray rooms = new JsonArray();
                for (JsonElement x : r.store.table(ROOMS)) {
                    JsonObject room = x.getAsJsonObject();
                    if (num(room, "dorm_id") != num(dorm, "dorm_id"))
                        continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("room_id", num(room, "room_id"));
                    o.addProperty("room_name", str(room, "room_name"));
                    o.addProperty("dorm_id", num(room, "dorm_id"));
                    rooms.add(o);
                }
                JsonObject o = new JsonObject();
                o.addProperty("dorm_id", num(dorm, "dorm_id"));
                o.addProperty("dorm_name", str(dorm, "dorm_name"));
                o.add("room_list", rooms);
                dorms.add(o);
            }
            reply.add("drom_list", dorms);
        }
        return reply;
    }

    /**
     * 21/26: students whose name or card holds "txt", in the classes the user sees (all for a school admin); a reply
     * that finds none has no list.
     */
    static Object search(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        String txt = r.text("txt").trim();
        JsonArray list = new JsonArray();
        for (JsonElement c : r.store.table("classes")) {
            JsonObject cls = c.getAsJsonObject();
            if (!teaches(r.store, user, num(cls, "id")))
                continue;
            for (JsonObject student : students(r.store, num(cls, "id"))) {
                String card = cardOf(r.store, num(student, "uid"));
                if (txt.isEmpty() || !(str(student, "real_name").contains(txt) || card.contains(txt)))
                    continue;
                JsonObject o = new JsonObject();
                o.addProperty("uid", num(student, "uid"));
                o.addProperty("real_name", str(student, "real_name"));
                o.addProperty("class_id", num(cls, "id"));
                o.addProperty("class_name", str(cls, "name"));
                o.addProperty("school_id", num(r.store.school(), "id"));
                o.addProperty("card_num", card);
                list.add(o);
            }
        }
        JsonObject reply = new JsonObject();
        if (list.size() > 0)
            reply.add("list", list);
        return reply;
    }

    // ---------------------------------------------------------------- manual roll calls

    /** 21/29: the school's manual attendance types (id, name, target 2 class / 3 dorm, is_merge). */
    static Object manualTypes(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonArray list = new JsonArray();
        for (JsonElement e : r.store.table(MANUAL_TYPE_LIST))
            list.add(e.getAsJsonObject().deepCopy());
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** 21/30: the school's structure: type 0 grades with the user's classes, type 1 dorms with their rooms. */
    static Object manualStruct(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        JsonArray list = new JsonArray();
        if (r.number("type", 0) == 1) {
            for (JsonElement e : r.store.table(DORMS)) {
                JsonObject dorm = e.getAsJsonObject();
                JsonArray rooms = new JsonArray();
                for (JsonElement x : r.store.table(ROOMS)) {
                    JsonObject room = x.getAsJsonObject();
                    if (num(room, "dorm_id") == num(dorm, "dorm_id"))
                        rooms.add(node(num(room, "room_id"), str(room, "room_name"), null));
                }
                list.add(node(num(dorm, "dorm_id"), str(dorm, "dorm_name"), rooms));
            }
        } else {
            for (JsonElement g : r.store.table("grades")) {
                JsonObject grade = g.getAsJsonObject();
                JsonArray classes = new JsonArray();
                for (JsonElement c : r.store.table("classes")) {
                    JsonObject cls = c.getAsJsonObject();
                    if (num(cls, "grade_id") == num(grade, "id") && teaches(r.store, user, num(cls, "id")))
                        classes.add(node(num(cls, "id"), str(cls, "name"), null));
                }
                list.add(node(num(grade, "id"), str(grade, "name"), classes));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    private static JsonObject node(long id, String name, JsonArray children) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        if (children != null)
            o.add("list", children);
        return o;
    }

    /**
     * 21/32: the students of a class or room for a roll call: a new one (result_flag 0, "list_new") or, with
     * manual_attendance_report_id, the stored one (result_flag 1, "list" with each student's result).
     */
    static Object manualEditShow(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        long reportId = r.number("manual_attendance_report_id", 0);
        JsonObject report = reportId == 0 ? null : r.store.find(REPORTS, "report_id", reportId);
        if (reportId != 0 && report == null)
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "考勤记录不存在");
        long classId = report == null ? r.number("class_id", 0) : num(report, "class_id");
        long roomId = report == null ? r.number("room_id", 0) : num(report, "room_id");
        JsonArray list = new JsonArray();
        for (JsonObject student : reportStudents(r.store, classId, roomId)) {
            JsonObject o = new JsonObject();
            o.addProperty("uid", num(student, "uid"));
            o.addProperty("name", str(student, "real_name"));
            o.addProperty("img", "");
            if (report != null) {
                o.addProperty("attendance_result", manualResult(report, num(student, "uid")));
                o.addProperty("manual_attendance_report_id", reportId);
            }
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("result_flag", report == null ? 0 : 1);
        reply.add(report == null ? "list_new" : "list", list);
        return reply;
    }

    /**
     * 21/31: submits a roll call (absent, leave and late uids; everyone else normal) for a class or room, or
     * changes the one named by manual_attendance_report_id: res is the report id, 0 with a reason when refused.
     */
    static Object manualSave(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        JsonObject reply = new JsonObject();
        JsonObject type = r.store.find(MANUAL_TYPE_LIST, "id", r.number("manual_attendance_id", 0));
        long classId = r.number("class_id", 0), roomId = r.number("room_id", 0);
        long reportId = r.number("manual_attendance_report_id", 0);
        JsonObject report = reportId == 0 ? null : r.store.find(REPORTS, "report_id", reportId);
        String reason = null;
        if (type == null)
            reason = "考勤类型不存在";
        else if (reportId != 0 && report == null)
            reason = "考勤记录不存在";
        else if (classId == 0 && roomId == 0)
            reason = "请选择班级或宿舍";
        else if (classId != 0 && !teaches(r.store, user, classId))
            reason = "没有该班级的考勤权限";
        if (reason != null) {
            reply.addProperty("res", 0);
            reply.addProperty("reason", reason);
            return reply;
        }
        if (report == null) {
            report = new JsonObject();
            report.addProperty("report_id", r.store.nextId(REPORTS, "report_id"));
            report.addProperty("create_uid", num(user, "uid"));
            r.store.table(REPORTS).add(report);
        }
        LocalDateTime when = LocalDateTime.now().withNano(0);
        try {
            when = LocalDateTime.parse(r.text("check_attendance_time").replace(' ', 'T').substring(0, 19));
        } catch (RuntimeException noTime) {
            // the time of submitting
        }
        report.addProperty("manual_attendance_id", num(type, "id"));
        report.addProperty("class_id", classId);
        report.addProperty("room_id", roomId);
        report.addProperty("date", when.toLocalDate().format(DAY));
        report.addProperty("check_time", when.format(STAMP));
        report.addProperty("create_time", LocalDateTime.now().withNano(0).format(STAMP));
        report.addProperty("remark", r.text("attendance_name"));
        report.add("absent", uidList(r.text("absent_uids")));
        report.add("leave", uidList(r.text("leave_uids")));
        report.add("late", uidList(r.text("late_uids")));
        reply.addProperty("res", num(report, "report_id"));
        return reply;
    }

    /**
     * 21/27: the statistics of a roll call: report_id names a report (0: the latest one), and the answer sums
     * every report of its type on its day, by grade and class (or dorm and room); result_flag 0 without any.
     */
    static Object manualHome(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long reportId = r.number("report_id", 0);
        JsonObject report = reportId != 0 ? r.store.find(REPORTS, "report_id", reportId)
                : latestReport(r.store, 0, null);
        if (report == null)
            return noManualResult();
        return manualStatistics(r.store, user, num(report, "manual_attendance_id"), str(report, "date"));
    }

    /**
     * 21/28: with uid_child, the child's roll calls on the day (check_attendance_time); with a class or room,
     * that roll call's students; otherwise the statistics of the type on the day.
     */
    static Object manualDetail(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        String day = day(r.text("check_attendance_time"));
        long typeId = r.number("manual_attendance_id", 0);
        long child = r.number("uid_child", 0);
        long classId = r.number("class_id", 0), roomId = r.number("room_id", 0);
        if (child != 0) {
            JsonObject reply = new JsonObject();
            JsonArray students = new JsonArray();
            for (JsonObject report : sorted(r.store.table(REPORTS), "check_time")) {
                if (!day.equals(str(report, "date")) || (typeId != 0 && num(report, "manual_attendance_id") != typeId))
                    continue;
                for (JsonObject s : reportStudents(r.store, num(report, "class_id"), num(report, "room_id")))
                    if (num(s, "uid") == child) {
                        students.add(manualStudent(r.store, user, report, s));
                        markViewed(r.store, num(user, "uid"), REPORTS, num(report, "report_id"));
                    }
            }
            reply.addProperty("result_flag", 2);
            reply.add("student_list", students);
            return reply;
        }
        if (classId == 0 && roomId == 0) {
            if (typeId == 0) {
                JsonObject latest = latestReport(r.store, 0, day);
                if (latest == null)
                    return noManualResult();
                typeId = num(latest, "manual_attendance_id");
            }
            return manualStatistics(r.store, user, typeId, day);
        }
        JsonObject report = null;
        for (JsonObject rep : sorted(r.store.table(REPORTS), "check_time"))
            if (day.equals(str(rep, "date")) && (typeId == 0 || num(rep, "manual_attendance_id") == typeId)
                    && num(rep, "class_id") == classId && num(rep, "room_id") == roomId)
                report = rep;
        if (report == null)
            return noManualResult();
        JsonObject reply = manualHead(r.store, report);
        JsonArray students = new JsonArray();
        int[] counts = new int[5];
        for (JsonObject s : reportStudents(r.store, classId, roomId)) {
            JsonObject o = manualStudent(r.store, user, report, s);
            counts[(int) num(o, "attendance_result")]++;
            students.add(o);
        }
        putCounts(reply, counts);
        reply.addProperty("result_flag", 2);
        reply.addProperty("update_flag", num(report, "create_uid") == num(user, "uid")
                || (classId != 0 && teaches(r.store, user, classId)) ? 1 : 2);
        reply.addProperty("att_name", str(report, "remark"));
        reply.addProperty("should_count", students.size());
        reply.add("student_list", students);
        return reply;
    }

    /** 21/33: the roll calls the user submitted, newest first. */
    static Object manualMine(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : r.store.table(REPORTS))
            if (num(e.getAsJsonObject(), "create_uid") == num(user, "uid"))
                mine.add(e.getAsJsonObject());
        mine.sort(Comparator.comparing((JsonObject o) -> str(o, "create_time")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject report : mine) {
            JsonObject o = new JsonObject();
            o.addProperty("id", num(report, "report_id"));
            JsonObject type = r.store.find(MANUAL_TYPE_LIST, "id", num(report, "manual_attendance_id"));
            o.addProperty("manual_attendance_name", str(type, "name"));
            o.addProperty("creator_name", str(user, "real_name"));
            o.addProperty("create_time", str(report, "create_time"));
            o.addProperty("check_attendance_time", str(report, "check_time"));
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** 21/34: sends a roll call's result to the student's (c_uid) parent (g_uid): res 1 sent, 0 with a reason. */
    static Object manualPush(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long parentUid = r.number("g_uid", 0), child = r.number("c_uid", 0);
        JsonObject parent = parentOf(r.store, child);
        JsonObject reply = new JsonObject();
        if (parent == null || num(parent, "uid") != parentUid) {
            reply.addProperty("res", 0);
            reply.addProperty("reason", "该学生未绑定家长");
            return reply;
        }
        JsonObject push = new JsonObject();
        push.addProperty("id", r.store.nextId(PUSHES, "id"));
        push.addProperty("sender_uid", num(user, "uid"));
        push.addProperty("uid", parentUid);
        push.addProperty("uid_child", child);
        push.addProperty("message", r.text("message"));
        push.addProperty("send_time", LocalDateTime.now().withNano(0).format(STAMP));
        r.store.table(PUSHES).add(push);
        reply.addProperty("res", 1);
        return reply;
    }

    private static JsonObject noManualResult() {
        JsonObject reply = new JsonObject();
        reply.addProperty("result_flag", 0);
        return reply;
    }

    /** The latest report (by submit time), of the type when typeId isn't 0, on the day when day isn't null. */
    private static JsonObject latestReport(Store store, long typeId, String day) {
        JsonObject latest = null;
        for (JsonObject rep : sorted(store.table(REPORTS), "create_time"))
            if ((typeId == 0 || num(rep, "manual_attendance_id") == typeId)
                    && (day == null || day.equals(str(rep, "date"))))
                latest = rep;
        return latest;
    }

    /** The head fields of ManualAttHomeResult from a report: type, target, its time and creator. */
    private static JsonObject manualHead(Store store, JsonObject report) {
        JsonObject type = store.find(MANUAL_TYPE_LIST, "id", num(report, "manual_attendance_id"));
        JsonObject creator = store.user(num(report, "create_uid"));
        JsonObject reply = new JsonObject();
        reply.addProperty("manual_attendance_id", num(report, "manual_attendance_id"));
        reply.addProperty("manual_attendance_name", str(type, "name"));
        reply.addProperty("target", num(type, "target"));
        reply.addProperty("create_time", str(report, "create_time"));
        reply.addProperty("creator_name", creator == null ? "" : str(creator, "real_name"));
        return reply;
    }

    /** Every report of a type on a day, summed by grade and class (target 2) or dorm and room: result_flag 1. */
    private static JsonObject manualStatistics(Store store, JsonObject user, long typeId, String day) {
        List<JsonObject> reports = new ArrayList<>();
        for (JsonObject rep : sorted(store.table(REPORTS), "create_time"))
            if (num(rep, "manual_attendance_id") == typeId && day.equals(str(rep, "date")))
                reports.add(rep);
        if (reports.isEmpty())
            return noManualResult();
        JsonObject type = store.find(MANUAL_TYPE_LIST, "id", typeId);
        boolean dorm = num(type, "target") == 3;
        JsonObject reply = manualHead(store, reports.get(reports.size() - 1));
        // group (grade or dorm) -> unit (class or room) -> counts
        Map<Long, Map<Long, int[]>> groups = new LinkedHashMap<>();
        int[] total = new int[5];
        int should = 0;
        Set<Long> units = new LinkedHashSet<>();
        for (JsonObject rep : reports) {
            long unit = dorm ? num(rep, "room_id") : num(rep, "class_id");
            JsonObject unitObj = dorm ? store.find(ROOMS, "room_id", unit) : store.find("classes", "id", unit);
            if (unitObj == null || !units.add(unit))
                continue;
            long group = dorm ? num(unitObj, "dorm_id") : num(unitObj, "grade_id");
            int[] counts = groups.computeIfAbsent(group, k -> new LinkedHashMap<>())
                    .computeIfAbsent(unit, k -> new int[5]);
            for (JsonObject s : reportStudents(store, num(rep, "class_id"), num(rep, "room_id"))) {
                int result = manualResult(rep, num(s, "uid"));
                counts[result]++;
                total[result]++;
                should++;
            }
        }
        JsonArray grades = new JsonArray();
        for (Map.Entry<Long, Map<Long, int[]>> g : groups.entrySet()) {
            JsonObject group = dorm ? store.find(DORMS, "dorm_id", g.getKey()) : store.find("grades", "id", g.getKey());
            JsonObject grade = new JsonObject();
            grade.addProperty("id", g.getKey());
            grade.addProperty("name", dorm ? str(group, "dorm_name") : str(group, "name"));
            int[] sum = new int[5];
            JsonArray classes = new JsonArray();
            for (Map.Entry<Long, int[]> u : g.getValue().entrySet()) {
                JsonObject unit = dorm ? store.find(ROOMS, "room_id", u.getKey())
                        : store.find("classes", "id", u.getKey());
                JsonObject cls = new JsonObject();
                cls.addProperty("class_id", dorm ? 0 : u.getKey());
                cls.addProperty("room_id", dorm ? u.getKey() : 0);
                cls.addProperty("name", dorm ? str(unit, "room_name") : str(unit, "name"));
                putCounts(cls, u.getValue());
                for (int i = 0; i < 5; i++)
                    sum[i] += u.getValue()[i];
                classes.add(cls);
            }
            putCounts(grade, sum);
            grade.add("class_list", classes);
            grades.add(grade);
        }
        putCounts(reply, total);
        reply.addProperty("result_flag", 1);
        reply.addProperty("update_flag", 0);
        reply.addProperty("should_class_count", dorm ? store.table(ROOMS).size() : store.table("classes").size());
        reply.addProperty("actual_class_count", units.size());
        reply.addProperty("should_count", should);
        reply.add("grade_list", grades);
        reply.add("student_list", new JsonArray());
        return reply;
    }

    private static void putCounts(JsonObject o, int[] counts) {
        o.addProperty("normal_count", counts[0]);
        o.addProperty("late_count", counts[1]);
        o.addProperty("leave_count", counts[3]);
        o.addProperty("absent_count", counts[4]);
    }

    /** One student of a report as MAttStudent reads it, with the parent (for a teacher) or creator to contact. */
    private static JsonObject manualStudent(Store store, JsonObject user, JsonObject report, JsonObject student) {
        long uid = num(student, "uid");
        long classId = num(report, "class_id") != 0 ? num(report, "class_id") : classOf(store, uid);
        JsonObject cls = store.find("classes", "id", classId);
        JsonObject grade = cls == null ? null : store.find("grades", "id", num(cls, "grade_id"));
        JsonObject room = store.find(ROOMS, "room_id", num(report, "room_id"));
        JsonObject dorm = room == null ? null : store.find(DORMS, "dorm_id", num(room, "dorm_id"));
        JsonObject type = store.find(MANUAL_TYPE_LIST, "id", num(report, "manual_attendance_id"));
        JsonObject creator = store.user(num(report, "create_uid"));
        JsonObject parent = parentOf(store, uid);
        boolean teacher = teaches(store, user, classId);
        int result = manualResult(report, uid);
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("name", str(student, "real_name"));
        o.addProperty("img", "");
        o.addProperty("attendance_result", result);
        o.addProperty("school_id", num(store.school(), "id"));
        o.addProperty("class_id", num(report, "class_id"));
        o.addProperty("class_name", shortClassName(cls, grade));
        o.addProperty("class_remark", str(cls, "remark"));
        o.addProperty("grade_name", str(grade, "name"));
        o.addProperty("room_id", num(report, "room_id"));
        o.addProperty("room_name", str(room, "room_name"));
        o.addProperty("dorm_name", str(dorm, "dorm_name"));
        o.addProperty("manual_attendance_id", num(report, "manual_attendance_id"));
        o.addProperty("manual_attendance_name", str(type, "name"));
        o.addProperty("manual_attendance_report_id", num(report, "report_id"));
        o.addProperty("create_uid", num(report, "create_uid"));
        o.addProperty("create_name", str(creator, "real_name"));
        o.addProperty("create_time", str(report, "create_time"));
        o.addProperty("check_attendance_time", str(report, "check_time"));
        o.addProperty("genearch_uid", parent == null ? 0 : num(parent, "uid"));
        JsonObject contact = teacher ? parent : creator;
        o.addProperty("tel", contact == null ? 0 : Long.parseLong(str(contact, "tel")));
        String[] states = {"正常", "迟到", "", "请假", "缺勤"};
        o.addProperty("message", "您好，" + str(student, "real_name") + "在" + str(type, "name") + "("
                + str(report, "check_time").replace('T', ' ') + ")中的考勤结果为：" + states[result] + "。");
        boolean ownParent = parent != null && num(parent, "uid") == num(user, "uid");
        o.addProperty("has_class_role", teacher || ownParent ? 1 : 0);
        o.addProperty("is_class_admin", teaches(store, creator, classId) ? 1 : 0);
        return o;
    }

    /** The class name without its grade and the trailing 班, as the app adds the grade and 班 back. */
    private static String shortClassName(JsonObject cls, JsonObject grade) {
        String name = str(cls, "name");
        String g = str(grade, "name");
        if (!g.isEmpty() && name.startsWith(g))
            name = name.substring(g.length());
        return name.endsWith("班") ? name.substring(0, name.length() - 1) : name;
    }

    /** A student's result in a report: 4 absent, 3 leave, 1 late, else 0 normal. */
    private static int manualResult(JsonObject report, long uid) {
        JsonPrimitive u = new JsonPrimitive(uid);
        if (report.getAsJsonArray("absent").contains(u))
            return 4;
        if (report.getAsJsonArray("leave").contains(u))
            return 3;
        if (report.getAsJsonArray("late").contains(u))
            return 1;
        return 0;
    }

    /** The students a roll call covers: the class's, or the room's. */
    private static List<JsonObject> reportStudents(Store store, long classId, long roomId) {
        if (classId != 0)
            return students(store, classId);
        List<JsonObject> out = new ArrayList<>();
        JsonObject room = store.find(ROOMS, "room_id", roomId);
        if (room != null)
            for (JsonElement uid : room.getAsJsonArray("students")) {
                JsonObject s = store.user(uid.getAsLong());
                if (s != null)
                    out.add(s);
            }
        return out;
    }

    private static JsonArray uidList(String csv) {
        JsonArray out = new JsonArray();
        for (long id : ids(csv))
            out.add(id);
        return out;
    }

    // ---------------------------------------------------------------- lesson ("moving") attendance

    /**
     * 21/39: a student's lessons on a day (student_uid; 0 the first child), with the user's children; res 1 with
     * the list, -1 when there is none.
     */
    static Object studentLessons(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        JsonArray children = new JsonArray();
        long student = r.number("student_uid", 0);
        for (JsonElement e : ((JsonObject) children(r)).getAsJsonArray("list")) {
            JsonObject child = new JsonObject();
            child.addProperty("student_uid", num(e.getAsJsonObject(), "uid_child"));
            child.addProperty("name", str(e.getAsJsonObject(), "name"));
            children.add(child);
        }
        if (student == 0 && children.size() > 0)
            student = num(children.get(0).getAsJsonObject(), "student_uid");
        String day = day(r.text("date"));
        boolean staff = isStaff(user);
        JsonArray list = new JsonArray();
        for (JsonObject rec : lessonRecords(r.store, student, day)) {
            JsonObject lesson = r.store.find(LESSONS, "id", num(rec, "lesson_id"));
            JsonObject o = new JsonObject();
            o.addProperty("id", num(rec, "id"));
            o.addProperty("att_name", lessonName(r.store, lesson) + "|" + subjectName(r.store, lesson)
                    + (str(lesson, "classroom").isEmpty() ? "" : " " + str(lesson, "classroom")));
            o.addProperty("swing_time", str(rec, "time"));
            o.addProperty("att_result", num(rec, "att_result"));
            boolean read = staff || viewed(r.store, num(user, "uid"), LESSON_RECORDS, num(rec, "id"));
            o.addProperty("is_read", read ? 1 : 0);
            o.addProperty("remark", str(rec, "remark"));
            o.addProperty("img", str(rec, "img"));
            o.addProperty("is_compatible", 0);
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("children_list", children);
        reply.addProperty("choice_children", children.size() > 1 ? 1 : 0);
        reply.addProperty("res", list.size() == 0 ? -1 : 1);
        reply.add("list", list);
        return reply;
    }

    /** A student's lesson records on a day, by class hour. */
    private static List<JsonObject> lessonRecords(Store store, long student, String day) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.table(LESSON_RECORDS)) {
            JsonObject rec = e.getAsJsonObject();
            JsonObject lesson = store.find(LESSONS, "id", num(rec, "lesson_id"));
            if (num(rec, "uid") == student && lesson != null && day.equals(str(lesson, "date")))
                out.add(rec);
        }
        out.sort(Comparator.comparingLong(o -> num(store.find(LESSONS, "id", num(o, "lesson_id")), "class_hour")));
        return out;
    }

    /** "第1节 08:00-08:45" of a lesson. */
    private static String lessonName(Store store, JsonObject lesson) {
        JsonObject hour = store.find(CLASS_HOURS, "id", num(lesson, "class_hour"));
        return str(hour, "name") + " " + str(hour, "start") + "-" + str(hour, "end");
    }

    private static String subjectName(Store store, JsonObject lesson) {
        return str(store.find(SUBJECTS, "id", num(lesson, "subject_id")), "name");
    }

    /**
     * 21/45: the days of the month ("date" yyyy-MM-01) with records, and whether abnormal: select_type 4 and 5 a
     * student's lessons (teacher_uid holds the student), 2 and 1 a teacher's moving and normal lessons, 3 a
     * teacher's clock-ins, 6 a teacher's temperatures.
     */
    static Object monthFlags(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        long uid = r.number("teacher_uid", 0);
        long select = r.number("select_type", 3);
        String month = day(r.text("date")).substring(0, 7);
        Map<String, Boolean> days = new TreeMap<>();
        if (select == 4 || select == 5) {
            for (JsonElement e : r.store.table(LESSON_RECORDS)) {
                JsonObject rec = e.getAsJsonObject();
                JsonObject lesson = r.store.find(LESSONS, "id", num(rec, "lesson_id"));
                if (num(rec, "uid") == uid && str(lesson, "date").startsWith(month))
                    days.merge(str(lesson, "date"), num(rec, "att_result") != 0, Boolean::logicalOr);
            }
        } else if (select == 1 || select == 2) {
            for (JsonElement e : r.store.table(LESSONS)) {
                JsonObject lesson = e.getAsJsonObject();
                if (num(lesson, "teacher_uid") == uid && num(lesson, "is_moving") == (select == 2 ? 1 : 0)
                        && str(lesson, "date").startsWith(month))
                    days.merge(str(lesson, "date"), num(lesson, "teacher_result") != 0, Boolean::logicalOr);
            }
        } else {
            long type = select == 6 ? 5 : 6;
            for (JsonElement e : r.store.table(STAFF_RECORDS)) {
                JsonObject rec = e.getAsJsonObject();
                if (num(rec, "uid") == uid && num(rec, "attendance_type") == type && str(rec, "date").startsWith(month))
                    days.merge(str(rec, "date"), num(rec, "att_result") != 0, Boolean::logicalOr);
            }
        }
        return calendarReply(days);
    }

    /**
     * 21/38: lesson attendance on a day (today without one), filtered by class hours (type_id), teachers and
     * subjects: select_type 0 the students' results by subject and lesson teacher, 2 / 1 the teachers' own
     * sign-ins of moving / normal lessons by subject; counts of each state and its list (absent_list ...).
     */
    static Object lessonStatistics(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        String day = day(r.text("date"));
        long select = r.number("select_type", 0);
        Set<Long> hours = ids(r.text("type_id")), teachers = ids(r.text("teacher_uids"));
        Set<Long> subjects = ids(r.text("subject_ids"));
        int[] counts = new int[5];
        // state -> subject -> teacher/lesson key -> entry
        Map<Integer, Map<Long, Map<String, JsonObject>>> lists = new LinkedHashMap<>();
        for (JsonElement e : r.store.table(LESSONS)) {
            JsonObject lesson = e.getAsJsonObject();
            if (!day.equals(str(lesson, "date")) || (!hours.isEmpty() && !hours.contains(num(lesson, "class_hour")))
                    || (!teachers.isEmpty() && !teachers.contains(num(lesson, "teacher_uid")))
                    || (!subjects.isEmpty() && !subjects.contains(num(lesson, "subject_id"))))
                continue;
            if (select != 0) {
                if (num(lesson, "is_moving") != (select == 2 ? 1 : 0))
                    continue;
                int state = (int) num(lesson, "teacher_result");
                counts[state]++;
                JsonObject entry = lessonEntry(r.store, lists, state, lesson, "");
                entry.addProperty("count", num(entry, "count") + 1);
                continue;
            }
            if (num(lesson, "is_moving") != 1)
                continue;
            for (JsonElement x : r.store.table(LESSON_RECORDS)) {
                JsonObject rec = x.getAsJsonObject();
                if (num(rec, "lesson_id") != num(lesson, "id"))
                    continue;
                int state = (int) num(rec, "att_result");
                counts[state]++;
                JsonObject entry = lessonEntry(r.store, lists, state, lesson, "-" + num(lesson, "class_hour"));
                entry.addProperty("count", num(entry, "count") + 1);
                entry.getAsJsonArray("list").add(lessonStudent(r.store, rec));
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("att_time", day);
        reply.addProperty("att_name", "");
        reply.addProperty("absent_count", counts[4]);
        reply.addProperty("late_count", counts[1]);
        reply.addProperty("leave_count", counts[3]);
        reply.addProperty("normal_count", counts[0]);
        reply.addProperty("should_count", counts[0] + counts[1] + counts[2] + counts[3] + counts[4]);
        String[] keys = {"normal_list", "late_list", "early_list", "leave_list", "absent_list"};
        for (int state = 0; state < 5; state++) {
            JsonArray groups = new JsonArray();
            Map<Long, Map<String, JsonObject>> ofState = lists.getOrDefault(state, new LinkedHashMap<>());
            for (Map.Entry<Long, Map<String, JsonObject>> g : ofState.entrySet()) {
                JsonObject group = new JsonObject();
                group.addProperty("name", str(r.store.find(SUBJECTS, "id", g.getKey()), "name"));
                JsonArray entries = new JsonArray();
                int sum = 0;
                for (JsonObject entry : g.getValue().values()) {
                    entries.add(entry);
                    sum += num(entry, "count");
                }
                group.addProperty("count", sum);
                group.add("list", entries);
                groups.add(group);
            }
            reply.add(keys[state], groups);
        }
        reply.addProperty("res", reply.get("should_count").getAsInt() == 0 ? -1 : 1);
        return reply;
    }

    /** The teacher entry (AttMoveTeacher) of a lesson in a state's list, made on first use. */
    private static JsonObject lessonEntry(Store store, Map<Integer, Map<Long, Map<String, JsonObject>>> lists,
                                          int state, JsonObject lesson, String perLesson) {
        Map<String, JsonObject> group = lists.computeIfAbsent(state, k -> new LinkedHashMap<>())
                .computeIfAbsent(num(lesson, "subject_id"), k -> new LinkedHashMap<>());
        String key = num(lesson, "teacher_uid") + perLesson;
        JsonObject entry = group.get(key);
        if (entry == null) {
            JsonObject teacher = store.user(num(lesson, "teacher_uid"));
            JsonObject hour = store.find(CLASS_HOURS, "id", num(lesson, "class_hour"));
            entry = new JsonObject();
            entry.addProperty("teacher_uid", num(lesson, "teacher_uid"));
            entry.addProperty("name", str(teacher, "real_name") + (perLesson.isEmpty() ? "" : " " + str(hour, "name")));
            entry.addProperty("count", 0);
            entry.addProperty("class_hour", num(lesson, "class_hour"));
            entry.addProperty("attendance_result", state);
            entry.addProperty("subject_id", num(lesson, "subject_id"));
            entry.addProperty("date", str(lesson, "date"));
            entry.addProperty("school_id", num(store.school(), "id"));
            entry.add("list", new JsonArray());
            group.put(key, entry);
        }
        return entry;
    }

    /** A student of a lesson record as AttMoveStudent reads it, with the parent to chat with or call. */
    private static JsonObject lessonStudent(Store store, JsonObject rec) {
        JsonObject student = store.user(num(rec, "uid"));
        JsonObject cls = store.find("classes", "id", num(rec, "class_id"));
        JsonObject parent = parentOf(store, num(rec, "uid"));
        JsonObject o = new JsonObject();
        o.addProperty("id", num(rec, "id"));
        o.addProperty("student_uid", num(rec, "uid"));
        o.addProperty("name", str(student, "real_name"));
        o.addProperty("class_names", str(cls, "name"));
        o.addProperty("remark", str(rec, "remark"));
        long tel = parent == null ? 0 : Long.parseLong(str(parent, "tel"));
        o.addProperty("tel", tel);
        JsonArray contacts = new JsonArray();
        if (parent != null) {
            for (int type = 1; type >= 0; type--) {
                JsonObject c = new JsonObject();
                c.addProperty("name", str(parent, "real_name"));
                c.addProperty("type", type);
                c.addProperty("value", type == 1 ? num(parent, "uid") : tel);
                contacts.add(c);
            }
        }
        o.add("list", contacts);
        return o;
    }

    /** 21/43: the students of a teacher's lesson (teacher, class hour, subject, day) in a state. */
    static Object lessonStudents(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonArray list = new JsonArray();
        String day = day(r.text("date"));
        for (JsonElement e : r.store.table(LESSONS)) {
            JsonObject lesson = e.getAsJsonObject();
            if (!day.equals(str(lesson, "date")) || num(lesson, "teacher_uid") != r.number("teacher_uid", 0)
                    || num(lesson, "class_hour") != r.number("class_hour", 0)
                    || num(lesson, "subject_id") != r.number("subject_id", 0))
                continue;
            for (JsonElement x : r.store.table(LESSON_RECORDS)) {
                JsonObject rec = x.getAsJsonObject();
                if (num(rec, "lesson_id") == num(lesson, "id")
                        && num(rec, "att_result") == r.number("attendance_result", 4))
                    list.add(lessonStudent(r.store, rec));
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("res", 1);
        reply.add("list", list);
        return reply;
    }

    /**
     * 21/41: the filters of lesson attendance: "subjects" (those the teachers in teacher_uids teach, all without),
     * "teachers" (those teaching subject_ids, all without) and the class hours ("times").
     */
    static Object lessonFilters(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        Set<Long> teachers = ids(r.text("teacher_uids")), subjects = ids(r.text("subject_ids"));
        Set<Long> subjectIds = new LinkedHashSet<>(), teacherIds = new LinkedHashSet<>();
        for (JsonElement e : r.store.table(LESSONS)) {
            JsonObject lesson = e.getAsJsonObject();
            if (teachers.isEmpty() || teachers.contains(num(lesson, "teacher_uid")))
                subjectIds.add(num(lesson, "subject_id"));
            if (subjects.isEmpty() || subjects.contains(num(lesson, "subject_id")))
                teacherIds.add(num(lesson, "teacher_uid"));
        }
        JsonArray subjectList = new JsonArray(), teacherList = new JsonArray(), times = new JsonArray();
        for (JsonElement e : r.store.table(SUBJECTS))
            if (subjectIds.contains(num(e.getAsJsonObject(), "id")))
                subjectList.add(choice(num(e.getAsJsonObject(), "id"), str(e.getAsJsonObject(), "name")));
        for (long uid : teacherIds)
            teacherList.add(choice(uid, str(r.store.user(uid), "real_name")));
        for (JsonElement e : r.store.table(CLASS_HOURS))
            times.add(choice(num(e.getAsJsonObject(), "id"), str(e.getAsJsonObject(), "name")));
        JsonObject reply = new JsonObject();
        reply.add("subjects", subjectList);
        reply.add("teachers", teacherList);
        reply.add("times", times);
        return reply;
    }

    private static JsonObject choice(long id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("can_chose", 1);
        return o;
    }

    /**
     * 21/44: a teacher's lessons in the week starting on "date" (a Monday): day 1-7, class hour, subject, room and
     * the teacher's sign-in; select_type 2 moving lessons only, 1 normal ones; "hour_list" the class hours.
     */
    static Object teacherWeek(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        LocalDate monday = LocalDate.parse(day(r.text("date")));
        long select = r.number("select_type", 0);
        JsonArray list = new JsonArray();
        for (JsonElement e : r.store.table(LESSONS)) {
            JsonObject lesson = e.getAsJsonObject();
            LocalDate date = LocalDate.parse(str(lesson, "date"));
            long offset = date.toEpochDay() - monday.toEpochDay();
            if (num(lesson, "teacher_uid") != r.number("teacher_uid", 0) || offset < 0 || offset > 6
                    || (select != 0 && num(lesson, "is_moving") != (select == 2 ? 1 : 0)))
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("day", offset + 1);
            o.addProperty("class_hour", num(lesson, "class_hour"));
            o.addProperty("subject_name", subjectName(r.store, lesson));
            o.addProperty("classroom_name", str(lesson, "classroom"));
            o.addProperty("attendance_result", num(lesson, "teacher_result"));
            list.add(o);
        }
        JsonArray hours = new JsonArray();
        for (JsonElement e : r.store.table(CLASS_HOURS)) {
            JsonObject hour = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("id", num(hour, "id"));
            o.addProperty("name", str(hour, "name") + "|" + str(hour, "start") + "-" + str(hour, "end"));
            hours.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        reply.add("hour_list", hours);
        return reply;
    }

    /** 21/46: the school's staff whose name holds "txt". */
    static Object searchTeachers(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        String txt = r.text("txt").trim();
        JsonArray list = new JsonArray();
        for (JsonObject teacher : staff(r.store))
            if (!txt.isEmpty() && str(teacher, "real_name").contains(txt)) {
                JsonObject o = new JsonObject();
                o.addProperty("teacher_uid", num(teacher, "uid"));
                o.addProperty("name", str(teacher, "real_name"));
                list.add(o);
            }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    // ---------------------------------------------------------------- staff clock-ins

    /**
     * 21/47: the staff's clock-ins (or with attendance_type 5 temperatures) on a day, of the items (att_ids) and
     * groups (teacher_group_ids): the day (att_date, as a time at midnight), counts of each state and, for each,
     * the groups with their grades.
     */
    static Object staffStatistics(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        long type = r.number("attendance_type", 6);
        String day = day(r.text("date"));
        Set<Long> items = itemIds(r.store, type, r.text("att_ids"));
        Set<Long> groups = ids(r.text("teacher_group_ids"));
        int[] counts = new int[5];
        // state (-1 all) -> group -> grade -> count
        Map<Integer, Map<Long, Map<Long, Integer>>> lists = new LinkedHashMap<>();
        Set<Long> people = new LinkedHashSet<>();
        for (JsonElement e : r.store.table(STAFF_GROUPS)) {
            JsonObject group = e.getAsJsonObject();
            if (!groups.isEmpty() && !groups.contains(num(group, "teacher_group_id")))
                continue;
            for (JsonElement uid : group.getAsJsonArray("members")) {
                people.add(uid.getAsLong());
                for (JsonObject rec : staffRecords(r.store, uid.getAsLong(), type, day, items)) {
                    int state = (int) num(rec, "att_result");
                    counts[state]++;
                    for (int key : new int[]{state, -1})
                        lists.computeIfAbsent(key, k -> new LinkedHashMap<>())
                                .computeIfAbsent(num(group, "teacher_group_id"), k -> new LinkedHashMap<>())
                                .merge(gradeOf(r.store, uid.getAsLong()), 1, Integer::sum);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("att_date", day + "T00:00:00");
        reply.addProperty("att_id", items.isEmpty() ? 0 : items.iterator().next());
        List<String> names = new ArrayList<>();
        for (long id : items)
            names.add(str(r.store.find(ITEMS, "id", id), "name"));
        reply.addProperty("att_name", String.join(",", names));
        reply.addProperty("should_count", people.size());
        reply.addProperty("normal_count", counts[0]);
        reply.addProperty("late_count", counts[1]);
        reply.addProperty("early_count", counts[2]);
        reply.addProperty("leave_count", counts[3]);
        reply.addProperty("absent_count", counts[4]);
        String[] keys = {"normal_list", "late_list", "early_list", "leave_list", "absent_list"};
        for (int state = -1; state < 5; state++) {
            JsonArray out = new JsonArray();
            for (Map.Entry<Long, Map<Long, Integer>> g : lists.getOrDefault(state, new LinkedHashMap<>()).entrySet()) {
                JsonObject group = new JsonObject();
                group.addProperty("teacher_group_id", g.getKey());
                group.addProperty("name", str(r.store.find(STAFF_GROUPS, "teacher_group_id", g.getKey()), "name"));
                JsonArray grades = new JsonArray();
                int sum = 0;
                for (Map.Entry<Long, Integer> gr : g.getValue().entrySet()) {
                    JsonObject grade = new JsonObject();
                    grade.addProperty("grade_id", gr.getKey());
                    JsonObject g2 = r.store.find("grades", "id", gr.getKey());
                    grade.addProperty("name", gr.getKey() == 0 ? "其他" : str(g2, "name"));
                    grade.addProperty("count", gr.getValue());
                    grades.add(grade);
                    sum += gr.getValue();
                }
                group.addProperty("count", sum);
                group.add("list", grades);
                out.add(group);
            }
            reply.add(state < 0 ? "all_list" : keys[state], out);
        }
        reply.addProperty("res", people.isEmpty() ? -1 : 1);
        return reply;
    }

    /** A staff member's records of a type on a day, of the items given (any without). */
    private static List<JsonObject> staffRecords(Store store, long uid, long type, String day, Set<Long> items) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rec : sorted(store.table(STAFF_RECORDS), "time"))
            if (num(rec, "uid") == uid && num(rec, "attendance_type") == type && day.equals(str(rec, "date"))
                    && (items.isEmpty() || items.contains(num(rec, "attendance_id"))))
                out.add(rec);
        return out;
    }

    /** The grade of the first class a staff member teaches, 0 without. */
    private static long gradeOf(Store store, long uid) {
        JsonObject u = store.user(uid);
        if (u != null)
            for (JsonElement i : u.getAsJsonArray("identities")) {
                JsonObject cls = store.find("classes", "id", num(i.getAsJsonObject(), "class_id"));
                if (num(i.getAsJsonObject(), "user_type") == 4 && cls != null)
                    return num(cls, "grade_id");
            }
        return 0;
    }

    /** 21/48: the staff of a group and grade with their record of the item on the day, in a state (-1 any). */
    static Object staffOfGrade(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        long type = r.number("attendance_type", 6);
        long state = r.number("att_result", -1);
        Set<Long> items = r.number("att_id", 0) == 0 ? new LinkedHashSet<>() : ids(r.text("att_id"));
        JsonObject group = r.store.find(STAFF_GROUPS, "teacher_group_id", r.number("teacher_group_id", 0));
        JsonArray list = new JsonArray();
        if (group != null)
            for (JsonElement uid : group.getAsJsonArray("members")) {
                if (gradeOf(r.store, uid.getAsLong()) != r.number("grade_id", 0))
                    continue;
                JsonObject teacher = r.store.user(uid.getAsLong());
                for (JsonObject rec : staffRecords(r.store, uid.getAsLong(), type, day(r.text("date")), items)) {
                    if (state != -1 && num(rec, "att_result") != state)
                        continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("teacher_uid", uid.getAsLong());
                    o.addProperty("name", str(teacher, "real_name"));
                    o.addProperty("tel", Long.parseLong(str(teacher, "tel")));
                    o.addProperty("attendance_result", num(rec, "att_result"));
                    if (rec.has("temdetect_value"))
                        o.add("temdetect_value", rec.get("temdetect_value"));
                    o.addProperty("swing_date", str(rec, "time"));
                    list.add(o);
                }
            }
        JsonObject reply = new JsonObject();
        reply.addProperty("res", 1);
        reply.add("list", list);
        return reply;
    }

    /** 21/49: a staff member's records of a day (clock-ins, or with attendance_type 5 temperatures). */
    static Object staffDay(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        long type = r.number("attendance_type", 6);
        JsonArray list = new JsonArray();
        String day = day(r.text("date"));
        for (JsonObject rec : staffRecords(r.store, r.number("teacher_uid", 0), type, day, new LinkedHashSet<>())) {
            JsonObject o = new JsonObject();
            o.addProperty("att_name", str(r.store.find(ITEMS, "id", num(rec, "attendance_id")), "name"));
            o.addProperty("swing_time", str(rec, "time"));
            o.addProperty("att_result", num(rec, "att_result"));
            o.addProperty("pic", str(rec, "pic"));
            if (rec.has("temdetect_value"))
                o.add("temdetect_value", rec.get("temdetect_value"));
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("res", 1);
        reply.addProperty("date", day);
        reply.add("list", list);
        return reply;
    }

    /** 21/50: the staff groups ("teacher_group_list") and clock-in items ("att_list") to filter by. */
    static Object staffFilters(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonArray groups = new JsonArray(), items = new JsonArray();
        for (JsonElement e : r.store.table(STAFF_GROUPS))
            groups.add(choice(num(e.getAsJsonObject(), "teacher_group_id"), str(e.getAsJsonObject(), "name")));
        for (JsonElement e : r.store.table(ITEMS))
            if (num(e.getAsJsonObject(), "attendance_type") == 6)
                items.add(choice(num(e.getAsJsonObject(), "id"), str(e.getAsJsonObject(), "name")));
        JsonObject reply = new JsonObject();
        reply.add("teacher_group_list", groups);
        reply.add("att_list", items);
        return reply;
    }

    /** 21/51: a staff member's latest clock-ins, newest first, a page (index from 1) of size, and their count. */
    static Object staffOriginalLog(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        List<JsonObject> swipes = new ArrayList<>();
        for (JsonElement e : r.store.table(STAFF_RECORDS)) {
            JsonObject rec = e.getAsJsonObject();
            if (num(rec, "uid") == r.number("teacher_uid", 0) && num(rec, "attendance_type") == 6
                    && !str(rec, "time").isEmpty())
                swipes.add(rec);
        }
        swipes.sort(Comparator.comparing((JsonObject o) -> str(o, "date") + str(o, "time")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject rec : page(swipes, r.number("index", 1), r.number("size", 10))) {
            JsonObject item = r.store.find(ITEMS, "id", num(rec, "attendance_id"));
            JsonObject o = new JsonObject();
            o.addProperty("machine_name", str(item, "machine_name"));
            o.addProperty("io", str(item, "io"));
            o.addProperty("swing_date", str(rec, "date") + "T" + str(rec, "time"));
            o.addProperty("pic", str(rec, "pic"));
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("count", swipes.size());
        reply.add("list", list);
        return reply;
    }

    /** The staff (users with a user_type 0 or 4 identity). */
    static List<JsonObject> staff(Store store) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.table("users"))
            if (isStaff(e.getAsJsonObject()))
                out.add(e.getAsJsonObject());
        return out;
    }

    // ---------------------------------------------------------------- classroom checks

    /**
     * 21/87: the lessons of a day with their classroom, teacher sign-in and student counts, filtered by
     * classrooms, course type (select_type 1 normal, 2 moving), class hour, sign_type (1 signed, 2 not),
     * subjects and teachers; a page of page_size after last_order_id. res 1, or -1 without any.
     */
    static Object classroomLessons(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        String day = day(r.text("date"));
        List<JsonObject> lessons = classroomFilter(r, day);
        JsonArray list = new JsonArray();
        int should = 0;
        long after = r.number("last_order_id", 0);
        for (JsonObject lesson : lessons) {
            int[] counts = lessonCounts(r.store, lesson);
            should += counts[0] + counts[1] + counts[2] + counts[3] + counts[4];
            if (num(lesson, "id") <= after || list.size() >= r.number("page_size", 20))
                continue;
            JsonObject teacher = r.store.user(num(lesson, "teacher_uid"));
            JsonObject o = new JsonObject();
            o.addProperty("order_id", num(lesson, "id"));
            o.addProperty("classroom_name", str(lesson, "classroom"));
            o.addProperty("att_name", lessonName(r.store, lesson));
            o.addProperty("subject_name", subjectName(r.store, lesson));
            o.addProperty("teacher_name", str(teacher, "real_name"));
            o.addProperty("actual_count", counts[0] + counts[1] + counts[2]);
            o.addProperty("exception_count", counts[1] + counts[2] + counts[3] + counts[4]);
            o.addProperty("select_type", num(lesson, "is_moving") == 1 ? 2 : 1);
            o.addProperty("is_adjust", 0);
            o.addProperty("sign_type", signed(lesson) ? 1 : 0);
            o.addProperty("teacher_uid", num(lesson, "teacher_uid"));
            o.addProperty("date", day);
            o.addProperty("class_hour", num(lesson, "class_hour"));
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("res", lessons.isEmpty() ? -1 : 1);
        reply.addProperty("reason", "");
        reply.addProperty("att_name", "");
        reply.addProperty("att_time", day);
        reply.addProperty("should_count", should);
        reply.addProperty("class_hour", r.number("class_hour", 0));
        reply.add("list", list);
        return reply;
    }

    private static boolean signed(JsonObject lesson) {
        long result = num(lesson, "teacher_result");
        return result == 0 || result == 1 || result == 2;
    }

    /** The lessons of the day that pass the classroom filters of the request, by id. */
    private static List<JsonObject> classroomFilter(StubServer.Request r, String day) {
        Set<Long> rooms = ids(r.text("classroom_ids")), subjects = ids(r.text("subject_ids"));
        Set<Long> teachers = ids(r.text("teacher_uids"));
        long select = r.number("select_type", 0), hour = r.number("class_hour", 0), sign = r.number("sign_type", 0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject lesson : sorted(r.store.table(LESSONS), "id"))
            if (day.equals(str(lesson, "date")) && (rooms.isEmpty() || rooms.contains(num(lesson, "classroom_id")))
                    && (subjects.isEmpty() || subjects.contains(num(lesson, "subject_id")))
                    && (teachers.isEmpty() || teachers.contains(num(lesson, "teacher_uid")))
                    && (select == 0 || (num(lesson, "is_moving") == 1 ? 2 : 1) == select)
                    && (hour == 0 || num(lesson, "class_hour") == hour)
                    && (sign == 0 || signed(lesson) == (sign == 1)))
                out.add(lesson);
        out.sort(Comparator.comparingLong(o -> num(o, "id")));
        return out;
    }

    /** The students' results of a lesson, counted by state. */
    private static int[] lessonCounts(Store store, JsonObject lesson) {
        int[] counts = new int[5];
        for (JsonElement e : store.table(LESSON_RECORDS))
            if (num(e.getAsJsonObject(), "lesson_id") == num(lesson, "id"))
                counts[(int) num(e.getAsJsonObject(), "att_result")]++;
        return counts;
    }

    /** 21/88: the classroom filters: classrooms by grade, course types, class hours, sign types, subjects, teachers. */
    static Object classroomFilters(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonArray grades = new JsonArray();
        for (JsonElement g : r.store.table("grades")) {
            JsonArray rooms = new JsonArray();
            for (JsonElement c : r.store.table(CLASSROOMS))
                if (num(c.getAsJsonObject(), "grade_id") == num(g.getAsJsonObject(), "id")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("classroom_id", num(c.getAsJsonObject(), "classroom_id"));
                    o.addProperty("classroom_name", str(c.getAsJsonObject(), "classroom_name"));
                    rooms.add(o);
                }
            if (rooms.size() == 0)
                continue;
            JsonObject grade = new JsonObject();
            grade.addProperty("grade_id", num(g.getAsJsonObject(), "id"));
            grade.addProperty("grade_name", str(g.getAsJsonObject(), "name"));
            grade.add("classrooms", rooms);
            grades.add(grade);
        }
        JsonObject filters = (JsonObject) lessonFilters(r);
        JsonArray types = new JsonArray(), signs = new JsonArray();
        types.add(choice(1, "常规课"));
        types.add(choice(2, "走班课"));
        signs.add(choice(1, "已签到"));
        signs.add(choice(2, "未签到"));
        JsonObject reply = new JsonObject();
        reply.addProperty("res", 1);
        reply.add("grade_list", grades);
        reply.add("select_type_list", types);
        reply.add("class_hour_list", filters.get("times"));
        reply.add("sign_type_list", signs);
        reply.add("subjects", filters.get("subjects"));
        reply.add("teachers", filters.get("teachers"));
        return reply;
    }

    /**
     * 21/89: the teachers whose name holds "txt", each lesson of theirs that passes the filters (has_data 1), or
     * has_data 0.
     */
    static Object classroomTeachers(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        String txt = r.text("txt").trim();
        String day = day(r.text("date"));
        List<JsonObject> lessons = classroomFilter(r, day);
        JsonArray list = new JsonArray();
        for (JsonObject teacher : staff(r.store)) {
            if (txt.isEmpty() || !str(teacher, "real_name").contains(txt))
                continue;
            int before = list.size();
            for (JsonObject lesson : lessons)
                if (num(lesson, "teacher_uid") == num(teacher, "uid"))
                    list.add(teacherHit(teacher, num(lesson, "class_hour"), day, 1));
            if (list.size() == before)
                list.add(teacherHit(teacher, 0, day, 0));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("res", 1);
        reply.addProperty("message", "该老师当天没有课");
        reply.add("teachers", list);
        return reply;
    }

    private static JsonObject teacherHit(JsonObject teacher, long hour, String day, int hasData) {
        JsonObject o = new JsonObject();
        o.addProperty("teacher_uid", num(teacher, "uid"));
        o.addProperty("name", str(teacher, "real_name"));
        o.addProperty("class_hour", hour);
        o.addProperty("date", day);
        o.addProperty("has_data", hasData);
        return o;
    }

    /** 21/90: one lesson (teacher, day, class hour) with its students in each state; res 0 with a reason without it. */
    static Object classroomDetail(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        String day = day(r.text("date"));
        JsonObject lesson = null;
        for (JsonElement e : r.store.table(LESSONS)) {
            JsonObject o = e.getAsJsonObject();
            if (day.equals(str(o, "date")) && num(o, "teacher_uid") == r.number("teacher_uid", 0)
                    && num(o, "class_hour") == r.number("class_hour", 0))
                lesson = o;
        }
        JsonObject reply = new JsonObject();
        if (lesson == null) {
            reply.addProperty("res", 0);
            reply.addProperty("reason", "没有该节课的考勤");
            return reply;
        }
        String[] keys = {"normal_list", "late_list", "", "leave_list", "absent_list"};
        JsonArray[] lists = {new JsonArray(), new JsonArray(), new JsonArray(), new JsonArray(), new JsonArray()};
        for (JsonElement e : r.store.table(LESSON_RECORDS)) {
            JsonObject rec = e.getAsJsonObject();
            if (num(rec, "lesson_id") == num(lesson, "id"))
                lists[(int) num(rec, "att_result")].add(lessonStudent(r.store, rec));
        }
        reply.addProperty("res", 1);
        reply.addProperty("att_name", lessonName(r.store, lesson));
        reply.addProperty("subject_name", subjectName(r.store, lesson));
        reply.addProperty("teacher_name", str(r.store.user(num(lesson, "teacher_uid")), "real_name"));
        reply.addProperty("att_time", day);
        reply.addProperty("title", str(lesson, "classroom"));
        reply.addProperty("sign_type", signed(lesson) ? 1 : 0);
        reply.addProperty("select_type", num(lesson, "is_moving") == 1 ? 2 : 1);
        int should = 0;
        for (int i = 0; i < 5; i++) {
            should += lists[i].size();
            if (!keys[i].isEmpty())
                reply.add(keys[i], lists[i]);
        }
        reply.addProperty("should_count", should);
        return reply;
    }

    // ---------------------------------------------------------------- helpers

    /** Turns the seed's "day" offsets (0 today, -1 yesterday) of the area's lists into dates. */
    static void datesFromToday(Store store) {
        LocalDate today = LocalDate.now();
        for (String table : new String[]{RECORDS, REPORTS, LESSONS, STAFF_RECORDS})
            for (JsonElement e : store.table(table)) {
                JsonObject o = e.getAsJsonObject();
                if (!o.has("day"))
                    continue;
                String date = today.plusDays(o.get("day").getAsLong()).format(DAY);
                o.addProperty("date", date);
                o.remove("day");
                for (String key : new String[]{"create_time", "check_time"})
                    if (o.has(key) && o.get(key).getAsString().length() == 8)
                        o.addProperty(key, date + "T" + o.get(key).getAsString());
            }
    }

    /** The day ("yyyy-MM-dd") of a date or date-time text; today when empty. */
    static String day(String text) {
        return text == null || text.length() < 10 ? LocalDate.now().format(DAY) : text.substring(0, 10);
    }

    /** A record's swipe time as the app parses it ("yyyy-MM-ddTHH:mm:ss"). */
    static String stamp(JsonObject rec) {
        return str(rec, "date") + "T" + (str(rec, "time").isEmpty() ? "00:00:00" : str(rec, "time"));
    }

    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    static long num(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? 0 : o.get(key).getAsLong();
    }

    static Set<Long> ids(String csv) {
        Set<Long> out = new LinkedHashSet<>();
        for (String s : csv.split(","))
            if (!s.trim().isEmpty())
                try {
                    if (Long.parseLong(s.trim()) != 0)
                        out.add(Long.parseLong(s.trim()));
                } catch (NumberFormatException ignored) {
                    // not an id
                }
        return out;
    }

    static String join(Set<Long> ids) {
        StringBuilder sb = new StringBuilder();
        for (long id : ids)
            sb.append(sb.length() == 0 ? "" : ",").append(id);
        return sb.toString();
    }

    static List<JsonObject> sorted(JsonArray table, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table)
            out.add(e.getAsJsonObject());
        out.sort(Comparator.comparing((JsonObject o) -> str(o, "date") + str(o, key)));
        return out;
    }

    static <T> List<T> page(List<T> list, long index, long size) {
        long from = Math.max(0, (index - 1) * size);
        if (from >= list.size() || size <= 0)
            return new ArrayList<>();
        return list.subList((int) from, (int) Math.min(list.size(), from + size));
    }

    /** The students (user_type 2) of a class. */
    static List<JsonObject> students(Store store, long classId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.table("users")) {
            JsonObject u = e.getAsJsonObject();
            for (JsonElement i : u.getAsJsonArray("identities")) {
                JsonObject id = i.getAsJsonObject();
                if (num(id, "user_type") == 2 && num(id, "class_id") == classId) {
                    out.add(u);
                    break;
                }
            }
        }
        return out;
    }

    /** The class of a student. */
    static long classOf(Store store, long uid) {
        JsonObject u = store.user(uid);
        if (u != null)
            for (JsonElement i : u.getAsJsonArray("identities"))
                if (num(i.getAsJsonObject(), "user_type") == 2)
                    return num(i.getAsJsonObject(), "class_id");
        return 0;
    }

    /** The first parent (user_type 1) bound to a student, or null. */
    static JsonObject parentOf(Store store, long child) {
        for (JsonElement e : store.table("users"))
            for (JsonElement i : e.getAsJsonObject().getAsJsonArray("identities")) {
                JsonObject id = i.getAsJsonObject();
                if (num(id, "user_type") == 1 && num(id, "uid_child") == child)
                    return e.getAsJsonObject();
            }
        return null;
    }

    /** Whether the user is a school admin (user_type 0) or a teacher (4) of the class. */
    static boolean teaches(Store store, JsonObject user, long classId) {
        if (user == null)
            return false;
        for (JsonElement i : user.getAsJsonArray("identities")) {
            JsonObject id = i.getAsJsonObject();
            if (num(id, "user_type") == 0 || (num(id, "user_type") == 4 && num(id, "class_id") == classId))
                return true;
        }
        return false;
    }

    static boolean isStaff(JsonObject user) {
        for (JsonElement i : user.getAsJsonArray("identities")) {
            long type = num(i.getAsJsonObject(), "user_type");
            if (type == 0 || type == 4)
                return true;
        }
        return false;
    }

    static String cardOf(Store store, long uid) {
        return str(store.find(CARDS, "uid", uid), "card_num");
    }

    static boolean hasService(Store store, long classId) {
        return num(store.find(SERVICES, "class_id", classId), "opened") == 1;
    }

    static void markViewed(Store store, long uid, String table, long id) {
        if (viewed(store, uid, table, id))
            return;
        JsonObject v = new JsonObject();
        v.addProperty("uid", uid);
        v.addProperty("table", table);
        v.addProperty("id", id);
        store.table(VIEWS).add(v);
    }

    static boolean viewed(Store store, long uid, String table, long id) {
        for (JsonElement e : store.table(VIEWS)) {
            JsonObject v = e.getAsJsonObject();
            if (num(v, "uid") == uid && num(v, "id") == id && table.equals(str(v, "table")))
                return true;
        }
        return false;
    }

    /**
     * What the attendance banner (21/37) counts as new for a parent or student: the child's swipe records of a type
     * (1 daily, 2 dorm), or (0) the roll calls that cover the child, that the user has not looked at.
     */
    static List<JsonObject> unread(Store store, long uid, long child, int type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.table(type == 0 ? REPORTS : RECORDS)) {
            JsonObject o = e.getAsJsonObject();
            if (type == 0 && !viewed(store, uid, REPORTS, num(o, "report_id")))
                for (JsonObject s : reportStudents(store, num(o, "class_id"), num(o, "room_id")))
                    if (num(s, "uid") == child)
                        out.add(o);
            if (type != 0 && num(o, "uid") == child && num(o, "attendance_type") == type
                    && !viewed(store, uid, RECORDS, num(o, "id")))
                out.add(o);
        }
        return out;
    }

    /** 21/36 of the attendance module (2): the user has seen all of them. */
    static void markAllViewed(Store store, long uid, long child) {
        for (int type = 0; type <= 2; type++)
            for (JsonObject o : unread(store, uid, child, type))
                markViewed(store, uid, type == 0 ? REPORTS : RECORDS, num(o, type == 0 ? "report_id" : "id"));
    }

    /** A swipe record as StudentAttItemBean reads it; staff always see it as read, parents once they looked. */
    static JsonObject recordItem(Store store, JsonObject user, JsonObject rec) {
        JsonObject student = store.user(num(rec, "uid"));
        JsonObject item = store.find(ITEMS, "id", num(rec, "attendance_id"));
        boolean staff = isStaff(user);
        JsonObject o = new JsonObject();
        o.addProperty("id", num(rec, "id"));
        o.addProperty("uid", num(rec, "uid"));
        o.addProperty("real_name", str(student, "real_name"));
        o.addProperty("class_id", num(rec, "class_id"));
        o.addProperty("attendance_id", num(rec, "attendance_id"));
        o.addProperty("attendance_name", str(item, "name"));
        o.addProperty("attendance_result", num(rec, "attendance_result"));
        if (!str(rec, "time").isEmpty())
            o.addProperty("swing_date", stamp(rec));
        o.addProperty("is_readed", staff || viewed(store, num(user, "uid"), RECORDS, num(rec, "id")) ? 1 : 0);
        o.addProperty("remark", str(rec, "remark"));
        o.addProperty("card_num", cardOf(store, num(rec, "uid")));
        o.addProperty("hasrole", teaches(store, user, num(rec, "class_id")) ? 1 : 0);
        o.addProperty("photo", str(rec, "photo"));
        if (rec.has("temdetect_value"))
            o.add("temdetect_value", rec.get("temdetect_value"));
        return o;
    }

    /** The item ids of a type: those of the csv when given, else every item of the type. */
    static Set<Long> itemIds(Store store, long type, String csv) {
        Set<Long> chosen = ids(csv);
        Set<Long> out = new LinkedHashSet<>();
        for (JsonElement e : store.table(ITEMS)) {
            JsonObject item = e.getAsJsonObject();
            if (num(item, "attendance_type") == type && (chosen.isEmpty() || chosen.contains(num(item, "id"))))
                out.add(num(item, "id"));
        }
        return out;
    }

    /**
     * The students counted: dorm attendance those of the chosen rooms (all rooms), else of the chosen classes (all),
     * of the classes the user sees.
     */
    static Set<Long> studentScope(Store store, JsonObject user, long type, String classIds, String roomIds) {
        Set<Long> out = new LinkedHashSet<>();
        if (type == 2) {
            Set<Long> rooms = ids(roomIds);
            for (JsonElement e : store.table(ROOMS)) {
                JsonObject room = e.getAsJsonObject();
                if (rooms.isEmpty() || rooms.contains(num(room, "room_id")))
                    for (JsonElement uid : room.getAsJsonArray("students"))
                        out.add(uid.getAsLong());
            }
            Set<Long> classes = ids(classIds);
            if (!classes.isEmpty())
                out.removeIf(uid -> !classes.contains(classOf(store, uid)));
            return out;
        }
        Set<Long> classes = ids(classIds);
        for (JsonElement e : store.table("classes")) {
            long id = num(e.getAsJsonObject(), "id");
            if ((classes.isEmpty() || classes.contains(id)) && teaches(store, user, id))
                for (JsonObject s : students(store, id))
                    out.add(num(s, "uid"));
        }
        return out;
    }

    /** The records of a type on a day, of the items and students given. */
    static List<JsonObject> records(Store store, long type, String day, Set<Long> items, Set<Long> students) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rec : sorted(store.table(RECORDS), "time"))
            if (num(rec, "attendance_type") == type && day.equals(str(rec, "date"))
                    && items.contains(num(rec, "attendance_id")) && students.contains(num(rec, "uid")))
                out.add(rec);
        return out;
    }
}
