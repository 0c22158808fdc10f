/*
 * Shows the refund summary for dropping a course and forwards the request to
 * ApplyDropOutClassActivity. getData reads the course names, amounts, duration and ids from the
 * launching intent. initView fills the rows and hides each amount row whose value is zero, and the
 * complete button starts the apply screen for a result. When that screen returns result code 274,
 * this one returns 274 to its own caller and closes.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class NeedDropOutClassActivity extends BaseTitleActivity{
    private String course_name;
    private String teacher_name;
    private String course_info;
    /**
     * Amounts from the launching intent. A missing extra reads as 0, which hides its row and, when
     * both refunds are 0, blocks the button.
     */
    private double total_price,total_score,refund_price,refund_score;
    private int time_span, course_summary_id;

    private boolean is_class_course;

    private Button Live_EduCenter_DropClassCrouse_CompleteBtn;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_need_dropoutclass);

        // getData must run before initView, since initView reads the fields getData fills.
        getData();
        initView();
        initEvent();
    }

    /**
     * 获取数据
     */
    private void getData(){
        Intent intent = getIntent();
        time_span = intent.getIntExtra("time_span", 0);
        course_name=intent.getStringExtra("course_name");
        teacher_name=intent.getStringExtra("teacher_name");
        course_info=intent.getStringExtra("course_info");
        total_price=intent.getDoubleExtra("total_price",0);
        total_score=intent.getDoubleExtra("total_score",0);
        refund_price=intent.getDoubleExtra("refund_price",0);
        refund_score=intent.getDoubleExtra("refund_score",0);
        // The default is the field's own value, which is false at this point.
        is_class_course=intent.getBooleanExtra("is_class_course",is_class_course);
        course_summary_id=intent.getIntExtra("course_summary_id",0);
    }

    /**
     * 初始化组件
     */
    private void initView(){
        TextView Live_EduCenter_DropClassCrouse_CourseName = (TextView) findViewById(R.id.Live_EduCenter_DropClassCrouse_CourseName);
        TextView Live_EduCenter_DropClassCrouse_TeacherName = (TextView) findViewById(R.id.Live_EduCenter_DropClassCrouse_TeacherName);
        TextView Live_EduCenter_DropClassCrouse_Price = (TextView) findViewById(R.id.Live_EduCenter_DropClassCrouse_Price);
        TextView Live_EduCenter_DropClassCrouse_TotalScore = (TextView) findViewById(R.id.Live_EduCenter_DropClassCrouse_TotalScore);
        TextView Live_EduCenter_DropClassCrouse_DurationTime = (TextView) findViewById(R.id.Live_EduCenter_DropClassCrouse_DurationTime);
        TextView Live_EduCenter_DropClassCrouse_BackMoney = (TextView) findViewById(R.id.Live_EduCenter_DropClassCrouse_BackMoney);
        TextView Live_EduCenter_DropClassCrouse_BackScore = (TextView) findViewById(R.id.Live_EduCenter_DropClassCrouse_BackScore);
        Live_EduCenter_DropClassCrouse_CompleteBtn = (Button) findViewById(R.id.Live_EduCenter_DropClassCrouse_CompleteBtn);
        // Each check hides the parent of the value view, so the whole row with its label goes, not
        // just the number. The comparison is exact, so only a value of exactly 0 hides it.
        if(total_price==0){
            ((View) Live_EduCenter_DropClassCrouse_Price.getParent()).setVisibility(View.GONE);
        }
        if(total_score==0){
            ((View) Live_EduCenter_DropClassCrouse_TotalScore.getParent()).setVisibility(View.GONE);
        }
        if(refund_price==0){
            ((View) Live_EduCenter_DropClassCrouse_BackMoney.getParent()).setVisibility(View.GONE);
        }
        if(refund_score==0){
            ((View) Live_EduCenter_DropClassCrouse_BackScore.getParent()).setVisibility(View.GONE);
        }
        Live_EduCenter_DropClassCrouse_CourseName.setText(course_name);
        Live_EduCenter_DropClassCrouse_TeacherName.setText(teacher_name);
        Live_EduCenter_DropClassCrouse_Price.setText(String.valueOf(total_price));
        Live_EduCenter_DropClassCrouse_TotalScore.setText(String.valueOf(total_score));
        Live_EduCenter_DropClassCrouse_BackMoney.setText(String.valueOf(refund_price));
        Live_EduCenter_DropClassCrouse_BackScore.setText(String.valueOf(refund_score));
        // The duration is passed as the format argument of count_min.
        Live_EduCenter_DropClassCrouse_DurationTime.setText(getString(R.string.count_min,time_span));
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_i_drop_class);
        setDefaultBack();
    }

    /**
     * 初始化事件
     */
    private void initEvent(){

        Live_EduCenter_DropClassCrouse_CompleteBtn.setOnClickListener(mUnDoubleClickListener);
    }

    UnDoubleClickListenerEx mUnDoubleClickListener = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View v) {
            if (v.getId() == R.id.Live_EduCenter_DropClassCrouse_CompleteBtn) {
                // When there is nothing to refund in either money or score, only a message is
                // shown and no request screen opens.
                if(refund_price==0&&refund_score==0){
                    showMessage(R.string.tips_no_course_to_refund);
                    return;
                }
                Intent intent =new Intent( NeedDropOutClassActivity.this, ApplyDropOutClassActivity. class);
                intent.putExtra("course_name",course_name);
                intent.putExtra("course_info",course_info);
                // The refund is sent under the key price as a float, so the receiving screen must
                // read it as a float extra.
                intent.putExtra("price",(float) refund_price);
                intent.putExtra("course_summary_id",course_summary_id);
                intent.putExtra("is_class_course",is_class_course);
                // Request code 274 is sent here, and the result check below also uses 274.
                startActivityForResult(intent,274);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code. On 274 the code is passed on to
        // this screen's caller and the screen closes, so the whole drop flow unwinds.
        if(resultCode==274){
            setResult(274);
            finish();
        }
    }
}
