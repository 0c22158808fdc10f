/*
 * Presents a full-screen, bottom-sliding popup that adjusts the live capture's image through the
 * lsMediaCapture it is given. It has a beauty tab with exposure and smoothing seek bars and a
 * filter tab holding a horizontal list of four filters. Tapping a tab header swaps which panel is
 * visible and restyles both headers, and mCurrentFairFlag records the active tab so a tap on the
 * already active header does nothing. Moving the smoothing bar or tapping a filter item calls
 * straight into the capture object. mFilterSelectPosition, shared by all list rows, decides which
 * row is drawn as selected.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.vcloud.video.effect.VideoEffect;

import garneRio.EduYunClient.R;

public class RecordFairView extends PopupWindow implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private View mainview;
    /**
     * Index of the highlighted filter row, 0 to 3. It starts at 0, the row that maps to
     * FilterType.none, is rewritten by item clicks and is read by every setContent call.
     */
    private int mFilterSelectPosition = 0;
    private FilterAdapter mAdapter;
    private RecyclerView mFilterRecyclerView;
    private SeekBar mExposureView;
    private SeekBar mSmoothView;
    private lsMediaCapture mMediaCapture;
    private Activity mParentActivity;

    private TextView mBeautyText;
    private TextView mFairText;

    /**
     * Which tab is showing; onClick checks it so each header only acts when switching away from
     * the other tab.
     */
    private FairFlag mCurrentFairFlag;

    public enum FairFlag {
        PANEL_BEAUTY,
        PANEL_FAIR,
    }

    public RecordFairView(Activity context, lsMediaCapture mediaCapture) {
        super(context);
        mParentActivity = context;
        mMediaCapture = mediaCapture;
        initView();
    }

    private void initView() {

        // Inflated with a null parent because the popup supplies its own window. The MATCH_PARENT
        // size that follows makes the panel cover the screen, so taps outside the controls land on
        // the root.
        mainview = LayoutInflater.from(mParentActivity).inflate(R.layout.layout_fair_view, null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(mainview);
        setFocusable(true);
        setAnimationStyle(R.style.anim_slide_begin_bottom);

        // Hides the soft keyboard only when the activity's decor view exists and is attached.
        // peekDecorView returns null rather than creating the view, and a null token means there
        // is no window to hide input from.
        View decorView = mParentActivity.getWindow().peekDecorView();
        if (decorView != null && decorView.getWindowToken() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) mParentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }

        mBeautyText = (TextView) mainview.findViewById(R.id.text_fair_panel_beauty);
        mBeautyText.setOnClickListener(this);
        mFairText = (TextView) mainview.findViewById(R.id.text_fair_panel_filter);
        mFairText.setOnClickListener(this);

        // A tap on the root dismisses the popup; taps consumed by the header text views do not
        // reach it.
        mainview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Only the beauty header is styled as selected here. Panel visibility is not set here and
        // stays as the layout defines it until a header is tapped.
        mCurrentFairFlag = FairFlag.PANEL_BEAUTY;
        mBeautyText.setTextColor(mParentActivity.getResources().getColor(R.color.orange_price_text_color));
        mBeautyText.setCompoundDrawablePadding(mParentActivity.getResources().getDimensionPixelSize(R.dimen.common_dp_4));
        mBeautyText.setCompoundDrawablesWithIntrinsicBounds(null, mParentActivity.getResources().getDrawable(R.drawable.fair_panel_beauty_select), null, null);

        initFilterView();

        mExposureView = (SeekBar) mainview.findViewById(R.id.seek_bar_exposure);
        mExposureView.setOnSeekBarChangeListener(this);
        mSmoothView = (SeekBar) mainview.findViewById(R.id.seek_bar_smooth);
        mSmoothView.setOnSeekBarChangeListener(this);
    }

    private void initFilterView() {
        mFilterRecyclerView = (RecyclerView) mainview.findViewById(R.id.recycler_fair_view_filter);
        // Horizontal, non-reversed list. The adapter has no backing data and builds each row from
        // its position alone.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mParentActivity, LinearLayoutManager.HORIZONTAL, false);
        mFilterRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new FilterAdapter();
        mFilterRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_fair_panel_beauty:
                // Switching to beauty restyles both headers, shows the beauty panel and hides the
                // filter panel with INVISIBLE, which keeps its space in the layout.
                if (mCurrentFairFlag == FairFlag.PANEL_FAIR) {
                    mBeautyText.setTextColor(mParentActivity.getResources().getColor(R.color.orange_price_text_color));
                    mBeautyText.setCompoundDrawablesWithIntrinsicBounds(null, mParentActivity.getResources().getDrawable(R.drawable.fair_panel_beauty_select), null, null);
                    mBeautyText.setCompoundDrawablePadding(mParentActivity.getResources().getDimensionPixelSize(R.dimen.common_dp_4));

                    mFairText.setTextColor(Color.WHITE);
                    mFairText.setCompoundDrawablesWithIntrinsicBounds(null, mParentActivity.getResources().getDrawable(R.drawable.fair_panel_filter), null, null);
                    mFairText.setCompoundDrawablePadding(mParentActivity.getResources().getDimensionPixelSize(R.dimen.common_dp_4));

                    mainview.findViewById(R.id.layout_fair_panel_beauty).setVisibility(View.VISIBLE);
                    mainview.findViewById(R.id.layout_fair_panel_filter).setVisibility(View.INVISIBLE);

                    mCurrentFairFlag = FairFlag.PANEL_BEAUTY;
                }
                break;
            case R.id.text_fair_panel_filter:
                // Mirror of the beauty case: the filter header takes the highlight colour and
                // selected icon, and the two panels swap visibility.
                if (mCurrentFairFlag == FairFlag.PANEL_BEAUTY) {
                    mFairText.setTextColor(mParentActivity.getResources().getColor(R.color.orange_price_text_color));
                    mFairText.setCompoundDrawablesWithIntrinsicBounds(null, mParentActivity.getResources().getDrawable(R.drawable.fair_panel_filter_select), null, null);
                    mFairText.setCompoundDrawablePadding(mParentActivity.getResources().getDimensionPixelSize(R.dimen.common_dp_4));

                    mBeautyText.setTextColor(Color.WHITE);
                    mBeautyText.setCompoundDrawablesWithIntrinsicBounds(null, mParentActivity.getResources().getDrawable(R.drawable.fair_panel_beauty), null, null);
                    mBeautyText.setCompoundDrawablePadding(mParentActivity.getResources().getDimensionPixelSize(R.dimen.common_dp_4));

                    mainview.findViewById(R.id.layout_fair_panel_beauty).setVisibility(View.INVISIBLE);
                    mainview.findViewById(R.id.layout_fair_panel_filter).setVisibility(View.VISIBLE);

                    mCurrentFairFlag = FairFlag.PANEL_FAIR;
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Only the smoothing bar is handled here. Its progress value, whether it came from touch
        // or from code (b), goes unchanged to setBeautyLevel.
        switch (seekBar.getId()) {
            case R.id.seek_bar_smooth:
                mMediaCapture.setBeautyLevel(i);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup v, int position) {
            View view = LayoutInflater.from(v.getContext()).inflate(R.layout.item_fair_view_filter, v, false);
            return new FilterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            holder.setContent(position);
        }

        @Override
        public int getItemCount() {
            // Fixed at four rows, one per position handled in setContent and in the item click
            // switch; changing the count means extending both switches.
            return 4;
        }
    }

    /**
     * Each holder wires its click listener once, at creation, and reads the position only at click
     * time. A recycled holder therefore reports the row it currently shows.
     */
    private class FilterViewHolder extends RecyclerView.ViewHolder {

        private View mItemView;
        private TextView mNameText;
        private ImageView mFilterImage;
        private ImageView mSelectImage;

        public FilterViewHolder(View view) {
            super(view);
            mItemView = view;

            mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records the clicked position as the selection, maps it to a capture filter
                    // type, then redraws every row so the old row loses its highlight and the new
                    // one gains it. Example: tapping the third row sets position 2, applies
                    // FilterType.clean and marks only row 2 as selected.
                    mFilterSelectPosition = getPosition();
                    switch (mFilterSelectPosition) {
                        case 0:
                            mMediaCapture.setFilterType(VideoEffect.FilterType.none);
                            break;
                        case 1:
                            mMediaCapture.setFilterType(VideoEffect.FilterType.nature);
                            break;
                        case 2:
                            mMediaCapture.setFilterType(VideoEffect.FilterType.clean);
                            break;
                        case 3:
                            mMediaCapture.setFilterType(VideoEffect.FilterType.calm);
                            break;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });

            mNameText = (TextView) mItemView.findViewById(R.id.text_filter_name);
            mFilterImage = (ImageView) mItemView.findViewById(R.id.image_filter);
            mSelectImage = (ImageView) mItemView.findViewById(R.id.image_filter_select);
        }

        public void setContent(int position) {
            // Labels and icons are chosen purely by position, so the row order here must match the
            // filter order in the click handler.
            switch (position) {
                case 0:
                    mNameText.setText(R.string.str_no_filter);
                    mFilterImage.setImageResource(R.drawable.icon_filter_none);
                    break;
                case 1:
                    mNameText.setText(R.string.str_nature);
                    mFilterImage.setImageResource(R.drawable.icon_filter_nature);
                    break;
                case 2:
                    mNameText.setText(R.string.str_fresh);
                    mFilterImage.setImageResource(R.drawable.icon_filter_fresh);
                    break;
                case 3:
                    mNameText.setText(R.string.str_nostalgia);
                    mFilterImage.setImageResource(R.drawable.icon_filter_base);
                    break;
            }

            // Selection styling is reapplied on every bind because holders are recycled; without
            // the else branch, a reused holder would keep a stale highlight.
            if (position == mFilterSelectPosition) {
                mSelectImage.setVisibility(View.VISIBLE);
                mNameText.setTextColor(Color.WHITE);
            } else {
                mSelectImage.setVisibility(View.INVISIBLE);
                mNameText.setTextColor(mParentActivity.getResources().getColor(R.color.text_grey_color));
            }
        }
    }
}
