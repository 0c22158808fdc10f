/*
 * Part of the stand-in school backend (see StubServer): the commands of the media area. Class and personal
 * albums, main 23 (FunctionAlbum.aspx, plugin_album), kept in the album_* lists: albums, photos, likes,
 * comments, reports and the messages a comment or like leaves for the photo's uploader. Growth records, main 18
 * (FunctionGrowUp.aspx, plugin_growth and support.bean.growth), in the growth_* lists, with their likes,
 * comments and the messages these leave for the author; growth_topics (seed) are the topics a post may name.
 * Talent shows, main 24 (FunctionShow.aspx, plugin_show and support.bean.show), in the show_* lists: shows,
 * praises, views and follows; the channels, types and school stages are seeded (show_channels, show_types,
 * show_phases).
 * School live, main 27 (FunctionSchoolLive.aspx, plugin_schoollive), in the slive_* lists: lives and recordings,
 * anchor applications, viewers and watch history, follows, comments on recordings, reports and gifts. The tags,
 * gifts, K-coin packs and report types are seeded (slive_tags, slive_gifts, slive_recharges, slive_report_types).
 * An application stays in audit until the school grants it in the store (apply_status 1); gifts cost K-coins,
 * which no one here has, and the recharge page's payment is never made (Alipay's stand-in answers unpaid).
 * Class-hour statistics sheets, main 4 61-64 (plugin_schoolmodule), in "hour_sheets" (seeded: the school hands
 * them out and, after a teacher submits one, returns it to be confirmed). The QR scan of a person, 3/40
 * (plugin_commonutils.CaptureActivity).
 * Uploaded files are named by the app relative to the object store (net.OSSImpl, http://ip:port/eduyun/key);
 * the replies give them in full with the store's address, the system property "server.oss" (by default the
 * stand-in's default address, http://127.0.0.1:8090/eduyun/).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Binds each (main, sub) command pair to a static handler in register, which also puts one
 * generated plain picture into the object store under each seeded album photo's name, so the store
 * must already hold its seed when register runs. Each handler reads its fields from the request,
 * reads and changes the store's JSON lists in place, and answers with a JsonObject, a JSON array
 * or a bare string code, depending on the command. The str and num helpers turn a missing, null or
 * non-numeric field into "" or 0, and the album, photo, post, show and live lookups give null for
 * id 0, so an absent id reads as "not found" instead of throwing. The paged lists walk a table
 * from its end backwards and skip records at or past the given last id until page_size (at least
 * 1) entries are taken, which relies on records being appended in id order. Rights checks go
 * through classIdentity, where a smaller number means more power: 0 creator, 2 admin, 3 parent, 4
 * member, and -1 for someone outside the class.
 */
final class MediaHandlers {
    static final int ALBUM = 23, GROWTH = 18, SHOW = 24, LIVE = 27, OFFICE = 4;
    /** A school live's live_type: on air now, or a recording to play back. */
    static final int LIVE_ON_AIR = 0, LIVE_RECORDED = 1;
    /** An anchor application's apply_status: in audit, may go live, given up. */
    static final int APPLY_AUDIT = 0, APPLY_GRANTED = 1, APPLY_CANCELLED = 2;
    /** The show channels the app knows by number: the newest, the followed authors'. */
    static final int CHANNEL_NEWEST = 2, CHANNEL_FOLLOWED = 3;
    /** An album's type: personal (ref_id a uid), class (ref_id a class), family education (ref_id a uid). */
    static final int ALBUM_PERSONAL = 0, ALBUM_CLASS = 1, ALBUM_FAMILY = 2;
    /** Who may see a personal album: only me, family and friends, everyone. */
    static final int SEE_ME = 0;

    private MediaHandlers() {
    }

    static void register(StubServer server) {
        server.on(ALBUM, 1, MediaHandlers::albumCreate);
        server.on(ALBUM, 2, MediaHandlers::albumDelete);
        server.on(ALBUM, 3, MediaHandlers::albumEdit);
        server.on(ALBUM, 4, MediaHandlers::albumList);
        server.on(ALBUM, 5, MediaHandlers::albumClasses);
        server.on(ALBUM, 6, MediaHandlers::photoAdd);
        server.on(ALBUM, 7, MediaHandlers::photoDelete);
        server.on(ALBUM, 8, MediaHandlers::albumPhotos);
        server.on(ALBUM, 9, MediaHandlers::photoDetail);
        server.on(ALBUM, 10, MediaHandlers::photoReprint);
        server.on(ALBUM, 11, MediaHandlers::photoSet);
        server.on(ALBUM, 12, MediaHandlers::photoComment);
        server.on(ALBUM, 13, MediaHandlers::photoCommentDelete);
        server.on(ALBUM, 14, MediaHandlers::photoLike);
        server.on(ALBUM, 15, MediaHandlers::photoUnlike);
        server.on(ALBUM, 16, MediaHandlers::photoReport);
        server.on(ALBUM, 17, MediaHandlers::albumMessages);
        server.on(ALBUM, 18, MediaHandlers::albumUnread);
        server.on(ALBUM, 23, MediaHandlers::photoTutor);
        // the seeded photos are in the object store as their upload left them: a plain picture each
        byte[] photo = plainPicture(320, 240, 0x90A4AE, "jpg");
        for (JsonElement e : server.store().table("album_photos"))
            server.keep("album/" + str(e.getAsJsonObject(), "photo_url"), photo);
        server.on(GROWTH, 29, MediaHandlers::growthFeed);
        server.on(GROWTH, 30, MediaHandlers::growthOfUser);
        server.on(GROWTH, 20, MediaHandlers::growthAdd);
        server.on(GROWTH, 17, MediaHandlers::growthSignCheck);
        server.on(GROWTH, 23, MediaHandlers::growthDetail);
        server.on(GROWTH, 6, MediaHandlers::growthDelete);
        server.on(GROWTH, 7, MediaHandlers::growthLike);
        server.on(GROWTH, 9, MediaHandlers::growthUnlike);
        server.on(GROWTH, 27, MediaHandlers::growthComment);
        server.on(GROWTH, 3, MediaHandlers::growthCommentDelete);
        server.on(GROWTH, 26, MediaHandlers::growthUnread);
        server.on(GROWTH, 16, MediaHandlers::growthClearUnread);
        server.on(GROWTH, 28, MediaHandlers::growthRange);
        server.on(SHOW, 1, MediaHandlers::showChannels);
        server.on(SHOW, 14, MediaHandlers::showFilters);
        server.on(SHOW, 3, MediaHandlers::showChannelList);
        server.on(SHOW, 12, MediaHandlers::showMine);
        server.on(SHOW, 2, MediaHandlers::showPublish);
        server.on(SHOW, 4, MediaHandlers::showDetail);
        server.on(SHOW, 5, MediaHandlers::showWatch);
        server.on(SHOW, 6, MediaHandlers::showDelete);
        server.on(SHOW, 8, r -> showAmaze(r, true));
        server.on(SHOW, 10, r -> showAmaze(r, false));
        server.on(SHOW, 11, r -> showFollow(r, true));
        server.on(SHOW, 13, r -> showFollow(r, false));
        server.on(SHOW, 15, MediaHandlers::showShare);
        server.on(LIVE, 0x01, MediaHandlers::liveHome);
        server.on(LIVE, 0x02, MediaHandlers::liveList);
        server.on(LIVE, 0x03, MediaHandlers::liveDetail);
        server.on(LIVE, 0x04, MediaHandlers::liveApply);
        server.on(LIVE, 0x15, MediaHandlers::liveMyApply);
        server.on(LIVE, 0x1C, MediaHandlers::liveCancelAnchor);
        server.on(LIVE, 0x22, MediaHandlers::liveVideoName);
        server.on(LIVE, 0x06, MediaHandlers::liveStart);
        server.on(LIVE, 0x07, MediaHandlers::liveEnd);
        server.on(LIVE, 0x05, MediaHandlers::liveRecord);
        server.on(LIVE, 0x08, MediaHandlers::liveAmaze);
        server.on(LIVE, 0x09, MediaHandlers::liveMembers);
        server.on(LIVE, 0x21, MediaHandlers::liveQuit);
        server.on(LIVE, 0x0A, MediaHandlers::liveUserInfo);
        server.on(LIVE, 0x0B, r -> liveMute(r, true));
        server.on(LIVE, 0x20, r -> liveMute(r, false));
        server.on(LIVE, 0x0C, MediaHandlers::liveKick);
        server.on(LIVE, 0x0E, MediaHandlers::liveConcern);
        server.on(LIVE, 0x10, r -> liveFollowList(r, true));
        server.on(LIVE, 0x11, r -> liveFollowList(r, false));
        server.on(LIVE, 0x12, MediaHandlers::liveMyVideos);
        server.on(LIVE, 0x16, MediaHandlers::liveDeleteMyVideos);
        server.on(LIVE, 0x13, MediaHandlers::liveMyViews);
        server.on(LIVE, 0x17, MediaHandlers::liveDeleteMyViews);
        server.on(LIVE, 0x1B, MediaHandlers::livePersonal);
        server.on(LIVE, 0x1E, MediaHandlers::liveComments);
        server.on(LIVE, 0x1F, MediaHandlers::liveComment);
        server.on(LIVE, 0x19, MediaHandlers::liveGifts);
        server.on(LIVE, 0x0F, MediaHandlers::liveSendGift);
        server.on(LIVE, 0x0D, MediaHandlers::liveRank);
        server.on(LIVE, 0x1D, MediaHandlers::liveReportTypes);
        server.on(LIVE, 0x18, MediaHandlers::liveReport);
        server.on(LIVE, 0x23, MediaHandlers::liveShare);
        server.on(OFFICE, 61, MediaHandlers::hourSheets);
        server.on(OFFICE, 62, MediaHandlers::hourSheet);
        server.on(OFFICE, 63, MediaHandlers::hourCell);
        server.on(OFFICE, 64, MediaHandlers::hourOperate);
        server.on(3, 40, MediaHandlers::scanPerson);
    }

    // ---- common ----

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A plain picture of one colour, {@code width}×{@code height}, in {@code format} (the seeded files). */
    static byte[] plainPicture(int width, int height, int rgb, String format) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    static long num(JsonObject o, String key) {
        try {
            return o == null || !o.has(key) || o.get(key).isJsonNull() ? 0 : o.get(key).getAsLong();
        } catch (RuntimeException notNumber) {
            return 0;
        }
    }

    static long uid(StubServer.Request r) throws StubServer.Refusal {
        return r.user().get("uid").getAsLong();
    }

    static String name(JsonObject user) {
        String real = str(user, "real_name");
        return real.isEmpty() ? str(user, "nick_name") : real;
    }

    static JsonObject res(String key, long value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    /** An uploaded file's address: as given when it is one already, else under the object store's folder. */
    static String ossUrl(String folder, String key) {
        if (key.isEmpty() || key.startsWith("http://") || key.startsWith("https://") || key.startsWith("file:"))
            return key;
        String header = System.getProperty("server.oss", "http://127.0.0.1:8090/eduyun/");
        return header + folder + key;
    }

    /** The ids in a comma-joined list. */
    static List<Long> ids(String text) {
        List<Long> out = new ArrayList<>();
        for (String s : text.split(","))
            if (!s.trim().isEmpty())
                try {
                    out.add(Long.parseLong(s.trim()));
                } catch (NumberFormatException notId) {
                    // not an id: left out
                }
        return out;
    }

    /** The records of {@code table} whose {@code key} is {@code value}. */
    static List<JsonObject> where(Store s, String table, String key, long value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table(table))
            if (num(e.getAsJsonObject(), key) == value)
                out.add(e.getAsJsonObject());
        return out;
    }

    static void removeWhere(Store s, String table, String key, long value) {
        for (Iterator<JsonElement> it = s.table(table).iterator(); it.hasNext(); )
            if (num(it.next().getAsJsonObject(), key) == value)
                it.remove();
    }

    /** The user's identity in a class, or null when not in it. */
    static JsonObject identityIn(JsonObject user, long classId) {
        if (user == null)
            return null;
        for (JsonElement e : user.getAsJsonArray("identities"))
            if (num(e.getAsJsonObject(), "class_id") == classId)
                return e.getAsJsonObject();
        return null;
    }

    /**
     * A member's place in a class or chat group, as the contact area keeps it (contact_class_roles, the group and
     * circle members) or, for a class, from the identity: 0 creator, 2 admin (teacher), 3 parent, 4 member;
     * -1 not in it.
     */
    static int classIdentity(Store s, long classId, long uid) {
        for (String table : new String[]{"contact_class_roles", "contact_group_members", "contact_circle_members"})
            for (JsonElement e : s.table(table)) {
                JsonObject o = e.getAsJsonObject();
                if (num(o, "class_id") == classId && num(o, "uid") == uid)
                    return (int) num(o, "user_identity");
            }
        JsonObject cls = s.find("classes", "id", classId);
        JsonObject id = identityIn(s.user(uid), classId);
        if (cls == null || id == null)
            return -1;
        long type = num(id, "user_type");
        return num(cls, "creator") == uid ? 0 : type == 4 ? 2 : type == 1 ? 3 : 4;
    }

    static String className(Store s, long classId) {
        JsonObject cls = s.find("classes", "id", classId);
        if (cls == null)
            cls = s.find("contact_groups", "id", classId);
        return cls == null ? "" : str(cls, "name");
    }

    // ---- albums (23) ----

    static JsonObject album(Store s, long id) {
        return id == 0 ? null : s.find("album_albums", "album_id", id);
    }

