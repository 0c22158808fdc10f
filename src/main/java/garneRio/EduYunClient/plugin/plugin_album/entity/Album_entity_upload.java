package garneRio.EduYunClient.plugin.plugin_album.entity;

import java.util.List;

/**
 * One album in the failed-uploads list: its pending local photo paths and the upload state that
 * the list shows for it.
 */
public class Album_entity_upload {
    public int albumId;
    public String albumName;
    public List<String> localPathList;
    /** true while the album's photos are being sent again. */
    public boolean status;
    /** true once every pending photo of the album has been tried. */
    public boolean hasUpLoadAll;
    public int faileCount;
    public int sucessCount;
    public int maxCount;
}
