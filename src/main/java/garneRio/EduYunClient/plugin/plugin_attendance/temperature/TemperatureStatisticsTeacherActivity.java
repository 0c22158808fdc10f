/*
 * Shows a teacher-side temperature statistics screen: it asks the server for one date's per-state
 * lists of teacher groups, caches each list in listArray under a state key, and shows the list for
 * the current tab in an expandable list of groups with their grades. Filters for the date, att_ids
 * and teacher groups come from SelectDailyAttendanceActivity. onClickRight opens that screen, and
 * onActivityResult clears the cache and fetches again. A tab change first shows whatever is cached
 * for the new tab and then fetches again. Tapping a grade opens AttMoveTeaDailyGradeActivity with
 * the group, grade, date, att_id and the tab's result type.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.temperature;

import android.content.Context;
import android.content.Intent;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.AttMoveTeaDailyGradeActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.SearchAttMoveTeacherActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.SelectDailyAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMoveTeaDailyGrade;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMovegGrade;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata.AttMoveTeaDailyGradeIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata.SelectInfoIntentData;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.util.MyDateUtils;

public class TemperatureStatisticsTeacherActivity extends TemperatureStatisticsBaseActivity {
    /**
     * These filter strings start empty and go into every request as they are; onClickRight hands
     * them to the selection screen, and onActivityResult replaces them with the values it returns.
     */
    private String select_date = "";
    private String att_ids = "";
    private String teacher_group_ids = "";
    private String att_content = "";
    private String teacher_group_content = "";
    /**
     * Taken from the latest response through optInt, so it is 0 when the field is missing; it is
     * forwarded when a grade row is opened.
     */
    private int att_id;

    /**
     * Passed to the selection screen as an extra; each successful response overwrites its mDate
     * with the parsed att_date.
     */
    private MovingSelectDate mMove = new MovingSelectDate();
    private ExpandableListView elv_attendance;
    private TeacherDailyAttAdapter mAdapter;
    /**
     * Maps a state key (0, 1, 4 or -1, as filled by decodeJson) to its grade groups. showList is a
     * copy of the entry for the current tab, and the adapter reads only showList.
     */
    private final SparseArray<List<AttMovegGrade>> listArray = new SparseArray<>();
    private final List<AttMovegGrade> showList = new ArrayList<>();

    @Override
    public void initView() {
        super.initView();
        setTitleMiddle(R.string.str_teacher_temperature);
        elv_attendance = new ExpandableListView(this);
        // The default indicator is removed because getGroupView sets its own arrow image for the
        // expanded and collapsed states.
        elv_attendance.setGroupIndicator(null);
        elv_attendance.setDividerHeight(0);
        mAdapter = new TeacherDailyAttAdapter();
        elv_attendance.setAdapter(mAdapter);
        elv_attendance.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                AttMoveTeaDailyGradeIntentData intentData = new AttMoveTeaDailyGradeIntentData();
                intentData.att_id = att_id;
                intentData.school_id = mIdentity.school_id;
                // Positions index showList, the same list the adapter draws, so the clicked row
                // and the data always match.
                intentData.teacher_group_id = showList.get(groupPosition).teacher_group_id;
                intentData.date = select_date;
                intentData.grade_id = showList.get(groupPosition).list.get(childPosition).grade_id;
                intentData.grade_name = showList.get(groupPosition).list.get(childPosition).name;
                // The result type comes from the current tab, the same key updateShowList uses to
                // choose the cached list.
                intentData.att_result = getResultType(getCurrentTabIndex());
                intentData.isTemperature = true;//是否是体温
                Intent intent = new Intent(TemperatureStatisticsTeacherActivity.this, AttMoveTeaDailyGradeActivity.class);
                intent.putExtra("IntentData", intentData);
                startActivity(intent);
                return false;
            }
        });
    }

    @Override
    public View getListView() {
        return elv_attendance;
    }

    @Override
    public void goSearch() {
        Intent intent = new Intent(this, SearchAttMoveTeacherActivity.class);
        // The integer 5 here is the same value sent as attendance_type in this package's requests.
        intent.putExtra("IntentData", 5);
        startActivity(intent);
    }

    @Override
    public void OnTabChanged(int index) {
        // Shows the cached list for the new tab at once; the response then refills the cache and
        // redraws through updateShowList.
        updateShowList();
        getTemperatureStatistics();
    }
    @Override
    public int getSearchHint() {
        return R.string.input_teacher_name_seek;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == SELECT_REQUEST) {
            // Clears lists fetched under the old filters. With the cache empty, updateShowList
            // finds null, so showList is emptied and mLion is hidden, not shown, until data
            // arrives.
            listArray.clear();
            SelectInfoIntentData intentData = (SelectInfoIntentData) data.getSerializableExtra("IntentData");
            select_date = intentData.date;
            att_ids = intentData.att_ids;
            att_content = intentData.att_content;
            teacher_group_ids = intentData.teacher_group_ids;
            teacher_group_content = intentData.teacher_group_content;
            // The header counts read zero until the new response arrives.
            setStatisticeCount(0, 0, 0, 0);
            updateShowList();
            getTemperatureStatistics();
        }
    }

    /**
     * Request code that onActivityResult checks to recognise the selection screen's result.
     */
    public static final int SELECT_REQUEST = 18;

    @Override
    public void onClickRight() {
        SelectInfoIntentData data = new SelectInfoIntentData();
        data.date = select_date;
        data.att_ids = att_ids;
        data.teacher_group_ids = teacher_group_ids;
        data.att_content = att_content;
        data.teacher_group_content = teacher_group_content;
        Intent intent = new Intent(this, SelectDailyAttendanceActivity.class);
        intent.putExtra("IntentData", mMove);
        intent.putExtra("SelectInfo", data);
        startActivityForResult(intent, SELECT_REQUEST);
    }

    private void getTemperatureStatistics() {
        // dismissLoad is the first call in the callback, so the loading state ends on both the
        // success and failure paths.
        showLoad();
        try {
            JSONObject object = new JSONObject();
            object.put("school_id", mIdentity.school_id);
            object.put("class_id", mIdentity.class_id);
            object.put("user_type", mIdentity.user_type);
            object.put("date", select_date);
            object.put("att_ids", att_ids);
            object.put("teacher_group_ids", teacher_group_ids);
            object.put("attendance_type", 5);
            // Sends the request as command 21/47 over the host's TCP channel; the response comes
            // back asynchronously in onResult.
            mHostInterface.startTcp(this, 21, 47, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jObject = new JSONObject(result.getContent());
                            // The summary shows this response's att_date, formatted from
                            // mMove.mDate when it parses, otherwise as sent.
                            mMove.mDate = StringFormatUtil.getDate(jObject.optString("att_date"));
                            if (mMove.mDate == null) {
                                mSummaryTime.setText(getResources().getString(R.string.att_date_c, jObject.optString("att_date")));
                            } else {
                                mSummaryTime.setText(getResources().getString(R.string.att_date_c, MyDateUtils.formatDate(mMove.mDate)));
                            }

                            // Kept for the click handler; a response with no att_id sets it back
                            // to 0.
                            att_id = jObject.optInt("att_id");
                            // optString gives an empty string for a missing key, so both a missing
                            // and an empty att_name hide the label.
                            if (TextUtils.isEmpty(jObject.optString("att_name"))) {
                                mSummaryName.setVisibility(View.GONE);
                            } else {
                                mSummaryName.setVisibility(View.VISIBLE);
                                mSummaryName.setText(jObject.optString("att_name"));
                            }
                            mSummaryCount.setText(getResources().getString(R.string.att_should_check_person_count_c, jObject.optInt("should_count")));

                            setStatisticeCount(jObject);
                            String reason = jObject.optString("reason");
                            // With res 1, all four cached lists are refilled and then the current
                            // tab is redrawn. With 0, the reason is shown and the old lists stay.
                            // With -1, the display is cleared and mLion shown, but listArray keeps
                            // its entries. Any other value changes only the header.
                            switch (jObject.optInt("res")) {
                                case 1:
                                    decodeJson(getStateArray(jObject, 0), 0);
                                    decodeJson(getStateArray(jObject, 1), 1);
                                    decodeJson(getStateArray(jObject, 4), 4);
                                    decodeJson(getStateArray(jObject, -1), -1);
                                    updateShowList();
                                    break;
                                case 0:
                                    showMessage(reason);
                                    break;
                                case -1:
                                    showList.clear();
                                    mAdapter.notifyDataSetChanged();
                                    mLion.setVisibility(View.VISIBLE);
                                    break;
                            }
                        } catch (JSONException e) {
                            // A parse failure leaves the header fields that were already set
                            // before the exception.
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
     * Reuses the cached list object in place, so any list already handed out sees the new
     * contents. A missing array leaves an empty list; for example, with no late_list, key 1 maps
     * to an empty list and its tab shows mLion.
     */
    private void decodeJson(JSONArray details, int type) {
        List<AttMovegGrade> mlist = listArray.get(type, null);
        if (mlist == null) {
            mlist = new ArrayList<>();
            listArray.put(type, mlist);
        } else {
            mlist.clear();
        }
        if (details != null) {
            int count = details.length();
            JSONObject object;
            for (int i = 0; i < count; i++) {
                object = details.optJSONObject(i);
                mlist.add(new AttMovegGrade(object));
            }
        }
    }
    /**
     * Any type other than 0, 1 or 4 reads all_list, which is how key -1 gets its data.
     */
    private JSONArray getStateArray(JSONObject object, int type) {
        switch (type) {
            case 0:
                return object.optJSONArray("normal_list");
            case 1:
                return object.optJSONArray("late_list");
            case 4:
                return object.optJSONArray("absent_list");
        }
        return  object.optJSONArray("all_list");
    }

    /**
     * 更新上部统计数字
     *
     * @param object
     */
    private void setStatisticeCount(JSONObject object) {
        // The argument order is late, absent, normal, should; the zero reset in onActivityResult
        // calls the same four-int overload.
        setStatisticeCount(object.optInt("late_count"),object.optInt("absent_count"), object.optInt("normal_count"), object.optInt("should_count"));
    }


    /**
     * empty is true only when a cached list exists and has no entries; a key never loaded gives
     * null, which hides mLion instead.
     */
    private void updateShowList() {
        int type = getResultType(getCurrentTabIndex());
        boolean empty = false;
        List<AttMovegGrade> list = listArray.get(type, null);
        showList.clear();
        if (list != null) {
            showList.addAll(list);
            if (showList.size() == 0) {
                empty = true;
            }
        }
        mAdapter.notifyDataSetChanged();
        mLion.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    //list适配器
    class TeacherDailyAttAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return showList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Child count comes straight from the group's nested list.
            return showList.get(groupPosition).list.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return showList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return showList.get(groupPosition).list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            // The holder is stored in the view tag at inflation, so recycled views skip the
            // findViewById lookups.
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_attendance_admin_statistics_item_group, parent, false);
                holder.subject = convertView.findViewById(R.id.statistics_item_name);
                holder.arrow = convertView.findViewById(R.id.statistics_item_arrow);
                holder.getSubject_number = convertView.findViewById(R.id.statistics_item_number);

                // Hidden once at inflation; a recycled view keeps it hidden because binding never
                // touches it.
                convertView.findViewById(R.id.person1).setVisibility(View.GONE);//设置大图标隐藏
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            AttMovegGrade data = showList.get(groupPosition);
            holder.getSubject_number.setText(String.valueOf(data.count));
            holder.subject.setText(data.name);
            // The arrow is set on every bind because a recycled view may carry the other group's
            // expanded state.
            if (isExpanded) {
                holder.arrow.setImageResource(R.drawable.next_unfold);
            } else {
                holder.arrow.setImageResource(R.drawable.nextinformation);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            SubItemHolder holder;
            if (convertView == null) {
                holder = new SubItemHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moving_teacher_lv2, parent, false);
                holder.teacher = convertView.findViewById(R.id.statistics_item_name);
                holder.item_number = convertView.findViewById(R.id.statistics_item_number);
                // As with the group view, this is hidden only once when the row is first inflated.
                convertView.findViewById(R.id.person2).setVisibility(View.GONE);//设置老师小图标隐藏
                convertView.setTag(holder);
            } else {
                holder = (SubItemHolder) convertView.getTag();
            }
            AttMoveTeaDailyGrade data = showList.get(groupPosition).list.get(childPosition);
            holder.teacher.setText(data.name);
            holder.item_number.setText(String.valueOf(data.count));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Caches the group row's views, which getGroupView stores in and reads from the view tag.
     */
    private static class GroupHolder {
        private ImageView arrow;//展开图标
        private TextView subject;//班级名字
        private TextView getSubject_number;//班级人数
    }

    /**
     * Caches the child row's views in the same way for getChildView.
     */
    private static class SubItemHolder {
        private TextView teacher;//老师名字
        private TextView item_number;//老师个数
    }
}
