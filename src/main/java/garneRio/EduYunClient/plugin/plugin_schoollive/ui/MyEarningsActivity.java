/*
 * Shows the user's points total passed in by the launching screen, and opens a bundled web page
 * for exchanging gifts. The caller must put a MyEarningsIntentData under the "IntentData" extra,
 * and getIntentData reads it before initView uses its my_gain and mall_web fields.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.intentdata.MyEarningsIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class MyEarningsActivity extends BaseTitleActivity {

    Button btn_goshopping;
    TextView tv_jifen;

    MyEarningsIntentData intentData;
    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_my_profit);
        setDefaultBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_my_earnings);
        initView();
    }

    public void getIntentData(){
        // Must run before initView, which dereferences intentData without a null check.
        intentData = (MyEarningsIntentData)getIntent().getSerializableExtra("IntentData");
    }

    private void initView(){
        btn_goshopping = (Button)findViewById(R.id.btn_goshopping);
        btn_goshopping.setOnClickListener(mUnDoubleClickListener);

        tv_jifen =(TextView)findViewById(R.id.tv_jifen);
        tv_jifen.setText(getString(R.string.count_s_score, String.valueOf(intentData.my_gain)));
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Clicks arrive through the base class's un-double-click listener, which initView attaches
        // to the button.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
               switch (v.getId()){
                   case R.id.btn_goshopping:
                       ActivityWebIntentData intentData1 = new ActivityWebIntentData();
                       intentData1.url = "file:///android_asset"+intentData.mall_web;
                       intentData1.title = getString(R.string.str_exchange_gift);
                       Intent intent1 = new Intent(MyEarningsActivity.this, WebViewActivity.class);
                       intent1.putExtra("IntentData",intentData1);
                       MyEarningsActivity.this.startActivity(intent1);
                       break;
               }
            }
        };
    }
}
