package garneRio.EduYunClient.plugin.plugin_mark.data;

/**
 * The answer sheets of one question, one per student.
 */
public class MarkPaperStudentListResponse extends BaseResponse {
    public Result result;

    public static class Result {
        public Student[] data;
    }

    /**
     * One student's sheet: its place in the list, state (0 unmarked, 1 marked, 2 problem paper),
     * whether it is a good answer, the score and the answer pictures.
     */
    public static class Student {
        public long student_uid;
        public String student_name;
        public int row_index;
        public int status;
        public int isgood;
        public float score;
        public Answer[] answer_list;
    }

    /**
     * One answer picture: as scanned, as marked, or saved locally, with its score and full marks.
     */
    public static class Answer {
        public String answer_pic;
        public String answer_path;
        public String mark_pic_addr;
        public float score;
        public float max_score;
    }
}
