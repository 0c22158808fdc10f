/*
 * Holds one order's details and fetches them over the app's TCP channel. getOrderDetails packs
 * order_number and uid into a JSON request, sends it through the host interface, and in the
 * callback copies the reply's keys into a new OrderDetailEntity. The result reaches the caller
 * only through the OnResultListener: an entity with a null message on success, or null with the
 * raw reply content when the request fails or the reply is not a JSON object.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;

public class OrderDetailEntity implements Serializable {

    public int course_id;
    public String endtime;
    public long uid;
    /**
     * dis_total, unit_price, amount and order_total are read with optDouble, so they are NaN, not
     * 0, when the reply lacks them.
     */
    public double dis_total;
    public String grade_name;
    public String card_number;
    public String begintime;
    public String img;
    public String order_remark;
    public int is_delete;
    public int operate_status;
    public double unit_price;
    public double amount;
    public String bank_id;
    public int order_total_score;
    public String order_time;
    public String teacher_name;
    public String img_thumbnail;
    /**
     * teacher_uid is a long while teacher_id is an int; both are copied from separate reply keys.
     */
    public long teacher_uid;
    public String transaction_result;
    public double order_total;
    public String order_number;
    public int back_way;
    public String course_name;//课程名称
    public String pay_time;
    public int order_status;
    public int discount_score;
    public int lessoncount;
    public int order_pay_type_id;
    public int teacher_id;
    public String back_time;
    public int order_type;//订单类型
    public String order_pay_type_name;
    public String subject_name;
    /**
     * Flags such as is_delete, operate_status and is_score_course default to 0 when the reply
     * omits them.
     */
    public int is_score_course;
    
    /**
     * Sends one order-detail request and reports the answer through onResultListener from the
     * onTcpListener callback; the method itself returns nothing. context must be an Activity,
     * since it is cast to one for startTcp, and a null listener is allowed because every callback
     * path checks it.
     */
    public static void getOrderDetails(Context context, final String order_number,
                                       Long uid, final OnResultListener<OrderDetailEntity> onResultListener) {
        try {
            JSONObject object = new JSONObject();
            object.put("order_number", order_number);
            object.put("uid", uid);
            // The request goes out as the JSON text from object.toString(); the reply is handled
            // in the onTcpListener below.
            HostImpl.getHostInterface(context).startTcp((Activity) context,
                    25, 36,
                    object.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            // On a failed result no parsing is tried; the listener gets null plus
                            // result.getContent().
                            if (result.isSuccessed()) {
                                try {
                                    // The content must be a JSON object; any other text throws
                                    // here and goes to the catch below, which reports the raw
                                    // content to the listener.
                                    JSONObject jsonObject = new JSONObject(result.getContent());
                                    OrderDetailEntity orderDetailEntity = new OrderDetailEntity();
                                    // All later reads use opt methods and cannot throw, so a valid
                                    // object always yields an entity, with missing keys left at 0,
                                    // empty text or NaN.
                                    orderDetailEntity.course_id = jsonObject.optInt("course_id");
                                    orderDetailEntity.endtime = jsonObject.optString("endtime");
                                    orderDetailEntity.uid = jsonObject.optLong("uid");
                                    orderDetailEntity.dis_total = jsonObject.optDouble("dis_total");
                                    orderDetailEntity.grade_name = jsonObject.optString("grade_name");
                                    orderDetailEntity.card_number = jsonObject.optString("card_number");
                                    orderDetailEntity.begintime = jsonObject.optString("begintime");
                                    orderDetailEntity.img = jsonObject.optString("img");
                                    orderDetailEntity.order_remark = jsonObject.optString("order_remark");
                                    orderDetailEntity.is_delete = jsonObject.optInt("is_delete");
                                    orderDetailEntity.operate_status = jsonObject.optInt("operate_status");
                                    orderDetailEntity.unit_price = jsonObject.optDouble("unit_price");
                                    orderDetailEntity.amount = jsonObject.optDouble("amount");
                                    orderDetailEntity.bank_id = jsonObject.optString("bank_id");
                                    orderDetailEntity.order_total_score = jsonObject.optInt("order_total_score");
                                    orderDetailEntity.order_time = jsonObject.optString("order_time");
                                    orderDetailEntity.teacher_name = jsonObject.optString("teacher_name");
                                    orderDetailEntity.img_thumbnail = jsonObject.optString("img_thumbnail");
                                    orderDetailEntity.teacher_uid = jsonObject.optLong("teacher_uid");
                                    orderDetailEntity.transaction_result = jsonObject.optString("transaction_result");
                                    orderDetailEntity.order_total = jsonObject.optDouble("order_total");
                                    orderDetailEntity.order_number = jsonObject.optString("order_number");
                                    orderDetailEntity.back_way = jsonObject.optInt("back_way");
                                    orderDetailEntity.course_name = jsonObject.optString("course_name");
                                    orderDetailEntity.pay_time = jsonObject.optString("pay_time");
                                    orderDetailEntity.order_status = jsonObject.optInt("order_status");
                                    orderDetailEntity.discount_score = jsonObject.optInt("discount_score");
                                    orderDetailEntity.lessoncount = jsonObject.optInt("lessoncount");
                                    orderDetailEntity.order_pay_type_id = jsonObject.optInt("order_pay_type_id");
                                    orderDetailEntity.teacher_id = jsonObject.optInt("teacher_id");
                                    orderDetailEntity.back_time = jsonObject.optString("back_time");
                                    orderDetailEntity.order_type = jsonObject.optInt("order_type");
                                    orderDetailEntity.order_pay_type_name = jsonObject.optString("order_pay_type_name");
                                    orderDetailEntity.subject_name = jsonObject.optString("subject_name");
                                    orderDetailEntity.is_score_course = jsonObject.optInt("is_score_course");
                                    // Success is signalled by a non-null entity with a null second
                                    // argument; the listener is never given two non-null values.
                                    if (onResultListener != null)
                                        onResultListener.onResult(orderDetailEntity, null);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (onResultListener != null)
                                        onResultListener.onResult(null, result.getContent());
                                }
                            } else {
                                if (onResultListener != null)
                                    onResultListener.onResult(null, result.getContent());
                            }
                        }
                    });
        } catch (JSONException e) {
            // Reached only if building the request object fails; then nothing is sent and the
            // listener is never called, so the caller gets no answer at all.
            e.printStackTrace();
        }
    }

}
