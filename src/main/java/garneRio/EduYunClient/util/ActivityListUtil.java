/*
 * Helpers that walk the host's list of live activities to find them, finish them, or unwind back
 * to one. The lookup helpers match by exact class name, so a subclass does not count as a match.
 * goLoginActivity and RepeatLogon both send the user to LoginActivity by finishing the other
 * activities; RepeatLogon first removes the push alias.
 */
package garneRio.EduYunClient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import java.util.List;

import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.login.LoginActivity;

public class ActivityListUtil {
    //判断某个界面是否存在
    public static boolean isActivityExists(Context context, Class<?> cls) {
        // Returns true as soon as one activity's class name equals cls's.
        List<Activity> activities = HostImpl.getHostInterface(context).getActivities();
        for (Activity activity : activities) {
            if (activity.getClass().getName().equals(cls.getName()))
                return true;
        }
        return false;
    }
    /**
     * Finishes activities from the end of the list back to the newest cls instance, leaving that
     * instance and everything before it. For example, with [A, B, C, D] and cls B, it finishes D
     * and then C. Returns false only when cls is absent.
     */
    public static boolean BackActivity(Context context, Class<?> cls) {
        if (isActivityExists(context, cls)) {
            List<Activity> activities = HostImpl.getHostInterface(context).getActivities();
            int size = activities.size();
            if (size > 0) {
                for (int i = size - 1; i >= 0; i--) {
                    Activity activity = activities.get(i);
                    if (activity.getClass().getName().equals(cls.getName()))
                        return true;
                    activity.finish();
                }
                return true;
            }
            return true;
        }
        return false;
    }

    /**
     * Finishes only the first match in list order.
     */
    public static boolean finishActivity(Context context, Class<?> cls) {
        List<Activity> activities = HostImpl.getHostInterface(context).getActivities();
        for (Activity activity : activities) {
            if (activity.getClass().getName().equals(cls.getName())) {
                activity.finish();
                return true;
            }
        }
        return false;
    }

    //需要返回到登陆界面
    public static void goLoginActivity(Activity activity) {
        // Starts the login screen before finishing the others; any LoginActivity already open,
        // including the caller if it is one, is kept.
        activity.startActivity(new Intent(activity, LoginActivity.class));
        List<Activity> activities = HostImpl.getHostInterface(activity).getActivities();
        for (Activity cur_activity : activities) {
            if (cur_activity instanceof LoginActivity) {
                continue;
            }
            cur_activity.finish();
        }
    }

    public static void RepeatLogon(Context context) {
        RepeatLogon(context, null);
    }

    /**
     * After removing the alias, finishes every activity in the list. An empty list returns once
     * the alias is removed.
     */
    public static void RepeatLogon(Context context, String msg) {
        //解绑别名
        PushServiceFactory.getCloudPushService().removeAlias(null, null);
        List<Activity> activities = HostImpl.getHostInterface(context).getActivities();
        if (activities.isEmpty())
            return;
        int size = activities.size();
        for (int i = 0; i < size; i++) {
            Activity activity = activities.get(i);
            // Only the last activity launches LoginActivity, with the repeat flag and, when msg is
            // non-empty, a reason. If that last activity is already a LoginActivity, it is left
            // open.
            if (i == size - 1) {
                if (!(activity instanceof LoginActivity)) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("repeat", true);
                    if (!TextUtils.isEmpty(msg)) {
                        intent.putExtra("reason", msg);
                    }
                    activity.startActivity(intent);
                    activity.finish();
                }
            } else {
                activity.finish();
            }
        }
    }
}
