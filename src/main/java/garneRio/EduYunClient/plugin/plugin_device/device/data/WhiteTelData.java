/*
 * Fetches a device's whitelist numbers over TCP and turns each object in the reply into a
 * WhiteTelData. getWhiteTel sends the device imei and expects the whole reply body to be a JSON
 * array. result posts either the list or an error text to WhiteTelListener on the main thread.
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

public class WhiteTelData {
    /**
     * Stays 0 for an entry built from an imei alone, and when the reply lacks an id.
     */
    public int id = 0;
    public String imei;
    public String tel;
    public String phoneid;
    public String phonename;

    /**
     * Starts an entry with no id, number or name.
     */
    public WhiteTelData(String imei) {
        this.imei = imei;
    }

    private WhiteTelData(JSONObject js) {
        if (js == null) {
            return;
        }
        id = js.optInt("id");
        // The isNull checks leave a field null when its key is absent or JSON null.
        if (!js.isNull("imei")) {
            imei = js.optString("imei");
        }
        if (!js.isNull("tel")) {
            tel = js.optString("tel");
        }
        if (!js.isNull("phoneid")) {
            phoneid = js.optString("phoneid");
        }
        if (!js.isNull("phonename")) {
            phonename = js.optString("phonename");
        }
    }

    public static void getWhiteTel(Context context, DeviceData data, final WhiteTelListener listener) {
        try {
            JSONObject mt_alarm = new JSONObject();
            mt_alarm.put("imei", data.imei);
            HostImpl.getHostInterface(context).startTcp(7, 6, mt_alarm.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        try {
                            List<WhiteTelData> list = new ArrayList<>();
                            // The body itself must be an array; an object or a bad entry throws
                            // and is reported as a parsing error with a null list, while an empty
                            // array gives an empty list.
                            JSONArray jsonArray = new JSONArray(tcpResult.getContent());
                            int leng = jsonArray.length();
                            for (int i = 0; i < leng; i++) {
                                list.add(new WhiteTelData(jsonArray.getJSONObject(i)));
                            }
                            result(list, null, listener);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result(null, context.getString(R.string.data_parsing_exception_i), listener);
                        }
                    } else {
                        result(null, tcpResult.getContent(), listener);
                    }
                }
            });
        } catch (Exception e) {
            // A failure while building the request is only logged, and the listener is not called.
            e.printStackTrace();
        }
    }

    private static void result(final List<WhiteTelData> list, final String result, final WhiteTelListener listener) {
        // A null listener drops the result.
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.result(list, result);
                }
            });
        }
    }

    public interface WhiteTelListener {
        void result(List<WhiteTelData> list, String result);
    }
}
