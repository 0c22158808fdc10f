package garneRio.EduYunClient.plugin.plugin_device.db;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Config;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.util.MyDateUtils;

/**
 * The account's wearable devices (7/45) and cared-for children (7/43): each list is read first
 * from the local cache (list) and then from the server (result), whose answer replaces the cache.
 * Children listeners are registered, so every open screen hears a reload of the children. The
 * cache is read and written on DEVICE_THREAD; the listeners hear on the main thread.
 */
public class DeviceDBUtil {
    public static final ExecutorService DEVICE_THREAD = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface OnGetDevicesListener {
        /** The server's list, or null with the error text. */
        void result(List<DeviceData> datas, String error_message);
    }

    public interface OnGetDevicesListenerEx extends OnGetDevicesListener {
        /** The cached list, or null when it can't be read. */
        void list(List<DeviceData> datas);
    }

    public interface onGetChildrenListener {
        /** The server's list, or null with the error text. */
        void result(List<ChildBean> beans, String msg);
    }

    public interface onGetChildrenListenerEx extends onGetChildrenListener {
        /** The cached list, or null when it can't be read. */
        void list(List<ChildBean> beans);
    }

    private static final List<onGetChildrenListener> childrenListeners = new ArrayList<>();

    public static void addChildrenListener(onGetChildrenListener listener) {
        if (listener != null && !childrenListeners.contains(listener))
            childrenListeners.add(listener);
    }

    public static void removeChildrenListener(onGetChildrenListener listener) {
        childrenListeners.remove(listener);
    }

    private static class DeviceDataDBImpl extends baseDAOImpl<DeviceData> {
        DeviceDataDBImpl(Context context, long uid) {
            super(new DeviceDBHelper(context, uid));
        }
    }

    // ------------------------------------------------------------------ devices

    /** The cached devices to list(), then the server's to result() (asked once the cache is delivered). */
    public static void getDeviceList(final Context context, final OnGetDevicesListenerEx listener) {
        final Context app = context.getApplicationContext();
        final long uid = BaseData.getInstance(context).uid;
        DEVICE_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                final List<DeviceData> list = new DeviceDataDBImpl(app, uid).find();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.list(list);
                        // asked only now, so that the cache never lands after the server's answer
                        requestDeviceList(context, listener);
                    }
                });
            }
        });
    }

    /** Asks the server for the devices; the answer replaces the cache and goes to result(). */
    public static void requestDeviceList(Context context, final OnGetDevicesListener listener) {
        final Context app = context.getApplicationContext();
        final long uid = BaseData.getInstance(context).uid;
        try {
            JSONObject request = new JSONObject();
            request.put("uid", uid);
            HostImpl.getHostInterface(context).startTcp(7, Sub_Config.GET_ALL_TERMINAL, request.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (!result.isSuccessed()) {
                        deviceResult(listener, null, result.getContent());
                        return;
                    }
                    final List<DeviceData> list = new ArrayList<>();
                    try {
                        JSONArray array = new JSONArray(result.getContent());
                        for (int i = 0; i < array.length(); i++)
                            list.add(parseDevice(array.getJSONObject(i)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        deviceResult(listener, null, context.getString(R.string.data_parsing_exception_i));
                        return;
                    }
                    DEVICE_THREAD.execute(new Runnable() {
                        @Override
                        public void run() {
                            new DeviceDataDBImpl(app, uid).truncateAndInsert(list);
                        }
                    });
                    deviceResult(listener, list, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The server's answer comes on TcpClient's thread; the screens hear it on the main thread. */
    private static void deviceResult(final OnGetDevicesListener listener, final List<DeviceData> list, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.result(list, msg);
            }
        });
    }

    private static DeviceData parseDevice(JSONObject js) {
        DeviceData data = new DeviceData();
        data.imei = js.optString("imei");
        data.type = js.optInt("type");
        data.status = js.optInt("status");
        data.lock_reason = js.isNull("lock_reason") ? null : js.optString("lock_reason");
        data.main_user = js.optInt("main_user");
        data.bind_child_uid = js.optLong("bind_child_uid");
        data.bind_child_name = js.isNull("bind_child_name") ? null : js.optString("bind_child_name");
        data.img = js.isNull("img") ? null : js.optString("img");
        data.img_thumbnail = js.isNull("img_thumbnail") ? null : js.optString("img_thumbnail");
        data.tel = js.isNull("tel") ? null : js.optString("tel");
        data.bat = js.optInt("bat");
        return data;
    }

    // ------------------------------------------------------------------ children

    /** The cached children to the Ex listeners' list(), then a server reload (asked once the cache is delivered). */
    public static void getChildren(final Context context) {
        final Context app = context.getApplicationContext();
        final long uid = BaseData.getInstance(context).uid;
        DEVICE_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                final List<ChildBean> list = new ChildBeanDBImpl(app, uid).find();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        for (onGetChildrenListener l : new ArrayList<>(childrenListeners)) {
                            if (l instanceof onGetChildrenListenerEx)
                                ((onGetChildrenListenerEx) l).list(list);
                        }
                        requestChildren(context);
                    }
                });
            }
        });
    }

    /** Asks the server for the children; the answer replaces the cache and goes to every listener. */
    public static void requestChildren(Context context) {
        final Context app = context.getApplicationContext();
        final long uid = BaseData.getInstance(context).uid;
        try {
            JSONObject request = new JSONObject();
            request.put("uid", uid);
            HostImpl.getHostInterface(context).startTcp(7, Sub_Config.SEL_CARE, request.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (!result.isSuccessed()) {
                        childrenResult(null, result.getContent());
                        return;
                    }
                    final List<ChildBean> list = new ArrayList<>();
                    try {
                        JSONArray array = new JSONArray(result.getContent());
                        for (int i = 0; i < array.length(); i++)
                            list.add(new ChildBean(array.getJSONObject(i), MyDateUtils.format_date_3()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        childrenResult(null, context.getString(R.string.data_parsing_exception_i));
                        return;
                    }
                    DEVICE_THREAD.execute(new Runnable() {
                        @Override
                        public void run() {
                            new ChildBeanDBImpl(app, uid).truncateAndInsert(list);
                        }
                    });
                    childrenResult(list, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void childrenResult(final List<ChildBean> list, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (onGetChildrenListener l : new ArrayList<>(childrenListeners))
                    l.result(list, msg);
            }
        });
    }
}
