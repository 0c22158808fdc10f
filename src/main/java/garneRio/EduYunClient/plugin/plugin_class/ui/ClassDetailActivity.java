/*
 * Shows a class's member list with a pinned section header and a search bar that filters it. The
 * list is built from DBCache.groupMembers for the class id passed as the "IntentData" extra, then
 * sorted by identity and closeness score. parseData fills infoList from the cache. Both parseData
 * and the closeness listener run sortlist before handing infoList to ClassDetailAdapter, so the
 * shared Closenesses array decides the order of identity-3 members. onCreate, onStart and pull to
 * refresh request the class list and closeness data again, and cache change events rerun
 * parseData. The title's right image opens a panel, built on first use, leading to chat, class
 * settings and either a contact-teacher or a send-notice screen.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_class.Closeness;
import garneRio.EduYunClient.plugin.plugin_class.adapter.ClassDetailAdapter;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassDetailEntity;
import garneRio.EduYunClient.plugin.plugin_class.view.PinnedSectionListView;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactTeacherActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassCreateSendNoticeIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSettingIntentData;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassDetailActivity extends BaseTitleActivity {
    XRefreshView classDetailXRefreshView;
    private EditText search;
    private PinnedSectionListView listView;
    private ClassDetailAdapter adapter;
    /**
     * Full sorted list shared by parseData, sortlist and search. Search never changes it; it only
     * copies matches into searchResultList.
     */
    private List<ClassDetailEntity> infoList = new ArrayList<>();
    /**
     * Reused buffer for the filtered view. It is cleared on each non-empty search and then given
     * to the adapter in place of infoList.
     */
    private List<ClassDetailEntity> searchResultList = new ArrayList<>();
    int mClassId;
    /**
     * Closeness scores keyed by member uid, null until the first result arrives. sortlist and the
     * adapter both read it, and a uid absent from it counts as 0.
     */
    LongSparseArray<Integer> Closenesses;
    /**
     * Runs when Closeness.getCloseness delivers scores. It ends the pull-refresh animation, stores
     * the scores and re-sorts so identity-3 members follow the new values. The adapter then gets
     * the whole infoList, whatever text the search bar holds.
     */
    Closeness.onClosenessListener listener = new Closeness.onClosenessListener() {
        @Override
        public void result(LongSparseArray<Integer> array) {
            classDetailXRefreshView.stopRefresh();
            Closenesses = array;
            adapter.setCloseness(array);
            sortlist();
            adapter.setInfoList(infoList);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields 0, which is treated as no class: the activity shows a message and
        // closes before any view or listener is set up.
        mClassId = getIntent().getIntExtra("IntentData", 0);
        if (mClassId == 0) {
            showMessage("classid 0");
            finish();
            return;
        }
        // init must run before the listener registration and parseData, because both reach the
        // adapter that init creates.
        setContentView(R.layout.activity_class_detail);
        init();
        // Registered before the first parseData so that cache updates from this point on rebuild
        // the list; onDestroy removes it again.
        DBCacheChange.addDBCacheChangeListener(dataChangeListener);
        parseData();
        Closeness.getCloseness(this, mClassId, listener);
    }

    @Override
    public void onDestroy() {
        DBCacheChange.removeDBCacheChangeListener(dataChangeListener);
        super.onDestroy();
    }

    private OperateDialog operPanel;
    /**
     * Type 1 events rebuild the list for any class. Type 5 events rebuild it only when typeIndex
     * is 0 or equals this class id; for example, an event with typeIndex 42 is ignored unless
     * mClassId is 42.
     */
    DBCacheChange.onDBCacheChangeListener dataChangeListener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int type, int typeIndex, long responseId) {
            switch (type) {
                case 1:
                    parseData();
                    break;
                case 5:
                    if (typeIndex == 0 || typeIndex == mClassId) {
                        parseData();
                    }
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so the class list and scores are requested here
        // as well as through onCreate's first closeness request.
        groupImpl.requestClasses(this, classes_listener);
        Closeness.getCloseness(this, mClassId, listener);
    }

    /**
     * The class list result only updates the cache; any change reaches the screen through
     * dataChangeListener. This callback just hides the loading state and shows the error text on
     * failure.
     */
    OnRequestListener classes_listener = new OnRequestListener() {
        @Override
        public void onResult(boolean success, String errorInfo) {
            dismissLoad();
            if (!success) {
                showMessage(errorInfo);
            }
        }
    };

    /**
     * Leaves infoList untouched when the cache or this class's members are absent, so the earlier
     * list stays on screen. Members are read in the LongSparseArray's ascending key order. Because
     * Collections.sort is stable, members that compare equal keep that order.
     */
    private void parseData() {
        if (DBCache.groupMembers == null) {
            return;
        }
        LongSparseArray<MemberData> members = DBCache.groupMembers.get(mClassId);
        if (members == null) {
            return;
        }
        infoList.clear();
        boolean isFirstBoss = false;
        for (int i = 0; i < members.size(); ++i) {
            MemberData data = members.valueAt(i);
            // One header entity (type 1, identity 3) is added the first time a member with
            // identity 3 appears. If no member has identity 3, no header is added. sortlist()
            // moves the header to the top of the identity-3 group.
            if (!isFirstBoss && data.user_identity == 3) {
                //分辨老师和家长的地方
                isFirstBoss = true;
                ClassDetailEntity first = new ClassDetailEntity();
                first.type = ClassDetailEntity.SECTION;
                first.user_identity = 3;
                infoList.add(first);
            }
            ClassDetailEntity entity = new ClassDetailEntity(data);
            entity.type = ClassDetailEntity.ITEM;
            infoList.add(entity);
        }
        sortlist();
        adapter.setInfoList(infoList);
    }

    /**
     * Orders infoList in place: every identity other than 3 in ascending order, then the
     * identity-3 group. Within that group the entity with the larger type value leads and the rest
     * follow by descending closeness. Example: identities 2, 3, 1 sort to 1, 2, 3. Two identity-3
     * items with scores 80 and 0 (uid absent) sort as 80, then 0. Before any scores arrive,
     * identity-3 items keep their relative order.
     */
    public void sortlist() {
        Collections.sort(infoList, new Comparator<ClassDetailEntity>() {
            @Override
            public int compare(ClassDetailEntity lhs, ClassDetailEntity rhs) {
                // identity 3 goes after all other identities
                if (lhs.user_identity == 3) {
                    if (rhs.user_identity == 3) {
                        // section header first, then by closeness descending
                        if (lhs.type > rhs.type) {
                            return -1;
                        } else if (lhs.type < rhs.type) {
                            return 1;
                        }
                        if (Closenesses == null) {
                            return 0;
                        }
                        if (Closenesses.get(lhs.uid, 0) > Closenesses.get(rhs.uid, 0)) {
                            return -1;
                        } else if (Closenesses.get(lhs.uid, 0) < Closenesses.get(rhs.uid, 0)) {
                            return 1;
                        }
                        return 0;
                    }
                    // lhs has identity 3 and rhs does not, so lhs goes later.
                    return 1;
                } else if (rhs.user_identity == 3) {
                    return -1;
                } else {
                    // other identities in ascending order
                    if (lhs.user_identity > rhs.user_identity) {
                        return 1;
                    } else if (lhs.user_identity < rhs.user_identity) {
                        return -1;
                    }
                    return 0;
                }
            }
        });
    }

    private void init() {
        classDetailXRefreshView = (XRefreshView) findViewById(R.id.class_detail_top);
        classDetailXRefreshView.setNestedScrollView(R.id.class_detail_list_view);
        classDetailXRefreshView.setPullRefreshEnable(true);
        classDetailXRefreshView.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        classDetailXRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        // A pull sends the same two requests as onStart, and the closeness listener ends the
        // refresh animation when scores arrive.
        classDetailXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                groupImpl.requestClasses(ClassDetailActivity.this, classes_listener);
                Closeness.getCloseness(ClassDetailActivity.this, mClassId, listener);
            }
        });
        search = (EditText) findViewById(R.id.class_detail_search_bar);
        search.addTextChangedListener(new MyTextWatcher());

        listView = (PinnedSectionListView) findViewById(R.id.class_detail_list_view);
        adapter = new ClassDetailAdapter(this, mClassId);
        listView.setAdapter(adapter);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(DBCacheImpl.getClassName(mClassId));
        setDefaultBack();
        setTitleRightImage(R.drawable.top_bar);
    }

    /**
     * The panel is built once, so its third label is fixed by class_type at first open. Case 2
     * reads class_type again at click time to pick the screen. A class with a nonzero class_type
     * gets contact-teacher; a missing class or type 0 gets add-or-invite, which opens the
     * send-notice screen.
     */
    @Override
    public void onClickRight() {
        if (operPanel == null) {
            String[] oper;
            BaseClass currentClass = DBCacheImpl.getBaseClass(mClassId);
            if (currentClass != null && currentClass.class_type != 0) {
                oper = new String[]{getString(R.string.initiation_session), getString(R.string.str_class_data), getString(R.string.contact_teacher)};
            } else {
                oper = new String[]{getString(R.string.initiation_session), getString(R.string.str_class_data), getString(R.string.add_or_invite_member)};
            }
            operPanel = mHostInterface.getBottomOperateDialog(this, oper);
            operPanel.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int index) {
                    switch (index) {
                        case 0: {
                            // Opens the group chat with groupType 0 and the user's identity in
                            // this class.
                            ActivityChatIntentDataForGroup data = new ActivityChatIntentDataForGroup();
                            data.classID = mClassId;
                            data.groupType = 0;
                            data.identityType = DBCacheImpl.getClassIdentity(mClassId);
                            Intent intent = new Intent(ClassDetailActivity.this, ChatActivity.class);
                            intent.putExtra("IntentData", data);
                            startActivity(intent);
                            break;
                        }
                        case 1: {
                            ActivityClassSettingIntentData data = new ActivityClassSettingIntentData();
                            data.classID = mClassId;
                            data.identityType = DBCacheImpl.getClassIdentity(mClassId);
                            Intent intent = new Intent(ClassDetailActivity.this, ClassSettingActivity.class);
                            intent.putExtra("IntentData", data);
                            startActivity(intent);
                            break;
                        }
                        case 2: {
                            BaseClass baseClass = DBCacheImpl.getBaseClass(mClassId);
                            if (baseClass != null && baseClass.class_type != 0) {
                                Intent intent = new Intent(ClassDetailActivity.this, ContactTeacherActivity.class);
                                intent.putExtra("class_id", mClassId);
                                startActivity(intent);
                            } else {
                                ActivityClassCreateSendNoticeIntentData intentData = new ActivityClassCreateSendNoticeIntentData();
                                intentData.ClassID = mClassId;
                                Intent intent = new Intent(ClassDetailActivity.this, ClassCreateSendNoticeActivity.class);
                                intent.putExtra("IntentData", intentData);
                                startActivity(intent);
                            }
                        }
                    }
                }
            });
        }
        operPanel.show(this);
    }

    /**
     * An empty key restores the full infoList. Otherwise every entity whose contains(key) is true,
     * including the section header if it matches, is copied in sorted order into searchResultList.
     * A later cache or score update hands infoList back to the adapter and replaces the filtered
     * view.
     */
    private void search(String key) {
        boolean keyEmpty = StringFormatUtil.isStringEmpty(key);
        if (keyEmpty) {
            adapter.setInfoList(infoList);
            adapter.notifyDataSetChanged();
        } else {
            searchResultList.clear();
            for (int i = 0; i < infoList.size(); i++) {
                ClassDetailEntity info = infoList.get(i);
                if (info.contains(key)) {
                    searchResultList.add(info);
                }
            }
            adapter.setInfoList(searchResultList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the closeness screen for one member, passing classID, uid and a "teacher" title that
     * ClassDetailClosenessActivity reads in getIntentData. The title is the first non-empty value
     * of groupName, markName, realName and nickName, or an empty string if all are empty.
     */
    public void goIntimacySign(int classid, ClassDetailEntity info) {
        Intent intent = new Intent(this, ClassDetailClosenessActivity.class);
        intent.putExtra("classID", classid);
        intent.putExtra("uid", info.uid);
        if (!StringFormatUtil.isStringEmpty(info.groupName)) {
            intent.putExtra("teacher", info.groupName);
        } else if (!StringFormatUtil.isStringEmpty(info.markName)) {
            intent.putExtra("teacher", info.markName);
        } else if (!StringFormatUtil.isStringEmpty(info.realName)) {
            intent.putExtra("teacher", info.realName);
        } else if (!StringFormatUtil.isStringEmpty(info.nickName)) {
            intent.putExtra("teacher", info.nickName);
        } else {
            intent.putExtra("teacher", "");
        }
        startActivity(intent);
    }


    /**
     * Re-filters on every edit, using the text as it stands after the change.
     */
    class MyTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable arg0) {
            search(arg0.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }
    }

    /**
     * Hands the uid to the host interface to open that user's page.
     */
    public void goClickPanel(long uid) {
        mHostInterface.goUserCenterActivity(this, uid);
    }
}
