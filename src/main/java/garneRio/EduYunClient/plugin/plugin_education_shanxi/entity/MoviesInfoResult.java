/*
 * Fetches the full record of one video or article by show_id and exposes it as a Serializable
 * object that screens can pass along. The request body holds only show_id and the caller's uid,
 * with no identity data from BaseData, and goes out through TcpClient as GET_MOVIES_DTL. The reply
 * is parsed in the callback and reaches OngetMoviesInfoListener only when res is positive.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Movies;
import garneRio.EduYunClient.net.onTcpListener;

/**
 * One video or article in full (GET_MOVIES_DTL): what the detail pages show, the player's
 * address, the prizes (joined with commas), the likes and whether this user liked it, and what
 * a share carries.
 */
public class MoviesInfoResult implements Serializable {
    /**
     * This field is filled from the reply, but a successful result is delivered with a null
     * message. A success reason can only be read from here.
     */
    public String reason;
    public int show_id;
    public int show_no;
    public String show_title;
    public String img;
    public String url;
    public String content;
    /**
     * Parsed by MoviesEntity.parseDate. It is null when the reply has no date or has one that fits
     * none of its patterns.
     */
    public Date date;
    public int watch_times;
    public int vote_count;
    public String publish_dept;
    public String teacher_name;
    public String tel;
    public String grade_name;
    public String director;
    public String scriptwriter;
    public String actors;
    public String cutter;
    public String photography;
    public String movies_description;
    public String prize;
    public int amazingcount;
    public int is_amazing;
    public String share_url;
    public String share_title;
    public String share_content;

    public interface OngetMoviesInfoListener {
        /**
         * A failed request or a reply with res not positive gives null and the reason or content.
         */
        void result(MoviesInfoResult result, String msg);
    }

    private MoviesInfoResult(JSONObject json) {
        reason = json.optString("reason");
        show_id = json.optInt("show_id");
        show_no = json.optInt("show_no");
        show_title = json.optString("show_title");
        img = json.optString("img");
        url = json.optString("url");
        content = json.optString("content");
        date = MoviesEntity.parseDate(json.optString("date"));
        watch_times = json.optInt("watch_times");
        vote_count = json.optInt("vote_count");
        publish_dept = json.optString("publish_dept");
        teacher_name = json.optString("teacher_name");
        tel = json.optString("tel");
        grade_name = json.optString("grade_name");
        director = json.optString("director");
        scriptwriter = json.optString("scriptwriter");
        actors = json.optString("actors");
        cutter = json.optString("cutter");
        photography = json.optString("photography");
        movies_description = json.optString("movies_description");
        prize = json.optString("prize");
        amazingcount = json.optInt("amazingcount");
        is_amazing = json.optInt("is_amazing");
        share_url = json.optString("share_url");
        share_title = json.optString("share_title");
        share_content = json.optString("share_content");
    }

    /**
     * On success the listener's msg is null, and on any failure the result is null. Callers should
     * therefore test the result, not the message.
     */
    public static void getMoviesInfo(Context context, int show_id, long uid, final OngetMoviesInfoListener listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("show_id", show_id);
            json.put("uid", uid);
            new TcpClient(context, 30, Sub_Movies.GET_MOVIES_DTL, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject obj = new JSONObject(result.getContent());
                            // A res of 0 or below, or a missing res, is a refusal, and only the
                            // reason string is forwarded.
                            if (obj.optLong("res") > 0)
                                listener.result(new MoviesInfoResult(obj), null);
                            else
                                listener.result(null, obj.optString("reason"));
                        } catch (JSONException e) {
                            // A body that is not JSON is forwarded as raw text with a null result.
                            listener.result(null, result.getContent());
                        }
                    } else {
                        listener.result(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            // If building the request throws, nothing is sent and the listener is never called.
            e.printStackTrace();
        }
    }
}
