/*
 * Shows lesson-change applications in a list, one two-line row per application. setData copies the
 * given rows and a tab type into the adapter and refreshes the list. getView then builds each row
 * in code and reuses recycled rows through a tag that holds their two text views. The title joins
 * a localized change kind with the applicant's name. The detail stacks the content, the time and,
 * on tabs other than 0, the status name.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeApplyListBean;

/**
 * Rows of the lesson-change application list: the kind of change with the applicant, then the
 * content, time and state.
 */
public class SwitchClassHomeAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<LessonChangeApplyListBean.LessonChangeApply> mList = new ArrayList<>();
    /**
     * Tab type from the last setData call; 0 hides the status name in every row.
     */
    private int mType;

    public SwitchClassHomeAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces all rows with a copy of list, so later changes to the caller's list do not show
     * until setData runs again; a null list leaves the adapter empty.
     */
    public void setData(List<LessonChangeApplyListBean.LessonChangeApply> list, int type) {
        mList.clear();
        if (list != null)
            mList.addAll(list);
        mType = type;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public LessonChangeApplyListBean.LessonChangeApply getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position serves as one.
        return position;
    }

    /**
     * Maps a request_type to a string resource: 1 and 2 have their own labels, and any other
     * value, 0 included, falls to the moving label.
     */
    private static int typeName(int requestType) {
        switch (requestType) {
            case 1:
                return R.string.change_class_teacher;
            case 2:
                return R.string.change_class_normal;
            default:
                return R.string.change_class_moving;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView title, detail;
        if (convertView == null) {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            // 12dp converted to pixels for the current screen, e.g. 24px at density 2.0.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mContext.getResources().getDisplayMetrics());
            layout.setPadding(padding, padding, padding, padding);
            title = new TextView(mContext);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTextColor(Color.parseColor("#333333"));
            detail = new TextView(mContext);
            detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            detail.setTextColor(Color.parseColor("#888888"));
            layout.addView(title);
            layout.addView(detail);
            // Keeps the two views in title-then-detail order; the recycled branch reads them back
            // by index 0 and 1, so the order here must match.
            layout.setTag(new TextView[]{title, detail});
            convertView = layout;
        } else {
            TextView[] views = (TextView[]) convertView.getTag();
            title = views[0];
            detail = views[1];
        }
        LessonChangeApplyListBean.LessonChangeApply item = mList.get(position);
        title.setText(mContext.getString(typeName(item.request_type)) + "  " + item.apply_name);
        StringBuilder text = new StringBuilder();
        // Content, when present, takes its own line above the time; empty content leaves just the
        // time.
        if (item.content != null && item.content.length() > 0)
            text.append(item.content).append('\n');
        text.append(item.apply_time);
        // Example: content "swap", time T and status "passed" on tab 1 give "swap", a line break,
        // then "T  passed"; on tab 0 the status is left off.
        if (mType != 0 && item.status_name != null && item.status_name.length() > 0)
            text.append("  ").append(item.status_name);
        detail.setText(text);
        return convertView;
    }
}
