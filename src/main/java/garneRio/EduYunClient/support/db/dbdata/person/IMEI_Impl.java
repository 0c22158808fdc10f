/*
 * Fetches the child bound to a watch's IMEI from the server and stores it in the account's
 * database and in the shared DBCache.watchChildren map. requestIMEIChildInfo sends the request and
 * parses the answer on the network thread. It puts the child into the cache at once and queues the
 * database write on DBUtils.DB_THREAD. The result then goes to the listener on the main thread
 * through deliver, so the listener may run before the row is written.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;

import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Logon;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

/**
 * The children that watches are bound to, in the account's database. requestIMEIChildInfo asks
 * the server (3/41 {imei}, answered {uid_child, real_name, nick_name}) and keeps the answer in the
 * database and in DBCache.watchChildren.
 */
public class IMEI_Impl extends baseDAOImpl<IMEIChild> {
    private final Context context;

    public IMEI_Impl(Context context, long uid) {
        super(new UserDBHelper(context, uid));
        // Only the application context is kept, because the network callback and the database work
        // can outlive the screen that asked.
        this.context = context.getApplicationContext();
    }

    public void requestIMEIChildInfo(final onIMEIChildInfoListener listener, final String imei) {
        try {
            JSONObject json = new JSONObject();
            json.put("imei", imei);
            new TcpClient(context, 3, Sub_Logon.GET_IMEI_CHILD_INFO, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context ctx, TcpResult result) {
                    // A failed request reaches the listener with a null child and the server's
                    // content as the error text.
                    if (!result.isSuccessed()) {
                        deliver(listener, null, result.getContent());
                        return;
                    }
                    try {
                        JSONObject data = new JSONObject(result.getContent());
                        final IMEIChild child = new IMEIChild();
                        child.imei = imei;
                        // optLong gives 0 when uid_child is missing, and the optString calls give
                        // null for a missing name, so a partial answer still yields a child.
                        child.uid_child = data.optLong("uid_child");
                        child.real_name = data.optString("real_name", null);
                        child.nick_name = data.optString("nick_name", null);
                        // The shared map is created on first use. It is keyed by imei, so a second
                        // answer for the same watch replaces the first.
                        if (DBCache.watchChildren == null)
                            DBCache.watchChildren = new HashMap<>();
                        DBCache.watchChildren.put(imei, child);
                        DBUtils.DB_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                replace(child);
                            }
                        });
                        // The listener is told right after the database write is queued; it does
                        // not wait for replace to finish.
                        deliver(listener, child, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An answer that is not valid JSON is reported like a failure, with the
                        // raw content as the error.
                        deliver(listener, null, result.getContent());
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            // When the request itself cannot be built, the listener hears (null, null) at once on
            // the calling thread rather than through deliver.
            if (listener != null)
                listener.result(null, null);
        }
    }

    /** The answer comes on the network thread (asked as the application); the listener gets it on the main thread. */
    private static void deliver(final onIMEIChildInfoListener listener, final IMEIChild child, final String error) {
        if (listener != null)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.result(child, error);
                }
            });
    }

    public interface onIMEIChildInfoListener {
        /** imeiChild is null on failure, with error the server's text. */
        void result(IMEIChild imeiChild, String error);
    }
}
