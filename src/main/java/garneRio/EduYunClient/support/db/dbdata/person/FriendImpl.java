/*
 * Looks a person up by uid, first in the cached relations and otherwise by asking the server with
 * command 20. The answer is handled on the main thread: the person goes into the cache and, on
 * DB_THREAD, into the database, and the relation is merged into the cached object or cached as
 * new. The extended profile is only handed to the listener, never kept. Listeners of DBCacheChange
 * hear of each parsed answer, and the caller's listener is called once in every path, with nulls
 * when the request could not be built.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;

import com.google.gson.Gson;

import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_ClassChat;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;

/**
 * Looks people up. The server answers 20/22 {uid, uid_target} with
 * {person:{uid, nick_name, real_name, img, img_thumbnail, tel, tel_published, isService},
 * relation:{friend, remark, message_allowed, view_allowed, mode_type, status, version},
 * extend:{gender, remark, albumlist, closeness_amount, gifts}}; the person is stored in the
 * database and the cache, the relation in the cache.
 */
public class FriendImpl {

    /**
     * Answers from the cache when the person is known there, else asks the server.
     */
    public static void getPersonInfo(Context context, onPersonListener listener, long uid) {
        RelationData relation = DBCache.relationArray != null ? DBCache.relationArray.get(uid, null) : null;
        // A cached relation alone is not enough; the cache answers only when it also holds the
        // person, and never with the extended profile.
        if (relation != null && relation.getPersonData() != null) {
            if (listener != null)
                listener.result(relation, null);
            return;
        }
        requestPersonInfo(context, listener, uid);
    }

    /**
     * Asks the server for the person and the relation to them.
     */
    public static void requestPersonInfo(final Context context, final onPersonListener listener, final long uid) {
        try {
            JSONObject json = new JSONObject();
            // The asker's own uid goes with the target, so the relation in the answer is between
            // the current account and that person.
            json.put("uid", BaseData.getInstance(context).uid);
            json.put("uid_target", uid);
            new TcpClient(context, 20, Sub_ClassChat.GET_PERSON_INFO, json.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context ctx, final TcpResult result) {
                    // For a context that is no activity the answer comes on the network thread; it is
                    // handled on the main thread, where the listener updates screens and the cache is read.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        // Posts this same call to the main looper and returns, so the body below
                        // always runs on the main thread; on the second pass the looper check is
                        // false.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                onResult(ctx, result);
                            }
                        });
                        return;
                    }
                    // The cache is read only after the answer comes, so a relation cached in the
                    // meantime is updated rather than replaced.
                    RelationData relation = DBCache.relationArray != null ? DBCache.relationArray.get(uid, null) : null;
                    PersonEx extend = null;
                    if (result.isSuccessed()) {
                        try {
                            JSONObject data = new JSONObject(result.getContent());
                            Gson gson = new Gson();
                            JSONObject person = data.optJSONObject("person");
                            if (person != null) {
                                final PersonData pd = gson.fromJson(person.toString(), PersonData.class);
                                // The uid is forced to the one asked for, so the cache key and
                                // stored row match it whatever the answer carries.
                                pd.uid = uid;
                                if (DBCache.personDataArray == null)
                                    DBCache.personDataArray = new LongSparseArray<>();
                                DBCache.personDataArray.put(uid, pd);
                                DBUtils.DB_THREAD.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        new PersonDBImpl(context).replace(pd);
                                    }
                                });
                            }
                            JSONObject rel = data.optJSONObject("relation");
                            if (rel != null) {
                                RelationData fresh = gson.fromJson(rel.toString(), RelationData.class);
                                fresh.uid = uid;
                                if (relation != null) {
                                    // Copying into the cached object keeps every holder of that
                                    // instance up to date instead of leaving them a stale copy.
                                    relation.copy(fresh);
                                } else {
                                    relation = fresh;
                                    if (DBCache.relationArray == null)
                                        DBCache.relationArray = new LongSparseArray<>();
                                    DBCache.relationArray.put(uid, relation);
                                }
                            } else if (relation == null) {
                                // With no relation in the answer and none cached, a bare relation
                                // holding only the uid is returned but not cached, so the next
                                // getPersonInfo still asks the server.
                                relation = new RelationData();
                                relation.uid = uid;
                            }
                            JSONObject ex = data.optJSONObject("extend");
                            if (ex != null)
                                extend = gson.fromJson(ex.toString(), PersonEx.class);
                            // Fired only when the whole answer parsed; on a parse failure the
                            // person may be cached already, but no change is announced.
                            DBCacheChange.dataChange(8, 0, uid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Called on failure as well, with the cached relation or null and no extended
                    // profile.
                    if (listener != null)
                        listener.result(relation, extend);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when the JSON or client cannot be built; no request is sent.
            if (listener != null)
                listener.result(null, null);
        }
    }
}
