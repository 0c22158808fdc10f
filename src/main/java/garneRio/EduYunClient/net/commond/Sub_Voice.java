/*
 * Sub-command code for sending a recorded voice clip in chat.
 */
package garneRio.EduYunClient.net.commond;

public class Sub_Voice {
	public static final int SEND_VOICE=1;//聊天中，发送录音
}
