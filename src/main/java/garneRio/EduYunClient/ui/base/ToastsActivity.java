/*
 * Gives activities a shared set of message helpers. Most of them resolve a string resource and
 * pass the text to the application-wide showMessage, and a few delegate to ToastSampleUtils. A
 * static helper also turns a "password too simple" notice into a dialog.
 */
package garneRio.EduYunClient.ui.base;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.util.ToastSampleUtils;

public abstract class ToastsActivity extends FragmentActivity {
    public void showMessage(String mes) {
        EduYunClientApp.getInstance(this).showMessage(mes);
    }

    public void showMessage(int resid) {
        // A resource id is resolved here and then takes the same path as a plain string.
        showMessage(getString(resid));
    }

    public void toastSaveSuccess() {
        showMessage(R.string.str_save_success);
    }

    public void toastSaveFail() {
        showMessage(R.string.str_save_fail);
    }

    public void toastOtherIdentity() {
        showMessage(R.string.no_permission_to_view);
    }

    // 设备不支持某项功能时的统一Toast提示
    public void toastDeviceNotSupportFunction() {
        ToastSampleUtils.toastDeviceNotSupportFunction(this);
    }

    // 设置成功，统一Toast提示
    public void toastSetSuccess() {
        ToastSampleUtils.toastSetSuccess(this);
    }

    // 设置失败，统一Toast提示
    public void toastSetFails() {
        // This reuses the generic failure text.
        toastFail();
    }

    /**
     * 登录密码过于简单
     * 信息中包含密码过简单的提示时，弹窗提示
     */
    public static void easyPasswordOperate(Activity activity, String info) {
        // Null or empty info shows nothing.
        if (TextUtils.isEmpty(info)) return;
        // This is a substring test against the localized tip, so any info that contains it
        // anywhere opens the reset-guidance dialog instead of a plain message.
        if (info.contains(activity.getString(R.string.tips_password_easy))) {
            CommonDialogImpl.Build(activity).setMessage(activity.getString(R.string.tips_password_easy_find_to_reset)).showclose();
        } else {
            EduYunClientApp.getInstance(activity).showMessage(info);
        }
    }

    /**
     * 登录密码过于简单
     * 信息中包含密码过简单的提示时，弹窗提示
     */
    public void easyPasswordOperate(String info) {
        easyPasswordOperate(this, info);
    }

    /**
     * This returns true when the number is unusable, after showing why, so callers stop on true.
     * Empty input is reported before the format check.
     */
    public boolean unValidPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            showMessage(R.string.please_input_phone_num);
            return true;
        } else if (!StringFormatUtil.isMobileNumber(phoneNumber)) {
            showMessage(R.string.please_input_valid_phone_num);
            return true;
        }
        return false;
    }

    public void toastModifySuccess() {
        showMessage(R.string.modify_success);
    }

    public void toastModifyFail() {
        showMessage(R.string.modify_fail);
    }

    public void toastDeleteSuccess() {
        showMessage(R.string.tips_delete_success);
    }

    public void toastDeleteFail() {
        showMessage(R.string.tips_delete_fail);
    }

    public void toastFail() {
        showMessage(R.string.str_fail);
    }
}
