/*
 * Loads the filter options for browsing the major library. These are the currently selected parent
 * category, child category and level with their names, plus the lists of choices.
 * getMajorLibResult sends the identity from BaseData and the three selection ids from a
 * MajorLibRequestData through TcpClient. A reply with positive res is parsed: major becomes
 * MajorEnum entries, each holding its own major_s children, and level becomes SDEnum entries. A
 * non-positive res or a transport failure gives the listener a null result with the reason or the
 * raw content.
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
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;

public class MajorLibFilterResult implements Serializable {

    public long res;
    public String reason;
    public int major_p_id;//	是	用户选择的专业父分类ID
    public int major_s_id;//	是	用户选择的专业子分类ID
    public String major_name;//	是	领域名称
    public int level_id;//	是	层次的id，0为全部
    public String level_name;//	是	层次名称
    public List<MajorEnum> major = new ArrayList<>();
    public List<SDEnum> level = new ArrayList<>();

    /**
     * Scalar fields fall back to 0 or the empty string when absent. Absent arrays leave major and
     * level empty, never null.
     */
    public MajorLibFilterResult(JSONObject object) {
        res = object.optLong("res");
        reason = object.optString("reason");
        major_p_id = object.optInt("major_p_id");
        major_s_id = object.optInt("major_s_id");
        major_name = object.optString("major_name");
        level_id = object.optInt("level_id");
        level_name = object.optString("level_name");
        JSONArray array_major = object.optJSONArray("major");
        if (array_major != null) {
            int length = array_major.length();
            for (int i = 0; i < length; i++) {
                JSONObject json = array_major.optJSONObject(i);
                MajorEnum majorEnum = new MajorEnum(json);
                major.add(majorEnum);
            }
        }
        // Levels are a flat list of SDEnum options, unlike majors, which nest their child
        // categories one level down.
        JSONArray array_level = object.optJSONArray("level");
        if (array_level != null) {
            int level_length = array_level.length();
            for (int i = 0; i < level_length; i++) {
                JSONObject level_json = array_level.optJSONObject(i);
                SDEnum level_sd = new SDEnum(level_json);
                level.add(level_sd);
            }
        }
    }

    /**
     * Only the three selection ids are sent, with no paging fields.
     * MajorLibResult.getMajorLibResult sends the same ids plus last_order_id and page_size.
     */
    public static void getMajorLibResult(final Context context, MajorLibRequestData majorLibRequestData, final OnResultListener<MajorLibFilterResult> onResultListener) {
        JSONObject data = new JSONObject();
        try {
            IdentityBean identityBean = BaseData.getInstance(context).getIdentity();
            data.put("uid", identityBean.uid);
            data.put("school_id", identityBean.school_id);
            data.put("user_type", identityBean.user_type);
            data.put("class_id", identityBean.class_id);
            data.put("major_p_id", majorLibRequestData.major_p_id);//	是	专业父类
            data.put("major_s_id", majorLibRequestData.major_s_id);//	是	专业子类
            data.put("level_id", majorLibRequestData.level_id);//	是	层次id，0为全部
            TcpClient tcpClient = new TcpClient(context, 29, Sub_Evaluation.SUB_MAJOR_LIB_FILTER, data.toString(), new onTcpListener() {
                @Override
                public void onResult(Context cxt, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // A res above zero, for example 1, yields the parsed options. A res of
                            // 0 or below yields null with the server's reason.
                            if (json.optInt("res") > 0) {
                                MajorLibFilterResult filterResult = new MajorLibFilterResult(json);
                                onResultListener.onResult(filterResult, filterResult.reason);
                            } else {
                                onResultListener.onResult(null, json.optString("reason"));
                            }
                        } catch (JSONException e) {
                            // A reply body that is not JSON is only printed here, so the listener
                            // gets no callback in that case.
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
     * A parent category with its child categories. As an inner class, each instance belongs to the
     * enclosing result. The nesting of a parent id with its major_s children matches the
     * major_p_id and major_s_id pair that the request sends.
     */
    public class MajorEnum implements Serializable {

        public long id;//	专业父分类ID
        public String name;//	专业父分类名称
        public List<SDEnum> major_s = new ArrayList<>();

        /**
         * Missing id and name fall back to 0 and the empty string. An absent major_s array leaves
         * the child list empty.
         */
        public MajorEnum(JSONObject json) {
            id = json.optLong("id");
            name = json.optString("name");
            JSONArray array = json.optJSONArray("major_s");
            if (array != null) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.optJSONObject(i);
                    SDEnum majorEnum = new SDEnum(object);
                    major_s.add(majorEnum);
                }
            }
        }
    }
}
