/*
 * Holds one gift message read from a JSON object. Missing strings become empty text and missing
 * numbers 0, and isShowing is not read from the JSON and starts false.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import org.json.JSONObject;

public class IMGiftEntity {
    public long uid;
    public String url;//礼物流畅图
    public int pic_type;
    public String message;
    public String nick_name;
    public int score;//K币数量
    public String img_thumbnail;
    public boolean isShowing;

    public IMGiftEntity(JSONObject object) {
        uid = object.optLong("uid");
        url = object.optString("url");
        pic_type = object.optInt("pic_type");
        message = object.optString("message");
        nick_name = object.optString("nick_name");
        score = object.optInt("score");
        img_thumbnail = object.optString("img_thumbnail");
    }
}
