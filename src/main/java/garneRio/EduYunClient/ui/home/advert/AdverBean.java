/*
 * Holds one advertisement entry read from a JSON object. It is Serializable so that AdvertManager
 * can write lists of these beans into its cache file.
 */
package garneRio.EduYunClient.ui.home.advert;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 广告页信息
 */

public class AdverBean implements Serializable {
    public String pic;//照片地址
    public String website_url;//网址
    public int module;
    public int original_id;
    public int school_id;
    public String request;
    public String title;

    public AdverBean(JSONObject jsonObject) {
        // pic and website_url stay null when the key is missing or JSON null. The other string
        // fields fall back to optString's empty string, and the ints fall back to 0.
        if (!jsonObject.isNull("pic")) {
            pic = jsonObject.optString("pic");
        }
        if (!jsonObject.isNull("website_url")) {
            website_url = jsonObject.optString("website_url");
        }
        module = jsonObject.optInt("module");
        original_id = jsonObject.optInt("original_id");
        school_id = jsonObject.optInt("school_id");
        request = jsonObject.optString("request");
        title = jsonObject.optString("title");
    }
}
