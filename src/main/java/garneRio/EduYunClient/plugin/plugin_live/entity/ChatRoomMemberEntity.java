/*
 * Builds a chat room member from one JSON object by copying seven named keys into public fields; a
 * missing key leaves 0 for the numbers and an empty string for the texts.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import org.json.JSONObject;

public class ChatRoomMemberEntity {

    public ChatRoomMemberEntity(JSONObject jsonObject) {
        uid=jsonObject.optLong("uid");
        accid=jsonObject.optString("accid");
        img=jsonObject.optString("img");
        img_thumbnail=jsonObject.optString("img_thumbnail");
        nick_name=jsonObject.optString("nick_name");
        user_identity=jsonObject.optInt("user_identity");
        mute=jsonObject.optInt("mute");
    }

    public long uid;
    public String accid;
    public String img;
    public String img_thumbnail;
    public String nick_name;
    public int user_identity;
    public int mute;
}
