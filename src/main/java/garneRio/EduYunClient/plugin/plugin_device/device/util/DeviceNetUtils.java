/*
 * Sends delete and unbind requests for a device over the host's TCP channel and reports each
 * outcome to an optional listener. Each request puts the device imei in a JSON body and starts a
 * TCP call with a fixed pair of numeric codes. The callback decides success from the reply, and on
 * success it first asks the device list screen to update. Every listener call goes through
 * netResult, which posts it to the main looper.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceListActivity;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnRequestListener;

public class DeviceNetUtils {

    /**
     * 删除设备
     */
    public static void requestDelDevice(final Context context, DeviceData deviceData, final OnRequestListener listener) {
        // A null device sends no request, and the listener is never called.
        if (deviceData == null)
            return;
        try {
            JSONObject object = new JSONObject();
            object.put("imei", deviceData.imei);
            HostImpl.getHostInterface(context).startTcp(3, 23, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        JSONObject jsonObject = null;
                        try {
                            // A reply that is not a JSON object leaves jsonObject null, and that
                            // case is reported as a JSON error message.
                            jsonObject = new JSONObject(result.getContent());
                        } catch (Exception ignored) {}
                        if (jsonObject == null) {
                            netResult(false, context.getString(R.string.json_execute_exception_i), listener);
                        } else {
                            // Success needs res to equal 1; a missing res counts as 0, which is a
                            // failure.
                            boolean r = jsonObject.optInt("res", 0) == 1;
                            if (r) {
                                //更新列表
                                DeviceListActivity.updatedevicelist(context);
                                // The list update is requested before the listener hears of the
                                // success.
                                netResult(true, null, listener);
                            } else {
                                netResult(false, context.getString(R.string.tips_del_device_fail), listener);
                            }
                        }
                    } else {
                        // When the transport fails, the reply content is passed on as the reason.
                        netResult(false, result.getContent(), listener);
                    }
                }
            });
        } catch (JSONException e) {
            // Only put() can throw here; in that case no request is sent and the listener is not
            // called.
            e.printStackTrace();
        }
    }

    /**
     * 解绑设备
     */
    public static void requestUnbindDevice(final Context context, DeviceData deviceData, final OnRequestListener listener) {
        if (deviceData == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("imei", deviceData.imei);
            HostImpl.getHostInterface(context).startTcp(7, 41, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        // Unlike delete, the unbind reply is a bare integer rather than JSON: 0
                        // means unbound, and any other number is reported as a failure.
                        int num = Integer.parseInt(result.getContent());
                        if (num == 0) {
                            //更新列表
                            DeviceListActivity.updatedevicelist(context);
                            netResult(true, null, listener);
                        } else {
                            netResult(false, context.getString(R.string.tips_release_bind_fail), listener);
                        }
                    } else {
                        netResult(false, result.getContent(), listener);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the callback to the main looper, so the listener always runs on the main thread,
     * whichever thread delivered the result; with a null listener the result is dropped.
     */
    private static void netResult(final boolean success, final String reason, final OnRequestListener listener) {
        if (listener != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(success, reason);
                }
            });
        }
    }

}
