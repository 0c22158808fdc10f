/*
 * Part of the stand-in school backend (see StubServer): the data it answers from, seeded from a JSON file
 * (one school with grades and classes; teachers, parents and students with their ids, phones, passwords and
 * parent-child links) and changed by the app's requests. Callers hold the store's lock (StubServer does).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import garneRio.EduYunClient.account.BaseData;

public class Store {
    public static final String SEED = "stubs/server/seed.json";

    private final JsonObject data;
    private final Map<String, Long> sessions = new HashMap<>();

    public Store(JsonObject data) {
        this.data = data;
        // The visitor's session: the app sends the visitor token it holds with the visitor's uid (account.BaseData).
        sessions.put(BaseData.VISITOR_TOKEN, BaseData.VISITOR_UID);
    }

    /** Loads the seed file, then each area's seed_*.json beside it, whose lists join the seed's lists. */
    public static Store load(String file) throws IOException {
        JsonObject data = read(Paths.get(file));
        try (DirectoryStream<Path> areas = Files.newDirectoryStream(Paths.get(file).toAbsolutePath().getParent(), "seed_*.json")) {
            for (Path area : areas)
                for (Map.Entry<String, JsonElement> e : read(area).entrySet()) {
                    if (data.has(e.getKey()) && data.get(e.getKey()).isJsonArray())
                        data.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
                    else
                        data.add(e.getKey(), e.getValue());
                }
        }
        return new Store(data);
    }

    private static JsonObject read(Path file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public JsonObject school() {
        return data.getAsJsonObject("school");
    }

    /** A named list of records; an area's handlers keep their own lists here. */
    public synchronized JsonArray table(String name) {
        if (!data.has(name))
            data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    /** The record of {@code table} whose {@code key} is {@code value}, or null. */
    public JsonObject find(String table, String key, long value) {
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsLong() == value)
                return o;
        }
        return null;
    }

    /** A new id for {@code table}: one above the largest {@code key} there. */
    public long nextId(String table, String key) {
        long max = 0;
        for (JsonElement e : table(table))
            if (e.getAsJsonObject().has(key))
                max = Math.max(max, e.getAsJsonObject().get(key).getAsLong());
        return max + 1;
    }

    public JsonObject user(long uid) {
        return uid == 0 ? null : find("users", "uid", uid);
    }

    /** The user whose phone, or uid, is {@code account}. */
    public JsonObject userByAccount(String account) {
        for (JsonElement e : table("users")) {
            JsonObject u = e.getAsJsonObject();
            if (account.equals(u.get("tel").getAsString()) || account.equals(u.get("uid").getAsString()))
                return u;
        }
        return null;
    }

    /** Opens a session for {@code uid}; an earlier session of the same user ends (logged in elsewhere). */
    public synchronized String login(long uid) {
        sessions.values().removeIf(v -> v == uid);
        String token = UUID.randomUUID().toString().toUpperCase();
        sessions.put(token, uid);
        return token;
    }

    public synchronized long session(String token) {
        Long uid = sessions.get(token);
        return uid == null ? 0 : uid;
    }

    /** The identities of a user as account.IdentityBean reads them, with school and class names filled in. */
    public JsonArray identities(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : user.getAsJsonArray("identities")) {
            JsonObject id = e.getAsJsonObject().deepCopy();
            JsonObject school = school();
            JsonObject cls = find("classes", "id", id.get("class_id").getAsLong());
            id.addProperty("school_id", school.get("id").getAsInt());
            id.addProperty("school_name", school.get("name").getAsString());
            if (cls != null) {
                id.addProperty("grade_id", cls.get("grade_id").getAsInt());
                id.addProperty("class_name", cls.get("name").getAsString());
                id.addProperty("class_remark", cls.get("remark").getAsString());
                id.addProperty("has_class", 1);
            }
            long child = id.has("uid_child") ? id.get("uid_child").getAsLong() : 0;
            JsonObject childUser = user(child);
            if (childUser != null)
                id.addProperty("child_name", childUser.get("real_name").getAsString());
            out.add(id);
        }
        return out;
    }
}
