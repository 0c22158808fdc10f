package garneRio.EduYunClient.plugin.plugin_chat.intentData;

import java.io.Serializable;

/**
 *	ChatSettingActivity的传入参数的包装类
 */
public class ActivityChatSettingIntentData implements Serializable
{

	/**
	 * uid_target为查看聊天目标的账户id
	 */
	public long uid_target;
	/**
	 * 用户ID列表
	 */
	public String uids;
}
