/*
 * Lists the teachers of one grade for a day's attendance result, fetched by a single TCP request
 * when the screen opens. The request parameters come from the AttMoveTeaDailyGradeIntentData
 * passed under "IntentData". The parsed teachers replace teacherList through
 * RecyclerUtil.updateRecycler, which also receives the no-data view. Each row shows the teacher's
 * name and, in temperature mode, the swing time and temperature. Tapping the phone icon dials the
 * teacher. Tapping the row opens either TemperatureSingleActivity or
 * TeacherNomalAttendanceActivity, chosen by the same isTemperature flag.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceAdminIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMoveTeaDailyGradeTeacher;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata.AttMoveTeaDailyGradeIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.temperature.TemperatureSingleActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.temperature.TemperatureUtils;
import garneRio.EduYunClient.plugin.plugin_attendance.temperature.bean.TemperatureSingleIntent;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.util.TelUtils;

public class AttMoveTeaDailyGradeActivity extends BaseTitleActivity {
    private AttMoveTeaDailyGradeAdapter gradeAdapter;
    /**
     * The response callback fills this list and the adapter reads it. It is final, so
     * updateRecycler always changes the list the adapter reads.
     */
    private final List<AttMoveTeaDailyGradeTeacher> teacherList = new ArrayList<>();
    private AttMoveTeaDailyGradeIntentData intentData;
    private View nodata;

    @Override
    public void initTitle() {
        // Reads intentData, so it needs intentData to be set in onCreate first.
        setTitleMiddle(intentData.grade_name);
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent data is read and checked before setContentView and the request, because the
        // title, the request body and every row's click handler read it.
        intentData = (AttMoveTeaDailyGradeIntentData) getIntent().getSerializableExtra("IntentData");
        // Without intent data the screen shows a message and closes at once, and no request is
        // sent.
        if (intentData == null) {
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_moving_student);
        initView();
        getAttMoveTeaDailyGradeList();
    }

    private void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.moving_student_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        gradeAdapter = new AttMoveTeaDailyGradeAdapter();
        recyclerView.setAdapter(gradeAdapter);
        nodata=findViewById(R.id.moving_nodata);
    }

    private void getAttMoveTeaDailyGradeList() {
        try {
            JSONObject body = new JSONObject();
            body.put("grade_id", intentData.grade_id);
            body.put("school_id", intentData.school_id);
            body.put("teacher_group_id", intentData.teacher_group_id);
            body.put("date", intentData.date);
            body.put("att_id", intentData.att_id);
            body.put("att_result", intentData.att_result);
            // attendance_type is sent only in temperature mode, with the value 5. Otherwise the
            // body has no such key.
            if (intentData.isTemperature){
                body.put("attendance_type",5);
            }
            // The callback dismisses the loading indicator first, on both success and failure.
            showLoad();
            mHostInterface.startTcp(this, 21, 48, body.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            // A non-zero res counts as success. optLong returns 0 when res is
                            // missing, so such a reply takes the failure branch. That branch shows
                            // the reason, or an empty message if reason is missing too.
                            if (jsonObject.optLong("res") != 0) {
                                JSONArray attMoveTeaDailyGradeTeachers = jsonObject.optJSONArray("list");
                                List<AttMoveTeaDailyGradeTeacher> teachers = new ArrayList<>();
                                // A missing or empty list still reaches updateRecycler as an empty
                                // list, so the update runs instead of being skipped.
                                if (attMoveTeaDailyGradeTeachers != null) {
                                    int length = attMoveTeaDailyGradeTeachers.length();
                                    if (length > 0) {
                                        for (int i = 0; i < length; i++) {
                                            // getJSONObject throws on an entry that is not an
                                            // object. The JSONException is caught below, and then
                                            // updateRecycler is not called, so the old rows stay.
                                            JSONObject jsonObject1 = attMoveTeaDailyGradeTeachers.getJSONObject(i);
                                            AttMoveTeaDailyGradeTeacher gradeTeacher = new AttMoveTeaDailyGradeTeacher(jsonObject1);
                                            teachers.add(gradeTeacher);
                                        }
                                    }
                                }
                                RecyclerUtil.updateRecycler(gradeAdapter,teacherList,teachers,nodata);
                            } else {
                                showMessage(jsonObject.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On a transport failure the result's content is shown as the message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    class AttMoveTeaDailyGradeHolder extends RecyclerView.ViewHolder {
        private TextView name;
        /**
         * Set in setContent. Both click listeners read it, so they act on the teacher this holder
         * was last bound to.
         */
        private AttMoveTeaDailyGradeTeacher gradeTeacher;
        private TextView date;
        private TextView temp;

        AttMoveTeaDailyGradeHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.statistics_item_name);
            date = (TextView) itemView.findViewById(R.id.statistics_item_number);
            temp = itemView.findViewById(R.id.statistics_item_temperature);
            ImageView info = (ImageView) itemView.findViewById(R.id.statistics_item_phone);

            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TelUtils.startDial(AttMoveTeaDailyGradeActivity.this, gradeTeacher.tel);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    // In temperature mode the row opens the single-person temperature view for
                    // this teacher, with isTeacher set.
                    if (intentData.isTemperature){
                        TemperatureSingleIntent temperatureSingleIntent=new TemperatureSingleIntent();
                        temperatureSingleIntent.uid=gradeTeacher.teacher_uid;
                        temperatureSingleIntent.school_id=intentData.school_id;
                        temperatureSingleIntent.isTeacher=true;
                        temperatureSingleIntent.name=gradeTeacher.name;
                        intent=new Intent(AttMoveTeaDailyGradeActivity.this, TemperatureSingleActivity.class);
                        intent.putExtra("IntentData",temperatureSingleIntent);
                    }else {
                        intent=new Intent(AttMoveTeaDailyGradeActivity.this, TeacherNomalAttendanceActivity.class);
                        // Otherwise the normal attendance screen receives an
                        // AttendanceAdminIntentData built from 6, the school id and the teacher
                        // uid. It also gets the name text shown in the row and the day's date.
                        intent.putExtra("IntentData", new AttendanceAdminIntentData(6,intentData.school_id,gradeTeacher.teacher_uid));
                        intent.putExtra("realname",name.getText());
                        intent.putExtra("time",intentData.date);
                    }
                    startActivity(intent);
                }
            });
        }

        void setContent(AttMoveTeaDailyGradeTeacher teacher) {
            this.gradeTeacher = teacher;
            name.setText(gradeTeacher.name);
            if(intentData.isTemperature){
                //体温登记不显示未记录和未体温登记的刷卡时间
                if (teacher.attendance_result==4){
                    date.setText("");
                }else {
                    date.setText(gradeTeacher.swing_date);
                }
                // TemperatureUtils chooses the text from attendance_result and the value formatted
                // by MyTextUtils.
                TemperatureUtils.setTemperatureValueText(temp,teacher.attendance_result, MyTextUtils.getTemperatureString(teacher.temdetect_value));
            }else {
                // Outside temperature mode the time and temperature fields are blanked, so the row
                // shows only the name.
                date.setText(null);
                temp.setText(null);
            }
        }
    }

    private class AttMoveTeaDailyGradeAdapter extends RecyclerView.Adapter<AttMoveTeaDailyGradeHolder> {

        @Override
        public int getItemCount() {
            return teacherList.size();
        }

        /**
         * Payloads are ignored. Any partial update rebinds the whole row through the two-argument
         * overload.
         */
        @Override
        public void onBindViewHolder(AttMoveTeaDailyGradeHolder holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(AttMoveTeaDailyGradeHolder holder, int position) {
            holder.setContent(teacherList.get(position));
        }

        @Override
        public AttMoveTeaDailyGradeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_att_teacher_grade_item, parent, false);
            return new AttMoveTeaDailyGradeHolder(itemView);
        }
    }
}
