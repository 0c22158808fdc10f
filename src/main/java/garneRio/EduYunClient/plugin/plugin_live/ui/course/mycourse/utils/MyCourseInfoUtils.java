/*
 * Builds the one-line time summary shown for a course in a list. Each method formats the start and
 * end times with LiveDateUtils.getCourseListTimeString. Depending on the flags passed in, it may
 * put a live-status label in front. For non-history courses it then wraps the text together with
 * time_span using the course_info_and_min_time format string. The methods share no state and can
 * be called in any order.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.utils;

import android.content.Context;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.LiveDateUtils;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean.MyCourseBean;

/**
 * 课程时间和课程职能信息处理工具类
 */

public class MyCourseInfoUtils {

    /**
     * 拼装课程时间和总课时
     */
    public static String getCourseInfoText(Context context, MyCourseBean info, boolean is_history) {
        //直播中和待开课显示
        String curCourseStatus = "";
        // History courses get no status label, so curCourseStatus stays empty and only the time
        // text is shown.
        if (!is_history) {
            // A live_status of 0 picks the waiting label and 1 picks the in-class label; any other
            // value adds no label.
            int live_status = info.getLive_status();
            //非历史课显示开课状态，历史课显示开课时间
            if (live_status == 0) {
                curCourseStatus = context.getString(R.string.wait_start_course_space);
            } else if (live_status == 1) {
                curCourseStatus = context.getString(R.string.is_having_classes_space);
            }
        }
        String info_str = curCourseStatus + LiveDateUtils.getCourseListTimeString(context, info.getStart_time(), info.getEnd_time());
        if (!is_history) {
            // The format resource takes two arguments, the label plus time text and time_span, so
            // only non-history courses show the total duration.
            info_str = context.getString(R.string.course_info_and_min_time, info_str, info.time_span);
        }
        return info_str;
    }

    /**
     * 拼装课程时间和总课时-没有开始状态
     */
    public static String getCourseNoHeadTypeInfoText(Context context, String start_time, String end_time, int time_span) {
        String info_str = LiveDateUtils.getCourseListTimeString(context, start_time, end_time);
        // There is no status label or history check here, so time_span is always added.
        info_str = context.getString(R.string.course_info_and_min_time, info_str, time_span);
        return info_str;
    }

    /**
     * 拼装课程时间和总课时
     */
    public static String getCourseInfoTextForEduCenter(Context context, MyCourseBean info, boolean is_history, int is_mine) {
        //直播中显示
        String curCourseStatus = "";
        if (!is_history) {
            // An is_mine of 2 gets no label at all. Otherwise only live_status 1 gets a label, so
            // unlike getCourseInfoText a waiting course shows just its time.
            if (is_mine != 2) {
                int live_status = info.getLive_status();
                //非历史课显示开课状态，历史课显示开课时间
                if (live_status == 1) {
                    curCourseStatus = context.getString(R.string.is_having_classes_space);
                }
            }
        }
        String info_str = curCourseStatus + LiveDateUtils.getCourseListTimeString(context, info.getStart_time(), info.getEnd_time());
        if (!is_history) {
            info_str = context.getString(R.string.course_info_and_min_time, info_str, info.time_span);
        }
        return info_str;
    }
}
