/*
 * Load-more footer for a pull-to-refresh list: it inflates a row holding a progress indicator and
 * a hint label and changes both as the list calls its state callbacks. Loading is the only state
 * that shows the progress indicator; every other state hides it and sets its own hint text.
 */
package garneRio.EduYunClient.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.callback.IFooterCallBack;

import garneRio.EduYunClient.R;

public class CommonRefreshViewFooter extends LinearLayout implements IFooterCallBack {
    private View mProgressBar;
    private TextView mHintView;

    public CommonRefreshViewFooter(Context context) {
        this(context, null);
    }

    public CommonRefreshViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Left empty, so showing the footer changes nothing in its contents.
     */
    @Override
    public void show() {
    }

    /**
     * Does not hide the footer view itself; it only swaps in the end-of-loading hint and hides the
     * progress indicator.
     */
    @Override
    public void hide() {
        mProgressBar.setVisibility(View.GONE);
        mHintView.setText(R.string.refresh_loading_to_end);
    }

    @Override
    public void onStateNormal() {
        mHintView.setText(R.string.refresh_up_to_add_more);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onStateFinish() {
        mHintView.setText(R.string.refresh_loading_finish);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public int getFooterHeight() {
        // Returns 0 until the footer has been measured.
        return getMeasuredHeight();
    }

    public void initView(Context context) {
        // Inflated with a null parent, so it is given full-width, wrap-height params here after it
        // is added.
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_refresh_footer, null);
        addView(moreView);
        moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mProgressBar = moreView.findViewById(R.id.home_footer_progressbar);
        mHintView = (TextView) moreView.findViewById(R.id.home_footer_hint_textview);
    }

    @Override
    public void onStateReady() {
        mHintView.setText(R.string.refresh_release_to_add_more);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onStateLoading() {
        // The only state that shows the progress indicator.
        mHintView.setText(R.string.refresh_is_loading);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCompleted() {
        mHintView.setText(R.string.refresh_loading_no_more);
        mProgressBar.setVisibility(View.GONE);
    }
}
