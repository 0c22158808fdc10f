package garneRio.EduYunClient.support.db.dbdata.album;

import android.content.Context;

import java.util.List;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.AlbumDBHelper;

/**
 * The PhotoAlbumEntity rows of an account's album database. save(list) makes the stored rows the list, as
 * AlbumDBDataCenter keeps the whole list in memory and writes it back after each change.
 */
public class PhotoAlbumEntityDBImpl extends baseDAOImpl<PhotoAlbumEntity> {
    public PhotoAlbumEntityDBImpl(Context context, long uid) {
        super(new AlbumDBHelper(context, uid));
    }

    @Override
    public boolean save(List<PhotoAlbumEntity> datas) {
        return truncateAndInsert(datas);
    }
}
