/*
 * Lets the user pick classrooms, grouped by grade, and returns the picked ones to the caller. The
 * grade list and any earlier picks arrive as keys that are resolved through IntentBundleUtils. If
 * the grade list is missing or empty, a dialog is shown and the screen closes when it is
 * dismissed. Picks live in mSelect, which every click handler updates and every row reads when
 * drawn, after notifyDataSetChanged. The list has an extra first group that selects or clears
 * everything. onClickRight gathers the picked classrooms and returns them under a new key with
 * RESULT_OK.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckFilterEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.IntentBundleUtils;
import garneRio.EduYunClient.util.MyTextUtils;

/**
 * 班级考勤统计页面，筛选班级
 */
public class SelectClassroomActivity extends BaseTitleActivity implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {
    /**
     * Grades in display order, each with its classrooms. The list is filled once in onCreate and
     * only read after that.
     */
    private final List<ClassCheckFilterEntity.ClassCheckClassroomGrade> mRoomDatas = new ArrayList<>();
    /**
     * Maps a grade id to the set of picked classroom ids. Clearing leaves an empty set under the
     * key instead of removing it, so readers must check the set's size, not just whether the key
     * is there.
     */
    private final SparseArray<Set<Integer>> mSelect = new SparseArray<>();//key:grade_id

