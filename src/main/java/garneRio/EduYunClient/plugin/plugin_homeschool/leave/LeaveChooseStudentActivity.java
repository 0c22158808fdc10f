/*
 * Lists the grades of the logged-in user's school as expandable groups with their classes as
 * children, and opens LeaveStudentDataActivity for a tapped class with that t_class under
 * "IntentData". initArray builds the grade and class lists from the DBCache maps on the calling
 * thread. It then sorts them by name on a worker thread and swaps them into list_grade on the main
 * thread. ChooseAdapter reads list_grade by position, so list_grade changes only on the main
 * thread, each time followed by notifyDataSetChanged.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.GradeData;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_grade;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ClassNameSortUtils;

/**
 * 请假申请选择班级
 */
public class LeaveChooseStudentActivity extends BaseTitleActivity {
    /**
     * Final and refilled in place with clear and addAll, so the adapter always reads this same
     * list object.
     */
    private final List<GradeData> list_grade = new ArrayList<>();
    private ChooseAdapter mAdapter;
    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_select_class);//选择班级
        setDefaultBack();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homeschool_leave_choosestudent);
        // initView must run first, because initArray calls notifyDataSetChanged on mAdapter, which
        // initView creates.
        initView();
        initArray();
    }

    private void initView(){
        ExpandableListView mListView = (ExpandableListView) findViewById(R.id.student_list);
        // A header image sits above the groups and is not part of the adapter's data.
        mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.attendance_common_header_image,mListView,false));
        mAdapter = new ChooseAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setGroupIndicator(null);
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(LeaveChooseStudentActivity.this,LeaveStudentDataActivity.class);
                // The cast selects the Parcelable overload of putExtra for the tapped t_class.
                intent.putExtra("IntentData",(Parcelable) list_grade.get(groupPosition).list_class.get(childPosition));
                startActivity(intent);
                // Returning true reports the click as handled.
                return true;
            }
        });
    }

    /**
     * Builds grades from DBCache.schoolGradeArray for the identity's school_id, then attaches each
     * grade's classes by looking up class ids in schoolGradeClassLists and the classes themselves
     * in schoolclassData. A missing map or entry is skipped, which can leave a grade with no
     * classes or the list with no grades.
     */
    private void initArray() {
        final List<GradeData> glist = new ArrayList<>();
        if (DBCache.schoolGradeArray != null) {
            IdentityBean identity = BaseData.getInstance(this).getIdentity();
            SparseArray<t_grade> schoolGradeArray = DBCache.schoolGradeArray.get(identity.school_id, null);
            if (schoolGradeArray != null) {
                // Grades are added here in the SparseArray's key order; the order shown on screen
                // is set by the sort below.
                for (int i = 0; i < schoolGradeArray.size(); i++) {
                    t_grade t_grade = schoolGradeArray.valueAt(i);
                    GradeData data = new GradeData();
                    data.school_id = t_grade.school_id;
                    data.grade_name = t_grade.grade_name;
                    data.grade_id = t_grade.grade_id;
                    glist.add(data);
                }
            }
        }

        if (DBCache.schoolGradeClassLists != null) {
            for (GradeData data : glist) {
                List<Integer> schoolClassArray = DBCache.schoolGradeClassLists.get(data.grade_id, null);
                if (schoolClassArray != null) {
                    for (int j = 0; j < schoolClassArray.size(); j++) {
                        // Ids with no cached class are dropped, so a grade can show fewer classes
                        // than it has ids.
                        t_class t_class = DBCache.schoolclassData.get(schoolClassArray.get(j), null);
                        if (t_class != null) {
                            data.list_class.add(t_class);
                        }
                    }
                }
            }
        }
        // With no grades there is nothing to sort.
        if (glist.isEmpty()) {
            list_grade.clear();
            list_grade.addAll(glist);
            mAdapter.notifyDataSetChanged();
            return;
        }
        // Sorting runs off the main thread. glist and its GradeData objects are not yet visible to
        // the adapter, so they can be reordered without touching what is on screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ClassNameSortUtils classNameSortUtils = ClassNameSortUtils.getInstance(LeaveChooseStudentActivity.this);
                // Grades are ordered by compareGradeName, and within each grade the classes are
                // ordered by compareClassName, both from ClassNameSortUtils.
                Collections.sort(glist, new Comparator<GradeData>() {
                    @Override
                    public int compare(GradeData o1, GradeData o2) {
                        return classNameSortUtils.compareGradeName(o1.grade_name, o2.grade_name);
                    }
                });
                for (GradeData data : glist) {
                    Collections.sort(data.list_class, new Comparator<t_class>() {
                        @Override
                        public int compare(t_class o1, t_class o2) {
                            return classNameSortUtils.compareClassName(o1.class_name, o2.class_name);
                        }
                    });
                }
                // The result is posted to the main looper because list_grade feeds the adapter and
                // views may only be changed on that thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        list_grade.clear();
                        list_grade.addAll(glist);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Groups are grades and children are their classes, both read by position from list_grade at
     * bind time.
     */
    private class ChooseAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return list_grade.size();
        }
        @Override
        public int getChildrenCount(int groupPosition) {
            return list_grade.get(groupPosition).list_class.size();
        }
        @Override
        public Object getGroup(int groupPosition) {
            return list_grade.get(groupPosition);
        }
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return list_grade.get(groupPosition).list_class.get(childPosition);
        }
        /**
         * Ids are plain positions, which hasStableIds reports as stable.
         */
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
            return true;
        }
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            // Group and child rows inflate the same layout, and each row keeps its holder in the
            // view tag so a recycled row skips findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(LeaveChooseStudentActivity.this).inflate(R.layout.item_homeschool_leave_choose_student_class, parent, false);
                holder = new GroupViewHolder();
                holder.groupview = (TextView) convertView.findViewById(R.id.every_item);
                holder.arrow = (ImageView) convertView.findViewById(R.id.lively_go);
                holder.arrow.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            holder.groupview.setText(list_grade.get(groupPosition).grade_name);
            // The arrow is rotated on every bind, to 90 when the grade is expanded and to 0 when
            // it is collapsed, because reused rows keep their previous rotation.
            if (isExpanded){
                holder.arrow.setRotation(90);
            }else{
                holder.arrow.setRotation(0);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(LeaveChooseStudentActivity.this).inflate(R.layout.item_homeschool_leave_choose_student_class, parent, false);
                holder = new ChildViewHolder();
                holder.childview = (TextView) convertView.findViewById(R.id.every_item);
                LinearLayout.LayoutParams mparams = (LinearLayout.LayoutParams) holder.childview.getLayoutParams();
                // Indents class rows by 30 pixels on the left; the cast requires the label's
                // parent to be a LinearLayout.
                mparams.setMargins(30, 0, 0, 0);
                holder.childview.setLayoutParams(mparams);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            t_class children = list_grade.get(groupPosition).list_class.get(childPosition);
            // With a remark, the label is the name and remark joined by a space; for example,
            // class_name_single "3" and remark "A" give "3 A".
            if (TextUtils.isEmpty(children.class_remark)){
                holder.childview.setText(children.class_name_single);
            }else{
                holder.childview.setText(String.format("%s %s",children.class_name_single, children.class_remark));
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Holds a row's looked-up views, so rebinding only sets text and rotation.
     */
    static class GroupViewHolder {
        TextView groupview;
        ImageView arrow;
    }

    static class ChildViewHolder {
        TextView childview;
    }
}
