/*
 * A serializable bundle of what an album's picture list needs: the album and class, the user's
 * identity there, the album's owner and two flags for what the user may do with pictures.
 */
package garneRio.EduYunClient.support.db.dbdata.album.IntentData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Opens the pictures of one album.
 */
public class IntentData_album_photoBrowseActivity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int albumId;
    public int albumType;
    public int classId;
    public String classname;
    public int identity;
    /** The album's owner. */
    public long targetUid;
    public boolean canUploadPicture;
    public boolean canProducePicture;
}
