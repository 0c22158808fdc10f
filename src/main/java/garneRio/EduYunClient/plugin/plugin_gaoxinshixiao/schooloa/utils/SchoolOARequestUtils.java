/*
 * Submits a filled-in form. finishRequest collects the file and picture fields that need
 * uploading. If there are none it sends the apply at once; otherwise it shows CommonUploadDialog
 * and sends the apply from onUploadFilesResult. uploadMap is handed to the dialog and later read
 * by SchoolOAUtils.getOAAddApplys to turn local values into submitted values. mApply blocks repeat
 * submits while a request is in flight and is reset on the request result or an upload failure.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOARequestActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAAddApply;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAApplyDetailResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAAuditSend;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form.uploadbean.FormFileUploadBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form.uploadbean.FormPictureUploadBean;
import garneRio.EduYunClient.support.inf.OnRequestBooleanListener;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.CommonUploadDialog;
import garneRio.EduYunClient.util.ActivityListUtil;

public class SchoolOARequestUtils implements OnRequestBooleanListener, CommonUploadDialog.onCommonUploadListener {
    /**
     * The dialog is built once with this list object, so the list is cleared and refilled in place
     * rather than replaced.
     */
    private final List<FormFileUploadBean> toUploadList = new ArrayList<>();
    /**
     * Keys are a file field's value or a picture field's enum entry; the mapped strings are what
     * gets submitted for those fields.
     */
    private final Map<String, String> uploadMap = new HashMap<>();
    private CommonUploadDialog<FormFileUploadBean> uploadDialog;
    private OAApplyDetailResult mFormDetail;
    private IdentityBean mIdentity;
    private int mFormId;
    private BaseActivity mActivity;
    /**
     * Sent as the "audits" array of the apply request.
     */
    private final List<OAAuditSend> toSendAuditors;
    /**
     * True only between addApply and the request result, not while files are uploading.
     */
    private boolean mApply = false;

    public SchoolOARequestUtils(BaseActivity activity, OAApplyDetailResult formDetail, int formId, List<OAAuditSend> toSendAuditors) {
        mActivity = activity;
        mFormDetail = formDetail;
        mFormId = formId;
        this.toSendAuditors = toSendAuditors;
        // The identity is read once here, so later identity changes are not reflected in this
        // submit.
        mIdentity = BaseData.getInstance(activity).getIdentity();
    }

    public void finishRequest() {
        if (mApply) {
            mActivity.showMessage(R.string.tips_is_submit_not_repeat);
            return;
        }
        // Must run before the emptiness check, since it rebuilds toUploadList from the current
        // form values.
        checkUploadForm();
        if (toUploadList.isEmpty()) {
            // With nothing to upload, no file field has a value, so uploadMap is not consulted for
            // any field.
            addApply(SchoolOAUtils.getOAAddApplys(mFormDetail, uploadMap));
        } else {
            checkUploadDialog();
            // The dialog reports back through onUploadFilesResult or onUploadFilesFail.
            uploadDialog.show();
        }
    }

    private void checkUploadForm() {
        toUploadList.clear();
        // Fields of types 12 and 13 add one item when their value is non-empty; type 11 adds one
        // item per enum entry. A type 11 field with three entries plus a filled type 13 field
        // gives four items.
        for (OAForm oaForm : mFormDetail.form) {
            switch (oaForm.ctl_type) {
                case 12:
                case 13://附件
                    //判空后添加到toUploadList中
                    if (!TextUtils.isEmpty(oaForm.value)) {
                        FormFileUploadBean uploadBean = new FormFileUploadBean(oaForm, oaForm.value);
                        toUploadList.add(uploadBean);
                    }
                    break;
                case 11://图片
                    for (String enumF : oaForm.enums) {
                        FormPictureUploadBean bean = new FormPictureUploadBean(oaForm, enumF);
                        toUploadList.add(bean);
                    }
                    break;
            }
        }
    }

    private void checkUploadDialog() {
        if (uploadDialog == null) {
            uploadDialog = new CommonUploadDialog<>(mActivity, toUploadList, uploadMap, this);
        }
    }

    private void addApply(List<OAAddApply> applies) {
        // Set before the request starts so a second finishRequest in the meantime is rejected.
        mApply = true;
        mActivity.showLoad();
        SchoolOAUtils.addOAApply(mActivity, mIdentity, mFormId, applies, toSendAuditors, this);
    }

    @Override
    public void onRequestBooleanResult(boolean isSuccess, String result) {
        mApply = false;
        mActivity.dismissLoad();
        if (isSuccess) {
            // When the current screen is not the request activity, any open
            // SchoolOARequestActivity is closed as well before this one finishes.
            if (!(mActivity instanceof SchoolOARequestActivity)) {
                ActivityListUtil.finishActivity(mActivity, SchoolOARequestActivity.class);
            }
            mActivity.finish();
        }
        // The server's reason is shown for both success and failure.
        showMessage(result);
    }

    @Override
    public void onUploadFilesResult(List<String> resultFileNames) {
        // Picture values must be rewritten from uploadMap before getOAAddApplys copies each
        // field's value.
        checkFormPictureResult();
        addApply(SchoolOAUtils.getOAAddApplys(mFormDetail, uploadMap));
    }

    /**
     * 重新设置图片路径，变成以逗号分隔
     */
    private void checkFormPictureResult() {
        for (OAForm oaForm : mFormDetail.form) {
            if (oaForm.ctl_type==11) {
                if (oaForm.enums.size()>0) {
                    // Entries "a" and "b" mapped to "u1" and "u2" give the value "u1,u2".
                    StringBuilder builder = new StringBuilder();
                    for (String enumF : oaForm.enums) {
                        builder.append(uploadMap.get(enumF));
                        builder.append(',');
                    }
                    builder.deleteCharAt(builder.length()-1);
                    oaForm.value=builder.toString();
                }else {
                    // With no pictures the value is cleared, so getOAAddApplys submits an empty
                    // string for the field.
                    oaForm.value =null;
                }
            }
        }
    }

    @Override
    public void onUploadFilesFail(int whichFile, String result) {
        // Resetting lets the user run finishRequest again to retry.
        mApply = false;
        if (EduYunClientApp.getInstance(mActivity).isDebug()) {
            showMessage(result);
        }else {
            // A non-negative index names the item in toUploadList that failed; otherwise the raw
            // result is shown. Debug builds always show the raw result.
            if (whichFile>=0) {
                showMessage(mActivity.getString(R.string.tips_file_some_upload_fail, toUploadList.get(whichFile).getLocalFilePath()));
            }else {
                showMessage(result);
            }
        }
    }

    public void showMessage(String message) {
        mActivity.showMessage(message);
    }
}
