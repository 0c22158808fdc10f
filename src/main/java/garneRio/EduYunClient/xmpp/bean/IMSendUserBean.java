package garneRio.EduYunClient.xmpp.bean;

/**
 * The sender of a live room message, from its "user" extension.
 */
public class IMSendUserBean {
    public long uid;
    public String nick_name;
    public String avatar_thumb;
}
