package garneRio.EduYunClient.plugin.plugin_live.intent;

import java.io.Serializable;

/**
 * Extra "IntentData" of the course comment pages: which course (type 1 class course with its
 * session, type 2 one-to-one) and teacher, and the rating already given (-1 none yet).
 */
public class CourseCommentIntentData implements Serializable {
    public int course_type;
    public int course_id;
    public int course_summary_id;
    public int to1_course_id;
    public int teacher_id;
    public float comment_rate;
}
