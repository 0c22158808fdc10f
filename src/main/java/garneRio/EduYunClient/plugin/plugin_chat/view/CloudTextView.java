package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingStateDetailActivity;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;

/**
 * The names of a group send's receivers (those who have read it, or those who have not) as a
 * cloud. At first it shows the first 20; showMore shows them all and hides the screen's "more"
 * link for this list (tag 1 read, 0 unread); clearSpans folds it back to 20.
 */
public class CloudTextView extends TextView {
    private static final int FOLDED_COUNT = 20;

    private final List<PersonData> mContacts = new ArrayList<>();
    private BatchSendingStateDetailActivity mActivity;
    private int mTag;

    public CloudTextView(Context context) {
        super(context);
    }

    public CloudTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloudTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setContacts(List<PersonData> contacts, BatchSendingStateDetailActivity activity, int tag) {
        mContacts.clear();
        if (contacts != null) {
            mContacts.addAll(contacts);
        }
        mActivity = activity;
        mTag = tag;
        show(FOLDED_COUNT);
    }

    public void showMore() {
        show(mContacts.size());
        if (mActivity != null) {
            mActivity.setShowMoreVIsible(mTag, false);
        }
    }

    public void clearSpans() {
        show(FOLDED_COUNT);
    }

    private void show(int count) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < mContacts.size() && i < count; i++) {
            PersonData person = mContacts.get(i);
            String name = TextUtils.isEmpty(person.real_name) ? String.valueOf(person.uid) : person.real_name;
            int start = builder.length();
            builder.append(' ').append(name).append(' ');
            builder.setSpan(new BackgroundColorSpan(0xFFE3F2FD), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("  ");
        }
        setText(builder);
    }
}
