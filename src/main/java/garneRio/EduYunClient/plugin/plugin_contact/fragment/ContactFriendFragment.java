/*
 * Shows the user's friends as a checkable list with an A–Z side bar, sticky letter headers and
 * dividers. updateList reads the friends from DBCacheImpl, sorts them by first character with "#"
 * last, writes each friend's remark and letter onto its PersonData and hands those to the adapter.
 * Ticks from the adapter come back through onItemChecked, which refreshes the select-all box and
 * notifies the parent activity. setParentActivity must run before the view is created, because
 * onCreateView passes mParentActivity to the adapter and reads its share and forward fields;
 * updateList, isAllChecked and search also need onCreateView to have built mAdapter.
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
import garneRio.EduYunClient.plugin.plugin_contact.adapter.ContactAdapter;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsFriendActivity;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.DividerDecoration;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.SideBar;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersDecoration;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.util.MyTextUtils;

public class ContactFriendFragment extends Fragment implements OnItemChecked
{
    private RecyclerView mMemberRecyclerView;
    /**
     * This list is passed to the adapter's constructor; updateList clears and refills this same
     * instance rather than replacing it.
     */
    private ArrayList<RelationData> mMemberEntities = new ArrayList<>();
    private ContactAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private SideBar mSideBar;// 联系人右边栏，显示AZ字符
    private TextView mUserDialog;// 提示首字母的显示框
    private ContactsFriendActivity mParentActivity;
    private CheckBox mAllCheck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_class_member, container, false);
        mSideBar = root.findViewById(R.id.contact_sidebar);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is looked up; -1 means the
                // adapter has no section for it, so the list does not scroll.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mMemberRecyclerView.scrollToPosition(position);
                }
            }
        });
        mUserDialog = root.findViewById(R.id.contact_dialog);
        mSideBar.setTextView(mUserDialog);

        mAdapter = new ContactAdapter(mParentActivity, mMemberEntities, this);
        mMemberRecyclerView = root.findViewById(R.id.memberRecyclerView);
        mLayoutManager = new LinearLayoutManager(mParentActivity);
        mMemberRecyclerView.setLayoutManager(mLayoutManager);
        mMemberRecyclerView.setHasFixedSize(true);
        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(mAdapter);
        mMemberRecyclerView.addItemDecoration(headersDecoration);
        mMemberRecyclerView.addItemDecoration(new DividerDecoration(mParentActivity));
        mMemberRecyclerView.setAdapter(mAdapter);
        // The select-all row is hidden when either share data or forward data is present on the
        // parent.
        if (mParentActivity.mShareInfo != null || mParentActivity.mForwardData != null)//分享、转发时隐藏全选按钮
            root.findViewById(R.id.member_all_select).setVisibility(View.GONE);
        mAllCheck = root.findViewById(R.id.all_check);
        mAllCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's check state changes first, then the box is recomputed from the
                // adapter, so it shows what was actually ticked; the parent recounts last.
                mAdapter.setAllCheck(mAllCheck.isChecked());
                MyTextUtils.updateSelectAllState(isAllChecked(), mAllCheck);
                mParentActivity.onItemChecked();
            }
        });
        return root;
    }

    public void setParentActivity(ContactsFriendActivity parentActivity) {
        mParentActivity = parentActivity;
    }

    public void updateList() {
        mMemberEntities.clear();
        mMemberEntities.addAll(DBCacheImpl.getFriendList());

        // Equal letters compare as 0, and Collections.sort is stable, so friends with the same
        // letter keep their cache order. "#" sorts after everything: 'B' against '#' returns -1,
        // so B comes first. Other letters use string order, so "A" precedes "B".
        Collections.sort(mMemberEntities, new Comparator<RelationData>() {
            @Override
            public int compare(RelationData o1, RelationData o2) {
                if (String.valueOf(o1.getChar()).equals(String.valueOf(o2.getChar()))) {
                    return 0;
                }
                if (String.valueOf(o2.getChar()).equals("#")) {
                    return -1;
                } else if (String.valueOf(o1.getChar()).equals("#")) {
                    return 1;
                }
                return String.valueOf(o1.getChar()).compareTo(String.valueOf(o2.getChar()));
            }
        });
        ArrayList<PersonData> pl = new ArrayList<>();
        for (RelationData data : mMemberEntities) {
            PersonData pd = data.getPersonData();
            // The remark and the letter used by the sort are written onto the PersonData returned
            // for each relation, so the adapter receives them with the person.
            pd.remark = data.remark;
            pd.firstChar = data.getChar();
            pl.add(pd);
        }
        mAdapter.addAll(pl);
        // Refreshed after new data, since a changed list can change whether everything is ticked.
        MyTextUtils.updateSelectAllState(isAllChecked(), mAllCheck);
    }

    /**
     * Returns 0 until onCreateView has created the adapter.
     */
    public int getFriendSize() {
        if (mAdapter != null)
            return mAdapter.getDataCount();
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onItemChecked(PersonData pd) {
        MyTextUtils.updateSelectAllState(isAllChecked(), mAllCheck);
        mParentActivity.onItemChecked();
    }

    public boolean isAllChecked() {
        return mAdapter.isAllChecked();
    }

    public void search(String text) {
        mAdapter.search(text);
    }

    public ContactsFriendActivity getParentActivity() {
        return mParentActivity;
    }
}
