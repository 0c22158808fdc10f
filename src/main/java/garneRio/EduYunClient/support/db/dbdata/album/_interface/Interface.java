package garneRio.EduYunClient.support.db.dbdata.album._interface;

import garneRio.EduYunClient.support.db.dbdata.album.Album_entity_PhotoInfo;

/**
 * The listeners of the album data.
 */
public class Interface {
    /** Set from outside to stop the running upload thread, which clears it again. */
    public static boolean isNeedLoad = false;

    /** The albums or pictures kept on the phone changed (see AlbumDBDataCenter). */
    public interface OnLocalDataChangedListener {
        void onLocalDataChanged();
    }

    /** Hears how the upload of a picture goes. */
    public interface onPhotoUploadingListener {
        void onProgress(Album_entity_PhotoInfo photoInfo, long progress, long total);

        void onResult(Album_entity_PhotoInfo photoInfo, boolean success, String message);
    }
}
