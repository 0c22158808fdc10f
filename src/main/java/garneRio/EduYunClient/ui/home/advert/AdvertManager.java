/*
 * Keeps advertisement lists per school id in three places: the app-wide cache, a serialized file,
 * and the listener's callback. getData first checks the app cache. If that is empty, it loads the
 * file on a background thread and publishes it on the main thread, then always calls updateData.
 * updateData asks the server over TCP and drops entries without a picture. On the main thread it
 * stores the list in the cached instance and notifies the listener. It then writes a snapshot to
 * the file on another thread. File reads and writes are serialized on mLock, and map changes
 * happen inside runnables posted to the main thread.
 */
package garneRio.EduYunClient.ui.home.advert;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListListener;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.LocalCacheUtil;

/**
 * 广告配置
 */
public class AdvertManager implements Serializable {
    /**
     * File name of the serialized cache, placed under LocalCacheUtil.getAdvertPath for both
     * reading and writing.
     */
    private static final String ADVERT_INFO = "advert.bat";
    /**
     * Keyed by school_id. A put replaces that school's whole list. Lists for other schools stay in
     * the map and are saved with it.
     */
    private final HashMap<Integer, ArrayList<AdverBean>> schoolAdvertPagr = new HashMap<>();//各个学校的广告页列表

    private AdvertManager() {
    }

    /**
     * Copies the map's entries into a new map, while the list objects stay shared. The background
     * save then serializes this snapshot rather than the live map that later main-thread puts
     * change.
     */
    private AdvertManager(AdvertManager source) {
        schoolAdvertPagr.putAll(source.schoolAdvertPagr);
    }

    /**
     * Returns the instance stored in the app cache under this class, or null if nothing is stored
     * or the stored object has another type.
     */
    private static AdvertManager getInstance(Context context) {
        Object obj = EduYunClientApp.getInstance(context).getAppCache(AdvertManager.class);
        if (obj instanceof AdvertManager) {
            return (AdvertManager) obj;
        }
        return null;
    }

    /**
     * Guards the cache file so that a load from getFromFile never runs at the same time as a save
     * from saveToFile.
     */
    private static final Object mLock = new Object();

    public static void getData(final Context context, final IdentityBean identity, final OnNetRequestListListener<AdverBean> listener) {
        // The file is only consulted when no instance is cached yet. Otherwise the cached lists
        // are left as they are until the network reply.
        if (getInstance(context) == null) {//当前没有广告数据，从本地拿出来
            // The background thread keeps only the application context.
            final Context fcon = context.getApplicationContext();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final AdvertManager fmanager;
                    synchronized (mLock) {
                        fmanager = AdvertManager.getFromFile(fcon);
                    }
                    if (fmanager != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Re-checked on the main thread because a network reply from
                                // updateData may already have filled the cache. In that case the
                                // file data is discarded and the listener is not called with it.
                                if (getInstance(fcon) == null) {//缓存中还没有数据时，将本地数据放入缓存
                                    EduYunClientApp.getInstance(fcon).setAppCache(fmanager);
                                    if (listener != null) {
                                        // identity.school_id is boxed to an Integer key. If the
                                        // file has no list for this school, the listener is not
                                        // called at this point.
                                        ArrayList<AdverBean> pages = fmanager.schoolAdvertPagr.get(identity.school_id);
                                        if (pages != null) {
                                            // The listener can therefore be called twice for one
                                            // getData call: first with file data, then with the
                                            // network result.
                                            listener.onNetRequestList(pages, 0, null);
                                        }
                                    }

                                }
                            }
                        });
                    }
                }
            }).start();
        }
        // Runs whether or not the cache was empty, so every getData also refreshes from the
        // server.
        updateData(context, identity, listener);
    }

    public static void updateData(final Context context, final IdentityBean identity, final OnNetRequestListListener<AdverBean> listener) {
        // Without a listener no request is sent at all, so neither the cache nor the file is
        // refreshed.
        if (listener == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("uid", identity.uid);
            object.put("school_id", identity.school_id);
            object.put("support_not_info", true);
            new TcpClient(context.getApplicationContext(), 3, 43, object.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context context, TcpResult tcpResult) {
                    // On a failed request nothing is updated and the listener is not called.
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONArray jsonArray = new JSONArray(tcpResult.getContent());
                            final ArrayList<AdverBean> advertPages = new ArrayList<>();
                            final int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                AdverBean bean = new AdverBean(jsonObject);
                                // Entries with a null or empty pic are skipped. For example, a
                                // reply of three entries where one has an empty pic yields a list
                                // of two.
                                if (!TextUtils.isEmpty(bean.pic)) {//没有图片的数据不添加
                                    advertPages.add(bean);
                                }
                            }
                            // The cache update, the listener call and the start of the save all
                            // run on the main thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    AdvertManager manager = getInstance(context);
                                    if (manager == null) {//缓存中还没有数据时新建
                                        manager = new AdvertManager();
                                        EduYunClientApp.getInstance(context).setAppCache(manager);
                                    }
                                    // Stores the list even when it is empty, which replaces any
                                    // earlier list for that school.
                                    manager.schoolAdvertPagr.put(identity.school_id, advertPages);
                                    listener.onNetRequestList(advertPages, 0, null);
                                    // The snapshot is taken on the main thread before the save
                                    // thread starts, so the saved map matches what the listener
                                    // just received.
                                    final AdvertManager fmanager = new AdvertManager(manager);
                                    //启动线程，将数据保存至本地
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            synchronized (mLock) {
                                                // Writes every school's lists, not only the current
                                                // one.
                                                fmanager.saveToFile(context);//保存至本地，作为缓存使用
                                            }
                                        }
                                    }).start();
                                }
                            });
                        } catch (Exception e) {
                            // A malformed reply is only logged. The cache keeps its old data and
                            // the listener is not called.
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static AdvertManager getFromFile(Context context) {
        File file = new File(LocalCacheUtil.getAdvertPath(context) + File.separator + ADVERT_INFO);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream iter = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            iter = new ObjectInputStream(fis);
            // Any failure, such as a corrupt file or a class mismatch, is logged and ends in the
            // null return below.
            return (AdvertManager) iter.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the ObjectInputStream also closes the FileInputStream under it. The stream
            // is closed directly only when the ObjectInputStream constructor failed.
            try {
                if (iter != null) {
                    iter.close();
                } else if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void saveToFile(Context context) {
        ObjectOutputStream iter = null;
        try {
            File file = new File(LocalCacheUtil.getAdvertPath(context) + File.separator + ADVERT_INFO);
            FilePathUtil.makeFile(file);
            iter = new ObjectOutputStream(new FileOutputStream(file));
            // Serializes this whole instance, including the map. This needs AdverBean and the
            // lists it holds to be Serializable.
            iter.writeObject(this);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (iter != null) {
                    iter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
