/*
 * Static helpers for submitting a form apply. addOAApply builds a JSON request from the user
 * identity, form id, field values and auditors, sends it over the host's TCP interface and reports
 * the outcome through an OnRequestBooleanListener. isFormInputComplete decides whether a single
 * field counts as filled in. getOAAddApplys converts form fields into submit values and swaps file
 * field values for their entries in uploadMap.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAAddApply;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAApplyDetailResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAAuditSend;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnRequestBooleanListener;

public class SchoolOAUtils {
    public static void addOAApply(Activity context, IdentityBean identity, int formId, List<OAAddApply> forms, List<OAAuditSend> audits, OnRequestBooleanListener listener) {
        // Without a listener nothing is sent at all.
        if (listener==null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", identity.uid);
            jsonObject.put("school_id", identity.school_id);
            jsonObject.put("user_type", identity.user_type);
            jsonObject.put("class_id", identity.class_id);
            jsonObject.put("form_id", formId);
            JSONArray jsonArray = new JSONArray();
            // Null field or auditor lists are sent as empty arrays.
            if (forms != null) {
                for (OAAddApply oaForm : forms) {
                    jsonArray.put(oaForm.toJSON());
                }
            }
            jsonObject.put("form", jsonArray);

            JSONArray jsonAudit = new JSONArray();
            if (audits != null) {
                for (OAAuditSend oaAudit : audits) {
                    jsonAudit.put(oaAudit.toJSON());
                }
            }
            jsonObject.put("audits", jsonAudit);
            // The reply arrives later in onResult, which turns it into a success flag and a
            // message for the listener.
            HostImpl.getHostInterface(context).startTcp(context, 4, 51,
                    jsonObject.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            String jsonStr = result.getContent();
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject object = new JSONObject(jsonStr);
                                    // A missing "res" reads as 0 and counts as failure; a missing
                                    // "reason" becomes an empty string.
                                    if (object.optInt("res") > 0) {
                                        listener.onRequestBooleanResult(true, object.optString("reason"));
                                    } else {
                                        listener.onRequestBooleanResult(false, object.optString("reason"));
                                    }
                                } catch (JSONException e) {
                                    // A reply that is not valid JSON is reported as failure with a
                                    // localized message.
                                    listener.onRequestBooleanResult(false, context.getString(R.string.json_execute_exception_i));
                                }
                            } else {
                                // On a failed transport result the raw content is passed on as the
                                // message.
                                listener.onRequestBooleanResult(false, jsonStr);
                            }
                        }
                    });
        } catch (Exception e) {
            // Any exception while building the request is only printed, and the listener is not
            // called.
            e.printStackTrace();
        }
    }

    /**
     * Returns false only for a listed type that is checked and lacks input; every other type
     * returns true.
     */
    public static boolean isFormInputComplete(OAForm sendBean) {
        switch (sendBean.ctl_type) {
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 22:
            case 24:
            case 25:
            case 26:
                //可输入的必填项判断输入完成
                if (((sendBean.ctl_type == 5 || sendBean.ctl_type == 6 ||
                        sendBean.ctl_type == 7 || sendBean.ctl_type == 8 ||sendBean.ctl_type == 22
                        || sendBean.ctl_type == 24 || sendBean.ctl_type == 25 || sendBean.ctl_type == 26) && sendBean.can_edit == 0)) {
                } else {
                    // A zero is_ness skips the check, so the field passes even when empty.
                    if (sendBean.is_ness!=0) {
                        // Type 11 is judged by its enum entries rather than its value; for
                        // example, type 9 with is_ness 1 and an empty value returns false, while
                        // type 5 with can_edit 0 passes regardless.
                        if (sendBean.ctl_type == 11) {
                            if (sendBean.enums.size()<=0) {
                                return false;
                            }
                        } else if (TextUtils.isEmpty(sendBean.value)) {
                            return false;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    public static List<OAAddApply> getOAAddApplys(OAApplyDetailResult formDetail, Map<String, String> uploadMap) {
        List<OAAddApply> applies = new ArrayList<>();
        for (OAForm oaForm : formDetail.form) {
            OAAddApply formApply = new OAAddApply();
            formApply.fd_id = oaForm.fd_id;
            // An empty or null value is always sent as "" regardless of type.
            if (TextUtils.isEmpty(oaForm.value)){
                formApply.value="";
            }else {
                switch (oaForm.ctl_type) {
                    case 12:
                    case 13://附件
                        // File fields submit the string uploadMap holds for their local value, or
                        // null when it has no entry.
                        formApply.value = uploadMap.get(oaForm.value);
                        break;
                    default:
                        formApply.value = oaForm.value;
                        break;
                }
            }
            // One apply per form field, in the form's order.
            applies.add(formApply);
        }
        return applies;
    }
}
