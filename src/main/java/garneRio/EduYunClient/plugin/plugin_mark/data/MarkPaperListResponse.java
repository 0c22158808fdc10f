package garneRio.EduYunClient.plugin.plugin_mark.data;

/**
 * The papers a teacher has to mark.
 */
public class MarkPaperListResponse extends BaseResponse {
    public Result result;

    public static class Result {
        public Paper[] data;
    }

    /**
     * One paper: its subject, how many sheets are marked of how many, and its state (1 marking,
     * 2 done).
     */
    public static class Paper {
        public int exam_subject_id;
        public String name;
        public int finished_count;
        public int total_count;
        public int status;
    }
}
