/*
 * Fills the static DEVICE_ID once per process with a device identifier. On API 28 and lower it
 * reads the telephony device id if READ_PHONE_STATE is granted. On newer versions it asks
 * MdidSdkHelper for an OAID, and the answer arrives later in OnSupport, which falls back to the
 * telephony read when no OAID is available. The static mIdHelper marks a lookup in progress and is
 * cleared when a lookup finishes, so a later CheckDeviceId can try again while DEVICE_ID is still
 * empty.
 */
package garneRio.EduYunClient.util;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

import garneRio.EduYunClient.support.util.PermissionUtils;

public class DeviceIdHelper implements IIdentifierListener {
    /**
     * Empty means not yet obtained, and each CheckDeviceId call retries until it holds a value.
     */
    public static String DEVICE_ID = "";
    private static DeviceIdHelper mIdHelper;

    public static void CheckDeviceId(Context context) {
        if (TextUtils.isEmpty(DEVICE_ID)) {
            InitDeviceId(context);
        }
    }

    /**
     * On newer versions an existing helper means an OAID request is still pending, so no second
     * request is started.
     */
    private static void InitDeviceId(Context context) {
        if (mIdHelper == null) {
            mIdHelper = new DeviceIdHelper(context);
            if (useDeviceId()) {
                mIdHelper.setDeviceId();
            } else {
                mIdHelper.CallFromReflect();//接口回调更新参数DEVICE_ID
            }
        } else {
            if (useDeviceId()) {
                mIdHelper.setDeviceId();
            }
        }
    }

    public static boolean useDeviceId(){
        // API 28 is Android 9, so the telephony device id is used up to and including that
        // release.
        return Build.VERSION.SDK_INT <= 28;
    }

    private Context mContext;

    private DeviceIdHelper(Context context) {
        // The application context is kept because this helper lives in a static field beyond any
        // single screen.
        mContext = context.getApplicationContext();
    }

    private void setDeviceId() {
        if (PermissionUtils.checkPermission(mContext, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    DEVICE_ID = tm.getDeviceId();
                } catch (SecurityException e) {
                    // The device id is not readable on this version; DEVICE_ID stays as it was.
                }
            }
        }
        // Clearing the pending helper lets the next CheckDeviceId start a fresh lookup.
        mIdHelper = null;
    }

    private int CallFromReflect() {
        // The SDK's return code is ignored by the caller, and DEVICE_ID is only updated later in
        // OnSupport.
        return MdidSdkHelper.InitSdk(mContext, true, this);
    }

    /**
     * 接口回调如果OAID获取成功：supplier.getOAID()获取
     */
    @Override
    public void OnSupport(boolean support, IdSupplier supplier) {
        if (supplier != null) {
            if (support) {
                String id = supplier.getOAID();
                // An empty OAID falls back to the telephony id, which still depends on the
                // permission check.
                if (TextUtils.isEmpty(id)) {
                    setDeviceId();
                } else {
                    DEVICE_ID = id;
                }
                // The supplier is released once its OAID has been read.
                supplier.shutDown();
                mIdHelper = null;
            } else {
                setDeviceId();
            }
        } else {
            setDeviceId();
        }
    }
}
