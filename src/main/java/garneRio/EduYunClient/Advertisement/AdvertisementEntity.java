package garneRio.EduYunClient.Advertisement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Logon;
import garneRio.EduYunClient.net.onTcpListener;

/**
 * The launch advert: its picture, and what a tap does (oper_type 0 opens web_url in the browser).
 * EduYunClientApp.entity holds the current one.
 */
public class AdvertisementEntity {
    public String image_url;
    public String web_url;
    public int oper_type;

    public interface OnUpdateListener {
        void result();
    }

    /**
     * Asks for the launch advert (3/43 with launch true; the answer is
     * {image_url, web_url, oper_type}), stores it in EduYunClientApp.entity and then tells the
     * listener on the main thread. A failed request leaves the entity as it was and is not
     * reported.
     */
    public static void update(final Context context, final OnUpdateListener listener) {
        try {
            IdentityBean identity = BaseData.getInstance(context).getIdentity();
            JSONObject json = new JSONObject();
            json.put("uid", identity.uid);
            json.put("school_id", identity.school_id);
            json.put("launch", true);
            new TcpClient(context.getApplicationContext(), 3, Sub_Logon.ADVERT_PAGE_SCHOOL_ID, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context ctx, TcpResult result) {
                    if (!result.isSuccessed())
                        return;
                    try {
                        JSONObject data = new JSONObject(result.getContent());
                        final AdvertisementEntity entity = new AdvertisementEntity();
                        entity.image_url = data.optString("image_url", null);
                        entity.web_url = data.optString("web_url", null);
                        entity.oper_type = data.optInt("oper_type");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                EduYunClientApp.getInstance(context).entity = entity;
                                if (listener != null)
                                    listener.result();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
