/*
 * Shows class activity data for one class over a date range, split into teacher and parent lists.
 * onCreate reads the class id from the intent, and initView sets the range from the first day of
 * the current month to now. getListData sends the range and the class id over TCP, and the reply
 * is used to clear and refill the two lists that were passed to LivelyDataAdapter. When the
 * adapter reports a chosen month, the range becomes that month's first to last day and the data is
 * fetched again. One Calendar instance is shared by all the date helpers, so each call changes it
 * for the calls that follow.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.lively;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.lively.livelydata.LivelyDataAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.lively.livelydata.LivenessClassParent;
import garneRio.EduYunClient.plugin.plugin_homeschool.lively.livelydata.LivenessClassTeacher;
import garneRio.EduYunClient.ui.base.BaseRecyclerViewActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.MyDateUtils;

/**
 * 班级活跃度数据展示
 */

public class LivelyDataActivity extends BaseRecyclerViewActivity {
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_activity_level);
    }
    // 教师
    private List<LivenessClassTeacher> list_teacher = new ArrayList<>();
    // 学生
    private List<LivenessClassParent> list_student = new ArrayList<>();
    private LivelyDataAdapter livelyDataAdapter;
    private int class_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id comes from the "IntentData" extra sent by LivelyActivity and falls back to 0 when
        // it is absent.
        class_id=getIntent().getIntExtra("IntentData",0);
        initView();
        getListData();
    }

    @Override
    public void initLionText(TextView textView) {
        super.initLionText(textView);
        textView.setText(R.string.tips_now_no_data_e);
    }

    private Date now = new Date();
    // 时间修饰器
    private final Calendar cal = Calendar.getInstance();
    private String now_time, first_time;
    private void initView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        livelyDataAdapter = new LivelyDataAdapter(this, list_teacher, list_student);
        mRecyclerView.setAdapter(livelyDataAdapter);
        // now_time and first_time must be set before onCreate calls getListData, which sends them
        // as the range.
        now_time = MyDateUtils.formatDate(now);
        //开始时间
        first_time = MyDateUtils.formatDate(getFirstDay());
        // The adapter reports the month by year and month number, which go straight into the
        // Calendar helpers below.
        livelyDataAdapter.setOnMonthListener(new LivelyDataAdapter.onMonthListener() {
            @Override
            public void onMonth(int year, int month) {
                // getSupportBeginDayofMonth has to run first: it leaves day 1 in the shared
                // calendar, so when the end helper sets the month and asks for its length, a day
                // number the month lacks cannot roll it into the next month.
                first_time = MyDateUtils.formatDate(getSupportBeginDayofMonth(year, month));
                now_time = MyDateUtils.formatDate(getSupportEndDayofMonth(year, month));
                getListData();
            }
        });
    }

    /**
     * 获取指定月份的第一天
     */
    private Date getSupportBeginDayofMonth(int year, int month) {
        // month goes straight into Calendar.MONTH, which counts from 0 for January. The time of
        // day already in cal is kept.
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }


    public Date getSupportEndDayofMonth(int year, int month) {
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        // getActualMaximum gives the length of the month now set, for example 29 for February of a
        // leap year, so the result is that month's last day.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }

    /**
     * Only the day is changed, so this gives the first day of the month cal currently holds, which
     * is the current month when it runs from initView.
     */
    private Date getFirstDay() {
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    private void getListData() {
        final JSONObject jsonObject = new JSONObject();
        try {
            // The loading indicator is shown before the request and hidden as soon as any result
            // arrives, whether it succeeded or failed.
            showLoad();
            jsonObject.put("time_begin", first_time);
            jsonObject.put("time_end", now_time);
            jsonObject.put("class_id", class_id);
            // 21 and 71 are passed to startTcp as given. The listener may run for an older request
            // after a new month has been chosen, because nothing ties a reply to the range it was
            // asked for.
            mHostInterface.startTcp(this, 21, 71, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        JSONObject jsonObject = null;
                        try {
                            // These are the same list objects handed to the adapter in initView,
                            // so they are cleared and refilled rather than replaced.
                            if (list_teacher != null){
                                list_teacher.clear();
                            }
                            if (list_student != null){
                                list_student.clear();
                            }
                            jsonObject = new JSONObject(result.getContent());
                            // The teacher list is optional: optJSONArray returns null when the key
                            // is missing, and the list then stays empty.
                            JSONArray teacher_list =jsonObject.optJSONArray("teacher_list");
                            if (teacher_list!=null){
                                for (int i = 0,size = teacher_list.length();i<size;i++){
                                    JSONObject jsonObject1 = teacher_list.getJSONObject(i);
                                    LivenessClassTeacher livenessClassTeacher = new LivenessClassTeacher(jsonObject1);
                                    list_teacher.add(livenessClassTeacher);
                                }
                            }
                            // getJSONArray throws when parent_list is missing. The catch below
                            // then only prints the error, so the cleared lists are neither redrawn
                            // nor followed by a change of visibility.
                            JSONArray parent_list = jsonObject.getJSONArray("parent_list");
                            if (parent_list!=null){
                                for (int i = 0,size = parent_list.length();i<size;i++){
                                    JSONObject jsonObject1 = parent_list.getJSONObject(i);
                                    LivenessClassParent livenessClassParent = new LivenessClassParent(jsonObject1);
                                    list_student.add(livenessClassParent);
                                }
                                // The first load and a month change both notify a full data set
                                // change, since the number of rows may differ.
                                livelyDataAdapter.notifyDataSetChanged();
                            }
                            // The empty-state text replaces the list only when both lists came
                            // back empty.
                            if (ListUtil.isEmpty(list_teacher)&&ListUtil.isEmpty(list_student)){
                                mLionText.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            }else{
                                mLionText.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // On a failed request the lists and views are left as they were, and the
                        // reply text is shown as a message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
