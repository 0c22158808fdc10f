package garneRio.EduYunClient.xmpp.inf;

import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.xmpp.bean.ExtMesBean;
import garneRio.EduYunClient.xmpp.bean.IMSendUserBean;

/**
 * Receives the messages of the live room the user is in.
 */
public interface onIMReceiveMessageListener {
    /** A chat line of a user. */
    void onIMReceiveMessage(ChatMsgInfo msgInfo, IMSendUserBean sendUser);

    /** A message of the room itself (joins, gifts, notices). */
    void onIMReceiveDefineMessage(ExtMesBean message);
}
