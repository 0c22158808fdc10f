/*
 * Serializable class, exam-subject and student ids, each defaulting to 0.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

import java.io.Serializable;

public class ActivityOriginalPaperIntentData implements Serializable {
        //添加0为缺省值。
        public int classId = 0;
        public int exam_subject_id = 0;
        public long studentId = 0;
}
