package garneRio.EduYunClient.support.db.dbdata.chat.data;

import garneRio.EduYunClient.support.db.dbdata.chat.utils.ReceiveMessageUtil;

/**
 * A screen's registration with ReceiveMessageUtil: the listener that hears of new messages.
 */
public class ReceiveMessageListenerData {
    public ReceiveMessageUtil.OnReceiveMessageListener listener;
}
