/*
 * Fetches the members now in a live room and turns each entry of the reply's list array into a
 * member object. The request goes through the host interface's startTcp with live_id. On success
 * the listener gets the built list with 0 and a null message. Otherwise it gets null with either a
 * localized JSON error or the raw reply content.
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
import garneRio.EduYunClient.support.inf.OnNetRequestListListener;

/**
 * 直播间成员实体类
 */
public class LivingMemberEntity {
    public String accid;
    public long uid;
    public String img;
    /**
     * uid falls back to 0 when missing. accid and img stay null when their key is absent or JSON
     * null, instead of taking a default string.
     */
    public LivingMemberEntity(JSONObject object) {
        uid = object.optLong("uid");
        if(!object.isNull("accid"))
            accid = object.optString("accid");
        if(!object.isNull("img"))
            img = object.optString("img");
    }


    public static void getLivingMember(final Activity activity, int liveid, final OnNetRequestListListener<LivingMemberEntity> listener){
        // With a null listener no request is sent at all.
        if(listener == null)
            return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("live_id", liveid);
            HostImpl.getHostInterface(activity).startTcp(activity, 27, Sub_SchoolLive.LIVING_MEMBER, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if(tcpResult.isSuccessed()){
                        try {
                            JSONObject result = new JSONObject(tcpResult.getContent());
                            JSONArray array = result.optJSONArray("list");
                            List<LivingMemberEntity> list = new ArrayList<>();
                            // A reply without a list array still yields an empty, non-null list,
                            // so an empty room is told apart from a failure by the null.
                            if(array != null){
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    list.add(new LivingMemberEntity(object));
                                }
                            }
                            listener.onNetRequestList(list, 0, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // JSON problems go out as a localized message, while the
                            // transport-failure branch below passes the server content through.
                            listener.onNetRequestList(null, 0, context.getString(R.string.json_execute_exception_i));
                        }
                    }else{
                        listener.onNetRequestList(null, 0, tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
