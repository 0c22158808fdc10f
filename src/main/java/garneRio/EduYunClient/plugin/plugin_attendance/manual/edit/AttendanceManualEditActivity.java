/*
 * Lets a user record or revise manual attendance for a class or dorm room. It loads the student
 * list over TCP, shows each student with a status picker, and then previews or submits the chosen
 * statuses. The activity, ManualAttAdapter and ManualAttHolder share two structures owned here:
 * manualAttBeens, the full student list, and mAttResultArray, a uid-to-status map that holders
 * write into when a radio button changes. Preview and send both read that map, so statuses survive
 * searching and row recycling. Picking another class or room reloads the list, while the date
 * picker only changes the date sent with the report.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualStructChildBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualEditIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualEditPreviewIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.select.ManualSelectStructActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics.AttendanceManualStatisticsActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.util.AttRequestUtils;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.MyDateUtils;

public class AttendanceManualEditActivity extends BaseTitleActivity implements SelectDateTime.OnComfirm {
    /**
     * Request code matched in onActivityResult to pick up the class or room chosen in
     * ManualSelectStructActivity.
     */
    private static final int REQUEST_SELECT_CLASS = 111;
    /**
     * Launch data read from the "IntentData" extra. Its class and room ids are overwritten when
     * the user switches, and a nonzero mReportId means an existing report is being edited.
     */
    private AttendanceManualEditIntentData mData;
    /**
     * Full student list from the last successful load, shared by reference with the adapter, which
     * filters it for display. While it is empty, preview and send do nothing and leaving needs no
     * confirmation.
     */
    private final List<ManualStudent> manualAttBeens = new ArrayList<>();
    /**
     * Status per student uid, where a missing uid reads as 0 and is treated as normal. It is
     * filled from the server in modify mode and updated by ManualAttHolder when a radio button is
     * checked. Codes 1, 3 and 4 go to the late, leave and absent lists.
     */
    private final LongSparseArray<Integer> mAttResultArray = new LongSparseArray<>();
    private ManualAttAdapter mAdapter;
    private EditText remarkEdit;
    private TextView noStudent, dateText;
    private View requestBtn;
    /**
     * Created lazily on the first tap of the date text and reused afterwards.
     */
    private SelectDateTime selectDateTime;
    /**
     * Report date, starting at the moment the activity is created; comfirm() replaces it, and
     * preview and submit both send it.
     */
    private Date mSelectDate = new Date();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (AttendanceManualEditIntentData) getIntent().getSerializableExtra("IntentData");
        // Without launch data nothing can be requested, so the activity closes before any layout
        // or request is set up.
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_attendance_manual_edit);
        initLayout();
        // The first load runs right after layout setup, because its callback writes to the views
        // found in initLayout.
        getManualShow();
    }

    private void updateDateText() {
        dateText.setText(MyDateUtils.formatDateTime1(mSelectDate));
    }

    private void initLayout() {
        EditText searchEdit = findViewById(R.id.manual_search_edit);
        // Each edit filters the visible rows by the trimmed text; the adapter ignores a repeat of
        // the same key.
        searchEdit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString().trim();
                mAdapter.search(key);
            }
        });
        remarkEdit = findViewById(R.id.manual_remark_edit);
        dateText = findViewById(R.id.manual_date_text);
        dateText.setOnClickListener(mUnDoubleClickListener);

        RecyclerView mRecyclerView = findViewById(R.id.manual_edit_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new MDefaultItemAnimator());
        // Keeps up to 15 spare rows of view type 0, the only type in use, since the adapter does
        // not override getItemViewType.
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 15);
        mRecyclerView.setHasFixedSize(true);
        // The adapter receives the same list and map instances, so changes made here reach it on
        // the next updateRecycler.
        mAdapter = new ManualAttAdapter(this, manualAttBeens, mAttResultArray);
        mRecyclerView.setAdapter(mAdapter);

        View preview = findViewById(R.id.manual_edit_preview);
        preview.setOnClickListener(mUnDoubleClickListener);
        View send = findViewById(R.id.manual_edit_send);
        send.setOnClickListener(mUnDoubleClickListener);

        // Retry button, shown when a load fails and hidden again before retrying.
        requestBtn = findViewById(R.id.button_net_error);
        requestBtn.setOnClickListener(mUnDoubleClickListener);

        noStudent = findViewById(R.id.manual_edit_nodata);
        updateDateText();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        // A report id of 0 means a new report. Only then is switching offered, labelled for class
        // or dorm depending on whether a class id was given.
        if (mData.mReportId == 0) {
            setTitleMiddle(R.string.str_add_att);
            if (mData.mClassId != 0) {
                setTitleRight(R.string.str_switch_class);
            } else {
                setTitleRight(R.string.str_switch_dorm);
            }
        } else {
            setTitleMiddle(R.string.str_modify_att);
        }
    }

    @Override
    public void onClickLeft() {
        // With nothing loaded there is nothing to lose, so the screen exits directly; otherwise
        // the user must confirm first.
        if (manualAttBeens.isEmpty()) {
            finish();
        } else {
            CommonDialog.Build(this).setTitle(false).setMessage(getString(R.string.tips_exit_this_att)).setConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).showconfirm();
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the hardware back key through the same confirmation as the title bar's back
        // button.
        onClickLeft();
    }

    @Override
    public void onClickRight() {
        Intent intent = new Intent(this, ManualSelectStructActivity.class);
        // Asks the picker for structure type 2 when working with a class and type 3 when working
        // with a dorm room (class id 0).
        intent.putExtra("struct_type", mData.mClassId == 0 ? 3 : 2);
        startActivityForResult(intent, REQUEST_SELECT_CLASS);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.button_net_error:
                        requestBtn.setVisibility(View.GONE);
                        getManualShow();
                        break;
                    case R.id.manual_date_text:
                        if (selectDateTime == null) {
                            selectDateTime = mHostInterface.getSelectDateTime(AttendanceManualEditActivity.this);
                        }
                        selectDateTime.SelectDataTime(getTitleBar(), mSelectDate, AttendanceManualEditActivity.this);
                        break;
                    case R.id.manual_edit_preview:
                        // Does nothing until students are loaded.
                        if (manualAttBeens.isEmpty()) return;
                        AttendanceManualEditPreviewIntentData data = new AttendanceManualEditPreviewIntentData(mData);
                        // Carries the report id (the launch id or, in modify mode, the id on the
                        // loaded rows) so the preview refers to the same report.
                        data.mOldReportId = getPortId();
                        data.mReportDate = mSelectDate;
                        data.mReportName = remarkEdit.getText().toString().trim();
                        // Sorts students by their status in the map. A student with no entry, or
                        // with any code other than 1, 3 or 4, lands in normal_list. For example,
                        // statuses {a:1, b:4} with students a, b and c give late [a], absent [b]
                        // and normal [c].
                        for (ManualStudent child : manualAttBeens) {
                            switch (mAttResultArray.get(child.uid, 0)) {
                                case 1:
                                    data.late_list.add(child);
                                    break;
                                case 3:
                                    data.leave_list.add(child);
                                    break;
                                case 4:
                                    data.absent_list.add(child);
                                    break;
                                default:
                                    data.normal_list.add(child);
                                    break;
                            }
                        }
                        startActivity(new Intent(AttendanceManualEditActivity.this, ManualPreviewActivity.class).putExtra("IntentData", data));
                        break;
                    case R.id.manual_edit_send:
                        // Submits with the trimmed remark; the statuses come from mAttResultArray,
                        // not from the visible rows.
                        if (manualAttBeens.isEmpty()) return;
                        editManualAtt(remarkEdit.getText().toString().trim());
                        break;
                }
            }
        };
    }

    @Override
    public void comfirm(Date date) {
        mSelectDate = date;
        updateDateText();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECT_CLASS:
                // Ignores cancellation and missing result data.
                if (resultCode == Activity.RESULT_OK && null != data) {
                    boolean isSwitch = false;
                    AttendanceManualStructChildBean struct = data.getParcelableExtra("IntentData");
                    // Which id is compared and replaced follows the mode the activity started in:
                    // the class when mClassId is nonzero, the room otherwise. Picking the same
                    // entry again changes nothing.
                    if (mData.mClassId != 0) {
                        if (mData.mClassId != struct.s_id) {
                            isSwitch = true;
                            mData.mClassId = struct.s_id;
                        }
                    } else {
                        if (mData.mRoomId != struct.s_id) {
                            isSwitch = true;
                            mData.mRoomId = struct.s_id;
                        }
                    }
                    // On a real switch the old students are removed and shown as an empty list,
                    // then a reload starts. Remark and date stay hidden until a load returns
                    // result_flag 0, and the status map is cleared only when that reload succeeds.
                    if (isSwitch) {
                        manualAttBeens.clear();
                        mAdapter.updateRecycler();
                        getManualShow();
                        noStudent.setVisibility(View.GONE);
                        remarkEdit.setVisibility(View.GONE);
                        dateText.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * Requests the student list for the current attendance, class or room and report. On success
     * the callback clears both the list and the status map before refilling them, so statuses from
     * a previous class do not mix in. On failure both stay as they were, the retry button appears
     * and the server message is shown.
     */
    private void getManualShow() {
        try {
            JSONObject object = new JSONObject();
            // The report id is sent only when an existing report is being edited.
            if (mData.mReportId != 0) {
                object.put("manual_attendance_report_id", mData.mReportId);
            }
            object.put("attendance_result", 99);
            object.put("manual_attendance_id", mData.mAttId);
            object.put("class_id", mData.mClassId);
            object.put("room_id", mData.mRoomId);
            object.put("student_name", "");
            object.put("is_merge", mData.is_merge);
            showLoad();
            mHostInterface.startTcp(this, 21, 32, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context cxt, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            manualAttBeens.clear();
                            mAttResultArray.clear();
                            JSONObject object = new JSONObject(result.getContent());
                            // result_flag 0 means no statuses exist yet: rows come from list_new
                            // as plain ManualStudent objects with no map entries, so every student
                            // starts unmarked. Any other flag reads list, records each row's
                            // attendance_result in the map and switches the title to modify.
                            if (object.optInt("result_flag", 0) == 0) {
                                setTitleMiddle(R.string.str_add_att);
                                JSONArray array = object.optJSONArray("list_new");
                                if (array != null) {
                                    final int length = array.length();
                                    for (int i = 0; i < length; i++) {
                                        ManualStudent student = new ManualStudent(array.optJSONObject(i));
                                        manualAttBeens.add(student);
                                    }
                                }
                                remarkEdit.setVisibility(View.VISIBLE);
                                dateText.setVisibility(View.VISIBLE);
                            } else {
                                setTitleMiddle(R.string.str_modify_att);
                                JSONArray array = object.optJSONArray("list");
                                if (array != null) {
                                    final int length = array.length();
                                    for (int i = 0; i < length; i++) {
                                        ManualStudentResult child = new ManualStudentResult(array.optJSONObject(i));
                                        mAttResultArray.put(child.uid, child.attendance_result);
                                        manualAttBeens.add(child);
                                    }
                                }
                            }
                            // An empty result shows the no-students text and hides layout_nodata;
                            // a non-empty result does the reverse.
                            if (manualAttBeens.size() == 0) {
                                noStudent.setVisibility(View.VISIBLE);
                                noStudent.setText(R.string.tips_there_are_nothing);
                                findViewById(R.id.layout_nodata).setVisibility(View.GONE);
                            } else {
                                noStudent.setVisibility(View.GONE);
                                findViewById(R.id.layout_nodata).setVisibility(View.VISIBLE);
                            }
                            // Resets any active search and shows the full list again.
                            mAdapter.updateRecycler();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        requestBtn.setVisibility(View.VISIBLE);
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the report id to send. It is the launch id when nonzero; otherwise it is the
     * manual_attendance_report_id of the first loaded row, if that row came from the list branch;
     * otherwise it is 0. For example, a new-report screen whose load returned a nonzero
     * result_flag with rows carrying report id 42 sends 42.
     */
    private int getPortId() {
        if (mData.mReportId != 0) return mData.mReportId;
        if (manualAttBeens.size() > 0) {
            ManualStudent student = manualAttBeens.get(0);
            if (student instanceof ManualStudentResult) {
                return ((ManualStudentResult) student).manual_attendance_report_id;
            }
        }
        return 0;
    }

    /**
     * Builds three comma-separated uid strings from the status map and submits them with the
     * remark, class, room, date and report id.
     */
    private void editManualAtt(String remark) {
        StringBuilder late_student_ids, leave_student_ids, absent_student_ids;
        late_student_ids = new StringBuilder();
        leave_student_ids = new StringBuilder();
        absent_student_ids = new StringBuilder();
        final int size = mAttResultArray.size();
        // Walks every map entry, and entries with codes other than 1, 3 or 4 are not sent. For
        // example, {5:1, 7:1, 9:4} gives late "5,7," and absent "9,".
        for (int i = 0; i < size; i++) {
            final int value = mAttResultArray.valueAt(i);
            final long uid = mAttResultArray.keyAt(i);
            switch (value) {
                case 1:
                    late_student_ids.append(uid).append(',');
                    break;
                case 3:
                    leave_student_ids.append(uid).append(',');
                    break;
                case 4:
                    absent_student_ids.append(uid).append(',');
                    break;
            }
        }
        // Drops the trailing comma, turning "5,7," into "5,7"; empty builders stay empty.
        if (!TextUtils.isEmpty(absent_student_ids)) {
            absent_student_ids.deleteCharAt(absent_student_ids.length() - 1);
        }
        if (!TextUtils.isEmpty(leave_student_ids)) {
            leave_student_ids.deleteCharAt(leave_student_ids.length() - 1);
        }
        if (!TextUtils.isEmpty(late_student_ids)) {
            late_student_ids.deleteCharAt(late_student_ids.length() - 1);
        }
        showLoad();
        AttRequestUtils.editManualAtt(this, mData.mAttId, remark, absent_student_ids.toString(),
                leave_student_ids.toString(), late_student_ids.toString(), mData.mClassId, mData.mRoomId,
                mSelectDate, getPortId(), new OnNetRequestListener<Integer>() {
                    @Override
                    public void onRequest(Integer portId, String msg) {
                        dismissLoad();
                        showMessage(msg);
                        // Only a positive returned id counts as success: the statistics screen is
                        // told to refresh and this one closes. Otherwise the message is shown and
                        // the screen stays open with its entries unchanged.
                        if (portId != null && portId > 0) {
                            AttendanceManualStatisticsActivity.noticeStatisticsUpdate(AttendanceManualEditActivity.this);
                            finish();
                        }
                    }
                });
    }
}
