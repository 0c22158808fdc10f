/*
 * Holds an in-memory cache of photo albums, local photos and uploaded photos for the current
 * account, which init loads from three per-account tables. Callers read and change the static
 * lists on their own thread. Each change edits a list in place, takes a snapshot of it, queues a
 * save of the whole list on the single-thread executor, and posts onLocalDataChanged to the
 * registered listeners on the main looper. One thread runs every load and save, so writes reach
 * the database in the order they were queued.
 */
package garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.dbdata.album.Album_entity_PhotoInfo;
import garneRio.EduYunClient.support.db.dbdata.album.LocalPhotoEntity;
import garneRio.EduYunClient.support.db.dbdata.album.LocalPhotoEntityDBImpl;
import garneRio.EduYunClient.support.db.dbdata.album.PhotoAlbumEntity;
import garneRio.EduYunClient.support.db.dbdata.album.PhotoAlbumEntityDBImpl;
import garneRio.EduYunClient.support.db.dbdata.album.UploadPhotoEntity;
import garneRio.EduYunClient.support.db.dbdata.album.UploadPhotoEntityDBImpl;
import garneRio.EduYunClient.support.db.dbdata.album._interface.Interface;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class AlbumDBDataCenter {
	//执行异步操作的线程池
	public static final ExecutorService SEXEC = Executors.newSingleThreadExecutor();
	//存放相册实体
	public static List<PhotoAlbumEntity> albumList = new ArrayList<PhotoAlbumEntity>();
	//存放本地照片实体
	public static List<LocalPhotoEntity> localPhotoEntities = new ArrayList<LocalPhotoEntity>();
	//存放已上传的照片实体
	public static List<UploadPhotoEntity> uploadPhotoEntities = new ArrayList<UploadPhotoEntity>();
	
	/**
	 * Returns once the load, queued after the saves already waiting, has replaced the lists, so a
	 * change made after init goes into the loaded lists and is saved with them. Listeners hear
	 * onLocalDataChanged once the load is done.
	 */
	public static void init(Context context) {
		// The uid is read once on the calling thread, so the load uses the account that is current
		// at the call.
		final long uid = BaseData.getInstance(context).uid;
		Future<?> load = SEXEC.submit(new Runnable() {
			
			@Override
			public void run() {
				// Each find result replaces the shared field outright. Entries held only in the
				// old in-memory lists are gone from the cache after this point, though saves
				// queued before the load have already run.
				albumList = new PhotoAlbumEntityDBImpl(context, uid).find();	
				localPhotoEntities = new LocalPhotoEntityDBImpl(context, uid).find();
				//处理应用被销毁后，还为上传的照片，不能一直处于上传中状态了
				for(LocalPhotoEntity entity : localPhotoEntities){
					// Every loaded local photo is set to status 2 and the list is saved back at
					// once, so none keeps the status it had when the app last stopped.
					entity.status = 2;
				}
				new LocalPhotoEntityDBImpl(context, uid).save(localPhotoEntities);
				uploadPhotoEntities = new UploadPhotoEntityDBImpl(context, uid).find();
				
				//数据加载完成，放到主线程通知更新数据
				notificationDataChanged(context);
			}
		});
		try {
			// Blocks the caller until the worker finishes the load. An exception thrown inside the
			// load, or an interrupt, is printed and init returns anyway, possibly with some lists
			// not yet replaced.
			load.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 数据加载完成后，通知数据更新
	 */
	private static void notificationDataChanged(Context context){
		// A Handler on the context's main looper, so listeners run on the main thread even when
		// this is called from the worker inside init.
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				for(int i=0;i<dataChangeListeners.size();i++){
					dataChangeListeners.get(i).onLocalDataChanged();
				}				
			}
		});
		
	} 
	
	/**
	 * notificationDataChanged calls these listeners. Add and remove go through equals, and adding
	 * a listener that is already present is ignored, so each listener hears each change once.
	 */
	public static List<Interface.OnLocalDataChangedListener> dataChangeListeners = new ArrayList<Interface.OnLocalDataChangedListener>();
	
	public static void addDataChangeListener(Interface.OnLocalDataChangedListener listener){
		if(!dataChangeListeners.contains(listener))
			dataChangeListeners.add(listener);
	}
	
	public static void removeDataChangeListener(Interface.OnLocalDataChangedListener listener){
		if(dataChangeListeners.contains(listener))
			dataChangeListeners.remove(listener);
	}
	
	/**
	 * @param classId 班级id
	 * @return 返回班级相册列表
	 */
	public static List<PhotoAlbumEntity> getClassPhotoAlbumEntities(int classId){
		// A fresh list on each call holds the entries with albumType 1 and a matching classId. It
		// is empty, not null, when nothing matches.
		List<PhotoAlbumEntity> entities = new ArrayList<PhotoAlbumEntity>();
		for(int i=0;i<albumList.size();i++){
			PhotoAlbumEntity entity = albumList.get(i);
			if(entity.albumType == 1 && entity.classId==classId){
				entities.add(entity);
			}
		}
		
		return entities;
	}
	
	public static List<LocalPhotoEntity> getAlbumLocalPhotoEntities(int albumId){
		// Returns null only when the field is null. Otherwise it returns the album's local photos,
		// sorted newest uploadTime first by LocalPhotoComparator.
		if(localPhotoEntities != null){
			
			List<LocalPhotoEntity> photoEntities = new ArrayList<LocalPhotoEntity>();
			for(LocalPhotoEntity entity : localPhotoEntities){
				if(entity.albumId == albumId){
					photoEntities.add(entity);
				}
			}
			
			Collections.sort(photoEntities, new LocalPhotoComparator());
			
			return photoEntities;
		}
		
		return null;
	}
	
	/**
	 * Unlike the local variant, this result stays in cache order and is not sorted.
	 */
	public static List<UploadPhotoEntity> getAlbumUploatPhotoEntities(int albumId){
		if(uploadPhotoEntities != null){
			List<UploadPhotoEntity> photoEntities = new ArrayList<UploadPhotoEntity>();
			for(UploadPhotoEntity entity : uploadPhotoEntities){
				if(entity.albumId == albumId){
					photoEntities.add(entity);
				}
			}
			return photoEntities;
		}
		return null;
	}
	
	/**
	 * @param uid 创建者id
	 * @return 返回个人相册列表
	 */
	public static List<PhotoAlbumEntity> getUserPhotoAlbumEntities(long uid){
		List<PhotoAlbumEntity> entities = new ArrayList<PhotoAlbumEntity>();
		for(int i=0;i<albumList.size();i++){
			PhotoAlbumEntity entity = albumList.get(i);
			// Keeps only the albumType 0 entries created by the given uid.
			if(entity.albumType == 0 && entity.creatorId==uid){
				entities.add(entity);
			}
		}
		
		return entities;
	}
	
	
	/**
	 * @param localId 目标照片的localId
	 * @return 使用照片localId 返回一个实体
	 */
	public static Album_entity_PhotoInfo getPhotoEntity(String localId){
		// Scans the local photos by localId and wraps the first match in a new
		// Album_entity_PhotoInfo; null means no local photo has that id.
		for(int i=0;i<localPhotoEntities.size();i++){
			LocalPhotoEntity entity = localPhotoEntities.get(i);
			if(entity.localId.equals(localId)){
				return new Album_entity_PhotoInfo(entity);
			}
		}
		return null;
	}
	
	/**
	 * @param id 目标照片的id
	 * @return 使用照片id 返回一个实体
	 */
	public static Album_entity_PhotoInfo getPhotoEntity(int id){
		// The same lookup over uploaded photos by numeric id; local photos are not searched here.
		for(int i=0;i<uploadPhotoEntities.size();i++){
			UploadPhotoEntity entity = uploadPhotoEntities.get(i);
			if(entity.id==id){
				return new Album_entity_PhotoInfo(entity);
			}
		}
		return null;
	}
	
	/**
	 * @param localPath 照片上传编码
	 * @return 返回是否为最后一张照片
	 */
	public static boolean isLastPhotoNeedUpload(String localPath){
		// Counts the local photos that share the given localOperCode and returns true when there
		// are zero or one. For example, two photos with the same code give num 2 and false.
		int num = 0;
		for(int i=0;i<localPhotoEntities.size();i++){
			LocalPhotoEntity entity = localPhotoEntities.get(i);
			if(entity.localOperCode.equals(localPath)){
				num++;
			}
		}
		if(num == 1 || num == 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * @param classId 删除指定班级的相册列表
	 */
	public static void removePhotoAlbumEntities(Context context, int classId){
		// An int argument selects this overload, which matches classId. A long selects the next
		// one, which matches creatorId, so the argument's type decides which field is compared.
		for(int i=0;i<albumList.size();i++){
			if(albumList.get(i).classId==classId){
				albumList.remove(i);
				// Stepping i back re-checks the slot the next entry slid into. For example, with
				// matches at 2 and 3, removing 2 moves the old 3 to index 2, which is tested
				// again.
				i--;
			}
		}
		
		//更新数据
		updateAlbumEntities(context, albumList);
		
		// The save is queued before listeners are told. Listeners are posted to the main thread,
		// so they may run before the save finishes.
		notificationDataChanged(context);
	}
	
	/**
	 * @param uid 删除指定用户的相册列表
	 */
	public static void removePhotoAlbumEntities(Context context, long uid){
		// Matches on creatorId alone, so albums of every albumType created by this uid are
		// removed.
		for(int i=0;i<albumList.size();i++){
			if(albumList.get(i).creatorId==uid){
				albumList.remove(i);
				i--;
			}
		}	
		
		//更新数据
		updateAlbumEntities(context, albumList);
		
		notificationDataChanged(context);
	}
	
	/**
	 * @param entity 删除指定相册
	 */
	public static void removePhotoAlbumEntities(Context context, PhotoAlbumEntity entity){
		for(int i=0;i<albumList.size();i++){
			// Compares by id rather than by reference, so a different object with the same id also
			// matches.
			if(entity.id == albumList.get(i).id){
				albumList.remove(i);
			}
		}
		
		//更新数据
		updateAlbumEntities(context, albumList);
		
		notificationDataChanged(context);
	}
	
	/**
	 * 更新或新增相册 列表
	 * @param context
	 * @param list
	 */
	public static void insertOrUpdateAlbumEntities(Context context,List<PhotoAlbumEntity> list){
		// Null or empty input returns before any save or notification.
		if(list == null || list.isEmpty())
			return;
		
		for(int i=0;i<list.size();i++){
			PhotoAlbumEntity entity = list.get(i);
			boolean need_add = true;
			for(int j=0;j<albumList.size();j++){
				// There is no break, so every cached album with this id is replaced. The new album
				// is appended only if none matched, which keeps existing ids in their positions.
				if(entity.id == albumList.get(j).id){
					albumList.set(j, entity);
					need_add = false;
				}
			}			
			if(need_add)
				albumList.add(entity);
		}
		
		//更新数据
		updateAlbumEntities(context, albumList);
		
		notificationDataChanged(context);
	}
	
	/**
	 * 更新或新增相册
	 * @param context
	 * @param entity
	 */
	public static void insertOrUpdateAlbumEntities(Context context,PhotoAlbumEntity entity){
		// The same id matching as the list version, applied to a single album.
		boolean need_add = true;
		for(int j=0;j<albumList.size();j++){
			if(entity.id == albumList.get(j).id){
				albumList.set(j, entity);
				need_add = false;
			}
		}	
		
		if(need_add)
			albumList.add(entity);
		
		//更新数据
		updateAlbumEntities(context, albumList);
		
		notificationDataChanged(context);
		
	}
	
	/**
	 * 清空指定相册的所有照片
	 * @param context
	 * @param albumId
	 */
	public static void removeAllPhotoEntitiesByAlbumId(Context context,int albumId){
		// Both lists are filtered first. Each is then saved as its own queued task, local before
		// uploaded, and listeners are told once after both saves are queued.
		for(int i=0;i<localPhotoEntities.size();i++){
			if (localPhotoEntities.get(i).albumId == albumId) {
				localPhotoEntities.remove(i);
				i--;
			}
		}
		
		for(int i=0;i<uploadPhotoEntities.size();i++){
			if (uploadPhotoEntities.get(i).albumId == albumId) {
				uploadPhotoEntities.remove(i);
				i--;
			}
		}
		
		//更新数据
		insertOrUpdateLocalEntities(context, localPhotoEntities);
		insertOrUpdateUploadEntities(context, uploadPhotoEntities);
		
		notificationDataChanged(context);
	}
	
	public static void removeLocalPhotoEntities_ex(Context context,List<LocalPhotoEntity> list){
		if (list == null || list.isEmpty())
			return;

		for (int i = 0; i < list.size(); i++) {
			LocalPhotoEntity entity = list.get(i);
			for (int j = 0; j < localPhotoEntities.size(); j++) {
				// Matches by localId string, and removes every cached entry with that id, not only
				// the first.
				if (localPhotoEntities.get(j).localId.equals(entity.localId)) {
					localPhotoEntities.remove(j);
					j--;
				}
			}
		}
		
		// 更新数据
		insertOrUpdateLocalEntities(context, localPhotoEntities);

		notificationDataChanged(context);
	}
	
	/**
	 * 删除本地照片数据
	 * @param context
	 * @param photo
	 */
	public static void removeLocalPhotoEntity(Context context,Album_entity_PhotoInfo photo){
		// The photo is converted only so its localId can be read for matching.
		LocalPhotoEntity entity = new LocalPhotoEntity(photo);
		for(int i=0;i<localPhotoEntities.size();i++){
			if (localPhotoEntities.get(i).localId.equals(entity.localId)) {
				localPhotoEntities.remove(i);
				i--;
			}
		}
		
		//更新数据
		insertOrUpdateLocalEntities(context, localPhotoEntities);
		
		notificationDataChanged(context);	
	}
	
	
	/**
	 * 移除指定id的已上传照片
	 * @param context
	 * @param idlist
	 */
	public static void removeAllUploadPhotoEntitiesByLocalId(Context context,List<Integer> idlist){
		if(idlist == null || idlist.isEmpty())
			return;

		// Each cached upload is compared with every id in idlist, unboxing each Integer. After a
		// removal, the break moves on to the entry that is now at the same index.
		for(int i=0;i<uploadPhotoEntities.size();i++){
			for(int j=0;j<idlist.size();j++){
				if (uploadPhotoEntities.get(i).id == idlist.get(j)) {
					uploadPhotoEntities.remove(i);
					i--;
					break;
				}
			}
		}
		
		//更新数据
		insertOrUpdateUploadEntities(context, uploadPhotoEntities);
		
		notificationDataChanged(context);	
	}
	
	/**
	 * 移除指定路径的本地照片
	 * @param context
	 * @param localId 照片路径
	 */
	public static void removeAllUploadPhotoEntitiesByLocalId(Context context,String localId){
		
		for(int i=0;i<localPhotoEntities.size();i++){
			LocalPhotoEntity entity = localPhotoEntities.get(i);
			//删除 路径相同的照片
			if (entity.localPath.equals(localId)) {
				localPhotoEntities.remove(i);
				i--;
			}
		}
		
		//更新本地数据即可
		insertOrUpdateLocalEntities(context, localPhotoEntities);
		
		notificationDataChanged(context);
	}
	
	/**
	 * 移除指定相册的所有本地照片
	 * @param context
	 * @param albumId
	 */
	public static void removeAllLocalPhotoEntitiesByAlbumId(Context context,int albumId){
		
		for(int i=0;i<localPhotoEntities.size();i++){
			LocalPhotoEntity entity = localPhotoEntities.get(i);
			if (entity.albumId == albumId) {
				localPhotoEntities.remove(i);
				i--;
			}
		}
		
		//更新数据
		insertOrUpdateLocalEntities(context, localPhotoEntities);
		
		notificationDataChanged(context);
	}
	
	/**
	 * 移除指定相册的所有已上传照片
	 * @param context
	 * @param albumId
	 */
	public static void removeAllUploadPhotoEntitiesByAlbumId(Context context,int albumId){
		
		// Only the uploaded list is filtered and saved; local photos of the album stay.
		for(int i=0;i<uploadPhotoEntities.size();i++){
			UploadPhotoEntity entity = uploadPhotoEntities.get(i);
			if (entity.albumId == albumId) {
				uploadPhotoEntities.remove(i);
				i--;
			}
		}
		
		//更新数据
		insertOrUpdateUploadEntities(context, uploadPhotoEntities);
		
		notificationDataChanged(context);
	}
	
	
	/**
	 * 新增照片或更新照片
	 * @param list
	 */
	public static void insertOrUpdatePhotoEntities(final Context context,List<Album_entity_PhotoInfo> list){
		if(list == null || list.isEmpty())
			return;
		
		// The uid is read on the calling thread before the save is queued.
		final long uid = BaseData.getInstance(context).uid;
		
		for(int i=0;i<list.size();i++){
			Album_entity_PhotoInfo info = list.get(i);
			boolean need_add = true;
			// isLocal sends each photo to the local or the uploaded list. A match is decided by
			// the entity class's equals, and the break means only the first match is replaced.
			if(info.isLocal){
				LocalPhotoEntity entity = new LocalPhotoEntity(info);
				for(int j=0;j<localPhotoEntities.size();j++){
					if(localPhotoEntities.get(j).equals(entity)){
						localPhotoEntities.set(j, entity);
						need_add = false;
						break;
					}
				}
				if(need_add)
					localPhotoEntities.add(entity);
			}else{
				UploadPhotoEntity entity = new UploadPhotoEntity(info);
				for(int j=0;j<uploadPhotoEntities.size();j++){
					if(uploadPhotoEntities.get(j).equals(entity)){
						uploadPhotoEntities.set(j, entity);
						need_add = false;
						break;
					}
				}
				if(need_add)
					uploadPhotoEntities.add(entity);
			}
		}
		// Both lists are snapshotted after the whole batch is applied, and one queued task writes
		// them both, rather than one save per photo.
		final List<LocalPhotoEntity> localTemp = new ArrayList<LocalPhotoEntity>(localPhotoEntities);
		final List<UploadPhotoEntity> uploadTemp = new ArrayList<UploadPhotoEntity>(uploadPhotoEntities);
		SEXEC.execute(new Runnable() {
			
			@Override
			public void run() {
				new LocalPhotoEntityDBImpl(context, uid).save(localTemp);	
				new UploadPhotoEntityDBImpl(context, uid).save(uploadTemp);	
			}
		});
		
		// 放到主线程通知更新数据
		notificationDataChanged(context);
	}
	
	public static void insertOrUpdatePhotoEntities(Context context,
			Album_entity_PhotoInfo photo) {
		// Single-photo version: only the list the photo belongs to is snapshotted and saved.
		if (photo.isLocal) {
			LocalPhotoEntity entity = new LocalPhotoEntity(photo);
			boolean need_add = true;
			for (int j = 0; j < localPhotoEntities.size(); j++) {
				if (localPhotoEntities.get(j).equals(entity)) {
					localPhotoEntities.set(j, entity);	
					need_add = false;
					break;
				}
			}
			if (need_add)
				localPhotoEntities.add(entity);
			// 更新本地数据
			insertOrUpdateLocalEntities(context, localPhotoEntities);
		} else {
			UploadPhotoEntity entity = new UploadPhotoEntity(photo);
			boolean need_add = true;
			for (int j = 0; j < uploadPhotoEntities.size(); j++) {
				if (uploadPhotoEntities.get(j).equals(entity)) {
					uploadPhotoEntities.set(j, entity);
					need_add = false;
					break;
				}
			}
			if (need_add)
				uploadPhotoEntities.add(entity);
			// 更新服务器照片数据
			insertOrUpdateUploadEntities(context, uploadPhotoEntities);
		}
		
		notificationDataChanged(context);
	}
	
	/**
	 * 返回新建的照片副本列表，不直接使用当前引用
	 * @param albumId 相册id
	 * @return 返回指定相册下的所有照片（包括本地照片和已上传的照片）
	 */
	public static ArrayList<Album_entity_PhotoInfo> getPhotoEntities(int albumId){
		// The returned list is new. Entries from all albums are wrapped first, and those with
		// another albumId are removed afterwards.
		ArrayList<Album_entity_PhotoInfo> list = new ArrayList<Album_entity_PhotoInfo>();
		if(localPhotoEntities!=null){
			for(int i=0;i<localPhotoEntities.size();i++){
				list.add(new Album_entity_PhotoInfo(localPhotoEntities.get(i)));
			}
		}
		
		for(int i=0;i<uploadPhotoEntities.size();i++){
			list.add(new Album_entity_PhotoInfo(uploadPhotoEntities.get(i)));
		}
		
		//需要找出指定 的相册照片
		for(int i=0;i<list.size();i++){
			Album_entity_PhotoInfo entity = list.get(i);
			if(entity.albumId != albumId){
				list.remove(i);
				i--;
			}
		}
		
		//照片排序
		if(!list.isEmpty()){
			// Sorts with PhotoComparator, so uploaded photos come first and local ones after, each
			// group newest first.
			Collections.sort(list, new PhotoComparator());
		}		
		
		return list;
	}
	
	public static final class LocalPhotoComparator implements Comparator<LocalPhotoEntity>{
		@Override
		public int compare(LocalPhotoEntity lhs, LocalPhotoEntity rhs) {
			// Orders by descending uploadTime: a later date returns -1 and sorts first. Equal
			// dates return 0, and Collections.sort is stable, so such entries keep their relative
			// order.
			if (StringFormatUtil.getDate(lhs.uploadTime).after(
					StringFormatUtil.getDate(rhs.uploadTime))) {
				return -1;
			} else if (StringFormatUtil.getDate(lhs.uploadTime).before(
					StringFormatUtil.getDate(rhs.uploadTime))) {
				return 1;
			}
			return 0;
		}	
	}
	
	public static final class PhotoComparator implements Comparator<Album_entity_PhotoInfo>{

		@Override
		public int compare(Album_entity_PhotoInfo lhs, Album_entity_PhotoInfo rhs) {
			// Any uploaded entry orders before any local one. Within each group the later
			// uploadTime comes first. For example, [local t2, uploaded t1, local t3] with t3 after
			// t2 sorts to [uploaded t1, local t3, local t2].
			if(lhs.isLocal){
				if(rhs.isLocal){
					if(StringFormatUtil.getDate(lhs.uploadTime).after(StringFormatUtil.getDate(rhs.uploadTime))){
						return -1;
					}else if(StringFormatUtil.getDate(lhs.uploadTime).before(StringFormatUtil.getDate(rhs.uploadTime))){
						return 1;
					}
				}else{
					return 1;
				}
			}else{
				if(rhs.isLocal){
					return -1;
				}else{
					if(StringFormatUtil.getDate(lhs.uploadTime).after(StringFormatUtil.getDate(rhs.uploadTime))){
						return -1;
					}else if(StringFormatUtil.getDate(lhs.uploadTime).before(StringFormatUtil.getDate(rhs.uploadTime))){
						return 1;
					}
				}
			}
			return 0;
		}	
	}
	
	
	/**
	 * 插入 或者更新本地实体数据
	 * @param context
	 * @param list
	 */
	public static final void insertOrUpdateLocalEntities(final Context context,List<LocalPhotoEntity> list){
		final long uid = BaseData.getInstance(context).uid;
		// A shallow snapshot taken on the calling thread, so later additions to or removals from
		// the shared list do not change what the queued task writes. The entity objects themselves
		// are still shared.
		final List<LocalPhotoEntity> copy = new ArrayList<LocalPhotoEntity>();
		for(LocalPhotoEntity entity : list){
			copy.add(entity);
		}		
		
		// Queued behind any earlier save or the init load on SEXEC; the caller does not wait for
		// it.
		SEXEC.execute(new Runnable() {
			
			@Override
			public void run() {
				new LocalPhotoEntityDBImpl(context, uid).save(copy);	
			}
		});
	}
	
	/**
	 * 插入 或者更新已上传实体数据
	 * @param context
	 * @param list
	 */
	public static final void insertOrUpdateUploadEntities(final Context context,List<UploadPhotoEntity> list){
		// The same snapshot-then-queue pattern as the local save, applied to the uploaded table.
		final long uid = BaseData.getInstance(context).uid;
		final List<UploadPhotoEntity> copy = new ArrayList<UploadPhotoEntity>();
		for(UploadPhotoEntity entity : list){
			copy.add(entity);
		}		
		
		SEXEC.execute(new Runnable() {
			
			@Override
			public void run() {
				new UploadPhotoEntityDBImpl(context, uid).save(copy);	
			}
		});
	}
	
	public static final void updateAlbumEntities(final Context context,List<PhotoAlbumEntity> list){
		// Albums follow the same pattern: the whole remaining list is saved each time, after both
		// insertions and removals.
		final long uid = BaseData.getInstance(context).uid;
		final List<PhotoAlbumEntity> copy = new ArrayList<PhotoAlbumEntity>();
		for(PhotoAlbumEntity entity : list){
			copy.add(entity);
		}	
		SEXEC.execute(new Runnable() {
			
			@Override
			public void run() {
				new PhotoAlbumEntityDBImpl(context, uid).save(copy);
			}
		});
	}
	
	
	 
}