    static JsonObject photo(Store s, long id) {
        return id == 0 ? null : s.find("album_photos", "album_photo_id", id);
    }

    /** May the user see the album: personal ones kept to the owner are the owner's alone. */
    static boolean canSee(Store s, JsonObject album, long uid) {
        if (num(album, "type") == ALBUM_CLASS)
            return classIdentity(s, num(album, "class_id"), uid) >= 0;
        return num(album, "create_uid") == uid || num(album, "visible_type") != SEE_ME;
    }

    /** May the user upload to the album: its owner; in a class, admins, or everyone when it allows. */
    static boolean canUpload(Store s, JsonObject album, long uid) {
        if (num(album, "type") != ALBUM_CLASS)
            return num(album, "create_uid") == uid;
        int identity = classIdentity(s, num(album, "class_id"), uid);
        return identity >= 0 && (identity < 3 || num(album, "allow_all_upload") == 1 || num(album, "create_uid") == uid);
    }

    /** May the user change or delete the album: its creator, or an admin of its class. */
    static boolean canManage(Store s, JsonObject album, long uid) {
        if (num(album, "create_uid") == uid)
            return true;
        if (num(album, "type") != ALBUM_CLASS)
            return false;
        int identity = classIdentity(s, num(album, "class_id"), uid);
        return identity >= 0 && identity <= 2;
    }

    static List<JsonObject> albumPhotoList(Store s, long albumId) {
        return where(s, "album_photos", "album_id", albumId);
    }

    static int likes(Store s, long photoId) {
        return where(s, "album_likes", "album_photo_id", photoId).size();
    }

    static boolean liked(Store s, long photoId, long uid) {
        for (JsonObject o : where(s, "album_likes", "album_photo_id", photoId))
            if (num(o, "uid") == uid)
                return true;
        return false;
    }

    /** The album's cover: the photo chosen as cover, else the newest photo; null without photos. */
    static JsonObject cover(Store s, JsonObject album) {
        JsonObject chosen = photo(s, num(album, "cover_photo_id"));
        if (chosen != null && num(chosen, "album_id") == num(album, "album_id"))
            return chosen;
        List<JsonObject> photos = albumPhotoList(s, num(album, "album_id"));
        return photos.isEmpty() ? null : photos.get(photos.size() - 1);
    }

    /** The album's fields as Album_activity_albumBrowse and Album_activity_photoBrowse read them. */
    static JsonObject albumView(Store s, JsonObject album) {
        JsonObject o = new JsonObject();
        long id = num(album, "album_id");
        o.addProperty("album_id", id);
        o.addProperty("type", num(album, "type"));
        o.addProperty("album_name", str(album, "album_name"));
        o.addProperty("album_remark", str(album, "album_remark"));
        List<JsonObject> photos = albumPhotoList(s, id);
        int amazes = 0;
        for (JsonObject p : photos)
            amazes += likes(s, num(p, "album_photo_id"));
        o.addProperty("photo_count", photos.size());
        o.addProperty("amaze_count", amazes);
        o.addProperty("gift_count", 0);
        o.addProperty("visible_type", num(album, "visible_type"));
        o.addProperty("view_range", num(album, "visible_type"));
        JsonObject last = photos.isEmpty() ? null : photos.get(photos.size() - 1);
        o.addProperty("last_upload_name", last == null ? "" : name(s.user(num(last, "create_uid"))));
        JsonObject cover = cover(s, album);
        o.addProperty("cover_photo_url", cover == null ? "" : ossUrl("album/", str(cover, "photo_url")));
        o.addProperty("cover_photo_create_uid", cover == null ? 0 : num(cover, "create_uid"));
        o.addProperty("cover_status", 1);
        o.addProperty("create_uid", num(album, "create_uid"));
        o.addProperty("allow_all_republish", num(album, "allow_all_republish"));
        o.addProperty("allow_all_upload", num(album, "allow_all_upload"));
        o.addProperty("create_time", str(album, "create_time"));
        o.addProperty("class_id", num(album, "class_id"));
        o.addProperty("album_status", 1);
        o.addProperty("audit_remark", "");
        return o;
    }

    static boolean nameTaken(Store s, JsonObject except, long type, long ref, String name) {
        for (JsonElement e : s.table("album_albums")) {
            JsonObject a = e.getAsJsonObject();
            if (a != except && num(a, "type") == type && num(a, "ref_id") == ref && str(a, "album_name").equals(name))
                return true;
        }
        return false;
    }

    /**
     * Creates an album (album_type, name, remark, allow_all_republish; view_range for a personal one, class_id
     * and allow_all_upload for a class one): result 1 with album_id, -1 the name is taken, 0 not allowed.
     */
    static Object albumCreate(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        long type = r.number("album_type", ALBUM_PERSONAL);
        long classId = type == ALBUM_CLASS ? r.number("class_id", 0) : 0;
        long ref = type == ALBUM_CLASS ? classId : uid;
        String name = r.text("name").trim();
        if (name.isEmpty() || type == ALBUM_CLASS && (classIdentity(r.store, classId, uid) < 0
                || classIdentity(r.store, classId, uid) > 2))
            return res("result", 0);
        if (nameTaken(r.store, null, type, ref, name))
            return res("result", -1);
        JsonObject a = new JsonObject();
        long id = r.store.nextId("album_albums", "album_id");
        a.addProperty("album_id", id);
        a.addProperty("type", type);
        a.addProperty("ref_id", ref);
        a.addProperty("class_id", classId);
        a.addProperty("album_name", name);
        a.addProperty("album_remark", r.text("remark"));
        a.addProperty("allow_all_republish", r.number("allow_all_republish", 0));
        a.addProperty("allow_all_upload", r.number("allow_all_upload", 0));
        a.addProperty("visible_type", r.number("view_range", 2));
        a.addProperty("create_uid", uid);
        a.addProperty("create_time", now());
        r.store.table("album_albums").add(a);
        JsonObject reply = res("result", 1);
        reply.addProperty("album_id", id);
        return reply;
    }

    /**
     * Changes an album's name and rights: result 1 done, -1 name taken, 2 no such album (a class album is looked up
     * in its class, class_id), 3 not allowed.
     */
    static Object albumEdit(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject a = album(r.store, r.number("album_id", 0));
        if (a == null || num(a, "type") == ALBUM_CLASS && r.number("class_id", 0) != num(a, "class_id"))
            return res("result", 2);
        if (!canManage(r.store, a, uid))
            return res("result", 3);
        String name = r.text("name").trim();
        if (name.isEmpty())
            return res("result", 0);
        if (nameTaken(r.store, a, num(a, "type"), num(a, "ref_id"), name))
            return res("result", -1);
        a.addProperty("album_name", name);
        a.addProperty("album_remark", r.text("remark"));
        a.addProperty("allow_all_republish", r.number("allow_all_republish", num(a, "allow_all_republish")));
        if (num(a, "type") == ALBUM_CLASS)
            a.addProperty("allow_all_upload", r.number("allow_all_upload", num(a, "allow_all_upload")));
        else
            a.addProperty("visible_type", r.number("view_range", num(a, "visible_type")));
        return res("result", 1);
    }

    /** Deletes an album with its photos: "1" done, "0" not allowed or no such album. */
    static Object albumDelete(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject a = album(r.store, r.number("album_id", 0));
        if (a == null || !canManage(r.store, a, uid))
            return "0";
        for (JsonObject p : albumPhotoList(r.store, num(a, "album_id")))
            removePhoto(r.store, num(p, "album_photo_id"));
        r.store.table("album_albums").remove(a);
        return "1";
    }

    static void removePhoto(Store s, long photoId) {
        removeWhere(s, "album_likes", "album_photo_id", photoId);
        removeWhere(s, "album_comments", "album_photo_id", photoId);
        removeWhere(s, "album_messages", "album_photo_id", photoId);
        removeWhere(s, "album_photos", "album_photo_id", photoId);
    }

