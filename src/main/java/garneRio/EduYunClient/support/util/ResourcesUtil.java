/*
 * Looks up the application's own resources by name rather than by generated id, using
 * Resources.getIdentifier on "package:type/name" strings. When a name does not resolve, each
 * lookup falls back to a fixed value. Callers reach an instance through getInstance, which takes
 * it from HostImpl's host interface, and every lookup reads mContext's resources afresh.
 */
package garneRio.EduYunClient.support.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 按名称获取资源
 * 在HostImpl中返回自定义的对象
 */
public class ResourcesUtil {
    /**
     * Holds the application context, so an instance created from an Activity does not keep that
     * Activity.
     */
    Context mContext;

    public static ResourcesUtil getInstance(Context context) {
        return HostImpl.getHostInterface(context).getResourcesUtil();
    }

    public ResourcesUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Looks up dimen common_dp_N for N = resDp. If none is defined, it computes resDp times the
     * display density, so 16 on a density-2.0 screen gives 32.0 px.
     */
    public float get_dimen_dp(int resDp) {
        Resources res = mContext.getResources();
        int resId = res.getIdentifier(mContext.getPackageName() + ":dimen/common_dp_" + String.valueOf(resDp)
                , null, null);
        if (resId == 0) {//没有对应尺寸的dimens，那么就用像素密度动态计算
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            return resDp * metrics.density;
        } else {
            return res.getDimension(resId);
        }
    }

    public int get_dimen_dp_int(int resDp) {
        // Adds 0.5 before truncating so positive sizes round to the nearest pixel: 32.4 gives 32
        // and 32.5 gives 33.
        return (int) (get_dimen_dp(resDp) + 0.5F);
    }

    public float get_dimen_size(String resName) {
        if (TextUtils.isEmpty(resName))
            return 0;
        Resources res = mContext.getResources();
        int resId = res.getIdentifier(mContext.getPackageName() + ":dimen/" + resName
                , null, null);
        if (resId == 0) {//没有对应的dimens，返回0
            return 0;
        } else {
            return res.getDimension(resId);
        }
    }

    /**
     * Returns 0 for both an empty name and an unknown one. That is also the value of a fully
     * transparent color, so a caller cannot tell these cases apart.
     */
    public int getColor(String colorName) {
        if (TextUtils.isEmpty(colorName))
            return 0;
        Resources res = mContext.getResources();
        int resId = res.getIdentifier(mContext.getPackageName() + ":color/" + colorName
                , null, null);
        if (resId == 0) {
            return 0;
        } else {
            return res.getColor(resId);
        }
    }

    /**
     * Never returns null: an empty or missing name gives a single-color list of 0.
     */
    public ColorStateList getColorStateList(String colorName) {
        if (TextUtils.isEmpty(colorName))
            return ColorStateList.valueOf(0);
        Resources res = mContext.getResources();
        int resId = res.getIdentifier(mContext.getPackageName() + ":color/" + colorName
                , null, null);
        if (resId == 0) {
            return ColorStateList.valueOf(0);
        } else {
            return res.getColorStateList(resId);
        }
    }

    /**
     * Returns null for an empty or unknown name, so getDefaultImgDrawable can also yield null.
     */
    public Drawable getDrawable(String drawableName) {
        if (TextUtils.isEmpty(drawableName))
            return null;
        Resources res = mContext.getResources();
        int resId = res.getIdentifier(mContext.getPackageName() + ":drawable/" + drawableName
                , null, null);
        if (resId == 0) {
            return null;
        } else {
            return res.getDrawable(resId);
        }
    }

    public Drawable getDefaultImgDrawable() {//默认图片
        return getDrawable("defaultimg");
    }
}
