/*
 * Holds one news article parsed from a JSON object in its constructor. Number fields fall back to
 * 0 when their key is missing. String fields and publish_time are set only when the key is present
 * and not JSON null, so otherwise they stay null. The imgs list is built from the imgs array of
 * image objects.
 */
package garneRio.EduYunClient.ui.edunews.beans;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.bean.NetImgBean;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class EduArticleBean {
    public int id;
    public String title;
    public String request;
    public int article_type_id;
    public String context;
    public long uid;
    public String real_name;
    public String puber_detail;
    public int school_id;
    public String school_name;
    public Date publish_time;
    public int browse_count;
    public int recommend;
    public int top;
    public int pic;
    public int status;
    public int good;
    public int bad;
    public int comment_count;
    public int favorite_count;
    public int share_count;
    public int qus_type;
    public int is_anonymous;
    public int comment;
    public String article_type_name;
    public int row_index;
    public int comment_count_no;//未读评论数

    public List<NetImgBean> imgs;

    /**
     * Reads each field independently, so a missing or mistyped key never stops the rest of the
     * object from being filled.
     */
    public EduArticleBean(JSONObject object) {
        id = object.optInt("id");
        // isNull is true for both a missing key and an explicit JSON null. The guard therefore
        // leaves title null in both cases, so callers must handle null text.
        if (!object.isNull("title")) {
            title = object.optString("title");
        }
        if (!object.isNull("request")) {
            request = object.optString("request");
        }
        article_type_id = object.optInt("article_type_id");
        if (!object.isNull("context")) {
            context = object.optString("context");
        }
        // uid is read with optLong, unlike the other numeric fields, matching its long type.
        uid = object.optLong("uid");
        if (!object.isNull("real_name")) {
            real_name = object.optString("real_name");
        }
        if (!object.isNull("puber_detail")) {
            puber_detail = object.optString("puber_detail");
        }
        school_id = object.optInt("school_id");
        if (!object.isNull("school_name")) {
            school_name = object.optString("school_name");
        }
        // The date text is converted by StringFormatUtil.getDate. Without the key, publish_time
        // remains null.
        if (!object.isNull("publish_time")) {
            publish_time = StringFormatUtil.getDate(object.optString("publish_time"));
        }
        browse_count = object.optInt("browse_count");
        recommend = object.optInt("recommend");
        top = object.optInt("top");
        pic = object.optInt("pic");
        status = object.optInt("status");
        good = object.optInt("good");
        bad = object.optInt("bad");
        comment_count = object.optInt("comment_count");
        favorite_count = object.optInt("favorite_count");
        share_count = object.optInt("share_count");
        qus_type = object.optInt("qus_type");
        is_anonymous = object.optInt("is_anonymous");
        comment = object.optInt("comment");
        if (!object.isNull("article_type_name")) {
            article_type_name = object.optString("article_type_name");
        }
        row_index = object.optInt("row_index");
        comment_count_no = object.optInt("comment_count_no");

        // imgs stays null, not empty, when the array is absent or has no elements, so readers
        // check for null as NewsBannerView does.
        JSONArray jsonArray = object.optJSONArray("imgs");
        if (jsonArray != null) {
            int length = jsonArray.length();
            if (length > 0) {
                imgs = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    // optJSONObject gives null for an element that is not an object. That null is
                    // passed straight into NetImgBean.
                    NetImgBean netImgBean = new NetImgBean(jsonArray.optJSONObject(i));
                    imgs.add(netImgBean);
                }
            }
        }
    }


}
