/*
 * Holds the full record of one notice, filled once from a server JSONObject by its only
 * constructor. Each field is read with the org.json opt methods, so an absent key leaves an empty
 * string or zero instead of throwing. get_date is parsed from its string by StringFormatUtil, and
 * at_list is built from a nested array of Attachment objects.
 */
package garneRio.EduYunClient.plugin.plugin_notice.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.plugin.plugin_notice.entity.Attachment;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class EduNoticeDetailBean implements Serializable {
    public int id;
    public String title;
    public String context;
    public Date get_date;
    public int status;
    public String gobuy;
    public String mes_pic;
    public String publisher;
    public int message_type_id;
    public int school_id;
    public String school_name;
    public String class_ids;
    public String group_ids;
    public String class_names;
    public int group_count;
    public String group_names;
    public int mes;
    public int object_type;
    public long uid_send;
    public String url;
    public String attachments;
    public String receive_uid;
    public List<Attachment> at_list;
    public String share_title;
    public String share_content;
    public String share_url;
    public String modify_group_name;
    public int teacher_group_id;

    /**
     * object is not checked for null; callers must pass a parsed JSON object.
     */
    public EduNoticeDetailBean(JSONObject object) {
        gobuy = object.optString("gobuy");
        title = object.optString("title");
        context = object.optString("context");
        String dateStr = object.optString("get_date");
        // The date arrives as a string and becomes a Date here; the parsing rules belong to
        // StringFormatUtil.getDate.
        get_date = StringFormatUtil.getDate(dateStr);
        mes_pic = object.optString("mes_pic");
        attachments = object.optString("attachments");
        publisher = object.optString("publisher");
        status = object.optInt("status");
        id = object.optInt("id");
        message_type_id = object.optInt("message_type_id");
        school_id = object.optInt("school_id");
        school_name = object.optString("school_name");
        class_ids = object.optString("class_ids");
        group_ids = object.optString("group_ids");
        class_names = object.optString("class_names");
        group_count = object.optInt("group_count");
        group_names = object.optString("group_names");
        mes = object.optInt("mes");
        object_type = object.optInt("object_type");
        uid_send = object.optLong("uid_send");
        url = object.optString("url");
        receive_uid = object.optString("receive_uid");
        // at_list stays null when the key is missing or the array is empty, so readers must check
        // it for null rather than for emptiness; an array of two entries gives two Attachment
        // objects in array order.
        JSONArray array = object.optJSONArray("at_list");
        if (array != null) {
            int len = array.length();
            if (len > 0) {
                at_list = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    // optJSONObject yields null for an element that is not an object, and that
                    // null is handed to the Attachment constructor as is.
                    at_list.add(new Attachment(array.optJSONObject(i)));
                }
            }
        }
        share_title = object.optString("share_title");
        share_content = object.optString("share_content");
        share_url = object.optString("share_url");
        modify_group_name = object.optString("modify_group_name");
        teacher_group_id = object.optInt("teacher_group_id");
    }
}
