package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;

/**
 * One buyer of a course (25,46 buy_list). change_status 4 means the student dropped out.
 * Two records of the same student at the same time are the same record, so a page received twice
 * is listed once.
 */
public class BuyStudent implements Serializable {
    public long student_uid;
    public String student_name;
    public String img;
    public String img_thumbnail;
    public int change_status;
    public String createtime;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BuyStudent)) return false;
        BuyStudent other = (BuyStudent) o;
        return student_uid == other.student_uid
                && (createtime == null ? other.createtime == null : createtime.equals(other.createtime));
    }

    @Override
    public int hashCode() {
        return Long.valueOf(student_uid).hashCode() * 31 + (createtime == null ? 0 : createtime.hashCode());
    }
}
