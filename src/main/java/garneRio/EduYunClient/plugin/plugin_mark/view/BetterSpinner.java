package garneRio.EduYunClient.plugin.plugin_mark.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

/**
 * A drop-down chooser made from a text field: it cannot be typed in, a tap opens the full list of
 * its adapter, and a pick shows that entry and tells the listener its position.
 */
public class BetterSpinner extends AutoCompleteTextView implements AdapterView.OnItemClickListener {
    private onItemClickListener mListener;

    public interface onItemClickListener {
        void onClick(int dataPosition);
    }

    public BetterSpinner(Context context) {
        this(context, null);
    }

    public BetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_NULL);
        setKeyListener(null);
        setCursorVisible(false);
        setFocusable(false);
        super.setOnItemClickListener(this);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering(null, keyCode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getAdapter() != null) {
            if (isPopupShowing())
                dismissDropDown();
            else {
                performFiltering(null, 0);
                showDropDown();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onPicked(parent.getItemAtPosition(position), position);
    }

    /**
     * Tells the listener about a pick; subclasses hand on the entry instead.
     */
    protected void onPicked(Object item, int position) {
        if (mListener != null)
            mListener.onClick(position);
    }
}
