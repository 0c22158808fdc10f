/*
 * Serializable holder for an appraisal form result, a list of student KPI scores and an id. It can
 * travel as one value in an Intent or Bundle, and every object it holds must also be serializable
 * for that to work.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.intentData;

import java.io.Serializable;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseFormResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.TeacherAppraiseCommitBean;

public class AwardIntentData implements Serializable {
    public AppraiseFormResult mBean;
    public List<TeacherAppraiseCommitBean.StudentKpiScore> kpiscore_list;
    public long all_id;
}
