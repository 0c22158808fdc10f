/*
 * Models one row of a school notice list and sends requests through HostImpl's startTcp to page
 * through notices and delete them. getNoticeMessageRequest sends one page request and hands the
 * parsed SchoolNoticeInfoList, with the page number echoed back, to an OnRequestObjectListener2.
 * getPageIndex derives the next page from how many rows are already loaded, using the same
 * NOTICE_PAGE_SIZE that the request sends as pagesize. deleteSchoolNotice sends a comma-joined id
 * list and reports through onDeleteSchoolNoticeListener. Items are created only by
 * SchoolNoticeInfoList while parsing a response.
 */
package garneRio.EduYunClient.plugin.plugin_notice.entity;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnRequestObjectListener2;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class SchoolNoticeInfo {
    public int _row;
    public String class_ids;
    public int uid_send;
    public int mes_status;
    public String context;
    public int status;
    public int real_send_id;
    public long id;
    public String title;
    public int has_att;
    public String message_type_name;
    public int school_id;
    public int message_type_id;
    public String mes_pic;
    public int att_count;
    public int mes_send_id;
    public int mes;
    public String uid_send_name;
    public String gobuy;
    /**
     * Milliseconds since the epoch, or 0 when the server sent no date or it could not be turned
     * into a Date.
     */
    public long get_date;
    public String reason;
    public int res;

    /**
     * Private so items come only from SchoolNoticeInfoList; a null object leaves every field at
     * its default, 0 or null.
     */
    private SchoolNoticeInfo(JSONObject jo){
        if(jo==null)return;
        res=jo.optInt("res");
        reason=jo.optString("reason");
        gobuy=jo.optString("gobuy");
        mes_send_id=jo.optInt("mes_send_id");
        uid_send_name=jo.optString("uid_send_name");
        status=jo.optInt("status");
        class_ids=jo.optString("class_ids");
        has_att=jo.optInt("has_att");
        att_count=jo.optInt("att_count");
        mes_status=jo.optInt("mes_status");
        school_id=jo.optInt("school_id");
        message_type_name=jo.optString("message_type_name");
        id=jo.optLong("id");
        Date date = null;
        // isNull is true for both a missing key and an explicit JSON null, so neither reaches the
        // date parser.
        if(!jo.isNull("get_date")){
            date=StringFormatUtil.getDate(jo.optString("get_date"));
        }
        if(date!=null){
            get_date=date.getTime();
        }
        title=jo.optString("title");
        uid_send=jo.optInt("uid_send");
        mes=jo.optInt("mes");
        context=jo.optString("context");
        mes_pic=jo.optString("mes_pic");
        real_send_id=jo.optInt("real_send_id");
        message_type_id=jo.optInt("message_type_id");
        _row = jo.optInt("_row");
    }

    //notice消息的每页请求条目数
    public static int NOTICE_PAGE_SIZE = 10;

    public static void getNoticeMessageRequest(final Activity activity, final int nowPage, String key, IdentityBean identityInfo, final OnRequestObjectListener2<SchoolNoticeInfoList> listener) {
        // Without a listener no request is sent at all.
        if (listener == null)
            return;
        JSONObject jo = new JSONObject();
        try {
            jo.put("uid", identityInfo.uid);
            jo.put("user_type", identityInfo.user_type);
            jo.put("class_id", identityInfo.class_id);
            jo.put("school_id", identityInfo.school_id);
            jo.put("message_type_id", 2);
            jo.put("txt", key);

            // nowPage is sent as given and also passed back in every callback, so a caller with
            // overlapping requests can tell which page a result belongs to.
            jo.put("pageindex", nowPage);
            jo.put("pagesize", NOTICE_PAGE_SIZE);
            jo.put("has_class", identityInfo.has_class);

            HostImpl.getHostInterface(activity).startTcp(activity, 21, 7, jo.toString(), new onTcpListener() {
                @Override
                public void onResult(Context mContext, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            SchoolNoticeInfoList list = new SchoolNoticeInfoList(new JSONObject(result.getContent()));
                            // "ok_json" in the message slot marks success; on failure the list is
                            // null and the message is readable text.
                            listener.onRequestObject2(list, "ok_json", nowPage);
                        } catch (JSONException e) {
                            listener.onRequestObject2(null, mContext.getString(R.string.json_execute_exception_i), nowPage);
                        }
                    } else {
                        listener.onRequestObject2(null, result.getContent(), nowPage);
                    }
                }
            });
        } catch (JSONException e) {
            // A failure while building the request is only printed; the listener is not called in
            // that case.
            e.printStackTrace();
        }
    }

    /**
     * With NOTICE_PAGE_SIZE 10: null or empty gives 1, 20 rows give 1 + 2 = 3, and 25 rows give 1
     * + 2 = 3 plus 1 for the remainder 5, so 4.
     */
    public static int getPageIndex(List<SchoolNoticeInfo> list) {
        int length = list == null ? 0 : list.size();
        int pageIndex = 1;
        if (length != 0) {
            pageIndex += length / NOTICE_PAGE_SIZE;
            if (length % NOTICE_PAGE_SIZE > 0)
                pageIndex++;
        }
        return pageIndex;
    }

    public static void deleteSchoolNotice(final Activity activity, final List<Long> ids, final IdentityBean identityInfo, final onDeleteSchoolNoticeListener listener) {
        if (listener == null) return;
        try {
            JSONObject jo = new JSONObject();
            StringBuilder sb = new StringBuilder();
            // For ids [3, 7] the builder collects "3,7," and the trailing comma is dropped, giving
            // "3,7"; a null or empty list sends an empty string, so deleteCharAt never runs on an
            // empty builder.
            if (ids != null && !ids.isEmpty()) {
                Iterator<Long> iterator = ids.iterator();
                while (iterator.hasNext()) {
                    Long i = iterator.next();
                    sb.append(i);
                    sb.append(',');
                }
                sb.deleteCharAt(sb.length() - 1);
                jo.put("ids", sb.toString());
            } else {
                jo.put("ids", "");
            }
            jo.put("uid", identityInfo.uid);
            jo.put("user_type", identityInfo.user_type);
            jo.put("school_id", identityInfo.school_id);
            jo.put("class_id", identityInfo.class_id);
            jo.put("message_type_id", 2);
            HostImpl.getHostInterface(activity).startTcp(activity, 21, 13, jo.toString(), new onTcpListener() {
                @Override
                public void onResult(Context mContext, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject obj = new JSONObject(result.getContent());
                            int res = obj.optInt("res");
                            // Only res 1 counts as success, and then the caller's own ids list is
                            // passed back; otherwise the server's reason is used when present,
                            // else a localized delete-failed text.
                            if (res == 1) listener.onDeleteSchoolNotice(true, ids, null);
                            else if (obj.isNull("reason")) {
                                listener.onDeleteSchoolNotice(false, null, mContext.getString(R.string.tips_delete_fail));
                            } else {
                                listener.onDeleteSchoolNotice(false, null, obj.optString("reason"));
                            }
                        } catch (JSONException e) {
                            listener.onDeleteSchoolNotice(false, null, mContext.getString(R.string.json_execute_exception_i));
                        }
                    } else {
                        listener.onDeleteSchoolNotice(false, null, result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            // Unlike the page request, a failure while building this request still reaches the
            // listener.
            listener.onDeleteSchoolNotice(false, null, activity.getString(R.string.json_execute_exception_i));
        }
    }

    /**
     * ids is the list given to deleteSchoolNotice on success and null on failure; err is null on
     * success and the failure text otherwise.
     */
    public interface onDeleteSchoolNoticeListener {
        void onDeleteSchoolNotice(boolean isSuccessed, List<Long> ids, String err);
    }

    /**
     * One parsed page of notices plus page-level flags; list is final and starts empty, so it is
     * never null, and a missing or empty array leaves it empty.
     */
    public static class SchoolNoticeInfoList {
        public final List<SchoolNoticeInfo> list = new ArrayList<>();
        public String class_name;
        public int count;
        public int has_unread;
        public int can_publish;
        public boolean can_send_sms;

        private SchoolNoticeInfoList(JSONObject jo) {
            class_name = jo.optString("class_name");
            count = jo.optInt("count");
            has_unread = jo.optInt("has_unread");
            can_publish = jo.optInt("can_publish");
            can_send_sms = jo.optBoolean("can_send_sms");
            JSONArray ja = jo.optJSONArray("list");
            if (ja != null) {
                int len = ja.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        // An element that is not a JSON object becomes null here, and the
                        // SchoolNoticeInfo constructor then yields an item with every field at its
                        // default.
                        list.add(new SchoolNoticeInfo(ja.optJSONObject(i)));
                    }
                }
            }
        }
    }
}
