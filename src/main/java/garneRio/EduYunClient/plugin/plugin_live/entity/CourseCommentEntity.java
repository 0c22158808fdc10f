package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;

/**
 * A course's rating summary (25,50 / 25,51): the rating rate and how many excellent, medium and
 * poor ratings it has.
 */
public class CourseCommentEntity implements Serializable {
    public double appraise_rate;
    public int appraise_ex_ticks;
    public int appraise_me_ticks;
    public int appraise_po_ticks;
}
