/*
 * Requests one page of contest articles over TcpClient and parses the reply into a list of
 * FielReviewArticle items. getFielReviewListResult reads the contest, round, paging and search
 * words from a FielReviewListEntity, and its callback reports the paging key the request used so
 * the caller can tell a first page from a later one.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Movies;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;

/**
 * One page of contest articles (FIEL_REVIEW_LIST), of a round or found by search words.
 */
public class FielReviewListResult {
    public long res;
    public String reason;
    /**
     * Filled only by the constructor, in the reply's order; stays empty when the reply has no
     * list.
     */
    public final List<FielReviewArticle> ArticleList = new ArrayList<>();

    public interface OnListListener {
        /**
         * last_order_id is the request's paging key, 0 for a first page. A failed request gives a
         * null result and the reason or content.
         */
        void onResult(FielReviewListResult result, int last_order_id, String msg);
    }

    private FielReviewListResult(JSONObject json) {
        res = json.optLong("res");
        reason = json.optString("reason");
        JSONArray array = json.optJSONArray("list");
        if (array != null) {
            for (int i = 0, n = array.length(); i < n; i++) {
                ArticleList.add(new FielReviewArticle(array.optJSONObject(i)));
            }
        }
    }

    public static void getFielReviewListResult(Context context, final FielReviewListEntity data, final OnListListener listener) {
        // Copied before the request because data is a mutable object; if the caller changes
        // data.last_order_id while waiting, the callback still reports the key this request sent.
        final int last_order_id = data.last_order_id;
        JSONObject json = new JSONObject();
        UserDateBean.updateAlldate(json, BaseData.getInstance(context).getIdentity());
        try {
            json.put("megagame_id", data.megagame_id);
            json.put("competed_type", data.competed_type);
            json.put("last_order_id", data.last_order_id);
            // page_size defaults to 20 in FielReviewListEntity unless the caller changes it.
            json.put("page_size", data.page_size);
            // A null search_condition is sent as an empty string, so the key is always present in
            // the request.
            json.put("search_condition", data.search_condition == null ? "" : data.search_condition);
            new TcpClient(context, 30, Sub_Movies.FIEL_REVIEW_LIST, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            FielReviewListResult r = new FielReviewListResult(new JSONObject(result.getContent()));
                            // A positive res gives the parsed page; zero or negative gives null
                            // with the server's reason.
                            if (r.res > 0)
                                listener.onResult(r, last_order_id, r.reason);
                            else
                                listener.onResult(null, last_order_id, r.reason);
                        } catch (JSONException e) {
                            // Content that is not JSON is passed on unchanged as the message.
                            listener.onResult(null, last_order_id, result.getContent());
                        }
                    } else {
                        listener.onResult(null, last_order_id, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            // Reached only if building the request fails; then nothing is sent and the listener is
            // not called.
            e.printStackTrace();
        }
    }

    /**
     * One contest article. recommend_type 1 and 2 are the two recommendation badges.
     */
    public static class FielReviewArticle implements Serializable {
        public int id;
        public int order_id;
        public int rank_no;
        public String article_num;
        public String author_name;
        public String author_img;
        public String tutor;
        public int vote_num;
        public String article_title;
        public String article_details;
        public String article_img;
        public int recommend_type;

        /**
         * Package-private, so articles come only from a parsed reply; missing keys become 0 or an
         * empty string through optInt and optString.
         */
        FielReviewArticle(JSONObject json) {
            id = json.optInt("id");
            order_id = json.optInt("order_id");
            rank_no = json.optInt("rank_no");
            article_num = json.optString("article_num");
            author_name = json.optString("author_name");
            author_img = json.optString("author_img");
            tutor = json.optString("tutor");
            vote_num = json.optInt("vote_num");
            article_title = json.optString("article_title");
            article_details = json.optString("article_details");
            article_img = json.optString("article_img");
            recommend_type = json.optInt("recommend_type");
        }
    }
}
