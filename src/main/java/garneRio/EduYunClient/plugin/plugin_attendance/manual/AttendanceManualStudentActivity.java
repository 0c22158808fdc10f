/*
 * Shows one student's manual attendance records for a chosen date and lets the user contact the
 * other party about the selected record. onCreate fills mData from one of three sources: intent
 * data for the teacher view, a push entity, or the stored identity for a student or parent.
 * getStudentAtt clears the current selection and sends the request, and onRequestObject loads the
 * rows into attList. In the teacher view it also preselects a row and shows one of two bottom
 * bars. mSelectAtt is the record that chat, SMS, call and push act on, whether they start from the
 * bottom bar buttons or from the OperateDialog.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.bean.MAttStudent;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.bean.ManualAttHomeResult;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.inf.OnRequestObjectListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.ui.common.SelectDateTimeImpl;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.util.TelUtils;

/**
 * 手动考勤学生版本
 */

public class AttendanceManualStudentActivity extends BaseTitleActivity implements OnRequestObjectListener<ManualAttHomeResult>, SelectDateTime.OnComfirm, OperateDialog.OnOperateListener {
    /**
     * Starts as the current time; the teacher intent's dateStr or the date picker can replace it.
     * It is sent as the query date on every request.
     */
    private Date mSelectedDate = new Date();
    private AttAdapter mAdapter;
    /**
     * Backing list for the adapter, refilled by RecyclerUtil.updateRecycler on each successful
     * reply.
     */
    private final List<MAttStudent> attList = new ArrayList<>();
    private int mDivider;
    private IdentityBean mIdentity;
    private AttendanceManualStuIntentData mData; //intent数据
    /**
     * True only when the intent carried AttendanceManualStuIntentData. Row clicks then select
     * instead of opening the dialog, the bottom bar can show, and the dialog's first option
     * becomes push.
     */
    private boolean isTeacher; //老师身份
    private TextView dateText;
    private SelectDateTime mSelectDate;
    private View mLionText;
    /**
     * Adapter position of the highlighted row in the teacher view; -1 means none and is restored
     * before every request.
     */
    private int mSelectedItemIndex = -1;

