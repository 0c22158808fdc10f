/*
 * Rotates a set of home-page cards every five seconds in one of two modes: news messages built
 * from HomePageResult items through start or setMsgFlipper, or pending homework built from
 * HomeUndoneWorkEntity items through startHomeWork. Each mode first removes all children, so the
 * mode started last owns the flipper. Each time an in-animation ends, an optional TextView gets a
 * position label such as 2/4, and an optional change listener gets the displayed index. Item
 * clicks go to one shared listener that receives whichever entity type the current mode built,
 * while pause and resume stop and restart the rotation.
 */
package garneRio.EduYunClient.ui.home.msg;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.databinding.ItemHomeNewmsgBinding;
import garneRio.EduYunClient.plugin.plugin_growth.util.GrowthDateUtils;

public class HomeNewMsgFlipper extends ViewFlipper {

    public HomeNewMsgFlipper(Context context) {
        super(context);
        init();
    }

    public HomeNewMsgFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Delay between flips, in milliseconds.
     */
    private static final int interval = 5000;

    private List<HomePageResult> newMsgList;
    private List<HomeUndoneWorkEntity> undoList;
    Animation animIn;
    private TextView mCount;
    private Drawable drawable;


    private void init() {
        // With auto-start, ViewFlipper begins flipping by itself once attached to a window. The
        // in-animation listener below keeps the position label in step with each flip.
        setAutoStart(true);
        setFlipInterval(interval);
        animIn = AnimationUtils.loadAnimation(getContext(), R.anim.anim_viewflip_in);
        setInAnimation(animIn);
        animIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                updateIndex();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_viewflip_out));
        drawable = getResources().getDrawable(R.drawable.defaultimg);
    }

    /**
     * Only stores the list; no cards are built until start is called.
     */
    public void setMsgList(List<HomePageResult> newMsgList) {
        this.newMsgList = newMsgList;
    }

    /**
     * Rebuilds the cards at once without calling startFlipping. The first updateIndex clears the
     * label while no children exist, so a null list leaves an empty label rather than a stale one.
     */
    public void setMsgFlipper(List<HomePageResult> newMsgList) {
        removeAllViews();
        updateIndex();
        if (newMsgList == null)
            return;
        setMsgViews(newMsgList);
        updateIndex();
    }

    private void setMsgViews(final List<HomePageResult> newMsgList) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final HomePageResult item : newMsgList) {
            ItemHomeNewmsgBinding binding=ItemHomeNewmsgBinding.inflate(inflater,this,false);
            binding.content.setText(item.context);
            String time = item.send_time == null ? ""
                    : GrowthDateUtils.getGrowthListDateString(getContext(), item.send_time.getTime());
            binding.time.setText(time);
            binding.title.setText(item.title);
            binding.getRoot().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(item);
                }
            });
            addView(binding.getRoot());
        }
    }

    public void setUndoList(List<HomeUndoneWorkEntity> undoList) {
        this.undoList = undoList;
    }

    public void setCountText(TextView textView) {
        mCount = textView;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T t);
    }

    /**
     * Declared without a type argument, so the same listener receives HomePageResult cards and
     * HomeUndoneWorkEntity cards; callers must check which type they get.
     */
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnMsgChangeListener {
        void onMsgChange(int index);
    }

    /**
     * Replaces the listener set in init rather than adding a second one, which is why updateIndex
     * is called again here before the index is reported. The listener is invoked on every flip, so
     * it must not be null.
     */
    public void setOnMsgChangeListener(OnMsgChangeListener listener) {
        animIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                updateIndex();
                listener.onMsgChange(getDisplayedChild());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Shows a one-based position over the child count; the third of five cards gives 3/5. The text
     * is cleared when there are no cards.
     */
    private void updateIndex() {
        if (mCount == null)
            return;
        int count = getChildCount();
        if (count == 0)
            mCount.setText("");
        else
            mCount.setText(String.format(Locale.getDefault(), "%d/%d", getDisplayedChild() + 1, count));
    }

    /**
     * 启动动画
     */
    public void start() {
        if (newMsgList == null)
            return;
        // Cards are rebuilt from the stored list on every call, so start also discards any
        // homework cards.
        removeAllViews();
        setMsgViews(newMsgList);
        updateIndex();
        // A single card stays still; flipping starts only with two or more.
        if (newMsgList.size() > 1)
            startFlipping();
    }

    public void startHomeWork() {
        if (undoList == null)
            return;
        removeAllViews();
        for (int index = 0; index < undoList.size(); index++) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_home_undone_work, null);
            final HomeUndoneWorkEntity item = undoList.get(index);
            TextView resultTv = (TextView) itemView.findViewById(R.id.home_undo_content);
            TextView titleTv = (TextView) itemView.findViewById(R.id.home_undo_title);
            TextView typeTv = (TextView) itemView.findViewById(R.id.home_undo_type);
            TextView timeTv = (TextView) itemView.findViewById(R.id.home_undo_time);
            // Without a create time, the time view is hidden instead of showing empty text.
            if (item.create_time != null) {
                resultTv.setText(item.consolidation_name);
                timeTv.setText(GrowthDateUtils.getGrowthListDateString(getContext(), item.create_time.getTime()));

            } else {
                resultTv.setText(item.consolidation_name);
                timeTv.setVisibility(View.GONE);
            }
            // Types 0, 1 and 2 pick a label; any other value leaves the type text as the layout
            // defines it.
            switch (item.consolidation_type) {
                case 0:
                    typeTv.setText(R.string.label_assign_teacher);
                    break;
                case 1:
                    typeTv.setText(R.string.label_assign_parent);
                    break;
                case 2:
                    typeTv.setText(R.string.label_assign_myself);
                    break;
            }

            titleTv.setText(item.subject_name);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item);
                    }
                }
            });
            addView(itemView);
        }
        updateIndex();
        if (undoList.size() > 1)
            startFlipping();
    }

    /**
     * Restarts flipping when either stored list, news or homework, has more than one item,
     * matching the rule used when the cards were built.
     */
    public void resume() {
        if (newMsgList != null && newMsgList.size() > 1)
            startFlipping();
        if (undoList != null && undoList.size() > 1)
            startFlipping();
    }

    /**
     * Stops the rotation; the cards and stored lists are kept for resume.
     */
    public void pause() {
        stopFlipping();
    }
}
