package garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData;

import java.io.Serializable;
import java.util.ArrayList;

import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.ChoseTimeTable;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeApplyDetail;

/**
 * What the lesson-change timetable is asked for: the kind of change (1 substitute, 2 reschedule,
 * 3 classroom), start date, original teacher/class/classroom, week and which table (0 original, 1
 * replacement), with the cells, classroom and week chosen so far.
 */
public class SelectRequestData implements Serializable {
    public int CHANGE_CLASS_TYPE;
    public int begin_time;
    public long original_id;
    public int sep_week;
    public int table_num;
    public ArrayList<ChoseTimeTable> choseTimeTables = new ArrayList<>();
    public SDEnum changeSdEnum_classdata;
    public SDEnum changeSdEnum_sepWeek;

    public SelectRequestData() {
    }

    public SelectRequestData(LessonChangeApplyDetail detail) {
        CHANGE_CLASS_TYPE = detail.request_type;
        begin_time = detail.begin_time;
        original_id = detail.original_id;
    }
}
