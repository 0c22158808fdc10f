/*
 * Narrows BetterSpinner's pick callback so that it hands on the picked adapter entry rather than
 * its position. The parent still opens the list and shows the pick; only the onPicked hook is
 * replaced.
 */
package garneRio.EduYunClient.plugin.plugin_mark.view;

import android.content.Context;
import android.util.AttributeSet;

import garneRio.EduYunClient.plugin.plugin_mark.data.GetIssueResponse;

/**
 * The drop-down of problem-paper kinds: like BetterSpinner, but the listener gets the kind picked.
 */
public class IssueSpinner extends BetterSpinner {
    private onItemClickListener mIssueListener;

    public interface onItemClickListener {
        void onClick(GetIssueResponse.IssueType issueType);
    }

    public IssueSpinner(Context context) {
        this(context, null);
    }

    public IssueSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds an overload beside the parent's setter. A position listener set through the parent's
     * setter stops being called, because onPicked below does not call up to the parent.
     */
    public void setOnItemClickListener(onItemClickListener listener) {
        mIssueListener = listener;
    }

    @Override
    protected void onPicked(Object item, int position) {
        // Entries that are not IssueType objects are dropped without a callback.
        if (mIssueListener != null && item instanceof GetIssueResponse.IssueType)
            mIssueListener.onClick((GetIssueResponse.IssueType) item);
    }
}
