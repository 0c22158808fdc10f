/*
 * Holds one sub-command code, which the server uses to report a bad client command.
 */
package garneRio.EduYunClient.net.commond;

/**
 * 定义的一些子命令码
 */
public class Sub_extend {
    public static final int MDM_SERVER_MSG_command_error = 5;//服务器通知，客户端发送的命令错误
}
