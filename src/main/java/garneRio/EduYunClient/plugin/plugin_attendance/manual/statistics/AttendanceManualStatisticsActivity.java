/*
 * Shows one manual attendance record, either as statistics (grades that expand into classes) or as
 * a list of students, filtered by the attendance result picked in a radio bar. The screen opens in
 * one of three ways: with a filter object under "IntentData", with a push entity, or with an int
 * index. Each way stores what it sent in mLastRequestParam and calls a getManualResult overload.
 * The reply arrives in onRequestObject, which fills the summary texts and the sparse arrays keyed
 * by result type. notifyResultTypeChange then flattens those arrays into recyclerList, which the
 * adapter shows and which openItem and closeItem edit in place. A local broadcast, sent through
 * noticeStatisticsUpdate, repeats the last request so the screen reloads.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_attendance.admin.AttendanceSearchActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceBaseIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualEditIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualStatisticsIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.AttendanceManualListActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.AttendanceManualStudentActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.ManualAttRequestUtils;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.bean.MAttClass;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.bean.MAttGrade;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.bean.MAttStudent;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.bean.ManualAttHomeResult;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.edit.AttendanceManualEditActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.select.ManualSelectActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.select.ManualSelectAttendanceActivity;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.inf.OnRequestObjectListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * Acts as its own radio listener, as the listener for bottom dialog choices and as the callback
 * for both request overloads.
 */
public class AttendanceManualStatisticsActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener, OperateDialog.OnOperateListener, OnRequestObjectListener<ManualAttHomeResult> {
    /**
     * Default avatar, shown for students with no image URL and given as the placeholder to the
     * image download.
     */
    private Drawable mHead;
    /**
     * Set only when the screen was opened from a push; it is also passed on to the search screen.
     */
    private PushInfoEntity mPush;
    /**
     * Holds either an Integer index or an AttendanceManualStatisticsIntentData; the receiver
     * replays it and the filter menu passes it on, so it must be updated whenever a new request is
     * made.
     */
    private Object mLastRequestParam = null;
    /**
     * Sent and received only through LocalBroadcastManager, so the update notice stays inside this
     * app process.
     */
    private static final String ACTION_UPDATE_MANUAL_ATT_STATISTICS = "action.update_manual_att_statistics";
    private BroadcastReceiver mUpdateBroadReceiver = null;

