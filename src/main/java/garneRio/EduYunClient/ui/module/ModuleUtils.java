/*
 * Keeps, per signed-in user, the home-screen module data for each identity and pushes every change
 * to registered listeners. Module lists, top ("big") modules and the module-order config flow from
 * the server (requestModules) or the local database (getDBModules), go into main-thread caches,
 * are split by the id strings in ModuleConfigBean and are sent out through the handler* methods.
 * Database and parsing work runs on one single-thread executor, while cache writes and listener
 * calls are moved onto the main thread. Static helpers group modules by type, fill module icons in
 * ImageViews, and post module-order changes.
 */
package garneRio.EduYunClient.ui.module;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnRequestBooleanListener;
import garneRio.EduYunClient.support.inf.OnRequestObjectListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;
import garneRio.EduYunClient.ui.module.bean.ModuleBeanDBImpl;
import garneRio.EduYunClient.ui.module.bean.ModuleBigBean;
import garneRio.EduYunClient.ui.module.bean.ModuleBigBeanDBImpl;
import garneRio.EduYunClient.ui.module.bean.ModuleConfigBean;
import garneRio.EduYunClient.ui.module.bean.ModuleConfigBeanDBImpl;
import garneRio.EduYunClient.ui.module.bean.ModuleRequestBean;
import garneRio.EduYunClient.util.MyCollectionUtils;

public class ModuleUtils implements Comparator<ModuleBean> {
    //模块管理单例
    public static ModuleUtils getInstance(Context context){
        // One instance is kept in the application cache; it is reused only while its uid matches
        // the current BaseData uid, otherwise a new one replaces it, so data cached for one user
        // is never served to another.
        EduYunClientApp app = EduYunClientApp.getInstance(context);
        Object object = app.getAppCache(ModuleUtils.class);
        BaseData baseData = BaseData.getInstance(context);
        final long uid = baseData.uid;
        if(object instanceof ModuleUtils){
            ModuleUtils moduleUtils = (ModuleUtils)object;
            if(moduleUtils.uid == uid){
                return moduleUtils;
            }
        }
        // A new instance starts with empty caches, so the first getLocaleModules call for each
        // identity goes to the database and server.
        ModuleUtils moduleUtils = new ModuleUtils(context,uid);
        app.setAppCache(moduleUtils);
        return moduleUtils;
    }
    /**
     * Application context, so the singleton does not hold on to an Activity.
     */
    private Context mContext;
    //记录模块号，消息数
    private final Map<IdentityBean,SparseIntArray> identityModuleMsg = new HashMap<>();
    /**
     * Module list per identity as last loaded, stored as a private copy; written only on the main
     * thread.
     */
    private final Map<IdentityBean,List<ModuleBean>> identityModules = new HashMap<>();
    /**
     * Top modules per identity, sorted by module_index before they are stored.
     */
    private final Map<IdentityBean,List<ModuleBigBean>> identityBigModules = new HashMap<>();
    /**
     * Module-order config per identity; getLocaleModules needs it, together with a non-empty
     * module list, to answer from memory.
     */
    private final Map<IdentityBean,ModuleConfigBean> identityModuleConfigs = new HashMap<>();
    /**
     * Scratch grouping array for CollectionsModuleListWithType on the main thread; that method
     * clears it again before returning.
     */
    private final SparseArray<List<ModuleBean>> tempListArray = new SparseArray<>();
    /**
     * Type header beans handed to onHomeModuleChangeEx from getLocaleModules; cleared right after
     * the call, so a listener must copy anything it wants to keep.
     */
    private final SparseArray<ModuleBean> tempTypeArray = new SparseArray<>();
    private long uid;
    private ModuleUtils(Context context,long uid){
        mContext = context.getApplicationContext();
        this.uid = uid;
    }

