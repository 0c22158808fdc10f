/*
 * Shows the user's school as an expandable list of grades with their classes and opens the
 * activity screen for a tapped class. initData reads the grades, class id lists and class records
 * from DBCache on the calling thread and drops grades that end up with no classes. It then sorts
 * grades and classes by name on a worker thread. The result is handed back to the UI thread, which
 * alone adds it to gradelist and refreshes LivelyAdapter. The adapter reads gradelist directly, so
 * the list starts empty and fills once the sort has finished.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.lively;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
 * 班级活跃度
 */

public class LivelyActivity extends BaseTitleActivity {
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_activity_level);
    }

    private LivelyAdapter mAdapter;
    /**
     * Changed only on the UI thread, inside the runOnUiThread block of initData, so the adapter
     * never sees it half-filled.
     */
    private final List<GradeData> gradelist = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homeschool_leave_choosestudent);
        initView();
        initData();
    }

    private void initView() {
        final ExpandableListView mList = findViewById(R.id.student_list);
        mAdapter = new LivelyAdapter();
        // The header is inflated with the list as parent but not attached, so the list's layout
        // params apply and addHeaderView can add it.
        mList.addHeaderView(LayoutInflater.from(LivelyActivity.this).inflate(R.layout.attendance_common_header_image, mList, false));
        mList.setAdapter(mAdapter);
        mList.setGroupIndicator(null); // 去掉默认带的箭头
        mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                Intent intent=new Intent(LivelyActivity.this,LivelyDataActivity.class);
                // The class id goes out under "IntentData", the key LivelyDataActivity reads. The
                // two positions index gradelist and its list_class the same way the adapter does.
                intent.putExtra("IntentData",gradelist.get(groupPosition).list_class.get(childPosition).class_id);
                startActivity(intent);
                // Returning false reports the click as not consumed.
                return false;
            }
        });
    }

    private void initData(){
        // The list is built locally and published to gradelist only after sorting, so the adapter
        // never sees unsorted data.
        final List<GradeData> list=new ArrayList<>();
        // If any of the three caches is null, list stays empty; the worker thread still runs and
        // the adapter is refreshed with no rows.
        if (DBCache.schoolGradeArray!=null&&DBCache.schoolGradeClassLists!=null&&DBCache.schoolclassData!=null) {
            BaseData baseData = BaseData.getInstance(this);
            IdentityBean identity = baseData.getIdentity();
            // Grades are looked up by the school id of the current identity; null is returned when
            // that school has no cached grades.
            SparseArray<t_grade> schoolGradeArray = DBCache.schoolGradeArray.get(identity.school_id, null);
            if (schoolGradeArray != null) {
                for (int i = 0, size = schoolGradeArray.size(); i < size; i++) {
                    t_grade t_grade = schoolGradeArray.valueAt(i);
                    // Class ids are keyed by grade id. Ids with no cached class record are skipped
                    // just below.
                    List<Integer> list_class_id = DBCache.schoolGradeClassLists.get(t_grade.grade_id, null);
                    if (list_class_id != null) {
                        GradeData data = new GradeData(t_grade);
                        for (int id : list_class_id) {
                            t_class t_class = DBCache.schoolclassData.get(id, null);
                            if (t_class != null) {
                                data.list_class.add(t_class);
                            }
                        }
                        // A grade whose class ids all failed to resolve is left out, so every
                        // shown group has at least one child.
                        if (data.list_class.size() > 0) {
                            list.add(data);
                        }
                    }
                }
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ClassNameSortUtils sortUtils = ClassNameSortUtils.getInstance(LivelyActivity.this);
                // Both sorts are skipped for lists of one item or fewer, and the ordering comes
                // from ClassNameSortUtils rather than plain string order.
                if (list.size() > 1) {
                    Collections.sort(list, new Comparator<GradeData>() {
                        @Override
                        public int compare(GradeData o1, GradeData o2) {
                            return sortUtils.compareGradeName(o1.grade_name,o2.grade_name);
                        }
                    });
                }
                for (GradeData data : list) {
                    if (data.list_class.size() > 1) {
                        Collections.sort(data.list_class, new Comparator<t_class>() {
                            @Override
                            public int compare(t_class o1, t_class o2) {
                                return sortUtils.compareClassName(o1.class_name_single,o2.class_name_single);
                            }
                        });
                    }
                }
                // The adapter may only be told of changes on the UI thread, so the sorted list is
                // posted back before it is published.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gradelist.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    static class GroupViewHolder {
        TextView textView;
        ImageView imageView;
    }

    static class ChildViewHolder {
        TextView textView;
    }

    private class LivelyAdapter extends BaseExpandableListAdapter{

        @Override
        public int getGroupCount() {
            return gradelist.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return gradelist.get(groupPosition).list_class.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return gradelist.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return gradelist.get(groupPosition).list_class.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are positions, so hasStableIds returning true holds only while gradelist keeps
            // its order once filled.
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
            if (null == convertView) {
                convertView = LayoutInflater.from(LivelyActivity.this).inflate(R.layout.item_homeschool_leave_choosestudent, parent, false);
                convertView.setBackgroundColor(Color.WHITE);
                holder = new GroupViewHolder();
                holder.textView = convertView.findViewById(R.id.every_item);
                // Group rows show the lively_go arrow, which child rows hide in getChildView.
                holder.imageView =  convertView.findViewById(R.id.lively_go);
                holder.imageView.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            // The arrow turns 90 degrees while the group is expanded and goes back to 0 when it is
            // collapsed. Both cases are set each time because recycled views keep their old
            // rotation.
            if (isExpanded){
                holder.imageView.setRotation(90);
            }else{
                holder.imageView.setRotation(0);
            }
            holder.textView.setText(gradelist.get(groupPosition).grade_name);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (null == convertView) {
                convertView = LayoutInflater.from(LivelyActivity.this).inflate(R.layout.item_homeschool_leave_choosestudent_2, parent, false);
                holder = new ChildViewHolder();

                holder.textView = convertView.findViewById(R.id.every_item);
                // Child rows do not keep this view in the holder because it is hidden once at
                // inflation and never changed again.
                convertView.findViewById(R.id.lively_go).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            t_class t_class=gradelist.get(groupPosition).list_class.get(childPosition);
            // The remark is appended after a space only when it is present: for example, class
            // name "Class 2" with remark "Science" shows "Class 2 Science".
            if (TextUtils.isEmpty(t_class.class_remark)) {
                holder.textView.setText(t_class.class_name_single);
            } else {
                holder.textView.setText(String.format("%s %s", t_class.class_name_single,t_class.class_remark));
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
