/*
 * Holds one topic parsed from a JSON object and exposes it through TopicBean. A null object leaves
 * id 0, name null and can_publish 0, so such a topic cannot be published.
 */
package garneRio.EduYunClient.topic;

import org.json.JSONObject;

/**
 * A topic as the server lists it: {topic_id, topic_name, can_publish}.
 */
public class TopicBeanImpl implements TopicBean {
    public long topic_id;
    public String topic_name;
    public int can_publish;

    public TopicBeanImpl(JSONObject json) {
        if (json == null)
            return;
        topic_id = json.optLong("topic_id");
        topic_name = json.optString("topic_name");
        // A missing key counts as 1, so a topic from a response without can_publish may be
        // published.
        can_publish = json.optInt("can_publish", 1);
    }

    @Override
    public long getTopicId() {
        return topic_id;
    }

    @Override
    public String getTopicName() {
        return topic_name;
    }

    @Override
    public String getShowText() {
        // A null or empty name gives null, which TopicInputFilter skips.
        return topic_name == null || topic_name.length() == 0 ? null : "#" + topic_name + "#";
    }

    @Override
    public boolean canPublish() {
        return can_publish != 0;
    }
}