    /**
     * The albums of a user (type 0 or 2, ref_id the uid) or of a class (type 1, ref_id the class), those the
     * asker may see; with is_all 0 (choosing where to reprint) only those the asker may upload to.
     */
    static Object albumList(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        long type = r.number("type", ALBUM_PERSONAL);
        long ref = r.number("ref_id", type == ALBUM_CLASS ? 0 : uid);
        boolean all = r.number("is_all", 1) != 0;
        JsonArray albums = new JsonArray();
        for (JsonElement e : r.store.table("album_albums")) {
            JsonObject a = e.getAsJsonObject();
            if (num(a, "type") != type || num(a, "ref_id") != ref || !canSee(r.store, a, uid)
                    || !all && !canUpload(r.store, a, uid))
                continue;
            albums.add(albumView(r.store, a));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("class_name", type == ALBUM_CLASS ? className(r.store, ref) : "");
        reply.add("alnums", albums);
        return reply;
    }

    /** The asker's classes, to open or reprint into their albums, as SelectClassInfo reads them. */
    static Object albumClasses(StubServer.Request r) throws StubServer.Refusal {
        JsonObject user = r.user();
        long uid = user.get("uid").getAsLong();
        JsonArray out = new JsonArray();
        List<Long> seen = new ArrayList<>();
        for (JsonElement e : user.getAsJsonArray("identities")) {
            long classId = num(e.getAsJsonObject(), "class_id");
            JsonObject cls = r.store.find("classes", "id", classId);
            if (cls == null || seen.contains(classId))
                continue;
            seen.add(classId);
            JsonObject creator = r.store.user(num(cls, "creator"));
            JsonObject o = new JsonObject();
            o.addProperty("class_id", classId);
            o.addProperty("name", str(cls, "name"));
            o.addProperty("creator", num(cls, "creator"));
            o.addProperty("creator_name", name(creator));
            o.addProperty("creator_tel", str(creator, "tel"));
            o.addProperty("create_date", str(cls, "create_date"));
            o.addProperty("qr_code", str(cls, "qr_code"));
            o.addProperty("news", str(cls, "news"));
            o.addProperty("chatroom_user_count", ContactHandlers.members(r.store, classId).size());
            o.addProperty("user_identity", classIdentity(r.store, classId, uid));
            o.addProperty("vali_status", 1);
            o.addProperty("service_type", "");
            o.addProperty("school_id", r.store.school().get("id").getAsInt());
            o.addProperty("school_name", r.store.school().get("name").getAsString());
            o.addProperty("imgs", "");
            o.addProperty("mode_type", 0);
            o.addProperty("class_addr", str(cls, "class_addr"));
            o.addProperty("version", "");
            o.addProperty("class_remark", str(cls, "remark"));
            o.addProperty("is_solid_school", cls.has("creator") ? 0 : 1);
            JsonObject last = null;
            for (JsonElement p : r.store.table("album_photos")) {
                JsonObject a = album(r.store, num(p.getAsJsonObject(), "album_id"));
                if (a != null && num(a, "type") == ALBUM_CLASS && num(a, "class_id") == classId)
                    last = p.getAsJsonObject();
            }
            o.addProperty("last_upload_message", last == null ? ""
                    : name(r.store.user(num(last, "create_uid"))) + " " + str(last, "create_time"));
            out.add(o);
        }
        return out;
    }

    /**
     * Records a photo uploaded to the object store (album_id, photo_url under "album/", photo_remark):
     * res 1 with its id and full address, 0 when the album is gone or the asker may not upload to it.
     */
    static Object photoAdd(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject a = album(r.store, r.number("album_id", 0));
        if (a == null || !canUpload(r.store, a, uid) || r.text("photo_url").isEmpty())
            return res("res", 0);
        JsonObject p = new JsonObject();
        long id = r.store.nextId("album_photos", "album_photo_id");
        String url = ossUrl("album/", r.text("photo_url"));
        p.addProperty("album_photo_id", id);
        p.addProperty("album_id", num(a, "album_id"));
        p.addProperty("create_uid", uid);
        p.addProperty("create_time", now());
        p.addProperty("photo_url", url);
        p.addProperty("photo_remark", r.text("photo_remark"));
        p.addProperty("local_oper_code", r.text("local_oper_code"));
        r.store.table("album_photos").add(p);
        JsonObject reply = res("res", 1);
        reply.addProperty("album_photo_id", id);
        reply.addProperty("photo_url", url);
        reply.addProperty("photo_thumbnail_url", url);
        return reply;
    }

    static boolean canDeletePhoto(Store s, JsonObject photo, long uid) {
        JsonObject a = album(s, num(photo, "album_id"));
        return num(photo, "create_uid") == uid || a != null && canManage(s, a, uid);
    }

    /** Deletes photos ("ids" comma-joined): result 1 done, 2 a photo or its album is gone, 3 not allowed. */
    static Object photoDelete(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        List<Long> ids = ids(r.text("ids"));
        if (ids.isEmpty())
            return res("result", 0);
        for (long id : ids) {
            JsonObject p = photo(r.store, id);
            if (p == null || album(r.store, num(p, "album_id")) == null)
                return res("result", 2);
            if (!canDeletePhoto(r.store, p, uid))
                return res("result", 3);
        }
        for (long id : ids)
            removePhoto(r.store, id);
        return res("result", 1);
    }

    /** An album with its photos; album_id 0 when it is gone or hidden from the asker. */
    static Object albumPhotos(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject a = album(r.store, r.number("album_id", 0));
        if (a == null || !canSee(r.store, a, uid))
            return res("album_id", 0);
        JsonObject reply = albumView(r.store, a);
        JsonArray photos = new JsonArray();
        for (JsonObject p : albumPhotoList(r.store, num(a, "album_id"))) {
            long id = num(p, "album_photo_id");
            JsonObject o = new JsonObject();
            o.addProperty("album_photo_id", id);
            o.addProperty("create_uid", num(p, "create_uid"));
            o.addProperty("create_time", str(p, "create_time"));
            o.addProperty("photo_url", ossUrl("album/", str(p, "photo_url")));
            o.addProperty("photo_thumbnail_url", ossUrl("album/", str(p, "photo_url")));
            o.addProperty("comment_count", where(r.store, "album_comments", "album_photo_id", id).size());
            o.addProperty("amazing_count", likes(r.store, id));
            o.addProperty("gift_count", 0);
            o.addProperty("photo_remark", str(p, "photo_remark"));
            o.addProperty("photo_status", 1);
            o.addProperty("upload_name", name(r.store.user(num(p, "create_uid"))));
            o.addProperty("is_amazed", liked(r.store, id, uid) ? 1 : 0);
            o.addProperty("remark_status", 1);
            photos.add(o);
        }
        reply.add("photos", photos);
        return reply;
    }

    static void userPictures(JsonObject o, JsonObject user) {
        o.addProperty("img", str(user, "img"));
        o.addProperty("img_thumbnail", str(user, "img_thumbnail").isEmpty() ? str(user, "img") : str(user, "img_thumbnail"));
    }

    /** A photo with its likes (AlbumAmazingList) and comments (AlbumCommentsList); album_photo_id 0 when gone. */
    static Object photoDetail(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject p = photo(r.store, r.number("album_photo_id", 0));
        JsonObject a = p == null ? null : album(r.store, num(p, "album_id"));
        if (a == null || !canSee(r.store, a, uid))
            return res("album_photo_id", 0);
        long id = num(p, "album_photo_id");
        JsonObject uploader = r.store.user(num(p, "create_uid"));
        JsonObject o = new JsonObject();
        o.addProperty("album_photo_id", id);
        o.addProperty("album_id", num(p, "album_id"));
        o.addProperty("create_uid", num(p, "create_uid"));
        o.addProperty("create_time", str(p, "create_time"));
        o.addProperty("photo_url", ossUrl("album/", str(p, "photo_url")));
        o.addProperty("album_photo_remark", str(p, "photo_remark"));
        userPictures(o, uploader);
        o.addProperty("name", name(uploader));
        List<JsonObject> comments = where(r.store, "album_comments", "album_photo_id", id);
        List<JsonObject> likes = where(r.store, "album_likes", "album_photo_id", id);
        o.addProperty("comment_count", comments.size());
        o.addProperty("amazing_count", likes.size());
        o.addProperty("gift_count", 0);
        o.addProperty("remark_status", 1);
        o.addProperty("photo_status", 1);
        o.addProperty("is_amazed", liked(r.store, id, uid) ? 1 : 0);
        o.addProperty("audit_remark", "");
        o.addProperty("gift_status", 0);
        JsonArray amazings = new JsonArray();
        for (int i = likes.size() - 1; i >= 0; i--) {
            JsonObject liker = r.store.user(num(likes.get(i), "uid"));
            JsonObject l = new JsonObject();
            l.addProperty("amazing_uid", num(likes.get(i), "uid"));
            userPictures(l, liker);
            l.addProperty("nick_name", str(liker, "nick_name"));
            l.addProperty("real_name", str(liker, "real_name"));
            amazings.add(l);
        }
        o.add("AlbumAmazingList", amazings);
        JsonArray list = new JsonArray();
        for (JsonObject c : comments) {
            JsonObject from = r.store.user(num(c, "commnet_uid"));
            JsonObject l = new JsonObject();
            l.addProperty("commnet_id", num(c, "commnet_id"));
            l.addProperty("commnet_uid", num(c, "commnet_uid"));
            userPictures(l, from);
            l.addProperty("name", name(from));
            l.addProperty("commnet_uid_to", num(c, "commnet_uid_to"));
            l.addProperty("name2", num(c, "commnet_uid_to") == 0 ? "" : name(r.store.user(num(c, "commnet_uid_to"))));
            l.addProperty("par_commnet_id", num(c, "par_commnet_id"));
            l.addProperty("comment_time", str(c, "comment_time"));
            l.addProperty("comment_context", str(c, "comment_context"));
            l.addProperty("status", 1);
            list.add(l);
        }
        o.add("AlbumCommentsList", list);
        return o;
    }

    /**
     * Copies photos ("album_photo_ids") into another album (to_album_id): the number copied; 0 none,
     * -2 the asker may not upload there, -3 a photo's album doesn't allow reprints by others.
     */
    static Object photoReprint(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject to = album(r.store, r.number("to_album_id", 0));
        if (to == null)
            return "0";
        if (!canUpload(r.store, to, uid))
            return "-2";
        List<JsonObject> photos = new ArrayList<>();
        for (long id : ids(r.text("album_photo_ids"))) {
            JsonObject p = photo(r.store, id);
            if (p == null)
                continue;
            JsonObject from = album(r.store, num(p, "album_id"));
            if (num(p, "create_uid") != uid && (from == null || num(from, "allow_all_republish") != 1
                    && !canManage(r.store, from, uid)))
                return "-3";
            photos.add(p);
        }
        for (JsonObject p : photos) {
            JsonObject copy = new JsonObject();
            copy.addProperty("album_photo_id", r.store.nextId("album_photos", "album_photo_id"));
            copy.addProperty("album_id", num(to, "album_id"));
            copy.addProperty("create_uid", uid);
            copy.addProperty("create_time", now());
            copy.addProperty("photo_url", str(p, "photo_url"));
            copy.addProperty("photo_remark", str(p, "photo_remark"));
            r.store.table("album_photos").add(copy);
        }
        return String.valueOf(photos.size());
    }

    /** type 0: makes the photo its album's cover (album managers); type 1: sets its description (uploader). 1 done, 0 not. */
    static Object photoSet(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject p = photo(r.store, r.number("album_photo_id", 0));
        JsonObject a = p == null ? null : album(r.store, num(p, "album_id"));
        if (a == null)
            return "0";
        if (r.number("type", 0) == 0) {
            if (!canManage(r.store, a, uid))
                return "0";
            a.addProperty("cover_photo_id", num(p, "album_photo_id"));
        } else {
            if (num(p, "create_uid") != uid && !canManage(r.store, a, uid))
                return "0";
            p.addProperty("photo_remark", r.text("content"));
        }
        return "1";
    }

    /** Leaves a message (a comment or like) for the photo's uploader, or for {@code to}, unless it is the sender. */
    static void albumMessage(Store s, JsonObject photo, long from, long to, String context) {
        if (to == 0 || to == from)
            return;
        JsonObject a = album(s, num(photo, "album_id"));
        JsonObject m = new JsonObject();
        m.addProperty("id", s.nextId("album_messages", "id"));
        m.addProperty("to_uid", to);
        m.addProperty("uid", from);
        m.addProperty("class_id", a != null && num(a, "type") == ALBUM_CLASS ? num(a, "class_id") : 0);
        m.addProperty("album_photo_id", num(photo, "album_photo_id"));
        m.addProperty("context", context);
        m.addProperty("time", now());
        m.addProperty("read", 0);
        s.table("album_messages").add(m);
    }

    /** Comments on a photo (comment_context; comment_uid_to and par_comment_id for a reply): 1 done, 0 not. */
    static Object photoComment(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject p = photo(r.store, r.number("album_photo_id", 0));
        String text = r.text("comment_context").trim();
        if (p == null || text.isEmpty())
            return "0";
        JsonObject c = new JsonObject();
        c.addProperty("commnet_id", r.store.nextId("album_comments", "commnet_id"));
        c.addProperty("album_photo_id", num(p, "album_photo_id"));
        c.addProperty("commnet_uid", uid);
        c.addProperty("commnet_uid_to", r.number("comment_uid_to", 0));
        c.addProperty("par_commnet_id", r.number("par_comment_id", 0));
        c.addProperty("comment_context", text);
        c.addProperty("comment_time", now());
        r.store.table("album_comments").add(c);
        albumMessage(r.store, p, uid, num(p, "create_uid"), text);
        if (r.number("comment_uid_to", 0) != num(p, "create_uid"))
            albumMessage(r.store, p, uid, r.number("comment_uid_to", 0), text);
        return "1";
    }

    /** Deletes a comment, with its replies: its writer or the photo's uploader may. 1 done, 0 not. */
    static Object photoCommentDelete(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject c = r.store.find("album_comments", "commnet_id", r.number("comment_id", 0));
        JsonObject p = c == null ? null : photo(r.store, num(c, "album_photo_id"));
        if (c == null || num(c, "commnet_uid") != uid && (p == null || !canDeletePhoto(r.store, p, uid)))
            return "0";
        removeWhere(r.store, "album_comments", "par_commnet_id", num(c, "commnet_id"));
        r.store.table("album_comments").remove(c);
        return "1";
    }

    static Object photoLike(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject p = photo(r.store, r.number("album_photo_id", 0));
        if (p == null || liked(r.store, num(p, "album_photo_id"), uid))
            return "0";
        JsonObject l = new JsonObject();
        l.addProperty("album_photo_id", num(p, "album_photo_id"));
        l.addProperty("uid", uid);
        l.addProperty("time", now());
        r.store.table("album_likes").add(l);
        albumMessage(r.store, p, uid, num(p, "create_uid"), "赞了你的照片");
        return "1";
    }

    static Object photoUnlike(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        long id = r.number("album_photo_id", 0);
        for (Iterator<JsonElement> it = r.store.table("album_likes").iterator(); it.hasNext(); ) {
            JsonObject l = it.next().getAsJsonObject();
            if (num(l, "album_photo_id") == id && num(l, "uid") == uid) {
                it.remove();
                return "1";
            }
        }
        return "0";
    }

    /** Reports a photo (reason) for the school to look at: 1 recorded, 0 no such photo. */
    static Object photoReport(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject p = photo(r.store, r.number("album_photo_id", 0));
        if (p == null)
            return "0";
        JsonObject o = new JsonObject();
        o.addProperty("album_photo_id", num(p, "album_photo_id"));
        o.addProperty("uid", uid);
        o.addProperty("reason", r.text("reason"));
        o.addProperty("time", now());
        r.store.table("album_reports").add(o);
        return "1";
    }

    /** The asker's messages of a class's albums (class_id) or of personal ones (0), newest first; they become read. */
    static Object albumMessages(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        long classId = r.number("album_type", 0) == 0 ? 0 : r.number("class_id", 0);
        JsonArray out = new JsonArray();
        List<JsonObject> mine = where(r.store, "album_messages", "to_uid", uid);
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject m = mine.get(i);
            if (num(m, "class_id") != classId)
                continue;
            JsonObject from = r.store.user(num(m, "uid"));
            JsonObject p = photo(r.store, num(m, "album_photo_id"));
            JsonObject o = new JsonObject();
            o.addProperty("uid", num(m, "uid"));
            o.addProperty("head_url", str(from, "img"));
            o.addProperty("from_name", name(from));
            o.addProperty("context", str(m, "context"));
            o.addProperty("photo_url", p == null ? "" : ossUrl("album/", str(p, "photo_url")));
            o.addProperty("album_photo_id", num(m, "album_photo_id"));
            o.addProperty("gift_id", 0);
            out.add(o);
            m.addProperty("read", 1);
        }
        return out;
    }

    /** How many of those messages are unread (no_read_count), and the newest one's sender's picture (img). */
    static Object albumUnread(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        long classId = r.number("album_type", 0) == ALBUM_CLASS ? r.number("class_id", 0) : 0;
        int count = 0;
        String img = "";
        for (JsonObject m : where(r.store, "album_messages", "to_uid", uid))
            if (num(m, "class_id") == classId && num(m, "read") == 0) {
                count++;
                img = str(r.store.user(num(m, "uid")), "img");
            }
        JsonObject reply = res("no_read_count", count);
        reply.addProperty("img", img);
        return reply;
    }

    /** Makes one of the asker's photos their tutor (family education) picture: res 1 done, 0 not their photo. */
    static Object photoTutor(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject p = photo(r.store, r.number("album_photo_id", 0));
        if (p == null || num(p, "create_uid") != uid)
            return res("res", 0);
        removeWhere(r.store, "album_tutor_pictures", "uid", uid);
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("album_photo_id", num(p, "album_photo_id"));
        o.addProperty("photo_url", str(p, "photo_url"));
        r.store.table("album_tutor_pictures").add(o);
        return res("res", 1);
    }

    // ---- growth records (18) ----

    /** The identity bit of a user type (GrowthRangeEnum): teacher 1, parent 2, student 4. */
    static long identityBit(long userType) {
        return userType == 4 ? 1 : userType == 1 ? 2 : userType == 2 ? 4 : 0;
    }

    static boolean listed(String commaList, long id) {
        return ids(commaList).contains(id);
    }

    /** Is the viewer family of the author: a parent of theirs, their child, or named in the post. */
    static boolean family(Store s, JsonObject post, long viewer) {
        long author = num(post, "uid_send");
        if (listed(str(post, "about_me_ids"), viewer))
            return true;
        for (long[] pair : new long[][]{{viewer, author}, {author, viewer}}) {
            JsonObject user = s.user(pair[0]);
            if (user != null)
                for (JsonElement e : user.getAsJsonArray("identities"))
                    if (num(e.getAsJsonObject(), "uid_child") == pair[1])
                        return true;
        }
        return false;
    }

