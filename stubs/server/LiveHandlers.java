/*
 * Part of the stand-in school backend (see StubServer): the commands of the live area, main 25
 * (FunctionNetEase.aspx: online courses, tutors, orders) and the order payment of main 26. Tutors, courses
 * and adverts come from seed_live.json; follows, orders and applications are kept as the app makes them.
 * Payment answers as a billing stand-in: only a free order (pay type 99) is paid, every other payment is
 * answered unpaid.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class LiveHandlers {
    private LiveHandlers() {
    }

    static void register(StubServer server) {
        server.on(25, 2, LiveHandlers::applyForLive);
        server.on(25, 3, LiveHandlers::myCourses);
        server.on(25, 4, LiveHandlers::filterEnums);
        server.on(25, 7, LiveHandlers::teacherDetail);
        server.on(25, 8, LiveHandlers::followedTeachers);
        server.on(25, 9, LiveHandlers::follow);
        server.on(25, 10, LiveHandlers::unfollow);
        server.on(25, 11, LiveHandlers::myOrders);
        server.on(25, 26, LiveHandlers::createOrder);
        server.on(25, 28, r -> courseList(r, false));
        server.on(25, 29, LiveHandlers::courseDetail);
        server.on(25, 31, LiveHandlers::childCourses);
        server.on(25, 34, r -> courseList(r, true));
        server.on(25, 36, LiveHandlers::orderDetail);
        server.on(25, 41, LiveHandlers::teacherCourses);
        server.on(25, 42, LiveHandlers::teacherOtoCalendar);
        server.on(25, 55, LiveHandlers::cancelOrder);
        server.on(25, 56, LiveHandlers::unpaidOrderDetail);
        server.on(25, 63, LiveHandlers::adverts);
        server.on(25, 38, LiveHandlers::recordedLessons);
        server.on(25, 40, LiveHandlers::courseCalendar);
        server.on(25, 44, LiveHandlers::courseHome);
        server.on(25, 50, LiveHandlers::comment);
        server.on(25, 51, LiveHandlers::commentSummary);
        server.on(25, 59, LiveHandlers::myLessonDetail);
        server.on(25, 19, LiveHandlers::createClassCourse);
        server.on(25, 30, LiveHandlers::createOtoCourse);
        server.on(25, 43, LiveHandlers::teachingList);
        server.on(25, 45, LiveHandlers::publishedList);
        server.on(26, 1, LiveHandlers::pay);
    }

    private static final int ORDER_UNPAID = 0, ORDER_PAID = 1;
    /** The day's one-to-one lesson starts, in minutes, when a course publishes no times of its own. */
    private static final int[] OTO_STARTS = {9 * 60, 14 * 60, 19 * 60};

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("res", 1);
        return reply;
    }

    private static JsonObject refuse(String reason) {
        JsonObject reply = new JsonObject();
        reply.addProperty("res", 0);
        reply.addProperty("reason", reason);
        return reply;
    }

    private static long num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    private static double dbl(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** The user asking: the packet's uid, or the context's. */
    private static long asker(StubServer.Request r) {
        long uid = r.uid();
        return uid != 0 ? uid : r.number("uid", 0);
    }

    /** Grades and subjects of the course filters (seed live_grades, live_subjects). */
    static Object filterEnums(StubServer.Request r) {
        JsonObject reply = new JsonObject();
        reply.add("grade_list", r.store.table("live_grades").deepCopy());
        reply.add("subject_list", r.store.table("live_subjects").deepCopy());
        return reply;
    }

    private static JsonObject teacher(StubServer.Request r, long teacherId) {
        return teacherId == 0 ? null : r.store.find("live_teachers", "teacher_id", teacherId);
    }

    private static JsonObject follow(StubServer.Request r, long uid, long teacherId) {
        for (JsonElement e : r.store.table("live_follows")) {
            JsonObject f = e.getAsJsonObject();
            if (num(f, "uid") == uid && num(f, "teacher_id") == teacherId)
                return f;
        }
        return null;
    }

    private static JsonObject unpaidOrder(StubServer.Request r, long uid, long courseId) {
        for (JsonElement e : r.store.table("live_orders")) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "uid") == uid && num(o, "course_id") == courseId && num(o, "order_status") == ORDER_UNPAID)
                return o;
        }
        return null;
    }

    private static boolean bought(StubServer.Request r, long uid, long courseId) {
        for (JsonElement e : r.store.table("live_orders")) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "uid") == uid && num(o, "course_id") == courseId && num(o, "order_status") == ORDER_PAID)
                return true;
        }
        return false;
    }

    /**
     * A tutor's page (TeacherDetailEntity): by teacher_id, else by teacher_uid. A user who is no tutor is
     * answered as an ordinary user (status 3). is_atten and the unpaid order are the asking user's.
     */
    static Object teacherDetail(StubServer.Request r) {
        long uid = asker(r);
        JsonObject t = teacher(r, r.number("teacher_id", 0));
        if (t == null)
            t = r.store.find("live_teachers", "uid", r.number("teacher_uid", 0));
        JsonObject reply;
        if (t == null) {
            reply = new JsonObject();
            reply.addProperty("status", 3);
            reply.addProperty("teacher_id", 0);
            reply.addProperty("uid", r.number("teacher_uid", 0));
            return reply;
        }
        reply = t.deepCopy();
        long teacherId = num(t, "teacher_id");
        reply.addProperty("is_atten", follow(r, uid, teacherId) == null ? 0 : 1);
        JsonObject unpaid = unpaidOrder(r, uid, num(t, "OTO_course_id"));
        reply.addProperty("have_unpaid", unpaid == null ? 0 : 1);
        reply.addProperty("order_number", unpaid == null ? "" : str(unpaid, "order_number"));
        // The next seven days can be booked in each part of the day.
        JsonArray days = new JsonArray();
        Calendar c = Calendar.getInstance(Locale.CHINA);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        for (int i = 0; i < 7; i++) {
            JsonObject day = new JsonObject();
            day.addProperty("day", format.format(c.getTime()));
            day.addProperty("can_m", 1);
            day.addProperty("can_a", 1);
            day.addProperty("can_n", 1);
            days.add(day);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        reply.add("can_list", days);
        return reply;
    }

    /** A course as CourseEntity reads it, with its tutor, lessons and the asking user's order state. */
    private static JsonObject course(StubServer.Request r, JsonObject c, long uid) {
        JsonObject o = c.deepCopy();
        o.remove("sections");
        JsonObject t = teacher(r, num(c, "teacher_id"));
        JsonArray teachers = new JsonArray();
        if (t != null) {
            o.addProperty("real_name", str(t, "real_name"));
            o.addProperty("teacher_uid", num(t, "uid"));
            o.addProperty("teaching_age", num(t, "teaching_age"));
            o.addProperty("img", str(t, "img"));
            o.addProperty("img_thumbnail", str(t, "img_thumbnail"));
            JsonObject te = new JsonObject();
            for (String key : new String[]{"real_name", "img", "img_thumbnail", "show_video", "show_pic"})
                te.addProperty(key, str(t, key));
            te.addProperty("teaching_age", num(t, "teaching_age"));
            te.addProperty("uid", num(t, "uid"));
            te.addProperty("teacher_id", num(t, "teacher_id"));
            te.addProperty("applause_rate", dbl(t, "applause_rate"));
            te.addProperty("self_introduction", str(t, "self_introduction"));
            teachers.add(te);
        }
        o.add("teacher_list", teachers);
        long courseId = num(c, "course_id");
        boolean isBuy = bought(r, uid, courseId);
        o.addProperty("is_buy", isBuy ? 1 : 0);
        JsonObject unpaid = unpaidOrder(r, uid, courseId);
        o.addProperty("have_unpaid", unpaid == null ? 0 : 1);
        o.addProperty("order_number", unpaid == null ? "" : str(unpaid, "order_number"));
        o.addProperty("minprice", dbl(c, "disstatus") == 1 ? dbl(c, "disprice") : dbl(c, "price"));
        o.addProperty("maxprice", dbl(c, "price"));
        JsonArray sections = new JsonArray();
        if (c.has("sections")) {
            for (JsonElement e : c.getAsJsonArray("sections")) {
                JsonObject s = e.getAsJsonObject().deepCopy();
                s.addProperty("course_id", courseId);
                s.addProperty("teacher_id", num(c, "teacher_id"));
                s.addProperty("coursetype", num(c, "coursetype"));
                s.addProperty("live_status", num(c, "live_status"));
                s.addProperty("over_status", num(c, "over_status"));
                s.addProperty("bought", isBuy ? 1 : 0);
                sections.add(s);
            }
        }
        o.add("course_section_list", sections);
        o.addProperty("lessoncount", sections.size());
        return o;
    }

    /**
     * Courses for sale, class courses and albums (25,28) or one-to-one (25,34), filtered by grade and
     * subject (0 all) and keyword, sorted (0 newest first, 3 best rated, 1 cheapest, 2 best selling), paged.
     */
    static Object courseList(StubServer.Request r, boolean oneToOne) {
        long uid = asker(r);
        long grade = r.number("grade_id", 0), subject = r.number("subject_id", 0);
        String key = r.text("seek_key");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : r.store.table("live_courses")) {
            JsonObject c = e.getAsJsonObject();
            boolean oto = num(c, "coursetype") == 3;
            if (oto != oneToOne || num(c, "par_course_id") != 0)
                continue;
            if ((grade != 0 && num(c, "grade_id") != grade) || (subject != 0 && num(c, "subject_id") != subject))
                continue;
            if (!key.isEmpty() && !str(c, "name").contains(key))
                continue;
            found.add(c);
        }
        long sort = r.number("sort_type", 0);
        Comparator<JsonObject> order = Comparator.comparingLong(c -> -num(c, "course_id"));
        if (sort == 3)
            order = Comparator.comparingDouble(c -> -dbl(c, "applause_rate"));
        else if (sort == 1)
            order = Comparator.comparingDouble(c -> dbl(c, "price"));
        else if (sort == 2)
            order = Comparator.comparingLong(c -> -num(c, "salevolume"));
        found.sort(order);
        return page(r, found, uid);
    }

    private static JsonArray page(StubServer.Request r, List<JsonObject> found, long uid) {
        long size = Math.max(1, r.number("page_size", 10));
        long index = Math.max(1, r.number("page_index", 1));
        JsonArray out = new JsonArray();
        for (long i = (index - 1) * size; i < found.size() && i < index * size; i++)
            out.add(course(r, found.get((int) i), uid));
        return out;
    }

    /** One course's page (CourseEntity) with its lessons and tutor. */
    static Object courseDetail(StubServer.Request r) throws StubServer.Refusal {
        JsonObject c = r.store.find("live_courses", "course_id", r.number("course_id", 0));
        if (c == null)
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "课程不存在");
        return course(r, c, asker(r));
    }

    /** The courses of an album (par_course_id). */
    static Object childCourses(StubServer.Request r) {
        long parent = r.number("par_course_id", 0);
        JsonArray out = new JsonArray();
        for (JsonElement e : r.store.table("live_courses"))
            if (parent != 0 && num(e.getAsJsonObject(), "par_course_id") == parent)
                out.add(course(r, e.getAsJsonObject(), asker(r)));
        return out;
    }

    /** The courses a tutor has on sale. */
    static Object teacherCourses(StubServer.Request r) {
        long teacherId = r.number("teacher_id", 0);
        JsonArray out = new JsonArray();
        for (JsonElement e : r.store.table("live_courses"))
            if (num(e.getAsJsonObject(), "teacher_id") == teacherId)
                out.add(course(r, e.getAsJsonObject(), asker(r)));
        return out;
    }

    /** The banners of a course kind (course_type). */
    static Object adverts(StubServer.Request r) {
        long type = r.number("course_type", 0);
        JsonArray list = new JsonArray();
        for (JsonElement e : r.store.table("live_adverts"))
            if (type == 0 || num(e.getAsJsonObject(), "course_type") == type)
                list.add(e.getAsJsonObject().deepCopy());
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** The tutors the user follows, from after follow id min_id, size at a time. */
    static Object followedTeachers(StubServer.Request r) {
        long uid = asker(r), after = r.number("min_id", 0), size = Math.max(1, r.number("size", 10));
        JsonArray list = new JsonArray();
        for (JsonElement e : r.store.table("live_follows")) {
            JsonObject f = e.getAsJsonObject();
            if (num(f, "uid") != uid || num(f, "id") <= after || list.size() >= size)
                continue;
            JsonObject t = teacher(r, num(f, "teacher_id"));
            if (t == null)
                continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", num(f, "id"));
            item.addProperty("uid", num(t, "uid"));
            item.addProperty("teacher_id", num(t, "teacher_id"));
            item.addProperty("teacher_name", str(t, "real_name"));
            item.addProperty("img", str(t, "img"));
            item.addProperty("img_thumbnail", str(t, "img_thumbnail"));
            item.addProperty("grade_names", str(t, "grade_name"));
            item.addProperty("subject_name", str(t, "subject_name"));
            item.addProperty("applause_rate", dbl(t, "applause_rate"));
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    static Object follow(StubServer.Request r) {
        long uid = asker(r), teacherId = r.number("teacher_id", 0);
        if (teacher(r, teacherId) == null)
            return refuse("老师不存在");
        if (follow(r, uid, teacherId) == null) {
            JsonObject f = new JsonObject();
            f.addProperty("id", r.store.nextId("live_follows", "id"));
            f.addProperty("uid", uid);
            f.addProperty("teacher_id", teacherId);
            r.store.table("live_follows").add(f);
        }
        return ok();
    }

    static Object unfollow(StubServer.Request r) {
        JsonObject f = follow(r, asker(r), r.number("teacher_id", 0));
        if (f == null)
            return refuse("未关注该老师");
        r.store.table("live_follows").remove(f);
        return ok();
    }

    /**
     * Places an order for a course (order_type 1) or for one-to-one lessons (order_type 2, one course_List
     * entry per lesson time): unpaid, with a new order number. A course already bought is refused (res -3).
     */
    static Object createOrder(StubServer.Request r) {
        long uid = asker(r);
        JsonArray courses = r.context.has("course_List") && r.context.get("course_List").isJsonArray()
                ? r.context.getAsJsonArray("course_List") : new JsonArray();
        if (courses.size() == 0)
            return refuse("请选择课程");
        JsonObject first = courses.get(0).getAsJsonObject();
        long courseId = num(first, "course_id");
        JsonObject c = r.store.find("live_courses", "course_id", courseId);
        if (c == null) {
            JsonObject reply = new JsonObject();
            reply.addProperty("res", 0);
            reply.addProperty("outErrMsg", "课程不存在");
            return reply;
        }
        long orderType = r.number("order_type", 1);
        if (orderType == 1 && bought(r, uid, courseId)) {
            JsonObject reply = new JsonObject();
            reply.addProperty("res", -3);
            reply.addProperty("outErrMsg", "您已购买该课程");
            return reply;
        }
        JsonObject old = unpaidOrder(r, uid, courseId);
        if (old != null)
            r.store.table("live_orders").remove(old);
        JsonObject t = teacher(r, num(c, "teacher_id"));
        JsonObject order = new JsonObject();
        long id = r.store.nextId("live_orders", "id");
        order.addProperty("id", id);
        order.addProperty("order_number", String.format(Locale.ROOT, "LV%08d", id));
        order.addProperty("uid", uid);
        order.addProperty("order_type", orderType);
        order.addProperty("course_id", courseId);
        order.addProperty("course_name", str(c, "name"));
        order.addProperty("teacher_id", num(c, "teacher_id"));
        order.addProperty("teacher_uid", t == null ? 0 : num(t, "uid"));
        order.addProperty("teacher_name", t == null ? "" : str(t, "real_name"));
        order.addProperty("img_thumbnail", t == null ? "" : str(t, "img_thumbnail"));
        order.addProperty("grade_name", str(c, "grade_name"));
        order.addProperty("subject_name", str(c, "subject_name"));
        order.addProperty("lessoncount", r.number("lessoncount", courses.size()));
        order.addProperty("unit_price", dblOf(r, "unit_price"));
        order.addProperty("order_total", dblOf(r, "order_total"));
        order.addProperty("dis_total", dblOf(r, "dis_total"));
        order.addProperty("order_status", ORDER_UNPAID);
        order.addProperty("order_time", now());
        order.addProperty("begintime", str(c, "begintime"));
        order.addProperty("endtime", str(c, "endtime"));
        order.addProperty("is_score_course", num(c, "is_score_course"));
        JsonArray times = new JsonArray(), lessons = new JsonArray();
        for (JsonElement e : courses)
            if (e.getAsJsonObject().has("to1_time_id")) {
                times.add(e.getAsJsonObject().get("to1_time_id"));
                String[] span = lessonTime(c, t, num(e.getAsJsonObject(), "to1_time_id"));
                JsonObject lesson = new JsonObject();
                lesson.addProperty("to1_course_id", courseId);
                lesson.addProperty("to1_course_time_id", num(e.getAsJsonObject(), "to1_time_id"));
                lesson.addProperty("course_time", span[0]);
                lesson.addProperty("begin_time", span[0]);
                lesson.addProperty("end_time", span[1]);
                lessons.add(lesson);
            }
        order.add("to1_time_ids", times);
        order.add("to1_course_list", lessons);
        r.store.table("live_orders").add(order);
        JsonObject reply = payable(order);
        reply.addProperty("res", 1);
        return reply;
    }

    private static double dblOf(StubServer.Request r, String key) {
        JsonElement e = r.context.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
        } catch (RuntimeException notNumber) {
            return 0;
        }
    }

    /** An order as the payment page (OrderResultEntity) reads it. */
    private static JsonObject payable(JsonObject order) {
        JsonObject reply = new JsonObject();
        reply.addProperty("order_number", str(order, "order_number"));
        reply.addProperty("order_type", num(order, "order_type"));
        reply.addProperty("course_name", str(order, "course_name"));
        reply.addProperty("dislay_name", str(order, "course_name"));
        reply.addProperty("total_price", dbl(order, "order_total"));
        reply.addProperty("dis_price", dbl(order, "dis_total"));
        reply.addProperty("pay_price", dbl(order, "dis_total"));
        reply.addProperty("grade_name", str(order, "grade_name"));
        reply.addProperty("subject_name", str(order, "subject_name"));
        reply.addProperty("teacher_name", str(order, "teacher_name"));
        reply.addProperty("begin_time", str(order, "begintime"));
        reply.addProperty("end_time", str(order, "endtime"));
        reply.addProperty("create_time", str(order, "order_time"));
        reply.addProperty("is_score_course", num(order, "is_score_course"));
        reply.addProperty("course_time", str(order, "begintime"));
        reply.add("to1_course_list", order.has("to1_course_list") ? order.get("to1_course_list").deepCopy() : new JsonArray());
        // No points are kept here: nothing to deduct, at 100 points a yuan.
        reply.addProperty("accpoint", 0);
        reply.addProperty("rate", 100);
        reply.addProperty("low_price", 0);
        return reply;
    }

    private static JsonObject order(StubServer.Request r, String number) {
        for (JsonElement e : r.store.table("live_orders"))
            if (str(e.getAsJsonObject(), "order_number").equals(number))
                return e.getAsJsonObject();
        return null;
    }

    static Object unpaidOrderDetail(StubServer.Request r) throws StubServer.Refusal {
        JsonObject order = order(r, r.text("order_number"));
        if (order == null)
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "订单不存在");
        return payable(order);
    }

    static Object orderDetail(StubServer.Request r) throws StubServer.Refusal {
        JsonObject order = order(r, r.text("order_number"));
        if (order == null)
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "订单不存在");
        JsonObject reply = order.deepCopy();
        // No refund is kept here: the refunded amount is none.
        reply.addProperty("amount", 0);
        return reply;
    }

    /** Cancels an unpaid order. */
    static Object cancelOrder(StubServer.Request r) {
        JsonObject order = order(r, r.text("order_number"));
        if (order == null || num(order, "uid") != asker(r))
            return refuse("订单不存在");
        if (num(order, "order_status") != ORDER_UNPAID)
            return refuse("订单已支付，不能取消");
        r.store.table("live_orders").remove(order);
        return ok();
    }

    /** The user's orders, newest first, paged. */
    static Object myOrders(StubServer.Request r) {
        long uid = asker(r);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : r.store.table("live_orders"))
            if (num(e.getAsJsonObject(), "uid") == uid)
                mine.add(e.getAsJsonObject());
        mine.sort(Comparator.comparingLong(o -> -num(o, "id")));
        long size = Math.max(1, r.number("page_size", 10)), index = Math.max(1, r.number("page_index", 1));
        JsonArray out = new JsonArray();
        for (long i = (index - 1) * size; i < mine.size() && i < index * size; i++)
            out.add(mine.get((int) i).deepCopy());
        return out;
    }

    /**
     * Pays an order: a free one (pay type 99, nothing to pay) is paid at once; every other payment is
     * answered unpaid, as the payment services can't be reached from here.
     */
    static Object pay(StubServer.Request r) {
        JsonObject order = order(r, r.text("order_number"));
        JsonObject reply = new JsonObject();
        if (order == null) {
            reply.addProperty("res", 0);
            reply.addProperty("errMsg", "订单不存在");
            return reply;
        }
        if (r.number("pay_type", 0) == 99 && dbl(order, "dis_total") == 0) {
            order.addProperty("order_status", ORDER_PAID);
            order.addProperty("pay_time", now());
            order.addProperty("order_pay_type_id", 99);
            reply.addProperty("res", 1);
            return reply;
        }
        reply.addProperty("res", 0);
        reply.addProperty("errMsg", "支付未完成");
        return reply;
    }

    /**
     * The user's bought courses (MyCourseBean), filtered by subject (0 all), course type (0 all) and state
     * (3 all), paged.
     */
    static Object myCourses(StubServer.Request r) {
        long uid = asker(r);
        long subject = r.number("subject_id", 0), type = r.number("coursetype", 0), state = r.number("live_status", 3);
        String key = r.text("seek_key");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : r.store.table("live_courses")) {
            JsonObject c = e.getAsJsonObject();
            if (!bought(r, uid, num(c, "course_id")))
                continue;
            if ((subject != 0 && num(c, "subject_id") != subject) || (type != 0 && num(c, "coursetype") != type)
                    || (state != 3 && num(c, "live_status") != state) || (!key.isEmpty() && !str(c, "name").contains(key)))
                continue;
            found.add(c);
        }
        long size = Math.max(1, r.number("page_size", 10)), index = Math.max(1, r.number("page_index", 1));
        JsonArray out = new JsonArray();
        for (long i = (index - 1) * size; i < found.size() && i < index * size; i++) {
            JsonObject c = found.get((int) i);
            JsonObject t = teacher(r, num(c, "teacher_id"));
            JsonObject item = new JsonObject();
            item.addProperty("course_id", num(c, "course_id"));
            item.addProperty("course_name", str(c, "name"));
            item.addProperty("coursetype", num(c, "coursetype"));
            item.addProperty("start_time", str(c, "begintime"));
            item.addProperty("end_time", str(c, "endtime"));
            item.addProperty("grade_name", str(c, "grade_name"));
            item.addProperty("subject_name", str(c, "subject_name"));
            item.addProperty("live_status", num(c, "live_status"));
            item.addProperty("time_span", num(c, "lessontime"));
            item.addProperty("price", dbl(c, "disstatus") == 1 ? dbl(c, "disprice") : dbl(c, "price"));
            item.addProperty("is_score_course", num(c, "is_score_course"));
            item.addProperty("bought", 1);
            item.addProperty("rate", -1);
            item.addProperty("uid", t == null ? 0 : num(t, "uid"));
            item.addProperty("teacher_name", t == null ? "" : str(t, "real_name"));
            item.addProperty("teacher_img", t == null ? "" : str(t, "img"));
            item.addProperty("teacher_img_thumbnail", t == null ? "" : str(t, "img_thumbnail"));
            out.add(item);
        }
        return out;
    }

    /**
     * A tutor's one-to-one lesson times: those published with the course, else three lessons a day for the
     * next seven days; each is marked bought when the asking user has a paid order for it and sold out when
     * someone else has.
     */
    static Object teacherOtoCalendar(StubServer.Request r) {
        long uid = asker(r);
        long courseId = r.number("cource_id", 0);
        JsonObject c = r.store.find("live_courses", "course_id", courseId);
        JsonObject t = teacher(r, r.number("teacher_id", 0));
        double price = c != null ? dbl(c, "price") : t != null ? dbl(t, "OTO_price") : 0;
        long span = t != null && num(t, "time_span") > 0 ? num(t, "time_span") : 45;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        JsonArray dates = new JsonArray();
        if (c != null && c.has("times") && c.getAsJsonArray("times").size() > 0) {
            // The times the tutor published with the course, by day.
            JsonArray published = c.getAsJsonArray("times");
            java.util.Map<String, JsonArray> byDay = new java.util.TreeMap<>();
            for (int i = 0; i < published.size(); i++) {
                JsonObject p = published.get(i).getAsJsonObject();
                String begin = str(p, "begin");
                if (begin.length() < 10)
                    continue;
                long timeId = courseId * 1000 + i + 1;
                JsonObject time = new JsonObject();
                time.addProperty("time_id", timeId);
                time.addProperty("begin", begin);
                time.addProperty("end", str(p, "end"));
                time.addProperty("price", price);
                int owner = timeOwner(r, courseId, timeId, uid);
                time.addProperty("bought", owner == 1 ? 1 : 0);
                time.addProperty("soldout", owner == 2 ? 1 : 0);
                byDay.computeIfAbsent(begin.substring(0, 10), k -> new JsonArray()).add(time);
            }
            for (java.util.Map.Entry<String, JsonArray> e : byDay.entrySet()) {
                String[] ymd = e.getKey().split("-");
                JsonObject date = new JsonObject();
                date.addProperty("year", Integer.parseInt(ymd[0]));
                date.addProperty("month", Integer.parseInt(ymd[1]));
                date.addProperty("day", Integer.parseInt(ymd[2]));
                date.add("times", e.getValue());
                dates.add(date);
            }
            JsonObject reply = new JsonObject();
            reply.add("dates", dates);
            return reply;
        }
        Calendar day = Calendar.getInstance(Locale.CHINA);
        int[] starts = OTO_STARTS;
        for (int d = 0; d < 7; d++) {
            JsonObject date = new JsonObject();
            date.addProperty("year", day.get(Calendar.YEAR));
            date.addProperty("month", day.get(Calendar.MONTH) + 1);
            date.addProperty("day", day.get(Calendar.DAY_OF_MONTH));
            JsonArray times = new JsonArray();
            for (int i = 0; i < starts.length; i++) {
                Calendar begin = (Calendar) day.clone();
                begin.set(Calendar.HOUR_OF_DAY, starts[i] / 60);
                begin.set(Calendar.MINUTE, starts[i] % 60);
                begin.set(Calendar.SECOND, 0);
                Calendar end = (Calendar) begin.clone();
                end.add(Calendar.MINUTE, (int) span);
                long timeId = (long) (day.get(Calendar.YEAR) % 100) * 1000000 + (day.get(Calendar.MONTH) + 1) * 10000
                        + day.get(Calendar.DAY_OF_MONTH) * 100 + i + 1;
                JsonObject time = new JsonObject();
                time.addProperty("time_id", timeId);
                time.addProperty("begin", format.format(begin.getTime()));
                time.addProperty("end", format.format(end.getTime()));
                time.addProperty("price", price);
                int owner = timeOwner(r, courseId, timeId, uid);
                time.addProperty("bought", owner == 1 ? 1 : 0);
                time.addProperty("soldout", owner == 2 ? 1 : 0);
                times.add(time);
            }
            date.add("times", times);
            dates.add(date);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        JsonObject reply = new JsonObject();
        reply.add("dates", dates);
        return reply;
    }

    /** The begin and end of a one-to-one lesson time, from its id as teacherOtoCalendar makes it. */
    private static String[] lessonTime(JsonObject c, JsonObject t, long timeId) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        if (c.has("times") && c.getAsJsonArray("times").size() > 0) {
            int i = (int) (timeId - num(c, "course_id") * 1000 - 1);
            JsonArray published = c.getAsJsonArray("times");
            JsonObject p = i >= 0 && i < published.size() ? published.get(i).getAsJsonObject() : new JsonObject();
            return new String[]{str(p, "begin"), str(p, "end")};
        }
        Calendar begin = Calendar.getInstance(Locale.CHINA);
        int start = OTO_STARTS[(int) Math.max(0, Math.min(OTO_STARTS.length - 1, timeId % 100 - 1))];
        begin.set(2000 + (int) (timeId / 1000000), (int) (timeId / 10000 % 100) - 1, (int) (timeId / 100 % 100),
                start / 60, start % 60, 0);
        Calendar end = (Calendar) begin.clone();
        end.add(Calendar.MINUTE, t != null && num(t, "time_span") > 0 ? (int) num(t, "time_span") : 45);
        return new String[]{format.format(begin.getTime()), format.format(end.getTime())};
    }

    /** 1 when the user has a paid order for the lesson time, 2 when another user has, 0 when it is free. */
    private static int timeOwner(StubServer.Request r, long courseId, long timeId, long uid) {
        for (JsonElement e : r.store.table("live_orders")) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "course_id") != courseId || num(o, "order_status") != ORDER_PAID || !o.has("to1_time_ids"))
                continue;
            for (JsonElement id : o.getAsJsonArray("to1_time_ids"))
                if (id.getAsLong() == timeId)
                    return num(o, "uid") == uid ? 1 : 2;
        }
        return 0;
    }

    /**
     * A tutor application (25,2): the form is kept as the user's tutor record, in review (status 0); a
     * rejected or passed tutor's record is replaced by the new form.
     */
    static Object applyForLive(StubServer.Request r) {
        long uid = asker(r);
        if (r.text("IDC_name").isEmpty() || r.text("card_num").isEmpty())
            return refuse("请填写完整的认证信息");
        JsonObject t = r.store.find("live_teachers", "uid", uid);
        if (t == null) {
            t = new JsonObject();
            t.addProperty("teacher_id", r.store.nextId("live_teachers", "teacher_id"));
            t.addProperty("uid", uid);
            JsonObject user = r.store.user(uid);
            t.addProperty("real_name", user == null ? r.text("IDC_name") : str(user, "real_name"));
            r.store.table("live_teachers").add(t);
        }
        for (String key : new String[]{"IDC_name", "card_num", "card_pic", "grade_ids", "school", "in_school_begin",
                "in_school_end", "education_pic"})
            t.addProperty(key, r.text(key));
        for (String key : new String[]{"phase_id", "subject_id", "education"})
            t.addProperty(key, r.number(key, 0));
        for (String key : new String[]{"esp", "rs"})
            t.add(key, r.context.has(key) && r.context.get(key).isJsonArray() ? r.context.get(key).deepCopy() : new JsonArray());
        t.addProperty("status", 0);
        t.addProperty("popup_status", 0);
        t.addProperty("education_audit_status", 0);
        t.addProperty("id_audit_status", 0);
        t.addProperty("id_audit_time", now());
        return ok();
    }

    /** 0 before a lesson's begin time, 1 while it runs, 2 after its end time. */
    private static int lessonState(JsonObject lesson) {
        String now = now(), begin = str(lesson, "begintime"), end = str(lesson, "endtime");
        if (!end.isEmpty() && now.compareTo(end) > 0)
            return 2;
        if (!begin.isEmpty() && now.compareTo(begin) >= 0)
            return 1;
        return 0;
    }

    /** The lessons of the courses the user bought, each with its course. */
    private static List<JsonObject[]> boughtLessons(StubServer.Request r, long uid) {
        List<JsonObject[]> out = new ArrayList<>();
        for (JsonElement e : r.store.table("live_courses")) {
            JsonObject c = e.getAsJsonObject();
            if (!bought(r, uid, num(c, "course_id")) || !c.has("sections"))
                continue;
            for (JsonElement s : c.getAsJsonArray("sections"))
                out.add(new JsonObject[]{c, s.getAsJsonObject()});
        }
        return out;
    }

    /** The user's lessons between begin_time and end_time (yyyy-MM-dd, both days included). */
    static Object courseCalendar(StubServer.Request r) {
        String from = r.text("begin_time"), to = r.text("end_time") + " 23:59:59";
        JsonArray out = new JsonArray();
        for (JsonObject[] cs : boughtLessons(r, asker(r))) {
            JsonObject c = cs[0], s = cs[1];
            String begin = str(s, "begintime");
            if (begin.compareTo(from) < 0 || begin.compareTo(to) > 0)
                continue;
            JsonObject item = new JsonObject();
            item.addProperty("uid", asker(r));
            item.addProperty("coursetype", num(c, "coursetype"));
            item.addProperty("lesson_name", str(c, "name") + " " + str(s, "lesson_title"));
            item.addProperty("course_id", num(c, "course_id"));
            item.addProperty("course_summary_id", num(s, "course_summary_id"));
            item.addProperty("begintime", begin);
            item.addProperty("endtime", str(s, "endtime"));
            int state = lessonState(s);
            item.addProperty("over_status", state == 2 ? 1 : 0);
            item.addProperty("view_status", state == 2 ? 1 : 0);
            item.addProperty("valid_status", 1);
            out.add(item);
        }
        return out;
    }

    /** The finished lessons of the user's courses, which can be watched again, paged. */
    static Object recordedLessons(StubServer.Request r) {
        long uid = asker(r);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject[] cs : boughtLessons(r, uid)) {
            JsonObject c = cs[0], s = cs[1];
            if (lessonState(s) != 2)
                continue;
            JsonObject t = teacher(r, num(c, "teacher_id"));
            JsonObject item = new JsonObject();
            item.addProperty("uid", uid);
            item.addProperty("course_id", num(c, "course_id"));
            item.addProperty("course_summary_id", num(s, "course_summary_id"));
            item.addProperty("coursetype", num(c, "coursetype"));
            item.addProperty("course_name", str(c, "name") + " " + str(s, "lesson_title"));
            item.addProperty("subject_name", str(c, "subject_name"));
            item.addProperty("grade_name", str(c, "grade_name"));
            item.addProperty("start_time", str(s, "begintime"));
            item.addProperty("end_time", str(s, "endtime"));
            item.addProperty("time_span", num(c, "lessontime"));
            item.addProperty("live_status", 2);
            item.addProperty("live_type", num(c, "coursetype") == 3 ? 2 : 1);
            item.addProperty("price", dbl(c, "disstatus") == 1 ? dbl(c, "disprice") : dbl(c, "price"));
            item.addProperty("is_score_course", num(c, "is_score_course"));
            item.addProperty("bought", 1);
            item.addProperty("teacher_name", t == null ? "" : str(t, "real_name"));
            item.addProperty("teacher_img", t == null ? "" : str(t, "img"));
            item.addProperty("teacher_img_thumbnail", t == null ? "" : str(t, "img_thumbnail"));
            found.add(item);
        }
        long size = Math.max(1, r.number("page_size", 10)), index = Math.max(1, r.number("page_index", 1));
        JsonArray out = new JsonArray();
        for (long i = (index - 1) * size; i < found.size() && i < index * size; i++)
            out.add(found.get((int) i));
        return out;
    }

    /** A bought course's lessons: not started, running and finished. */
    static Object courseHome(StubServer.Request r) throws StubServer.Refusal {
        JsonObject c = r.store.find("live_courses", "course_id", r.number("course_id", 0));
        if (c == null)
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "课程不存在");
        JsonObject t = teacher(r, num(c, "teacher_id"));
        JsonObject reply = new JsonObject();
        reply.addProperty("course_id", num(c, "course_id"));
        reply.addProperty("name", str(c, "name"));
        reply.addProperty("subject_name", str(c, "subject_name"));
        reply.addProperty("begintime", str(c, "begintime"));
        reply.addProperty("endtime", str(c, "endtime"));
        reply.addProperty("teacher_name", t == null ? "" : str(t, "real_name"));
        reply.addProperty("thumbnial_img", t == null ? "" : str(t, "img_thumbnail"));
        JsonArray[] lists = {new JsonArray(), new JsonArray(), new JsonArray()};
        if (c.has("sections"))
            for (JsonElement e : c.getAsJsonArray("sections")) {
                JsonObject s = e.getAsJsonObject();
                int state = lessonState(s);
                JsonObject item = new JsonObject();
                item.addProperty("live_id", num(s, "live_id"));
                item.addProperty("name", str(s, "lesson_title"));
                item.addProperty("begintime", str(s, "begintime"));
                item.addProperty("endtime", str(s, "endtime"));
                item.addProperty("grade_name", str(c, "grade_name"));
                item.addProperty("time_span", num(c, "lessontime"));
                item.addProperty("live_status", state);
                item.addProperty("course_summary_id", num(s, "course_summary_id"));
                lists[state].add(item);
            }
        reply.add("havent_live", lists[0]);
        reply.add("living", lists[1]);
        reply.add("lived", lists[2]);
        return reply;
    }

    private static JsonObject ownComment(StubServer.Request r, long uid, long courseId, long summaryId) {
        for (JsonElement e : r.store.table("live_comments")) {
            JsonObject c = e.getAsJsonObject();
            if (num(c, "uid") == uid && num(c, "course_id") == courseId && num(c, "course_summary_id") == summaryId)
                return c;
        }
        return null;
    }

    /** How a course (and lesson, when course_summary_id is given) is rated: counts and the share of good ratings. */
    private static JsonObject summary(StubServer.Request r, long courseId, long summaryId) {
        int ex = 0, me = 0, po = 0;
        for (JsonElement e : r.store.table("live_comments")) {
            JsonObject c = e.getAsJsonObject();
            if (num(c, "course_id") != courseId || (summaryId != 0 && num(c, "course_summary_id") != summaryId))
                continue;
            long type = num(c, "appraise_type");
            if (type == 3) ex++;
            else if (type == 2) me++;
            else po++;
        }
        int total = ex + me + po;
        JsonObject o = new JsonObject();
        o.addProperty("appraise_rate", total == 0 ? 0 : Math.round(ex * 10000.0 / total) / 100.0);
        o.addProperty("appraise_ex_ticks", ex);
        o.addProperty("appraise_me_ticks", me);
        o.addProperty("appraise_po_ticks", po);
        return o;
    }

    /** Rates a lesson once (appraise_star 1-5, appraise_type 1 poor, 2 medium, 3 good). */
    static Object comment(StubServer.Request r) {
        long uid = asker(r), courseId = r.number("course_id", 0), summaryId = r.number("course_summary_id", 0);
        long star = r.number("appraise_star", 0);
        if (star < 1 || star > 5 || ownComment(r, uid, courseId, summaryId) != null)
            return refuse("评价失败");
        JsonObject c = new JsonObject();
        c.addProperty("id", r.store.nextId("live_comments", "id"));
        c.addProperty("uid", uid);
        c.addProperty("course_id", courseId);
        c.addProperty("course_summary_id", summaryId);
        c.addProperty("teacher_id", r.number("teacher_id", 0));
        c.addProperty("appraise_star", star);
        c.addProperty("appraise_type", r.number("appraise_type", star == 1 ? 1 : star <= 3 ? 2 : 3));
        c.addProperty("appraise_explain", r.text("appraise_explain"));
        c.addProperty("createtime", now());
        r.store.table("live_comments").add(c);
        JsonObject reply = ok();
        reply.add("course_appraise", summary(r, courseId, summaryId));
        return reply;
    }

    static Object commentSummary(StubServer.Request r) {
        return summary(r, r.number("course_id", 0), r.number("course_summary_id", 0));
    }

    /** A bought lesson's page (MyCourseDetailBean): state, the user's rating and what can be done with it. */
    static Object myLessonDetail(StubServer.Request r) throws StubServer.Refusal {
        long uid = asker(r), courseId = r.number("course_id", 0), summaryId = r.number("to1_time_id", 0);
        JsonObject c = r.store.find("live_courses", "course_id", courseId);
        if (c == null)
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "课程不存在");
        JsonObject lesson = null;
        if (c.has("sections"))
            for (JsonElement e : c.getAsJsonArray("sections"))
                if (num(e.getAsJsonObject(), "course_summary_id") == summaryId)
                    lesson = e.getAsJsonObject();
        JsonObject t = teacher(r, num(c, "teacher_id"));
        JsonObject reply = new JsonObject();
        reply.addProperty("course_name", str(c, "name"));
        reply.addProperty("title", lesson == null ? str(c, "name") : str(lesson, "lesson_title"));
        reply.addProperty("coursetype", num(c, "coursetype"));
        reply.addProperty("start_time", lesson == null ? str(c, "begintime") : str(lesson, "begintime"));
        reply.addProperty("end_time", lesson == null ? str(c, "endtime") : str(lesson, "endtime"));
        int state = lesson == null ? 0 : lessonState(lesson);
        reply.addProperty("live_status", state);
        reply.addProperty("live_id", lesson == null ? 0 : num(lesson, "live_id"));
        reply.addProperty("price", dbl(c, "disstatus") == 1 ? dbl(c, "disprice") : dbl(c, "price"));
        JsonObject own = ownComment(r, uid, courseId, summaryId);
        reply.addProperty("rate", own == null ? -1 : num(own, "appraise_star") * 20);
        reply.addProperty("change_status", 0);
        reply.addProperty("grade_name", str(c, "grade_name"));
        reply.addProperty("subject_name", str(c, "subject_name"));
        reply.addProperty("time_span", num(c, "lessontime"));
        reply.addProperty("undo_course", 0);
        reply.addProperty("teacher_id", num(c, "teacher_id"));
        reply.addProperty("teacher_uid", t == null ? 0 : num(t, "uid"));
        reply.addProperty("teacher_name", t == null ? "" : str(t, "real_name"));
        reply.addProperty("teacher_img_thumbnail", t == null ? "" : str(t, "img_thumbnail"));
        // No recording is kept here, so a replay or download is always refused with this message.
        reply.addProperty("record_url_board", "");
        reply.addProperty("record_url_camera", "");
        reply.addProperty("record_msg", state == 2 ? "暂无回放" : "课程结束后才能观看回放");
        reply.addProperty("homeclasstest", "");
        reply.addProperty("how_to_learn_url", str(c, "how_to_learn_url"));
        return reply;
    }

    private static JsonObject newCourse(StubServer.Request r, long teacherId, long coursetype, long gradeId) {
        JsonObject c = new JsonObject();
        c.addProperty("course_id", r.store.nextId("live_courses", "course_id"));
        c.addProperty("coursetype", coursetype);
        c.addProperty("name", r.text("name"));
        c.addProperty("teacher_id", teacherId);
        c.addProperty("grade_id", gradeId);
        c.addProperty("subject_id", r.number("subject_id", 0));
        JsonObject grade = r.store.find("live_grades", "id", gradeId);
        JsonObject subject = r.store.find("live_subjects", "id", r.number("subject_id", 0));
        c.addProperty("grade_name", grade == null ? "" : str(grade, "name"));
        c.addProperty("subject_name", subject == null ? "" : str(subject, "name"));
        c.addProperty("phase_name", "");
        double price = dblOf(r, "price");
        c.addProperty("price", price);
        c.addProperty("disprice", r.context.has("disprice") ? dblOf(r, "disprice") : price);
        c.addProperty("disstatus", r.context.has("disprice") && dblOf(r, "disprice") < price ? 1 : 0);
        c.addProperty("coursemode", 1);
        c.addProperty("salevolume", 0);
        c.addProperty("applause_rate", 0);
        c.addProperty("introduction", r.text("introduction"));
        c.addProperty("goal", r.text("goal"));
        c.addProperty("need_to_know", "");
        c.addProperty("live_status", 0);
        c.addProperty("over_status", 0);
        c.addProperty("is_score_course", 0);
        c.addProperty("par_course_id", 0);
        c.addProperty("createtime", now());
        return c;
    }

    /**
     * Publishes a class course with its lessons (lessons: lesson_title, begintime, endtime, order). A lesson
     * without a title or whose end is not after its begin is refused (res -1 with its order); on success res
     * is the new course's id.
     */
    static Object createClassCourse(StubServer.Request r) {
        long teacherId = r.number("teacher_id", 0);
        if (teacher(r, teacherId) == null)
            return refuse("请先通过老师认证");
        JsonArray lessons = r.context.has("lessons") && r.context.get("lessons").isJsonArray()
                ? r.context.getAsJsonArray("lessons") : new JsonArray();
        for (JsonElement e : lessons) {
            JsonObject l = e.getAsJsonObject();
            if (str(l, "lesson_title").isEmpty() || str(l, "endtime").compareTo(str(l, "begintime")) <= 0) {
                JsonObject reply = new JsonObject();
                reply.addProperty("res", -1);
                reply.addProperty("order", num(l, "order"));
                reply.addProperty("reason", "课时名称或时间有误");
                return reply;
            }
        }
        JsonObject c = newCourse(r, teacherId, 1, r.number("grade_id", 0));
        long courseId = num(c, "course_id");
        long summary = courseId * 100, live = courseId * 100;
        JsonArray sections = new JsonArray();
        String first = "", last = "";
        for (JsonElement e : lessons) {
            JsonObject l = e.getAsJsonObject();
            JsonObject s = new JsonObject();
            s.addProperty("course_summary_id", ++summary);
            s.addProperty("lesson_order", num(l, "order"));
            s.addProperty("lesson_title", str(l, "lesson_title"));
            s.addProperty("lesson_type", num(l, "lesson_type"));
            s.addProperty("begintime", str(l, "begintime"));
            s.addProperty("endtime", str(l, "endtime"));
            s.addProperty("live_id", ++live);
            sections.add(s);
            if (first.isEmpty() || str(l, "begintime").compareTo(first) < 0) first = str(l, "begintime");
            if (str(l, "endtime").compareTo(last) > 0) last = str(l, "endtime");
        }
        c.add("sections", sections);
        c.addProperty("begintime", first);
        c.addProperty("endtime", last);
        c.addProperty("lessontime", 0);
        r.store.table("live_courses").add(c);
        JsonObject reply = new JsonObject();
        reply.addProperty("res", courseId);
        return reply;
    }

    /**
     * Publishes a one-to-one course with its bookable times (times: c_guid, begin, end); it becomes the
     * tutor's one-to-one offer.
     */
    static Object createOtoCourse(StubServer.Request r) {
        long teacherId = r.number("teacher_id", 0);
        JsonObject t = teacher(r, teacherId);
        if (t == null)
            return refuse("请先通过老师认证");
        String grades = r.text("grade_ids");
        long grade = 0;
        try {
            grade = grades.isEmpty() ? 0 : Long.parseLong(grades.split(",")[0].trim());
        } catch (NumberFormatException ignored) {
        }
        JsonObject c = newCourse(r, teacherId, 3, grade);
        c.addProperty("lessontime", r.number("lessontime", 45));
        c.add("times", r.context.has("times") && r.context.get("times").isJsonArray() ? r.context.get("times").deepCopy() : new JsonArray());
        c.add("sections", new JsonArray());
        c.addProperty("begintime", "");
        c.addProperty("endtime", "");
        r.store.table("live_courses").add(c);
        t.addProperty("OTO_course_id", num(c, "course_id"));
        t.addProperty("OTO_name", str(c, "name"));
        t.addProperty("OTO_price", dbl(c, "price"));
        t.addProperty("time_span", num(c, "lessontime"));
        return ok();
    }

    /** A tutor's course as the teaching centre (EduCenterDataBean) reads it. */
    private static JsonObject centreItem(JsonObject c) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"course_id", "subject_name", "grade_name", "name", "begintime", "endtime",
                "lessontime", "price", "salevolume", "applause_rate", "recommended", "over_status", "createtime",
                "live_status", "coursetype", "is_score_course"})
            if (c.has(key))
                item.add(key, c.get(key));
        item.addProperty("course_type", num(c, "coursetype"));
        item.addProperty("undo_course", 0);
        item.addProperty("course_summary_id", 0);
        return item;
    }

    private static List<JsonObject> teacherCourseList(StubServer.Request r, boolean byState) {
        long teacherId = r.number("teacher_id", 0), subject = r.number("subject_id", 0), type = r.number("coursetype", 0);
        long state = r.number("live_status", 3);
        String key = r.text("seek_key");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : r.store.table("live_courses")) {
            JsonObject c = e.getAsJsonObject();
            if (num(c, "teacher_id") != teacherId)
                continue;
            if ((subject != 0 && num(c, "subject_id") != subject) || (type != 0 && num(c, "coursetype") != type)
                    || (byState && state != 3 && num(c, "live_status") != state) || (!key.isEmpty() && !str(c, "name").contains(key)))
                continue;
            found.add(c);
        }
        return found;
    }

    private static JsonArray pageOf(StubServer.Request r, List<JsonObject> found) {
        long size = Math.max(1, r.number("page_size", 10)), index = Math.max(1, r.number("page_index", 1));
        JsonArray out = new JsonArray();
        for (long i = (index - 1) * size; i < found.size() && i < index * size; i++)
            out.add(centreItem(found.get((int) i)));
        return out;
    }

    /** The teaching centre: a tutor's courses by state, subject and type, paged; has_published says whether any exist. */
    static Object teachingList(StubServer.Request r) {
        List<JsonObject> found = teacherCourseList(r, true);
        JsonObject reply = new JsonObject();
        boolean any = false;
        for (JsonElement e : r.store.table("live_courses"))
            any |= num(e.getAsJsonObject(), "teacher_id") == r.number("teacher_id", 0);
        reply.addProperty("has_published", any ? 1 : 0);
        reply.add("list", pageOf(r, found));
        return reply;
    }

    /** The courses a tutor published, newest first (sort 0) or by rating, price or sales, paged. */
    static Object publishedList(StubServer.Request r) {
        List<JsonObject> found = teacherCourseList(r, false);
        long sort = r.number("sort_type", 0);
        Comparator<JsonObject> order = Comparator.comparingLong(c -> -num(c, "course_id"));
        if (sort == 3)
            order = Comparator.comparingDouble(c -> -dbl(c, "applause_rate"));
        else if (sort == 1)
            order = Comparator.comparingDouble(c -> dbl(c, "price"));
        else if (sort == 2)
            order = Comparator.comparingLong(c -> -num(c, "salevolume"));
        found.sort(order);
        return pageOf(r, found);
    }
}
