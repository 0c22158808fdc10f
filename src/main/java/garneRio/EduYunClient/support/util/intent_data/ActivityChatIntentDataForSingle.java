package garneRio.EduYunClient.support.util.intent_data;

/**
 * Opens a one-to-one chat with uid_target, optionally sharing an article into it.
 */
public class ActivityChatIntentDataForSingle extends ActivityChatBaseIntentData {
    private static final long serialVersionUID = 1L;

    public long uid_target;
    public ConsultingShareInfo sharInfo;
}
