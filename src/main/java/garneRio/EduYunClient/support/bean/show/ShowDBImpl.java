/*
 * Keeps in-memory show data and per-function reference lists, and drives publishing, deleting,
 * liking, view counting and detail refresh of shows against SQLite tables and a TCP host. Database
 * work is queued on one single-thread executor, while the static maps, lists and change listeners
 * are touched inside tasks posted to the main looper, where registered onShowChangeListener
 * objects are told about each change. A publish first stores a pending ShowPublishData row and a
 * placeholder reference keyed by its local key, then uploads its pictures or video on a plain
 * worker thread, and finally sends the show over TCP. A positive id from the server replaces the
 * zero id in memory, and the pending row is deleted. Deleting a show that has no server id only
 * marks its row, and check later resumes unfinished uploads and completes deletes still owed to
 * the server.
 */
package garneRio.EduYunClient.support.bean.show;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.growth.util.CompressUtil;
import garneRio.EduYunClient.support.bean.show.publish.ShowPicP;
import garneRio.EduYunClient.support.bean.show.publish.ShowPublishDBImpl;
import garneRio.EduYunClient.support.bean.show.publish.ShowPublishData;
import garneRio.EduYunClient.support.bean.show.publish.video.ShowLocalVideoCache;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.support.util.oss.OSSUtil;

/***
 * 邦秀
 * */
