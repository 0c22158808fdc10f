/*
 * Daily-attendance filter screen: it receives the current filter (date, attendance-category ids
 * and label, teacher-group ids and label) and a date holder through the intent, shows them in
 * three text views, and returns the edited filter as its result. On create it reads the extras,
 * takes the school id from the stored identity, sends a TCP request for the category and group
 * option lists, then binds the views. Categories and groups are chosen in a picker activity
 * started for a result, and the returned ids and labels overwrite the fields. The date goes
 * through a date dialog whose confirm callback updates the date holder and the label.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata.SelectAttMoveDailyIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata.SelectInfoIntentData;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;

public class SelectDailyAttendanceActivity extends BaseTitleActivity implements SelectDateTime.OnComfirm {

    /**
     * Request code for the attendance-category picker; onActivityResult routes its result into
     * atts_id and the category label.
     */
    public static final int TIME_RESULT = 19;//结果-时间
    /**
     * Request code for the teacher-group picker; its result goes into users_id and the group
     * label.
     */
    public static final int USER_RESULT = 20;//结果-用户组

    /**
     * Filled from the reply's teacher_group_list and copied into the group picker's options; it
     * stays empty until a successful reply arrives, so a picker opened earlier gets no options.
     */
    private final List<SDEnum> grouplist = new ArrayList<SDEnum>();
    /**
     * Filled from the reply's att_list and copied into the category picker's options; empty until
     * a successful reply.
     */
    private final List<SDEnum> attlist = new ArrayList<SDEnum>();

    /**
     * Date holder from the IntentData extra; its moving_time and moving_class lists are cleared on
     * create, and mDate receives the date confirmed in the dialog.
     */
    private MovingSelectDate movingSelectDate;
    private SelectInfoIntentData selectInfoIntentData;
    /**
     * Created on the first date tap and reused after that.
     */
    private SelectDateTime dateTime;
    /**
     * Stays 0 when no identity is stored; sent as school_id in the option-list request.
     */
    private int school_id;//学校id
    /**
     * Comma-separated ids such as "3,7"; seeded from the incoming filter, replaced by a picker
     * result and returned on query.
     */
    private String atts_id = "";//考勤类别id集合
    private String users_id = "";//老师分组id集合
    private TextView select_date, select_time, select_usergroup;
    private String atts_title = "";//考勤类别
    private String users_title = "";//老师分组名称

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the ids and labels unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TIME_RESULT:
                    // The picker returns ids as one comma-separated string under selectedIdSet and
                    // the display text under selectedIdSet_name; both replace the previous
                    // selection entirely.
                    atts_id = data.getStringExtra("selectedIdSet");
                    atts_title = data.getStringExtra("selectedIdSet_name");
                    select_time.setText(atts_title);
                    break;
                case USER_RESULT:
                    users_id = data.getStringExtra("selectedIdSet");
                    users_title = data.getStringExtra("selectedIdSet_name");
                    select_usergroup.setText(users_title);
                    break;
            }
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_screen);
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_daily_attendance);
        // Extras are read before initView, because getSelectData there reads selectInfoIntentData;
        // getData runs before getSelectDaily so the request carries the school id.
        getIntentData();
        getData();
        getSelectDaily();
        initView();
    }

    private void getIntentData() {
        movingSelectDate = (MovingSelectDate) getIntent().getSerializableExtra("IntentData");
        if (movingSelectDate == null) {
            showMessage("data null");
            finish();
            // When the date holder is missing, the SelectInfo extra is not read.
            return;
        } else {
            // The holder's time and class lists are cleared each time this screen opens, whatever
            // they held before.
            if (movingSelectDate.moving_time != null)
                movingSelectDate.moving_time.clear();
            if (movingSelectDate.moving_class != null)
                movingSelectDate.moving_class.clear();
        }

        selectInfoIntentData = (SelectInfoIntentData) getIntent().getSerializableExtra("SelectInfo");
        if (selectInfoIntentData == null) {
            showMessage("data null");
            finish();
        }
    }

    public void getData() {
        // With no stored identity, school_id keeps its default of 0.
        IdentityBean bean = BaseData.getInstance(this).getIdentity();
        if (bean == null)
            return;
        this.school_id = bean.school_id;
    }

    private void initView() {
        select_date = (TextView) findViewById(R.id.select_date);
        select_time = (TextView) findViewById(R.id.select_time);
        select_usergroup = (TextView) findViewById(R.id.select_usergroup);
        // Runs after the views are found, since it writes into them.
        getSelectData();

        select_date.setOnClickListener(mUnDoubleClickListener);
        select_time.setOnClickListener(mUnDoubleClickListener);
        select_usergroup.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.select_query).setOnClickListener(mUnDoubleClickListener);
    }

    public void getSelectData() {
        // Seeds labels and id strings from the incoming filter, so a query with no edits returns
        // the same values.
        select_date.setText(selectInfoIntentData.date);
        select_time.setText(selectInfoIntentData.att_content);
        select_usergroup.setText(selectInfoIntentData.teacher_group_content);
        atts_id = selectInfoIntentData.att_ids;
        users_id = selectInfoIntentData.teacher_group_ids;
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                Intent intent;
                SelectAttMoveDailyIntentData intentData;
                switch (view.getId()) {
                    case R.id.select_date:
                        // With no incoming date the dialog opens on the holder's mDate; otherwise
                        // it opens on the incoming date string parsed by MyDateUtils.
                        if (TextUtils.isEmpty(selectInfoIntentData.date))
                            ChooseDate(movingSelectDate.mDate);
                        else {
                            Date date = MyDateUtils.parseDate(selectInfoIntentData.date);
                            ChooseDate(date);
                        }
                        break;
                    case R.id.select_time:
                        intentData = new SelectAttMoveDailyIntentData();
                        // The picker gets every option in list and the preselected ids in listids.
                        intentData.option_type = 1;//考勤类别
                        intentData.list.addAll(attlist);
                        // This checks the label text, not atts_id. A label taken from the
                        // SelectInfo extra comes with its ids, which are preselected.
                        if (TextUtils.isEmpty(select_time.getText().toString()) == false) { //非空
                            // Each token is parsed on its own and a non-numeric one is skipped:
                            // "3,,7" preselects 3 and 7, and an empty atts_id yields the single
                            // token "", which is dropped.
                            String[] att_arry = atts_id.split(",");
                            for (String str : att_arry) {
                                long group_id;
                                try {
                                    group_id = Long.parseLong(str);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }
                                intentData.listids.add(group_id);
                            }
                        }
                        intent = new Intent(SelectDailyAttendanceActivity.this, SelectAttMoveDailyTimeActivity.class);
                        intent.putExtra("IntentData", intentData);
                        startActivityForResult(intent, TIME_RESULT);
                        break;
                    case R.id.select_usergroup:
                        intentData = new SelectAttMoveDailyIntentData();
                        // Same flow as the category branch, but with the group options and
                        // USER_RESULT, so the result lands in users_id.
                        intentData.option_type = 2;//用户组
                        intentData.list.addAll(grouplist);
                        if (TextUtils.isEmpty(select_usergroup.getText().toString()) == false) { //非空
                            String[] user_arry = users_id.split(",");
                            for (String str : user_arry) {
                                long group_id;
                                try {
                                    group_id = Long.parseLong(str);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }
                                intentData.listids.add(group_id);
                            }
                        }
                        intent = new Intent(SelectDailyAttendanceActivity.this, SelectAttMoveDailyTimeActivity.class);
                        intent.putExtra("IntentData", intentData);
                        startActivityForResult(intent, USER_RESULT);
                        break;
                    case R.id.select_query:
                        // Builds a new filter from the current labels and id strings and returns
                        // it under IntentData with RESULT_OK.
                        SelectInfoIntentData infoData = new SelectInfoIntentData();
                        // The date is taken from the label text, so it keeps whatever format
                        // formatDate or the incoming value gave it.
                        infoData.date = select_date.getText().toString();
                        infoData.att_ids = atts_id;
                        infoData.att_content = select_time.getText().toString();
                        infoData.teacher_group_ids = users_id;
                        infoData.teacher_group_content = select_usergroup.getText().toString();
                        intent = new Intent();
                        intent.putExtra("IntentData", infoData);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                }
            }
        };
    }

    private void ChooseDate(Date date) {
        // mHostInterface supplies the dialog; it is anchored to the title bar, and this activity
        // receives the confirmed date.
        if (dateTime == null)
            dateTime = mHostInterface.getSelectDateTime(this);
        dateTime.SelectData(getTitleBar(), date, this);
    }

    @Override
    public void comfirm(Date date) {
        // Stored in the shared holder so a later date tap with no incoming date opens on it.
        movingSelectDate.mDate = date;
        updateDate();
    }

    private void updateDate() {
        Date date = movingSelectDate.mDate;
        // A null date falls back to the current time before formatting.
        if (date == null)
            date = new Date();
        select_date.setText(MyDateUtils.formatDate(date));
    }

    /**
     * 每日考勤筛选的老师分组和考勤类别
     */
    private void getSelectDaily() {
        JSONObject object;
        try {
            object = new JSONObject();
            object.put("school_id", school_id);
            // The request carries only school_id; the reply is parsed only on success, so a failed
            // call leaves both option lists as they were.
            mHostInterface.startTcp(this, 21, 50, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            // getJSONArray throws when a key is absent: a missing
                            // teacher_group_list skips both lists, and a missing att_list leaves
                            // the group list filled and the category list unchanged.
                            JSONObject object = new JSONObject(result.getContent());
                            JSONArray array = object.getJSONArray("teacher_group_list");
                            // Cleared before refilling so a repeated reply does not duplicate
                            // options.
                            grouplist.clear();
                            if (array != null) {
                                int length = array.length();
                                if (length > 0) {
                                    for (int i = 0; i < length; i++) {
                                        JSONObject objs = array.getJSONObject(i);
                                        // Each array entry is turned into one option through the
                                        // SDEnum constructor.
                                        SDEnum data = new SDEnum(objs);
                                        grouplist.add(data);
                                    }
                                }
                            }
                            JSONObject object1 = new JSONObject(result.getContent());
                            JSONArray array1 = object1.getJSONArray("att_list");
                            attlist.clear();
                            if (array1 != null) {
                                int length1 = array1.length();
                                if (length1 > 0) {
                                    for (int j = 0; j < length1; j++) {
                                        JSONObject objs1 = array1.getJSONObject(j);
                                        SDEnum data1 = new SDEnum(objs1);
                                        attlist.add(data1);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
