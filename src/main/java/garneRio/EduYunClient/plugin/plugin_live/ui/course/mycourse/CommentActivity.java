/*
 * Lets the user rate a course with one to five stars, or shows a rating already given. onCreate
 * reads the CourseCommentIntentData extra before building the UI, because initUI branches on its
 * comment_rate. A value of -1 makes the stars tappable; any other value paints a fixed rating
 * through starShow. Star taps go through the shared unDoubleClickListenerEx, which stores the
 * chosen count in appraise_star and enables the submit button. Tapping that button calls
 * setCourseComment, which sends the rating over TCP and locks the stars once the reply reports
 * success.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseCommentEntity;
import garneRio.EduYunClient.plugin.plugin_live.intent.CourseCommentIntentData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class CommentActivity extends BaseTitleActivity {
    /**
     * The five star images are looked up in initUI and repainted by both the tap handler and
     * starShow, so the lookup must run before either of them.
     */
    ImageView one_star;
    ImageView two_star;
    ImageView three_star;
    ImageView four_star;
    ImageView five_star;
    Button btn_comment;

    /**
     * Star count picked by the user, 1 to 5 once a star is tapped; it stays 0 until then, and
     * setCourseComment sends whatever value it holds.
     */
    int appraise_star = 0;
    /**
     * Read from the "IntentData" extra before the layout is built; initUI, starShow and
     * setCourseComment all read it, so the extra must be present.
     */
    CourseCommentIntentData intentData;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initUI, which reads intentData.comment_rate to choose between rating
        // mode and display mode.
        getIntentData();
        // The layout has to be set before initUI looks up the star and button views by id.
        setContentView(R.layout.activity_course_comment);
        initUI();
    }

    public void getIntentData(){
        intentData = (CourseCommentIntentData) getIntent().getSerializableExtra("IntentData");
    }

    private void initUI(){
        one_star = (ImageView) findViewById(R.id.one_star);
        two_star = (ImageView) findViewById(R.id.two_star);
        three_star = (ImageView) findViewById(R.id.three_star);
        four_star = (ImageView) findViewById(R.id.four_star);
        five_star = (ImageView) findViewById(R.id.five_star);
        btn_comment = (Button) findViewById(R.id.btn_comment);
        // A comment_rate of -1 marks a course not yet rated; listeners are attached only in this
        // branch, so in display mode the stars ignore taps.
        if(intentData.comment_rate == -1){
            //达到评论的条件时
            btn_comment.setVisibility(View.VISIBLE);
            // appraise_star is still 0 when the screen opens, so the button starts disabled;
            // getClick, called from a star tap, enables it.
            if(appraise_star == 0){
                btn_comment.setEnabled(false);
            }else {
                getClick();
            }
            one_star.setOnClickListener(unDoubleClickListenerEx);
            two_star.setOnClickListener(unDoubleClickListenerEx);
            three_star.setOnClickListener(unDoubleClickListenerEx);
            four_star.setOnClickListener(unDoubleClickListenerEx);
            five_star.setOnClickListener(unDoubleClickListenerEx);
            btn_comment.setOnClickListener(unDoubleClickListenerEx);
        }else {
            //已经点评时
            btn_comment.setVisibility(View.GONE);
            starShow();
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_evaluation);
        setDefaultBack();
    }

    /**
     * Builds the rating request from intentData, the signed-in uid and appraise_star, then sends
     * it through the host interface; the reply is handled in the onTcpListener below.
     */
    public void setCourseComment(){
        try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("course_type", intentData.course_type);
                jsonObject.put("course_id", intentData.course_id);
                jsonObject.put("course_summary_id", intentData.course_summary_id);
                // to1_course_id is sent with the same value as course_id.
                jsonObject.put("to1_course_id",intentData.course_id);
                BaseData account = BaseData.getInstance(this);
                jsonObject.put("uid", account.uid);
                jsonObject.put("teacher_id", intentData.teacher_id);
                jsonObject.put("appraise_star", appraise_star);
                // Derived from the star count by commentType, e.g. 2 stars give type 2 and 5 stars
                // give type 3.
                jsonObject.put("appraise_type", commentType(appraise_star));//好差评
                // The star-only flow sends no text, so the explanation is empty and has_explain is
                // 0.
                jsonObject.put("appraise_explain", "");//点评内容
                jsonObject.put("has_explain", 0);
                // The loading indicator shown here is cleared first thing in onResult, whatever
                // the outcome.
                showLoad();
                HostImpl.getHostInterface(this).startTcp(this, 25, 50, jsonObject.toString(), new onTcpListener() {
                    @Override
                    public void onResult(Context con, TcpResult result) {
                        dismissLoad();
                        // On a failed transport the result content is shown as the message; on
                        // success the reply's res field decides: 0 shows the failure tip and 1
                        // shows the success tip and locks the form.
                        if (result.isSuccessed()) {
                            try {
                                JSONObject jo = new JSONObject(result.getContent());
                                int res = jo.optInt("res");
                                switch (res) {
                                    case 0:
                                        showMessage(R.string.tips_evaluation_fail);
                                        break;
                                    case 1://点评成功
                                        showMessage(R.string.tips_evaluation_success);
                                        // Hiding the button and disabling all five stars stops a
                                        // second submission from this screen.
                                        btn_comment.setVisibility(View.GONE);
                                        one_star.setEnabled(false);
                                        two_star.setEnabled(false);
                                        three_star.setEnabled(false);
                                        four_star.setEnabled(false);
                                        five_star.setEnabled(false);
                                        CourseCommentEntity courseCommentEntity = new CourseCommentEntity();
                                        // getJSONObject throws JSONException if course_appraise is
                                        // missing; the catch below only logs it, and the tip and
                                        // the lock above have already been applied.
                                        JSONObject jsonObject1 = jo.getJSONObject("course_appraise");
                                        courseCommentEntity.appraise_rate = jsonObject1.optDouble("appraise_rate");
                                        courseCommentEntity.appraise_ex_ticks = jsonObject1.optInt("appraise_ex_ticks");
                                        courseCommentEntity.appraise_me_ticks = jsonObject1.optInt("appraise_me_ticks");
                                        courseCommentEntity.appraise_po_ticks = jsonObject1.optInt("appraise_po_ticks");
                                        break;
                                }
                            } catch (JSONException e) {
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
     * Turns comment_rate into a star count by dividing by 2 and then by 10, e.g. a rate of 60
     * gives 60/2/10 = 3 and three yellow stars. A result of 0 gives all gray stars, and any result
     * other than 0 to 4 falls to the last branch and lights all five.
     */
    public void starShow(){
        float rates = intentData.comment_rate/2/10;
        if(rates == 0){
            one_star.setImageResource(R.drawable.star_gray);
            two_star.setImageResource(R.drawable.star_gray);
            three_star.setImageResource(R.drawable.star_gray);
            four_star.setImageResource(R.drawable.star_gray);
            five_star.setImageResource(R.drawable.star_gray);
        }else if(rates == 1){
            one_star.setImageResource(R.drawable.star_yellow);
            two_star.setImageResource(R.drawable.star_gray);
            three_star.setImageResource(R.drawable.star_gray);
            four_star.setImageResource(R.drawable.star_gray);
            five_star.setImageResource(R.drawable.star_gray);
        }else if(rates == 2){
            one_star.setImageResource(R.drawable.star_yellow);
            two_star.setImageResource(R.drawable.star_yellow);
            three_star.setImageResource(R.drawable.star_gray);
            four_star.setImageResource(R.drawable.star_gray);
            five_star.setImageResource(R.drawable.star_gray);
        }else if(rates == 3){
            one_star.setImageResource(R.drawable.star_yellow);
            two_star.setImageResource(R.drawable.star_yellow);
            three_star.setImageResource(R.drawable.star_yellow);
            four_star.setImageResource(R.drawable.star_gray);
            five_star.setImageResource(R.drawable.star_gray);
        }else if(rates == 4){
            one_star.setImageResource(R.drawable.star_yellow);
            two_star.setImageResource(R.drawable.star_yellow);
            three_star.setImageResource(R.drawable.star_yellow);
            four_star.setImageResource(R.drawable.star_yellow);
            five_star.setImageResource(R.drawable.star_gray);
        }else {
            one_star.setImageResource(R.drawable.star_yellow);
            two_star.setImageResource(R.drawable.star_yellow);
            three_star.setImageResource(R.drawable.star_yellow);
            four_star.setImageResource(R.drawable.star_yellow);
            five_star.setImageResource(R.drawable.star_yellow);
        }
    }

    /**
     * Only enables the submit button; each star case in the tap handler calls it after storing
     * appraise_star.
     */
    public void getClick(){
        btn_comment.setEnabled(true);
    }

    /**
     * One listener serves all five stars and the submit button and dispatches on the view id. A
     * tap on star n sets appraise_star to n, paints stars 1 to n yellow and the rest gray, then
     * enables the button.
     */
    UnDoubleClickListenerEx unDoubleClickListenerEx = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View v) {
            switch (v.getId()){
                case R.id.one_star:
                    appraise_star = 1;
                    one_star.setImageResource(R.drawable.star_yellow);
                    two_star.setImageResource(R.drawable.star_gray);
                    three_star.setImageResource(R.drawable.star_gray);
                    four_star.setImageResource(R.drawable.star_gray);
                    five_star.setImageResource(R.drawable.star_gray);
                    getClick();
                    break;
                case R.id.two_star:
                    appraise_star = 2;
                    one_star.setImageResource(R.drawable.star_yellow);
                    two_star.setImageResource(R.drawable.star_yellow);
                    three_star.setImageResource(R.drawable.star_gray);
                    four_star.setImageResource(R.drawable.star_gray);
                    five_star.setImageResource(R.drawable.star_gray);
                    getClick();
                    break;
                case R.id.three_star:
                    appraise_star = 3;
                    one_star.setImageResource(R.drawable.star_yellow);
                    two_star.setImageResource(R.drawable.star_yellow);
                    three_star.setImageResource(R.drawable.star_yellow);
                    four_star.setImageResource(R.drawable.star_gray);
                    five_star.setImageResource(R.drawable.star_gray);
                    getClick();
                    break;
                case R.id.four_star:
                    appraise_star = 4;
                    one_star.setImageResource(R.drawable.star_yellow);
                    two_star.setImageResource(R.drawable.star_yellow);
                    three_star.setImageResource(R.drawable.star_yellow);
                    four_star.setImageResource(R.drawable.star_yellow);
                    five_star.setImageResource(R.drawable.star_gray);
                    getClick();
                    break;
                case R.id.five_star:
                    appraise_star = 5;
                    one_star.setImageResource(R.drawable.star_yellow);
                    two_star.setImageResource(R.drawable.star_yellow);
                    three_star.setImageResource(R.drawable.star_yellow);
                    four_star.setImageResource(R.drawable.star_yellow);
                    five_star.setImageResource(R.drawable.star_yellow);
                    getClick();
                    break;
                // Submitting is reachable only after a star tap, since the button stays disabled
                // until then.
                case R.id.btn_comment:
                    setCourseComment();
                    break;
            }
        }
    };

    /**
     * Maps the star count to appraise_type: 1 gives 1, 2 or 3 give 2, and every other value,
     * including 4, 5 and 0, gives 3.
     */
    public int commentType(int appraise_star){
      int type = 3;
        if(appraise_star == 1){
            type = 1;
        }else if (appraise_star==2||appraise_star==3){
            type = 2;
        }else {
            type = 3;
        }
        return type;
    }

}
