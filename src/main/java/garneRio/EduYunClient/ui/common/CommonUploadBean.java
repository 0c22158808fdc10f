package garneRio.EduYunClient.ui.common;

/**
 * A local file that CommonUploadDialog uploads: its path, the OSS directory it goes to, and
 * whether it is a picture (pictures get picture names).
 */
public interface CommonUploadBean {
    String getLocalFilePath();

    String getOSSDirDirectory();

    boolean isPicture();
}
