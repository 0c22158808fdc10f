package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import java.io.Serializable;

/**
 * Parameters of the evaluation report form: the student and class, the report, who asks,
 * operation_type (0 view, 1 score), the term and the report type.
 */
public class AppraiseFormRequest implements Serializable {
    public long stu_uid;
    public int class_id;
    public int report_id;
    public long login_uid;
    public int user_type;
    public int operation_type;
    public int term_id;
    public long type_id;
}
