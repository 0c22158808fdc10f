/*
 * Parses a reply about parent appraisals into two lists: one appraisal entry per child, and a list
 * of type options. A static call also asks the server for that reply.
 * getStudentAppraiseSelfQueryResult builds a JSON request from the logged-in identity in BaseData
 * and the chosen type_id, then sends it through TcpClient. On a successful reply it passes the
 * body to the constructor and hands the resulting object to the listener. A transport failure
 * reaches the listener as a null result with the raw content. A reply that does not parse as JSON
 * produces no listener call at all.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;

public class GenearchAppraiseQueryResult implements Serializable{

    public List<GenearchAppraiseInfo> genearchappeaise_list = new ArrayList<>();
    public String type_name;
    public List<SDEnum> type_list = new ArrayList<>();
    /**
     * A missing type_name becomes the empty string that optString returns. An absent or non-array
     * genearchappeaise_list or type_list leaves the matching list empty rather than null, so
     * callers can iterate without null checks.
     */
    public GenearchAppraiseQueryResult(JSONObject jsonObject){
        type_name = jsonObject.optString("type_name");
        JSONArray genearchappeaise = jsonObject.optJSONArray("genearchappeaise_list");
        if(genearchappeaise != null){
            int genearchappeaiseLength = genearchappeaise.length();
            // Entries are appended in the order of the reply's array, so index i of the list
            // matches element i of genearchappeaise_list.
            for(int i = 0 ; i < genearchappeaiseLength ; i++){
                JSONObject object = genearchappeaise.optJSONObject(i);
                GenearchAppraiseInfo genearchAppraiseInfo = new GenearchAppraiseInfo(object);
                genearchappeaise_list.add(genearchAppraiseInfo);
            }
        }
        JSONArray typeArray = jsonObject.optJSONArray("type_list");
        if(typeArray != null){
            int length = typeArray.length();
            for(int i = 0 ; i < length ; i++){
                JSONObject object = typeArray.optJSONObject(i);
                SDEnum sdEnum = new SDEnum(object);
                type_list.add(sdEnum);
            }
        }
    }

    /**
     * One child's appraisal row. Because it is an inner class, each instance is tied to the
     * enclosing result object.
     */
    public class GenearchAppraiseInfo implements Serializable{

        public long child_uid;
        public String child_name;
        public int report_id;
        public String term_name;
        public String genearch_appraise_context;

        /**
         * Absent keys become 0 for the numeric ids and the empty string for the texts, which are
         * the defaults of optLong, optInt and optString.
         */
        public GenearchAppraiseInfo(JSONObject object){
            child_uid = object.optLong("child_uid");
            child_name = object.optString("child_name");
            report_id = object.optInt("report_id");
            term_name = object.optString("term_name");
            genearch_appraise_context = object.optString("genearch_appraise_context");
        }
    }

    public static void getStudentAppraiseSelfQueryResult(final Context context, int type_id, final OnResultListener<GenearchAppraiseQueryResult> onResultListener){
        JSONObject data = new JSONObject();
        try {
            data.put("uid", BaseData.getInstance(context).uid);
            data.put("user_type",BaseData.getInstance(context).getIdentity().user_type);
            data.put("class_id", BaseData.getInstance(context).getIdentity().class_id);
            data.put("type_id",type_id);
            TcpClient tcpClient = new TcpClient(context, 29, Sub_Evaluation.SUB_GENEARCH_APPRAISE_CHILD_QUERY, data.toString(), new onTcpListener() {
                @Override
                public void onResult(Context cxt, TcpResult result) {
                    // Only this branch parses the body. The raw content string is passed along
                    // with the parsed object, so callers can read either one.
                    if (result.isSuccessed()){
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            GenearchAppraiseQueryResult genearchAppraiseQueryResult = new GenearchAppraiseQueryResult(json);
                            onResultListener.onResult(genearchAppraiseQueryResult,result.getContent());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        onResultListener.onResult(null, result.getContent());
                    }
                }
            });
            tcpClient.start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
