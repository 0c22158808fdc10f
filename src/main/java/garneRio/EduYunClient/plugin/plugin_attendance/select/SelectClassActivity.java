/*
 * Lets the user pick classes of their school, grouped by grade, and returns the chosen class
 * records to the caller. Class ids passed in under "IntentData" seed the selection, and initDate
 * builds per-grade class lists from DBCache. It sorts them by name off the main thread and then
 * shows the grades as collapsed rows. The RecyclerView shows a select-all row at position 0
 * followed by itemDatas, a flat list in which an expanded grade's classes sit right after it, so
 * adapter position p maps to itemDatas index p-1. classSet holds the selected class ids and
 * gradeSet the grades whose classes are all selected; the click handlers keep both in step and
 * refresh the affected rows with a boolean payload.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.select;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_attendance.BannerSelectActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_grade;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ClassNameSortUtils;

public class SelectClassActivity extends BannerSelectActivity {
    /**
     * Rows after the select-all header: t_grade objects, plus the t_class objects of each expanded
     * grade placed directly after their grade; index i is shown at adapter position i+1.
     */
    private final List<Object> itemDatas = new ArrayList<>();
    private final List<t_grade> grades = new ArrayList<>(); //年级数据
    private final SparseArray<List<t_class>> classArray = new SparseArray<>();//班级数据

    /**
     * Ids of grades whose classes are all in classSet; this drives the grade rows' checkmarks and
     * is kept in step by selectGrade, clearGrade, clickClass, selectAll and clearAll.
     */
    private final Set<Integer> gradeSet = new HashSet<>();
    /**
     * Selected class ids; this is what onClickRight turns into the result list.
     */
    private final Set<Integer> classSet = new HashSet<>();
    /**
     * Number of class records resolved in initDate; isAll compares the selection size against it.
     */
    private int classSize = 0;

    private LinearLayoutManager mLayoutManager;
    private ClassAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seeds the selection before initDate runs, because initDate trims it and derives gradeSet
        // from it.
        List<Integer> arrayExtra = getIntent().getIntegerArrayListExtra("IntentData");
        if (arrayExtra != null && arrayExtra.size() > 0)
            classSet.addAll(arrayExtra);

        // The layout must exist first: the main-thread runnable posted by initDate uses mAdapter
        // and mLayoutManager.
        initLayout();
        initDate();
    }

    private void initDate() {
        itemDatas.clear();
        grades.clear();
        classArray.clear();
        gradeSet.clear();
        classSize = 0;
        // Collects every class id that resolved to a t_class, so the passed-in selection can be
        // trimmed to those below.
        Set<Integer> remove = new HashSet<>();
        // The do-while(false) lets each missing cache or missing school entry break straight to
        // the trimming and sorting steps, leaving the lists empty.
        do {
            if (DBCache.schoolGradeArray == null || DBCache.schoolGradeClassLists == null
                    || DBCache.schoolclassData == null)
                break;
            IdentityBean identityBean = BaseData.getInstance(this).getIdentity();
            SparseArray<t_grade> gradeArray = DBCache.schoolGradeArray.get(identityBean.school_id, null);
            if (gradeArray == null)
                break;
            int gradeSize = gradeArray.size();
            for (int i = 0; i < gradeSize; i++) {
                t_grade grade = gradeArray.valueAt(i);
                List<Integer> classLists = DBCache.schoolGradeClassLists.get(grade.grade_id, null);
                // A grade whose class-id list is absent or empty is not added to grades at all; a
                // grade whose ids exist but none resolve is still added, with no entry in
                // classArray.
                if (classLists == null || classLists.size() <= 0) continue;
                for (Integer classId : classLists) {
                    t_class t_class = DBCache.schoolclassData.get(classId, null);
                    if (t_class == null) continue;
                    List<t_class> list = classArray.get(grade.grade_id, null);
                    if (list == null) {
                        list = new ArrayList<>();
                        classArray.put(grade.grade_id, list);
                    }
                    list.add(t_class);
                    // Counts each resolved entry, so classSize is the total number of class rows
                    // across all grades.
                    classSize++;
                    remove.add(t_class.class_id);
                }
                grades.add(grade);
            }
        } while (false);
        // Keeps only passed-in ids of classes that resolved, so isAll compares like with like.
        classSet.retainAll(remove);
        // A grade starts checked only if it has at least one class and all of them were passed in
        // (see isGradeAll).
        for (t_grade grade : grades) {
            if (isGradeAll(grade.grade_id))
                gradeSet.add(grade.grade_id);
        }
        // Sorting by name runs on a worker thread on copies, and the results are swapped in on the
        // main thread; the list stays empty until then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ClassNameSortUtils sortUtils = ClassNameSortUtils.getInstance(SelectClassActivity.this);
                final List<t_grade> sortedGrades = new ArrayList<>(grades);
                if (sortedGrades.size() > 1)
                    Collections.sort(sortedGrades, new Comparator<t_grade>() {
                        @Override
                        public int compare(t_grade o1, t_grade o2) {
                            return sortUtils.compareGradeName(o1.grade_name, o2.grade_name);
                        }
                    });
                int size = classArray.size();
                final List<List<t_class>> sortedLists = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    // Copies each grade's list in classArray's own index order, so the sorted list
                    // i can later be written back with setValueAt(i) under the same grade key.
                    List<t_class> list = new ArrayList<>(classArray.valueAt(i));
                    if (list.size() > 1)
                        Collections.sort(list, new Comparator<t_class>() {
                            @Override
                            public int compare(t_class o1, t_class o2) {
                                return sortUtils.compareClassName(o1.class_name_single, o2.class_name_single);
                            }
                        });
                    sortedLists.add(list);
                }
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        grades.clear();
                        grades.addAll(sortedGrades);
                        for (int i = 0; i < sortedLists.size(); i++)
                            classArray.setValueAt(i, sortedLists.get(i));
                        // Grades are shown collapsed; with 3 grades they fill adapter positions 1
                        // to 3 after the header row at 0, so the insert starts at 1.
                        itemDatas.addAll(grades);
                        if (grades.size() > 0) {
                            mAdapter.notifyItemRangeInserted(1, grades.size());
                            mLayoutManager.scrollToPositionWithOffset(0, 0);
                        }
                    }
                });
            }
        }).start();
    }

    private void initLayout() {
        mLayoutManager = new LinearLayoutManager(this);
        mRecycler.setLayoutManager(mLayoutManager);
        RecyclerView.RecycledViewPool pool = mRecycler.getRecycledViewPool();
        // View type 0 is the single select-all header, so one cached view is enough; types 1
        // (grade) and 2 (class) may have many rows.
        pool.setMaxRecycledViews(0, 1);//设置最大缓存数量
        pool.setMaxRecycledViews(1, 15);//设置最大缓存数量
        pool.setMaxRecycledViews(2, 15);//设置最大缓存数量
        mRecycler.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new ClassAdapter();
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_select_class);
        setTitleRight(R.string.str_complete);
    }

    @Override
    public void onClickRight() {
        Intent intent = new Intent();
        // With nothing selected the result intent carries no "IntentData" extra, but RESULT_OK is
        // still returned.
        if (classSet.size() > 0) {
            List<t_class> selectList = new ArrayList<>();
            int size = classArray.size();
            // Walks classArray in key order and each grade's name-sorted list, so the result
            // follows that order rather than the order of selection.
            for (int i = 0; i < size; i++) {
                List<t_class> list = classArray.valueAt(i);
                if (list != null) {
                    for (t_class item : list) {
                        if (classSet.contains(item.class_id))
                            selectList.add(item);
                    }
                }
            }
            intent.putParcelableArrayListExtra("IntentData", (ArrayList<? extends Parcelable>) selectList);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Maps view type 0 to the select-all header, 1 to grade rows and 2 to class rows, reading row
     * data from itemDatas at position-1.
     */
    private class ClassAdapter extends RecyclerView.Adapter<SelectItem> {

        @Override
        public SelectItem onCreateViewHolder(ViewGroup parent, int viewType) {
            SelectItem selectItem;
            switch (viewType) {
                case 0:
                    selectItem = new SelectItem(0, LayoutInflater.from(SelectClassActivity.this).inflate(R.layout.view_attendance_admin_select_all, parent, false));
                    selectItem.setOnClickItemListener(new SelectItem.SimpleClickItemListener() {
                        @Override
                        public void onClickItem(SelectItem item, Object tag) {
                            // The header toggles between selecting every class and clearing
                            // everything, depending on whether all are currently selected.
                            if (isAll())
                                clearAll();
                            else
                                selectAll();
                        }
                    });
                    break;
                case 1:
                    selectItem = new SelectItem(1, LayoutInflater.from(SelectClassActivity.this).inflate(R.layout.view_attendance_admin_select_primary_item, parent, false));
                    selectItem.setOnClickItemListener(new SelectItem.onClickItemListener() {
                        @Override
                        public void onClickItem(SelectItem item, Object tag) {
                            // A tag that is not a t_grade gives 0, which selectGrade and
                            // clearGrade ignore.
                            int tag1 = getGradeId(tag);
                            if(isGradeAll(tag1)){
                                clearGrade(tag1,item.getLayoutPosition());
                            }else{
                                selectGrade(tag1,item.getLayoutPosition());
                            }
                        }

                        @Override
                        public void onClickOpen(SelectItem item, Object tag) {
                            int position = item.getLayoutPosition();
                            // Expansion is not stored anywhere; a grade counts as open when the
                            // row after it is a class.
                            if (isOpen(position)) {
                                closeGrade(((t_grade) tag).grade_id, position);
                            } else {
                                if (!openGrade(((t_grade) tag).grade_id, position))
                                    showMessage(R.string.tips_grade_no_class);
                            }
                        }
                    });
                    break;
                default:
                case 2:
                    selectItem = new SelectItem(2, LayoutInflater.from(SelectClassActivity.this).inflate(R.layout.view_attendance_admin_select_class_secondary_item, parent, false));
                    selectItem.setOnClickItemListener(new SelectItem.SimpleClickItemListener() {
                        @Override
                        public void onClickItem(SelectItem item, Object tag) {
                            int classId = getClassId(tag);
                            int gradeId = getClassGradeId(tag);
                            clickClass(classId,gradeId,item.getLayoutPosition());
                        }
                    });
                    break;
            }
            return selectItem;
        }

        @Override
        public void onBindViewHolder(SelectItem holder, int position, List<Object> payloads) {
            // A payload is always the new selected state as a Boolean, so only the checkmark is
            // redrawn and the row's data and dividers are left alone.
            if (payloads.isEmpty())
                onBindViewHolder(holder, position);
            else
                holder.updateSelected((boolean) payloads.get(0));
        }

        @Override
        public void onBindViewHolder(SelectItem holder, int position) {
            switch (holder.type) {
                case 0:
                    holder.updateSelected(isAll());
                    break;
                case 1: {
                    Object itemData = itemDatas.get(position - 1);
                    holder.updateSelected(gradeSet.contains(getGradeId(itemData)));
                    holder.setData(itemData);

                    boolean isOpen = isOpen(position);
                    holder.updateArrow(isOpen);
                    holder.setDivider(isOpen);
                    // The first grade row, directly under the header, is drawn without the padded
                    // divider.
                    holder.setPaddingDivider(position != 1);
                    break;
                }
                case 2: {
                    Object itemData = itemDatas.get(position - 1);
                    holder.updateSelected(classSet.contains(getClassId(itemData)));
                    holder.setData(itemData);
                    // A class row draws a divider only when it is not the last row and the next
                    // row is another class of the same expanded group.
                    holder.setDivider(position != getItemCount() - 1 && isNextClass(position));
                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the select-all header at position 0.
            return itemDatas.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return 0;
            else {
                if (itemDatas.get(position - 1) instanceof t_grade)
                    return 1;
                return 2;
            }
        }
    }


    //是否下一个是班级
    private boolean isNextClass(int position) {
        // itemDatas.get(position) is the item shown at adapter position+1, so this asks whether
        // the row below the given adapter position is a class.
        return position < itemDatas.size() && itemDatas.get(position) instanceof t_class;
    }

    //是否是年级
    private boolean isGrade(int position) {
        // Takes an adapter position, hence the position-1 index and the bound checks that keep the
        // header and out-of-range positions false.
        return position > 0 && position <= itemDatas.size() && itemDatas.get(position - 1) instanceof t_grade;
    }

    //是否展开，即有班级数据
    private boolean isOpen(int position) {
        return isGrade(position) && isNextClass(position);
    }

    //展开年级
    private boolean openGrade(int gradeId, int position) {
        // Returns false for a grade with no resolved classes so the caller can show a hint instead
        // of expanding.
        List<t_class> list = classArray.get(gradeId, null);
        if (list == null || list.size() <= 0) return false;
        // Read before inserting: if the grade was the last row, the new class rows would appear
        // below the visible area, so the list is scrolled to put the grade at the top.
        boolean isLast = position == mAdapter.getItemCount() - 1;
        // Inserting at index position puts the classes right after the grade (index position-1);
        // e.g. a grade at adapter row 3 sits at index 2, and its classes take indexes 3 onward,
        // shown at rows 4 onward.
        itemDatas.addAll(position, list);
        mAdapter.notifyItemRangeInserted(position + 1, list.size());
        // Rebinds the grade row so its arrow and divider reflect the expanded state.
        mAdapter.notifyItemChanged(position);
        if (isLast)
            mLayoutManager.scrollToPositionWithOffset(position, 0);
        return true;
    }

    //收起年级
    private void closeGrade(int gradeId, int position) {
        List<t_class> list = classArray.get(gradeId, null);
        if (list != null && list.size() > 0) {
            // Removes the grade's class objects wherever they sit; the removal notice assumes they
            // formed the block right after the grade row.
            itemDatas.removeAll(list);
            mAdapter.notifyItemRangeRemoved(position + 1, list.size());
            mAdapter.notifyItemChanged(position);
        }
    }

    //是否全选
    private boolean isAll() {
        // classSize of 0 means there is nothing to select, so the header stays unchecked even
        // though both sizes are 0.
        return classSize > 0 && classSet.size() == classSize;
    }

    //检查是否全选 更新全选按钮
    private void checkAll() {
        // Sends the current state as a payload so only the header's checkmark is redrawn.
        mAdapter.notifyItemChanged(0, isAll());
    }

    //选择全部
    private void selectAll() {
        // Marks every loaded grade, including one without resolved classes.
        for (t_grade item : grades)
            gradeSet.add(item.grade_id);
        int size = classArray.size();
        for (int i = 0; i < size; i++) {
            List<t_class> list = classArray.valueAt(i);
            if (list != null && list.size() > 0) {
                for (t_class item : list)
                    classSet.add(item.class_id);
            }
        }
        // Every row gets the same payload; with any classes loaded it is true, so all checkmarks
        // turn on.
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), isAll());
    }

    //清空所有
    private void clearAll() {
        gradeSet.clear();
        classSet.clear();
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), false);
    }

    //是否某个年级全选
    private boolean isGradeAll(int gradeId) {
        // Tags that are not grades map to 0 through getGradeId and are never treated as fully
        // selected.
        if(gradeId<=0)
            return false;
        List<t_class> list = classArray.get(gradeId, null);
        if (list != null && list.size() > 0) {
            for (t_class item : list) {
                if (!classSet.contains(item.class_id))
                    return false;
            }
            return true;
        }
        // A grade without classes is never fully selected, so it can never get a checkmark from
        // class clicks.
        return false;
    }

    //选中年级
    private void selectGrade(int gradeId,int position){
        // 0 comes from a tag that was not a t_grade.
        if(gradeId == 0){
            return;
        }
        List<t_class> classes = classArray.get(gradeId, null);
        // Grades without classes are left unchanged and unchecked.
        if (classes != null && classes.size() > 0) {
            for (t_class entry : classes) {
                classSet.add(entry.class_id);
            }
            gradeSet.add(gradeId);

            //检查展开
            if (isOpen(position))
                mAdapter.notifyItemRangeChanged(position, classes.size() + 1, true);
            else
                mAdapter.notifyItemChanged(position , true);

            // Selecting a grade can complete the whole selection, so the header is rechecked.
            checkAll();
        }
    }

    //取消年级
    private void clearGrade(int gradeId,int position){
        if(gradeId == 0){
            return;
        }
        List<t_class> classes = classArray.get(gradeId, null);
        if (classes != null && classes.size() > 0) {
            for (t_class entry : classes) {
                classSet.remove(entry.class_id);
            }
            gradeSet.remove(gradeId);

            //检查展开
            if (isOpen(position))
                mAdapter.notifyItemRangeChanged(position, classes.size() + 1, false);
            else
                mAdapter.notifyItemChanged(position , false);

            checkAll();
        }
    }

    //选中或取消班级
    private void clickClass(int classId,int gradeId,int position){
        // Toggles the class: a selected id is removed, an unselected one is added, and select
        // holds the new state.
        boolean contains = classSet.contains(classId);
        if(contains)
            classSet.remove(classId);
        else
            classSet.add(classId);
        boolean select = !contains;
        //检查班级年级状态
        boolean isGradeAll = isGradeAll(gradeId);
        boolean isGradeChange = false;
        if (isGradeAll) {
            if (!gradeSet.contains(gradeId)) {
                gradeSet.add(gradeId);
                isGradeChange = true;
            }
        } else {
            if (gradeSet.contains(gradeId)) {
                gradeSet.remove(gradeId);
                isGradeChange = true;
            }
        }
        //检查全选状态
        mAdapter.notifyItemChanged(position, select);
        checkAll();

        //通知上级更新
        if(isGradeChange){
            int gradePosition = getGradePosition(position);
            // The grade row is refreshed only if found above the class row; -1 and the header row
            // are skipped.
            if(gradePosition>0 && gradePosition<position)
                mAdapter.notifyItemChanged(gradePosition,isGradeAll);
        }
    }

    /**
     * Walks upward from the row above a class to the nearest grade row. E.g. a class at row 5
     * under a grade at row 3: row 4 holds a class, row 3 holds a grade, so 3 is returned; -1 means
     * no grade was found before the header.
     */
    private int getGradePosition(int classPosition){
        int position = classPosition-1;
        do {
            if(itemDatas.get(position-1) instanceof t_grade)
                return position;
            position --;
        }while (position>0);
        return -1;
    }

    /**
     * Returns 0 for anything but a t_grade, which the grade handlers treat as no grade.
     */
    private static int getGradeId(Object tag) {
        if (tag instanceof t_grade)
            return ((t_grade) tag).grade_id;
        return 0;
    }

    private static int getClassId(Object tag) {
        if (tag instanceof t_class)
            return ((t_class) tag).class_id;
        return 0;
    }

    /**
     * Reads the grade a class belongs to, so clickClass can update that grade's state.
     */
    private static int getClassGradeId(Object tag) {
        if (tag instanceof t_class)
            return ((t_class) tag).grade_id;
        return 0;
    }

}
