/*
 * Pairs a local file with the form field it belongs to, so that an upload result can be matched
 * back to form. The target is the school OA directory, and the file is marked as not a picture;
 * the picture subclass overrides that.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form.uploadbean;

import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.common.CommonUploadBean;

/**
 * A file of an OA form field (recording or attachment) to upload into the OA directory.
 */
public class FormFileUploadBean implements CommonUploadBean {
    public final OAForm form;
    private final String localFilePath;

    public FormFileUploadBean(OAForm form, String localFilePath) {
        this.form = form;
        this.localFilePath = localFilePath;
    }

    @Override
    public String getLocalFilePath() {
        return localFilePath;
    }

    @Override
    public String getOSSDirDirectory() {
        return OSSUtil.DIRECTORY_SCHOOL_OA;
    }

    @Override
    public boolean isPicture() {
        return false;
    }
}
