/*
 * Builds its whole layout in code as two stacked rows. The user row holds a round avatar and a
 * name over a remark. The topic row holds a sideways-scrolling strip of topic chips and a filter
 * text on the right. Each tap goes to the one listener and is ignored while no listener is set.
 * The chips come from the host's topic list and are rebuilt whenever a listener is set, because
 * the listener decides whether they take taps.
 */
package garneRio.EduYunClient.plugin.plugin_growth.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.topic.TopicBean;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * The head of a growth list: the user's avatar, name and remark, and under them a row of topics
 * and a filter button. Taps go to the listener.
 */
public class GrowthListHeadView extends LinearLayout {

    /**
     * Each method is called on the main thread from a click handler, or while the chips are
     * rebuilt.
     */
    public interface onGrowthListHeadViewListener {
        /** Whether tapping a topic does something here; when not, topics are shown plain. */
        boolean canClickGrowthListHeadViewTopic();

        void onClickGrowthListHeadViewTopic(TopicBean topic);

        void onClickGrowthListHeadViewHead();

        void onClickGrowthListHeadViewFilter();
    }

    /**
     * Shows the default head until setHeadUrl supplies an address.
     */
    private final CircleImageView mHead;
    private final TextView mName;
    /**
     * Remark line under the name; it is hidden whenever its text is empty.
     */
    private final TextView mAuth;
    private final LinearLayout mUserLayout;
    private final LinearLayout mTopicLayout;
    private final HorizontalScrollView mTopicScroll;
    private final TextView mFilter;
    private final LinearLayout mTopicRow;
    /**
     * May be null; every tap handler checks it before calling, so taps before a listener is set do
     * nothing.
     */
    private onGrowthListHeadViewListener mListener;

    public GrowthListHeadView(Context context) {
        this(context, null);
    }

    public GrowthListHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // 12dp of padding, shared by both rows and the filter text.
        int pad = (int) (12 * density);

        mUserLayout = new LinearLayout(context);
        mUserLayout.setOrientation(HORIZONTAL);
        mUserLayout.setGravity(Gravity.CENTER_VERTICAL);
        mUserLayout.setPadding(pad, pad, pad, pad);
        mHead = new CircleImageView(context);
        int headSize = (int) (56 * density);
        mHead.setImageResource(R.drawable.default_head);
        mUserLayout.addView(mHead, new LayoutParams(headSize, headSize));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        mName = new TextView(context);
        mName.setTextColor(Color.parseColor("#FF222222"));
        mName.setTextSize(16);
        mAuth = new TextView(context);
        mAuth.setTextColor(Color.parseColor("#FF888888"));
        texts.addView(mName);
        texts.addView(mAuth);
        // Weight 1 with zero width lets the text column take all room left of the avatar.
        mUserLayout.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // One handler serves both the avatar and the name, so a tap on either opens the same head
        // action.
        OnClickListener headClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onClickGrowthListHeadViewHead();
            }
        };
        mHead.setOnClickListener(headClick);
        mName.setOnClickListener(headClick);
        addView(mUserLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mTopicLayout = new LinearLayout(context);
        mTopicLayout.setOrientation(HORIZONTAL);
        mTopicLayout.setGravity(Gravity.CENTER_VERTICAL);
        mTopicLayout.setPadding(pad, 0, pad, pad);
        // The chips scroll sideways instead of wrapping, and the scroll bar is hidden.
        mTopicScroll = new HorizontalScrollView(context);
        mTopicScroll.setHorizontalScrollBarEnabled(false);
        mTopicRow = new LinearLayout(context);
        mTopicRow.setOrientation(HORIZONTAL);
        mTopicScroll.addView(mTopicRow);
        // The scroll area takes the width left over, so the filter text keeps its own width at the
        // right end.
        mTopicLayout.addView(mTopicScroll, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mFilter = new TextView(context);
        mFilter.setText(R.string.str_screening_scope);
        mFilter.setTextColor(Color.parseColor("#FF1E88E5"));
        // Half padding above and below makes the filter text easier to tap without adding a gap on
        // its right.
        mFilter.setPadding(pad, pad / 2, 0, pad / 2);
        mFilter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onClickGrowthListHeadViewFilter();
            }
        });
        mTopicLayout.addView(mFilter);
        addView(mTopicLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // No listener exists yet, so these first chips are built without click handlers.
        resetTopics();
    }

    public void setOnGrowthListHeadViewListener(onGrowthListHeadViewListener listener) {
        mListener = listener;
        // Chips are rebuilt so their clickability follows the new listener's
        // canClickGrowthListHeadViewTopic answer.
        resetTopics();
    }

    /**
     * @param showTopic whether the topic row and filter button are shown
     * @param showUser  whether the avatar, name and remark are shown
     */
    public void setViewShowModule(boolean showTopic, boolean showUser) {
        // GONE rather than INVISIBLE, so a hidden row takes no space in the head.
        mTopicLayout.setVisibility(showTopic ? VISIBLE : GONE);
        mUserLayout.setVisibility(showUser ? VISIBLE : GONE);
    }

    public void setUserName(String name) {
        mName.setText(name);
    }

    public void setAuthText(String text) {
        mAuth.setText(text);
        // An empty remark is removed from the layout, so the name sits alone beside the avatar.
        mAuth.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /** A null or empty url shows the default head. */
    public void setHeadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            mHead.setImageResource(R.drawable.default_head);
        } else {
            // Loads the image into the avatar, with the default head given for the cache helper to
            // use.
            FileCacheForImage.setImageUrl(mHead, url, getResources().getDrawable(R.drawable.default_head));
        }
    }

    /** Fills the topic row from the app's current topics. */
    public void resetTopics() {
        // Old chips are cleared first, so calling this again never doubles the row.
        mTopicRow.removeAllViews();
        List<TopicBean> topics = HostImpl.getHostInterface(getContext()).getTopicBeans();
        if (topics == null) {
            // With no topic list the row stays empty and the filter text is still shown.
            return;
        }
        // 8dp; each chip gets half of it above and below and all of it on its right as the gap to
        // the next chip.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        for (final TopicBean topic : topics) {
            TextView chip = new TextView(getContext());
            chip.setText(topic.getShowText());
            chip.setTextColor(Color.parseColor("#FFFF8A00"));
            chip.setPadding(0, pad / 2, pad, pad / 2);
            // Asked once per chip while building; if the answer changes later, the chips follow
            // only after resetTopics runs again.
            if (mListener != null && mListener.canClickGrowthListHeadViewTopic()) {
                chip.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each handler holds its own final topic, so a tap reports the chip that
                        // was touched.
                        mListener.onClickGrowthListHeadViewTopic(topic);
                    }
                });
            }
            mTopicRow.addView(chip);
        }
    }
}
