package garneRio.EduYunClient.support.db.dbdata.chat;

import android.content.Context;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.UserDBHelper;

/**
 * The ClassAlbumChat rows of an account's database.
 */
public class ClassAlbumDBImpl extends baseDAOImpl<ClassAlbumChat> {
    public ClassAlbumDBImpl(Context context, long uid) {
        super(new UserDBHelper(context, uid));
    }
}
