package garneRio.EduYunClient.plugin.plugin_timetable.adapter;

import android.content.Context;

import java.util.List;

import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTimeTableBean;

/**
 * The teacher's weekly grid: like the student grid, but each lesson names the class taught.
 */
public class TeacherTimeTableAdapter extends StudentTimeTableAdapter {

    public TeacherTimeTableAdapter(Context context, List<LessonChangeTimeTableBean.LessonChangeTimeTable> list, boolean showTime) {
        super(context, list, showTime, false);
    }

    @Override
    protected String secondLine(LessonChangeTimeTableBean.LessonChangeTable table) {
        return table.class_name;
    }
}
