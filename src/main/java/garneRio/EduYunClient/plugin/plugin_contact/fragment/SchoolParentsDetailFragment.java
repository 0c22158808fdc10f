/*
 * Lists the members of one school class as a checkable list with an A–Z side bar, sticky letter
 * headers and dividers. setParentData loads the class members from DBCacheImpl, sorts them by the
 * first character of each member's person data with "#" last, and gives them to the adapter if the
 * view already exists. Check changes come back through onItemChecked, which refreshes the
 * select-all box and asks the parent activity to update its selected contacts. setParentActivity
 * must run before onCreateView, which hands mParentActivity to the adapter and uses it in the
 * select-all handler.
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
import garneRio.EduYunClient.plugin.plugin_contact.adapter.SchoolParentsContactAdapter;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolParentsDetailActivity;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.DividerDecoration;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.SideBar;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersDecoration;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;
import garneRio.EduYunClient.util.MyTextUtils;

public class SchoolParentsDetailFragment extends Fragment implements OnItemChecked {
    private RecyclerView mMemberRecyclerView;
    private ArrayList<t_member> mMemberEntities = new ArrayList<>();
    private SchoolParentsContactAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private SideBar mSideBar;// 联系人右边栏，显示AZ字符
    private TextView mUserDialog;// 提示首字母的显示框
    private SchoolParentsDetailActivity mParentActivity;
    private CheckBox mAllCheck;

    /**
     * Class id from the latest setParentData call; 0 until that call.
     */
    private int mClassId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_class_member, container, false);
        mSideBar = root.findViewById(R.id.contact_sidebar);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            public void onTouchingLetterChanged(String s) {
                // Only the first character is looked up; -1 means no section exists for that
                // letter, so the list stays where it is.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mMemberRecyclerView.scrollToPosition(position);
                }
            }
        });
        mUserDialog = root.findViewById(R.id.contact_dialog);
        mSideBar.setTextView(mUserDialog);

        // If setParentData already ran, mMemberEntities is already sorted and filled when it is
        // passed here.
        mAdapter = new SchoolParentsContactAdapter(mParentActivity, mMemberEntities, this);
        mMemberRecyclerView = root.findViewById(R.id.memberRecyclerView);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mMemberRecyclerView.setLayoutManager(mLayoutManager);
        mMemberRecyclerView.setHasFixedSize(true);
        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(mAdapter);
        mMemberRecyclerView.addItemDecoration(headersDecoration);
        mMemberRecyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        mMemberRecyclerView.setAdapter(mAdapter);

        mAllCheck = root.findViewById(R.id.all_check);
        mAllCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is first set from its own clicked state, then every row is ticked or
                // cleared through the adapter, and the parent updates its selection last.
                MyTextUtils.updateSelectAllState(mAllCheck.isChecked(), mAllCheck, null, false);
                setAllChecked(mAllCheck.isChecked());
                mParentActivity.updateSelectContacts();
            }
        });
        // The box is synced once at creation so it matches whatever the adapter already holds.
        checkAllCheckedState();
        return root;
    }

    private void setAllChecked(boolean checked) {
        mAdapter.setAllCheck(checked);
    }

    public void setParentActivity(SchoolParentsDetailActivity parentActivity) {
        mParentActivity = parentActivity;
    }

    private void checkAllCheckedState() {
        MyTextUtils.updateSelectAllState(mAdapter.isAllChecked(), mAllCheck);
    }

    public void setParentData(int schoolId, int classId) {
        mClassId = classId;
        mMemberEntities.clear();
        mMemberEntities.addAll(DBCacheImpl.getSchoolClassMembers(classId));
        // Same order as the friend list: equal letters give 0 and keep cache order, "#" goes after
        // every other letter, and the rest compare as strings, so "C" precedes "M".
        Collections.sort(mMemberEntities, new Comparator<t_member>() {
            @Override
            public int compare(t_member o1, t_member o2) {
                if (String.valueOf(o1.getPersonData().getChar(false)).equals(String.valueOf(o2.getPersonData().getChar(false)))) {
                    return 0;
                }
                if (String.valueOf(o2.getPersonData().getChar(false)).equals("#")) {
                    return -1;
                } else if (String.valueOf(o1.getPersonData().getChar(false)).equals("#")) {
                    return 1;
                }
                return String.valueOf(o1.getPersonData().getChar(false)).compareTo(String.valueOf(o2.getPersonData().getChar(false)));
            }
        });
        // Before onCreateView, only mMemberEntities is filled, and the adapter picks it up when it
        // is constructed.
        if (mAdapter != null)
            mAdapter.addAll(mMemberEntities);//如果访问在onCreateView之前就会闪退
    }

    public void search(String text) {
        // Search text is ignored if the view and adapter do not exist yet.
        if (mAdapter != null)
            mAdapter.search(text);
    }

    @Override
    public void onItemChecked(PersonData pd) {
        checkAllCheckedState();
        mParentActivity.updateSelectContacts();
    }

    public SchoolParentsDetailActivity getParentActivity() {
        return mParentActivity;
    }

    public int getClassId() {
        return mClassId;
    }
}
