package garneRio.EduYunClient.support.util.intent_data;

import java.io.Serializable;

/**
 * What opens a chat screen. backMessageCenter says whether leaving the chat goes back to the
 * message list.
 */
public class ActivityChatBaseIntentData implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean backMessageCenter = true;
}
