/*
 * Feeds an ExpandableListView a two-level list: each group row shows a grade's name and count, and
 * each child row shows one class of that grade with its count. All rows are read from the list
 * passed to the constructor. The adapter holds that list by reference, so the caller changes its
 * contents and then calls notifyDataSetChanged to redraw. Rows reuse recycled views through a
 * holder stored as the view's tag, which saves repeating the findViewById lookups.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.admin;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.StudentStatisticsClass;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.StudentStatisticsGrade;

public class AttAdminAdapter extends BaseExpandableListAdapter {

	private Activity mAc;
	/**
	 * The same list object the caller owns, not a copy. Rows reflect changes to it only after
	 * notifyDataSetChanged.
	 */
	private final List<StudentStatisticsGrade> gradeList;

	public AttAdminAdapter(Activity activity,List<StudentStatisticsGrade> list) {
		mAc=activity;
		gradeList=list;
	}

	@Override
	public int getGroupCount() {
		return gradeList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each grade's class list must be non-null, otherwise counting its children throws.
		return gradeList.get(groupPosition).list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		MyHolder holder;
		// A new row is inflated and its views are looked up once. A recycled row reuses the holder
		// it was tagged with.
		if (convertView == null) {
			holder = new MyHolder();
			convertView = LayoutInflater.from(mAc).inflate(R.layout.view_attendance_admin_statistics_item_level_1, parent,false);
			holder.name = (TextView) convertView.findViewById(R.id.statistics_item_name);
			holder.number = (TextView) convertView.findViewById(R.id.statistics_item_number);
			holder.arrow=(ImageView)convertView.findViewById(R.id.statistics_item_arrow);
			holder.divider=convertView.findViewById(R.id.statistics_item_divider);
			holder.dividertop=convertView.findViewById(R.id.statistics_item_divider_top);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		StudentStatisticsGrade gradeBean=gradeList.get(groupPosition);
		holder.name.setText(gradeBean.grade_name);
		holder.number.setText(String.valueOf(gradeBean.count));
		// The top divider is hidden only on the first grade, so no line is drawn above the list's
		// first row.
		holder.dividertop.setVisibility(groupPosition==0?View.GONE:View.VISIBLE);
		// Both branches set the arrow and divider, because a recycled row may still carry the
		// expanded state of another group. Expanded turns the arrow 90 degrees and shows the
		// bottom divider.
		if (isExpanded){
			holder.arrow.setRotation(90f);
			holder.divider.setVisibility(View.VISIBLE);
		}else {
			holder.arrow.setRotation(0f);
			holder.divider.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		MyHolder holder;
		if (convertView == null) {
			holder = new MyHolder();
			convertView = LayoutInflater.from(mAc).inflate(R.layout.view_attendance_admin_statistics_item_level_2, parent,false);
			holder.name = (TextView) convertView.findViewById(R.id.statistics_item_name);
			holder.number = (TextView) convertView.findViewById(R.id.statistics_item_number);
			holder.divider=convertView.findViewById(R.id.statistics_item_divider);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		StudentStatisticsClass bean = gradeList.get(groupPosition).list.get(childPosition);
		holder.name.setText(bean.class_name);
		holder.number.setText(String.valueOf(bean.count));
		// The divider is drawn below every class except the last one in its grade.
		holder.divider.setVisibility(isLastChild?View.GONE:View.VISIBLE);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Child rows only fill name, number and divider, so arrow and dividertop stay null in their
	 * holders.
	 */
	private class MyHolder {
		TextView name;
		TextView number;
		ImageView arrow;
		View divider;
		View dividertop;
	}
}
