/*
 * Searches teachers by key over TCP and returns them as OATecher items. Each teacher stores an
 * uppercase pinyin of its name and a head character, computed once in its constructor. compareTo
 * orders teachers by that pinyin, and isChecked holds the selection made on the client.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.util.PinyinUtils;

public class OATecherListResult implements Serializable {
    /** >0成功，<0失败 */
    public long res;
    /** 详述，失败时提示*/
    public String reason;
    /** 数组 列表：*/
    public List<OATecher> list = new ArrayList<>();

    /**
     * A teacher is built for every element of "list"; none is skipped.
     */
    public OATecherListResult(JSONObject json) {
        res = json.optLong("res");
        reason = json.optString("reason");
        JSONArray json_list = json.optJSONArray("list");
        if (json_list != null) {
            for (int i = 0, length = json_list.length(); i < length; i++) {
                JSONObject object = json_list.optJSONObject(i);
                OATecher item = new OATecher(object);
                list.add(item);
            }
        }
    }

    /**
     * Sends key as given; the identity fields come from BaseData.
     */
    public static void getOATecherListResult(Context context, String key, final OnResultListener<OATecherListResult> onResultListener) {
        final JSONObject o = new JSONObject();
        try {
            // uid is read from BaseData itself, while the other three fields come from
            // getIdentity().
            o.put("uid", BaseData.getInstance(context).uid);
            o.put("school_id", BaseData.getInstance(context).getIdentity().school_id);
            o.put("user_type", BaseData.getInstance(context).getIdentity().user_type);
            o.put("class_id", BaseData.getInstance(context).getIdentity().class_id);
            o.put("key", key);
            TcpClient client = new TcpClient(context, 4, 57, o.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // optInt gives 0 for a missing res, so a reply without res counts as a
                            // failure.
                            if (json.optInt("res") > 0) {
                                OATecherListResult oaTecherListResult = new OATecherListResult(json);
                                // On success the raw reply text is passed too, so the second
                                // argument is not null here.
                                onResultListener.onResult(oaTecherListResult, result.getContent());
                            } else {
                                onResultListener.onResult(null,json.optString("reason"));
                            }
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
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * An inner class, not a static one, so each teacher is tied to the result that built it and is
     * serialized along with it.
     */
    public class OATecher  implements Serializable, Comparable{

        /** 老师uid*/
        public long uid;
        /** 老师姓名*/
        public String name;
        /**
         * Computed once from name; later changes to name do not update it.
         */
        private String pinyin;
        private char headChar;
        public boolean isChecked=false;

        public OATecher(JSONObject json) {
            uid = json.optLong("uid");
            name = json.optString("name");
            // Uppercased so that case does not affect the order compareTo gives.
            pinyin=PinyinUtils.getPinyin(name).toUpperCase();
            // Meant for grouping by first letter; it is separate from pinyin and compareTo does
            // not use it.
            headChar=PinyinUtils.getUppFirstHanyuPingyin(name);
        }

        public boolean getChecked(){
            return isChecked;
        }
        public void setChecked(boolean isChecked){
            this.isChecked=isChecked;
        }

        public String getPinyin(){
            return pinyin;
        }

        public char getFirst(){
            return headChar;
        }
        @Override
        public int compareTo(Object another) {
            // The argument is cast to OATecher, so anything else throws ClassCastException. The
            // order is String order on the pinyin: "LI" sorts before "WANG".
            return   getPinyin().compareTo(((OATecher) another).getPinyin());
        }
    }


}
