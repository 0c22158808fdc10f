/*
 * Acts as a pass-through activity: a notification tap launches it, it hands the entity to
 * handlePush and finishes at once. handlePush drops a repeat of the last local ID. If the home
 * screen exists, it opens the detail page over the top activity; otherwise it starts
 * LoadingActivity with the entity under "IntentData".
 */
package garneRio.EduYunClient.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import garneRio.EduYunClient.LoadingActivity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * 收到通知后，通过这个类中转，然后判断
 */
public class PushTransferActivity extends Activity{
    /**
     * Static, so the notification tap and the SDK callback share it.
     */
    public static long lastMessageID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the "IntentData" extra set by AliCloudMessageReceiver.
        PushInfoEntity pushEntity = (PushInfoEntity) getIntent().getSerializableExtra("IntentData");
        PushTransferActivity.handlePush(this,pushEntity);
        finish();
    }

    public static void handlePush(Context context,PushInfoEntity pushInfoEntity){
        long notificationID = pushInfoEntity.getNotificationLocalID();
        // The same entity arriving twice, for example through both paths, is handled only once.
        if (notificationID == lastMessageID)
            return;
        lastMessageID = notificationID;

        if (ActivityListUtil.isActivityExists(context, HomeFragmentActivity.class)) {
            Activity topActivity = HostImpl.getHostInterface(context).getTopActivity();
            if (topActivity == null)
                return;
            PushUtils.goPushDetailActivity(topActivity,pushInfoEntity);
        } else {
            Intent intent = new Intent(context, LoadingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("IntentData", pushInfoEntity);
            // Starting an activity from a non-activity context, such as a receiver, requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)){
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            }
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }
}
