package garneRio.EduYunClient.net.commond;

/**
 * Sub-command codes for home-school contact. Each value appears once in this class, but
 * declaration order does not follow the numbers. These compile-time constants are copied into
 * callers, so renumbering needs a rebuild of every user.
 */
public class Sub_HomeSchool {
    public static final int GET_RED_HOME_PAGE_DOT_V4 = 3;//家校互动小红点
    public static final int DELETE_MESSAGE = 13;   //(家校互动)删除信息
    public static final int REMIND = 10; //消息提醒
    public static final int GET_MESSAGE_LIST = 7; //获取消息列表
    public static final int GET_MESSAGE_DETAIL = 8; //获取消息详情
    public static final int LOOK_STATISTICS = 9; //查看统计
    public static final int MODIFY_MESSAGE = 11; //修改消息
    public static final int PUBLISH_MESSAGE = 12; //发布消息

    public static final int GET_ATT_GRADE_CLASS = 15; //获取班级列表
    public static final int GET_ATT_CLASS_DATE_ENUMS = 16; //获取日期和班级枚举列表
    public static final int GET_ATT_FILTER_ENUM = 17; //获取考勤家长筛选枚举列表
    public static final int GET_ATT_CLASS_MEMBER = 18; //获取班级学生信息


    public static final int ATT_REMARK=19;//老师点击标记事件
    public static final int ATT_STUDENT_LOG=20;//查询用户 考勤记录
    public static final int ATT_STUDENT_ORIGINAL_LOG=21;//查询用户 原始考勤记录
    public static final int ATT_SEE_RECORD=22;//发送 查看信息
    public static final int ATT_PAY_TO_SEE=23;//购买 查看信息权限
    public static final int ATT_CALENDAR=24;//获得考勤日历
    public static final int ATT_GET_STUDENT=25;//获得班级 请假学生
    public static final int ATT_SEARCH=26;//查询所有 家长与教职工
    public static final int ATT_MANUAL_HOME=27;//手工考勤首页
    public static final int ATT_MANUAL_DETAIL=28;//手工打卡列表
    public static final int ATT_MANUAL_GET_TYPE=29;//手工打卡类型列表
    public static final int ATT_MANUAL_GET_SCHOOL_STRUCT=30;//学校组织机构
    public static final int ATT_MANUAL_ADD=31;//提交打卡
    public static final int ATT_MANUAL_EDIT_SHOW=32;//查询可以编辑or查看
    public static final int ATT_MANUAL_MY_PUBLISHED=33;//我的考勤
    public static final int ATT_MANUAL_PUSH=34;//打卡提交——推送家长

    /**
     * Sub_Config also names a GET_USER_IDENTITY, with value 76; this one is 35.
     */
    public static final int GET_USER_IDENTITY = 35; //判断用户是教职工还是家长
    public static final int GET_UNREAD = 37; //获取未读家校互动和考勤
    /**
     * UNREAD_CLEAR is 36 and GET_UNREAD is 37, swapped relative to their declaration order.
     */
    public static final int UNREAD_CLEAR= 36; //清零
    public static final int ATT_MOVE_HOME_PAGE_TEA = 38; //移动考勤教职工
    public static final int ATT_MOVE_HOME_PAGE_PAR = 39; //移动考勤家长
    public static final int ATT_MOVE_GET_TYPE = 40; //上下学选择进度提示
    public static final int ATT_MOVE_GET_TEACHER_SUBJECT = 41; //移动考勤教职工（挑课老师）获取老师任课科目
    /**
     * The move-attendance codes run 38-51, but 43 (ATT_MOVE_GET_STUDNETS) is declared after 44 and
     * 45.
     */
    public static final int ATT_MOVE_HOME_PAGE_NOR_TEA = 44; //移动考勤教职工（普通教师）获取任教列表
    public static final int ATT_MOVE_NOR_TEA_DATE_CHOICE= 45; //移动考勤教职工（普通教师）日期选择列表
    public static final int ATT_MOVE_GET_STUDNETS = 43; //移动考勤教职工（班主任班上学生列表）
    public static final int ATT_MOVE_GET_TEACHERS = 46; //移动考勤教职工（挑课老师获取老师列表）
    public static final int ATT_MOVE_TEA_DAILY = 47; //移动校讯通 日常考勤班级列表
    public static final int ATT_MOVE_TEA_DAILY_GRADE = 48; //移动校讯通 日常考勤详情 及年级列表
    public static final int ATT_MOVE_TEA_DAILY_NOR = 49; //移动校讯通 日常考勤普通老师详情
    public static final int ATT_MOVE_TEA_DAILY_GET_TYPE = 50; //移动校讯通 日常考勤普通老师获取事项类型
    public static final int ATT_MOVE_TEA_DAILY_GET_RECENT = 51; //移动校讯通 各班老师常用评语

