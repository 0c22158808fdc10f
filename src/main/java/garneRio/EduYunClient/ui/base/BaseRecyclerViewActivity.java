/*
 * Adds a ready-made screen on top of the titled base activity: a RecyclerView and a text view from
 * a data-binding layout, with hooks for background color, the text view and padding. The title
 * gets the default back action.
 */
package garneRio.EduYunClient.ui.base;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.databinding.ActivityBaseRecyclerBinding;

public abstract class BaseRecyclerViewActivity extends BaseTitleActivity  {

    protected RecyclerView mRecyclerView;
    protected View mLionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityBaseRecyclerBinding binding = ActivityBaseRecyclerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // 0 means no override and keeps the layout's own background, so a fully transparent color
        // cannot be chosen here.
        int bgColor = getBackgroundColor();
        if (bgColor != 0) {
            binding.getRoot().setBackgroundColor(bgColor);
        }
        // The hook runs before mRecyclerView and mLionText are assigned, so both are still null
        // inside initLionText; use its parameter instead.
        initLionText(binding.lionView);

        mRecyclerView = binding.recyclerView;
        mLionText = binding.lionView;
    }

    public int getBackgroundColor() {
        return 0;
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    public void initLionText(TextView lionView) {

    }

    protected void setRecyclerPaddingVertical(int verticalPadding) {
        setRecyclerPadding(0, verticalPadding, 0, verticalPadding);
    }

    protected void setRecyclerPadding(int left, int top, int right, int bottom) {
        // Does nothing before onCreate has assigned the view.
        if (mRecyclerView == null) {
            return;
        }
        mRecyclerView.setPadding(left, top, right, bottom);
        // Turning off clipping lets items scroll through the padding area instead of being cut off
        // at it.
        mRecyclerView.setClipToPadding(false);
        mRecyclerView.setClipChildren(false);
    }
}