public class ShowDBImpl {
    /**
     * All SQLite reads and writes made by this class are queued here, so they run one at a time in
     * submission order. A task that queues another task, as publish_show does when called from
     * inside one, makes the new task run only after the current one ends.
     */
    public static final ExecutorService SHOW_DB_THREAD= Executors.newSingleThreadExecutor();
    /**
     * The static showAll, showFuncChange, showChange and showDelete methods forward each event to
     * every registered listener. The showChange and showDelete calls made in this class all run
     * inside tasks posted to the main looper. They pass show_id 0 for a show the server has not
     * accepted yet, and a null key when only the server id is known.
     */
    public interface onShowChangeListener{
        void showAll();
        void showFuncChange(int funcId);
        void showChange(long show_id,String show_key);
        void showDelete(long show_id,String show_key);
    }
    /**
     * Function id of the list that gets each newly published show, in addition to list 0.
     */
    public static final int NEWEST_FUNC_ID=2;//最新上传功能id
    /**
     * Stays null until the first listener is added and goes back to null when the last one is
     * removed, so every notifier checks for null first.
     */
    private static List<onShowChangeListener> showChangeListeners=null;
    /**
     * Null listeners and listeners already present are ignored, so a listener registered twice is
     * still called only once per event.
     */
    public static void addOnShowChangeListener(onShowChangeListener listener){
        if(listener!=null){
            if(showChangeListeners==null){
                showChangeListeners=new ArrayList<>();
            }
            if(!showChangeListeners.contains(listener)){
                showChangeListeners.add(listener);
            }
        }
    }
    /**
     * Removing an unknown listener does nothing. Once the list is empty it is dropped, and the
     * notifiers then skip their loops.
     */
    public static void removeOnShowChangeListener(onShowChangeListener listener){
        if(listener!=null&&showChangeListeners!=null){
            showChangeListeners.remove(listener);
        }
        if(showChangeListeners!=null&&showChangeListeners.size()==0){
            showChangeListeners=null;
        }
    }
    /**
     * Calls the listeners in registration order and does nothing when none are registered. The
     * three notifiers below work the same way.
     */
    public static void showAll(){
        if(showChangeListeners!=null){
            for (onShowChangeListener listener:showChangeListeners){
                listener.showAll();
            }
        }
    }
    public static void showFuncChange(int funcId){
        if(showChangeListeners!=null){
            for (onShowChangeListener listener:showChangeListeners){
                listener.showFuncChange(funcId);
            }
        }
    }
    public static void showChange(long show_id,String show_key){
        if(showChangeListeners!=null){
            for (onShowChangeListener listener:showChangeListeners){
                listener.showChange(show_id,show_key);
            }
        }
    }
    public static void showDelete(long show_id,String show_key){
        if(showChangeListeners!=null){
            for (onShowChangeListener listener:showChangeListeners){
                listener.showDelete(show_id,show_key);
            }
        }
    }
    /**
     * Loaded show data keyed by server id. requestShowDetail fills it, and the like and view-count
     * handlers change counts only on entries found here.
     */
    public static LongSparseArray<ShowData> showArray=null;
    /**
     * Show data for shows published from this device, keyed by local publish key. Entries are
     * added on publish and get their server id after the server accepts them.
     */
    public static Map<String,ShowData> showMap=null;
    /**
     * Reference lists per function id. Each new publish puts one shared reference object into list
     * 0 and into NEWEST_FUNC_ID, so an id set on it is seen from both lists.
     */
    public static SparseArray<List<ShowDataReference>> funcShowDatas=null;
    /**
     * 更新已上传的通知的show_id
     * @param show_id
     * @param showKey   本地key
     * */
    private static void updateShowId(long show_id,String showKey){
        // A zero id has nothing to store, and an empty key cannot match any reference, so both
        // cases return without touching the lists.
        if(show_id==0||TextUtils.isEmpty(showKey)||funcShowDatas==null){
            return;
        }
        List<ShowDataReference> showDataReferenceList;
        for(int index=0;index<funcShowDatas.size();index++){
            showDataReferenceList=funcShowDatas.valueAt(index);
            if(showDataReferenceList==null){
                continue;
            }
            // Only the first reference with the key in each list is changed. For example, the one
            // object placed in lists 0 and 2 is found and updated once on each list's pass.
            for (ShowDataReference reference:showDataReferenceList){
                if(showKey.equals(reference.show_key)){
                    reference.show_id=show_id;
                    break;
                }
            }
        }
    }
    /**
     * 从各功能列表中删除对应的通知（每个列表删除第一条匹配项）
     * */
    private static void deleteShowData(long show_id,String showKey){
        // Returns when no list has been built yet, because there is nothing to remove.
        if(funcShowDatas==null){
            return;
        }
        List<ShowDataReference> showDataReferenceList;
        for(int index=0;index<funcShowDatas.size();index++){
            showDataReferenceList=funcShowDatas.valueAt(index);
            if(showDataReferenceList==null){
                continue;
            }
            for (ShowDataReference reference:showDataReferenceList){
                // A reference matches by an equal non-zero id or by an equal non-empty key. Zero
                // ids never match, so a pending show is found only by its key, and a null key, as
                // requestShowDetail passes, means matching by id only.
                if(reference.show_id!=0&&reference.show_id==show_id){
                    // Each removal is followed at once by break, so the iteration never continues
                    // over the changed list.
                    showDataReferenceList.remove(reference);
                    break;
                }
                if(!TextUtils.isEmpty(showKey)&&showKey.equals(reference.show_key)){
                    showDataReferenceList.remove(reference);
                    break;
                }
            }
        }
    }
    /**
     * 新上传通知
     * @param func_id
     * @param showDataReference 上传通知
     * */
    public static void addFuncShowData(int func_id,ShowDataReference showDataReference){
        // The array and each function's list are created on first use.
        if(funcShowDatas==null){
            funcShowDatas=new SparseArray<>();
        }
        List<ShowDataReference> showDataReferenceList=funcShowDatas.get(func_id,null);
        if(showDataReferenceList==null){
            showDataReferenceList=new ArrayList<>();
            funcShowDatas.put(func_id,showDataReferenceList);
        }
        // Inserted at index 0 so the newest publish comes first; for example, list [A, B] becomes
        // [N, A, B].
        showDataReferenceList.add(0,showDataReference);
    }
    /**
     * 更新通知列表/另一个直接刷新
     * @param func_id 通知功能id
     * @param lastShowId 第一条的id 0为新数据
     * @param new_show_list 更新的数据
     * */
    public static void addFuncShowDatas(int func_id, long lastShowId, List<ShowDataReference> new_show_list){
        // A null page changes nothing, while an empty page with lastShowId 0 still clears the
        // list.
        if(new_show_list==null){
            return;
        }
        if(funcShowDatas==null){
            funcShowDatas=new SparseArray<>();
        }
        List<ShowDataReference> showDataReferenceList=funcShowDatas.get(func_id,null);
        if(showDataReferenceList==null){
            showDataReferenceList=new ArrayList<>();
            funcShowDatas.put(func_id,showDataReferenceList);
        }
        // lastShowId 0 replaces the whole list with the page. Any other value appends the page
        // after the existing items; for example, [A, B] plus page [C] gives [A, B, C].
        if(lastShowId==0){
            showDataReferenceList.clear();
        }
        showDataReferenceList.addAll(new_show_list);
    }
    /**
     * Drops every function list at once. The next addFuncShowData or addFuncShowDatas call builds
     * a new array.
     */
    public static void clearShowList(){
        if(funcShowDatas!=null){//funcShowDatas包含了showList
            funcShowDatas.clear();
            funcShowDatas=null;
        }
    }
    /**
     * 数据基本上由SQLite提供，这里是清除内存中数据
     * */
    public static void clean(){
        if(showArray!=null){
            showArray.clear();
            showArray=null;
        }
        if(showMap!=null){
            showMap.clear();
            showMap=null;
        }
        clearShowList();
    }
    /**
     * 新通知发布   数据保存到SQLite 并提交服务器
     * @param context context
     * @param data 通知信息
     * */
    public static void PublishShow(final Context context, final ShowPublishData data){
        // The application context is kept because the queued work may run after the calling screen
        // is gone.
        final Context context_app=context.getApplicationContext();
        SHOW_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // The stored pics string is built from the picked files on the database thread,
                // before the row is saved.
                List<ShowPicP> showPicPList=ShowPicP.getList(data.list);
                List<ShowPic> showPicList=new ArrayList<>();
                if(showPicPList!=null&&showPicPList.size()>0){
                    int picIndex=0;
                    for (ShowPicP pic:showPicPList){
                        ShowPic showPic=new ShowPic();
                        // pic_index records each file's place in selection order, counting from 0.
                        showPic.pic_index=picIndex;
                        // Video (pic_type 1) and unrotated pictures keep their original path. A
                        // rotated picture is rewritten by CompressUtil, and both the full image
                        // and the thumbnail point to the new file.
                        if(data.pic_type==1||pic.rotate==0){
                            showPic.img = pic.img_path;
                            showPic.img_thumbnail=pic.img_path;
                        }else{
                            //旋转后的图片
                            String compressPath= CompressUtil.rotatePictureFile(context_app,pic.img_path,pic.compressType,pic.rotate);
                            showPic.img_thumbnail=compressPath;
                            showPic.img=compressPath;
                        }
                        picIndex++;
                        showPicList.add(showPic);
                    }
                }
                data.pics= ShowPic.getArrayStr(showPicList);
                ShowPublishDBImpl showPublishDBImpl=new ShowPublishDBImpl(context_app);
                // The pending row is stored before any upload starts, so check can resume the
                // publish if the process ends midway.
                showPublishDBImpl.replace(data);
                // The map and the lists are changed only on the main looper, which is also where
                // the listeners are called.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(showMap==null){
                            showMap=new HashMap<>();
                        }
                        ShowData showData=new ShowData(data, BaseData.getInstance(context_app));
                        // The show has no server id yet, so it is keyed by its local key.
                        // publish_show later looks up this same ShowData by key to set its id.
                        showMap.put(data.key,showData);//等待提交成功更新id
                        ShowDataReference showDataReference=new ShowDataReference(data.key);
                        // The single reference object goes into both list 0 and NEWEST_FUNC_ID.
                        addFuncShowData(0,showDataReference);//新的通知 可以直接刷新列表
                        addFuncShowData(NEWEST_FUNC_ID,showDataReference);//最新上传通知
                        showChange(0, data.key);//新的通知 可以直接刷新列表
                    }
                });
                // Called on the database thread after the row is written. The upload runs on its
                // own thread, so slow network work does not hold up other queued database tasks.
                uploadShow(context_app,data);//向服务器提交资源等数据
            }
        });
    }

    /**
     * 向服务器提交资源等数据
     * @param context context
     * @param data 通知信息
     * */
    private static void uploadShow(Context context,ShowPublishData data){
        // Each call starts a separate thread, so check can start one thread for each pending row.
        new Thread(new uploadRunnable(context.getApplicationContext(),data)).start();
    }

    /**
     * Uploads the media of one pending publish, writes the resulting URLs back into the row's
     * list, and then hands off to publish_show. URLs already saved in the row are kept, so a later
     * retry skips those files.
     */
    private static final class uploadRunnable implements Runnable{
        ShowPublishData data;
        Context mContext;
        uploadRunnable(Context context,ShowPublishData data){
            this.data=data;
            mContext=context.getApplicationContext();
        }
        @Override
        public void run() {
            List<ShowPicP> showPicPList=ShowPicP.getList(data.list);
            // A publish with no media is dropped. Its row is deleted, and its placeholder is
            // removed from memory and announced as deleted, the same way a user delete would be.
            if(showPicPList==null||showPicPList.size()==0){
                SHOW_DB_THREAD.execute(new Runnable() {
                    @Override
                    public void run() {
                        new ShowPublishDBImpl(mContext).delete(data);//删除发布数据
                    }
                });
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(showMap!=null){
                            showMap.remove(data.key);
                        }
                        deleteShowData(0,data.key);
                        showDelete(0,data.key);
                    }
                });
                return;
            }
            String tempUrl;
            // A video publish carries one entry, and only the first entry is uploaded.
            if(data.pic_type==1){//视频
                ShowPicP showPicP=showPicPList.get(0);
                // A non-empty img_url means an earlier attempt already uploaded the video, so the
                // code goes straight to publish_show.
                if(TextUtils.isEmpty(showPicP.img_url)){
                    tempUrl=OSSUtil.getInstance(mContext).uploadvideo("TalentShow/",showPicP.img_path);
                    // When the video upload returns an empty URL, nothing is saved or sent, and
                    // the row stays pending until the next check.
                    if(!TextUtils.isEmpty(tempUrl)){
                        showPicP.img_url=tempUrl;
                        data.list=ShowPicP.getArrayStr(showPicPList);//将上传图片地址更新
                        SHOW_DB_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                ShowPublishDBImpl showPublishDBImpl=new ShowPublishDBImpl(mContext);
                                showPublishDBImpl.update(data,new String[]{"list"});
                                // publish_show queues its own task on the same executor, so the
                                // submission runs only after this update has finished.
                                publish_show(mContext,data);//向服务器提交通知
                            }
                        });
                    }
                }else{
                    SHOW_DB_THREAD.execute(new Runnable() {
                        @Override
                        public void run() {
                            publish_show(mContext,data);//向服务器提交通知
                        }
                    });
                }
                return;
            }
            String compressPath;
            //先上传到阿里云后，再向服务器提交任务
            for (ShowPicP pic:showPicPList){
                // Pictures that got a URL in an earlier attempt are skipped, so a retry uploads
                // only the rest.
                if(TextUtils.isEmpty(pic.img_url)){
                    // Each picture is rotated and compressed again for the upload, separately from
                    // the display file chosen in PublishShow.
                    compressPath= CompressUtil.rotatePictureFile(mContext,pic.img_path,pic.compressType,pic.rotate);//阿里云的图片也要压缩
                    tempUrl=OSSUtil.getInstance(mContext).upload("TalentShow/",
                            OSSUtil.getOSSPictureName(compressPath,pic.compressType==2),compressPath);
                    // The first failed upload stops the loop. The URLs gathered so far are saved,
                    // and publish_show is not called; for example, if the second of three pictures
                    // fails, only the first URL is stored.
                    if(TextUtils.isEmpty(tempUrl)){
                        //上传失败
                        data.list=ShowPicP.getArrayStr(showPicPList);
                        SHOW_DB_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                new ShowPublishDBImpl(mContext).update(data,new String[]{"list"});
                            }
                        });
                        return;
                    }
                    pic.img_url=tempUrl;
                }
            }
            // Reached only when every picture has a URL.
            data.list=ShowPicP.getArrayStr(showPicPList);//将上传图片地址更新
            SHOW_DB_THREAD.execute(new Runnable() {
                @Override
                public void run() {
                    ShowPublishDBImpl showPublishDBImpl=new ShowPublishDBImpl(mContext);
                    showPublishDBImpl.update(data,new String[]{"list"});//更新上传资源地址
                    publish_show(mContext,data);//向服务器提交通知
                }
            });
        }
    }

    /**
     * 通知中资源上传到阿里云后 向服务器提交通知
     * @param context context
     * @param data 通知信息
     * */
    private static void publish_show(final Context context,final ShowPublishData data){
        SHOW_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                ShowPublishDBImpl showPublishDBImpl=new ShowPublishDBImpl(context);
                // The row is read again by key, because a delete may have set is_del while the
                // uploads were running.
                ShowPublishData showPublishData=showPublishDBImpl.getData(data.key);
                // A row marked deleted before submission is removed without contacting the server.
                // When no row is found, the data is still submitted.
                if(showPublishData!=null&&showPublishData.is_del!=0){//已删除
                    showPublishDBImpl.delete(showPublishData);
                    return;
                }
                try {
                    // data is passed as the extend value and comes back through
                    // tcpResult.getExtend() in the callback, which rebuilds its state from it.
                    HostImpl.getHostInterface(context).startTcp(24, 2, data.toJSONStr(context), data, new onTcpListener() {
                        @Override
                        public void onResult(final Context context, final TcpResult tcpResult) {
                            //结果在另外线程所以单独开，防止占线程池自己等自己  只能是不在同一个线程池，同一个进一样不行
                            SHOW_DB_THREAD.execute(new Runnable() {
                                @Override
                                public void run() {
                                    if(tcpResult.isSuccessed()){
                                        try{
                                            JSONObject jsonObject=new JSONObject(tcpResult.getContent());
                                            // optLong gives 0 when "res" is missing or not a
                                            // number. Only a positive id counts as acceptance, and
                                            // anything else leaves the row pending for check.
                                            long show_id=jsonObject.optLong("res");
                                            if(show_id>0){
                                                ShowPublishDBImpl showPublishDBImpl=new ShowPublishDBImpl(context);
                                                ShowPublishData dataTemp=(ShowPublishData)tcpResult.getExtend();
                                                ShowPublishData showPublishData=showPublishDBImpl.getData(dataTemp.key);
                                                // The user deleted the show while it was being sent.
                                                // The new id is stored in the row, so if the server
                                                // delete below does not succeed, check finds is_del
                                                // set with a non-zero id and asks the server to
                                                // delete again.
                                                if(showPublishData!=null&&showPublishData.is_del!=0){//已删除
                                                    showPublishData.show_id=show_id;
                                                    showPublishDBImpl.update(showPublishData,new String[]{"show_id"});
                                                    ShowDataReference sdr=new ShowDataReference(showPublishData.key);
                                                    sdr.show_id=showPublishData.show_id;
                                                    deleteShow(context,sdr,null);//向服务器删除
                                                    return;
                                                }
                                                // The pending row is deleted only after the server
                                                // has returned an id for it.
                                                showPublishDBImpl.delete(dataTemp);//删除发布数据
                                                List<ShowPicP> showPicPList=ShowPicP.getList(dataTemp.list);
                                                //存储发布的视频，避免再进重复下载
                                                if(showPicPList!=null&&showPicPList.size()>0){
                                                    // The local path of the first entry is saved under
                                                    // the new show id.
                                                    ShowLocalVideoCache.saveLocalPath(context,show_id,showPicPList.get(0).img_path);
                                                }
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ShowData showData=null;
                                                        if(showMap!=null) {
                                                            showData = showMap.get(dataTemp.key);
                                                        }
                                                        // If memory was cleaned after publishing, a ShowData
                                                        // is rebuilt from the publish data so the id can
                                                        // still be attached to it.
                                                        if(showData==null){
                                                            showData=new ShowData(dataTemp,BaseData.getInstance(context));
                                                            if(showMap==null){
                                                                showMap=new HashMap<>();
                                                            }
                                                            showMap.put(dataTemp.key,showData);
                                                        }
                                                        showData.show_id=show_id;
                                                        // Sets the id on the list references found by key.
                                                        // After this, deleteShowData can also match them by
                                                        // id.
                                                        updateShowId(show_id,dataTemp.key);//更新列表中的show_id
                                                        showChange(show_id,dataTemp.key);//新的通知 可以直接刷新列表
                                                    }
                                                });
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 检查提交是否完成     防止没有提交，应用结束了
     * @param context context
     * */
    public static void check(final Context context){
        // Goes through every row still in the publish table, on the database thread.
        final Context contextApp=context.getApplicationContext();
        SHOW_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                ShowPublishDBImpl showPublishDBImpl=new ShowPublishDBImpl(contextApp);
                List<ShowPublishData> datas=showPublishDBImpl.find();
                if(datas==null||datas.size()<=0){
                    return;
                }
                for(ShowPublishData publishData:datas){
                    // Rows not marked deleted restart their upload, and media that already has a
                    // URL is skipped by uploadRunnable.
                    if(publishData.is_del==0){
                        uploadShow(contextApp,publishData);
                    }else{
                        // A deleted row the server never accepted is just removed. A row with a
                        // server id needs a server delete, and del_show removes the row by key
                        // once that succeeds.
                        if(publishData.show_id==0){//未提交成功
                            showPublishDBImpl.delete(publishData);
                        }else{
                            ShowDataReference sdr=new ShowDataReference(publishData.key);
                            sdr.show_id=publishData.show_id;
                            deleteShow(contextApp,sdr,null);//向服务器删除
                        }
                    }
                }
            }
        });
    }

    /**
     * 缓存数据
     * @param context context
     * @param showList 缓存列表
     * @param dataList 数据
     * */
    public static void cacheData(Context context,int func_id,List<ShowDataReference> showList,List<ShowData> dataList){
        // Unlike the executor tasks above, these writes run on the thread that calls this method.
        if(showList==null){
            return;
        }
        ShowCacheDBImpl showCacheDBImpl=new ShowCacheDBImpl(context);
        ShowDataDBImpl showDataDBImpl=new ShowDataDBImpl(context);
        // Data rows are written before the list cache, and checkDBdata runs last, so the list just
        // saved counts as in use.
        showDataDBImpl.replace(dataList);
        showCacheDBImpl.saveData(func_id,showList);
        checkDBdata(showCacheDBImpl,showDataDBImpl);//删除无用数据
    }
    /**
     * 检测数据库 删除无用数据
     * */
    private static void checkDBdata(ShowCacheDBImpl showCacheDBImpl, ShowDataDBImpl showDataDBImpl){
        // Collects every show id used by any cached list. Data rows with any other id are removed.
        List<ShowDataCache> showDataCacheList=showCacheDBImpl.find();
        //数据库全部不使用时，清空数据
        Set<Long> usedShowIds=new HashSet<>();
        if(showDataCacheList!=null){
            for(ShowDataCache cache:showDataCacheList) {
                usedShowIds.add(cache.show_id);
            }
        }
        // When no cached list is left, the whole data table is truncated instead of building an
        // empty id list.
        if(usedShowIds.size()==0){
            showDataDBImpl.truncate();
        }else{
            //删除数据
            StringBuilder keysBuilder=new StringBuilder();
            for (Long key:usedShowIds){
                keysBuilder.append(key.longValue());
                keysBuilder.append(',');
            }
            // Removes the trailing comma; for example, ids 5 and 9 give "5,9" or "9,5", because
            // set order is not fixed. The set is non-empty here, so there is always a comma to
            // remove.
            keysBuilder.deleteCharAt(keysBuilder.length()-1);
            showDataDBImpl.deleteInvalidData(keysBuilder.toString());
        }
    }

    /**
     * Orders by upload_time, newest first. References without loaded data go after those with
     * data and keep their relative order under the stable Collections.sort.
     */
    private final static Comparator<ShowDataReference> showDataComparator=new Comparator<ShowDataReference>() {
        @Override
        public int compare(ShowDataReference sdr1, ShowDataReference sdr2) {
            ShowData sd1=sdr1.getShowData();
            ShowData sd2=sdr2.getShowData();
            if(sd1==null||sd2==null){
                // When sd1 is null and sd2 is not, the result is 1 and sdr1 sorts later. The
                // reverse gives -1, and two nulls give 0.
                return sd1==sd2?0:(sd1==null?1:-1);
            }
            if(sd1!=null&&sd2!=null){
                // The larger upload_time comes first; for example, 200 sorts before 100. Equal
                // times return 0 and keep their order.
                if(sd1.upload_time>sd2.upload_time){
                    return -1;
                }else if(sd1.upload_time<sd2.upload_time){
                    return 1;
                }
            }
            return 0;
        }
    };

    /**
     * 删除
     * @param show 需要删除通知
     * @param listener 回调
     * */
    public static void deleteShow(Context context,ShowDataReference show,OnRequestListener listener){
        // A non-zero server id means the server knows the show, so the request goes there and the
        // listener hears back once the server answers.
        if(show.show_id!=0){
            del_show(context,show,listener);
        }else{
            //未提交成功
            doResult(listener,true,context.getString(R.string.tips_delete_success));
            // With no key there is no row or reference to find, so the listener was the only one
            // told.
            if(TextUtils.isEmpty(show.show_key)){
                return;
            }
            final Context c=context.getApplicationContext();
            SHOW_DB_THREAD.execute(new Runnable() {
                @Override
                public void run() {
                    ShowPublishDBImpl showPublishDBImpl=new ShowPublishDBImpl(c);
                    // getData can return null if the row is already gone, and then nothing is
                    // marked.
                    ShowPublishData showPublishData = showPublishDBImpl.getData(show.show_key);//标记为已删除，提交返回后再向服务器删除
                    if(showPublishData!=null){
                        showPublishData.is_del=1;
                        showPublishDBImpl.update(showPublishData,new String[]{"is_del"});
                    }
                }
            });
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Id 0 never matches in deleteShowData, so the reference is removed by key
                    // only.
                    deleteShowData(0,show.show_key);
                    showDelete(0,show.show_key);
                }
            });
        }
    }

    private static void del_show(final Context context,ShowDataReference showDataReference, OnRequestListener listener){
        try {
            JSONObject data=new JSONObject();
            data.put("show_id",showDataReference.show_id);
            data.put("uid", BaseData.getInstance(context).uid);
            HostImpl.getHostInterface(context).startTcp(24,
                    6, data.toString(), showDataReference, new onTcpListener() {
                        @Override
                        public void onResult(final Context context, TcpResult tcpResult) {
                            // The reference passed as extend comes back here and supplies the id
                            // and key needed for cleanup.
                            final ShowDataReference sdata=(ShowDataReference)tcpResult.getExtend();
                            if(tcpResult.isSuccessed()){
                                int res=0;
                                try {
                                    JSONObject jsonObject=new JSONObject(tcpResult.getContent());
                                    // res stays 0 when parsing fails or the field is missing, and
                                    // that counts as a failed delete.
                                    res=jsonObject.optInt("res");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if(res==1){
                                    //删除成功
                                    if(!TextUtils.isEmpty(sdata.show_key)) {
                                        SHOW_DB_THREAD.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                ShowPublishData showPublishData=new ShowPublishData();
                                                showPublishData.key=sdata.show_key;
                                                new ShowPublishDBImpl(context).delete(showPublishData);
                                            }
                                        });
                                    }
                                    doResult(listener,true,context.getString(R.string.tips_delete_success));
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Removes references by id or by key, so a reference
                                            // holding only one of the two still matches.
                                            deleteShowData(sdata.show_id,sdata.show_key);
                                            showDelete(sdata.show_id,sdata.show_key);
                                        }
                                    });
                                }else{
                                    doResult(listener,false,context.getString(R.string.tips_delete_fail));
                                }
                            }else{
                                // On a failed request, the result content is handed to the
                                // listener as the message.
                                doResult(listener,false,tcpResult.getContent());
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Ids with a like or unlike request in flight. It has its own lock because callers and TCP
     * callbacks may run on different threads.
     */
    private static final Set<Long> zanOperateSet =new HashSet<>();
    /**
     * 点赞/取消点赞
     * @param showDataReference reference
     * */
    public static boolean requestAmazed(final Context context, ShowDataReference showDataReference, OnRequestListener listener){
        // Returns false when no request is sent. It returns true once the checks pass, including
        // when building the request throws.
        if(showDataReference==null){
            return false;
        }
        final ShowData showData=showDataReference.getShowData();
        // A show still being published has id 0 and cannot be liked on the server yet, so the user
        // is shown a message instead.
        if(showData==null||showData.show_id==0){
            EduYunClientApp.getInstance(context).showMessage(R.string.tips_show_in_publish);
            return false;
        }
        boolean contains;
        synchronized (zanOperateSet){
            contains=zanOperateSet.contains(showData.show_id);
        }
        // Another tap on the same show while its request is pending is ignored until the callback
        // removes the id.
        if(contains){
            //正在提交
            return false;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("show_id", showData.show_id);
            data.put("uid", BaseData.getInstance(context).uid);
            synchronized (zanOperateSet){
                // The id is marked before the request is sent, so the callback's removal always
                // comes after this add.
                zanOperateSet.add(showData.show_id);
            }
            HostImpl.getHostInterface(context).startTcp(24,
                    showData.is_amazed == 0 ? 8 : 10, data.toString(), showData.show_id, new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult tcpResult) {
                            final long show_id = (long) tcpResult.getExtend();
                            final boolean amaze=tcpResult.getSubcommond()==8;//点赞；取消点赞
                            synchronized (zanOperateSet){
                                // The id is cleared before the result is checked, so after a
                                // failed request the user can try again.
                                zanOperateSet.remove(show_id);
                            }
                            if (tcpResult.isSuccessed()) {
                                int res=0;
                                try {
                                    JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                                    res = jsonObject.optInt("res");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if(res==1){//操作成功
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only a show held in showArray gets its count
                                            // changed. A show not loaded there still gets the
                                            // success message.
                                            if(showArray!=null){
                                                ShowData showData = showArray.get(show_id, null);
                                                if(showData!=null){
                                                    if(amaze){//点赞
                                                        showData.is_amazed=1;
                                                        showData.amazing_times++;
                                                    }else{
                                                        showData.is_amazed=0;
                                                        showData.amazing_times--;
                                                        // Clamped so that unliking a count already at 0
                                                        // leaves 0; for example, 0 minus 1 becomes 0.
                                                        if(showData.amazing_times<0){
                                                            showData.amazing_times=0;
                                                        }
                                                    }
                                                    SHOW_DB_THREAD.execute(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ShowDataDBImpl showDataDBImpl=new ShowDataDBImpl(context);
                                                            // Only the two changed columns are written, on the
                                                            // database thread.
                                                            showDataDBImpl.update(showData,new String[]{"is_amazed","amazing_times"});
                                                        }
                                                    });
                                                    // The show is addressed by id here, so the key is
                                                    // null.
                                                    ShowDBImpl.showChange(show_id,null);
                                                }
                                            }
                                        }
                                    });
                                    doResult(listener,true,amaze?context.getString(R.string.tips_zan_success):context.getString(R.string.tips_cancel_zan_success));
                                }else{
                                    doResult(listener,false,amaze?context.getString(R.string.tips_zan_fail):context.getString(R.string.tips_cancel_zan_fail));
                                }
                            }else{
                                doResult(listener,false,tcpResult.getContent());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * 添加浏览记录
     * @param context context
     * @param show_reference show_reference
     * */
    public static void requestAddWatch(Context context,ShowDataReference show_reference){
        if(show_reference==null){
            return;
        }
        ShowData showData=show_reference.getShowData();
        // A pending show with id 0 has nothing to record on the server yet.
        if(showData==null||showData.show_id==0){
            return;
        }
        long mUID=BaseData.getInstance(context).uid;
        if(showData.uid==mUID){
            //自己的不加浏览记录
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("show_id", showData.show_id);
            data.put("uid", mUID);
            // No listener is involved, so a failed view record is not reported to anyone.
            HostImpl.getHostInterface(context).startTcp(24,
                    5, data.toString(), showData.show_id, new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult tcpResult) {
                            final long show_id = (long) tcpResult.getExtend();
                            if (tcpResult.isSuccessed()) {
                                int res=0;
                                try {
                                    JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                                    res = jsonObject.optInt("res");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // As with likes, only a show held in showArray gets watch_times
                                // raised, by one for each successful reply.
                                if(res==1){//添加浏览记录成功
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(showArray!=null){
                                                ShowData showData = showArray.get(show_id, null);
                                                if(showData!=null){
                                                    showData.watch_times++;
                                                    SHOW_DB_THREAD.execute(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ShowDataDBImpl showDataDBImpl=new ShowDataDBImpl(context);
                                                            showDataDBImpl.update(showData,new String[]{"watch_times"});
                                                        }
                                                    });
                                                    ShowDBImpl.showChange(show_id,null);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求刷新通知
     * @param context context
     * @param show_id show_id
     * @param listener listener
     * */
    public static void requestShowDetail(final Context context, final long show_id, final OnRequestListener listener){
        try {
            JSONObject data=new JSONObject();
            data.put("show_id",show_id);
            data.put("uid",BaseData.getInstance(context).uid);
            HostImpl.getHostInterface(context).startTcp(24, 4,
                    data.toString(), show_id, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    // Parsing and map updates happen on the main looper, and a parse failure is
                    // reported to the listener.
                    if(tcpResult.isSuccessed()){
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject=new JSONObject(tcpResult.getContent());
                                    final ShowData showData=new ShowData(jsonObject);
                                    // A reply that parses to id 0 is treated as a deleted show. It
                                    // is removed using the requested id from the extend value, and
                                    // the listener still gets success.
                                    if(showData.show_id==0){
                                        //被删除了
                                        long show_id=(long)tcpResult.getExtend();
                                        deleteShowData(show_id,null);
                                        showDelete(show_id,null);
                                        doResult(listener,true,null);
                                        return;
                                    }
                                    if(showArray==null){
                                        showArray=new LongSparseArray<>();
                                    }
                                    // Replaces any earlier ShowData stored for this id, so later
                                    // like and view updates act on this new object.
                                    showArray.put(showData.show_id,showData);
                                    showChange(showData.show_id,null);//通知刷新
                                    doResult(listener,true,null);
                                    //数据保存
                                    SHOW_DB_THREAD.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            ShowDataDBImpl showDataDBImpl=new ShowDataDBImpl(context);
                                            showDataDBImpl.update(showData,null);
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    doResult(listener,false,context.getString(R.string.data_parsing_exception_i));
                                }
                            }
                        });
                    }else{
                        doResult(listener,false,tcpResult.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Results are always delivered on the main looper, even when called from a TCP or database
     * thread. A null listener means nothing is posted.
     */
    private static void doResult(final OnRequestListener listener, final boolean is_success, final String msg){
        if(listener!=null){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(is_success,msg);
                }
            });
        }
    }

    /**
     * 排序 按时间
     * */
    public static void sortShowDatas(List<ShowDataReference> show_list){
        // Lists with fewer than two elements are left unchanged.
        if(show_list!=null&&show_list.size()>=2){
            Collections.sort(show_list,showDataComparator);
        }
    }
}
