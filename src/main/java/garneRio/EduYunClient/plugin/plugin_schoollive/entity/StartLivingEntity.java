/*
 * Sends the anchor's request to start or resume a live over TCP and turns the JSON reply into one
 * entity handed to a listener. start_living builds the request body from the live id and the three
 * text fields, then sends it with the command Sub_SchoolLive.START_LIVE. The TCP callback checks
 * transport success first, then the reply's "res" flag, and only after both fills the fields.
 * Every failure path reports null with a message, and success reports the entity with null.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * A live the anchor starts (live_id 0 with a title, cover and name) or goes back to (its
 * live_id): where to push the stream, the chat room, and the live's counts so far.
 */
public class StartLivingEntity {
    public int live_id;
    public String name;
    public String cover;
    public String push_url;
    public long room_id;
    public String anchor_room_id;
    public String nick_name;
    public String img_thumbnail;
    public String live_message;
    public int score;
    public int amazing_count;
    /** Seconds the live has run. */
    public long seconds;
    /** 1: everyone in the room is muted. */
    public int is_muted;

    /** The listener gets the entity, or null with the error text. */
    public static void start_living(Activity activity, final int live_id, final String title, final String cover, final String name,
                                    final OnNetRequestListener<StartLivingEntity> listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("live_id", live_id);
            // Null text goes out as an empty string, so all four keys are present in every
            // request.
            json.put("title", title == null ? "" : title);
            json.put("cover", cover == null ? "" : cover);
            json.put("name", name == null ? "" : name);
        } catch (JSONException e) {
            // If the body cannot be built, the listener gets the same "abnormal_json" text as for
            // a bad reply, and nothing is sent.
            if (listener != null) listener.onRequest(null, "abnormal_json");
            return;
        }
        HostImpl.getHostInterface(activity).startTcp(activity, 27, Sub_SchoolLive.START_LIVE, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // The request is sent even without a listener, but then the reply is dropped
                // without being parsed.
                if (listener == null) {
                    return;
                }
                if (!result.isSuccessed()) {
                    listener.onRequest(null, result.getContent());
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result.getContent());
                    // A missing "res" counts as success because the default is 1. Any other value
                    // passes the server's "reason" text on as the error.
                    if (object.optInt("res", 1) != 1) {
                        listener.onRequest(null, object.optString("reason"));
                        return;
                    }
                    StartLivingEntity entity = new StartLivingEntity();
                    // live_id, name and cover fall back to the values that were sent when the
                    // reply leaves them out. The other fields fall back to "" or 0, as optString,
                    // optInt and optLong return.
                    entity.live_id = object.optInt("live_id", live_id);
                    entity.name = object.optString("name", name);
                    entity.cover = object.optString("cover", cover);
                    entity.push_url = object.optString("push_url");
                    entity.room_id = object.optLong("room_id");
                    entity.anchor_room_id = object.optString("anchor_room_id");
                    entity.nick_name = object.optString("nick_name");
                    entity.img_thumbnail = object.optString("img_thumbnail");
                    entity.live_message = object.optString("live_message");
                    entity.score = object.optInt("score");
                    entity.amazing_count = object.optInt("amazing_count");
                    entity.seconds = object.optLong("seconds");
                    entity.is_muted = object.optInt("is_muted");
                    listener.onRequest(entity, null);
                } catch (JSONException e) {
                    // Reached when the reply content does not parse as a JSON object.
                    listener.onRequest(null, "abnormal_json");
                }
            }
        });
    }
}
