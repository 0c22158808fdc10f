/*
 * Shows the result page after a payment and decides where leaving it goes. The caller passes an
 * int extra named type. The title's back button and the system back key both go through back().
 * That method sends 1, 2 and 3 to ActivityListUtil.BackActivity with the course detail, teacher
 * detail or order screen, and for any other value it simply finishes.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.MyCouseMainActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.MyOrderActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

public class PayResultActivity extends BaseTitleActivity {

    private ImageView mIv_result;
    private TextView mTv_result;
    private Button mBtn_result;
    /**
     * Read from the type extra; it is -1 when the extra is absent, which makes back() just finish.
     */
    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_pay);
        type = 	getIntent().getIntExtra("type",-1);
        initView();
    }

    private void initView() {

        mIv_result = findViewById(R.id.iv_result);
        mTv_result = findViewById(R.id.tv_result);
        mBtn_result = findViewById(R.id.btn_result);
        // The button uses the base class's mUnDoubleClickListener; the handler below reacts only
        // to btn_result.
        mBtn_result.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.pay_result));
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        back();
    }
    /**
     * Single exit path shared by onClickLeft and onBackPressed, so both keys behave the same.
     */
    private void  back(){
        if (type==1){
            ActivityListUtil.BackActivity(this, CourseDetailActivity.class);
        }else if(type==2){
            ActivityListUtil.BackActivity(this, TeacherDetailAcitivty.class);
        }else if(type==3){
            ActivityListUtil.BackActivity(this, MyOrderActivity.class);
        }else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish so a system back press follows the same type-based routing.
        back();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                if (v.getId() == R.id.btn_result){
                    // Opens the course main screen on top of this one; this activity is not
                    // finished here.
                    Intent intent = new Intent(PayResultActivity.this, MyCouseMainActivity.class);
                    startActivity(intent);
                    return;
                }
            }
        };
    }
}