    private RoomAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classroom_statistics_select_classroom);
        String IntentData = getIntent().getStringExtra("IntentData");
        // A missing key, nothing stored under the key, or an empty list each lead to noAtt().
        // initLayout is then skipped, so mAdapter stays null.
        if (TextUtils.isEmpty(IntentData)) noAtt();
        else {
            IntentBundleUtils instance = IntentBundleUtils.getInstance(this);
            // An unchecked cast: whatever is stored under the key is assumed to be a list of
            // grades.
            List<ClassCheckFilterEntity.ClassCheckClassroomGrade> data = (List<ClassCheckFilterEntity.ClassCheckClassroomGrade>) instance.removeExtra(IntentData);
            if (data == null) noAtt();
            else {
                mRoomDatas.addAll(data);
                if (mRoomDatas.size() == 0) noAtt();
                else {
                    // The variable is reused for the optional key of earlier picks. Each of those
                    // classrooms is filed under its own grade_id, so the screen opens with them
                    // already selected.
                    IntentData = getIntent().getStringExtra("intent_data_push");
                    if (!TextUtils.isEmpty(IntentData)) {
                        List<ClassCheckFilterEntity.ClassCheckClassroom> classroomList = (List<ClassCheckFilterEntity.ClassCheckClassroom>) instance.removeExtra(IntentData);
                        if (classroomList != null) {
                            for (ClassCheckFilterEntity.ClassCheckClassroom classroom : classroomList) {
                                Set<Integer> set = mSelect.get(classroom.grade_id);
                                if (set == null) {
                                    set = new ArraySet<>();
                                    mSelect.put(classroom.grade_id, set);
                                }
                                set.add(classroom.classroom_id);
                            }
                        }
                    }
                    initLayout();
                }
            }
        }
    }

    @Override
    public void onClickRight() {
        // Walks mRoomDatas, so the result follows display order, not the order of clicks. Any id
        // in mSelect that matches no listed classroom is dropped.
        List<ClassCheckFilterEntity.ClassCheckClassroom> datas = new ArrayList<>();
        for (ClassCheckFilterEntity.ClassCheckClassroomGrade grade : mRoomDatas) {
            for (ClassCheckFilterEntity.ClassCheckClassroom classroom : grade.classrooms) {
                if (isClassroomSelect(classroom.grade_id, classroom.classroom_id)) {
                    datas.add(classroom);
                }
            }
        }
        Intent intent = new Intent();
        // When nothing is picked no extra is added, but the result is still RESULT_OK, so the
        // caller receives no "IntentData" at all.
        if (datas.size() > 0) {
            intent.putExtra("IntentData", IntentBundleUtils.getInstance(this).putExtra(datas));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private void noAtt() {
        String str = getString(R.string.tips_no_classroom_select);
        // The dismiss listener finishes the activity whenever the dialog goes away.
        CommonDialog.Build(this).setMessage(str).setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SelectClassroomActivity.this.finish();
            }
        }).showclose();
    }

    private void initLayout() {
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.classroom_select_list_view);
        listView.setAdapter(mAdapter = new RoomAdapter());
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Group 0 is the select-all row. If everything is already picked, every set is cleared;
        // otherwise every classroom of every grade is added. Returning true consumes the click on
        // this childless row, while other groups return false so the list expands or collapses
        // them itself.
        if (groupPosition == 0) {
            if (isAllSelect()) { //全不选
                int count = mSelect.size();
                for (int i = 0; i < count; i++) {
                    mSelect.valueAt(i).clear();
                }
            } else {
                for (ClassCheckFilterEntity.ClassCheckClassroomGrade grade : mRoomDatas) {
                    for (ClassCheckFilterEntity.ClassCheckClassroom classroom : grade.classrooms) {
                        Set<Integer> set = mSelect.get(classroom.grade_id);
                        if (set == null) {
                            set = new ArraySet<>();
                            mSelect.put(classroom.grade_id, set);
                        }
                        set.add(classroom.classroom_id);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        ClassCheckFilterEntity.ClassCheckClassroom result = mAdapter.getChild(groupPosition, childPosition);
        // Toggles one classroom: a missing set is created holding it, and an existing set removes
        // the id if present or adds it if not. For example, with grade 2 holding {5, 7}, tapping
        // room 7 leaves {5}, and tapping room 9 gives {5, 9}.
        Set<Integer> set = mSelect.get(result.grade_id);
        if (set == null) {
            set = new ArraySet<>();
            mSelect.put(result.grade_id, set);
            set.add(result.classroom_id);
        } else { //已经存在一个年级id
            if (set.contains(result.classroom_id)) {
                set.remove(result.classroom_id);
            } else set.add(result.classroom_id);
        }
        mAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Returns true only when each grade that has classrooms has a set whose size equals its
     * classroom count. Grades without classrooms are skipped, and if no grade has any, the result
     * is false. For example, grades with 3 and 0 rooms count as all selected once the first
     * grade's set holds 3 ids.
     */
    private boolean isAllSelect() {
        if (mRoomDatas.size() == 0) return false;
        int haveRoomGrade = 0;//有班级的年级
        for (ClassCheckFilterEntity.ClassCheckClassroomGrade grade : mRoomDatas) {
            int roomSize = grade.classrooms.size();
            if (roomSize > 0) {
                haveRoomGrade++;
                Set<Integer> set = mSelect.get(grade.grade_id);
                if (set == null || set.size() != roomSize) {
                    return false;
                }
            }
        }
        return haveRoomGrade > 0;
    }

    /**
     * @return 已经选择的班级数量
     */
    private int getGradeSelect(int grade_id) {
        // A grade that was never touched has no set and counts as 0 selected.
        Set<Integer> set = mSelect.get(grade_id);
        return set == null ? 0 : set.size();
    }

    /**
     * @return 班级是否被选择
     */
    private boolean isClassroomSelect(int grade_id, int classroom_id) {
        Set<Integer> set = mSelect.get(grade_id);
        return set != null && set.contains(classroom_id);
    }

    /**
     * 点击某个年级，切换该年级的全选与全不选
     */
    private void clickGrade(ClassCheckFilterEntity.ClassCheckClassroomGrade grade) {
        // A null grade comes from the select-all row, whose icon tag getGroupView sets to null, so
        // this reuses the group-0 handler.
        if (grade == null) { //全选
            onGroupClick(null, null, 0, 0);
        } else {
            // Grades without classrooms are ignored. Otherwise a full set is cleared and any other
            // set is filled: with 3 rooms and 2 picked, a tap selects all 3, and a second tap
            // clears them.
            int classroomSize = grade.classrooms.size();
            if (classroomSize == 0) return;
            Set<Integer> set = mSelect.get(grade.grade_id);
            if (set == null) {
                set = new ArraySet<>();
                mSelect.put(grade.grade_id, set);
                addAllSet(set, grade.classrooms);
            } else {
                if (set.size() == classroomSize) {
                    set.clear();
                } else {
                    addAllSet(set, grade.classrooms);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private static void addAllSet(Set<Integer> set, List<ClassCheckFilterEntity.ClassCheckClassroom> classrooms) {
        for (ClassCheckFilterEntity.ClassCheckClassroom classroom : classrooms) {
            set.add(classroom.classroom_id);
        }
    }


    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.filter_classroom);
        setTitleRight(R.string.str_complete);
    }


    private class RoomAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // Position 0 holds the select-all row, so grade i of mRoomDatas appears at group i +
            // 1.
            return mRoomDatas.size() + 1;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The select-all row has no children, so getChild is only reached for group positions
            // of 1 or more.
            if (groupPosition == 0) {
                return 0;
            }
            return mRoomDatas.get(groupPosition - 1).classrooms.size();
        }

        @Override
        public ClassCheckFilterEntity.ClassCheckClassroomGrade getGroup(int groupPosition) {
            // Steps back one position to skip the select-all row; calling it with position 0 would
            // index -1.
            return mRoomDatas.get(groupPosition - 1);
        }

        @Override
        public ClassCheckFilterEntity.ClassCheckClassroom getChild(int groupPosition, int childPosition) {
            ClassCheckFilterEntity.ClassCheckClassroomGrade grade = getGroup(groupPosition);
            return grade.classrooms.get(childPosition);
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
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            RoomItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(SelectClassroomActivity.this).inflate(R.layout.item_select_classroom_parent, parent, false);
                holder = new RoomItemHolder(convertView);
                convertView.setTag(holder);
                // The listener is attached only when a row is first inflated. It reads the grade
                // from the icon's tag at click time, and that tag is reset on every bind, so a
                // reused view acts on the grade it currently shows.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClassCheckFilterEntity.ClassCheckClassroomGrade grade = (ClassCheckFilterEntity.ClassCheckClassroomGrade) v.getTag();
                        clickGrade(grade);
                    }
                });
            } else {
                holder = (RoomItemHolder) convertView.getTag();
            }
            // The select-all row hides its arrow, clears its count, and shows the result of
            // isAllSelect in both its icon and its label.
            if (groupPosition == 0) {
                holder.arrow.setVisibility(View.INVISIBLE);
                holder.count.setText(null);
                boolean allSelect = isAllSelect();
                holder.image.setSelected(allSelect);
                holder.image.setTag(null);
                holder.name.setText(MyTextUtils.getSelectAllString(SelectClassroomActivity.this, allSelect));
            } else {
                holder.arrow.setVisibility(View.VISIBLE);
                if (isExpanded) holder.arrow.setRotation(90);
                else holder.arrow.setRotation(0);
                ClassCheckFilterEntity.ClassCheckClassroomGrade grade = getGroup(groupPosition);
                holder.image.setTag(grade);
                // A grade id of 0 is labelled with the generic "other" string instead of its name.
                if (grade.grade_id == 0) holder.name.setText(R.string.str_other);
                else holder.name.setText(grade.grade_name);
                int roomSize = grade.classrooms.size();
                // The count text appears only for a partial pick. With 5 rooms, 0 or 5 picked
                // leaves it blank (the icon is selected at 5 of 5), while 2 picked shows the text
                // from getSelectSizeText(2, 5).
                if (roomSize == 0) {
                    holder.image.setSelected(false);
                    holder.count.setText(null);
                } else {
                    int selectCount = getGradeSelect(grade.grade_id);
                    holder.image.setSelected(selectCount == roomSize);
                    if (selectCount == 0 || selectCount == roomSize) {
                        holder.count.setText(null);
                    } else {
                        holder.count.setText(MyTextUtils.getSelectSizeText(selectCount, roomSize));
                    }
                }
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            RoomItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(SelectClassroomActivity.this).inflate(R.layout.item_select_classroom_child, parent, false);
                holder = new RoomItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RoomItemHolder) convertView.getTag();
            }
            ClassCheckFilterEntity.ClassCheckClassroom classroom = getChild(groupPosition, childPosition);
            holder.name.setText(classroom.classroom_name);
            // Child rows attach no listener of their own; taps reach onChildClick, and this line
            // only shows the stored selection.
            holder.image.setSelected(isClassroomSelect(classroom.grade_id, classroom.classroom_id));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true keeps classroom rows enabled, which lets their taps reach
            // onChildClick.
            return true;
        }
    }

    /**
     * Used for both group and child rows. The views are looked up once, when a row is inflated,
     * and kept in the row's tag.
     */
    private class RoomItemHolder {
        private ImageView image;
        private TextView name;
        private TextView count;
        private ImageView arrow;

        private RoomItemHolder(View itemView) {
            image = (ImageView) itemView.findViewById(R.id.select_check_image);
            name = (TextView) itemView.findViewById(R.id.select_text_name);
            count = (TextView) itemView.findViewById(R.id.select_text_count);
            arrow = (ImageView) itemView.findViewById(R.id.select_image_arrow);
        }
    }

}
