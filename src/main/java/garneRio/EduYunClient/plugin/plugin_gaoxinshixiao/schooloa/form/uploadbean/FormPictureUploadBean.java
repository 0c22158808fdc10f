package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form.uploadbean;

import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;

/**
 * A picture of an OA picture field to upload; it is named and uploaded as a picture.
 */
public class FormPictureUploadBean extends FormFileUploadBean {

    public FormPictureUploadBean(OAForm form, String localFilePath) {
        super(form, localFilePath);
    }

    @Override
    public boolean isPicture() {
        return true;
    }
}
