package garneRio.EduYunClient.topic;

import android.text.Editable;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reads the topics out of an edited text.
 */
public class TopicUtils {

    /** The ids of the topics in the text, each once, in order, joined by ','; "" when none. */
    public static String getTopicIds(TopicEditText editText) {
        Editable editable = editText.getText();
        if (editable == null || editable.length() == 0)
            return "";
        TopicSpan[] spans = editable.getSpans(0, editable.length(), TopicSpan.class);
        Set<Long> ids = new LinkedHashSet<>();
        if (spans != null) {
            java.util.Arrays.sort(spans, (a, b) -> editable.getSpanStart(a) - editable.getSpanStart(b));
            for (TopicSpan span : spans)
                ids.add(span.getTopicBean().getTopicId());
        }
        StringBuilder builder = new StringBuilder();
        for (Long id : ids) {
            if (builder.length() > 0)
                builder.append(',');
            builder.append(id);
        }
        return builder.toString();
    }
}
