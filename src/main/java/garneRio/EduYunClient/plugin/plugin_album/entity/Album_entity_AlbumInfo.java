package garneRio.EduYunClient.plugin.plugin_album.entity;

/**
 * One album's header, as the album detail reply gives it (album_name, counts, cover, remarks and
 * the upload / republish / visibility settings).
 */
public class Album_entity_AlbumInfo {
    public String album_name;
    public int amaze_count;
    public int gift_count;
    public String album_remark;
    public String cover_photo_url;
    /** 0: the cover is a normal photo; otherwise it is shown dimmed. */
    public int cover_status;
    public int visible_type;
    /** 1: the album failed audit, audit_remark says why. */
    public int album_status;
    public String audit_remark;
    public int allow_all_upload;
    public int allow_all_republish;
    public int view_range;
}
