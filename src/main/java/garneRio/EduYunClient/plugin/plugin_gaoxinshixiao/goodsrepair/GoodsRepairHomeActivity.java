/*
 * Home screen for goods repair with three entry buttons, which open the request form, the user's
 * own records and the management list. The management entry's visibility and badge come from the
 * identity's show_item_apply value, read once when the activity is created. Each time the screen
 * starts, it sends a TCP request built from the user's uid, school, user type and class. If the
 * request succeeds, it parses the returned content as JSON.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class GoodsRepairHomeActivity extends BaseTitleActivity {
    
    /**
     * jiluCount and guanliCount are the badge labels for the records entry and the management
     * entry. guanliLayout is the whole management entry, which is hidden entirely when its count
     * is negative.
     */
    private TextView jiluCount,guanliCount;
    private View guanliLayout;
    private IdentityBean mIdentity;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_repair_home);
        // The identity must be set before initView, which reads show_item_apply, and before
        // onStart, which builds the request from it. onCreate always runs before onStart, so this
        // order holds.
        mIdentity = BaseData.getInstance(this).getIdentity();
        initView();
    }
    
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_apply_sth_repair);
    }

    @Override
    public void onStart() {
        // This runs on every start, including a return from a child screen, so the request is
        // resent whenever the screen becomes visible again.
        updateShenheCount();
        super.onStart();
    }

    private void initView(){
        findViewById(R.id.btn_baoxiushenqing).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.btn_baoxiujilu).setOnClickListener(mUnDoubleClickListener);
        guanliLayout = findViewById(R.id.btn_shenqingguanli);
        guanliLayout.setOnClickListener(mUnDoubleClickListener);
        
        jiluCount = findViewById(R.id.btn_baoxiujilu_count);
        guanliCount = findViewById(R.id.btn_shenqingguanli_count);
        // The value works as a three-way switch. For example, -1 hides the management entry, 0
        // shows it without a badge, and 3 shows it with a badge reading 3.
        updateGuanliCount(mIdentity.show_item_apply);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // One listener serves all three buttons and tells them apart by view id. Any other
                // id does nothing.
                switch (v.getId()){
                    case R.id.btn_baoxiushenqing:
                        startActivity(new Intent(GoodsRepairHomeActivity.this,GoodsRepairRequestActivity.class));
                        break;
                    case R.id.btn_baoxiujilu:
                        startActivity(new Intent(GoodsRepairHomeActivity.this,GoodsRepairMineActivity.class));
                        break;
                    case R.id.btn_shenqingguanli:
                        startActivity(new Intent(GoodsRepairHomeActivity.this,RepairsListActivity.class));
                        break;
                }
            }
        };
    }

    /**
     * 更新申请次数
     */
    private void updateJiluCount(int count){
        // The badge appears only for positive counts. INVISIBLE, unlike GONE, keeps the badge's
        // space, so the entry layout does not shift.
        if(count > 0){
            jiluCount.setVisibility(View.VISIBLE);
            jiluCount.setText(String.valueOf(count));
        }else{
            jiluCount.setVisibility(View.INVISIBLE);
        }
    }
    
    private void updateGuanliCount(int count){
        // A negative count uses GONE to remove the management entry and its space. A zero or
        // positive count first makes the entry visible, then handles the badge as the records
        // badge does.
        if(count < 0){
            guanliLayout.setVisibility(View.GONE);
        }else{
            guanliLayout.setVisibility(View.VISIBLE);
            if(count > 0){
                guanliCount.setVisibility(View.VISIBLE);
                guanliCount.setText(String.valueOf(count));
            }else{
                guanliCount.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateShenheCount() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", mIdentity.uid);
            jsonObject.put("school_id", mIdentity.school_id);
            jsonObject.put("user_type", mIdentity.user_type);
            jsonObject.put("class_id", mIdentity.class_id);
            // The four identity fields go out as one JSON string through mHostInterface.startTcp.
            // The listener receives the TcpResult, and only a successful result has its content
            // parsed. A parse failure is only printed.
            mHostInterface.startTcp(this, 4, 25, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            String data = result.getContent();
                            new JSONObject(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // JSONObject.put throws a checked JSONException, which is caught here. When it is
            // thrown, no request is sent.
            e.printStackTrace();
        }
    }
    
}
