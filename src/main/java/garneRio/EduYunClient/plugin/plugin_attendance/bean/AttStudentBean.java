/*
 * Serializable record of one student's card number, display name, user id and class id, with no
 * logic.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import java.io.Serializable;

public class AttStudentBean implements Serializable {
    public String card_num;
    public String show_name;
    public long uid;
    public int class_id;
}
