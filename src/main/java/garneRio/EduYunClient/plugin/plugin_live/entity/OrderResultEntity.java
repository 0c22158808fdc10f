/*
 * Holds an order result parsed from one JSON object by the constructor, with prices, names, dates
 * and any one-to-one lesson entries built as nested StudentPayTo1Course objects. Text and date
 * keys are read only when not null, so a missing or JSON-null key leaves the field null, and date
 * text goes through StringFormatUtil.getDate. could_order_time_id turns a comma-separated id
 * string into a set of integers.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

public class OrderResultEntity implements Serializable {

    public OrderResultEntity() {
    }

    public OrderResultEntity(JSONObject jsonObject) {
        res=jsonObject.optInt("res");
        if (!jsonObject.isNull("order_number"))
        order_number=jsonObject.optString("order_number");
        order_type=jsonObject.optInt("order_type");
        // to1_course_list stays null when the key is absent or the array is empty; elements that
        // are not JSON objects are skipped, so two objects and one number give a list of two.
        JSONArray jsonArray=jsonObject.optJSONArray("to1_course_list");
        if(jsonArray!=null){
            int len=jsonArray.length();
            if(len>0){
                to1_course_list=new ArrayList<>();
                for(int i=0;i<len;i++){
                    JSONObject to1_course_time_json=jsonArray.optJSONObject(i);
                    if(to1_course_time_json!=null)
                        to1_course_list.add(new StudentPayTo1Course(to1_course_time_json));
                }
            }
        }
        if (!jsonObject.isNull("dislay_name"))
        dislay_name=jsonObject.optString("dislay_name");
        if (!jsonObject.isNull("course_name"))
        course_name=jsonObject.optString("course_name");
        // These three prices are read without a null check, so a missing key gives NaN, while
        // low_price, accpoint and rate below keep 0.0 when absent.
        total_price=jsonObject.optDouble("total_price");
        dis_price=jsonObject.optDouble("dis_price");
        pay_price=jsonObject.optDouble("pay_price");
        if (!jsonObject.isNull("course_time"))
        course_time=jsonObject.optString("course_time");
        if (!jsonObject.isNull("grade_name"))
        grade_name=jsonObject.optString("grade_name");
        if (!jsonObject.isNull("subject_name"))
        subject_name=jsonObject.optString("subject_name");
        if (!jsonObject.isNull("teacher_name"))
        teacher_name=jsonObject.optString("teacher_name");
        if (!jsonObject.isNull("begin_time"))
            begin_time= StringFormatUtil.getDate(jsonObject.optString("begin_time"));
        if (!jsonObject.isNull("end_time"))
            end_time=StringFormatUtil.getDate(jsonObject.optString("end_time"));
        if (!jsonObject.isNull("outErrMsg"))
        outErrMsg=jsonObject.optString("outErrMsg");
        if (!jsonObject.isNull("create_time"))
            create_time=StringFormatUtil.getDate(jsonObject.optString("create_time"));
        if (!jsonObject.isNull("low_price"))
        low_price=jsonObject.optDouble("low_price");
        // The value is a comma-separated string; for "3,,7,x,0" the set becomes {3, 7}: empty
        // pieces are skipped, x fails to parse and becomes 0, and 0 is never added. Duplicates
        // collapse because it is a set.
        if (!jsonObject.isNull("could_order_time_id")) {
            String string = jsonObject.optString("could_order_time_id");
            String[] split = string.split(",");
            // The set is created even when no piece yields an id, so an empty string gives an
            // empty set, while a missing or null key leaves the field null.
            could_order_time_id = new HashSet<>();
            for (String str : split) {
                if (TextUtils.isEmpty(str)) {
                    continue;
                }
                int id;
                try {
                    id = Integer.parseInt(str);
                } catch (Exception e) {
                    id = 0;
                    e.printStackTrace();
                }
                if (id != 0)
                    could_order_time_id.add(id);
            }
        }
        if (!jsonObject.isNull("accpoint"))
        accpoint=jsonObject.optDouble("accpoint");
        if (!jsonObject.isNull("rate"))
        rate=jsonObject.optDouble("rate");
        is_score_course=jsonObject.optInt("is_score_course");
    }

    public int res;
    public String order_number;
    public int order_type;
    public List<OrderResultEntity.StudentPayTo1Course> to1_course_list;
    public String dislay_name;
    public String course_name;
    public double total_price;
    public double dis_price;
    public double pay_price;
    public String course_time;
    public String grade_name;
    public String subject_name;
    public String teacher_name;
    public Date begin_time;
    public Date end_time;
    public String outErrMsg;
    public Date create_time;
    public double low_price;
    public Set<Integer> could_order_time_id;
    public double accpoint;
    public double rate;
    public int is_score_course;

    /**
     * 1对1课程订单信息
     */
    public static class StudentPayTo1Course implements Serializable {
        public int to1_course_id;
        public int to1_course_time_id;
        public String course_time;
        public Date begin_time;
        public Date end_time;

        /**
         * Package-private, so only code in this package, such as the OrderResultEntity
         * constructor, can create entries; the id fields default to 0, and the text and date
         * fields stay null when their keys are absent or null.
         */
        StudentPayTo1Course(JSONObject object) {
            to1_course_id = object.optInt("to1_course_id");
            to1_course_time_id = object.optInt("to1_course_time_id");
            if (!object.isNull("course_time"))
            course_time = object.optString("course_time");
            if (!object.isNull("begin_time"))
            begin_time = StringFormatUtil.getDate(object.optString("begin_time"));
            if (!object.isNull("end_time"))
            end_time = StringFormatUtil.getDate(object.optString("end_time"));
        }
    }
}
