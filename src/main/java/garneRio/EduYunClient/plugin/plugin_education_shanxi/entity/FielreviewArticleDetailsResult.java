/*
 * Fetches one contest article by id and maps each key of the reply onto a public field that the
 * detail screen reads. The request body carries the account identity and the id. The reply is
 * parsed in the TcpClient callback and is passed on only when res is positive. A missing key
 * becomes an empty string or 0 through optString and optInt, so the string fields are never null
 * after parsing.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Movies;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;

/**
 * One contest article in full (FIEL_REVIEW_ARTICLE_DETAILS), with its rank, votes and what the
 * viewer may do: vote_status 0 voted today, 1 may vote, 2 may share for another vote.
 */
public class FielreviewArticleDetailsResult {
    public long res;
    public String reason;
    public String author_img;
    public String author_name;
    public String article_num;
    public String tutor;
    public String school_name;
    public String grade_class;
    public String article_title;
    public int show_article_subtitle;
    public String article_subtitle;
    public String article_details;
    public String article_img;
    public int recommend_type;
    public int rank_no;
    public int vote_num;
    public int vote_status;
    public String share_url;
    public String share_title;
    public String share_content;

    /**
     * A reply without vote_status leaves 0 here, which the class comment reads as "voted today". A
     * reply that lacks the key therefore turns voting off rather than on.
     */
    private FielreviewArticleDetailsResult(JSONObject json) {
        res = json.optLong("res");
        reason = json.optString("reason");
        author_img = json.optString("author_img");
        author_name = json.optString("author_name");
        article_num = json.optString("article_num");
        tutor = json.optString("tutor");
        school_name = json.optString("school_name");
        grade_class = json.optString("grade_class");
        article_title = json.optString("article_title");
        show_article_subtitle = json.optInt("show_article_subtitle");
        article_subtitle = json.optString("article_subtitle");
        article_details = json.optString("article_details");
        article_img = json.optString("article_img");
        recommend_type = json.optInt("recommend_type");
        rank_no = json.optInt("rank_no");
        vote_num = json.optInt("vote_num");
        vote_status = json.optInt("vote_status");
        share_url = json.optString("share_url");
        share_title = json.optString("share_title");
        share_content = json.optString("share_content");
    }

    /**
     * A positive res gives (result, null); otherwise (null, the reason or the content).
     */
    public static void getFielreviewArticleDetailsResult(Context context, int id, final OnResultListener<FielreviewArticleDetailsResult> listener) {
        JSONObject json = new JSONObject();
        UserDateBean.updateAlldate(json, BaseData.getInstance(context).getIdentity());
        try {
            json.put("id", id);
            new TcpClient(context, 30, Sub_Movies.FIEL_REVIEW_ARTICLE_DETAILS, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            FielreviewArticleDetailsResult r = new FielreviewArticleDetailsResult(new JSONObject(result.getContent()));
                            // A reply that parses but has res 0 or below, or no res at all, is a
                            // refusal. The object is dropped and only its reason reaches the
                            // listener, so the caller sees (null, reason), the same shape as a
                            // transport failure.
                            if (r.res > 0)
                                listener.onResult(r, null);
                            else
                                listener.onResult(null, r.reason);
                        } catch (JSONException e) {
                            // A body that is not JSON is passed through as the message, so the
                            // caller may get raw reply text instead of a reason.
                            listener.onResult(null, result.getContent());
                        }
                    } else {
                        listener.onResult(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            // If building the request throws, no request goes out and the listener is never
            // called.
            e.printStackTrace();
        }
    }
}
