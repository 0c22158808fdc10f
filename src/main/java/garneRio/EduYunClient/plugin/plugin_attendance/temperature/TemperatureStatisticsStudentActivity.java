/*
 * Shows per-grade and per-class student temperature statistics, split into tabs by result type,
 * and lets the user filter the data or open a class for details. A tab change or a new filter
 * sends a TCP request built from the current filter. The response fills the summary header and
 * counts, and its grade list is cached by result type in cacheData. updateAttendanceCount copies
 * the cached list for one type into showList, which the expandable list's adapter renders. mSelect
 * holds the filter used by requests and the drill-down, and only a result from the select screen
 * replaces it.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.temperature;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.admin.AttAdminAdapter;
import garneRio.EduYunClient.plugin.plugin_attendance.admin.AttendanceSearchActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.admin.AttendanceStatisticsListActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.StudentStatisticsClass;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.StudentStatisticsGrade;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceBaseIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceMemberIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceSelectIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.select.SelectBaseActivity;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.util.MyDateUtils;

/**
 * 考勤统计——学生考勤统计
 */
public class TemperatureStatisticsStudentActivity extends TemperatureStatisticsBaseActivity {

    /**
     * Request code for the filter screen; onActivityResult accepts only results that carry it.
     */
    private static final int REQUEST_SELECT = 0x00ff;

    /**
     * Backing list given to the adapter. updateAttendanceCount refills it in place, so the adapter
     * and this field must keep sharing the same instance.
     */
    private final List<StudentStatisticsGrade> showList = new ArrayList<>();
    /**
     * A missing key means no response has been parsed for that result type since the last reset.
     * An empty list means the server sent an empty grade_list.
     */
    private final SparseArray<List<StudentStatisticsGrade>> cacheData = new SparseArray<>();

    private ExpandableListView mEListView;
    private AttAdminAdapter mAdapter;
    private AttendanceSelectIntentData mSelect;
    /**
     * Attendance ids from the last successful response, passed on to the drill-down screen; null
     * when the response had none.
     */
    private String m_att_ids = null;

