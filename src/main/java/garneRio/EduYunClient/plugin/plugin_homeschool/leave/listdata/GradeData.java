/*
 * Holds one grade's id, school and name together with the classes that belong to it; the t_grade
 * constructor copies only the three scalar fields and leaves list_class empty for the caller to
 * fill.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_grade;

/**
 * 年级数据
 */

public class GradeData {
    public int grade_id;
    public int school_id;
    public String grade_name;
    // 班级数据
    public final List<t_class> list_class = new ArrayList<>();

    public GradeData() {
    }

    public GradeData(t_grade t_grade) {
        grade_id = t_grade.grade_id;
        school_id = t_grade.school_id;
        grade_name = t_grade.grade_name;
    }
}
