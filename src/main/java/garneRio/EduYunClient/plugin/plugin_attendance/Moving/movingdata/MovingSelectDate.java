/*
 * Holds a selected date with the chosen class, time and teacher filters, can copy itself, and
 * turns each filter list into a list of integer ids.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.bean.SDEnum;

/** 存储选中的日期及班级、时间、老师条件**/
public class MovingSelectDate implements Serializable{
    //被选中的日期
    public Date mDate;
    //班级
    public List<AttMoveGetEnum> moving_class;
    /**
     * Time filters are SDEnum items, while class and teacher filters are AttMoveGetEnum items.
     */
    public List<SDEnum> moving_time;
    public List<AttMoveGetEnum> moving_teacher;

    public MovingSelectDate() {
    }

    /**
     * Copies the date reference and makes new lists for the filters, but the list elements
     * themselves are shared with the source. A null or empty source list leaves the copy's field
     * null, so an empty list does not survive copying.
     */
    public MovingSelectDate(MovingSelectDate movingSelectDate) {
        //赋值日期
        this.mDate = movingSelectDate.mDate;

        //赋值班级
        if (movingSelectDate.moving_class != null && movingSelectDate.moving_class.size() > 0) {
            this.moving_class = new ArrayList<>(movingSelectDate.moving_class);
        }

        //赋值时间
        if (movingSelectDate.moving_time != null && movingSelectDate.moving_time.size() > 0) {
            this.moving_time = new ArrayList<>(movingSelectDate.moving_time);
        }
        //赋值老师
        if (movingSelectDate.moving_teacher != null && movingSelectDate.moving_teacher.size() > 0) {
            this.moving_teacher = new ArrayList<>(movingSelectDate.moving_teacher);
        }
    }
    //班级数组
    public ArrayList<Integer> getAttMoveGetEnumIdList() {
        // Each id getter returns a new list, empty when the matching filter is null or empty, so
        // callers never receive null.
        ArrayList<Integer> list = new ArrayList<>();
        if (moving_class != null && moving_class.size() > 0) {
            for (AttMoveGetEnum sdEnum : this.moving_class) {
                list.add(sdEnum.id);
            }
        }
        return list;
    }
    //时间组
    public ArrayList<Integer> getAttMoveGetTypeIdList() {
        ArrayList<Integer> list = new ArrayList<>();
        if (moving_time != null && moving_time.size() > 0) {
            for (SDEnum sdEnum :  moving_time) {
                // Each SDEnum id is cast to int to fit the Integer list.
                list.add((int) sdEnum.id);
            }
        }
        return list;
    }
    //老师
    public ArrayList<Integer> getAttMoveGetEnumIdListTeacher() {
        ArrayList<Integer> list = new ArrayList<>();
        if (moving_teacher != null && moving_teacher.size() > 0) {
            for (AttMoveGetEnum sdEnum :  this.moving_teacher) {
                list.add(sdEnum.id);
            }
        }
        return list;
    }
}
