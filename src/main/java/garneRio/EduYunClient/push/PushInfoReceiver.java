/*
 * Reacts to two task broadcast actions by showing a confirm dialog over the current top activity.
 * Confirming opens the local task page for the current user: in place when the top activity is a
 * WebViewActivity, otherwise in a new web activity. GoTask uses do-task and cancel labels,
 * TaskComplete uses more-tasks and got-it labels. Empty or other actions, or no top activity, do
 * nothing.
 */
package garneRio.EduYunClient.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 任务通知广播
 */
public class PushInfoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
       if (TextUtils.isEmpty(action))
           return;
        switch (action){
            case "garneRio.EduYunClient.Action.TaskComplete":
            case "garneRio.EduYunClient.Action.GoTask":{
                // The dialog is built on the top activity; with none, the broadcast is ignored.
                final Activity topActivity = HostImpl.getHostInterface(context).getTopActivity();
                if (topActivity != null){
                    // This flag picks both button labels, so the two actions share one dialog.
                    final boolean doTask = action.equals("garneRio.EduYunClient.Action.GoTask");
                    final String btn1 = topActivity.getString(doTask ? R.string.str_do_task : R.string.str_more_task);
                    String btn2 = topActivity.getString(doTask ? R.string.str_cancel: R.string.got_it);
                    // The "content" extra is passed as is, even when absent.
                    String content = intent.getStringExtra("content");

                    CommonDialog.Build(topActivity).setTitle(topActivity.getString(R.string.str_task_hint)).setMessage(content).setConfirm(btn1, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // uid is read when the button is clicked, not when the broadcast
                            // arrived.
                            long uid = BaseData.getInstance(topActivity).uid;
                            // Reuses the current web view instead of stacking another activity.
                            if (topActivity instanceof WebViewActivity){
                                ((WebViewActivity) topActivity).loadingMyWebView("file:///android_asset/customer/mytask.html?uid=" + uid + "&type=0");
                            }else{
                                ActivityWebIntentData activityWebIntentData = new ActivityWebIntentData();
                                activityWebIntentData.url = "file:///android_asset/customer/mytask.html?uid=" + uid + "&type=0";
                                activityWebIntentData.title = topActivity.getString(R.string.str_today_task);
                                WebViewActivity.webActivityTask(topActivity,activityWebIntentData);
                            }
                        }
                    }).setCancel(btn2, null).showconfirm();
                }
            }
            // Both cases fall into one block, so this single break ends both.
            break;
        }
    }
}
