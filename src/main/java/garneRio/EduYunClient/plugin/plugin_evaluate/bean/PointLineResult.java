/*
 * Queries yearly rows of average point and average position for one school, filtered by province
 * and type, and parses the reply together with the province and type options. getPointLine builds
 * the request from the BaseData identity and a PointLineRequest, then sends it through TcpClient.
 * It hands each reply that parses as JSON to its own onPointLineListener with res and reason, and
 * leaves judging res to the caller. A transport failure is reported as a null result with res 0
 * and the raw content.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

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
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.PointLineRequest;

public class PointLineResult {

    public long res;
    public String reason;
    public List<PointLine> list;
    public int province_id;
    public String province_name;
    public List<SDEnum> province;
    public int type_id;
    public String type_name;
    public List<SDEnum> type;


    /**
     * The constructor is package-private, so only this package builds results. Each list is always
     * created, and the null check inside each loop condition leaves it empty when its array is
     * absent.
     */
    PointLineResult(JSONObject jsonObject) {
        res = jsonObject.optLong("res");
        reason = jsonObject.optString("reason");
        JSONArray jsonArray;
        jsonArray = jsonObject.optJSONArray("list");
        list = new ArrayList<PointLine>();
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            list.add(new PointLine(object));
        }
        province_id = jsonObject.optInt("province_id");
        province_name = jsonObject.optString("province_name");
        jsonArray = jsonObject.optJSONArray("province");
        province = new ArrayList<SDEnum>();
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            province.add(new SDEnum(object));
        }
        type_id = jsonObject.optInt("type_id");
        type_name = jsonObject.optString("type_name");
        jsonArray = jsonObject.optJSONArray("type");
        type = new ArrayList<SDEnum>();
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            type.add(new SDEnum(object));
        }
    }

    /**
     * Unlike the OnResultListener used by the other beans here, this callback also carries res. A
     * reply with a non-positive res therefore still arrives as a non-null result.
     */
    public interface onPointLineListener {
        void onPointLine(PointLineResult result, long res, String reason);
    }

    public static void getPointLine(final Context context, PointLineRequest request, final onPointLineListener onResultListener) {
        JSONObject data = new JSONObject();
        try {
            BaseData instance = BaseData.getInstance(context);
            IdentityBean identity = instance.getIdentity();
            data.put("uid", instance.uid);
            data.put("school_id", identity.school_id);
            data.put("user_type", identity.user_type);
            data.put("class_id", identity.class_id);
            // A JSONException in these puts is only printed. The request below is still built and
            // sent with whatever keys were added before the failure.
            data.put("id", request.id);//	否	学校ID
            data.put("province_id", request.province_id);//	否	省份ID
            data.put("type_id", request.type_id);//	否	类型ID
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TcpClient tcpClient = new TcpClient(context, 29, Sub_Evaluation.SUB_POINT_LINE, data.toString(), new onTcpListener() {
            @Override
            public void onResult(Context cxt, TcpResult result) {
                if (result.isSuccessed()) {
                    try {
                        JSONObject json = new JSONObject(result.getContent());
                        PointLineResult sel = new PointLineResult(json);
                        // No res check happens here, so a parsed reply always reaches the
                        // listener, for example with res 0 and its reason. A body that is not JSON
                        // is printed and produces no callback.
                        onResultListener.onPointLine(sel, sel.res, sel.reason);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Here 0L stands in for res because no reply body was parsed.
                    onResultListener.onPointLine(null, 0L, result.getContent());
                }
            }
        });
        tcpClient.start();
    }


    /**
     * One yearly row. All five values are kept as strings.
     */
    public class PointLine {

        public String year;
        public String avg_point;//avg_point
        public String avg_position;//avg_position
        public String type;
        public String level;

        PointLine(JSONObject jsonObject) {
            // Each field is set only when its key is present and not JSON null. A missing value
            // therefore stays null instead of becoming the empty string that optString returns for
            // a missing key.
            if (!jsonObject.isNull("year"))
                year = jsonObject.optString("year");
            if (!jsonObject.isNull("avg_point"))
                avg_point = jsonObject.optString("avg_point");
            if (!jsonObject.isNull("avg_position"))
                avg_position = jsonObject.optString("avg_position");
            if (!jsonObject.isNull("type"))
                type = jsonObject.optString("type");
            if (!jsonObject.isNull("level"))
                level = jsonObject.optString("level");
        }
    }

}
