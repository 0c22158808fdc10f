package garneRio.EduYunClient.support.bean.growth.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.GrowthData_p;

/**
 * Tells the growth screens of changes, through LocalBroadcastManager, so no other app sends or
 * hears them. The result of a publish carries "growth": the GrowthData_p as JSON text.
 */
public class GrowthBroadcastAction {
    public static final String ACTION_PUBLISH_RESULT = "action:publish_result_growth";
    public static final String ACTION_DELETE = "action:action_delete_growth_success";
    public static final String ACTION_UPDATE = "action:update_growth";
    public static final String ACTION_PUBLISH = "action:publish_growth";

    /** The publish of growthData_p ended (state 6 published). */
    public static void publishResult(Context context, GrowthData_p growthData_p) {
        Intent intent = new Intent(ACTION_PUBLISH_RESULT);
        intent.setPackage(context.getPackageName());
        intent.putExtra("growth", growthData_p.toJSON().toString());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** A record was deleted ("growth_id"). */
    public static void deleteGrwoth(Context context, int growth_id) {
        Intent intent = new Intent(ACTION_DELETE);
        intent.putExtra("growth_id", growth_id);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** A record changed ("growth"). */
    public static void updateGrowth(Context context, GrowthData data) {
        updateGrowth(context, data, 0);
    }

    /** A record changed ("growth"), type saying what changed (1 a praise). */
    public static void updateGrowth(Context context, GrowthData data, int type) {
        Intent intent = new Intent(ACTION_UPDATE);
        intent.putExtra("growth", data);
        intent.putExtra("type", type);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** A record is being published ("growth"). */
    public static void publishGrowth(Context context, GrowthData data) {
        Intent intent = new Intent(ACTION_PUBLISH);
        intent.putExtra("growth", data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
