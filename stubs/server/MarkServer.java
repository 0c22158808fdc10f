/*
 * Stand-in for the marking server (settings mark.server and mark.web), which can't be had here: a small HTTP
 * server on 127.0.0.1 that answers the form posts of net.InternetService and plugin_mark.utils.MarkNetWorkUtils
 * (POST mark.server + name, JSON {error_code, reason, result}) from the school stand-in's Store: the papers to
 * mark, their questions and the students' answer sheets of stubs/server/seed_mark.json, with the classes'
 * students of seed.json, changed by the marks the app commits; the scanned sheets are one plain placeholder
 * picture, served under /pic/ for each sheet of a paper. Its web pages (mark.web, the exam centre) are an
 * outside site and are not served. StubServer.start starts it; it keeps one port for the JVM, because the app
 * reads the settings once.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class MarkServer {
    /** The error_code of an expired or unknown marking login, as the app reads it. */
    static final int LOGIN_EXPIRED = 10001;
    static final int REFUSED = 1;
    /** The error_code of a sheet already flagged as a problem paper. */
    static final int ALREADY_ISSUE = 10006;

    private static HttpServer http;
    private static Store store;

    private MarkServer() {
    }

    /** Answers from {@code school} from now on; starts the server once and points the settings at it. */
    static synchronized void serve(Store school) throws IOException {
        store = school;
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/api/", MarkServer::exchange);
            http.createContext("/pic/", MarkServer::picture);
            http.start();
        }
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        System.setProperty("mark.server", base + "/api/");
        System.setProperty("mark.web", base + "/web/");
    }

    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String reason) {
            super(reason);
            this.code = code;
        }
    }

    private static void exchange(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        JsonObject reply = new JsonObject();
        int status = 200;
        Store s = store;
        try {
            JsonElement data;
            synchronized (s) {
                data = answer(s, name, form);
            }
            if (data == null) {
                status = 404;
            } else {
                reply.addProperty("error_code", 0);
                reply.addProperty("reason", "");
                reply.add("result", data);
            }
        } catch (Refusal refusal) {
            reply.addProperty("error_code", refusal.code);
            reply.addProperty("reason", refusal.getMessage());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A plain light sheet that stands for every scanned answer sheet. */
    private static final byte[] SHEET_PICTURE = MediaHandlers.plainPicture(600, 360, 0xF7F7F2, "png");

    /** The picture of a sheet of a paper (the addresses of picUrl); 404 where no paper has that exam_subject_id. */
    private static void picture(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        boolean known;
        Store s = store;
        synchronized (s) {
            known = parts.length == 5 && parts[2].matches("\\d+")
                    && s.find("mark_papers", "exam_subject_id", Long.parseLong(parts[2])) != null;
        }
        ex.getResponseHeaders().add("Content-Type", "image/png");
        ex.sendResponseHeaders(known ? 200 : 404, known ? SHEET_PICTURE.length : -1);
        try (OutputStream out = ex.getResponseBody()) {
            if (known)
                out.write(SHEET_PICTURE);
        }
    }

    /** The result of call {@code name}: an object, or {data: …} for the calls that read result.data; null if unknown. */
    private static JsonElement answer(Store s, String name, Map<String, String> f) throws Refusal {
        if (name.equals("login"))
            return data(login(s, f));
        JsonObject user = marker(s, f);
        switch (name) {
            case "getMarkPaperDetail":
                return paperDetail(s, user, paper(s, user, num(f, "subject_id")));
            case "getMarkDetailStudentList":
                return data(sheets(s, question(s, user, num(f, "exam_pager_pic_id"))));
            case "setCurrentMarkRecord":
                return setRecord(s, user, f);
            case "setSmallQuestion":
                return setSmallQuestion(s, user, f);
            case "setMarkScore":
                return setScore(s, user, f);
            case "setMarkGoodAnswer":
                sheet(s, user, f).addProperty("isgood", num(f, "isgood") == 1 ? 1 : 0);
                return new JsonObject();
            case "getIssueTypeList":
                return data(s.table("mark_issue_types"));
            case "setMarkIssueAnswer":
                return setIssue(s, user, f);
            case "getOriginalPicList":
                return data(originals(s, f, null));
            case "getOriginalAnswerList":
                return data(originals(s, f, f.get("question_no")));
            default:
                return null;
        }
    }

    private static JsonObject data(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("data", list);
        return o;
    }

    private static long num(Map<String, String> f, String key) {
        try {
            return (long) Double.parseDouble(f.getOrDefault(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsLong() : 0;
    }

    private static long schoolId(Store s) {
        return s.school().get("id").getAsLong();
    }

    /** An app user logs in with uid and school (no password): teachers and school staff of that school. */
    private static JsonArray login(Store s, Map<String, String> f) throws Refusal {
        JsonObject user = s.userByAccount(f.getOrDefault("user_account", ""));
        if (user == null || num(f, "school_id") != schoolId(s))
            throw new Refusal(REFUSED, "账号不存在");
        boolean staff = false;
        for (JsonElement i : user.getAsJsonArray("identities"))
            staff |= num(i.getAsJsonObject(), "user_type") == 0 || num(i.getAsJsonObject(), "user_type") == 4;
        if (!staff)
            throw new Refusal(REFUSED, "仅限老师登录阅卷系统");
        String key = UUID.randomUUID().toString().replace("-", "");
        JsonObject login = s.find("mark_logins", "uid", num(user, "uid"));
        if (login == null) {
            login = new JsonObject();
            login.addProperty("uid", num(user, "uid"));
            s.table("mark_logins").add(login);
        }
        login.addProperty("login_key", key);
        JsonObject info = new JsonObject();
        info.addProperty("uid", num(user, "uid"));
        info.addProperty("login_key", key);
        info.addProperty("real_name", user.get("real_name").getAsString());
        info.addProperty("img", "");
        info.addProperty("tel", user.get("tel").getAsString());
        info.addProperty("school_id", String.valueOf(schoolId(s)));
        info.addProperty("did_change", 0);
        JsonArray out = new JsonArray();
        out.add(info);
        return out;
    }

    /** The user of a call, by its uid and the key of the latest login. */
    private static JsonObject marker(Store s, Map<String, String> f) throws Refusal {
        JsonObject login = s.find("mark_logins", "uid", num(f, "uid"));
        if (login == null || !login.get("login_key").getAsString().equals(f.get("login_key")))
            throw new Refusal(LOGIN_EXPIRED, "登录已失效，请重新登录");
        return s.user(num(f, "uid"));
    }

    private static JsonObject paper(Store s, JsonObject user, long subjectId) throws Refusal {
        JsonObject paper = s.find("mark_papers", "exam_subject_id", subjectId);
        if (paper == null || !paper.getAsJsonArray("markers").contains(user.get("uid")))
            throw new Refusal(REFUSED, "没有这份试卷的阅卷任务");
        return paper;
    }

    /** The question {@code picId} of a paper the user marks, with its paper as "paper". */
    private static JsonObject[] question(Store s, JsonObject user, long picId) throws Refusal {
        for (JsonElement p : s.table("mark_papers"))
            for (JsonElement q : p.getAsJsonObject().getAsJsonArray("questions"))
                if (num(q.getAsJsonObject(), "exam_pager_pic_id") == picId) {
                    paper(s, user, num(p.getAsJsonObject(), "exam_subject_id"));
                    return new JsonObject[]{p.getAsJsonObject(), q.getAsJsonObject()};
                }
        throw new Refusal(REFUSED, "题目不存在");
    }

    /** The students of the paper's classes, in the order of their sheets. */
    private static List<JsonObject> students(Store s, JsonObject paper) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement c : paper.getAsJsonArray("class_ids"))
            out.addAll(AttendanceHandlers.students(s, c.getAsLong()));
        return out;
    }

    /** A student's sheet for a question; an unmarked one until marks are given. */
    private static JsonObject sheet(Store s, long picId, long student) {
        for (JsonElement e : s.table("mark_sheets")) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "exam_pager_pic_id") == picId && num(o, "student_uid") == student)
                return o;
        }
        JsonObject o = new JsonObject();
        o.addProperty("exam_pager_pic_id", picId);
        o.addProperty("student_uid", student);
        o.addProperty("status", 0);
        o.addProperty("score", 0);
        o.addProperty("isgood", 0);
        o.addProperty("issue_type_id", 0);
        o.addProperty("small_score_str", "");
        o.addProperty("mark_pic_addr", "");
        s.table("mark_sheets").add(o);
        return o;
    }

    /** The sheet named by the call's exam_pager_pic_id and student_uid, of a student of the paper. */
    private static JsonObject sheet(Store s, JsonObject user, Map<String, String> f) throws Refusal {
        JsonObject[] pq = question(s, user, num(f, "exam_pager_pic_id"));
        for (JsonObject st : students(s, pq[0]))
            if (num(st, "uid") == num(f, "student_uid"))
                return sheet(s, num(pq[1], "exam_pager_pic_id"), num(f, "student_uid"));
        throw new Refusal(REFUSED, "没有这名学生的答卷");
    }

    private static String picUrl(JsonObject paper, String part, long student) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/pic/" + num(paper, "exam_subject_id") + "/" + part + "/" + student + ".png";
    }

    private static JsonObject paperDetail(Store s, JsonObject user, JsonObject paper) {
        List<JsonObject> students = students(s, paper);
        JsonArray questions = new JsonArray();
        JsonObject firstOpen = null;
        for (JsonElement e : paper.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            long pic = num(q, "exam_pager_pic_id");
            int finished = 0;
            long current = students.isEmpty() ? 0 : num(students.get(0), "uid");
            boolean open = false;
            for (JsonObject st : students) {
                if (num(sheet(s, pic, num(st, "uid")), "status") != 0)
                    finished++;
                else if (!open) {
                    open = true;
                    current = num(st, "uid");
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("exam_pager_pic_id", pic);
            o.addProperty("question_no_start", num(q, "question_no_start"));
            o.addProperty("question_no_end", num(q, "question_no_end"));
            o.addProperty("finished_count", finished);
            o.addProperty("total_count", students.size());
            o.addProperty("status", finished == students.size() ? 2 : finished > 0 ? 1 : 0);
            o.addProperty("current_student_uid", current);
            o.addProperty("small_num_str", q.get("small_num_str").getAsString());
            questions.add(o);
            if (firstOpen == null && open)
                firstOpen = o;
        }
        // where the marker stopped, else the first sheet left to mark
        JsonObject record = null;
        for (JsonElement e : s.table("mark_records")) {
            JsonObject r = e.getAsJsonObject();
            if (num(r, "uid") == num(user, "uid") && num(r, "exam_subject_id") == num(paper, "exam_subject_id"))
                record = r;
        }
        JsonObject at = firstOpen != null ? firstOpen : questions.size() > 0 ? questions.get(0).getAsJsonObject() : null;
        JsonArray records = new JsonArray();
        if (record != null || at != null) {
            JsonObject r = new JsonObject();
            r.addProperty("exam_pager_pic_id", record != null ? num(record, "exam_pager_pic_id") : num(at, "exam_pager_pic_id"));
            r.addProperty("student_uid", record != null ? num(record, "student_uid") : num(at, "current_student_uid"));
            records.add(r);
        }
        JsonObject out = new JsonObject();
        out.add("data", questions);
        out.add("mark_record", records);
        return out;
    }

    private static JsonArray sheets(Store s, JsonObject[] pq) {
        JsonObject paper = pq[0], q = pq[1];
        long pic = num(q, "exam_pager_pic_id");
        String small = q.get("small_num_str").getAsString();
        List<Float> maxima = new ArrayList<>();
        if (small.isEmpty())
            maxima.add(q.get("max_score").getAsFloat());
        else
            for (String part : small.split(","))
                maxima.add(Float.parseFloat(part));
        JsonArray out = new JsonArray();
        int row = 0;
        for (JsonObject st : students(s, paper)) {
            JsonObject sheet = sheet(s, pic, num(st, "uid"));
            String[] smallScores = sheet.get("small_score_str").getAsString().split(",");
            JsonArray answers = new JsonArray();
            for (int i = 0; i < maxima.size(); i++) {
                JsonObject a = new JsonObject();
                a.addProperty("answer_pic", picUrl(paper, String.valueOf(pic), num(st, "uid")));
                a.addProperty("answer_path", "");
                a.addProperty("mark_pic_addr", sheet.get("mark_pic_addr").getAsString());
                a.addProperty("score", maxima.size() > 1 && smallScores.length == maxima.size()
                        ? Float.parseFloat(smallScores[i]) : sheet.get("score").getAsFloat());
                a.addProperty("max_score", maxima.get(i));
                answers.add(a);
            }
            JsonObject o = new JsonObject();
            o.addProperty("student_uid", num(st, "uid"));
            o.addProperty("student_name", st.get("real_name").getAsString());
            o.addProperty("row_index", row++);
            o.addProperty("status", num(sheet, "status"));
            o.addProperty("isgood", num(sheet, "isgood"));
            o.addProperty("score", sheet.get("score").getAsFloat());
            o.add("answer_list", answers);
            out.add(o);
        }
        return out;
    }

    private static JsonObject setRecord(Store s, JsonObject user, Map<String, String> f) throws Refusal {
        sheet(s, user, f);
        JsonObject record = null;
        for (JsonElement e : s.table("mark_records")) {
            JsonObject r = e.getAsJsonObject();
            if (num(r, "uid") == num(user, "uid") && num(r, "exam_subject_id") == num(f, "subject_id"))
                record = r;
        }
        if (record == null) {
            record = new JsonObject();
            record.addProperty("uid", num(user, "uid"));
            record.addProperty("exam_subject_id", num(f, "subject_id"));
            s.table("mark_records").add(record);
        }
        record.addProperty("exam_pager_pic_id", num(f, "exam_pager_pic_id"));
        record.addProperty("student_uid", num(f, "student_uid"));
        return new JsonObject();
    }

    /** Splits a question into small questions whose full marks add up to the question's; "" joins them again. */
    private static JsonObject setSmallQuestion(Store s, JsonObject user, Map<String, String> f) throws Refusal {
        JsonObject q = question(s, user, num(f, "exam_pager_pic_id"))[1];
        String small = f.getOrDefault("small_num_str", "");
        if (!small.isEmpty()) {
            float sum = 0;
            for (String part : small.split(",")) {
                float mark;
                try {
                    mark = Float.parseFloat(part);
                } catch (NumberFormatException e) {
                    mark = 0;
                }
                if (mark <= 0)
                    throw new Refusal(REFUSED, "小题分值须大于0");
                sum += mark;
            }
            if (sum != q.get("max_score").getAsFloat())
                throw new Refusal(REFUSED, "小题分值之和须等于本题满分" + q.get("max_score").getAsString() + "分");
        }
        q.addProperty("small_num_str", small);
        return new JsonObject();
    }

    /** Gives a sheet its score, within the question's full marks. */
    private static JsonObject setScore(Store s, JsonObject user, Map<String, String> f) throws Refusal {
        JsonObject q = question(s, user, num(f, "exam_pager_pic_id"))[1];
        JsonObject sheet = sheet(s, user, f);
        float score;
        try {
            score = Float.parseFloat(f.getOrDefault("score", ""));
        } catch (NumberFormatException e) {
            throw new Refusal(REFUSED, "请给出分数");
        }
        if (score < 0 || score > q.get("max_score").getAsFloat())
            throw new Refusal(REFUSED, "分数超出本题满分" + q.get("max_score").getAsString() + "分");
        sheet.addProperty("score", score);
        sheet.addProperty("small_score_str", f.getOrDefault("small_score_str", ""));
        sheet.addProperty("mark_pic_addr", f.getOrDefault("mark_pic_addr", ""));
        sheet.addProperty("status", 1);
        sheet.addProperty("marker_uid", num(user, "uid"));
        return new JsonObject();
    }

    private static JsonObject setIssue(Store s, JsonObject user, Map<String, String> f) throws Refusal {
        JsonObject sheet = sheet(s, user, f);
        if (num(sheet, "status") == 2)
            throw new Refusal(ALREADY_ISSUE, "已设为问题卷");
        if (s.find("mark_issue_types", "id", num(f, "issue_type_id")) == null)
            throw new Refusal(REFUSED, "请选择问题类型");
        sheet.addProperty("issue_type_id", num(f, "issue_type_id"));
        sheet.addProperty("status", 2);
        return new JsonObject();
    }

    /**
     * The class's scanned sheets for a subject, or with {@code questionNo} the answers to that question, of the
     * score band score_level (1: 85% of full marks and above, 2: 60% up to 85%, 3: below 60%, else all marked).
     */
    private static JsonArray originals(Store s, Map<String, String> f, String questionNo) throws Refusal {
        JsonObject paper = s.find("mark_papers", "exam_subject_id", num(f, "exam_subject_id"));
        if (paper == null)
            throw new Refusal(REFUSED, "考试科目不存在");
        if (!paper.getAsJsonArray("class_ids").contains(new JsonPrimitive(num(f, "class_id"))))
            throw new Refusal(REFUSED, "该班级没有参加这次考试");
        JsonObject q = null;
        if (questionNo != null) {
            float no = Float.parseFloat(questionNo);
            for (JsonElement e : paper.getAsJsonArray("questions"))
                if (num(e.getAsJsonObject(), "question_no_start") <= no && no < num(e.getAsJsonObject(), "question_no_end") + 1)
                    q = e.getAsJsonObject();
            if (q == null)
                throw new Refusal(REFUSED, "题目不存在");
        }
        long level = num(f, "score_level");
        JsonArray out = new JsonArray();
        for (JsonObject st : AttendanceHandlers.students(s, num(f, "class_id"))) {
            String pic = "sheet";
            if (q != null) {
                JsonObject sheet = sheet(s, num(q, "exam_pager_pic_id"), num(st, "uid"));
                float share = sheet.get("score").getAsFloat() / q.get("max_score").getAsFloat();
                boolean inBand = level == 1 ? share >= 0.85f : level == 2 ? share >= 0.6f && share < 0.85f
                        : level != 3 || share < 0.6f;
                if (num(sheet, "status") == 0 || !inBand)
                    continue;
                pic = String.valueOf(num(q, "exam_pager_pic_id"));
            }
            JsonObject o = new JsonObject();
            o.addProperty("student_uid", num(st, "uid"));
            o.addProperty("student_name", st.get("real_name").getAsString());
            o.addProperty("answer_pic", picUrl(paper, pic, num(st, "uid")));
            out.add(o);
        }
        return out;
    }
}
