/*
 * Loads one contest entry, or only whether the user may enter, over TcpClient and maps every reply
 * field onto public fields. The public no-argument constructor gives an empty object for the local
 * draft, while the JSON constructor is private and used only by the request's callback.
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
 * One contest entry as loaded (FIEL_REVIEW_GET_COMPETED), also kept as the local draft. res 2
 * means the user may not enter and reason says why. statues: 0 under review, 1 passed,
 * 2 not passed, 3 recalled.
 */
public class FielReviewGetCompetedResult {
    /**
     * Not checked before the listener is called; a caller tells a normal reply from res 2 (may not
     * enter) by this field.
     */
    public long res;
    public String reason;
    /**
     * Uses the codes in the class comment; statues_mes carries the server's text for it.
     */
    public int statues;
    public String statues_mes;
    public int type;
    public int megagame_id;
    public String author_name;
    public String grade_class;
    public String tutor;
    public String school_name;
    public String article_title;
    public String article_subtitle;
    public String article_details;
    public String article_img;
    public long competed_type;
    public String competed_type_mes;
    public int city;
    public int county;
    public String address;

    /**
     * Leaves every field at its default (0 or null) for a draft filled by hand.
     */
    public FielReviewGetCompetedResult() {
    }

    /**
     * Missing keys become 0 for numbers and an empty string for text, through optInt, optLong and
     * optString.
     */
    private FielReviewGetCompetedResult(JSONObject json) {
        res = json.optLong("res");
        reason = json.optString("reason");
        statues = json.optInt("statues");
        statues_mes = json.optString("statues_mes");
        type = json.optInt("type");
        megagame_id = json.optInt("megagame_id");
        author_name = json.optString("author_name");
        grade_class = json.optString("grade_class");
        tutor = json.optString("tutor");
        school_name = json.optString("school_name");
        article_title = json.optString("article_title");
        article_subtitle = json.optString("article_subtitle");
        article_details = json.optString("article_details");
        article_img = json.optString("article_img");
        competed_type = json.optLong("competed_type");
        competed_type_mes = json.optString("competed_type_mes");
        city = json.optInt("city");
        county = json.optInt("county");
        address = json.optString("address");
    }

    /**
     * Loads entry entity.id of contest entity.megagame_id (-1 asks only whether the user may
     * enter). A reply gives (result, reason); a failed request gives (null, content).
     */
    public static void getFielReviewGetCompeted(Context context, FielReviewCompetedEntity entity, final OnResultListener<FielReviewGetCompetedResult> listener) {
        JSONObject json = new JSONObject();
        UserDateBean.updateAlldate(json, BaseData.getInstance(context).getIdentity());
        try {
            json.put("id", entity.id);
            json.put("type", entity.type);
            json.put("megagame_id", entity.megagame_id);
            new TcpClient(context, 30, Sub_Movies.FIEL_REVIEW_GET_COMPETED, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            FielReviewGetCompetedResult r = new FielReviewGetCompetedResult(new JSONObject(result.getContent()));
                            // Any parsed reply goes to the listener with its reason, whatever res
                            // holds; only unparsable content or a failed request gives null.
                            listener.onResult(r, r.reason);
                        } catch (JSONException e) {
                            listener.onResult(null, result.getContent());
                        }
                    } else {
                        listener.onResult(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            // A failure building the JSON lands here before TcpClient is created, so no request
            // goes out and the listener is not called.
            e.printStackTrace();
        }
    }
}
