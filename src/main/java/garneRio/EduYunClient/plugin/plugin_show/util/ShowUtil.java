/*
 * Loads, caches and updates show lists, the type and phase filter lists they depend on,
 * follow/unfollow state and share counts, mostly through requests made via
 * HostImpl.getHostInterface(context).startTcp. Database reads and writes and reply parsing run on
 * ShowDBImpl.SHOW_DB_THREAD. Results are then posted to the main looper, where the shared static
 * state in ShowDBImpl (showArray, showMap, funcShowDatas) and this class's completion flags are
 * changed before listeners are told. A function's show list is restored from the local cache by
 * getShowList and then paged from the server; each page is requested after the last non-zero
 * show_id already held, with 0 meaning the first page.
 */
package garneRio.EduYunClient.plugin.plugin_show.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.show.PhaseDBImpl;
import garneRio.EduYunClient.support.bean.show.PhaseID;
import garneRio.EduYunClient.support.bean.show.ShowCacheDBImpl;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataCache;
import garneRio.EduYunClient.support.bean.show.ShowDataDBImpl;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.bean.show.TypeDBImpl;
import garneRio.EduYunClient.support.bean.show.TypeID;
import garneRio.EduYunClient.support.bean.show.publish.ShowPublishDBImpl;
import garneRio.EduYunClient.support.bean.show.publish.ShowPublishData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnRequestListener;

public class ShowUtil {
    /**
     * Per func_id flag that is true once a page came back with fewer than SHOW_PAGE_SIZE raw
     * entries. It is written only inside main-looper posts, and ids never loaded read as false.
     */
    private static final SparseBooleanArray funcComplete = new SparseBooleanArray();
    /**
     * Sent as page_size with every list request. A reply shorter than this marks the function
     * complete: 10 entries leave it open, 7 entries close it.
     */
    public static final int SHOW_PAGE_SIZE = 10;

    /**
     * A null strResult means the lists are valid. A failure passes null lists and a message in
     * strResult.
     */
    public interface OnGetFilterListener{
        void onGetFilters(List<TypeID> typeIDS, List<PhaseID> phaseIDS, String strResult);
    }

