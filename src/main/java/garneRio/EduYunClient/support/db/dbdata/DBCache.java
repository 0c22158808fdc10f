/*
 * Holds one shared, process-wide cache of school, class, group, circle and member data as public
 * static fields, mostly Android sparse arrays keyed by int ids with long-keyed inner arrays.
 * Fields other than needRequest and schoolClassArray start as null, so readers must null-check
 * before use. clean() empties and drops most fields together; schoolmemberuids, albumNotifyType
 * and classInfoNotifyType are left untouched by it.
 */
package garneRio.EduYunClient.support.db.dbdata;

import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.init.DataInit;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassData;
import garneRio.EduYunClient.support.db.dbdata.person.IMEIChild;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_grade;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_memberParent;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_school;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_tgroup;

public class DBCache {
	/**
	 * Set to null by clean() along with the cached collections.
	 */
	public static DataInit dataInit;
	/**
	 * Created once and only cleared by clean(), never set to null, so callers can add to it
	 * without a null check.
	 */
	public static Set<Integer> needRequest=new HashSet<>();
	//下面部分在 clean() 中清理

	public static SparseArray<ClassData> classUserArray=null;//-------------------------处理过的班级信息classdata,包含老师

	public static SparseArray<ClassData> classStudentArray=null;//-------------------------处理过的班级信息classdata

	public static SparseArray<CircleData> circleUserArray=null;//-------------------------关注的公共群组

	public static SparseArray<GroupData> groupUserArray=null;//-------------------------处理过的所有群组信息

    public static SparseArray<BaseClass> classArray=null;//-------------------------处理过的所有班级信息

	/**
	 * Two-level lookup: an int key outside, and inside, MemberData entries keyed by long ids.
	 */
	public static SparseArray<LongSparseArray<MemberData>> groupMembers=null;

	public static LongSparseArray<RelationData> relationArray=null;

	public static LongSparseArray<PersonData> personDataArray=null;

	public static SparseArray<t_school> schoolArray=null;//存放学校信息

	/**
	 * Two-level lookup: each int key maps to its own SparseArray of t_grade entries.
	 */
	public static SparseArray<SparseArray<t_grade>> schoolGradeArray=null;

	public static SparseArray<List<Integer>> schoolGradeClassLists=null;

	public static SparseArray<t_class> schoolclassData=null;//老师所授课班级或班主任

	/**
	 * Unlike most fields this starts as an empty array, but clean() sets it to null, so code
	 * running after clean() cannot assume it exists.
	 */
	public static SparseArray<SparseArray<t_class>> schoolClassArray=new SparseArray<>();//老师所教班级

	public static SparseArray<SparseArray<t_tgroup>> schoolGroupArray=null;

	public static SparseArray<LongSparseArray<t_member>> schoolTeachers=null;

	public static SparseArray<LongSparseArray<t_member>> schoolGroupTeachers=null;//老师分群组存储

	public static SparseArray<Map<String, t_memberParent>> schoolClassMembers=null;//所有班级用户  左边是学生身份证号，右边是家长和学生列表
	public static Map<String, IMEIChild> watchChildren=null;
	/**
	 * Three-level lookup: an int key, then two nested long keys, ending at a ChildClassData entry.
	 */
	public static SparseArray<LongSparseArray<LongSparseArray<ChildClassData>>> classChildrenArray=null;

	/**
	 * Each non-null collection is cleared before its reference is dropped, so any other holder of
	 * the same object also sees it emptied. Fields already null are skipped, so calling clean()
	 * twice is harmless.
	 */
	public static void clean(){
		dataInit = null;
		// Emptied in place rather than nulled, keeping the field usable right after cleanup.
		needRequest.clear();
		if(classArray!=null){
			classArray.clear();
			classArray =null;
		}
		if (groupUserArray !=null){
			groupUserArray.clear();
			groupUserArray =null;
		}
		if(classUserArray!=null){
			classUserArray.clear();
			classUserArray=null;
		}
		if(classStudentArray!=null){
			classStudentArray.clear();
			classStudentArray=null;
		}

		if(circleUserArray !=null){
			circleUserArray.clear();
			circleUserArray =null;
		}

		if(groupMembers!=null){
			groupMembers.clear();
			groupMembers=null;
		}

		if(relationArray!=null){
			relationArray.clear();
			relationArray =null;
		}

		if(personDataArray!=null){
			personDataArray.clear();
			personDataArray=null;
		}

		if(schoolArray!=null){
			schoolArray.clear();
			schoolArray=null;
		}

		if(schoolTeachers!=null){
			schoolTeachers.clear();
			schoolTeachers =null;
		}
		if(schoolGradeArray!=null){
			schoolGradeArray.clear();
			schoolGradeArray=null;
		}
		if(schoolGradeClassLists!=null){
			schoolGradeClassLists.clear();
			schoolGradeClassLists=null;
		}
		if(schoolGroupArray!=null){
			schoolGroupArray.clear();
			schoolGroupArray=null;
		}
		if(schoolClassMembers!=null){
			schoolClassMembers.clear();
			schoolClassMembers=null;
		}
		if(schoolGroupTeachers!=null){
			schoolGroupTeachers.clear();
			schoolGroupTeachers=null;
		}
		if(schoolclassData!=null){
			schoolclassData.clear();
			schoolclassData=null;
		}
		if(classChildrenArray!=null){
			classChildrenArray.clear();
			classChildrenArray=null;
		}
		if(watchChildren!=null){
			watchChildren.clear();
			watchChildren=null;
		}
		// unreadCount is declared near the end of the class but is reset here with the other
		// caches.
		if (unreadCount!=null){
			unreadCount.clear();
			unreadCount=null;
		}

		if(schoolClassArray!=null){
			schoolClassArray.clear();
			schoolClassArray=null;
		}
	}

	/**
	 * Not touched by clean(), so its contents stay across a cleanup.
	 */
	public static Set<Long> schoolmemberuids = null;

	/**
	 * Neither this nor classInfoNotifyType is reset by clean().
	 */
	public static SparseIntArray albumNotifyType = null;
	public static SparseIntArray classInfoNotifyType = null;

	/**
	 * Maps String keys to Integer counts; clean() clears and nulls it.
	 */
	public static Map<String,Integer> unreadCount=null;
}
