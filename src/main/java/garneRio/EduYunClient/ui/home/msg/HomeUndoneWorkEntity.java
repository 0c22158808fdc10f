/*
 * Describes one pending homework item and fetches the list of them for a user. getHomeUndoWork
 * sends only the uid through TcpClient, reads the list array from the reply object, and maps each
 * element to an entity. It then passes either the result or a failure text to the listener.
 */
package garneRio.EduYunClient.ui.home.msg;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class HomeUndoneWorkEntity {
    public int consolidation_id;
    public String consolidation_name;
    /**
     * Read by HomeNewMsgFlipper, which gives the values 0, 1 and 2 a label and leaves any other
     * value unlabeled.
     */
    public int consolidation_type;
    public String subject_name;
    public Date create_time;
    public String request;

    public interface onHomeUndoResultsListener {
        void result(List<HomeUndoneWorkEntity> resultlist, String failedMsg);
    }

    /**
     * The listener may be null: every report is guarded, and the request is still sent.
     */
    public static void getHomeUndoWork(final Context context, long uid, final onHomeUndoResultsListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", uid);
            TcpClient client = new TcpClient(context, 3,
                    48, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject obj = new JSONObject(result.getContent());
                            // The items sit under the list key of a reply object. If that key is
                            // missing, data is null and data.length() throws, which the catch
                            // below reports as a parsing failure.
                            JSONArray data = obj.optJSONArray("list");
                            List<HomeUndoneWorkEntity> resultlist = new ArrayList<>();
                            int length = data.length();
                            for (int i = 0; i < length; i++) {
                                // Fields are copied by hand, with the org.json defaults of 0 or an
                                // empty string for missing keys.
                                HomeUndoneWorkEntity item = new HomeUndoneWorkEntity();
                                JSONObject msgObject = data.getJSONObject(i);
                                item.consolidation_id = msgObject.optInt("consolidation_id");
                                item.consolidation_name = msgObject.optString("consolidation_name");
                                item.consolidation_type = msgObject.optInt("consolidation_type");
                                item.subject_name = msgObject.optString("subject_name");
                                item.create_time = StringFormatUtil.getDate(msgObject.optString("create_time"));
                                item.request = msgObject.optString("request");
                                resultlist.add(item);
                            }
                            if (listener != null)
                                listener.result(resultlist, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null)
                                listener.result(null, context.getString(R.string.data_parsing_exception_i));
                        }
                    } else if (listener != null) {
                        listener.result(null, result.getContent());
                    }
                }
            });
            client.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null)
                listener.result(null, context.getString(R.string.json_execute_exception_i));
        }
    }
}
