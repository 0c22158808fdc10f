/*
 * Shows an agent's name and phone number passed in through the "agent_name" and "agent_tel" intent
 * extras, with a "none" placeholder for any value that is missing.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassAgencyActivity extends BaseTitleActivity {
    String agent_name;
    String agent_tel;
    TextView tv_agency_name;//代理商
    TextView tv_agency_phone;//联系方式


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read before initUI, which shows them.
        getIntentData();
        setContentView(R.layout.activity_class_setting_agency);

        initUI();
    }


    //绑定UI
    private void initUI() {
        tv_agency_name = (TextView) findViewById(R.id.tv_agency_name);
        tv_agency_phone = (TextView) findViewById(R.id.tv_agency_phone);

        // A null or empty extra shows the str_now_no placeholder instead of a blank field.
        if (!TextUtils.isEmpty(agent_name)) {
            tv_agency_name.setText(agent_name);
        } else {
            tv_agency_name.setText(R.string.str_now_no);
        }
        if (!TextUtils.isEmpty(agent_tel)) {
            tv_agency_phone.setText(agent_tel);
        } else {
            tv_agency_phone.setText(R.string.str_now_no);
        }
    }

    /**
     * 获取跨页面传递数据
     */
    private void getIntentData() {
        agent_name = getIntent().getStringExtra("agent_name");
        agent_tel = getIntent().getStringExtra("agent_tel");
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_agent_info);
        setDefaultBack();
    }


}
