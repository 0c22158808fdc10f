package garneRio.EduYunClient.net.commond;

/**
 * Unlike the other Sub_* classes, these fields are static but not final. They are therefore not
 * compile-time constants: they cannot be switch case labels, readers get the current value at run
 * time, and any code can reassign them. No field here takes the value 2.
 */
public class Sub_Evaluation {
    /*********服务分类***********/
    public static int SUB_STUDENT_APPRAISE_REPORT = 1;// 查询学生成绩
    public static int SUB_TEACHER_APPRAISE_COMMIT= 3;//老师给家长看的录入
    public static int SUB_STUDENT_APPRAISE_SELF_QUERY=4;// 学生自评查询
    public static int SUB_STUDENT_APPRAISE_SELF_COMMIT=5;// 学生自评提交

    public static int SUB_GENEARCH_APPRAISE_CHILD_QUERY=6;// 方向 家长查询孩子测评
    public static int SUB_GENEARCH_APPRAISE_CHILD_COMMIT=7;// 方向 家长提交孩子测评
    public static int SUB_TEACHER_SEARCH_SUTDENT_BY_NAME=8;// 老师按姓名搜索学生

    public static int SUB_STUDENT_APPRAISE_LIST=9;//学生答题报告
    public static int SUB_STUDENT_APPRAISE_DETAIL_LIST=10;//测评结果打印
    public static int SUB_ATT_APPRAISE_DETAIL =11;//普通 答案回显
    public static int SUB_ACKNOWLEDGE_MASTER_STATUS=12;//是否初次认知掌握
    public static int SUB_GET_TEST=13;//测试题
    public static int SUB_UPLOAD_ANSWERS=14;//提交答案
    public static int SUB_RESULT_DETAIL=15;//小学初中专家版测评
    public static int SUB_RESULT_LIST=16;//结果列表 答案回显按钮列表
    public static int SUB_SCHOOL_LIB_FILTER=17;// 院校库筛选条件

    public static int SUB_SCHOOL_LIB=18;// 院校库列表
    public static int SUB_SCHOOL_DETAIL=19;// 学校详情
    public static int SUB_MAJOR_LIB_FILTER=20;// 专业库筛选条件

    public static int SUB_MAJOR_LIB=21;//专业库列表查询
    public static int SUB_MAJOR_DETAIL=22;//专业库详情
    public static int SUB_MAJOR_SCHOOL_LIST=23;//专业库详情 按地区查询对应院校

    public static int SUB_POINT_LINE_SEARCH_SCHOOL=24;//7,抽样分数线 分数查院校
    public static int SUB_POINT_LINE=25;//6,专业抽样分数线(学校检索验证父ID下的学校 )
    public static int SUB_BATCH_LINE=26;//5,抽样批次分数线  (枚举类型查询接口、根据批次查询)

    public static int SUB_CHOOSE_LIST=27;//测评 选科列表
    public static int SUB_CHOOSE_DETIAL =28;// 测评 选科详情

    public static int SUB_SAVE_AND_REFRESH=29;//测评 选科保存并刷新
    public static int SUB_MY_TIMETABLE =30;// 我的课表
    public static int SUB_QUERY_TIMETABLE_FILTER=31;//课表枚举
    public static int SUB_QUERY_TIMETABLE=32;//课表查询

    public static int SUB_FINISH_CHOOSE=33;//选科确认
    public static int SUB_CHOOSE_COURSE_ONLINE=34;//确认报名 已选择科目

}
