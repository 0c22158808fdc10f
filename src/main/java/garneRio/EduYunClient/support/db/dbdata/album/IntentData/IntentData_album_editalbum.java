package garneRio.EduYunClient.support.db.dbdata.album.IntentData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Opens the album editor: a new album (edit_type 0) or an existing one (1) with its settings.
 */
public class IntentData_album_editalbum implements Serializable {
    private static final long serialVersionUID = 1L;

    public int edit_type;
    public int album_id;
    public int album_type;
    public int class_id;
    public String album_name;
    public String album_remark;
    public int visible_type;
    public int album_all_upload;
    public int album_all_republish;
}
