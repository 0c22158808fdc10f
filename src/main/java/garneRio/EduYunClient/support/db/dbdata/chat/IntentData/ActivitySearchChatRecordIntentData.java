package garneRio.EduYunClient.support.db.dbdata.chat.IntentData;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;

/**
 * <pre>
 *     文 件 名: ActivitySearchChatRecordIntentData
 *     描 述: 在聊天详情内搜索聊天记录传递参数model
 * </pre>
 */
public class ActivitySearchChatRecordIntentData implements Serializable {
    /**
     * Serializable, so every field type must also be serializable or writing fails.
     */
    public ChatTypeUtils.ChatType chat_type;
    public String uid_target;
}