    /**
     * May the viewer see the post: its author always; a post kept to its author (is_all 3) no one else;
     * else family when view_range has 0, members of its classes (1) or schools (2) whose identity is in range.
     */
    static boolean canSeeGrowth(Store s, JsonObject post, long viewer) {
        if (num(post, "uid_send") == viewer)
            return true;
        if (num(post, "is_all") == 3)
            return false;
        List<Long> ranges = ids(str(post, "view_range"));
        if (ranges.contains(0L) && family(s, post, viewer))
            return true;
        JsonObject user = s.user(viewer);
        if (user == null)
            return false;
        long school = s.school().get("id").getAsLong();
        for (JsonElement e : user.getAsJsonArray("identities")) {
            JsonObject id = e.getAsJsonObject();
            if ((num(post, "range") & identityBit(num(id, "user_type"))) == 0)
                continue;
            if (ranges.contains(1L) && listed(str(post, "view_range_class_ids"), num(id, "class_id")))
                return true;
            if (ranges.contains(2L) && listed(str(post, "view_range_school_ids"), school))
                return true;
        }
        return false;
    }

    /** A post as GrowthData reads it, with its likes and comments, for the viewer. */
    static JsonObject growthView(Store s, JsonObject post, long viewer) {
        long id = num(post, "id");
        JsonObject author = s.user(num(post, "uid_send"));
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("create_time", str(post, "create_time"));
        o.addProperty("giftCount", 0);
        o.addProperty("real_name", str(author, "real_name"));
        o.addProperty("nick_name", str(author, "nick_name"));
        o.addProperty("context", str(post, "context"));
        userPictures(o, author);
        StringBuilder urls = new StringBuilder();
        for (String url : str(post, "pic_url").split(","))
            if (!url.isEmpty())
                urls.append(urls.length() == 0 ? "" : ",").append(ossUrl("growup_img/", url));
        o.addProperty("pic_url", urls.toString());
        o.addProperty("pic_thumbnail", urls.toString());
        o.addProperty("uid_send", num(post, "uid_send"));
        o.addProperty("remark", "");
        o.addProperty("addr", str(post, "addr"));
        o.addProperty("personal_signature", str(author, "personal_signature"));
        o.addProperty("about_me_ids", str(post, "about_me_ids"));
        o.addProperty("gift_status", 0);
        o.addProperty("grow_up_type", num(post, "grow_up_type"));
        o.addProperty("web_share_id", num(post, "web_share_id"));
        // the shared page's card: a web share (grow_up_type 2) or an article, as the share handed them over
        JsonObject shared = num(post, "web_share_id") == 0 ? null : s.find(num(post, "grow_up_type") == 2
                ? "web_shares" : "core_news_articles", "id", num(post, "web_share_id"));
        if (shared != null) {
            JsonArray imgs = shared.has("imgs") ? shared.getAsJsonArray("imgs") : new JsonArray();
            o.addProperty("web_share_title", str(shared, "title"));
            o.addProperty("web_share_body", str(shared, "context"));
            o.addProperty("web_share_pic_url", imgs.size() == 0 ? "" : str(imgs.get(0).getAsJsonObject(), "img"));
        }
        o.addProperty("is_all", num(post, "is_all"));
        o.addProperty("topic_ids", str(post, "topic_ids"));
        JsonArray likes = new JsonArray();
        boolean liked = false;
        List<JsonObject> likeList = where(s, "growth_likes", "grow_up_id", id);
        for (int i = likeList.size() - 1; i >= 0; i--) {
            long uid = num(likeList.get(i), "uid");
            liked |= uid == viewer;
            JsonObject liker = s.user(uid);
            JsonObject l = new JsonObject();
            l.addProperty("amazing_uid", uid);
            l.addProperty("nick_name", str(liker, "nick_name"));
            l.addProperty("real_name", str(liker, "real_name"));
            userPictures(l, liker);
            likes.add(l);
        }
        o.add("amazingList", likes);
        o.addProperty("amazeCount", likes.size());
        o.addProperty("is_amaze", liked ? 1 : 0);
        JsonArray comments = new JsonArray();
        for (JsonObject c : where(s, "growth_comments", "grow_up_id", id)) {
            JsonObject from = s.user(num(c, "comment_uid"));
            JsonObject parent = s.find("growth_comments", "id", num(c, "parent_comment_id"));
            JsonObject to = parent == null ? null : s.user(num(parent, "comment_uid"));
            JsonObject l = new JsonObject();
            l.addProperty("id", num(c, "id"));
            l.addProperty("comment", str(c, "comment"));
            l.addProperty("comment_uid", num(c, "comment_uid"));
            l.addProperty("nick_name", str(from, "nick_name"));
            l.addProperty("real_name", str(from, "real_name"));
            l.addProperty("comment_time", str(c, "comment_time"));
            userPictures(l, from);
            if (to != null) {
                l.addProperty("uid2", num(to, "uid"));
                l.addProperty("nick_name2", str(to, "nick_name"));
                l.addProperty("real_name2", str(to, "real_name"));
            }
            comments.add(l);
        }
        o.add("commentList", comments);
        o.addProperty("commentCount", comments.size());
        return o;
    }

    /** One page, newest first, of the posts {@code keep} lets through, after last_grow_up_id; with the topics. */
    static JsonObject growthPage(StubServer.Request r, long viewer, java.util.function.Predicate<JsonObject> keep) {
        long last = r.number("last_grow_up_id", 0);
        long size = Math.max(1, r.number("page_size", 10));
        JsonArray list = new JsonArray();
        JsonArray posts = r.store.table("growth_posts");
        for (int i = posts.size() - 1; i >= 0 && list.size() < size; i--) {
            JsonObject post = posts.get(i).getAsJsonObject();
            if ((last == 0 || num(post, "id") < last) && canSeeGrowth(r.store, post, viewer) && keep.test(post))
                list.add(growthView(r.store, post, viewer));
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        reply.add("topics", r.store.table("growth_topics"));
        return reply;
    }

    /**
     * The growth feed (18/29): posts the asker may see, of a topic (topic_id) when named; is_all 3 only the
     * asker's own, is_all 2 only those shown to the chosen classes (class_ids) or schools (school_ids), or to
     * family when range_ids has 0.
     */
    static Object growthFeed(StubServer.Request r) throws StubServer.Refusal {
        long viewer = uid(r);
        long topic = r.number("topic_id", 0);
        long isAll = r.number("is_all", 1);
        List<Long> ranges = ids(r.text("range_ids"));
        List<Long> classes = ids(r.text("class_ids")), schools = ids(r.text("school_ids"));
        return growthPage(r, viewer, post -> {
            if (topic != 0 && !listed(str(post, "topic_ids"), topic))
                return false;
            if (isAll == 3)
                return num(post, "uid_send") == viewer;
            if (isAll != 2 || num(post, "uid_send") == viewer)
                return true;
            if (ranges.contains(0L) && family(r.store, post, viewer))
                return true;
            for (long c : ids(str(post, "view_range_class_ids")))
                if (classes.contains(c))
                    return true;
            for (long c : ids(str(post, "view_range_school_ids")))
                if (schools.contains(c))
                    return true;
            return false;
        });
    }

    /** One person's posts (uid2) that the asker may see (18/30). */
    static Object growthOfUser(StubServer.Request r) throws StubServer.Refusal {
        long viewer = uid(r);
        long author = r.number("uid2", viewer);
        return growthPage(r, viewer, post -> num(post, "uid_send") == author);
    }

    /**
     * Publishes a post (GrowthpublishActivity's body: context, pic_url of the uploaded files, addr, range,
     * view_range and its class and school ids, about_me_ids, topic_ids, grow_up_type, client_sign): its new id;
     * the same id again for a client_sign already published; 0 for an empty post.
     */
    static Object growthAdd(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        String sign = r.text("client_sign");
        for (JsonObject post : where(r.store, "growth_posts", "uid_send", uid))
            if (!sign.isEmpty() && sign.equals(str(post, "client_sign")))
                return String.valueOf(num(post, "id"));
        if (r.text("context").trim().isEmpty() && r.text("pic_url").isEmpty() && r.number("web_share_id", 0) == 0)
            return "0";
        JsonObject post = new JsonObject();
        long id = r.store.nextId("growth_posts", "id");
        post.addProperty("id", id);
        post.addProperty("uid_send", uid);
        post.addProperty("client_sign", sign);
        post.addProperty("create_time", now());
        StringBuilder urls = new StringBuilder();
        for (String url : r.text("pic_url").split(","))
            if (!url.trim().isEmpty())
                urls.append(urls.length() == 0 ? "" : ",").append(ossUrl("growup_img/", url.trim()));
        post.addProperty("pic_url", urls.toString());
        for (String key : new String[]{"context", "addr", "view_range", "view_range_class_ids",
                "view_range_school_ids", "about_me_ids", "topic_ids"})
            post.addProperty(key, r.text(key));
        post.addProperty("range", r.number("range", 7));
        post.addProperty("is_all", r.number("is_all", 1));
        post.addProperty("grow_up_type", r.number("grow_up_type", 0));
        post.addProperty("web_share_id", r.number("web_share_id", 0));
        r.store.table("growth_posts").add(post);
        for (long named : ids(r.text("about_me_ids")))
            growthMessage(r.store, post, uid, named, 3, "提到了你");
        return String.valueOf(id);
    }

    /** Which of the asker's unsent drafts (list of client_sign) did reach the server: exists is the post's id, or 0. */
    static Object growthSignCheck(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonArray out = new JsonArray();
        JsonElement list = r.context.get("list");
        if (list != null && list.isJsonArray())
            for (JsonElement e : list.getAsJsonArray()) {
                String sign = str(e.getAsJsonObject(), "client_sign");
                long exists = 0;
                for (JsonObject post : where(r.store, "growth_posts", "uid_send", uid))
                    if (sign.equals(str(post, "client_sign")))
                        exists = num(post, "id");
                JsonObject o = new JsonObject();
                o.addProperty("client_sign", sign);
                o.addProperty("exists", exists);
                out.add(o);
            }
        JsonObject reply = new JsonObject();
        reply.add("list", out);
        return reply;
    }

    static JsonObject post(Store s, long id) {
        return id == 0 ? null : s.find("growth_posts", "id", id);
    }

    /** One post (id) with its likes and comments; refused when it is gone or hidden from the asker. */
    static Object growthDetail(StubServer.Request r) throws StubServer.Refusal {
        long viewer = uid(r);
        JsonObject post = post(r.store, r.number("id", 0));
        if (post == null || !canSeeGrowth(r.store, post, viewer))
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "该成长记录已删除");
        return growthView(r.store, post, viewer);
    }

    /** Deletes the asker's own post (id): "0" done (or already gone), "1" not theirs. */
    static Object growthDelete(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject post = post(r.store, r.number("id", 0));
        if (post == null)
            return "0";
        if (num(post, "uid_send") != uid)
            return "1";
        long id = num(post, "id");
        removeWhere(r.store, "growth_likes", "grow_up_id", id);
        removeWhere(r.store, "growth_comments", "grow_up_id", id);
        removeWhere(r.store, "growth_messages", "grow_up_id", id);
        r.store.table("growth_posts").remove(post);
        return "0";
    }

    /** Leaves a message about a post for {@code to} (1 comment, 2 like, 3 mention), unless it is the sender. */
    static void growthMessage(Store s, JsonObject post, long from, long to, int type, String text) {
        if (to == 0 || to == from)
            return;
        JsonObject m = new JsonObject();
        m.addProperty("id", s.nextId("growth_messages", "id"));
        m.addProperty("to_uid", to);
        m.addProperty("img_uid", from);
        m.addProperty("grow_up_id", num(post, "id"));
        m.addProperty("message_type_id", type);
        m.addProperty("mes_push_context", text);
        m.addProperty("do_time", now());
        m.addProperty("read", 0);
        s.table("growth_messages").add(m);
    }

    /** Likes a post (grow_up_id): "0" done, "1" gone, hidden or already liked. */
    static Object growthLike(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject post = post(r.store, r.number("grow_up_id", 0));
        if (post == null || !canSeeGrowth(r.store, post, uid))
            return "1";
        for (JsonObject l : where(r.store, "growth_likes", "grow_up_id", num(post, "id")))
            if (num(l, "uid") == uid)
                return "1";
        JsonObject l = new JsonObject();
        l.addProperty("grow_up_id", num(post, "id"));
        l.addProperty("uid", uid);
        l.addProperty("time", now());
        r.store.table("growth_likes").add(l);
        growthMessage(r.store, post, uid, num(post, "uid_send"), 2, "赞了你的成长记录");
        return "0";
    }

    /** Takes the asker's like back (growup_id): "0" done, "1" there was none. */
    static Object growthUnlike(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        long id = r.number("growup_id", 0);
        for (Iterator<JsonElement> it = r.store.table("growth_likes").iterator(); it.hasNext(); ) {
            JsonObject l = it.next().getAsJsonObject();
            if (num(l, "grow_up_id") == id && num(l, "uid") == uid) {
                it.remove();
                return "0";
            }
        }
        return "1";
    }

