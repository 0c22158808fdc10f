/*
 * Shows the user's live-streaming hub: fan, follow and video counts, the anchor certification
 * status, and links to related screens. The counts come from the personal-center result held by
 * the host interface. getPersonalCenter requests a fresh copy and redraws on success, while
 * updateCenter only redraws from whatever is already held. The bupdate flag marks a request in
 * flight, so onResume shows held data at once and starts a new request only when none is pending.
 * Click handling reads the same held result to choose the target screen, and does nothing for
 * earnings or certification while no result is available.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.PersonalCenterResult;
import garneRio.EduYunClient.plugin.plugin_schoollive.intentdata.MyEarningsIntentData;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class MyLiveActivity extends BaseTitleActivity {

    private TextView tv_status_tip, tv_my_fans_num, tv_my_attention_num, tv_my_video_num, tv_live_auth_type;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylive);
        initView();
        getPersonalCenter();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.app_module_school_live);
        setDefaultBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCenter();
        // onCreate has just started a request, so the first onResume only redraws; later resumes,
        // with no request pending, fetch again.
        if(!bupdate) getPersonalCenter();
    }

    private void initView(){
        tv_status_tip = (TextView) findViewById(R.id.tv_status_tip);
        tv_my_fans_num = (TextView) findViewById(R.id.tv_my_fans_num);
        tv_my_attention_num = (TextView) findViewById(R.id.tv_my_attention_num);
        tv_my_video_num = (TextView) findViewById(R.id.tv_my_video_num);
        tv_live_auth_type = (TextView) findViewById(R.id.tv_live_auth_type);

        findViewById(R.id.my_fans).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.my_attention).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.my_video).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.mission_recorder).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.my_earnings).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.live_auth).setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * True from the start of a request until its callback runs, whether the request succeeded or
     * not.
     */
    private boolean bupdate = false;
    private void getPersonalCenter() {
        bupdate = true;
        PersonalCenterResult.getPersonalCenter(this,new OnRequestListener() {
            @Override
            public void onResult(boolean issuccess, String message) {

                bupdate = false;
                if (issuccess) {
                    updateCenter();
                }else if(mHostInterface.getSchoolLivePersonal() == null){ //错误信息展示
                    showMessage(message);
                }
            }
        });
    }

    private void updateCenter() {
        PersonalCenterResult center = mHostInterface.getSchoolLivePersonal();
        // With no held result, every count and label is blanked and the room-id tip is hidden.
        if (center == null) {
            tv_status_tip.setVisibility(View.GONE);
            tv_my_fans_num.setText(null);
            tv_my_attention_num.setText(null);
            tv_my_video_num.setText(null);
            tv_live_auth_type.setText(null);
        } else {
            //  apply_status //直播认证状态 0:审核中 1:正常 2:注销 4:审核未通过
            if (center.apply_status != 1) {
                // Only an approved anchor (status 1) sees the room-id tip; every other status
                // hides it.
                tv_status_tip.setVisibility(View.GONE);
            } else {
                tv_status_tip.setVisibility(View.VISIBLE);
                tv_status_tip.setText(getString(R.string.living_room_id,center.anchor_room_id));
            }
            tv_my_fans_num.setText(String.valueOf(center.fans_count));
            tv_my_attention_num.setText(String.valueOf(center.concern_count));
            tv_my_video_num.setText(String.valueOf(center.audio_count));

            switch (center.apply_status) {
                case 0: //审核中
                    tv_live_auth_type.setText(R.string.str_ing_audited);
                    break;
                case 1:
                    tv_live_auth_type.setText(R.string.str_pass_audited);
                    break;
                case 2: //已注销
                    tv_live_auth_type.setText(R.string.str_has_log_off);
                    break;
                case 4://失败
                    tv_live_auth_type.setText(R.string.str_not_pass);
                    break;
                // Any status outside 0, 1, 2 and 4 shows an empty label.
                default:
                    tv_live_auth_type.setText("");
                    break;
            }
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.my_fans:
                        Intent intent = new Intent(MyLiveActivity.this, MyFansActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.my_attention:
                        Intent intent1 = new Intent(MyLiveActivity.this, MyConcernActivity.class);
                        startActivity(intent1);
                        break;
                    case R.id.my_video:
                        Intent intent3 = new Intent(MyLiveActivity.this, MyVideoActivity.class);
                        startActivity(intent3);
                        break;
                    case R.id.mission_recorder:
                        Intent intent4 = new Intent(MyLiveActivity.this, MissionRecorderActivity.class);
                        startActivity(intent4);
                        break;
                    case R.id.my_earnings:
                        PersonalCenterResult center = mHostInterface.getSchoolLivePersonal();
                        // Without a held result the tap is ignored, since the earnings screen
                        // needs my_gain and mall_web.
                        if(center==null){
                           return;
                        }
                        // Copies only the two fields the earnings screen reads into the extra it
                        // expects under "IntentData".
                        MyEarningsIntentData intentData = new MyEarningsIntentData();
                        intentData.my_gain = center.my_gain;
                        intentData.mall_web = center.mall_web;
                        Intent intent6 = new Intent(MyLiveActivity.this, MyEarningsActivity.class);
                        intent6.putExtra("IntentData",intentData);
                        startActivity(intent6);
                        break;
                    case R.id.live_auth://进入主播认证
                        PersonalCenterResult personalCenter = mHostInterface.getSchoolLivePersonal();
                        if (personalCenter == null) {
                            return;
                        }
                        // Status 0 opens the pending-review screen and 1 opens the anchor screen;
                        // any other status, including 2 and 4, opens the application screen with
                        // the protocol value passed along.
                        switch (personalCenter.apply_status) {
                            case 0: //审核中
                                Intent intent7 = new Intent(MyLiveActivity.this, AutidingActivity.class);
                                MyLiveActivity.this.startActivity(intent7);
                                break;
                            case 1: //审核通过
                                Intent intent9 = new Intent(MyLiveActivity.this, ConcernAnchorActivity.class);
                                MyLiveActivity.this.startActivity(intent9);
                                break;
                            default:
                                Intent intent8 = new Intent(MyLiveActivity.this, ApplyForLiveAvtivity.class);
                                intent8.putExtra("protocol", personalCenter.protocol);
                                MyLiveActivity.this.startActivity(intent8);
                                break;
                        }
                        break;
                }
            }
        };
    }
}
