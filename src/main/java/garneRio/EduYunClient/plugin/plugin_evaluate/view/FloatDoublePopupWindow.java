/*
 * Builds a two-column picker in code: a title, then two lists driven by one adapter class in left
 * or right mode. Both adapters read the shared left position mLeft; tapping a class moves mLeft
 * and redraws both columns, and tapping a subclass row reports the pick through CallbackData.
 * Highlighting compares rows with the fixed starting subclass id.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.MajorLibFilterResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.interfaces.CallbackData;

/**
 * Drop-down with two columns: the major classes on the left and the chosen class's subclasses on
 * the right, headed by "all" for the whole class. The previous choice (left position and
 * subclass id) is shown highlighted.
 */
public class FloatDoublePopupWindow extends PopupWindow {
    private final Activity mActivity;
    private final List<MajorLibFilterResult.MajorEnum> mList;
    /**
     * Index into mList of the class whose subclasses fill the right column; changed by left taps.
     */
    private int mLeft;
    /**
     * Fixed at construction, so the right column's highlight does not move when a subclass is
     * tapped; 0 highlights the "all" row.
     */
    private final long mSelectSId;
    private CallbackData mCall;
    private final ItemAdapter mLeftAdapter = new ItemAdapter(true);
    private final ItemAdapter mRightAdapter = new ItemAdapter(false);

    public FloatDoublePopupWindow(Activity activity, List<MajorLibFilterResult.MajorEnum> list, int selectLeft, long selectSId, String title) {
        super(activity);
        mActivity = activity;
        mList = list;
        // An out-of-range starting position falls back to 0; e.g. selectLeft 5 with 3 classes
        // shows the first class. With an empty list mLeft is 0 but never used for a lookup, as
        // neither column then has rows.
        mLeft = selectLeft >= 0 && selectLeft < list.size() ? selectLeft : 0;
        mSelectSId = selectSId;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 24, 0, 24);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout columns = new LinearLayout(activity);
        columns.setOrientation(LinearLayout.HORIZONTAL);
        // Width 0 with weight 1 splits the width evenly between the two columns.
        columns.addView(column(mLeftAdapter), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        columns.addView(column(mRightAdapter), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // Height 0 with weight 1 lets the columns fill what the title leaves.
        root.addView(columns, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Focusable plus outside-touchable with a background set lets a tap outside or the back
        // key close the window.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    private RecyclerView column(ItemAdapter adapter) {
        RecyclerView recyclerView = new RecyclerView(mActivity);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    public void setCallBackStr(CallbackData call) {
        mCall = call;
    }

    /**
     * Shows the window below view.
     */
    public void showDownPopupWindow(View view) {
        showAsDropDown(view);
    }

    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final boolean mIsLeft;

        ItemAdapter(boolean isLeft) {
            mIsLeft = isLeft;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_select_pop, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            TextView textView = holder.itemView.findViewById(R.id.select_tv);
            boolean selected;
            if (mIsLeft) {
                textView.setText(mList.get(position).name);
                selected = position == mLeft;
            } else if (position == 0) {
                textView.setText(R.string.str_all);
                // Row 0 of the right column stands for the whole class, so subclass rows are
                // offset by one.
                selected = mSelectSId == 0;
            } else {
                SDEnum sub = mList.get(mLeft).major_s.get(position - 1);
                textView.setText(sub.name);
                selected = sub.id == mSelectSId;
            }
            textView.setTextColor(mActivity.getResources().getColor(selected ? R.color.orange_button_normal : R.color.common_text_black_color));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, since the bound position may be stale; a
                    // negative value means the row has no position and the tap is dropped.
                    int pos = holder.getAdapterPosition();
                    if (pos < 0)
                        return;
                    if (mIsLeft) {
                        // A left tap only moves the class; nothing is reported until a right row
                        // is tapped.
                        mLeft = pos;
                        mLeftAdapter.notifyDataSetChanged();
                        mRightAdapter.notifyDataSetChanged();
                        return;
                    }
                    // The window does not dismiss itself after a pick; closing is left to the
                    // callback.
                    if (mCall == null)
                        return;
                    MajorLibFilterResult.MajorEnum major = mList.get(mLeft);
                    if (pos == 0) {
                        mCall.callBack(major.name, mLeft, major.id);
                    } else {
                        SDEnum sub = major.major_s.get(pos - 1);
                        // Example: tapping right row 3 reports major_s index 2 with that
                        // subclass's name and ids.
                        mCall.callBack(sub.name, mLeft, pos - 1, major.id, sub.id);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            if (mIsLeft)
                return mList.size();
            // One row for "all" plus the chosen class's subclasses; e.g. 4 subclasses give 5 rows.
            return mList.isEmpty() ? 0 : mList.get(mLeft).major_s.size() + 1;
        }
    }
}
