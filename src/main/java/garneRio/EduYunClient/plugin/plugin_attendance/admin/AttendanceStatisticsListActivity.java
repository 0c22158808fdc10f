/*
 * Shows attendance statistics for one group as an expandable list: each group row is an attendance
 * category with its count, and each child row is a member with their scan time, remark and, for
 * attendance type 5, a temperature. onCreate reads the intent data and then calls requestData,
 * which chains two TCP requests. The first (21, 16) loads the categories into attList and
 * attArray. The second (21, 18) sends the joined category ids and attaches each returned member to
 * its category through attArray. Child rows open a detail screen, a remark editor whose result is
 * written back through mEditBean, or the ContactPanl dialog.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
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
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttStudentBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttTypeMemberBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceCountBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceMemberIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.stu.AttendanceStudentActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.temperature.TemperatureSingleActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.temperature.TemperatureUtils;
import garneRio.EduYunClient.plugin.plugin_attendance.temperature.bean.TemperatureSingleIntent;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.MyTextUtils;

public class AttendanceStatisticsListActivity extends BaseTitleActivity {

    /**
     * Read once from the "IntentData" extra. Every request body, the title, the click routing and
     * the row binding read its ids, date and attendance type.
     */
    private AttendanceMemberIntentData mData;

    private MemberAdapter mAdapter;
    private ExpandableListView mRecycler;
    /**
     * Category beans in server order. Their indexes are the adapter's group positions, and each
     * bean's members list supplies that group's children.
     */
    private final List<AttendanceCountBean> attList = new ArrayList<>();
    /**
     * Holds the same bean objects as attList, keyed by attendance_id, so each member in the second
     * response finds its category in one lookup. If two categories share an id, put keeps the
     * later one, so only that one receives the members.
     */
    private final SparseArray<AttendanceCountBean> attArray = new SparseArray<>();
    /**
     * Empty-state view. It is made visible only when the member request finishes with no
     * categories.
     */
    private View lion;
    /**
     * Created on the first phone tap and then reused for every later member.
     */
    private ContactPanl contactPanl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this data no request or title can be built, so the activity finishes and returns
        // before any layout is set.
        mData = (AttendanceMemberIntentData) getIntent().getSerializableExtra("IntentData");
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_attendance_statistics_list);
        // The adapter must exist before requestData, because the response callbacks call
        // mAdapter.notifyDataSetChanged.
        initLayout();

        requestData();
    }

    private void initLayout() {
        lion = findViewById(R.id.statistics_no_data);
        mRecycler = (ExpandableListView) findViewById(R.id.statistics_recycler);
        mAdapter = new MemberAdapter();
        mRecycler.setAdapter(mAdapter);
        mRecycler.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The group and child positions index attList and each bean's members directly,
                // the same way the adapter binds them.
                AttendanceCountBean attendanceBean = attList.get(groupPosition);
                AttTypeMemberBean memberBean = attendanceBean.members.get(childPosition);
                int attendanceType = mData.getAttendanceType();
                Intent intent;
                // Type 5 opens the single-member temperature screen with uid, name and class.
                // Every other type opens the student attendance screen with a student built from
                // the member.
                if (attendanceType == 5) {
                    TemperatureSingleIntent temperatureSingleIntent = new TemperatureSingleIntent();
                    temperatureSingleIntent.uid = memberBean.uid;
                    temperatureSingleIntent.name = memberBean.real_name;
                    temperatureSingleIntent.class_id = memberBean.class_id;
                    intent = new Intent(AttendanceStatisticsListActivity.this, TemperatureSingleActivity.class);
                    intent.putExtra("IntentData", temperatureSingleIntent);
                } else {
                    intent = new Intent(AttendanceStatisticsListActivity.this, AttendanceStudentActivity.class);
                    AttStudentBean student = new AttStudentBean();
                    student.uid = memberBean.uid;
                    student.class_id = memberBean.class_id;
                    student.card_num = memberBean.card_num;
                    student.show_name = memberBean.real_name;
                    // The date goes across as epoch millis, or 0 when no date was selected.
                    intent.putExtra("IntentData", new AttendacneStuIntentData(attendanceType, student, mData.mDate == null ? 0 : mData.mDate.getTime()));
                }
                startActivity(intent);
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    private void showPhoneDailog(AttTypeMemberBean bean) {
        // A gen_uid of 0 ends with a hint message, so ContactPanl only ever receives members with
        // a non-zero gen_uid.
        if (bean.gen_uid == 0) {
            showMessage(R.string.tips_the_student_no_bind);
            return;
        }
        if (contactPanl == null) {
            contactPanl = new ContactPanl(this);
        }
        contactPanl.show(bean);
    }


    /**
     * The member whose remark is being edited. onActivityResult writes the new remark onto this
     * same bean object, which the adapter still holds. A second editRemark call replaces it.
     */
    private AttTypeMemberBean mEditBean;

    private void editRemark(AttTypeMemberBean bean) {
        mEditBean = bean;
        Intent intent = new Intent(this, AttendacneRemarkActivity.class);
        // Sends the record id and the current remark. The edited text comes back under the same
        // "intent_att_remark" key.
        intent.putExtra("intent_att_id", mEditBean.id);
        intent.putExtra("intent_att_remark", mEditBean.remark);
        startActivityForResult(intent, REQUEST_REMARK);
    }

    private static final int REQUEST_REMARK = 100;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or data-less results leave the remark unchanged. Because the bean is changed
        // in place, a notify redraws the row without fetching again.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST_REMARK) {
                if (mEditBean != null) {
                    mEditBean.remark = data.getStringExtra("intent_att_remark");
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void requestData() {
        // The loading indicator shown here is dismissed only inside the request callbacks.
        showLoad();
        int attendanceType = mData.getAttendanceType();
        // Only types 1, 2 and 5 start the request chain.
        if (attendanceType == 1 || attendanceType == 2 || attendanceType == 5) {
            requestAttendanceDataEnum();
        }
    }

    /**
     * First request of the chain: it fetches the attendance categories. Its callback starts
     * requestAttendanceData.
     */
    private void requestAttendanceDataEnum() {
        try {
            JSONObject data = new JSONObject();
            data.put("uid", BaseData.getInstance(this).uid);
            data.put("class_id", mData.id_level2);
            data.put("grade_id", mData.id_level1);
            IdentityBean identityBean = BaseData.getInstance(this).getIdentity();
            data.put("school_id", identityBean.school_id);
            data.put("type", mData.attendanceState);
            // att_ids from the intent, sent as an empty string when null or empty.
            data.put("att_ids", TextUtils.isEmpty(mData.att_ids) ? "" : mData.att_ids);
            int attendanceType = mData.getAttendanceType();
            data.put("attendance_type", attendanceType);
            // class_ids carries the intent's classids only for type 2. Every other type sends an
            // empty string.
            if (attendanceType == 2) {
                data.put("class_ids", !TextUtils.isEmpty(mData.classids) ? mData.classids : "");
            } else {
                data.put("class_ids", "");
            }
            data.put("user_type", identityBean.user_type);
            data.put("user_class_id", identityBean.class_id);
            // With no chosen date, selected_date is 0 and today's date is sent. Otherwise
            // selected_date is 1 with the chosen date.
            if (mData.mDate == null) {
                data.put("selected_date", 0);
                data.put("date", MyDateUtils.formatDateTime(new Date()));
            } else {
                data.put("selected_date", 1);
                data.put("date", MyDateUtils.formatDateTime(mData.mDate));
            }
            mHostInterface.startTcp(this, 21, 16, data.toString(), new onTcpListener() {

                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        try {
                            // Clearing first means a repeated request replaces the groups instead
                            // of appending duplicates.
                            resetData();
                            JSONObject json = new JSONObject(tcpResult.getContent());
                            JSONArray arr = json.optJSONArray("list");
                            AttendanceCountBean bean;
                            int length;
                            StringBuilder id_strbld = new StringBuilder();
                            // Builds a comma-separated id list. For example, ids 3 and 7 give
                            // "3,7,", and deleteCharAt trims it to "3,7". The length check keeps
                            // an empty builder from being trimmed.
                            if (arr != null && (length = arr.length()) > 0) {
                                for (int i = 0; i < length; i++) {
                                    JSONObject item = arr.optJSONObject(i);
                                    bean = new AttendanceCountBean(item);
                                    attList.add(bean);
                                    attArray.put(bean.attendance_id, bean);
                                    id_strbld.append(bean.attendance_id);
                                    id_strbld.append(',');
                                }
                                id_strbld.deleteCharAt(id_strbld.length() - 1);
                            }
                            // The categories appear at once with no children until the member
                            // response fills them.
                            mAdapter.notifyDataSetChanged();
                            // The loading indicator stays up across this chained call. An empty
                            // list sends an empty string as att_ids.
                            requestAttendanceData(id_strbld.toString());
                        } catch (Exception e) {
                            // The second request does not run after a parse failure, so the
                            // loading indicator is dismissed here instead.
                            dismissLoad();
                            e.printStackTrace();
                        }
                    } else {
                        dismissLoad();
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Second request of the chain: it fetches the members for the given category ids. The body has
     * the same fields as the first, with the built id list in place of the intent's att_ids, plus
     * fixed index and size paging values.
     */
    private void requestAttendanceData(String id_strbld) {
        try {
            JSONObject data = new JSONObject();
            data.put("uid", BaseData.getInstance(this).uid);
            data.put("class_id", mData.id_level2);
            data.put("grade_id", mData.id_level1);
            IdentityBean identityBean = BaseData.getInstance(this).getIdentity();
            data.put("school_id", identityBean.school_id);
            data.put("type", mData.attendanceState);
            data.put("att_ids", TextUtils.isEmpty(id_strbld) ? "" : id_strbld);
            if (mData.mDate == null) {
                data.put("selected_date", 0);
                data.put("date", MyDateUtils.formatDateTime(new Date()));
            } else {
                data.put("selected_date", 1);
                data.put("date", MyDateUtils.formatDateTime(mData.mDate));
            }
            int attendanceType = mData.getAttendanceType();
            data.put("attendance_type", attendanceType);
            if (attendanceType == 2) {
                data.put("class_ids", !TextUtils.isEmpty(mData.classids) ? mData.classids : "");
            } else {
                data.put("class_ids", "");
            }
            data.put("user_type", identityBean.user_type);
            data.put("user_class_id", identityBean.class_id);
            data.put("index", 1);
            data.put("size", 999999);
            mHostInterface.startTcp(this, 21, 18, data.toString(), new onTcpListener() {

                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    // Dismissed first, so the indicator goes away on both success and failure.
                    dismissLoad();
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(tcpResult.getContent());
                            JSONArray arr = json.optJSONArray("list");
                            AttendanceCountBean list;
                            int length;
                            if (arr != null && (length = arr.length()) > 0) {
                                for (int i = 0; i < length; i++) {
                                    JSONObject item = arr.optJSONObject(i);
                                    // Each member is built with the intent's attendanceState and
                                    // placed under its category by attendance_id. A member whose
                                    // id matches no category is dropped.
                                    AttTypeMemberBean member = new AttTypeMemberBean(mData.attendanceState, item);
                                    list = attArray.get(member.attendance_id, null);
                                    if (list != null) {
                                        list.members.add(member);
                                    }
                                }
                            }
                            // A lone category is expanded without animation. The empty-state view
                            // is shown only when there are no categories at all.
                            int size = attList.size();
                            mAdapter.notifyDataSetChanged();
                            if (size > 0) {
                                if (size == 1) {
                                    mRecycler.expandGroup(0, false);
                                }
                                lion.setVisibility(View.INVISIBLE);
                            } else {
                                lion.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            // After a parse failure, members attached before the failing item stay
                            // in place, but the list is not refreshed and the empty state is not
                            // updated.
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both collections are cleared together so the id lookup and the positions stay in step, and
     * the list is notified so it does not bind stale positions.
     */
    private void resetData() {
        attList.clear();
        attArray.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        // The title comes from the intent's groupName.
        setTitleMiddle(mData.groupName);
    }

    /**
     * Binds straight from attList and each category's members list, so it always reflects the
     * activity's current collections.
     */
    public class MemberAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return attList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Zero for every group until the member response has been parsed.
            return attList.get(groupPosition).members.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view;
            AttHolder holder;
            // Views are inflated once and reused through the holder stored in the tag. The top
            // divider is hidden only at inflate time.
            if (convertView == null) {
                holder = new AttHolder();
                view = LayoutInflater.from(AttendanceStatisticsListActivity.this).inflate(R.layout.view_attendance_admin_statistics_item_level_1, parent, false);
                holder.name = (TextView) view.findViewById(R.id.statistics_item_name);
                holder.number = (TextView) view.findViewById(R.id.statistics_item_number);
                holder.arrow = (ImageView) view.findViewById(R.id.statistics_item_arrow);
                view.findViewById(R.id.statistics_item_divider_top).setVisibility(View.GONE);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (AttHolder) view.getTag();
            }
            AttendanceCountBean bean = attList.get(groupPosition);
            holder.name.setText(bean.attendance_name);
            holder.number.setText(String.valueOf(bean.stu_count));
            // The arrow is rotated 90 degrees when the group is expanded and reset to 0 when
            // collapsed, because a recycled view keeps its last rotation.
            if (isExpanded) {
                holder.arrow.setRotation(90);
            } else {
                holder.arrow.setRotation(0);
            }

            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view;
            MemberHolder holder;
            if (convertView == null) {
                holder = new MemberHolder();
                view = LayoutInflater.from(AttendanceStatisticsListActivity.this).inflate(R.layout.view_attendance_admin_statistics_member_item, parent, false);
                holder.name = (TextView) view.findViewById(R.id.statistics_item_name);
                holder.number = (TextView) view.findViewById(R.id.statistics_item_number);
                holder.remark = (TextView) view.findViewById(R.id.statistics_item_remark);
                holder.temperature = (TextView) view.findViewById(R.id.statistics_item_temperature);
                holder.edit = (ImageView) view.findViewById(R.id.statistics_item_edit);
                // The listeners are attached once per inflated view and read the member from the
                // button's tag, so a recycled row acts on whichever member it currently shows.
                holder.edit.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        Object tag = v.getTag();
                        // A null tag means no member has been bound to this button yet, so the
                        // click is ignored.
                        if (tag == null) {
                            return;
                        }
                        editRemark((AttTypeMemberBean) tag);
                    }
                });
                holder.phone = (ImageView) view.findViewById(R.id.statistics_item_phone);
                holder.phone.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        Object tag = v.getTag();
                        if (tag == null) {
                            return;
                        }
                        showPhoneDailog((AttTypeMemberBean) tag);
                    }
                });
                // Temperature visibility is set only at inflate time, which is enough because the
                // attendance type is fixed for the activity.
                if (mData.getAttendanceType() == 5) {
                    holder.temperature.setVisibility(View.VISIBLE);
                } else {
                    holder.temperature.setVisibility(View.GONE);
                }
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (MemberHolder) view.getTag();
            }
            AttendanceCountBean catBean = attList.get(groupPosition);
            AttTypeMemberBean memberBean = catBean.members.get(childPosition);
            // The phone tag is set on every bind. The edit tag is set only when editing is shown.
            holder.phone.setTag(memberBean);
            // Falls back to the uid when real_name is empty.
            if (TextUtils.isEmpty(memberBean.real_name)) {
                holder.name.setText(String.valueOf(memberBean.uid));
            } else {
                holder.name.setText(memberBean.real_name);
            }
            if (TextUtils.isEmpty(memberBean.remark)) {
                holder.remark.setVisibility(View.GONE);
            } else {
                holder.remark.setVisibility(View.VISIBLE);
                holder.remark.setText(memberBean.remark);
            }
            // For type 5, a result of 4 hides the scan time and the temperature text is set from
            // the result and the formatted value. For other types, results 3 or 4 hide it. For
            // example, type 1 with result 3 shows an empty time, while type 5 with result 3 still
            // shows the scan time.
            boolean showTime = true;
            if (mData.getAttendanceType() == 5) {
                if (memberBean.attendance_result == 4) {
                    showTime = false;
                }
                TemperatureUtils.setTemperatureValueText(holder.temperature, memberBean.attendance_result
                        , MyTextUtils.getTemperatureString(memberBean.temdetect_value));
            } else if (memberBean.attendance_result == 3 || memberBean.attendance_result == 4) {
                showTime = false;
            }
            if (showTime) {
                holder.number.setText(MyDateUtils.formatTime(memberBean.scan_date));
            } else {
                holder.number.setText("");
            }

            // The edit button is shown and tagged only for members with a non-zero hasrole.
            if (memberBean.hasrole != 0) {
                holder.edit.setTag(memberBean);
                holder.edit.setVisibility(View.VISIBLE);
            } else {
                holder.edit.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Must return true, or child clicks would never reach onChildClick.
            return true;
        }
    }

    /**
     * Cached in each child view's tag so rebinding skips findViewById.
     */
    private static class MemberHolder {
        public TextView name;
        public TextView number;
        public ImageView phone;
        public ImageView edit;
        public TextView remark;
        public TextView temperature;
    }

    private static class AttHolder {
        TextView name;
        TextView number;
        ImageView arrow;
    }
}
