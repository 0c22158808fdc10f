package garneRio.EduYunClient.support.db.dbdata.chat.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Puts the unread count on the app's launcher icon, for the launchers that take the common badge
 * broadcast; 0 removes the badge.
 */
public class DesktopUnreadUtils {

    public static void sendBadgeNumber(Context context, int number) {
        if (number < 0)
            number = 0;
        try {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", number);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", getLauncherClassName(context));
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getLauncherClassName(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return intent != null && intent.getComponent() != null ? intent.getComponent().getClassName() : "";
    }
}
