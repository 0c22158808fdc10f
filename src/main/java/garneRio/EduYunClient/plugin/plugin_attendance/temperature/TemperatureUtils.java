/*
 * Helpers for the temperature screens. Two setters colour and label a TextView from a state code:
 * 0 is green, 1 is red and any other value is orange. getDateTemperature chooses a teacher or a
 * student request for one date and returns the parsed TemperatureItemBean list through
 * OnNetRequestListListener2. Each response path passes either a list with a null error or a null
 * list with a message, tagged with a cache key that is worked out before the request is sent.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.temperature;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMoveTeaDailyNor;
import garneRio.EduYunClient.plugin.plugin_attendance.temperature.bean.TemperatureItemBean;
import garneRio.EduYunClient.plugin.plugin_attendance.temperature.bean.TemperatureSingleIntent;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListListener2;
import garneRio.EduYunClient.util.MyDateUtils;

public class TemperatureUtils {

    /**
     * 设置体温文本显示
     *
     * @param textView
     * @param state    状态，0--正常，1--异常，其他--未上报
     * @param value    原始体温
     */
    public static void setTemperatureValueText(TextView textView, int state, String value) {
        // A null view is ignored, so callers can pass views that may not be bound.
        if (textView == null) {
            return;
        }
        switch (state) {
            case 0://正常
                setTextColor(textView, R.color.app_label_color_green);
                textView.setText(value);
                break;
            case 1://异常
                setTextColor(textView, R.color.my_pure_red_color);
                textView.setText(value);
                break;
            // Any state other than 0 or 1 shows "-" and ignores value.
            default:
                setTextColor(textView, R.color.orange_text);
                textView.setText("-");
                break;
        }
    }

    /**
     * 设置体温状态文本
     *
     * @param textView
     * @param state    状态值，有0--正常，1--异常 其他--缺卡
     */
    static void setTemperatureStateText(TextView textView, int state) {
        if (textView == null) {
            return;
        }
        switch (state) {
            case 0:
                textView.setText(R.string.att_str_normal);
                setTextColor(textView, R.color.app_label_color_green);
                break;
            case 1:
                textView.setText(R.string.str_unusual);
                setTextColor(textView, R.color.my_pure_red_color);
                break;
            default:
                textView.setText(R.string.att_str_miss_card);
                setTextColor(textView, R.color.orange_text);
                break;
        }
    }

    /**
     * Stores the colour resource id in the view's tag and skips the colour lookup when it is
     * unchanged. The tag is cast to Integer, so these views must not use their tag for anything
     * else.
     */
    private static void setTextColor(TextView textView, int color) {
        Integer oColor = (Integer) textView.getTag();
        // oColor is unboxed here, so this compares the int resource ids, not object identity.
        if (oColor == null || oColor != color) {
            textView.setTag(color);
            textView.setTextColor(textView.getResources().getColor(color));
        }
    }

    static void getDateTemperature(final TemperatureSingleActivity context, IdentityBean bean, final TemperatureSingleIntent intent, Date date, final OnNetRequestListListener2<TemperatureItemBean> netRequestListListener) {
        // With no listener there is no one to take the result, so no request is made.
        if (netRequestListListener == null) {
            return;
        }
        // Teachers use the teacher request; that branch reads its ids from intent and does not use
        // bean.
        if (intent.isTeacher) {
            getDateTeacherTemperature(context, intent, date, netRequestListListener);
        } else {
            getDateStudentTemperature(context, bean, intent, date, netRequestListListener);
        }
    }

    //获取学生数据
    private static void getDateStudentTemperature(TemperatureSingleActivity context, IdentityBean bean, final TemperatureSingleIntent intent, Date date, final OnNetRequestListListener2<TemperatureItemBean> netRequestListListener) {
        try {
            // The student request sends a date-time string, and its cache key is built from the
            // Date. The teacher request sends formatDate and builds its key from that string.
            String dateStr = MyDateUtils.formatDateTime(date);
            JSONObject object = new JSONObject();
            //查询考勤的日期
            object.put("date", dateStr);
            //体温的类型
            object.put("attendance_type", 5);
            // A uid of 0 falls back to uid_select; for example, uid 0 and uid_select 123 query
            // child 123.
            long uid_child = intent.uid == 0 ? intent.uid_select : intent.uid;
            //查询人的ID
            object.put("uid_child", uid_child);
            //查询人的班级
            object.put("child_class_id", intent.class_id);
            //登录人的ID
            object.put("uid", bean.uid);
            //登录人的类型
            object.put("user_type", bean.user_type);
            //登录人的学校id
            object.put("school_id", bean.school_id);
            //登录人的班级id
            object.put("class_id", bean.class_id);
            // Worked out before sending and captured by the callback, so the result is tagged with
            // the date and user that were requested.
            final String cacheKey = context.getCacheKey(date, intent.uid_select);
            HostImpl.getHostInterface(context).startTcp(context, 21, 20, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject iObject = new JSONObject(result.getContent());
                            JSONArray jsonArray = iObject.optJSONArray("list");
                            List<TemperatureItemBean> list = new ArrayList<>();
                            if (jsonArray != null) {
                                int count = jsonArray.length();

                                for (int i = 0; i < count; i++) {
                                    // getJSONObject throws when an entry is not an object; the
                                    // catch below turns that into the JSON error message.
                                    iObject = jsonArray.getJSONObject(i);
                                    TemperatureItemBean temperatureItemBean = new TemperatureItemBean(iObject);
                                    list.add(temperatureItemBean);
                                }
                            }
                            netRequestListListener.onNetRequestList2(list, cacheKey, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // context here is the callback's own parameter, which shadows the
                            // activity passed in.
                            netRequestListListener.onNetRequestList2(null, cacheKey, context.getString(R.string.json_execute_exception_i));
                        }

                    } else {
                        netRequestListListener.onNetRequestList2(null, cacheKey, result.getContent());
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取老师数据
    private static void getDateTeacherTemperature(final TemperatureSingleActivity context, final TemperatureSingleIntent intent, Date date, final OnNetRequestListListener2<TemperatureItemBean> netRequestListListener) {
        try {
            String dateStr = MyDateUtils.formatDate(date);
            JSONObject object = new JSONObject();
            object.put("school_id", intent.school_id);
            object.put("date", dateStr);
            object.put("teacher_uid", intent.uid);
            object.put("attendance_type", 5);
            final String cacheKey = context.getCacheKey(dateStr, intent.uid_select);
            // Sent as command 21/49; unlike the student request, this one carries only school_id,
            // date, teacher_uid and attendance_type.
            HostImpl.getHostInterface(context).startTcp(context, 21, 49, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context xcontext, TcpResult result) {
                    if (result.isSuccessed()) {
                        JSONObject jObject;
                        JSONObject object;
                        try {
                            jObject = new JSONObject(result.getContent());
                            // A transport success can still be a failure: a res of 0, or a missing
                            // res since optLong then gives 0, sends the server's reason as the
                            // error.
                            if (jObject.optLong("res") == 0) {//请求成功还有一种失败
                                netRequestListListener.onNetRequestList2(null, cacheKey, jObject.optString("reason"));
                                return;
                            }
                            JSONArray array = jObject.optJSONArray("list");
                            List<TemperatureItemBean> list = new ArrayList<>();
                            int length;
                            if (array != null) {
                                length = array.length();
                                for (int i = 0; i < length; i++) {
                                    object = array.optJSONObject(i);
                                    // Each entry is parsed as AttMoveTeaDailyNor and then wrapped,
                                    // so teacher rows arrive in the same bean type as student
                                    // rows.
                                    list.add(new TemperatureItemBean(new AttMoveTeaDailyNor(object)));
                                }
                            }
                            netRequestListListener.onNetRequestList2(list, cacheKey, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            netRequestListListener.onNetRequestList2(null, cacheKey, xcontext.getString(R.string.json_execute_exception_i));
                        }
                    } else {
                        netRequestListListener.onNetRequestList2(null, cacheKey, result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
