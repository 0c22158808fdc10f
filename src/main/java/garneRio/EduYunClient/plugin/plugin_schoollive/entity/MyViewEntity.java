/*
 * Pages through the user's viewing history and deletes chosen history entries, with requests sent
 * through the host interface's startTcp. getMyView sends the last order id, PAGE_SIZE and a text
 * filter, then turns each reply list entry into an entity holding live ids, type, cover, name and
 * a parsed creation date. deleteMyView sends the chosen ids as one comma-separated string and
 * hands the same id list back when the server answers res 1. Both report through their own
 * listener interfaces, with a tips string carrying a fixed marker or an error message.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class MyViewEntity {
    public static final int PAGE_SIZE = 20;

    public int live_id;
    public int order_id;
    public int view_id;
    public int live_type;
    public String cover;
    public String name;
    public Date createtime;
    /**
     * A null object leaves every field at its default. Absent or JSON-null cover, name and
     * createtime stay null, and createtime is turned into a Date by StringFormatUtil.
     */
    private MyViewEntity(JSONObject object){
        if(object == null)
            return;
        live_id = object.optInt("live_id");
        order_id = object.optInt("order_id");
        view_id = object.optInt("view_id");
        live_type = object.optInt("live_type");
        if(!object.isNull("cover"))
            cover = object.optString("cover");
        if(!object.isNull("name"))
            name = object.optString("name");
        if(!object.isNull("createtime"))
            createtime = StringFormatUtil.getDate(object.optString("createtime"));
    }

    public interface onMyViewListener{
        void onMyView(List<MyViewEntity> list, int last_order_id, String tips);
    }
    public interface onDeleteMyViewListener {
        void onDeleteMyView(List<Integer> list, String tips);
    }

    /**
     * A null listener stops the call before any request is sent. lastpostid comes back unchanged
     * as last_order_id, so the caller knows which page a result answers.
     */
    public static void getMyView(final Activity activity, final int lastpostid, String text, final onMyViewListener listener){
        if(listener == null)
            return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("last_order_id", lastpostid);
            jsonObject.put("page_size", PAGE_SIZE);
            jsonObject.put("text", text);
            HostImpl.getHostInterface(activity).startTcp(activity, 27, Sub_SchoolLive.MY_VIEW, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if(tcpResult.isSuccessed()){
                        try {
                            JSONObject object = new JSONObject(tcpResult.getContent());
                            // getJSONArray throws when list is missing, so such a reply ends in
                            // the "abnormal_json" branch rather than giving an empty list.
                            JSONArray array = object.getJSONArray("list");
                            List<MyViewEntity> list = new ArrayList<>();
                            if(array != null){
                                int length = array.length();
                                if(length > 0){
                                    for (int i = 0; i < length; i++) {
                                        JSONObject jsonArray = array.getJSONObject(i);
                                        MyViewEntity entity = new MyViewEntity(jsonArray);
                                        list.add(entity);
                                    }
                                }
                            }
                            // Success is marked by "ok_json" together with a non-null list, which
                            // may be empty.
                            listener.onMyView(list, lastpostid, "ok_json");
                        } catch (JSONException e) {
                            listener.onMyView(null, lastpostid, "abnormal_json");
                        }
                    }else{
                        listener.onMyView(null, lastpostid, tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            // Building the request JSON failed, so nothing was sent; this marker uses a hyphen,
            // unlike the parse-failure marker above.
            listener.onMyView(null, lastpostid, "abnormal-json");
        }

    }

    public static void deleteMyView(final Activity activity, final List<Integer> ids, final onDeleteMyViewListener listener) {
        if(listener == null) return;
        // A null or empty selection is answered at once with a localized prompt and no request. It
        // also keeps the builder below from being empty when its last character is removed.
        if(ids == null || ids.isEmpty()){
            listener.onDeleteMyView(null, activity.getString(R.string.tips_please_select_del));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            StringBuilder idBuilder = new StringBuilder();
            for (Integer id : ids) {
                idBuilder.append(id).append(',');
            }
            // Removes the trailing comma, so ids 12 and 40 are sent as "12,40".
            idBuilder.deleteCharAt(idBuilder.length() - 1);
            jsonObject.put("ids", idBuilder.toString());
            HostImpl.getHostInterface(activity).startTcp(activity, 27, Sub_SchoolLive.DELETE_MY_VIEW, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if(tcpResult.isSuccessed()){
                        try {
                            JSONObject object = new JSONObject(tcpResult.getContent());
                            int res = object.optInt("res");
                            // With res 1, the caller's list is handed back. Any other value yields
                            // null with the server's reason or, when there is none, a localized
                            // failure message.
                            if(res == 1)
                                listener.onDeleteMyView(ids, null);
                            else {
                                if(object.isNull("reason"))
                                    listener.onDeleteMyView(null, context.getString(R.string.tips_delete_fail));
                                else
                                    listener.onDeleteMyView(null, object.optString("reason"));
                            }
                        } catch (JSONException e) {
                            listener.onDeleteMyView(null, "abnormal_json");
                        }
                    }else{
                        listener.onDeleteMyView(null, tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            listener.onDeleteMyView(null, "abnormal_json");
        }
    }

}
