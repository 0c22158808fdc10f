package garneRio.EduYunClient.support.db.dbdata.album.IntentData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Opens one picture with its comments.
 */
public class IntentData_album_photoDetailActivity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int photoId;
    public int albumType;
    public int classId;
    public String className;
    public int identity;
    /** Opened from the picture list rather than from a message. */
    public boolean fromDetailList;
}
