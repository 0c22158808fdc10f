/*
 * Part of the stand-in school backend (see StubServer): the commands of the evaluate-oa area. Main 4
 * (FunctionAttendance.aspx, net.commond.Sub_Attendance): clock-in, goods requests, staff leave, meetings and the
 * school OA forms; main 29 (FunctionAppraise.aspx, Sub_Evaluation): the quality evaluation; main 30
 * (FunctionMovies.aspx, Sub_Movies): movie education and the film-review contest. The forms, approvers, terms,
 * KPIs and movies come from seed_evaluate.json; what the app submits is kept in the oa_*, evaluate_* and
 * movie_* lists.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * Maps command numbers of the OA (4), evaluation (29) and movie (30) areas to handler methods
 * through StubServer.on, and each handler answers from JSON tables of the Store, reading the
 * request through r.user(), r.number(), r.text() and r.context. Submitted records are added to
 * those tables or changed in place, so later calls see them. Goods, leave and OA requests start
 * PENDING and end PASSED, REFUSED or CANCELLED; leave and OA requests carry an "audits" list of
 * per-level steps, and openAudit and audited decide who may view or act on them. Lists are paged
 * by page (newest order_id first, before last_order_id) or pageUp (ascending, after
 * last_order_id). A meeting's sign-in text is MEETING_CODE followed by its id, and its status
 * comes from comparing the current time with its start and end times as text.
 */
final class EvaluateHandlers {
    static final int OA = 4, APPRAISE = 29, MOVIES = 30;
    /** Status of a request (goods, leave, OA application): pending, passed, refused, cancelled. */
    static final int PENDING = 0, PASSED = 1, REFUSED = 2, CANCELLED = 3;
    static final String[] STATUS_MES = {"审核中", "已通过", "未通过", "已撤销"};

    private EvaluateHandlers() {
    }

    static void register(StubServer server) {
        server.on(OA, 20, EvaluateHandlers::clockIn);
        server.on(OA, 25, EvaluateHandlers::itemApplyMain);
        server.on(OA, 21, EvaluateHandlers::itemApplyAdd);
        server.on(OA, 22, EvaluateHandlers::itemApplyList);
        server.on(OA, 23, EvaluateHandlers::itemApplyDetail);
        server.on(OA, 24, EvaluateHandlers::itemApplyOperate);
        server.on(OA, 31, EvaluateHandlers::leaveTypes);
        server.on(OA, 26, EvaluateHandlers::leaveAdd);
        server.on(OA, 28, EvaluateHandlers::leaveList);
        server.on(OA, 29, EvaluateHandlers::leaveDetail);
        server.on(OA, 30, EvaluateHandlers::leaveOperate);
        server.on(OA, 52, EvaluateHandlers::oaTypes);
        server.on(OA, 50, EvaluateHandlers::oaForms);
        server.on(OA, 54, EvaluateHandlers::oaDetail);
        server.on(OA, 51, EvaluateHandlers::oaAdd);
        server.on(OA, 53, EvaluateHandlers::oaList);
        server.on(OA, 55, EvaluateHandlers::oaOperate);
        server.on(OA, 56, EvaluateHandlers::oaClasses);
        server.on(OA, 57, EvaluateHandlers::oaTeachers);
        server.on(OA, 58, EvaluateHandlers::oaSubjects);
        server.on(OA, 42, EvaluateHandlers::meetingRight);
        server.on(OA, 43, EvaluateHandlers::meetingAdd);
        server.on(OA, 44, EvaluateHandlers::meetingList);
        server.on(OA, 45, EvaluateHandlers::meetingDetail);
        server.on(OA, 49, EvaluateHandlers::meetingOperate);
        server.on(OA, 46, EvaluateHandlers::meetingSign);
        server.on(OA, 47, EvaluateHandlers::meetingSignList);
        server.on(OA, 48, EvaluateHandlers::mySigns);
        server.on(OA, 59, EvaluateHandlers::meetingRemarkDetail);
        server.on(OA, 60, EvaluateHandlers::meetingRemark);
        server.on(APPRAISE, 9, EvaluateHandlers::appraiseClasses);
        server.on(APPRAISE, 10, EvaluateHandlers::appraiseStudents);
        server.on(APPRAISE, 1, EvaluateHandlers::appraiseReport);
        server.on(APPRAISE, 3, EvaluateHandlers::appraiseCommit);
        server.on(APPRAISE, 8, EvaluateHandlers::appraiseSearch);
        server.on(APPRAISE, 4, r -> ownWordsQuery(r, "student_appraise_self_context", "stuappraiseinfo_list"));
        server.on(APPRAISE, 5, r -> ownWordsCommit(r, "student_appraise_self_context"));
        server.on(APPRAISE, 6, r -> ownWordsQuery(r, "genearch_appraise_context", "genearchappeaise_list"));
        server.on(APPRAISE, 7, r -> ownWordsCommit(r, "genearch_appraise_context"));
        server.on(APPRAISE, 12, EvaluateHandlers::masteryStatus);
        server.on(APPRAISE, 13, EvaluateHandlers::testQuestions);
        server.on(APPRAISE, 11, EvaluateHandlers::attendanceAppraise);
        server.on(APPRAISE, 17, EvaluateHandlers::collegeFilters);
        server.on(APPRAISE, 18, EvaluateHandlers::colleges);
        server.on(APPRAISE, 19, EvaluateHandlers::collegeDetail);
        server.on(APPRAISE, 20, EvaluateHandlers::majorFilters);
        server.on(APPRAISE, 21, EvaluateHandlers::majors);
        server.on(APPRAISE, 22, EvaluateHandlers::majorDetail);
        server.on(APPRAISE, 23, EvaluateHandlers::majorColleges);
        server.on(APPRAISE, 24, EvaluateHandlers::searchColleges);
        server.on(APPRAISE, 25, EvaluateHandlers::pointLines);
        server.on(APPRAISE, 26, EvaluateHandlers::batchLines);
        server.on(APPRAISE, 14, EvaluateHandlers::testAnswers);
        server.on(APPRAISE, 16, EvaluateHandlers::testReports);
        server.on(APPRAISE, 15, EvaluateHandlers::testStudyResult);
        server.on(MOVIES, 2, EvaluateHandlers::moviesList);
        server.on(MOVIES, 3, EvaluateHandlers::movieDetail);
        server.on(MOVIES, 4, EvaluateHandlers::moviePlay);
        server.on(MOVIES, 8, EvaluateHandlers::movieAmazing);
        server.on(MOVIES, 7, EvaluateHandlers::movieVoteEnums);
        server.on(MOVIES, 6, EvaluateHandlers::movieVote);
        server.on(MOVIES, 16, EvaluateHandlers::contests);
        server.on(MOVIES, 12, EvaluateHandlers::contestTypesAndAreas);
        server.on(MOVIES, 10, EvaluateHandlers::contestEnter);
        server.on(MOVIES, 11, EvaluateHandlers::contestEntry);
        server.on(MOVIES, 18, EvaluateHandlers::contestRecall);
        server.on(MOVIES, 19, EvaluateHandlers::contestMine);
        server.on(MOVIES, 13, EvaluateHandlers::contestList);
        server.on(MOVIES, 14, EvaluateHandlers::contestArticle);
        server.on(MOVIES, 15, EvaluateHandlers::contestVote);
        server.on(MOVIES, 17, EvaluateHandlers::contestShared);
    }

    // ---- helpers ----

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static long num(JsonObject o, String key) {
        try {
            return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
        } catch (RuntimeException notNumber) {
            return 0;
        }
    }

    static JsonObject res(long res, String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("res", res);
        o.addProperty("reason", reason);
        return o;
    }

    static String name(JsonObject user) {
        if (user == null)
            return "";
        String real = str(user, "real_name");
        return real.isEmpty() ? str(user, "nick_name") : real;
    }

    static long uid(StubServer.Request r) throws StubServer.Refusal {
        return r.user().get("uid").getAsLong();
    }

    /** Whether the user teaches (an identity of user_type 4, or 0 for school staff). */
    static boolean isStaff(JsonObject user) {
        for (JsonElement e : user.getAsJsonArray("identities")) {
            long type = num(e.getAsJsonObject(), "user_type");
            if (type == 4 || type == 0)
                return true;
        }
        return false;
    }

