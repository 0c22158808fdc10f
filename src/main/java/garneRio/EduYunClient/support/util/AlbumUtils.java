package garneRio.EduYunClient.support.util;

import android.content.Context;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.ClassAlbumChat;
import garneRio.EduYunClient.support.db.dbdata.chat.ClassAlbumDBImpl;

/**
 * What the user may do in an album. The album's owner, and in a class album the class's managers
 * (identity 1 or 2), may do everything; other members may upload or copy when the album allows it,
 * and edit or delete their own pictures.
 */
public class AlbumUtils {

    private static long myUid(Context context) {
        return BaseData.getInstance(context).uid;
    }

    private static boolean isManager(Context context, IntentData_album_photoBrowseActivity data) {
        if (data == null)
            return false;
        if (data.targetUid == myUid(context))
            return true;
        if (data.albumType == 1) {
            int identity = DBCacheImpl.getUser_identity(data.classId, myUid(context));
            return identity == 1 || identity == 2;
        }
        return false;
    }

    public static boolean getCanUploadPicture(Context context, IntentData_album_photoBrowseActivity data) {
        return isManager(context, data) || (data != null && data.canUploadPicture);
    }

    /** Editing the album itself. */
    public static boolean getEditPicture(Context context, IntentData_album_photoBrowseActivity data) {
        return isManager(context, data);
    }

    public static boolean getCanReproduce(Context context, IntentData_album_photoBrowseActivity data) {
        return isManager(context, data) || (data != null && data.canProducePicture);
    }

    public static boolean getCanReproducePhoto(Context context, IntentData_album_photoBrowseActivity data) {
        return getCanReproduce(context, data);
    }

    /** Editing a picture uploaded by uploaderId. */
    public static boolean canEditPicture(Context context, IntentData_album_photoBrowseActivity data, long uploaderId) {
        return uploaderId == myUid(context) || isManager(context, data);
    }

    public static boolean getCanUploadPhoto(Context context, IntentData_album_photoBrowseActivity data, long uploaderId) {
        return canEditPicture(context, data, uploaderId);
    }

    /** Reporting a picture: only another user's. */
    public static boolean getReportPicture(Context context, IntentData_album_photoBrowseActivity data, long uploaderId) {
        return uploaderId != myUid(context);
    }

    public static boolean getCanDeletePicture(Context context, IntentData_album_photoBrowseActivity data, long uploaderId) {
        return (uploaderId != 0 && uploaderId == myUid(context)) || isManager(context, data);
    }

    /** The album notice state of a class (1 while new pictures wait unseen). */
    public static void updateNotifyType(Context context, final int classId, final int notifyType) {
        DBCacheImpl.setClassAlbumNotifyType(classId, notifyType);
        final Context app = context.getApplicationContext();
        final long uid = myUid(context);
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                new ClassAlbumDBImpl(app, uid).replace(new ClassAlbumChat(classId, notifyType));
            }
        });
    }
}
