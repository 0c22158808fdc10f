package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

//用户跳转的知识百科页面
public class KnowLlegeBean {
    /**
     * There is no constructor; callers assign these public fields directly.
     */
    public int subject_id = 0;//subject_id  父分类的id 为空 默认为0
    public int grade_id = 0;//grade_id  年级 为空 默认为0
    public long stu_id = 0;//stu_id  所选学生的id 为空 默认为0

}
