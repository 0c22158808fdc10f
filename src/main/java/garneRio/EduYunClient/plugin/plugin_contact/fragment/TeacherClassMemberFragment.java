/*
 * Shows the members of one class or circle, read from DBCacheImpl.getGroupMembers, as a sorted,
 * checkable list with sticky letter headers and a side letter bar, and keeps the select-all box in
 * step with ClassContactAdapter. initData rebuilds and sorts the list and hands it to the adapter.
 * updateList adds the select-all refresh and applies the search key again; it runs on each resume
 * and on matching DBCacheChange events. setClassID, setIsCircle and setParentActivity must be
 * called before the view is created, because the adapter, the checkbox rules and the listeners
 * read them there.
 */
package garneRio.EduYunClient.plugin.plugin_contact.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBCacheUtil;
import garneRio.EduYunClient.plugin.plugin_contact._interface.OnItemChecked;
import garneRio.EduYunClient.plugin.plugin_contact.adapter.ClassContactAdapter;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ClassMemberActivity;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.DividerDecoration;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.SideBar;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersDecoration;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.MyTextUtils;

public class TeacherClassMemberFragment extends Fragment implements OnItemChecked {
    private SideBar mSideBar;
    private TextView mUserDialog;
    private LinearLayoutManager mLayoutManager;
    private CheckBox mAllCheck;
    private RecyclerView mMemberRecyclerView;
    private ClassContactAdapter mAdapter;
    /**
     * Sorted working list rebuilt by initData. The side bar looks up entries in it by adapter
     * position.
     */
    private ArrayList<MemberData> mMemberEntities = new ArrayList<>();
    private int mClassId;
    private ClassMemberActivity mParentActivity;
    /**
     * Last search key, kept so updateList can apply it again after a reload. Null or empty means
     * no filter.
     */
    private String searchKey;
    /**
     * true switches to circle rules: no placeholder entry, and sorting by nickname initial instead
     * of by identity.
     */
    private boolean isCircle = false;

    public TeacherClassMemberFragment() {
    }

    public void setClassID(int id) {
        mClassId = id;
    }

