/*
 * Lets the user choose classes, grouped by grade, through per-class, per-grade and select-all
 * check boxes, and hands the choice back through static lists. publishInfoList holds the chosen
 * classes; IfIsChecked holds one true per fully chosen grade, and the top box is checked when its
 * size equals the number of grades. Each grade's child check list holds one true per chosen class,
 * and its size is compared with the class count to decide the grade box. clickState is set before
 * the code itself changes the top box, so that the box's listener skips its bulk select or clear.
 * Pressing the right title button sets the result code and closes the screen.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.ScreenClassesEntity;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ScreenClassActivity extends BaseTitleActivity {
	/**
	 * Result code passed to setResult when the user finishes; no data Intent is attached, so the
	 * choice travels only through the static lists.
	 */
	public static int SCREEN_SELECT_CLASS = 0x1;
	public static List<ScreenClassesEntity.HomeworkClass> publishInfoList = new ArrayList<>();//存选择的班级信息
	public static List<Boolean> IfIsChecked = new ArrayList<>();//存grade是否被全选中
	/**
	 * From the "IntentData" extra, 0 if absent; forwarded unchanged to the class request.
	 */
	private int is_publish = 0;
	private ScreenClassAdapter mAdapter;
	private ScrollView sv_class;
	private CheckBox allCheck;
	private ExpandableListView class_List;
	public int clickState;//点击全选的状态值  0代表其他 1代表全选
	/**
	 * Stays null until a request succeeds; the adapter is only created after that, and the top
	 * box's listener returns early while it is null.
	 */
	private ScreenClassesEntity entity;

	@Override
	public void initTitle() {
		setDefaultBack();
		setTitleMiddle(R.string.str_select_class);
		setTitleRight(R.string.str_complete);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClickRight() {
		setResult(SCREEN_SELECT_CLASS);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_screen_class);
		// Because the lists are static, they are emptied when the screen is created so no
		// earlier picks are reported.
		publishInfoList.clear();
		IfIsChecked.clear();
		// Read before getScreenClasses, which sends it with the request.
		is_publish = getIntent().getIntExtra("IntentData", 0);
		initView();
		getScreenClasses();
		initEvent();
	}

	private void initView() {
		allCheck = (CheckBox) findViewById(R.id.allCheck);
		class_List = (ExpandableListView) findViewById(R.id.class_List);
		// Removes the default expand arrow, since each group row carries its own check box.
		class_List.setGroupIndicator(null);
		sv_class = (ScrollView) findViewById(R.id.sv_class);
		sv_class.smoothScrollTo(0, 0);
	}

	private void initEvent() {
		allCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//判断点击后的状态值
				if (ScreenClassActivity.this.clickState == 1) {
					// The flag is used up once: it is reset to 0, and the bulk change is skipped
					// for this one callback.
					ScreenClassActivity.this.clickState = 0;
					return;
				}
				if (entity == null) {
					return;
				}
				// Select all rebuilds both static lists from scratch: two grades with 3 and 2
				// classes give IfIsChecked size 2, publishInfoList size 5, and child lists of size
				// 3 and 2.
				if (isChecked) {
					publishInfoList.clear();
					IfIsChecked.clear();
					for (int i = 0; i < entity.grade_list.size(); i++) {
						IfIsChecked.add(true);
						entity.grade_list.get(i).getChildCheckList().clear();
						// This branch only runs when isChecked is true, so in practice only the
						// first arm runs and marks the grade checked.
						if (isChecked && !entity.grade_list.get(i).isCheck()) {
							entity.grade_list.get(i).setCheck(isChecked);
						} else if (!isChecked && entity.grade_list.get(i).isCheck()) {
							entity.grade_list.get(i).setCheck(isChecked);
						}
						for (int j = 0; j < entity.grade_list.get(i).class_list.size(); j++) {
							entity.grade_list.get(i).class_list.get(j).setCheck(true);
							publishInfoList.add(entity.grade_list.get(i).class_list.get(j));
							entity.grade_list.get(i).getChildCheckList().add(j, true);
						}
					}
					mAdapter.notifyDataSetChanged();
				} else {
					// Clear all empties both static lists, unchecks every class and its grade, and
					// empties each child check list, so every count returns to zero.
					publishInfoList.clear();
					IfIsChecked.clear();
					for (int i = 0; i < entity.grade_list.size(); i++) {
						for (int j = 0; j < entity.grade_list.get(i).class_list.size(); j++) {
							entity.grade_list.get(i).setCheck(isChecked);
							entity.grade_list.get(i).class_list.get(j).setCheck(false);
						}
						entity.grade_list.get(i).getChildCheckList().clear();
					}
					mAdapter.notifyDataSetChanged();
				}

			}
		});
	}


	private void getScreenClasses() {
		ScreenClassesEntity.getScreenClasses(this, is_publish, new OnNetRequestListener<ScreenClassesEntity>() {
			@Override
			public void onRequest(ScreenClassesEntity result, String error) {
				// A response with res 0 counts as a failure; entity stays null and no adapter is
				// set.
				if (result == null || result.res == 0) {
					showMessage(error);
					return;
				}
				// Stored before initList because the adapter and the listeners read `entity`
				// directly.
				entity = result;
				initList();
			}
		});
	}

	private void initList() {
		mAdapter = new ScreenClassAdapter();
		class_List.setAdapter(mAdapter);
		class_List.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// If the top box is checked now, a later setChecked(false) from this handler will
				// only reset the flag, and the remaining picks are kept.
				if (allCheck.isChecked()) {
					ScreenClassActivity.this.clickState = 1;
				} else {
					ScreenClassActivity.this.clickState = 0;
				}
				//如果班级被选中
				if (entity.grade_list.get(groupPosition).class_list.get(childPosition).isCheck()) {
					// The grade was full before this tap, so one true leaves IfIsChecked; `true`
					// autoboxes, so List.remove(Object) drops the first matching element, not an
					// index.
					if (entity.grade_list.get(groupPosition).getChildCheckList().size() == entity.grade_list.get(groupPosition).class_list.size()) {
						IfIsChecked.remove(true);
					}
					entity.grade_list.get(groupPosition).class_list.get(childPosition).setCheck(false);
					publishInfoList.remove(entity.grade_list.get(groupPosition).class_list.get(childPosition));
					// Shrinks the grade's chosen count by one.
					entity.grade_list.get(groupPosition).getChildCheckList().remove(true);
				}
				//班级未被选中
				else if (!entity.grade_list.get(groupPosition).class_list.get(childPosition).isCheck()) {
					entity.grade_list.get(groupPosition).class_list.get(childPosition).setCheck(true);
					publishInfoList.add(entity.grade_list.get(groupPosition).class_list.get(childPosition));
					// The guard keeps the chosen count from going past the grade's class count.
					if (entity.grade_list.get(groupPosition).getChildCheckList().size() < entity.grade_list.get(groupPosition).class_list.size()) {
						entity.grade_list.get(groupPosition).getChildCheckList().add(true);
					}
				}

				//判断是否显示grade全选
				if (entity.grade_list.get(groupPosition).getChildCheckList().size() == entity.grade_list.get(groupPosition).class_list.size()) {
					entity.grade_list.get(groupPosition).setCheck(true);
					//记录该grade已全选
					if (entity.grade_list.get(groupPosition).isCheck()) {
						IfIsChecked.add(true);
					}
				} else {
					entity.grade_list.get(groupPosition).setCheck(false);
				}
				//判断是否显示第一个全选
				if (IfIsChecked.size() == entity.grade_list.size()) {
					allCheck.setChecked(true);
				} else {
					allCheck.setChecked(false);
				}
				mAdapter.notifyDataSetChanged();
				// Returns false, so the click is not marked as consumed.
				return false;
			}
		});
	}


	class ScreenClassAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			// `entity` itself is not checked for null, because this adapter exists only after a
			// successful response.
			return entity.grade_list == null ? 0 : entity.grade_list.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (entity.grade_list == null || entity.grade_list.size() == 0) {
				return 0;
			}
			if (entity.grade_list.get(groupPosition).class_list == null || entity.grade_list.get(groupPosition).class_list.size() == 0) {
				return 0;
			}
			return entity.grade_list.get(groupPosition).class_list.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Returns the position as an Integer rather than the grade; getChild does the same
			// with the class position.
			return groupPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childPosition;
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

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			if (convertView == null) {
				holder = new GroupViewHolder();
				convertView = LayoutInflater
						.from(ScreenClassActivity.this)
						.inflate(R.layout.school_choseclass_list_group_layout, parent, false);
				holder.GradeName = (TextView) convertView
						.findViewById(R.id.choseClass_list_groupText);
				holder.goupCheck = (CheckBox) convertView
						.findViewById(R.id.choseClass_list_groupCheckbox);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			ScreenClassesEntity.HomeworkGrade grade = entity.grade_list.get(groupPosition);
			// Grade id 0 is shown under the "other" label instead of its name.
			if (grade.grade_id == 0) {
				holder.GradeName.setText(R.string.str_other);
			} else {
				holder.GradeName.setText(grade.grade_name);
			}
			// Set from the model on every bind, because recycled rows keep the state of the row
			// they showed before.
			holder.goupCheck.setChecked(grade.isCheck());
			//实现GroupCheck点击事件
			holder.goupCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (allCheck.isChecked()) {
						ScreenClassActivity.this.clickState = 1;
					} else {
						ScreenClassActivity.this.clickState = 0;
					}
					boolean isSelect = holder.goupCheck.isChecked();
					entity.grade_list.get(groupPosition).setCheck(isSelect);
					for (int i = 0; i < entity.grade_list.get(groupPosition).class_list.size(); i++) {
						//班级被选中 并且publishInfoList未添加
						if (isSelect && !entity.grade_list.get(groupPosition).class_list.get(i).isCheck()) {
							publishInfoList.add(entity.grade_list.get(groupPosition).class_list.get(i));
							entity.grade_list.get(groupPosition).getChildCheckList().add(true);
							//班级未被选中 并且publishInfoList已经添加
						} else if (!isSelect && entity.grade_list.get(groupPosition).class_list.get(i).isCheck()) {
							publishInfoList.remove(entity.grade_list.get(groupPosition).class_list.get(i));
							entity.grade_list.get(groupPosition).getChildCheckList().clear();
						}
						// Every class in the grade then takes the grade's new state.
						entity.grade_list.get(groupPosition).class_list.get(i).setCheck(isSelect);
					}
					// Checking adds one true, but only while IfIsChecked is shorter than the grade
					// count; unchecking removes the first true.
					if (isSelect && IfIsChecked.size() < entity.grade_list.size()) {
						IfIsChecked.add(true);
					} else if (!isSelect) {
						IfIsChecked.remove(true);
					}
					//判断是否显示第一个全选
					if (IfIsChecked.size() == entity.grade_list.size()) {
						allCheck.setChecked(true);
					} else {
						allCheck.setChecked(false);
					}
					// Redraws the list so the child boxes show the grade's new state.
					notifyDataSetChanged();

				}
			});
			return convertView;
		}


		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
								 ViewGroup parent) {
			ItemViewHolder holder;
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = LayoutInflater
						.from(ScreenClassActivity.this)
						.inflate(R.layout.school_choseclass_list_item_layout, parent, false);
				holder.className = (TextView) convertView
						.findViewById(R.id.choseClass_list_itemText);
				holder.itemCheck = (CheckBox) convertView
						.findViewById(R.id.choseClass_list_itemCheckbox);
				holder.itemView = (RelativeLayout) convertView
						.findViewById(R.id.choseClass_list_itemView);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			holder.className.setText(entity.grade_list.get(groupPosition).class_list.get(childPosition).class_name);
			// The class check box is set from the model on every bind, for the same recycling
			// reason as the group box.
			if (entity.grade_list.get(groupPosition).class_list.get(childPosition).isCheck()) {
				holder.itemCheck.setChecked(true);
			} else {
				holder.itemCheck.setChecked(false);
			}

			return convertView;
		}


		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	class GroupViewHolder {
		TextView GradeName;
		CheckBox goupCheck;
	}

	class ItemViewHolder {
		TextView className;
		CheckBox itemCheck;
		RelativeLayout itemView;
	}
}
