/*
 * Holds the data for a course being published: teacher, grade, phase and subject ids and names,
 * name, description, goal, prices, the chosen grades and the lesson entries. The copy constructor
 * carries over only the classification fields and the grade list. getGradeIds turns the chosen
 * grades into a comma-separated id string.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_live.db.grade.LearnGradeEntity;

public class PublishCouseEntity implements Serializable {
    public int teacher_id,grade_id,phase_id,subject_id;
    public String phase_name,subject_name;
    public String course_name;
    public String course_des;
    public String goal;
    public double price,disprice;
    public List<LearnGradeEntity>gradeEntities;//选择的年级列表
    public List<CourseSummary> courseHours;
    public int courseType;

    public int disstatus;

    public PublishCouseEntity() {
    }

    /**
     * Copies only the ids, phase and subject names and course type, so course name, description,
     * goal, prices, course hours and disstatus keep their defaults. The grade list is a new
     * ArrayList, so adding or removing on the copy leaves the source list alone, but both lists
     * share the same grade objects.
     */
    public PublishCouseEntity(PublishCouseEntity couseEntity) {
        teacher_id = couseEntity.teacher_id;
        grade_id = couseEntity.grade_id;
        phase_id = couseEntity.phase_id;
        subject_id = couseEntity.subject_id;
        phase_name = couseEntity.phase_name;
        subject_name = couseEntity.subject_name;
        courseType = couseEntity.courseType;
        if (couseEntity.gradeEntities != null) {
            this.gradeEntities = new ArrayList<>();
            this.gradeEntities.addAll(couseEntity.gradeEntities);
        }
    }

    /**
     * Joins each grade's id with commas, e.g. grades with ids 3 and 5 give "3,5". A null or empty
     * list gives an empty string.
     */
    public String getGradeIds() {
        StringBuilder builder = new StringBuilder();
        if (gradeEntities != null && gradeEntities.size() > 0) {
            for (LearnGradeEntity entity : gradeEntities) {
                builder.append(entity.id).append(',');
            }
            // Drops the trailing comma. This runs only after at least one id was appended, so the
            // builder is never empty here.
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    public static class CourseSummary implements Serializable{
        public int lesson_type;
        public String begintime,endtime,lesson_title,order;
    }
}
