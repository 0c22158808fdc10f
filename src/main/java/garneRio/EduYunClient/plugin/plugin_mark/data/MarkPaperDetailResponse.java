package garneRio.EduYunClient.plugin.plugin_mark.data;

/**
 * The questions of one paper to mark and where the marker stopped last time.
 */
public class MarkPaperDetailResponse extends BaseResponse {
    public Result result;

    public static class Result {
        public PaperQuestion[] data;
        public MarkRecord[] mark_record;
    }

    /**
     * One question (or block of questions) of the paper: its numbers, how many sheets are marked
     * of how many, its state (2 done), the sheet to mark next and the small-question scores.
     */
    public static class PaperQuestion {
        public int exam_pager_pic_id;
        public int question_no_start;
        public int question_no_end;
        public int finished_count;
        public int total_count;
        public int status;
        public long current_student_uid;
        public String small_num_str;
    }

    /**
     * The question and sheet the marker is on.
     */
    public static class MarkRecord {
        public int exam_pager_pic_id;
        public long student_uid;
    }
}
