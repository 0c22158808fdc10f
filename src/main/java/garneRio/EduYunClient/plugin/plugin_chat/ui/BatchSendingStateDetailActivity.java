/*
 * Shows, for one batch-sent message, which recipients have read it and which have not, and lets
 * the sender remind the unread ones. The message id comes from the launching intent in onCreate.
 * requestGetMsgState asks the server (TCP command 22/8) for each recipient's status and splits
 * them into the saw and no-saw lists. initView then draws both contact lists and a count summary.
 * The click listener expands or collapses each list through the "more" and "up" links, and the
 * remind button sends command 22/10 for the same message id.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_chat.intentData.ActivityBatchChatIntentDetailData;
import garneRio.EduYunClient.plugin.plugin_chat.view.CloudTextView;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

/**
 * 群发详情页
 */
public class BatchSendingStateDetailActivity extends BaseTitleActivity {

    /**
     * Id of the batch send, read from the intent extra; both requests send it as mes_send_id, so
     * it must be set before requestGetMsgState runs.
     */
    private long mMsgId;
    /**
     * Recipients whose status is non-zero. Like mNoSawLists, this list is cleared and refilled on
     * each successful status reply, so entries never pile up across requests.
     */
    private ArrayList<PersonData> mSawLists = new ArrayList<>();
    private ArrayList<PersonData> mNoSawLists = new ArrayList<>();
    private TextView mTipText;
    private CloudTextView mSawText;
    private CloudTextView mNoSawText;
    private TextView mNoSawUpText,mSawUpText;
    /**
     * The "more" links are bound in onCreate so their clicks are wired before data arrives, while
     * the "up" links are bound lazily in initView.
     */
    private TextView mNoSawMoreText;
    private TextView mSawMoreText;

    /**
     * The "IntentData" key must match the one getIntentData reads, and the extra must be an
     * ActivityBatchChatIntentDetailData.
     */
    public static void go(Activity activity, Serializable data) {
        Intent intent = new Intent(activity, BatchSendingStateDetailActivity.class);
        intent.putExtra("IntentData", data);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before requestGetMsgState at the end of onCreate, because the request needs mMsgId.
        getIntentData();
        setContentView(R.layout.activity_batch_send_state_detail);
        mSawMoreText = findViewById(R.id.saw_display_more);
        mNoSawMoreText = findViewById(R.id.display_more);
        findViewById(R.id.btn_remind).setOnClickListener(mUnDoubleClickListener);
        mSawMoreText.setOnClickListener(mUnDoubleClickListener);
        mNoSawMoreText.setOnClickListener(mUnDoubleClickListener);

        requestGetMsgState();
    }

