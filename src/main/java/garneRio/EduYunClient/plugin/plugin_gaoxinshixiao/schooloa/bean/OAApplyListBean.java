/*
 * Loads one page of list rows (type_id 0 or another type) over TCP, paged by last_order_id with 20
 * rows per request. The identity is read from BaseData, each element of "list" becomes one bean,
 * and the listener gets the list or null plus a message.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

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
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListListener;

/** 待办，已办 */
public class OAApplyListBean implements Serializable {

    /**
     * 类型ID
     */
    public int type_id;
    /**
     * 表单编码
     */
    public String form_code;
    /**
     * 列表排序字段
     */
    public int order_id;
    /**
     * 列表标识字段，获取列表详情时则为参数form_id
     */
    public int form_id;
    /**
     * 表单名称
     */
    public String form_name;
    /**
     * 列表标志
     */
    public int status;
    /**
     * 状态提示语
     */
    public String status_mes;
    /**
     * 申请人
     */
    public String apply_name;
    /**
     * 申请时间
     */
    public String apply_time;

    /**
     * type_id is taken from the request, not from the row JSON, so every row of a page carries the
     * type that was asked for.
     */
    OAApplyListBean(int type_id, JSONObject json) {
        this.type_id = type_id;
        form_code = json.optString("form_code");
        order_id = json.optInt("order_id");
        form_id = json.optInt("form_id");
        form_name = json.optString("form_name");
        status = json.optInt("status");
        status_mes = json.optString("status_mes");
        apply_name = json.optString("apply_name");
        apply_time = json.optString("apply_time");
    }

    /**
     * Every listener call passes back the caller's last_order_id unchanged, on success and on
     * failure.
     */
    public static void getOAApplyListResult(Context context, final int type_id, final int last_order_id, final OnNetRequestListListener<OAApplyListBean> onResultListener) {
        try {
            // The identity comes from the shared BaseData for this context; no identity is passed
            // in.
            IdentityBean identity = BaseData.getInstance(context).getIdentity();
            JSONObject o = new JSONObject();
            o.put("uid", identity.uid);
            o.put("school_id", identity.school_id);
            o.put("user_type", identity.user_type);
            o.put("class_id", identity.class_id);
            o.put("type_id", type_id);
            // last_order_id is the paging cursor sent as-is; the server decides which rows follow
            // it.
            o.put("last_order_id", last_order_id);
            // Page size is fixed at 20 rows.
            o.put("page_size", 20);
            TcpClient client = new TcpClient(context, 4, 53, o.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // optInt gives 0 for a missing res, so a reply without res is treated
                            // as a failure.
                            if (json.optInt("res") > 0) {
                                List<OAApplyListBean> list = new ArrayList<>();
                                JSONArray array = json.optJSONArray("list");
                                // If "list" is missing, the listener still gets an empty, non-null
                                // list as success.
                                if (array != null) {
                                    for (int i = 0, size = array.length(); i < size; i++) {
                                        JSONObject object = array.optJSONObject(i);
                                        list.add(new OAApplyListBean(type_id, object));
                                    }
                                }
                                // On success the third argument is the raw reply text, not an
                                // error message.
                                onResultListener.onNetRequestList(list, last_order_id, result.getContent());
                            } else {
                                onResultListener.onNetRequestList(null, last_order_id, json.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On a parse failure the exception message is reported.
                            onResultListener.onNetRequestList(null, last_order_id, e.getMessage());
                        }
                    } else {
                        onResultListener.onNetRequestList(null, last_order_id, result.getContent());
                    }
                }
            });
            // Nothing is sent until start is called.
            client.start();
        } catch (JSONException e) {
            // If building the request throws, the listener is never called.
            e.printStackTrace();
        }
    }
}
