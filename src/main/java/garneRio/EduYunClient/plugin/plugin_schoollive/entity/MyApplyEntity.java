package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/** The real-name details the user gave when applying to be an anchor. */
public class MyApplyEntity {
    public String real_name;
    public String idcard;
    public String idcard_photo;

    private MyApplyEntity(JSONObject object) {
        if (!object.isNull("real_name")) real_name = object.optString("real_name");
        if (!object.isNull("idcard")) idcard = object.optString("idcard");
        if (!object.isNull("idcard_photo")) idcard_photo = object.optString("idcard_photo");
    }

    public interface onMyApplyListener {
        /** entity is null when the request failed; result then says why. */
        void onMyApply(MyApplyEntity entity, String result);
    }

    public static void getMyApply(final Activity activity, final onMyApplyListener listener) {
        if (listener == null) {
            return;
        }
        HostImpl.getHostInterface(activity).startTcp(activity, 27, Sub_SchoolLive.MY_APPLY, new JSONObject().toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult tcpResult) {
                if (tcpResult.isSuccessed()) {
                    try {
                        listener.onMyApply(new MyApplyEntity(new JSONObject(tcpResult.getContent())), null);
                    } catch (JSONException e) {
                        listener.onMyApply(null, "abnormal_json");
                    }
                } else {
                    listener.onMyApply(null, tcpResult.getContent());
                }
            }
        });
    }
}
