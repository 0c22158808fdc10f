package garneRio.EduYunClient.support.util;

import garneRio.EduYunClient.plugin.plugin_live.db.teacher.TeacherDetailEntity;

/**
 * Values shared by the screens of one flow.
 */
public class Common {
    /**
     * The signed-in teacher's certification entry, loaded from the local database by the course
     * home screen and edited by the certification steps.
     */
    public static TeacherDetailEntity authEntity = new TeacherDetailEntity();
}