    public static final int HOMESCHOOL_EXAM_TEACHER_HOMEPAGE = 52;//教务 班级考试列表
    public static final int HOMESCHOOL_EXAM_TEACHER_STATISTICS = 53;//教务 考试统计详情
    public static final int HOMESCHOOL_EXAM_TEACHER_MUTI_CLASS = 54;//教务 多班考试

    /**
     * The exam codes skip 55, 56 and 58, and 59-63 are declared out of order.
     */
    public static final int HOMESCHOOL_EXAM_PARENTS_HOMEPAGE = 57;//家长端首页成绩列表
    public static final int HOMESCHOOL_EXAM_GET_RECORD = 59;//历史成绩 录入记录
    public static final int HOMESCHOOL_EXAM_PUBLISH = 61;//录入 或 修改 成绩
    public static final int HOMESCHOOL_EXAM_RECORD = 60;//历史 各个班 考试
    public static final int HOMESCHOOL_EXAM_REMAID = 63;//家教宝 成绩录入提醒
    public static final int HOMESCHOOL_EXAM_STATISTICS = 62;//教务配置 权重等

    public static final int HOMESCHOOL_LEAVE_REQUEST_QUERY = 64;//请假列表查询
    public static final int HOMESCHOOL_LEAVE_REQUEST_DTL = 65;// 请假详情
    public static final int HOMESCHOOL_LEAVE_REQUEST_AUDIT = 66;//请假审批

    public static final int HOMESCHOOL_LEAVE_REQUEST_TEACHER_ADD= 67; //老师请假申请
    public static final int HOMESCHOOL_LEAVE_REQUEST_STUDENT_ADD= 68; //学生请假申请
    public static final int HOMESCHOOL_LEAVE_REQUEST_DEL= 69; //撤销申请
    public static final int HOMESCHOOL_LEAVE_CLASS_CHILD_GET= 70; //获取自己的子学生

    public static final int HOMESCHOOL_LIVENESS_QUERY = 71;// 活跃度 明细
    public static final int HOMESCHOOL_ACTIVITY_QUERY = 72;//活动列表
    public static final int HOMESCHOOL_ACTIVITY_INFO_DTL = 73;//活动 明细

    public static final int HOMESCHOOL_ACTIVITY_ADD = 74;//新增活动
    public static final int HOMESCHOOL_ACTIVITY_DEL = 75;//删除活动
    /**
     * Declared with the activity codes but numbered 82, after the homework codes 76-80.
     */
    public static final int HOMESCHOOL_ACTIVITY_CLEAR = 82;//一键 清空规则

    public static final int HOMEWORK_HOMEPAGE= 76; // 作业首页
    public static final int HOMEWORK_PUBLISH= 77; // 作业多班发布
    public static final int HOMEWORK_GET_CLASSES= 78; // 作业获取班级数据
    public static final int HOMEWORK_DELETE= 79; // 作业删除
    public static final int HOMEWORK_DETAIL= 80; // 作业详情

    /**
     * Homework continues at 83-86; 84 and 85 are swapped against their declaration order.
     */
    public static final int HOMEWORK_MUTI_CLASS= 83;// 作业拆分多班
    public static final int HOMEWORK_MARK_COMMIT= 85;// 作业老师批阅提交
    public static final int HOMEWORK_CHECK_RESULT= 84;// 作业校验结果
    public static final int HOMEWORK_REMAID= 86;// 作业提醒

    public static final int CLASSCHECK_HOMEPAGE= 87;// 班级监督首页数据
    public static final int CLASSCHECK_FILTER= 88;// 班级监督我检查的滤镜
    public static final int CLASSCHECK_SEARCH_TEACHER= 89;// 班级检查搜索
    public static final int CLASSCHECK_DETAIL= 90;// 班级检查详情

    public static final int GET_TEACHER_GROUP= 91;// 老师借班列表

    /**
     * Numbered 104, the highest value here, yet declared before the lesson-change codes 92-103.
     */
    public static final int ATT_CALENDAR_INFO = 104;//家校联系日历

    /**
     * The lesson-change codes skip 94.
     */
    public static final int LESSONCHANGE_APPLY_LIST= 92;// 老师列表
    public static final int LESSONCHANGE_APPLY_DETAIL= 93;// 老师详情
    public static final int LESSONCHANGE_ADD= 95;// 申请科目调整--新增申请提交
    public static final int LESSONCHANGE_DELETE= 96;// 申请科目调整--删除申请

    public static final int LESSONCHANGE_CHECK= 97;// 班级详情---审核列表

    public static final int LESSONCHANGE_TIME_CHOSE= 98;// 排课后--获取可选的时间

    public static final int LESSONCHANGE_TEACHER_SEL= 99;// 获取老师

    public static final int LESSONCHANGE_TIMETABLE= 100;// 获取课表数据

    public static final int LESSONCHANGE_SUBJECT= 101;// 获取科目

    public static final int LESSONCHANGE_CLASS= 102;// 获取班级

    public static final int LESSONCHANGE_CLASSROOM= 103;// 获取教室
}
