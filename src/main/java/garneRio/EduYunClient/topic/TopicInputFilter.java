/*
 * Takes the inserted range of source and searches it for the show text of each topic the subclass
 * supplies. Each match is wrapped in a TopicSpan that carries the subclass's colour and the topic.
 * Only the inserted text is searched, so a name completed by typing into text already present is
 * not matched. A spanned copy is returned only when a span was added; otherwise null tells the
 * TextView to keep the input unchanged.
 */
package garneRio.EduYunClient.topic;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.Collection;

/**
 * Marks every "#name#" of a known topic in the text that passes through with a TopicSpan in the
 * show colour.
 */
public abstract class TopicInputFilter implements InputFilter {
    protected final TextView mTextView;

    public TopicInputFilter(TextView textView) {
        mTextView = textView;
    }

    public abstract int getShowColor();

    public abstract Collection<TopicBean> getTopicBeans();

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        Collection<TopicBean> beans = getTopicBeans();
        // No topics, or an empty insertion as in a deletion, leaves the text as it is.
        if (beans == null || beans.isEmpty() || end <= start)
            return null;
        SpannableStringBuilder builder = new SpannableStringBuilder(source, start, end);
        String text = builder.toString();
        boolean changed = false;
        int color = getShowColor();
        for (TopicBean bean : beans) {
            String show = bean.getShowText();
            if (TextUtils.isEmpty(show))
                continue;
            int index = text.indexOf(show);
            while (index >= 0) {
                int spanEnd = index + show.length();
                // A range that already holds a TopicSpan, whether copied from source or set for an
                // earlier topic in this loop, is not marked again, so overlapping names keep the
                // first span.
                if (builder.getSpans(index, spanEnd, TopicSpan.class).length == 0) {
                    builder.setSpan(new TopicSpan(color, bean), index, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    changed = true;
                }
                // The search resumes after the match, e.g. "#a##a#" with show text "#a#" finds 0
                // and then 3.
                index = text.indexOf(show, spanEnd);
            }
        }
        return changed ? builder : null;
    }
}
