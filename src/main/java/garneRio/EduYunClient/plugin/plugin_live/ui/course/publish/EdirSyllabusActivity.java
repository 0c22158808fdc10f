/*
 * Collects the lesson schedule for the last publishing step and then submits the whole course. The
 * PublishCouseEntity filled by the earlier steps arrives in the "IntentData" extra. The user adds
 * or deletes lesson rows inside mLl_course and picks each row's start and end time through one
 * shared SelectDateTime popup, which refuses past times and reversed ranges. The title's right
 * button runs onClickRight, which turns the rows into courseHours and asks for confirmation.
 * creatLive then sends the course as JSON through the host's TCP call and either opens
 * IssuePassActivity or marks the lesson row the server rejected.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.PublishCouseEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.MyTextUtils;

public class EdirSyllabusActivity extends BaseTitleActivity implements View.OnTouchListener {
    /**
     * Read once in onCreate from the "teacher" preferences and sent as teacher_id in creatLive.
     */
    private int teacher_id;
    private LayoutInflater mInflater;
    private EditText mEt_start_time;
    private EditText mEt_end_time;
    private ImageView iv_fork_start;
    private ImageView iv_fork_end;
    /**
     * Created on the first touch of any time field and reused afterwards by every field, including
     * rows added later.
     */
    private SelectDateTime selectTimePop;
    /**
     * Holds the lesson rows in display order; onClickRight reads them by index, and the server's
     * error "order" is used as an index into it.
     */
    private LinearLayout mLl_course;
    /**
     * Shared with the earlier steps through the intent extra; its courseHours list is rebuilt on
     * every tap of the right button.
     */
    private PublishCouseEntity publishEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_syllabus);
        teacher_id = FrameSharePreferenceUtil.getIntTosp(this, "teacher", "teacher_id");
        mInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        initView();
    }

    private void initView() {
        EditText mEt_name = findViewById(R.id.et_name);
        TextView mEt_name_limit = findViewById(R.id.et_name_limit);
        mEt_start_time = findViewById(R.id.et_start_time);
        mEt_end_time = findViewById(R.id.et_end_time);
        LinearLayout add_expenence = findViewById(R.id.add_expenence);
        mLl_course = findViewById(R.id.ll_course);
        iv_fork_end = findViewById(R.id.fork_end);
        iv_fork_start = findViewById(R.id.fork_start);
        add_expenence.setOnClickListener(mUnDoubleClickListener);
        // Binds the name field to its counter view with a limit of 50, the same limit given to
        // rows added later.
        Utility.textHintFormat(mEt_name, mEt_name_limit, 50);
        mEt_start_time.setOnTouchListener(this);
        mEt_end_time.setOnTouchListener(this);
        mEt_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyCode) {
                // Returns true only for Enter key events, which consumes them. A null event or any
                // other key returns false and gets the default editor action.
                return (keyCode != null && keyCode.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            }
        });
        MyTextUtils.wipe_Emoji(mEt_name);
        publishEntity = (PublishCouseEntity) getIntent().getSerializableExtra("IntentData");
        TextView tv_one_title = findViewById(R.id.tv_one_title);
        tv_one_title.setText(getResources().getString(R.string.course_hour_name, MyTextUtil.numToUpper(this, 1)));
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.course_release_with_step, 4, 4));
        setDefaultBack();
        setTitleRight(getString(R.string.str_complete));
    }

    @Override
    public void onClickRight() {
        int childCount = mLl_course.getChildCount();
        // The list is emptied or created on every tap so repeated taps never stack duplicate
        // lessons. Because it is cleared before validation, a tap that fails a check leaves only
        // the rows before the failing one until a later tap rebuilds it.
        if (publishEntity.courseHours == null) {// 数据为空才会走进去
            publishEntity.courseHours = new ArrayList<>();
        } else {
            publishEntity.courseHours.clear();
        }
        for (int i = 0; i < childCount; i++) {
            View view = mLl_course.getChildAt(i);
            EditText mEt_name = view.findViewById(R.id.et_name);
            EditText mEt_start_time = view.findViewById(R.id.et_start_time);
            EditText mEt_end_time = view.findViewById(R.id.et_end_time);
            String trim = mEt_name.getText().toString().trim();
            // Validation stops at the first row with an empty field, and the message names the row
            // as numToUpper(i + 1), so the third row uses 3. Only the name is trimmed; the times
            // are checked as raw text.
            if (TextUtils.isEmpty(trim)) {
                showMessage(getResources().getString(R.string.edit_course_name, MyTextUtil.numToUpper(this, i + 1)));
                return;
            }
            String start_time = mEt_start_time.getText().toString();
            if (TextUtils.isEmpty(start_time)) {
                showMessage(getResources().getString(R.string.edit_course_start_time, MyTextUtil.numToUpper(this, i + 1)));
                return;
            }
            String end_time = mEt_end_time.getText().toString();
            if (TextUtils.isEmpty(end_time)) {
                showMessage(getResources().getString(R.string.edit_course_end_time, MyTextUtil.numToUpper(this, i + 1)));
                return;
            }
            PublishCouseEntity.CourseSummary summary = new PublishCouseEntity.CourseSummary();
            // Every lesson is sent with lesson_type 0. order is the numToUpper text of the row
            // position, not an integer.
            summary.lesson_type = 0;
            summary.lesson_title = mEt_name.getText().toString().trim();
            summary.begintime = mEt_start_time.getText().toString();
            summary.endtime = mEt_end_time.getText().toString();
            summary.order = MyTextUtil.numToUpper(this, i + 1);
            publishEntity.courseHours.add(summary);
        }
        // Nothing is sent until the user confirms the dialog; cancelling keeps the rebuilt
        // courseHours for the next attempt.
        CommonDialog.Build(this).setTitle(getString(R.string.tips_confirm_publish)).setMessage(getString(R.string.tips_confirm_publish_msg)).setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creatLive();
            }
        }).showconfirm();
    }

    private void creatLive() {
        JSONObject mJson = new JSONObject();
        try {
            mJson.put("teacher_id", teacher_id);
            mJson.put("subject_id", publishEntity.subject_id);
            mJson.put("grade_id", publishEntity.grade_id);
            mJson.put("name", publishEntity.course_name);
            mJson.put("limitamount", 0);
            mJson.put("price", publishEntity.price);
            // The discounted price is always sent. With disstatus 0 it equals the normal price, so
            // price 100 without a discount sends disprice 100. With disstatus 1 it is the entered
            // discount. Any other value leaves the key out.
            if (publishEntity.disstatus == 0) {// 不享受优惠
                mJson.put("disprice", publishEntity.price);
            } else if (publishEntity.disstatus == 1) {//享受优惠
                mJson.put("disprice", publishEntity.disprice);
            }
            mJson.put("disreason", "");
            mJson.put("introduction", publishEntity.course_des);
            mJson.put("goal", publishEntity.goal);
            JSONArray mArray = new JSONArray();
            // Lessons keep the order of courseHours, which is the child order of mLl_course at the
            // moment the right button was tapped.
            for (int i = 0; i < publishEntity.courseHours.size(); i++) {
                PublishCouseEntity.CourseSummary cs = publishEntity.courseHours.get(i);
                JSONObject lessons = new JSONObject();
                lessons.put("lesson_type", cs.lesson_type);
                lessons.put("lesson_title", cs.lesson_title);
                lessons.put("begintime", cs.begintime);
                lessons.put("endtime", cs.endtime);
                lessons.put("order", cs.order);
                mArray.put(lessons);
            }
            mJson.put("lessons", mArray);
            // The result comes back through onTcpListener. A result that is not isSuccessed() is
            // ignored without a message.
            mHostInterface.startTcp(EdirSyllabusActivity.this, 25, 19, mJson.toString(), new onTcpListener() {
                @Override
                public void onResult(Context cxt, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject mJsonObject = new JSONObject(result.getContent());
                            // A missing "res" reads as 0 through optInt and lands in the last
                            // branch, which shows "reason", or an empty string if that key is
                            // missing too.
                            int resCode = mJsonObject.optInt("res");
                            if (resCode > 0) {// 标示添加课程成功
                                showMessage(R.string.submit_to_success);
                                Intent intent = new Intent(EdirSyllabusActivity.this, IssuePassActivity.class);
                                startActivity(intent);
                            } else if (resCode == -1) {// 课时的错误原因 order标识课时顺序
                                // order is used directly as a child index, so with three rows
                                // order 1 marks the second row. An index outside the children
                                // makes getChildAt return null, and the null check then skips the
                                // marking, while the reason is still shown.
                                int order = mJsonObject.optInt("order");
                                String reason = mJsonObject.optString("reason");
                                if (order <= mLl_course.getChildCount()) {
                                    View child = mLl_course.getChildAt(order);
                                    if (child != null) {
                                        ImageView fork_end = child.findViewById(R.id.fork_end);
                                        ImageView fork_start = child.findViewById(R.id.fork_start);
                                        // These markers stay visible until a new valid time is
                                        // confirmed for that field, which hides them again.
                                        fork_start.setVisibility(View.VISIBLE);
                                        fork_end.setVisibility(View.VISIBLE);
                                    }
                                }
                                showMessage(reason);
                            } else {// 其他失败 显示返回原因
                                String reason = mJsonObject.optString("reason");
                                showMessage(reason);
                            }
                        } catch (JSONException e) {
                            // A response that is not valid JSON is only logged, and the user sees
                            // nothing.
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.add_expenence:
                        // 先获取 一共有多少个课时
                        int childCount = mLl_course.getChildCount();
                        // Adding stops at 99 rows, counted over all children of mLl_course.
                        if (childCount == 99) {
                            showMessage(R.string.tips_course_count_to_max);
                            return;
                        }
                        final View course_view = mInflater.inflate(R.layout.layout_item_course_hour, null);
                        TextView tv_num = course_view.findViewById(R.id.tv_num);
                        TextView et_name_limit = course_view.findViewById(R.id.et_name_limit);
                        TextView tv_delete = course_view.findViewById(R.id.tv_delete);
                        EditText et_name = course_view.findViewById(R.id.et_name);
                        ImageView fork_start = course_view.findViewById(R.id.fork_start);
                        ImageView fork_end = course_view.findViewById(R.id.fork_end);
                        EditText et_start_time = course_view.findViewById(R.id.et_start_time);
                        EditText et_end_time = course_view.findViewById(R.id.et_end_time);
                        Utility.textHintFormat(et_name, et_name_limit, 50);
                        // The row label is set once from the child count at creation, so with two
                        // rows the new one is numbered 3. Deleting a row does not renumber the
                        // others.
                        tv_num.setText(getResources().getString(R.string.course_hour_name, MyTextUtil.numToUpper(EdirSyllabusActivity.this, childCount + 1)));
                        et_start_time.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                // Only ACTION_DOWN opens the picker. Returning false lets the
                                // EditText still handle the touch.
                                if (view.getId() == R.id.et_start_time && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                    if (selectTimePop == null)
                                        selectTimePop = mHostInterface.getSelectDateTime(EdirSyllabusActivity.this);
                                    final Date date;
                                    String dateTime = et_start_time.getText().toString();
                                    // The picker opens at the field's current time, or at the
                                    // present moment if the field is empty.
                                    if (StringFormatUtil.isStringEmpty(dateTime)) {
                                        date = new Date();// 默认显示当前时间
                                    } else {
                                        date = MyDateUtils.parseDateTime5(EdirSyllabusActivity.this, dateTime);
                                    }
                                    selectTimePop.SelectDataTime(getTitleBar(), date, new SelectDateTime.OnComfirm() {
                                        @Override
                                        public void comfirm(Date date) {
                                            String dateTime = MyDateUtils.formatDateTime5(EdirSyllabusActivity.this, date);
                                            long now_long = date.getTime();
                                            // Times earlier than the device clock at the moment of
                                            // confirming are rejected and the field is left
                                            // unchanged.
                                            if (now_long < System.currentTimeMillis()) {
                                                showMessage(getString(R.string.edit_course_pass));
                                            } else {
                                                String end_time = et_end_time.getText().toString();
                                                if (!StringFormatUtil.isStringEmpty(end_time)) {// 判断结束时间的值是否有
                                                    long time = getyyyyMMddHHmmDateTime(end_time);
                                                    // The start must be strictly earlier than the end:
                                                    // with end 10:00, picking 10:00 is rejected and
                                                    // 09:30 is accepted. An end text that cannot be
                                                    // parsed becomes 0, so then every start is rejected.
                                                    if (now_long >= time) {
                                                        showMessage(getString(R.string.edit_course_num_error));
                                                        return;
                                                    }
                                                }
                                                et_start_time.setText(dateTime);
                                                // A valid pick clears the error marker that a server
                                                // rejection may have shown for this row.
                                                fork_start.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                }
                                return false;
                            }
                        });
                        et_end_time.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                if (view.getId() == R.id.et_end_time && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                    if (selectTimePop == null)
                                        selectTimePop = mHostInterface.getSelectDateTime(EdirSyllabusActivity.this);
                                    final Date date;
                                    String dateTime = et_end_time.getText().toString();
                                    if (StringFormatUtil.isStringEmpty(dateTime)) {
                                        date = new Date();// 默认显示当前时间
                                    } else {
                                        date = MyDateUtils.parseDateTime5(EdirSyllabusActivity.this, dateTime);
                                    }
                                    selectTimePop.SelectDataTime(getTitleBar(), date, new SelectDateTime.OnComfirm() {
                                        @Override
                                        public void comfirm(Date date) {
                                            String dateTime = MyDateUtils.formatDateTime5(EdirSyllabusActivity.this, date);
                                            long now_long = date.getTime();
                                            if (now_long < System.currentTimeMillis()) {
                                                showMessage(getString(R.string.edit_course_pass));
                                            } else {
                                                // Here end_time holds the start field's text. The
                                                // end must be strictly later than the start. An
                                                // unparsable start gives 0, which never blocks the
                                                // end time.
                                                String end_time = et_start_time.getText().toString();
                                                if (!StringFormatUtil.isStringEmpty(end_time)) {// 判断开始时间的值是否有
                                                    long time = getyyyyMMddHHmmDateTime(end_time);
                                                    if (time >= now_long) {
                                                        showMessage(getString(R.string.edit_course_num_error));
                                                        return;
                                                    }
                                                }
                                                et_end_time.setText(dateTime);
                                                fork_end.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                }
                                return false;
                            }
                        });
                        tv_delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CommonDialog.Build(EdirSyllabusActivity.this).setMessage(getString(R.string.tips_del_the_course)).setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Removing the row also removes it from the next
                                        // courseHours build, and the later rows move down one
                                        // index.
                                        mLl_course.removeView(course_view);
                                    }
                                }).showconfirm();
                            }
                        });
                        // New rows are always appended after the existing ones.
                        mLl_course.addView(course_view);
                        break;
                }
            }
        };
    }

    /**
     * Handles the start and end fields found in initView with the same rules as the per-row
     * listeners, but writes to the member fields and the iv_fork markers.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.et_end_time:
                    if (selectTimePop == null)
                        selectTimePop = mHostInterface.getSelectDateTime(EdirSyllabusActivity.this);
                    final Date date;
                    String dateTime = mEt_end_time.getText().toString();
                    if (StringFormatUtil.isStringEmpty(dateTime)) {
                        date = new Date();// 默认显示当前时间
                    } else {
                        date = MyDateUtils.parseDateTime5(this, dateTime);
                    }
                    selectTimePop.SelectDataTime(getTitleBar(), date, new SelectDateTime.OnComfirm() {
                        @Override
                        public void comfirm(Date date) {
                            String dateTime = MyDateUtils.formatDateTime5(EdirSyllabusActivity.this, date);
                            long now_long = date.getTime();
                            if (now_long < System.currentTimeMillis()) {
                                showMessage(getString(R.string.edit_course_pass));
                            } else {
                                String end_time = mEt_start_time.getText().toString();
                                if (!StringFormatUtil.isStringEmpty(end_time)) {// 判断开始时间的值是否有
                                    long time = getyyyyMMddHHmmDateTime(end_time);
                                    if (time >= now_long) {
                                        showMessage(getString(R.string.edit_course_num_error));
                                        return;
                                    }
                                }
                                mEt_end_time.setText(dateTime);
                                iv_fork_end.setVisibility(View.GONE);
                            }
                        }
                    });
                    break;
                case R.id.et_start_time:
                    if (selectTimePop == null)
                        selectTimePop = mHostInterface.getSelectDateTime(EdirSyllabusActivity.this);
                    final Date date1;
                    String dateTime1 = mEt_start_time.getText().toString();
                    if (StringFormatUtil.isStringEmpty(dateTime1)) {
                        date1 = new Date();// 默认显示当前时间
                    } else {
                        date1 = MyDateUtils.parseDateTime5(this, dateTime1);
                    }
                    selectTimePop.SelectDataTime(getTitleBar(), date1, new SelectDateTime.OnComfirm() {
                        @Override
                        public void comfirm(Date date2) {
                            String dateTime0 = MyDateUtils.formatDateTime5(EdirSyllabusActivity.this, date2);
                            long now_long = date2.getTime();
                            if (now_long < System.currentTimeMillis()) {
                                showMessage(getString(R.string.edit_course_pass));
                            } else {
                                String end_time = mEt_end_time.getText().toString();
                                if (!StringFormatUtil.isStringEmpty(end_time)) {// 判断结束时间的值是否有
                                    long time = getyyyyMMddHHmmDateTime(end_time);
                                    if (now_long >= time) {
                                        showMessage(getString(R.string.edit_course_num_error));
                                        return;
                                    }
                                }
                                mEt_start_time.setText(dateTime0);
                                iv_fork_start.setVisibility(View.GONE);
                            }
                        }
                    });
                    break;
            }
        }
        return false;
    }

    /**
     * 根据时间串 得到时间long值
     */
    public long getyyyyMMddHHmmDateTime(String dateTime) {
        // Returns 0 when the text cannot be parsed, and the callers compare against that 0 as if
        // it were a real time.
        long time = 0;
        Date date0 = null;
        try {
            // Text containing "T" goes through StringFormatUtil.getDate. Any other text uses
            // parseDateTime5, the same format the pickers write with formatDateTime5.
            if (dateTime.contains("T")) {
                date0 = StringFormatUtil.getDate(dateTime);
            } else {
                date0 = MyDateUtils.parseDateTime5(this, dateTime);
            }
            if (date0 != null) {
                time = date0.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }
}
