/*
 * Shows, for one sent homework item, its grades and their classes in an expandable list, each row
 * with a count, and opens a per-class result screen when a class is tapped. onCreate reads the
 * item id, builds the list over the `list` field, then requests the grade data; the callback sets
 * the title and summary text, replaces `list` and refreshes the adapter. The title's right button
 * sends a reminder for the same id.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.HomeworkMutiClassEntity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.HomeworkRemaidEntity;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

public class NeedSubmitMoreClassActivity extends BaseTitleActivity {
	/**
	 * Taken from the "IntentData" extra, 0 if absent; used for the fetch, the reminder and as the
	 * extra passed on to NeedSubmitLookResultActivity.
	 */
	private int mes_send_id;
	private TextView no_info;
	private TextView tv_aside;
	/**
	 * Starts empty so the adapter shows no groups until the request returns; the callback replaces
	 * it outright rather than appending.
	 */
	private List<HomeworkMutiClassEntity.HomeworkGrade> list = new ArrayList<>();
	/**
	 * Assigned in initView, which runs before the request, so the callback always has an adapter
	 * to notify.
	 */
	private MoreClassAdapter moreClassAdapter;

	@Override
	public void initTitle() {
		setDefaultBack();
		setTitleRight(R.string.str_all_remind);
	}

	@Override
	public void onClickRight() {
		super.onClickRight();
		// The reminder covers the whole item, not one class: see the 0 and 0L arguments below.
		allRemaid();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initView and getMutiClassList, because the click listener and the request
		// both use it.
		mes_send_id = getIntent().getIntExtra("IntentData", 0);
		setContentView(R.layout.activity_needsubmit_moreclass);
		initView();
		// Must follow initView, since the callback writes to no_info, tv_aside and
		// moreClassAdapter.
		getMutiClassList();
	}

	private void initView() {
		tv_aside = (TextView) findViewById(R.id.tv_aside);
		no_info = (TextView) findViewById(R.id.no_info);
		ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.elv_lookresult);
		expandableListView.setAdapter(moreClassAdapter = new MoreClassAdapter());


		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
						// The class id comes from the grade at groupPosition and then its class at
						// childPosition; returning false leaves the click unconsumed.
						NeedSubmitMoreClassActivity.this.startActivity(new Intent(NeedSubmitMoreClassActivity.this, NeedSubmitLookResultActivity.class)
								.putExtra("IntentData", mes_send_id).putExtra("class_id", list.get(groupPosition).class_list.get(childPosition).class_id));
						return false;
					}
				});


	}

	private void getMutiClassList() {
		HomeworkMutiClassEntity.getMutiClass(this, mes_send_id, new OnNetRequestListener<HomeworkMutiClassEntity>() {
			@Override
			public void onRequest(HomeworkMutiClassEntity result, String error) {
				// A null result hides the data area and shows the empty notice along with the
				// error text.
				if (result == null) {
					findViewById(R.id.layout_data).setVisibility(View.GONE);
					no_info.setVisibility(View.VISIBLE);
					showMessage(error);
					return;
				}
				// need_commit 1 gives the "result" title and a four-figure summary that includes
				// `marked`; any other value gives the statistics title and three figures.
				if (result.need_commit == 1) {
					setTitleMiddle(R.string.str_view_result);
					MyTextUtils.setHomeworkResultText(tv_aside, result.all, result.did, result.didnot, result.marked);
				} else {
					setTitleMiddle(R.string.str_view_statistics);
					MyTextUtils.setStatisticeReadText(tv_aside, result.all, result.did, result.didnot);
				}
				// An empty grade list still shows the summary and keeps layout_data visible,
				// unlike the null case.
				if (result.grade_list.size() == 0) {
					no_info.setVisibility(View.VISIBLE);
					showMessage(error);
					return;
				}
				// The adapter reads `list` on every call, so reassigning it and notifying is
				// enough to redraw.
				list = result.grade_list;
				moreClassAdapter.notifyDataSetChanged();
			}
		});
	}

	private void allRemaid() {
		HomeworkRemaidEntity.getHomeworkRemaid(this, mes_send_id, 0, 0L,
				new OnNetRequestListener<Integer>() {
					@Override
					public void onRequest(Integer result, String error) {
						// The Integer result is ignored; the loading indicator is dismissed and
						// the error text shown in every case.
						dismissLoad();
						showMessage(error);
					}
				});
	}

	/**
	 * Groups are grades and children are that grade's classes, both read straight from the
	 * activity's `list`.
	 */
	class MoreClassAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return list.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return list.get(groupPosition).class_list.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return list.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return list.get(groupPosition).class_list.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are the positions themselves, which hasStableIds declares stable.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupHolder holder;
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_attendance_admin_statistics_item_group, parent, false);
				holder.subject = (TextView) convertView.findViewById(R.id.statistics_item_name);
				holder.arrow = (ImageView) convertView.findViewById(R.id.statistics_item_arrow);
				holder.getSubject_number = (TextView) convertView.findViewById(R.id.statistics_item_number);
				// The person1 view of the shared group layout is hidden on this screen.
				convertView.findViewById(R.id.person1).setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			// The row shows the grade's count next to its name, and the arrow icon follows the
			// expanded state.
			holder.getSubject_number.setText(String.valueOf(list.get(groupPosition).count));
			holder.subject.setText(list.get(groupPosition).grade_name);
			if (isExpanded) {
				holder.arrow.setImageResource(R.drawable.next_unfold);
			} else {
				holder.arrow.setImageResource(R.drawable.nextinformation);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			SubItemHolder holder;
			if (convertView == null) {
				holder = new SubItemHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moving_teacher_lv2, parent, false);
				holder.teacher = (TextView) convertView.findViewById(R.id.statistics_item_name);
				holder.item_number = (TextView) convertView.findViewById(R.id.statistics_item_number);
				// The person2 view of the shared child layout is hidden; the row keeps only the
				// class name and count.
				convertView.findViewById(R.id.person2).setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (SubItemHolder) convertView.getTag();
			}
			holder.teacher.setText(list.get(groupPosition).class_list.get(childPosition).class_name);
			holder.item_number.setText(String.valueOf(list.get(groupPosition).class_list.get(childPosition).count));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class SubItemHolder {
			private TextView teacher, item_number;
		}

		class GroupHolder {
			private ImageView arrow;
			private TextView getSubject_number,subject;
		}
	}


}
