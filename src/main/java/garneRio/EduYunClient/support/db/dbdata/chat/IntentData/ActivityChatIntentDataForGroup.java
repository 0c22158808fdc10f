package garneRio.EduYunClient.support.db.dbdata.chat.IntentData;

import garneRio.EduYunClient.support.util.intent_data.ActivityChatBaseIntentData;
import garneRio.EduYunClient.support.util.intent_data.ConsultingShareInfo;

/**
 * Opens the chat of a class, family or group.
 */
public class ActivityChatIntentDataForGroup extends ActivityChatBaseIntentData {
    private static final long serialVersionUID = 1L;

    public int classID;
    public String className;
    /** 0 a class, 1 a family, 2 a group. */
    public int groupType;
    /** The user's identity in it. */
    public int identityType;
    public ConsultingShareInfo sharInfo;
}
