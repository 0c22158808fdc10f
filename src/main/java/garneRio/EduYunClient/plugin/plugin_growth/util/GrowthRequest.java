/*
 * Sends growth-feed requests through the host's TCP channel and delivers the parsed results on the
 * main thread. requestSomeoneGrowthList loads one user's posts into the list held weakly in
 * GrowthPublishedBySomebodyActivity.uid_GrowthDatas, tells the registered
 * onSomeoneGrowthListeners, then reports through OnRequestListener. requestGrowth makes sure the
 * filter cache is loaded before doRequestGrowth builds the request from the saved list filter (key
 * 1 of GrowthDBImpl.filterArray) using FilterDataUtil. doRequestGrowth parses on GrowthCatchUtil's
 * cache thread, caches the first page, and returns the posts together with the local send list.
 */
package garneRio.EduYunClient.plugin.plugin_growth.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_growth.data.GrowthRangeEnum;
import garneRio.EduYunClient.plugin.plugin_growth.db.FilterData;
import garneRio.EduYunClient.plugin.plugin_growth.db.GrowthDBImpl;
import garneRio.EduYunClient.plugin.plugin_growth.someone.GrowthPublishedBySomebodyActivity;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.GrowthData_p;
import garneRio.EduYunClient.support.bean.growth.util.GrowthCatchUtil;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.topic.TopicBeanImpl;

/**
 * 成长动态的网络请求
 *
 */
public class GrowthRequest {
    /**
     * Shared by all callers. It is created on the first add and set back to null when the last
     * listener is removed, so every reader must check for null.
     */
    private static List<onSomeoneGrowthListener> onSomeoneGrowthListeners;
    public static void addOnSomeoneGrowthListener(onSomeoneGrowthListener onSomeoneGrowthListener) {
        // Null listeners are ignored. A listener already in the list (by equals) is not added a
        // second time.
        if (onSomeoneGrowthListener == null) return;
        if (onSomeoneGrowthListeners == null) {
            onSomeoneGrowthListeners = new ArrayList<>();
            onSomeoneGrowthListeners.add(onSomeoneGrowthListener);
        } else if (!onSomeoneGrowthListeners.contains(onSomeoneGrowthListener)) {
            onSomeoneGrowthListeners.add(onSomeoneGrowthListener);
        }
    }

    public static void removeOnSomeoneGrowthListener(onSomeoneGrowthListener onSomeoneGrowthListener) {
        if (onSomeoneGrowthListeners != null) {
            if (onSomeoneGrowthListener != null) {
                onSomeoneGrowthListeners.remove(onSomeoneGrowthListener);
            }
            // The empty check runs even when the argument is null, so an empty list is still
            // cleared.
            if (onSomeoneGrowthListeners.size() == 0) {
                onSomeoneGrowthListeners = null;
            }
        }
    }

    public interface onSomeoneGrowthListener {
        /**
         * 他人主页动态获取
         * @param muid_HerGrowth 他人的uid
         * @param growthCount 得到的动态条数
         * @param lastid 上一个动态id
         */
        void onSomeoneGrowth(long muid_HerGrowth,int growthCount,int lastid);
    }

