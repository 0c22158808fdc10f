/*
 * Fetches the vote groups for one video and builds a two-level tree from the reply. This result
 * holds the groups as MoviesVoteEnum, and each group holds its options as MoviesVoteDtl.
 * setVoteData sends show_id and uid as MOVIES_VOTE_ENUM and hands the parsed tree to
 * onVoteDataListener when res is positive.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Movies;
import garneRio.EduYunClient.net.onTcpListener;

/**
 * The votes that can be cast on a video (MOVIES_VOTE_ENUM): groups, each with its options, their
 * counts and ranks, and whether this user voted for them.
 */
public class MoviesVoteEnumResult {
    /**
     * Never null. It is empty when the reply has no list array; otherwise it keeps the reply's
     * order.
     */
    public List<MoviesVoteEnum> vote_list = new ArrayList<>();

    public interface onVoteDataListener {
        /**
         * A failed request or a reply with res not positive gives null and the reason or content.
         */
        void result(MoviesVoteEnumResult result, String info);
    }

    private MoviesVoteEnumResult(JSONObject json) {
        JSONArray array = json.optJSONArray("list");
        if (array != null) {
            for (int i = 0, n = array.length(); i < n; i++) {
                vote_list.add(new MoviesVoteEnum(array.optJSONObject(i)));
            }
        }
    }

    /**
     * Builds a body of show_id and uid only, with no identity data from BaseData. On success the
     * listener gets the tree together with the reply's reason.
     */
    public static void setVoteData(Context context, int show_id, long uid, final onVoteDataListener listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("show_id", show_id);
            json.put("uid", uid);
            new TcpClient(context, 30, Sub_Movies.MOVIES_VOTE_ENUM, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject obj = new JSONObject(result.getContent());
                            if (obj.optLong("res") > 0)
                                listener.result(new MoviesVoteEnumResult(obj), obj.optString("reason"));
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

    /**
     * A vote group and its options.
     */
    public static class MoviesVoteEnum {
        public int show_id;
        public String vote_name;
        /**
         * Never null; it is empty when a group has no vote_dtl_list array.
         */
        public final List<MoviesVoteDtl> vote_dtl_list = new ArrayList<>();

        MoviesVoteEnum(JSONObject json) {
            show_id = json.optInt("show_id");
            vote_name = json.optString("vote_name");
            JSONArray array = json.optJSONArray("vote_dtl_list");
            if (array != null) {
                for (int i = 0, n = array.length(); i < n; i++) {
                    vote_dtl_list.add(new MoviesVoteDtl(array.optJSONObject(i)));
                }
            }
        }
    }

    /**
     * One option: is_vote 0 means this user has not voted for it yet.
     */
    public static class MoviesVoteDtl {
        public int value_index;
        public int vote_to_type;
        public String vote_to_value;
        public int vote_count;
        public int vote_no;
        /**
         * A missing is_vote gives 0, so an option without the key reads as not yet voted.
         */
        public int is_vote;

        MoviesVoteDtl(JSONObject json) {
            value_index = json.optInt("value_index");
            vote_to_type = json.optInt("vote_to_type");
            vote_to_value = json.optString("vote_to_value");
            vote_count = json.optInt("vote_count");
            vote_no = json.optInt("vote_no");
            is_vote = json.optInt("is_vote");
        }
    }
}
