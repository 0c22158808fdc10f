/*
 * Pull-to-refresh header that shows a GIF: one animation while idle and another while refreshing.
 * Both GIFs are decoded once at construction; if a decode fails, that field stays null and its
 * state leaves the current image in place. currentDrawable tracks the GIF on screen, so repeated
 * callbacks for the same state do not set the same drawable again. The finish, ready, move and
 * time callbacks are left empty.
 */
package garneRio.EduYunClient.ui.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.andview.refreshview.callback.IHeaderCallBack;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.R;

public class CommonRefreshViewHeader extends LinearLayout implements IHeaderCallBack {

    GifImageView gifImageView;
    GifDrawable beginDrawable;
    GifDrawable refreshDrawable;
    /**
     * Compared by identity with the two GIFs to tell which one is already on screen.
     */
    GifDrawable currentDrawable;

    /**
     * Calls super directly rather than the three-argument constructor, so initView still runs
     * exactly once.
     */
    public CommonRefreshViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public CommonRefreshViewHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonRefreshViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        gifImageView = new GifImageView(context);
        // The GIF view fills the width and has a fixed height of common_dp_90.
        addView(gifImageView, new LayoutParams(LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.common_dp_90)));
        try {
            beginDrawable = new GifDrawable(context.getResources(), R.drawable.gif_dropdown_refresh);
        } catch (Resources.NotFoundException | IOException e) {
            e.printStackTrace();
            beginDrawable = null;
        }
        try {
            refreshDrawable = new GifDrawable(context.getResources(), R.drawable.gif_refresh_ing);
        } catch (Resources.NotFoundException | IOException e) {
            e.printStackTrace();
            refreshDrawable = null;
        }
    }

    /**
     * 重置
     */
    @Override
    public void onStateFinish() {

    }

    /**
     * 闲置中
     */
    @Override
    public void onStateNormal() {
        // Swaps only when the idle GIF loaded and is not already showing; on repeated idle
        // callbacks this is a no-op.
        if (beginDrawable != null && beginDrawable != currentDrawable) {
            currentDrawable = beginDrawable;
            gifImageView.setImageDrawable(beginDrawable);
        }
    }

    /**
     * 准备刷新
     */
    @Override
    public void onStateReady() {

    }

    /**
     * 刷新中
     */
    @Override
    public void onStateRefreshing() {
        // Same rule for the refreshing GIF; while a refresh lasts the image is set only once.
        if (refreshDrawable != null && refreshDrawable != currentDrawable) {
            currentDrawable = refreshDrawable;
            gifImageView.setImageDrawable(refreshDrawable);
        }
    }

    /**
     * 获取头部高度
     */
    @Override
    public int getHeaderHeight() {
        // Returns 0 until the header has been measured.
        return getMeasuredHeight();
    }

    /**
     * 滑过的百分比
     * fraction 松开准备刷新比例
     * maxYOverseekRefresh 拖动到刷新界限值
     * headerViewHeight HeaderView的高度
     */
    @Override
    public void onHeaderMove(double fraction, int maxYOverseekRefresh,
                             int headerViewHeight) {

    }

    @Override
    public void hide() {
        // Unlike the footer, hide and show change this view's visibility.
        this.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    @Override
    public void setRefreshTime(long time) {

    }

}
