/*
 * Shows a school's parent contacts as one expandable block per grade, each listing its classes,
 * and keeps the school, grade and class check boxes in step with the shared selection held by
 * ContactsSelectedUtils. Grade and class structure comes from static maps in DBCache, and class
 * members come from DBCacheImpl. Ticking the school box or a grade adds or removes every member
 * except the current user, then updateSelectCheck recomputes every box from the selection and
 * notifies the parent activity. setData and setParentActivity must both run before the view is
 * created, because onCreateView reads school_info and the selection checks use mParentActivity.
 * Tapping a class opens SchoolParentsDetailActivity for it.
 */
package garneRio.EduYunClient.plugin.plugin_contact.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_contact.intentData.ActivityParentsDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolContactsDetailActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolParentsDetailActivity;
import garneRio.EduYunClient.plugin.plugin_contact.view.ExpandableView;
import garneRio.EduYunClient.plugin.plugin_contact.view.ExpandedListItemView;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_grade;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_memberParent;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_school;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.util.MyTextUtils;

public class SchoolParentsFragment extends Fragment {

    /**
     * The school whose grades are shown; set by setData and read by every method below.
     */
    t_school school_info;

    private SchoolContactsDetailActivity mParentActivity;
    /**
     * Maps grade id to its block; adding the same grade twice replaces the map entry, but both
     * blocks stay in the layout.
     */
    private HashMap<Integer, ExpandableView> mGradeViewMap = new HashMap<>();
    private CheckBox mAllCheck;
    private LinearLayout mContentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_school_parents, container, false);
        mAllCheck = root.findViewById(R.id.all_check);
        mAllCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box takes its own clicked state at once; then the whole school is selected
                // or cleared, and updateSelectCheck redraws all the boxes.
                MyTextUtils.updateSelectAllState(mAllCheck.isChecked(), mAllCheck, null, false);
                setAllChecked(mAllCheck.isChecked());
                updateSelectCheck();
            }
        });
        mContentLayout = root.findViewById(R.id.class_contact_content);
        // A school with no cached grades gets no blocks, so the content area stays empty.
        if (DBCache.schoolGradeArray != null
                && DBCache.schoolGradeArray.get(school_info.school_id) != null
                && DBCache.schoolGradeArray.get(school_info.school_id).size() > 0) {
            initItemView();
        }
        return root;
    }

    public void setData(t_school info) {
        school_info = info;
    }

    private void initItemView() {
        // SparseArray keeps its keys sorted, so valueAt walks the grades in ascending grade id
        // order.
        for (int i = 0; i < DBCache.schoolGradeArray.get(school_info.school_id).size(); i++) {
            //年级
            addGroupChildrenView(DBCache.schoolGradeArray.get(school_info.school_id).valueAt(i));
        }
    }

    //添加以年级为单位的展开式view
    public void addGroupChildrenView(t_grade gradeData) {
        ExpandableView expandableView = new ExpandableView(getContext());
        // Class rows are added before fillData and before the block is placed in the layout.
        addContentView(expandableView, gradeData);
        expandableView.fillData(gradeData, true, this);
        mContentLayout.addView(expandableView);
        mGradeViewMap.put(gradeData.grade_id, expandableView);
    }

    private void addContentView(ExpandableView expandableView, t_grade gradeData) {
        List<Integer> classList = null;
        if (DBCache.schoolGradeClassLists != null)
            classList = DBCache.schoolGradeClassLists.get(gradeData.grade_id);
        // A grade with no class list still gets its block, but without rows.
        if (classList == null || classList.size() <= 0)
            return;
        for (int i = 0; i < classList.size(); i++) {
            t_class _class = DBCacheImpl.getSchoolClass(classList.get(i));
            // Class ids that have no cached class are skipped rather than shown empty.
            if (_class == null)
                continue;
            ExpandedListItemView itemView = new ExpandedListItemView(getContext());
            itemView.setItem(_class, this);
            expandableView.addContentView(itemView);
        }
    }

    //跳转至班级联系人页面
    public void toParentDetail(t_class classData) {
        // Carries the class id, display name and this school's id to the detail screen.
        ActivityParentsDetailIntentData data = new ActivityParentsDetailIntentData();
        data.class_id = classData.class_id;
        data.class_name = classData.getClassName();
        data.school_id = school_info.school_id;
        SchoolParentsDetailActivity.go(mParentActivity, data);
    }

    /**
     * 以年级为单位选中所有的班级
     */
    public void setGradeChecked(t_grade data, boolean checked) {
        // The selection changes first, and the refresh then reflects it in every box and in the
        // parent.
        setGradeAllChecked(data.grade_id, checked);
        updateSelectCheck();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume picks up selection changes made on the class detail screen.
        updateSelectCheck();
    }

    /**
     * 更新选择数量和状态
     */
    public void updateSelectCheck() {
        // Recomputing the school box means a grade change can tick or clear it without a direct
        // click on it.
        MyTextUtils.updateSelectAllState(isAllChecked(), mAllCheck);
        for (ExpandableView expandableView : mGradeViewMap.values()) {
            expandableView.setCheck(isGradeAllChecked(expandableView.getGradeData().grade_id));
            expandableView.update();
            // Each class row re-reads its own checked state; any other child views in the block
            // are left alone.
            for (int i = 0; i < expandableView.mContentLayout.getChildCount(); i++) {
                View view = expandableView.mContentLayout.getChildAt(i);
                if (view instanceof ExpandedListItemView) {
                    ((ExpandedListItemView) view).checkCheckedStatus();
                }
            }
        }
        // The parent is told last, after every box shows the new selection.
        mParentActivity.updateSelectContacts();
    }

    /**
     * True only if every other member of every class in this school is selected, and it stops at
     * the first unselected one. The current user is skipped and not counted, so classes holding
     * only that user give count 0 and return false.
     */
    public boolean isAllChecked() {
        if (DBCache.schoolClassArray == null) return false;
        // Passing null as the default returns null for a school with no cached classes, which
        // counts as not all checked.
        SparseArray<t_class> classes = DBCache.schoolClassArray.get(school_info.school_id, null);
        if (classes == null) return false;
        int size = classes.size();
        if (size == 0) return false;
        int count = 0;
        // Example: class A holds the current user and two selected parents, and class B holds one
        // unselected parent; count reaches 2 in A, then the B parent fails contains and false is
        // returned.
        for (int i = 0; i < size; i++) {
            int classId = classes.keyAt(i);
            List<t_memberParent> members = DBCacheImpl.getSchoolClassMembers(classId);
            for (t_member m : members) {
                if (BaseData.getInstance(mParentActivity).uid == m.uid)
                    continue;//忽略自己
                count++;
                if (!ContactsSelectedUtils.contains(m.uid, m.getChildUid(), classId))
                    return false;
            }
        }
        return count != 0;
    }

    /**
     * Adds or removes each member of every class in the school, except the current user; it
     * changes only the selection, so callers refresh the boxes afterwards.
     */
    public void setAllChecked(boolean all) {
        if (DBCache.schoolClassArray == null) return;
        SparseArray<t_class> classes = DBCache.schoolClassArray.get(school_info.school_id, null);
        if (classes == null) return;
        int size = classes.size();
        if (size == 0) return;
        for (int i = 0; i < size; i++) {
            int classId = classes.keyAt(i);
            List<t_memberParent> members = DBCacheImpl.getSchoolClassMembers(classId);
            for (t_member m : members) {
                if (BaseData.getInstance(mParentActivity).uid == m.uid)
                    continue;//忽略自己
                long uid = m.uid;
                long childUId = m.getChildUid();
                // Each entry is keyed by parent uid, child uid and class id, so one parent listed
                // in two classes is added or removed once per class.
                if (all)
                    ContactsSelectedUtils.addSelected(uid, childUId, classId, m.getPersonData());
                else
                    ContactsSelectedUtils.removeSelected(uid, childUId, classId);
            }
        }
    }

    /**
     * Same rule as isAllChecked, limited to one grade's classes: false for a grade without
     * classes, or whose classes hold only the current user.
     */
    public boolean isGradeAllChecked(int gradeId) {
        if (DBCache.schoolGradeClassLists == null
                || DBCache.schoolGradeClassLists.get(gradeId) == null
                || DBCache.schoolGradeClassLists.get(gradeId).size() == 0)
            return false;
        int count = 0;
        for (int i = 0; i < DBCache.schoolGradeClassLists.get(gradeId).size(); i++) {
            int classId = DBCache.schoolGradeClassLists.get(gradeId).get(i);
            List<t_memberParent> members = DBCacheImpl.getSchoolClassMembers(classId);
            for (t_member m : members) {
                if (BaseData.getInstance(mParentActivity).uid == m.uid)
                    continue;//忽略自己
                count++;
                if (!ContactsSelectedUtils.contains(m.uid, m.getChildUid(), classId))
                    return false;
            }
        }
        return count != 0;
    }

    public void setGradeAllChecked(int gradeId, boolean all) {
        // The null checks sit in the loop condition, so a grade with no class list makes the loop
        // end at once with no change.
        for (int i = 0; DBCache.schoolGradeClassLists != null
                && DBCache.schoolGradeClassLists.get(gradeId) != null
                && i < DBCache.schoolGradeClassLists.get(gradeId).size(); i++) {
            int classId = DBCache.schoolGradeClassLists.get(gradeId).get(i);
            List<t_memberParent> members = DBCacheImpl.getSchoolClassMembers(classId);
            for (t_member m : members) {
                if (BaseData.getInstance(mParentActivity).uid == m.uid)
                    continue;//忽略自己
                long uid = m.uid;
                long childUId = m.getChildUid();
                if (all)
                    ContactsSelectedUtils.addSelected(uid, childUId, classId, m.getPersonData());
                else
                    ContactsSelectedUtils.removeSelected(uid, childUId, classId);
            }
        }
    }

    /**
     * Needed before any selection check, since the current user's uid is read through this
     * activity.
     */
    public void setParentActivity(SchoolContactsDetailActivity parentActivity) {
        mParentActivity = parentActivity;
    }

}
