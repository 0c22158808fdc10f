/*
 * Fetches a teacher's one-to-one time slots over TCP and groups them by day.
 * requestTeacherOTOCourses sends the teacher and course ids and parses the reply's dates array
 * into slot objects keyed by a yyyy-MM-dd string. It also collects the days that have slots and
 * the days with any bought slot, then hands everything to courseResult, which posts the listener
 * call to the main thread. Every failure path calls the listener with null collections and a
 * reason string instead.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.util.MyDateUtils;

//老师一对一时间表
public class TeacherOTODateTime {
    /**
     * The begin and end times joined by a newline, ready to display.
     */
    public String time;
    public int soldout;
    /**
     * begin_time starts as "" so time is still built when a slot has no begin value.
     */
    public String begin_time = "", end_time;//开始时间,结束时间
    public double price;
    public int bought;//0没有购买，1购买
    public int time_id;

    /**
     * Private, so instances are created only while parsing the reply. With an HH:mm format, a slot
     * running from nine to ten gives time "09:00\n10:00". A missing end gives "09:00\n" with an
     * empty second line.
     */
    private TeacherOTODateTime(JSONObject object, SimpleDateFormat format) {
        if (!object.isNull("begin"))
            begin_time = format.format(StringFormatUtil.getDate(object.optString("begin")));
        end_time = "";
        if (!object.isNull("end"))
            end_time = format.format(StringFormatUtil.getDate(object.optString("end")));
        time = String.format(Locale.getDefault(), "%s\n%s", begin_time, end_time);
        // optDouble gives NaN when price is missing, and the int fields give 0.
        price = object.optDouble("price");
        soldout = object.optInt("soldout");
        bought = object.optInt("bought");
        time_id = object.optInt("time_id");
    }

    //查询当前老师的一对一时间表
    public static void requestTeacherOTOCourses(Context context, int teacher_id, int course_id, final onTeacherOTOCoursesListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("teacher_id", teacher_id);
            object.put("cource_id", course_id);
            // The reply arrives in onResult. A successful result is parsed, while an unsuccessful
            // one passes its content on as the reason.
            HostImpl.getHostInterface(context).startTcp(25, 42, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject result = new JSONObject(tcpResult.getContent());
                            JSONArray dates = result.optJSONArray("dates");
                            Map<String, List<TeacherOTODateTime>> datecourses = new HashMap<>();
                            List<Date> orderDates = new ArrayList<>();
                            List<Date> buyDates = new ArrayList<>();
                            // With no dates array, the listener still gets an empty map and empty
                            // lists rather than nulls.
                            if (dates != null) {
                                SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                                int dateCount = dates.length();
                                // A set, so a day with several bought slots is recorded once.
                                Set<String> boughtDates = new HashSet<>();
                                for (int i = 0; i < dateCount; i++) {
                                    JSONObject dateObject = dates.getJSONObject(i);
                                    JSONArray times = dateObject.optJSONArray("times");
                                    if (times != null) {
                                        int timesLength = times.length();
                                        // Days whose times array is missing or empty are skipped,
                                        // so they appear neither in the map nor in orderDates.
                                        if (timesLength > 0) {
                                            int year = dateObject.optInt("year");
                                            int month = dateObject.optInt("month");
                                            int day = dateObject.optInt("day");
                                            // Zero-pads the parts to form the map key, e.g. month
                                            // 3 and day 7 become "03" and "07".
                                            String dateStr = String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month, day);
                                            List<TeacherOTODateTime> dateTimes = new ArrayList<>();
                                            for (int j = 0; j < timesLength; j++) {
                                                TeacherOTODateTime dateTime = new TeacherOTODateTime(times.getJSONObject(j), format);
                                                dateTimes.add(dateTime);
                                                //bought不为0时，记为已购买的日期
                                                if (dateTime.bought != 0)
                                                    boughtDates.add(dateStr);
                                            }
                                            // If the reply lists the same day twice, the later
                                            // list replaces the earlier one in the map while
                                            // orderDates gets that date twice.
                                            datecourses.put(dateStr, dateTimes);
                                            // orderDates follows the order of days in the reply.
                                            orderDates.add(MyDateUtils.parseDate(dateStr));
                                        }
                                    }
                                }
                                // buyDates is filled from a HashSet, so its order does not follow
                                // the reply.
                                if (boughtDates.size() > 0)
                                    for (String str : boughtDates) {
                                        buyDates.add(MyDateUtils.parseDate(str));
                                    }
                            }
                            courseResult(listener, datecourses, orderDates, buyDates, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            courseResult(listener, null, null, null, context.getString(R.string.json_execute_exception_i));
                        }
                    } else {
                        courseResult(listener, null, null, null, tcpResult.getContent());
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions while building the request or starting the TCP call are reported the same
            // way.
            e.printStackTrace();
            courseResult(listener, null, null, null, context.getString(R.string.json_execute_exception_i));
        }
    }

    private static void courseResult(final onTeacherOTOCoursesListener listener, final Map<String, List<TeacherOTODateTime>> datecourses, final List<Date> orderDates, final List<Date> buyDates, final String reason) {
        // Does nothing without a listener. Otherwise it posts to the main looper, so the listener
        // runs on the main thread whichever thread called this.
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.teacherOTOCourses(datecourses, orderDates, buyDates, reason);
                }
            });
        }
    }

    /**
     * On success the reason is null and all three collections are non-null. On failure all three
     * collections are null and the reason holds the message.
     */
    public interface onTeacherOTOCoursesListener {
        void teacherOTOCourses(Map<String, List<TeacherOTODateTime>> datecourses, List<Date> orderDates, List<Date> buyDates, String reason);
    }
}
