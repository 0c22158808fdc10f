package garneRio.EduYunClient.plugin.plugin_mark.data;

/**
 * The scanned answers of a class to one question, one per student.
 */
public class OriginalAnswerResponse extends BaseResponse {
    public OriginalAnswerData result;

    public static class OriginalAnswerData {
        public OriginalAnswer[] data;
    }

    public static class OriginalAnswer {
        public long student_uid;
        public String student_name;
        public String answer_pic;
    }
}
