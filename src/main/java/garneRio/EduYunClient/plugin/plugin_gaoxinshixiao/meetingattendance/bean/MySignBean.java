/*
 * Loads one page of the current user's own sign-in records and parses each into a MySignBean.
 * getMeetingAttendanceMySignListResult sends the identity fields from BaseData with last_order_id
 * and a fixed page size of 20. It builds the list inline rather than through a result class and
 * hands it to an OnNetRequestListListener together with the order_id it was called with. Replies
 * with res above 0 deliver the list and a null message. Other replies deliver null and the reply's
 * reason, the parse error message or the raw content.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListListener;

public class MySignBean {

    public String meeting_name;
    public String create_name;
    public String sign_time;
    public int id;  //会议id
    /**
     * Read with optInt, so a missing "order_id" gives 0.
     */
    public int order_id;

    /**
     * Public. The list request uses it for each array entry, and other code may use it to parse a
     * single record.
     */
    public MySignBean(JSONObject jsonObject) {
        meeting_name = jsonObject.optString("meeting_name");
        create_name = jsonObject.optString("create_name");
        sign_time = jsonObject.optString("sign_time");
        id = jsonObject.optInt("id");
        order_id = jsonObject.optInt("order_id");
    }


    //我的签到列表
    public static void getMeetingAttendanceMySignListResult(Activity context,
                                                            int order_id,
                                                            final OnNetRequestListListener<MySignBean> onResultListener) {

        JSONObject jsonObjectData = new JSONObject();
        try {
            IdentityBean identity = BaseData.getInstance(context).getIdentity();
            jsonObjectData.put("uid", identity.uid);
            jsonObjectData.put("school_id", identity.school_id);
            jsonObjectData.put("user_type", identity.user_type);
            jsonObjectData.put("class_id", identity.class_id);

            // The order_id argument is sent as last_order_id and is also passed back to the
            // listener in every branch below.
            jsonObjectData.put("last_order_id", order_id);
            jsonObjectData.put("page_size", 20);
            new TcpClient(context, 4, 48, jsonObjectData.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());

                            final int res = jsonObject.optInt("res");
                            if (res > 0) {
                                // A fresh list for each reply. When "list" is missing or not an
                                // array, the list stays empty and still counts as success.
                                final List<MySignBean> list = new ArrayList<>();
                                JSONArray arrayJson = jsonObject.optJSONArray("list");
                                if (arrayJson != null) {
                                    int count = arrayJson.length();
                                    for (int i = 0; i < count; i++) {
                                        JSONObject valueJson = arrayJson.optJSONObject(i);
                                        MySignBean item = new MySignBean(valueJson);
                                        list.add(item);
                                    }
                                }
                                // An empty list here means a successful reply with no records,
                                // which is different from the null passed on failure.
                                onResultListener.onNetRequestList(list, order_id, null);
                            } else {
                                onResultListener.onNetRequestList(null, order_id, jsonObject.optString("reason"));
                            }
                        } catch (JSONException e) {
                            // Invalid JSON is logged and reported to the listener as a failure.
                            e.printStackTrace();
                            onResultListener.onNetRequestList(null, order_id, e.getMessage());
                        }
                    } else {
                        // On transport failure, the raw content becomes the message, and the list
                        // argument is null.
                        onResultListener.onNetRequestList(null, order_id, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
