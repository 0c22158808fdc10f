/*
 * Both levels use plain TextViews made in code by row, which returns a recycled view unchanged
 * whenever it already is a TextView. Groups come from the list given to the constructor, and each
 * group's children come from that grade's getList. Ids are plain positions, and hasStableIds
 * returns false, so they are not claimed to stay tied to the same data.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsParentBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsParentItemsBean;

/**
 * Grades with their classes for the parents' read statistics: a grade row, then one row per class
 * with its remark.
 */
public class StatisticsParentListAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    private final List<StatisticsParentBean> mList;

    public StatisticsParentListAdapter(Context context, List<StatisticsParentBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getGroupCount() {
        // A null list means no groups; the other methods index the list directly.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A grade whose list is empty shows its header with no class rows under it.
        return mList.get(groupPosition).getList().size();
    }

    @Override
    public StatisticsParentBean getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public StatisticsParentItemsBean getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).getList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * On a reused view only the text is set afterwards, so its padding, size and colour stay as
     * they were when it was first built.
     */
    private TextView row(View convertView, int leftDp, int sizeSp, String color) {
        if (convertView instanceof TextView)
            return (TextView) convertView;
        TextView textView = new TextView(mContext);
        float density = mContext.getResources().getDisplayMetrics().density;
        // leftDp sets the indent, e.g. at density 2.0 grade rows get 32 px and class rows, with
        // 32dp, get 64 px.
        textView.setPadding((int) (leftDp * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTextColor(Color.parseColor(color));
        return textView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView textView = row(convertView, 16, 16, "#333333");
        textView.setText(getGroup(groupPosition).grade_name);
        return textView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView textView = row(convertView, 32, 14, "#666666");
        StatisticsParentItemsBean item = getChild(groupPosition, childPosition);
        // The class name and its remark share one line, separated by two spaces.
        textView.setText(item.getClass_name() + "  " + item.getRemark());
        return textView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
