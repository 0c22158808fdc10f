/*
 * Holds one application's detail and fetches it over TCP. The full getApplyDetial overload is the
 * only place a request is sent; the other two static methods just pick its arguments. When a reply
 * arrives, the private constructor copies the scalar fields and fills the three final lists. The
 * listener then gets either the built object with a null message, or null with an error text.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnRequestObjectListener;

/**申请详情*/
public class OAApplyDetailResult implements Serializable {
    /**表单名称*/
    public String form_name;
    /**表单数据*/
    public final ArrayList<OAForm> form=new ArrayList<>();
    /**申请人id*/
    public long apply_uid;
    /**申请人*/
    public String apply_name;
    /**申请人头像*/
    public String img;
    /**申请时间*/
    public String apply_time;
    /**审核流程*/
    public final ArrayList<AuditDetail> audits=new ArrayList<>();
    /**图片域名*/
    public String suffix;
    /**
     * 审核流程名称*/
    public String audit_name;
    /**
     抄送范围1范围2自选3任选
     */
    public int select_type;
    /**
     * 范围选择列表
     */
    public final ArrayList<OAAuditGroup> groups=new ArrayList<>();
    /**
     * 独立表单的模板代码
     */
    public String form_code;

    /**
     * 0-正常状态1-已删除
     */
    public int status;

    /**
     * Private, so instances come only from a successful reply in getApplyDetial; missing keys
     * become "", 0 or empty lists.
     */
    private OAApplyDetailResult(JSONObject json){
        form_name=json.optString("form_name");
        // form_code must be read before the form loop, because the clearing step below tests it
        // for each control.
        form_code=json.optString("form_code");
        JSONArray array=json.optJSONArray("form");
        if(array!=null) {
            for(int i=0,size=array.length(); i<size; i++){
                OAForm form=new OAForm(array.optJSONObject(i));
                // 无模板代码时，清空类型为11的控件的选项
                if (TextUtils.isEmpty(form_code) && form.ctl_type == 11) {
                    // The control's options are emptied here, so setting form_code later in
                    // onResult does not bring them back.
                    form.enums.clear();
                }
                this.form.add(form);
            }
        }
        apply_uid=json.optLong("apply_uid");
        apply_name=json.optString("apply_name");
        img=json.optString("img");
        apply_time=json.optString("apply_time");

        array=json.optJSONArray("audits");
        if(array!=null){
            for(int i=0,size=array.length(); i<size; i++){
                audits.add(new AuditDetail(array.optJSONObject(i)));
            }
        }
        suffix=json.optString("suffix");
        audit_name=json.optString("audit_name");
        select_type=json.optInt("select_type");
        array=json.optJSONArray("groups");
        if(array!=null){
            for(int i=0,size=array.length(); i<size; i++){
                OAAuditGroup group=new OAAuditGroup(array.optJSONObject(i));
                // A group whose list is empty is dropped, so groups holds only non-empty groups.
                if (group.list.size() > 0) {
                    groups.add(group);
                }
            }
        }
        status = json.optInt("status");
    }
    /**
     * Looks up by form id alone: no form code is sent and type_id is 0.
     */
    public static void getFormDetial(Activity activity, IdentityBean identity, int form_id, OnRequestObjectListener<OAApplyDetailResult> listener){
        getApplyDetial(activity, identity, form_id, null, 0, listener);
    }
           /**
            * 根据推送消息获取申请详情，消息id作为表单代码
             * */
    public static void getApplyDetial(Activity activity, PushInfoEntity entity, OnRequestObjectListener<OAApplyDetailResult> listener)
    {
         // Builds the identity from the push entity, sends form_id 0, and sends type_id 1 with the
         // message id as the form code.
         getApplyDetial(activity, new IdentityBean(entity), 0, String.valueOf(entity.msgID), 1, listener);
    }

    /**获取表单模板，列表的单条数据（包括待办，已办）
     * type 为当前表单某条事件类型
     * form_id为类型id，通过列表接口返回字段获得
     * */
    public static void getApplyDetial(Activity activity, IdentityBean identity, int form_id, final String form_code, int type, final OnRequestObjectListener<OAApplyDetailResult> listener) {
        // With no listener nothing is sent, since no one could receive the result.
        if (listener == null)
            return;
        try {
            JSONObject o = new JSONObject();
            o.put("uid", identity.uid);
            o.put("school_id", identity.school_id);
            o.put("user_type", identity.user_type);
            o.put("class_id", identity.class_id);
            o.put("form_id", form_id);
            // form_code is sent only when it is non-empty, so the form id path omits the key.
            if (!TextUtils.isEmpty(form_code)) {
                o.put("form_code", form_code);
            }
            o.put("type_id", type);

            // The reply is delivered to the anonymous onTcpListener below.
            HostImpl.getHostInterface(activity).startTcp(activity, 4, 54, o.toString(),
                    new onTcpListener() {

                        @Override
                        public void onResult(Context context, TcpResult result) {
                            String content=result.getContent();
                            if(result.isSuccessed()){
                                try{
                                    JSONObject json=new JSONObject(content);
                                    // optInt gives 0 for a missing res, so a reply without res
                                    // counts as a failure.
                                    if(json.optInt("res")>0){
                                        OAApplyDetailResult d = new OAApplyDetailResult(json);
                                        // If the reply has no form_code, the caller's code is kept
                                        // (for a push, the message id as text).
                                        if (TextUtils.isEmpty(d.form_code) && !TextUtils.isEmpty(form_code))
                                            d.form_code = form_code;
                                        listener.onRequestObject(d, null);
                                    }else{
                                        // The server's reason is passed as the error text.
                                        listener.onRequestObject(null,json.optString("reason"));
                                    }
                                }catch (JSONException e){
                                    listener.onRequestObject(null, context.getString(R.string.json_execute_exception_i));
                                }
                            }else{
                                // When the transport fails, the result content is passed on as the
                                // error text.
                                listener.onRequestObject(null, content);
                            }
                        }
                    });
        } catch (Exception e) {
            // If building the request throws, the error is only printed and the listener is never
            // called.
            e.printStackTrace();
        }
    }

}
