package garneRio.EduYunClient.plugin.plugin_album.task;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import garneRio.EduYunClient.support.db.dbdata.album.Album_entity_PhotoInfo;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.LocalPhotoEntity;
import garneRio.EduYunClient.support.db.dbdata.album._interface.Interface;

/**
 * Starts and cancels album photo uploads and hands their progress and results to the screens
 * that listen. The upload tasks share its maps, keyed by the photo's localId: resources holds the
 * photos queued or uploading, tasks the task that carries each of them.
 */
public class Album_task_photoUploadController {
    public static final Map<String, Album_entity_PhotoInfo> resources = new ConcurrentHashMap<>();
    public static final Map<String, Album_task_photoUpload> tasks = new ConcurrentHashMap<>();
    public static final List<Interface.onPhotoUploadingListener> listeners =
            Collections.synchronizedList(new ArrayList<Interface.onPhotoUploadingListener>());

    /**
     * Queues the photos on a new task that uploads them in turn. The task takes the list itself:
     * photos already queued or uploading are dropped from it.
     */
    public static void startUploadPhotos(Activity activity, List<Album_entity_PhotoInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        Album_task_photoUpload task = new Album_task_photoUpload(activity, list);
        task.start();
    }

    /**
     * Takes the photos off their tasks and marks the ones still stored as failed (status 2), so an
     * upload in flight drops its progress and the photo can be sent again.
     */
    public static void cancelUploadPhotos_ex(Context context, List<LocalPhotoEntity> list) {
        if (list == null) {
            return;
        }
        List<Album_entity_PhotoInfo> changed = new ArrayList<>();
        for (LocalPhotoEntity entity : new ArrayList<>(list)) {
            if (entity == null || entity.localId == null) {
                continue;
            }
            Album_task_photoUpload task = tasks.get(entity.localId);
            if (task != null) {
                task.cancelPhotoUpload(entity.localId);
            }
            resources.remove(entity.localId);
            tasks.remove(entity.localId);
            Album_entity_PhotoInfo info = AlbumDBDataCenter.getPhotoEntity(entity.localId);
            if (info != null && info.status != 2) {
                info.status = 2;
                changed.add(info);
            }
        }
        if (!changed.isEmpty()) {
            AlbumDBDataCenter.insertOrUpdatePhotoEntities(context, changed);
        }
    }

    public static void addUploadListener(Interface.onPhotoUploadingListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeUploadListener(Interface.onPhotoUploadingListener listener) {
        listeners.remove(listener);
    }
}
