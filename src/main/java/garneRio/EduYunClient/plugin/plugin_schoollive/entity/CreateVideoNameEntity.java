package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * The name the server gives a new live before it starts (res 1), with its default cover and the
 * live protocol and convention texts; otherwise res is not 1 and reason says why.
 */
public class CreateVideoNameEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int res;
    public String reason;
    public String name;
    public String cover;
    public String protocol;
    public String convention;

    /** Asks for a live name; the listener gets null and the error text when the request fails. */
    public static void create_video(Activity activity, final OnNetRequestListener<CreateVideoNameEntity> listener) {
        HostImpl.getHostInterface(activity).startTcp(activity, 27, Sub_SchoolLive.CREATE_VEDIO_NAME, new JSONObject().toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (listener == null) {
                    return;
                }
                if (!result.isSuccessed()) {
                    listener.onRequest(null, result.getContent());
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result.getContent());
                    CreateVideoNameEntity entity = new CreateVideoNameEntity();
                    entity.res = object.optInt("res");
                    entity.reason = object.optString("reason");
                    entity.name = object.optString("name");
                    entity.cover = object.optString("cover");
                    entity.protocol = object.optString("protocol");
                    entity.convention = object.optString("convention");
                    listener.onRequest(entity, entity.res == 1 ? null : entity.reason);
                } catch (JSONException e) {
                    listener.onRequest(null, "abnormal_json");
                }
            }
        });
    }
}