    /**
     * Any screen that changes manual attendance data can call this so that every open instance of
     * this screen reloads with its own last request.
     */
    public static void noticeStatisticsUpdate(Context context) {
        Intent intent = new Intent(ACTION_UPDATE_MANUAL_ATT_STATISTICS);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_manual_statistics);
        initLayout();
        // The three entry modes are tried in order: filter object, then push entity, then an int
        // index.
        AttendanceManualStatisticsIntentData intentData = (AttendanceManualStatisticsIntentData) getIntent().getSerializableExtra("IntentData");
        if (intentData == null) {
            mPush = (PushInfoEntity) getIntent().getSerializableExtra("intent_data_push");
            if (mPush == null) {
                mIdentity = BaseData.getInstance(this).getIdentity();
                // The index defaults to 0 when absent; only index 0 gets the top-bar icon that
                // opens the bottom menu through onClickRight.
                int index = getIntent().getIntExtra("IntentData", 0);
                if (index == 0) {
                    setTitleRightImage(R.drawable.top_bar);
                }
                mLastRequestParam = index;
                getManualResult(index);
            } else {
                // The identity comes from the push rather than from the stored account, so the
                // request runs for the identity the push was sent to.
                mIdentity = new IdentityBean(mPush);
                // The push fields are copied into a filter object so that this path and the
                // broadcast replay use the same details request.
                AttendanceManualStatisticsIntentData data = new AttendanceManualStatisticsIntentData();
                data.attTypeId = mPush.originalID_i;
                data.class_id = mPush.classID;
                data.user_type = mPush.identityType;
                data.user_schoolid = mPush.schoolID;
                mLastRequestParam = data;
                getManualResult(data);
                // Selects the radio that matches the requested result type; checkAttResult needs
                // mRadioGroup, so initLayout must already have run.
                checkAttResult(data.attendance_result);
            }
        } else {
            // A drill-down opened with a filter object replaces the default title that initTitle
            // sets.
            setTitleMiddle(R.string.str_att_statistics);
            mIdentity = BaseData.getInstance(this).getIdentity();
            mLastRequestParam = intentData;
            getManualResult(intentData);
            checkAttResult(intentData.attendance_result);
        }
        // Re-issues the last request, using the overload that matches the stored type; when
        // nothing is stored, nothing is sent.
        mUpdateBroadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ACTION_UPDATE_MANUAL_ATT_STATISTICS.equals(intent.getAction())) {
                    if (mLastRequestParam == null) {
                        return;
                    } else if (mLastRequestParam instanceof Integer) {
                        getManualResult((int) mLastRequestParam);
                    } else if (mLastRequestParam instanceof AttendanceManualStatisticsIntentData) {
                        getManualResult((AttendanceManualStatisticsIntentData) mLastRequestParam);
                    }
                }
            }
        };
        // Registered in onCreate and removed in onDestroy; these two calls must stay paired, or
        // the receiver outlives the activity.
        LocalBroadcastManager.getInstance(AttendanceManualStatisticsActivity.this).registerReceiver(mUpdateBroadReceiver, new IntentFilter(ACTION_UPDATE_MANUAL_ATT_STATISTICS));
    }

    /**
     * Maps a result code to its radio, the inverse of getSelectRadioResultType: 0 to radio 4, 1 to
     * radio 3, 3 to radio 2, 4 to radio 1. Any other code leaves the current selection. While
     * mAttResult is still null, the check triggers onCheckedChanged, which then only updates the
     * number highlights.
     */
    private void checkAttResult(int result) {
        switch (result) {
            case 0:
                mRadioGroup.check(R.id.banner_radio_4);
                break;
            case 1:
                mRadioGroup.check(R.id.banner_radio_3);
                break;
            case 3:
                mRadioGroup.check(R.id.banner_radio_2);
                break;
            case 4:
                mRadioGroup.check(R.id.banner_radio_1);
                break;
        }
    }

    @Override
    public void onDestroy() {
        if (mUpdateBroadReceiver != null) {
            LocalBroadcastManager.getInstance(AttendanceManualStatisticsActivity.this).unregisterReceiver(mUpdateBroadReceiver);
        }
        super.onDestroy();
    }

    private RadioGroup mRadioGroup;
    private LinearLayoutManager mLayoutManager;
    /**
     * From left to right these show the absent, leave, late and normal totals, matching radios 1
     * to 4.
     */
    private TextView mNumText1, mNumText2, mNumText3, mNumText4;
    private TextView mAttendanceTypeName;
    private Button mModifyBtn;
    /**
     * What each content line shows depends on whether the reply holds statistics or a student
     * list.
     */
    private TextView mAttContent1, mAttContent2, mAttContent3, mAttContent4, mAttContent5, mAttRemark;
    /**
     * listnodata is the empty state of the list under the current tab; allnodata replaces the
     * whole result area when the reply has no data.
     */
    private View mAttSearch, listnodata, allnodata, resultlayout;
    /**
     * Created on first use in onClickRight and reused afterwards.
     */
    private OperateDialog mOperate;


    private ManualAdapter mAdapter;

    /**
     * Must run before any request or radio change, because the callbacks use the views and
     * mAdapter set here.
     */
    private void initLayout() {
        resultlayout = findViewById(R.id.result_attendance_layout);
        allnodata = findViewById(R.id.result_attendance_nodata);
        mHead = getResources().getDrawable(R.drawable.default_head);
        mAttSearch = findViewById(R.id.search_text_label);
        mAttSearch.setOnClickListener(mUnDoubleClickListener);
        mAttendanceTypeName = (TextView) findViewById(R.id.attendance_type_name);
        mModifyBtn = (Button) findViewById(R.id.summary_modify);
        mModifyBtn.setOnClickListener(mUnDoubleClickListener);
        mAttContent1 = (TextView) findViewById(R.id.summary_attendance_content_1);
        mAttContent2 = (TextView) findViewById(R.id.summary_attendance_content_2);
        mAttContent3 = (TextView) findViewById(R.id.summary_attendance_content_3);
        mAttContent4 = (TextView) findViewById(R.id.summary_attendance_content_4);
        mAttContent5 = (TextView) findViewById(R.id.summary_attendance_content_5);
        mAttRemark = (TextView) findViewById(R.id.summary_attendance_remark);

        mRadioGroup = (RadioGroup) findViewById(R.id.banner_radio_group);
        mRadioGroup.setOnCheckedChangeListener(this);
        mNumText1 = (TextView) findViewById(R.id.banner_number_1);
        mNumText2 = (TextView) findViewById(R.id.banner_number_2);
        mNumText3 = (TextView) findViewById(R.id.banner_number_3);
        mNumText4 = (TextView) findViewById(R.id.banner_number_4);
        // Sets the highlight for the radio that the layout checks at start, since no change event
        // fires for it.
        updateNumSelected(mRadioGroup.getCheckedRadioButtonId());

        listnodata = findViewById(R.id.attendance_nodata);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.attendance_recycle);
        recyclerView.setLayoutManager(mLayoutManager = new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        final RecyclerView.RecycledViewPool recycledViewPool = recyclerView.getRecycledViewPool();
        // View types 0, 1 and 2 are the row levels grade, class and student, and each keeps up to
        // 10 spare holders.
        recycledViewPool.setMaxRecycledViews(0, 10);
        recycledViewPool.setMaxRecycledViews(1, 10);
        recycledViewPool.setMaxRecycledViews(2, 10);
        recyclerView.setHasFixedSize(true);
        mAdapter = new ManualAdapter();
        recyclerView.setAdapter(mAdapter);
    }


    /**
     * Default title and back button; onCreate and the filter result may replace the title later.
     */
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_manual_att);
    }

    /**
     * Shows the bottom menu, building it only once; its entries are answered by OnClick in the
     * same order.
     */
    @Override
    public void onClickRight() {
        if (mOperate == null) {
            mOperate = mHostInterface.getBottomOperateDialog(this, new String[]{getString(R.string.str_new_create_att), getString(R.string.str_my_published), getString(R.string.filter_result)});
            mOperate.setOnClickListener(this);
        }
        mOperate.show(this);
    }

    /**
     * The positions follow the string array in onClickRight: 0 new attendance, 1 my published
     * list, 2 filter.
     */
    @Override
    public void OnClick(int position) {
        switch (position) {
            case 0:
                startActivity(new Intent(this, ManualSelectAttendanceActivity.class));
                break;
            case 1:
                startActivity(new Intent(this, AttendanceManualListActivity.class));
                break;
            case 2:
                Intent intent = new Intent(this, ManualSelectActivity.class);
                // The current filter is passed on only when the last request used one; after an
                // index request the filter screen gets no starting data.
                if (mLastRequestParam instanceof AttendanceManualStatisticsIntentData)
                    intent.putExtra("IntentData", (AttendanceManualStatisticsIntentData) mLastRequestParam);
                // The filter screen's result comes back through onActivityResult under
                // CODE_FILTER.
                startActivityForResult(intent, CODE_FILTER);
                break;
        }
    }

    private static final int CODE_FILTER = 4;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled filter or a reply with no data leaves the screen and mLastRequestParam
        // unchanged.
        if (requestCode == CODE_FILTER && resultCode == RESULT_OK && data != null) {
            AttendanceManualStatisticsIntentData filterData = (AttendanceManualStatisticsIntentData) data.getSerializableExtra("IntentData");
            if (filterData != null) {
                // The user type and school are set from the current identity, whatever the filter
                // screen returned for them.
                filterData.user_type = mIdentity.user_type;
                filterData.user_schoolid = mIdentity.school_id;
                mLastRequestParam = filterData;
                getManualResult(filterData);
                setTitleMiddle(R.string.str_manual_att_filter);
            }
        }
    }


    /**
     * The rows on screen in display order: each grade row followed by its open class rows, or
     * student rows in list mode; row positions in the adapter are indexes into this list.
     */
    private final List<ManualItemData> recyclerList = new ArrayList<>();
    /**
     * Top-level rows for each result type (0, 1, 3 or 4): student rows and, in statistics mode,
     * grade rows.
     */
    private final SparseArray<List<ManualItemData>> listSparseArray = new SparseArray<>();
    /**
     * Caches class rows by result type and then by grade id, so opening a grade again reuses the
     * same row objects.
     */
    private final SparseArray<SparseArray<List<ManualItemData>>> typeClassArray = new SparseArray<>();

    /**
     * True when the next row has a different level. For example, a grade at position 2 followed by
     * a class at position 3 is open, while a grade followed by another grade, or the last row, is
     * not.
     */
    private boolean isNextDiffrent(int position) {
        return position < recyclerList.size() - 1 && (recyclerList.get(position).getLevel() != recyclerList.get(position + 1).getLevel());
    }

    /**
     * A grade counts as open when the row after it is not a grade row.
     */
    private boolean isOpen(int position) {
        return isNextDiffrent(position);
    }

    /**
     * Only grade rows (level 0) can open; the return value is false when the grade has no classes
     * with a positive count for the selected type.
     */
    private boolean openItem(int level, ManualItemData data, int position) {
        switch (level) {
            case 0:
                //展开年级下的班级
                final List<ManualItemData> subList = getLevel2List(getSelectRadioResultType(), data);
                if (subList != null && subList.size() > 0) {
                    // Read before the insert, since the insert changes the item count.
                    final boolean lastItem = position == mAdapter.getItemCount() - 1;
                    // For example, a grade at position 2 with three classes puts them at 3 to 5,
                    // and the row now at 6 is told to redraw its divider.
                    recyclerList.addAll(position + 1, subList);
                    mAdapter.notifyItemRangeInserted(position + 1, subList.size());
                    // The UPDATE_ARROW payload lets the bound holder flip only its arrow, without
                    // a full rebind.
                    mAdapter.notifyItemChanged(position, UPDATE_ARROW);
                    // When the grade was the last row, it is scrolled to the top so the new class
                    // rows come into view.
                    if (lastItem)
                        mLayoutManager.scrollToPositionWithOffset(position, 0);
                    else
                        mAdapter.notifyItemChanged(position + 1 + subList.size(), UPDATE_DIVIDER);
                    return true;
                }
        }
        return false;
    }

    /**
     * Closes a grade by removing the run of class rows (level 1) right after it; the removal stops
     * at the next grade or at the end of the list.
     */
    private void closeItem(int level, int position) {
        switch (level) {
            case 0:
                //打开状态下的关闭
                int closeItem = position + 1;
                int through = 0;
                // Removing at the same index shifts the next row into place, so closeItem never
                // moves forward.
                while (closeItem < recyclerList.size() && recyclerList.get(closeItem).getLevel() == 1) {
                    through++;
                    recyclerList.remove(closeItem);
                }
                if (through > 0) {
                    mAdapter.notifyItemRangeRemoved(position + 1, through);
                    mAdapter.notifyItemChanged(position, UPDATE_ARROW);
                    // After the removal the row at position + 1, if any, is the next grade, and
                    // its divider is refreshed.
                    if (position != recyclerList.size() - 1)
                        mAdapter.notifyItemChanged(position + 1, UPDATE_DIVIDER);
                }
                break;
        }
    }

    /**
     * Payload codes for partial rebinds in onBindViewHolder.
     */
    private static final int UPDATE_ARROW = 2;
    private static final int UPDATE_DIVIDER = 3;

    //更新各数字的选中状态
    private void updateNumSelected(int checkId) {
        switch (checkId) {
            case R.id.banner_radio_1:
                mNumText1.setSelected(true);
                mNumText2.setSelected(false);
                mNumText3.setSelected(false);
                mNumText4.setSelected(false);
                break;
            case R.id.banner_radio_2:
                mNumText1.setSelected(false);
                mNumText2.setSelected(true);
                mNumText3.setSelected(false);
                mNumText4.setSelected(false);
                break;
            case R.id.banner_radio_3:
                mNumText1.setSelected(false);
                mNumText2.setSelected(false);
                mNumText3.setSelected(true);
                mNumText4.setSelected(false);
                break;
            case R.id.banner_radio_4:
                mNumText1.setSelected(false);
                mNumText2.setSelected(false);
                mNumText3.setSelected(false);
                mNumText4.setSelected(true);
                break;
        }
    }

    /**
     * The highlight always follows the radio, but the list is rebuilt only after a result has
     * arrived.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        updateNumSelected(checkedId);
        if (mAttResult == null)
            return;
        int curSelectType = getSelectRadioResultType(checkedId);
        notifyResultTypeChange(curSelectType);
    }

    /**
     * Rebuilds recyclerList from the top-level rows of the chosen type, with each grade already
     * open. For example, type 1 with grade A (two late classes) and grade B (none) gives A, A1,
     * A2, B. Student rows have no children and are added on their own.
     */
    private void notifyResultTypeChange(int curSelectType) {
        // Read before clear(), since getItemCount reads recyclerList.
        int oldCount = mAdapter.getItemCount();
        recyclerList.clear();
        List<ManualItemData> level1List = listSparseArray.get(curSelectType, null);
        if (level1List != null) {
            for (ManualItemData classData : level1List) {
                recyclerList.add(classData);
                final List<ManualItemData> subList = getLevel2List(getSelectRadioResultType(), classData);
                if (subList != null && subList.size() > 0) {
                    recyclerList.addAll(subList);
                }
            }
        }
        int newCount = mAdapter.getItemCount();
        // Passes the old and new sizes so that RecyclerUtil can notify the adapter of the change.
        RecyclerUtil.notifyItemChanged(mAdapter, oldCount, newCount);
        listnodata.setVisibility(newCount > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * The view type of each row is its level, so one holder class serves all three layouts and
     * only the click handlers differ.
     */
    private class ManualAdapter extends RecyclerView.Adapter<ManualItem> {
        @Override
        public ManualItem onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                    ManualItem level1Item = new ManualItem(LayoutInflater.from(AttendanceManualStatisticsActivity.this).inflate(R.layout.view_attendance_manual_statistics_item_level_1, parent, false));
                    // A tap on a grade toggles it: closed if its classes are showing, opened
                    // otherwise.
                    level1Item.setOnClickItemListener(new ManualItem.onClickItemListener() {
                        @Override
                        public void onClickItem(ManualItemData data, int position) {
                            if (isOpen(position)) {
                                closeItem(data.getLevel(), position);
                            } else {
                                openItem(data.getLevel(), data, position);
                            }
                        }
                    });
                    return level1Item;
                case 1:
                    ManualItem level2Item = new ManualItem(LayoutInflater.from(AttendanceManualStatisticsActivity.this).inflate(R.layout.view_attendance_manual_statistics_item_level_2, parent, false));
                    // Class rows have two actions: the check action opens the published list for
                    // that class, and a tap drills into this same screen filtered by that class.
                    level2Item.setOnClickItemListener(new ManualItem.onClickItemExListener() {
                        @Override
                        public void onClickItemCheck(ManualItemData data, int position) {
                            MAttClass classData = (MAttClass) data.mObject;
                            Intent intent = new Intent(AttendanceManualStatisticsActivity.this, AttendanceManualListActivity.class);
                            intent.putExtra("IntentData", classData);
                            startActivity(intent);
                        }

                        @Override
                        public void onClickItem(ManualItemData data, int position) {
                            MAttClass classData = (MAttClass) data.mObject;
                            AttendanceManualStatisticsIntentData intentData = new AttendanceManualStatisticsIntentData();
                            intentData.class_id = classData.class_id;
                            intentData.room_id = classData.room_id;
                            // Passes the current tab, so the new screen preselects the same result
                            // type through checkAttResult.
                            intentData.attendance_result = getSelectRadioResultType();
                            intentData.user_type = mIdentity.user_type;
                            intentData.user_schoolid = mIdentity.school_id;
                            if (mAttResult != null) {
                                // The record id and date are added only when a result has loaded.
                                intentData.attTypeId = mAttResult.manual_attendance_id;
                                intentData.mDate = mAttResult.create_time;
                            }
                            Intent intent = new Intent(AttendanceManualStatisticsActivity.this, AttendanceManualStatisticsActivity.class);
                            intent.putExtra("IntentData", intentData);
                            startActivity(intent);
                        }
                    });
                    return level2Item;
            }
            // Any view type other than 0 or 1 gets a student row, whose tap opens that student's
            // attendance detail.
            ManualItem studentItem = new ManualItem(LayoutInflater.from(AttendanceManualStatisticsActivity.this).inflate(R.layout.view_attendance_manual_statistics_item_student, parent, false));
            studentItem.setOnClickItemListener(new ManualItem.onClickItemListener() {
                @Override
                public void onClickItem(ManualItemData data, int position) {
                    MAttStudent studentData = (MAttStudent) data.mObject;
                    AttendanceManualStuIntentData stuIntentData = new AttendanceManualStuIntentData();
                    stuIntentData.school_id = studentData.school_id;
                    stuIntentData.class_id = studentData.class_id;
                    stuIntentData.room_id = studentData.room_id;
                    stuIntentData.uid_child = studentData.uid;
                    stuIntentData.student_name = studentData.name;
                    stuIntentData.attTypeId = studentData.manual_attendance_id;
                    stuIntentData.dateStr = MyDateUtils.formatDate(mAttResult.create_time);
                    stuIntentData.user_type = mIdentity.user_type;
                    Intent intent = new Intent(AttendanceManualStatisticsActivity.this, AttendanceManualStudentActivity.class);
                    intent.putExtra("IntentData", stuIntentData);
                    startActivity(intent);
                }
            });
            return studentItem;
        }

        @Override
        public void onBindViewHolder(ManualItem holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                switch ((int) payloads.get(0)) {
                    case UPDATE_DIVIDER:
                        switch (holder.mData.getLevel()) {
                            case 0:
                                break;
                            case 1:
                            case 2:
                                break;
                        }
                        break;
                    case UPDATE_ARROW:
                        updateArrow(holder, position);
                        break;
                }
            }
        }

        @Override
        public void onBindViewHolder(ManualItem holder, int position) {
            // setData must come first, since the level checks below read holder.mData.
            ManualItemData itemData = recyclerList.get(position);
            holder.setData(itemData);
            switch (holder.mData.getLevel()) {
                case 0:
                    MAttGrade groupData = (MAttGrade) itemData.mObject;
                    holder.name.setText(groupData.name);
                    updateNumber(holder);
                    updateArrow(holder, position);
                    break;
                case 1:
                    MAttClass classData = (MAttClass) itemData.mObject;
                    holder.name.setText(classData.name);
                    updateNumber(holder);
                    break;
                case 2:
                    MAttStudent studentData = (MAttStudent) itemData.mObject;
                    // The image tag remembers the URL the holder shows, so a recycled holder
                    // showing the same URL is not downloaded again. Clearing it for an empty URL
                    // makes sure the next real URL loads.
                    if (TextUtils.isEmpty(studentData.img)) {
                        holder.image.setTag(null);
                        holder.image.setImageDrawable(mHead);
                    } else if (!studentData.img.equals(holder.image.getTag())) {
                        holder.image.setTag(studentData.img);
                        FileCacheForImage.DownloadImage(studentData.img, holder.image, new FileCacheForImage.SimpleDownCaCheListener(mHead));
                    }
                    holder.name.setText(studentData.name);
                    // Maps the student's result code to a label: 1 late, 3 leave, 4 absent; any
                    // other code reads as normal.
                    switch (studentData.attendance_result) {
                        case 1:
                            holder.number.setText(R.string.att_str_late);
                            break;
                        case 3:
                            holder.number.setText(R.string.att_str_leave);
                            break;
                        case 4:
                            holder.number.setText(R.string.att_str_miss);
                            break;
                        default:
                            holder.number.setText(R.string.att_str_normal);
                            break;
                    }
                    break;
            }
        }

        /**
         * Only grade rows have an arrow; it points open when the next row is a class row.
         */
        private void updateArrow(ManualItem holder, int position) {
            if (holder.mData.getLevel() == 0) {
                holder.updateArrow(isNextDiffrent(position));
            }
        }


        /**
         * Shows the grade or class count for the selected tab; student rows get their text in the
         * main bind instead.
         */
        private void updateNumber(ManualItem holder) {
            switch (holder.mData.getLevel()) {
                case 0:
                    MAttGrade groupData = (MAttGrade) holder.mData.mObject;
                    switch (getSelectRadioResultType()) {
                        case 0:
                            holder.number.setText(String.valueOf(groupData.normal_count));
                            break;
                        case 1:
                            holder.number.setText(String.valueOf(groupData.late_count));
                            break;
                        case 3:
                            holder.number.setText(String.valueOf(groupData.leave_count));
                            break;
                        case 4:
                            holder.number.setText(String.valueOf(groupData.absent_count));
                            break;
                    }
                    break;
                case 1:
                    MAttClass classData = (MAttClass) holder.mData.mObject;
                    switch (getSelectRadioResultType()) {
                        case 0:
                            holder.number.setText(String.valueOf(classData.normal_count));
                            break;
                        case 1:
                            holder.number.setText(String.valueOf(classData.late_count));
                            break;
                        case 3:
                            holder.number.setText(String.valueOf(classData.leave_count));
                            break;
                        case 4:
                            holder.number.setText(String.valueOf(classData.absent_count));
                            break;
                    }
                    break;
            }
        }


        @Override
        public int getItemCount() {
            return recyclerList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return recyclerList.get(position).getLevel();
        }


    }

    /**
     * Handles the search label and the modify button, both wired to this listener in initLayout.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.search_text_label:
                        AttendanceBaseIntentData intentData = new AttendanceBaseIntentData(3);
                        Intent intent = new Intent(AttendanceManualStatisticsActivity.this, AttendanceSearchActivity.class);
                        intent.putExtra("IntentData", intentData);
                        // When opened from a push, the search screen gets the same push so it can
                        // use the same identity.
                        if (mPush != null) {
                            intent.putExtra("intent_data_push", mPush);
                        }
                        startActivity(intent);
                        break;
                    case R.id.summary_modify:
                        // Modify does nothing until a result has loaded.
                        if (mAttResult != null) {
                            AttendanceManualEditIntentData editData = new AttendanceManualEditIntentData();
                            editData.mAttId = mAttResult.manual_attendance_id;
                            editData.mAttName = mAttResult.manual_attendance_name;
                            editData.is_merge = 0;
                            // The first student's ids and names stand for the whole record. A
                            // class_id of 0 selects dormitory and room names; any other value
                            // selects grade and class names with the class suffix.
                            if (mAttResult.student_list.size() > 0) {
                                MAttStudent studentData = mAttResult.student_list.get(0);
                                editData.mRoomId = studentData.room_id;
                                editData.mClassId = studentData.class_id;
                                editData.mReportId = studentData.manual_attendance_report_id;
                                if (editData.mClassId == 0) {
                                    editData.pName = studentData.dorm_name;
                                    editData.cName = studentData.room_name;
                                } else {
                                    editData.pName = studentData.grade_name;
                                    editData.cName = studentData.class_name + getString(R.string.str_zh_ban);
                                }
                            }
                            intent = new Intent(AttendanceManualStatisticsActivity.this, AttendanceManualEditActivity.class);
                            intent.putExtra("IntentData", editData);
                            startActivity(intent);
                        }
                        break;
                }
            }
        };
    }

    /**
     * The last reply that was not null, kept even when it has no data; the click handlers and the
     * radio change read it.
     */
    private ManualAttHomeResult mAttResult;
    /**
     * The identity sent with every request; set in onCreate from the account or from the push.
     */
    private IdentityBean mIdentity;

    //按类型请求手工出勤统计
    private void getManualResult(int index) {
        showLoad();
        ManualAttRequestUtils.getManualAttStatistics(this, mIdentity, index, this);
    }

    //按条件请求手工出勤详情
    private void getManualResult(AttendanceManualStatisticsIntentData intentData) {
        // The filter object already holds the user type and school, so no identity is passed here.
        showLoad();
        ManualAttRequestUtils.getManualDetails(this, intentData, this);
    }

    /**
     * A null result only shows the error, so the content from the previous reply stays on screen.
     * A result_flag of 1 means statistics, 2 means a student list, and any other value shows the
     * no-data view.
     */
    @Override
    public void onRequestObject(ManualAttHomeResult result, String error) {
        dismissLoad();
        if (result != null) {
            mAttResult = result;
            switch (result.result_flag) {
                case 1:
                    //统计数据
                    allnodata.setVisibility(View.GONE);
                    mAttSearch.setVisibility(View.GONE);
                    resultlayout.setVisibility(View.VISIBLE);
                    updateStatisticsResult(result);
                    break;
                case 2:
                    //名单数据
                    allnodata.setVisibility(View.GONE);
                    mAttSearch.setVisibility(View.VISIBLE);
                    resultlayout.setVisibility(View.VISIBLE);
                    updateListResult(result);
                    break;
                default:
                    //不存在数据
                    allnodata.setVisibility(View.VISIBLE);
                    resultlayout.setVisibility(View.GONE);
                    break;
            }
        } else {
            showMessage(error);
        }
    }

    /**
     * Fills the summary with statistics wording: a target of 2 uses class counts, any other value
     * uses dormitory counts. It then groups the rows by result type.
     */
    private void updateStatisticsResult(ManualAttHomeResult result) {
        if (result == null) {
            return;
        }
        updateModifyFlag(result);
        updateShowNumber(result);
        mAttendanceTypeName.setText(result.manual_attendance_name);
        mAttContent1.setText(getString(R.string.att_manual_last_put_time, MyDateUtils.formatDateTime(result.create_time)));
        int strRes = result.target == 2 ? R.string.att_manual_should_class_count : R.string.att_manual_should_dorm_count;
        mAttContent2.setText(getString(strRes, result.should_class_count));
        strRes = result.target == 2 ? R.string.att_manual_fact_class_count : R.string.att_manual_fact_dorm_count;
        mAttContent3.setText(getString(strRes, result.actual_class_count));
        mAttContent4.setText(getString(R.string.att_manual_should_stu_count, result.should_count));
        mAttContent5.setVisibility(View.GONE);

        listSparseArray.clear();
        // Grade ids may refer to a different record now, so the class cache is cleared together
        // with the top-level lists.
        typeClassArray.clear();
        // Students are added first, so within a type any student rows come before the grade rows.
        for (MAttStudent studentData : result.student_list) {
            List<ManualItemData> stuList = listSparseArray.get(studentData.attendance_result, null);
            if (stuList == null) {
                stuList = new ArrayList<>();
                listSparseArray.put(studentData.attendance_result, stuList);
            }
            stuList.add(new ManualItemData(2, studentData));
        }
        // Each grade is listed under every type for which its count is positive. For example,
        // normal 30, late 2, leave 0 and absent 1 puts the grade under types 0, 1 and 4 but not 3.
        // Once grade_list has any entry, all four keys have a list, even an empty one.
        for (MAttGrade gradeData : result.grade_list) {
            List<ManualItemData> normalList = listSparseArray.get(0, null);
            if (normalList == null) {
                normalList = new ArrayList<>();
                listSparseArray.put(0, normalList);
            }
            if (gradeData.normal_count > 0) {
                normalList.add(new ManualItemData(0, gradeData));
            }
            List<ManualItemData> lateList = listSparseArray.get(1, null);
            if (lateList == null) {
                lateList = new ArrayList<>();
                listSparseArray.put(1, lateList);
            }
            if (gradeData.late_count > 0) {
                lateList.add(new ManualItemData(0, gradeData));
            }
            List<ManualItemData> leaveList = listSparseArray.get(3, null);
            if (leaveList == null) {
                leaveList = new ArrayList<>();
                listSparseArray.put(3, leaveList);
            }
            if (gradeData.leave_count > 0) {
                leaveList.add(new ManualItemData(0, gradeData));
            }
            List<ManualItemData> absentList = listSparseArray.get(4, null);
            if (absentList == null) {
                absentList = new ArrayList<>();
                listSparseArray.put(4, absentList);
            }
            if (gradeData.absent_count > 0) {
                absentList.add(new ManualItemData(0, gradeData));
            }
        }
        notifyResultTypeChange(getSelectRadioResultType());
    }

    /**
     * Fills the summary with list wording and groups the students by result type; the content
     * lines are shifted down by one compared with statistics mode, so the fifth line is shown.
     */
    private void updateListResult(ManualAttHomeResult result) {
        if (result == null) {
            return;
        }
        updateModifyFlag(result);
        updateShowNumber(result);
        mAttendanceTypeName.setText(result.manual_attendance_name);
        // An empty attendance name is replaced with a placeholder string.
        String att_name = TextUtils.isEmpty(result.att_name) ? getString(R.string.str_single_nothing) : result.att_name;
        mAttContent1.setText(getString(R.string.att_name_c, att_name));
        mAttContent2.setText(getString(R.string.att_manual_last_put_time, MyDateUtils.formatDateTime(result.create_time)));

        int strRes = result.target == 2 ? R.string.att_class_c : R.string.att_dorm_c;
        // The place is built from the first student and stays empty when there are no students. A
        // target of 2 gives grade, class, the class suffix and the remark in brackets when
        // present; any other value gives dorm-room.
        String att_class_s = "";
        if (result.student_list.size() > 0) {
            MAttStudent studentData = result.student_list.get(0);
            if (result.target == 2) {
                att_class_s = "" + studentData.grade_name;
                att_class_s += studentData.class_name;
                att_class_s += getString(R.string.str_zh_ban);
                if (!TextUtils.isEmpty(studentData.class_remark)) {
                    att_class_s += "(";
                    att_class_s += studentData.class_remark;
                    att_class_s += ")";
                }
            } else {
                att_class_s = "" + studentData.dorm_name;
                att_class_s += "-";
                att_class_s += studentData.room_name;
            }
        }
        mAttContent3.setText(getString(strRes, att_class_s));
        mAttContent4.setText(getString(R.string.att_manual_teacher_name, result.creator_name));
        mAttContent5.setVisibility(View.VISIBLE);
        mAttContent5.setText(getString(R.string.att_manual_should_stu_count, result.should_count));

        listSparseArray.clear();
        for (MAttStudent studentData : result.student_list) {
            List<ManualItemData> stuList = listSparseArray.get(studentData.attendance_result, null);
            if (stuList == null) {
                stuList = new ArrayList<>();
                listSparseArray.put(studentData.attendance_result, stuList);
            }
            stuList.add(new ManualItemData(2, studentData));
        }
        notifyResultTypeChange(getSelectRadioResultType());
    }

    /**
     * Result type of the radio that is checked now.
     */
    private int getSelectRadioResultType() {
        return getSelectRadioResultType(mRadioGroup.getCheckedRadioButtonId());
    }

    /**
     * Radio 1 gives 4 (absent), radio 2 gives 3 (leave), radio 3 gives 1 (late), and radio 4 or no
     * checked radio gives 0 (normal).
     */
    private int getSelectRadioResultType(int radioId) {
        switch (radioId) {
            case R.id.banner_radio_1:
                return 4;
            case R.id.banner_radio_2:
                return 3;
            case R.id.banner_radio_3:
                return 1;
            case R.id.banner_radio_4:
            default:
                return 0;
        }
    }

    //更新修改按钮的显示与否
    private void updateModifyFlag(ManualAttHomeResult result) {
        if (result.update_flag == 1) {
            //修改按钮
            mModifyBtn.setVisibility(View.VISIBLE);
            mAttRemark.setVisibility(View.GONE);
        } else {
            mModifyBtn.setVisibility(View.GONE);
            mAttRemark.setVisibility(result.update_flag == 2 ? View.VISIBLE : View.GONE);
        }
    }

    //更新各出勤结果的数字显示
    private void updateShowNumber(ManualAttHomeResult result) {
        mNumText1.setText(String.valueOf(result.absent_count));
        mNumText2.setText(String.valueOf(result.leave_count));
        mNumText3.setText(String.valueOf(result.late_count));
        mNumText4.setText(String.valueOf(result.normal_count));
    }

    /**
     * Builds the class rows for a grade the first time they are needed and caches them by type and
     * grade id, keeping only classes with a positive count for that type. For an item that is not
     * a grade, the cached list stays empty. The cached list itself is returned, and callers copy
     * its items into recyclerList.
     */
    private List<ManualItemData> getLevel2List(int selectType, ManualItemData classData) {
        SparseArray<List<ManualItemData>> sparseArray = typeClassArray.get(selectType, null);
        if (sparseArray == null) {
            sparseArray = new SparseArray<>();
            typeClassArray.put(selectType, sparseArray);
        }
        int curId = classData.getCurId();
        List<ManualItemData> childList = sparseArray.get(curId, null);
        if (childList == null) {
            childList = new ArrayList<>();
            if (classData.mObject instanceof MAttGrade) {
                final List<MAttClass> origin = ((MAttGrade) classData.mObject).class_list;
                for (MAttClass classMs : origin) {
                    switch (selectType) {
                        case 0:
                            if (classMs.normal_count > 0)
                                childList.add(new ManualItemData(1, classMs));
                            break;
                        case 1:
                            if (classMs.late_count > 0)
                                childList.add(new ManualItemData(1, classMs));
                            break;
                        case 3:
                            if (classMs.leave_count > 0)
                                childList.add(new ManualItemData(1, classMs));
                            break;
                        case 4:
                            if (classMs.absent_count > 0)
                                childList.add(new ManualItemData(1, classMs));
                            break;
                    }
                }
            }
            sparseArray.put(curId, childList);
        }
        return childList;
    }

}
