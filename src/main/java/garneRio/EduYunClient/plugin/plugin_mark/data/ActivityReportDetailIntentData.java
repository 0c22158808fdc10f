/*
 * Serializable holder of a class id and an exam-subject id.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

import java.io.Serializable;

public class ActivityReportDetailIntentData implements Serializable {
    public int class_id;
    public int exam_subject_id;
}
