/*
 * Holds one chat-room line for LivingMsgAdapter, built from one of three sources: a system
 * extension message, a received chat message with its sender profile, or the current user's own
 * outgoing text. The extension constructor never sets uid, so it stays 0, and the adapter shows
 * such a line as a plain system notice.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui.living;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.xmpp.bean.ExtMesBean;
import garneRio.EduYunClient.xmpp.bean.IMSendUserBean;

/**
 * @Description: 直播房间聊天室的消息
 */
public class LivingMsgBean {
    public long uid;
    public String nick_name;
    public String avatar;
    public String message;

    public LivingMsgBean(Context acitvity, ExtMesBean ext) {
        // Type 3 formats a join notice with the joiner's nickname, and types 6 and 7 take the
        // message field as is. Any other type, or content that fails to parse, leaves message
        // null.
        switch (ext.modify_mes_type) {
            case 3://加入房间通知消息
                try {
                    JSONObject jsonObject = new JSONObject(ext.content);
                    message = acitvity.getString(R.string.someone_join_live_room, jsonObject.optString("nick_name"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
            case 7:
                try {
                    JSONObject jsonObject = new JSONObject(ext.content);
                    message = jsonObject.optString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    public LivingMsgBean(ChatMsgInfo chatMsgInfo, IMSendUserBean sendBean) {
        try {
            // senderName must parse as a long; if it does not, the exception is caught and every
            // field keeps its default, uid 0 included.
            uid = Long.valueOf(chatMsgInfo.senderName);
            // Falls back to the raw sender id when the profile has no nickname.
            if (TextUtils.isEmpty(sendBean.nick_name)) {
                nick_name = chatMsgInfo.senderName;
            } else {
                nick_name = sendBean.nick_name;
            }
            avatar = sendBean.avatar_thumb;
            message = chatMsgInfo.content;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public LivingMsgBean(BaseData baseData, String message) {
        uid = baseData.uid;
        nick_name = baseData.nick_name;
        avatar = baseData.img_thumbnail;
        this.message = message;
    }
}
