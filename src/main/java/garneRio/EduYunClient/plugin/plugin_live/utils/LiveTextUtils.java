/*
 * Builds localized option lists and default selections for live-course filters from string-array
 * resources, pairing each display string with a numeric id. Each default getter returns an entry
 * with the same name and id as the first element of its matching list, so a filter's initial value
 * matches the list's top row. Every call reads the resources again and creates new objects.
 */
package garneRio.EduYunClient.plugin.plugin_live.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_live.db.grade.LearnGradeEntity;
import garneRio.EduYunClient.plugin.plugin_live.db.subject.SubjectEntity;

public class LiveTextUtils {
    //教育经历类型
    public static String getEdu(Context context, int eduLevel) {
        // A level outside the array bounds, such as -1 or the array length, falls back to entry 0
        // instead of throwing.
        String[] educationArray = context.getResources().getStringArray(R.array.edu_level_array);
        if (eduLevel >= 0 && eduLevel < educationArray.length) {
            return educationArray[eduLevel];
        }
        return educationArray[0];
    }

    public static List<SDEnum> getEduList(Context context) {
        String[] educationArray = context.getResources().getStringArray(R.array.edu_level_array);
        List<SDEnum> sdEnums = new ArrayList<>();
        // Starting at index 1 leaves entry 0 out, and each id equals its array index. With a
        // five-entry array the list holds ids 1 to 4, and getEdu(context, 3) returns the same name
        // as the entry with id 3.
        for (int i = 1; i < educationArray.length; i++) {
            SDEnum sdEnum = new SDEnum();
            sdEnum.name = educationArray[i];
            sdEnum.id = i;
            sdEnums.add(sdEnum);
        }
        return sdEnums;
    }

    //专辑状态  默认全部课程
    public static SDEnum getDefaultCourseStatus(Context context){
        // Builds a new entry rather than reading getCourseStatusList, so its name and id 3 have to
        // be kept in step with that list's first element by hand.
        String[] courseStatusArray = context.getResources().getStringArray(R.array.course_status_array);
        SDEnum sdEnum = new SDEnum();
        sdEnum.name = courseStatusArray[0];
        sdEnum.id = 3;
        return sdEnum;
    }

    public static List<SDEnum> getCourseStatusList(Context context) {
        String[] courseStatusArray = context.getResources().getStringArray(R.array.course_status_array);
        List<SDEnum> sdEnums = new ArrayList<>();
        // Display order and ids differ: array positions 0, 1, 2 and 3 map to ids 3, 1, 0 and 2.
        // The resource needs at least four entries, or indexing past its end throws.
        SDEnum sdEnum1 = new SDEnum();
        sdEnum1.name = courseStatusArray[0];
        sdEnum1.id = 3;
        sdEnums.add(sdEnum1);
        SDEnum sdEnum2 = new SDEnum();
        sdEnum2.name = courseStatusArray[1];
        sdEnum2.id = 1;
        sdEnums.add(sdEnum2);
        SDEnum sdEnum3 = new SDEnum();
        sdEnum3.name = courseStatusArray[2];
        sdEnum3.id = 0;
        sdEnums.add(sdEnum3);
        SDEnum sdEnum4 = new SDEnum();
        sdEnum4.name = courseStatusArray[3];
        sdEnum4.id = 2;
        sdEnums.add(sdEnum4);
        return sdEnums;
    }

    //专辑课型 默认全部课型
    public static SDEnum getDefaultCourseType(Context context){
        // Delegates to the list, so the default is its first element with id 0 and follows any
        // change to that list.
        List<SDEnum> courseTypeSdenums=getCourseTypeList(context);
        return courseTypeSdenums.get(0);
    }

    public static List<SDEnum> getCourseTypeList(Context context) {
        String[] courseTypeArray = context.getResources().getStringArray(R.array.course_type_array);
        List<SDEnum> sdEnums = new ArrayList<>();
        // Positions 0, 1, 2 and 3 of the type array map to ids 0, 3, 1 and 2, and the resource
        // needs at least four entries.
        SDEnum sdEnum1 = new SDEnum();
        sdEnum1.name = courseTypeArray[0];
        sdEnum1.id = 0;
        sdEnums.add(sdEnum1);
        SDEnum sdEnum2 = new SDEnum();
        sdEnum2.name = courseTypeArray[1];
        sdEnum2.id = 3;
        sdEnums.add(sdEnum2);
        SDEnum sdEnum3 = new SDEnum();
        sdEnum3.name = courseTypeArray[2];
        sdEnum3.id = 1;
        sdEnums.add(sdEnum3);
        SDEnum sdEnum4 = new SDEnum();
        sdEnum4.name = courseTypeArray[3];
        sdEnum4.id = 2;
        sdEnums.add(sdEnum4);
        return sdEnums;
    }

    /**
     * This method and getEntityAllLearnGrade each build an entity in code with id 0 and the
     * matching all-items label, instead of loading it from stored data.
     */
    public static SubjectEntity getEntityAllSubject(Context context){
        SubjectEntity entity=new SubjectEntity();
        entity.name=context.getString(R.string.str_all_subject);
        entity.subject_id=0;
        return entity;
    }

    public static LearnGradeEntity getEntityAllLearnGrade(Context context){
        LearnGradeEntity entity=new LearnGradeEntity();
        entity.name=context.getString(R.string.str_all_learning_section);
        entity.id=0;
        return entity;
    }

    //默认时间排序
    public static SDEnum getDefaultCourseSort(Context context){
        // Uses the same delegation as getDefaultCourseType, so the default sort is the first list
        // entry, id 0.
        List<SDEnum> courseSortSDenums=getCourseSortList(context);
        return courseSortSDenums.get(0);
    }

    public static List<SDEnum> getCourseSortList(Context context) {
        String[] courseTypeArray = context.getResources().getStringArray(R.array.course_sort_array);
        List<SDEnum> sdEnums = new ArrayList<>();
        // Reads course_sort_array despite the local variable's name. It uses the same
        // position-to-id mapping as the course type list, 0, 3, 1 and 2, and also needs four
        // entries.
        SDEnum sdEnum1 = new SDEnum();
        sdEnum1.name = courseTypeArray[0];
        sdEnum1.id = 0;
        sdEnums.add(sdEnum1);
        SDEnum sdEnum2 = new SDEnum();
        sdEnum2.name = courseTypeArray[1];
        sdEnum2.id = 3;
        sdEnums.add(sdEnum2);
        SDEnum sdEnum3 = new SDEnum();
        sdEnum3.name = courseTypeArray[2];
        sdEnum3.id = 1;
        sdEnums.add(sdEnum3);
        SDEnum sdEnum4 = new SDEnum();
        sdEnum4.name = courseTypeArray[3];
        sdEnum4.id = 2;
        sdEnums.add(sdEnum4);
        return sdEnums;
    }
}