    public void setIsCircle(boolean c) {
        isCircle = c;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_member, container, false);
        mSideBar = (SideBar) view.findViewById(R.id.contact_sidebar);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection gives -1 when no row matches the letter. Otherwise the
                // list scrolls only if the entry at that index in mMemberEntities has
                // user_identity 3.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1 && mMemberEntities.get(position).user_identity == 3) {
                    mMemberRecyclerView.scrollToPosition(position);
                }
            }
        });
        mUserDialog = (TextView) view.findViewById(R.id.contact_dialog);
        mSideBar.setTextView(mUserDialog);

        // Built here from the values set before the view was created; changing the class or circle
        // mode later does not rebuild it.
        mAdapter = new ClassContactAdapter(mParentActivity, mMemberEntities, this, mClassId);
        mAdapter.setIsCircle(isCircle);
        // Checkboxes appear for circles, when the current user's identity in this class is below
        // 3, or when ContactsSelectedUtils.forResult() is true. The select-all row below uses the
        // same test and must stay in step with this one.
        if (isCircle || DBCacheImpl.getUser_identity(mClassId, BaseData.getInstance(mParentActivity).uid) < 3 || ContactsSelectedUtils.forResult()) {
            mAdapter.setNeedCheckBox(true);
        } else {
            mAdapter.setNeedCheckBox(false);
        }
        mMemberRecyclerView = (RecyclerView) view.findViewById(R.id.memberRecyclerView);
        mLayoutManager = new LinearLayoutManager(mParentActivity);
        mMemberRecyclerView.setLayoutManager(mLayoutManager);
        mMemberRecyclerView.setHasFixedSize(true);
        RecyclerView.RecycledViewPool recycledViewPool = mMemberRecyclerView.getRecycledViewPool();
        // Caps the pooled rows for view types 0, 1 and 2 at 10, 2 and 2.
        recycledViewPool.setMaxRecycledViews(0, 10);
        recycledViewPool.setMaxRecycledViews(1, 2);
        recycledViewPool.setMaxRecycledViews(2, 2);
        RecyclerView.ItemAnimator animator = new MDefaultItemAnimator();
        // Zero durations make reloads and search filtering show at once, with no animation.
        animator.setAddDuration(0);
        animator.setMoveDuration(0);
        animator.setRemoveDuration(0);
        mMemberRecyclerView.setItemAnimator(animator);
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        mMemberRecyclerView.addItemDecoration(headersDecor);
        mMemberRecyclerView.addItemDecoration(new DividerDecoration(mParentActivity));
        mMemberRecyclerView.setAdapter(mAdapter);

        mAllCheck = (CheckBox) view.findViewById(R.id.all_check);
        mAllCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter changes the selection first, then its own isAllChecked decides the
                // box state, and only then is the parent told.
                mAdapter.setAllCheck(mAllCheck.isChecked());
                MyTextUtils.updateSelectAllState(mAdapter.isAllChecked(), mAllCheck);
                mParentActivity.onItemChecked();
            }
        });
        if (isCircle || DBCacheImpl.getUser_identity(mClassId, BaseData.getInstance(mParentActivity).uid) < 3 || ContactsSelectedUtils.forResult()) {
            view.findViewById(R.id.member_all_select).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.member_all_select).setVisibility(View.GONE);
        }
        // Paired with the removal in onDestroy so the cache no longer calls into this fragment
        // after it is destroyed.
        DBCacheChange.addDBCacheChangeListener(listener);
        return view;
    }

    @Override
    public void onDestroy() {
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int cacheType, int actionType, long id) {
            // Events before the view exists are ignored, since updateList needs the adapter and
            // the checkbox.
            if (mAdapter == null) return;
            // Reloads only for cache type 1 with id 2 and action 2 or 4, and for any action on
            // cache types 5 and 6.
            if (cacheType == 1) {
                if (id == 2) {
                    if (actionType == 2 || actionType == 4) {
                        updateList();
                    }
                }
            } else if (cacheType == 5 || cacheType == 6) {
                updateList();
            }
        }
    };

    public void setParentActivity(ClassMemberActivity parentActivity) {
        mParentActivity = parentActivity;
    }

    /**
     * Empty or null keys are stored unchanged and others are trimmed. If the adapter is not built
     * yet, the key is only stored, and updateList applies it later.
     */
    public void search(String key) {
        if (TextUtils.isEmpty(key)) {
            searchKey = key;
        } else {
            searchKey = key.trim();
        }
        if (mAdapter != null) {
            mAdapter.search(searchKey);
        }
    }

    private void updateList() {
        initData();
        MyTextUtils.updateSelectAllState(mAdapter.isAllChecked(), mAllCheck);
        // initData hands the adapter a fresh list, so an active search is applied again
        // afterwards.
        if (!TextUtils.isEmpty(searchKey)) {
            mAdapter.search(searchKey);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is filled first from the cache as it stands, and then DBCacheUtil is asked to
        // refresh the circle or class data.
        updateList();
        Context context = getContext();
        // getContext() is null while the fragment is not attached, and the refresh is skipped
        // then.
        if (context != null) {
            if (isCircle) {
                DBCacheUtil.updateCircleData(context);
            } else
                DBCacheUtil.updateClassData(context);
        }
    }

    public void initData() {
        mMemberEntities.clear();
        mMemberEntities.addAll(DBCacheImpl.getGroupMembers(mClassId));
        // For classes, if any member has user_identity 3, one placeholder with uid 111111 and
        // identity 3 is added and the adapter shows the parent label. The comparator recognizes
        // the placeholder by that uid.
        if (!isCircle) {
            boolean hasTeacherLabel = false;
            for (int i = 0; i < mMemberEntities.size(); i++) {
                if (mMemberEntities.get(i).user_identity == 3) {
                    hasTeacherLabel = true;
                    break;
                }
            }
            if (hasTeacherLabel) {
                MemberData parent = new MemberData();
                parent.uid = 111111;
                parent.user_identity = 3;
                mMemberEntities.add(parent);
                mAdapter.setParentLabel(true);
            }
        }
        // Identity 0 always sorts first. Circles then sort by nickname initial, with "#" last.
        // Classes put teachers (identity 1, 2 or 4) next in ascending identity, then the
        // placeholder, then the rest by name initial with "#" last. Example: identities 3 (initial
        // B), 1, 0, 4 and 2 plus the placeholder sort as 0, 1, 2, 4, placeholder, B.
        Collections.sort(mMemberEntities, new Comparator<MemberData>() {
            @Override
            public int compare(MemberData o1, MemberData o2) {
                if (isCircle) {
                    if (o2.user_identity == 0) {
                        return o1.user_identity == 0 ? 0 : 1;
                    } else if (o1.user_identity == 0) {
                        return -1;
                    } else {
                        if (String.valueOf(o2.getCharNick()).equals("#") && !String.valueOf(o1.getCharNick()).equals("#")) {
                            return -1;
                        } else if (String.valueOf(o1.getCharNick()).equals("#") && !String.valueOf(o2.getCharNick()).equals("#")) {
                            return 1;
                        } else {
                            return String.valueOf(o1.getCharNick()).compareTo(String.valueOf(o2.getCharNick()));
                        }
                    }
                } else {
                    if (o2.user_identity == 0) {
                        return o1.user_identity == 0 ? 0 : 1;
                    } else if (o1.user_identity == 0) {
                        return -1;
                    } else {
                        if (o2.user_identity > 0 && (o2.user_identity < 3 || o2.user_identity == 4)) {//老师
                            if (o2.user_identity > o1.user_identity) {
                                if (o1.user_identity > 0 && (o1.user_identity < 3 || o1.user_identity == 4)) {//老师
                                    return -1;
                                }
                            } else if (o2.user_identity < o1.user_identity) {
                                if (o1.user_identity > 0 && o1.user_identity >= 3 && o1.user_identity == 4) {

                                }
                            }
                            // Reached when o2 is a teacher and o1 is not a lower teacher. Equal
                            // identities tie; otherwise o2 goes first, which keeps teachers ahead
                            // and in ascending order.
                            return o2.user_identity == o1.user_identity ? 0 : 1;
                        } else if (o1.user_identity > 0 && (o1.user_identity < 3 || o1.user_identity == 4)) {//老师
                            return -1;
                        } else if (o2.uid == 111111) {//模拟家长
                            return 1;
                        } else if (o1.uid == 111111) {
                            return -1;
                        } else if (String.valueOf(o2.getChar()).equals("#") && !String.valueOf(o1.getChar()).equals("#")) {
                            return -1;
                        } else if (String.valueOf(o1.getChar()).equals("#") && !String.valueOf(o2.getChar()).equals("#")) {
                            return 1;
                        } else {
                            return String.valueOf(o1.getChar()).compareTo(String.valueOf(o2.getChar()));
                        }
                    }
                }
            }
        });
        ArrayList<MemberData> mListMember = new ArrayList<>();
        mListMember.addAll(mMemberEntities);
        // For class_type 3, only entries with user_identity 3 or more reach the adapter, rebuilt
        // as new MemberData objects from the listed fields. These include the placeholder. Other
        // classes pass the whole sorted copy.
        if (DBCacheImpl.getBaseClass(mClassId).class_type == 3) {
            ArrayList<MemberData> list = new ArrayList<>();
            for (int i = 0; i < mMemberEntities.size(); i++) {
                if (mMemberEntities.get(i).user_identity >= 3)
                    list.add(new MemberData(mMemberEntities.get(i).uid, mMemberEntities.get(i).class_id, mMemberEntities.get(i).version, mMemberEntities.get(i).group_card, mMemberEntities.get(i).user_identity, mMemberEntities.get(i).type, mMemberEntities.get(i).is_student));
            }
            mAdapter.addAll(list);
        } else
            mAdapter.addAll(mListMember);
    }

    @Override
    public void onItemChecked(PersonData data) {
        // The select-all box is refreshed on every item change; the parent is notified only when a
        // person was passed.
        MyTextUtils.updateSelectAllState(isAllChecked(), mAllCheck);
        if (data != null)
            mParentActivity.onItemChecked();
    }

    public boolean isAllChecked() {
        return mAdapter.isAllChecked();
    }

    public void refreshList() {
        // Smooth-scrolls back to the first row.
        mMemberRecyclerView.smoothScrollToPosition(0);
    }

    public ClassMemberActivity getParentActivity() {
        return mParentActivity;
    }

}
