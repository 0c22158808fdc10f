/*
 * Loads the user's own audio recordings page by page and deletes chosen ones, both through the
 * host interface's startTcp. getMyAudio sends the last seen order id, the inherited PAGE_SIZE and
 * a text filter. It builds one entity per list entry from the parent's JSON parsing plus
 * amazing_count, and echoes the requested order id back so a caller can match a page to its
 * request. deleteAudio joins the chosen ids into one comma-separated string and, when res equals
 * 1, returns the same id list to the listener.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

public class MyAudioEntity extends SchoolLive {
    public int amazing_count;//点赞数
    /**
     * Private, so instances come only from parsed reply entries; the superclass constructor reads
     * the shared live fields first.
     */
    private MyAudioEntity(JSONObject object) {
        super(object);
        amazing_count = object.optInt("amazing_count");
    }

    /**
     * lastpostid marks where the next page starts. The callback gets it back unchanged as
     * last_order_id, not as a value taken from the reply.
     */
    public static void getMyAudio(final Activity activity, final int lastpostid, String text, final onMyAudioListener listener){
        if(listener == null)
            return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("last_order_id", lastpostid);
            jsonObject.put("page_size", PAGE_SIZE);
            jsonObject.put("text", text);
            HostImpl.getHostInterface(activity).startTcp(activity, 27, Sub_SchoolLive.MY_AUDIO, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if(tcpResult.isSuccessed()){
                        try {
                            JSONObject object = new JSONObject(tcpResult.getContent());
                            JSONArray array = object.optJSONArray("list");
                            List<MyAudioEntity> list = new ArrayList<>();
                            if(array != null){
                                int length = array.length();
                                if(length > 0){
                                    for (int i = 0; i < length; i++) {
                                        JSONObject jsonArray = array.getJSONObject(i);
                                        MyAudioEntity entity = new MyAudioEntity(jsonArray);
                                        list.add(entity);
                                    }
                                }
                            }
                            // "ok_json" marks success. Failures pass null with "abnormal_json",
                            // the server content, or "abnormal-json" when building the request
                            // fails.
                            listener.onMyAudio(list, lastpostid, "ok_json");
                        } catch (JSONException e) {
                            listener.onMyAudio(null, lastpostid, "abnormal_json");
                        }
                    }else{
                        listener.onMyAudio(null, lastpostid, tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            listener.onMyAudio(null, lastpostid, "abnormal-json");
        }

    }

    public interface onMyAudioListener{
        void onMyAudio(List<MyAudioEntity> list, int last_order_id, String tips);
    }
    public interface onDeleteMyAudioListener {
        void onDeleteMyAudio(List<Integer> list, String tips);
    }

    public static void deleteAudio(final Activity activity, final List<Integer> ids, final onDeleteMyAudioListener listener) {
        if(listener == null) return;
        // Rejecting null or empty lists here also means the builder below holds at least one id
        // and a comma, so the trailing-comma removal never runs on an empty builder.
        if(ids == null || ids.isEmpty()){
            listener.onDeleteMyAudio(null, activity.getString(R.string.tips_please_select_del));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            StringBuilder idBuilder = new StringBuilder();
            for (Integer id : ids) {
                idBuilder.append(id).append(',');
            }
            // Drops the last separator: ids 3, 7 and 9 give "3,7,9," and then "3,7,9".
            idBuilder.deleteCharAt(idBuilder.length() - 1);
            jsonObject.put("ids", idBuilder.toString());
            HostImpl.getHostInterface(activity).startTcp(activity, 27, Sub_SchoolLive.DELETE_MY_AUDIO, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if(tcpResult.isSuccessed()){
                        try {
                            JSONObject object = new JSONObject(tcpResult.getContent());
                            int res = object.optInt("res");
                            // Only res equal to 1 counts as success, and the listener then gets
                            // the caller's own ids list back.
                            if(res == 1)
                                listener.onDeleteMyAudio(ids, null);
                            else {
                                // When the reply has no reason, a localized delete-failure message
                                // is used instead.
                                if(object.isNull("reason"))
                                    listener.onDeleteMyAudio(null, context.getString(R.string.tips_delete_fail));
                                else
                                    listener.onDeleteMyAudio(null, object.optString("reason"));
                            }
                        } catch (JSONException e) {
                            listener.onDeleteMyAudio(null, "abnormal_json");
                        }
                    }else{
                        listener.onDeleteMyAudio(null, tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            listener.onDeleteMyAudio(null, "abnormal_json");
        }
    }

}
