package garneRio.EduYunClient.plugin.plugin_mark.data;

/**
 * The scanned answer sheets of a class for one subject, one per student.
 */
public class OriginalPicResponse extends BaseResponse {
    public OriginalPicData result;

    public static class OriginalPicData {
        public OriginalPic[] data;
    }

    public static class OriginalPic {
        public long student_uid;
        public String student_name;
        public String answer_pic;
    }
}
