/*
 * Keeps the in-memory contacts cache in step with the user's database and the server. initDBCache
 * reads six stored tables on DBUtils.DB_THREAD, then posts to the main looper, where the cache is
 * rebuilt and updateData starts the server requests. For circles and friends, request parses the
 * reply in its TCP listener and writes the list to the database on DB_THREAD. It updates the cache
 * on the main looper, but only while the signed-in uid still matches the one the request was made
 * for. putClasses, putCircles, putGroups and putFriends replace their part whole, while putRooms
 * adds to classArray.
 */
package garneRio.EduYunClient.db;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_contact_new;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClassDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.MemberImpl;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.init.DataInit;
import garneRio.EduYunClient.support.db.dbdata.init.DataInitDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.RelationDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.SchoolImpl;

/**
 * Fills the contacts cache (DBCache): first from the user's database, then from the server
 * (schools through SchoolImpl, the user's classes 22/6 and groups 22/25 with their base classes and
 * members through groupImpl, and circles 22/7 with their members (22/34, MemberImpl type 1) and friends 22/2,
 * each answered as {list:[...]}).
 * Each part is stored, cached and announced through DBCacheImpl.InitStateChange (state 1 school,
 * 2 class, 4 circle, 8 group, 16 friend; value 2 loaded, 1 failed).
 */
public class DBCacheUtil {
    /**
     * Bits passed to DBCacheImpl.InitStateChange. Only circle and friend go through request here;
     * the other parts are requested through SchoolImpl and groupImpl.
     */
    private static final int STATE_CIRCLE = 4;
    private static final int STATE_FRIEND = 16;
    /**
     * The value reported with a state: loaded after a parsed reply, failed when the request failed
     * or its content could not be parsed.
     */
    private static final int VALUE_LOADED = 2;
    private static final int VALUE_FAILED = 1;

