/*
 * Holds one recorded chat message, built either from a JSON record or from a live chat message
 * plus the current user.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import org.json.JSONObject;

import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.xmpp.bean.IMSendUserBean;

public class LiveRecordMsgEntity {
    public int id;
    public String message;
    public long from;
    public long videotime;
    public String name;

    public LiveRecordMsgEntity(){

    }

    /**
     * from is parsed from the sender name, falling back to 0 when that is not numeric, so "abc"
     * gives 0; name comes from mCurrentUser, and id and videotime stay 0.
     */
    public LiveRecordMsgEntity(ChatMsgInfo chatMsgInfo, IMSendUserBean mCurrentUser){
        this.message=chatMsgInfo.content;
        try {
            this.from=Long.parseLong(chatMsgInfo.senderName);
        }catch (Exception e){
            this.from=0;
        }
        this.name=mCurrentUser.nick_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LiveRecordMsgEntity(JSONObject jsonObject) {
        id=jsonObject.optInt("id");
        message = jsonObject.optString("message");
        from = jsonObject.optLong("from");
        videotime = jsonObject.optLong("videotime");
        name = jsonObject.optString("name");
    }
}
