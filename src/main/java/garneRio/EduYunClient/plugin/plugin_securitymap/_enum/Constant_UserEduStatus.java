/*
 * Integer codes for a user's education review state: unreviewed, passed, rejected, or incomplete
 * information.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap._enum;

public class Constant_UserEduStatus {
	public static final int EDU_NO_CHECK = 0;// 未审核
	public static final int EDU_PASSED = 1;// 审核通过
	public static final int EDU_NOT_PASSED = 2;// 审核拒绝
	public static final int EDU_NOT_PREFECT_INFO = 3;// 信息不完善
}
