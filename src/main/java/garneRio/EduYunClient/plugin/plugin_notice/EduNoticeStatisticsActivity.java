/*
 * Builds its layout in code: a count line above a list whose rows come from mList through
 * StatisticeListAdapter. requestStatistics refills mList from each reply and sets the counts. Both
 * remind paths share mRemindListener, which asks for the statistics again on success, so the rows
 * and counts refresh. mIdentity supplies the school and class ids for every request.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_HomeSchool;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsSingleNameBean;
import garneRio.EduYunClient.plugin.plugin_notice.adapter.StatisticeListAdapter;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

/**
 * Read receipts of one notice ("sendId" is its id, "IntentData" the sender's IdentityBean), from
 * the statistics request (21,9): the read counts and every recipient, parents then teachers. An
 * unread row can be reminded (21,10); the title's right button reminds everyone.
 */
public class EduNoticeStatisticsActivity extends BaseTitleActivity implements onClickRemindListener {
    private int mSendId;
    private IdentityBean mIdentity;
    private TextView mCountText;
    private final List<StatisticsSingleNameBean> mList = new ArrayList<>();
    private StatisticeListAdapter mAdapter;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_statistical_detail);
        setTitleRight(R.string.str_all_remind);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a "sendId" extra, the notice id defaults to 0.
        mSendId = getIntent().getIntExtra("sendId", 0);
        mIdentity = (IdentityBean) getIntent().getSerializableExtra("IntentData");
        // Falls back to the identity held by BaseData when no IdentityBean was passed in.
        if (mIdentity == null)
            mIdentity = BaseData.getInstance(this).getIdentity();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        mCountText = new TextView(this);
        mCountText.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
        mCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        root.addView(mCountText);
        ListView listView = new ListView(this);
        mAdapter = new StatisticeListAdapter(this, mList, this, true);
        listView.setAdapter(mAdapter);
        // Height 0 with weight 1 gives the list all the space left below the count line.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        requestStatistics();
    }

    private void requestStatistics() {
        JSONObject json = new JSONObject();
        // A JSONException here is only logged, and the request is still sent with the fields that
        // were put.
        try {
            json.put("mes_send_id", mSendId);
            json.put("class_id", 0);
            json.put("school_id", mIdentity.school_id);
            json.put("index", 1);
            json.put("size", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoad();
        mHostInterface.startTcp(this, 21, Sub_HomeSchool.LOOK_STATISTICS, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // The loading indicator is dismissed first, on failure and on success alike.
                dismissLoad();
                if (!result.isSuccessed()) {
                    // On failure the reply content is shown as the message, and the list keeps its
                    // old rows.
                    showMessage(result.getContent());
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result.getContent());
                    // Clearing first keeps repeated requests, such as the one after each remind,
                    // from duplicating rows. Parents are added before teachers.
                    mList.clear();
                    readNames(object.optJSONArray("genearch_list"));
                    readNames(object.optJSONArray("teacher_list"));
                    mAdapter.notifyDataSetChanged();
                    // The totals add the parent and teacher counts, so g_count 30 and t_count 5
                    // pass 35. optInt turns any missing key into 0.
                    MyTextUtils.setStatisticeReadText(mCountText, object.optInt("g_count") + object.optInt("t_count"),
                            object.optInt("g_read") + object.optInt("t_read"), object.optInt("g_noread") + object.optInt("t_noread"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply shows a parse-error message instead of crashing.
                    showMessage(R.string.json_execute_exception_i);
                }
            }
        });
    }

    private void readNames(JSONArray array) {
        // A missing list key yields null from optJSONArray, and nothing is added.
        if (array == null)
            return;
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (o != null)
                mList.add(new StatisticsSingleNameBean(o));
        }
    }

    /**
     * One listener serves both the single and the all-recipient remind.
     */
    private final OnRequestListener mRemindListener = new OnRequestListener() {
        @Override
        public void onResult(boolean success, String result) {
            dismissLoad();
            // On failure the text returned by the request is shown as it stands.
            showMessage(success ? getString(R.string.tips_remind_success) : result);
            if (success)
                requestStatistics();
        }
    };

    @Override
    public void onClickRemind(StatisticsSingleNameBean bean) {
        showLoad();
        // Reminds one recipient, using the row's own ids together with the class and school from
        // mIdentity.
        EduNoticeRequestUtils.noticeRemind(this, bean.uid_get, bean.get_type, bean.uid_child, mIdentity.class_id,
                mIdentity.school_id, mSendId, bean.message_type_id, mRemindListener);
    }

    @Override
    public void onClickRight() {
        showLoad();
        // Remind-all needs no row data, only the sender's user type, class and school, plus the
        // notice id.
        EduNoticeRequestUtils.noticeRemindAll(this, mIdentity.user_type, mIdentity.class_id, mIdentity.school_id, mSendId, mRemindListener);
    }
}
