package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean;

import android.content.Context;

import org.json.JSONObject;

import garneRio.EduYunClient.R;

/**
 * One requisition in the list; order_id is its paging key. status: 0 pending, 1 passed, 2 rejected, 3 cancelled.
 * button_status: 0 no button, 1 cancel, otherwise audit.
 */
public class ApplyForItemBean {
    public int id;
    public int order_id;
    public String apply_number;
    public String item_name;
    public String apply_from;
    public String tel;
    public String create_time;
    public int status;
    public String status_mes;
    public int button_status;

    public ApplyForItemBean(JSONObject json) {
        id = json.optInt("id");
        order_id = json.optInt("order_id");
        apply_number = json.optString("apply_number");
        item_name = json.optString("item_name");
        apply_from = json.optString("apply_from");
        tel = json.optString("tel");
        create_time = json.optString("create_time");
        status = json.optInt("status");
        status_mes = json.optString("status_mes");
        button_status = json.optInt("button_status");
    }

    /**
     * Applies an operation done on this requisition: 0 cancelled it, 1 passed it, 2 rejected it.
     * The button goes away; other values change nothing.
     */
    public void updateStatus(Context context, int operate) {
        switch (operate) {
            case 0:
                status = 3;
                status_mes = context.getString(R.string.str_has_cancel);
                break;
            case 1:
                status = 1;
                status_mes = context.getString(R.string.str_pass_audited);
                break;
            case 2:
                status = 2;
                status_mes = context.getString(R.string.str_not_pass);
                break;
            default:
                return;
        }
        button_status = 0;
    }
}
