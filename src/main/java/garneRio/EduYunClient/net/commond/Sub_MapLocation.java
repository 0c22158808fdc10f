/*
 * Sub-command codes for location requests: a student's current position and tracks, finding a
 * child by phone UID, terminal step counts, and home tutors.
 */
package garneRio.EduYunClient.net.commond;

public class Sub_MapLocation {

    public static final int SUB_GET_STUDENT_CURRENT_POS = 1;
    public static final int SUB_GET_STUDENT_DOOTMARK = 2;
    public static final int SUB_GET_CHILD_INFO_BY_UID=8;						//根据手机UID、小孩真实姓名、小孩身份证锁定某个小孩
    public static final int SUB_GET_TERMINAL_STEP_COUNT_BY_IMEI = 9;			//获取终端步数
    public static final int SUB_HOME_TUTOR_NEAR_BY_LIST = 10;					//家教近邻列表
    public static final int SUB_GET_USER_HOME_TUTOR = 11;						//获取本人家教

}