    /**
     * Casts the extra without checking it; a missing or differently typed extra fails here while
     * the activity is being created.
     */
    protected void getIntentData(){
        ActivityBatchChatIntentDetailData data = (ActivityBatchChatIntentDetailData) getIntent().getSerializableExtra("IntentData");
        mMsgId = data.msgId;
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.send_to_detail);
        setDefaultBack();
    }

    /**
     * Called only from the status reply, so the views reflect the latest lists; the findViewById
     * lookups run only on the first call and later calls just refresh text and visibility.
     */
    private void initView() {
        if(mTipText == null)
            mTipText = findViewById(R.id.tip_send_conut);
        // The summary gets the total and then the seen and unseen counts, e.g. 3 seen and 25
        // unseen give 28, 3, 25.
        MyTextUtils.setStatisticeReadText(mTipText, mSawLists.size() + mNoSawLists.size(), mSawLists.size(), mNoSawLists.size(), 0);
        if(mSawText == null)
            mSawText = findViewById(R.id.contacts_batch_have_see);
        if(mSawLists != null){
            // The "more" link appears only past 20 entries: with 25 unseen and 3 seen, only the
            // unseen list shows it.
            mSawMoreText.setVisibility(mSawLists.size() > 20 ? View.VISIBLE : View.GONE);
            mSawText.setContacts(mSawLists, this, 1);
        }
        if(mNoSawText == null)
            mNoSawText = findViewById(R.id.contacts_batch_no_see);
        if(mNoSawLists != null){
            mNoSawMoreText.setVisibility(mNoSawLists.size() > 20 ? View.VISIBLE : View.GONE);
            mNoSawText.setContacts(mNoSawLists, this, 0);
        }
        if(mNoSawUpText == null){
            mNoSawUpText = findViewById(R.id.display_up);
            mNoSawUpText.setOnClickListener(mUnDoubleClickListener);
        }
        if(mSawUpText == null){
            mSawUpText = findViewById(R.id.saw_display_up);
            mSawUpText.setOnClickListener(mUnDoubleClickListener);
        }
    }

    /**获取状态列表*/
    private void requestGetMsgState(){
        try {
            JSONObject obj = new JSONObject();
            obj.put("mes_send_id", mMsgId);
            String content = obj.toString();
            showLoad();
            // Command 22/8. Loading is dismissed on every reply; on failure the server text is
            // shown and the old lists and views stay as they were.
            mHostInterface.startTcp(this, 22, 8, content, new onTcpListener(){

                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if(!result.isSuccessed()){
                        showMessage(result.getContent());
                        return;
                    }
                    try {
                        // Both lists are emptied before parsing, so if parsing fails partway the
                        // entries read before the bad element remain and the view is still
                        // refreshed below.
                        mNoSawLists.clear();
                        mSawLists.clear();
                        JSONArray array = new JSONArray(result.getContent());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            PersonData data = new PersonData();
                            data.uid = object.getLong("uid_get");
                            data.real_name = object.getString("real_name");
                            // A status of 0 puts the recipient in the unseen list; any other value
                            // counts as seen.
                            int state = object.getInt("status");
                            if(state == 0)
                                mNoSawLists.add(data);
                            else
                                mSawLists.add(data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    initView();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**催促*/
    private void remind(){
        try {
            JSONObject obj = new JSONObject();
            obj.put("mes_send_id", mMsgId);
            obj.put("uid", 0);
            String content = obj.toString();
            // Command 22/10 with the same message id; unlike the status request, it shows no
            // loading indicator.
            mHostInterface.startTcp(this, 22, 10, content, new onTcpListener(){

                @Override
                public void onResult(Context context, TcpResult result) {
                    if(result.isSuccessed()){
                        try {
                            JSONObject obj = new JSONObject(result.getContent());
                            // A reply whose res is any non-zero number counts as success, while
                            // res 0 or a missing res shows the failure tip. An unparsable
                            // successful reply shows nothing.
                            showMessage(obj.optLong("res") != 0 ? R.string.tips_send_remind_success : R.string.tips_send_remind_fail);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        showMessage(R.string.tips_send_remind_fail);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.display_more:
                        // Expanding shows the matching "up" link only when the list is long enough
                        // to have been cut, i.e. over 20 entries.
                        if(mNoSawLists.size()>20){
                            mNoSawUpText.setVisibility(View.VISIBLE);
                        }
                        mNoSawText.showMore();
                        break;
                    case R.id.display_up:
                        mNoSawUpText.setVisibility(View.GONE);
                        // Collapsing clears the expanded spans and shows the "more" link again
                        // through setShowMoreVIsible; tag 0 is the unseen list and 1 the seen
                        // list.
                        mNoSawText.clearSpans();
                        setShowMoreVIsible(0,true);
                        break;
                    case R.id.saw_display_up:
                        mSawUpText.setVisibility(View.GONE);
                        mSawText.clearSpans();
                        setShowMoreVIsible(1,true);
                        break;
                    case R.id.saw_display_more:
                        if(mSawLists.size()>20){
                            mSawUpText.setVisibility(View.VISIBLE);
                        }
                        mSawText.showMore();
                        break;
                    case R.id.btn_remind:
                        remind();
                        break;
                }
            }
        };
    }

    /**
     * Tag 0 targets the unseen list's "more" link; any other tag targets the seen list's.
     */
    public void setShowMoreVIsible(int tag,boolean state){
        if(tag==0){//未查看
          mNoSawMoreText.setVisibility(state ? View.VISIBLE :View.GONE);
        }else {//已查看
           mSawMoreText.setVisibility(state ? View.VISIBLE :View.GONE);
        }
    }
}