    /***
     * 请求他人动态
     * @param muid_HerGrowth 根据他人uid请求
     * @param lastid_HerGrowth 上次获取的id
     */
    public static void requestSomeoneGrowthList(final Context context, final long muid_HerGrowth, final int lastid_HerGrowth, final OnRequestListener listener) {
        try {
            // The caller's own uid is kept to decide later whether this feed is the caller's own.
            final long muid = BaseData.getInstance(context).uid;
            JSONObject tcpObject = new JSONObject();
            tcpObject.put("uid", muid);
            tcpObject.put("uid2", muid_HerGrowth);
            tcpObject.put("last_grow_up_id", lastid_HerGrowth);
            tcpObject.put("page_size", 10);
            HostImpl.getHostInterface(context).startTcp(18, 30, tcpObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        final ArrayList<GrowthData> templist = new ArrayList<>();
                        final List<TopicBeanImpl> topics = new ArrayList<>();
                        // Parsing runs directly in this callback, unlike doRequestGrowth, which
                        // moves it to the cache thread.
                        try {
                            JSONObject sonMsg = new JSONObject(tcpResult.getContent());
                            JSONArray jsonArray = sonMsg.optJSONArray("list");
                            if(jsonArray != null){
                                for(int i=0,size = jsonArray.length();i<size;i++){
                                    templist.add(new GrowthData(jsonArray.optJSONObject(i)));
                                }
                            }
                            jsonArray = sonMsg.optJSONArray("topics");
                            if (jsonArray != null) {
                                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                                    topics.add(new TopicBeanImpl(jsonArray.optJSONObject(i)));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Topics are replaced only for the first page of the caller's own
                                // feed.
                                if(lastid_HerGrowth == 0 && muid == muid_HerGrowth){
                                    HostImpl.getHostInterface(context).resetTopicBeans(topics);
                                }
                                // If the map, the weak reference or its list is gone, the page is
                                // dropped and the listeners are not told, but success is still
                                // reported below.
                                if(GrowthPublishedBySomebodyActivity.uid_GrowthDatas != null) {
                                    WeakReference<List<GrowthData>> weakReference = GrowthPublishedBySomebodyActivity.uid_GrowthDatas.get(muid_HerGrowth);
                                    if (weakReference != null) {
                                        List<GrowthData> dataArrayList = weakReference.get();
                                        if (dataArrayList != null) {
                                            // lastid 0 means the first page, so it replaces the
                                            // list; later pages are appended.
                                            if (lastid_HerGrowth == 0) {
                                                dataArrayList.clear();
                                            }
                                            dataArrayList.addAll(templist);
                                            if (onSomeoneGrowthListeners != null) {
                                                // Listeners receive the size of this page only, not
                                                // the total list size.
                                                int size = templist.size();
                                                for (onSomeoneGrowthListener listener : onSomeoneGrowthListeners) {
                                                    listener.onSomeoneGrowth(muid_HerGrowth, size, lastid_HerGrowth);
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        });
                        // This is posted to the main looper after the runnable above, so the
                        // OnRequestListener runs after the list has been updated.
                        doResult(listener, true, null);
                    } else {
                        // On failure the server content is passed on as the error text.
                        String errorCode = tcpResult.getContent();
                        doResult(listener, false, errorCode);
                    }
                }
            });
        } catch (JSONException e) {
            // If building the request fails, the error is only logged and no listener is called.
            e.printStackTrace();
        }

    }

    /**
     * A null listener means the outcome is not reported.
     */
    private static void doResult(final OnRequestListener listener, final boolean success, final String whyFail) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(success, whyFail);
                }
            });
        }
    }


    public interface onRequestGrowthListener {
        /***
         * 请求成长动态的回调
         * @param growthlist 成长列表
         * @param sendlist 本地草稿
         * @param lastid 请求时的起始id
         * @param whyFail 失败原因
         */
        void onRequestGrowth(List<GrowthData> growthlist, List<GrowthData_p> sendlist,
                             int lastid, String whyFail);
    }
    /**
     * Without a topic, the filter cache is loaded first so doRequestGrowth can read the saved filter.
     * Topic requests go out at once, even if the cache is empty.
     */
    public static void requestGrowth(Context context, int topic_id, int lastid, onRequestGrowthListener listener) {
        if(GrowthDBImpl.filterArray == null && topic_id == 0){
            GrowthDBImpl.initData(context, new Runnable() {
                @Override
                public void run() {
                    // doRequestGrowth still falls back to the default range fields if filterArray
                    // is unset when this runs.
                    doRequestGrowth(context, topic_id, lastid, listener);
                }
            });
        }else{
            doRequestGrowth(context, topic_id, lastid, listener);
        }
    }
    /**
     * 请求成长动态列表
     *
     * @param lastid 下页开始的id
     * @param listener 请求后的监听
     */
    private static void doRequestGrowth(final Context context, final int topic_id, final int lastid, final onRequestGrowthListener listener) {
        try {
            JSONObject tcpObject = new JSONObject();
            tcpObject.put("uid", BaseData.getInstance(context).uid);
            tcpObject.put("last_grow_up_id", lastid);
            tcpObject.put("page_size", 10);
            tcpObject.put("topic_id", topic_id);
            // A null cache or a missing key 1 leaves this null, which selects the defaults below.
            FilterData showFilterData = null;
            if (GrowthDBImpl.filterArray == null) {
            } else {
                showFilterData = GrowthDBImpl.filterArray.get(1, null);
            }
            if (showFilterData == null) {
                // The defaults match range 1: all range ids, every identity, no class or school
                // ids, and is_all 1.
                tcpObject.put("range_ids", "0,1,2");
                tcpObject.put("range", GrowthRangeEnum.IdentityAll());
                tcpObject.put("class_ids", "");
                tcpObject.put("school_ids", "");
                tcpObject.put("is_all", 1);
            } else {
                switch (showFilterData.range) {
                    case 1:
                        tcpObject.put("range_ids", FilterDataUtil.getRangeStr(showFilterData));
                        tcpObject.put("range", GrowthRangeEnum.IdentityAll());
                        tcpObject.put("class_ids", "");
                        tcpObject.put("school_ids", "");
                        tcpObject.put("is_all", 1);
                        break;
                    case 2:
                        // For range 2, range_ids includes 1 or 2 only when these id strings are
                        // not empty. Example: family on, classes set and no schools gives "0,1".
                        String class_ids = GrowthDBImpl.getGrowthListClassids();
                        String school_ids = GrowthDBImpl.getGrowthListSchoolids();
                        tcpObject.put("range_ids", FilterDataUtil.getRangeStr(showFilterData, class_ids, school_ids));
                        tcpObject.put("range", showFilterData.flag_identity);
                        tcpObject.put("class_ids", class_ids);
                        tcpObject.put("school_ids", school_ids);
                        tcpObject.put("is_all", 2);
                        break;
                    case 3:
                        // range_ids is "3" only when range_id is 2 and empty otherwise. The
                        // identity range is 0.
                        tcpObject.put("range_ids", FilterDataUtil.getRangeStr(showFilterData));
                        tcpObject.put("range", 0);
                        tcpObject.put("class_ids", "");
                        tcpObject.put("school_ids", "");
                        tcpObject.put("is_all", 3);
                        break;
                    default:
                        // An unknown range gives an empty range_ids from getRangeStr but otherwise
                        // the same fields as range 1.
                        tcpObject.put("range_ids", FilterDataUtil.getRangeStr(showFilterData));
                        tcpObject.put("range", GrowthRangeEnum.IdentityAll());
                        tcpObject.put("class_ids", "");
                        tcpObject.put("school_ids", "");
                        tcpObject.put("is_all", 1);
                }
            }
            HostImpl.getHostInterface(context).startTcp(18, 29, tcpObject.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(final Context context, final TcpResult tcpResult) {
                            if (tcpResult.isSuccessed()) {
                                // Parsing, caching and reading the send list all run on
                                // GROWTH_CACHE_THREAD, and only the delivery is posted to the main
                                // thread.
                                GrowthCatchUtil.GROWTH_CACHE_THREAD.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        final List<GrowthData> templist = new ArrayList<>();
                                        final List<TopicBeanImpl> topics = new ArrayList<>();
                                        try {
                                            JSONObject sonMsg = new JSONObject(tcpResult.getContent());
                                            JSONArray jsonArray = sonMsg.optJSONArray("list");
                                            if (jsonArray != null) {
                                                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                                                    templist.add(new GrowthData(jsonArray.optJSONObject(i)));
                                                }
                                            }
                                            jsonArray = sonMsg.optJSONArray("topics");
                                            if (jsonArray != null) {
                                                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                                                    topics.add(new TopicBeanImpl(jsonArray.optJSONObject(i)));
                                                }
                                            }
                                        } catch (Exception e) {
                                            // Unlike the other request, a parse error aborts with
                                            // a failure message and no partial list.
                                            e.printStackTrace();
                                            doResultFail(listener, lastid, context.getString(R.string.json_execute_exception_i));
                                            return;
                                        }
                                        if (lastid == 0) {
                                            //请求到头页，进行本地存储
                                            GrowthCatchUtil.getInstance(context).CatchList(templist);
                                        }
                                        // The send list is read for every page, not only the
                                        // first.
                                        final List<GrowthData_p> localList = GrowthCatchUtil.getInstance(context).getSendList();

                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Topics are replaced on every first page, whatever
                                                // the topic_id.
                                                if (lastid == 0) {
                                                    HostImpl.getHostInterface(context).resetTopicBeans(topics);
                                                }
                                                // A null whyFail marks success.
                                                listener.onRequestGrowth(templist, localList, lastid, null);
                                            }
                                        });
                                    }
                                });
                            } else {
                                // The server content becomes the failure reason.
                                doResultFail(listener, lastid, tcpResult.getContent());
                            }
                        }
                    });
        } catch (JSONException e) {
            // If building the request fails, the error is only logged and the listener is never
            // called.
            e.printStackTrace();
        }
    }

    private static void doResultFail(final onRequestGrowthListener listener, final int lastid, final String whyFail) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Failure sends null lists, and lastid is passed back so the caller knows which
                // page failed.
                listener.onRequestGrowth(null, null, lastid, whyFail);
            }
        });
    }
}
