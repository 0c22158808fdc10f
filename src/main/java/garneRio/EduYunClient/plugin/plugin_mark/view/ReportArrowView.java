package garneRio.EduYunClient.plugin.plugin_mark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The title of the paper analysis menu: the chosen entry's name with an arrow that points down
 * while the menu is closed and up while it is open. A tap flips it and tells the listener.
 */
public class ReportArrowView extends TextView implements View.OnClickListener {
    private String mName = "";
    private boolean mExpanded;
    private OnMenuClickListener mListener;

    public interface OnMenuClickListener {
        void OnMenuClick(View view);
    }

    public ReportArrowView(Context context) {
        this(context, null);
    }

    public ReportArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
        refresh();
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        mListener = listener;
    }

    public void setName(String name) {
        mName = name == null ? "" : name;
        refresh();
    }

    public void collapse() {
        mExpanded = false;
        refresh();
    }

    private void refresh() {
        setText(mName + (mExpanded ? " \u25B2" : " \u25BC"));
    }

    @Override
    public void onClick(View v) {
        mExpanded = !mExpanded;
        refresh();
        if (mListener != null)
            mListener.OnMenuClick(this);
    }
}
