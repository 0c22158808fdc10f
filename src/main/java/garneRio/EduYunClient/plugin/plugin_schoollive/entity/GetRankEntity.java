/*
 * Fetches the two guard rankings of a live room and parses each entry into a Guard. getGetRankList
 * sends live_id through the host's startTcp. On a good reply it refills the static this_rank and
 * all_rank lists and hands those same list objects to the listener. The lists are static and are
 * cleared at the start of every successful reply, so a caller that keeps them sees their contents
 * change on the next request.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

public class GetRankEntity {
    /**
     * Shared by every caller and every request; there is no per-call copy.
     */
    public static List<Guard> this_rank = new ArrayList<>();
    public static List<Guard> all_rank = new ArrayList<>();

    public static class Guard {
        public long uid;
        public String img;
        public String img_thumbnail;
        public String nick_name;
        public int score; //K币数量
        public int rank;//0表示您没有进入榜单
        public int gender;//1男2女

        public Guard(JSONObject object) {
            if (object == null)
                return;
            uid = object.optLong("uid");
            // A JSON null or a missing key leaves the field null instead of the empty string
            // optString would give.
            if (!object.isNull("img"))
                img = object.optString("img");
            if (!object.isNull("img_thumbnail"))
                img_thumbnail = object.optString("img_thumbnail");
            if (!object.isNull("nick_name"))
                nick_name = object.optString("nick_name");
            score = object.optInt("score");
            rank = object.optInt("rank");
            gender = object.optInt("gender");
        }
    }

    public interface onGuardListener {
        public void onGuard(List<Guard> this_rank, List<Guard> all_rank, String reason);
    }

    public static void getGetRankList(final Activity activity, final int live_id, final onGuardListener listener) {
        // Without a listener no request is sent.
        if (listener == null)
            return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("live_id", live_id);
            HostImpl.getHostInterface(activity).startTcp(activity, 27, Sub_SchoolLive.GET_RANK, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            // Cleared before parsing, so a reply that fails to parse partway
                            // leaves the lists partly filled while the listener gets null.
                            this_rank.clear();
                            all_rank.clear();
                            JSONObject jsonObject2 = new JSONObject(result.getContent());
                            // getJSONArray throws when the key is missing, so both this_rank and
                            // all_rank must be present or the whole reply counts as a JSON error.
                            JSONArray guardArray = jsonObject2.getJSONArray("this_rank");
                            int count = guardArray.length();
                            if (count > 0) {
                                for (int i = 0; i < count; i++) {
                                    JSONObject guardObject = guardArray.getJSONObject(i);
                                    this_rank.add(new Guard(guardObject));
                                }
                            }
                            JSONArray guardArray2 = new JSONObject(result.getContent()).getJSONArray("all_rank");
                            int count2 = guardArray2.length();
                            if (count2 > 0) {
                                for (int i = 0; i < count2; i++) {
                                    JSONObject guardObject = guardArray2.getJSONObject(i);
                                    all_rank.add(new Guard(guardObject));
                                }
                            }
                            // Success is marked by the reason text ok_json rather than by null.
                            listener.onGuard(this_rank, all_rank, "ok_json");
                        } catch (JSONException e) {
                            listener.onGuard(null, null, context.getString(R.string.json_execute_exception_i));
                        }
                    } else {
                        listener.onGuard(null, null, result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            listener.onGuard(null, null, activity.getString(R.string.json_execute_exception_i));
        }
    }
}
