/*
 * Uploads a batch of album photos one at a time on its own thread. Each photo is compressed, sent
 * to OSS, and on success registered with the server over TCP; its status and local records are
 * updated in AlbumDBDataCenter and the listeners are told on the main thread. The constructor
 * filters the batch against the controller's shared resources and tasks maps, which map a localId
 * to the photo and to this task. run works on the head of mList and polls every 200 ms while that
 * head has status 3, until a callback takes the photo out of mList or Interface.isNeedLoad stops
 * the thread.
 */
package garneRio.EduYunClient.plugin.plugin_album.task;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.album.Album_entity_PhotoInfo;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.LocalPhotoEntity;
import garneRio.EduYunClient.support.db.dbdata.album._interface.Interface;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.PictureCompress;
import garneRio.EduYunClient.support.util.oss.OSSUtil;

/**
 * The monitor of mList guards reads and removals by run, cancelPhotoUpload, containsKey and
 * removeKey.
 */
public class Album_task_photoUpload extends Thread {
    private Activity mContext;
    private List<Album_entity_PhotoInfo> mList = new ArrayList<>();

    private static final HandlerThread sThread = new HandlerThread("Album_task_photoUpload");
    private onTcpListener add_Photo_listener;//添加相片请求监听

    static {
        sThread.start();
    }

    /**
     * mList is the caller's own list, so the filtering below changes it. For [A status 3, B new, C
     * already in resources], A and C are removed; B gets status 1 and goes into resources. i--
     * after each removal keeps the index on the element that moved into the slot.
     */
    public Album_task_photoUpload(Activity activity, List<Album_entity_PhotoInfo> list) {
        mContext = activity;
        mList = list;
        for (int i = 0; i < list.size(); i++) {
            Album_entity_PhotoInfo entity = list.get(i);
            if (entity.status == 3) {//正在上传中的不再加入
                list.remove(i--);
            } else if (!Album_task_photoUploadController.resources.containsKey(entity.localId)) {
                entity.status = 1;
                Album_task_photoUploadController.resources.put(entity.localId, entity);
            } else {
                list.remove(i--);
            }
        }
        // Only the photos that survived the filter are mapped to this task.
        for (Album_entity_PhotoInfo entity : list) {
            Album_task_photoUploadController.tasks.put(entity.localId, this);
        }
        // The batch is saved before run starts, so the stored status 1 is in place.
        AlbumDBDataCenter.insertOrUpdatePhotoEntities(activity, list);
    }

    //初始化网络请求监听
    private void initHandler() {
        // Created at the start of run, before any requestAddPhoto call passes it to startTcp.
        add_Photo_listener = new onTcpListener() {

            @Override
            public void onResult(Context context, TcpResult result) {
                onNetworkResponse(result);
            }
        };
    }

    /**
     * TCP请求回调-接口调用
     */
    private void onNetworkResponse(TcpResult result) {
        if (result == null) {
            return;
        }
        // The extend value is the photo passed as tag in requestAddPhoto; any other tag is
        // ignored.
        Object tag = result.getExtend();
        if (tag instanceof Album_entity_PhotoInfo) {
            final Album_entity_PhotoInfo entityFinal = (Album_entity_PhotoInfo) tag;
            // The photo leaves mList and both maps before success is checked, so run stops waiting
            // on it either way.
            removeKey(entityFinal.localId);
            if (Album_task_photoUploadController.resources.containsKey(entityFinal.localId)) {
                Album_task_photoUploadController.resources.remove(entityFinal.localId);
            }
            Album_task_photoUploadController.tasks.remove(entityFinal.localId);
            if (!result.isSuccessed()) {
                addPhotoFailed(entityFinal);
                return;
            }
            try {
                JSONObject re = new JSONObject(result.getContent());
                final int res = re.optInt("res");
                // res 1 copies the server id and urls into the photo, sets status 5 and drops the
                // local record; any other res, or a parse exception, goes to addPhotoFailed.
                if (res == 1) {
                    entityFinal.id = re.optInt("album_photo_id");
                    entityFinal.url = re.optString("photo_url");
                    entityFinal.urlThumbnail = re.optString("photo_thumbnail_url");
                    entityFinal.isLocal = false;
                    entityFinal.status = 5;
                    AlbumDBDataCenter.insertOrUpdatePhotoEntities(mContext, entityFinal);//更新指定本地数据
                    AlbumDBDataCenter.removeLocalPhotoEntity(mContext, entityFinal);//移除本地数据
                    notifyListeners(entityFinal, true);
                } else {
                    addPhotoFailed(entityFinal);
                }
            } catch (Exception e) {
                e.printStackTrace();
                addPhotoFailed(entityFinal);
            }
        }
    }

