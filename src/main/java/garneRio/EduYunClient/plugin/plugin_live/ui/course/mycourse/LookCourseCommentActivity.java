/*
 * Shows a course's rating summary: a star bar, the approval rate and counts of good, medium and
 * negative reviews. onCreate reads the intent data, inflates the layout and finds the views before
 * it sends the request. This order matters because the network callback calls setData, which
 * writes to those views. The request sends the five course and teacher ids from the intent as
 * command pair 25/51. The reply is parsed into a CourseCommentEntity that setData then displays.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseCommentEntity;
import garneRio.EduYunClient.plugin.plugin_live.intent.CourseCommentIntentData;
import garneRio.EduYunClient.plugin.plugin_live.view.StarBar;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

//查看课程点评界面
public class LookCourseCommentActivity extends BaseTitleActivity {

    StarBar starBar;
    TextView tv_good , tv_goodSum ,tv_mediumSum , tv_negativeSum;
    CourseCommentIntentData intentData;
    CourseCommentEntity entity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_look_course_comment);
        initUI();
        setCourseComment();
    }

    /**
     * Must run before setCourseComment, which reads every id from this object.
     */
    public void getIntentData(){
        intentData = (CourseCommentIntentData) getIntent().getSerializableExtra("IntentData");
    }


    private void initUI(){
        starBar = findViewById(R.id.starBar);
        tv_good = findViewById(R.id.tv_good);
        tv_goodSum = findViewById(R.id.tv_goodSum);
        tv_mediumSum = findViewById(R.id.tv_mediumSum);
        tv_negativeSum = findViewById(R.id.tv_negativeSum);
    }

    private void setData(){
        // Non-integer marking lets the star bar show a fractional rating such as 4.5.
        starBar.setIntegerMark(false);
        starBar.setStarMark((float)entity.appraise_rate);
        // The rate is formatted to two decimals for the percentage text.
        tv_good.setText(getString(R.string.applause_rate_percent, MyTextUtil.double2TwoDecimalDouble(entity.appraise_rate)));
        tv_goodSum.setText(getString(R.string.appraise_praise_count_k, entity.appraise_ex_ticks));
        tv_mediumSum.setText(getString(R.string.appraise_medium_count_k, entity.appraise_me_ticks));
        tv_negativeSum.setText(getString(R.string.appraise_negative_count_k, entity.appraise_po_ticks));
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_course_praise_percent);
        setDefaultBack();
    }

    public void setCourseComment(){
        try {
            JSONObject json = new JSONObject();
            json.put("course_type",intentData.course_type);
            json.put("course_id",intentData.course_id);
            json.put("course_summary_id",intentData.course_summary_id);
            json.put("to1_course_id",intentData.to1_course_id);
            json.put("teacher_id", intentData.teacher_id);
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 25, 51, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // Loading is already dismissed, so a null result simply leaves the views
                    // empty.
                    if (result == null)
                        return;
                    try {
                        // Only a reply to the same 25/51 command pair is parsed.
                        if (result.getMaincommond() == 25 && result.getSubcommond() == 51) {
                            JSONObject content = new JSONObject(result.getContent().toString());
                            entity = new CourseCommentEntity();
                            // optDouble yields NaN and optInt yields 0 for missing keys, so absent
                            // fields do not throw here.
                            entity.appraise_rate = content.optDouble("appraise_rate");
                            entity.appraise_ex_ticks = content.optInt("appraise_ex_ticks");
                            entity.appraise_me_ticks = content.optInt("appraise_me_ticks");
                            entity.appraise_po_ticks = content.optInt("appraise_po_ticks");
                            setData();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }

    }
}
