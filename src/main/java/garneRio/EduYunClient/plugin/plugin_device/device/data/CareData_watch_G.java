/*
 * Fetches the care contacts for a device over TCP and turns each entry of the reply's CommonCares
 * array into a CareData_watch_G. getCareTel sends the device imei, parses the reply inside the TCP
 * callback, and hands either the list or an error text to result. result then posts the call to
 * CareTelListener on the main thread.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.impl.HostImpl;

public class CareData_watch_G {
    /**
     * Read from IsOwner; stays 0 when the key is missing.
     */
    public int IsOwner = 0;
    public String PhoneName;
    public String PhoneNumber;
    public String Img;
    public long Uid;

    public CareData_watch_G() {
    }

    /**
     * Copies each field from src; the String fields share their references with src.
     */
    public CareData_watch_G(CareData_watch_G src) {
        this.IsOwner = src.IsOwner;
        this.PhoneName = src.PhoneName;
        this.PhoneNumber = src.PhoneNumber;
        this.Img = src.Img;
        this.Uid = src.Uid;
    }

    private CareData_watch_G(JSONObject js) {
        if (js == null) {
            return;
        }
        IsOwner = js.optInt("IsOwner");
        // The isNull checks leave a field null when its key is absent or JSON null, instead of
        // storing optString's fallback text.
        if (!js.isNull("PhoneName")) {
            PhoneName = js.optString("PhoneName");
        }
        if (!js.isNull("PhoneNumber")) {
            PhoneNumber = js.optString("PhoneNumber");
        }
        if (!js.isNull("Img")) {
            Img = js.optString("Img");
        }
        Uid = js.optLong("Uid");
    }

    /**
     * 获取特定的关心号码列表
     */
    public static void getCareTel(Context context, DeviceData data, final CareTelListener listenner) {
        try {
            JSONObject json = new JSONObject();
            json.put("imei", data.imei);
            HostImpl.getHostInterface(context).startTcp(7, 62, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject jsres = new JSONObject(tcpResult.getContent());
                            // res defaults to 1, so a reply without it counts as a failure; only 0
                            // counts as success.
                            int res = jsres.optInt("res", 1);
                            if (res == 0) {
                                List<CareData_watch_G> list = new ArrayList<>();
                                // A missing CommonCares array yields an empty list rather than an
                                // error.
                                JSONArray array = jsres.optJSONArray("CommonCares");
                                if (array != null) {
                                    int leng = array.length();
                                    for (int i = 0; i < leng; i++) {
                                        list.add(new CareData_watch_G(array.getJSONObject(i)));
                                    }
                                }
                                result(list, null, listenner);
                            } else {
                                result(null, context.getString(R.string.data_parsing_exception_i), listenner);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse failure reports the fixed parsing message together with a
                            // null list.
                            result(null, context.getString(R.string.data_parsing_exception_i), listenner);
                        }
                    } else {
                        result(null, tcpResult.getContent(), listenner);
                    }
                }
            });
        } catch (Exception e) {
            // A failure while building the request is only logged, and the listener is never
            // called.
            e.printStackTrace();
        }
    }

    private static void result(final List<CareData_watch_G> list, final String result, final CareTelListener listener) {
        // A null listener drops the result; otherwise the callback runs on the main thread, so it
        // may touch views.
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.result(list, result);
                }
            });
        }
    }

    public interface CareTelListener {
        void result(List<CareData_watch_G> list, String result);
    }
}
