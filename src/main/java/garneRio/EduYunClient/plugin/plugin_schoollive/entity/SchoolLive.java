package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * One live or recorded show in the school live lists, paged by order_id.
 */
public class SchoolLive implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int PAGE_SIZE = 20;
    /** live_type of a show that is live now. */
    public static final int LIVE_TYPE_LIVING = 0;
    /** live_type of a recorded show. */
    public static final int LIVE_TYPE_RECORED = 1;

    public int live_id;
    public int order_id;
    public int live_type;
    public long uid;
    public String live_name;
    public String cover;
    public String nick_name;
    public String img_thumbnail;
    public int view_count;
    public Date createtime;

    public SchoolLive() {
    }

    /** Missing text fields stay null; missing numbers stay 0. */
    public SchoolLive(JSONObject object) {
        if (object == null) {
            return;
        }
        live_id = object.optInt("live_id");
        order_id = object.optInt("order_id");
        live_type = object.optInt("live_type");
        uid = object.optLong("uid");
        view_count = object.optInt("view_count");
        if (!object.isNull("live_name")) live_name = object.optString("live_name");
        if (!object.isNull("cover")) cover = object.optString("cover");
        if (!object.isNull("nick_name")) nick_name = object.optString("nick_name");
        if (!object.isNull("img_thumbnail")) img_thumbnail = object.optString("img_thumbnail");
        if (!object.isNull("createtime")) createtime = StringFormatUtil.getDate(object.optString("createtime"));
    }

    public interface onSchoolLiveListener {
        /**
         * @param lists  the page, or null when the request failed
         * @param lastid the lastid the page was asked with (0 for the first page)
         * @param error  why it failed, or null
         */
        void onSchoolLive(List<SchoolLive> lists, int lastid, String error);
    }

    /**
     * Loads one page of the list of a home tag after lastid (the order_id of the last item shown,
     * 0 for the first page), optionally narrowed by a search text.
     */
    public static void getSchoolLive(final Activity activity, int tagId, final int lastid, String text, final onSchoolLiveListener listener) {
        if (listener == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tag_id", tagId);
            jsonObject.put("last_order_id", lastid);
            jsonObject.put("page_size", PAGE_SIZE);
            jsonObject.put("text", text == null ? "" : text);
            HostImpl.getHostInterface(activity).startTcp(activity, 27, Sub_SchoolLive.HOME_PAGE, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(tcpResult.getContent());
                            JSONArray array = object.optJSONArray("list");
                            List<SchoolLive> list = new ArrayList<>();
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    list.add(new SchoolLive(array.getJSONObject(i)));
                                }
                            }
                            listener.onSchoolLive(list, lastid, null);
                        } catch (JSONException e) {
                            listener.onSchoolLive(null, lastid, "abnormal_json");
                        }
                    } else {
                        listener.onSchoolLive(null, lastid, tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            listener.onSchoolLive(null, lastid, "abnormal_json");
        }
    }
}
