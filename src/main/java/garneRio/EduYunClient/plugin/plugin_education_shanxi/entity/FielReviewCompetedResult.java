/*
 * Submits or recalls a contest entry over TcpClient and hands the server's res and reason to an
 * OnResultListener. Both public methods build a JSON body that starts with the user's identity
 * fields from UserDateBean, add entry fields, then go through send, which makes the request and
 * parses the reply.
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
 * Reply to submitting or recalling a contest entry.
 */
public class FielReviewCompetedResult {
    /**
     * Kept as the server sent it; the listener gets this object for any parsed reply, so callers
     * check res themselves.
     */
    public long res;
    public String reason;

    private FielReviewCompetedResult(JSONObject json) {
        res = json.optLong("res");
        reason = json.optString("reason");
    }

    /**
     * Submits the entry (FIEL_REVIEW_COMPETED). A reply gives (result, reason), success or not; a
     * failed request gives (null, content).
     */
    public static void getFielReviewCompetedEntity(Context context, FielReviewCompetedEntity entity, OnResultListener<FielReviewCompetedResult> listener) {
        JSONObject json = new JSONObject();
        // Identity fields go in first; the entry fields put below replace any key of the same
        // name, as JSONObject.put overwrites.
        UserDateBean.updateAlldate(json, BaseData.getInstance(context).getIdentity());
        try {
            // The same call carries -1 for a new entry or an existing entry's id.
            json.put("id", entity.id);
            json.put("type", entity.type);
            json.put("megagame_id", entity.megagame_id);
            json.put("author_name", entity.author_name);
            json.put("grade_class", entity.grade_class);
            json.put("tutor", entity.tutor);
            json.put("school_name", entity.school_name);
            json.put("article_title", entity.article_title);
            json.put("article_subtitle", entity.article_subtitle);
            json.put("article_details", entity.article_details);
            json.put("article_img", entity.article_img);
            json.put("competed_type", entity.competed_type);
            json.put("city", entity.city);
            json.put("county", entity.county);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning here means no request is made and the listener is never called.
            return;
        }
        send(context, Sub_Movies.FIEL_REVIEW_COMPETED, json, listener);
    }

    /**
     * Recalls entry entity.id from contest entity.megagame_id (FIEL_REVIEW_RECALL).
     */
    public static void getFielReviewRecallResult(Context context, FielReviewCompetedEntity entity, OnResultListener<FielReviewCompetedResult> listener) {
        JSONObject json = new JSONObject();
        UserDateBean.updateAlldate(json, BaseData.getInstance(context).getIdentity());
        try {
            // A recall needs only the entry id, the contest type and the contest id, not the form
            // fields.
            json.put("id", entity.id);
            json.put("type", entity.type);
            json.put("megagame_id", entity.megagame_id);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        send(context, Sub_Movies.FIEL_REVIEW_RECALL, json, listener);
    }

    /**
     * Shared by both requests: a reply that parses gives (result, its reason) whatever res is;
     * unparsable content or a failed request gives (null, content).
     */
    private static void send(Context context, int command2, JSONObject json, final OnResultListener<FielReviewCompetedResult> listener) {
        new TcpClient(context, 30, command2, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result.isSuccessed()) {
                    try {
                        FielReviewCompetedResult r = new FielReviewCompetedResult(new JSONObject(result.getContent()));
                        listener.onResult(r, r.reason);
                    } catch (JSONException e) {
                        listener.onResult(null, result.getContent());
                    }
                } else {
                    listener.onResult(null, result.getContent());
                }
            }
        }).start();
    }
}
