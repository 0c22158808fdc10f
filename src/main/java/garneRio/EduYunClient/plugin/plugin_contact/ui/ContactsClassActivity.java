/*
 * Lists the signed-in user's classes, gathered from the class-user and class-student caches in
 * DBCache, in a RecyclerView ordered by grade and class name. onCreate reads the optional share or
 * forward payload from the intent and builds the views. Each onResume rebuilds the list through
 * initData, then sortList, then updateList, with sorting done off the main thread. Tapping a row
 * shares the consulting info into that class chat, forwards a chat message to it, or opens its
 * member list, in that order of priority. The title's right button and onResume also read and
 * change the static selection state in ContactsSelectedUtils.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchActivity;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ChatForwardUtil;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForForward;
import garneRio.EduYunClient.support.util.intent_data.ConsultingShareInfo;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.TitleRightMenu;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.ClassNameSortUtils;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.view.GroupAvatar;

/**
 * 班级列表界面
 */

public class ContactsClassActivity extends BaseTitleActivity {
    /**
     * Backing list read by ClassListAdapter; it is only replaced inside updateList, which always
     * runs on the main thread.
     */
    private List<ClassData> mClassDatas = new ArrayList<>();
    private ClassListAdapter mAdapter;
    //带内容布局
    private RelativeLayout mClassContentLayout;
    //无班级布局
    private LinearLayout mApplyClassLayout;

    /**
     * Built on the first showRightMenu call and reused afterwards, so the two menu items are
     * created once per activity instance.
     */
    private TitleRightMenu rightMenu;

    /**
     * Filled from the "share_info_data" extra; when it is non-null, row taps send a share message
     * and the search bar is hidden.
     */
    public ConsultingShareInfo mShareInfo;//转发的资讯信息
    /**
     * Stays null unless the "IntentData" extra is an ActivityChatIntentDataForForward; any other
     * Serializable passed through go is ignored.
     */
    private ActivityChatIntentDataForForward mForwardData;

    /**
     * Puts the payload under "IntentData", which onCreate keeps only when it is a forward payload.
     */
    public static void go(Activity activity, Serializable forwardData) {
        Intent intent = new Intent(activity, ContactsClassActivity.class);
        intent.putExtra("IntentData", forwardData);
        activity.startActivity(intent);
    }