    /**
     * A photo the server did not add gets status 2 and leaves the local records, and the listeners
     * are told. A photo whose local record was already deleted is ignored.
     */
    private void addPhotoFailed(final Album_entity_PhotoInfo entityFinal) {
        if (!isEntityExists(entityFinal.localId)) {//实体已不存在时忽略
            return;
        }
        entityFinal.status = 2;
        AlbumDBDataCenter.insertOrUpdatePhotoEntities(mContext, entityFinal);
        AlbumDBDataCenter.removeLocalPhotoEntity(mContext, entityFinal);//移除本地数据
        notifyListeners(entityFinal, true);
    }

    /** The upload listeners are told of the photo's result on the main thread. */
    private void notifyListeners(final Album_entity_PhotoInfo entity, final boolean success) {
        // Listeners are read by index inside the posted runnable, so the list as it stands when
        // the main thread runs is used.
        if (Album_task_photoUploadController.listeners != null && !Album_task_photoUploadController.listeners.isEmpty()) {
            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < Album_task_photoUploadController.listeners.size(); i++) {
                        Album_task_photoUploadController.listeners.get(i).onResult(entity, success, null);
                    }
                }
            });
        }
    }

    /**
     * 添加相片TCP请求
     */
    private void requestAddPhoto(Album_entity_PhotoInfo entity) {
        try {
            JSONObject data = new JSONObject();
            data.put("album_id", entity.albumId);
            data.put("photo_url", entity.url);
            data.put("uid", BaseData.getInstance(mContext).uid);
            data.put("photo_remark", entity.photoDescription);//相片描述
            // The photo goes along as the tag, which comes back as the result's extend value. A
            // JSON error is only printed, and then no request is sent.
            data.put("is_finished", AlbumDBDataCenter.isLastPhotoNeedUpload(entity.localOperCode));//是否是最后一张图片
            data.put("local_oper_code", entity.localOperCode);
            HostImpl.getHostInterface(mContext).startTcp(mContext, 23, 6, data.toString(), entity, add_Photo_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // An empty batch, for example after the constructor filtered everything out, ends the
        // thread at once.
        if (mList == null || mList.isEmpty()) {
            return;
        }
        initHandler();
        while ((!mList.isEmpty())) {
            Album_entity_PhotoInfo head;
            synchronized (mList) {
                // Checked again under the lock, since another thread can empty the list between
                // the loop test and here.
                if (mList.isEmpty()) {
                    break;
                }
                head = mList.get(0);
            }
            if (head.status == 3) {//当还有正在上传的图片，本线程则等待0.2秒，之后继续检测
                try {
                    Thread.sleep(200);
                    // The flag is only checked after a sleep and is cleared on use, so one set
                    // flag stops one waiting task.
                    if (Interface.isNeedLoad) {//外部中断线程
                        Interface.isNeedLoad = false;
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // Marking and saving status 3 first makes the next loop pass wait instead of
                // starting the same head again; the head stays in mList until a callback removes
                // it.
                head.status = 3;
                AlbumDBDataCenter.insertOrUpdatePhotoEntities(mContext, head);
                Album_entity_PhotoInfo entity = head;
                String compressPath = PictureCompress.compressPictureForUniqueFile(mContext, entity.localPath, entity.compressType, true);
                upload(mContext, "album/", OSSUtil.getOSSPictureName(compressPath, entity.compressType == 2), compressPath, entity);
            }

        }
    }

    /**
     * 上传的方法
     *
     * @param context   上下文
     * @param directory 上传文件存放路径，结尾必须加上"/"
     * @param filename  上传文件名
     * @param filePath  文件绝对路径
     */
    public void upload(Context context, String directory, String filename, final String filePath, final Album_entity_PhotoInfo entity) {
        // The application context shadows the field and is used by every callback below.
        final Context mContext = context.getApplicationContext();
        if (TextUtils.isEmpty(directory)) {
            throw new Error("Directory can not null");
        }

        // An empty compress result marks the photo with status 2 and ends its task, without
        // notifying listeners.
        if (TextUtils.isEmpty(filePath)) {
            entity.status = 2;
            AlbumDBDataCenter.insertOrUpdatePhotoEntities(mContext, entity);//变更状态
            removeKey(entity.localId);
            Album_task_photoUploadController.tasks.remove(entity.localId);//移除线程标签，结束当前任务
            return;
        }
        File photo = new File(filePath);
        // A missing source file removes all upload records with this localId.
        if (!photo.exists()) {//文件不存在
            AlbumDBDataCenter.removeAllUploadPhotoEntitiesByLocalId(mContext, entity.localId);//移除本条动态下的所有本地动态数据
            removeKey(entity.localId);
            Album_task_photoUploadController.tasks.remove(entity.localId);//移除线程标签，结束当前任务
            return;
        }

        // With album id 12, "album/" becomes "album/12/".
        directory = directory + entity.albumId + File.separator;//目录加上相册ID
        OSSUtil.getInstance(context).upload_ex(directory, filename, filePath, new OSSUtil.onUploadListener() {

            @Override
            public void result(String url, String bucketName, String directory) {
                // A non-empty url means the OSS upload succeeded.
                if (!TextUtils.isEmpty(url)) {
                    //文件上传成功
                    if (containsKey(entity.localId) && isEntityExists(entity.localId)) {//任务标签存在且未被删除
                        if (Album_task_photoUploadController.resources.containsKey(entity.localId)) {
                            // The stored url is the album id, the file separator and the returned
                            // url, which requestAddPhoto sends as photo_url.
                            entity.url = entity.albumId + File.separator + url;
                            requestAddPhoto(entity);
                        }
                    } else {
                        removeKey(entity.localId);
                        Album_task_photoUploadController.tasks.remove(entity.localId);
                    }
                } else {
                    // Read before removeKey, since after the removal containsKey would always be
                    // false.
                    boolean hadKey = containsKey(entity.localId);
                    removeKey(entity.localId);
                    if (hadKey && isEntityExists(entity.localId)) {//任务标签存在且未被删除
                        entity.status = 2;
                        AlbumDBDataCenter.insertOrUpdatePhotoEntities(mContext, entity);
                        notifyListeners(entity, false);
                    }
                    Album_task_photoUploadController.tasks.remove(entity.localId);
                    if (Album_task_photoUploadController.resources.containsKey(entity.localId)) {
                        Album_task_photoUploadController.resources.remove(entity.localId);
                    }
                }
            }

            @Override
            public void progress(int per, final long currentSize, final long totalSize) {
                Album_entity_PhotoInfo photoInfo = AlbumDBDataCenter.getPhotoEntity(entity.localId);
                // Progress is dropped once the stored photo is gone or no longer has status 3.
                if (photoInfo == null || photoInfo.status != 3) {
                    return;//发生了取消或者失败的操作
                }
                if (Album_task_photoUploadController.listeners != null && !Album_task_photoUploadController.listeners.isEmpty()) {
                    new Handler(mContext.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < Album_task_photoUploadController.listeners.size(); i++) {
                                Album_task_photoUploadController.listeners.get(i).onProgress(entity, currentSize, totalSize);
                            }
                        }
                    });
                }
            }
        });//上传到OSS
    }

    /**
     * 删除指定的等待上传的图片
     */
    public void cancelPhotoUpload(String localId) {
        if (TextUtils.isEmpty(localId)) {
            return;
        }
        synchronized (mList) {
            for (int i = 0; i < mList.size(); i++) {
                // Entries with an empty localId are removed as well as those that match.
                if (TextUtils.isEmpty(mList.get(i).localId) || mList.get(i).localId.equals(localId)) {
                    mList.remove(i);
                    i--;
                }
            }
        }
        // Removing the entry from mList also ends run's wait if this photo was the head.
        if (Album_task_photoUploadController.resources.containsKey(localId)) {
            Album_task_photoUploadController.resources.remove(localId);
        }
        Album_task_photoUploadController.tasks.remove(localId);
    }

    public boolean containsKey(String localId) {
        // An empty id never matches; otherwise true only for an entry with an equal, non-empty
        // localId.
        if (TextUtils.isEmpty(localId)) {
            return false;
        }
        synchronized (mList) {
            for (int i = 0; i < mList.size(); i++) {
                if (!TextUtils.isEmpty(mList.get(i).localId) && mList.get(i).localId.equals(localId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void removeKey(String localId) {
        if (TextUtils.isEmpty(localId)) {
            return;
        }
        synchronized (mList) {
            for (int i = 0; i < mList.size(); i++) {
                // Same removal rule as cancelPhotoUpload, but the shared maps are left untouched.
                if (TextUtils.isEmpty(mList.get(i).localId) || mList.get(i).localId.equals(localId)) {
                    mList.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * 判断本地相片列表中是否存在这个实体
     */
    public static boolean isEntityExists(String localId) {
        // Scans the in-memory list of local photo entities; true here is used as "not deleted by
        // the user".
        for (LocalPhotoEntity entity : AlbumDBDataCenter.localPhotoEntities) {
            if (entity.localId.equals(localId)) {
                return true;
            }
        }
        return false;
    }
}
