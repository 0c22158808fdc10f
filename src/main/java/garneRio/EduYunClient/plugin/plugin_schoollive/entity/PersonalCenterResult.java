/*
 * Requests the current user's school-live personal center data and stores it with the host instead
 * of returning it. The reply's counts, room id, anchor status, gain and two strings are parsed
 * into a new instance, which is passed to setSchoolLivePersonal. The listener, which may be null,
 * then gets only a message: null on success, otherwise a localized JSON error or the server
 * content.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnRequestListener;

public class PersonalCenterResult {
    public int fans_count;
    public int concern_count;
    public int audio_count;
    public int anchor_room_id;
    public int apply_status;//主播认证状态
    public int my_gain;
    public String mall_web;
    public String protocol;
    public static void getPersonalCenter(final Activity activity, final OnRequestListener listener){
        JSONObject jsonObject = new JSONObject();
        // The request body is an empty JSON object, so "{}" is sent.
        HostImpl.getHostInterface(activity).startTcp(activity, 27, Sub_SchoolLive.PERSONAL_CENTER, jsonObject.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult tcpResult) {
                if (tcpResult.isSuccessed()) {
                    try {
                        JSONObject object = new JSONObject(tcpResult.getContent());
                        PersonalCenterResult personalCenterResult = new PersonalCenterResult(object);
                        HostImpl.getHostInterface(context).setSchoolLivePersonal(personalCenterResult);
                        // The first argument is true in every branch here; only a null second
                        // argument shows that the data was stored.
                        if(listener != null)
                            listener.onResult(true, null);
                    } catch (JSONException e) {
                        if(listener != null)
                            listener.onResult(true, context.getString(R.string.json_execute_exception_i));
                    }
                }else{
                    if(listener != null)
                        listener.onResult(true, tcpResult.getContent());
                }
            }
        });
    }

    /**
     * Private. Numeric fields default to 0, and the two strings stay null when missing or JSON
     * null; a null object leaves everything at its default.
     */
    private PersonalCenterResult(JSONObject object){
        if(object == null) return;
        fans_count = object.optInt("fans_count");
        concern_count = object.optInt("concern_count");
        audio_count = object.optInt("audio_count");
        anchor_room_id = object.optInt("anchor_room_id");
        apply_status = object.optInt("apply_status");
        my_gain = object.optInt("my_gain");
        if(!object.isNull("mall_web"))
            mall_web = object.optString("mall_web");
        if(!object.isNull("protocol"))
            protocol = object.optString("protocol");
    }
}