    /**
     * Returns null until updateModuleMsg has had a successful reply for this identity.
     */
    public SparseIntArray getIdentityModuleMsg(IdentityBean identityBean) {
        return identityModuleMsg.get(identityBean);
    }
    //模块数据变化监听
    private final ArrayList<onHomeModuleChangeListener> changeListeners = new ArrayList<>();
    /**
     * A listener already in the list is not added twice, so it is notified once per event.
     */
    public void addOnHomeModuleChangeListener(onHomeModuleChangeListener listener){
        if(!changeListeners.contains(listener))
            changeListeners.add(listener);
    }
    public void removeOnHomeModuleChangeListener(onHomeModuleChangeListener listener){
        changeListeners.remove(listener);
    }
    //设置当前身份模块配置缓存信息
    private void setModuleConfigCache(final IdentityBean identityBean, List<ModuleBigBean> bigBeanList, List<ModuleBean> moduleBeanList){
        // The lists are copied before they are cached, because callers such as hanlderModuleList
        // later remove items from the lists they passed in.
        final List<ModuleBean> homeList = new ArrayList<>(moduleBeanList);
        final List<ModuleBigBean> bigList = new ArrayList<>(bigBeanList);
        Looper mainLooper = Looper.getMainLooper();
        // Writes happen right away on the main thread and are posted there from any other thread,
        // so the maps are only ever changed on the main thread.
        if(Looper.myLooper() == mainLooper){
            identityModules.put(identityBean,homeList);
            identityBigModules.put(identityBean,bigList);
        }
        else{
            new Handler(mainLooper).post(new Runnable() {
                @Override
                public void run() {
                    identityModules.put(identityBean,homeList);
                    identityBigModules.put(identityBean,bigList);
                }
            });
        }

    }
    //设置当前身份模块配置缓存信息
    private void setModuleConfigCache(final IdentityBean identityBean,final ModuleConfigBean configBean){
        // Same thread rule as the list cache: the put runs on the main thread, posted if needed.
        Looper mainLooper = Looper.getMainLooper();
        if(Looper.myLooper() == mainLooper) {
            identityModuleConfigs.put(identityBean,configBean);
        }
        else{
            new Handler(mainLooper).post(new Runnable() {
                @Override
                public void run() {
                    identityModuleConfigs.put(identityBean,configBean);
                }
            });
        }
    }
    /**
     * Updates only the id string inside the cached config, on the main thread.
     */
    private void setModuleConfigCache(final IdentityBean identityBean,final String module_string) {
        Looper mainLooper = Looper.getMainLooper();
        if(Looper.myLooper() == mainLooper) {
            _setModuleConfigCache(identityBean,module_string);
        }
        else{
            new Handler(mainLooper).post(new Runnable() {
                @Override
                public void run() {
                    _setModuleConfigCache(identityBean,module_string);
                }
            });
        }
    }
    /**
     * Does nothing when no config is cached for this identity, so the new string is then kept only
     * in the database. Students store it in big_module_string, everyone else in module_string.
     */
    private void _setModuleConfigCache(final IdentityBean identityBean,final String module_string) {
        ModuleConfigBean moduleConfigBean = identityModuleConfigs.get(identityBean);
        if(moduleConfigBean != null) {
            if (identityBean.isStudent())
                moduleConfigBean.big_module_string = module_string;
            else
                moduleConfigBean.module_string = module_string;
        }
    }
    //使用指定的模块数据，刷新当前显示
    void resumeLocaleModuleConfig(IdentityBean identityBean,ModuleRequestBean requestBean){
        // Shows an order the caller already holds, e.g. one kept from an earlier setModuleConfig
        // result, using the same path as a fresh local edit.
        setLocaleModuleConfig(identityBean, requestBean.ids, requestBean.allList, requestBean.myList, requestBean.elseList);
    }
    /**
     * Applies an edited module order: listeners get it first, then the cached id string and
     * finally the database column are updated.
     */
    void setLocaleModuleConfig(final IdentityBean identityBean, final String ids, List<ModuleBean> allList, List<ModuleBean> myList, List<ModuleBean> elseList){
        // A student's chosen modules go in the third listener argument (the top list) and other
        // users' in the second, matching where splitModuleList puts them.
        if (identityBean.isStudent()) {
            handlerHomeModuleChange(identityBean, allList,null,myList,elseList);
        } else {
            handlerHomeModuleChange(identityBean, allList, myList, null, elseList);
        }
        setModuleConfigCache(identityBean, ids);
        // The database write is queued on the module executor, so it runs after any earlier load
        // or server task.
        MODULE_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // A new config bean is written with only the one column named, so the other stored
                // config fields are left untouched.
                ModuleConfigBeanDBImpl beanDB = new ModuleConfigBeanDBImpl(mContext,identityBean.uid);
                ModuleConfigBean configBean = new ModuleConfigBean(identityBean);
                if(identityBean.isStudent()) {
                    configBean.big_module_string = ids;
                    beanDB.update(configBean, new String[]{"big_module_string"});
                }
                else {
                    configBean.module_string = ids;
                    beanDB.update(configBean, new String[]{"module_string"});
                }
            }
        });
    }
    //使用本地的数据
    public void getLocaleModules(final IdentityBean bean,final onHomeModuleChangeListener listener,OnRequestBooleanListener requestBooleanListener){
        // Answers from memory when possible, otherwise falls back to database and server. Without
        // a listener there is nothing to deliver to, and calls off the main thread are dropped
        // because the caches and scratch arrays are only used there.
        if(listener == null)
            return;
        if(Looper.myLooper() != Looper.getMainLooper())//只在主线程处理
            return;
        final List<ModuleBean> moduleBeanList = identityModules.get(bean);
        final ModuleConfigBean configBean = identityModuleConfigs.get(bean);
        final List<ModuleBigBean> bigList = identityBigModules.get(bean);
        // An empty list or a missing config counts as not cached; getDBModules then reports
        // through the registered listeners, not through this listener argument.
        if(moduleBeanList == null || moduleBeanList.size() <= 0 || configBean == null){
            getDBModules(bean,requestBooleanListener);
        }
        else {
            // homeList is a copy because splitModuleList removes items from it, and the cached
            // list must stay whole.
            List<ModuleBean> homeList = new ArrayList<>(moduleBeanList);
            List<ModuleBean> serviceList = new ArrayList<>();
            List<ModuleBean> topList = null;
            if(bean.isStudent()){
                topList = new ArrayList<>();
            }
            // After this call serviceList holds the modules named in module_string in that order,
            // topList (students only) the ones in big_module_string, and homeList whatever is
            // left.
            splitModuleList(bean,configBean,homeList,serviceList,topList);
            // Argument order matches the shared notifiers: all modules, the module_string picks,
            // the student top list (null for others), then the rest.
            listener.onHomeTopModuleChange(bean, bigList);
            listener.onHomeModuleChange(bean, moduleBeanList, serviceList, topList, homeList);
            if(listener instanceof  onHomeModuleChangeListenerEx){
                List<ModuleBean> allList = new ArrayList<>(moduleBeanList);
                // The copy is regrouped by type; count is the size of the last type group, not the
                // total.
                int count = CollectionsModuleListWithType(allList,tempListArray,tempTypeArray,this);
                ((onHomeModuleChangeListenerEx) listener).onHomeModuleChangeEx(bean,allList,tempTypeArray,count);
                // Cleared after the callback so the next call starts empty; tempListArray needs no
                // clearing because the grouping method clears it.
                tempTypeArray.clear();
            }
            listener.onHomeModuleIndexUpdate(bean, configBean);
        }
    }
    public static final int HOME_MODULE_MAX_SHOW =9;
    /**
     * One worker thread, so database loads, server-result parsing and config writes run one at a
     * time in the order they were submitted.
     */
    private static final ExecutorService MODULE_DB_THREAD = Executors.newSingleThreadExecutor();
    //通过数据库缓存快速获取数据
    private void getDBModules(final IdentityBean bean,OnRequestBooleanListener requestBooleanListener){
        // The local load runs in the background and reports through the main-thread notifiers, and
        // the server request starts right after it is queued. The server result is parsed on this
        // same executor, so it is handled after the local load and is the last data to reach the
        // cache.
        MODULE_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ModuleBeanDBImpl dbImpl = new ModuleBeanDBImpl(mContext, bean.uid);
                    ModuleConfigBeanDBImpl configDB = new ModuleConfigBeanDBImpl(mContext, bean.uid);
                    List<ModuleBean> modules =  dbImpl.getModules(bean);
                    ModuleConfigBean modulh_targe = configDB.getModuleConfigBean(bean);
                    ModuleBigBeanDBImpl bigBeanDB = new ModuleBigBeanDBImpl(mContext,bean.uid);
                    List<ModuleBigBean> bigBeans = bigBeanDB.getModules(bean);
                    // Top modules are sorted by module_index using this class's compare.
                    if(bigBeans.size() > 1){
                        Collections.sort(bigBeans,ModuleUtils.this);
                    }
                    // A stored config is cached and announced first, so listeners know the order
                    // before the module lists arrive.
                    if(modulh_targe != null){
                        setModuleConfigCache(bean,modulh_targe);
                        handlerHomeModuleIndexUpdate(bean,modulh_targe);
                    }
                    else{
                        // With no stored config an empty one is used; it is not cached, so
                        // getLocaleModules keeps going back to the database until the server reply
                        // caches one.
                        modulh_targe = new ModuleConfigBean();
                    }
                    // An empty table means nothing has been stored yet: two default modules are
                    // created, shown and then saved together with their id string.
                    if(modules.size() == 0){//没有数据时，默认加载的模块数据
                        //只需给modules赋值即可
                        String ids = setDefaultModules(mContext, bean, modules);
                        //放入缓存
                        setModuleConfigCache(bean,bigBeans,modules);
                        // With defaults, every module is also the chosen one, so the same list
                        // goes in as the full list and as the home list (or the top list for
                        // students), and the remainder is null.
                        handlerHomeTopModuleChange(bean, bigBeans);
                        if (bean.isStudent()) {
                            modulh_targe.big_module_string = ids;
                            handlerHomeModuleChange(bean, modules, null, modules, null);
                        } else {
                            modulh_targe.module_string = ids;
                            handlerHomeModuleChange(bean, modules , modules, null,null);
                        }
                        //插入数据库
                        configDB.replace(modulh_targe);
                        // Defaults are saved so the next load finds a non-empty table and uses the
                        // normal branch.
                        dbImpl.insert(modules);
                    }
                    else{
                        // Stored data is cached before it is split, because splitting removes
                        // items from modules.
                        setModuleConfigCache(bean,bigBeans,modules);
                        hanlderModuleList(bean,modulh_targe, bigBeans, modules);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Runs on the calling thread right after the load is queued, without waiting for it.
        requestModules(bean,requestBooleanListener);
    }
    private void hanlderModuleList(IdentityBean bean,ModuleConfigBean configBean, List<ModuleBigBean> bigBeans, List<ModuleBean> modules){
        // Splits a full module list by the config and notifies listeners; modules is changed in
        // place and ends up holding only the modules not named in the config.
        List<ModuleBean> homeList = new ArrayList<>();
        List<ModuleBean> topList = null;
        if(bean.isStudent()){
            topList = new ArrayList();
        }
        // Snapshot taken before the split, so listeners still get every module as the first
        // argument.
        List<ModuleBean> allList = new ArrayList<ModuleBean>(modules);
        // Here homeList collects the module_string picks and modules keeps the rest, which is the
        // same order of roles getLocaleModules uses.
        splitModuleList(bean,configBean,modules,homeList,topList);
        handlerHomeTopModuleChange(bean, bigBeans);
        handlerHomeModuleChange(bean, allList, homeList, topList, modules);
    }
    //把模块划分开
    private void splitModuleList(IdentityBean bean,ModuleConfigBean configBean,List<ModuleBean> moduleBeans,List<ModuleBean> homeList,List<ModuleBean> topList){
        // The module_string picks come out in the order of the id string, not sorted, since sort
        // is false.
        getContainModules(moduleBeans,homeList,configBean.module_string,false);
        // Only students get a top list; for others topList is null and big_module_string is not
        // read.
        if(topList != null && bean.isStudent()){
            getContainModules(moduleBeans,topList,configBean.big_module_string,false);
            if(topList.size() > 0){
                moduleBeans.removeAll(topList);
            }
        }
        // Removal runs after both lists are built, so a module named in both strings ends up in
        // both lists and is removed once.
        if(homeList.size() > 0){
            moduleBeans.removeAll(homeList);
        }
    }
    /**
     * Groups modules into targets by module_type_id, keeping input order within each group; a null
     * input adds nothing.
     */
    private static void AddModulesList(List<ModuleBean> moduleBeans,SparseArray<List<ModuleBean>> targets){
        if(moduleBeans != null){
            List<ModuleBean> outerList = null;
            for(ModuleBean moduleBean:moduleBeans){
                outerList = targets.get(moduleBean.module_type_id,null);
                if(outerList == null){
                    outerList = new ArrayList<>();
                    targets.put(moduleBean.module_type_id,outerList);
                }
                outerList.add(moduleBean);
            }
        }
    }

    /**
     * Turns a flat list into a type-ordered list with a header bean before each type group except
     * the first, and records each header in targetArray. SparseArray keys are kept ascending, so
     * groups come out by type id. Example: A(type 1, index 3), B(type 2, index 1), C(type 1, index
     * 1) becomes [C, A, header2, B], header1 gets module_index 0, header2 gets 2, and the result
     * is 1, the size of the type 2 group. An empty input returns 0.
     */
    static int CollectionsModuleListWithType(List<ModuleBean> allList,SparseArray<List<ModuleBean>> tempArray,SparseArray<ModuleBean> targetArray,Comparator<ModuleBean> comparator){
        AddModulesList(allList,tempArray);
        allList.clear();
        // Every group holds at least one bean, so get(0) below is always safe.
        int count = tempArray.size();
        int innerCount = 0;
        List<ModuleBean> innerList = null;//内部模块数组
        for(int i = 0;i < count;i++){
            innerList = tempArray.valueAt(i);
            innerCount = innerList.size();
            // Groups are sorted by the comparator (here module_index); a null comparator keeps
            // input order.
            if(comparator != null && innerCount > 1){
                Collections.sort(innerList,comparator);
            }
            ModuleBean moduleBean = innerList.get(0);
            // The header takes its type id and name from the first bean after sorting.
            ModuleBean typeBean = new ModuleBean(moduleBean.module_type_id,moduleBean.module_type_name);
            // module_index of a header is its position in allList, or where the first group
            // starts, which is 0.
            typeBean.module_index = allList.size();//记录下位置
            // The first type gets no header bean, but it is still recorded in targetArray.
            if(i > 0)
                allList.add(typeBean);//不包括0
            allList.addAll(innerList);
            targetArray.put(moduleBean.module_type_id,typeBean);
        }
        // The scratch array is cleared so a shared instance can be passed again; targetArray is
        // not cleared here.
        tempArray.clear();
        return innerCount;
    }


    //从服务器加载模块
    public void requestModules(final IdentityBean bean, final OnRequestBooleanListener listener){
        // Message counts are refreshed alongside every module request, without notifying listeners
        // about them.
        updateModuleMsg(bean,false);//查询消息数量
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", bean.uid);
            jsonObject.put("school_id", bean.school_id);
            jsonObject.put("class_id", bean.class_id);
            jsonObject.put("uid_child", bean.uid_child);
            jsonObject.put("user_type", bean.user_type);
            // The operation code passed to startTcp is 100, or 102 when user_type is 2.
            int op = 100;
            if(bean.user_type == 2)
                op = 102;
            // Read when the request starts, so an extended listener that registers while the
            // request is running misses onHomeModuleChangeEx for this reply.
            final boolean hasEx = hasExListener();
            HostImpl.getHostInterface(mContext).startTcp(7, op, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        final String content = result.getContent();
                        // Parsing and database writes run on the module executor, so the network
                        // callback thread is not blocked and this work stays in order with local
                        // loads.
                        MODULE_DB_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(content);
                                    // A missing "modules" or "big_modules" array becomes an empty
                                    // list, which then replaces what was stored for this identity.
                                    JSONArray jsonArray = jsonObject.optJSONArray("modules");
                                    List<ModuleBean> modules = new ArrayList<>();
                                    if (jsonArray != null) {
                                        ModuleBean moduleBean;
                                        int size = jsonArray.length();
                                        JSONObject item;
                                        for (int i = 0; i < size; i++) {
                                            item = jsonArray.getJSONObject(i);
                                            moduleBean = new ModuleBean(bean, item);
                                            modules.add(moduleBean);
                                        }
                                    }
                                    JSONArray bigJson = jsonObject.optJSONArray("big_modules");
                                    List<ModuleBigBean> bigBeans = new ArrayList<>();
                                    if(bigJson != null){
                                        ModuleBigBean moduleBean;
                                        int size = bigJson.length();
                                        JSONObject item;
                                        for (int i = 0; i < size; i++) {
                                            item = bigJson.getJSONObject(i);
                                            moduleBean = new ModuleBigBean(bean, item);
                                            bigBeans.add(moduleBean);
                                        }
                                        if(size > 1){
                                            Collections.sort(bigBeans,ModuleUtils.this);
                                        }
                                    }
                                    // Caches are filled before the database writes and before
                                    // hanlderModuleList changes modules; the list cache stores
                                    // copies, so later removals do not reach it.
                                    ModuleConfigBean configBean = new ModuleConfigBean(bean,jsonObject);
                                    //放进缓存
                                    setModuleConfigCache(bean,bigBeans,modules);
                                    setModuleConfigCache(bean,configBean);
                                    //放到数据库
                                    ModuleBeanDBImpl dbImpl = new ModuleBeanDBImpl(mContext, bean.uid);
                                    // The stored modules and top modules for this identity are
                                    // replaced by the server lists.
                                    dbImpl.updateModules(bean, modules);
                                    ModuleBigBeanDBImpl bigBeanDB = new ModuleBigBeanDBImpl(mContext,bean.uid);
                                    bigBeanDB.updateModules(bean, bigBeans);
                                    ModuleConfigBeanDBImpl configDB = new ModuleConfigBeanDBImpl(mContext,bean.uid);
                                    configDB.replace(configBean);
                                    handlerHomeModuleIndexUpdate(bean,configBean);
                                    //如果有扩展监听，才处理
                                    if(hasEx) {
                                        // New arrays are used here because this runs off the main
                                        // thread, where the shared scratch arrays are not touched.
                                        List<ModuleBean> allList = new ArrayList<>(modules);
                                        SparseArray<List<ModuleBean>> tempArray = new SparseArray<>();
                                        SparseArray<ModuleBean> targetArray = new SparseArray<>();
                                        int lastSize = CollectionsModuleListWithType(allList, tempArray, targetArray, ModuleUtils.this);
                                        handlerHomeModuleChangeEx(bean,allList, targetArray,lastSize);
                                    }
                                    // Runs last because it removes the configured modules from
                                    // modules.
                                    hanlderModuleList(bean, configBean, bigBeans ,modules);
                                    // Success is reported only after every step above has run
                                    // without an exception.
                                    onNetResult(listener, true, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any parse or database error ends the reply with a failure
                                    // and a string resource message; caches may already hold part
                                    // of the new data.
                                    onNetResult(listener, false, mContext.getString(R.string.json_execute_exception_i));
                                }
                            }
                        });
                    } else {
                        // On a failed request the content of the result is passed on as the
                        // failure message.
                        onNetResult(listener, false, result.getContent());
                    }
                }
            });
        }
        catch (JSONException e){
            // If the request body cannot be built, nothing is sent and the listener is never
            // called.
            e.printStackTrace();
        }

    }
    /**
     * 服务器返回信息
     */
    private static void onNetResult(final OnRequestBooleanListener listener, final boolean succeed, final String result){
        // The result is always posted to the main thread, even when this is called from it; a null
        // listener is ignored.
        if(listener == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestBooleanResult(succeed, result);
            }
        });
    }
    //模块数据变化通知
    private void handlerHomeModuleChange(final IdentityBean identityBean, final List<ModuleBean> allList, final List<ModuleBean> homeList , final List<ModuleBean> bannerList, final List<ModuleBean> serviceList){
        // Runs now on the main thread or is posted there from the executor, so listeners are
        // always called on the main thread.
        Looper mainLooper = Looper.getMainLooper();
        if(Looper.myLooper() == mainLooper) {
            _handlerHomeModuleChange(identityBean,allList,homeList,bannerList,serviceList);
        }
        else{
            new Handler(mainLooper).post(new Runnable() {
                @Override
                public void run() {
                    _handlerHomeModuleChange(identityBean,allList,homeList,bannerList,serviceList);
                }
            });
        }
    }
    /**
     * Iterates a copy so a listener may add or remove listeners from inside its callback without
     * breaking the loop.
     */
    private void _handlerHomeModuleChange(IdentityBean identityBean, List<ModuleBean> allList, List<ModuleBean> homeList , List<ModuleBean> bannerList, List<ModuleBean> serviceList){
        if(changeListeners.size() > 0){
            //防止多线程，扩展删除和添加
            ArrayList<onHomeModuleChangeListener> changeList = (ArrayList<onHomeModuleChangeListener>)changeListeners.clone();
            // Listeners get the same list objects, shared with each other and not copied.
            for(onHomeModuleChangeListener listener:changeList){
                listener.onHomeModuleChange(identityBean,allList,homeList,bannerList,serviceList);
            }
        }
    }
    //顶部模块数据变化通知
    private void handlerHomeTopModuleChange(final IdentityBean bean,final List<ModuleBigBean> bigBeans){
        // Same main-thread rule as the module-change notifier, for the top modules.
        Looper mainLooper = Looper.getMainLooper();
        if(Looper.myLooper() == mainLooper) {
            _handlerHomeTopModuleChange(bean,bigBeans);
        }
        else{
            new Handler(mainLooper).post(new Runnable() {
                @Override
                public void run() {
                    _handlerHomeTopModuleChange(bean,bigBeans);
                }
            });
        }
    }
    private void _handlerHomeTopModuleChange(final IdentityBean bean,final List<ModuleBigBean> bigBeans){
        if(changeListeners.size() > 0){
            //防止多线程，扩展删除和添加
            ArrayList<onHomeModuleChangeListener> changeList = (ArrayList<onHomeModuleChangeListener>)changeListeners.clone();
            for(onHomeModuleChangeListener listener:changeList){
                listener.onHomeTopModuleChange(bean,bigBeans);
            }
        }
    }

    //判断有无扩展模块数据监听
    private boolean hasExListener(){
        // Checked on a copy of the listener list; true as soon as one listener is the extended
        // type.
        if(changeListeners.size() > 0){
            //防止多线程，扩展删除和添加
            ArrayList<onHomeModuleChangeListener> changeList = (ArrayList<onHomeModuleChangeListener>)changeListeners.clone();
            for(onHomeModuleChangeListener listener:changeList){
                if(listener instanceof onHomeModuleChangeListenerEx)
                    return true;
            }
        }
        return false;
    }
    //并且按照分类的数据变化
    private void handlerHomeModuleChangeEx(final IdentityBean identityBean, final List<ModuleBean> allList, final SparseArray<ModuleBean> allType, final int max){
        // Always posted, never run in place, and only extended listeners receive it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(changeListeners.size() > 0){
                    //防止多线程，扩展删除和添加
                    ArrayList<onHomeModuleChangeListener>  changeList = (ArrayList<onHomeModuleChangeListener>)changeListeners.clone();
                    for(onHomeModuleChangeListener listener:changeList) {
                        if (listener instanceof onHomeModuleChangeListenerEx) {
                            ((onHomeModuleChangeListenerEx) listener).onHomeModuleChangeEx(identityBean,allList, allType, max);
                        }
                    }
                }
            }
        });
    }

    /**
     * Tells listeners about a new order config; runs on the main thread like the other notifiers.
     */
    private void handlerHomeModuleIndexUpdate(final IdentityBean identityBean, final ModuleConfigBean configBean){
        Looper mainLooper = Looper.getMainLooper();
        if(Looper.myLooper() == mainLooper) {
            _handlerHomeModuleIndexUpdate(identityBean,configBean);
        }
        else{
            new Handler(mainLooper).post(new Runnable() {
                @Override
                public void run() {
                    _handlerHomeModuleIndexUpdate(identityBean,configBean);
                }
            });
        }
    }
    private void _handlerHomeModuleIndexUpdate(IdentityBean identityBean,ModuleConfigBean configBean){
        if(changeListeners.size() > 0){
            //防止多线程，监听的删除和添加
            ArrayList<onHomeModuleChangeListener> changeList = (ArrayList<onHomeModuleChangeListener>)changeListeners.clone();
            for(onHomeModuleChangeListener listener:changeList){
                listener.onHomeModuleIndexUpdate(identityBean,configBean);
            }
        }
    }
    /**
     * No thread switch: its only caller already runs on the main thread.
     */
    private void handlerHomeModuleMsgChange(final IdentityBean identityBean){
        if(changeListeners.size() > 0){
            //防止多线程，监听的删除和添加
            ArrayList<onHomeModuleChangeListener> changeList = (ArrayList<onHomeModuleChangeListener>)changeListeners.clone();
            for(onHomeModuleChangeListener listener:changeList){
                listener.onHomeModuleMsgChange(identityBean);
            }
        }
    }

    //首页模块监听
    public interface onHomeModuleChangeListener {
        //模块变化通知
        void onHomeModuleChange(IdentityBean identityBean, List<ModuleBean> moduleList, List<ModuleBean> serviceBanners , List<ModuleBean> serviceList, List<ModuleBean> serviceOtherList);
        //模块顺序变化，不影响内部数据
        void onHomeModuleIndexUpdate(IdentityBean identityBean,ModuleConfigBean configBean);
        //模块提示信息变化
        void onHomeModuleMsgChange(IdentityBean identityBean);
        //顶部模块变更监听
        void onHomeTopModuleChange(IdentityBean identityBean,List<ModuleBigBean> bigBeans);
    }
    /**
     * Adds a type-grouped view: the list with header beans, the header bean per type id, and the
     * size of the last type group.
     */
    public interface onHomeModuleChangeListenerEx extends onHomeModuleChangeListener {//扩展模块监听
        //模块变化通知，更加详细的模块信息
        void onHomeModuleChangeEx(IdentityBean identityBean, List<ModuleBean> moduleList,SparseArray<ModuleBean> allType,int MaxSize);
    }
    /**
     * Sends a new module id string to the server. On success with a non-zero "res" the listener
     * gets back the same request bean (carried as the TcpClient extend object) with "reason"; a
     * zero "res", a failed request or a parse error give null plus a message. Nothing is sent when
     * listener is null.
     */
    static void setModuleConfig(final Activity activity,final IdentityBean bean, final ModuleRequestBean requestBean, final OnRequestObjectListener<ModuleRequestBean> listener){
        if(listener == null)
            return;
        try {
            JSONObject object = new JSONObject();
            object.put("uid", bean.uid);
            object.put("school_id", bean.school_id);
            object.put("class_id", bean.class_id);
            object.put("uid_child", bean.uid_child);
            object.put("user_type", bean.user_type);
            object.put("module_string",requestBean.ids);

            new TcpClient(activity, 7, 101, object.toString(), requestBean, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if(result.isSuccessed()){
                        try {
                            JSONObject jsonObject =new JSONObject(result.getContent());
                            int res = jsonObject.optInt("res");
                            String reason = jsonObject.optString("reason");
                            // A non-zero res counts as accepted here, and the bean comes back so
                            // the caller can apply it, e.g. via resumeLocaleModuleConfig.
                            if(res != 0){
                                ModuleRequestBean requestBean = (ModuleRequestBean)result.getExtend();
                                listener.onRequestObject(requestBean,reason);
                            }
                            else{
                                listener.onRequestObject(null, reason);
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                            listener.onRequestObject(null, context.getString(R.string.json_execute_exception_i));
                        }
                    }
                    else{
                        listener.onRequestObject(null, result.getContent());
                    }
                }
            }).start();
        }
        catch (JSONException e){
            e.printStackTrace();
        }

    }

    //刷新模块右上角的消息数量
    public void updateModuleMsg(final IdentityBean identityBean){
        // Public refresh that notifies listeners after the counts are stored.
        updateModuleMsg(identityBean, true);
    }
    //刷新消息数量，是否通知界面处理提示信息数量
    private void updateModuleMsg(final IdentityBean identityBean, final boolean notify){
        // Asks the server for badge counts and stores them by identity on the main thread; a
        // failed request or a bad reply leaves the old counts in place.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", identityBean.uid);
            jsonObject.put("school_id", identityBean.school_id);
            jsonObject.put("class_id", identityBean.class_id);
            jsonObject.put("user_type", identityBean.user_type);
            new TcpClient(mContext, 21, 3, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            final RedDot redDot = new RedDot(json);
                            // Storing is posted to the main thread, the same thread the module
                            // maps are written on.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Each identity gets its own count array the first time counts
                                    // arrive, and later calls overwrite its entries.
                                    SparseIntArray sparseIntArray = identityModuleMsg.get(identityBean);
                                    if(sparseIntArray == null){
                                        sparseIntArray = new SparseIntArray();
                                        identityModuleMsg.put(identityBean,sparseIntArray);
                                    }
                                    // Each count is kept under a fixed integer key; callers read
                                    // them through getIdentityModuleMsg with the same keys.
                                    sparseIntArray.put(11, redDot.home_work);
                                    sparseIntArray.put(14, redDot.schedule);
                                    sparseIntArray.put(2, redDot.school_notice);
                                    sparseIntArray.put(3, redDot.school_attendance);
                                    sparseIntArray.put(13, redDot.daily_attendance);
                                    sparseIntArray.put(10, redDot.manual_attendance);
                                    sparseIntArray.put(6, redDot.grow_up);
                                    sparseIntArray.put(4, redDot.course_test);
                                    sparseIntArray.put(17, redDot.album);
                                    sparseIntArray.put(1, redDot.school_home_talk);
                                    sparseIntArray.put(18, redDot.examscore);
                                    sparseIntArray.put(19, redDot.activity);
                                    // Listeners are told only on the public refresh path, not on
                                    // the one started inside requestModules.
                                    if(notify){//是否要通知界面模块变化
                                        handlerHomeModuleMsgChange(identityBean);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //响应服务器消息数量
    private static class RedDot{
        private int home_work = 0;
        private int schedule = 0;
        private int school_notice = 0;
        private int school_attendance =0;
        private int daily_attendance =0;
        private int manual_attendance =0;
        private int grow_up =0;
        private int course_test =0;
        private int school_home_talk =0;
        private int album= 0;
        private int activity =0;
        private int examscore =0;
        private int test =0;
        /**
         * optInt gives 0 for a missing or non-numeric field, so absent counts read as zero.
         */
        private RedDot(JSONObject object) {
            home_work = object.optInt("home_work");
            schedule = object.optInt("schedule");
            school_notice = object.optInt("school_notice");
            school_attendance = object.optInt("school_attendance");
            daily_attendance = object.optInt("daily_attendance");
            manual_attendance = object.optInt("manual_attendance");
            grow_up = object.optInt("grow_up");
            course_test = object.optInt("course_test");
            school_home_talk = object.optInt("school_home_talk");
            album = object.optInt("album");
            activity = object.optInt("activity");
            examscore = object.optInt("examscore");
            test = object.optInt("test");
        }
    }
    /**
     * 设置指定字符串包含的项目
     */
    private void getContainModules(List<ModuleBean> source,List<ModuleBean> target,final String split_string,boolean sort){
        // Adds to target the beans in source whose module_id appears in split_string, in the order
        // of the string. An empty source or string leaves target unchanged.
        if(source == null || source.size() <= 0)
            return;
        if(TextUtils.isEmpty(split_string)){
            return;
        }
        // Lookup by module_id; when two beans share an id the later one wins.
        SparseArray<ModuleBean> moduleSparseArray = new SparseArray<ModuleBean>();
        for(ModuleBean moduleBean:source){
            moduleSparseArray.put(moduleBean.module_id,moduleBean);
        }
        ArrayList<Integer> modules = new ArrayList<>();
        // The string is turned into integer ids; ids with no matching bean are skipped. Example:
        // ids "5,2,9" with beans for 2 and 5 add bean 5 then bean 2.
        MyCollectionUtils.parseParamToIntCollection(split_string, modules);
        for(int i = 0,size = modules.size();i < size;i++){
            //设置的模块，是否存在可见模块中
            if(moduleSparseArray.get(modules.get(i)) != null){
                target.add(moduleSparseArray.get(modules.get(i)));
            }
        }
        // Optional reorder by module_index; every caller here passes false and keeps the string
        // order.
        if(sort && target.size() > 1){
            Collections.sort(target,this);
        }
    }
    /**
     * Orders beans by module_index ascending, e.g. index 1 comes before index 3; grouping and
     * top-module sorting use it.
     */
    @Override
    public int compare(ModuleBean moduleBean, ModuleBean t1) {
        return moduleBean.module_index - t1.module_index;
    }

    //设置默认模块数据
    private static String setDefaultModules(Context context,IdentityBean bean, Collection<ModuleBean> targetCollection){
        // Fills the collection with two default modules and returns their module_id values joined
        // by commas, e.g. "1,2" for ids 1 and 2.
        StringBuilder builder = new StringBuilder();
        // The caller's list is emptied first, so the defaults replace anything in it.
        targetCollection.clear();//清空数据
        int user_type = bean.user_type;
        targetCollection.add(new ModuleBean(bean,1,context.getString(R.string.app_module_home_school_communication)));
        targetCollection.add(new ModuleBean(bean,2,context.getString(R.string.app_module_notice_center)));
        // The trailing comma left by the loop is removed, so "1,2," becomes "1,2".
        if(targetCollection.size() > 0){//给模块数据赋值
            for(ModuleBean moduleBean:targetCollection){
                builder.append(moduleBean.module_id);
                builder.append(',');
            }
            //去除最后的逗号
            builder.deleteCharAt(builder.length()-1);
        }
        return builder.toString();
    }
    /**
     * Picks how to show a module icon: no URLs gives the default drawable, exactly one URL gives
     * that single image, and both URLs give a pressed/normal state drawable.
     */
    public static void setModuleImage(ImageView imageView, ModuleBean bean,Drawable drawable){
        if (TextUtils.isEmpty(bean.module_icon_url)) {//默认图片
            if(TextUtils.isEmpty(bean.module_icon_down_url)){
                setModuleImageNull(imageView, drawable);
            }
            else {
                setModuleImageUrl(imageView,bean,drawable,bean.module_icon_down_url);
            }
        } else if(TextUtils.isEmpty(bean.module_icon_down_url)) {
            setModuleImageUrl(imageView,bean,drawable,bean.module_icon_url);
        }
        else{
            setModuleImageState(imageView,bean,drawable);
        }
    }
    //默认图片
    private static void setModuleImageNull(ImageView imageView,Drawable defaultImage){
        // The tag is cleared so a later URL-based call for any bean loads again.
        imageView.setTag(null);
        imageView.setImageDrawable(defaultImage);
    }
    //仅一张图，非StateBitmap
    private static void setModuleImageUrl(ImageView imageView, ModuleBean bean,Drawable defaultImage,String url){
        // The tag holds the bean last shown, so the same bean is not loaded twice in a row into a
        // view, e.g. when a list row is rebound.
        if(bean.equals(imageView.getTag()))
            return;
        Context context = imageView.getContext();
        FileCacheForImage moduleIconCache = FileCacheForImage.getInstance(context);
        Bitmap bitmap = moduleIconCache.getBitmap(url);
        // Tag is set before any download starts, so a later bean for the same view replaces it.
        imageView.setTag(bean);
        // On a cache miss the default shows until the download listener acts; on a hit the bitmap
        // is shown at once.
        if (bitmap == null) {
            imageView.setImageDrawable(defaultImage);
            FileCacheForImage.DownloadImage(url, imageView,new ModuleImageListener(bean, defaultImage));
        } else {
            imageView.setImageDrawable(new BitmapDrawable(context.getResources(),bitmap));
        }
    }
    //正常使用
    private static void setModuleImageState(ImageView imageView, ModuleBean bean,Drawable defaultImage){
        // Needs both bitmaps; the normal icon is fetched first, then the pressed one.
        if(bean.equals(imageView.getTag()))
            return;
        Context context = imageView.getContext();
        FileCacheForImage moduleIconCache = FileCacheForImage.getInstance(context);
        Bitmap icon = moduleIconCache.getBitmap(bean.module_icon_url);
        Bitmap downIcon = moduleIconCache.getBitmap(bean.module_icon_down_url);
        imageView.setTag(bean);
        // While the normal icon is missing the default shows and only that icon is downloaded.
        if (icon == null) {
            imageView.setImageDrawable(defaultImage);
            FileCacheForImage.DownloadImage(bean.module_icon_url, imageView,new ModuleImageStateListener(bean, defaultImage));
        }
        else if(downIcon == null){
            imageView.setImageDrawable(defaultImage);
            // The cached normal icon goes to the listener, so only the pressed icon still has to
            // be downloaded.
            FileCacheForImage.DownloadImage(bean.module_icon_down_url, imageView,new ModuleImageStateListener(bean, defaultImage,icon));
        }
        else {
            imageView.setImageDrawable(newStateListDrawable(context,icon,downIcon));
        }
    }
    /**
     * Builds a drawable that shows downIcon when pressed and icon otherwise.
     */
    static Drawable newStateListDrawable(Context context, Bitmap icon, Bitmap downIcon) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        Resources res = context.getResources();
        Drawable[] drawables = new Drawable[]{
                new BitmapDrawable(res,downIcon),
                new BitmapDrawable(res,icon)
        };
        // The pressed state must come first: a StateListDrawable uses the first matching entry,
        // and the empty state set below matches every state.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawables[0]);// 按下状态
        stateListDrawable.addState(new int[]{},drawables[1]);// 默认状态
        return stateListDrawable;
    }

    /**
     * Returns the index of the first bean that compareModule puts after targetBean, or -1 if none
     * does (or the list is empty), meaning append. Example: same type, indexes [2, 5, 8], target
     * index 6: 2 and 5 are not greater, 8 is, so the result is 2.
     */
    static int getInsertModuleIndex(List<ModuleBean> moduleBeans,ModuleBean targetBean){
        int moduleSize = moduleBeans.size();
        if(moduleSize > 0){
            ModuleBean nextBean = moduleBeans.get(0);
            if(moduleSize == 1){
                if(compareModule(nextBean,targetBean) > 0)
                    return 0;
            }
            else {
                // Each loop step checks the previous bean and then bean i, so the first greater
                // bean is found in order.
                for (int i = 1; i < moduleSize; i++) {
                    if (compareModule(nextBean, targetBean) > 0)
                        return i - 1;
                    nextBean = moduleBeans.get(i);
                    if (compareModule(nextBean, targetBean) > 0)
                        return i;
                }
            }
        }
        return -1;
    }

    /**
     * Orders by module_type_id, and within the same type by module_index; a negative result means
     * f1 comes first.
     */
    private static int compareModule(ModuleBean f1, ModuleBean f2) {
        int order1;
        int order2;
        if(f1.module_type_id == f2.module_type_id){
            order1 = f1.module_index;
            order2 = f2.module_index;
        }
        else {
            order1 = f1.module_type_id;
            order2 = f2.module_type_id;
        }
        return order1 - order2;
    }

    /**
     * Removes every bean whose module_id is ModuleBean.MODULE_ID_TYPE from the list in place; a
     * null list is ignored.
     */
    static void removeModuleTypeItem(List<ModuleBean> moduleBeans){
        if(moduleBeans == null)
            return;
        // Removal goes through the iterator, so changing the list during traversal is allowed.
        Iterator<ModuleBean> it = moduleBeans.iterator();
        while (it.hasNext()){
            if(it.next().module_id == ModuleBean.MODULE_ID_TYPE)
                it.remove();
        }
    }
}
