package garneRio.EduYunClient.plugin.plugin_live.interfaces;

/**
 * Implemented by the classroom screen: looks up a chat-room member's nickname by uid.
 */
public interface onChatRoomMemberInterface {
    String getNickname(long uid);
}
