/*
 * Static helpers that build JSON request bodies from the user's identity, send them over TCP with
 * main command 21 and a per-call sub-command, and turn the JSON reply into a listener callback.
 * All four reply handlers share one shape: a transport failure passes the result content as the
 * error, an unparsable reply passes a localized JSON-error string, and a successful parse passes
 * the decoded value. requestSwitchClassCheck sends through the host interface's startTcp, while
 * the other three build a TcpClient and call start. If building the request body throws
 * JSONException, the error is only printed, and the listener is never called.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeApplyDetail;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.inf.OnRequestListener;

public class SwitchClassRequestUtils {
    /**
     * Sends an audit decision for one application, with sub-command 97. The common identity fields
     * are written first, then item.putJson adds the application's own fields to the same body.
     */
    public static void requestSwitchClassCheck(final Activity activity, final LessonChangeApplyDetail item, boolean check,
                                               String remark, final OnRequestListener listener) {
        // With no listener there would be nobody to hear the outcome, so nothing is sent.
        if (listener == null) {
            return;
        }
        try {
            BaseData baseData = BaseData.getInstance(activity);
            IdentityBean identityBean = baseData.getIdentity();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", baseData.uid);
            jsonObject.put("school_id", identityBean.school_id);
            jsonObject.put("user_type", identityBean.user_type);
            jsonObject.put("class_id", identityBean.class_id);
            jsonObject.put("request_id", item.request_id);
            // true is sent as 1 and false as 2.
            jsonObject.put("audit_status", check ? 1 : 2);
            jsonObject.put("audit_remark", remark);
            item.putJson(jsonObject);
            HostImpl.getHostInterface(activity).startTcp(activity, 21, 97, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            int res = json.optInt("res");
                            // Success needs res above zero; a reply without "res" reads as 0 and
                            // reports failure. The "reason" text is passed in both cases.
                            listener.onResult(res > 0, json.optString("reason"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onResult(false, context.getString(R.string.json_execute_exception_i));
                        }
                    } else {
                        listener.onResult(false, result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            // The listener receives no callback on this path, so a caller waiting for onResult
            // keeps waiting.
            e.printStackTrace();
        }
    }

    /**
     * 获取老师可调整的科目列表
     */
    public static void getLessonChangeSubject(final Activity context, IdentityBean identityBean, final OnNetRequestListener<List<SDEnum>> listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", identityBean.uid);
            jsonObject.put("school_id", identityBean.school_id);
            jsonObject.put("user_type", identityBean.user_type);
            jsonObject.put("class_id", identityBean.class_id);
            new TcpClient(context, 21, 101, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            JSONArray array = json.optJSONArray("list");
                            List<SDEnum> list = new ArrayList<>();
                            // A reply without a "list" array yields an empty list with a null
                            // error, not a failure.
                            if (array != null) {
                                int length = array.length();
                                for (int i = 0; i < length; i++) {
                                    // optJSONObject returns null for an entry that is not an
                                    // object, and that null goes straight to the SDEnum
                                    // constructor.
                                    list.add(new SDEnum(array.optJSONObject(i)));
                                }
                            }
                            listener.onRequest(list, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onRequest(null, context.getString(R.string.json_execute_exception_i));
                        }
                    } else {
                        listener.onRequest(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取老师可调整的班级列表
     */
    public static void getLessonChangeClass(final Activity context, IdentityBean identityBean, final OnNetRequestListener<List<SDEnum>> listener) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", identityBean.uid);
            jsonObject.put("school_id", identityBean.school_id);
            jsonObject.put("user_type", identityBean.user_type);
            jsonObject.put("class_id", identityBean.class_id);
            new TcpClient(context, 21, 102, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            JSONArray array = json.optJSONArray("list");
                            List<SDEnum> list = new ArrayList<>();
                            if (array != null) {
                                int length = array.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject obj = array.optJSONObject(i);
                                    list.add(new SDEnum(obj));
                                }
                            }
                            listener.onRequest(list, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onRequest(null, context.getString(R.string.json_execute_exception_i));
                        }
                    } else {
                        listener.onRequest(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param mesGetId      mes_get_id
     * @param content       内容
     * @param mesPic        图片地址
     * @param isOnly        is_only_save
     */
    public static void getMarkCommit(final Activity context, final IdentityBean identityBean, final int mesGetId, final String content, final String mesPic, final int isOnly,
                                     final OnNetRequestListener<Integer> listener) {
        // A null listener returns early without sending anything.
        if (listener == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", identityBean.uid);
            jsonObject.put("user_type", identityBean.user_type);
            jsonObject.put("mes_get_id", mesGetId);
            jsonObject.put("content", content);
            jsonObject.put("mes_pic", mesPic);
            jsonObject.put("is_only_save", isOnly);
            new TcpClient(context, 21, 85, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // The raw res value, 0 if absent, is passed together with the reason
                            // string, whatever res is, so the caller must judge the outcome from
                            // the number.
                            listener.onRequest(json.optInt("res"), json.optString("reason"));
                        } catch (JSONException e) {
                            // An unparsable reply is reported to the listener as an error.
                            e.printStackTrace();
                            // The first argument is null on both failure paths, so a listener
                            // unboxing it must check for null first.
                            listener.onRequest(null, context.getString(R.string.json_execute_exception_i));
                        }
                    } else {
                        listener.onRequest(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
