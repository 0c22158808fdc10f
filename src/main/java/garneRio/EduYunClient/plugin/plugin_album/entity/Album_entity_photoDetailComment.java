package garneRio.EduYunClient.plugin.plugin_album.entity;

/**
 * One comment under an album photo. parentId is 0 for a top-level comment, otherwise the id of
 * the comment it replies under; replyUid / replyName name the user it answers (0 when none).
 */
public class Album_entity_photoDetailComment {
    public int id;
    public long uid;
    public String imgThumbnail;
    public String img;
    public String name;
    public long replyUid;
    public String replyName;
    public int parentId;
    public String sendTime;
    public String content;
    /** 1: the comment was judged not allowed. */
    public int isIllegal;
}
