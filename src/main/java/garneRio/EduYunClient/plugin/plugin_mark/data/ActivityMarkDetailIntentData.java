/*
 * Serializable pair of an exam-subject id and its index.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

import java.io.Serializable;

public class ActivityMarkDetailIntentData implements Serializable {
    public int exam_subject_id;
    public int exam_subject_index;
}
