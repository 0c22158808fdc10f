/*
 * Starts the system dialer or SMS composer for a phone number, with each overload passing down to
 * the one that builds the Intent. Both paths first check for a SIM and show a no-SIM message
 * instead when the state is absent or unknown. They add FLAG_ACTIVITY_NEW_TASK when the context is
 * not an Activity, as the platform requires for starting an activity from such a context.
 */
package garneRio.EduYunClient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 打电话、拨号相关
 */

public class TelUtils {

    /**
     * 拨打电话
     */
    public static void startDial(Context context, long tel) {
        // A long number of 0 counts as no number and is ignored; the String and Uri overloads make
        // no such check.
        if (tel == 0)
            return;
        startDial(context, String.valueOf(tel));
    }

    /**
     * 拨打电话
     */
    public static void startDial(Context context, String tel) {
        startDial(context, Uri.parse(String.format("tel:%s", tel)));
    }

    /**
     * 拨打电话
     */
    public static void startDial(Context context, Uri uri) {
        boolean hasSIM = hasSIM(context);
        if (hasSIM) {
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            if (!(context instanceof Activity))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // A failure to start, such as no app handling the intent, is caught and only
                // logged.
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            HostImpl.getHostInterface(context).showMessage(R.string.tips_no_sim_card);
        }
    }

    /**
     * 短信发送
     */
    public static void startSendto(Context context, long tel) {
        if (tel == 0)
            return;
        startSendto(context, tel, null);
    }

    /**
     * 短信发送
     */
    public static void startSendto(Context context, String tel) {
        startSendto(context, tel, null);
    }

    public static void startSendto(Context context, long tel, String body) {
        if (tel == 0)
            return;
        startSendto(context, String.valueOf(tel), body);
    }

    /**
     * 短信发送
     */
    public static void startSendto(Context context, String tel, String body) {
        boolean hasSIM = hasSIM(context);
        if (hasSIM) {
            Uri uri = Uri.parse(String.format("smsto:%s", tel));
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            // A null or empty body is replaced by an empty string, so the sms_body extra is always
            // present.
            intent.putExtra("sms_body", TextUtils.isEmpty(body) ? "" : body);
            if (!(context instanceof Activity))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            HostImpl.getHostInterface(context).showMessage(R.string.tips_no_sim_card);
        }
    }

    private static boolean hasSIM(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            // SIM_STATE_ABSENT and SIM_STATE_UNKNOWN both count as no SIM; any other state lets
            // the intent start.
            return manager != null && manager.getSimState() != TelephonyManager.SIM_STATE_ABSENT && manager.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN;
        }
        return false;
    }

    /**
     * 电话客服号码
     */
    public static void dialServiceTel(Context context) {
        // Dials the fixed service number through the String overload, so the SIM check also
        // applies here.
        startDial(context, "4000000000");
    }
}
