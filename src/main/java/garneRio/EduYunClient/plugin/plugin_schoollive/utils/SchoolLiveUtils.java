/*
 * Provides static helpers for the school live screens. They load and refresh the home page tag
 * data, send live-room commands such as likes, quitting, sharing, following, kicking and muting,
 * and fan results out to registered listeners. Home page tags come from the local HomePageTagDB
 * cache first, then from a TCP request whose non-empty result replaces the cache. Follow and mute
 * requests each keep a static set of target uids that have a request in flight. Duplicate requests
 * for the same user are dropped until the server answers. Listener lists are static, created
 * lazily on the first add and set back to null when the last listener is removed.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.plugin.plugin_schoollive.db.SchoolLiveDBThread;
import garneRio.EduYunClient.plugin.plugin_schoollive.db.hometag.HomePageTag;
import garneRio.EduYunClient.plugin.plugin_schoollive.db.hometag.HomePageTagDB;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.HomePageRcsResult;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.topic.TopicBeanImpl;

public class SchoolLiveUtils {
    /**
     * Receives home page tag data twice: once from the local cache and once from the server
     * result.
     */
    public interface onHomePageTagListener {
        void onHomePageTagList(List<HomePageTag> list);//加载缓存数据

        /**
         * On success data is non-null and reason is null. On failure data is null and reason holds
         * the text to show.
         */
        void onHomePageTagResult(HomePageRcsResult data, String reason);//请求数据结果
    }

    /**
     * A null listener returns at once, so neither the cache read nor the network request runs.
     */
    public static void getHomePageTags(final Context context, final onHomePageTagListener listener) {
        if (listener == null) {
            return;
        }
        // The cache is read on the live DB executor, not on the caller's thread.
        SchoolLiveDBThread.LIVE_SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                final HomePageTagDB db = new HomePageTagDB(context);
                final List<HomePageTag> list = db.find();
                // An empty or null cache gives no callback at all, so the listener may only ever
                // see onHomePageTagResult.
                if (list != null && list.size() > 0) {
                    // Delivers the cached list on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onHomePageTagList(list);//首行直播的缓存数据
                        }
                    });
                }
            }
        });
        // The request starts right after the cache read is queued, without waiting for it. The
        // code therefore sets no order between the cached callback and the result callback.
        requestHomePageTags(context, listener);
    }

    /**
     * 请求直播课堂首行标签和定向推荐数据
     */
    public static void requestHomePageTags(final Context context, final onHomePageTagListener listener) {
        final int sub = Sub_SchoolLive.HOME_PAGE_RSC;
        // Sends an empty JSON object as the body on command 27 with the HOME_PAGE_RSC sub-command.
        // Parsing of the reply is moved back onto the live DB executor.
        HostImpl.getHostInterface(context).startTcp(27, sub, new JSONObject().toString(), new onTcpListener() {
            @Override
            public void onResult(final Context c, TcpResult tcpResult) {
                final String content = tcpResult.getContent();
                if (tcpResult.isSuccessed()) {
                    SchoolLiveDBThread.LIVE_SEXEC.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                final HomePageRcsResult data = new HomePageRcsResult(jsonObject);

                                // Topic beans are parsed from the optional "topics" array. If the
                                // array is missing, an empty list is passed to resetTopicBeans.
                                final List<TopicBeanImpl> topics = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.optJSONArray("topics");
                                if (jsonArray != null) {
                                    int length = jsonArray.length();
                                    for (int i = 0; i < length; i++) {
                                        topics.add(new TopicBeanImpl(jsonArray.optJSONObject(i)));
                                    }
                                }

                                // Only a reply with at least one tag replaces the cache. An empty
                                // tag list is reported as a no-data failure and the old cached
                                // rows are kept.
                                if (data.list.size() > 0) {
                                    final HomePageTagDB db = new HomePageTagDB(c);
                                    // The DB write happens even when listener is null, so a
                                    // request without a listener still refreshes the cache.
                                    db.truncateAndInsert(data.list);//请求成功后，先删除表内数据，再插入最新的数据。

                                    if (listener != null) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The host's topic beans are reset on the main
                                                // thread, just before the listener gets the result.
                                                HostImpl.getHostInterface(c).resetTopicBeans(topics);
                                                listener.onHomePageTagResult(data, null);
                                            }
                                        });
                                    }
                                } else {
                                    failResult(listener, c.getString(R.string.tips_no_data_back));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Malformed JSON in a successful reply is reported through the
                                // same failure path, with a fixed error text.
                                failResult(listener, c.getString(R.string.json_execute_exception_i));
                            }
                        }
                    });
                } else {
                    // On transport failure the result content itself is passed on as the failure
                    // reason.
                    failResult(listener, content);
                }
            }
        });
    }

    /**
     * Posts a failure to the main thread with null data. A null listener is ignored.
     */
    private static void failResult(final onHomePageTagListener listener, final String reason) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onHomePageTagResult(null, reason);
                }
            });
        }
    }

    /**
     * 用户点赞
     */
    public static void addLiveAmazing(final Activity activity, int live_id, final int count, final onaddLiveAmazingListener listener) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("live_id", live_id);
            jsonObject.put("count", count);
            // With no listener the request is sent fire-and-forget using the application context
            // rather than the activity.
            if (listener == null) {
                new TcpClient(activity.getApplicationContext(), 27, Sub_SchoolLive.AMAZING, jsonObject.toString(), null).start();
            } else {
                new TcpClient(activity, 27, Sub_SchoolLive.AMAZING, jsonObject.toString(), new onTcpListener() {
                    @Override
                    public void onResult(Context context, TcpResult tcpResult) {
                        if (tcpResult.isSuccessed()) {
                            try {
                                JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                                // The server reply's "res" field must be 1 for success. Any other
                                // value, including a missing field, gives failure with the
                                // server's "reason".
                                if (jsonObject.optInt("res") == 1) {
                                    // The listener is called straight from onResult, not posted to
                                    // the main thread, unlike the home page tag callbacks.
                                    listener.onAddLiveAmazing(true, count, null);
                                } else {
                                    listener.onAddLiveAmazing(false, count, jsonObject.optString("reason"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onAddLiveAmazing(false, count, context.getString(R.string.json_execute_exception_i));
                            }
                        } else {
                            listener.onAddLiveAmazing(false, count, tcpResult.getContent());
                        }
                    }
                }).start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 课程结束时通知服务器
     */
    public static void quitLive(Context context, int live_id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("live_id", live_id);
            // Fire-and-forget: no listener, and a JSONException is only printed.
            new TcpClient(context.getApplicationContext(), 27, Sub_SchoolLive.QUIT_LIVE, jsonObject.toString(), null).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void shareLiveCallback(Context context, int live_id) {
        //分享后，向服务器回传观众分享行为的数据
        try {
            JSONObject object = new JSONObject();
            object.put("live_id", live_id);
            // Same fire-and-forget pattern as quitLive, with the SHARE_CALLBACK sub-command.
            new TcpClient(context.getApplicationContext(), 27, Sub_SchoolLive.SHARE_CALLBACK, object.toString(), null).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the target uids whose follow request is still pending. Access is guarded by
     * synchronizing on the set itself.
     */
    private final static Set<Long> concernUIDSet = new HashSet<>();
    /**
     * Null whenever no listener is registered. It is created on the first add and cleared again
     * when the last listener is removed.
     */
    private static List<onSetConcernListener> onSetConcernListeners = null;

    public interface onSetConcernListener {
        void onSetConcern(long uid, int concern);
    }

    /**
     * Duplicates are rejected by contains, so the same listener is notified only once per change.
     */
    public static void addOnSetConcernListener(onSetConcernListener listener) {
        if (listener != null) {
            if (onSetConcernListeners == null) {
                onSetConcernListeners = new ArrayList<>();
            }
            if (!onSetConcernListeners.contains(listener)) {
                onSetConcernListeners.add(listener);
            }
        }
    }

    /**
     * Drops the list back to null once it is empty, which the notify loops check for.
     */
    public static void removeOnSetConcernListener(onSetConcernListener listener) {
        if (listener != null && onSetConcernListeners != null) {
            onSetConcernListeners.remove(listener);
            if (onSetConcernListeners.size() == 0) {
                onSetConcernListeners = null;
            }
        }
    }

    /**
     * 关注(取消关注)
     *
     * @param targetuid     需要操作的用户
     * @param is_concerned 当前状态
     */
    public static void setConcern(final Context context, final long targetuid, final int is_concerned, final int live_id) {
        final int newconcern;
        // Returns silently if a request for this uid is already pending. This stops a second
        // toggle from flipping the state twice before the first reply.
        synchronized (concernUIDSet) {
            if (concernUIDSet.contains(targetuid)) {
                return;
            }
            concernUIDSet.add(targetuid);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", targetuid);
            // Toggles the state: 1 becomes 0 (unfollow) and 0 becomes 1 (follow). A value such as
            // 2 would give 1.
            newconcern = Math.abs(is_concerned - 1);
            jsonObject.put("is_concerned", newconcern);
            jsonObject.put("live_id", live_id);
            HostImpl.getHostInterface(context).startTcp(27, Sub_SchoolLive.CONCERN, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context c, TcpResult tcpResult) {
                    // The uid is released before the reply is parsed, so another toggle may start
                    // as soon as any reply, good or bad, comes back.
                    synchronized (concernUIDSet) {
                        concernUIDSet.remove(targetuid);
                    }
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                            if (jsonObject.optInt("res") == 1) {
                                // Listeners are notified on the main thread, and only when res is
                                // 1, with the new state rather than the one passed in.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (onSetConcernListeners != null) {
                                            for (onSetConcernListener listener : onSetConcernListeners) {
                                                listener.onSetConcern(targetuid, newconcern);
                                            }
                                        }
                                    }
                                });
                                // The tip text depends on the direction: newconcern 0 shows the
                                // cancel-follow tip, and anything else shows the follow tip.
                                showMessage(c, newconcern == 0 ? c.getString(R.string.tips_cancel_attention_success) : c.getString(R.string.tips_attention_success));
                            } else {
                                // isNull is true both when "reason" is absent and when it is JSON
                                // null. In either case a local fail text matching the direction is
                                // shown in place of the server text.
                                if (jsonObject.isNull("reason")) {
                                    showMessage(c, newconcern == 0 ? c.getString(R.string.tips_cancel_attention_fail) : c.getString(R.string.tips_attention_fail));
                                } else {
                                    showMessage(c, jsonObject.optString("reason"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showMessage(c, c.getString(R.string.json_execute_exception_i));
                        }
                    } else {
                        showMessage(c, tcpResult.getContent());
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            // A failure while building the request body is reported through the same message path
            // used for reply errors.
            showMessage(context, context.getString(R.string.json_execute_exception_i));
        }
    }

    /**
     * 踢出观众
     */
    public static void doKick(Context context, int live_id, final long uid, final OnResultListener<Long> listener) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("live_id", live_id);
            jsonObject.put("uid", uid);
            HostImpl.getHostInterface(context).startTcp(27, Sub_SchoolLive.KICK, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context c, TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                            if (jsonObject.optInt("res") == 1) {
                                // The success tip is queued before the listener callback. Both are
                                // posted to the main thread, so the tip runs first.
                                showMessage(c, c.getString(R.string.tips_has_kick_out));
                                if (listener != null) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onResult(uid, null);
                                        }
                                    });
                                }
                            } else {
                                // On a refusal the server's "reason" is shown, and the listener is
                                // not called.
                                showMessage(c, jsonObject.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showMessage(c, c.getString(R.string.json_execute_exception_i));
                        }
                    } else {
                        showMessage(c, tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the target uids with a mute or unmute request in flight. It is guarded by
     * synchronizing on the set itself, like concernUIDSet.
     */
    private final static Set<Long> muteUIDSet = new HashSet<>();
    /**
     * Null whenever no mute listener is registered, with the same lazy create and clear rules as
     * the follow listeners.
     */
    private static List<onSetMuteListener> onSetMuteListeners = null;

    public interface onSetMuteListener {
        void onSetMute(long uid, int mute);
    }

    public static void addOnSetMuteListener(onSetMuteListener listener) {
        if (listener != null) {
            if (onSetMuteListeners == null) {
                onSetMuteListeners = new ArrayList<>();
            }
            if (!onSetMuteListeners.contains(listener)) {
                onSetMuteListeners.add(listener);
            }
        }
    }

    public static void removeOnSetMuteListener(onSetMuteListener listener) {
        if (listener != null && onSetMuteListeners != null) {
            onSetMuteListeners.remove(listener);
            if (onSetMuteListeners.size() == 0) {
                onSetMuteListeners = null;
            }
        }
    }

    /**
     * 禁言（取消）
     * 观众
     *
     * @param targetuid    禁言目标用户
     * @param is_guestmute 禁言状态
     */
    public static void setMute(final Context context, int live_id, final long targetuid, final int is_guestmute) {
        final int newmute;
        synchronized (muteUIDSet) {
            // Drops a call for a uid that already has a mute request pending.
            if (muteUIDSet.contains(targetuid)) {
                return;
            }
            muteUIDSet.add(targetuid);
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("live_id", live_id);
            jsonObject.put("uid", targetuid);
            // 1 becomes 0, so an unmute is requested; 0 becomes 1, so a mute is requested.
            newmute = Math.abs(is_guestmute - 1);
            // The direction is carried by the sub-command, not by the body. The body holds only
            // live_id and uid, so newmute 0 picks CANCEL_MUTE and 1 picks MUTE.
            int sub = newmute == 0 ? Sub_SchoolLive.CANCEL_MUTE : Sub_SchoolLive.MUTE;
            HostImpl.getHostInterface(context).startTcp(27, sub, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context c, TcpResult tcpResult) {
                    synchronized (muteUIDSet) {
                        // Releases the uid as soon as any reply arrives, before it is checked.
                        muteUIDSet.remove(targetuid);
                    }
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                            int res = jsonObject.optInt("res");
                            // The server's "reason" is shown whatever res is. optString gives an
                            // empty string when the field is absent.
                            showMessage(c, jsonObject.optString("reason"));
                            // Mute listeners hear about the change only when res is 1. They are
                            // called on the main thread with the new state.
                            if (res == 1) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (onSetMuteListeners != null) {
                                            for (onSetMuteListener listener : onSetMuteListeners) {
                                                listener.onSetMute(targetuid, newmute);
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showMessage(c, c.getString(R.string.json_execute_exception_i));
                        }
                    } else {
                        showMessage(c, tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            showMessage(context, context.getString(R.string.json_execute_exception_i));
        }
    }

    /**
     * Null when no view-count listener is registered.
     */
    private static List<onRecordLiveViewCountListener> onRecordLiveViewCountListeners = null;

    public interface onRecordLiveViewCountListener {
        void onRecordLiveViewCount(int id, int viewCount);
    }

    public static void addOnRecordLiveViewCountListener(onRecordLiveViewCountListener listener) {
        if (listener != null) {
            if (onRecordLiveViewCountListeners == null) {
                onRecordLiveViewCountListeners = new ArrayList<>();
            }
            if (!onRecordLiveViewCountListeners.contains(listener)) {
                onRecordLiveViewCountListeners.add(listener);
            }
        }
    }

    public static void removeOnRecordLiveViewCountListener(onRecordLiveViewCountListener listener) {
        if (listener != null && onRecordLiveViewCountListeners != null) {
            onRecordLiveViewCountListeners.remove(listener);
            if (onRecordLiveViewCountListeners.size() == 0) {
                onRecordLiveViewCountListeners = null;
            }
        }
    }

    /**
     * Calls every listener directly on the caller's thread, with no posting to the main thread. It
     * does nothing when none are registered.
     */
    public static void noticeRecordLiveViewCountChange(int id, int viewCount) {
        if (onRecordLiveViewCountListeners != null) {
            for (onRecordLiveViewCountListener listener : onRecordLiveViewCountListeners) {
                listener.onRecordLiveViewCount(id, viewCount);
            }
        }
    }

    /**
     * Null when no list-remove listener is registered.
     */
    private static List<onSchoolliveListRemoveListener> onSchoolliveListRemoveListeners = null;

    public interface onSchoolliveListRemoveListener {
        void onSchoolliveListRemove(int liveId);//直播课堂列表移除
    }

    public static void addOnSchoolliveListRemoveListener(onSchoolliveListRemoveListener listener) {
        if (listener != null) {
            if (onSchoolliveListRemoveListeners == null) {
                onSchoolliveListRemoveListeners = new ArrayList<>();
            }
            if (!onSchoolliveListRemoveListeners.contains(listener)) {
                onSchoolliveListRemoveListeners.add(listener);
            }
        }
    }

    public static void removeOnSchoolliveListRemoveListener(onSchoolliveListRemoveListener listener) {
        if (listener != null && onSchoolliveListRemoveListeners != null) {
            onSchoolliveListRemoveListeners.remove(listener);
            if (onSchoolliveListRemoveListeners.size() == 0) {
                onSchoolliveListRemoveListeners = null;
            }
        }
    }

    /**
     * Like the view-count notice, this runs the listeners synchronously on the caller's thread.
     */
    public static void noticeSchoolliveListRemove(int liveId) {
        if (onSchoolliveListRemoveListeners != null) {
            for (onSchoolliveListRemoveListener listener : onSchoolliveListRemoveListeners) {
                listener.onSchoolliveListRemove(liveId);
            }
        }
    }

    /**
     * Always posts to the main looper, so callers on any thread can use it. The host's showMessage
     * therefore runs on the main thread.
     */
    private static void showMessage(final Context context, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HostImpl.getHostInterface(context).showMessage(msg);
            }
        });
    }

    /**
     * 点赞结果回调
     */
    public interface onaddLiveAmazingListener {
        void onAddLiveAmazing(boolean success, int count, String reason);
    }

    /**
     * 点赞格式化
     */
    public static void setPraiseCount(TextView view, int count) {
        if (view == null) {
            return;
        }
        // Counts of 100000 or more are shown in units of ten thousand with a "w" suffix. For
        // example, 123456 becomes 12.3456, which MyTextUtil.double2TwoDecimal formats before the
        // suffix is added. 99999 is shown as the plain text "99999".
        String s = count >= 100000 ? String.format("%sw", MyTextUtil.double2TwoDecimal(count / 10000.0)) : String.valueOf(count);
        view.setText(s);
    }
}