    /**
     * Puts the share info under "share_info_data", which puts the page into share mode.
     */
    public static void go(Activity context, ConsultingShareInfo info) {
        Intent intent = new Intent(context, ContactsClassActivity.class);
        intent.putExtra("share_info_data", info);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_class_list);
        mShareInfo = (ConsultingShareInfo) getIntent().getSerializableExtra("share_info_data");
        // Read as a plain Serializable and type-checked before the cast, so a payload of another
        // type cannot throw here.
        Serializable serializable = getIntent().getSerializableExtra("IntentData");
        if (serializable instanceof ActivityChatIntentDataForForward) {
            mForwardData = (ActivityChatIntentDataForForward) serializable;
        }
        // Must run before onResume, because initData toggles the layouts and updateList uses the
        // adapter that initView creates.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so a class joined or created in a page opened from here shows
        // up on return.
        initData();
        // In result mode the title shows how many contacts are selected; in any other mode,
        // leftover selection state from an earlier flow is cleared.
        if (ContactsSelectedUtils.forResult()) {
            MyTextUtils.setTitleRightFinishPersonCount(this, ContactsSelectedUtils.selectedData.size());
        } else {
            ContactsSelectedUtils.clear();
        }
        // If a page opened from here already completed the selection, this page closes too instead
        // of staying in the back stack.
        if (ContactsSelectedUtils.completeChosed()) {
            finish();
        }
        //设置选择类型
        ContactsSelectedUtils.sSendType = 2;
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_class);
        setDefaultBack();
    }

    @Override
    public void onClickRight() {
        // Growth selection with nothing chosen still finishes with an OK result holding the empty
        // selection; the forResult branch builds the same result with whatever is selected.
        if (ContactsSelectedUtils.forGrowth() && ContactsSelectedUtils.selectedData.size() == 0) {
            //切换班级选择成长记录接受者
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile file = new ContactsSelectedFile();
            file.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", file);
            setResult(RESULT_OK, intent);
            finish();
        } else if (ContactsSelectedUtils.forResult()) {
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile file = new ContactsSelectedFile();
            file.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", file);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Outside both selection modes the button opens the join/create menu; updateList only
            // shows the add icon when not in result mode and not forwarding.
            showRightMenu();
        }

    }

    private void initView() {
        // The search row uses the shared listener from getUnDoubleClickListener, which dispatches
        // on view id.
        findViewById(R.id.class_contact_search).setOnClickListener(mUnDoubleClickListener);

        mClassContentLayout = (RelativeLayout) findViewById(R.id.class_list_content);
        mApplyClassLayout = (LinearLayout) findViewById(R.id.action_apply_add_class);

        // These buttons belong to the empty-state layout and offer the same two actions as the
        // title menu.
        Button joinClassBtn = (Button) findViewById(R.id.join_class);
        joinClassBtn.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                Intent intent = new Intent(ContactsClassActivity.this, ClassUserEnterSearchActivity.class);
                intent.putExtra("pageIdentity", 1);
                startActivity(intent);
            }
        });
        Button creatClassBtn = (Button) findViewById(R.id.create_class);
        creatClassBtn.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                // Cleared before opening ClassCreateActivity, exactly as the menu's create item
                // does.
                Utility.PAGE_TYPE = false;
                Intent intent = new Intent(ContactsClassActivity.this, ClassCreateActivity.class);
                startActivity(intent);
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.classRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Passing true tells the RecyclerView that adapter changes do not alter its own size.
        recyclerView.setHasFixedSize(true);
        mAdapter = new ClassListAdapter();
        recyclerView.setAdapter(mAdapter);
        LinearLayout searchLayout = (LinearLayout) findViewById(R.id.class_search_layout);
        // Search is hidden while choosing growth-record receivers or sharing consulting info, so
        // the user must pick a row from this list.
        if (ContactsSelectedUtils.forGrowth() || mShareInfo != null) {
            searchLayout.setVisibility(View.GONE);
        } else {
            searchLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showRightMenu() {
        if (rightMenu == null) {
            List<TitleRightMenu.MenuItem> items = new ArrayList<>();
            TitleRightMenu.MenuItem menuJoin = new TitleRightMenu.MenuItem();
            menuJoin.mImageRes = R.drawable.joingroups;
            menuJoin.mItemStrRes = R.string.join_class;
            menuJoin.mClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ContactsClassActivity.this, ClassUserEnterSearchActivity.class);
                    intent.putExtra("pageIdentity", 1);
                    startActivity(intent);
                }
            };
            items.add(menuJoin);
            TitleRightMenu.MenuItem creatNew = new TitleRightMenu.MenuItem();
            creatNew.mImageRes = R.drawable.creategroup;
            creatNew.mItemStrRes = R.string.create_new_class;
            creatNew.mClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.PAGE_TYPE = false;
                    Intent intent = new Intent(ContactsClassActivity.this, ClassCreateActivity.class);
                    startActivity(intent);
                }
            };
            items.add(creatNew);
            rightMenu = new TitleRightMenu(this, items);
        }
        rightMenu.show();
    }

    /**
     * Builds a fresh list from both caches by taking each cached entry's class_id and looking that
     * id up again, skipping null results. If both caches are null or empty, only the empty-state
     * layout is shown; updateList is not called, so the adapter keeps its previous contents.
     */
    private void initData() {

        List<ClassData> classDatas = new ArrayList<>();
        if (DBCache.classUserArray != null || DBCache.classStudentArray != null) {
            classDatas.clear();
            if ((DBCache.classUserArray != null && DBCache.classUserArray.size() > 0) || (DBCache.classStudentArray != null && DBCache.classStudentArray.size() > 0)) {
                mClassContentLayout.setVisibility(View.VISIBLE);
                mApplyClassLayout.setVisibility(View.GONE);
                if (DBCache.classUserArray != null && DBCache.classUserArray.size() > 0) {
                    for (int i = 0; i < DBCache.classUserArray.size(); i++) {
                        ClassData classData = DBCache.classUserArray.get(DBCache.classUserArray.valueAt(i).class_id);
                        if (classData != null) {
                            classDatas.add(classData);
                        }
                    }
                }

                if (DBCache.classStudentArray != null && DBCache.classStudentArray.size() > 0) {
                    for (int i = 0; i < DBCache.classStudentArray.size(); i++) {
                        ClassData classData = DBCache.classStudentArray.get(DBCache.classStudentArray.valueAt(i).class_id);
                        if (classData != null) {
                            classDatas.add(classData);
                        }
                    }
                }
                // The list is handed off to sortList here, which publishes it to the adapter
                // later.
                sortList(classDatas);
            } else {//无班级显示申请班级页面
                mClassContentLayout.setVisibility(View.GONE);
                mApplyClassLayout.setVisibility(View.VISIBLE);
            }
        } else {//无班级显示申请班级页面
            mClassContentLayout.setVisibility(View.GONE);
            mApplyClassLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lists with fewer than two items skip sorting and publish at once. Otherwise Collections.sort
     * runs on a new thread over the caller's local list, not mClassDatas, so the adapter never
     * sees a half-sorted list. The result is posted back to the main looper for updateList.
     */
    public void sortList(final List<ClassData> classDataList) {
        if (classDataList.size() < 2) {
            updateList(classDataList);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ClassNameSortUtils sortUtils = ClassNameSortUtils.getInstance(ContactsClassActivity.this);
                    Collections.sort(classDataList, new Comparator<ClassData>() {
                        @Override
                        public int compare(ClassData lhs, ClassData rhs) {
                            // The remark stands in for an empty name; grade and class order come
                            // from ClassNameSortUtils.compareGradeClassName.
                            String lName = TextUtils.isEmpty(lhs.getBaseClass().name) ? lhs.getBaseClass().class_remark : lhs.getBaseClass().name;
                            String rName = TextUtils.isEmpty(rhs.getBaseClass().name) ? rhs.getBaseClass().class_remark : rhs.getBaseClass().name;
                            int compare = sortUtils.compareGradeClassName(lName, rName);
                            // Ties break on class_id so the order is stable across refreshes; for
                            // equal names with ids 12 and 30, 12 - 30 = -18, so class 12 comes
                            // first.
                            if (compare == 0) {//如果年级和班级名相同
                                return lhs.class_id - rhs.class_id;
                            } else {
                                return compare;
                            }
                        }
                    });
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateList(classDataList);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Swaps the whole contents and redraws. Outside result and forward modes, the title's right
     * icon is removed when there are no classes and shown as the add icon otherwise.
     */
    public void updateList(List<ClassData> classDataList) {
        if (!ListUtil.isEmpty(mClassDatas)) {
            mClassDatas.clear();
        }
        mClassDatas.addAll(classDataList);
        mAdapter.notifyDataSetChanged();
        if (!ContactsSelectedUtils.forResult() && mForwardData == null) {
            if (mAdapter.getItemCount() == 0) {
                removeRight();
            } else {
                setTitleRightImage(R.drawable.add_black);
            }
        }
    }

    /**
     * Supplies the listener used for clickable views; only the search row is handled, and it opens
     * SearchTypeActivity with type 1 and the forward payload, which may be null.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.class_contact_search:
                        //搜索
                        SearchTypeActivity.go(ContactsClassActivity.this, 1, mForwardData);
                        break;
                }
            }
        };
    }

    /**
     * Draws rows straight from mClassDatas, so it must be notified after every change to that
     * list.
     */
    private class ClassListAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_class, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ClassData classdata = mClassDatas.get(position);
            holder.setContent(classdata);
        }

        @Override
        public int getItemCount() {
            return mClassDatas.size();
        }
    }

    /**
     * Binds one class row; mClassData is reassigned on each bind, so the click handler always acts
     * on the class currently shown.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ClassData mClassData;
        private ImageView mCertificationView;
        private GroupAvatar mAvatar;
        private TextView mClassNameText;
        private TextView mClassNoticeText;//公告
        private TextView mSchoolNoticeText;//学校

        public ViewHolder(View view) {
            super(view);
            // Share mode takes priority over forward mode. Forwarding sends to the class id as a
            // string with the group flag true, then returns to the activity recorded in the
            // forward payload. Without either, the row opens the class member page.
            view.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (mShareInfo != null) {
                        sendShareMessage(mClassData.class_id);
                    } else if (mForwardData != null) {
                        ChatForwardUtil.sendForwardMessage(ContactsClassActivity.this, mForwardData, String.valueOf(mClassData.class_id), true);
                        ActivityListUtil.BackActivity(ContactsClassActivity.this, mForwardData.activity);
                    } else {
                        ClassMemberActivity.go(ContactsClassActivity.this, mClassData.class_id, false, null);
                    }
                }
            });
            mAvatar = (GroupAvatar) view.findViewById(R.id.avatar);
            // Default images for the group avatar and its user tiles, set once per holder rather
            // than on each bind.
            mAvatar.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.classiconrounded_old), new ColorDrawable(0xFFDDDEDF));
            mAvatar.setUserDefaultDrawable(getResources().getDrawable(R.drawable.default_head));
            mCertificationView = (ImageView) view.findViewById(R.id.certification);
            mClassNameText = (TextView) view.findViewById(R.id.class_name);
            mClassNoticeText = (TextView) view.findViewById(R.id.class_notice);
            mSchoolNoticeText = (TextView) view.findViewById(R.id.school_notice);
        }

        public void setContent(ClassData classData) {
            mClassData = classData;
            // Row title is the class name followed by the chatroom member count in parentheses,
            // for example "Grade 3 (2)(35)".
            String classNameText = mClassData.getClassName() + "(" + classData.getBaseClass().chatroom_user_count + ")";
            // An empty announcement falls back to the no-announcement string.
            String classNotice = TextUtils.isEmpty(mClassData.getBaseClass().news) ? getString(R.string.now_no_public_announcement) : mClassData.getBaseClass().news;
            mClassNoticeText.setText(classNotice);
            mSchoolNoticeText.setText(mClassData.school_name);

            SpannableStringBuilder singleBuilder = new SpannableStringBuilder(classNameText);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFFF9900);
            // The span starts at the last "(" so only the appended count is orange; in "Grade 3
            // (2)(35)" it covers "(35)" and not "(2)".
            singleBuilder.setSpan(colorSpan, classNameText.lastIndexOf("("), classNameText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mClassNameText.setText(singleBuilder);
            mAvatar.setGroupUrls(classData.getBaseClass().getImgs());
            // Membership is checked in the class-user cache first, then the student cache.
            ClassData classUserData = DBCacheImpl.getClassUserData(classData.class_id);
            if (classUserData == null) {//是否是班级成员
                classUserData = DBCacheImpl.getClassStudentData(classData.class_id);
            }
            // The badge shows only for a member: vali_status 1 shows the certified image, -1 the
            // not-certified one, and any other value hides it. Hiding is needed because recycled
            // holders keep the previous row's visibility.
            if (classUserData != null && mClassData.vali_status == 1) {
                mCertificationView.setVisibility(View.VISIBLE);
                mCertificationView.setImageResource(R.drawable.certification);
            } else if (classUserData != null && mClassData.vali_status == -1) {
                mCertificationView.setVisibility(View.VISIBLE);
                mCertificationView.setImageResource(R.drawable.notcertification);
            } else {
                mCertificationView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 发送资讯分享消息
     */
    private void sendShareMessage(int classID) {
        //跳转到聊天页面
        ActivityChatIntentDataForGroup intentData = new ActivityChatIntentDataForGroup();
        // Builds a group chat intent for the class, carrying the share info.
        intentData.classID = classID;
        // The identity comes from the class-user cache, then the student cache; if neither has the
        // class, -1 is set and then replaced by 3, so 3 is the default.
        if (DBCacheImpl.getClassUserData(intentData.classID) != null) {
            intentData.identityType = DBCacheImpl.getClassUserData(intentData.classID).user_identity;
        } else if (DBCacheImpl.getClassStudentData(intentData.classID) != null) {
            intentData.identityType = DBCacheImpl.getClassStudentData(intentData.classID).user_identity;
        } else {
            intentData.identityType = -1;
        }
        if (intentData.identityType == -1) {
            intentData.identityType = 3;
        }
        // Group type 0 is used for every class chat opened from this page.
        intentData.groupType = 0;
        intentData.sharInfo = mShareInfo;
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("IntentData", intentData);
        startActivity(intent);
        // Runs after the chat is started and marks that class's group messages as read.
        MessageUtil.updateGroupMsgRead(this, String.valueOf(classID));
    }
}
