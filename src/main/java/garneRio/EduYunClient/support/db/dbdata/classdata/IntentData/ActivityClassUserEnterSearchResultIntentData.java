package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import java.io.Serializable;

/**
 * flag, pageIdentify and validate_type are plain ints. Their allowed values are listed on each
 * field, but nothing here enforces them. pageIdentify stays 0 unless the caller came from the
 * school filter.
 */
public class ActivityClassUserEnterSearchResultIntentData implements Serializable {
	/**
	 * 班级id
	 */
	public int classID;
	/**
	 * 班级类型
	 */
	public int class_type;
	/**
	 * 班级名称
	 */
	public String className;
	/**
	 * 学校名称
	 */
	public String schoolName;
	/**
	 * 地址
	 */
	public String classAddr;
	/**
	 * 班主要姓名
	 */
	public String ownerName;
	/**
	 * 班主要电话
	 */
	public String ownerTel;
	/**
	 * 班级主题
	 */
	public String aboutClass;
	/**
	 * 人数
	 */
	public int member_count;
	/**
	 * 0：立即申请
	 * 1：查看详情
	 * 2：立即邀请
	 */
	public int flag;
	/**
	 * 在学校筛选跳转过来的才有此数据
	 * 1：未进入
	 * 2：待审核
	 * 3：我是老师
	 * 4：我是家长
	 * 5：已进入
	 */
	public int pageIdentify;
	/**
	 * =0，说明在使用双选或者在以解散班级设施等
	 * =1，说明以在班级设置后使用。以使用认证
	 */
	public int is_validated;
	/**
	 * 校长是否填满
	 */
	public int is_ful;
	/**
	 * 是否来自邀请短信
	 */
	public boolean is_invite;
	/**
	 * 邀请id
	 */
	public int invite_id;
	/**
	 * 邀请人uid
	 */
	public long uid_from;
	/**
	 * 邀请来源：“1”表示来源于邀请,
	 * 短信来源：“0”表示来源于用户自行搜索
	 */
	public int validate_type;
	/**
	 * 是否来自于使用用户管理功能 0或1
	 */
	public boolean is_from_admin;
	/**
	 * 学校主题
	 */
	public String topic;
}
