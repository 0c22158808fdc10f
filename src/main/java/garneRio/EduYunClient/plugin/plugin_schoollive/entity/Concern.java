package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * A person the user follows in school live, paged by order_id.
 */
public class Concern {
    public static final int PAGE_SIZE = 20;

    public long uid;
    public int order_id;
    public String nick_name;
    public String img_thumbnail;
    public String remark;
    /** 0 female, 1 male. */
    public int gender;
    /** 1: the user follows this person. */
    public int is_concerned;

    private Concern(JSONObject object) {
        uid = object.optLong("uid");
        order_id = object.optInt("order_id");
        gender = object.optInt("gender");
        is_concerned = object.optInt("is_concerned");
        if (!object.isNull("nick_name")) nick_name = object.optString("nick_name");
        if (!object.isNull("img_thumbnail")) img_thumbnail = object.optString("img_thumbnail");
        if (!object.isNull("remark")) remark = object.optString("remark");
    }

    public interface onConcernListener {
        /**
         * @param list    the page, or null when the request failed
         * @param orderId the last order id the page was asked with (0 for the first page)
         * @param message why it failed
         */
        void onConcern(List<Concern> list, int orderId, String message);
    }

    /** Loads one page after lastOrderId (0 for the first), narrowed by text when not empty. */
    public static void getConcern(final Activity activity, final int lastOrderId, String text, final onConcernListener listener) {
        if (listener == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("last_order_id", lastOrderId);
            jsonObject.put("page_size", PAGE_SIZE);
            jsonObject.put("text", text == null ? "" : text);
            HostImpl.getHostInterface(activity).startTcp(activity, 27, Sub_SchoolLive.MY_CONCERN, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(tcpResult.getContent());
                            JSONArray array = object.optJSONArray("list");
                            List<Concern> list = new ArrayList<>();
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    list.add(new Concern(array.getJSONObject(i)));
                                }
                            }
                            listener.onConcern(list, lastOrderId, null);
                        } catch (JSONException e) {
                            listener.onConcern(null, lastOrderId, "abnormal_json");
                        }
                    } else {
                        listener.onConcern(null, lastOrderId, tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            listener.onConcern(null, lastOrderId, "abnormal_json");
        }
    }
}
