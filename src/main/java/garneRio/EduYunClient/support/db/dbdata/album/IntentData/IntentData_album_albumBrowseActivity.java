package garneRio.EduYunClient.support.db.dbdata.album.IntentData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Opens the album list: a class's albums (albumType 1), a user's own (0) or the school's (2); in reproduce mode the picked pictures are copied into the album tapped.
 */
public class IntentData_album_albumBrowseActivity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int albumType;
    public int classId;
    public String className;
    /** The user's identity in the class. */
    public int identity;
    /** The owner of the albums shown, and the name shown for them. */
    public long targetUid;
    public String targetName;
    /** 1 the albums of a class, 2 the user's own. */
    public int pageType;
    public boolean isReproduce;
    /** The pictures to copy, in reproduce mode. */
    public ArrayList<Integer> reproduceIds = new ArrayList<>();
    /** The album the pictures are copied from. */
    public int resourseAlbumId;
}
