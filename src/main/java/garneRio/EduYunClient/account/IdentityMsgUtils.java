package garneRio.EduYunClient.account;

import android.content.Context;

import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_HomeSchool;
import garneRio.EduYunClient.net.onTcpListener;

/**
 * Unread message counts of an identity, per kind (21/37), and clearing them (21/36).
 */
public class IdentityMsgUtils {

    /** Unread counts by kind, as 21/37 answers them. */
    public static class MsgCountResult {
        public int daily;
        public int room;
        public int manual;
        public int homework;
        public int exam;
        public int active;
        public int todayleave;
        public int notice;

        public MsgCountResult() {
        }

        public MsgCountResult(JSONObject json) {
            daily = json.optInt("daily");
            room = json.optInt("room");
            manual = json.optInt("manual");
            homework = json.optInt("homework");
            exam = json.optInt("exam");
            active = json.optInt("active");
            todayleave = json.optInt("todayleave");
            notice = json.optInt("notice");
        }

        public int total() {
            return daily + room + manual + homework + exam + active + todayleave + notice;
        }
    }

    public interface OnMsgCountListener {
        /** result is null when the request failed. */
        void onMsgCount(MsgCountResult result);
    }

    /** Asks for the identity's unread counts; the listener hears on the caller's thread when it is an Activity. */
    public static void getMsgCount(Context context, IdentityBean identity, final OnMsgCountListener listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("school_id", identity.school_id);
            json.put("class_id", identity.class_id);
            json.put("user_type", identity.user_type);
            json.put("uid_child", identity.uid_child);
            new TcpClient(context, 21, Sub_HomeSchool.GET_UNREAD, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context ctx, TcpResult result) {
                    MsgCountResult count = null;
                    if (result.isSuccessed()) {
                        try {
                            count = new MsgCountResult(new JSONObject(result.getContent()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (listener != null)
                        listener.onMsgCount(count);
                }
            }).start();
        } catch (Exception e) {
            if (listener != null)
                listener.onMsgCount(null);
        }
    }

    /** Marks the identity's messages of this module as read (21/36); nothing is reported back. */
    public static void clearMsgCount(Context context, IdentityBean identity, int moduleId) {
        try {
            JSONObject json = new JSONObject();
            json.put("school_id", identity.school_id);
            json.put("class_id", identity.class_id);
            json.put("user_type", identity.user_type);
            json.put("uid_child", identity.uid_child);
            json.put("module_id", moduleId);
            new TcpClient(context, 21, Sub_HomeSchool.UNREAD_CLEAR, json.toString(), null).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
