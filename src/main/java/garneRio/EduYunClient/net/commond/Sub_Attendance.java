/*
 * Holds int codes for attendance sub-operations: clock-in exemption, item applications, teacher
 * leave, meeting attendance, timetable attendance statistics and OA applications. Each field is a
 * public static final compile-time constant, so its value is copied into callers at compile time,
 * and callers need recompiling after a change. Values are distinct within the class but are not
 * declared in numeric order.
 */
package garneRio.EduYunClient.net.commond;

/**
 * Values repeat across sibling classes; for example, 20 here is KICK_CLASS_MEMBER in
 * Sub_ClassChat, so a code names an operation only together with its class.
 */
public class Sub_Attendance {
    public static final int SUB_ATTENDANCE_WORK_ATT = 20;   //整个学校、班级或者个人不打卡
    /**
     * The main item-application code is listed first but numbered last in its block: 21 add, 22
     * list, 23 detail, 24 approve, 25 main.
     */
    public static final int SUB_ITEM_APPLY_MAIN = 25;//事项申请
    public static final int SUB_ITEM_APPLY_ADD = 21;//事项申请新增
    public static final int SUB_ITEM_APPLY_LIST = 22;//事项申请列表
    public static final int SUB_ITEM_APPLY_DETAIL = 23;//事项申请详情
    public static final int SUB_ITEM_APPLY_OPERATE = 24;//事项审批


    /**
     * Leave codes skip 27, and 32 to 41 are also unused in this class.
     */
    public static final int SUB_TEACHER_LEAVE_ADD=26;// 新增请假
    public static final int SUB_TEACHER_LEAVE_LIST=28;// 请假列表
    public static final int SUB_TEACHER_LEAVE_DETAIL=29;// 请假详情
    public static final int SUB_TEACHER_LEAVE_OPERATE=30;// 请假操作：accept-同意，refuse-拒绝，revoke-撤销
    public static final int SUB_TEACHER_LEAVE_TYPES=31;// 请假类型

    //会议考勤
    public static final int SUB_MEETING_ATTENDANCE_JURISDICTION=42;//新增随申请 权限查询
    public static final int SUB_MEETING_ATTENDANCE_ADD=43;//新增随申请
    public static final int SUB_MEETING_ATTENDANCE_LIST=44;//随申请列表
    public static final int SUB_MEETING_ATTENDANCE_DETAIL=45;//随申请详情
    public static final int SUB_MEETING_ATTENDANCE_SIGN_DETAIL=46;//发起人--随申请签到详情
    public static final int SUB_MEETING_ATTENDANCE_SIGN_LIST=47;//发起人--随申请签到列表
    public static final int SUB_MEETING_ATTENDANCE_MY_SIGN_LIST=48;//参会人列表
    public static final int SUB_MEETING_ATTENDANCE_OPERATE=49;//参会人、发起人-- 操作

    public static final int SUB_MEETING_ATTENDANCE_OPERATE_REMARK=60;//发起人 标记
    public static final int SUB_MEETING_ATTENDANCE_REMARK_DETAIL=59;//标签 查询

    //课表考勤
    public static final int SUB_COURSE_STATISTICS_LIST = 61;//课表考勤---统计列表
    public static final int SUB_COURSE_STATISTICS_DETAIL = 62;//课表考勤---统计详情
    public static final int SUB_COURSE_STATISTICS_UPLOAD = 63;//课表考勤---统计上传
    public static final int SUB_COURSE_STATISTICS_OPERATE = 64; //课表考勤 驳回

    //=====================================================OA 考勤===============================
    public static final int SUB_OA_FORM_LIST = 50;//表单类型
    /**
     * OA codes 50 to 58 fall between the meeting block (42 to 49) and the remark pair (59 and 60),
     * so 42 to 64 is fully taken here.
     */
    public static final int SUB_OA_ADD_APPLY = 51;//申请表--新增
    public static final int SUB_OA_TYPE_LIST = 52;//申请事项类型
    public static final int SUB_OA_APPLY_LIST = 53;//审批列表
    public static final int SUB_OA_APPLY_DETAIL = 54;//审批列表--详情
    public static final int SUB_OA_OPERATE = 55;//同意拒绝

    public static final int SUB_OA_CLASS_LIST = 56;//班级申请--班级列表
    public static final int SUB_OA_TEACHER_LIST = 57;//班级申请--老师列表
    public static final int SUB_OA_SUBJECT_LIST = 58;//课程列表
}
