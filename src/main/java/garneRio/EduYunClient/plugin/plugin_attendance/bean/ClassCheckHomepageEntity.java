/*
 * Serializable, mutable set of query parameters that getClassCheckHomeResult, getClassCheckFilter,
 * getSearchTecher and getClassCheckDetail copy into their request JSON. None of those methods
 * sends isQuery, mDate, classroom_name or the *_str fields.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import java.io.Serializable;
import java.util.Date;

public class ClassCheckHomepageEntity implements Serializable {
    public boolean isQuery = true;

    public long uid;

    public int school_id;

    public int class_id;

    public int user_type;

    public Date mDate;

    public String date;

    public String classroom_ids;

    public String classroom_name;

    public int select_type;

    public int class_hour;
    public String class_hour_str;

    public int sign_type;

    public String subject_str;

    public String subject_ids;

    public long teacher_uid;

    public String teacher_uids;
    public String teacher_str;

    public String txt;

    public String course_type_str;

    public String sign_type_str;
}
