/*
 * Loads the filter options for the college library list: the currently selected area, type, level
 * and attribute ids with their names, plus the option list for each of those four dimensions.
 * getSchoolList sends the request's ids under command 29 with SUB_SCHOOL_LIB_FILTER. A successful
 * reply is parsed by the constructor into one entity, which is handed to the listener with a null
 * message. On failure the listener gets null and the reply content as its message.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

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

public class SchoolLibFilterEntity {
    public long res;
    public String reason;
    public int area_id;
    public String area_name;
    public int type_id;
    public String type_name;
    public int level_id;
    public String level_name;
    public int attribute_id;
    public String attribute_name;
    /**
     * The four option lists are final and are filled only in the constructor, in reply order. A
     * key that is absent or is not an array leaves its list empty.
     */
    public final List<SDEnum> area = new ArrayList<>();
    public final List<SDEnum> type = new ArrayList<>();
    public final List<SDEnum> level = new ArrayList<>();
    public final List<SDEnum> attribute = new ArrayList<>();

    /**
     * Public, unlike the other reply beans in this package, so any caller can build one from a
     * JSONObject. The four array loops differ only in their key and target list. A reply whose
     * "area" holds three objects yields area.size() == 3, and the same holds for type, level and
     * attribute.
     */
    public SchoolLibFilterEntity(JSONObject obj) {
        res = obj.optLong("res");
        reason = obj.optString("reason");
        area_id = obj.optInt("area_id");
        area_name = obj.optString("area_name");
        type_id = obj.optInt("type_id");
        type_name = obj.optString("type_name");
        level_id = obj.optInt("level_id");
        level_name = obj.optString("level_name");
        attribute_id = obj.optInt("attribute_id");
        attribute_name = obj.optString("attribute_name");
        // One local variable is reused for every key, so each block reassigns it before its own
        // null check.
        JSONArray array = obj.optJSONArray("area");
        if (array != null) {
            int size = array.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                area.add(new SDEnum(jsonObject));
            }
        }
        array = obj.optJSONArray("type");
        if (array != null) {
            int size = array.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                type.add(new SDEnum(jsonObject));
            }
        }
        array = obj.optJSONArray("level");
        if (array != null) {
            int size = array.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                level.add(new SDEnum(jsonObject));
            }
        }
        array = obj.optJSONArray("attribute");
        if (array != null) {
            int size = array.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                attribute.add(new SDEnum(jsonObject));
            }
        }
    }

    /**
     * Sends the four selected ids from the request along with uid, school_id, user_type and
     * class_id; the paging fields are not part of this request. A JSONException at either stage is
     * only printed, and the listener is then not called.
     */
    public static void getSchoolList(Context context, SchoolLibRequest request, final OnResultListener<SchoolLibFilterEntity> onResultListener) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", request.uid);
            json.put("school_id", request.school_id);
            json.put("user_type", request.user_type);
            json.put("class_id", request.class_id);
            json.put("area_id", request.area_id);
            json.put("type_id", request.type_id);
            json.put("level_id", request.level_id);
            json.put("attribute_id", request.attribute_id);
            TcpClient tcpClient = new TcpClient(context, 29, Sub_Evaluation.SUB_SCHOOL_LIB_FILTER, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject obj = new JSONObject(result.getContent());
                            SchoolLibFilterEntity base = new SchoolLibFilterEntity(obj);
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
}
