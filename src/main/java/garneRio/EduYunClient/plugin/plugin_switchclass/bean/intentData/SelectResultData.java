package garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData;

import java.io.Serializable;
import java.util.ArrayList;

import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.ChoseTimeTable;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTimeTableBean;

/**
 * What the timetable picker hands back: the last tapped cell and its class hour, the classroom and
 * week chosen, and all chosen cells.
 */
public class SelectResultData implements Serializable {
    public LessonChangeTimeTableBean.LessonChangeTable ChangeTable_subject;
    public LessonChangeTimeTableBean.LessonChangeTimeTable changeTimeTable_class_hour;
    public SDEnum changeSdEnum_classdata;
    public SDEnum changeSdEnum_sepWeek;
    public ArrayList<ChoseTimeTable> choseTimeTables = new ArrayList<>();
}
