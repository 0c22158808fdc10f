/*
 * Requests one page of the user's own entries in a contest over TcpClient, fixed at
 * FIELREVIEW_PAGE_SIZE items, and parses them into FielReviewMyCompeted items. The paging key
 * comes in as a parameter and is handed back unchanged in the callback, so a caller can tell a
 * first page (0) from a later one.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Movies;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;

/**
 * One page of the user's own entries in a contest (FIEL_REVIEW_MY_COMPETED_LIST).
 */
public class FielReviewMyCompetedListResult {
    /**
     * Sent as page_size on every request of this class; callers cannot choose another size here.
     */
    public static final int FIELREVIEW_PAGE_SIZE = 10;
    public long res;
    public String reason;
    public final List<FielReviewMyCompeted> MyCompetedList = new ArrayList<>();

    public interface OnListListener {
        /**
         * last_order_id is the request's paging key, 0 for a first page. A reply gives the result
         * (its list empty when res is not positive) and its reason; a failed request gives null
         * and the content.
         */
        void onResult(FielReviewMyCompetedListResult result, int last_order_id, String message);
    }

    private FielReviewMyCompetedListResult(JSONObject json) {
        res = json.optLong("res");
        reason = json.optString("reason");
        JSONArray array = json.optJSONArray("list");
        // Items are read only when res is positive, so a refused reply still reaches the listener
        // but with an empty list.
        if (res > 0 && array != null) {
            for (int i = 0, n = array.length(); i < n; i++) {
                MyCompetedList.add(new FielReviewMyCompeted(array.optJSONObject(i)));
            }
        }
    }

    /**
     * last_order_id is final so the callback can report it after the request returns.
     */
    public static void getFielReviewMyCompetedListResult(Context context, int megagame_id, int type, final int last_order_id, final OnListListener listener) {
        JSONObject json = new JSONObject();
        UserDateBean.updateAlldate(json, BaseData.getInstance(context).getIdentity());
        try {
            json.put("megagame_id", megagame_id);
            json.put("type", type);
            json.put("last_order_id", last_order_id);
            json.put("page_size", FIELREVIEW_PAGE_SIZE);
            new TcpClient(context, 30, Sub_Movies.FIEL_REVIEW_MY_COMPETED_LIST, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            FielReviewMyCompetedListResult r = new FielReviewMyCompetedListResult(new JSONObject(result.getContent()));
                            // Unlike the article list, every parsed reply is passed on, whatever
                            // res holds; the caller learns of a refusal from res or an empty list.
                            listener.onResult(r, last_order_id, r.reason);
                        } catch (JSONException e) {
                            // Content that is not JSON goes on as the message with a null result.
                            listener.onResult(null, last_order_id, result.getContent());
                        }
                    } else {
                        listener.onResult(null, last_order_id, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            // Only a failure building the JSON lands here; no request is sent and the listener is
            // not called.
            e.printStackTrace();
        }
    }

    /**
     * One of the user's entries. statues: 0 under review, 1 passed, 2 not passed, 3 recalled.
     */
    public static class FielReviewMyCompeted {
        public int id;
        public int order_id;
        public int statues;
        public String statues_mes;
        public String article_title;
        public String author_name;
        public String article_img;
        public String upload_time;

        /**
         * Missing keys give 0 for numbers and an empty string for text; upload_time is kept as the
         * server's string, not parsed.
         */
        FielReviewMyCompeted(JSONObject json) {
            id = json.optInt("id");
            order_id = json.optInt("order_id");
            statues = json.optInt("statues");
            statues_mes = json.optString("statues_mes");
            article_title = json.optString("article_title");
            author_name = json.optString("author_name");
            article_img = json.optString("article_img");
            upload_time = json.optString("upload_time");
        }
    }
}
