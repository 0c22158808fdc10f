/*
 * Load-more footer for the refresh view library: a 40dp-tall row holding an animated buffering GIF
 * and a hint label, centered in the footer. The library drives it through the IFooterCallBack
 * methods. Each state sets the label text and shows the GIF only while loading. show and hide
 * toggle the whole footer.
 */
package garneRio.EduYunClient.plugin.plugin_show.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.callback.IFooterCallBack;

import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.R;

public class ViewFooter extends RelativeLayout implements IFooterCallBack{
    private ImageView loadView;
    private TextView mTextView;
    public ViewFooter(Context context) {
        super(context);
        init();
    }

    public ViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        Context context = getContext();
        Resources res = context.getResources();
        // LinearLayout params are set on the footer itself, fixing its height at the common_dp_40
        // dimension.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, res.getDimensionPixelOffset(R.dimen.common_dp_40));
        setLayoutParams(params);
        LinearLayout linearLayout = new LinearLayout(context);
        LayoutParams paramsLin = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsLin.addRule(CENTER_IN_PARENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(linearLayout, paramsLin);

        // GifImageView plays the animated buffering drawable; it is hidden in every state except
        // loading.
        loadView = new GifImageView(context);
        loadView.setImageResource(R.drawable.video_buffer);
        LinearLayout.LayoutParams layoutParamsL = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayout.addView(loadView, layoutParamsL);

        mTextView = new TextView(context);
        mTextView.setTextColor(res.getColor(R.color.app_text_color_hint));
        LinearLayout.LayoutParams layoutParamsT = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayout.addView(mTextView, layoutParamsT);
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public int getFooterHeight() {
        // Returns 0 until the footer has been measured.
        return getMeasuredHeight();
    }

    @Override
    public void onStateNormal() {
        mTextView.setText(R.string.refresh_up_to_add_more);
        // Idle state: prompts the user to pull up for more and hides the animation.
        loadView.setVisibility(GONE);
    }

    @Override
    public void onStateReady() {
        // Pulled far enough: prompts the user to release, still without the animation.
        mTextView.setText(R.string.refresh_release_to_add_more);
        loadView.setVisibility(GONE);
    }

    @Override
    public void onStateLoading() {
        // The only state that shows the buffering animation.
        mTextView.setText(R.string.refresh_is_loading);
        loadView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStateFinish() {
        // Shows the finished-loading text and hides the animation again.
        mTextView.setText(R.string.refresh_loading_finish);
        loadView.setVisibility(View.GONE);
    }

    @Override
    public void onCompleted() {
        // Shows the end-of-list text and keeps the animation hidden.
        mTextView.setText(R.string.refresh_loading_to_end);
        loadView.setVisibility(View.GONE);
    }

    @Override
    public void hide() {
        // GONE rather than INVISIBLE, so the hidden footer takes no layout space.
        setVisibility(View.GONE);
    }
}
