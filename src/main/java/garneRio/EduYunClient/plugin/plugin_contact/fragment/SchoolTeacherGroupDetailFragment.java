/*
 * Shows the members of one teacher group as a letter-sorted list with sticky headers, a side bar
 * for jumping to a letter, a check box on each row and a select-all box, and it forwards name
 * searches to the adapter. The hosting activity sets itself with setParentActivity before the view
 * is built and loads members with setTeacherData. Check changes come back through onItemChecked,
 * which updates the select-all box and tells the activity to refresh its selection.
 */
package garneRio.EduYunClient.plugin.plugin_contact.fragment;

import android.app.Activity;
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
import garneRio.EduYunClient.plugin.plugin_contact.adapter.SchoolTeacherGroupContactAdapter;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolTeacherGroupDetailActivity;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.DividerDecoration;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.SideBar;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersDecoration;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.util.MyTextUtils;

public class SchoolTeacherGroupDetailFragment extends Fragment implements OnItemChecked {
    private RecyclerView mMemberRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private SchoolTeacherGroupDetailActivity mParentActivity;
    private SchoolTeacherGroupContactAdapter mAdapter;
    private CheckBox mAllCheck;
    /**
     * Passed to the adapter's constructor and refilled in place by setTeacherData.
     */
    private ArrayList<PersonData> mTeacherList = new ArrayList<>();
    private SideBar mSideBar;
    private TextView mUserDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_member, container, false);
        mSideBar = view.findViewById(R.id.contact_sidebar);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Looks up the first character of the touched letter; -1 means no member falls
                // under it, so nothing scrolls.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mMemberRecyclerView.scrollToPosition(position);
                }
            }
        });
        mUserDialog = view.findViewById(R.id.contact_dialog);
        mSideBar.setTextView(mUserDialog);
        // mParentActivity must be set before this point, because the adapter and the select-all
        // handler both use it.
        mAdapter = new SchoolTeacherGroupContactAdapter(mParentActivity, mTeacherList, this);
        mMemberRecyclerView = view.findViewById(R.id.memberRecyclerView);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mMemberRecyclerView.setLayoutManager(mLayoutManager);
        mMemberRecyclerView.setHasFixedSize(true);
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        mMemberRecyclerView.addItemDecoration(headersDecor);
        DividerDecoration divider = new DividerDecoration(getActivity());
        mMemberRecyclerView.addItemDecoration(divider);
        mMemberRecyclerView.setAdapter(mAdapter);


        mAllCheck = (CheckBox) view.findViewById(R.id.all_check);
        mAllCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box has toggled by the time onClick runs, so its new state is pushed to
                // every member, and the box is then set again from the adapter's answer.
                mAdapter.setAllCheckForTeacher(mAllCheck.isChecked());
                MyTextUtils.updateSelectAllState(mAdapter.isAllTeacherChecked(), mAllCheck);
                mParentActivity.updateSelectContacts();
            }
        });
        // Sets the box from data that setTeacherData may have loaded before the view existed.
        mAllCheck.setChecked(mAdapter.isAllTeacherChecked());
        return view;
    }

    public void setParentActivity(SchoolTeacherGroupDetailActivity context) {
        this.mParentActivity = context;
    }


    public void setTeacherData(int group_id) {
        mTeacherList.clear();
        mTeacherList.addAll(DBCacheImpl.getSchoolGroupTeachers(group_id));
        // Sorts only by each member's first character, not the full name. Because Collections.sort
        // is stable, members sharing an initial keep the order the cache returned them in.
        Collections.sort(mTeacherList, new Comparator<PersonData>() {
            @Override
            public int compare(PersonData p1, PersonData p2) {
                // Entries whose character is # go last. With p2 '#' and p1 'A' the result is -1;
                // with p1 '#' and p2 'B' it is 1; two '#' give 0. Otherwise the characters compare
                // as strings, so 'A' against 'C' is negative.
                if (String.valueOf(p2.getChar(true)).equals("#"))
                    return String.valueOf(p1.getChar(true)).equals("#") ? 0 : -1;
                else if (String.valueOf(p1.getChar(true)).equals("#"))
                    return 1;
                else
                    return String.valueOf(p1.getChar(true)).compareTo(String.valueOf(p2.getChar(true)));
            }
        });
        // Without a view there is no adapter yet; the list itself reaches the adapter when
        // onCreateView builds it.
        if (mAdapter != null)
            mAdapter.addAll(mTeacherList);
    }


    public void search(String name) {
        // Does nothing until the view has been created.
        if (mAdapter != null)
            mAdapter.search(name);
    }


    @Override
    public void onItemChecked(PersonData entity) {
        // Unlike the school teacher list, this does not redraw the rows. It only updates
        // select-all and tells the activity to recount.
        MyTextUtils.updateSelectAllState(mAdapter.isAllTeacherChecked(), mAllCheck);
        mParentActivity.updateSelectContacts();
    }

    public Activity getParentActivity() {
        return mParentActivity;
    }
}
