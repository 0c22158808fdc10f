/*
 * Shows one of three fixed localized messages (device not supporting a function, setting
 * succeeded, setting failed) through the application instance's showMessage, resolving each string
 * from the context given.
 */
package garneRio.EduYunClient.util;

import android.content.Context;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;

/**
 * 常用的吐司信息内容  方便使用
 */
public class ToastSampleUtils {
    public static void toastDeviceNotSupportFunction(Context mActivity){
        EduYunClientApp.getInstance(mActivity).showMessage(mActivity.getString(R.string.device_not_support_function));
    }
    public static void toastSetSuccess(Context mActivity){
        EduYunClientApp.getInstance(mActivity).showMessage(mActivity.getString(R.string.setting_success));
    }
    public static void toastSetFails(Context mActivity){
        EduYunClientApp.getInstance(mActivity).showMessage(mActivity.getString(R.string.setting_fail));
    }
}