    /**
     * At most one of these two bars is visible, chosen by updateBottomOperate.
     */
    private View mOperateLayoutWithChat;
    private View mOperateLayoutNoChat;
    /**
     * Target of every contact action, and each action returns early while it is null.
     * getStudentAtt clears it, and a row click or preselection sets it.
     */
    private MAttStudent mSelectAtt;
    /**
     * Built once on first use, so its option texts are fixed by isTeacher at that moment.
     */
    private OperateDialog mOperateDialog; //选择联系老师弹出框
    private int mOperateTitleColor; //弹出框中联系老师名字的颜色

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_manual_student);
        initLayout();
        // The presence of this extra is what marks the teacher entry path.
        mData = (AttendanceManualStuIntentData) getIntent().getSerializableExtra("IntentData");
        if (mData == null) { //从推送信息跳转来时，mData应该是为空的
            PushInfoEntity pushInfoEntity = (PushInfoEntity) getIntent().getSerializableExtra("intent_data_push");
            mData = new AttendanceManualStuIntentData();
            if (pushInfoEntity == null) { //学生点进来的
                mIdentity = BaseData.getInstance(this).getIdentity();
                mData.school_id = mIdentity.school_id;
                mData.class_id = mIdentity.class_id;
                mData.user_type = mIdentity.user_type;
                // A parent queries the child's records; any other user type queries the logged-in
                // uid as the child.
                if (mIdentity.user_type == 1) {//家长版本
                    mData.uid_child = mIdentity.uid_child;
                } else { //学生端查询自己
                    mData.uid_child = BaseData.getInstance(this).uid;
                }
                isTeacher = false;
            } else { //推送跳转来的
                // Identity is rebuilt from the push so it matches the pushed school and class
                // rather than the stored login.
                mIdentity = new IdentityBean(pushInfoEntity);
                mData.school_id = pushInfoEntity.schoolID;
                mData.class_id = pushInfoEntity.classID;
                mData.uid_child = pushInfoEntity.uid_child;
                mData.user_type = pushInfoEntity.identityType;
                isTeacher = false;
            }
            setTitleMiddle(R.string.str_manual_att);
        } else { //老师端的
            mIdentity = BaseData.getInstance(this).getIdentity();
            if (TextUtils.isEmpty(mData.student_name)) {
                setTitleMiddle(R.string.str_manual_att);
            } else {
                setTitleMiddle(mData.student_name);
            }
            isTeacher = true;
            // The date is only taken if it parses. updateDate is needed because initLayout has
            // already shown today's date.
            if (!TextUtils.isEmpty(mData.dateStr)) {
                Date date = MyDateUtils.parseDate(mData.dateStr);
                if (date != null) {
                    mSelectedDate = date;
                    updateDate();
                }
            }
        }
        // Must run after mData is complete, since the request reads its school, class, room and
        // child fields.
        getStudentAtt();
    }

    private void initLayout() {
        dateText = (TextView) findViewById(R.id.manual_date_text);
        dateText.setOnClickListener(this);
        mDivider = getResources().getDimensionPixelSize(R.dimen.common_dp_10);
        mOperateTitleColor = getResources().getColor(R.color.app_text_color_hint);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.manual_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        // The adapter has a single view type, 0, so this enlarges the only recycled-view pool to
        // 15.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 15);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter = new AttAdapter());
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a gap below each row, including the last one.
                outRect.set(0, 0, 0, mDivider);
            }
        });
        mLionText = findViewById(R.id.attendance_nodata);
        mOperateLayoutWithChat = findViewById(R.id.manual_operate_layout_withchat);
        mOperateLayoutNoChat = findViewById(R.id.manual_operate_layout_nochat);
        findViewById(R.id.manual_contact).setOnClickListener(this);
        findViewById(R.id.manual_chat).setOnClickListener(this);
        findViewById(R.id.manual_push).setOnClickListener(this);
        findViewById(R.id.manual_send).setOnClickListener(this);
        findViewById(R.id.manual_call).setOnClickListener(this);
        // Runs before mData is read, so it shows the default date; onCreate may overwrite it.
        updateDate();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    /**
     * The date text and all five bottom bar buttons route here, and each action reads mSelectAtt.
     */
    @Override
    public void onUnDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.manual_date_text:
                seletDate();
                break;
            case R.id.manual_chat: //发起会话
                chat();
                break;
            case R.id.manual_call: //打电话给家长
                callto();
                break;
            case R.id.manual_send://手机发送短信
                sendto();
                break;
            case R.id.manual_push://推送短信给家长
                dopush();
                break;
            case R.id.manual_contact:
                contact();
                break;
        }
    }

    /**
     * The dialog's title is rewritten on each show only in the student view, naming the record's
     * creator. The teacher dialog gets no title here.
     */
    private void contact() {
        if (mSelectAtt == null) return;
        if (mOperateDialog == null) {
            String[] array;
            if (isTeacher) {
                array = new String[]{getString(R.string.sending_notice), getString(R.string.sending_sms_s), getString(R.string.call_up_s)};
            } else {
                array = new String[]{getString(R.string.initiation_session), getString(R.string.sending_sms_s), getString(R.string.call_up_s)};
            }
            mOperateDialog = mHostInterface.getBottomOperateDialog(this, array);
            mOperateDialog.setOnClickListener(this);
        }
        if (!isTeacher) {
            SpannableString spannableString = new SpannableString(getString(R.string.contact_some_one, mSelectAtt.create_name));
            spannableString.setSpan(new ForegroundColorSpan(mOperateTitleColor), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mOperateDialog.setTitle(spannableString);
        }
        mOperateDialog.show(this);
    }

    /**
     * Positions follow the option order built in contact(): 0 is push for a teacher or chat for a
     * student, 1 is SMS, 2 is call.
     */
    @Override
    public void OnClick(int position) {
        switch (position) {
            case 0: //学生联系老师(老师联系家长 推送)
                if (isTeacher) {
                    dopush();
                } else {
                    chat();
                }
                break;
            case 1: //发送短信
                sendto();
                break;
            case 2: //打电话
                callto();
                break;
        }
    }

    /**
     * 推送给家长
     */
    private void dopush() {
        // A genearch_uid of 0 is treated as the student having no bound parent, and no request is
        // sent.
        if (mSelectAtt == null) return;
        if (mSelectAtt.genearch_uid == 0) {
            showMessage(R.string.tips_the_student_no_bind);
            return;
        }
        ManualAttRequestUtils.attManualPush(this, mSelectAtt);
    }

    /**
     * 发送短信
     */
    private void sendto() {
        // SMS prefilled with the record's message, only after telValid passes.
        if (telValid()) {
            TelUtils.startSendto(this, mSelectAtt.tel, mSelectAtt.message);
        }
    }

    /**
     * 拨打电话
     */
    private void callto() {
        if (telValid()) {
            TelUtils.startDial(this, mSelectAtt.tel);
        }
    }

    /**
     * Fails, with a message, when nothing is selected, or when a teacher picks a record with no
     * bound parent, or when tel is 0. The student view skips the parent check, and its message
     * names the record's creator.
     */
    private boolean telValid() {
        if (mSelectAtt == null) return false;
        if (isTeacher && mSelectAtt.genearch_uid == 0) {
            showMessage(R.string.tips_the_student_no_bind);
            return false;
        } else if (mSelectAtt.tel == 0) {
            if (isTeacher) {
                showMessage(R.string.tips_stu_no_parent_tel);
            } else {
                showMessage(getString(R.string.tips_someone_no_bind_tel, mSelectAtt.create_name));
            }
            return false;
        }
        return true;
    }

    /**
     * 发起会话
     */
    private void chat() {
        // Teacher chats target the bound parent (genearch_uid); student chats target the record's
        // creator (create_uid) with no further checks.
        if (mSelectAtt == null) return;
        ActivityChatIntentDataForSingle data;
        if (isTeacher) {
            // Returns without any message, unlike the missing-parent case below.
            if (mSelectAtt.has_class_role == 0 || mSelectAtt.is_class_admin == 0) return; //无班级角色或非管理员不能聊天
            if (mSelectAtt.genearch_uid == 0) {
                showMessage(R.string.tips_the_student_no_bind);
                return;
            }
            data = new ActivityChatIntentDataForSingle();
            data.backMessageCenter = false;
            data.uid_target = mSelectAtt.genearch_uid;
            ChatActivity.go(this, data);
        } else { //与考勤创建人会话
            data = new ActivityChatIntentDataForSingle();
            data.backMessageCenter = false;
            data.uid_target = mSelectAtt.create_uid;
            ChatActivity.go(this, data);
        }
    }

    private void updateDate() {
        dateText.setText(MyDateUtils.formatDate(mSelectedDate));
    }

    /**
     * The picker is created once and anchored to the title bar, and the chosen date comes back
     * through comfirm.
     */
    private void seletDate() {
        if (mSelectDate == null) {
            mSelectDate = new SelectDateTimeImpl(this);
        }
        mSelectDate.SelectData(getTitleBar(), mSelectedDate, this);
    }

    /**
     * Each confirmed date triggers a fresh request, even when the date is unchanged.
     */
    @Override
    public void comfirm(Date date) {
        mSelectedDate = date;
        updateDate();
        getStudentAtt();
    }

    /**
     * Row holder that remembers its bound record, so a click can hand that record to mSelectAtt.
     */
    private class AttHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private MAttStudent mAtt;
        TextView name;
        TextView resutl;
        TextView content1;
        TextView content2;
        TextView content3;

        AttHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.item_name);
            resutl = (TextView) itemView.findViewById(R.id.item_result);
            content1 = (TextView) itemView.findViewById(R.id.item_content_1);
            content2 = (TextView) itemView.findViewById(R.id.item_content_2);
            content3 = (TextView) itemView.findViewById(R.id.item_content_3);
            itemView.setOnClickListener(this);
        }

        /**
         * Result codes 1 to 4 each map to their own label, and any other value shows the same
         * label as code 2.
         */
        private void setData(MAttStudent att) {
            mAtt = att;
            name.setText(att.manual_attendance_name);
            switch (att.attendance_result) {
                case 1:
                    resutl.setText(R.string.att_str_late);
                    break;
                case 2:
                    resutl.setText(R.string.att_str_normal);
                    break;
                case 3:
                    resutl.setText(R.string.att_str_leave);
                    break;
                case 4:
                    resutl.setText(R.string.att_str_miss);
                    break;
                default:
                    resutl.setText(R.string.att_str_normal);
            }
            content1.setText(getString(R.string.att_person_c, att.create_name));
            content2.setText(getString(R.string.att_time_c, MyDateUtils.formatDateTime(att.create_time)));
            content3.setText(getString(R.string.submit_time_c, MyDateUtils.formatDateTime(att.check_attendance_time)));
        }

        /**
         * Teacher view: tapping the highlighted row does nothing. Otherwise the new row is marked
         * selected directly, and the old row is refreshed with a payload so only its selected
         * state is rebound. The bottom bar is not recomputed here. Student view: the tapped record
         * opens the contact dialog at once.
         */
        @Override
        public void onClick(View v) {
            if (mAtt == null) return;
            if (isTeacher) {
                int position = getLayoutPosition();
                if (mSelectedItemIndex == position) return;
                mSelectAtt = mAtt;
                int oldPosition = mSelectedItemIndex;
                mSelectedItemIndex = position;
                itemView.setSelected(true);
                // The bounds check skips -1 and any stale index beyond the current list.
                if (oldPosition >= 0 && oldPosition < mAdapter.getItemCount()) {
                    mAdapter.notifyItemChanged(oldPosition, 0);
                }
            } else {
                mSelectAtt = mAtt;
                contact();
            }
        }
    }

    /**
     * Clears the selection, the bars and the empty view before sending, so no record from the old
     * list can be acted on while loading. The reply arrives in onRequestObject.
     */
    public void getStudentAtt() {
        showLoad();
        mSelectAtt = null;
        updateBottomOperate(null);
        mLionText.setVisibility(View.GONE);
        mSelectedItemIndex = -1;
        ManualAttRequestUtils.getStudentAttList(this, mData, mSelectedDate, this);
    }

    /**
     * A success closes any open contact dialog, since its record belonged to the previous list.
     * Example of teacher preselection: with dateStr equal to the shown date and attTypeId 5, a row
     * at index 2 whose manual_attendance_id is 5 is selected. If no row matches, or the date was
     * changed, index 0 is selected.
     */
    @Override
    public void onRequestObject(ManualAttHomeResult object, String error) {
        dismissLoad();
        if (object != null) {
            RecyclerUtil.updateRecycler(mAdapter, attList, object.student_list, mLionText);
            if (mOperateDialog != null && mOperateDialog.isShowing()) {
                mOperateDialog.dismiss();
            }
            if (isTeacher) {
                MAttStudent firstAtt = null;
                int size = attList.size();
                if (size > 0) {
                    firstAtt = attList.get(0);
                    // A null dateStr never equals the formatted date, so the else branch picks row
                    // 0.
                    if (MyDateUtils.formatDate(mSelectedDate).equals(mData.dateStr)) {
                        mSelectedItemIndex = 0;
                        for (int i = 0; i < size; i++) {
                            MAttStudent att = attList.get(i);
                            if (att.manual_attendance_id == mData.attTypeId) {
                                mSelectedItemIndex = i;
                                mSelectAtt = att;
                                break;
                            }
                        }
                        if (mSelectAtt == null) mSelectAtt = firstAtt;
                    } else {
                        mSelectedItemIndex = 0;
                        mSelectAtt = firstAtt;
                    }
                    // Payload-only change, so the row only updates its selected state.
                    mAdapter.notifyItemChanged(mSelectedItemIndex, 0);
                }
                // The bar is chosen from row 0 even when another row was preselected. When the
                // list is empty, null hides both bars.
                updateBottomOperate(firstAtt);
            }
        } else {
            // The error is either the server's content, "result-json" for an unparsable reply, or
            // a JSON build message.
            showMessage(error);
        }
    }

    /**
     * 更新底部操作栏
     *
     * @param firstAtt 第一个考勤
     */
    private void updateBottomOperate(MAttStudent firstAtt) {
        // The no-chat bar shows when the record lacks a class role or admin flag, the same test
        // that makes chat() refuse.
        if (!isTeacher || firstAtt == null) {
            mOperateLayoutNoChat.setVisibility(View.GONE);
            mOperateLayoutWithChat.setVisibility(View.GONE);
        } else {
            if (firstAtt.has_class_role == 0 || firstAtt.is_class_admin == 0) {
                mOperateLayoutNoChat.setVisibility(View.VISIBLE);
                mOperateLayoutWithChat.setVisibility(View.GONE);
            } else {
                mOperateLayoutNoChat.setVisibility(View.GONE);
                mOperateLayoutWithChat.setVisibility(View.VISIBLE);
            }
        }
    }

    private class AttAdapter extends RecyclerView.Adapter<AttHolder> {

        @Override
        public AttHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AttHolder(LayoutInflater.from(AttendanceManualStudentActivity.this).inflate(R.layout.view_attendance_manual_student_item, parent, false));
        }

        /**
         * A non-empty payload comes only from the selection updates, and only the highlight is
         * refreshed, not the texts.
         */
        @Override
        public void onBindViewHolder(AttHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                holder.itemView.setSelected(position == mSelectedItemIndex);
            }
        }

        @Override
        public void onBindViewHolder(AttHolder holder, int position) {
            holder.setData(attList.get(position));
            holder.itemView.setSelected(position == mSelectedItemIndex);
        }

        @Override
        public int getItemCount() {
            return attList.size();
        }
    }

}
