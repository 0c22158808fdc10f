/*
 * Holds distinct int compile-time constants for growth-record sub-operations: posting, querying,
 * liking, commenting and clearing unread items, declared out of numeric order.
 */
package garneRio.EduYunClient.net.commond;

public class Sub_Growup {
    public static final int GROW_UP_DELETE = 6;// 删除成长档案
    public static final int COMMMET_DEL = 3;

    /**
     * The like pair uses 7 and 9, skipping 8, and the comment codes 3 and 27 carry no description.
     */
    public static final int GROW_UP_AMAZING = 7;// 点赞
    public static final int GROW_UP_AMZING_CANCEL = 9;// 取消点赞

    public static final int ClIENT_SIGN_CHECK = 17;// 获取是否能在某个班级使用

    public static final int GROW_UP_SEL = 19;// 查询成长档案
    public static final int GROW_UP_ADD = 20;// 新增成长档案
    public static final int GROW_UP_SEL_BY_UID = 22;//根据用户id查询成长档案消息列表
    public static final int GROW_UP_SEL_DETAIL = 23;//根据用户id查询成长档案消息详情

    public static final int WHO_CAN_SEE = 28;// 可以看到班级权限
    public static final int COMMENT_ADD = 27;
    public static final int GET_NO_READ_LIST = 26;// 获取未读消息列表
    public static final int CLEAR_ALL_UNREADED=16;//清空所有未读消息

    public static final int GROW_UP_SEL_SCHOOLS_CLASSES_EXT = 29;// 主页获取学校班级
    public static final int GROW_UP_SEL_BY_UID_V3_EXT = 30;// 成长档案列表 添加家校互动

}
