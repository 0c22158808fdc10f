/*
 * Shows one school's teachers in an alphabetical list with sticky letter headers, a letter side
 * bar for jumping, a check box on each row and a select-all box, plus a button that opens the
 * school's teacher groups. The hosting activity must call setParentActivity before the view is
 * created, and setTeacherData to load a school. setTeacherData merges the school's teachers with
 * every member of that school's groups from the shared DBCache tables, drops repeats by uid, and
 * sorts the result. Check changes come back through onItemChecked, which re-syncs the select-all
 * box and asks the activity to refresh its selected contacts.
 */
package garneRio.EduYunClient.plugin.plugin_contact.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_contact._interface.OnItemChecked;
import garneRio.EduYunClient.plugin.plugin_contact.adapter.SchoolTeacherContactAdapter;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolContactsDetailActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolTeacherGroupActivity;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.DividerDecoration;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.SideBar;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersDecoration;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_school;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_tgroup;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.util.ComparatorUtils;
import garneRio.EduYunClient.util.MyTextUtils;

public class SchoolTeacherFragment extends Fragment implements OnItemChecked {
    private static int maxCount;

    private RecyclerView mTeacherRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private SchoolContactsDetailActivity mParentActivity;
    private SchoolTeacherContactAdapter mAdapter;
    private CheckBox mAllCheck;
    /**
     * Handed to the adapter's constructor in onCreateView and refilled in place by setTeacherData,
     * so it is cleared and re-added rather than replaced.
     */
    private ArrayList<PersonData> mTeacherEntities = new ArrayList<>();
    private t_school mSchoolInfo;
    private SideBar mSideBar;
    private TextView mUserDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_school_teacher, container, false);
        mSideBar = view.findViewById(R.id.contact_sidebar);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is looked up; -1 means no teacher
                // falls under it, so the list stays where it is.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mTeacherRecyclerView.scrollToPosition(position);
                }
            }
        });
        mUserDialog = view.findViewById(R.id.contact_dialog);
        mSideBar.setTextView(mUserDialog);
        // mParentActivity must already be set here, since the adapter receives it now and the
        // click handlers below call into it.
        mAdapter = new SchoolTeacherContactAdapter(mParentActivity, mTeacherEntities, this);
        mTeacherRecyclerView = view.findViewById(R.id.teacherRecyclerView);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mTeacherRecyclerView.setLayoutManager(mLayoutManager);
        mTeacherRecyclerView.setHasFixedSize(true);
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        mTeacherRecyclerView.addItemDecoration(headersDecor);
        DividerDecoration divider = new DividerDecoration(getActivity());
        mTeacherRecyclerView.addItemDecoration(divider);
        mTeacherRecyclerView.setAdapter(mAdapter);

        View teacherGroup = view.findViewById(R.id.teacher_group);
        teacherGroup.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Each check guards one level of the lookup. No group table at all, no entry for
                // this school, or an empty entry each show a tip instead of opening the group
                // screen.
                if (DBCache.schoolGroupArray == null || DBCache.schoolGroupArray.get(mSchoolInfo.school_id) == null || DBCache.schoolGroupArray.get(mSchoolInfo.school_id).size() == 0) {
                    CommonDialog.Build(mParentActivity).setMessage(getString(R.string.tips_now_no_teacher_group)).showclose();
                } else {
                    // Type 1 opens the group screen with just the school id, while type 0 also
                    // passes the type and the meeting intent data; any other type does nothing.
                    if (mParentActivity.getType() == 1)
                        SchoolTeacherGroupActivity.go(mParentActivity, mSchoolInfo.school_id);
                    else if (mParentActivity.getType() == 0) {
                        SchoolTeacherGroupActivity.go(mParentActivity, mSchoolInfo.school_id, mParentActivity.getType(),mParentActivity.getMeettingIntentBean());
                    }
                }
            }
        });
        mAllCheck = view.findViewById(R.id.all_check);
        mAllCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time onClick runs the box has already toggled, so its new state is
                // applied to every teacher. The box is then set again from what the adapter
                // reports.
                mAdapter.setAllCheckForTeacher(mAllCheck.isChecked());
                MyTextUtils.updateSelectAllState(mAdapter.isAllTeacherChecked(), mAllCheck);
                mParentActivity.updateSelectContacts();
            }
        });

        // Matches the select-all box to any data that setTeacherData loaded before the view
        // existed.
        MyTextUtils.updateSelectAllState(isAllTeacherOutGroupChecked(), mAllCheck);
        return view;
    }

    public void setParentActivity(SchoolContactsDetailActivity context) {
        this.mParentActivity = context;
    }

    public void setTeacherData(t_school school_info) {
        this.mSchoolInfo = school_info;
        mTeacherEntities.clear();
        // Starts from the school's teacher list. The loops below append members of each of the
        // school's groups, re-checking the cache on every pass, so a missing group table or member
        // table just ends that loop.
        mTeacherEntities.addAll(DBCacheImpl.getSchoolTeachers(school_info.school_id));
        //小组成员
        for (int i = 0; DBCache.schoolGroupArray != null && DBCache.schoolGroupArray.get(school_info.school_id) != null && i < DBCache.schoolGroupArray.get(school_info.school_id).size(); i++) {
            t_tgroup tgroup = DBCache.schoolGroupArray.get(school_info.school_id).valueAt(i);
            for (int j = 0; DBCache.schoolGroupTeachers != null && DBCache.schoolGroupTeachers.get(tgroup.teacher_group_id) != null && j < DBCache.schoolGroupTeachers.get(tgroup.teacher_group_id).size(); j++) {
                // Members whose person record is null are skipped.
                PersonData entity = DBCache.schoolGroupTeachers.get(tgroup.teacher_group_id).valueAt(j).getPersonData();
                if (entity == null) {
                    continue;
                }
                boolean existed = false;
                // A linear search by uid keeps each teacher once. With school teachers of uid 5
                // and 7, a group holding 7 and 9 adds only 9.
                for (int k = 0; k < mTeacherEntities.size(); k++) {
                    if (mTeacherEntities.get(k).uid == entity.uid) {
                        existed = true;
                        break;
                    }
                }
                if (!existed) {
                    mTeacherEntities.add(entity);
                }
            }

        }
        // Sorting after the merge puts the appended group members into name order with the rest.
        Collections.sort(mTeacherEntities, new Comparator<PersonData>() {
            @Override
            public int compare(PersonData p1, PersonData p2) {
                return ComparatorUtils.comparePersonDataUserName(p1,p2);
            }
        });
        // Before onCreateView there is no adapter yet; the filled list is handed to the adapter
        // when it is built there.
        if (mAdapter != null)
            mAdapter.addAll(mTeacherEntities);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    //判断教师是否全选

    public boolean isAllTeacherOutGroupChecked() {
        // Delegates to the adapter, so onCreateView must have run first.
        return mAdapter.isAllTeacherChecked();
    }

    public void refreshList() {
        mTeacherRecyclerView.smoothScrollToPosition(0);
    }


    @Override
    public void onItemChecked(PersonData entity) {
        // Runs when one teacher's check changes: it re-syncs select-all, redraws every row and
        // lets the parent activity recount the selection.
        MyTextUtils.updateSelectAllState(isAllTeacherOutGroupChecked(), mAllCheck);
        mAdapter.notifyDataSetChanged();
        mParentActivity.updateSelectContacts();
    }

    public SchoolContactsDetailActivity getParentActivity() {
        return mParentActivity;
    }
}
