/*
 * Models one home-page message parsed from a JSON object, and fetches lists of them over
 * TcpClient. getHomePageResults sends the user's identity fields and a messages-only flag, while
 * getMoreEduNewsResults sends a starting original_id and a page size. Both parse the reply content
 * as a JSON array, build one item per element, and report either the list or a failure text
 * through the same listener. The constructor is private, so items only come from these parsers.
 */
package garneRio.EduYunClient.ui.home.msg;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.NetImgBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class HomePageResult {

    public int mes_send_id;
    public int message_type_id;
    public long sender_uid;
    public long uid_child;
    public String title;
    public String context;
    public Date send_time;
    public int readstatus;
    /**
     * Stays null, never an empty list, when the reply has no imgs array or an empty one, so
     * readers must check for null.
     */
    public List<NetImgBean> imgs;
    public long original_id;//消息原始id
    public int is_send;
    public int comment_times;
    public int show_com_count;
    public int browse_count;//浏览数
    public int mes_get_id;
    public int mes_status;

    /**
     * Missing keys fall back to the org.json defaults: 0 for numbers and an empty string for text.
     * send_time depends on what StringFormatUtil.getDate returns for an empty or unparsable
     * string.
     */
    private HomePageResult(JSONObject object) {
        mes_send_id = object.optInt("mes_send_id");
        message_type_id = object.optInt("message_type_id");
        sender_uid = object.optLong("sender_uid");
        uid_child = object.optLong("uid_child");
        title = object.optString("title");
        context = object.optString("context");
        send_time = StringFormatUtil.getDate(object.optString("send_time"));
        readstatus = object.optInt("readstatus");
        JSONArray picArray = object.optJSONArray("imgs");
        if (picArray != null && picArray.length() > 0) {
            imgs = new ArrayList<>();
            for (int i = 0; i < picArray.length(); i++) {
                // Each element is handed to NetImgBean as is, including null when the element is
                // not a JSON object.
                JSONObject picItem = picArray.optJSONObject(i);
                NetImgBean bean = new NetImgBean(picItem);
                imgs.add(bean);
            }
        }
        original_id = object.optLong("original_id");
        is_send = object.optInt("is_send");
        comment_times = object.optInt("comment_times");
        show_com_count = object.optInt("show_com_count");
        browse_count = object.optInt("browse_count");
        mes_get_id = object.optInt("mes_get_id");
        mes_status = object.optInt("mes_status");
    }

    /**
     * On success the list is set and the message is null; on failure the list is null and the
     * message carries the reason.
     */
    public interface onHomePageResultsListener {
        void result(List<HomePageResult> resultList, String failedMsg);
    }

    public static void getHomePageResults(Context context, int is_only_mes, IdentityBean identity, final onHomePageResultsListener listener) {
        // Without a listener there is no one to report to, so nothing is sent.
        if (listener == null)
            return;
        // A missing identity is reported through the listener instead of throwing.
        if (identity == null) {
            listener.result(null, "param null");
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("uid", identity.uid);
            object.put("uid_child", identity.uid_child);
            object.put("is_only_mes", is_only_mes);
            object.put("identity", identity.user_type);
            object.put("class_id", identity.class_id);
            object.put("school_id", identity.school_id);
            TcpClient client = new TcpClient(context, 7,
                    95, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // On a failed request, the reply content itself is passed back as the failure
                    // text.
                    if (result.isSuccessed()) {
                        try {
                            // Any parse error, including a non-array reply or a non-object
                            // element, drops the whole list and reports the localized parsing
                            // message; partial results are never delivered.
                            JSONArray data = new JSONArray(result.getContent());
                            List<HomePageResult> resultlist = new ArrayList<>();
                            int length = data.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject msgObject = data.getJSONObject(i);
                                HomePageResult item = new HomePageResult(msgObject);
                                resultlist.add(item);
                            }
                            listener.result(resultlist, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.result(null, context.getString(R.string.data_parsing_exception_i));
                        }
                    } else {
                        listener.result(null, result.getContent());
                    }
                }
            });
            client.start();
        } catch (Exception e) {
            e.printStackTrace();
            listener.result(null, context.getString(R.string.json_execute_exception_i));
        }
    }

    /**
     * Pages further news: first_original_id and size go into the request as given, and the reply
     * is parsed the same way as in getHomePageResults. A null identity throws inside the try and
     * is reported with the request-building message.
     */
    public static void getMoreEduNewsResults(Context context, IdentityBean identity,
                                             long first_original_id, int size, final onHomePageResultsListener listener) {
        if (listener == null)
            return;
        try {
            JSONObject object = new JSONObject();
            object.put("uid", identity.uid);
            object.put("school_id", identity.school_id);
            object.put("first_original_id", first_original_id);
            object.put("size", size);
            TcpClient client = new TcpClient(context, 7,
                    96, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONArray data = new JSONArray(result.getContent());
                            List<HomePageResult> resultlist = new ArrayList<>();
                            int length = data.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject msgObject = data.getJSONObject(i);
                                HomePageResult item = new HomePageResult(msgObject);
                                resultlist.add(item);
                            }
                            listener.result(resultlist, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.result(null, context.getString(R.string.data_parsing_exception_i));
                        }
                    } else {
                        listener.result(null, result.getContent());
                    }
                }
            });
            client.start();
        } catch (Exception e) {
            e.printStackTrace();
            listener.result(null, context.getString(R.string.json_execute_exception_i));
        }
    }
}
