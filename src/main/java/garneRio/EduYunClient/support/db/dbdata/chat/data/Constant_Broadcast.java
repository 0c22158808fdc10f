package garneRio.EduYunClient.support.db.dbdata.chat.data;

/**
 * <pre>
 *     文 件 名: Constant_Broadcast
 *     描 述: 广播接收器action常量类
 * </pre>
 */
public class Constant_Broadcast {

    //有最新消息的通知
    public static final String ACTION_OF_NEW_MSG = "garneRio.EduYunClient.Action.NewMsg";
    //去做作业的通知
    public static final String ACTION_OF_GO_TASK = "garneRio.EduYunClient.Action.GoTask";
    //任务完成的通知
    public static final String ACTION_OF_TASK_COMPLETE = "garneRio.EduYunClient.Action.TaskComplete";
}
