/*
 * Serializable bundle of a date plus group and attendance filters, each kept as a single string.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata;

import java.io.Serializable;

public class SelectInfoIntentData implements Serializable {
    public String date;
    public String teacher_group_ids;
    public String att_ids;
    public String teacher_group_content;
    public String att_content;
}
