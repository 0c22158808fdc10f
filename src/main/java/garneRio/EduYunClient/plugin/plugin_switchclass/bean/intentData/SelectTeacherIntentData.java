/*
 * Carries the teacher picker's filter between screens. An instance can start empty, copy another
 * filter, or be seeded from a LessonChangeApplyDetail.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData;

import java.io.Serializable;
import java.util.ArrayList;

import garneRio.EduYunClient.plugin.plugin_switchclass.bean.ChoseTimeTable;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeApplyDetail;

/**
 * Filter of the teacher picker: the chosen teacher, the grade and subject filters, and what the
 * teacher is wanted for (subject, weeks, original lessons).
 */
public class SelectTeacherIntentData implements Serializable {
    public long id;
    public int grade_id;
    public int study_id;
    public int now_study_id;
    public int last;
    public ArrayList<ChoseTimeTable> original = new ArrayList<>();

    public SelectTeacherIntentData() {
    }

    /**
     * The copy gets a new original list holding the same ChoseTimeTable objects, so adding to or
     * removing from one list leaves the other alone, while the entries themselves stay shared.
     */
    public SelectTeacherIntentData(SelectTeacherIntentData data) {
        id = data.id;
        grade_id = data.grade_id;
        study_id = data.study_id;
        now_study_id = data.now_study_id;
        last = data.last;
        if (data.original != null)
            original.addAll(data.original);
    }

    /**
     * Seeding from a detail leaves grade_id and study_id at 0; only the teacher, current subject,
     * last and original lessons are taken.
     */
    public SelectTeacherIntentData(LessonChangeApplyDetail detail) {
        id = detail.now_teacher_uid;
        now_study_id = detail.now_study_id;
        last = detail.last;
        if (detail.original != null)
            original.addAll(detail.original);
    }
}
