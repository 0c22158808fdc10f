/*
 * Parses a homework-list JSON reply into header fields plus a list of HomeWork items, and sends
 * the two homework requests over TcpClient. getHomeworkList builds a query from the caller's
 * filters and the stored uid, class and school, parses the reply with this class's constructor and
 * hands it to an OnHomeworkListListener. getDeteleHomeWork checks the id lists, joins them into
 * comma strings, sends them and reports the outcome through an OnDeteleHomeWorkListener. Reply and
 * network failures reach the listener as a null result with an error string; a JSONException while
 * building either request is only printed.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.data;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.HomeworkActivity;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class HomeworkListData {
    public long res;
    public String reason;
    public String net_homework_url;
    public int can_publish;
    public boolean can_send_sms;
    public String practice_camp_url;

    /**
     * One entry of the reply's list array; string fields stay null when the key is absent or JSON
     * null, while numeric fields fall back to 0 through optInt and optLong.
     */
    public static class HomeWork{
        public int res;
        public String reason;
        public String gobuy;
        public int order_id;
        public int mes_send_id;
        public int mes_get_id;
        public String title;
        public String content;
        /**
         * Epoch milliseconds of the parsed get_date text, or 0 when the key is missing or
         * StringFormatUtil.getDate returns null.
         */
        public long get_date;
        public long uid_send;
        public String uid_send_name;
        public int mes_status;
        public String mes_pic;
        public String suffix;
        public int need_commit;

        public HomeWork(JSONObject json){
            res = json.optInt("res");
            if(!json.isNull("reason")){
                reason = json.optString("reason");
            }
            if(!json.isNull("gobuy")){
                gobuy = json.optString("gobuy");
            }
            order_id = json.optInt("order_id");
            mes_send_id = json.optInt("mes_send_id");
            mes_get_id = json.optInt("mes_get_id");
            if(!json.isNull("title")){
                title = json.optString("title");
            }
            if(!json.isNull("content")){
                content = json.optString("content");
            }
            // time stays null unless get_date is present, so the guard below leaves get_date at 0
            // instead of calling getTime on null.
            Date time = null;
            if(!json.isNull("get_date")){
                String date = json.optString("get_date");
                time = StringFormatUtil.getDate(date);
            }
            if(time != null){
                get_date = time.getTime();
            }
            uid_send = json.optLong("uid_send");
            if(!json.isNull("uid_send_name")){
                uid_send_name = json.optString("uid_send_name");
            }
            mes_status = json.optInt("mes_status");
            if(!json.isNull("mes_pic")){
                mes_pic = json.optString("mes_pic");
            }
            if(!json.isNull("suffix")){
                suffix = json.optString("suffix");
            }
            need_commit = json.optInt("need_commit");
        }
    }

    public final List<HomeWork> list = new ArrayList<>();

    /**
     * Reads the header fields and builds one HomeWork per element of the list array; a missing or
     * non-array list leaves list empty.
     */
    public HomeworkListData(JSONObject json){
        res = json.optInt("res");
        reason = json.optString("reason");
        if(!json.isNull("net_homework_url")){
            net_homework_url = json.optString("net_homework_url");
        }
        can_publish = json.optInt("can_publish");
        can_send_sms = json.optBoolean("can_send_sms");
        JSONArray array = json.optJSONArray("list");
        if(array != null){
            for (int i = 0;i<array.length();i++){
                list.add(new HomeWork(array.optJSONObject(i)));
            }
        }
        // optString gives an empty string when practice_camp_url is missing, whereas
        // net_homework_url stays null in that case.
        practice_camp_url = json.optString("practice_camp_url");
    }

    /**
     * Page size sent with every list request; it is not final, so any code can change it for later
     * calls.
     */
    public static int PAGE_SIZE = 20;

    //获取作业列表
    public static void getHomeworkList(Activity activity, int user_type, String homework_column, String data, int last_id, OnHomeworkListListener mListener){
        // The body combines the caller's user_type, homework_column (sent as class_ids), date
        // string, PAGE_SIZE and last_id with the uid, class_id and school_id read from BaseData.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid",BaseData.getInstance(activity).uid);
            jsonObject.put("user_type", user_type);
            jsonObject.put("class_id",BaseData.getInstance(activity).getIdentity().class_id);
            jsonObject.put("school_id",BaseData.getInstance(activity).getIdentity().school_id);
            jsonObject.put("class_ids",homework_column);
            jsonObject.put("date",data);
            jsonObject.put("page_size",PAGE_SIZE);
            jsonObject.put("last_id",last_id);
            TcpClient tcpClient = new TcpClient(activity, 21, 76, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context mContext, TcpResult result) {
                    // On success the reply is parsed into a HomeworkListData and delivered with
                    // the caller's last_id, so the listener can match the reply to its request; a
                    // parse or network failure gives the listener null, 0 and an error text.
                    if(result.isSuccessed()){
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            HomeworkListData listData = new HomeworkListData(jsonObject);
                            mListener.onHomeworkList(listData,last_id,null);
                        } catch(JSONException e){
                            e.printStackTrace();
                            mListener.onHomeworkList(null,0,e.getMessage());
                        }
                    }else{
                        mListener.onHomeworkList(null,0,result.getContent());
                    }
                }
            });
            tcpClient.start();
        } catch(JSONException ex){
            ex.printStackTrace();
        }
    }

    /**
     * 删除作业
     * **/
    public static void getDeteleHomeWork(Activity activity, int type, int user_type, List<Integer> send_ids, List<Integer> commit_id, List<Integer> getids, OnDeteleHomeWorkListener mListener){
        // Null commit_id and getids become empty lists so the joins below can call size() without
        // a null check.
        if(commit_id == null){
            commit_id = new ArrayList<>();
        }
        if(getids == null){
            getids = new ArrayList<>();
        }
        // A delete with no send_ids is never sent; the listener gets null and the please-select
        // tip at once.
        if(type == HomeworkActivity.DELETE_HOMEWORK && (send_ids == null || send_ids.isEmpty())){
            mListener.onDeteleHomeWork(null,activity.getString(R.string.tips_please_select_del));
            return;
        }
        JSONObject jsonObject = new JSONObject();
        StringBuilder get_ids_str = new StringBuilder();
        StringBuilder send_ids_str = new StringBuilder();
        try {
            // Each list is joined into comma-separated text with the trailing comma removed, e.g.
            // getids [3, 7] becomes "3,7"; an empty list leaves an empty string. The text for
            // send_ids comes from commit_id, not from the send_ids list.
            if (type == HomeworkActivity.DELETE_HOMEWORK){
                if(getids.size() > 0){
                    for(Integer get_id:getids){
                        get_ids_str.append(get_id).append(',');
                    }
                    get_ids_str.deleteCharAt(get_ids_str.length() - 1);
                }
                if(commit_id.size() > 0){
                    for(Integer send_id:commit_id){
                        send_ids_str.append(send_id).append(',');
                    }
                    send_ids_str.deleteCharAt(send_ids_str.length() - 1);
                }
            }
            jsonObject.put("uid", BaseData.getInstance(activity).uid);
            jsonObject.put("school_id", BaseData.getInstance(activity).getIdentity().school_id);
            jsonObject.put("class_id",BaseData.getInstance(activity).getIdentity().class_id);
            jsonObject.put("user_type",user_type);
            // The id fields are added only for DELETE_HOMEWORK; other types send just uid,
            // school_id, class_id and user_type.
            if (type == HomeworkActivity.DELETE_HOMEWORK){
                jsonObject.put("send_ids",send_ids_str.toString());
                jsonObject.put("get_ids",get_ids_str.toString());
            }
            TcpClient tcpClient = new TcpClient(activity, 21, 79, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context mContext, TcpResult result) {
                    if(result.isSuccessed()){
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            int res = jsonObject.optInt("res");
                            // res 1 means success and the listener gets back the caller's send_ids
                            // list; otherwise it gets the server's reason, or the generic
                            // delete-failed string when reason is absent or JSON null.
                            if (res == 1){
                                mListener.onDeteleHomeWork(send_ids,null);
                            }else {
                                if(jsonObject.isNull("reason")){
                                    mListener.onDeteleHomeWork(null,mContext.getString(R.string.tips_delete_fail));
                                }else {
                                    mListener.onDeteleHomeWork(null,jsonObject.optString("reason"));
                                }
                            }
                        } catch(JSONException e){
                            e.printStackTrace();
                            mListener.onDeteleHomeWork(null,e.getMessage());
                        }
                    }else{
                        if(mListener != null){
                            mListener.onDeteleHomeWork(null,result.getContent());
                        }
                    }
                }
            });
            tcpClient.start();
        } catch(JSONException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Receives the parsed list with the request's last_id, or null, 0 and an error message.
     */
    public interface OnHomeworkListListener{
        void onHomeworkList(HomeworkListData data, int last_id, String error);
    }

    /**
     * Receives the caller's send_ids on success, or null with an error message.
     */
    public interface OnDeteleHomeWorkListener{
        void onDeteleHomeWork(List<Integer> id,String error);
    }

}
