/*
 * Lets the user pick classes of the current school, grouped by grade, and hands the chosen class
 * ids and a joined name text back to the caller. onCreate reads an optional set of preselected
 * ids, initData builds one bean per grade from the cached school data, and a background thread
 * sorts grades and classes before the main thread publishes them into selectGradeBeans. Selection
 * lives only in each bean's selectClassIds set: the click handlers edit it, refresh the adapter,
 * then refresh the select-all indicator through checkAll. onClickRight walks the beans in display
 * order to build the result.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_grade;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ClassNameSortUtils;
import garneRio.EduYunClient.util.MyTextUtils;

public class PublishSelectClassActivity extends BaseTitleActivity {
    private ImageView allImage;
    private TextView allText;
    private SelectExListAdapter mAdapter;
    private final List<SelectGradeBean> selectGradeBeans = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_select_class);
        // The extra must be a HashSet<Integer> or absent; any other serializable type fails this
        // cast. A null set simply means nothing starts selected, which initData checks before
        // every lookup.
        HashSet<Integer> ids = (HashSet<Integer>) getIntent().getSerializableExtra("IntentData");
        initData(ids);
        // initView runs even when initData has shown the empty dialog and returned early. The
        // adapter it creates is needed by the runnable initData posts, which runs only after
        // onCreate returns because both run on the main thread.
        initView();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_select_class);
        setTitleRight(R.string.str_complete);
    }

    /**
     * Grades with no cached class list, or whose class ids all fail to resolve, are dropped.
     * Preselected ids that match no resolved class are ignored.
     */
    private void initData(HashSet<Integer> ids) {
        int school_id = BaseData.getInstance(this).getIdentity().school_id;
        // Built locally and only copied into selectGradeBeans on the main thread after sorting, so
        // the adapter never sees a half-sorted list.
        List<SelectGradeBean> infolist = new ArrayList<>();
        if (DBCache.schoolGradeArray != null) {
            SparseArray<t_grade> grades = DBCache.schoolGradeArray.get(school_id);
            if (grades != null) {
                for (int i = 0; i < grades.size(); i++) {
                    SelectGradeBean sgb = new SelectGradeBean();
                    t_grade tg = grades.valueAt(i);
                    sgb.mGrade = tg;
                    List<Integer> classIds = DBCache.schoolGradeClassLists.get(tg.grade_id);
                    if (classIds != null) {
                        for (int j = 0; j < classIds.size(); j++) {
                            t_class c = DBCacheImpl.getSchoolClass(classIds.get(j));
                            if (c != null) {
                                sgb.mClassList.add(c);
                                if (ids != null && ids.contains(c.class_id)) {
                                    sgb.selectClassIds.add(c.class_id);
                                }
                            }
                        }
                        // Keeping only grades with at least one class guarantees every group row
                        // has children to show.
                        if (sgb.mClassList.size() > 0) {
                            infolist.add(sgb);
                        }
                    }
                }
            }
        }

        // With nothing to choose, the dialog closes the screen when dismissed, and returning here
        // means no sorting thread starts and selectGradeBeans stays empty.
        if (infolist.size() == 0) {
            CommonDialog.Build(this)
                    .setMessage(getString(R.string.tips_no_classed_select))
                    .setDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .showclose();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sorting uses the name comparators of ClassNameSortUtils and runs off the main
                // thread; grades are ordered by grade_name, then each grade's classes by
                // class_name_single.
                final ClassNameSortUtils sortUtils = ClassNameSortUtils.getInstance(PublishSelectClassActivity.this);
                if (infolist.size() > 1) {
                    Collections.sort(infolist, new Comparator<SelectGradeBean>() {
                        @Override
                        public int compare(SelectGradeBean o1, SelectGradeBean o2) {
                            return sortUtils.compareGradeName(o1.mGrade.grade_name, o2.mGrade.grade_name);
                        }
                    });
                }

                for (SelectGradeBean gb : infolist) {
                    List<t_class> classList = gb.mClassList;
                    if (classList.size() > 1) {
                        Collections.sort(classList, new Comparator<t_class>() {
                            @Override
                            public int compare(t_class o1, t_class o2) {
                                return sortUtils.compareClassName(o1.class_name_single, o2.class_name_single);
                            }
                        });
                    }
                }

                // Results go back to the main looper because the adapter and the select-all views
                // may only be touched on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        selectGradeBeans.addAll(infolist);
                        mAdapter.notifyDataSetChanged();
                        // The first checkAll in initView ran on an empty list, so the indicator
                        // must be recomputed once real data and any preselection are in place.
                        checkAll();
                    }
                });
            }
        }).start();
    }

    private void initView() {
        allImage = (ImageView) findViewById(R.id.publish_select_class_all_image);
        allText = (TextView) findViewById(R.id.publish_select_class_all_text);
        findViewById(R.id.publish_select_class_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAll();
            }
        });

        ExpandableListView lv = (ExpandableListView) findViewById(R.id.edu_noticeChoseClass_List);
        lv.setGroupIndicator(null);
        lv.setAdapter(mAdapter = new SelectExListAdapter());
        lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                clickClass(groupPosition, childPosition);
                // Returning false leaves the list's own child-click handling in place after the
                // selection toggle.
                return false;
            }
        });
        lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Group taps keep their default expand and collapse behaviour; selecting a whole
                // grade is done only through the group checkbox, which calls clickGroup.
                return false;
            }
        });
        // At this point selectGradeBeans is still empty, so isAllSelect is false and the indicator
        // starts in the unselected state.
        checkAll();
    }

    /**
     * Any selection in the grade, even a partial one, clears it; only an empty grade gets fully
     * selected. For a grade with three classes and one chosen, a tap leaves zero chosen and the
     * next tap selects all three.
     */
    private void clickGroup(int groupPosition) {
        SelectGradeBean gb = selectGradeBeans.get(groupPosition);
        if (gb.isSelect()) {
            gb.selectClassIds.clear();
        } else {
            for (t_class tc : gb.mClassList) {
                gb.selectClassIds.add(tc.class_id);
            }
        }
        mAdapter.notifyDataSetChanged();
        checkAll();
    }

    private void clickClass(int groupPosition, int childPosition) {
        SelectGradeBean gb = selectGradeBeans.get(groupPosition);
        t_class tc = gb.mClassList.get(childPosition);
        if (gb.selectClassIds.contains(tc.class_id)) {
            gb.selectClassIds.remove(tc.class_id);
        } else {
            gb.selectClassIds.add(tc.class_id);
        }
        mAdapter.notifyDataSetChanged();
        checkAll();
    }

    /**
     * If every grade is already full, everything is cleared; otherwise each grade is filled, and
     * because the set ignores duplicates, partially selected grades simply become complete.
     * Nothing happens while the list is empty.
     */
    private void clickAll() {
        boolean checkAll = isAllSelect();

        if (selectGradeBeans.size() > 0) {
            for (SelectGradeBean gb : selectGradeBeans) {
                if (checkAll) {
                    gb.selectClassIds.clear();
                } else {
                    for (t_class tc : gb.mClassList) {
                        gb.selectClassIds.add(tc.class_id);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
            checkAll();
        }
    }

    /**
     * Returns false for an empty list and true only when each grade reports all its classes
     * selected.
     */
    private boolean isAllSelect() {
        boolean checkAll = false;
        if (selectGradeBeans.size() > 0) {
            checkAll = true;
            for (SelectGradeBean gb : selectGradeBeans) {
                if (!gb.isAllSelect()) {
                    checkAll = false;
                    break;
                }
            }
        }
        return checkAll;
    }

    private void checkAll() {
        MyTextUtils.updateSelectAllState(isAllSelect(), allText, allImage);
    }

    @Override
    public void onClickRight() {
        Intent intent = new Intent();
        HashSet<Integer> ids = new HashSet<>();
        StringBuilder sb = new StringBuilder();
        for (SelectGradeBean gb : selectGradeBeans) {
            for (t_class tc : gb.mClassList) {
                if (gb.selectClassIds.contains(tc.class_id)) {
                    ids.add(tc.class_id);
                    sb.append(tc.class_name);
                    if (!TextUtils.isEmpty(tc.class_remark)) {
                        sb.append(" ");
                        sb.append(tc.class_remark);
                    }
                    sb.append(',');
                }
            }
        }
        // Because a comma follows every chosen class, the builder is non-empty exactly when at
        // least one class was chosen.
        if (!TextUtils.isEmpty(sb)) {
            sb.deleteCharAt(sb.length() - 1);
            intent.putExtra("IntentData", ids);
            intent.putExtra("name", sb.toString());
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private class GradeHolder {
        private ImageView groupCheck;
        private TextView GradeName;
        private TextView number;
    }

    private class ClassHolder {
        private ImageView itemCheck;
        private TextView className;
    }

    /**
     * Reads selectGradeBeans directly and uses positions as ids, which is why hasStableIds returns
     * false.
     */
    public class SelectExListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return selectGradeBeans.size();
        }

        @Override
        public int getChildrenCount(int i) {
            return selectGradeBeans.get(i).mClassList.size();
        }

        @Override
        public t_grade getGroup(int i) {
            return selectGradeBeans.get(i).mGrade;
        }

        @Override
        public t_class getChild(int i, int i1) {
            return selectGradeBeans.get(i).mClassList.get(i1);
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int i, int i1) {
            return i1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GradeHolder holder;
            if (convertView == null) {
                holder = new GradeHolder();
                convertView = LayoutInflater.from(PublishSelectClassActivity.this).inflate(R.layout.choseclass_list_adapter_group_layout, parent, false);
                holder.GradeName = (TextView) convertView.findViewById(R.id.eduNotice_choseClass_list_groupText);
                holder.groupCheck = (ImageView) convertView.findViewById(R.id.eduNotice_choseClass_list_groupCheckbox);
                // The listener is attached once per inflated row; it reads the group position from
                // the checkbox tag, which is rewritten on every bind below, so a recycled row
                // always acts on the group it currently shows.
                holder.groupCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Integer groupPosition = (Integer) v.getTag();
                        if (groupPosition != null) {
                            clickGroup(groupPosition);
                        }
                    }
                });
                holder.number = (TextView) convertView.findViewById(R.id.data_num);
                convertView.setTag(holder);
            } else {
                holder = (GradeHolder) convertView.getTag();
            }
            SelectGradeBean gradeBean = selectGradeBeans.get(groupPosition);

            holder.groupCheck.setTag(groupPosition);

            holder.GradeName.setText(gradeBean.mGrade.grade_name);
            // The checkbox is on when any class in the grade is selected. The count text appears
            // only for a partial selection, for example two of five classes passes 2 and 5 to
            // getSelectSizeText; a full or empty grade shows no text.
            if (gradeBean.isSelect()) {
                holder.groupCheck.setSelected(true);
                if (gradeBean.isAllSelect()) {
                    holder.number.setText("");
                } else {
                    holder.number.setText(MyTextUtils.getSelectSizeText(gradeBean.selectClassIds.size(), gradeBean.mClassList.size()));
                }
            } else {
                holder.groupCheck.setSelected(false);
                holder.number.setText("");
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ClassHolder holder;
            if (convertView == null) {
                holder = new ClassHolder();
                convertView = LayoutInflater.from(PublishSelectClassActivity.this).inflate(R.layout.choseclass_list_adapter_item_layout, parent, false);
                holder.className = (TextView) convertView.findViewById(R.id.eduNotice_choseClass_list_itemText);
                holder.itemCheck = (ImageView) convertView.findViewById(R.id.eduNotice_choseClass_list_itemCheckbox);
                convertView.setTag(holder);
            } else {
                holder = (ClassHolder) convertView.getTag();
            }

            SelectGradeBean gradeBean = selectGradeBeans.get(groupPosition);
            t_class classInfo = gradeBean.mClassList.get(childPosition);
            String single_name = classInfo.class_name_single;
            if (TextUtils.isEmpty(classInfo.class_remark)) {
                holder.className.setText(single_name);
            } else {
                // Rows show the short class name with the remark appended, while onClickRight
                // reports the full class_name.
                holder.className.setText(String.format("%s %s", single_name, classInfo.class_remark));
            }
            boolean isSelect = gradeBean.selectClassIds.contains(classInfo.class_id);
            holder.itemCheck.setSelected(isSelect);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }
    }

    /**
     * Holds one grade, its resolved classes and the ids chosen among them. isAllSelect compares
     * sizes only, so it relies on selectClassIds holding ids taken from mClassList and on those
     * class ids being distinct; every add in this class's callers takes ids from mClassList.
     */
    private static class SelectGradeBean {
        private t_grade mGrade;
        private final ArrayList<t_class> mClassList = new ArrayList<>();
        private final Set<Integer> selectClassIds = new HashSet<>();

        private boolean isSelect() {
            return selectClassIds.size() > 0;
        }

        private boolean isAllSelect() {
            return isSelect() && mClassList.size() == selectClassIds.size();
        }
    }
}