    @Override
    public void initView() {
        super.initView();
        // The filter starts with type 5, the same attendance_type that every request sends.
        mSelect = new AttendanceSelectIntentData(5);
        setTitleMiddle(R.string.str_student_temperature);

        mEListView = new ExpandableListView(this);
        mEListView.setGroupIndicator(null);
        mEListView.setDividerHeight(0);
        mEListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(TemperatureStatisticsStudentActivity.this, AttendanceStatisticsListActivity.class);
                AttendanceMemberIntentData t = new AttendanceMemberIntentData(mSelect);
                // groupPosition and childPosition index into showList, the list the adapter draws,
                // so the lookup matches the tapped row.
                StudentStatisticsClass data = showList.get(groupPosition).list.get(childPosition);
                t.id_level1 = data.grade_id;
                t.id_level2 = data.class_id;
                t.attendanceState = getCurrentCheckAttendanceType();
                // Grade and class names are joined with no separator.
                t.groupName = data.grade_name + data.class_name;
                t.classids = mSelect.getClassIds();
                t.att_ids = m_att_ids;
                intent.putExtra("IntentData", t);
                startActivity(intent);
                return true;
            }
        });
        mAdapter = new AttAdminAdapter(this, showList);
        mEListView.setAdapter(mAdapter);

        // This only fills the header with zeros and the filter or current date. It does not clear
        // the cache or send a request.
        resetData(false);
    }

    @Override
    public View getListView() {
        return mEListView;
    }

    @Override
    public void goSearch() {
        // The search screen gets a new base object of type 5, not the current filter.
        Intent intent = new Intent(this, AttendanceSearchActivity.class);
        intent.putExtra("IntentData", new AttendanceBaseIntentData(5));
        startActivity(intent);
    }

    @Override
    public void OnTabChanged(int pos) {
        // Shows whatever is cached for the new tab right away, then asks the server for fresh
        // data. The list is redrawn when that response is parsed.
        int state = getResultType(pos);
        updateAttendanceCount(state);
        requestData(state);
    }

    /**
     * Requests data for the tab that is selected now.
     */
    private void requestInitData() {
        requestData(getCurrentCheckAttendanceType());
    }

    private void requestData(final int state) {
        try {
            JSONObject j = new JSONObject();
            j.put("type", state);//结果状态(未打卡 -> 0、异常 -> 1、缺勤 -> 4、其他...)
            j.put("uid", BaseData.getInstance(this).uid);
            IdentityBean identityBean = BaseData.getInstance(this).getIdentity();
            j.put("school_id", identityBean.school_id);
            j.put("user_type", identityBean.user_type);
            j.put("class_id", identityBean.class_id);
            j.put("attendance_type", 5);
            j.put("att_ids", mSelect.getAttendanceIds());
            j.put("class_ids", mSelect.getClassIds());
            j.put("room_ids", "");

            // With no date chosen, the request sends selected_date 0 and the current time.
            // Otherwise it sends 1 and the chosen date.
            if (mSelect.mDate == null) {
                j.put("selected_date", 0);
                j.put("date", MyDateUtils.formatDateTime(new Date()));
            } else {
                j.put("selected_date", 1);
                j.put("date", MyDateUtils.formatDateTime(mSelect.mDate));
            }

            // The loading indicator appears only when nothing is on screen: the adapter has no
            // groups and mLion is hidden.
            if (mLion.getVisibility() == View.GONE && mAdapter.getGroupCount() == 0) {
                showLoad();
            }
            // state travels with the request and comes back through result.getExtend(). A late
            // reply is therefore filed under the tab it was made for, not the tab selected now.
            mHostInterface.startTcp(this, 21, 15, j.toString(), state, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject j = new JSONObject(result.getContent());

                            if (j.isNull("att_ids")) {
                                m_att_ids = null;
                            } else {
                                m_att_ids = j.getString("att_ids");
                            }

                            String summaryName = null;
                            if (!j.isNull("att_name")) {
                                summaryName = j.optString("att_name");
                            }
                            if (TextUtils.isEmpty(summaryName)) {
                                mSummaryName.setVisibility(View.GONE);
                            } else {
                                mSummaryName.setVisibility(View.VISIBLE);
                                mSummaryName.setText(summaryName);
                            }

                            // Header date fallback order: the server's date_out if it parses, then
                            // the filter date, then now.
                            Date date = null;
                            if (!j.isNull("date_out")) {
                                date = StringFormatUtil.getDate(j.optString("date_out"));
                            }
                            if (date == null) {
                                date = mSelect.mDate;
                            }
                            if (date == null) {
                                date = new Date();
                            }
                            String timeStr = getString(R.string.att_date_c, MyDateUtils.formatDate(date));
                            mSummaryTime.setText(timeStr);

                            int count = j.optInt("att_count");
                            mSummaryCount.setText(getString(R.string.att_should_check_person_count_c, count));

                            // Counts missing from the response default to zero. Their keys follow
                            // the type values 1, 4 and 0 described in the request comment.
                            int abnormalCount = j.optInt("type_1_count", 0);
                            int missCont = j.optInt("type_4_count", 0);
                            int noneCount = j.optInt("type_0_count", 0);
                            setStatisticeCount(abnormalCount, missCont, noneCount, count);

                            // A parse failure anywhere in this block is only printed. Header
                            // fields already set stay as they are.
                            decodeListData(j, (Integer) result.getExtend());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When grade_list is absent, the cache for this state is left untouched. When it is present,
     * the existing list object is cleared and refilled. An empty array therefore leaves an empty
     * list, which later makes mLion visible.
     */
    private void decodeListData(JSONObject j, int state) {
        JSONArray jsonArray = j.optJSONArray("grade_list");
        if (jsonArray != null) {
            List<StudentStatisticsGrade> list = cacheData.get(state, null);
            if (list == null) {
                list = new ArrayList<>();
                cacheData.put(state, list);
            } else {
                list.clear();
            }
            int len = jsonArray.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject jObj = jsonArray.optJSONObject(i);
                    StudentStatisticsGrade classData = new StudentStatisticsGrade(jObj);
                    list.add(classData);
                }
            }
        }

        // Redraws only when the response's state is still the selected tab. Otherwise the data
        // waits in the cache until OnTabChanged shows it.
        int pos = getCurrentCheckAttendanceType();
        if (pos == state) {
            updateAttendanceCount(state);
        }
    }

    /**
     * Passing true also empties the cache for every type and redraws the current tab. With no
     * cached list, that leaves an empty list and hides mLion.
     */
    private void resetData(boolean updateAttendance) {
        Date date = mSelect.mDate;
        if (date == null) {
            date = new Date();
        }
        mSummaryName.setVisibility(View.GONE);
        mSummaryTime.setText(getString(R.string.att_date_c, MyDateUtils.formatDate(date)));
        mSummaryCount.setText(getString(R.string.att_should_check_person_count_c, 0));
        setStatisticeCount(0, 0, 0, 0);
        if (updateAttendance) {
            cacheData.clear();
            updateCurrentAttendanceCount();
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleRight(R.string.str_screen);
    }

    @Override
    public void onClickRight() {
        Intent intent = new Intent(this, SelectBaseActivity.class);
        // Passes the current filter so the select screen opens from it.
        intent.putExtra("IntentData", mSelect);
        startActivityForResult(intent, REQUEST_SELECT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores cancelled results, other request codes and a missing Intent.
        if (resultCode == RESULT_OK && REQUEST_SELECT == requestCode && data != null) {
            AttendanceSelectIntentData select = (AttendanceSelectIntentData) data.getSerializableExtra("IntentData");
            if (select != null) {
                mSelect = select;
                // The reset runs before the request so lists from the old filter are not shown
                // while the new request is pending. The emptied list also makes requestData show
                // the loading indicator.
                resetData(true);
                requestInitData();
            }
        }
    }

    /**
     * Maps the selected tab index to the result type sent as "type" and used as the cache key.
     */
    public int getCurrentCheckAttendanceType() {
        return getResultType(getCurrentTabIndex());
    }

    private void updateCurrentAttendanceCount() {
        updateAttendanceCount(getCurrentCheckAttendanceType());
    }

    /**
     * Three cases: with no cached list, the list becomes empty and mLion is hidden. With a cached
     * empty list, mLion is shown. With three cached grades, three groups appear and mLion is
     * hidden.
     */
    private void updateAttendanceCount(int state) {
        showList.clear();
        List<StudentStatisticsGrade> list = cacheData.get(state, null);
        if (list == null) {
            mLion.setVisibility(View.GONE);
        } else {
            showList.addAll(list);
            mLion.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }
}
