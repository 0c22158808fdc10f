/*
 * Entry screen for item applications, with four buttons that open the apply form, the repair
 * screen and the application list in record mode or audit mode. The audit button and its count
 * badge depend on show_item_apply. It is drawn first from the identity cached in BaseData. onStart
 * then asks the server for the current value, redraws the badge and writes only that field back to
 * the identity database. The value seen by updateCount is therefore the stored one at first and
 * the server's one after the request succeeds.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth;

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
import garneRio.EduYunClient.account.IdentityBeanDB;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair.GoodsRepairHomeActivity;

public class ApplyForSthHomeActivity extends BaseTitleActivity {

    /**
     * Taken from BaseData once in onCreate. updateShenheCount modifies this same object, so the
     * cached identity changes along with the screen.
     */
    private IdentityBean mIdentity;
    private View shenheLayout;
    private TextView mCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_for_sth_home);
        mIdentity = BaseData.getInstance(this).getIdentity();
        initView();
    }

    @Override
    public void onStart() {
        updateShenheCount();
        super.onStart();
    }

    private void initView() {
        findViewById(R.id.btn_wupinshenling).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.btn_shenlingjilu).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.btn_wupinbaoxiu).setOnClickListener(mUnDoubleClickListener);
        shenheLayout = findViewById(R.id.btn_shenlingshenhe);
        shenheLayout.setOnClickListener(mUnDoubleClickListener);
        mCount = (TextView) findViewById(R.id.btn_shenlingshenhe_count);
        // Draws from the stored value first so that the layout is correct before the network reply
        // arrives.
        updateCount(mIdentity.show_item_apply);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_application_for_goods);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.btn_wupinshenling:
                        startActivity(new Intent(ApplyForSthHomeActivity.this, ItemCollectionApplyActivity.class));
                        break;
                    case R.id.btn_wupinbaoxiu:
                        startActivity(new Intent(ApplyForSthHomeActivity.this, GoodsRepairHomeActivity.class));
                        break;
                    case R.id.btn_shenlingjilu:
                    {
                        Intent intent = new Intent(ApplyForSthHomeActivity.this, ApplyForSthListActivity.class);
                        // The extra chooses the list mode: 0 opens the user's own records, and 1
                        // below opens the audit list. ApplyForSthListActivity closes itself for
                        // any other value.
                        intent.putExtra("IntentData", 0);
                        startActivity(intent);
                    }
                        break;
                    case R.id.btn_shenlingshenhe:
                    {
                        Intent intent = new Intent(ApplyForSthHomeActivity.this, ApplyForSthListActivity.class);
                        intent.putExtra("IntentData", 1);
                        startActivity(intent);
                    }
                    break;
                }
            }
        };
    }

    /**
     * Three states: below zero the audit entry is hidden, zero shows it with no badge, and above
     * zero shows the number. Example: 3 shows "3", while 0 keeps the badge INVISIBLE so that it
     * still takes up its space.
     */
    private void updateCount(int count) {
        if (count < 0) {
            shenheLayout.setVisibility(View.GONE);
            return;
        }
        shenheLayout.setVisibility(View.VISIBLE);
        if (count > 0) {
            mCount.setVisibility(View.VISIBLE);
            mCount.setText(String.valueOf(count));
        } else {
            mCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends uid, school_id, user_type and class_id through the host TCP interface with 4 and 25.
     * Failures and JSON errors are ignored, so the stored count remains on screen.
     */
    private void updateShenheCount() {
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("uid",mIdentity.uid);
            jsonObject.put("school_id",mIdentity.school_id);
            jsonObject.put("user_type",mIdentity.user_type);
            jsonObject.put("class_id",mIdentity.class_id);
            mHostInterface.startTcp(this, 4, 25, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if(result.isSuccessed()){
                        try {
                            String string = result.getContent();
                            JSONObject jsonObject = new JSONObject(string);
                            // A missing key defaults to -1, which hides the audit entry.
                            int show_item_apply = jsonObject.optInt("show_item_apply", -1);
                            updateCount(show_item_apply);
                            mIdentity.show_item_apply = show_item_apply;
                            // Only the show_item_apply column is written, so no other stored
                            // identity field is touched.
                            IdentityBeanDB.updateIdentityDB(ApplyForSthHomeActivity.this, mIdentity, new String[]{ "show_item_apply", });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
