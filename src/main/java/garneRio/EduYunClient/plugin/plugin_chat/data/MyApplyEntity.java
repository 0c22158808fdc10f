/*
 * Holds one application record parsed from a JSON object: the constructor copies each key into the
 * public field of the same name. Absent or mistyped keys do not throw, because every read uses an
 * opt* call that falls back to a default, such as 0 for the int and long fields.
 */
package garneRio.EduYunClient.plugin.plugin_chat.data;

import org.json.JSONObject;

public class MyApplyEntity {
    public String apply_time, old_end, reason, course_name, img;
    public int apply_type;
    public long from;
    public int order_id;
    public String old_begin, new_end, new_begin;
    public int apply_id;
    public String response;

    public double price;
    public String img_thumbnail, name;
    public int audit_status;

    public MyApplyEntity(JSONObject json) {
        apply_time = json.optString("apply_time");
        old_end = json.optString("old_end");
        reason = json.optString("reason");
        course_name = json.optString("course_name");
        img = json.optString("img");
        apply_type = json.optInt("apply_type");
        from = json.optLong("from");
        order_id = json.optInt("order_id");
        old_begin = json.optString("old_begin");
        new_end = json.optString("new_end");
        new_begin = json.optString("new_begin");
        apply_id = json.optInt("apply_id");
        response = json.optString("response");
        // When "price" is absent or not numeric, optDouble gives NaN rather than 0, and NaN never
        // equals itself, so test it with Double.isNaN.
        price = json.optDouble("price");
        img_thumbnail = json.optString("img_thumbnail");
        name = json.optString("name");
        audit_status = json.optInt("audit_status");
    }
}
