/*
 * Parses one growth message JSON object into public fields. Numeric fields become 0 when their key
 * is absent, and nullable strings stay null when the key is missing or holds JSON null. Both
 * picture fields drop everything from their last comma. do_time is turned into a Date by
 * StringFormatUtil.
 */
package garneRio.EduYunClient.plugin.plugin_growth.data;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

public class GrowthMessage {
    public int id;
    public String title;
    public int school_id;
    public String mes_push_context;
    public String grow_up_context;
    public int grow_up_id;
    public long img_uid;
    public int message_type_id;
    public String pic_url;
    public String pic_thumbnail;
    public String img;
    public String img_thumbnail;
    public String real_name;
    public Date do_time;
    public int gift_id;
    public String gift_url;
    public int grow_up_type;

    /**
     * Fields are filled straight from the object with no validation.
     */
    public GrowthMessage(JSONObject object) {
        id = object.optInt("id");
        // The isNull guard keeps the field null for a missing key or JSON null instead of storing
        // optString's fallback text.
        if (!object.isNull("title"))
            title = object.optString("title");
        school_id = object.optInt("school_id");
        if (!object.isNull("mes_push_context"))
            mes_push_context = object.optString("mes_push_context");
        if (!object.isNull("grow_up_context"))
            grow_up_context = object.optString("grow_up_context");
        grow_up_id = object.optInt("grow_up_id");
        // optLong reads the value as a long, so uids above the int range are kept.
        img_uid = object.optLong("img_uid");
        message_type_id = object.optInt("message_type_id");
        if (!object.isNull("pic_url")) {
            pic_url = object.optString("pic_url");
            // Cuts from the last comma on, so "a.jpg,b.jpg," becomes "a.jpg,b.jpg", and
            // "a.jpg,b.jpg" becomes "a.jpg".
            if (pic_url.lastIndexOf(',') >= 0)
                pic_url = pic_url.substring(0, pic_url.lastIndexOf(','));
        }
        if (!object.isNull("pic_thumbnail")) {
            pic_thumbnail = object.optString("pic_thumbnail");
            if (pic_thumbnail.lastIndexOf(',') >= 0)
                pic_thumbnail = pic_thumbnail.substring(0, pic_thumbnail.lastIndexOf(','));
        }
        if (!object.isNull("img"))
            img = object.optString("img");
        if (!object.isNull("img_thumbnail"))
            img_thumbnail = object.optString("img_thumbnail");
        if (!object.isNull("real_name"))
            real_name = object.optString("real_name");
        // Has no isNull guard, so for a missing key optString passes an empty string and getDate
        // decides what that yields.
        do_time = StringFormatUtil.getDate(object.optString("do_time"));
        gift_id = object.optInt("gift_id");
        if (!object.isNull("gift_url"))
            gift_url = object.optString("gift_url");
        // The explicit default 0 matches what plain optInt returns for a missing key.
        grow_up_type = object.optInt("grow_up_type",0);
    }
}
