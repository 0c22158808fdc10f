/*
 * Holds one link status code and a set of link strings parsed from a JSON object. getUrl requests
 * them over TcpClient using the identity's fields plus uid_child, and returns either the parsed
 * object or a failure text through an OnResultListener.
 */
package garneRio.EduYunClient.ui.home.msg;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;

public class HomeTagUntils {
    public int all_link_status;
    public String resource_center_link;
    public String sync_course_link;
    public String article_link;
    public String poetry_link;
    public String homework_link;
    public String wrong_book_link;
    public String live_course_link;

    /**
     * Missing keys become 0 for the status and empty strings for the links, so callers see empty
     * text rather than null.
     */
    public HomeTagUntils(JSONObject jsonObject) {
        all_link_status = jsonObject.optInt("all_link_status");
        resource_center_link = jsonObject.optString("resource_center_link");
        sync_course_link = jsonObject.optString("sync_course_link");
        article_link = jsonObject.optString("article_link");
        poetry_link = jsonObject.optString("poetry_link");
        homework_link = jsonObject.optString("homework_link");
        wrong_book_link = jsonObject.optString("wrong_book_link");
        live_course_link = jsonObject.optString("live_course_link");
    }

    public static void getUrl(Context context, IdentityBean bean, final OnResultListener<HomeTagUntils> listener) {

        JSONObject object = new JSONObject();
        // UserDateBean.updateAlldate fills the request from the identity before uid_child is
        // added, and it runs before the try block.
        UserDateBean.updateAlldate(object, bean);
        try {
            object.put("uid_child", bean.uid_child);

            TcpClient client = new TcpClient(context, 7,
                    100, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            final HomeTagUntils tagUntils = new HomeTagUntils(jsonObject);
                            listener.onResult(tagUntils, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onResult(null, result.getContent());
                        }
                    } else
                        listener.onResult(null, result.getContent());
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
