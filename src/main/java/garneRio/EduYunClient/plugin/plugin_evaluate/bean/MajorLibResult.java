/*
 * Fetches one page of the major library for a chosen level and category pair, and parses it into
 * entries of id, name and order. getMajorLibResult merges the BaseData identity with the paging
 * and filter values of a MajorLibRequestData, then sends the JSON through TcpClient. It passes a
 * parsed MajorLibResult to the listener only when the reply's res is positive. Otherwise the
 * listener gets null with the server's reason, or with the raw content when the transport itself
 * failed.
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

public class MajorLibResult implements Serializable {
    public long res;
    public String reason;
    public List<MajorLib> list = new ArrayList<>();

    /**
     * An absent list array leaves list empty. Each array element becomes one MajorLib, in reply
     * order.
     */
    public MajorLibResult(JSONObject object) {
        res = object.optLong("res");
        reason = object.optString("reason");
        JSONArray arr = object.optJSONArray("list");
        if (arr != null) {
            int length = arr.length();
            for (int i = 0; i < length; i++) {
                JSONObject json = arr.optJSONObject(i);
                MajorLib majorLib = new MajorLib(json);
                list.add(majorLib);
            }
        }
    }

    public static void getMajorLibResult(final Context context, MajorLibRequestData majorLibRequestData, final OnResultListener<MajorLibResult> onResultListener) {
        JSONObject data = new JSONObject();
        try {
            // The identity fields come from the current BaseData identity at call time, not from
            // the request data object.
            IdentityBean identityBean = BaseData.getInstance(context).getIdentity();
            data.put("uid", identityBean.uid);
            data.put("school_id", identityBean.school_id);
            data.put("user_type", identityBean.user_type);
            data.put("class_id", identityBean.class_id);

            // Per the field notes, last_order_id names the last item already read and page_size is
            // how many items make up a page.
            data.put("last_order_id", majorLibRequestData.last_order_id);//	否	已读的最后一个专业序号
            data.put("page_size", majorLibRequestData.page_size);//	否	每页大小

            // Level and the category pair are required by the field notes, while both paging
            // fields are optional.
            data.put("level_id", majorLibRequestData.level_id);//	是	专业层次id
            data.put("major_p_id", majorLibRequestData.major_p_id);//	是	专业父分类ID
            data.put("major_s_id", majorLibRequestData.major_s_id);//	是	专业子分类ID
            TcpClient tcpClient = new TcpClient(context, 29, Sub_Evaluation.SUB_MAJOR_LIB, data.toString(), new onTcpListener() {
                @Override
                public void onResult(Context cxt, TcpResult result) {
                    // A transport failure hands the raw content to the listener with a null
                    // result. A body that is not JSON is printed and produces no callback.
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // A res above zero, for example 1, gives the listener the parsed page.
                            // A res of 0 or below gives null with the reason.
                            if (json.optInt("res") > 0) {
                                MajorLibResult libResult = new MajorLibResult(json);
                                onResultListener.onResult(libResult, libResult.reason);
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

    public class MajorLib implements Serializable {
        public long id;
        public String name;
        /**
         * order_id is the item's sequence number, the kind of value the request's last_order_id
         * field holds.
         */
        public int order_id;

        public MajorLib(JSONObject json) {
            id = json.optLong("id");
            name = json.optString("name");
            order_id = json.optInt("order_id");
        }
    }
}
