/*
 * Requests one page of the college library list and turns the reply into a SchoolListResult. Its
 * list holds SchoolLib entries, and each of those holds Attribute tags with R, G and B values.
 * getCollegeListData sends the paging fields last_order_id and page_size together with the four
 * filter ids, under command 29 with SUB_SCHOOL_LIB. The reply is parsed top-down, from the
 * constructor through SchoolLib into Attribute. The listener receives the parsed page with a null
 * message, or null with the reply content.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.SchoolLibRequest;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;

public class SchoolListResult implements Serializable {
    //----------------------- 后端数据 ----------------------------//
    public long res;
    public String reason;
    public List<SchoolLib> list = new ArrayList<>();

    /**
     * Schools are kept in reply order. A reply with no "list" array gives an empty list rather
     * than null.
     */
    SchoolListResult(JSONObject obj) {
        res = obj.optLong("res");
        reason = obj.optString("reason");
        if (list.size() > 0) {
            list.clear();
        }
        JSONArray array = obj.optJSONArray("list");
        if (array != null) {
            int outsize = array.length();
            for (int i = 0; i < outsize; i++) {
                JSONObject json = array.optJSONObject(i);
                SchoolLib schoolLib = new SchoolLib(json);
                list.add(schoolLib);
            }
        }
    }

    /**
     * Takes the same SchoolLibRequest type as SchoolLibFilterEntity.getSchoolList and sends the
     * same four filter ids, plus last_order_id and page_size. A JSONException is only printed and
     * leaves the listener uncalled.
     */
    public static void getCollegeListData(Context context, SchoolLibRequest request, final OnResultListener<SchoolListResult> onResultListener) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", request.uid);
            json.put("school_id", request.school_id);
            json.put("user_type", request.user_type);
            json.put("class_id", request.class_id);
            json.put("last_order_id", request.last_order_id);
            json.put("page_size", request.page_size);
            json.put("area_id", request.area_id);
            json.put("type_id", request.type_id);
            json.put("level_id", request.level_id);
            json.put("attribute_id", request.attribute_id);
            TcpClient tcpClient = new TcpClient(context, 29, Sub_Evaluation.SUB_SCHOOL_LIB, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject obj = new JSONObject(result.getContent());
                            SchoolListResult base = new SchoolListResult(obj);
                            onResultListener.onResult(base, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        onResultListener.onResult(null, result.getContent());
                    }
                }
            });
            tcpClient.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class, so each SchoolLib keeps a reference to its SchoolListResult. order_id is
     * read straight from the reply as an int and is 0 when the key is absent.
     */
    public class SchoolLib implements Serializable {
        public long id;
        public String name;
        public int order_id;
        public String img;
        public String type_name;
        public String level_name;
        public List<Attribute> ats = new ArrayList<>();

        /**
         * Tags from "ats" are added in reply order; for example, two tag objects give ats.size()
         * == 2.
         */
        SchoolLib(JSONObject json) {
            id = json.optLong("id");
            name = json.optString("name");
            order_id = json.optInt("order_id");
            img = json.optString("img");
            type_name = json.optString("type_name");
            level_name = json.optString("level_name");
            if (ats.size() > 0) {
                ats.clear();
            }
            JSONArray array = json.optJSONArray("ats");
            if (array != null) {
                int outsize = array.length();
                for (int i = 0; i < outsize; i++) {
                    JSONObject object = array.optJSONObject(i);
                    Attribute attribute = new Attribute(object);
                    ats.add(attribute);
                }
            }
        }
    }

    /**
     * R, G and B are three separate ints, stored as the reply gives them and each 0 when its key
     * is missing; no range is enforced here.
     */
    public class Attribute implements Serializable {
        public long id;
        public String name;
        public int R;
        public int G;
        public int B;

        Attribute(JSONObject jsonObject) {
            id = jsonObject.optLong("id");
            name = jsonObject.optString("name");
            R = jsonObject.optInt("R");
            G = jsonObject.optInt("G");
            B = jsonObject.optInt("B");
        }
    }
}
