/*
 * Requests yearly batch score lines and parses them. getBatchLine sends a JSON body built by the
 * caller with the SUB_BATCH_LINE command. On success the body is parsed, and its own res and
 * reason are forwarded with the bean through onBatchLineListener. On failure the listener gets a
 * null bean, res 0 and the reply content as reason. The result also carries the type and province
 * ids and names plus the list of selectable types.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;
import android.text.TextUtils;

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

public class BatchLineResult implements Serializable {
    public long res;
    public String reason;
    /**
     * Initialized at declaration, so it is empty, not null, when the reply has no list array.
     */
    public List<BatchLine> list = new ArrayList<>(); //历年分数线 (列表)
    public int type_id;
    public String type_name;
    public List<SDEnum> type;
    public int province_id;
    public String province_name;

    private BatchLineResult(JSONObject json) {
        res = json.optLong("res");
        reason = json.optString("reason");
        JSONArray json_list = json.optJSONArray("list");

        for (int i = 0; json_list != null && i < json_list.length(); i++) {
            BatchLine batchLine = new BatchLine(json_list.optJSONObject(i));
            list.add(batchLine);
        }

        type_id = json.optInt("type_id");
        type_name = json.optString("type_name");
        JSONArray json_type = json.optJSONArray("type");
        type = new ArrayList<>();
        for (int i = 0; json_type != null && i < json_type.length(); i++) {
            SDEnum type = new SDEnum(json_type.optJSONObject(i));
            this.type.add(type);
        }
        province_id = json.optInt("province_id");
        province_name = json.optString("province_name");
        // After this check province_name is never null, and a missing key also ends up as an empty
        // string.
        if (TextUtils.isEmpty(province_name))
            province_name = "";
    }

    /**
     * Inner, non-static class, so each instance needs an enclosing BatchLineResult, which the
     * outer constructor supplies. Every field stays null when its key is missing or JSON null, and
     * scores and positions are kept as text.
     */
    public class BatchLine implements Serializable {
        public String year;
        public String avg_point;
        public String avg_position;
        public String type;
        public String level;

        BatchLine(JSONObject json) {
            if (!json.isNull("year"))
                year = json.optString("year");
            if (!json.isNull("avg_point"))
                avg_point = json.optString("avg_point");
            if (!json.isNull("avg_position"))
                avg_position = json.optString("avg_position");
            if (!json.isNull("type"))
                type = json.optString("type");
            if (!json.isNull("level"))
                level = json.optString("level");
        }
    }

    /**
     * object is sent unchanged as the request body, so the caller decides its keys. Only reply
     * parsing can throw here; that exception is printed and the listener is not called.
     */
    public static void getBatchLine(final Context context, JSONObject object, final onBatchLineListener onResultListener) {
        TcpClient client = new TcpClient(context, 29, Sub_Evaluation.SUB_BATCH_LINE, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context c, TcpResult result) {
                if (result.isSuccessed()) {
                    try {
                        JSONObject json = new JSONObject(result.getContent());
                        BatchLineResult batchLineResult=new BatchLineResult(json);
                        onResultListener.onBatchLine(batchLineResult,batchLineResult.res,batchLineResult.reason);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    onResultListener.onBatchLine(null,0,result.getContent());
                }
            }
        });
        client.start();
    }

    /**
     * Receives the parsed result together with its res and reason. The bean is null and res is 0
     * when the TcpResult is not successful.
     */
    public interface onBatchLineListener{
        void onBatchLine(BatchLineResult batchLineResult,long res,String reason);
    }
}
