/*
 * A serializable bundle for the class picker: the classes to choose from, plus the copy request,
 * made up of album type, owner, reproduce flag, picture ids and source album.
 */
package garneRio.EduYunClient.support.db.dbdata.album.IntentData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.db.dbdata.album.SelectClassInfo;

/**
 * Picks the class whose album the pictures are copied into.
 */
public class IntentData_album_selectClassActivity implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<SelectClassInfo> classInfosList = new ArrayList<>();
    public int albumType;
    public long targetUid;
    public boolean isReproduce;
    public ArrayList<Integer> reproduceIds = new ArrayList<>();
    public int resourceAlbumId;
}
