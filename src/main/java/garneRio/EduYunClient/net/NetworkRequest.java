package garneRio.EduYunClient.net;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.account.IdentityBeanDB;
import garneRio.EduYunClient.net.commond.Sub_ClassChat;
import garneRio.EduYunClient.net.commond.Sub_Config;
import garneRio.EduYunClient.net.commond.Sub_Logon;
import garneRio.EduYunClient.net.commond.Sub_contact_new;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.inf.OnRequestListener;

/**
 * Requests that several screens share.
 */
public class NetworkRequest {

    /** Fetches the user's data (3/2) into BaseData. */
    public static void requestUserData(Context context, long uid) {
        requestUserData(context, uid, null);
    }

    /**
     * 3/2 with {uid}. The answer is the user's data as BaseData stores it, with the identity list
     * under "identity"; both are stored (the identities also in the local DB) before the listener
     * hears of it.
     */
    public static void requestUserData(final Context context, final long uid, final OnRequestListener listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            new TcpClient(context, 3, Sub_Logon.GET_USERINFO, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context ctx, TcpResult result) {
                    if (!result.isSuccessed()) {
                        report(listener, false, result.getContent());
                        return;
                    }
                    try {
                        JSONObject data = new JSONObject(result.getContent());
                        BaseData baseData = BaseData.getInstance(ctx);
                        if (baseData.uid != uid)
                            baseData.setUid(uid);
                        baseData.SaveData(data.toString());
                        JSONArray array = data.optJSONArray("identity");
                        if (array != null) {
                            final List<IdentityBean> list = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                IdentityBean bean = new IdentityBean(array.getJSONObject(i));
                                bean.uid = uid;
                                list.add(bean);
                            }
                            IdentityBeanDB.saveIdentity(ctx, uid, list);
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    BaseData.getInstance(context).setIdentity(list);
                                }
                            });
                        }
                        report(listener, true, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        report(listener, false, null);
                    }
                }
            }).start();
        } catch (Exception e) {
            report(listener, false, null);
        }
    }

    private static void report(final OnRequestListener listener, final boolean success, final String message) {
        if (listener == null)
            return;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onResult(success, message);
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Records that the user opened a module (7/116); nothing is reported back. */
    public static void recordUserModule(Context context, IdentityBean identity, int moduleId) {
        recordUserModule(context, identity == null ? 0 : identity.user_type, moduleId);
    }

    public static void recordUserModule(Context context, int userType, int moduleId) {
        try {
            JSONObject json = new JSONObject();
            json.put("user_type", userType);
            json.put("module_id", moduleId);
            new TcpClient(context, 7, Sub_Config.RECORD_USER_MODULE, json.toString(), null).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Records the phone's model and system version with the app version (3/44). */
    public static void sendPhoneVersionRecord(Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("phone_model", Build.MODEL);
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("app_version", EduYunClientApp.getInstance(context).getAppVersionCode());
            new TcpClient(context, 3, Sub_Logon.PHONE_VERSION_RECORD, json.toString(), null).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Marks the messages between the two users as read (22/11). */
    public static void ChangeMSGStatus(Context context, long uid, long uidTarget) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("uid_target", uidTarget);
            new TcpClient(context, 22, Sub_contact_new.CHAGE_MSG_STATUS, json.toString(), null).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A class or group as 20/5 returns it, with the user's place in it. */
    public static class ScanChatroomQrcodeBean {
        /** 1 when the user is already a member. */
        public int flag;
        public int validate_type;
        public int user_identity;
        /** 1 when the class has no room for more members. */
        public int is_full;
        /** 1 when joining needs the owner's approval. */
        public int is_validated;
        public BaseClass baseClass;
    }

    public interface onScanChatroomQrcodeListener {
        /**
         * bean is null when the class or group was not found or the request failed; answered is
         * true when the server answered (so a null bean then means it does not exist).
         */
        void result(ScanChatroomQrcodeBean bean, String info, boolean answered);
    }

    /**
     * Looks a class or group up by its id (20/5 with {class_id, detail}). The answer is
     * {res, message, flag, validate_type, user_identity, is_full, is_validated, baseClass{...}}; res 1 means found. The
     * class's gag state is copied into the local cache.
     */
    public static void scanChatroomQrcode(final Context context, final int classId, boolean detail, final onScanChatroomQrcodeListener listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("class_id", classId);
            json.put("detail", detail ? 1 : 0);
            new TcpClient(context, 20, Sub_ClassChat.SCAN_CHATROOM_QRCODE, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context ctx, TcpResult result) {
                    if (!result.isSuccessed()) {
                        if (listener != null)
                            listener.result(null, result.getContent(), false);
                        return;
                    }
                    ScanChatroomQrcodeBean bean = null;
                    String message = null;
                    try {
                        JSONObject data = new JSONObject(result.getContent());
                        message = data.optString("message", null);
                        if (data.optInt("res") == 1 && data.has("baseClass")) {
                            bean = new Gson().fromJson(result.getContent(), ScanChatroomQrcodeBean.class);
                            if (bean.baseClass != null)
                                DBCacheImpl.setClassGagState(ctx, bean.baseClass.class_id, bean.baseClass.is_gag);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (listener != null)
                        listener.result(bean, message, true);
                }
            }).start();
        } catch (Exception e) {
            if (listener != null)
                listener.result(null, null, false);
        }
    }
}
