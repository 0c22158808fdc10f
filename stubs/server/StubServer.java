/*
 * Stand-in for the school backend, which can't be had here: a small HTTP server on 127.0.0.1 that speaks
 * net.TcpClient's protocol (POST /FunctionX.aspx, body base64(AES/CBC(gzip(json))) with AESHelper's key and iv)
 * and answers each command from a Store seeded from stubs/server/seed.json and changed by the app's requests.
 * Each area registers its commands in its own *Handlers file. Start: see README ("The stand-in server").
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import garneRio.EduYunClient.net.helper.AESHelper;

public class StubServer {

    /** Answers one command; its result becomes the reply's context. */
    public interface Handler {
        Object handle(Request request) throws Refusal;
    }

    /** A refused request, answered in TcpClient's error form: command 1, command2 5, context {enum_erro, message}. */
    public static class Refusal extends Exception {
        public final int code;

        public Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static final int ERR_LOGGED_IN_ELSEWHERE = 1;
    public static final int ERR_REFUSED = 2;
    public static final int ERR_BUSY = 5;
    public static final int ERR_SECURITY_CHECK = 6;

    /** The request as TcpClient.combinPacket builds it. */
    public static class Request {
        public final String page;
        public final int command, command2;
        public final JsonObject packet;
        public final JsonObject context;
        public final Store store;
        /** The logged-in user's uid, from the packet's token; 0 without a valid token. */
        public long sessionUid;

        Request(String page, JsonObject packet, Store store) {
            this.page = page;
            this.packet = packet;
            this.store = store;
            command = packet.has("command") ? packet.get("command").getAsInt() : 0;
            command2 = packet.has("command2") ? packet.get("command2").getAsInt() : 0;
            context = packet.has("context") && packet.get("context").isJsonObject()
                    ? packet.getAsJsonObject("context") : new JsonObject();
        }

        public long uid() {
            return packet.has("uid") ? packet.get("uid").getAsLong() : 0;
        }

        public String text(String name) {
            JsonElement e = context.get(name);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        public long number(String name, long fallback) {
            JsonElement e = context.get(name);
            try {
                return e == null || e.isJsonNull() ? fallback : e.getAsLong();
            } catch (RuntimeException notNumber) {
                return fallback;
            }
        }

        /** The logged-in user, or a refusal as TcpClient reads "logged in elsewhere". */
        public JsonObject user() throws Refusal {
            JsonObject user = store.user(sessionUid);
            if (user == null)
                throw new Refusal(ERR_LOGGED_IN_ELSEWHERE, "请重新登录");
            return user;
        }
    }

    /** main command -> page, as TcpClient's table. */
    static final Map<Integer, String> PAGES = new HashMap<>();

    static {
        String[] names = {"3Login", "4Attendance", "5Homework", "6Exam", "7Config", "8Syllabus", "9Activity",
                "10Notice", "11Phone", "12Message", "15Map", "16AskLeave", "17AppAbout", "18GrowUp", "19Voice",
                "20ClassChat", "21HomeSchool", "22Contacts", "23Album", "24Show", "25NetEase", "26PayAbout",
                "27SchoolLive", "28Terminal", "29Appraise", "30Movies"};
        for (String n : names) {
            int i = 0;
            while (Character.isDigit(n.charAt(i))) i++;
            PAGES.put(Integer.parseInt(n.substring(0, i)), "Function" + n.substring(i) + ".aspx");
        }
    }

    private final Map<String, Handler> handlers = new HashMap<>();
    private final Store store;
    private HttpServer http;

    public StubServer(Store store) {
        this.store = store;
        AccountHandlers.register(this);
        HomeHandlers.register(this);
        CoreHandlers.register(this);
        HomeschoolHandlers.register(this);
        ContactHandlers.register(this);
        EvaluateHandlers.register(this);
        AttendanceHandlers.register(this);
        LiveHandlers.register(this);
        DeviceHandlers.register(this);
        MediaHandlers.register(this);
    }

    /** Registers the handler of main command {@code command}, sub command {@code command2}. */
    public void on(int command, int command2, Handler handler) {
        if (handlers.put(command + ":" + command2, handler) != null)
            throw new IllegalStateException("command " + command + "/" + command2 + " has two handlers");
    }

    /** Registers the handler of a page that TcpClient posts to by name (main command 0, net.NetworkUtils). */
    public void onPage(String page, Handler handler) {
        if (handlers.put(page, handler) != null)
            throw new IllegalStateException("page " + page + " has two handlers");
    }

    public Store store() {
        return store;
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.createContext("/" + FILES, this::file);
        http.createContext(WebHandlers.PATH, new WebHandlers(store));
        http.start();
        int bound = http.getAddress().getPort();
        // The object store's address, which replies that name uploaded files give in full (MediaHandlers).
        System.setProperty("server.oss", "http://127.0.0.1:" + bound + "/" + FILES + "/");
        MarkServer.serve(store);
        ExamHelperServer.serve(store);
        return bound;
    }

    public void stop() {
        if (http != null)
            http.stop(0);
    }

    /** The bucket of the object store that net.OSSImpl uploads to (path style: /eduyun/KEY). */
    static final String FILES = "eduyun";
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Keeps {@code data} in the object store under {@code key}, as an upload would (the seeded files). */
    void keep(String key, byte[] data) {
        files.put("/" + FILES + "/" + key, data);
    }

    /** The object store: PUT keeps a file under its path, GET gives it back. */
    private void file(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath();
        byte[] body = new byte[0];
        int status = 200;
        if ("PUT".equals(ex.getRequestMethod()) || "POST".equals(ex.getRequestMethod())) {
            byte[] data = ex.getRequestBody().readAllBytes();
            files.put(key, data);
            ex.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(Arrays.hashCode(data)) + "\"");
            ex.getResponseHeaders().add("x-oss-request-id", String.valueOf(key.hashCode()));
        } else if (files.containsKey(key)) {
            body = files.get(key);
        } else {
            status = 404;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        byte[] reply;
        int status = 200;
        try {
            String page = ex.getRequestURI().getPath().substring(1);
            JsonObject packet = JsonParser.parseString(decode(ex.getRequestBody().readAllBytes())).getAsJsonObject();
            reply = encode(answer(page, packet).toString()).getBytes(StandardCharsets.US_ASCII);
        } catch (Exception e) {
            status = 400;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The reply packet {command, command2, context} to one request packet sent to {@code page}. */
    public JsonObject answer(String page, JsonObject packet) {
        Request request = new Request(page, packet, store);
        JsonObject reply = new JsonObject();
        try {
            if (request.command != 0 && !page.equals(PAGES.get(request.command)))
                throw new Refusal(ERR_REFUSED, "no such page for command " + request.command + ": " + page);
            Handler handler = handlers.get(request.command == 0 ? page : request.command + ":" + request.command2);
            if (handler == null)
                throw new Refusal(ERR_REFUSED, "unknown command " + request.command + "/" + request.command2);
            request.sessionUid = packet.has("token") ? store.session(packet.get("token").getAsString()) : 0;
            // A user marked "security_check" must pass the security check (3/49 send, 3/50 check) first.
            JsonObject asker = store.user(request.sessionUid);
            if (asker != null && asker.has("security_check") && !(request.command == 3
                    && (request.command2 == 49 || request.command2 == 50)))
                throw new Refusal(ERR_SECURITY_CHECK, "请先通过安全验证");
            Object context;
            synchronized (store) {
                context = handler.handle(request);
            }
            reply.addProperty("command", request.command);
            reply.addProperty("command2", request.command2);
            if (context instanceof JsonElement)
                reply.add("context", (JsonElement) context);
            else
                reply.addProperty("context", context == null ? "" : String.valueOf(context));
        } catch (Refusal refusal) {
            JsonObject error = new JsonObject();
            error.addProperty("enum_erro", refusal.code);
            error.addProperty("message", refusal.getMessage());
            reply.addProperty("command", 1);
            reply.addProperty("command2", 5);
            reply.add("context", error);
        }
        return reply;
    }

    // The body encoding of TcpClient.httpPost and net.helper: base64(AES/CBC/PKCS5(gzip(json))).

    public static String encode(String json) throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(zipped.toByteArray()));
    }

    public static String decode(byte[] body) throws Exception {
        byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(body));
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(plain))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(AESHelper._key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(AESHelper._iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    /** java server.StubServer [port] [seed file]: runs until stopped. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Store store = Store.load(args.length > 1 ? args[1] : Store.SEED);
        int bound = new StubServer(store).start(port);
        System.out.println("stand-in server listening on http://127.0.0.1:" + bound);
    }
}
