/*
 * Supplies TopicInputFilter with its two inputs: the app's common colour resource, and the topic
 * list from the host interface for the text view's context. The list is fetched anew on every
 * filter call, so a changed list applies from the next edit.
 */
package garneRio.EduYunClient.topic;

import android.widget.TextView;

import java.util.Collection;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * Shows the app's current topics in a text in the app colour.
 */
public class DefaultTopicShowInputFilter extends TopicInputFilter {

    public DefaultTopicShowInputFilter(TextView textView) {
        super(textView);
    }

    @Override
    public int getShowColor() {
        return mTextView.getResources().getColor(R.color.app_common_color);
    }

    @Override
    public Collection<TopicBean> getTopicBeans() {
        return HostImpl.getHostInterface(mTextView.getContext()).getTopicBeans();
    }
}