    /**
     * 类型筛选列表
     */
    public static void getFilterList(final Context context, final OnGetFilterListener onGetFilterListener, final boolean update){
        // On the DB thread, reads both filter tables. If both are empty, the listener is served
        // only by the network request. Otherwise the cached lists are delivered first, and when
        // update is true a network refresh follows, so the listener can fire twice. The
        // application context is captured so the background work does not hold the caller's
        // context.
        final Context appContext = context.getApplicationContext();
        ShowDBImpl.SHOW_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                final List<TypeID> typeIDS = new TypeDBImpl(appContext).find();
                final List<PhaseID> phaseIDS = new PhaseDBImpl(appContext).find();
                // The network path is taken only when both tables are null or empty. One populated
                // table is enough to use the cache.
                if((typeIDS == null || typeIDS.size() <= 0) && (phaseIDS == null || phaseIDS.size() <= 0)){
                    requestFilterList(appContext, onGetFilterListener);
                }else{
                    if(onGetFilterListener != null){
                        // Posted because this code runs on the DB thread and the listener expects
                        // the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                onGetFilterListener.onGetFilters(typeIDS, phaseIDS, null);
                            }
                        });
                    }
                    if(update){
                        requestFilterList(appContext, onGetFilterListener);
                    }
                }
            }
        });
    }

    /**
     * Sends the uid and, on a successful reply, parses type_ids and phase_ids on the DB thread. It
     * rewrites both tables and reports through filterResult. A server failure passes the reply
     * content as the message. A parse failure or a failure building the request passes a string
     * resource instead.
     */
    private static void requestFilterList(final Context context, final OnGetFilterListener onGetFilterListener){
        try {
            JSONObject send = new JSONObject();
            send.put("uid", BaseData.getInstance(context).uid);
            HostImpl.getHostInterface(context).startTcp(24, 14, send.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        final String content = result.getContent();
                        ShowDBImpl.SHOW_DB_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final TypeDBImpl typeDBImpl = new TypeDBImpl(context);
                                    final PhaseDBImpl phaseDBImpl = new PhaseDBImpl(context);
                                    // Existing rows are indexed by id so an incoming entry reuses
                                    // the stored object. Any fields on it that the reply does not
                                    // set carry over into the rewritten table.
                                    SparseArray<TypeID> typeIDSparseArray = typeDBImpl.getArray();
                                    SparseArray<PhaseID> phaseIDSparseArray = phaseDBImpl.getArray();
                                    JSONObject object = new JSONObject(content);
                                    final List<TypeID> typeIDS = new ArrayList<>();
                                    JSONArray array = object.optJSONArray("type_ids");
                                    if(array != null){
                                        int count = array.length();
                                        for(int i = 0 ; i < count ; i++){
                                            JSONObject jsonObject = array.getJSONObject(i);
                                            // optInt yields 0 when type_id is missing, so such
                                            // entries are kept under id 0.
                                            int type_id = jsonObject.optInt("type_id");
                                            TypeID typeID = typeIDSparseArray.get(type_id, null);
                                            if(typeID == null){
                                                typeID = new TypeID();
                                                typeID.type_id = type_id;
                                            }
                                            // A JSON null becomes a Java null. optString would
                                            // return the text "null" for it, and an empty string
                                            // for a missing key.
                                            if (jsonObject.isNull("type_name")) {
                                                typeID.type_name = null;
                                            } else {
                                                typeID.type_name = jsonObject.optString("type_name");
                                            }
                                            typeIDS.add(typeID);
                                        }
                                    }
                                    // Runs even when type_ids is absent, with an empty list. It
                                    // also runs before phase parsing, so a later failure leaves
                                    // the new types written.
                                    typeDBImpl.truncateAndInsert(typeIDS);

                                    final List<PhaseID> phaseIDS = new ArrayList<>();
                                    array = object.optJSONArray("phase_ids");
                                    if(array != null){
                                        int count = array.length();
                                        for(int i = 0 ; i < count ; i++){
                                            JSONObject jsonObject = array.getJSONObject(i);
                                            int phase_id = jsonObject.optInt("phase_id");
                                            PhaseID phaseID = phaseIDSparseArray.get(phase_id, null);
                                            if(phaseID == null){
                                                phaseID = new PhaseID();
                                                phaseID.phase_id = phase_id;
                                            }
                                            if (jsonObject.isNull("phase_name")) {
                                                phaseID.phase_name = null;
                                            } else {
                                                phaseID.phase_name = jsonObject.optString("phase_name");
                                            }
                                            phaseIDS.add(phaseID);
                                        }
                                    }
                                    phaseDBImpl.truncateAndInsert(phaseIDS);

                                    // Success path: both freshly parsed lists with a null message.
                                    filterResult(typeIDS, phaseIDS, null, onGetFilterListener);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Covers malformed JSON and any exception from the database
                                    // calls alike.
                                    filterResult(null, null, context.getString(R.string.data_parsing_exception_i), onGetFilterListener);
                                }
                            }
                        });
                    } else {
                        // On a failed request the reply content itself is handed to the listener
                        // as the error text.
                        filterResult(null, null, result.getContent(), onGetFilterListener);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            // Reached only if building the request JSON or starting the request throws.
            filterResult(null, null, context.getString(R.string.json_execute_exception_i), onGetFilterListener);
        }
    }
    /**
     * Delivery goes through the main looper, whatever thread calls this. A null listener means
     * nothing is posted.
     */
    private static void filterResult(final List<TypeID> typeIDS, final List<PhaseID> phaseIDS, final String strResult, final OnGetFilterListener onGetFilterListener){
        if(onGetFilterListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onGetFilterListener.onGetFilters(typeIDS, phaseIDS, strResult);
                }
            });
        }
    }

    /**
     * count is the number of references added for that page. On failure count is 0 and strResult
     * carries the message.
     */
    public interface OnGetShowListener{
        void showResult(int func_id, long last_id, int count, String strResult);
    }

    /**
     * Creates the list lazily and ignores null and already-registered listeners, so one listener
     * is called at most once per result.
     */
    public static void addOnGetShowListener(OnGetShowListener onGetShowListener){
        if(onGetShowListener != null){
            if(onGetShowListeners == null)
                onGetShowListeners = new ArrayList<>();
            if(!onGetShowListeners.contains(onGetShowListener))
                onGetShowListeners.add(onGetShowListener);
        }
    }

    /**
     * Drops the list back to null once it is empty, so the next add starts a fresh list. The
     * notify methods check for null.
     */
    public static void removeOnGetShowListener(OnGetShowListener onGetShowListener){
        if(onGetShowListeners != null){
            if(onGetShowListener != null)
                onGetShowListeners.remove(onGetShowListener);
            if(onGetShowListeners.size() == 0)
                onGetShowListeners = null;
        }
    }

    /**
     * Shared registry of show listeners, null whenever nobody is registered.
     */
    private static List<OnGetShowListener> onGetShowListeners;

    /**
     * Restores lists from the local database without any network request. Cache rows are grouped
     * into reference lists by func_id, and pending publish entries are appended to functions 0 and
     * 2. On the main thread it then fills showArray, showMap and any funcShowDatas entries still
     * missing, and finally calls showAll.
     */
    public static void getShowList(Context context){
        final Context mContext = context.getApplicationContext();
        ShowDBImpl.SHOW_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                final List<ShowDataCache> cacheList = new ShowCacheDBImpl(mContext).find();
                final SparseArray<List<ShowDataReference>> array = new SparseArray<>();
                final List<ShowData> slist = new ShowDataDBImpl(mContext).find();
                // Grouping example: cache rows (func 0, show 5), (func 3, show 9), (func 0, show
                // 7) give 0 → [5, 7] and 3 → [9].
                if(cacheList != null && cacheList.size() > 0){
                    for (ShowDataCache cache : cacheList){
                        List<ShowDataReference> list = array.get(cache.func_id, null);
                        if(list == null){
                            list = new ArrayList<>();
                            array.put(cache.func_id, list);
                        }
                        list.add(new ShowDataReference(cache.show_id));
                    }
                }
                // Each publish entry is referenced by its key. The same reference object is put
                // into both list 0 and list 2.
                final List<ShowPublishData> plist = new ShowPublishDBImpl(mContext).getPublishDatas();
                if(plist.size() > 0){
                    List<ShowDataReference> list = array.get(0, null);
                    if(list == null){
                        list = new ArrayList<>();
                        array.put(0, list);
                    }
                    List<ShowDataReference> flist = array.get(2, null);
                    if(flist == null){
                        flist = new ArrayList<>();
                        array.put(2, flist);
                    }
                    for (ShowPublishData data : plist){
                        ShowDataReference reference = new ShowDataReference(data.key);
                        list.add(reference);
                        flist.add(reference);
                    }
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Cached ShowData goes into showArray before any list is installed, so
                        // references can resolve when showAll runs.
                        cacheShowDatas(slist);

                        // pid is only a flag for whether publish entries were mixed in.
                        int pid = plist.size() > 0 ? 1 : 0;
                        if(pid == 1){
                            if(ShowDBImpl.showMap == null)
                                ShowDBImpl.showMap = new HashMap<>();
                            BaseData baseData = BaseData.getInstance(mContext);
                            for (ShowPublishData data : plist){
                                // Only entries with is_del == 0 get a ShowData in showMap,
                                // although every publish entry received a reference above.
                                if(data.is_del == 0){
                                    ShowData showData = new ShowData(data, baseData);
                                    ShowDBImpl.showMap.put(data.key, showData);
                                }
                            }
                        }

                        if(ShowDBImpl.funcShowDatas == null)
                            ShowDBImpl.funcShowDatas = new SparseArray<>();
                        for (int i = 0 ; i < array.size() ; i++){
                            int func_id = array.keyAt(i);
                            // A function that already has a list keeps it. The restored cache only
                            // fills gaps, so a list that arrived from the network first is not
                            // replaced.
                            List<ShowDataReference> list = ShowDBImpl.funcShowDatas.get(func_id, null);
                            if(list == null){
                                list = array.valueAt(i);
                                // Lists 0 and 2 are sorted only when publish entries were appended
                                // to them.
                                if(pid == 1 && (func_id == 0 || func_id == 2))
                                    ShowDBImpl.sortShowDatas(list);
                                ShowDBImpl.funcShowDatas.put(func_id, list);
                            }
                        }

                        ShowDBImpl.showAll();
                    }
                });
            }
        });
    }

    /**
     * Returns false for any function that has not received a page since the last clear.
     */
    public static boolean funcComplete(int func_id){
        return funcComplete.get(func_id, false);
    }

    /**
     * Resets every completion flag so each function is treated as having more pages.
     */
    public static void clearfuncComplete(){
        funcComplete.clear();
    }

    /**
     * Requests one page of the list stored under func_id 0. last_id travels as the request's
     * extend value and comes back through result.getExtend(), so the callback knows which page it
     * received. 0 requests the first page.
     */
    public static void requestMyShowList(final Context context, final long last_id){
        try {
            JSONObject send = new JSONObject();
            send.put("last_id", last_id);
            send.put("uid", BaseData.getInstance(context).uid);
            send.put("page_size", SHOW_PAGE_SIZE);
            onTcpListener onTcpListener = new onTcpListener() {
                @Override
                public void onResult(final Context context, TcpResult result) {
                    // The extend value is the Long passed to startTcp below, so the cast holds for
                    // replies to this request.
                    final long lastid = (Long) result.getExtend();
                    if (result.isSuccessed()) {
                        final String content = result.getContent();
                        ShowDBImpl.SHOW_DB_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject object = new JSONObject(content);
                                    final List<ShowDataReference> list = new ArrayList<>();
                                    final List<ShowData> slist = new ArrayList<>();
                                    int getsize = 0;
                                    JSONArray array = object.optJSONArray("list");
                                    if(array != null){
                                        // getsize counts raw entries, including skipped ones with
                                        // show_id 0, so completeness follows the server's page
                                        // length.
                                        getsize = array.length();
                                        for(int i = 0 ; i < getsize ; i++){
                                            JSONObject jsonObject = array.getJSONObject(i);
                                            long show_id = jsonObject.optLong("show_id");
                                            if(show_id != 0L){
                                                list.add(new ShowDataReference(show_id));
                                                slist.add(new ShowData(jsonObject));
                                            }
                                        }
                                    }
                                    final List<ShowPublishData> plist = new ShowPublishDBImpl(context).getPublishDatas();
                                    boolean haspublish = plist.size() > 0;
                                    // On the first page the server items are cached before publish
                                    // references are appended. The cache therefore holds only
                                    // server items, while the list shown also has the local
                                    // entries.
                                    if(lastid == 0) {
                                        ShowDBImpl.cacheData(context, 0, list, slist);
                                        for (ShowPublishData data : plist){
                                            ShowDataReference reference = new ShowDataReference(data.key);
                                            list.add(reference);
                                        }
                                    }
                                    final int getsize2 = getsize;
                                    final boolean haspublish2 = haspublish;
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // For example, 10 entries set false (more may follow)
                                            // and 4 entries set true.
                                            funcComplete.put(0, getsize2 < SHOW_PAGE_SIZE);
                                            cacheShowDatas(slist);
                                            if(haspublish2)
                                                ShowDBImpl.sortShowDatas(list);
                                            // Unlike the func_id overload, this path applies the
                                            // page without checking whether the list still ends at
                                            // lastid.
                                            ShowDBImpl.addFuncShowDatas(0, lastid, list);
                                            showResultSucceed(0, lastid, list.size());
                                            ShowDBImpl.showFuncChange(0);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showResultFailed(0, lastid, context.getString(R.string.data_parsing_exception_i));
                                }
                            }
                        });
                    } else {
                        // A failed request reports the reply content with a count of 0 through the
                        // posted failure path.
                        showResultFailed(0, lastid, result.getContent());
                    }
                }
            };
            HostImpl.getHostInterface(context).startTcp(24, 12, send.toString(), Long.valueOf(last_id), onTcpListener);
        }catch (Exception e){
            e.printStackTrace();
            // last_id, not the extend value, identifies the page here because no reply exists yet.
            showResultFailed(0, last_id, context.getString(R.string.json_execute_exception_i));
        }
    }

    /**
     * func_id of the followed-users list, which requestAttention reloads or trims.
     */
    public static final int ATTENTION_FUNC_ID = 3;
    /**
     * Requests a page for func_id using the selected type and phase ids. If both filter tables are
     * empty, the request is queued and the filter list is fetched once. Calls arriving while that
     * fetch is pending only join the queue. When filters arrive, each queued request is sent, or
     * on error each one is failed with the same message.
     */
    public static void requestFuncShowList(final Context context, final int func_id, final long last_id){
        final Context con = context.getApplicationContext();
        ShowDBImpl.SHOW_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                final TypeDBImpl typeDBImpl = new TypeDBImpl(con);
                final PhaseDBImpl phaseDBImpl = new PhaseDBImpl(con);
                if(typeDBImpl.isTableNull() && phaseDBImpl.isTableNull()){
                    synchronized (funcRequestEntities){
                        // An empty queue means no filter fetch is in flight, so only the first
                        // caller starts one. The entity is added while the lock is still held, and
                        // the filter callback also takes this lock, so the callback cannot run the
                        // queue before this request is in it.
                        if(funcRequestEntities.size() == 0){
                            ShowUtil.requestFilterList(con, new OnGetFilterListener() {
                                @Override
                                public void onGetFilters(List<TypeID> typeIDS, List<PhaseID> phaseIDS, String strResult) {
                                    synchronized (funcRequestEntities){
                                        if(funcRequestEntities.size() > 0){
                                            if(TextUtils.isEmpty(strResult)) {
                                                for (funcRequestEntity entity : funcRequestEntities) {
                                                    // Recurses into the five-argument overload directly,
                                                    // so the queued requests do not check the tables
                                                    // again.
                                                    requestFuncShowList(con, entity.func_id, entity.last_id, TypeID.getSelectIds(typeIDS), PhaseID.getSelectIds(phaseIDS));
                                                }
                                            }else{
                                                for (funcRequestEntity entity : funcRequestEntities) {
                                                    showResultFailed(entity.func_id, entity.last_id, strResult);
                                                }
                                            }
                                            // Cleared so the next call that finds empty tables
                                            // starts a new filter fetch.
                                            funcRequestEntities.clear();
                                        }
                                    }
                                }
                            });
                        }
                        funcRequestEntities.add(new funcRequestEntity(func_id, last_id));
                    }
                }else{
                    // Filter tables are already populated, so the selected ids are read from them
                    // and the request goes out immediately.
                    requestFuncShowList(con, func_id, last_id, TypeID.getSelectIds(typeDBImpl.find()), PhaseID.getSelectIds(phaseDBImpl.find()));
                }
            }
        });
    }
    /**
     * A function page request held back until the filter lists are available.
     */
    private static class funcRequestEntity{
        int func_id;
        long last_id;
        funcRequestEntity(int func_id, long last_id){
            this.func_id = func_id;
            this.last_id = last_id;
        }
    }

    /**
     * Guarded by its own monitor. It is touched from the DB thread when queuing and from the main
     * thread when draining.
     */
    private static final List<funcRequestEntity> funcRequestEntities = new ArrayList<>();

    /**
     * Builds the page request from the uid, func_id, selected type and phase ids, last_order_id
     * and page_size. lastOrderId is the extend value that returns with the reply.
     */
    private static void requestFuncShowList(final Context context, final int func_id, final long lastOrderId, String strTypeId, String strPhaseId){
        try {
            JSONObject send = new JSONObject();
            send.put("uid", BaseData.getInstance(context).uid);
            send.put("func_id", func_id);
            // null or empty selections become "" so the key is always sent. JSONObject.put with a
            // null value would remove the key.
            send.put("type_ids",  TextUtils.isEmpty(strTypeId) ? "" : strTypeId);
            send.put("phase_ids", TextUtils.isEmpty(strPhaseId) ? "" : strPhaseId);
            send.put("last_order_id", lastOrderId);
            send.put("page_size", SHOW_PAGE_SIZE);
            onTcpListener onTcpListener = new onTcpListener() {
                @Override
                public void onResult(final Context context, TcpResult result) {
                    final long lastid = (Long) result.getExtend();
                    if (result.isSuccessed()) {
                        final String content = result.getContent();
                        ShowDBImpl.SHOW_DB_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject object = new JSONObject(content);
                                    final List<ShowDataReference> list = new ArrayList<>();
                                    final List<ShowData> slist = new ArrayList<>();
                                    int getsize = 0;
                                    JSONArray array = object.optJSONArray("list");
                                    if(array != null){
                                        getsize = array.length();
                                        for(int i = 0 ; i < getsize ; i++){
                                            JSONObject jsonObject = array.getJSONObject(i);
                                            long show_id = jsonObject.optLong("show_id");
                                            if(show_id != 0L){
                                                list.add(new ShowDataReference(show_id));
                                                slist.add(new ShowData(jsonObject));
                                            }
                                        }
                                    }
                                    //缓存第一页
                                    if(lastid == 0)
                                        ShowDBImpl.cacheData(context, func_id, list, slist);
                                    boolean haspublish = false;
                                    // Only function 2 mixes in local publish entries. They are
                                    // appended on the first page, while later pages only use the
                                    // flag to sort.
                                    if(2 == func_id){
                                        final List<ShowPublishData> plist = new ShowPublishDBImpl(context).getPublishDatas();
                                        haspublish = plist.size() > 0;
                                        if(lastid == 0) {
                                            for (ShowPublishData data : plist) {
                                                ShowDataReference reference = new ShowDataReference(data.key);
                                                list.add(reference);
                                            }
                                        }
                                    }
                                    final int getsize2 = getsize;
                                    final boolean haspublish2 = haspublish;
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Drops a stale page when the list no longer ends at
                                            // the id it was requested after. For example, a page
                                            // requested after 120 is discarded if the list now
                                            // ends at 95 because a follow reset it. First pages
                                            // (lastid 0) are always applied.
                                            if(lastid != 0 && getLastShowId(func_id) != lastid)
                                                return;
                                            // Same completeness rule as above: fewer raw entries
                                            // than SHOW_PAGE_SIZE marks this function done.
                                            funcComplete.put(func_id, getsize2 < SHOW_PAGE_SIZE);
                                            cacheShowDatas(slist);
                                            if(haspublish2)
                                                ShowDBImpl.sortShowDatas(list);
                                            ShowDBImpl.addFuncShowDatas(func_id, lastid, list);
                                            showResultSucceed(func_id, lastid, list.size());
                                            ShowDBImpl.showFuncChange(func_id);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any exception while parsing or caching turns into a failure
                                    // result for this function and page.
                                    showResultFailed(func_id, lastid, context.getString(R.string.data_parsing_exception_i));
                                }
                            }
                        });
                    } else {
                        showResultFailed(func_id, lastid, result.getContent());
                    }
                }
            };
            // Sent with lastOrderId as the extend value so the reply can be matched against the
            // list's current last id.
            HostImpl.getHostInterface(context).startTcp(24, 3, send.toString(), Long.valueOf(lastOrderId), onTcpListener);
        }catch (Exception e){
            e.printStackTrace();
            showResultFailed(func_id, lastOrderId, context.getString(R.string.json_execute_exception_i));
        }
    }

    /**
     * Called only from main-looper posts, so listeners are invoked directly without another post.
     */
    private static void showResultSucceed(final int func_id, final long last_id, final int count){
        if(onGetShowListeners != null && onGetShowListeners.size() > 0){
            for (OnGetShowListener onGetShowListener : onGetShowListeners)
                onGetShowListener.showResult(func_id, last_id, count, null);
        }
    }
    /**
     * Posted because callers run on the DB thread or in request callbacks, and listeners are only
     * called on the main thread.
     */
    private static void showResultFailed(final int func_id, final long last_id, final String strResult){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(onGetShowListeners != null && onGetShowListeners.size() > 0) {
                    for (OnGetShowListener onGetShowListener : onGetShowListeners)
                        onGetShowListener.showResult(func_id, last_id, 0, strResult);
                }
            }
        });
    }

    /**
     * Merges shows into showArray by show_id, with later entries replacing earlier ones that share
     * an id. A null list is ignored.
     */
    private static void cacheShowDatas(List<ShowData> slist){
        if(slist == null)
            return;
        if(ShowDBImpl.showArray == null)
            ShowDBImpl.showArray = new LongSparseArray<>();
        for (ShowData data : slist){
            ShowDBImpl.showArray.put(data.show_id, data);
        }
    }

    /**
     * Ignores show_id 0. When the reply has res == 1, it increments the cached share_count and
     * persists only that column on the DB thread, then calls showChange. Failures are silent. A
     * show missing from showArray is not updated locally.
     */
    static void requestAddShare(Context context, long show_id){
        if(show_id == 0L)
            return;
        try {
            JSONObject send = new JSONObject();
            send.put("show_id", show_id);
            send.put("uid", BaseData.getInstance(context).uid);
            onTcpListener onTcpListener = new onTcpListener() {
                @Override
                public void onResult(final Context context, TcpResult result) {
                    final long show_id = (Long) result.getExtend();
                    if (result.isSuccessed()) {
                        int res = 0;
                        try {
                            // A reply that is not valid JSON leaves res at 0, which is handled
                            // like a rejected request.
                            res = new JSONObject(result.getContent()).optInt("res");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(res == 1){
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if(ShowDBImpl.showArray != null) {
                                        final ShowData showData = ShowDBImpl.showArray.get(show_id, null);
                                        if (showData != null) {
                                            showData.share_count++;
                                            ShowDBImpl.SHOW_DB_THREAD.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new ShowDataDBImpl(context).update(showData, new String[]{"share_count"});
                                                }
                                            });
                                            ShowDBImpl.showChange(show_id, null);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            };
            HostImpl.getHostInterface(context).startTcp(24, 15, send.toString(), Long.valueOf(show_id), onTcpListener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uids whose follow or unfollow request is awaiting a reply. A second toggle for the same uid
     * is refused until the reply arrives.
     */
    private static final Set<Long> attentionOperateSet = new HashSet<>();
    /**
     * 请求关注uid
     */
    public static boolean requestAttention(final Context context, ShowDataReference dataReference, final OnRequestListener onRequestListener){
        // Returns false without sending when the reference or its ShowData is missing, when the
        // target is the current user, or when a request for that uid is already pending. Otherwise
        // it returns true, even if building the request throws.
        if(dataReference == null)
            return false;
        ShowData showData = dataReference.getShowData();
        if(showData == null)
            return false;
        final long uid = BaseData.getInstance(context).uid;
        final long attention_uid = showData.uid;
        if(attention_uid == uid)
            return false;
        synchronized (attentionOperateSet){
            boolean contain = attentionOperateSet.contains(attention_uid);
            if(contain)
                return false;
        }
        try {
            JSONObject send = new JSONObject();
            send.put("concern_uid", attention_uid);
            send.put("uid", uid);
            synchronized (attentionOperateSet){
                attentionOperateSet.add(attention_uid);
            }
            // is_attention 0 sends the follow request (11), otherwise the unfollow request (13).
            // The uid returns as the extend value.
            HostImpl.getHostInterface(context).startTcp(24, showData.is_attention == 0 ? 11 : 13, send.toString(), Long.valueOf(attention_uid), new onTcpListener() {
                @Override
                public void onResult(final Context context, TcpResult result) {
                    final long attention_uid = (Long) result.getExtend();
                    synchronized (attentionOperateSet){
                        // Removed before the success check so failed replies also unlock the uid.
                        attentionOperateSet.remove(attention_uid);
                    }
                    if (result.isSuccessed()) {
                        int res = 0;
                        try {
                            res = new JSONObject(result.getContent()).optInt("res");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The direction comes from the reply's subcommand rather than from
                        // showData, which may have changed while the request was pending.
                        final boolean attention = result.getSubcommond() == 11;
                        if(res == 1){
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if(ShowDBImpl.showArray != null){
                                        final List<ShowData> list = new ArrayList<>();
                                        // Every cached show by that uid is updated, not only the
                                        // one the request was made from.
                                        for (int i = 0 ; i < ShowDBImpl.showArray.size() ; i++){
                                            ShowData data = ShowDBImpl.showArray.valueAt(i);
                                            if(data.uid == attention_uid){
                                                data.is_attention = attention ? 1 : 0;
                                                list.add(data);
                                            }
                                        }
                                        if(list.size() > 0){
                                            ShowDBImpl.SHOW_DB_THREAD.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new ShowDataDBImpl(context).update(list, new String[]{"is_attention"});
                                                }
                                            });
                                        }
                                        if(attention){//关注要清空关注列表重新获取
                                            requestFuncShowList(context, ATTENTION_FUNC_ID, 0);
                                        }else{//取关则删除已经存在的当前uid，如果列表不足一页则自动获取
                                            if(ShowDBImpl.funcShowDatas != null) {
                                                List<ShowDataReference> func_list = ShowDBImpl.funcShowDatas.get(ATTENTION_FUNC_ID, null);
                                                deleteAttentionUid(func_list, attention_uid);
                                                // For example, 10 entries with 3 by the unfollowed
                                                // uid leave 7, which is fewer than 10, so the next
                                                // page is requested after the last remaining
                                                // non-zero id. A null list requests from 0, the
                                                // first page.
                                                if (func_list == null || func_list.size() < SHOW_PAGE_SIZE)
                                                    requestFuncShowList(context, ATTENTION_FUNC_ID, getLastShowId(func_list));
                                            }
                                        }
                                        ShowDBImpl.showAll();
                                    }
                                }
                            });
                            // Posted right away, without waiting for the main-thread updates
                            // queued above.
                            doResult(onRequestListener, true, attention ? context.getString(R.string.tips_attention_success) : context.getString(R.string.tips_cancel_attention_success));
                        }else {
                            doResult(onRequestListener, false, attention ? context.getString(R.string.tips_attention_fail) : context.getString(R.string.tips_cancel_attention_fail));
                        }
                    } else {
                        doResult(onRequestListener, false, result.getContent());
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Removes one matching reference and then restarts the scan by recursion. Continuing the
     * for-each after remove would throw ConcurrentModificationException. The recursion depth grows
     * with the number of matches.
     */
    private static void deleteAttentionUid(List<ShowDataReference> func_list, long attention_uid){
        if(func_list == null || func_list.size() == 0)
            return;
        boolean find = false;
        for (ShowDataReference reference : func_list){
            ShowData showData = reference.getShowData();
            if(showData != null && showData.uid == attention_uid){
                func_list.remove(reference);
                find = true;
                break;
            }
        }
        if(find)
            deleteAttentionUid(func_list, attention_uid);
    }

    /**
     * Posts the outcome to the main thread. A null listener means nothing is posted.
     */
    private static void doResult(final OnRequestListener onRequestListener, final boolean success, final String reason){
        if(onRequestListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onRequestListener.onResult(success, reason);
                }
            });
        }
    }

    /**
     * Returns 0 when no lists exist yet, which later requests read as "first page".
     */
    private static long getLastShowId(int func_id){
        if(ShowDBImpl.funcShowDatas != null){
            return getLastShowId(ShowDBImpl.funcShowDatas.get(func_id, null));
        }
        return 0L;
    }
    /**
     * Scans backwards past references whose show_id is 0. For example, [5, 9, 0] gives 9. An empty
     * list, a null list or all zeros gives 0.
     */
    public static long getLastShowId(List<ShowDataReference> list){
        if(list != null){
            int count = list.size();
            for(int i = count - 1 ; i >= 0 ; i--){
                long show_id = list.get(i).show_id;
                if(show_id != 0L){
                    return show_id;
                }
            }
        }
        return 0L;
    }

    /**
     * Queues a non-zero id for a later detail refresh. Duplicates are kept and requested twice.
     */
    static void updateAddShowId(long show_id){
        if(show_id != 0L){
            if(updateShowIds == null)
                updateShowIds = new ArrayList<>();
            updateShowIds.add(show_id);
        }
    }
    private static List<Long> updateShowIds = null;
    /**
     * Requests details for every queued id, then drops the queue so later additions start a new
     * list.
     */
    public static void updateShows(Context context){
        if(updateShowIds != null){
            for (Long show_id : updateShowIds){
                ShowDBImpl.requestShowDetail(context, show_id, null);
            }
            updateShowIds.clear();
            updateShowIds = null;
        }
    }

}
