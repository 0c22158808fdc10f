package garneRio.EduYunClient.topic;

/**
 * Told when the app's list of topics is replaced.
 */
public interface onTopicBeanChangeListener {
    void onTopicBeanChange();
}
