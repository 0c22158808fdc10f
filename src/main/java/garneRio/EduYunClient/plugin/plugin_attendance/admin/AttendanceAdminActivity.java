/*
 * Shows student attendance statistics for one attendance kind, given as type 1 or 2 in the intent,
 * across five tabs: missed card, late, early, leave and normal. Each tab maps to a status code.
 * Switching tabs first shows that code's cached grade list and then requests fresh data. Each
 * response fills the header counters and summary, and stores its grade list in cacheData under the
 * code that made the request. Only if that code is still the current tab does it copy the list
 * into showList, which the adapter reads. The filter screen returns new selection data, which
 * clears the cache and requests again. Tapping a class opens its member list.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import garneRio.EduYunClient.plugin.plugin_attendance.AttendanceStatisticsBaseActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.StudentStatisticsClass;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.StudentStatisticsGrade;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceBaseIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceMemberIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceSelectIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.select.SelectBaseActivity;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.util.MyDateUtils;

public class AttendanceAdminActivity extends AttendanceStatisticsBaseActivity {
	/**
	 * Request code used to recognise the filter screen's result in onActivityResult.
	 */
	private static final int REQUEST_SELECT=0xff;

	private AttendanceBaseIntentData mData;
	private AttendanceSelectIntentData mSelect;
	private ExpandableListView mEListView;
	private AttAdminAdapter mAdapter;
	/**
	 * Shared with mAdapter. Its contents are replaced only in updateAttendanceCount.
	 */
	private final List<StudentStatisticsGrade> showList=new ArrayList<StudentStatisticsGrade>();
	/**
	 * Keyed by status code (0 to 4). Each value is the grade list last decoded for that code.
	 */
	private final SparseArray<List<StudentStatisticsGrade>> cacheData=new SparseArray<List<StudentStatisticsGrade>>();
	/**
	 * Comes from the latest response, whatever its tab, and is passed on to the member list
	 * screen.
	 */
	private String m_att_ids=null;//考勤ID集合
	@Override
	public void initView() {
		setTitleRight(R.string.str_screen);
		setTabTextRes(R.string.att_str_miss_card,R.string.att_str_late,
				R.string.att_str_early,R.string.att_str_leave,R.string.att_str_normal);
		// Built in code and handed to the base class through getListView.
		mEListView=new ExpandableListView(this);

		mEListView.setGroupIndicator(null); //去除左侧箭头
		mEListView.setDividerHeight(0); //去除分界线
		mEListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Combines the current filter with the tapped class's grade and class ids and the
				// current tab's status code.
				Intent intent=new Intent(AttendanceAdminActivity.this,AttendanceStatisticsListActivity.class);
				AttendanceMemberIntentData data=new AttendanceMemberIntentData(mSelect);
				StudentStatisticsClass ssc = showList.get(groupPosition).list.get(childPosition);
				data.id_level1=ssc.grade_id;
				data.id_level2=ssc.class_id;
				data.attendanceState=getCurrentCheckAttendanceType();
				// The names are joined with no separator. For example, grade "G1" and class "C2"
				// give "G1C2".
				data.groupName = ssc.grade_name+ssc.class_name;
				data.classids=mSelect.getClassIds();
				data.att_ids=m_att_ids;
				intent.putExtra("IntentData",data);
				startActivity(intent);
				return true;
			}
		});
		mAdapter=new AttAdminAdapter(this,showList);
		mEListView.setAdapter(mAdapter);
	}

	@Override
	public View getListView() {
		return mEListView;
	}

	@Override
	public void goSearch() {
		Intent intent=new Intent(this,AttendanceSearchActivity.class);
		intent.putExtra("IntentData",new AttendanceBaseIntentData(mData.getAttendanceType()));
		startActivity(intent);
	}

	@Override
	public void OnTabChanged(int tabindex) {
		// The cached list is shown at once, and the request's result replaces it when it arrives.
		int attendanceType=getAttendanceTypeFromIndex(tabindex);
		updateAttendanceCount(attendanceType);//更新考勤人数
		requestAttendanceData(attendanceType);//请求考勤数据
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry IntentData, otherwise the screen closes.
		mData=(AttendanceBaseIntentData)getIntent().getSerializableExtra("IntentData");
		if(mData==null){
			showMessage("data null");
			finish();
			return;
		}
		mSelect=new AttendanceSelectIntentData(mData.getAttendanceType());
		// Only kinds 1 and 2 set a title. Any other value leaves the title unchanged.
		switch (mData.getAttendanceType()){
			case 1:
				setTitleMiddle(R.string.att_to_school_student);
				break;
			case 2:
				setTitleMiddle(R.string.att_to_dormitory_student);
				break;
		}
		// Passing false only resets the header and counters. It sends no request and keeps the
		// cache.
		resetData(false);
	}

	private void requestInitData(){
		requestAttendanceData(getCurrentCheckAttendanceType());
	}

    /**
     * 请求考勤信息
     *
     * @param type 考勤类型
     */
    private void requestAttendanceData(final int type) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("uid", BaseData.getInstance(this).uid);
            IdentityBean ib = BaseData.getInstance(this).getIdentity();
            json.put("school_id", ib.school_id);
            json.put("user_type", ib.user_type);
            json.put("class_id", ib.class_id);
            int att_type = mData.getAttendanceType();
            json.put("attendance_type", att_type);
            json.put("att_ids", mSelect.getAttendanceIds());
            json.put("class_ids", mSelect.getClassIds());
            // Room ids are sent only for kind 2. Other kinds send an empty string.
            if (att_type == 2) {
                json.put("room_ids", mSelect.getRoomIds());
            } else {
                json.put("room_ids", "");
            }
            // With no date chosen, selected_date is 0 and today's date is sent. With a chosen
            // date, selected_date is 1 and that date is sent.
            if (mSelect.mDate == null) {
                json.put("selected_date", 0);
                json.put("date", MyDateUtils.formatDateTime(new Date()));
            } else {
                json.put("selected_date", 1);
                json.put("date", MyDateUtils.formatDateTime(mSelect.mDate));
            }
            // The spinner shows only when neither the empty-state view nor any grade is on screen.
            // A refresh over data already on screen runs silently.
            if (mLion.getVisibility() == View.GONE && mAdapter.getGroupCount() == 0)
                showLoad();
            // The tab's type is also passed to startTcp, and the callback reads it back from
            // result.getExtend() so the grades are filed under the type that asked, even if the
            // user has switched tabs since.
            mHostInterface.startTcp(this, 21, 15,
                    json.toString(), type, new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject jso = new JSONObject(result.getContent());
                                    if (jso.isNull("att_ids")) {
										m_att_ids = null;
									} else {
										m_att_ids = jso.getString("att_ids");
									}
                                    // The argument order 4, 1, 2, 3, 0 matches the tab order that
                                    // getAttendanceTypeFromIndex maps.
                                    int off = jso.optInt("type_4_count", 0);
                                    int still = jso.optInt("type_1_count", 0);
                                    int early = jso.optInt("type_2_count", 0);
                                    int leave = jso.optInt("type_3_count", 0);
                                    int normal = jso.optInt("type_0_count", 0);
                                    // The counters and summary update on every response, including
                                    // one for a tab that is no longer current.
                                    setStatisticeCount(off, still, early, leave, normal);
                                    String name = null;
                                    if (!jso.isNull("att_name")) {
										name = jso.optString("att_name");
									}
                                    if (TextUtils.isEmpty(name)) {
                                        mSummaryName.setVisibility(View.GONE);
                                    } else {
                                        mSummaryName.setVisibility(View.VISIBLE);
                                        mSummaryName.setText(name);
                                    }
                                    // The date falls back in order: the parsed date_out, then the
                                    // filter date, then today.
                                    Date date = null;
                                    if (!jso.isNull("date_out"))
                                        date = StringFormatUtil.getDate(jso.optString("date_out"));
                                    if (date == null) {
										date = mSelect.mDate;
									}
                                    if (date == null) {
										date = new Date();
									}
                                    String str = getString(R.string.att_date_c, MyDateUtils.formatDate(date));
                                    mSummaryTime.setText(str);
                                    int personCount = jso.optInt("att_count");
                                    mSummaryCount.setText(getString(R.string.att_should_person_ci_c, personCount));

                                    // The extend value is unboxed from Integer. A null here would
                                    // throw and end up in the catch below.
                                    decodeListData(jso, (Integer) result.getExtend());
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

	//解析数据到列表中
    private void decodeListData(final JSONObject json, final int type) {
        // A missing grade_list leaves the cached list untouched. An empty array clears it.
        JSONArray array = json.optJSONArray("grade_list");
        if (array != null) {//若返回信息不为空
			List<StudentStatisticsGrade> list = cacheData.get(type, null);
			if (list == null) {
				list = new ArrayList<StudentStatisticsGrade>();
				cacheData.put(type, list);
			} else {
				// The cached list can be cleared in place because showList holds its own copy of
				// the elements, not this list.
				list.clear();
			}
			int gradeSize = array.length();
			if (gradeSize > 0) {//年级列表项不为空
				for (int i = 0; i < gradeSize; i++) {
					JSONObject jso = array.optJSONObject(i);
					StudentStatisticsGrade ssg = new StudentStatisticsGrade(jso);
					list.add(ssg);
				}
			}
		}
        // A response for a tab that is no longer current is only cached, and it is shown when that
        // tab is selected.
        if (getCurrentCheckAttendanceType() == type) {
			updateAttendanceCount(type);//更新UI
		}

    }

    //重置考勤数据
    private void resetData(boolean requestServer){
        // Shows the filter date or today, hides the summary name and sets all counts to 0.
        Date date=mSelect.mDate;
        if(date==null)
            date=new Date();
        mSummaryName.setVisibility(View.GONE);
        String str=getString(R.string.att_date_c,MyDateUtils.formatDate(date));
        mSummaryTime.setText(str);
        mSummaryCount.setText(getString(R.string.att_should_person_ci_c,0));
        setStatisticeCount(0,0,0,0,0);
        // With true, every tab's cache is dropped and the current tab is redrawn, so its list is
        // empty until new data arrives.
        if(requestServer){
            cacheData.clear();
            updateCurrentAttendanceCount();
        }
    }

    //筛选
    @Override
    public void onClickRight() {
        Intent intent = new Intent(this, SelectBaseActivity.class);
        intent.putExtra("IntentData", mSelect);
        startActivityForResult(intent, REQUEST_SELECT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result carrying data is used. A null selection is ignored and the old filter
        // stays.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_SELECT:
                    AttendanceSelectIntentData select = (AttendanceSelectIntentData) data.getSerializableExtra("IntentData");
                    if (select != null) {
                        mSelect = select;
                        resetData(true);
                        requestInitData();
                    }
                    break;
            }
        }
    }

	//获取当前页签对应的考勤索引
    public int getCurrentCheckAttendanceType() {
		return getAttendanceTypeFromIndex(getCurrentTabIndex());
	}

	//更新当前页签对应的考勤信息列表
    private void updateCurrentAttendanceCount(){
        updateAttendanceCount(getCurrentCheckAttendanceType());
    }

	//更新考勤信息列表
	private void updateAttendanceCount(int type) {
        // The empty-state view shows only for a cached list that is empty. With no cache yet it is
        // hidden, which lets the request show its spinner.
        showList.clear();
        List<StudentStatisticsGrade> list=cacheData.get(type,null);
        if(list==null){
            mLion.setVisibility(View.GONE);
        }else{
            showList.addAll(list);
            mLion.setVisibility(list.size()==0?View.VISIBLE:View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }
	
	/***
	 * 根据页签的具体索引查找对应的考勤类型
	 */
	public int getAttendanceTypeFromIndex(int tabindex){
		// An index outside 0 to 4 yields 0, the same code as the normal tab.
		int type=0;
		switch (tabindex) {
		// For example, tab 0 gives 4, the code whose count comes from type_4_count.
		case 0:	//缺卡
			type=4;
			break;
		case 1:	//迟到
			type = 1;
			break;
		case 2:	//早退
			type = 2;
			break;
		case 3:	//请假
			type = 3;
			break;
		case 4:	//正常考勤
			type=0;
			break;
		}
		return type;
	}
}
