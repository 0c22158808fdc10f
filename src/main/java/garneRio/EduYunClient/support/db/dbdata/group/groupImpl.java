/*
 * Fetches the account's classes or groups over TCP, turns the answer into cache maps and database
 * rows, and tells listeners. request builds and sends the query and moves the answer to the main
 * thread; handle then parses it, replaces the in-memory maps, fires DBCacheChange, asks MemberImpl
 * for members, and queues the database writes on DB_THREAD. It also records the part's init state
 * through DBCacheImpl.InitStateChange, whether the fetch worked or not, before the caller's
 * listener runs.
 */
package garneRio.EduYunClient.support.db.dbdata.group;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_contact_new;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClassDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupDataDBImpl;
import garneRio.EduYunClient.support.inf.OnRequestListener;

/**
 * Fetches the account's classes (22/6) and chat groups (22/25) from the server. Both are asked
 * with {uid} and answered with {list:[...]}, each entry holding the user's place in it (the fields
 * of ClassData or GroupData) and "baseClass" (the fields of BaseClass). The answer replaces the
 * cached lists and the stored rows, and the listeners of DBCacheChange hear of it; then the members of
 * each are fetched (MemberImpl.requestMembers).
 */
public class groupImpl {

    /**
     * The true flag makes handle read each entry as ClassData and store it in the class tables.
     */
    public static void requestClasses(final Context context, final OnRequestListener listener) {
        request(context, Sub_contact_new.GET_CLASSES, true, listener);
    }

    /**
     * The false flag makes handle read entries as GroupData.
     */
    public static void requestGroups(final Context context, final OnRequestListener listener) {
        request(context, Sub_contact_new.GET_GROUPS, false, listener);
    }

    private static void request(final Context context, int sub, final boolean classes, final OnRequestListener listener) {
        // The application context outlives the caller, so the answer can still be stored and
        // reported after the asking screen is gone.
        final Context app = context.getApplicationContext();
        // The uid is read once here and carried into handle, so the rows are written to the helper
        // of the account that asked.
        final long uid = BaseData.getInstance(context).uid;
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            // Command 22 with sub chosen by the caller; the listener fires once the client has an
            // answer.
            new TcpClient(app, 22, sub, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context ctx, final TcpResult result) {
                    // The request is the application's, so that its answer still comes when the screen
                    // that asked has closed; it comes on the network thread, and the cache is changed on
                    // the main thread only, as the other parts of the sync change it.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            boolean ok = false;
                            // Until parsing succeeds, the error passed on is the raw answer
                            // content, so a failed or unreadable answer still reaches the listener
                            // with its text.
                            String error = result.getContent();
                            if (result.isSuccessed()) {
                                try {
                                    handle(app, uid, new JSONObject(result.getContent()).optJSONArray("list"), classes);
                                    ok = true;
                                    error = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The part code is 2 for classes and 8 for groups; the state is 2 when
                            // the answer was handled and 1 otherwise, matching
                            // DataInit.STATE_FINISHED for success.
                            DBCacheImpl.InitStateChange(app, classes ? 2 : 8, ok ? 2 : 1);
                            if (listener != null)
                                listener.onResult(ok, error);
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            // Reached when building the JSON or the client throws; the listener then hears of
            // failure with no error text, and no init state is recorded.
            e.printStackTrace();
            if (listener != null)
                listener.onResult(false, null);
        }
    }

    private static void handle(final Context context, final long uid, JSONArray list, final boolean classes) {
        Gson gson = new Gson();
        final List<BaseClass> bases = new ArrayList<>();
        final List<ClassData> classDatas = new ArrayList<>();
        final List<GroupData> groupDatas = new ArrayList<>();
        SparseArray<ClassData> userClasses = new SparseArray<>();
        SparseArray<ClassData> studentClasses = new SparseArray<>();
        SparseArray<GroupData> groups = new SparseArray<>();
        // classArray is filled, never cleared, so classes and groups share it and entries missing
        // from this answer keep their old values.
        if (DBCache.classArray == null)
            DBCache.classArray = new SparseArray<>();
        // A missing list counts as empty, and an empty answer still clears the cached maps and
        // truncates the stored rows below.
        int length = list == null ? 0 : list.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null)
                continue;
            JSONObject base = item.optJSONObject("baseClass");
            if (base != null) {
                BaseClass bc = gson.fromJson(base.toString(), BaseClass.class);
                // imgs_str is rebuilt only when the answer carried imgs; getImgs drops empty
                // addresses, so [{img:"a"},{img:""},{img:"b"}] gives "a,b".
                if (bc.imgs != null) {
                    StringBuilder sb = new StringBuilder();
                    for (String img : bc.getImgs())
                        sb.append(sb.length() == 0 ? "" : ",").append(img);
                    bc.imgs_str = sb.toString();
                }
                DBCache.classArray.put(bc.class_id, bc);
                bases.add(bc);
            }
            if (classes) {
                ClassData cd = gson.fromJson(item.toString(), ClassData.class);
                classDatas.add(cd);
                // A non-zero is_student sends the entry to the student map, anything else to the
                // user map; the flag is read from the raw JSON, not from ClassData.
                if (item.optInt("is_student") != 0)
                    studentClasses.put(cd.class_id, cd);
                else
                    userClasses.put(cd.class_id, cd);
            } else {
                GroupData gd = gson.fromJson(item.toString(), GroupData.class);
                groupDatas.add(gd);
                groups.put(gd.class_id, gd);
            }
        }
        List<Integer> ids = new ArrayList<>();
        if (classes) {
            // The maps are replaced whole rather than merged, so any class not in this answer
            // disappears from them.
            DBCache.classUserArray = userClasses;
            DBCache.classStudentArray = studentClasses;
            DBCacheChange.dataChange(2);
            for (ClassData cd : classDatas)
                ids.add(cd.class_id);
            // Member fetches start only after the cache holds the new lists; the mode passed is 0
            // for classes and 2 for groups.
            MemberImpl.requestMembers(context, Sub_contact_new.CONTACTS_GET_CLASS_DETAILS, 0, ids);
        } else {
            DBCache.groupUserArray = groups;
            DBCacheChange.dataChange(4);
            for (GroupData gd : groupDatas)
                ids.add(gd.class_id);
            MemberImpl.requestMembers(context, Sub_contact_new.CONTACTS_GET_GROUP_DETAILS, 2, ids);
        }
        // Database writes run after the cache and the listeners, on DB_THREAD, so readers of the
        // cache see the answer before it is stored. BaseClass rows are replaced by key, while
        // ClassData or GroupData tables are emptied and refilled with exactly this answer.
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                new BaseClassDBImpl(context).replace(bases);
                if (classes)
                    new ClassDataDBImpl(context, uid).truncateAndInsert(classDatas);
                else
                    new GroupDataDBImpl(context, uid).truncateAndInsert(groupDatas);
            }
        });
    }
}
