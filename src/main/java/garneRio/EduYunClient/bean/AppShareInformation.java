/*
 * Holds one share entry read once from a JSON object in the constructor; absent keys leave empty
 * strings, id 0 and webShare false instead of throwing.
 */
package garneRio.EduYunClient.bean;

import org.json.JSONObject;

public class AppShareInformation {
    public String title;
    public String body;
    public String imageurl;
    public int id;
    public boolean webShare;
    public AppShareInformation(JSONObject jsonObject){
        title = jsonObject.optString("title");
        body = jsonObject.optString("body");
        imageurl = jsonObject.optString("imageurl");
        id = jsonObject.optInt("id");
        webShare = jsonObject.optBoolean("webShare");
    }
}
