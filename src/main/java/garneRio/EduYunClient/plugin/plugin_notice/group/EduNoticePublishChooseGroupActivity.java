/*
 * Lets the user pick notice recipients, either as whole groups or as single members, and returns
 * the choice to the caller. initData builds the group list and restores any earlier choice from
 * the incoming extra: the parent group comes first, followed by either a teacher group or the
 * school's cached groups. initView then hands that list to SelectGroupAdapter. groupBeanList and
 * selectUids are passed to the adapter by reference, so each tap there changes this screen's
 * state, and onSelectGroupItem then refreshes the select-all row. The search screen works on
 * copies and sends back only a uid set and a parent flag.
 */
package garneRio.EduYunClient.plugin.plugin_notice.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_tgroup;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ComparatorUtils;
import garneRio.EduYunClient.util.MyTextUtils;

public class EduNoticePublishChooseGroupActivity extends BaseTitleActivity implements onSelectGroupItemListener {
    /**
     * Groups in display order. initData adds the parent group first, and onActivityResult takes
     * index 0 as that group.
     */
    private final ArrayList<SelectGroupBean> groupBeanList = new ArrayList<>();
    /**
     * Uids of every chosen member across all groups. It is one set shared with the adapter, so a
     * member who sits in two groups shows as chosen in both.
     */
    private final HashSet<Long> selectUids = new HashSet<>();
    private SelectGroupAdapter groupAdapter;
    private ImageView iv_checkAll;
    private TextView tv_checkAll;

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_select_object);
        setDefaultBack();
        setTitleRight(R.string.str_complete);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_choose_group);
        // initData must run before initView, because the adapter is built over the lists it fills
        // and the select-all row is set from them.
        initData();
        initView();
    }

    private void initData() {
        IdentityBean identityBean = BaseData.getInstance(this).getIdentity();
        // Earlier choice, if any. Group ids (-1 parent, -2 teacher) restore a whole group, and
        // child ids restore single members.
        NoticeSelectGroupIntent intentData = (NoticeSelectGroupIntent) getIntent().getSerializableExtra("IntentData");
        SelectGroupBean parentBean = SelectGroupBean.newGenearchGroup(this);
        groupBeanList.add(parentBean);
        if (intentData != null && intentData.groupIds.contains(-1)) {
            parentBean.selectAll(selectUids);
        }
        // A school_id of 0 gives only the parent and teacher groups. Otherwise school groups come
        // from the in-memory cache, and none are added if the cache or this school's entry is
        // missing.
        if (identityBean.school_id == 0) {
            SelectGroupBean teacherBean = SelectGroupBean.newTeacherGroup(this);
            groupBeanList.add(teacherBean);
            if (intentData != null && intentData.groupIds.contains(-2)) {
                teacherBean.selectAll(selectUids);
            }
        } else if (DBCache.schoolGroupArray != null) {
            SparseArray<t_tgroup> sparseArray = DBCache.schoolGroupArray.get(BaseData.getInstance(this).getIdentity().school_id);
            if (sparseArray != null) {
                for (int i = 0; i < sparseArray.size(); i++) {
                    t_tgroup group = sparseArray.valueAt(i);
                    SelectGroupBean groupBean = new SelectGroupBean();
                    groupBean.mPersions.addAll(DBCacheImpl.getSchoolGroupTeachers(group.teacher_group_id));
                    groupBean.mGroup = group;
                    groupBeanList.add(groupBean);
                    // With no earlier choice the group starts unchosen; the partial count below is
                    // restored only when intentData exists.
                    if (intentData == null) continue;
                    if (intentData.groupIds.contains(group.teacher_group_id)) {
                        groupBean.selectAll(selectUids);
                    } else {
                        // The group was not chosen whole, so re-add its singly picked members and
                        // keep their count, which lets the row show e.g. 2 of 5.
                        int selectCount = 0;
                        for (PersonData personData : groupBean.mPersions) {
                            if (intentData.childIds.contains(personData.uid)) {
                                selectUids.add(personData.uid);
                                selectCount++;
                            }
                        }
                        groupBean.selectCount = selectCount;
                    }
                }
            }
            if (groupBeanList.size() > 2) {//不超过2个分组时不需要排序
                // Sorting works on a copy in a worker thread, so the list the adapter reads is not
                // touched off the main thread.
                final List<SelectGroupBean> sortList = new ArrayList<>(groupBeanList);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Members are sorted in copies, kept in the same order as groupBeanList.
                        final List<List<PersonData>> sortedMembers = new ArrayList<>();
                        for (SelectGroupBean groupBean : sortList) {
                            List<PersonData> members = new ArrayList<>(groupBean.mPersions);
                            if (members.size() > 1) {
                                Collections.sort(members, new Comparator<PersonData>() {
                                    @Override
                                    public int compare(PersonData o1, PersonData o2) {
                                        return ComparatorUtils.comparePersonDataUserName(o1, o2);
                                    }
                                });
                            }
                            sortedMembers.add(members);
                        }
                        // sortedMembers was filled in sortList's unsorted order, which matches
                        // groupBeanList. Only after that is sortList itself reordered.
                        Collections.sort(sortList, SelectGroupBean.createComparator());
                        Handler handler = new Handler(Looper.getMainLooper());
                        // Results are applied on the main thread. This posted task cannot run
                        // before onCreate returns, so groupAdapter is already set.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Member lists are swapped by index while groupBeanList still has
                                // its old order, so each sorted list lands on its own group.
                                for (int i = 0; i < groupBeanList.size(); i++) {
                                    groupBeanList.get(i).mPersions.clear();
                                    groupBeanList.get(i).mPersions.addAll(sortedMembers.get(i));
                                }
                                groupBeanList.clear();
                                groupBeanList.addAll(sortList);
                                groupAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }).start();
            }
        }
    }

    private void initView() {
        ExpandableListView listView = findViewById(R.id.select_group_ex);
        groupAdapter = new SelectGroupAdapter(listView, groupBeanList, selectUids, this);
        listView.setAdapter(groupAdapter);
        listView.setGroupIndicator(null);
        iv_checkAll = findViewById(R.id.img_group_select_all);
        tv_checkAll = findViewById(R.id.tv_group_select_all);
        findViewById(R.id.tv_group_search).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.select_group_all_layout).setOnClickListener(mUnDoubleClickListener);
        // Sets the select-all row from the restored choice.
        setAllCheck(isAllCheck());
    }

    @Override
    public void onSelectGroupItem() {
        setAllCheck(isAllCheck());
    }

    /**
     * True only when every group reports chosen. The list always holds at least the parent group,
     * so it is never empty here.
     */
    private boolean isAllCheck() {
        for (SelectGroupBean groupBean : groupBeanList) {
            if (!groupBean.isSelect()) return false;
        }
        return true;
    }

    private void setAllCheck(boolean allCheck) {
        MyTextUtils.updateSelectAllState(allCheck, tv_checkAll, iv_checkAll);
    }

    @Override
    public void onClickRight() {
        // The result carries all chosen uids, the ids of wholly chosen groups and a comma-joined
        // label.
        NoticeSelectGroupIntent intentData = new NoticeSelectGroupIntent();
        StringBuilder text = new StringBuilder();
        intentData.childIds.addAll(selectUids);
        // A wholly chosen group adds its id and one label entry. A partly chosen group instead
        // adds a "group member" entry for each chosen member, e.g. Math chosen whole plus Ann in
        // Art gives "Math,Art Ann".
        for (SelectGroupBean groupBean : groupBeanList) {
            if (groupBean.isSelect()) {
                int id = groupBean.mGroup.teacher_group_id;
                intentData.groupIds.add(id);
                // Ids -1 and -2 get fixed localized labels; school groups use their own name.
                if (id == -1) {
                    text.append(getString(R.string.str_parent)).append(",");
                } else if (id == -2) {
                    text.append(getString(R.string.str_teacher)).append(",");
                } else {
                    text.append(groupBean.mGroup.name).append(",");
                }
            } else if (groupBean.selectCount > 0) {
                for (PersonData personData : groupBean.mPersions) {
                    if (selectUids.contains(personData.uid)) {
                        text.append(groupBean.mGroup.name).append(' ').append(personData.real_name).append(",");
                    }
                }
            }
        }
        // Drops the trailing comma. With nothing chosen the label stays empty.
        if (text.length() > 0) {
            text.deleteCharAt(text.length() - 1);
        }
        intentData.showText = text.toString();
        setResult(RESULT_OK, new Intent().putExtra("IntentData", intentData));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the search screen started below.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            HashSet<Long> userSet = (HashSet<Long>) data.getSerializableExtra("IntentData");
            if (userSet != null) {
                // The returned set replaces the contents in place, so the adapter's reference to
                // the same set stays valid.
                selectUids.clear();
                selectUids.addAll(userSet);
                SelectGroupBean parentBean = groupBeanList.get(0);
                // The flag defaults to the current state, so a missing extra changes nothing. When
                // the flag differs, the parent group is set explicitly.
                boolean fSelectAll = data.getBooleanExtra("parent", parentBean.isSelect());
                if (fSelectAll != parentBean.isSelect()) {
                    if (fSelectAll) {
                        parentBean.selectAll(selectUids);
                    } else {
                        parentBean.clearSelect(selectUids);
                    }
                }
                // Each group's state is recomputed from the new uid set before redrawing.
                groupAdapter.updateGroupSelect();
                groupAdapter.notifyDataSetChanged();
                setAllCheck(isAllCheck());
            }
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {

                switch (v.getId()) {
                    case R.id.select_group_all_layout:
                        // If every group is chosen, each is cleared; otherwise each is chosen
                        // whole. The row is then set to the opposite of the old state.
                        boolean allCheck = isAllCheck();
                        if (allCheck) {
                            for (SelectGroupBean groupBean : groupBeanList) {
                                groupBean.clearSelect(selectUids);
                            }
                        } else {
                            for (SelectGroupBean groupBean : groupBeanList) {
                                groupBean.selectAll(selectUids);
                            }
                        }
                        groupAdapter.notifyDataSetChanged();
                        setAllCheck(!allCheck);
                        break;
                    case R.id.tv_group_search:
                        Intent intent = new Intent(EduNoticePublishChooseGroupActivity.this, EduNoticeSearchGroupActivity.class);
                        // Both extras are serialized, so the search screen edits copies, and only
                        // its returned uid set and parent flag come back.
                        intent.putExtra("IntentData", selectUids);
                        intent.putExtra("list", groupBeanList);
                        startActivityForResult(intent, 1);
                        break;
                }
            }
        };
    }
}
