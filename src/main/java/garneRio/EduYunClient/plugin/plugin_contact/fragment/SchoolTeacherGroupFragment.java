/*
 * Shows one school's teacher groups as a checkable list and keeps the group and select-all
 * checkboxes in step with the shared contact selection held by ContactsSelectedUtils. Groups come
 * from DBCache.schoolGroupArray under schoolid, and each group's teachers come from
 * DBCache.schoolGroupTeachers under its teacher_group_id. The current user is skipped when
 * selecting and counting. A checkbox click writes the selection first, then recomputes the boxes,
 * redraws the rows and asks the parent activity to refresh its selected contacts.
 * setParentActivity and setTeacherGroup must be called before the view is created, because the
 * layout manager, the adapter and every click use them.
 */
package garneRio.EduYunClient.plugin.plugin_contact.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolTeacherGroupActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolTeacherGroupDetailActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_tgroup;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.util.MyTextUtils;

public class SchoolTeacherGroupFragment extends Fragment {
    private RecyclerView mGroupRecyelerView;
    private LinearLayoutManager mLayoutManager;
    private TeacherGroupAdapter mAdapter;
    private SchoolTeacherGroupActivity mParentActivity;
    private CheckBox mAllCheck;
    /**
     * Key into DBCache.schoolGroupArray. It stays 0 until setTeacherGroup is called, and the
     * adapter reads it on every count and bind.
     */
    int schoolid;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_school_teacher_group, container, false);
        mGroupRecyelerView = (RecyclerView) view.findViewById(R.id.teacherGroupRecyclerView);
        // mParentActivity must already be set through setParentActivity, as it is the layout
        // manager's context here.
        mLayoutManager = new LinearLayoutManager(mParentActivity);
        mGroupRecyelerView.setLayoutManager(mLayoutManager);
        mGroupRecyelerView.setHasFixedSize(true);
        mAdapter = new TeacherGroupAdapter();
        mGroupRecyelerView.setAdapter(mAdapter);
        mAllCheck = (CheckBox) view.findViewById(R.id.all_check);
        mAllCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the selection is changed first so that isAllChecked, the row
                // redraw and the parent's refresh all see the new contents.
                setAllCheck(mAllCheck.isChecked());
                MyTextUtils.updateSelectAllState(isAllChecked(), mAllCheck);
                mAdapter.notifyDataSetChanged();
                mParentActivity.updateSelectContacts();
            }
        });
        // Initial state comes from the shared selection, which may already hold contacts when the
        // view is created.
        mAllCheck.setChecked(isAllChecked());
        return view;
    }

    public void setTeacherGroup(int school_id) {
        schoolid = school_id;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Common refresh after the selection changes: the select-all box first, then every row's
     * counts and checkbox, then the parent's selected contacts.
     */
    private void updateCheckedStatus() {
        MyTextUtils.updateSelectAllState(isAllChecked(), mAllCheck);
        mAdapter.notifyDataSetChanged();
        mParentActivity.updateSelectContacts();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared selection can change outside this fragment, so it is read again on each
        // resume.
        updateCheckedStatus();
    }

    /**
     * Walks every teacher of every group of the school and returns false at the first teacher,
     * other than the current user, who is missing from the selection. count makes the result false
     * when nothing was checked: a missing cache, no groups, or groups holding only the current
     * user all give false.
     */
    public boolean isAllChecked() {//判断是否全部选中
        int count = 0;
        if (DBCache.schoolGroupArray != null && DBCache.schoolGroupArray.get(schoolid) != null)
            for (int i = 0; i < DBCache.schoolGroupArray.get(schoolid).size(); i++) {
                t_tgroup item = DBCache.schoolGroupArray.get(schoolid).valueAt(i);
                // The null checks sit in the loop condition, so a group with no cached teachers is
                // simply skipped.
                for (int j = 0; DBCache.schoolGroupTeachers != null && DBCache.schoolGroupTeachers.get(item.teacher_group_id) != null && j < DBCache.schoolGroupTeachers.get(item.teacher_group_id).size(); j++) {
                    PersonData person = DBCache.schoolGroupTeachers.get(item.teacher_group_id).valueAt(j).getPersonData();
                    if (person.uid == BaseData.getInstance(mParentActivity).uid) continue;
                    count++;
                    if (!ContactsSelectedUtils.contains(person.uid)) return false;
                }
            }
        return count != 0;
    }

    /**
     * Adds or removes each teacher of every group of the school, skipping the current user. A
     * teacher listed in two groups is visited once per group, under the same uid.
     */
    public void setAllCheck(boolean isChecked) {
        for (int i = 0; DBCache.schoolGroupArray != null && DBCache.schoolGroupArray.get(schoolid) != null && i < DBCache.schoolGroupArray.get(schoolid).size(); i++) {
            t_tgroup item = DBCache.schoolGroupArray.get(schoolid).valueAt(i);
            for (int j = 0; DBCache.schoolGroupTeachers != null && DBCache.schoolGroupTeachers.get(item.teacher_group_id) != null && j < DBCache.schoolGroupTeachers.get(item.teacher_group_id).size(); j++) {
                PersonData person = DBCache.schoolGroupTeachers.get(item.teacher_group_id).valueAt(j).getPersonData();
                if (person.uid == BaseData.getInstance(mParentActivity).uid) continue;
                if (isChecked) {
                    ContactsSelectedUtils.addSelected(person.uid, person);
                } else {
                    ContactsSelectedUtils.removeSelected(person.uid);
                }
            }
        }
    }

    /**
     * Same rule as isAllChecked for one group. Example: teachers A and B plus the user, with A and
     * B selected, give count 2 and true. With only the user cached, count stays 0 and the result
     * is false.
     */
    public boolean isGroupAllChecked(int teacher_group_id) {//判断是否选中
        int count = 0;
        if (DBCache.schoolGroupTeachers != null && DBCache.schoolGroupTeachers.get(teacher_group_id) != null)
            for (int i = 0; i < DBCache.schoolGroupTeachers.get(teacher_group_id).size(); i++) {
                PersonData person = DBCache.schoolGroupTeachers.get(teacher_group_id).valueAt(i).getPersonData();
                if (person.uid == BaseData.getInstance(mParentActivity).uid) continue;
                if (!ContactsSelectedUtils.contains(person.uid)) return false;
                count++;
            }
        return count != 0;
    }

    /**
     * Counts the cached teachers in the group but the current user, who cannot be picked. For
     * example, 5 cached entries, one of them the user, give "/4)".
     */
    public int getGroupCount(int teacher_group_id) {// 获得人数
        int count = 0;
        if (DBCache.schoolGroupTeachers != null && DBCache.schoolGroupTeachers.get(teacher_group_id) != null) {
            for (int i = 0; i < DBCache.schoolGroupTeachers.get(teacher_group_id).size(); i++) {
                if (DBCache.schoolGroupTeachers.get(teacher_group_id).valueAt(i).getPersonData().uid == BaseData.getInstance(mParentActivity).uid) continue;
                count++;
            }
        }
        return count;
    }

    /**
     * Counts cached members of the group whose uid is in the shared selection; unlike
     * getGroupCount it does not skip the current user. With A, B and C cached and A and C
     * selected, the row shows 2.
     */
    private int getGroupSelectedCount(int teacher_group_id) {// 获得选中人数
        int count = 0;
        if (DBCache.schoolGroupTeachers != null && DBCache.schoolGroupTeachers.get(teacher_group_id) != null) {
            for (int i = 0; i < DBCache.schoolGroupTeachers.get(teacher_group_id).size(); i++) {
                if (ContactsSelectedUtils.contains(DBCache.schoolGroupTeachers.get(teacher_group_id).valueAt(i).getPersonData().uid)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Per-group form of setAllCheck. A missing cache entry leaves the selection unchanged.
     */
    public void setGroupAllCheck(int teacher_group_id, boolean isChecked) {
        for (int i = 0; DBCache.schoolGroupTeachers != null && DBCache.schoolGroupTeachers.get(teacher_group_id) != null && i < DBCache.schoolGroupTeachers.get(teacher_group_id).size(); i++) {
            PersonData person = DBCache.schoolGroupTeachers.get(teacher_group_id).valueAt(i).getPersonData();
            if (person.uid == BaseData.getInstance(mParentActivity).uid) continue;
            if (isChecked) {
                ContactsSelectedUtils.addSelected(person.uid, person);
            } else {
                ContactsSelectedUtils.removeSelected(person.uid);
            }
        }
    }

    public void setParentActivity(SchoolTeacherGroupActivity parentActivity) {
        mParentActivity = parentActivity;
    }

    /**
     * Row for one group. mGroupInfo is set on each bind so a row click opens the group the row now
     * shows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView mGroupText;
        private TextView mGroupSelectedCountText;
        private TextView mGroupCount;
        private CheckBox mCheckBox;
        t_tgroup mGroupInfo;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            mGroupText = (TextView) itemView.findViewById(R.id.group_name);
            mGroupSelectedCountText = (TextView) itemView.findViewById(R.id.group_selected_count);
            mGroupCount = (TextView) itemView.findViewById(R.id.group_count);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.group_checkbox);
        }

        public void setContent(t_tgroup group) {
            mGroupInfo = group;
            // The three text views together read as name(selected/total), for example Math(2/4),
            // because the name ends with "(" and the total is wrapped in "/" and ")".
            mGroupText.setText(group.name + "(");
            mGroupSelectedCountText.setText(getGroupSelectedCount(group.teacher_group_id) + "");
            mGroupCount.setText("/" + getGroupCount(group.teacher_group_id) + ")");

            // The listener is replaced on each bind so it captures this bind's group, not the
            // group the recycled row showed before.
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setGroupAllCheck(group.teacher_group_id, mCheckBox.isChecked());
                    updateCheckedStatus();
                }
            });
            // Set after the listener. setChecked does not fire an OnClickListener, so binding
            // never changes the selection.
            mCheckBox.setChecked(isGroupAllChecked(group.teacher_group_id));
        }

        @Override
        public void onClick(View v) {

            // A group with no cached teachers shows a notice dialog instead of opening the detail
            // screen.
            if (DBCache.schoolGroupTeachers == null || DBCache.schoolGroupTeachers.get(mGroupInfo.teacher_group_id) == null) {
                CommonDialog.Build(mParentActivity).setMessage(getString(R.string.tips_the_teacher_group_no_teacher)).showclose();
                return;
            }

            // Type 1 passes only the school and group. Type 0 also passes the type and the
            // parent's meeting intent bean. Any other type does nothing.
            if (mParentActivity.getType() == 1) {
                SchoolTeacherGroupDetailActivity.go(mParentActivity, mGroupInfo.school_id, mGroupInfo.teacher_group_id);
            } else if (mParentActivity.getType() == 0) {
                SchoolTeacherGroupDetailActivity.go(mParentActivity, mGroupInfo.school_id, mGroupInfo.teacher_group_id, mParentActivity.getType(), mParentActivity.getMeettingIntentBean());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    private class TeacherGroupAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            // Gives 0 rows when the cache or this school's entry is missing, so onBindViewHolder
            // runs only when the entry exists.
            if (DBCache.schoolGroupArray == null) return 0;
            if (DBCache.schoolGroupArray.get(schoolid, null) == null) return 0;
            return DBCache.schoolGroupArray.get(schoolid).size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // position indexes the school's group collection in its stored order through valueAt.
            holder.setContent(DBCache.schoolGroupArray.get(schoolid).valueAt(position));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_school_teacher_group, parent, false);
            return new ViewHolder(relativeLayout);
        }
    }

}
