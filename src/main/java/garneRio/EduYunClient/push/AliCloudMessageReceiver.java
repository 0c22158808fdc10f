/*
 * Receives messages from the Alibaba Cloud push SDK, parses the JSON payload into a
 * PushInfoEntity, and posts a system notification whose tap opens PushTransferActivity. onMessage
 * builds the notification, and onNotificationOpened sends taps on SDK-shown notifications straight
 * to PushTransferActivity.handlePush. Both paths stop when the stored "isLogin" flag is false,
 * when the comma-separated "e" field does not split into exactly eight parts, or when the entity
 * says no notification is needed. Sound and vibration are throttled through the static
 * lastNotification timestamp.
 */
package garneRio.EduYunClient.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.DesktopUnreadUtils;

public class AliCloudMessageReceiver extends MessageReceiver {
    private NotificationManager notificationManager;
    /**
     * Time of the previous notification in milliseconds, shared by all receiver instances; it
     * starts at 0, so the first notification always qualifies for sound.
     */
    public static Long lastNotification = 0l;

    /**
     * notificationManager must already be set; only onMessage sets it, before calling here.
     */
    public void AddNotificationBroadcast(Context context, int notificaitonID, String tickerText, String contentText, PushInfoEntity info, boolean mIsSound, boolean mIsVibrate) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, EduYunClientApp.getInstance(context).getNotificationChannelId());
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(contentText);
        mBuilder.setStyle(bigTextStyle);

        // The tap target carries the entity under "IntentData", the key PushTransferActivity reads
        // back.
        Intent receiveIntent = new Intent(context, PushTransferActivity.class);
        receiveIntent.setAction(Intent.ACTION_MAIN);
        receiveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        receiveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Bundle bundle = new Bundle();
        bundle.putSerializable("IntentData", info);
        receiveIntent.putExtras(bundle);

        mBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(tickerText)
                .setContentText(contentText).setWhen(System.currentTimeMillis()).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, receiveIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setLights(0xFF00FF00, 0, 1);

        Long currentNadow = System.currentTimeMillis();
        // Example: notifications at 0 ms and 2000 ms leave the second silent. lastNotification is
        // updated on every call, so a burst every 2 seconds stays silent throughout.
        if(currentNadow - lastNotification > 3000) {
            if (mIsSound) {
                mBuilder.setDefaults(Notification.DEFAULT_SOUND).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            if (mIsVibrate) {
                // The pattern alternates wait and vibrate durations in milliseconds.
                mBuilder.setDefaults(Notification.DEFAULT_VIBRATE).setVibrate(new long[]{1000, 1000, 1000, 1000});
            }
        }
        lastNotification = currentNadow;

        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // onMessage always passes ID 0, so each new notification replaces the one before it.
        notificationManager.notify(notificaitonID, notification);
    }

    /**
     * 推送通知的回调方法
     *
     * @param title:通知标题
     * @param summary:通知内容
     * @param extraMap:通知参数
     */
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // Only logs; no notification is built on this path.
        Log.e("AVChatStateObserver", "Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);

    }

    /**
     * 推送消息的回调方法
     *
     * @param cPushMessage:推送消息
     */
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        Log.e("AVChatStateObserver", "onMessage, messageId: " + cPushMessage.getMessageId() + ", title: " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
        // The manager is fetched lazily here, and AddNotificationBroadcast depends on it.
        if (notificationManager == null)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing flag defaults to true, so a device with no stored value counts as logged in.
        boolean isLogin = context.getSharedPreferences("EduYunClientApp", 0).getBoolean("isLogin", true);
        if (!isLogin)
            return;
        try {
            // The payload holds "t" as the title, "c" as the content and "e" as the field list.
            // optString gives "" for a missing key, and "".split(",") yields one element, which
            // fails the length check.
            JSONObject msg = new JSONObject(cPushMessage.getContent());
            String title = msg.optString("t");
            String content = msg.optString("c");
            String e = msg.optString("e");
            String[] fields = e.split(",");
            // A non-numeric field makes the PushInfoEntity constructor throw, and the catch below
            // drops the message.
            if (fields.length != 8)
                return;
            PushInfoEntity pushEntity = new PushInfoEntity(fields);
            if (!pushEntity.isNeedNotificaton(context))
                return;

            //发送通知
            AddNotificationBroadcast(context, 0, title, content, pushEntity, context.getSharedPreferences("EduYunClientApp", 0).getBoolean("pushSound", true), context.getSharedPreferences("EduYunClientApp", 0).getBoolean("pushVibration", true));
            // Sends a fixed badge count of 1 on every message.
            DesktopUnreadUtils.sendBadgeNumber(context.getApplicationContext(),1);
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知点击后的回调方法
     *
     * @param title:标题
     * @param summary:内容
     * @param extraMap:参数
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        super.onNotificationOpened(context, title, summary, extraMap);
        Log.e("AVChatStateObserver", "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
        // Uses the same login check as onMessage, with the same default of true.
        boolean isLogin = context.getSharedPreferences("EduYunClientApp", 0).getBoolean("isLogin", true);
        if (!isLogin)
            return;
        try {
            // Here the extras arrive as a JSON string, not the Map that onNotification gets.
            JSONObject msg = new JSONObject(extraMap);
            String e = msg.optString("e");
            String[] fields = e.split(",");
            if (fields.length != 8)
                return;
            PushInfoEntity pushEntity = new PushInfoEntity(fields);
            if (!pushEntity.isNeedNotificaton(context))
               return;

            DesktopUnreadUtils.sendBadgeNumber(context.getApplicationContext(),1);
            // Skips PushTransferActivity and routes directly; handlePush drops an entity whose
            // local ID was just handled.
            PushTransferActivity.handlePush(context, pushEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 无动作通知点击回调
     *
     * @param title 通知标题
     * @param summary 通知内容
     * @param extraMap 通知额外数据
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.e("MyMessageReceiver", "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
    }

    /**
     * 应用处于前台时通知到达回调
     *
     * @param title 消息标题
     * @param summary 消息内容
     * @param extraMap 消息额外数据
     * @param openType 通知打开类型
     * @param openActivity 通知打开页面
     * @param openUrl 通知打开地址
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.e("MyMessageReceiver", "onNotificationReceivedInApp, title: " + title  + ", summary: " + summary + ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
    }

    /**
     * 通知删除回调
     *
     * @param title 通知标题
     */
    @Override
    protected void onNotificationRemoved(Context context, String title) {
        Log.e("MyMessageReceiver", "onNotificationRemoved");
    }

}