    /** The approvers of a kind ("item", "leave", "oa") in seed "oa_approvers", by level. */
    static List<Long> approvers(Store s, String kind, long level) {
        List<Long> out = new ArrayList<>();
        for (JsonElement e : s.table("oa_approvers")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "kind").equals(kind) && (level == 0 || num(a, "level") == level))
                out.add(num(a, "uid"));
        }
        return out;
    }

    /**
     * One page of a list kept newest first by "order_id": the records that match, after last_order_id
     * (0 = the first page), at most page_size of them.
     */
    static JsonArray page(JsonArray table, Predicate<JsonObject> match, long lastOrderId, long pageSize) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : table)
            if (match.test(e.getAsJsonObject()))
                all.add(e.getAsJsonObject());
        all.sort((a, b) -> Long.compare(num(b, "order_id"), num(a, "order_id")));
        JsonArray out = new JsonArray();
        for (JsonObject o : all)
            if ((lastOrderId == 0 || num(o, "order_id") < lastOrderId) && out.size() < (pageSize <= 0 ? 20 : pageSize))
                out.add(o);
        return out;
    }

    static JsonObject list(JsonArray list) {
        JsonObject o = res(1, "");
        o.add("list", list);
        return o;
    }

    /** Whether a status filter ("99" all, or statuses joined by commas) takes this status. */
    static boolean statusIn(String filter, long status) {
        if (filter.isEmpty() || filter.equals("99"))
            return true;
        for (String s : filter.split(","))
            if (s.trim().equals(String.valueOf(status)))
                return true;
        return false;
    }

    // ---- clock-in ----

    /** A staff member clocks in or out at work (lat, lng): res 1 with the time, kept in oa_clock_ins. */
    static Object clockIn(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        if (!isStaff(user))
            return res(0, "仅教职工可以打卡");
        JsonObject c = new JsonObject();
        c.addProperty("id", r.store.nextId("oa_clock_ins", "id"));
        c.addProperty("uid", user.get("uid").getAsLong());
        c.addProperty("lat", r.text("lat"));
        c.addProperty("lng", r.text("lng"));
        c.addProperty("time", now());
        r.store.table("oa_clock_ins").add(c);
        return res(1, "打卡成功 " + str(c, "time"));
    }

    // ---- goods requests (事项申请) ----

    /** Whether the user audits goods requests: show_item_apply is then the number waiting, else -1. */
    static Object itemApplyMain(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject o = new JsonObject();
        int waiting = 0;
        for (JsonElement e : r.store.table("oa_item_applies"))
            if (num(e.getAsJsonObject(), "status") == PENDING && num(e.getAsJsonObject(), "auditor") == uid)
                waiting++;
        o.addProperty("show_item_apply", approvers(r.store, "item", 0).contains(uid) ? waiting : -1);
        return o;
    }

    static Object itemApplyAdd(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        if (r.text("item_name").trim().isEmpty())
            return res(0, "请填写物品名称");
        List<Long> auditors = approvers(r.store, "item", 0);
        auditors.remove(user.get("uid").getAsLong());
        if (auditors.isEmpty())
            return res(0, "学校未设置审批人");
        JsonArray t = r.store.table("oa_item_applies");
        JsonObject a = new JsonObject();
        long id = r.store.nextId("oa_item_applies", "id");
        a.addProperty("id", id);
        a.addProperty("order_id", id);
        a.addProperty("apply_number", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id));
        a.addProperty("uid", user.get("uid").getAsLong());
        for (String k : new String[]{"item_name", "addr", "apply_from", "tel", "apply_reason"})
            a.addProperty(k, r.text(k));
        a.addProperty("create_time", now());
        a.addProperty("status", PENDING);
        a.addProperty("auditor", auditors.get(0));
        t.add(a);
        return res(1, "申请已提交");
    }

    private static JsonObject itemRow(JsonObject a, boolean mine) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "order_id", "apply_number", "item_name", "apply_from", "tel", "create_time", "status"})
            o.add(k, a.get(k));
        o.addProperty("status_mes", STATUS_MES[(int) num(a, "status")]);
        // 1: the applicant may cancel; 2: the approver may audit; 0: nothing to do
        o.addProperty("button_status", num(a, "status") != PENDING ? 0 : mine ? 1 : 2);
        return o;
    }

    /** select_type 0: my requests; 1: those I audit. status 99 all, 0 waiting, 1 done. */
    static Object itemApplyList(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        boolean mine = r.number("select_type", 0) == 0;
        long status = r.number("status", 99);
        JsonArray rows = new JsonArray();
        for (JsonElement e : page(r.store.table("oa_item_applies"), a -> (mine ? num(a, "uid") == uid
                        : num(a, "auditor") == uid) && (status == 99 || (status == 0) == (num(a, "status") == PENDING)),
                r.number("last_order_id", 0), r.number("page_size", 20)))
            rows.add(itemRow(e.getAsJsonObject(), mine));
        return list(rows);
    }

    static Object itemApplyDetail(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject a = r.store.find("oa_item_applies", "id", r.number("id", 0));
        if (a == null || num(a, "uid") != uid && num(a, "auditor") != uid)
            return res(0, "申请不存在");
        JsonObject o = res(1, "");
        for (String k : new String[]{"apply_number", "item_name", "addr", "apply_from", "tel", "apply_reason", "create_time"})
            o.add(k, a.get(k));
        long status = num(a, "status");
        o.addProperty("cancel_time", str(a, "cancel_time"));
        o.addProperty("status_mes", STATUS_MES[(int) status]);
        o.addProperty("show_audit_mes", status == PASSED || status == REFUSED ? 1 : 0);
        o.addProperty("select_type", status != PENDING ? 2 : num(a, "uid") == uid ? 0 : 1);
        o.addProperty("audit_from", name(r.store.user(num(a, "auditor"))));
        o.addProperty("audit_status_mes", status == PASSED || status == REFUSED ? STATUS_MES[(int) status] : "");
        o.addProperty("audit_remark", str(a, "audit_remark"));
        o.addProperty("audit_time", str(a, "audit_time"));
        return o;
    }

    /** operate_type 0: the applicant cancels; 1 agree, 2 refuse: the approver audits (operate_reason). */
    static Object itemApplyOperate(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject a = r.store.find("oa_item_applies", "id", r.number("id", 0));
        long op = r.number("operate_type", -1);
        if (a == null)
            return res(0, "申请不存在");
        if (num(a, "status") != PENDING)
            return res(0, "该申请已处理");
        if (op == 0 && num(a, "uid") == uid) {
            a.addProperty("status", CANCELLED);
            a.addProperty("cancel_time", now());
            return res(1, "已撤销");
        }
        if ((op == 1 || op == 2) && num(a, "auditor") == uid) {
            if (op == 2 && r.text("operate_reason").trim().isEmpty())
                return res(0, "请填写驳回原因");
            a.addProperty("status", op == 1 ? PASSED : REFUSED);
            a.addProperty("audit_remark", r.text("operate_reason"));
            a.addProperty("audit_time", now());
            return res(1, "审批成功");
        }
        return res(0, "没有权限");
    }

    // ---- staff leave ----

    static Object leaveTypes(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonArray out = new JsonArray();
        for (JsonElement e : r.store.table("oa_leave_types"))
            out.add(e);
        return list(out);
    }

    /** A staff member asks for leave: it goes to the level-1 approver ("leave" in oa_approvers). */
    static Object leaveAdd(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        JsonObject type = r.store.find("oa_leave_types", "id", r.number("type_id", 0));
        if (!isStaff(user))
            return res(0, "仅教职工可以请假");
        if (type == null || r.text("start_time").isEmpty() || r.text("end_time").isEmpty())
            return res(0, "请填写请假类型和时间");
        if (r.text("end_time").compareTo(r.text("start_time")) <= 0)
            return res(0, "结束时间须晚于开始时间");
        long applicant = user.get("uid").getAsLong(), approver = 0, level = 0;
        for (long lv = 2; lv >= 1; lv--)
            for (long a : approvers(r.store, "leave", lv))
                if (a != applicant) {
                    approver = a;
                    level = lv;
                }
        if (approver == 0)
            return res(0, "学校未设置审批人");
        long id = r.store.nextId("oa_leaves", "id");
        JsonObject l = new JsonObject();
        l.addProperty("id", id);
        l.addProperty("order_id", id);
        l.addProperty("uid", user.get("uid").getAsLong());
        l.addProperty("type_id", num(type, "id"));
        l.addProperty("type_name", str(type, "name"));
        for (String k : new String[]{"start_time", "end_time", "leave_reason", "imgs", "time_span"})
            l.addProperty(k, r.text(k));
        l.addProperty("create_time", now());
        l.addProperty("status", PENDING);
        JsonArray audits = new JsonArray();
        audits.add(audit(approver, level));
        l.add("audits", audits);
        r.store.table("oa_leaves").add(l);
        return res(1, "提交成功");
    }

    static JsonObject audit(long uid, long level) {
        JsonObject a = new JsonObject();
        a.addProperty("uid", uid);
        a.addProperty("level", level);
        a.addProperty("status", PENDING);
        a.addProperty("remark", "");
        a.addProperty("audit_time", "");
        return a;
    }

    /** The open audit step of a request that this user holds, or null. */
    static JsonObject openAudit(JsonObject request, long uid) {
        if (num(request, "status") != PENDING)
            return null;
        for (JsonElement e : request.getAsJsonArray("audits")) {
            JsonObject a = e.getAsJsonObject();
            if (num(a, "uid") == uid && num(a, "status") == PENDING)
                return a;
        }
        return null;
    }

    static boolean audited(JsonObject request, long uid) {
        for (JsonElement e : request.getAsJsonArray("audits"))
            if (num(e.getAsJsonObject(), "uid") == uid && num(e.getAsJsonObject(), "status") != PENDING)
                return true;
        return false;
    }

    /** select_type 0: my leave; 1: waiting for my approval; 2: approved by me. status "99" or a list. */
    static Object leaveList(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        long type = r.number("select_type", 0);
        String status = r.text("status");
        JsonArray rows = new JsonArray();
        for (JsonElement e : page(r.store.table("oa_leaves"), l -> (type == 0 ? num(l, "uid") == uid
                        : type == 1 ? openAudit(l, uid) != null : audited(l, uid)) && statusIn(status, num(l, "status")),
                r.number("last_order_id", 0), r.number("page_size", 10))) {
            JsonObject l = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "order_id", "status", "create_time", "start_time", "end_time", "leave_reason"})
                o.add(k, l.get(k));
            o.addProperty("teacher_name", name(r.store.user(num(l, "uid"))));
            o.addProperty("img_thumbnail", "");
            rows.add(o);
        }
        return list(rows);
    }

    static JsonArray auditTrail(Store s, JsonObject request) {
        JsonArray out = new JsonArray();
        for (JsonElement e : request.getAsJsonArray("audits")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("uid", num(a, "uid"));
            o.addProperty("name", name(s.user(num(a, "uid"))));
            o.addProperty("img", "");
            o.addProperty("status", num(a, "status"));
            o.addProperty("status_mes", STATUS_MES[(int) num(a, "status")]);
            o.addProperty("remark", str(a, "remark"));
            o.addProperty("audit_time", str(a, "audit_time"));
            out.add(o);
        }
        return out;
    }

    /**
     * One leave request. select_type in the answer: 0 the applicant may cancel, 1 the final approver may
     * audit, 3 a level-1 approver may audit or hand it to the head (level 2), 2 read only.
     */
    static Object leaveDetail(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject l = r.store.find("oa_leaves", "id", r.number("id", 0));
        if (l == null || num(l, "uid") != uid && !audited(l, uid) && openAudit(l, uid) == null)
            return res(0, "请假记录不存在");
        JsonObject step = openAudit(l, uid);
        JsonObject o = res(1, "");
        o.addProperty("select_type", num(l, "uid") == uid && num(l, "status") == PENDING ? 0 : step == null ? 2
                : num(step, "level") == 1 && !approvers(r.store, "leave", 2).isEmpty() ? 3 : 1);
        o.addProperty("type_name", str(l, "type_name"));
        o.addProperty("teacher_name", name(r.store.user(num(l, "uid"))));
        for (String k : new String[]{"start_time", "end_time", "time_span", "leave_reason", "imgs"})
            o.addProperty(k, str(l, k));
        o.addProperty("suffix", "");
        o.addProperty("audit_name", STATUS_MES[(int) num(l, "status")]);
        o.add("audits", auditTrail(r.store, l));
        return o;
    }

    /** operate_type 0 cancel (applicant), 1 pass, 2 refuse, 3 pass and hand to the head (level 2). */
    static Object leaveOperate(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject l = r.store.find("oa_leaves", "id", r.number("id", 0));
        long op = r.number("operate_type", -1);
        if (l == null)
            return res(0, "请假记录不存在");
        if (num(l, "status") != PENDING)
            return res(0, "该申请已处理");
        if (op == 0) {
            if (num(l, "uid") != uid)
                return res(0, "没有权限");
            l.addProperty("status", CANCELLED);
            return res(1, "已撤销");
        }
        JsonObject step = openAudit(l, uid);
        if (step == null || op < 1 || op > 3)
            return res(0, "没有权限");
        if (op == REFUSED && r.text("remark").trim().isEmpty())
            return res(0, "请填写审批意见");
        step.addProperty("status", op == REFUSED ? REFUSED : PASSED);
        step.addProperty("remark", r.text("remark"));
        step.addProperty("audit_time", now());
        List<Long> heads = approvers(r.store, "leave", 2);
        if (op == 3) {
            if (heads.isEmpty())
                return res(0, "未设置校长审批");
            l.getAsJsonArray("audits").add(audit(heads.get(0), 2));
        } else
            l.addProperty("status", op == REFUSED ? REFUSED : PASSED);
        return res(1, "操作成功");
    }

    // ---- school OA ----

    /** The tiles of the OA home: the lists an identity may open (seed "oa_types"). */
    static Object oaTypes(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonArray out = new JsonArray();
        for (JsonElement e : r.store.table("oa_types"))
            out.add(e);
        return list(out);
    }

    /** The forms one may fill in (seed "oa_forms"), paged by order_id. */
    static Object oaForms(StubServer.Request r) throws StubServer.Refusal {
        if (!isStaff(r.user()))
            return res(0, "仅教职工可以发起申请");
        JsonArray rows = new JsonArray();
        for (JsonElement e : page(r.store.table("oa_forms"), f -> true, r.number("last_order_id", 0),
                r.number("page_size", 30))) {
            JsonObject f = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("form_id", f.get("form_id"));
            o.add("form_name", f.get("form_name"));
            o.add("order_id", f.get("order_id"));
            rows.add(o);
        }
        return list(rows);
    }

    /**
     * The approver choices after an audit level of a form: one group (group_id = its level) holding the "oa"
     * approvers of the first later level that has any besides the excluded people; empty when none is left.
     */
    static JsonArray approverGroups(Store s, JsonObject form, long afterLevel, long... exclude) {
        JsonArray groups = new JsonArray();
        for (long level = afterLevel + 1; level <= num(form, "levels"); level++) {
            JsonArray people = new JsonArray();
            for (long uid : approvers(s, "oa", level)) {
                boolean excluded = false;
                for (long x : exclude)
                    excluded |= x == uid;
                if (excluded)
                    continue;
                JsonObject p = new JsonObject();
                p.addProperty("uid", uid);
                p.addProperty("name", name(s.user(uid)));
                people.add(p);
            }
            if (people.size() == 0)
                continue;
            JsonObject team = new JsonObject();
            team.addProperty("name", level == 1 ? "部门负责人" : "校领导");
            team.add("list", people);
            JsonArray teams = new JsonArray();
            teams.add(team);
            JsonObject g = new JsonObject();
            g.addProperty("group_id", level);
            g.addProperty("name", "第" + level + "级审批");
            g.add("list", teams);
            groups.add(g);
            break;
        }
        return groups;
    }

    /**
     * A form to fill in (form_id, no form_code: its fields and the first approvers), or an application
     * (form_code) with its values, audit trail and what the viewer may do (select_type 0 cancel, 1 audit,
     * 2 read only; groups: the next approvers, empty at the last level).
     */
    static Object oaDetail(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        String code = r.text("form_code");
        if (code.isEmpty()) {
            JsonObject form = r.store.find("oa_forms", "form_id", r.number("form_id", 0));
            if (form == null)
                return res(0, "表单不存在");
            JsonObject o = res(1, "");
            o.addProperty("form_name", str(form, "form_name"));
            o.addProperty("form_code", "");
            JsonArray fields = new JsonArray();
            for (JsonElement e : form.getAsJsonArray("fields")) {
                JsonObject f = e.getAsJsonObject().deepCopy();
                f.addProperty("value", "");
                f.addProperty("show_value", "");
                f.addProperty("can_edit", 1);
                fields.add(f);
            }
            o.add("form", fields);
            o.add("groups", approverGroups(r.store, form, 0, uid));
            o.addProperty("select_type", 2);
            return o;
        }
        JsonObject a = null;
        for (JsonElement e : r.store.table("oa_applies"))
            if (str(e.getAsJsonObject(), "form_code").equals(code))
                a = e.getAsJsonObject();
        if (a == null || num(a, "uid") != uid && !audited(a, uid) && openAudit(a, uid) == null)
            return res(0, "申请不存在");
        JsonObject form = r.store.find("oa_forms", "form_id", num(a, "form_id"));
        JsonObject step = openAudit(a, uid);
        JsonObject o = res(1, "");
        o.addProperty("form_name", str(a, "form_name"));
        o.addProperty("form_code", code);
        JsonArray fields = new JsonArray();
        for (JsonElement e : form == null ? new JsonArray() : form.getAsJsonArray("fields")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            String value = "";
            for (JsonElement v : a.getAsJsonArray("form"))
                if (num(v.getAsJsonObject(), "fd_id") == num(f, "fd_id"))
                    value = str(v.getAsJsonObject(), "value");
            f.addProperty("value", value);
            f.addProperty("show_value", value);
            f.addProperty("can_edit", 0);
            fields.add(f);
        }
        o.add("form", fields);
        JsonObject applicant = r.store.user(num(a, "uid"));
        o.addProperty("apply_uid", num(a, "uid"));
        o.addProperty("apply_name", name(applicant));
        o.addProperty("img", "");
        o.addProperty("apply_time", str(a, "apply_time"));
        o.add("audits", auditTrail(r.store, a));
        o.addProperty("suffix", "");
        o.addProperty("audit_name", STATUS_MES[(int) num(a, "status")]);
        o.addProperty("status", num(a, "status"));
        o.addProperty("select_type", num(a, "uid") == uid && num(a, "status") == PENDING ? 0 : step != null ? 1 : 2);
        o.add("groups", step != null && form != null ? approverGroups(r.store, form, num(step, "level"), uid, num(a, "uid")) : new JsonArray());
        return o;
    }

    /** The chosen approvers (audits [{group_id, uids}]) as audit steps of that level. */
    static List<JsonObject> chosen(StubServer.Request r, long afterLevel) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement audits = r.context.get("audits");
        if (audits == null || !audits.isJsonArray())
            return out;
        for (JsonElement e : audits.getAsJsonArray()) {
            long level = Math.max(num(e.getAsJsonObject(), "group_id"), afterLevel + 1);
            for (String u : str(e.getAsJsonObject(), "uids").split(","))
                if (u.trim().matches("\\d+") && r.store.user(Long.parseLong(u.trim())) != null)
                    out.add(audit(Long.parseLong(u.trim()), level));
        }
        return out;
    }

    /** Submits a filled form (form [{fd_id, value}]) to the chosen first approvers: res 1, or 0 with why. */
    static Object oaAdd(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        JsonObject form = r.store.find("oa_forms", "form_id", r.number("form_id", 0));
        if (form == null)
            return res(0, "表单不存在");
        JsonArray values = r.context.has("form") && r.context.get("form").isJsonArray()
                ? r.context.getAsJsonArray("form") : new JsonArray();
        for (JsonElement e : form.getAsJsonArray("fields")) {
            JsonObject f = e.getAsJsonObject();
            boolean filled = false;
            for (JsonElement v : values)
                filled |= num(v.getAsJsonObject(), "fd_id") == num(f, "fd_id") && !str(v.getAsJsonObject(), "value").trim().isEmpty();
            if (num(f, "is_ness") == 1 && !filled)
                return res(0, "请填写" + str(f, "name"));
        }
        List<JsonObject> first = chosen(r, 0);
        if (first.isEmpty() && approverGroups(r.store, form, 0, user.get("uid").getAsLong()).size() > 0)
            return res(0, "请选择审批人");
        long id = r.store.nextId("oa_applies", "id");
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("order_id", id);
        a.addProperty("form_code", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id));
        a.addProperty("form_id", num(form, "form_id"));
        a.addProperty("form_name", str(form, "form_name"));
        a.addProperty("type_id", num(form, "type_id"));
        a.addProperty("uid", user.get("uid").getAsLong());
        a.addProperty("apply_time", now());
        a.add("form", values.deepCopy());
        a.addProperty("status", first.isEmpty() ? PASSED : PENDING);
        JsonArray audits = new JsonArray();
        first.forEach(audits::add);
        a.add("audits", audits);
        r.store.table("oa_applies").add(a);
        return res(1, "提交成功");
    }

    /**
     * The applications of a tile (seed oa_types "list"): "mine" my applications, "todo" waiting for me,
     * "done" audited by me.
     */
    static Object oaList(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject type = r.store.find("oa_types", "type_id", r.number("type_id", 0));
        String kind = str(type, "list");
        JsonArray rows = new JsonArray();
        for (JsonElement e : page(r.store.table("oa_applies"), a -> kind.equals("todo") ? openAudit(a, uid) != null
                        : kind.equals("done") ? audited(a, uid) : num(a, "uid") == uid,
                r.number("last_order_id", 0), r.number("page_size", 20))) {
            JsonObject a = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("type_id", r.number("type_id", 0));
            for (String k : new String[]{"form_code", "order_id", "form_id", "form_name", "status", "apply_time"})
                o.add(k, a.get(k));
            o.addProperty("status_mes", STATUS_MES[(int) num(a, "status")]);
            o.addProperty("apply_name", name(r.store.user(num(a, "uid"))));
            rows.add(o);
        }
        return list(rows);
    }

    /**
     * operate_type 1 pass (with the next level's approvers in audits, else the application is passed),
     * 2 refuse (remark), 3 the applicant cancels.
     */
    static Object oaOperate(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject a = null;
        for (JsonElement e : r.store.table("oa_applies"))
            if (str(e.getAsJsonObject(), "form_code").equals(r.text("form_code")))
                a = e.getAsJsonObject();
        long op = r.number("operate_type", 0);
        if (a == null)
            return res(0, "申请不存在");
        if (num(a, "status") != PENDING)
            return res(0, "该申请已处理");
        if (op == 3) {
            if (num(a, "uid") != uid)
                return res(0, "没有权限");
            a.addProperty("status", CANCELLED);
            return res(1, "已作废");
        }
        JsonObject step = openAudit(a, uid);
        if (step == null || op != 1 && op != 2)
            return res(0, "没有权限");
        if (op == 2 && r.text("remark").trim().isEmpty())
            return res(0, "驳回须填写备注");
        long level = num(step, "level");
        JsonObject form = r.store.find("oa_forms", "form_id", num(a, "form_id"));
        if (op == 1 && chosen(r, level).isEmpty() && form != null
                && approverGroups(r.store, form, level, uid, num(a, "uid")).size() > 0)
            return res(0, "请选择下一级审批人");
        // one approver of a level decides for it: the others' open steps go
        JsonArray steps = a.getAsJsonArray("audits");
        for (int i = steps.size() - 1; i >= 0; i--) {
            JsonObject other = steps.get(i).getAsJsonObject();
            if (num(other, "level") == level && num(other, "status") == PENDING && other != step)
                steps.remove(i);
        }
        step.addProperty("status", op == 1 ? PASSED : REFUSED);
        step.addProperty("remark", r.text("remark"));
        step.addProperty("audit_time", now());
        if (op == 2) {
            a.addProperty("status", REFUSED);
            return res(1, "已驳回");
        }
        List<JsonObject> next = chosen(r, level);
        if (next.isEmpty()) {
            a.addProperty("status", PASSED);
            return res(1, "审批通过");
        }
        next.forEach(a.getAsJsonArray("audits")::add);
        return res(1, "已提交下一级审批");
    }

    /** The school's grades with their classes, as OAClassListBean reads them. */
    static Object oaClasses(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonArray grades = new JsonArray();
        for (JsonElement g : r.store.table("grades")) {
            JsonObject grade = new JsonObject();
            grade.addProperty("id", num(g.getAsJsonObject(), "id"));
            grade.addProperty("name", str(g.getAsJsonObject(), "name"));
            JsonArray classes = new JsonArray();
            for (JsonElement c : r.store.table("classes"))
                if (num(c.getAsJsonObject(), "grade_id") == num(g.getAsJsonObject(), "id")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", num(c.getAsJsonObject(), "id"));
                    o.addProperty("name", str(c.getAsJsonObject(), "name"));
                    classes.add(o);
                }
            grade.add("list", classes);
            grades.add(grade);
        }
        return list(grades);
    }

    /** The school's teachers whose name or phone holds the key. */
    static Object oaTeachers(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        String key = r.text("key").trim();
        JsonArray out = new JsonArray();
        for (JsonElement e : r.store.table("users")) {
            JsonObject u = e.getAsJsonObject();
            if (isStaff(u) && (key.isEmpty() || name(u).contains(key) || str(u, "tel").contains(key))) {
                JsonObject o = new JsonObject();
                o.addProperty("uid", num(u, "uid"));
                o.addProperty("name", name(u));
                out.add(o);
            }
        }
        return list(out);
    }

    /** The school's subjects (seed "oa_subjects") whose name holds the key. */
    static Object oaSubjects(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        String key = r.text("key").trim();
        JsonArray out = new JsonArray();
        for (JsonElement e : r.store.table("oa_subjects"))
            if (key.isEmpty() || str(e.getAsJsonObject(), "name").contains(key))
                out.add(e);
        return list(out);
    }

    // ---- quality evaluation ----

    /** The classes a user teaches (identities of user_type 4), or all the school's classes for school staff (0). */
    static List<JsonObject> taughtClasses(Store s, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        boolean all = false;
        for (JsonElement e : user.getAsJsonArray("identities"))
            all |= num(e.getAsJsonObject(), "user_type") == 0;
        for (JsonElement e : s.table("classes")) {
            JsonObject c = e.getAsJsonObject();
            boolean teaches = all;
            for (JsonElement i : user.getAsJsonArray("identities"))
                teaches |= num(i.getAsJsonObject(), "class_id") == num(c, "id") && num(i.getAsJsonObject(), "user_type") == 4;
            if (teaches && !c.has("creator"))
                out.add(c);
        }
        return out;
    }

    /** The students of a class (users with a student identity there). */
    static List<JsonObject> studentsOf(Store s, long classId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table("users"))
            for (JsonElement i : e.getAsJsonObject().getAsJsonArray("identities"))
                if (num(i.getAsJsonObject(), "class_id") == classId && num(i.getAsJsonObject(), "user_type") == 2) {
                    out.add(e.getAsJsonObject());
                    break;
                }
        return out;
    }

    static long classOf(Store s, long stuUid) {
        JsonObject u = s.user(stuUid);
        if (u != null)
            for (JsonElement i : u.getAsJsonArray("identities"))
                if (num(i.getAsJsonObject(), "user_type") == 2)
                    return num(i.getAsJsonObject(), "class_id");
        return 0;
    }

    /** The children a user may see reports of: a student himself, a parent's children. */
    static List<Long> ownChildren(JsonObject user) {
        List<Long> out = new ArrayList<>();
        for (JsonElement e : user.getAsJsonArray("identities")) {
            JsonObject i = e.getAsJsonObject();
            long child = num(i, "user_type") == 2 ? num(user, "uid") : num(i, "uid_child");
            if (child != 0 && !out.contains(child))
                out.add(child);
        }
        return out;
    }

    static JsonObject currentTerm(Store s, long reportId) {
        JsonObject term = reportId == 0 ? null : s.find("evaluate_terms", "report_id", reportId);
        if (term != null)
            return term;
        for (JsonElement e : s.table("evaluate_terms"))
            if (num(e.getAsJsonObject(), "is_enable") == 1)
                return e.getAsJsonObject();
        return s.table("evaluate_terms").size() > 0 ? s.table("evaluate_terms").get(0).getAsJsonObject() : new JsonObject();
    }

    static long typeOr(Store s, long typeId) {
        if (typeId != 0 && s.find("evaluate_types", "id", typeId) != null)
            return typeId;
        return s.table("evaluate_types").size() > 0 ? num(s.table("evaluate_types").get(0).getAsJsonObject(), "id") : 0;
    }

    /** The report kept for a student, term and report type, made on first use when {@code make}. */
    static JsonObject report(Store s, long stuUid, long reportId, long typeId, boolean make) {
        for (JsonElement e : s.table("evaluate_reports")) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "stu_uid") == stuUid && num(o, "report_id") == reportId && num(o, "type_id") == typeId)
                return o;
        }
        if (!make)
            return null;
        JsonObject o = new JsonObject();
        o.addProperty("stu_uid", stuUid);
        o.addProperty("report_id", reportId);
        o.addProperty("type_id", typeId);
        o.add("scores", new JsonArray());
        s.table("evaluate_reports").add(o);
        return o;
    }

    static boolean appraised(JsonObject report) {
        return report != null && (report.getAsJsonArray("scores").size() > 0 || !str(report, "teacher_appraise_context").isEmpty());
    }

    /** The classes the teacher may evaluate, by grade, and the filter of the student lists. */
    static Object appraiseClasses(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        JsonArray grades = new JsonArray();
        for (JsonElement g : r.store.table("grades")) {
            JsonArray classes = new JsonArray();
            for (JsonObject c : taughtClasses(r.store, user))
                if (num(c, "grade_id") == num(g.getAsJsonObject(), "id")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("class_id", num(c, "id"));
                    o.addProperty("class_name", str(c, "name"));
                    o.addProperty("grade_id", num(c, "grade_id"));
                    classes.add(o);
                }
            if (classes.size() == 0)
                continue;
            JsonObject grade = new JsonObject();
            grade.addProperty("grade_id", num(g.getAsJsonObject(), "id"));
            grade.addProperty("grade_name", str(g.getAsJsonObject(), "name"));
            grade.add("class_list", classes);
            grades.add(grade);
        }
        JsonObject o = new JsonObject();
        o.add("grade_list", grades);
        JsonArray filter = new JsonArray();
        String[] names = {"全部", "已评价", "未评价"};
        for (int i = 0; i < names.length; i++) {
            JsonObject f = new JsonObject();
            f.addProperty("type_value", i);
            f.addProperty("type_name", names[i]);
            filter.add(f);
        }
        o.add("enum_list", filter);
        return o;
    }

    /**
     * The students of the chosen class (or of the grade's taught classes when class_id is 0), one group per
     * class; is_appraise 1 keeps those evaluated this term, 2 those not yet.
     */
    static Object appraiseStudents(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long classId = r.number("class_id", 0), gradeId = r.number("grade_id", 0);
        long filter = r.number("is_appraise", 0);
        long term = num(currentTerm(r.store, 0), "report_id");
        long type = typeOr(r.store, 0);
        JsonArray groups = new JsonArray();
        for (JsonObject c : taughtClasses(r.store, user)) {
            if (classId != 0 ? num(c, "id") != classId : gradeId != 0 && num(c, "grade_id") != gradeId)
                continue;
            JsonArray students = new JsonArray();
            for (JsonObject u : studentsOf(r.store, num(c, "id"))) {
                boolean done = appraised(report(r.store, num(u, "uid"), term, type, false));
                if (filter == 1 && !done || filter == 2 && done)
                    continue;
                JsonObject o = new JsonObject();
                o.addProperty("uid", num(u, "uid"));
                o.addProperty("real_name", name(u));
                o.addProperty("class_id", num(c, "id"));
                students.add(o);
            }
            JsonObject g = new JsonObject();
            g.addProperty("grade_class_name", str(c, "name"));
            g.addProperty("count", students.size());
            g.add("student_list", students);
            groups.add(g);
        }
        JsonObject o = new JsonObject();
        o.add("student_list", groups);
        return o;
    }

    static double score(JsonObject report, long kpiId, long childId) {
        if (report != null)
            for (JsonElement e : report.getAsJsonArray("scores")) {
                JsonObject sc = e.getAsJsonObject();
                if (num(sc, "kpi_id") == kpiId && num(sc, "kpi_child_id") == childId)
                    try {
                        return Double.parseDouble(str(sc, "kpi_score"));
                    } catch (NumberFormatException notNumber) {
                        return -1;
                    }
            }
        return -1;
    }

    static String point(double value) {
        return value < 0 ? "" : value == Math.floor(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }

    /** A KPI's score: its own, else the weighted mean of its children's; -1 when none is given. */
    static double kpiScore(JsonObject report, JsonObject kpi) {
        double own = score(report, num(kpi, "kpi_id"), 0);
        if (own >= 0 || !kpi.has("children"))
            return own;
        double sum = 0, weights = 0;
        for (JsonElement e : kpi.getAsJsonArray("children")) {
            double v = score(report, num(kpi, "kpi_id"), num(e.getAsJsonObject(), "kpi_child_id"));
            if (v >= 0) {
                sum += v * num(e.getAsJsonObject(), "kpi_weight");
                weights += num(e.getAsJsonObject(), "kpi_weight");
            }
        }
        return weights == 0 ? -1 : sum / weights;
    }

    /**
     * A student's report for a term and type: the class's students, the terms, the KPI form with the scores
     * kept (editable for the teacher when operation_type is 1), the comments, the health items and the
     * overall level (standers by the weighted total, or the one the teacher chose).
     */
    static Object appraiseReport(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long stu = r.number("stu_uid", 0);
        if (stu == 0 && !ownChildren(user).isEmpty())
            stu = ownChildren(user).get(0);
        boolean teacher = isStaff(user);
        if (!teacher && !ownChildren(user).contains(stu))
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "没有权限查看该学生");
        long classId = r.number("class_id", 0) != 0 ? r.number("class_id", 0) : classOf(r.store, stu);
        JsonObject term = currentTerm(r.store, r.number("report_id", 0) != 0 ? r.number("report_id", 0) : r.number("term_id", 0));
        long reportId = num(term, "report_id");
        long typeId = typeOr(r.store, r.number("type_id", 0));
        JsonObject student = r.store.user(stu);
        JsonObject rep = report(r.store, stu, reportId, typeId, false);
        boolean edit = teacher && r.number("operation_type", 0) == 1;
        JsonObject o = new JsonObject();
        o.add("term_list", r.store.table("evaluate_terms").deepCopy());
        JsonArray students = new JsonArray();
        for (JsonObject u : studentsOf(r.store, classId))
            if (teacher || ownChildren(user).contains(num(u, "uid")))
                students.add(studentAppraise(u, classId));
        o.add("student_list", students);
        o.add("show_term", term.deepCopy());
        o.add("show_student", student == null ? new JsonObject() : studentAppraise(student, classId));
        JsonObject health = new JsonObject();
        JsonObject cls = r.store.find("classes", "id", classId);
        health.addProperty("birthday", str(student, "birth"));
        health.addProperty("gener_str", num(student, "gender") == 1 ? "男" : "女");
        health.addProperty("school_name", r.store.school().get("name").getAsString());
        health.addProperty("class_name", str(cls, "name"));
        health.addProperty("stu_uid", stu);
        health.addProperty("real_name", name(student));
        JsonArray items = new JsonArray();
        for (JsonElement e : r.store.table("evaluate_health_items")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            String value = "";
            for (JsonElement v : r.store.table("evaluate_health_values")) {
                JsonObject hv = v.getAsJsonObject();
                if (num(hv, "stu_uid") == stu && num(hv, "report_id") == reportId && num(hv, "id") == num(item, "id"))
                    value = str(hv, "value");
            }
            item.addProperty("value", value);
            items.add(item);
        }
        health.add("items", items);
        health.addProperty("report_type", 0);
        o.add("health_report", health);
        o.addProperty("is_health_set", r.store.table("evaluate_health_items").size() > 0 ? 1 : 0);
        JsonObject kpi = new JsonObject();
        kpi.addProperty("report_id", reportId);
        JsonArray kpis = new JsonArray();
        double total = 0, weights = 0;
        for (JsonElement e : r.store.table("evaluate_kpis")) {
            JsonObject k = e.getAsJsonObject();
            JsonObject ko = new JsonObject();
            for (String key : new String[]{"kpi_name", "kpi_id", "kpi_weight", "kpi_type", "point_str"})
                ko.add(key, k.has(key) ? k.get(key) : new JsonPrimitive(""));
            double v = kpiScore(rep, k);
            if (v >= 0) {
                total += v * num(k, "kpi_weight");
                weights += num(k, "kpi_weight");
            }
            ko.addProperty("get_point", point(v));
            ko.addProperty("choose_item", "");
            ko.addProperty("show_edit", edit && !k.has("children") ? 1 : 0);
            JsonArray children = new JsonArray();
            if (k.has("children"))
                for (JsonElement ce : k.getAsJsonArray("children")) {
                    JsonObject c = ce.getAsJsonObject();
                    JsonObject co = new JsonObject();
                    co.addProperty("kpi_first_id", num(k, "kpi_id"));
                    for (String key : new String[]{"kpi_child_name", "kpi_child_id", "kpi_child_context", "kpi_weight", "kpi_type"})
                        co.add(key, c.has(key) ? c.get(key) : new JsonPrimitive(""));
                    co.addProperty("show_edit", edit ? 1 : 0);
                    co.addProperty("get_point", point(score(rep, num(k, "kpi_id"), num(c, "kpi_child_id"))));
                    co.addProperty("choose_item", "");
                    co.add("child_list", c.has("items") ? c.get("items").deepCopy() : new JsonArray());
                    children.add(co);
                }
            ko.add("child_list", children);
            kpis.add(ko);
        }
        kpi.add("kpi_list", kpis);
        for (String key : new String[]{"teacher_appraise_context", "student_appraise_self_context",
                "genearch_appraise_context", "student_honors_context"})
            kpi.addProperty(key, str(rep, key));
        kpi.addProperty("report_type", appraised(rep) ? 1 : 0);
        o.add("kpi_report", kpi);
        o.addProperty("is_kpi_set", r.store.table("evaluate_kpis").size() > 0 ? 1 : 0);
        o.addProperty("report_id", reportId);
        o.addProperty("task_status", appraised(rep) ? 1 : 0);
        o.addProperty("hel_task_status", items.size() > 0 ? 1 : 0);
        JsonObject type = r.store.find("evaluate_types", "id", typeId);
        o.addProperty("type_name", str(type, "name"));
        o.add("type_list", r.store.table("evaluate_types").deepCopy());
        o.addProperty("edit_all", edit ? 1 : 0);
        o.add("standers", r.store.table("evaluate_standers").deepCopy());
        JsonObject level = null;
        if (rep != null && num(rep, "all_id") != 0)
            level = r.store.find("evaluate_standers", "id", num(rep, "all_id"));
        if (level == null && weights > 0)
            for (JsonElement e : r.store.table("evaluate_standers")) {
                JsonObject st = e.getAsJsonObject();
                if (total / weights >= num(st, "low_value") && total / weights <= num(st, "high_value"))
                    level = st;
            }
        o.addProperty("all_id", num(level, "id"));
        o.addProperty("all_title", "综合评价");
        o.addProperty("all_name", str(level, "name"));
        o.addProperty("kpi_r_id", reportId);
        o.addProperty("rule", str(type, "rule"));
        return o;
    }

    static JsonObject studentAppraise(JsonObject u, long classId) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", num(u, "uid"));
        o.addProperty("real_name", name(u));
        o.addProperty("class_id", classId);
        return o;
    }

    /** A teacher keeps a student's KPI scores, comment, honours and overall level for a term: res 1. */
    static Object appraiseCommit(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long stu = r.number("stu_uid", 0);
        long classId = classOf(r.store, stu);
        boolean teaches = false;
        for (JsonObject c : taughtClasses(r.store, user))
            teaches |= num(c, "id") == classId;
        if (!teaches)
            return res(0, "您不是该学生的老师");
        JsonObject term = currentTerm(r.store, r.number("report_id", 0));
        JsonObject rep = report(r.store, stu, num(term, "report_id"), typeOr(r.store, r.number("type_id", 0)), true);
        JsonElement list = r.context.get("kpiscore_list");
        if (list != null && list.isJsonArray())
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject in = e.getAsJsonObject();
                JsonObject found = null;
                for (JsonElement se : rep.getAsJsonArray("scores"))
                    if (num(se.getAsJsonObject(), "kpi_id") == num(in, "kpi_id")
                            && num(se.getAsJsonObject(), "kpi_child_id") == num(in, "kpi_child_id"))
                        found = se.getAsJsonObject();
                if (found == null) {
                    found = new JsonObject();
                    found.addProperty("kpi_id", num(in, "kpi_id"));
                    found.addProperty("kpi_child_id", num(in, "kpi_child_id"));
                    rep.getAsJsonArray("scores").add(found);
                }
                found.addProperty("kpi_score", str(in, "kpi_score"));
                found.addProperty("course_name", str(in, "course_name"));
            }
        rep.addProperty("teacher_appraise_context", r.text("teacher_appraise_context"));
        rep.addProperty("student_honors_context", r.text("student_honors_context"));
        if (r.number("all_id", 0) != 0)
            rep.addProperty("all_id", r.number("all_id", 0));
        rep.addProperty("teacher_uid", user.get("uid").getAsLong());
        return res(1, "保存成功");
    }

    /** A teacher looks students of the classes he teaches up by name or id (student_key). */
    static Object appraiseSearch(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        String key = r.text("student_key").trim();
        long term = num(currentTerm(r.store, 0), "report_id");
        JsonArray out = new JsonArray();
        for (JsonObject c : taughtClasses(r.store, user))
            for (JsonObject u : studentsOf(r.store, num(c, "id")))
                if (!key.isEmpty() && (name(u).contains(key) || String.valueOf(num(u, "uid")).equals(key))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("stu_uid", num(u, "uid"));
                    o.addProperty("stu_name", name(u));
                    o.addProperty("class_id", num(c, "id"));
                    o.addProperty("report_id", term);
                    out.add(o);
                }
        JsonObject o = new JsonObject();
        o.add("query_list", out);
        return o;
    }

    /** The self-evaluation (student) or parent's words (parent) of each own child for the current term. */
    static Object ownWordsQuery(StubServer.Request r, String field, String listName) throws StubServer.Refusal {
        JsonObject user = r.user();
        JsonObject term = currentTerm(r.store, 0);
        long typeId = typeOr(r.store, r.number("type_id", 0));
        JsonArray rows = new JsonArray();
        for (long child : ownChildren(user)) {
            JsonObject rep = report(r.store, child, num(term, "report_id"), typeId, false);
            JsonObject o = new JsonObject();
            o.addProperty("child_uid", child);
            o.addProperty("child_name", name(r.store.user(child)));
            o.addProperty("report_id", num(term, "report_id"));
            o.addProperty("term_name", str(term, "term_name"));
            o.addProperty(field, str(rep, field));
            rows.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("type_name", str(r.store.find("evaluate_types", "id", typeId), "name"));
        o.add(listName, rows);
        o.add("type_list", r.store.table("evaluate_types").deepCopy());
        return o;
    }

    static Object ownWordsCommit(StubServer.Request r, String field) throws StubServer.Refusal {
        JsonObject user = r.user();
        long child = r.number("child_uid", 0);
        JsonObject o = new JsonObject();
        if (!ownChildren(user).contains(child) || r.text(field).trim().isEmpty()) {
            o.addProperty("res", 0);
            o.addProperty("res_msg", r.text(field).trim().isEmpty() ? "请填写评价内容" : "没有权限");
            return o;
        }
        JsonObject term = currentTerm(r.store, r.number("report_id", 0));
        report(r.store, child, num(term, "report_id"), typeOr(r.store, r.number("type_id", 0)), true)
                .addProperty(field, r.text(field).trim());
        o.addProperty("res", 1);
        o.addProperty("res_msg", "提交成功");
        return o;
    }

    /**
     * Knowledge-point mastery of a student (stu_uid; a parent or student gets his own child) by subject
     * (subject_id, 0 = all) and grade, from "evaluate_knowledge", with the class's students for switching.
     */
    static Object masteryStatus(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long stu = r.number("stu_uid", 0);
        if (stu == 0 || !isStaff(user) && !ownChildren(user).contains(stu))
            stu = ownChildren(user).isEmpty() ? 0 : ownChildren(user).get(0);
        JsonObject student = r.store.user(stu);
        long classId = r.number("stu_class_id", 0) != 0 ? r.number("stu_class_id", 0) : classOf(r.store, stu);
        JsonObject cls = r.store.find("classes", "id", classId);
        long gradeId = r.number("grade_id", 0) != 0 ? r.number("grade_id", 0) : num(cls, "grade_id");
        long subjectId = r.number("subject_id", 0);
        JsonObject o = res(1, "");
        o.addProperty("stu_uid", stu);
        o.addProperty("stu_name", name(student));
        o.addProperty("grade_id", gradeId);
        o.addProperty("grade_name", str(r.store.find("grades", "id", gradeId), "name"));
        JsonArray list = new JsonArray();
        for (JsonElement se : r.store.table("oa_subjects")) {
            JsonObject subject = se.getAsJsonObject();
            if (subjectId != 0 && num(subject, "id") != subjectId)
                continue;
            JsonArray points = new JsonArray();
            int questions = 0;
            for (JsonElement ke : r.store.table("evaluate_knowledge")) {
                JsonObject k = ke.getAsJsonObject();
                if (num(k, "stu_uid") == stu && num(k, "subject_id") == num(subject, "id") && num(k, "grade_id") == gradeId) {
                    JsonObject p = k.deepCopy();
                    p.remove("stu_uid");
                    points.add(p);
                    questions += num(k, "knowledge_question_num");
                }
            }
            if (points.size() == 0)
                continue;
            JsonObject m = new JsonObject();
            m.addProperty("subject_id", num(subject, "id"));
            m.addProperty("subject_name", str(subject, "name"));
            m.addProperty("question_num", questions);
            m.add("list", points);
            list.add(m);
        }
        o.add("list", list);
        o.add("subject_list", r.store.table("oa_subjects").deepCopy());
        JsonArray grades = new JsonArray();
        for (JsonElement g : r.store.table("grades"))
            grades.add(g.deepCopy());
        o.add("grade_list", grades);
        JsonArray students = new JsonArray();
        for (JsonObject u : studentsOf(r.store, classId))
            if (isStaff(user) || ownChildren(user).contains(num(u, "uid"))) {
                JsonObject p = new JsonObject();
                p.addProperty("stu_uid", num(u, "uid"));
                p.addProperty("stu_name", name(u));
                p.addProperty("img", "");
                p.addProperty("img_thumbnail", "");
                students.add(p);
            }
        o.add("stu_list", students);
        o.addProperty("study_sw_analysis", list.size() == 0 ? "暂无数据" : "");
        o.addProperty("study_result_analysis", "");
        return o;
    }

    // ---- movie and safety education ----

    /** Counts of a list of {uid, ...} marks kept per item (movie_likes, movie_votes, contest_votes). */
    static int count(Store s, String table, String key, long id, Predicate<JsonObject> extra) {
        int n = 0;
        for (JsonElement e : s.table(table))
            if (num(e.getAsJsonObject(), key) == id && extra.test(e.getAsJsonObject()))
                n++;
        return n;
    }

    /** The movies or articles of a module (func_id 34 movies, 35 safety) and type, or found by key; paged by order_id (page_size 0: 15 a page). */
    static Object moviesList(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        long func = r.number("func_id", 0), type = r.number("movie_type", 0);
        boolean search = r.number("is_search", 0) == 1;
        String key = r.text("key").trim();
        JsonArray rows = new JsonArray();
        for (JsonElement e : page(r.store.table("movies"), m -> (func == 0 || num(m, "func_id") == func)
                        && (search ? !key.isEmpty() && str(m, "show_title").contains(key) : type == 0 || num(m, "movie_type") == type),
                r.number("last_id", 0), r.number("page_size", 0) > 0 ? r.number("page_size", 0) : 15)) {
            JsonObject m = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            for (String k : new String[]{"show_id", "order_id", "func_id", "movie_type", "content_type", "show_no",
                    "show_title", "publish_dept", "director", "img", "date", "rank_no"})
                o.add(k, m.has(k) ? m.get(k) : new JsonPrimitive(""));
            o.addProperty("img_thumbnail", str(m, "img"));
            o.addProperty("watch_times", num(m, "watch_times"));
            o.addProperty("vote_count", count(r.store, "movie_votes", "show_id", num(m, "show_id"), v -> true));
            rows.add(o);
        }
        JsonObject o = list(rows);
        o.addProperty("img", "");
        o.addProperty("rank_url", "");
        o.add("pdf_img_url", new JsonArray());
        o.addProperty("page_size", r.number("page_size", 15));
        return o;
    }

    static Object movieDetail(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject m = r.store.find("movies", "show_id", r.number("show_id", 0));
        if (m == null)
            return res(0, "内容不存在或已下架");
        JsonObject o = m.deepCopy();
        o.addProperty("res", 1);
        o.addProperty("reason", "");
        o.addProperty("watch_times", num(m, "watch_times"));
        o.addProperty("vote_count", count(r.store, "movie_votes", "show_id", num(m, "show_id"), v -> true));
        o.addProperty("amazingcount", count(r.store, "movie_likes", "show_id", num(m, "show_id"), v -> true));
        o.addProperty("is_amazing", count(r.store, "movie_likes", "show_id", num(m, "show_id"), v -> num(v, "uid") == uid) > 0 ? 1 : 0);
        o.addProperty("share_url", "");
        o.addProperty("share_title", str(m, "show_title"));
        o.addProperty("share_content", str(m, "movies_description"));
        return o;
    }

    /** A play or a read: the watch count goes up. */
    static Object moviePlay(StubServer.Request r) {
        JsonObject m = r.store.find("movies", "show_id", r.number("show_id", 0));
        if (m == null)
            return res(0, "内容不存在");
        m.addProperty("watch_times", num(m, "watch_times") + 1);
        return res(1, "");
    }

    /** Likes or unlikes (a second like takes it back): the like count. */
    static Object movieAmazing(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        long show = r.number("show_id", 0);
        if (r.store.find("movies", "show_id", show) == null)
            return res(0, "内容不存在");
        JsonArray likes = r.store.table("movie_likes");
        boolean removed = false;
        for (int i = likes.size() - 1; i >= 0; i--)
            if (num(likes.get(i).getAsJsonObject(), "show_id") == show && num(likes.get(i).getAsJsonObject(), "uid") == uid) {
                likes.remove(i);
                removed = true;
            }
        if (!removed) {
            JsonObject l = new JsonObject();
            l.addProperty("show_id", show);
            l.addProperty("uid", uid);
            likes.add(l);
        }
        JsonObject o = res(1, removed ? "已取消" : "已点赞");
        o.addProperty("amazingcount", count(r.store, "movie_likes", "show_id", show, v -> true));
        return o;
    }

    /** The vote groups of a movie (seed "movie_vote_options"), each option with its count and my vote. */
    static Object movieVoteEnums(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        long show = r.number("show_id", 0);
        JsonArray groups = new JsonArray();
        for (JsonElement e : r.store.table("movie_vote_options")) {
            JsonObject g = e.getAsJsonObject();
            if (num(g, "show_id") != show)
                continue;
            JsonObject go = new JsonObject();
            go.addProperty("show_id", show);
            go.addProperty("vote_name", str(g, "vote_name"));
            JsonArray options = new JsonArray();
            int no = 0;
            for (JsonElement oe : g.getAsJsonArray("options")) {
                JsonObject opt = oe.getAsJsonObject().deepCopy();
                Predicate<JsonObject> same = v -> num(v, "value_index") == num(opt, "value_index")
                        && num(v, "vote_to_type") == num(opt, "vote_to_type") && str(v, "vote_to_value").equals(str(opt, "vote_to_value"));
                opt.addProperty("vote_count", count(r.store, "movie_votes", "show_id", show, same));
                opt.addProperty("vote_no", ++no);
                opt.addProperty("is_vote", count(r.store, "movie_votes", "show_id", show, v -> same.test(v) && num(v, "uid") == uid) > 0 ? 1 : 0);
                options.add(opt);
            }
            go.add("vote_dtl_list", options);
            groups.add(go);
        }
        return list(groups);
    }

    /** Votes for one option, once a user: res the option's new count, or 0 with why. */
    static Object movieVote(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        long show = r.number("show_id", 0);
        Predicate<JsonObject> same = v -> num(v, "value_index") == r.number("value_index", 0)
                && num(v, "vote_to_type") == r.number("vote_to_type", 0) && str(v, "vote_to_value").equals(r.text("vote_to_value"));
        if (r.store.find("movies", "show_id", show) == null)
            return res(0, "内容不存在");
        if (count(r.store, "movie_votes", "show_id", show, v -> same.test(v) && num(v, "uid") == uid) > 0)
            return res(0, "您已经投过票了");
        JsonObject v = new JsonObject();
        v.addProperty("show_id", show);
        v.addProperty("uid", uid);
        v.addProperty("value_index", r.number("value_index", 0));
        v.addProperty("vote_to_type", r.number("vote_to_type", 0));
        v.addProperty("vote_to_value", r.text("vote_to_value"));
        r.store.table("movie_votes").add(v);
        return res(count(r.store, "movie_votes", "show_id", show, same), "投票成功");
    }

    // ---- film-review and micro-script contests ----

    /** The contests of a kind (type 1 film review, 2 micro script), each with its entry types. */
    static Object contests(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonArray out = new JsonArray();
        for (JsonElement e : r.store.table("contests")) {
            JsonObject c = e.getAsJsonObject();
            if (num(c, "type") != r.number("type", 1))
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("megagame_id", num(c, "megagame_id"));
            o.addProperty("megagame_name", str(c, "megagame_name"));
            o.addProperty("show_competed_statues", num(c, "show_competed_statues"));
            o.add("competedtypelist", c.get("competedtypelist").deepCopy());
            out.add(o);
        }
        JsonObject o = res(1, "");
        o.add("megagameList", out);
        return o;
    }

    static Object contestTypesAndAreas(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonObject c = r.store.find("contests", "megagame_id", r.number("megagame_id", 0));
        if (c == null)
            return res(0, "比赛不存在");
        JsonObject o = res(1, "");
        o.add("competed_type", c.get("competedtypelist").deepCopy());
        o.add("city_list", r.store.table("contest_cities").deepCopy());
        return o;
    }

    static JsonObject entry(StubServer.Request r, long uid) {
        JsonObject e = r.store.find("contest_entries", "id", r.number("id", 0));
        return e != null && num(e, "uid") == uid ? e : null;
    }

    /** An entry's statues as the app reads it (FielReviewCompetedActivity.EXAMINE_*): under review, passed, not passed, recalled. */
    static final String[] ENTRY_STATUS = {"审核中", "已通过", "未通过", "已撤回"};

    /** Enters (or, with id -1, edits the user's own entry in the contest) a contest entry: res 1, or 0 with why. */
    static Object contestEnter(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject c = r.store.find("contests", "megagame_id", r.number("megagame_id", 0));
        if (c == null || num(c, "show_competed_statues") != 1)
            return res(0, "比赛未开放投稿");
        for (String k : new String[]{"author_name", "article_title", "article_details"})
            if (r.text(k).trim().isEmpty())
                return res(0, "请填写完整");
        // a new entry carries the contest's id, a resubmitted one -1: then it is the user's entry in this contest
        boolean edit = r.number("id", 0) == -1;
        JsonObject e = null;
        for (JsonElement x : r.store.table("contest_entries"))
            if (edit && num(x.getAsJsonObject(), "uid") == uid && num(x.getAsJsonObject(), "megagame_id") == num(c, "megagame_id"))
                e = x.getAsJsonObject();
        if (edit && (e == null || num(e, "statues") < 2))
            return res(0, "作品不可修改");
        if (e == null) {
            e = new JsonObject();
            long id = r.store.nextId("contest_entries", "id");
            e.addProperty("id", id);
            e.addProperty("order_id", id);
            e.addProperty("uid", uid);
            e.addProperty("article_num", String.format("%04d", id));
            r.store.table("contest_entries").add(e);
        }
        for (String k : new String[]{"author_name", "grade_class", "tutor", "school_name", "article_title",
                "article_subtitle", "article_details", "article_img"})
            e.addProperty(k, r.text(k));
        for (String k : new String[]{"type", "megagame_id", "competed_type", "city", "county"})
            e.addProperty(k, r.number(k, 0));
        e.addProperty("statues", 0);
        e.addProperty("upload_time", now());
        return res(1, "提交成功");
    }

    static String typeName(JsonObject contest, long type) {
        if (contest != null)
            for (JsonElement e : contest.getAsJsonArray("competedtypelist"))
                if (num(e.getAsJsonObject(), "id") == type)
                    return str(e.getAsJsonObject(), "name");
        return "";
    }

    static String areaName(Store s, long city, long county) {
        for (JsonElement e : s.table("contest_cities")) {
            JsonObject c = e.getAsJsonObject();
            if (num(c, "city_id") != city)
                continue;
            for (JsonElement ce : c.getAsJsonArray("county_list"))
                if (num(ce.getAsJsonObject(), "county_id") == county)
                    return str(c, "city_name") + str(ce.getAsJsonObject(), "county_name");
            return str(c, "city_name");
        }
        return "";
    }

    /** One of my entries, to edit. */
    static Object contestEntry(StubServer.Request r) throws StubServer.Refusal {
        JsonObject e = entry(r, uid(r));
        if (e == null)
            return res(0, "作品不存在");
        JsonObject o = e.deepCopy();
        o.addProperty("res", 1);
        o.addProperty("reason", "");
        o.addProperty("statues_mes", ENTRY_STATUS[(int) num(e, "statues")]);
        o.addProperty("competed_type_mes", typeName(r.store.find("contests", "megagame_id", num(e, "megagame_id")), num(e, "competed_type")));
        o.addProperty("address", areaName(r.store, num(e, "city"), num(e, "county")));
        return o;
    }

    /** Takes back an own entry under review, to edit it: res 1. */
    static Object contestRecall(StubServer.Request r) throws StubServer.Refusal {
        JsonObject e = entry(r, uid(r));
        if (e == null || num(e, "statues") != 0)
            return res(0, "作品不可撤回");
        e.addProperty("statues", 3);
        return res(1, "已撤回");
    }

    static Object contestMine(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        long contest = r.number("megagame_id", 0);
        JsonArray rows = new JsonArray();
        for (JsonElement e : page(r.store.table("contest_entries"), x -> num(x, "uid") == uid
                && (contest == 0 || num(x, "megagame_id") == contest), r.number("last_order_id", 0), r.number("page_size", 20))) {
            JsonObject x = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "order_id", "statues", "article_title", "author_name", "article_img", "upload_time"})
                o.add(k, x.get(k));
            o.addProperty("statues_mes", ENTRY_STATUS[(int) num(x, "statues")]);
            rows.add(o);
        }
        return list(rows);
    }

    /** The entries of a contest and entry type, most voted first (rank_no), found by title or author. */
    static Object contestList(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        long contest = r.number("megagame_id", 0), type = r.number("competed_type", 0);
        String key = r.text("search_condition").trim();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : r.store.table("contest_entries")) {
            JsonObject x = e.getAsJsonObject();
            if (num(x, "statues") == 1 && num(x, "megagame_id") == contest && (type == 0 || num(x, "competed_type") == type))
                all.add(x);
        }
        all.sort((a, b) -> count(r.store, "contest_votes", "id", num(b, "id"), v -> true)
                - count(r.store, "contest_votes", "id", num(a, "id"), v -> true));
        JsonArray rows = new JsonArray();
        long last = r.number("last_order_id", 0), size = r.number("page_size", 20);
        boolean after = last == 0;
        for (int i = 0; i < all.size(); i++) {
            JsonObject x = all.get(i);
            if (!after) {
                after = num(x, "order_id") == last;
                continue;
            }
            if (!key.isEmpty() && !str(x, "article_title").contains(key) && !str(x, "author_name").contains(key))
                continue;
            if (rows.size() >= size)
                break;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "order_id", "article_num", "author_name", "tutor", "article_title",
                    "article_details", "article_img"})
                o.add(k, x.get(k));
            o.addProperty("rank_no", i + 1);
            o.addProperty("author_img", "");
            o.addProperty("vote_num", count(r.store, "contest_votes", "id", num(x, "id"), v -> true));
            o.addProperty("recommend_type", num(x, "recommend"));
            rows.add(o);
        }
        return list(rows);
    }

    static Object contestArticle(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject x = r.store.find("contest_entries", "id", r.number("id", 0));
        if (x == null || num(x, "statues") != 1)
            return res(0, "作品不存在");
        JsonObject o = res(1, "");
        for (String k : new String[]{"author_name", "article_num", "tutor", "school_name", "grade_class",
                "article_title", "article_subtitle", "article_details", "article_img"})
            o.addProperty(k, str(x, k));
        o.addProperty("author_img", "");
        o.addProperty("show_article_subtitle", str(x, "article_subtitle").isEmpty() ? 0 : 1);
        o.addProperty("recommend_type", num(x, "recommend"));
        int votes = count(r.store, "contest_votes", "id", num(x, "id"), v -> true);
        int rank = 1;
        for (JsonElement e : r.store.table("contest_entries"))
            if (num(e.getAsJsonObject(), "megagame_id") == num(x, "megagame_id") && num(e.getAsJsonObject(), "statues") == 1
                    && count(r.store, "contest_votes", "id", num(e.getAsJsonObject(), "id"), v -> true) > votes)
                rank++;
        o.addProperty("rank_no", rank);
        o.addProperty("vote_num", votes);
        o.addProperty("vote_status", count(r.store, "contest_votes", "id", num(x, "id"), v -> num(v, "uid") == uid) > 0 ? 0 : 1);
        o.addProperty("share_url", "");
        o.addProperty("share_title", str(x, "article_title"));
        o.addProperty("share_content", str(x, "author_name"));
        return o;
    }

    /** One vote a user and entry: res 1, or 0 with why. */
    static Object contestVote(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject x = r.store.find("contest_entries", "id", r.number("id", 0));
        if (x == null || num(x, "statues") != 1)
            return res(0, "作品不存在");
        if (count(r.store, "contest_votes", "id", num(x, "id"), v -> num(v, "uid") == uid) > 0)
            return res(0, "您已经投过票了");
        JsonObject v = new JsonObject();
        v.addProperty("id", num(x, "id"));
        v.addProperty("uid", uid);
        r.store.table("contest_votes").add(v);
        return res(1, "投票成功");
    }

    /** A shared entry: its share count goes up. */
    static Object contestShared(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonObject x = r.store.find("contest_entries", "id", r.number("id", 0));
        if (x == null)
            return res(0, "作品不存在");
        x.addProperty("share_count", num(x, "share_count") + 1);
        return res(1, "");
    }

    // ---- meetings ----

    static final String MEETING_CODE = "ScMtAtdc";
    static final String[] MEETING_STATUS = {"待签到", "签到中", "签到结束", "已取消"};

    /** 0 before the start, 1 during, 2 after the end, 3 cancelled; times "yyyy-MM-dd HH:mm" compare as text. */
    static int meetingStatus(JsonObject m) {
        if (num(m, "cancelled") == 1)
            return 3;
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        return now.compareTo(str(m, "start_time")) < 0 ? 0 : now.compareTo(str(m, "end_time")) <= 0 ? 1 : 2;
    }

    static JsonObject signOf(Store s, long meeting, long uid) {
        for (JsonElement e : s.table("oa_meeting_signs")) {
            JsonObject g = e.getAsJsonObject();
            if (num(g, "meeting_id") == meeting && num(g, "uid") == uid)
                return g;
        }
        return null;
    }

    static List<Long> attendees(JsonObject m) {
        List<Long> out = new ArrayList<>();
        for (JsonElement e : m.getAsJsonArray("attendees"))
            out.add(e.getAsLong());
        return out;
    }

    static int signed(Store s, JsonObject m) {
        int n = 0;
        for (long u : attendees(m))
            if (signOf(s, num(m, "id"), u) != null && num(signOf(s, num(m, "id"), u), "signed") == 1)
                n++;
        return n;
    }

    /** Whether the user may start meetings (school staff): show_module_status 1, else 0. */
    static Object meetingRight(StubServer.Request r) throws StubServer.Refusal {
        JsonObject o = res(1, "");
        o.addProperty("show_module_status", isStaff(r.user()) ? 1 : 0);
        return o;
    }

    /**
     * A staff member starts a meeting (name, place, times, attendee_uid joined by commas when chosen,
     * otherwise every staff member): res the new id.
     */
    static Object meetingAdd(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        if (!isStaff(user))
            return res(0, "没有权限");
        if (r.text("meeting_name").trim().isEmpty() || r.text("start_time").isEmpty() || r.text("end_time").isEmpty())
            return res(0, "请填写会议名称和时间");
        if (r.text("end_time").compareTo(r.text("start_time")) <= 0)
            return res(0, "结束时间须晚于开始时间");
        JsonArray people = new JsonArray();
        if (r.number("status_booking", 0) == 1) {
            for (String u : r.text("attendee_uid").split(","))
                if (u.trim().matches("\\d+") && r.store.user(Long.parseLong(u.trim())) != null
                        && !people.contains(new JsonPrimitive(Long.parseLong(u.trim()))))
                    people.add(Long.parseLong(u.trim()));
        } else
            for (JsonElement e : r.store.table("users"))
                if (isStaff(e.getAsJsonObject()))
                    people.add(num(e.getAsJsonObject(), "uid"));
        if (people.size() == 0)
            return res(0, "请选择参会人员");
        long id = r.store.nextId("oa_meetings", "id");
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("order_id", id);
        m.addProperty("creator", user.get("uid").getAsLong());
        m.addProperty("meeting_name", r.text("meeting_name").trim());
        m.addProperty("addr", r.text("addr"));
        m.addProperty("start_time", r.text("start_time"));
        m.addProperty("end_time", r.text("end_time"));
        m.addProperty("status_booking", r.number("status_booking", 0));
        m.addProperty("status_sign", r.number("status_sign", 0));
        m.add("attendees", people);
        r.store.table("oa_meetings").add(m);
        JsonObject o = res(id, "创建成功");
        o.addProperty("reson", "创建成功");
        return o;
    }

    /** The meetings I started or attend, by status (99 all, 0 not begun, 1 signing, 2 ended). */
    static Object meetingList(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        long filter = r.number("select_type", 99);
        JsonArray rows = new JsonArray();
        for (JsonElement e : page(r.store.table("oa_meetings"), m -> (num(m, "creator") == uid || attendees(m).contains(uid))
                        && (filter == 99 || meetingStatus(m) == filter),
                r.number("last_order_id", 0), r.number("page_size", 20))) {
            JsonObject m = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "order_id", "meeting_name", "addr", "start_time", "end_time"})
                o.add(k, m.get(k));
            o.addProperty("sign_num", String.valueOf(signed(r.store, m)));
            o.addProperty("meeting_num", String.valueOf(attendees(m).size()));
            o.addProperty("status", meetingStatus(m));
            o.addProperty("status_mes", MEETING_STATUS[meetingStatus(m)]);
            rows.add(o);
        }
        return list(rows);
    }

    static JsonObject meetingFor(StubServer.Request r, long uid) {
        JsonObject m = r.store.find("oa_meetings", "id", r.number("id", 0));
        return m != null && (num(m, "creator") == uid || attendees(m).contains(uid)) ? m : null;
    }

    static Object meetingDetail(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject m = meetingFor(r, uid);
        if (m == null)
            return res(0, "会议不存在");
        boolean creator = num(m, "creator") == uid;
        JsonObject o = res(1, "");
        for (String k : new String[]{"id", "meeting_name", "addr", "start_time", "end_time", "status_booking", "status_sign"})
            o.add(k, m.get(k));
        o.addProperty("status_mes", MEETING_STATUS[meetingStatus(m)]);
        o.addProperty("show_operater_mes", creator && meetingStatus(m) != 3 ? 1 : 0);
        o.addProperty("show_sign_detail", creator ? 1 : 0);
        o.addProperty("show_cancel_mes", creator && meetingStatus(m) < 2 ? 1 : 0);
        return o;
    }

    /** select_type 1: the meeting's sign-in QR text; 0: the creator cancels it. */
    static Object meetingOperate(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject m = meetingFor(r, uid);
        if (m == null || num(m, "creator") != uid)
            return res(0, "没有权限");
        if (r.number("select_type", 0) == 1) {
            if (meetingStatus(m) == 3)
                return res(0, "会议已取消");
            JsonObject o = res(1, "");
            o.addProperty("QR_code_info", MEETING_CODE + num(m, "id"));
            return o;
        }
        if (meetingStatus(m) >= 2)
            return res(0, "会议已结束");
        m.addProperty("cancelled", 1);
        return res(1, "已取消");
    }

    /**
     * Signs in with a scanned code: res 1 with sign_status 1 signed (sign_time), 2 not an attendee, 3 not in
     * the sign-in time, 4 already signed; res 0 with why for a code that names no meeting.
     */
    static Object meetingSign(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        String code = r.text("QR_code_info");
        JsonObject m = code.startsWith(MEETING_CODE) && code.substring(MEETING_CODE.length()).matches("\\d+")
                ? r.store.find("oa_meetings", "id", Long.parseLong(code.substring(MEETING_CODE.length()))) : null;
        if (m == null || meetingStatus(m) == 3)
            return res(0, "会议不存在或已取消");
        JsonObject o = res(1, "");
        JsonObject sign = signOf(r.store, num(m, "id"), uid);
        int status = !attendees(m).contains(uid) ? 2 : meetingStatus(m) != 1 ? 3
                : sign != null && num(sign, "signed") == 1 ? 4 : 1;
        if (status == 1) {
            if (sign == null) {
                sign = new JsonObject();
                sign.addProperty("meeting_id", num(m, "id"));
                sign.addProperty("uid", uid);
                r.store.table("oa_meeting_signs").add(sign);
            }
            sign.addProperty("signed", 1);
            sign.addProperty("sign_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            sign.addProperty("order_id", r.store.nextId("oa_meeting_signs", "order_id"));
        }
        o.addProperty("sign_status", status);
        o.addProperty("sign_time", status == 1 ? str(sign, "sign_time") : "");
        o.addProperty("show_mes", new String[]{"", "签到成功", "您不是参会人员", "不在签到时间内", "您已签到"}[status]);
        return o;
    }

    /** The creator's sign-in roster of a meeting: select_type 99 all, 0 not signed, 1 signed. */
    static Object meetingSignList(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject m = meetingFor(r, uid);
        if (m == null || num(m, "creator") != uid)
            return res(0, "没有权限");
        long filter = r.number("select_type", 99);
        JsonArray all = new JsonArray();
        List<Long> people = attendees(m);
        for (int i = 0; i < people.size(); i++) {
            long u = people.get(i);
            JsonObject sign = signOf(r.store, num(m, "id"), u);
            boolean done = sign != null && num(sign, "signed") == 1;
            if (filter != 99 && (filter == 1) != done)
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", num(m, "id"));
            o.addProperty("order_id", people.size() - i);
            o.addProperty("uid", u);
            o.addProperty("img", "");
            o.addProperty("img_thumbnail", "");
            o.addProperty("attendee_name", name(r.store.user(u)));
            o.addProperty("booking_status", num(m, "status_booking") == 1 ? "指定参会" : "全员参会");
            o.addProperty("status", done ? 1 : 0);
            o.addProperty("status_mes", done ? "已签到" : "未签到");
            o.addProperty("sign_time", done ? str(sign, "sign_time") : "");
            boolean remarked = sign != null && !str(sign, "remark_mes").isEmpty();
            o.addProperty("remark_status", remarked ? 1 : 0);
            o.addProperty("remark_status_mes", remarked ? str(sign, "remark_mes") : "");
            all.add(o);
        }
        JsonArray rows = page(all, x -> true, r.number("last_order_id", 0), r.number("page_size", 20));
        JsonObject o = list(rows);
        o.addProperty("sign_num", signed(r.store, m));
        o.addProperty("meeting_num", String.valueOf(people.size()));
        return o;
    }

    static Object mySigns(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonArray rows = new JsonArray();
        for (JsonElement e : page(r.store.table("oa_meeting_signs"), g -> num(g, "uid") == uid && num(g, "signed") == 1,
                r.number("last_order_id", 0), r.number("page_size", 20))) {
            JsonObject g = e.getAsJsonObject();
            JsonObject m = r.store.find("oa_meetings", "id", num(g, "meeting_id"));
            JsonObject o = new JsonObject();
            o.addProperty("id", num(g, "meeting_id"));
            o.addProperty("order_id", num(g, "order_id"));
            o.addProperty("meeting_name", str(m, "meeting_name"));
            o.addProperty("create_name", name(r.store.user(num(m, "creator"))));
            o.addProperty("sign_time", str(g, "sign_time"));
            rows.add(o);
        }
        return list(rows);
    }

    /** The creator's remark on an attendee (uid) of a meeting (id). */
    static Object meetingRemarkDetail(StubServer.Request r) throws StubServer.Refusal {
        long me = uid(r);
        JsonObject m = meetingFor(r, me);
        if (m == null || num(m, "creator") != me)
            return res(0, "没有权限");
        JsonObject sign = signOf(r.store, num(m, "id"), r.number("uid", 0));
        JsonObject o = res(1, "");
        o.addProperty("remark_status", sign != null && !str(sign, "remark_mes").isEmpty() ? 1 : 0);
        o.addProperty("remark_mes", str(sign, "remark_mes"));
        return o;
    }

    static Object meetingRemark(StubServer.Request r) throws StubServer.Refusal {
        long me = uid(r);
        JsonObject m = meetingFor(r, me);
        long who = r.number("uid", 0);
        if (m == null || num(m, "creator") != me || !attendees(m).contains(who))
            return res(0, "没有权限");
        JsonObject sign = signOf(r.store, num(m, "id"), who);
        if (sign == null) {
            sign = new JsonObject();
            sign.addProperty("meeting_id", num(m, "id"));
            sign.addProperty("uid", who);
            sign.addProperty("signed", 0);
            r.store.table("oa_meeting_signs").add(sign);
        }
        sign.addProperty("remark_mes", r.text("remark_mes").trim());
        return res(1, "保存成功");
    }

    // ---- career, multiple-intelligence and study-ability tests ----

    /** The questions of a test (eval_type 1 career, 2 multiple intelligence, 3 study ability), seed "evaluate_tests". */
    static Object testQuestions(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonArray out = new JsonArray();
        for (JsonElement e : r.store.table("evaluate_tests"))
            if (num(e.getAsJsonObject(), "eval_type") == r.number("eval_type", 1)) {
                JsonObject q = e.getAsJsonObject().deepCopy();
                q.remove("dims");
                q.remove("dim");
                out.add(q);
            }
        return list(out);
    }

    static JsonObject testDim(Store s, long type, String dim) {
        for (JsonElement e : s.table("evaluate_test_dims")) {
            JsonObject d = e.getAsJsonObject();
            if (num(d, "eval_type") == type && str(d, "dim").equals(dim))
                return d;
        }
        return null;
    }

    /** The report of a test as a page the app opens: each dimension's score, the strongest first. */
    static String testPage(Store s, JsonObject report) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>测评报告</h3><p>")
                .append(str(report, "time")).append("</p>");
        List<String> dims = new ArrayList<>(report.getAsJsonObject("scores").keySet());
        dims.sort((a, b) -> Long.compare(num(report.getAsJsonObject("scores"), b), num(report.getAsJsonObject("scores"), a)));
        for (String dim : dims) {
            JsonObject d = testDim(s, num(report, "eval_type"), dim);
            html.append("<h4>").append(d == null ? dim : str(d, "name")).append("：")
                    .append(num(report.getAsJsonObject("scores"), dim)).append("</h4><p>").append(str(d, "text")).append("</p>");
        }
        try {
            return "data:text/html;charset=utf-8," + java.net.URLEncoder.encode(html.append("</body></html>").toString(), "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Scores the answers (answers [{id, num, answer a-d}], the option A-D) by each option's dimension: res the new report id. */
    static Object testAnswers(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        long type = r.number("eval_type", 1);
        JsonElement answers = r.context.get("answers");
        JsonObject scores = new JsonObject();
        int answered = 0, total = 0;
        for (JsonElement e : r.store.table("evaluate_tests")) {
            JsonObject q = e.getAsJsonObject();
            if (num(q, "eval_type") != type)
                continue;
            total++;
            for (JsonElement a : answers != null && answers.isJsonArray() ? answers.getAsJsonArray() : new JsonArray()) {
                JsonObject ans = a.getAsJsonObject();
                String choice = str(ans, "answer").toUpperCase(java.util.Locale.ROOT);
                if (num(ans, "id") != num(q, "id") || choice.isEmpty() || !q.getAsJsonObject("dims").has(choice))
                    continue;
                answered++;
                JsonElement dim = q.getAsJsonObject("dims").get(choice);
                // study ability: a dimension per question, the option gives its points (A 4 .. D 1)
                String key = dim.isJsonPrimitive() && dim.getAsJsonPrimitive().isNumber() ? str(q, "dim") : dim.getAsString();
                long points = dim.isJsonPrimitive() && dim.getAsJsonPrimitive().isNumber() ? dim.getAsLong() : 1;
                scores.addProperty(key, num(scores, key) + points);
            }
        }
        if (total == 0 || answered < total)
            return res(0, "请答完全部题目");
        JsonObject report = new JsonObject();
        long id = r.store.nextId("evaluate_test_reports", "id");
        report.addProperty("id", id);
        report.addProperty("order_id", id);
        report.addProperty("uid", uid);
        report.addProperty("eval_type", type);
        report.addProperty("time", now());
        report.add("scores", scores);
        r.store.table("evaluate_test_reports").add(report);
        JsonObject o = res(id, "提交成功");
        o.addProperty("request", type == 3 ? "" : testPage(r.store, report));
        return o;
    }

    static Object testReports(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        long type = r.number("eval_type", 1);
        JsonArray rows = new JsonArray();
        for (JsonElement e : page(r.store.table("evaluate_test_reports"), t -> num(t, "uid") == uid && num(t, "eval_type") == type, 0, 1000)) {
            JsonObject t = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("id", num(t, "id"));
            o.addProperty("time", str(t, "time"));
            o.addProperty("request", type == 3 ? "" : testPage(r.store, t));
            rows.add(o);
        }
        return list(rows);
    }

    /** A study-ability report: for each part, its level by the points against the most possible, and advice. */
    static Object testStudyResult(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject t = r.store.find("evaluate_test_reports", "id", r.number("id", 0));
        if (t == null || num(t, "uid") != uid)
            return res(0, "报告不存在");
        JsonObject o = res(1, "");
        for (String dim : new String[]{"learn_way", "learn_habit", "learn_keep", "learn_mem"}) {
            int questions = 0;
            for (JsonElement e : r.store.table("evaluate_tests"))
                if (num(e.getAsJsonObject(), "eval_type") == 3 && str(e.getAsJsonObject(), "dim").equals(dim))
                    questions++;
            double ratio = questions == 0 ? 0 : num(t.getAsJsonObject("scores"), dim) / (4.0 * questions);
            JsonObject d = testDim(r.store, 3, dim);
            o.addProperty(dim, (ratio >= 0.75 ? "优秀。" : ratio >= 0.5 ? "良好。" : "有待提高。") + str(d, "text"));
        }
        return o;
    }

    // ---- attendance evaluation ----

    /**
     * A student's attendance over a date range (begin, end; default the last 30 days), counted from the
     * attendance area's records ("attendance_records": 1 daily, 2 dormitory; "attendance_lesson_records" of
     * "attendance_lessons" by subject), results 1 late, 2 early, 3 leave, 4 absent. A teacher may choose any
     * student of his classes (stu_list); a parent or student gets his own child.
     */
    static Object attendanceAppraise(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        boolean teacher = isStaff(user);
        List<Long> mine = ownChildren(user);
        long stu = r.number("stu_uid", 0);
        if (stu == 0 || !teacher && !mine.contains(stu))
            stu = mine.isEmpty() ? 0 : mine.get(0);
        JsonObject student = r.store.user(stu);
        String end = r.text("end").isEmpty() ? new SimpleDateFormat("yyyy-MM-dd").format(new Date()) : r.text("end");
        String begin = r.text("begin").isEmpty()
                ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 30L * 86400000)) : r.text("begin");
        Predicate<String> inRange = d -> d.length() >= 10 && d.substring(0, 10).compareTo(begin) >= 0 && d.substring(0, 10).compareTo(end) <= 0;
        int[][] counts = new int[3][5];
        for (JsonElement e : r.store.table("attendance_records")) {
            JsonObject rec = e.getAsJsonObject();
            int type = (int) num(rec, "attendance_type"), result = (int) num(rec, "attendance_result");
            if (num(rec, "uid") == stu && (type == 1 || type == 2) && result >= 0 && result < 5 && inRange.test(str(rec, "date")))
                counts[type][result]++;
        }
        JsonObject o = res(1, "");
        o.addProperty("stu_uid", stu);
        o.addProperty("stu_name", name(student));
        o.addProperty("begin", begin);
        o.addProperty("end", end);
        o.addProperty("daily_late", counts[1][1]);
        o.addProperty("daily_early", counts[1][2]);
        o.addProperty("daily_leave", counts[1][3]);
        o.addProperty("room_late", counts[2][1]);
        o.addProperty("room_early", counts[2][2]);
        o.addProperty("room_leave", counts[2][3]);
        JsonArray courses = new JsonArray();
        for (JsonElement se : r.store.table("attendance_subjects")) {
            JsonObject subject = se.getAsJsonObject();
            int all = 0, done = 0, late = 0, leave = 0;
            for (JsonElement le : r.store.table("attendance_lesson_records")) {
                JsonObject rec = le.getAsJsonObject();
                JsonObject lesson = r.store.find("attendance_lessons", "id", num(rec, "lesson_id"));
                if (num(rec, "uid") != stu || lesson == null || num(lesson, "subject_id") != num(subject, "id")
                        || !inRange.test(str(lesson, "date")))
                    continue;
                all++;
                long result = num(rec, "att_result");
                done += result == 0 || result == 1 ? 1 : 0;
                late += result == 1 ? 1 : 0;
                leave += result == 3 ? 1 : 0;
            }
            if (all == 0)
                continue;
            JsonObject c = new JsonObject();
            c.addProperty("name", str(subject, "name"));
            c.addProperty("course_type", "");
            c.addProperty("course_enum", num(subject, "id"));
            c.addProperty("have_done", done);
            c.addProperty("all", all);
            c.addProperty("late", late);
            c.addProperty("leave", leave);
            courses.add(c);
        }
        o.add("course_list", courses);
        JsonArray students = new JsonArray();
        long classId = classOf(r.store, stu);
        for (JsonObject u : studentsOf(r.store, classId))
            if (teacher || mine.contains(num(u, "uid"))) {
                JsonObject p = new JsonObject();
                p.addProperty("stu_uid", num(u, "uid"));
                p.addProperty("stu_name", name(u));
                p.addProperty("img", "");
                p.addProperty("img_thumbnail", "");
                students.add(p);
            }
        o.add("stu_list", students);
        return o;
    }

    // ---- college and major libraries, score lines (seed "evaluate_colleges", "evaluate_majors", ...) ----

    /** The records in order_id order after last_order_id, at most page_size of them. */
    static JsonArray pageUp(JsonArray table, Predicate<JsonObject> match, long lastOrderId, long pageSize) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : table)
            if (match.test(e.getAsJsonObject()) && num(e.getAsJsonObject(), "order_id") > lastOrderId)
                all.add(e.getAsJsonObject());
        all.sort((a, b) -> Long.compare(num(a, "order_id"), num(b, "order_id")));
        JsonArray out = new JsonArray();
        for (JsonObject o : all)
            if (out.size() < (pageSize <= 0 ? 20 : pageSize))
                out.add(o);
        return out;
    }

    static String nameIn(Store s, String table, long id) {
        JsonObject o = s.find(table, "id", id);
        return o == null ? "" : str(o, "name");
    }

    static JsonArray collegeAttributes(Store s, JsonObject college) {
        JsonArray out = new JsonArray();
        if (college.has("attribute_ids"))
            for (JsonElement e : college.getAsJsonArray("attribute_ids")) {
                JsonObject a = s.find("evaluate_college_attributes", "id", e.getAsLong());
                if (a != null)
                    out.add(a.deepCopy());
            }
        return out;
    }

    static boolean hasAttribute(JsonObject college, long attribute) {
        if (attribute == 0)
            return true;
        if (college.has("attribute_ids"))
            for (JsonElement e : college.getAsJsonArray("attribute_ids"))
                if (e.getAsLong() == attribute)
                    return true;
        return false;
    }

    static Object collegeFilters(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonObject o = res(1, "");
        String[][] parts = {{"area", "evaluate_college_areas"}, {"type", "evaluate_college_types"},
                {"level", "evaluate_college_levels"}, {"attribute", "evaluate_college_attributes"}};
        for (String[] part : parts) {
            long id = r.number(part[0] + "_id", 0);
            o.addProperty(part[0] + "_id", id);
            o.addProperty(part[0] + "_name", id == 0 ? "全部" : nameIn(r.store, part[1], id));
            JsonArray list = new JsonArray();
            JsonObject all = new JsonObject();
            all.addProperty("id", 0);
            all.addProperty("name", "全部");
            list.add(all);
            for (JsonElement e : r.store.table(part[1])) {
                JsonObject item = new JsonObject();
                item.addProperty("id", num(e.getAsJsonObject(), "id"));
                item.addProperty("name", str(e.getAsJsonObject(), "name"));
                list.add(item);
            }
            o.add(part[0], list);
        }
        return o;
    }

    static JsonObject collegeRow(Store s, JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", num(c, "id"));
        o.addProperty("name", str(c, "name"));
        o.addProperty("order_id", num(c, "order_id"));
        o.addProperty("rank", num(c, "order_id"));
        o.addProperty("img", str(c, "img"));
        o.addProperty("type_name", nameIn(s, "evaluate_college_types", num(c, "type_id")));
        o.addProperty("level_name", nameIn(s, "evaluate_college_levels", num(c, "level_id")));
        o.add("ats", collegeAttributes(s, c));
        return o;
    }

    /** The colleges that fit the chosen area, type, level and attribute (0 = any), by rank. */
    static Object colleges(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        long area = r.number("area_id", 0), type = r.number("type_id", 0), level = r.number("level_id", 0),
                attribute = r.number("attribute_id", 0);
        JsonArray rows = new JsonArray();
        for (JsonElement e : pageUp(r.store.table("evaluate_colleges"), c -> (area == 0 || num(c, "area_id") == area)
                        && (type == 0 || num(c, "type_id") == type) && (level == 0 || num(c, "level_id") == level)
                        && hasAttribute(c, attribute), r.number("last_order_id", 0), r.number("page_size", 20)))
            rows.add(collegeRow(r.store, e.getAsJsonObject()));
        return list(rows);
    }

    /** The major classes with the majors in them that a college (or, with null, the library) offers. */
    static JsonArray majorTree(Store s, JsonObject college) {
        JsonArray out = new JsonArray();
        for (JsonElement pe : s.table("evaluate_major_classes")) {
            JsonObject p = pe.getAsJsonObject();
            JsonArray children = new JsonArray();
            if (college == null)
                children = p.getAsJsonArray("major_s").deepCopy();
            else
                for (JsonElement me : s.table("evaluate_majors")) {
                    JsonObject m = me.getAsJsonObject();
                    if (num(m, "major_p_id") == num(p, "id") && college.getAsJsonArray("majors").contains(m.get("id"))) {
                        JsonObject item = new JsonObject();
                        item.addProperty("id", num(m, "id"));
                        item.addProperty("name", str(m, "name"));
                        children.add(item);
                    }
                }
            if (children.size() == 0)
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", num(p, "id"));
            o.addProperty("name", str(p, "name"));
            o.add("major_s", children);
            out.add(o);
        }
        return out;
    }

    static Object collegeDetail(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonObject c = r.store.find("evaluate_colleges", "id", r.number("id", 0));
        if (c == null)
            return res(0, "院校不存在");
        JsonObject o = res(1, "");
        o.addProperty("strength", str(c, "strength"));
        o.addProperty("situation", str(c, "situation"));
        o.addProperty("location", str(c, "location"));
        o.add("major", majorTree(r.store, c));
        return o;
    }

    static Object majorFilters(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonObject o = res(1, "");
        long p = r.number("major_p_id", 0), sub = r.number("major_s_id", 0), level = r.number("level_id", 0);
        o.addProperty("major_p_id", p);
        o.addProperty("major_s_id", sub);
        String name = "全部";
        for (JsonElement pe : r.store.table("evaluate_major_classes"))
            if (num(pe.getAsJsonObject(), "id") == p) {
                name = str(pe.getAsJsonObject(), "name");
                for (JsonElement se : pe.getAsJsonObject().getAsJsonArray("major_s"))
                    if (num(se.getAsJsonObject(), "id") == sub)
                        name = str(se.getAsJsonObject(), "name");
            }
        o.addProperty("major_name", name);
        o.addProperty("level_id", level);
        o.addProperty("level_name", level == 0 ? "全部" : nameIn(r.store, "evaluate_major_levels", level));
        o.add("major", majorTree(r.store, null));
        o.add("level", r.store.table("evaluate_major_levels").deepCopy());
        return o;
    }

    static Object majors(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        long p = r.number("major_p_id", 0), sub = r.number("major_s_id", 0), level = r.number("level_id", 0);
        JsonArray rows = new JsonArray();
        for (JsonElement e : pageUp(r.store.table("evaluate_majors"), m -> (p == 0 || num(m, "major_p_id") == p)
                        && (sub == 0 || num(m, "major_s_id") == sub) && (level == 0 || num(m, "level_id") == level),
                r.number("last_order_id", 0), r.number("page_size", 20))) {
            JsonObject m = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("id", num(m, "id"));
            o.addProperty("name", str(m, "name"));
            o.addProperty("order_id", num(m, "order_id"));
            rows.add(o);
        }
        return list(rows);
    }

    /** A major: its introduction (h5) and a page of the colleges that offer it (request). */
    static Object majorDetail(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        JsonObject m = r.store.find("evaluate_majors", "id", r.number("major_id", 0));
        if (m == null)
            return res(0, "专业不存在");
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>开设院校</h3><ul>");
        for (JsonElement e : r.store.table("evaluate_colleges"))
            if (e.getAsJsonObject().getAsJsonArray("majors").contains(m.get("id")))
                html.append("<li>").append(str(e.getAsJsonObject(), "name")).append("</li>");
        JsonObject o = res(1, "");
        o.addProperty("h5", str(m, "h5"));
        try {
            o.addProperty("request", "data:text/html;charset=utf-8,"
                    + java.net.URLEncoder.encode(html.append("</ul></body></html>").toString(), "UTF-8").replace("+", "%20"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    static Object majorColleges(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        long major = r.number("major_id", 0), college = r.number("school_lib_id", 0);
        JsonArray rows = new JsonArray();
        for (JsonElement e : pageUp(r.store.table("evaluate_colleges"), c -> (college == 0 || num(c, "id") == college)
                        && (major == 0 || c.getAsJsonArray("majors").contains(new JsonPrimitive(major))),
                r.number("last_order_id", 0), r.number("page_size", 20)))
            rows.add(collegeRow(r.store, e.getAsJsonObject()));
        return list(rows);
    }

    static Object searchColleges(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        String key = r.text("txt").trim();
        JsonArray rows = new JsonArray();
        for (JsonElement e : pageUp(r.store.table("evaluate_colleges"), c -> !key.isEmpty() && str(c, "name").contains(key),
                r.number("last_order_id", 0), r.number("page_size", 20))) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("id", num(c, "id"));
            o.addProperty("name", str(c, "name"));
            o.addProperty("img", str(c, "img"));
            o.addProperty("order_id", num(c, "order_id"));
            rows.add(o);
        }
        return list(rows);
    }

    /** Score lines (a college's with its id, else the batch lines) for a province and subject type, newest year first. */
    static JsonObject lines(StubServer.Request r, String table, long college) {
        long province = r.number("province_id", 0), type = r.number("type_id", 0);
        if (province == 0 && r.store.table("evaluate_provinces").size() > 0)
            province = num(r.store.table("evaluate_provinces").get(0).getAsJsonObject(), "id");
        if (type == 0 && r.store.table("evaluate_subject_types").size() > 0)
            type = num(r.store.table("evaluate_subject_types").get(0).getAsJsonObject(), "id");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : r.store.table(table)) {
            JsonObject l = e.getAsJsonObject();
            if (num(l, "province_id") == province && num(l, "type_id") == type && (college == 0 || num(l, "college_id") == college))
                rows.add(l);
        }
        rows.sort((a, b) -> str(b, "year").compareTo(str(a, "year")));
        JsonArray list = new JsonArray();
        for (JsonObject l : rows) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"year", "avg_point", "avg_position", "type", "level"})
                o.addProperty(k, str(l, k));
            list.add(o);
        }
        JsonObject o = list(list);
        o.addProperty("province_id", province);
        o.addProperty("province_name", nameIn(r.store, "evaluate_provinces", province));
        o.add("province", r.store.table("evaluate_provinces").deepCopy());
        o.addProperty("type_id", type);
        o.addProperty("type_name", nameIn(r.store, "evaluate_subject_types", type));
        o.add("type", r.store.table("evaluate_subject_types").deepCopy());
        return o;
    }

    static Object pointLines(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        return lines(r, "evaluate_point_lines", r.number("id", 0));
    }

    static Object batchLines(StubServer.Request r) throws StubServer.Refusal {
        r.user();
        return lines(r, "evaluate_batch_lines", 0);
    }
}
