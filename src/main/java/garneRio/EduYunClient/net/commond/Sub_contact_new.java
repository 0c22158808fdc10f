/*
 * Sub-command codes for contacts and chat groups. They cover a teacher's or parent's details, the
 * school, class and group directories, mass messaging, unread counts, message status and privacy
 * settings. They also cover creating, inviting to and applying to join chat groups. Each is a
 * plain int sent as the sub-command, so values must stay unique here and match the server.
 */
package garneRio.EduYunClient.net.commond;

public class Sub_contact_new {
    public static final int GET_FRIENS_CHANGE_DETAIL = 2;                //根据老师或家长id获取老师或家长的详细信息(包括好友关系、资料处理等)
    public static final int CONTACTS_GET_SCHOOL_GROUP_LIST = 3;          //获取联系人列表:学校通讯录架构
    public static final int GET_CLASSES = 6;										//获取班级列表
    public static final int GET_CIRCLES = 7;					            //获取群组列表
    public static final int GET_GROUP_SMS = 8;									//群发短信群组
    public static final int MASS_SEND_MSG = 9;									//群发消息
    public static final int UNREAD_MSG_REMIND = 10;								//获取未读信息数量提醒
    public static final int CHAGE_MSG_STATUS = 11;								//修改消息状态
    public static final int SET_TEL_PUBLISHED = 12;								//设置电话刊登与未被刊登
    public static final int GET_CLASS_CLOSENESS = 13;							//获取班级通讯录状态
    public static final int GET_CLASS_CLOSENESS_BY_TEACHER_ID = 14;             //获取班级,群组通讯录状态
    public static final int SET_STRANGER_RECEIVE = 15;							//设置拒绝陌生人接收
    public static final int GET_CLASS_SMS_SETTING = 16;							//获取班级群发设置
    public static final int GET_SCHOOL_SMS_SETTING = 17;						//群发版本控制
    public static final int FRIEND_MASS_SEND_MSG = 18;							//好友群发消息
    /**
     * 22 is declared before 21 because the values are unsorted; check every code before adding
     * another so none clash.
     */
    public static final int CONTACTS_GET_CLASS_DETAILS = 22;					//获取联系人班级架构里的班级信息(后台tb_contacts_class.class_code),家长老师共用
    public static final int CONTACTS_GET_SCHOOL_GROUP_DETAILS = 21;				//获取联系人组群架构里的组群信息(后台tb_contacts_group.id),家长老师共用
    /**
     * 25 through 31 follow the chat-group lifecycle: list, create, invite, accept an invite,
     * apply, and handle applications.
     */
    public static final int GET_GROUPS = 25;									//获取聊天组
    public static final int CREATE_GROUP = 26;									//创建聊天组
    public static final int INVITED_JOIN_GROUP= 28;								//验证并邀请加入聊天组
    public static final int ANSWER_INVITED_JOIN_GROUP = 29;						//接受聊天组邀请
    public static final int APPLY_JOIN_GROUP = 30;								//识群、聊天组成员申请入群
    public static final int ANSWER_APPLY_JOIN_GROUP = 31;						//处理入群申请
    public static final int CONTACTS_GET_GROUP_DETAILS = 34;  // 获取群聊架构
    public static final int GET_STUDENT_CLASS_TEACHERS = 37;                    // 根据学生id获取班级所有老师信息
}
