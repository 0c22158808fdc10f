package garneRio.EduYunClient.net.commond;

/**
 * Sub-command codes for live and recorded courses. Values are unique here and are compile-time
 * constants copied into callers. Declaration order is not numeric: 26 and 28 sit before 21-23, and
 * 14 and 15 come after them.
 */
public class Sub_Live {
    public static final int GET_NE_USERINFO = 1;            // 获取网易IM用户信息
    public static final int APPLY_FOR_LIVE = 2;            // 申请主播
    public static final int GET_LIVES = 3;            //获取所有直播列表
    /**
     * Sub_Config.GET_FILTER_ENUM is 94; qualify with the class name when both are in scope.
     */
    public static final int GET_FILTER_ENUM = 4;  //获取筛选条件枚举
    public static final int GET_LIVE_DETAIL = 5;  //获取直播详情
    public static final int SEEK_LIVE = 6;  //搜索直播
    public static final int GET_TEACHER_DETAIL = 7;  //获取老师详情
    public static final int GET_MY_TEACHERS = 8;  //获取关注的老师
    public static final int PAY_ATTENTION_TO_TEACHER = 9;  //关注老师
    public static final int CANCEL_ATTENTION_TO_TEACHER = 10;  //取消关注老师
    public static final int MY_ORDERS = 11;  //我的订单列表---1 参加，2 订阅，3 买过回看
    public static final int GET_ORDER_NUMBER = 26;  //下单前获取订单号
    public static final int GET_COURSE = 28;  //根据条件获取录播列表
    public static final int GET_CHILD_COURSE = 31;  //根据条件获取回看子课程列表
    public static final int GET_CHAT_RECORD = 22;  //根据条件获取课堂消息记录
    public static final int GET_ROOM_MEMBER = 21;  //根据条件获取课堂学生列表
    public static final int HAND_UP = 23;  //举手
    public static final int IS_ROOM_ANSWERING = 14;  //是否有问题在回答
    public static final int ANSWER = 15;  //开始回答问题
    public static final int COURSE_DETAIL = 29;  //获取课程详情
    public static final int CREATE_LIVE = 19;  //创建直播间
    /**
     * CREATE_LIVE is 19 and this one-to-one variant is 30, so the two are not adjacent.
     */
    public static final int CREATE_LIVE_OTO = 30;  //创建一对一直接上压
    public static final int GET_ONE2ONE_COURSE = 34;  //获取 一对一 两人回看列表
    public static final int  GET_ORDER_DETAIL= 36;  //获取订单详情
    public static final int  GET_RECORD_COURSE= 38;  //获取 录播课列表
    public static final int  SEEK_RECORD_COURSE= 39;  //搜索 录播直播课
    public static final int  GET_COURSE_CALENDAR= 40;  //获取 直播课日历
    public static final int  GET_TEACHER_SALES_COURSE= 41;  //获取老师开课情况
    public static final int  GET_TEACHER_OTO_CALENDAR= 42;  //获取老师一对一直播课日历
    public static final int  GET_COURSE_CENTER= 43;  //获取课程中心
    public static final int  GET_MY_COURSE_DETAIL= 44;  //获取 我的课程列表
    public static final int  GET_PUBLISH_COURSE= 45;  //获取 我已发布的课程
    public static final int  GET_BUY_DETAIL= 46;  //获取我回 看信息
    public static final int  GET_COURSE_TEACHCALENDAR= 48;  //获取直播课各科目老师&助教日程性
    public static final int  SET_COURSE_APPRAISE= 50;  //评论
    public static final int  GET_COURSE_APPRAISE= 51;  //获取评论列表
    public static final int  APPLY_FOR_CHANGE_OTO= 52;  //申请转为一对一
    public static final int  GET_MY_APPLY= 53;  //我的申请
    public static final int  APPLY_FOR_REFUND= 54;  //申请退款
    public static final int  CANCEL_ORDER= 55;  //取消不需要付款的订单
    public static final int  GET_UNPAY_ORDER_DETAIL= 56;  //获取未付款订单详情
    public static final int  GET_REFUND_DETAIL= 57;  //退款详情
    public static final int  UPLOAD_SHOW_VIDEO= 58;  //上传个人展示视频
    public static final int  GET_MY_DETAIL_COURSE= 59;  //个人购买直播课程详情
    public static final int  GET_COURSE_CENTER_DETAIL= 60;  //获取课程中心 直播 内容
    public static final int  GET_COURSE_CENTER_FINISHED= 61;  //获取课程中心 回看
    public static final int  GET_MY_COURSE_CENTER_DETAIL= 62;  //获取课程中心 我的购买记录
    public static final int  GET_ADVERT= 63;  //广告
    /**
     * Numbering resumes at 67 after 63; 64-66 and 68 are unused in this class.
     */
    public static final int  BOARD_CAST_MOBILE_CA_STATUS= 67;  //APP内直播
    public static final int  PUSH_VOLTE= 69;  //推直播流
    public static final int  PUSH_CLOSE_VOLTE= 70;  //关闭推直播流
    public static final int  ENTER_LIVE= 71;  //进入直播间
    public static final int  QUIT_LIVE= 72;  //退出直播间



}
