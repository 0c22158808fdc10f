/*
 * Serializable holder of school, class and user ids plus two flags; requestChildren() is true only
 * when isTeacher is false and uid is 0.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.temperature.bean;

import java.io.Serializable;

public class TemperatureSingleIntent implements Serializable{

    public boolean isTeacher = false;

    public int school_id;

    public String name;

    public int class_id;

    public long uid;

    public long uid_select;

    public boolean showAll = false;

    public boolean requestChildren(){
        return !isTeacher && uid == 0;
    }

}
