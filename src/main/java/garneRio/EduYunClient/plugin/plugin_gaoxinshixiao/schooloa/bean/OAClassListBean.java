/*
 * Fetches grades with their classes over TCP and parses them into OAGrade items. The caller builds
 * the request JSON, and any reply that parses is delivered whatever its res value. OAGrade keeps a
 * set of selected class ids, and its two checks compare only counts.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;

public class OAClassListBean implements Serializable {
    /**
     * 返回值（>0成功，<0失败）
     */
    public long res;
    /**
     * 描述，失败时的提示语
     */
    public String reason;
    /**
     * 年级班级列表
     */
    public List<OAGrade> list;


    /**
     * list is always created, so it is empty, never null, when the reply has no "list".
     */
    OAClassListBean(JSONObject json) {
        res = json.optLong("res");
        reason = json.optString("reason");
        list = new ArrayList<>();
        JSONArray array_list = json.optJSONArray("list");
        if (array_list != null) {
            for (int i = 0, length = array_list.length(); i < length; i++) {
                JSONObject object = array_list.optJSONObject(i);
                OAGrade grade = new OAGrade(object);
                list.add(grade);
            }
        }

    }

    /**
     * A grade entry whose inner list holds its classes as SDEnum items.
     */
    public static class OAGrade extends SDEnum {
        public final List<SDEnum> list = new ArrayList<>();
        /**
         * Selection state kept on the client; it is not read from JSON.
         */
        public final Set<Long> selectClassIds = new HashSet<>();

        /**
         * Builds an empty grade with no classes and nothing selected.
         */
        public OAGrade() {}

        OAGrade(JSONObject json) {
            super(json);
            JSONArray array = json.optJSONArray("list");
            if (array != null) {
                for (int i = 0, size = array.length(); i < size; i++)
                    list.add(new SDEnum(array.optJSONObject(i)));
            }
        }

        /** 是否被选中。 */
        public boolean isSelect() {
            // True once any id is in the set, even if the grade has no classes.
            return selectClassIds.size()>0;
        }

        /** 是否全部选中被选中。 */
        public boolean isAllSelect() {
            // Compares sizes only: with 3 classes, 3 selected ids give true; 2 ids give isSelect
            // true and this false.
            return isSelect() && list.size() == selectClassIds.size();
        }
    }


    public static void getOAClassBean(Context context, JSONObject json, final OnResultListener<OAClassListBean> onResultListener) {
        TcpClient client = new TcpClient(context, 4, 56, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result.isSuccessed()) {
                    try {
                        JSONObject json = new JSONObject(result.getContent());
                        OAClassListBean oaClassBean = new OAClassListBean(json);
                        // res is not checked; a reply with res below zero still arrives as an
                        // object with a null message.
                        onResultListener.onResult(oaClassBean, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On a parse failure the raw reply text is passed as the message.
                        onResultListener.onResult(null, result.getContent());
                    }
                } else {
                    onResultListener.onResult(null, result.getContent());
                }
            }
        });
        client.start();
    }
}
