/*
 * Caches advertisement lists per course type for the current user in one process-wide instance,
 * which is also serialized whole to a file in the app's files directory. getInstance builds that
 * instance lazily from the file and discards it when it cannot be read or belongs to another uid.
 * updateData first passes any cached list for the course type to the listener, then requests fresh
 * data over TCP. On success it replaces that type's list, rewrites the whole instance to disk and
 * calls the listener again, so one request can reach the listener twice.
 */
package garneRio.EduYunClient.plugin.plugin_live.view.advert;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListListener;

public class LiveAdvertManager implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Name of the cache file inside getFilesDir; getLiveAdvertPath joins the two.
     */
    private static final String ADVERT_INFO = "live_advert.bat";
    /**
     * Account that owns the cache; init compares it with BaseData's current uid so that a file
     * written under another account is thrown away.
     */
    private long uid;
    private static LiveAdvertManager mInstance;
    /**
     * Maps course_type to its last fetched advert list; it is serialized with the manager, so
     * AdvertEntity has to stay Serializable.
     */
    private final HashMap<Integer,ArrayList<AdvertEntity>> typeAdvertPagr = new HashMap<>();

    private LiveAdvertManager(long uid) {
        this.uid = uid;
    }

    /**
     * Returns null while nothing has been fetched for the type, and updateData then skips the
     * immediate cached callback.
     */
    private List<AdvertEntity> getAdverts(int course_type){
        return typeAdvertPagr.get(course_type);
    }

    private static String getLiveAdvertPath(Context context) {
        return context.getFilesDir().getPath() + File.separator + ADVERT_INFO;
    }

    /**
     * With no file the instance starts empty; otherwise the file is deserialized, and any read or
     * cast failure leaves the instance null.
     */
    private static void init(Context mContext) {
        long nowUid = BaseData.getInstance(mContext).uid;
        File file = new File(getLiveAdvertPath(mContext));
        if (!file.exists()) {
            mInstance = new LiveAdvertManager(nowUid);
            return;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                ObjectInputStream objIn = new ObjectInputStream(in); // 创建输入流对象，用于接收信息
                mInstance = (LiveAdvertManager) objIn.readObject();
                objIn.close();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            mInstance = null;
        }
        // A null or foreign-uid result deletes the file, so stale adverts are never shown to the
        // new account.
        if (mInstance == null || mInstance.uid != nowUid) {
            clearCache(mContext);
            mInstance = new LiveAdvertManager(nowUid);
        }
    }

    /**
     * The instance is built on first use only; later calls return the same object without checking
     * the uid again.
     */
    public static LiveAdvertManager getInstance(Context mContext) {
        if (mInstance == null) {
            init(mContext);
        }
        return mInstance;
    }

    private static void clearCache(Context mContext) {
        File file = new File(getLiveAdvertPath(mContext));
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * course_type is both the request body and the map key; mContext is cast to Activity for
     * startTcp, so callers must pass an Activity.
     */
    public static void updateData(final Context mContext, final int course_type, final OnNetRequestListListener<AdvertEntity> listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("course_type", course_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Serves the cached list right away so the banner can fill before the network answers.
        List<AdvertEntity> result = getInstance(mContext).getAdverts(course_type);
        if (result != null&&listener!=null) {
            listener.onNetRequestList(result, 0, null);
        }
        HostImpl.getHostInterface(mContext).startTcp((Activity) mContext, 25, 63, jsonObject.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // On failure the cache and listener are left alone, so the caller keeps only what
                // the cached callback delivered, if anything.
                if (!result.isSuccessed()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result.getContent());
                    // optJSONArray gives null when "list" is missing; length() then throws, the
                    // catch below swallows it and nothing is stored.
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    ArrayList<AdvertEntity> advertEntities = new ArrayList<>();
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject advert = jsonArray.getJSONObject(i);
                        AdvertEntity advertEntity = new AdvertEntity(advert);
                        advertEntities.add(advertEntity);
                    }
                    // Replaces the type's whole list; an empty "list" array stores an empty list
                    // and the listener receives it.
                    mInstance.typeAdvertPagr.put(course_type,advertEntities);
                    // Writes the entire manager, so lists of other course types are saved again as
                    // well.
                    mInstance.setLocalAdverInfo(context);
                    if (listener!=null){
                        listener.onNetRequestList(advertEntities, 0, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置本地缓存的广告信息
     */
    private void setLocalAdverInfo(Context mContext) {
        try {
            // The old file is deleted before writing, so a failed write leaves no cache and the
            // next init starts empty.
            clearCache(mContext);
            File file = new File(getLiveAdvertPath(mContext));
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                ObjectOutputStream objOut = new ObjectOutputStream(out); // 封装输出流
                objOut.writeObject(mInstance); // 将对象输出到ObjectOutput流
                objOut.close();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class AdvertEntity implements Serializable{

        private static final long serialVersionUID = 1L;
        public String show_pic = null;
        public String url = null;
        public int url_type = 0;
        public String title = null;
        public int teacher_id;
        public long teacher_uid;
        public int course_type;
        public int course_id;

        /**
         * optString yields "" and optInt or optLong yield 0 for missing keys; where a field is
         * read twice, the later read is the value kept.
         */
        private AdvertEntity(JSONObject jsonObject) {
            show_pic = jsonObject.optString("show_pic");
            url = jsonObject.optString("url ");
            teacher_id = jsonObject.optInt("teacher_id");
            teacher_uid = jsonObject.optLong("teacher_uid");
            course_type = jsonObject.optInt("course_type");
            course_id = jsonObject.optInt("course_id");
            show_pic = jsonObject.optString("show_pic");
            url = jsonObject.optString("url");
            url_type = jsonObject.optInt("url_type");
            title = jsonObject.optString("title");
        }
    }
}
