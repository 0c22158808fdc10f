package garneRio.EduYunClient.topic;

/**
 * A topic that posts can be tagged with; it shows in text as "#name#".
 */
public interface TopicBean {
    long getTopicId();

    String getTopicName();

    /** The topic as it appears in text: "#name#". */
    String getShowText();

    /** Whether a user may tag a new post with it. */
    boolean canPublish();
}