    /** Comments on a post (grow_up_id, comment, parent_comment_id for a reply): the new comment_id, or 0 with a reason. */
    static Object growthComment(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject post = post(r.store, r.number("grow_up_id", 0));
        String text = r.text("comment").trim();
        JsonObject reply = new JsonObject();
        if (post == null || !canSeeGrowth(r.store, post, uid) || text.isEmpty()) {
            reply.addProperty("comment_id", 0);
            reply.addProperty("reason", post == null ? "该成长记录已删除" : "评论失败");
            return reply;
        }
        JsonObject c = new JsonObject();
        long id = r.store.nextId("growth_comments", "id");
        c.addProperty("id", id);
        c.addProperty("grow_up_id", num(post, "id"));
        c.addProperty("comment_uid", uid);
        c.addProperty("comment", text);
        c.addProperty("comment_time", now());
        c.addProperty("parent_comment_id", r.number("parent_comment_id", 0));
        r.store.table("growth_comments").add(c);
        growthMessage(r.store, post, uid, num(post, "uid_send"), 1, text);
        JsonObject parent = r.store.find("growth_comments", "id", r.number("parent_comment_id", 0));
        if (parent != null && num(parent, "comment_uid") != num(post, "uid_send"))
            growthMessage(r.store, post, uid, num(parent, "comment_uid"), 1, text);
        reply.addProperty("comment_id", id);
        return reply;
    }

    /** Deletes a comment (id): its writer or the post's author may. "0" done, "1" not. */
    static Object growthCommentDelete(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject c = r.store.find("growth_comments", "id", r.number("id", 0));
        JsonObject post = c == null ? null : post(r.store, num(c, "grow_up_id"));
        if (c == null || num(c, "comment_uid") != uid && (post == null || num(post, "uid_send") != uid))
            return "1";
        r.store.table("growth_comments").remove(c);
        return "0";
    }

