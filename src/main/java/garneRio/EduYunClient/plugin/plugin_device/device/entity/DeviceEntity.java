/*
 * Fetches one device's settings from the host's TCP channel and turns the JSON reply into a
 * DeviceEntity. getDeviceInfo sends a request object holding only the given imei, and its callback
 * reads the reply. When "res" is 1, the callback fills every public field from the key of the same
 * name and hands the entity to the listener with a null error. Otherwise the listener gets a null
 * entity and a text: the reply's "reason", the parse error message, or the failed result's
 * content.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.entity;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

public class DeviceEntity {

    public interface onDeviceInfoListener{
        void onDeviceInfo(DeviceEntity info, String error);
    }

    public static void getDeviceInfo(final Activity activity, String imei, final onDeviceInfoListener listener){
        // With no listener the request is never sent, because nothing could receive its result.
        if(listener == null)
            return;
        try {
            JSONObject json = new JSONObject();
            json.put("imei",imei);
            HostImpl.getHostInterface(activity).startTcp(activity, 28, 1, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if(result.isSuccessed()){
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // optLong gives 0 when "res" is missing or not numeric, so such a
                            // reply takes the error branch.
                            long res=json.optLong("res");
                            if(res==1) {
                                // The opt* reads never throw on absent keys: a missing string
                                // field becomes "" and a missing number becomes 0.
                                DeviceEntity deviceEntity= new DeviceEntity();
                                deviceEntity.imei=json.optString("imei");
                                deviceEntity.sos1=json.optString("sos1");
                                deviceEntity.sos2=json.optString("sos2");
                                deviceEntity.sos3=json.optString("sos3");
                                deviceEntity.sos_count=json.optString("sos_count");
                                deviceEntity.center_count=json.optString("center_count");
                                deviceEntity.center=json.optString("center");
                                deviceEntity.viberate=json.optInt("viberate");
                                deviceEntity.fencealert=json.optInt("fencealert");
                                deviceEntity.tel=json.optString("tel");
                                deviceEntity.uid_child=json.optLong("uid_child");
                                deviceEntity.child_name=json.optString("child_name");
                                deviceEntity.img=json.optString("img");
                                deviceEntity.img_thumbnail=json.optString("img_thumbnail");
                                listener.onDeviceInfo(deviceEntity, null);
                            }
                            else
                            {
                                // If the reply has no "reason" key, the listener receives an empty
                                // string as the error.
                                listener.onDeviceInfo(null, json.optString("reason"));
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is logged and reported to the listener
                            // as an error.
                            e.printStackTrace();
                            listener.onDeviceInfo(null, e.getMessage());
                        }
                    }
                    else {
                        // On a failed request the result content itself is passed on as the error
                        // text.
                        listener.onDeviceInfo(null, result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each field is named after its JSON key, spelling included, so a renamed field must keep its
     * optX key in step.
     */
    public String imei;
    public String sos1;
    public String sos2;
    public String sos3;
    public String sos_count;
    public String center_count;
    public String center;
    public int viberate;
    public int fencealert;
    public String tel;
    public long uid_child;
    public String child_name;
    public String img;
    public String img_thumbnail;
}
