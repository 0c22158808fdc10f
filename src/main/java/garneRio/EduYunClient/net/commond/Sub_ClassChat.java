package garneRio.EduYunClient.net.commond;

/**
 * Sub-command codes for classes, groups and circles. Not every value here is unique, so check for
 * reuse before adding one.
 */
public class Sub_ClassChat {
    public static final int CREATE_ROOM = 1;
    public static final int SET_MODE_TYPE = 3;//聊天室，设置加入模式
    public static final int SET_USER_IDENTITY = 4;//创建 加入聊天室里的角色
    public static final int SCAN_CHATROOM_QRCODE = 5;          //扫描二维码
    public static final int GET_CLASS_SETTING_INFO = 8;//获取班级设置信息
    public static final int UPDATE_CLASS_SETTING_INFO = 9;//修改班级设置信息
    public static final int JION_CHATROOM = 11;
    public static final int JOIN_CLASS_APPLY = 12;//申请加入班级
    public static final int JOIN_CLASS_APPLY_V4 = 59;//申请加入班级 分 家长 老师
    public static final int JOIN_FRIEND_APPLY = 13;//申请加入好友
    public static final int GET_APPLY = 14;//获取申请
    public static final int CONFIRM_FRIEND = 15;//同意申请好友
    public static final int INVITE_CLASS = 16;//邀请加入班级
    public static final int CONFIRM_INVITE = 18;//同意班级邀请
    public static final int LEAVE_CLASS = 19;//离开班级
    public static final int KICK_CLASS_MEMBER = 20;//踢出班级成员
    public static final int GET_IP = 21;//获得服务器节点信息
    public static final int GET_PERSON_INFO = 22;//查询他人信息
    /**
     * A separate code, 52, from GET_PERSON_INFO (22), despite the shared description.
     */
    public static final int GET_PERSON_INFO_V3 = 52;//查询他人信息
    public static final int GET_STRANGER_SHIELD = 50;//查询 个人与陌生人屏蔽状态 0-可以发送信息，1-不能 发送信息
    public static final int SET_PERSON_MODE_TYPE = 43;//修改个人 允许陌生人 加入好友 0-允许 1-拒绝
    public static final int CHANGE_STRANGER_SHIELD = 51;//设置允许/屏蔽陌生人发送信息
    public static final int CLASS_JOIN_SCHOOL_APPLY = 28;//申请加入学校
    public static final int SEARCH_PEARSON = 23;//根据手机号查询个人信息
    public static final int SEARCH = 24;//搜索所有
    public static final int SCAN_SCHOOL_QRCODE = 26;//查询学校信息二维码
    public static final int SET_REMARK = 27; //备注
    public static final int SET_STUDENT_REMARK = 29; //学生头像备注
    public static final int GET_CLASS_STUDENT = 30; //获得班级学生
    public static final int SET_MESSAGE_ALLOWED = 31; //设置班级是否允许发消息
    public static final int DISSOLVE_GROUP = 32;//解散
    public static final int KICK_GROUP_MEMBER = 33;//踢人
    public static final int LEAVE_GROUP = 35;//离开群
    public static final int LEAVE_SCHOOL = 36;//离开学校
    public static final int DISMISS_CLASS = 39;//解散班级
    public static final int GET_MY_UNBIND_CLASSES = 34;
    public static final int CLEAR_APPLY_INVITE = 42;//清空小红点
    public static final int KICK_CIRCLE_MEMBER = 41;//踢人-圈子
    public static final int LEAVE_CIRCLE = 38;// 圈子主动离开
    /**
     * Same value, 33, as KICK_GROUP_MEMBER, so Java will not accept both as case labels in one
     * switch.
     */
    public static final int JOIN_CREATE_CIRCLES = 33;// 加入创建圈子，如果圈子无主，则成为该圈子主人
    /**
     * Same value, 35, as LEAVE_GROUP, with the same switch limit.
     */
    public static final int INVITE_CIRCLES = 35;//邀请用户入圈

    public static final int GAG = 57;//禁言 answerId=学生编号
    public static final int RELIEVE_GAG = 58;//解除禁言 answerId=学生编号

    public static final int GET_ONE_CLASS_STUDENTH = 49; //获得班级学生

    /**
     * Same value, 24, as SEARCH. Sub_Config also has a DELETE_FRIEND, set to 56, so qualify it
     * with the class name.
     */
    public static final int DELETE_FRIEND = 24;//删除好友
    public static final int CLASS_SMS_SWITCH = 48;//班级群发短信开关

}
