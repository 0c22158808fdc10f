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
import java.util.function.Function;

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
        server.on(25, 5, LiveHandlers::liveDetail);
        server.on(25, 39, LiveHandlers::recordedLessons);
        server.on(25, 46, LiveHandlers::buyers);
        server.on(25, 48, LiveHandlers::teachingCalendar);
        server.on(25, 52, r -> apply(r, 1));
        server.on(25, 53, LiveHandlers::applies);
        server.on(25, 54, r -> apply(r, 2));
        server.on(25, 57, LiveHandlers::refundDetail);
        server.on(25, 58, LiveHandlers::showVideo);
        server.on(25, 60, LiveHandlers::centreLessonDetail);
        server.on(25, 61, LiveHandlers::finishedLessons);
        server.on(25, 62, LiveHandlers::courseHome);
        server.on(25, 14, LiveHandlers::roomState);
        server.on(25, 23, LiveHandlers::handUp);
        server.on(25, 67, LiveHandlers::camera);
        server.on(25, 71, r -> room(r, true));
        server.on(25, 72, r -> room(r, false));
        server.on(26, 2, LiveHandlers::dropClassCourse);
        server.on(26, 3, LiveHandlers::alipayResult);
        server.on(26, 4, LiveHandlers::decide);
    }

    private static final int ORDER_UNPAID = 0, ORDER_PAID = 1, ORDER_DROPPED = 2;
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

    /** The user's order of the course in that status, or null. */
    private static JsonObject order(StubServer.Request r, long uid, long courseId, int status) {
        for (JsonElement e : r.store.table("live_orders")) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "uid") == uid && num(o, "course_id") == courseId && num(o, "order_status") == status)
                return o;
        }
        return null;
    }

    private static JsonObject unpaidOrder(StubServer.Request r, long uid, long courseId) {
        return order(r, uid, courseId, ORDER_UNPAID);
    }

    private static boolean bought(StubServer.Request r, long uid, long courseId) {
        return order(r, uid, courseId, ORDER_PAID) != null;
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
        o.addProperty("minprice", minPrice(c));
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
        return pageOf(r, found, c -> course(r, c, uid));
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
        // The prices are the store's, never the request's: a course's (discounted) price, or each booked lesson's.
        double unit = dbl(c, "price");
        order.addProperty("unit_price", unit);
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
        if (orderType == 2 && lessons.size() == 0)
            return refuse("请选择课程");
        order.addProperty("order_total", orderType == 2 ? unit * lessons.size() : unit);
        order.addProperty("dis_total", orderType == 2 ? unit * lessons.size() : minPrice(c));
        order.add("to1_time_ids", times);
        order.add("to1_course_list", lessons);
        r.store.table("live_orders").add(order);
        JsonObject reply = payable(order);
        reply.addProperty("res", 1);
        return reply;
    }

    /** What a course costs: its discounted price while the discount holds, else its price. */
    private static double minPrice(JsonObject c) {
        return dbl(c, "disstatus") == 1 ? dbl(c, "disprice") : dbl(c, "price");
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
        reply.addProperty("total_price", dbl(order, "dis_total"));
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
        reply.addProperty("amount", dbl(order, "refund"));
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
        return pageOf(r, mine, JsonObject::deepCopy);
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
        List<JsonObject[]> found = new ArrayList<>();
        for (JsonElement e : r.store.table("live_courses")) {
            JsonObject c = e.getAsJsonObject();
            if (!bought(r, uid, num(c, "course_id")))
                continue;
            if ((subject != 0 && num(c, "subject_id") != subject) || (type != 0 && num(c, "coursetype") != type)
                    || (state != 3 && num(c, "live_status") != state) || (!key.isEmpty() && !str(c, "name").contains(key)))
                continue;
            if (num(c, "coursetype") != 3) {
                found.add(new JsonObject[]{c, null});
                continue;
            }
            // A one-to-one course is listed by its booked lessons, each its own page (course_summary_id).
            for (JsonElement o : r.store.table("live_orders"))
                if (num(o.getAsJsonObject(), "uid") == uid && num(o.getAsJsonObject(), "course_id") == num(c, "course_id")
                        && num(o.getAsJsonObject(), "order_status") == ORDER_PAID)
                    for (JsonElement l : o.getAsJsonObject().getAsJsonArray("to1_course_list"))
                        found.add(new JsonObject[]{c, l.getAsJsonObject()});
        }
        return pageOf(r, found, cl -> {
            JsonObject c = cl[0], l = cl[1];
            JsonObject t = teacher(r, num(c, "teacher_id"));
            JsonObject item = new JsonObject();
            item.addProperty("course_id", num(c, "course_id"));
            item.addProperty("course_name", str(c, "name"));
            item.addProperty("coursetype", num(c, "coursetype"));
            item.addProperty("start_time", l == null ? str(c, "begintime") : str(l, "begin_time"));
            item.addProperty("end_time", l == null ? str(c, "endtime") : str(l, "end_time"));
            if (l != null) {
                long timeId = num(l, "to1_course_time_id");
                JsonObject pending = pendingApply(r, uid, timeId);
                item.addProperty("course_summary_id", timeId);
                item.addProperty("change_status", pending == null ? 0 : num(pending, "apply_type") == 1 ? 1 : 3);
            }
            item.addProperty("grade_name", str(c, "grade_name"));
            item.addProperty("subject_name", str(c, "subject_name"));
            item.addProperty("live_status", num(c, "live_status"));
            item.addProperty("time_span", num(c, "lessontime"));
            item.addProperty("price", minPrice(c));
            item.addProperty("is_score_course", num(c, "is_score_course"));
            item.addProperty("bought", 1);
            item.addProperty("rate", -1);
            item.addProperty("uid", t == null ? 0 : num(t, "uid"));
            item.addProperty("teacher_name", t == null ? "" : str(t, "real_name"));
            item.addProperty("teacher_img", t == null ? "" : str(t, "img"));
            item.addProperty("teacher_img_thumbnail", t == null ? "" : str(t, "img_thumbnail"));
            return item;
        });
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

    /** The finished lessons of the user's courses, which can be watched again (25/38; 25/39 by seek_key), paged. */
    static Object recordedLessons(StubServer.Request r) {
        long uid = asker(r);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject[] cs : boughtLessons(r, uid)) {
            JsonObject c = cs[0], s = cs[1];
            if (lessonState(s) != 2 || !(str(c, "name") + " " + str(s, "lesson_title")).contains(r.text("seek_key")))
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
            item.addProperty("price", minPrice(c));
            item.addProperty("is_score_course", num(c, "is_score_course"));
            item.addProperty("bought", 1);
            item.addProperty("teacher_name", t == null ? "" : str(t, "real_name"));
            item.addProperty("teacher_img", t == null ? "" : str(t, "img"));
            item.addProperty("teacher_img_thumbnail", t == null ? "" : str(t, "img_thumbnail"));
            found.add(item);
        }
        return pageOf(r, found, item -> item);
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
        JsonObject booked = null;
        JsonObject order = orderOfTime(r, uid, summaryId);
        if (lesson == null && order != null)
            for (JsonElement e : order.getAsJsonArray("to1_course_list"))
                if (num(e.getAsJsonObject(), "to1_course_time_id") == summaryId)
                    booked = e.getAsJsonObject();
        if (booked != null) {
            lesson = new JsonObject();
            lesson.addProperty("begintime", str(booked, "begin_time"));
            lesson.addProperty("endtime", str(booked, "end_time"));
        }
        JsonObject reply = new JsonObject();
        // uid 0 tells the page the user has no such lesson.
        reply.addProperty("uid", bought(r, uid, courseId) && lesson != null ? uid : 0);
        reply.addProperty("course_name", str(c, "name"));
        reply.addProperty("title", lesson == null || booked != null ? str(c, "name") : str(lesson, "lesson_title"));
        reply.addProperty("coursetype", num(c, "coursetype"));
        reply.addProperty("start_time", lesson == null ? str(c, "begintime") : str(lesson, "begintime"));
        reply.addProperty("end_time", lesson == null ? str(c, "endtime") : str(lesson, "endtime"));
        int state = lesson == null ? 0 : lessonState(lesson);
        reply.addProperty("live_status", state);
        reply.addProperty("live_id", lesson == null ? 0 : num(lesson, "live_id"));
        reply.addProperty("price", minPrice(c));
        JsonObject own = ownComment(r, uid, courseId, summaryId);
        reply.addProperty("rate", own == null ? -1 : num(own, "appraise_star") * 20);
        JsonObject pending = pendingApply(r, uid, summaryId);
        reply.addProperty("change_status", pending == null ? 0 : num(pending, "apply_type") == 1 ? 1 : 3);
        reply.addProperty("grade_name", str(c, "grade_name"));
        reply.addProperty("subject_name", str(c, "subject_name"));
        reply.addProperty("time_span", num(c, "lessontime"));
        reply.addProperty("undo_course", num(c, "undo_course"));
        tutorAndRecord(r, reply, c, state);
        reply.addProperty("how_to_learn_url", str(c, "how_to_learn_url"));
        return reply;
    }

    /**
     * The tutor and the recording of a lesson's page (25/59 for a buyer, 25/60 for the teaching centre). No
     * recording is kept here, so a replay or download is always refused with record_msg; a running lesson's
     * room is open (record_msg empty, which the buyer's page needs to join it).
     */
    private static void tutorAndRecord(StubServer.Request r, JsonObject reply, JsonObject c, int state) {
        JsonObject t = teacher(r, num(c, "teacher_id"));
        reply.addProperty("teacher_id", num(c, "teacher_id"));
        reply.addProperty("teacher_uid", t == null ? 0 : num(t, "uid"));
        reply.addProperty("teacher_name", t == null ? "" : str(t, "real_name"));
        reply.addProperty("teacher_img_thumbnail", t == null ? "" : str(t, "img_thumbnail"));
        reply.addProperty("record_url_board", "");
        reply.addProperty("record_url_camera", "");
        reply.addProperty("record_msg", state == 1 ? "" : state == 2 ? "暂无回放" : "课程结束后才能观看回放");
        reply.addProperty("homeclasstest", homeclasstest(r));
    }

    /**
     * The homework and report page (undo_course: the tutor opens it for a course in the admin system, not here): the
     * asker's classroom tests in the app's assets, as util.SkipActivityUtil opens them for the asker's identity.
     */
    private static String homeclasstest(StubServer.Request r) {
        long uid = asker(r), cls = r.packet.has("class_id") ? r.packet.get("class_id").getAsLong() : 0, type = -1;
        JsonObject user = r.store.user(uid);
        for (JsonElement e : user == null ? new JsonArray() : user.getAsJsonArray("identities"))
            if (num(e.getAsJsonObject(), "class_id") == cls)
                type = num(e.getAsJsonObject(), "user_type");
        if (type == 0 || type == 4)
            return "homeclasstest/teacherindex.html?uid=" + uid + "&school_id=" + num(r.store.school(), "id") + "&class_id=" + cls + "&type=0";
        return "homeclasstest/parentindex.html?uid=" + uid + "&class_id=" + cls + "&type=0&user_type=" + type;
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
     * without a title or whose end is not after its begin is refused (res -1 with its position); on success res
     * is the new course's id.
     */
    static Object createClassCourse(StubServer.Request r) {
        long teacherId = r.number("teacher_id", 0);
        if (teacher(r, teacherId) == null)
            return refuse("请先通过老师认证");
        JsonArray lessons = r.context.has("lessons") && r.context.get("lessons").isJsonArray()
                ? r.context.getAsJsonArray("lessons") : new JsonArray();
        // A lesson's "order" is its numeral as the form shows it ("一", "二"); the reply names a faulty lesson
        // by its position in the form.
        for (int i = 0; i < lessons.size(); i++) {
            JsonObject l = lessons.get(i).getAsJsonObject();
            if (str(l, "lesson_title").isEmpty() || str(l, "endtime").compareTo(str(l, "begintime")) <= 0) {
                JsonObject reply = new JsonObject();
                reply.addProperty("res", -1);
                reply.addProperty("order", i);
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
            s.addProperty("lesson_order", sections.size() + 1);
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
        // Every grade picked: the first is the course's grade, the names are joined as the form shows them.
        String grades = r.text("grade_ids");
        long grade = 0;
        StringBuilder names = new StringBuilder();
        for (String id : grades.split(","))
            try {
                long g = Long.parseLong(id.trim());
                JsonObject named = r.store.find("live_grades", "id", g);
                grade = grade == 0 ? g : grade;
                if (named != null)
                    names.append(names.length() == 0 ? "" : "/").append(str(named, "name"));
            } catch (NumberFormatException ignored) {
            }
        JsonObject c = newCourse(r, teacherId, 3, grade);
        c.addProperty("grade_ids", grades);
        c.addProperty("grade_name", names.toString());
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

    /** Page page_index (from 1) of page_size (10 unless asked) of {@code found}, each written out by {@code item}. */
    private static <T> JsonArray pageOf(StubServer.Request r, List<T> found, Function<T, JsonObject> item) {
        long size = Math.max(1, r.number("page_size", 10)), index = Math.max(1, r.number("page_index", 1));
        JsonArray out = new JsonArray();
        for (long i = (index - 1) * size; i < found.size() && i < index * size; i++)
            out.add(item.apply(found.get((int) i)));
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
        reply.add("list", pageOf(r, found, LiveHandlers::centreItem));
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
        return pageOf(r, found, LiveHandlers::centreItem);
    }

    // ------------------------------------------------------------------ lessons, refunds, changes, teaching

    /** The class-course lesson course_summary_id, with its course: {course, lesson}, or null. */
    private static JsonObject[] lesson(StubServer.Request r, long summaryId) {
        for (JsonElement e : r.store.table("live_courses")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("sections"))
                for (JsonElement s : c.getAsJsonArray("sections"))
                    if (summaryId != 0 && num(s.getAsJsonObject(), "course_summary_id") == summaryId)
                        return new JsonObject[]{c, s.getAsJsonObject()};
        }
        return null;
    }

    /** The lesson of a course by its live room (live_id): {course, lesson}, or null. */
    private static JsonObject[] lessonOfRoom(StubServer.Request r, long liveId) {
        for (JsonElement e : r.store.table("live_courses")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("sections"))
                for (JsonElement s : c.getAsJsonArray("sections"))
                    if (liveId != 0 && num(s.getAsJsonObject(), "live_id") == liveId)
                        return new JsonObject[]{c, s.getAsJsonObject()};
        }
        return null;
    }

    /** The user's paid one-to-one order that holds the lesson time, or null. */
    private static JsonObject orderOfTime(StubServer.Request r, long uid, long timeId) {
        for (JsonElement e : r.store.table("live_orders")) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "uid") == uid && num(o, "order_status") == ORDER_PAID && o.has("to1_time_ids")
                    && o.getAsJsonArray("to1_time_ids").contains(new com.google.gson.JsonPrimitive(timeId)))
                return o;
        }
        return null;
    }

    /** The user's change (1) or drop (2) request of a lesson time that the tutor has not answered, or null. */
    private static JsonObject pendingApply(StubServer.Request r, long uid, long timeId) {
        for (JsonElement e : r.store.table("live_applies")) {
            JsonObject a = e.getAsJsonObject();
            if (num(a, "from") == uid && num(a, "time_id") == timeId && num(a, "audit_status") == 0)
                return a;
        }
        return null;
    }

    /** 25/5: a lesson's live room (PlayVideoActivity): its tutor, state and streams (none are served here). */
    static Object liveDetail(StubServer.Request r) throws StubServer.Refusal {
        long liveId = r.number("live_id", 0);
        JsonObject[] cs = lessonOfRoom(r, liveId);
        if (cs == null)
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "直播不存在");
        long teacherId = num(cs[0], "teacher_id");
        JsonObject reply = new JsonObject();
        reply.addProperty("teacher_id", teacherId);
        reply.addProperty("live_id", liveId);
        reply.addProperty("roomid", liveId);
        reply.addProperty("creat_time", str(cs[0], "createtime"));
        reply.addProperty("AudioRoomName", "live_" + liveId);
        reply.addProperty("wb_pull_url_rtmp", "");
        reply.addProperty("pull_url_rtmp", "");
        reply.addProperty("live_status", lessonState(cs[1]));
        reply.addProperty("record_url_board", "");
        reply.addProperty("record_url_camera", "");
        reply.addProperty("attentioned", follow(r, asker(r), teacherId) == null ? 0 : 1);
        reply.addProperty("is_muted", 0);
        return reply;
    }

    /** 25/71 enter, 25/72 quit a lesson's live room: the room's members are kept (live_rooms). */
    static Object room(StubServer.Request r, boolean enter) {
        long liveId = r.number("live_id", 0), uid = asker(r);
        if (lessonOfRoom(r, liveId) == null)
            return refuse("直播不存在");
        JsonObject room = r.store.find("live_rooms", "live_id", liveId);
        if (room == null) {
            room = new JsonObject();
            room.addProperty("live_id", liveId);
            room.add("members", new JsonArray());
            r.store.table("live_rooms").add(room);
        }
        JsonArray members = room.getAsJsonArray("members");
        members.remove(new com.google.gson.JsonPrimitive(uid));
        if (enter)
            members.add(uid);
        return ok();
    }

    /** 25/21 for a lesson's live room (CoreHandlers.callUser): the members in it, its tutor as user_identity 0. */
    static JsonArray roomMembers(StubServer.Request r) {
        long liveId = r.number("live_id", 0);
        JsonObject room = r.store.find("live_rooms", "live_id", liveId);
        JsonObject[] cs = lessonOfRoom(r, liveId);
        JsonObject t = cs == null ? null : teacher(r, num(cs[0], "teacher_id"));
        JsonArray list = new JsonArray();
        for (JsonElement m : room == null ? new JsonArray() : room.getAsJsonArray("members")) {
            JsonObject user = r.store.user(m.getAsLong());
            if (user != null)
                list.add(CoreHandlers.callMember(user, t != null && num(t, "uid") == m.getAsLong() ? 0 : 1));
        }
        return list;
    }

    /** 25/14: whether a question is being answered in the room; none is asked here, so 1 while the lesson runs, -1 after. */
    static Object roomState(StubServer.Request r) {
        JsonObject[] cs = lessonOfRoom(r, r.number("roomid", 0));
        JsonObject reply = new JsonObject();
        reply.addProperty("res", cs == null || lessonState(cs[1]) == 2 ? -1 : 1);
        return reply;
    }

    /** 25/23: a member of the room raises a hand; the room keeps who did. */
    static Object handUp(StubServer.Request r) {
        JsonObject room = r.store.find("live_rooms", "live_id", r.number("live_id", 0));
        long uid = r.number("uid", asker(r));
        if (room == null || !room.getAsJsonArray("members").contains(new com.google.gson.JsonPrimitive(uid)))
            return refuse("您不在该课堂中");
        if (!room.has("hands"))
            room.add("hands", new JsonArray());
        if (!room.getAsJsonArray("hands").contains(new com.google.gson.JsonPrimitive(uid)))
            room.getAsJsonArray("hands").add(uid);
        return ok();
    }

    /** 25/67: a member's camera on (1) or off (0), kept with the room. */
    static Object camera(StubServer.Request r) {
        JsonObject room = r.store.find("live_rooms", "live_id", r.number("live_id", 0));
        if (room == null)
            return refuse("直播不存在");
        if (!room.has("cameras"))
            room.add("cameras", new JsonObject());
        room.getAsJsonObject("cameras").addProperty(String.valueOf(asker(r)), r.number("onoroff", 0));
        return ok();
    }

    /** 25/46: who bought a course, how many and for how much in all (PurchaseDetailsActivity), paged. */
    static Object buyers(StubServer.Request r) {
        long courseId = r.number("course_id", 0);
        List<JsonObject> paid = new ArrayList<>();
        double total = 0;
        for (JsonElement e : r.store.table("live_orders")) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "course_id") == courseId && num(o, "order_status") == ORDER_PAID) {
                paid.add(o);
                total += dbl(o, "dis_total");
            }
        }
        JsonArray list = pageOf(r, paid, o -> {
            JsonObject student = r.store.user(num(o, "uid"));
            JsonObject item = new JsonObject();
            item.addProperty("student_uid", num(o, "uid"));
            item.addProperty("student_name", student == null ? "" : str(student, "real_name"));
            item.addProperty("img", "");
            item.addProperty("img_thumbnail", "");
            item.addProperty("change_status", 0);
            item.addProperty("createtime", str(o, "pay_time"));
            return item;
        });
        JsonObject reply = new JsonObject();
        reply.addProperty("buy_num", paid.size());
        reply.addProperty("total_money", total);
        reply.add("buy_list", list);
        return reply;
    }

    private static JsonObject calendarItem(JsonObject c, long summaryId, long timeId, String begin, String end) {
        JsonObject item = new JsonObject();
        item.addProperty("course_id", num(c, "course_id"));
        item.addProperty("to1_course_id", timeId == 0 ? 0 : num(c, "course_id"));
        item.addProperty("course_summary_id", summaryId);
        item.addProperty("to1_time_id", timeId);
        item.addProperty("subject_name", str(c, "subject_name"));
        item.addProperty("phase_name", str(c, "phase_name"));
        item.addProperty("grade_name", str(c, "grade_name"));
        item.addProperty("display_name", str(c, "name"));
        item.addProperty("course_type", timeId == 0 ? 1 : 2);
        item.addProperty("begin_time", begin);
        item.addProperty("end_time", end);
        return item;
    }

    /** 25/48: a tutor's lessons between begin_time and end_time (yyyy-MM-dd, both days included): class lessons and booked one-to-one times. */
    static Object teachingCalendar(StubServer.Request r) {
        long teacherId = r.number("teacher_id", 0);
        String from = r.text("begin_time"), to = r.text("end_time") + " 23:59:59";
        JsonArray out = new JsonArray();
        for (JsonElement e : r.store.table("live_courses")) {
            JsonObject c = e.getAsJsonObject();
            if (num(c, "teacher_id") != teacherId || !c.has("sections"))
                continue;
            for (JsonElement s : c.getAsJsonArray("sections")) {
                JsonObject l = s.getAsJsonObject();
                String begin = str(l, "begintime");
                if (begin.compareTo(from) >= 0 && begin.compareTo(to) <= 0) {
                    JsonObject item = calendarItem(c, num(l, "course_summary_id"), 0, begin, str(l, "endtime"));
                    item.addProperty("course_status", lessonState(l));
                    out.add(item);
                }
            }
        }
        for (JsonElement e : r.store.table("live_orders")) {
            JsonObject o = e.getAsJsonObject();
            JsonObject c = r.store.find("live_courses", "course_id", num(o, "course_id"));
            if (c == null || num(c, "teacher_id") != teacherId || num(o, "order_status") != ORDER_PAID || !o.has("to1_course_list"))
                continue;
            for (JsonElement l : o.getAsJsonArray("to1_course_list")) {
                JsonObject t = l.getAsJsonObject();
                String begin = str(t, "begin_time");
                if (begin.compareTo(from) >= 0 && begin.compareTo(to) <= 0)
                    out.add(calendarItem(c, 0, num(t, "to1_course_time_id"), begin, str(t, "end_time")));
            }
        }
        return out;
    }

    /**
     * 25/52 asks to move a booked one-to-one lesson (old_time_id) to another free time (new_time_id), 25/54 to drop
     * it (time_id) and have its price back; each waits for the tutor's answer (26/4). A free lesson has nothing to
     * give back.
     */
    static Object apply(StubServer.Request r, int type) {
        long uid = asker(r), timeId = r.number(type == 1 ? "old_time_id" : "time_id", 0);
        JsonObject order = orderOfTime(r, uid, timeId);
        if (order == null)
            return refuse("未找到该课时");
        if (pendingApply(r, uid, timeId) != null)
            return refuse("已有申请正在处理");
        long courseId = num(order, "course_id");
        long newTime = r.number("new_time_id", 0);
        if (type == 1 && (newTime == 0 || timeOwner(r, courseId, newTime, uid) != 0))
            return refuse("该时间已被预约");
        if (type == 2 && dbl(order, "unit_price") == 0)
            return refuse("免费课程不能退课");
        JsonObject c = r.store.find("live_courses", "course_id", courseId);
        JsonObject t = teacher(r, num(order, "teacher_id"));
        JsonObject user = r.store.user(uid);
        String[] old = lessonTime(c, t, timeId);
        JsonObject a = new JsonObject();
        a.addProperty("apply_id", r.store.nextId("live_applies", "apply_id"));
        a.addProperty("apply_type", type);
        a.addProperty("teacher_id", num(order, "teacher_id"));
        a.addProperty("order_id", num(order, "id"));
        a.addProperty("time_id", timeId);
        a.addProperty("new_time_id", newTime);
        a.addProperty("from", uid);
        a.addProperty("name", user == null ? "" : str(user, "real_name"));
        a.addProperty("img", "");
        a.addProperty("img_thumbnail", "");
        a.addProperty("course_name", str(order, "course_name"));
        a.addProperty("old_begin", old[0]);
        a.addProperty("old_end", old[1]);
        if (type == 1) {
            String[] span = lessonTime(c, t, newTime);
            a.addProperty("new_begin", span[0]);
            a.addProperty("new_end", span[1]);
        }
        a.addProperty("price", dbl(order, "unit_price"));
        a.addProperty("reason", r.text("reason"));
        a.addProperty("apply_time", now());
        a.addProperty("audit_status", 0);
        a.addProperty("response", "");
        r.store.table("live_applies").add(a);
        JsonObject reply = ok();
        reply.addProperty("reason", "申请已提交");
        return reply;
    }

    /** 25/53: the change and drop requests a tutor got (OnLineCoachActivity), newest first. */
    static Object applies(StubServer.Request r) {
        long teacherId = r.number("teacher_id", 0);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : r.store.table("live_applies"))
            if (teacherId != 0 && num(e.getAsJsonObject(), "teacher_id") == teacherId)
                found.add(e.getAsJsonObject());
        found.sort(Comparator.comparingLong(a -> -num(a, "apply_id")));
        JsonArray list = new JsonArray();
        for (JsonObject a : found)
            list.add(a.deepCopy());
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /**
     * 26/4: the tutor agrees (1) or refuses (2) a request. An agreed move puts the lesson at its new time; an agreed
     * drop takes the lesson off the order and gives its price back.
     */
    static Object decide(StubServer.Request r) {
        JsonObject a = r.store.find("live_applies", "apply_id", r.number("apply_id", 0));
        long status = r.number("audit_status", 0);
        JsonObject t = a == null ? null : teacher(r, num(a, "teacher_id"));
        if (a == null || t == null || num(t, "uid") != asker(r))
            return refuse("申请不存在");
        if (num(a, "audit_status") != 0 || (status != 1 && status != 2))
            return refuse("该申请已处理");
        JsonObject order = r.store.find("live_orders", "id", num(a, "order_id"));
        if (status == 1 && order != null) {
            long old = num(a, "time_id");
            JsonArray times = new JsonArray(), lessons = new JsonArray();
            for (JsonElement id : order.getAsJsonArray("to1_time_ids"))
                if (id.getAsLong() != old)
                    times.add(id);
                else if (num(a, "apply_type") == 1)
                    times.add(num(a, "new_time_id"));
            for (JsonElement l : order.getAsJsonArray("to1_course_list")) {
                JsonObject lesson = l.getAsJsonObject();
                if (num(lesson, "to1_course_time_id") == old && num(a, "apply_type") == 1) {
                    lesson.addProperty("to1_course_time_id", num(a, "new_time_id"));
                    lesson.addProperty("course_time", str(a, "new_begin"));
                    lesson.addProperty("begin_time", str(a, "new_begin"));
                    lesson.addProperty("end_time", str(a, "new_end"));
                }
                if (num(lesson, "to1_course_time_id") != old)
                    lessons.add(lesson);
            }
            order.add("to1_time_ids", times);
            order.add("to1_course_list", lessons);
            if (num(a, "apply_type") == 2)
                order.addProperty("refund", dbl(order, "refund") + dbl(a, "price"));
        }
        a.addProperty("audit_status", status);
        return ok();
    }

    /** What dropping a bought class course gives back: the share of its price for the lessons not yet begun. */
    private static JsonObject refund(JsonObject c, JsonObject order) {
        int total = 0, left = 0;
        for (JsonElement s : c.getAsJsonArray("sections")) {
            total++;
            if (lessonState(s.getAsJsonObject()) == 0)
                left++;
        }
        double paid = dbl(order, "dis_total");
        JsonObject o = new JsonObject();
        o.addProperty("total_price", paid);
        o.addProperty("total_score", total);
        o.addProperty("refund_price", total == 0 ? 0 : Math.round(paid * left * 100.0 / total) / 100.0);
        o.addProperty("refund_score", left);
        return o;
    }

    /** 25/57: what dropping the class course of lesson course_sammry_id would give back. */
    static Object refundDetail(StubServer.Request r) throws StubServer.Refusal {
        JsonObject[] cs = lesson(r, r.number("course_sammry_id", 0));
        JsonObject order = cs == null ? null : order(r, asker(r), num(cs[0], "course_id"), ORDER_PAID);
        if (order == null)
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "未购买该课程");
        return refund(cs[0], order);
    }

    /** 26/2: drops the class course of lesson course_sammry_id; the order is closed with what it gave back. */
    static Object dropClassCourse(StubServer.Request r) {
        JsonObject[] cs = lesson(r, r.number("course_sammry_id", 0));
        JsonObject order = cs == null ? null : order(r, asker(r), num(cs[0], "course_id"), ORDER_PAID);
        if (order == null)
            return refuse("未购买该课程");
        JsonObject back = refund(cs[0], order);
        if (num(back, "refund_score") == 0)
            return refuse("课程已开始，不能退课");
        order.addProperty("order_status", ORDER_DROPPED);
        order.addProperty("refund", dbl(back, "refund_price"));
        JsonObject reply = ok();
        reply.addProperty("reason", "退课成功");
        return reply;
    }

    /** 26/3: the payment service's answer can't be checked from here, so the order stays unpaid. */
    static Object alipayResult(StubServer.Request r) {
        JsonObject reply = new JsonObject();
        reply.addProperty("operationStatus", 2);
        reply.addProperty("message", "支付未完成");
        return reply;
    }

    /** 25/58: a tutor sets (a file name) or clears (empty) the show video of the tutor's own page. */
    static Object showVideo(StubServer.Request r) {
        JsonObject t = teacher(r, r.number("teacher_id", 0));
        if (t == null || num(t, "uid") != asker(r))
            return refuse("老师不存在");
        t.addProperty("show_video", r.text("show_video"));
        return ok();
    }

    /** 25/60: a lesson of a tutor's course as the teaching centre shows it (class lesson, or a booked one-to-one time). */
    static Object centreLessonDetail(StubServer.Request r) throws StubServer.Refusal {
        JsonObject c = r.store.find("live_courses", "course_id", r.number("course_id", 0));
        if (c == null)
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "课程不存在");
        long summaryId = r.number("course_summary_id", 0);
        JsonObject[] cs = lesson(r, summaryId);
        JsonObject l = cs != null && cs[0] == c ? cs[1] : null;
        JsonObject reply = new JsonObject();
        reply.addProperty("name", str(c, "name"));
        reply.addProperty("title", l == null ? str(c, "name") : str(l, "lesson_title"));
        String begin = l == null ? str(c, "begintime") : str(l, "begintime"), end = l == null ? str(c, "endtime") : str(l, "endtime");
        long student = 0;
        for (JsonElement e : r.store.table("live_orders")) {
            JsonObject o = e.getAsJsonObject();
            if (l == null && num(o, "course_id") == num(c, "course_id") && num(o, "order_status") == ORDER_PAID && o.has("to1_course_list"))
                for (JsonElement x : o.getAsJsonArray("to1_course_list"))
                    if (num(x.getAsJsonObject(), "to1_course_time_id") == summaryId) {
                        student = num(o, "uid");
                        begin = str(x.getAsJsonObject(), "begin_time");
                        end = str(x.getAsJsonObject(), "end_time");
                    }
        }
        JsonObject span = new JsonObject();
        span.addProperty("begintime", begin);
        span.addProperty("endtime", end);
        int state = lessonState(span);
        reply.addProperty("begintime", begin);
        reply.addProperty("endtime", end);
        reply.addProperty("live_status", state);
        reply.addProperty("live_id", l == null ? 0 : num(l, "live_id"));
        reply.addProperty("coursetype", num(c, "coursetype"));
        reply.addProperty("price", minPrice(c));
        reply.addProperty("grade_name", str(c, "grade_name"));
        reply.addProperty("subject_name", str(c, "subject_name"));
        reply.addProperty("salevolume", num(c, "salevolume"));
        reply.addProperty("applause_rate", dbl(c, "applause_rate"));
        reply.addProperty("undo_course", num(c, "undo_course"));
        tutorAndRecord(r, reply, c, state);
        reply.addProperty("student_uid", student);
        reply.addProperty("how_to_teach", "");
        return reply;
    }

    /** 25/61: a tutor's finished lessons, which can be watched again, by keyword, paged. */
    static Object finishedLessons(StubServer.Request r) {
        long teacherId = r.number("teacher_id", 0);
        String key = r.text("seek_key");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : r.store.table("live_courses")) {
            JsonObject c = e.getAsJsonObject();
            if (num(c, "teacher_id") != teacherId || !c.has("sections"))
                continue;
            for (JsonElement s : c.getAsJsonArray("sections")) {
                JsonObject l = s.getAsJsonObject();
                if (lessonState(l) != 2 || !(str(c, "name") + " " + str(l, "lesson_title")).contains(key))
                    continue;
                JsonObject item = centreItem(c);
                item.addProperty("name", str(c, "name") + " " + str(l, "lesson_title"));
                item.addProperty("begintime", str(l, "begintime"));
                item.addProperty("endtime", str(l, "endtime"));
                item.addProperty("live_status", 2);
                item.addProperty("over_status", 1);
                item.addProperty("course_summary_id", num(l, "course_summary_id"));
                found.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("list", pageOf(r, found, item -> item));
        return reply;
    }
}