    /** The asker's unread growth messages, newest first, as plugin_growth.data.GrowthMessage reads them. */
    static Object growthUnread(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonArray list = new JsonArray();
        List<JsonObject> mine = where(r.store, "growth_messages", "to_uid", uid);
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject m = mine.get(i);
            if (num(m, "read") != 0)
                continue;
            JsonObject post = post(r.store, num(m, "grow_up_id"));
            JsonObject from = r.store.user(num(m, "img_uid"));
            JsonObject o = new JsonObject();
            o.addProperty("id", num(m, "id"));
            o.addProperty("title", name(from));
            o.addProperty("school_id", r.store.school().get("id").getAsLong());
            o.addProperty("mes_push_context", str(m, "mes_push_context"));
            o.addProperty("grow_up_context", str(post, "context"));
            o.addProperty("grow_up_id", num(m, "grow_up_id"));
            o.addProperty("img_uid", num(m, "img_uid"));
            o.addProperty("message_type_id", num(m, "message_type_id"));
            String first = ossUrl("growup_img/", str(post, "pic_url").split(",")[0]);
            o.addProperty("pic_url", first);
            o.addProperty("pic_thumbnail", first);
            userPictures(o, from);
            o.addProperty("real_name", name(from));
            o.addProperty("do_time", str(m, "do_time"));
            o.addProperty("gift_id", 0);
            o.addProperty("grow_up_type", num(post, "grow_up_type"));
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** Marks all the asker's growth messages read: "1". */
    static Object growthClearUnread(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        for (JsonObject m : where(r.store, "growth_messages", "to_uid", uid))
            m.addProperty("read", 1);
        return "1";
    }

    /** Who may see a post (grow_up_id): each class and school it is shown to (show) and to which identities (qout). */
    static Object growthRange(StubServer.Request r) throws StubServer.Refusal {
        uid(r);
        JsonObject post = post(r.store, r.number("grow_up_id", 0));
        if (post == null)
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "该成长记录已删除");
        long range = num(post, "range");
        StringBuilder who = new StringBuilder();
        String[] names = {"老师", "家长", "学生"};
        for (int bit = 0; bit < 3; bit++)
            if ((range & (1 << bit)) != 0)
                who.append(who.length() == 0 ? "" : "、").append(names[bit]);
        JsonArray list = new JsonArray();
        List<Long> ranges = ids(str(post, "view_range"));
        if (num(post, "is_all") != 3) {
            if (ranges.contains(0L))
                list.add(rangeItem("家人", ""));
            if (ranges.contains(1L))
                for (long c : ids(str(post, "view_range_class_ids")))
                    list.add(rangeItem(className(r.store, c), who.toString()));
            if (ranges.contains(2L))
                for (long c : ids(str(post, "view_range_school_ids")))
                    if (c == r.store.school().get("id").getAsLong())
                        list.add(rangeItem(r.store.school().get("name").getAsString(), who.toString()));
        } else
            list.add(rangeItem("仅自己可见", ""));
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    static JsonObject rangeItem(String show, String qout) {
        JsonObject o = new JsonObject();
        o.addProperty("show", show);
        o.addProperty("qout", qout);
        return o;
    }

    // ---- talent shows (24) ----

    /** The show channels ({func_id, func_name}). */
    static Object showChannels(StubServer.Request r) throws StubServer.Refusal {
        uid(r);
        JsonObject reply = new JsonObject();
        reply.add("list", r.store.table("show_channels"));
        return reply;
    }

    /** The types (type_ids) and school stages (phase_ids) a show may have and the feed be filtered by. */
    static Object showFilters(StubServer.Request r) throws StubServer.Refusal {
        uid(r);
        JsonObject reply = new JsonObject();
        reply.add("type_ids", r.store.table("show_types"));
        reply.add("phase_ids", r.store.table("show_phases"));
        return reply;
    }

    static JsonObject show(Store s, long id) {
        return id == 0 ? null : s.find("show_shows", "show_id", id);
    }

    static boolean follows(Store s, long uid, long author) {
        for (JsonObject f : where(s, "show_follows", "uid", uid))
            if (num(f, "concern_uid") == author)
                return true;
        return false;
    }

    /** The named entries ({@code key}, {@code name}) of a seeded list whose ids are in the comma-joined list. */
    static JsonArray named(Store s, String table, String key, String commaIds) {
        JsonArray out = new JsonArray();
        List<Long> wanted = ids(commaIds);
        for (JsonElement e : s.table(table))
            if (wanted.contains(num(e.getAsJsonObject(), key)))
                out.add(e);
        return out;
    }

    /** A show as ShowData reads it, for the viewer. */
    static JsonObject showView(Store s, JsonObject show, long viewer) {
        long id = num(show, "show_id");
        JsonObject author = s.user(num(show, "uid"));
        JsonObject o = new JsonObject();
        o.addProperty("show_id", id);
        o.addProperty("key", str(show, "key"));
        o.addProperty("uid", num(show, "uid"));
        o.addProperty("nick_name", str(author, "nick_name").isEmpty() ? name(author) : str(author, "nick_name"));
        o.addProperty("img_thumbnail", str(author, "img_thumbnail").isEmpty() ? str(author, "img") : str(author, "img_thumbnail"));
        o.addProperty("show_title", str(show, "show_title"));
        o.addProperty("addr", str(show, "addr"));
        o.addProperty("pic_type", num(show, "pic_type"));
        JsonArray pics = new JsonArray();
        if (show.has("pics"))
            for (JsonElement e : show.getAsJsonArray("pics")) {
                JsonObject pic = e.getAsJsonObject().deepCopy();
                pic.addProperty("img", ossUrl("", str(pic, "img")));
                pic.addProperty("img_thumbnail", ossUrl("", str(pic, "img_thumbnail").isEmpty() ? str(pic, "img") : str(pic, "img_thumbnail")));
                pics.add(pic);
            }
        o.add("pics", pics);
        o.addProperty("upload_time", num(show, "upload_time"));
        List<JsonObject> likes = where(s, "show_likes", "show_id", id);
        boolean amazed = false;
        for (JsonObject l : likes)
            amazed |= num(l, "uid") == viewer;
        o.addProperty("amazing_times", likes.size());
        o.addProperty("is_amazed", amazed ? 1 : 0);
        o.addProperty("is_attention", follows(s, viewer, num(show, "uid")) ? 1 : 0);
        o.addProperty("watch_times", where(s, "show_watches", "show_id", id).size());
        o.addProperty("share_count", num(show, "share_count"));
        o.addProperty("gift_count", 0);
        o.addProperty("is_del", 0);
        o.add("type_ids", named(s, "show_types", "type_id", str(show, "type_ids")));
        o.add("phase_ids", named(s, "show_phases", "phase_id", str(show, "phase_ids")));
        return o;
    }

    static boolean anyIn(String have, List<Long> wanted) {
        if (wanted.isEmpty())
            return true;
        for (long id : ids(have))
            if (wanted.contains(id))
                return true;
        return false;
    }

    /** One page, newest first, of the shows {@code keep} lets through, before {@code last} (0 from the newest). */
    static JsonObject showPage(StubServer.Request r, long viewer, long last, java.util.function.Predicate<JsonObject> keep) {
        long size = Math.max(1, r.number("page_size", 10));
        JsonArray list = new JsonArray();
        JsonArray shows = r.store.table("show_shows");
        for (int i = shows.size() - 1; i >= 0 && list.size() < size; i--) {
            JsonObject show = shows.get(i).getAsJsonObject();
            if ((last == 0 || num(show, "show_id") < last) && keep.test(show))
                list.add(showView(r.store, show, viewer));
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /**
     * A channel's shows (func_id; after last_order_id), of the chosen types and stages (type_ids, phase_ids):
     * the followed channel has the shows of authors the asker follows, a channel seeded with "praised" the
     * shows someone praised, the others all shows.
     */
    static Object showChannelList(StubServer.Request r) throws StubServer.Refusal {
        long viewer = uid(r);
        long func = r.number("func_id", CHANNEL_NEWEST);
        List<Long> types = ids(r.text("type_ids")), phases = ids(r.text("phase_ids"));
        JsonObject channel = r.store.find("show_channels", "func_id", func);
        boolean praised = channel != null && num(channel, "praised") == 1;
        return showPage(r, viewer, r.number("last_order_id", 0), show -> anyIn(str(show, "type_ids"), types)
                && anyIn(str(show, "phase_ids"), phases)
                && (func != CHANNEL_FOLLOWED || follows(r.store, viewer, num(show, "uid")))
                && (!praised || !where(r.store, "show_likes", "show_id", num(show, "show_id")).isEmpty()));
    }

    /** The asker's own shows, after last_id. */
    static Object showMine(StubServer.Request r) throws StubServer.Refusal {
        long viewer = uid(r);
        return showPage(r, viewer, r.number("last_id", 0), show -> num(show, "uid") == viewer);
    }

    /**
     * Publishes a show (ShowPublishData: key, show_title, addr, pic_type, type_ids, phase_ids, pics of uploaded
     * files under "TalentShow/"): res is its id; the same id again for a key already published; 0 without pictures.
     */
    static Object showPublish(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        String key = r.text("key");
        for (JsonObject show : where(r.store, "show_shows", "uid", uid))
            if (!key.isEmpty() && key.equals(str(show, "key")))
                return res("res", num(show, "show_id"));
        JsonArray pics = new JsonArray();
        JsonElement sent = r.context.get("pics");
        if (sent != null && sent.isJsonArray())
            for (JsonElement e : sent.getAsJsonArray()) {
                String url = ossUrl("TalentShow/", str(e.getAsJsonObject(), "img"));
                if (url.isEmpty())
                    continue;
                JsonObject pic = new JsonObject();
                pic.addProperty("pic_index", pics.size());
                pic.addProperty("img", url);
                pic.addProperty("img_thumbnail", url);
                pics.add(pic);
            }
        if (pics.size() == 0)
            return res("res", 0);
        JsonObject show = new JsonObject();
        long id = r.store.nextId("show_shows", "show_id");
        show.addProperty("show_id", id);
        show.addProperty("uid", uid);
        show.addProperty("key", key);
        show.addProperty("show_title", r.text("show_title"));
        show.addProperty("addr", r.text("addr"));
        show.addProperty("pic_type", r.number("pic_type", 0));
        show.add("pics", pics);
        show.addProperty("upload_time", System.currentTimeMillis());
        show.addProperty("type_ids", r.text("type_ids"));
        show.addProperty("phase_ids", r.text("phase_ids"));
        show.addProperty("share_count", 0);
        r.store.table("show_shows").add(show);
        return res("res", id);
    }

    /** One show for the asker; show_id 0 when it is gone. */
    static Object showDetail(StubServer.Request r) throws StubServer.Refusal {
        long viewer = uid(r);
        JsonObject show = show(r.store, r.number("show_id", 0));
        return show == null ? res("show_id", 0) : showView(r.store, show, viewer);
    }

    /** Counts the asker's view of a show, once per person: res 1, 0 when it is gone. */
    static Object showWatch(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject show = show(r.store, r.number("show_id", 0));
        if (show == null)
            return res("res", 0);
        for (JsonObject w : where(r.store, "show_watches", "show_id", num(show, "show_id")))
            if (num(w, "uid") == uid)
                return res("res", 1);
        JsonObject w = new JsonObject();
        w.addProperty("show_id", num(show, "show_id"));
        w.addProperty("uid", uid);
        r.store.table("show_watches").add(w);
        return res("res", 1);
    }

    /** Deletes the asker's own show: res 1 done (or already gone), 0 not theirs. */
    static Object showDelete(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject show = show(r.store, r.number("show_id", 0));
        if (show == null)
            return res("res", 1);
        if (num(show, "uid") != uid)
            return res("res", 0);
        long id = num(show, "show_id");
        removeWhere(r.store, "show_likes", "show_id", id);
        removeWhere(r.store, "show_watches", "show_id", id);
        r.store.table("show_shows").remove(show);
        return res("res", 1);
    }

    /** Praises a show, or takes the praise back: res 1 done, 0 gone or nothing to change. */
    static Object showAmaze(StubServer.Request r, boolean amaze) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject show = show(r.store, r.number("show_id", 0));
        if (show == null)
            return res("res", 0);
        long id = num(show, "show_id");
        for (Iterator<JsonElement> it = r.store.table("show_likes").iterator(); it.hasNext(); ) {
            JsonObject l = it.next().getAsJsonObject();
            if (num(l, "show_id") == id && num(l, "uid") == uid) {
                if (amaze)
                    return res("res", 0);
                it.remove();
                return res("res", 1);
            }
        }
        if (!amaze)
            return res("res", 0);
        JsonObject l = new JsonObject();
        l.addProperty("show_id", id);
        l.addProperty("uid", uid);
        r.store.table("show_likes").add(l);
        return res("res", 1);
    }

    /** Follows a show's author (concern_uid), or stops: res 1 done, 0 themselves, unknown or nothing to change. */
    static Object showFollow(StubServer.Request r, boolean follow) throws StubServer.Refusal {
        long uid = uid(r);
        long author = r.number("concern_uid", 0);
        if (author == uid || r.store.user(author) == null)
            return res("res", 0);
        for (Iterator<JsonElement> it = r.store.table("show_follows").iterator(); it.hasNext(); ) {
            JsonObject f = it.next().getAsJsonObject();
            if (num(f, "uid") == uid && num(f, "concern_uid") == author) {
                if (follow)
                    return res("res", 0);
                it.remove();
                return res("res", 1);
            }
        }
        if (!follow)
            return res("res", 0);
        JsonObject f = new JsonObject();
        f.addProperty("uid", uid);
        f.addProperty("concern_uid", author);
        r.store.table("show_follows").add(f);
        return res("res", 1);
    }

    /** Counts a share of a show: res 1, 0 when it is gone. */
    static Object showShare(StubServer.Request r) throws StubServer.Refusal {
        uid(r);
        JsonObject show = show(r.store, r.number("show_id", 0));
        if (show == null)
            return res("res", 0);
        show.addProperty("share_count", num(show, "share_count") + 1);
        return res("res", 1);
    }

    // ---- school live (27) ----

    static JsonObject live(Store s, long id) {
        return id == 0 ? null : s.find("slive_lives", "live_id", id);
    }

    static JsonObject application(Store s, long uid) {
        return s.find("slive_applies", "uid", uid);
    }

    static long applyStatus(Store s, long uid) {
        JsonObject a = application(s, uid);
        return a == null ? -1 : num(a, "apply_status");
    }

    /** The anchor's room number: their application's, else their uid. */
    static long anchorRoom(Store s, long uid) {
        JsonObject a = application(s, uid);
        return a != null && num(a, "anchor_room_id") != 0 ? num(a, "anchor_room_id") : uid;
    }

    /** The asker's live still on air, or null. */
    static JsonObject onAir(Store s, long uid) {
        for (JsonObject l : where(s, "slive_lives", "uid", uid))
            if (num(l, "live_type") == LIVE_ON_AIR && num(l, "ended") == 0 && !str(l, "name").isEmpty()
                    && num(l, "started") == 1)
                return l;
        return null;
    }

    static JsonObject refused(String reason) {
        JsonObject o = res("res", 0);
        o.addProperty("reason", reason);
        return o;
    }

    static JsonObject done(String reason) {
        JsonObject o = res("res", 1);
        o.addProperty("reason", reason);
        return o;
    }

    static boolean concerned(Store s, long uid, long anchor) {
        for (JsonObject c : where(s, "slive_concerns", "uid", uid))
            if (num(c, "concern_uid") == anchor)
                return true;
        return false;
    }

    static boolean inList(JsonObject o, String key, long uid) {
        return listed(str(o, key), uid);
    }

    static void setInList(JsonObject o, String key, long uid, boolean in) {
        List<Long> ids = ids(str(o, key));
        ids.remove(uid);
        if (in)
            ids.add(uid);
        StringBuilder b = new StringBuilder();
        for (long id : ids)
            b.append(b.length() == 0 ? "" : ",").append(id);
        o.addProperty(key, b.toString());
    }

    /** A live as plugin_schoollive.entity.SchoolLive (and MyAudioEntity) reads it. */
    static JsonObject liveItem(Store s, JsonObject l) {
        JsonObject anchor = s.user(num(l, "uid"));
        JsonObject o = new JsonObject();
        o.addProperty("live_id", num(l, "live_id"));
        o.addProperty("order_id", num(l, "live_id"));
        o.addProperty("live_type", num(l, "live_type"));
        o.addProperty("uid", num(l, "uid"));
        o.addProperty("live_name", str(l, "title"));
        o.addProperty("cover", ossUrl("schoollive/audio/", str(l, "cover")));
        o.addProperty("nick_name", str(anchor, "nick_name").isEmpty() ? name(anchor) : str(anchor, "nick_name"));
        o.addProperty("img_thumbnail", str(anchor, "img_thumbnail").isEmpty() ? str(anchor, "img") : str(anchor, "img_thumbnail"));
        o.addProperty("view_count", num(l, "view_count"));
        o.addProperty("amazing_count", num(l, "amazing_count"));
        o.addProperty("createtime", str(l, "createtime"));
        return o;
    }

    /** Can the live be listed: on air now, or a recording with a file. */
    static boolean showing(JsonObject l) {
        return num(l, "live_type") == LIVE_ON_AIR ? num(l, "started") == 1 && num(l, "ended") == 0
                : !str(l, "record_url").isEmpty();
    }

    /** The live home: tags, topics, the asker's anchor status and their live still on air (to resume). */
    static Object liveHome(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject reply = new JsonObject();
        reply.addProperty("apply_status", applyStatus(r.store, uid));
        JsonObject mine = onAir(r.store, uid);
        reply.addProperty("live_id", mine == null ? 0 : num(mine, "live_id"));
        reply.addProperty("live_name", mine == null ? "" : str(mine, "title"));
        reply.addProperty("protocol", "");
        reply.addProperty("convention", "请文明直播，勿传播违法和不良信息。");
        JsonArray tags = new JsonArray();
        for (JsonElement e : r.store.table("slive_tags")) {
            JsonObject t = new JsonObject();
            t.addProperty("id", num(e.getAsJsonObject(), "id"));
            t.addProperty("name", str(e.getAsJsonObject(), "name"));
            tags.add(t);
        }
        reply.add("list", tags);
        reply.add("topics", r.store.table("growth_topics"));
        return reply;
    }

    /**
     * A tag's lives (tag_id; after last_order_id; names containing "text"): a tag seeded with live_type has the
     * lives of that type, one with topic_id those whose topic_ids name it, another all; newest first.
     */
    static Object liveList(StubServer.Request r) throws StubServer.Refusal {
        uid(r);
        JsonObject tag = r.store.find("slive_tags", "id", r.number("tag_id", 0));
        long last = r.number("last_order_id", 0);
        long size = Math.max(1, r.number("page_size", 20));
        String text = r.text("text").trim();
        JsonArray list = new JsonArray();
        JsonArray lives = r.store.table("slive_lives");
        for (int i = lives.size() - 1; i >= 0 && list.size() < size; i--) {
            JsonObject l = lives.get(i).getAsJsonObject();
            if (!showing(l) || last != 0 && num(l, "live_id") >= last || !text.isEmpty() && !str(l, "title").contains(text))
                continue;
            if (tag != null && (tag.has("live_type") && num(l, "live_type") != num(tag, "live_type")
                    || tag.has("topic_id") && !listed(str(l, "topic_ids"), num(tag, "topic_id"))))
                continue;
            list.add(liveItem(r.store, l));
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    static String streamUrl(String scheme, JsonObject l) {
        return scheme + "://127.0.0.1/live/" + str(l, "name");
    }

    /**
     * A live for a viewer (live_id): res 1 with its fields, or res 0 and the reason (gone, ended, the viewer
     * removed from it). Opening it counts the viewer in and into their watch history.
     */
    static Object liveDetail(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject l = live(r.store, r.number("live_id", 0));
        if (l == null)
            return refused("该直播不存在");
        if (num(l, "live_type") == LIVE_ON_AIR && num(l, "ended") == 1)
            return refused("直播已结束");
        if (inList(l, "kicked", uid))
            return refused("你已被主播移出直播间");
        JsonObject anchor = r.store.user(num(l, "uid"));
        JsonObject o = liveItem(r.store, l);
        o.addProperty("res", 1);
        o.addProperty("is_muted", inList(l, "muted", uid) || num(l, "all_muted") == 1 ? 1 : 0);
        o.addProperty("is_kicked", 0);
        o.addProperty("pull_url_http", streamUrl("http", l));
        o.addProperty("pull_url_hls", streamUrl("http", l) + ".m3u8");
        o.addProperty("pull_url_rtmp", streamUrl("rtmp", l));
        o.addProperty("room_id", num(l, "live_id"));
        o.addProperty("record_url", ossUrl("schoollive/audio/", str(l, "record_url")));
        userPictures(o, anchor);
        o.addProperty("name", str(l, "title"));
        o.addProperty("anchor_room_id", anchorRoom(r.store, num(l, "uid")));
        o.addProperty("is_concerned", concerned(r.store, uid, num(l, "uid")) ? 1 : 0);
        o.addProperty("live_message", "");
        o.addProperty("score", num(l, "score"));
        o.addProperty("convention", "请文明直播，勿传播违法和不良信息。");
        if (uid != num(l, "uid")) {
            if (!inList(l, "present", uid))
                l.addProperty("view_count", num(l, "view_count") + 1);
            setInList(l, "present", uid, true);
            JsonObject v = new JsonObject();
            v.addProperty("view_id", r.store.nextId("slive_views", "view_id"));
            v.addProperty("uid", uid);
            v.addProperty("live_id", num(l, "live_id"));
            v.addProperty("createtime", now());
            r.store.table("slive_views").add(v);
        }
        return o;
    }

    /** Applies for anchor rights (real_name, idcard, idcard_photo under "schoollive/idcard/"): res 1, in audit. */
    static Object liveApply(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        if (r.text("real_name").trim().isEmpty() || r.text("idcard").trim().isEmpty())
            return refused("请填写姓名和身份证号");
        if (applyStatus(r.store, uid) == APPLY_GRANTED)
            return refused("你已是主播");
        JsonObject a = application(r.store, uid);
        if (a == null) {
            a = new JsonObject();
            a.addProperty("uid", uid);
            r.store.table("slive_applies").add(a);
        }
        a.addProperty("real_name", r.text("real_name").trim());
        a.addProperty("idcard", r.text("idcard").trim());
        a.addProperty("idcard_photo", ossUrl("schoollive/idcard/", r.text("idcard_photo")));
        a.addProperty("apply_status", APPLY_AUDIT);
        return done("申请已提交，请等待审核");
    }

    /** The asker's application (real_name, idcard, idcard_photo), empty without one. */
    static Object liveMyApply(StubServer.Request r) throws StubServer.Refusal {
        JsonObject a = application(r.store, uid(r));
        JsonObject o = new JsonObject();
        for (String key : new String[]{"real_name", "idcard", "idcard_photo"})
            o.addProperty(key, str(a, key));
        return o;
    }

    /** Gives up the asker's anchor rights: res 1. */
    static Object liveCancelAnchor(StubServer.Request r) throws StubServer.Refusal {
        JsonObject a = application(r.store, uid(r));
        if (a == null || num(a, "apply_status") != APPLY_GRANTED)
            return refused("你还不是主播");
        a.addProperty("apply_status", APPLY_CANCELLED);
        return done("已注销主播");
    }

    /** A new live's stream name for an anchor (res 1), before they go on air; res 0 for someone without rights. */
    static Object liveVideoName(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        if (applyStatus(r.store, uid) != APPLY_GRANTED)
            return refused("请先申请直播权限");
        JsonObject o = done("");
        o.addProperty("name", "live" + uid + "_" + System.currentTimeMillis());
        o.addProperty("cover", "");
        o.addProperty("protocol", "");
        o.addProperty("convention", "请文明直播，勿传播违法和不良信息。");
        return o;
    }

    /** The fields StartLivingEntity reads of an anchor's live. */
    static JsonObject anchorView(Store s, JsonObject l) {
        JsonObject anchor = s.user(num(l, "uid"));
        JsonObject o = res("res", 1);
        o.addProperty("live_id", num(l, "live_id"));
        o.addProperty("name", str(l, "name"));
        o.addProperty("cover", str(l, "cover"));
        o.addProperty("push_url", streamUrl("rtmp", l));
        o.addProperty("room_id", num(l, "live_id"));
        o.addProperty("anchor_room_id", String.valueOf(anchorRoom(s, num(l, "uid"))));
        o.addProperty("nick_name", str(anchor, "nick_name").isEmpty() ? name(anchor) : str(anchor, "nick_name"));
        o.addProperty("img_thumbnail", str(anchor, "img_thumbnail").isEmpty() ? str(anchor, "img") : str(anchor, "img_thumbnail"));
        o.addProperty("live_message", "");
        o.addProperty("score", num(l, "score"));
        o.addProperty("amazing_count", num(l, "amazing_count"));
        o.addProperty("seconds", Math.max(0, (System.currentTimeMillis() - num(l, "start_ms")) / 1000));
        o.addProperty("is_muted", num(l, "all_muted"));
        return o;
    }

    /**
     * Goes on air: live_id 0 starts a new live (title, cover, the stream name from 27/0x22); another id resumes
     * the asker's own live still on air. res 0 with the reason otherwise.
     */
    static Object liveStart(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        long id = r.number("live_id", 0);
        if (id != 0) {
            JsonObject l = live(r.store, id);
            if (l == null || num(l, "uid") != uid || num(l, "ended") == 1)
                return refused("直播已结束");
            return anchorView(r.store, l);
        }
        if (applyStatus(r.store, uid) != APPLY_GRANTED)
            return refused("请先申请直播权限");
        if (r.text("name").isEmpty() || r.text("title").trim().isEmpty())
            return refused("请输入直播标题");
        JsonObject old = onAir(r.store, uid);
        if (old != null)
            old.addProperty("ended", 1);
        JsonObject l = new JsonObject();
        l.addProperty("live_id", r.store.nextId("slive_lives", "live_id"));
        l.addProperty("uid", uid);
        l.addProperty("live_type", LIVE_ON_AIR);
        l.addProperty("name", r.text("name"));
        l.addProperty("title", r.text("title").trim());
        l.addProperty("cover", ossUrl("schoollive/audio/", r.text("cover")));
        l.addProperty("createtime", now());
        l.addProperty("start_ms", System.currentTimeMillis());
        l.addProperty("started", 1);
        l.addProperty("ended", 0);
        r.store.table("slive_lives").add(l);
        return anchorView(r.store, l);
    }

    /** Ends the asker's live (live_id): res 1 with its viewers, score, likes and length. */
    static Object liveEnd(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject l = live(r.store, r.number("live_id", 0));
        if (l == null || num(l, "uid") != uid)
            return refused("直播不存在");
        l.addProperty("ended", 1);
        l.addProperty("present", "");
        long seconds = Math.max(0, (System.currentTimeMillis() - num(l, "start_ms")) / 1000);
        JsonObject o = res("res", 1);
        o.addProperty("view_count", num(l, "view_count"));
        o.addProperty("score", num(l, "score"));
        o.addProperty("amazing", num(l, "amazing_count"));
        o.addProperty("time_span", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        return o;
    }

    /** Publishes a recorded video (file_name and cover under "schoollive/audio/", name, topic_ids): res is its id. */
    static Object liveRecord(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        if (r.text("file_name").isEmpty())
            return refused("视频上传失败");
        JsonObject l = new JsonObject();
        long id = r.store.nextId("slive_lives", "live_id");
        l.addProperty("live_id", id);
        l.addProperty("uid", uid);
        l.addProperty("live_type", LIVE_RECORDED);
        l.addProperty("title", r.text("name").trim());
        l.addProperty("record_url", ossUrl("schoollive/audio/", r.text("file_name")));
        l.addProperty("cover", ossUrl("schoollive/audio/", r.text("cover")));
        l.addProperty("topic_ids", r.text("topic_ids"));
        l.addProperty("createtime", now());
        r.store.table("slive_lives").add(l);
        return res("res", id);
    }

    /** Adds a batch of likes (count) to a live: res 1 and the count taken. */
    static Object liveAmaze(StubServer.Request r) throws StubServer.Refusal {
        uid(r);
        JsonObject l = live(r.store, r.number("live_id", 0));
        long count = Math.max(0, r.number("count", 0));
        if (l == null)
            return refused("直播不存在");
        l.addProperty("amazing_count", num(l, "amazing_count") + count);
        JsonObject o = res("res", 1);
        o.addProperty("count", count);
        return o;
    }

    /** The viewers in a live now (uid, accid, img). */
    static Object liveMembers(StubServer.Request r) throws StubServer.Refusal {
        uid(r);
        JsonObject l = live(r.store, r.number("live_id", 0));
        JsonArray list = new JsonArray();
        if (l != null)
            for (long uid : ids(str(l, "present"))) {
                JsonObject u = r.store.user(uid);
                JsonObject o = new JsonObject();
                o.addProperty("uid", uid);
                o.addProperty("accid", String.valueOf(uid));
                o.addProperty("img", str(u, "img"));
                list.add(o);
            }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** A viewer leaves a live. */
    static Object liveQuit(StubServer.Request r) throws StubServer.Refusal {
        long uid = uid(r);
        JsonObject l = live(r.store, r.number("live_id", 0));
        if (l != null)
            setInList(l, "present", uid, false);
        return res("res", 1);
    }

    static long followCount(Store s, String key, long uid) {
        return where(s, "slive_concerns", key, uid).size();
    }

    /** A person's card in a live (uid, live_id): follows, fans, whether the asker follows them, muted. */
    static Object liveUserInfo(StubServer.Request r) throws StubServer.Refusal {
        long me = uid(r);
        long uid = r.number("uid", me);
        JsonObject u = r.store.user(uid);
        if (u == null)
            throw new StubServer.Refusal(StubServer.ERR_REFUSED, "用户不存在");
        JsonObject l = live(r.store, r.number("live_id", 0));
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        userPictures(o, u);
        o.addProperty("nick_name", str(u, "nick_name").isEmpty() ? name(u) : str(u, "nick_name"));
        o.addProperty("anchor_room_id", anchorRoom(r.store, uid));
        o.addProperty("addr", str(u, "addr"));
        o.addProperty("concern_count", followCount(r.store, "uid", uid));
        o.addProperty("fans_count", followCount(r.store, "concern_uid", uid));
        o.addProperty("is_concerned", concerned(r.store, me, uid) ? 1 : 0);
        o.addProperty("gender", num(u, "gender"));
        o.addProperty("is_muted", l != null && inList(l, "muted", uid) ? 1 : 0);
        return o;
    }

    /** The anchor mutes a viewer of their live (uid, live_id), or lets them speak again: res 1 with the reason shown. */
    static Object liveMute(StubServer.Request r, boolean mute) throws StubServer.Refusal {
        long me = uid(r);
        JsonObject l = live(r.store, r.number("live_id", 0));
        if (l == null || num(l, "uid") != me)
            return refused("只有主播可以禁言");
        long uid = r.number("uid", 0);
        if (uid == 0)
            l.addProperty("all_muted", mute ? 1 : 0);
        else
            setInList(l, "muted", uid, mute);
        return done(mute ? "已禁言" : "已解除禁言");
    }

    /** The anchor removes a viewer from their live: res 1. */
    static Object liveKick(StubServer.Request r) throws StubServer.Refusal {
        long me = uid(r);
        long uid = r.number("uid", 0);
        JsonObject l = live(r.store, r.number("live_id", 0));
        if (l == null || num(l, "uid") != me || uid == me)
            return refused("只有主播可以踢人");
        setInList(l, "kicked", uid, true);
        setInList(l, "present", uid, false);
        return done("已将其移出直播间");
    }

    /** Follows an anchor (uid; is_concerned the new state 1) or stops (0): res 1. */
    static Object liveConcern(StubServer.Request r) throws StubServer.Refusal {
        long me = uid(r);
        long uid = r.number("uid", 0);
        if (uid == me || r.store.user(uid) == null)
            return refused("不能关注自己");
        boolean follow = r.number("is_concerned", 1) == 1;
        for (Iterator<JsonElement> it = r.store.table("slive_concerns").iterator(); it.hasNext(); ) {
            JsonObject c = it.next().getAsJsonObject();
            if (num(c, "uid") == me && num(c, "concern_uid") == uid)
                it.remove();
        }
        if (follow) {
            JsonObject c = new JsonObject();
            c.addProperty("id", r.store.nextId("slive_concerns", "id"));
            c.addProperty("uid", me);
            c.addProperty("concern_uid", uid);
            r.store.table("slive_concerns").add(c);
        }
        return done(follow ? "关注成功" : "已取消关注");
    }

    /** The asker's fans (who follow them) or follows, newest first, after last_order_id, names containing "text". */
    static Object liveFollowList(StubServer.Request r, boolean fans) throws StubServer.Refusal {
        long me = uid(r);
        long last = r.number("last_order_id", 0);
        long size = Math.max(1, r.number("page_size", 20));
        String text = r.text("text").trim();
        JsonArray list = new JsonArray();
        JsonArray all = r.store.table("slive_concerns");
        for (int i = all.size() - 1; i >= 0 && list.size() < size; i--) {
            JsonObject c = all.get(i).getAsJsonObject();
            if (num(c, fans ? "concern_uid" : "uid") != me || last != 0 && num(c, "id") >= last)
                continue;
            long uid = num(c, fans ? "uid" : "concern_uid");
            JsonObject u = r.store.user(uid);
            String nick = str(u, "nick_name").isEmpty() ? name(u) : str(u, "nick_name");
            if (!text.isEmpty() && !nick.contains(text))
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("uid", uid);
            o.addProperty("order_id", num(c, "id"));
            o.addProperty("gender", num(u, "gender"));
            o.addProperty("is_concerned", concerned(r.store, me, uid) ? 1 : 0);
            o.addProperty("nick_name", nick);
            o.addProperty("img_thumbnail", str(u, "img_thumbnail").isEmpty() ? str(u, "img") : str(u, "img_thumbnail"));
            o.addProperty("remark", str(u, "personal_signature"));
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** The asker's lives and recordings, newest first, after last_order_id, titles containing "text". */
    static Object liveMyVideos(StubServer.Request r) throws StubServer.Refusal {
        long me = uid(r);
        long last = r.number("last_order_id", 0);
        long size = Math.max(1, r.number("page_size", 20));
        String text = r.text("text").trim();
        JsonArray list = new JsonArray();
        JsonArray lives = r.store.table("slive_lives");
        for (int i = lives.size() - 1; i >= 0 && list.size() < size; i--) {
            JsonObject l = lives.get(i).getAsJsonObject();
            if (num(l, "uid") == me && showing(l) && (last == 0 || num(l, "live_id") < last)
                    && (text.isEmpty() || str(l, "title").contains(text)))
                list.add(liveItem(r.store, l));
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** Deletes the asker's recordings ("ids" comma-joined): res 1, 0 when one is not theirs. */
    static Object liveDeleteMyVideos(StubServer.Request r) throws StubServer.Refusal {
        long me = uid(r);
        List<JsonObject> gone = new ArrayList<>();
        for (long id : ids(r.text("ids"))) {
            JsonObject l = live(r.store, id);
            if (l == null)
                continue;
            if (num(l, "uid") != me)
                return refused("只能删除自己的视频");
            gone.add(l);
        }
        for (JsonObject l : gone) {
            removeWhere(r.store, "slive_comments", "live_id", num(l, "live_id"));
            r.store.table("slive_lives").remove(l);
        }
        return res("res", 1);
    }

    /** The asker's watch history (view_id, the live's fields), newest first, after last_order_id. */
    static Object liveMyViews(StubServer.Request r) throws StubServer.Refusal {
        long me = uid(r);
        long last = r.number("last_order_id", 0);
        long size = Math.max(1, r.number("page_size", 20));
        String text = r.text("text").trim();
        JsonArray list = new JsonArray();
        List<Long> seen = new ArrayList<>();
        List<JsonObject> views = where(r.store, "slive_views", "uid", me);
        for (int i = views.size() - 1; i >= 0 && list.size() < size; i--) {
            JsonObject v = views.get(i);
            JsonObject l = live(r.store, num(v, "live_id"));
            if (l == null || seen.contains(num(l, "live_id")) || last != 0 && num(v, "view_id") >= last
                    || !text.isEmpty() && !str(l, "title").contains(text))
                continue;
            seen.add(num(l, "live_id"));
            JsonObject o = new JsonObject();
            o.addProperty("live_id", num(l, "live_id"));
            o.addProperty("order_id", num(v, "view_id"));
            o.addProperty("view_id", num(v, "view_id"));
            o.addProperty("live_type", num(l, "live_type"));
            o.addProperty("cover", ossUrl("schoollive/audio/", str(l, "cover")));
            o.addProperty("name", str(l, "title"));
            o.addProperty("createtime", str(v, "createtime"));
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** Deletes entries of the asker's watch history ("ids": view ids; each takes that live's entries): res 1. */
    static Object liveDeleteMyViews(StubServer.Request r) throws StubServer.Refusal {
        long me = uid(r);
        List<Long> lives = new ArrayList<>();
        for (long id : ids(r.text("ids"))) {
            JsonObject v = r.store.find("slive_views", "view_id", id);
            if (v != null && num(v, "uid") == me)
                lives.add(num(v, "live_id"));
        }
        for (Iterator<JsonElement> it = r.store.table("slive_views").iterator(); it.hasNext(); ) {
            JsonObject v = it.next().getAsJsonObject();
            if (num(v, "uid") == me && lives.contains(num(v, "live_id")))
                it.remove();
        }
        return res("res", 1);
    }

    /** The asker's live centre: fans, follows, videos, room, anchor status, earnings (K-coins received). */
    static Object livePersonal(StubServer.Request r) throws StubServer.Refusal {
        long me = uid(r);
        int videos = 0;
        for (JsonObject l : where(r.store, "slive_lives", "uid", me))
            if (showing(l))
                videos++;
        long gain = 0;
        for (JsonObject g : where(r.store, "slive_gift_log", "to_uid", me))
            gain += num(g, "cost_number");
        JsonObject o = new JsonObject();
        o.addProperty("fans_count", followCount(r.store, "concern_uid", me));
        o.addProperty("concern_count", followCount(r.store, "uid", me));
        o.addProperty("audio_count", videos);
        o.addProperty("anchor_room_id", anchorRoom(r.store, me));
        o.addProperty("apply_status", applyStatus(r.store, me));
        o.addProperty("my_gain", gain);
        // earnings are exchanged for gifts in the mall (MyEarningsActivity opens the asset page)
        o.addProperty("mall_web", "/mall/productlist.html?uid=" + me + "&type=0");
        o.addProperty("protocol", "");
        return o;
    }

    /** The comments of a recording made between start_sec and start_sec + last_sec. */
    static Object liveComments(StubServer.Request r) throws StubServer.Refusal {
        uid(r);
        long from = r.number("start_sec", 0), to = from + r.number("last_sec", 10);
        JsonArray list = new JsonArray();
        for (JsonObject c : where(r.store, "slive_comments", "live_id", r.number("live_id", 0))) {
            long sec = num(c, "start_sec");
            if (sec < from || sec > to)
                continue;
            JsonObject u = r.store.user(num(c, "uid"));
            JsonObject o = new JsonObject();
            o.addProperty("id", num(c, "id"));
            o.addProperty("content", str(c, "content"));
            o.addProperty("uid", num(c, "uid"));
            userPictures(o, u);
            o.addProperty("nick_name", str(u, "nick_name").isEmpty() ? name(u) : str(u, "nick_name"));
            o.addProperty("start_sec", sec);
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    /** Comments on a recording at a second of it (start_sec, content): res 1 with comment_id. */
    static Object liveComment(StubServer.Request r) throws StubServer.Refusal {
        long me = uid(r);
        JsonObject l = live(r.store, r.number("live_id", 0));
        if (l == null || r.text("content").trim().isEmpty())
            return refused("评论失败");
        JsonObject c = new JsonObject();
        long id = r.store.nextId("slive_comments", "id");
        c.addProperty("id", id);
        c.addProperty("live_id", num(l, "live_id"));
        c.addProperty("uid", me);
        c.addProperty("content", r.text("content").trim());
        c.addProperty("start_sec", r.number("start_sec", 0));
        r.store.table("slive_comments").add(c);
        JsonObject o = res("res", 1);
        o.addProperty("comment_id", id);
        return o;
    }

    /** The asker's K-coins: what the store credits them ("slive_scores"), 0 without. */
    static long kCoins(Store s, long uid) {
        JsonObject k = s.find("slive_scores", "uid", uid);
        return k == null ? 0 : num(k, "score");
    }

    /**
     * The recharge page of PayDialog: the asker's balance and the seeded K-coin packs (slive_recharges), each
     * a button that asks the app (its bridge handler startAlipay) to pay that pack's order; the page hands the
     * payment's result back through payResult. Alipay's stand-in answers unpaid, so nothing is ever credited.
     */
    static String chargePage(Store s, long uid) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>充值</title><script>"
                + "function pay(p){WebViewJavascriptBridge.callHandler('startAlipay',{payParameter:p});}"
                + "function done(ok){WebViewJavascriptBridge.callHandler('payResult',{module:1,status:ok?1:0});}"
                + "function GetAliPayResult(r){done(r&&r.resultStatus=='9000');}"
                + "function GetWeiXinPayResult(no){done(false);}"
                + "function setScreen(w,h){}</script></head><body><h3>K币余额 ")
                .append(kCoins(s, uid)).append("</h3>");
        int n = 0;
        for (JsonElement e : s.table("slive_recharges")) {
            JsonObject pack = e.getAsJsonObject();
            String order = "out_trade_no=slive_" + uid + "_" + (++n) + "&subject=" + num(pack, "score") + "K币&total_amount="
                    + str(pack, "money");
            html.append("<p><button onclick=\"pay('").append(order).append("')\">").append(num(pack, "score"))
                    .append("K币 ￥").append(str(pack, "money")).append("</button></p>");
        }
        try {
            return "data:text/html;charset=utf-8," + java.net.URLEncoder.encode(html.append("</body></html>").toString(), "UTF-8")
                    .replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The gifts (seed) with the asker's K-coin balance and the recharge page. */
    static Object liveGifts(StubServer.Request r) throws StubServer.Refusal {
        long me = uid(r);
        JsonObject o = new JsonObject();
        JsonArray gifts = new JsonArray();
        for (JsonElement e : r.store.table("slive_gifts")) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            g.addProperty("pic", ossUrl("schoollive/gift/", str(g, "pic")));
            gifts.add(g);
        }
        o.add("list", gifts);
        o.addProperty("remain_socre", kCoins(r.store, me));
        o.addProperty("charge_web", chargePage(r.store, me));
        return o;
    }

    /** Sends a gift (gift_id) to a live's anchor: res -1 when the K-coins don't cover it, else res 1 and the balance. */
    static Object liveSendGift(StubServer.Request r) throws StubServer.Refusal {
        long me = uid(r);
        JsonObject gift = r.store.find("slive_gifts", "gift_id", r.number("gift_id", 0));
        JsonObject l = live(r.store, r.number("live_id", 0));
        if (gift == null || l == null)
            return refused("礼物不存在");
        long balance = kCoins(r.store, me);
        long cost = num(gift, "cost_number");
        if (balance < cost) {
            JsonObject o = res("res", -1);
            o.addProperty("reason", "K币不足，请充值");
            o.addProperty("remain_socre", balance);
            return o;
        }
        if (cost > 0)
            r.store.find("slive_scores", "uid", me).addProperty("score", balance - cost);
        l.addProperty("score", num(l, "score") + cost);
        JsonObject g = new JsonObject();
        g.addProperty("uid", me);
        g.addProperty("to_uid", num(l, "uid"));
        g.addProperty("live_id", num(l, "live_id"));
        g.addProperty("cost_number", cost);
        r.store.table("slive_gift_log").add(g);
        JsonObject o = done("");
        o.addProperty("remain_socre", balance - cost);
        o.addProperty("score", num(l, "score"));
        return o;
    }

    /** The anchor's supporters by K-coins given: in this live (this_rank) and in all (all_rank). */
    static Object liveRank(StubServer.Request r) throws StubServer.Refusal {
        uid(r);
        JsonObject l = live(r.store, r.number("live_id", 0));
        JsonObject o = new JsonObject();
        o.add("this_rank", rank(r.store, l, true));
        o.add("all_rank", rank(r.store, l, false));
        return o;
    }

    static JsonArray rank(Store s, JsonObject l, boolean thisLive) {
        List<long[]> sums = new ArrayList<>();
        if (l != null)
            for (JsonObject g : where(s, "slive_gift_log", "to_uid", num(l, "uid"))) {
                if (thisLive && num(g, "live_id") != num(l, "live_id"))
                    continue;
                long[] sum = null;
                for (long[] x : sums)
                    if (x[0] == num(g, "uid"))
                        sum = x;
                if (sum == null)
                    sums.add(sum = new long[]{num(g, "uid"), 0});
                sum[1] += num(g, "cost_number");
            }
        sums.sort((a, b) -> Long.compare(b[1], a[1]));
        JsonArray out = new JsonArray();
        for (long[] x : sums) {
            JsonObject u = s.user(x[0]);
            JsonObject o = new JsonObject();
            o.addProperty("uid", x[0]);
            userPictures(o, u);
            o.addProperty("nick_name", str(u, "nick_name").isEmpty() ? name(u) : str(u, "nick_name"));
            o.addProperty("score", x[1]);
            o.addProperty("rank", out.size() + 1);
            o.addProperty("gender", num(u, "gender"));
            out.add(o);
        }
        return out;
    }

    /** The kinds of report (type_id, name). */
    static Object liveReportTypes(StubServer.Request r) throws StubServer.Refusal {
        uid(r);
        JsonObject o = new JsonObject();
        o.add("list", r.store.table("slive_report_types"));
        return o;
    }

    /** Reports a live, its anchor or a viewer (live_id, uid, is_anchor, type_id): res 1. */
    static Object liveReport(StubServer.Request r) throws StubServer.Refusal {
        long me = uid(r);
        if (r.store.find("slive_report_types", "type_id", r.number("type_id", 0)) == null)
            return refused("请选择举报类型");
        JsonObject o = new JsonObject();
        o.addProperty("from_uid", me);
        o.addProperty("uid", r.number("uid", 0));
        o.addProperty("live_id", r.number("live_id", 0));
        o.addProperty("is_anchor", r.number("is_anchor", 0));
        o.addProperty("type_id", r.number("type_id", 0));
        o.addProperty("time", now());
        r.store.table("slive_reports").add(o);
        return done("举报成功");
    }

    /** Counts a share of a live. */
    static Object liveShare(StubServer.Request r) throws StubServer.Refusal {
        uid(r);
        JsonObject l = live(r.store, r.number("live_id", 0));
        if (l != null)
            l.addProperty("share_count", num(l, "share_count") + 1);
        return res("res", l == null ? 0 : 1);
    }

    // ---- class-hour statistics (4/61-64) ----

    /** A sheet's status: to submit, submitted (with the school), to confirm, complete. */
    static final int SHEET_OPEN = 0, SHEET_SUBMITTED = 1, SHEET_TO_CONFIRM = 2, SHEET_DONE = 3;
    /** Which table and row field a cell code (CSUtils) names: 1-9 table1..3 m/c/n, 10-15 the others. */
    static final String[] CELL_FIELDS = {"m", "c", "n"};
    static final String[] OTHER_FIELDS = {"test_time", "second_course", "overtimer", "substitute", "leave", "remark"};

    /** The asker's sheets, newest first, after last_order_id: res 1 with list (id, name, status, order_id). */
    static Object hourSheets(StubServer.Request r) throws StubServer.Refusal {
        long me = uid(r);
        long last = r.number("last_order_id", 0);
        long size = Math.max(1, r.number("page_size", 20));
        JsonArray list = new JsonArray();
        JsonArray all = r.store.table("hour_sheets");
        for (int i = all.size() - 1; i >= 0 && list.size() < size; i--) {
            JsonObject sheet = all.get(i).getAsJsonObject();
            if (num(sheet, "uid") != me || last != 0 && num(sheet, "id") >= last)
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", num(sheet, "id"));
            o.addProperty("name", str(sheet, "name"));
            o.addProperty("status", num(sheet, "status"));
            o.addProperty("order_id", num(sheet, "id"));
            list.add(o);
        }
        JsonObject reply = res("res", 1);
        reply.add("list", list);
        return reply;
    }

    static JsonObject sheet(StubServer.Request r, long me) {
        JsonObject sheet = r.store.find("hour_sheets", "id", r.number("id", 0));
        return sheet == null || num(sheet, "uid") != me ? null : sheet;
    }

    /** One of the asker's sheets: res 1 with its status and tables (table1..3, others); res 0 with the reason. */
    static Object hourSheet(StubServer.Request r) throws StubServer.Refusal {
        JsonObject sheet = sheet(r, uid(r));
        if (sheet == null)
            return refused("统计表不存在");
        JsonObject reply = res("res", 1);
        reply.addProperty("status", num(sheet, "status"));
        for (String key : new String[]{"table1", "table2", "table3", "others"})
            reply.add(key, sheet.has(key) ? sheet.get(key) : new JsonArray());
        return reply;
    }

    /**
     * Saves one cell (id, type the cell code, phase_id the row, value) of a sheet still to submit: counts must be
     * numbers, the remark any text. res 1 saved, 0 with the reason.
     */
    static Object hourCell(StubServer.Request r) throws StubServer.Refusal {
        JsonObject sheet = sheet(r, uid(r));
        if (sheet == null)
            return refused("统计表不存在");
        if (num(sheet, "status") != SHEET_OPEN)
            return refused("统计表已提交，不能修改");
        long type = r.number("type", 0);
        String table = type >= 1 && type <= 9 ? "table" + ((type - 1) / 3 + 1) : type >= 10 && type <= 15 ? "others" : null;
        String field = table == null ? null : type <= 9 ? CELL_FIELDS[(int) (type - 1) % 3] : OTHER_FIELDS[(int) type - 10];
        JsonObject row = null;
        if (table != null && sheet.has(table))
            for (JsonElement e : sheet.getAsJsonArray(table))
                if (num(e.getAsJsonObject(), "phase_id") == r.number("phase_id", 0))
                    row = e.getAsJsonObject();
        if (row == null)
            return refused("没有这一项");
        String value = r.text("value").trim();
        if (type != 15 && !value.isEmpty())
            try {
                if (Double.parseDouble(value) < 0)
                    return refused("请输入不小于0的数字");
            } catch (NumberFormatException notNumber) {
                return refused("请输入数字");
            }
        row.addProperty(field, value);
        return done("");
    }

    /** operate_type 1 submits a sheet still to submit, 2 confirms one returned to confirm: res 1, or 0 with the reason. */
    static Object hourOperate(StubServer.Request r) throws StubServer.Refusal {
        JsonObject sheet = sheet(r, uid(r));
        if (sheet == null)
            return refused("统计表不存在");
        long op = r.number("operate_type", 0);
        if (op == 1 && num(sheet, "status") == SHEET_OPEN) {
            sheet.addProperty("status", SHEET_SUBMITTED);
            return done("提交成功");
        }
        if (op == 2 && num(sheet, "status") == SHEET_TO_CONFIRM) {
            sheet.addProperty("status", SHEET_DONE);
            return done("确认成功");
        }
        return refused(op == 1 ? "统计表已提交" : "统计表当前不能确认");
    }

    // ---- scanning a person's QR code (3/40) ----

    /** Is the scanned user (t_uid) known: res 1, else 0. */
    static Object scanPerson(StubServer.Request r) throws StubServer.Refusal {
        uid(r);
        return res("res", r.store.user(r.number("t_uid", 0)) == null ? 0 : 1);
    }
}
