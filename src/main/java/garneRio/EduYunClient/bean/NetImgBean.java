/*
 * Pairs a full image and its thumbnail, both read from JSON; a missing key leaves an empty string.
 */
package garneRio.EduYunClient.bean;

import org.json.JSONObject;

public class NetImgBean {
    public String img;
    public String thumbnail_img;
    public NetImgBean(JSONObject jsonObject){
        img = jsonObject.optString("img");
        thumbnail_img = jsonObject.optString("thumbnail_img");
    }
}
