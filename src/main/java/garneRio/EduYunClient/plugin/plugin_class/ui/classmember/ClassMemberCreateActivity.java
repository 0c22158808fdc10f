/*
 * Lists the members of one class, circle or group, read from DBCache.groupMembers under classID.
 * The list is sorted by identity and can be filtered from a search box. Depending on the viewer's
 * identityType, rows let the user edit admin rights, edit group cards or remove members. Intent
 * extras are read first and the views are built next. onResume then redraws from the cache and
 * asks DBCacheUtil for a refresh, and a change listener registered for the activity's lifetime
 * calls parseData again on matching notifications. Removals go through mHostInterface.startTcp,
 * and one shared callback deletes the member from the cache by the uid passed as the request's
 * extra value.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui.classmember;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBCacheUtil;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassDetailEntity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateSendNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingGroupCardActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassCreateSendNoticeIntentData;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;

public class ClassMemberCreateActivity extends BaseTitleActivity {
    /**
     * Key into DBCache.groupMembers, DBCache.groupUserArray and DBCacheImpl.getBaseClass; it is 0
     * when the extra is absent.
     */
    private int classID;
    /**
     * The viewer's own identity, compared against each member's user_identity. The checks below
     * let lower numbers do more, and a missing extra gives 3.
     */
    private int identityType;
    /**
     * Chooses which refresh updateMemberData runs and which change notifications trigger a redraw;
     * values other than 0, 1 or 2 do neither.
     */
    private int groupType;
    XRefreshView classMemberXRefreshView;
    RecyclerView classRecyclerView;
    EditText searchEdit;
    ClassAdapter classAdapter;
    /**
     * Full sorted list rebuilt by parseData. searchResultList holds the filtered subset while a
     * keyword is active, and the adapter points at one of the two.
     */
    private List<ClassDetailEntity> infoList = new ArrayList<>();
    private List<ClassDetailEntity> searchResultList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before init(), which reads classID to decide whether the management label is
        // shown.
        getIntentData();
        setContentView(R.layout.activity_class_member_create);
        init();
        // Registered after init() so that parseData, which touches classAdapter and searchEdit,
        // cannot run before they exist; onDestroy removes it again.
        DBCacheChange.addDBCacheChangeListener(listener);
    }

    @Override
    public void onDestroy() {
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the current cache contents first, then asks for the data matching groupType
        // to be refreshed.
        parseData();
        updateMemberData();
    }

    //更新成员数据
    private void updateMemberData(){
        // groupType 0 refreshes class data, 1 circle data and 2 group data; any other value
        // refreshes nothing. deleteFail also calls this to reload after a refused removal.
        switch (groupType){
            case 0:
                DBCacheUtil.updateClassData(ClassMemberCreateActivity.this);
                break;
            case 1:
                DBCacheUtil.updateCircleData(ClassMemberCreateActivity.this);
                break;
            case 2:
                DBCacheUtil.updateGroupData(ClassMemberCreateActivity.this);
                break;
        }
    }

    /**
     * Accepts two kinds of notification. For type 1, userID must be 2 and subType must match
     * groupType (2, 4 or 8 for groupType 0, 1 or 2). For any other type, subType must be 0 or
     * classID, and type must be 5, 6 or 7 for groupType 0, 1 or 2. For example, groupType 1 with
     * type 6 and subType equal to classID reparses, while type 5 does not.
     */
    DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int type, int subType, long userID) {
            if(type == 1){
                if(userID == 2L) {
                    switch (groupType){
                        case 0:
                            if(subType == 2)
                                parseData();
                            break;
                        case 1:
                            if(subType == 4)
                                parseData();
                            break;
                        case 2:
                            if(subType == 8)
                                parseData();
                            break;
                    }
                }
            }else {
                if(subType ==0 || subType == classID) {
                    switch (groupType) {
                        case 0:
                            if (type == 5)
                                parseData();
                            break;
                        case 1:
                            if (type == 6)
                                parseData();
                            break;
                        case 2:
                            if (type == 7)
                                parseData();
                            break;
                    }
                }
            }
        }
    };

    private void parseData(){
        // With no cached member array for classID nothing is redrawn, and the previous list,
        // possibly empty, stays on screen.
        if(DBCache.groupMembers == null || DBCache.groupMembers.get(classID)==null)
            return;
        infoList.clear();
        LongSparseArray<MemberData> classDatas = DBCache.groupMembers.get(classID);
        // LongSparseArray keeps its keys sorted, so values are read in ascending key order. The
        // stable sort in sortlist keeps that order among members with equal identity.
        for (int i = 0; i < classDatas.size(); i++) {
            ClassDetailEntity classDetailEntity = new ClassDetailEntity(classDatas.valueAt(i));
            classDetailEntity.type = 0;
            infoList.add(classDetailEntity);
        }
        sortlist();
        classAdapter.setInfoList(infoList);
        classAdapter.notifyDataSetChanged();
        // setInfoList above pointed the adapter back at the full list, so an active search is run
        // again to restore the filtered view over the new data.
        if(!TextUtils.isEmpty(searchEdit.getText().toString()))
            search(searchEdit.getText().toString());
    }

    protected void getIntentData() {
        // Missing extras fall back to classID 0, identityType 3 and groupType 0.
        try {
            classID = getIntent().getIntExtra("classID", 0);
            identityType = getIntent().getIntExtra("identityType", 3);
            groupType = getIntent().getIntExtra("groupType", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        classMemberXRefreshView = findViewById(R.id.class_member_create_xfview);
        classMemberXRefreshView.setNestedScrollView(R.id.class_memeber_create_recyclerview);
        // Pull-to-refresh is turned off; fresh data arrives through onResume and the change
        // listener instead.
        classMemberXRefreshView.setPullRefreshEnable(false);
        classMemberXRefreshView.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        classRecyclerView = findViewById(R.id.class_memeber_create_recyclerview);
        classRecyclerView.setHasFixedSize(true);
        classRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        classAdapter = new ClassAdapter();
        classRecyclerView.setAdapter(classAdapter);
        RecyclerView.ItemAnimator itemAnimator = new MDefaultItemAnimator();
        // Zero add, move and remove durations make item changes appear without animation.
        itemAnimator.setAddDuration(0);
        itemAnimator.setMoveDuration(0);
        itemAnimator.setRemoveDuration(0);
        classRecyclerView.setItemAnimator(itemAnimator);
        searchEdit = findViewById(R.id.class_member_create_search);
        searchEdit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit re-filters at once; search restores the full list for empty or
                // whitespace-only text.
                search(editable.toString());

            }
        });
        // Throughout this file, a classID present in DBCache.groupUserArray is treated as a group.
        // Here the management label is hidden with INVISIBLE, so it still keeps its space.
        if(DBCache.groupUserArray.get(classID) != null){
            findViewById(R.id.class_member_manage_label).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_members_manage);
        setDefaultBack();
        // The add-members button appears only when the class is found in the cache and its
        // class_type is not 3. A null BaseClass also leaves the title without it.
        BaseClass baseClass = DBCacheImpl.getBaseClass(classID);
        if(baseClass != null && baseClass.class_type == 3 ){
            return;
        }else if(baseClass != null) {
            setTitleRightImage(R.drawable.addmembers);
        }
    }

    @Override
    public void onClickRight() {
        // Opens the notice screen with classID and groupType packed into a single intent object
        // stored under the key IntentData.
        ActivityClassCreateSendNoticeIntentData intentData = new ActivityClassCreateSendNoticeIntentData();
        intentData.ClassID = classID;
        intentData.groupType = groupType;
        Intent intent = new Intent(this, ClassCreateSendNoticeActivity.class);
        intent.putExtra("IntentData", intentData);
        startActivity(intent);
    }

    final class ClassAdapter extends RecyclerView.Adapter<ClassHollder> {
        private List<ClassDetailEntity> adapterInfoList;

        public void setInfoList(List<ClassDetailEntity> adapterInfoList) {
            this.adapterInfoList = adapterInfoList;
        }

        @Override
        public int getItemCount() {
            // A null list, as before parseData has found data, shows as empty.
            return adapterInfoList == null ? 0 : adapterInfoList.size();
        }

        @Override
        public void onBindViewHolder(ClassHollder holder, int position) {
            // Only the last row gets the full-width divider; initHolder swaps the two divider
            // views.
            boolean isLast = position+1 == getItemCount();
            holder.initHolder(adapterInfoList.get(position),isLast);
        }

        @Override
        public ClassHollder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ClassMemberCreateActivity.this).inflate(R.layout.item_class_member_create, parent, false);
            return new ClassHollder(view);
        }
    }

    final class ClassHollder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        public ImageView head;
        public TextView name;
        public TextView label;
        public TextView child;
        public ImageView edit;
        public ImageView card;
        /**
         * The entity from the latest bind; every click handler reads it, so handlers act on
         * whichever member the row currently shows.
         */
        private ClassDetailEntity detailInfo;
        private View btnsdivider;
        private View divider;
        private View padding;
        /**
         * Action dialog opened by the latest long press; both of its buttons dismiss it.
         */
        private AlertDialog alertDialog;

        ClassHollder(View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.member_head);
            name = itemView.findViewById(R.id.member_name);
            label = itemView.findViewById(R.id.member_label);
            child = itemView.findViewById(R.id.member_child);
            edit = itemView.findViewById(R.id.member_edit);
            card = itemView.findViewById(R.id.member_card);
            btnsdivider = itemView.findViewById(R.id.member_btns_divider);
            divider = itemView.findViewById(R.id.class_member_create_divider_nopadding);
            padding = itemView.findViewById(R.id.class_member_create_divider_padding);
            edit.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    // Refusals run in this order: the viewer's own row, then the creator (identity
                    // 0), each with a message. A viewer whose identityType is above 1 is then
                    // turned away silently.
                    if(detailInfo.uid == BaseData.getInstance(ClassMemberCreateActivity.this).uid){
                        showMessage(R.string.tips_not_modify_self_power);
                        return;
                    }
                    if(detailInfo.user_identity == 0){
                        showMessage(R.string.tips_not_modify_creator_power);
                        return;
                    }
                     if(identityType > 1)       //只允许创建者和一级管理员修改管理员
                            return;
                    Intent intent = new Intent(ClassMemberCreateActivity.this, ClassMemberSetAdminActivity.class);
                    intent.putExtra("uidTarget", detailInfo.uid);
                    intent.putExtra("postType", detailInfo.user_identity);
                    intent.putExtra("classID", classID);
                    startActivity(intent);
                }
            });
            card.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    // Same rule as the grey card icon in initHolder: with identityType 2 or
                    // higher, only the viewer's own row opens the card editor. For example, a
                    // viewer with identityType 3 tapping another member's card gets no response.
                    if(identityType >=2 && detailInfo.uid !=BaseData.getInstance(ClassMemberCreateActivity.this).uid){       //非创建者只允许对自己列表item进行操作
                        return;
                    }
                    Intent intent = new Intent(ClassMemberCreateActivity.this, ClassSettingGroupCardActivity.class);
                    intent.putExtra("classID", classID);
                    intent.putExtra("uidTarget", detailInfo.uid);
                    intent.putExtra("groupName", detailInfo.groupName);
                    startActivity(intent);
                }
            });
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    // A tap anywhere else on the row opens that member's profile through the host.
                    mHostInterface.goUserCenterActivity(ClassMemberCreateActivity.this,detailInfo.uid);
                }
            });
            itemView.setOnLongClickListener(this);
        }

        /**
         * Every view is reset on each call, because holders are recycled and any state left from
         * the previous member would otherwise remain.
         */
        void initHolder(ClassDetailEntity detail, boolean isLast){
            detailInfo = detail;
            boolean setName = false;
            // The display name is the first non-empty value of groupName, markName, realName and
            // nickName; if all are empty the name is cleared further down. For example, a member
            // with only realName and nickName shows realName.
            if(!StringFormatUtil.isStringEmpty(detail.groupName)){
                name.setText(detail.groupName);
                setName =true;
            }
            if(!setName && !StringFormatUtil.isStringEmpty(detail.markName)){
                name.setText(detail.markName);
                setName =true;
            }
            if(!setName && !StringFormatUtil.isStringEmpty(detail.realName)){
                name.setText(detail.realName);
                setName =true;
            }
            if(!setName && !StringFormatUtil.isStringEmpty(detail.nickName)) {
                name.setText(detail.nickName);
                setName =true;
            }
            //最后一个item使用无内边距的分割线
            if(isLast){
                padding.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
            }else{
                padding.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
            }
            if(!setName){
                name.setText("");
            }
            // The edit button starts visible only for a viewer with identityType 0 in a non-group.
            // The identity switch below may hide it again (creator and default rows) or only
            // change its icon (1, 2 and 4), and those rows keep the visibility set here.
            if(DBCache.groupUserArray.get(classID) ==null && identityType == 0){
                edit.setVisibility(View.VISIBLE);
                btnsdivider.setVisibility(View.VISIBLE);
            }
            else{
                edit.setVisibility(View.INVISIBLE);
                btnsdivider.setVisibility(View.INVISIBLE);
            }
            if (identityType >=2 && detailInfo.uid !=BaseData.getInstance(ClassMemberCreateActivity.this).uid){       //非创建者只允许对自己列表item进行设置群名片
                card.setImageResource(R.drawable.groupofbusinesscardgray);
            }
            else{
                card.setImageResource(R.drawable.groupofbusinesscard);
            }
            // Made visible first so that a row recycled from a member whose label was hidden shows
            // it again; the switches hide it wherever no label applies.
            label.setVisibility(View.VISIBLE);
            // Group rows show a label only for identity 0, and never show the edit button,
            // whatever the viewer's rights.
            if(DBCache.groupUserArray.get(classID)!=null){
                //群组和班级的身份标签不同
                switch (detailInfo.user_identity){
                    case 0:
                        label.setText(R.string.str_group_admin);
                        label.setBackgroundResource(R.drawable.shape_class_member_manager_yellow);
                        edit.setVisibility(View.INVISIBLE);
                        btnsdivider.setVisibility(View.INVISIBLE);
                        child.setVisibility(View.GONE);
                        break;
                    default:
                        label.setVisibility(View.GONE);
                        edit.setVisibility(View.INVISIBLE);
                        btnsdivider.setVisibility(View.INVISIBLE);
                        if (!StringFormatUtil.isStringEmpty(detailInfo.childrenName)){
                            child.setVisibility(View.VISIBLE);
                            child.setText(getString(R.string.str_student_c, detailInfo.childrenName));
                        }
                        else
                            child.setVisibility(View.GONE);
                }
            }
            else{
                //默认按家长显示
                switch (detailInfo.user_identity){
                    // Class rows: 0 is the creator; 1 and 2 get admin labels with the admin edit
                    // icon; 4 gets no label but a different edit icon. Any other identity, such as
                    // 3, shows the child's name when one is set.
                    case 0:
                        label.setText(R.string.str_creator);
                        label.setBackgroundResource(R.drawable.shape_class_member_manager_yellow);
                        edit.setVisibility(View.INVISIBLE);
                        btnsdivider.setVisibility(View.INVISIBLE);
                        child.setVisibility(View.GONE);
                        break;
                    case 1:
                        label.setText(R.string.str_first_admin);
                        label.setBackgroundResource(R.drawable.shape_class_member_manager_green);
                        edit.setImageResource(R.drawable.administratortoeditstate);
                        child.setVisibility(View.GONE);
                        break;
                    case 2:
                        edit.setImageResource(R.drawable.administratortoeditstate);
                        label.setText(R.string.str_second_admin);
                        label.setBackgroundResource(R.drawable.shape_class_member_manager_blue);
                        child.setVisibility(View.GONE);
                        break;
                    case 4:
                        edit.setImageResource(R.drawable.crowd);
                        label.setVisibility(View.GONE);
                        child.setVisibility(View.GONE);
                        break;
                    default:
                        label.setVisibility(View.GONE);
                        edit.setVisibility(View.INVISIBLE);
                        btnsdivider.setVisibility(View.INVISIBLE);
                        if (!StringFormatUtil.isStringEmpty(detailInfo.childrenName)){
                            child.setVisibility(View.VISIBLE);
                            child.setText(getString(R.string.str_student_c, detailInfo.childrenName));
                        }
                        else
                            child.setVisibility(View.GONE);
                        break;
                }
            }

            // The avatar URL is kept in the ImageView tag, so rebinding the same avatar skips a
            // new download. An empty avatar clears the tag, so a later non-empty one is fetched
            // again. The default head drawable is handed to the download listener.
            if (TextUtils.isEmpty(detail.avatarThumbnai)) {
                head.setTag(null);
                head.setImageResource(R.drawable.default_head);
            } else {
                String imagePath = (String) head.getTag();
                if (TextUtils.isEmpty(imagePath) || !imagePath.equals(detail.avatarThumbnai)) {
                    head.setTag(detail.avatarThumbnai);
                    Drawable defaultHead = getResources().getDrawable(R.drawable.default_head);
                    FileCacheForImage.DownloadImage(detail.avatarThumbnai, head, new FileCacheForImage.SimpleDownCaCheListener(defaultHead, defaultHead));
                }
            }
        }

        /**
         * Removal is offered only for a member whose identity number is greater than the viewer's;
         * otherwise this returns false and the press is not consumed. For example, a viewer with
         * identityType 1 can remove identities 2, 3 or 4, but not another 1 or the creator 0.
         */
        @Override
        public boolean onLongClick(View view) {
            //权限相同或者更小
            if(detailInfo.user_identity <= identityType){
                return false;
            }
            // This position is passed on to the delete request. The shared listener identifies
            // the member by uid, which startTcp carries as the extra value.
            final int index = getLayoutPosition();
            // The value 1 is passed as the builder's theme argument. The custom layout is then set
            // on the window after show(), replacing the default dialog content.
            alertDialog = new AlertDialog.Builder(ClassMemberCreateActivity.this, 1).create();
            alertDialog.show();
            Window window = alertDialog.getWindow();
            window.setContentView(R.layout.dialog_class_delete);
            TextView deleteButton = window.findViewById(R.id.dialog_class_delete_delete_button);
            // The button text, the confirmation message and the choice of request all use the same
            // groupUserArray check to pick group or class wording.
            if(DBCache.groupUserArray.get(classID)!=null)
                deleteButton.setText(R.string.str_remove_group);
            else
                deleteButton.setText(R.string.str_remove_class);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The confirm dialog is built before this one is dismissed. It reads the name
                    // from this holder, so it names the member as currently bound.
                    createDeleteConfirmDialog(index);
                    alertDialog.dismiss();
                }
            });
            TextView cancelButton = window.findViewById(R.id.dialog_class_delete_cancel_button);
            cancelButton.setText(R.string.str_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            return true;
        }

        private void createDeleteConfirmDialog(final int position) {
            CommonDialog.Build(ClassMemberCreateActivity.this)
                    .setMessage(getString(R.string.tips_remove_someone_from_some, name.getText().toString(), DBCache.groupUserArray.get(classID)!=null?getString(R.string.str_group):getString(R.string.str_class)))
                    .setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Both requests take detailInfo.uid as it stands when the user
                            // confirms.
                            if(DBCache.groupUserArray.get(classID)!=null)
                                requestDeleteGroup(detailInfo.uid, position);
                            else
                                requestDeleteMember(detailInfo.uid, position);
                        }
                    }).showconfirm();
        }
    }

    //删除或调出班级的网络请求
    private void requestDeleteMember(long uid, int layoutPosition) {
        // Builds the payload from the target uid, the viewer's uid and classID, shows the loader,
        // and sends it with codes 20 and 20. The target uid goes along as the extra value returned
        // to the callback, and a JSON error is only printed.
        try {
            JSONObject object = new JSONObject();
            object.put("uid_to", uid);
            object.put("uid_from", BaseData.getInstance(this).uid);
            object.put("class_id", classID);
            showLoad();
            mHostInterface.startTcp(this, 20, 20, object.toString(), Long.valueOf(uid), request_DeleteMember_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final onTcpListener request_DeleteMember_listener = new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // The loader is dismissed first on every path, including the parse failure below.
                dismissLoad();
                if (!result.isSuccessed()) {
                    showMessage(result.getContent());
                } else {
                    int dresult;
                    try {
                        // A successful response must carry an integer body; a non-numeric body is
                        // printed and dropped without any message to the user.
                        dresult = Integer.valueOf(result.getContent());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // Any value other than 1 is treated as a refusal: deleteFail shows an error
                    // and reloads the member data.
                    if (dresult != 1) {//删除失败
                        deleteFail();
                    } else {
                        showMessage(R.string.tips_operate_success);
                        // The uid comes from the request's extra value rather than from a holder,
                        // so the result stays tied to the member that was actually sent. The
                        // removal is made in the cache, and this callback does not touch the
                        // adapter.
                        long deleteUid = (Long) result.getExtend();
                        DBCacheImpl.DeleteGroupMemeber(ClassMemberCreateActivity.this, classID, deleteUid);
                    }
                }
            }
        };

    //从群组中移除成员的网络请求
    private void requestDeleteGroup(long uid, int layoutPosition) {
        // Same payload and callback as requestDeleteMember, but sent with codes 22 and 33.
        try {
            JSONObject object = new JSONObject();
            object.put("uid_to", uid);
            object.put("uid_from", BaseData.getInstance(this).uid);
            object.put("class_id", classID);
            showLoad();
            mHostInterface.startTcp(this, 22, 33, object.toString(), Long.valueOf(uid), request_DeleteMember_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteFail() {
        showMessage(R.string.tips_operate_fail);
        updateMemberData();
    }

    /**
     * Sorts infoList in place by ascending user_identity, except that identity 3 always goes last.
     * For example, identities 4, 3, 0, 2 sort to 0, 2, 4, 3. Collections.sort is stable, so
     * members with equal identities keep their cache order.
     */
    public void sortlist(){
        //按照身份权限排序
        Collections.sort(infoList, new Comparator<ClassDetailEntity>() {
            @Override
            public int compare(ClassDetailEntity info1, ClassDetailEntity info2) {
                //身份为3的都放到最后
                if(info1.user_identity == 3){
                    if(info2.user_identity == 3)
                        return 0;
                    else
                        return 1;
                }
                else if(info2.user_identity == 3){
                    return -1;
                }
                //再按照权限排列
                if(info1.user_identity > info2.user_identity)
                    return 1;
                else if(info1.user_identity < info2.user_identity)
                    return -1;
                else
                    return 0;
            }
        });
    }

    private void search(String edit) {
        // Null or whitespace-only input restores the full list; for example, "  " trims to empty.
        String search_keyword = null;
        if(TextUtils.isEmpty(edit))
            search_keyword = null;
        else
            search_keyword = edit.trim();
        if(TextUtils.isEmpty(search_keyword)){
            classAdapter.setInfoList(infoList);
            classAdapter.notifyDataSetChanged();
        }else {
            searchResultList.clear();
            // Filtering always scans infoList, never the previous result, so changing the keyword
            // does not narrow from an old subset; entity.contains decides each match.
            for (ClassDetailEntity entity:infoList){
                if(entity.contains(search_keyword)){
                    searchResultList.add(entity);
                }
            }
            // searchResultList is cleared and refilled on each search, so the adapter sees the new
            // result through the same list object.
            classAdapter.setInfoList(searchResultList);
            classAdapter.notifyDataSetChanged();
        }
    }
}
