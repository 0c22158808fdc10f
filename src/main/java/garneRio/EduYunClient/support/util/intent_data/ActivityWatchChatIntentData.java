package garneRio.EduYunClient.support.util.intent_data;

/**
 * Opens the chat with a watch; uid_target is "t_" and the watch's IMEI.
 */
public class ActivityWatchChatIntentData extends ActivityChatBaseIntentData {
    private static final long serialVersionUID = 1L;

    public String uid_target;
}
