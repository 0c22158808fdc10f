/*
 * Stand-in for the exam helper (setting exam.server), an outside service that can't be had here: a small HTTP
 * server on 127.0.0.1 that answers webnew.ModuleWebActivity's form post (request_type 0 exam results, 1 wrong-question
 * book; school_id, uid, user_type, sign) with {code, message, noticeUrl}, from the school stand-in's Store. The
 * sign is the caller's MD5 of the form with the key the app holds; the pages it names are the outside site's and
 * are not served. StubServer.start starts it; it keeps one port for the JVM, because the app reads the setting once.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ExamHelperServer {
    static final String PATH = "/api/examhelper/UserRedirectForApp";
    private static final String KEY = "YOUR_SIGN_KEY";
    private static HttpServer http;
    private static Store store;

    private ExamHelperServer() {
    }

    /** Answers from {@code school} from now on; starts the server once and points the setting at it. */
    static synchronized void serve(Store school) throws IOException {
        store = school;
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext(PATH, ExamHelperServer::exchange);
            http.start();
        }
        System.setProperty("exam.server", "http://127.0.0.1:" + http.getAddress().getPort() + PATH);
    }

    private static void exchange(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        JsonObject reply;
        Store s = store;
        synchronized (s) {
            reply = answer(s, body, form, "http://127.0.0.1:" + http.getAddress().getPort());
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    /**
     * code 0 with the page of the user's results (request_type 0) or wrong-question book (1): a teacher's (user_type 0)
     * of the school, or a student's (user_type 1, the child's uid); else a code and a message.
     */
    private static JsonObject answer(Store s, String body, Map<String, String> form, String base) {
        int signAt = body.lastIndexOf("&sign=");
        String signed = signAt < 0 ? "" : body.substring(0, signAt);
        if (signAt < 0 || !md5(signed + "&key=" + KEY).equalsIgnoreCase(form.getOrDefault("sign", "")))
            return reply(1001, "签名错误", "");
        long type = num(form, "request_type"), school = num(form, "school_id"), uid = num(form, "uid");
        long userType = num(form, "user_type");
        if (type != 0 && type != 1)
            return reply(1002, "不支持的请求", "");
        JsonObject user = s.user(uid);
        boolean known = user != null && school == s.school().get("id").getAsLong();
        boolean role = false;
        if (known)
            for (JsonElement e : user.getAsJsonArray("identities")) {
                int kind = e.getAsJsonObject().get("user_type").getAsInt();
                role |= userType == 0 ? kind == 0 || kind == 4 : kind == 2;
            }
        if (!known || !role)
            return reply(1003, "该用户暂无考试数据", "");
        String page = type == 0 ? "/examhelper/report.html" : "/examhelper/wrongbook.html";
        return reply(0, "", base + page + "?school_id=" + school + "&uid=" + uid + "&user_type=" + userType);
    }

    private static JsonObject reply(int code, String message, String url) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("noticeUrl", url);
        return o;
    }

    private static long num(Map<String, String> f, String key) {
        try {
            return Long.parseLong(f.getOrDefault(key, "0"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
