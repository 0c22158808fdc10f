package garneRio.EduYunClient.topic;

import android.text.style.ForegroundColorSpan;

/**
 * Colours one topic's text and remembers which topic it is.
 */
public class TopicSpan extends ForegroundColorSpan {
    private final TopicBean mTopicBean;

    public TopicSpan(int color, TopicBean topicBean) {
        super(color);
        mTopicBean = topicBean;
    }

    public TopicBean getTopicBean() {
        return mTopicBean;
    }
}
