/*
 * Lets the user report another user, whose uid arrives in the "uid" extra. TipsOffActivity gets
 * the reason list from initData and passes the chosen position to submitTipsOff. That call sends
 * the report over TCP with request numbers 3 and 38. The reply decides between a confirmation
 * dialog, which closes the screen, and an error message.
 */
package garneRio.EduYunClient.ui.user;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.TipsOffActivity;

public class HeTipsOffActivity extends TipsOffActivity {
    /**对方的uid*/
    private long uid;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is missing, uid defaults to 0.
        uid = getIntent().getLongExtra("uid",0);
    }

    @Override
    public void initData(List<String> resultStrs) {
        // The order of this string array defines the reason positions that submitTipsOff later
        // receives.
        String[] tips = getResources().getStringArray(R.array.user_tips_off_array);
        resultStrs.addAll(Arrays.asList(tips));
    }

    @Override
    public void submitTipsOff(int index, String other) {
        // The reason code sent is the position plus one. For example, choosing the first entry
        // (index 0) sends reason 1.
        tipsOffUser(index+1);
    }
    private void tipsOffUser(long type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", uid);
            // The payload carries the reported uid and, as uid_from, the current user's uid from
            // BaseData.
            jsonObject.put("uid_from", BaseData.getInstance(this).uid);
            jsonObject.put("reason", type);
            // The loading indicator is dismissed first thing in the callback, whatever the
            // outcome.
            showLoad();
            mHostInterface.startTcp(this, 3, 38, jsonObject.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if (result.isSuccessed()) {
                                // The reply content is parsed as an integer. Only 1 counts as
                                // success, and any other number shows tip_off_fail. A failed
                                // request shows the content text itself.
                                int res = Integer.valueOf(result.getContent());
                                if (res == 1) {
                                    tipsOffSuccess();
                                } else
                                    showMessage(R.string.tip_off_fail);
                            } else
                                showMessage(result.getContent());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void tipsOffSuccess() {
        // The dismiss listener finishes the activity, so the screen closes however the dialog goes
        // away.
        CommonDialog.Build(this).setTitle(getString(R.string.tips_tip_off)).
                setMessage(getString(R.string.tips_tip_off_msg)).
                setClose(getString(R.string.got_it), null).
                setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                }).
                showclose();
    }

    @Override
    public int getSelectImageIcon() {
        // This supplies the drawable used to mark the selected reason.
        return R.drawable.checkbox_1_on;
    }
}