    /** Loads the cache from the database (on DB_THREAD) and then refreshes it from the server. */
    public static void initDBCache(final Context context) {
        final Context appContext = context.getApplicationContext();
        // Read before the hop to DB_THREAD, so every table below is opened for this one uid.
        final long uid = BaseData.getInstance(appContext).uid;
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                DataInit dataInit = null;
                List<ClassData> classes = null;
                List<CircleData> circles = null;
                List<GroupData> groups = null;
                List<RelationData> friends = null;
                List<BaseClass> bases = null;
                // One try covers all six reads, so a throw leaves earlier lists filled and later
                // ones null. For example, a failure in GroupDataDBImpl keeps classes and circles
                // but leaves groups, friends and bases null.
                try {
                    List<DataInit> inits = new DataInitDBImpl(appContext).find();
                    dataInit = inits == null || inits.isEmpty() ? new DataInit() : inits.get(0);
                    classes = new ClassDataDBImpl(appContext, uid).find();
                    circles = new CircleDataDBImpl(appContext, uid).find();
                    groups = new GroupDataDBImpl(appContext, uid).find();
                    friends = new RelationDBImpl(appContext, uid).find();
                    bases = new BaseClassDBImpl(appContext).find();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // dataInit is still null only when the DataInit read itself threw; a blank one is
                // used then, so DBCache.dataInit is never set to null here.
                final DataInit fDataInit = dataInit == null ? new DataInit() : dataInit;
                final List<ClassData> fClasses = classes;
                final List<CircleData> fCircles = circles;
                final List<GroupData> fGroups = groups;
                final List<RelationData> fFriends = friends;
                final List<BaseClass> fBases = bases;
                // The cache is rebuilt on the main looper. The lists are copied into final locals
                // above because the posted runnable can only capture effectively final variables.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        DBCache.clean();
                        DBCache.dataInit = fDataInit;
                        // the stored rooms, so that the stored classes keep their names and creators
                        DBCache.classArray = new SparseArray<>();
                        // Keyed by class_id, so of two base rows with the same id the later one
                        // wins. A null bases list leaves classArray empty.
                        for (int i = 0; fBases != null && i < fBases.size(); i++)
                            DBCache.classArray.put(fBases.get(i).class_id, fBases.get(i));
                        // A null list, left by a failed read, makes its put method return at once,
                        // so that part stays as DBCache.clean left it.
                        putClasses(fClasses);
                        putCircles(fCircles);
                        putGroups(fGroups);
                        putFriends(fFriends);
                        // The server refresh starts only after the stored data is in the cache,
                        // and without force, so needRequest is kept.
                        updateData(appContext, false);
                    }
                });
            }
        });
    }

    /** Refreshes every part of the cache from the server. */
    public static void updateData(Context context, boolean force) {
        if (DBCache.dataInit == null)
            DBCache.dataInit = new DataInit();
        if (force)
            DBCache.needRequest.clear();
        // The five refreshes start one after another without waiting, so their replies may come
        // back in any order.
        SchoolImpl.requestSchools(context.getApplicationContext());
        updateClassData(context);
        updateCircleData(context);
        updateGroupData(context);
        updateFriendData(context);
    }

    public static void updateClassData(Context context) {
        groupImpl.requestClasses(context, null);
    }

    public static void updateCircleData(Context context) {
        request(context, Sub_contact_new.GET_CIRCLES, STATE_CIRCLE, CircleData[].class);
    }

    public static void updateGroupData(Context context) {
        groupImpl.requestGroups(context, null);
    }

    public static void updateFriendData(Context context) {
        request(context, Sub_contact_new.GET_FRIENS_CHANGE_DETAIL, STATE_FRIEND, RelationData[].class);
    }

    /** Empties the user's contacts: the cache and every stored table. Runs on the caller's thread. */
    public static void deleteAllContacts(Context context, long uid) {
        // The five truncates share one try, so a failure stops the ones after it, yet
        // DBCache.clean still runs. The base class table is not among them.
        Context appContext = context.getApplicationContext();
        try {
            new ClassDataDBImpl(appContext, uid).truncate();
            new CircleDataDBImpl(appContext, uid).truncate();
            new GroupDataDBImpl(appContext, uid).truncate();
            new RelationDBImpl(appContext, uid).truncate();
            new DataInitDBImpl(appContext).truncate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        DBCache.clean();
    }

    /**
     * Sends 22/sub with {uid} and handles the reply for the circle or friend state. arrayClass is
     * the array type Gson builds, for example RelationData[].class for friends, and state picks
     * how the list is stored and cached.
     */
    private static <T> void request(Context context, final int sub, final int state, final Class<T[]> arrayClass) {
        final Context appContext = context.getApplicationContext();
        final long uid = BaseData.getInstance(appContext).uid;
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            new TcpClient(appContext, 22, sub, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context ctx, TcpResult result) {
                    List<T> list = null;
                    // A failed result leaves list null, so nothing is stored, the cache is
                    // untouched and VALUE_FAILED is announced.
                    if (result.isSuccessed()) {
                        try {
                            String content = result.getContent().trim();
                            // Accepts either a bare array or {list:[...]}. With content {},
                            // optJSONArray gives null and Gson parses [], so an empty list counts
                            // as loaded and is stored as such.
                            JSONArray array = content.startsWith("[") ? new JSONArray(content)
                                    : new JSONObject(content).optJSONArray("list");
                            T[] items = new Gson().fromJson(array == null ? "[]" : array.toString(), arrayClass);
                            list = new ArrayList<>(Arrays.asList(items));
                            // Circle rooms go into classArray here, before the post below, so they
                            // are present by the time the circles are put into the cache.
                            if (state == STATE_CIRCLE)
                                putRooms(array);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    final List<T> flist = list;
                    if (flist != null) {
                        // Stored even if the account has changed since sending, because store uses
                        // the uid captured then, so the rows land in that user's tables.
                        DBUtils.DB_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                store(appContext, uid, state, flist);
                            }
                        });
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            // The cache is only changed while the signed-in uid still equals the
                            // one sent. A late reply for a previous account is stored but not
                            // cached.
                            if (flist != null && BaseData.getInstance(appContext).uid == uid) {
                                switch (state) {
                                    case STATE_CIRCLE:
                                        putCircles((List<CircleData>) flist);
                                        List<Integer> ids = new ArrayList<>();
                                        for (CircleData circle : (List<CircleData>) flist)
                                            ids.add(circle.class_id);
                                        // Member details for all received circles are requested
                                        // next, with type 1. An empty circle list still sends a
                                        // request, with no ids.
                                        MemberImpl.requestMembers(appContext, Sub_contact_new.CONTACTS_GET_GROUP_DETAILS, 1, ids);
                                        break;
                                    case STATE_FRIEND:
                                        putFriends((List<RelationData>) flist);
                                        break;
                                }
                            }
                            // Announced in every case, even when the uid no longer matches and
                            // nothing was cached.
                            DBCacheImpl.InitStateChange(appContext, state, flist == null ? VALUE_FAILED : VALUE_LOADED);
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the circle and friend states are written, and any other state does nothing. Errors are
     * printed, not reported.
     */
    @SuppressWarnings("unchecked")
    private static void store(Context context, long uid, int state, List<?> list) {
        try {
            switch (state) {
                case STATE_CIRCLE:
                    new CircleDataDBImpl(context, uid).truncateAndInsert((List<CircleData>) list);
                    break;
                case STATE_FRIEND:
                    new RelationDBImpl(context, uid).truncateAndInsert((List<RelationData>) list);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list means the read failed, and the class part is left as it was. An empty list still
     * replaces it with an empty array.
     */
    private static void putClasses(List<ClassData> list) {
        if (list == null)
            return;
        SparseArray<ClassData> array = new SparseArray<>();
        for (ClassData data : list)
            array.put(data.class_id, data);
        DBCache.classUserArray = array;
        // The stored rows don't tell a student's classes apart; groupImpl fills them from the server.
        DBCache.classStudentArray = new SparseArray<>();
    }

    /** A circle's room (name, creator, member count) comes with it, as a class's or group's does (groupImpl). */
    private static void putRooms(JSONArray array) {
        // classArray is created if missing. Existing rooms are kept, and a room with the same
        // class_id is overwritten.
        if (DBCache.classArray == null)
            DBCache.classArray = new SparseArray<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && item.optJSONObject("baseClass") != null) {
                BaseClass bc = new Gson().fromJson(item.optJSONObject("baseClass").toString(), BaseClass.class);
                DBCache.classArray.put(bc.class_id, bc);
            }
        }
    }

    private static void putCircles(List<CircleData> list) {
        if (list == null)
            return;
        // A fresh array replaces the old one, so circles missing from the list drop out of the
        // cache, and a repeated class_id keeps the last.
        SparseArray<CircleData> array = new SparseArray<>();
        for (CircleData data : list)
            array.put(data.class_id, data);
        DBCache.circleUserArray = array;
    }

    private static void putGroups(List<GroupData> list) {
        if (list == null)
            return;
        SparseArray<GroupData> array = new SparseArray<>();
        for (GroupData data : list)
            array.put(data.class_id, data);
        DBCache.groupUserArray = array;
    }

    private static void putFriends(List<RelationData> list) {
        if (list == null)
            return;
        // Keyed by the friend's uid, which is a long, hence a LongSparseArray rather than a
        // SparseArray.
        LongSparseArray<RelationData> array = new LongSparseArray<>();
        for (RelationData data : list)
            array.put(data.uid, data);
        DBCache.relationArray = array;
    }
}
