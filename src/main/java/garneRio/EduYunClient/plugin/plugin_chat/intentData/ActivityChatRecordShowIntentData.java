package garneRio.EduYunClient.plugin.plugin_chat.intentData;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;

/**
 *	各种Activity的传入参数的包装类
 */
public class ActivityChatRecordShowIntentData implements Serializable
{
    /**
     * 查看聊天记录的目标ID
     */
    public String uid_target;
    /**
     * 状态选择
     */
    public int selection;
    /**
     * 查看聊天记录的类型
     */
    public ChatTypeUtils.ChatType chat_type;

}
