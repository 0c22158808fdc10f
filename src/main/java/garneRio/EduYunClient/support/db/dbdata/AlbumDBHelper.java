/*
 * Opens a separate album database for each account. Its name is the text DB_NAME + uid run through
 * the host's MD5 method, so every uid gets its own name. getModelClasses hands DBHelper the three
 * album entity classes it stores.
 */
package garneRio.EduYunClient.support.db.dbdata;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.db.dbdata.album.LocalPhotoEntity;
import garneRio.EduYunClient.support.db.dbdata.album.PhotoAlbumEntity;
import garneRio.EduYunClient.support.db.dbdata.album.UploadPhotoEntity;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * The album database of one account: albums and the pictures waiting to be uploaded or uploaded.
 */
public class AlbumDBHelper extends DBHelper {
    private static final String DB_NAME = "eduyunclient_db_album_";
    private static final int DB_VERSION = 1;
    private static final Class<?>[] clazz = new Class[]{PhotoAlbumEntity.class, LocalPhotoEntity.class, UploadPhotoEntity.class};

    public AlbumDBHelper(Context context, long uid) {
        // For example, uid 42 gives the input "eduyunclient_db_album_42" before hashing.
        super(context, DB_VERSION, null, HostImpl.getHostInterface(context).MD5(DB_NAME + uid));
    }

    @Override
    public Class<?>[] getModelClasses() {
        return clazz;
    }
}
