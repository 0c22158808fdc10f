/*
 * Fetches one college's detail record over TcpClient and turns the JSON reply into a
 * SchoolDetailBean whose major list holds MajorEnum groups, each with its own SDEnum entries.
 * getCollegeDatail builds the request body from a SchoolLibRequest and sends it under command 29
 * with SUB_SCHOOL_DETAIL. On success it parses the reply content through the constructor, which in
 * turn builds each MajorEnum. The caller's listener gets either the bean with a null message or
 * null with the reply content.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.SchoolLibRequest;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;

public class SchoolDetailBean implements Serializable {
    public long res;
    public String reason;
    public String strength;
    public String situation;
    public String location;
    public List<MajorEnum> major = new ArrayList<>();

    /**
     * Package-private, so only code in this package builds one from a reply object. The opt
     * getters give 0 or a default string for missing keys instead of throwing. Entries of "major"
     * are kept in array order, so a reply with two group objects gives major.size() == 2, and a
     * missing "major" array leaves the list empty.
     */
    SchoolDetailBean(JSONObject obj) {
        res = obj.optLong("res");
        reason = obj.optString("reason");
        strength = obj.optString("strength");
        situation = obj.optString("situation");
        location = obj.optString("location");
        JSONArray array = obj.optJSONArray("major");
        if (array != null) {
            int outsize = array.length();
            for (int i = 0; i < outsize; i++) {
                JSONObject json = array.optJSONObject(i);
                MajorEnum majorEnum = new MajorEnum(json);
                major.add(majorEnum);
            }
        }
    }

    /**
     * Only uid, school_id, user_type, class_id and id are taken from the request; its other fields
     * are not sent here. A JSONException while building the body or while parsing the reply is
     * only printed, and in that case the listener gets no call.
     */
    public static void getCollegeDatail(Context context, SchoolLibRequest request, final OnResultListener<SchoolDetailBean> onResultListener) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", request.uid);
            json.put("school_id", request.school_id);
            json.put("user_type", request.user_type);
            json.put("class_id", request.class_id);
            json.put("id", request.id);

            TcpClient tcpClient = new TcpClient(context, 29, Sub_Evaluation.SUB_SCHOOL_DETAIL, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject obj = new JSONObject(result.getContent());
                            SchoolDetailBean base = new SchoolDetailBean(obj);
                            onResultListener.onResult(base, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        onResultListener.onResult(null, result.getContent());
                    }
                }
            });
            tcpClient.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * As a non-static inner class, each MajorEnum holds a reference to the SchoolDetailBean that
     * built it, and serializing a MajorEnum carries that outer bean along with it.
     */
    public class MajorEnum implements Serializable {
        public long id;
        public String name;
        public List<SDEnum> major_s = new ArrayList<>();

        MajorEnum(JSONObject obj) {
            id = obj.optLong("id");
            name = obj.optString("name");
            JSONArray array = obj.optJSONArray("major_s");
            if (array != null) {
                int outsize = array.length();
                for (int i = 0; i < outsize; i++) {
                    JSONObject json = array.optJSONObject(i);
                    SDEnum sdEnum = new SDEnum(json);
                    major_s.add(sdEnum);
                }
            }
        }
    }
}
