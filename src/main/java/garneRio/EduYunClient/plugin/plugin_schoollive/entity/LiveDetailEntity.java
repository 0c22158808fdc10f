/*
 * Loads the details of one live room and hands them to a listener on the main thread.
 * getLiveDetail sends live_id through the host's startTcp, and the private constructor parses a
 * good reply. Both the entity and any error text are posted to the main looper, the error through
 * onRequestFail. The constructor copies each field with isNull checks so absent strings stay null,
 * and it turns the createtime text into epoch milliseconds.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class LiveDetailEntity {
    /**
     * 是否禁言：1正常正常发言2禁言
     */
    public int is_muted;
    /**
     * 是否被踢 1是 2否
     */
    public int is_kicked;
    /**
     * 直播间类型1直播流2录播3暂时不可以直播(即将支持)4后台已屏蔽
     */
    public int live_type;
    /**
     * 直播流过期 的封面地址
     */
    public String cover;
    /**
     * 直播标题
     */
    public String convention;

    public String pull_url_http;
    public String pull_url_hls;
    public String pull_url_rtmp;
    public long room_id;

    public String record_url;//录播地址
    public long uid;
    public String img;
    public String img_thumbnail;
    public long createtime;//客户端开播时间
    public int view_count;
    public String name;
    public int anchor_room_id;
    public int is_concerned;
    public String live_message;
    public int res;
    public String reason;
    public int score;//主播拥有的K币数
    public int amazing_count;//拥有被点赞总数
    public String nick_name;


    /**
     * Only getLiveDetail creates entities, always from a parsed reply.
     */
    private LiveDetailEntity(JSONObject jsonObject) {
        is_muted = jsonObject.optInt("is_muted");//是否禁言 0未禁言 1禁言
        is_kicked = jsonObject.optInt("is_kicked");
        live_type = jsonObject.optInt("live_type");
        // A JSON null or a missing key leaves the string null instead of the empty text optString
        // would return.
        if (!jsonObject.isNull("pull_url_http"))
            pull_url_http = jsonObject.optString("pull_url_http");
        if (!jsonObject.isNull("pull_url_hls"))
            pull_url_hls = jsonObject.optString("pull_url_hls");
        if (!jsonObject.isNull("pull_url_rtmp"))
            pull_url_rtmp = jsonObject.optString("pull_url_rtmp");
        room_id = jsonObject.optLong("room_id");
        if (!jsonObject.isNull("record_url"))
            record_url = jsonObject.optString("record_url");
        uid = jsonObject.optLong("uid");
        if (!jsonObject.isNull("img"))
            img = jsonObject.optString("img");
        if (!jsonObject.isNull("img_thumbnail"))
            img_thumbnail = jsonObject.optString("img_thumbnail");
        if (!jsonObject.isNull("createtime")) {
            // createtime becomes milliseconds since the epoch; text that StringFormatUtil cannot
            // parse leaves it at 0.
            Date date = StringFormatUtil.getDate(jsonObject.optString("createtime"));
            if (date != null)
                createtime = date.getTime();
        }
        view_count = jsonObject.optInt("view_count");
        if (!jsonObject.isNull("name"))
            name = jsonObject.optString("name");
        anchor_room_id = jsonObject.optInt("anchor_room_id");
        is_concerned = jsonObject.optInt("is_concerned");
        if (!jsonObject.isNull("live_message"))
            live_message = jsonObject.optString("live_message");
        // A missing res stays 0.
        if (!jsonObject.isNull("res"))
            res = jsonObject.optInt("res");
        if (!jsonObject.isNull("reason"))
            reason = jsonObject.optString("reason");
        score = jsonObject.optInt("score");
        amazing_count = jsonObject.optInt("amazing_count");
        if (!jsonObject.isNull("nick_name"))
            nick_name = jsonObject.optString("nick_name");
        if (!jsonObject.isNull("cover"))
            cover = jsonObject.optString("cover");
        if (!jsonObject.isNull("convention"))
            convention = jsonObject.optString("convention");
    }

    public interface onLiveDetailEntityListener {
        public void onLiveDetailEntity(LiveDetailEntity entity, String reason);
    }

    public static void getLiveDetail(final Context context, int liveId, final onLiveDetailEntityListener listener) {
        // Without a listener no request is sent.
        if (listener == null)
            return;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("live_id", liveId);
            HostImpl.getHostInterface(context).startTcp(27, Sub_SchoolLive.LIVE_DETAIL, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context resultContext, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            LiveDetailEntity entity = new LiveDetailEntity(jsonObject);
                            // Posted to the main looper so the listener runs on the main thread
                            // whichever thread onResult runs on.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onLiveDetailEntity(entity, null);
                                }
                            });
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            // Uses the context given to getLiveDetail, not resultContext, for the
                            // message text.
                            onRequestFail(listener, context.getString(R.string.json_execute_exception_i));
                        }
                    } else {
                        onRequestFail(listener, result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            // If the request cannot be built, nothing is sent and the listener is never called.
            e.printStackTrace();
        }
    }

    /**
     * Delivers a null entity with err on the main thread, the same way success is delivered.
     */
    private static void onRequestFail(onLiveDetailEntityListener listener, final String err) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLiveDetailEntity(null, err);
            }
        });
    }
}
