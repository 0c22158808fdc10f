/*
 * Fetches one page of schools that offer a chosen major, and parses each school with its coloured
 * attribute tags. getMajorDetailSchoolList fills a request from the identity in BaseData plus the
 * filter and paging arguments, then sends it through TcpClient. On a reply whose res is positive
 * it builds the result. The constructor turns list into MajorSchool entries and each entry's ats
 * into Attribute entries. Any other reply reaches the listener as a null result with the reason or
 * the raw content.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;

public class MajorDetailSchoolListResult implements Serializable {
    public long res;
    public String reason;
    /**
     * The list is final and created empty, so it is never null. The constructor only appends to
     * it.
     */
    public final List<MajorSchool> list = new ArrayList<>();

    public MajorDetailSchoolListResult(JSONObject object) {
        res = object.optLong("res");
        reason = object.optString("reason");
        JSONArray array = object.optJSONArray("list");
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject json = array.optJSONObject(i);
                list.add(new MajorSchool(json));
            }
        }
    }

    /**
     * Every paging and filter value is sent as given. Per the field notes, major_s_id 0 asks for
     * every subcategory, and last_order_id together with page_size selects which page comes back.
     */
    public static void getMajorDetailSchoolList(final Context context, int major_p_id, int major_s_id,
                                                int last_order_id, int major_id, int school_lib_id, int page_size,
                                                final OnResultListener<MajorDetailSchoolListResult> onResultListener) {
        JSONObject data = new JSONObject();

        try {
            // Here uid is taken from the identity bean, not from BaseData.uid as in
            // MajorDetailResult and PointLineResult.
            IdentityBean identityBean = BaseData.getInstance(context).getIdentity();
            data.put("uid", identityBean.uid);
            data.put("school_id", identityBean.school_id);
            data.put("user_type", identityBean.user_type);
            data.put("class_id", identityBean.class_id);
            data.put("major_p_id", major_p_id);//	否	专业父类
            data.put("major_s_id", major_s_id);//	否	专业子类，0为全部
            data.put("school_lib_id", school_lib_id);//	否	所属学校id
            data.put("major_id", major_id);//	否	专业id
            data.put("last_order_id", last_order_id);//	否	已读的最后一个序号
            data.put("page_size", page_size);//	否	每页大小
            TcpClient tcpClient = new TcpClient(context, 29, Sub_Evaluation.SUB_MAJOR_SCHOOL_LIST, data.toString(), new onTcpListener() {
                @Override
                public void onResult(Context cxt, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            // A body that is not valid JSON is printed, and the listener is never
                            // called.
                            JSONObject json = new JSONObject(result.getContent());
                            if (json.optInt("res") > 0) {
                                MajorDetailSchoolListResult listResult = new MajorDetailSchoolListResult(json);
                                onResultListener.onResult(listResult, listResult.reason);
                            } else {
                                onResultListener.onResult(null, json.optString("reason"));
                            }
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

    public static class MajorSchool implements Serializable {
        public long id;
        public String name;
        public List<Attribute> ats = new ArrayList<>();
        /**
         * The per-item sequence number. The request's last_order_id field is described as the last
         * sequence number already read, so it carries values of this kind.
         */
        public int order_id;
        public int rank;

        public MajorSchool(JSONObject json) {
            id = json.optLong("id");
            name = json.optString("name");
            order_id = json.optInt("order_id");
            rank = json.optInt("rank");
            JSONArray array = json.optJSONArray("ats");
            if (array != null) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.optJSONObject(i);
                    Attribute at = new Attribute(object);
                    ats.add(at);
                }
            }
        }
    }

    /**
     * One coloured tag on a school. Missing keys give 0 for id and for each colour part, and the
     * empty string for name.
     */
    public static class Attribute implements Serializable {
        public long id;
        public String name;
        /**
         * R, G and B are the three colour components of the tag, and each defaults to 0 when
         * missing.
         */
        public int R;//	色值R
        public int G;//	是	色值G
        public int B;//	是	色值B

        public Attribute(JSONObject json) {
            id = json.optLong("id");
            name = json.optString("name");
            R = json.optInt("R");
            G = json.optInt("G");
            B = json.optInt("B");
        }
    }
}
