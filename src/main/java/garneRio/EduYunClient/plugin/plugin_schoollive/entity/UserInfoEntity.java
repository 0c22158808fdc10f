/*
 * Looks up the profile of a member chosen in a live room and hands it to a callback. getUserInfo
 * sends live_id and uid through a TcpClient it builds and starts itself, then parses the reply
 * into a new instance through the private constructor. A transport failure passes the raw content
 * and a parse failure a localized message, each with a null object.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * 直播间点击成员查看用户信息
 */
public class UserInfoEntity {
    //参数	     类型	  是否必填	 备注
    //  uid	     Int	  是	    主播ID
    //  img	     String	  是	    用户头像ORG
    //img_thumbnail String  是	    用户头像THUMB
    //  nick_name String  是	    主播昵称
    //anchor_room_id int    是	    主播直播间号
    //  addr	    String   否 	   地址
    //concern_count int	      是     关注数
    //  fans_count int	      是     粉丝数
    //is_concerned Int        是    是否关注 0 否 1是
    //  gender	  Int       是    性别 0女 1男
    //is_muted	Int	        是    是否禁言 0未禁言  1禁言

    public long uid;
    public String img;
    public String img_thumbnail;
    public String nick_name;
    public int anchor_room_id;
    public String addr;
    public int concern_count;
    public int fans_count;
    public int is_concerned;
    public int gender;
    public int is_muted;

    /**
     * Expects a non-null object. Missing numbers become 0, while the string fields stay null when
     * their key is absent or JSON null. is_concerned, gender and is_muted are kept as the raw
     * ints.
     */
    private UserInfoEntity(JSONObject object){
        uid = object.optLong("uid");
        if(!object.isNull("img"))
            img = object.optString("img");
        if(!object.isNull("img_thumbnail"))
            img_thumbnail = object.optString("img_thumbnail");
        if(!object.isNull("nick_name"))
            nick_name = object.optString("nick_name");
        anchor_room_id = object.optInt("anchor_room_id");
        if(!object.isNull("addr"))
            addr = object.optString("addr");
        concern_count = object.optInt("concern_count");
        fans_count = object.optInt("fans_count");
        is_concerned = object.optInt("is_concerned");
        gender = object.optInt("gender");
        is_muted = object.optInt("is_muted");
    }


    public static void getUserInfo(Activity activity, int liveid, long uid, final OnNetRequestListener<UserInfoEntity> listener) {
        // Without a listener nothing is sent.
        if(listener == null)
            return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("live_id", liveid);
            jsonObject.put("uid", uid);
            // Built directly with the Activity instead of through the host interface; the request
            // goes out only after start below.
            TcpClient client = new TcpClient(activity, 27, Sub_SchoolLive.USER_INFO, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if(tcpResult.isSuccessed()){
                        try {
                            JSONObject result = new JSONObject(tcpResult.getContent());
                            // The parsed reply is never null here, so the constructor's field
                            // reads always have an object to read from.
                            UserInfoEntity obj = new UserInfoEntity(result);
                            listener.onRequest(obj, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onRequest(null, context.getString(R.string.json_execute_exception_i));
                        }
                    }else{
                        listener.onRequest(null, tcpResult.getContent());
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            // A failure while filling the request JSON is only printed; no request is sent and the
            // listener is not called.
            e.printStackTrace();
        }
    }

}
