package garneRio.EduYunClient.plugin.plugin_securitymap.dbutil;

import garneRio.EduYunClient.plugin.plugin_securitymap.beans.StudentsPoint;

/**
 * A device position on the security map, with the account that looked it up.
 */
public class EduYunMapPoint {
    private String userId;
    private StudentsPoint studentPoint;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStudentPoint(StudentsPoint studentPoint) {
        this.studentPoint = studentPoint;
    }
}
