/*
 * Loads school, grade, class, teacher-group and member data from the local database into the
 * static maps of DBCache, and refreshes that data from the server. requestSchools fetches the
 * school list over TCP, parses it on DBUtils.DB_THREAD, replaces the stored tables, reloads them
 * through initSchoolData, and rebuilds the in-memory indexes on the main looper. It then asks
 * requestMembers for member lists, but only for the school teacher lists and for classes and
 * teacher groups whose server version is newer than the stored one. parseJson streams that reply,
 * writes it to the database on DB_THREAD, and patches DBCache on the main thread. Every DBCache
 * write here happens inside a runnable posted to the main looper, and progress is reported through
 * initStateChange.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

import android.content.Context;
import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.SparseArray;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_contact_new;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.group.FileTools;
import garneRio.EduYunClient.support.db.dbdata.group.MemberImpl;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassData;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.util.ZipUtils;

/**
 * Holds only static methods and one private nested value class. All shared state lives in DBCache
 * and the database tables, so nothing here needs an instance.
 */
public class SchoolImpl {

    /**
     * Reads the stored teacher groups, grades, classes and members for uid on the calling thread
     * and builds fresh indexes from them. It then posts one runnable that swaps the indexes into
     * DBCache and fires dataChange 10 and 11. Schools come from the argument rather than the
     * database. Because it blocks on database reads, the shown caller runs it on
     * DBUtils.DB_THREAD, right after the tables were replaced.
     */
    public static void initSchoolData(final Context mContext, final long uid, final List<t_school> schools){
        final t_classDBImpl classDB=new t_classDBImpl(mContext,uid);
        final t_tgroupDBImpl groupDB=new t_tgroupDBImpl(mContext,uid);
        final t_memberDBImpl memberDB=new t_memberDBImpl(mContext,uid);
        final t_gradeDBImpl gradeDB=new t_gradeDBImpl(mContext,uid);
        final PersonDBImpl personDB=new PersonDBImpl(mContext);
        // Index shapes are: school_id to class_id to class; class_id to class across all schools;
        // school_id to grade_id to grade; school_id to teacher_group_id to group. The
        // grade-to-class-id lists are keyed by grade_id alone, without school_id.
        final SparseArray<SparseArray<t_class>> schoolClassArray=new SparseArray<>();
        final SparseArray<t_class> schoolclassData=new SparseArray<>();
        final SparseArray<SparseArray<t_grade>> schoolGradeArray=new SparseArray<>();
        final SparseArray<SparseArray<t_tgroup>> schoolGroupArray=new SparseArray<>();
        final SparseArray<List<Integer>> schoolGradeClassLists=new SparseArray<>();
        // Collects every stored class id, comma separated, for MemberImpl.initClassChildren.
        StringBuilder sb=new StringBuilder();
        List<t_tgroup> tgroups=groupDB.find();
        if(tgroups!=null&&!tgroups.isEmpty()){
            SparseArray<t_tgroup> schoolgroup;
            for(t_tgroup mtgroup:tgroups){
                // The inner array for a school is created lazily the first time one of its groups
                // is seen. A repeated teacher_group_id within a school replaces the earlier row.
                schoolgroup=schoolGroupArray.get(mtgroup.school_id,null);
                if(schoolgroup==null){
                    schoolgroup=new SparseArray<>();
                    schoolGroupArray.put(mtgroup.school_id,schoolgroup);
                }
                schoolgroup.put(mtgroup.teacher_group_id,mtgroup);
            }
        }
        List<t_grade> grades=gradeDB.find();
        if(grades!=null&&!grades.isEmpty()){
            SparseArray<t_grade> schoolgrade;
            for(t_grade mgrade:grades){
                // Uses get without a fallback, which also returns null for a missing key, so the
                // lazy creation works the same way as for groups.
                schoolgrade=schoolGradeArray.get(mgrade.school_id);
                if(schoolgrade==null){
                    schoolgrade=new SparseArray<>();
                    schoolGradeArray.put(mgrade.school_id,schoolgrade);
                }
                schoolgrade.put(mgrade.grade_id,mgrade);
            }
        }
        List<t_class> classes=classDB.find();
        if(classes!=null&&!classes.isEmpty()){
            List<Integer> gradeclasslist;
            SparseArray<t_class> schoolClass;
            for(t_class mclass:classes){
                // Classes 5 and 9 produce "5,9,". The trailing comma is removed after the loop.
                sb.append(mclass.class_id).append(',');
                schoolClass=schoolClassArray.get(mclass.school_id,null);
                if(schoolClass==null){
                    schoolClass=new SparseArray<>();
                    schoolClassArray.put(mclass.school_id,schoolClass);
                }
                schoolClass.put(mclass.class_id,mclass);
                schoolclassData.put(mclass.class_id,mclass);
                // A class with grade_id 0 is still indexed by school and by class id, but it is
                // added to no grade list.
                if(mclass.grade_id!=0){
                    gradeclasslist=schoolGradeClassLists.get(mclass.grade_id,null);
                    if(gradeclasslist==null){
                        gradeclasslist=new ArrayList<>();
                        schoolGradeClassLists.put(mclass.grade_id,gradeclasslist);
                    }
                    gradeclasslist.add(mclass.class_id);
                }
            }
        }
        // The guard matters because with no class rows the builder is empty, and deleteCharAt(-1)
        // would throw StringIndexOutOfBoundsException.
        if(sb.length()>0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        // Receives the joined class ids. This is an empty builder when no class rows exist.
        MemberImpl.initClassChildren(mContext,sb);
        // One person array is shared by all three member lookups. Someone who appears in several
        // lists is stored once per uid, and the last loaded PersonData wins.
        final LongSparseArray<PersonData> pArray=new LongSparseArray<>();
        // Member type codes: 1 gives class members, 2 gives teacher-group members, 3 gives school
        // teachers. These match where each result is stored in DBCache below.
        final SparseArray<LongSparseArray<t_member>> schoolClassMembers=getMembers(memberDB, personDB, 1, pArray);
        final SparseArray<LongSparseArray<t_member>> schoolGroupTeachers=getMembers(memberDB,personDB,2, pArray);
        final SparseArray<LongSparseArray<t_member>> schoolTeachers=getMembers(memberDB,personDB,3, pArray);
        // The uid set is computed here, off the main thread, because the posted runnable only
        // assigns it.
        final Set<Long> schooluidset= schoolMemberSet.getSchoolUids(mContext, uid);
        // All DBCache assignments run in this single main-looper message. Main-thread readers
        // therefore see either the old indexes or the complete new set, never a mix.
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // schoolArray is kept and cleared rather than replaced, unlike the class, grade
                // and group maps below, which are swapped for the freshly built objects.
                if(DBCache.schoolArray ==null){
                    DBCache.schoolArray =new SparseArray<>();
                }else {
                    DBCache.schoolArray.clear();
                }
                // personDataArray is never cleared here. Loaded persons are added or overwritten
                // by uid, and older entries remain.
                if(DBCache.personDataArray ==null)
                    DBCache.personDataArray =new LongSparseArray<>();
                for (int i=0;i<pArray.size();i++) {
                    PersonData data=pArray.valueAt(i);
                    DBCache.personDataArray.put(data.uid,data);
                }
                // The schools argument must not be null, since iterating it would throw
                // NullPointerException on the main thread.
                for (t_school data:schools) {
                    DBCache.schoolArray.put(data.school_id,data);
                }
                DBCache.schoolClassArray =schoolClassArray;
                DBCache.schoolGradeArray=schoolGradeArray;
                DBCache.schoolGradeClassLists=schoolGradeClassLists;
                DBCache.schoolclassData=schoolclassData;
                DBCache.schoolGroupArray =schoolGroupArray;
                DBCache.schoolTeachers =schoolTeachers;
                // Class members are stored differently from the other two lists. Each member
                // becomes one t_memberParent per child it has in that class, collected in a fresh
                // map per class id.
                if(schoolClassMembers!=null){
                    // A new outer map replaces the previous one entirely, so class members that
                    // were removed from the database disappear from the cache.
                    DBCache.schoolClassMembers=new SparseArray<>();
                    int size = schoolClassMembers.size();
                    LongSparseArray<t_member> members;
                    LongSparseArray<LongSparseArray<ChildClassData>> classChildren;
                    int lsize;
                    for(int i=0;i<size;i++){
                        members=schoolClassMembers.valueAt(i);
                        lsize=members.size();
                        for(int j=0;j<lsize;j++) {
                            t_member member = members.valueAt(j);
                            // Grouped by member.class_group_id, which equals the outer key because
                            // getMembers built the outer array from that same field.
                            Map<String, t_memberParent> memberParents = DBCache.schoolClassMembers.get(member.class_group_id, null);
                            if (memberParents == null) {
                                memberParents = new HashMap<>();
                                DBCache.schoolClassMembers.put(member.class_group_id, memberParents);
                            }
                            LongSparseArray<ChildClassData> parentclass = null;
                            // classChildrenArray maps class id to parent uid to child uid to
                            // ChildClassData. When the member has children there, one entry per
                            // child is stored under its getKey value. Otherwise a single entry
                            // with a null child is stored. Entries that share a key overwrite each
                            // other.
                            if (DBCache.classChildrenArray != null) {
                                classChildren = DBCache.classChildrenArray.get(member.class_group_id, null);
                                if (classChildren != null) {
                                    parentclass = classChildren.get(member.uid, null);
                                }
                            }
                            if (parentclass != null) {
                                int length = parentclass.size();
                                for (int k = 0; k < length; k++) {
                                    ChildClassData classdata = parentclass.valueAt(k);
                                    t_memberParent memberParent = new t_memberParent(member, classdata);
                                    memberParents.put(memberParent.getKey(), memberParent);
                                }
                            } else {
                                t_memberParent memberParent = new t_memberParent(member, null);
                                memberParents.put(memberParent.getKey(), memberParent);
                            }
                        }
                    }
                }
                // Teacher-group and school-teacher arrays are assigned as loaded, with no
                // per-child expansion.
                DBCache.schoolGroupTeachers =schoolGroupTeachers;
                // Replaces the cached uid set with the one computed before the post.
                DBCache.schoolmemberuids =schooluidset;
                //初始化数据准备就绪回调
                DBCacheChange.dataChange(10);
                // Both notifications fire only after every DBCache field above has been assigned.
                DBCacheChange.dataChange(11);
            }
        });
    }

    /**
     * Loads every stored member of one type and batch-loads their PersonData with a single
     * comma-joined uid query into parray. It then groups members by class_group_id and uid. For
     * example, members (uid 7, id 3), (8, 3) and (7, 4) give the query "7,8,7" and the result
     * {3:{7,8}, 4:{7}}. An empty or null list returns an empty array and leaves parray untouched.
     */
    public static SparseArray<LongSparseArray<t_member>> getMembers(t_memberDBImpl memberDB, PersonDBImpl personDB, int class_group,LongSparseArray<PersonData> parray){
        List<t_member> members=memberDB.getMembers(class_group);
        SparseArray<LongSparseArray<t_member>> schoolClassMembers=new SparseArray<>();
        if(members!=null&&!members.isEmpty()){
            StringBuilder sb=new StringBuilder();
            LongSparseArray<t_member> classmembers;
            for(t_member member:members){
                sb.append(member.uid).append(',');
            }
            // The list is known to be non-empty here, so there is always a trailing comma to
            // remove.
            sb.deleteCharAt(sb.length()-1);
            List<PersonData> personDatas=personDB.getPersonDatas(sb);
            // A null person list is tolerated, and members are still grouped without person data.
            if(personDatas!=null){
                for (PersonData data:personDatas){
                    parray.put(data.uid,data);
                }
            }
            for(t_member mt_member:members){
                classmembers=schoolClassMembers.get(mt_member.class_group_id,null);
                if(classmembers==null){
                    classmembers=new LongSparseArray<>();
                    schoolClassMembers.put(mt_member.class_group_id,classmembers);
                }
                classmembers.put(mt_member.uid,mt_member);
            }
        }
        return schoolClassMembers;
    }


    /**
     * 请求所在学校数据
     */
    public static void requestSchools(final Context mContext){
        // Any exception while building the request, including JSONException from put, is printed
        // and reported as state 1.
        try {
            final long uid=BaseData.getInstance(mContext).uid;
            JSONObject tcpjson=new JSONObject();
            tcpjson.put("uid",uid);
            // The user's uid travels both in the JSON body and as a separate argument to startTcp.
            HostImpl.getHostInterface(mContext).startTcp(22, Sub_contact_new.CONTACTS_GET_SCHOOL_GROUP_LIST, tcpjson.toString(), uid, new onTcpListener() {
                @Override
                public void onResult(Context mContext, final TcpResult mTcpResult) {
                    // A failed TCP result is reported as state 1 without touching the database or
                    // the cache.
                    if(mTcpResult.isSuccessed()){
                        // Parsing and all table writes run on DBUtils.DB_THREAD.
                        DBUtils.DB_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // The result's extend value is cast to Long and used as the
                                    // account id for every table below. A value of any other type
                                    // throws ClassCastException, which is caught and reported as
                                    // state 1.
                                    final long schooluid= (Long) mTcpResult.getExtend();
                                    // Each option names a member list to fetch: an id, its type,
                                    // the stored version and the server version.
                                    final List<MemeberOption> options=new ArrayList<>();
                                    JSONArray resultjson=new JSONArray(mTcpResult.getContent());
                                    int length=resultjson.length();
                                    final List<t_school> schools=new ArrayList<>();
                                    final List<t_class> classes=new ArrayList<>();
                                    final List<t_grade> grades=new ArrayList<>();
                                    final List<t_tgroup> tgroups=new ArrayList<>();
                                    t_school mt_school;
                                    t_grade mt_grade;
                                    t_class mt_class;
                                    t_tgroup mt_tgroup;
                                    JSONObject sjson;
                                    JSONArray gradejson;
                                    JSONObject gjson;
                                    JSONArray classjson;
                                    JSONObject cjson;
                                    JSONArray tgjson;
                                    JSONObject tgjobj;
                                    t_gradeDBImpl gradeDB=new t_gradeDBImpl(mContext,schooluid);
                                    t_classDBImpl classDB=new t_classDBImpl(mContext,schooluid);
                                    t_tgroupDBImpl groupDB=new t_tgroupDBImpl(mContext,schooluid);
                                    // These stored versions must be read before the
                                    // truncateAndInsert calls below wipe the tables. After that,
                                    // every row would carry only what was parsed in this pass.
                                    SparseArray<Long> schoolcvs=classDB.getVersions();
                                    SparseArray<Long> schoolgversions=groupDB.getVersions();
                                    long version;
                                    int schoolid;
                                    t_memberDBImpl memberDB=new t_memberDBImpl(mContext,schooluid);
                                    for (int i=0;i<length;i++){
                                        sjson=resultjson.getJSONObject(i);
                                        mt_school=new t_school();
                                        // A school with id 0 is skipped entirely, together with
                                        // its classes and teacher groups.
                                        schoolid=mt_school.school_id=sjson.optInt("school_id");
                                        if(mt_school.school_id==0)
                                            continue;
                                        // Leaves the name unset when the key is missing or holds
                                        // JSON null.
                                        if(!sjson.isNull("school_name")){
                                            mt_school.school_name=sjson.optString("school_name");
                                        }
                                        mt_school.count=sjson.optInt("count");
                                        schools.add(mt_school);
                                        // The teacher list of every accepted school is always
                                        // requested with type 3, its stored teacher version and a
                                        // new version of 0. So options is non-empty whenever at
                                        // least one school has a non-zero id.
                                        version=memberDB.getSchoolTeacherVersion(mt_school.school_id);
                                        options.add(new MemeberOption(schoolid,3,version,0));
                                        // getJSONArray throws when "classGroup" is missing or not
                                        // an array. That sends the whole parse to the catch below
                                        // and reports state 1.
                                        classjson=sjson.getJSONArray("classGroup");
                                        if(classjson!=null&&classjson.length()>0){
                                            int clength=classjson.length();
                                            int cclength;
                                            for (int j=0;j<clength;j++){
                                                cjson=classjson.getJSONObject(j);
                                                // Each classGroup entry describes a grade. A grade
                                                // with id 0 is not stored, but its classes still
                                                // are, with grade_id 0.
                                                mt_grade=new t_grade();
                                                mt_grade.school_id=mt_school.school_id;
                                                mt_grade.grade_id=cjson.optInt("grade_id");
                                                if(!cjson.isNull("grade_name"))
                                                    mt_grade.grade_name=cjson.optString("grade_name");
                                                mt_grade.count=cjson.optInt("count");
                                                if(mt_grade.grade_id!=0)
                                                    grades.add(mt_grade);
                                                // "classes" is required in every grade entry for the
                                                // same reason as "classGroup".
                                                gradejson=cjson.getJSONArray("classes");
                                                if(gradejson!=null&&gradejson.length()>0){
                                                    cclength=gradejson.length();
                                                    for(int k=0;k<cclength;k++){
                                                        gjson=gradejson.getJSONObject(k);
                                                        mt_class=new t_class();
                                                        mt_class.school_id=mt_school.school_id;
                                                        mt_class.class_id=gjson.optInt("class_id");
                                                        // A class with id 0 is dropped. Classes after it in
                                                        // the same grade are still read.
                                                        if(mt_class.class_id==0)
                                                            continue;
                                                        mt_class.grade_id=mt_grade.grade_id;
                                                        // class_name_single keeps the raw name, while
                                                        // class_name gets the grade name prepended with no
                                                        // separator. Grade "Grade 1" and class "Class 2"
                                                        // give "Grade 1Class 2".
                                                        if(!gjson.isNull("class_name")) {
                                                            mt_class.class_name = gjson.optString("class_name");
                                                            mt_class.class_name_single=mt_class.class_name;
                                                            if (!TextUtils.isEmpty(mt_grade.grade_name))
                                                                mt_class.class_name = mt_grade.grade_name + mt_class.class_name;
                                                        }
                                                        if(!gjson.isNull("class_remark"))
                                                            mt_class.class_remark=gjson.optString("class_remark");
                                                        mt_class.count=gjson.optInt("count");
                                                        // The row keeps the stored version, or 0 for a class
                                                        // never stored. The server version is written back
                                                        // only after its member list has been applied.
                                                        version=schoolcvs.get(mt_class.class_id,0l);
                                                        mt_class.version= version;
                                                        //判断获取是否要获取老师名单和孩子名单
                                                        version=gjson.optLong("version");
                                                        // Stored 4 and server 6 adds option (class,1,4,6).
                                                        // Stored 6 and server 6 adds nothing. Stored 0
                                                        // always adds one, even when the server also reports
                                                        // 0.
                                                        if(mt_class.version ==0|| version >mt_class.version)
                                                            options.add(new MemeberOption(mt_class.class_id,1, mt_class.version, version));
                                                        classes.add(mt_class);
                                                    }
                                                }
                                            }
                                        }
                                        tgjson=sjson.getJSONArray("teacherGroup");
                                        if(tgjson!=null&&tgjson.length()>0){
                                            int tclength=tgjson.length();
                                            for (int l=0;l<tclength;l++){
                                                tgjobj=tgjson.getJSONObject(l);
                                                mt_tgroup=new t_tgroup();
                                                mt_tgroup.school_id=mt_school.school_id;
                                                mt_tgroup.teacher_group_id=tgjobj.optInt("teacher_group_id");
                                                if(mt_tgroup.teacher_group_id==0)
                                                    continue;
                                                if(!tgjobj.isNull("name"))
                                                    mt_tgroup.name=tgjobj.optString("name");
                                                mt_tgroup.count=tgjobj.optInt("count");
                                                mt_tgroup.version=tgjobj.optLong("version");
                                                // As with classes, the group row keeps the stored
                                                // version, 0 if new, so it changes only when member
                                                // data for it arrives.
                                                mt_tgroup.version=schoolgversions.get(mt_tgroup.teacher_group_id,0l);
                                                version=tgjobj.optLong("version");
                                                // Stored 0 or an older stored version adds option
                                                // (group,2,stored,server). An equal or newer stored
                                                // version skips the request.
                                                if(mt_tgroup.version ==0 || version >mt_tgroup.version)
                                                    options.add(new MemeberOption(mt_tgroup.teacher_group_id,2, mt_tgroup.version,version));
                                                tgroups.add(mt_tgroup);
                                            }
                                        }
                                    }
                                    // Each table is fully replaced by the parsed rows. Since the
                                    // rows carry the old versions, a failed member request leaves
                                    // them stale, and the next sync asks again.
                                    groupDB.truncateAndInsert(tgroups);
                                    gradeDB.truncateAndInsert(grades);
                                    classDB.truncateAndInsert(classes);
                                    t_schoolDBImpl schoolDB=new t_schoolDBImpl(mContext,schooluid);
                                    schoolDB.truncateAndInsert(schools);
                                    // Reloads the just-written tables and members into DBCache.
                                    // Its main-looper post is queued before the one below, so it
                                    // runs first.
                                    initSchoolData(mContext, schooluid, schools);
                                    // Rebuilds the school, class, grade, group and grade-class
                                    // indexes from the parsed lists. It clears the objects that
                                    // initSchoolData's runnable has just installed. The per-school
                                    // class map from initSchoolData is left as it was.
                                    new Handler(mContext.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(DBCache.schoolArray==null){
                                                DBCache.schoolArray=new SparseArray<>();
                                            }else {
                                                DBCache.schoolArray.clear();
                                            }
                                            for (t_school data:schools){
                                                DBCache.schoolArray.put(data.school_id,data);
                                            }
                                            if(DBCache.schoolclassData==null){
                                                DBCache.schoolclassData=new SparseArray<>();
                                            }else{
                                                DBCache.schoolclassData.clear();
                                            }
                                            if(DBCache.schoolGradeArray==null){
                                                DBCache.schoolGradeArray=new SparseArray<>();
                                            }else {
                                                DBCache.schoolGradeArray.clear();
                                            }
                                            if(DBCache.schoolGroupArray==null){
                                                DBCache.schoolGroupArray=new SparseArray<>();
                                            }else {
                                                DBCache.schoolGroupArray.clear();
                                            }
                                            if(DBCache.schoolGradeClassLists==null){
                                                DBCache.schoolGradeClassLists=new SparseArray<>();
                                            }else {
                                                DBCache.schoolGradeClassLists.clear();
                                            }
                                            if(!tgroups.isEmpty()){
                                                SparseArray<t_tgroup> schoolgroup;
                                                for(t_tgroup mtgroup:tgroups){
                                                    schoolgroup=DBCache.schoolGroupArray.get(mtgroup.school_id,null);
                                                    if(schoolgroup==null){
                                                        schoolgroup=new SparseArray<>();
                                                        DBCache.schoolGroupArray.put(mtgroup.school_id,schoolgroup);
                                                    }
                                                    schoolgroup.put(mtgroup.teacher_group_id,mtgroup);
                                                }
                                            }
                                            if(!grades.isEmpty()){
                                                SparseArray<t_grade> schoolGrades;
                                                for(t_grade mgrade:grades){
                                                    schoolGrades=DBCache.schoolGradeArray.get(mgrade.school_id,null);
                                                    if(schoolGrades==null){
                                                        schoolGrades=new SparseArray<>();
                                                        DBCache.schoolGradeArray.put(mgrade.school_id,schoolGrades);
                                                    }
                                                    schoolGrades.put(mgrade.grade_id,mgrade);
                                                }
                                            }
                                            List<Integer> gradesclass;
                                            if(!classes.isEmpty()){
                                                for (t_class classdata:classes){
                                                    DBCache.schoolclassData.put(classdata.class_id,classdata);
                                                    if(classdata.grade_id!=0){
                                                        gradesclass=DBCache.schoolGradeClassLists.get(classdata.grade_id,null);
                                                        if(gradesclass==null){
                                                            gradesclass=new ArrayList<>();
                                                            DBCache.schoolGradeClassLists.put(classdata.grade_id,gradesclass);
                                                        }
                                                        gradesclass.add(classdata.class_id);
                                                    }
                                                }
                                            }
                                            //TODO 判断成员名单
                                            if(options.isEmpty()){
                                                initStateChange(mContext, 1, 2);
                                            }else {
                                                requestMembers(mContext, schooluid, options);
                                            }
                                            // Fired whether or not member lists are still being
                                            // fetched.
                                            DBCacheChange.dataChange(10);
                                        }
                                    });
                                }catch (Exception e){
                                    // Any parse, cast or database exception from this runnable is
                                    // reported as state 1.
                                    initStateChange(mContext, 1, 1);
                                }
                            }
                        });
                    }else {
                        initStateChange(mContext, 1, 1);
                    }
                }
            });
        }catch (Exception e){
            // Covers exceptions thrown while building or sending the request itself.
            e.printStackTrace();
            initStateChange(mContext, 1, 1);
        }
    }

    /**
     * Describes one member list to fetch. idtype 1 means id is a class id, 2 a teacher-group id,
     * and 3 a school id. oldversion is sent to the server, and newversion is written back after
     * the list is applied, for types 1 and 2 only.
     */
    private static class MemeberOption{

        MemeberOption(int id, int idtype, long oldversion, long newversion){
            this.id=id;
            this.idtype=idtype;
            this.oldversion=oldversion;
            this.newversion=newversion;
        }

        public int id;
        public int idtype;
        public long oldversion;
        public long newversion;
    }

    /**
     * Sends each option's id, type and stored version under "school_groups"; newversion is not
     * sent. The reply either carries the changes inline (trans_type 1) or names a zip file to
     * download (trans_type 2). A null or empty list returns without reporting any state.
     */
    private static void requestMembers(final Context context, final long uid, final List<MemeberOption> options){
        if(options==null||options.isEmpty()) return;
        try {
            JSONObject tcpjson=new JSONObject();
            tcpjson.put("uid",uid);
            JSONArray array=new JSONArray();
            JSONObject ojson;
            for (MemeberOption option:options){
                ojson=new JSONObject();
                ojson.put("type_id",option.id);
                ojson.put("type",option.idtype);
                ojson.put("version",option.oldversion);
                array.put(ojson);
            }
            tcpjson.put("school_groups",array);
            // Unlike requestSchools, this call passes no separate uid, and the callback uses the
            // uid captured from the argument.
            HostImpl.getHostInterface(context).startTcp(22, Sub_contact_new.CONTACTS_GET_SCHOOL_GROUP_DETAILS, tcpjson.toString(), new onTcpListener() {
                @Override
                public void onResult(Context mContext, TcpResult mTcpResult) {
                    if(mTcpResult.isSuccessed()){
                        try {
                            JSONObject resultjson=new JSONObject(mTcpResult.getContent());
                            // A missing trans_type defaults to 0 and falls into the failure
                            // branch.
                            final int transtype=resultjson.optInt("trans_type",0);
                            if(transtype==1){
                                // The full content string is parsed again as a stream, because
                                // parseJson reads the change arrays from the same top-level
                                // object.
                                parseJsonString(mContext, options, uid, mTcpResult.getContent());
                            }else if(transtype==2){
                                if(!resultjson.isNull("zip_url")){
                                    String zippath=resultjson.optString("zip_url");
                                    // The download runs inside this callback. An empty returned
                                    // path means it failed and is reported as state 1.
                                    String downpath=FileTools.downFile(mContext,zippath,FileTools.getDownFileName(mContext,zippath));
                                    if(TextUtils.isEmpty(downpath)){
                                        initStateChange(mContext, 1, 1);
                                    }else {
                                        // The "a" prefix gives the unpack target a name different
                                        // from the downloaded archive.
                                        String unzipPath=FileTools.getDownFileName(mContext,"a"+zippath);
                                        try {
                                            ZipUtils.unpack(downpath,unzipPath);
                                        } finally {
                                            // The archive is deleted even when unpacking throws.
                                            // That exception then reaches the catch below and
                                            // reports state 1.
                                            new File(downpath).delete();
                                        }
                                        File mfile=new File(unzipPath);
                                        try {
                                            parseJsonFile(mContext,options,uid,mfile);
                                        } finally {
                                            // The unpacked file is deleted whether or not parsing
                                            // succeeds.
                                            mfile.delete();
                                        }
                                    }
                                }else {
                                    initStateChange(mContext, 1, 1);
                                }
                            }else {
                                initStateChange(mContext, 1, 1);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            initStateChange(mContext, 1, 1);
                        }
                    }else{
                        initStateChange(mContext, 1, 1);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            initStateChange(context, 1, 1);
        }
    }

    private static void parseJsonString(Context context, List<MemeberOption> options, long uid, String json) throws IOException {
        // String.getBytes uses the platform default charset, which on Android is UTF-8, matching
        // the decoder parseJson uses.
        parseJson(context,options,uid,new ByteArrayInputStream(json.getBytes()));
    }

    private static void parseJsonFile(Context context, List<MemeberOption> options, long uid,File file) throws IOException {
        // The stream is closed when parseJson closes its JsonReader, which closes the wrapped
        // reader and stream.
        parseJson(context,options,uid,new FileInputStream(file));
    }

    /**
     * Streams the top-level object and collects member records from "grow_up_changes" and
     * child-parent relations from "childs_changes". Other keys and null values are skipped. It
     * then hands the database writes to DB_THREAD, which posts the cache patch to the main looper.
     * A parse error propagates as IOException or a runtime exception, and the caller reports state
     * 1.
     */
    private static void parseJson(final Context mContext, final List<MemeberOption> options, final long uid,InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        t_member member;
        PersonData personData;
        final List<t_member> updateMembers=new ArrayList<>();
        final List<t_member> deleteMembers=new ArrayList<>();
        final LongSparseArray<PersonData> pArray=new LongSparseArray<>();

        //孩子与家长的关系集合
        final List<ChildClassData> classDatas=new ArrayList<>();
        //孩子对应的家长的uid
        final Set<Long> parentuids=new HashSet<>();
        // parentuids deduplicates parent ids, so relations for parents 11, 12, 11 give "11,12,"
        // before the trailing comma is cut.
        final StringBuilder delParentuids=new StringBuilder();
        try {
        reader.beginObject();
        String name;
        int result;
        while (reader.hasNext()){
            name=reader.nextName();
            // Skipping nulls matters because beginArray on a JSON null would throw.
            if(reader.peek()== JsonToken.NULL){
                reader.skipValue();
                continue;
            }
            if("grow_up_changes".equals(name)){
                reader.beginArray();
                while (reader.hasNext()){
                    member=new t_member();
                    personData=new PersonData();
                    // jsonMember returns change_mode. Value 2 marks a deletion, and any other
                    // value, including 0 when absent, is an insert or update. Person data is
                    // recorded for deleted members as well.
                    result=jsonMember(reader,member,personData);
                    if(result==2){
                        deleteMembers.add(member);
                    }else{
                        updateMembers.add(member);
                    }
                    pArray.put(personData.uid,personData);
                }
                reader.endArray();
            }else if("childs_changes".equals(name)){
                reader.beginArray();
                while (reader.hasNext()){
                    final ChildClassData classdata=new ChildClassData();
                    MemberImpl.jsonChild(reader,classdata);
                    // Set.add is true only the first time a parent uid is seen.
                    if(parentuids.add(classdata.uid_parent)){
                        delParentuids.append(classdata.uid_parent).append(',');
                    }
                    classDatas.add(classdata);
                }
                reader.endArray();
            }else{
                reader.skipValue();
            }
        }
        reader.endObject();
        } finally {
            reader.close();
        }
        if(delParentuids.length()>0){
            delParentuids.deleteCharAt(delParentuids.length()-1);
        }
        // The database writes run on DBUtils.DB_THREAD. parseJson itself runs on whatever thread
        // delivered the TCP result.
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                ChildClassDataDBImpl classdb=new ChildClassDataDBImpl(mContext);
                StringBuilder sb=new StringBuilder();
                // Only class options (type 1) contribute ids. The stored child relations for those
                // classes and the parents in this reply are deleted before the new relations are
                // written, so the fresh rows are not removed by the delete.
                for (MemeberOption option:options){
                    if(option.idtype==1){
                        sb.append(option.id).append(',');
                    }
                }
                if(sb.length()>0){
                    sb.deleteCharAt(sb.length()-1);
                    // delParentuids can be an empty builder here when the reply held no child
                    // relations.
                    classdb.deleteChild(sb,delParentuids);
                }
                classdb.replace(classDatas);
                // uid is the account id passed down from requestSchools, so these are the same
                // member tables that initSchoolData reads.
                t_memberDBImpl memberDB=new t_memberDBImpl(mContext,uid);
                memberDB.replace(updateMembers);
                // Updates and inserts are applied before deletions.
                memberDB.delete(deleteMembers);
                PersonDBImpl personDB=new PersonDBImpl(mContext);
                personDB.replace(pArray);
                List<t_class> classdatas=new ArrayList<>();
                List<t_tgroup> tgdatas=new ArrayList<>();
                t_class tclass;
                t_tgroup ttgroup;
                // Only id and version are set on these rows, and the update names just the version
                // column. Type 3 options get no write-back, so teacher versions come from
                // memberDB.getSchoolTeacherVersion on the next sync.
                for (MemeberOption option:options){
                    if(option.idtype==1){
                        tclass=new t_class();
                        tclass.class_id=option.id;
                        tclass.version= option.newversion;
                        classdatas.add(tclass);
                    }else if(option.idtype==2){
                        ttgroup=new t_tgroup();
                        ttgroup.teacher_group_id=option.id;
                        ttgroup.version= option.newversion;
                        tgdatas.add(ttgroup);
                    }
                }
                t_classDBImpl classDB=new t_classDBImpl(mContext,uid);
                classDB.update(classdatas,new String[]{"version"});
                t_tgroupDBImpl tgroupDB=new t_tgroupDBImpl(mContext,uid);
                tgroupDB.update(tgdatas,new String[]{"version"});
                // The uid set is recomputed only when person data arrived. Otherwise it stays
                // null, and the cached set is kept.
                final Set<Long> schooluidset=pArray.size()>0?schoolMemberSet.getSchoolUids(mContext,uid):null;
                new Handler(mContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        //孩子与家长的关系集合
                        if(!classDatas.isEmpty()){
                            if(DBCache.classChildrenArray ==null){
                                DBCache.classChildrenArray =new SparseArray<>();
                            }
                            LongSparseArray<LongSparseArray<ChildClassData>> classChilds;
                            LongSparseArray<ChildClassData> parentChilds;
                            for (ChildClassData childClassData : classDatas) {
                                classChilds = DBCache.classChildrenArray.get(childClassData.class_id, null);
                                if (classChilds != null) {
                                    parentChilds = classChilds.get(childClassData.uid_parent, null);
                                    if (parentChilds != null) {
                                        parentChilds.clear();
                                    }
                                }
                            }
                            for (ChildClassData childClassData : classDatas) {
                                classChilds = DBCache.classChildrenArray.get(childClassData.class_id, null);
                                if (classChilds == null) {
                                    classChilds = new LongSparseArray<>();
                                    DBCache.classChildrenArray.put(childClassData.class_id, classChilds);
                                }
                                parentChilds = classChilds.get(childClassData.uid_parent, null);
                                if (parentChilds == null) {
                                    parentChilds = new LongSparseArray<>();
                                    classChilds.put(childClassData.uid_parent, parentChilds);
                                }
                                parentChilds.put(childClassData.uid_child, childClassData);
                            }
                        }
                        // Ensures the three member maps exist, since the sync may run before
                        // initSchoolData's runnable has installed them.
                        if(DBCache.schoolClassMembers ==null)
                            DBCache.schoolClassMembers =new SparseArray<>();
                        if(DBCache.schoolGroupTeachers ==null)
                            DBCache.schoolGroupTeachers =new SparseArray<>();
                        if(DBCache.schoolTeachers ==null)
                            DBCache.schoolTeachers =new SparseArray<>();
                        Map<String, t_memberParent> memberParentlist;
                        LongSparseArray<t_member> array;
                        // Every member record also puts a PersonData into pArray, so this block
                        // runs whenever "grow_up_changes" held at least one record.
                        if(pArray.size()>0){
                            if(DBCache.personDataArray ==null){
                                DBCache.personDataArray =new LongSparseArray<>();
                            }
                            int pslength=pArray.size();
                            PersonData data;
                            for (int k=0;k<pslength;k++){
                                data=pArray.valueAt(k);
                                DBCache.personDataArray.put(data.uid,data);
                            }
                            if(updateMembers.size()>0){
                                LongSparseArray<ChildClassData> parentChilds;
                                LongSparseArray<LongSparseArray<ChildClassData>> childClassData;
                                ChildClassData classData;
                                int datalength;
                                for(t_member member:updateMembers){
                                    // Type 1 members get the same per-child expansion as in
                                    // initSchoolData. The continue skips the null-child fallback
                                    // once at least one child entry was stored.
                                    if(member.class_group==1){
                                        memberParentlist=DBCache.schoolClassMembers.get(member.class_group_id,null);
                                        if(memberParentlist==null){
                                            memberParentlist=new HashMap<>();
                                            DBCache.schoolClassMembers.put(member.class_group_id,memberParentlist);
                                        }
                                        t_memberParent memberparent;
                                        if(DBCache.classChildrenArray!=null){
                                            childClassData=DBCache.classChildrenArray.get(member.class_group_id,null);
                                            if(childClassData!=null){
                                                parentChilds=childClassData.get(member.uid,null);
                                                if(parentChilds!=null){
                                                    datalength=parentChilds.size();
                                                    for(int i=0;i<datalength;i++){
                                                        classData=parentChilds.valueAt(i);
                                                        memberparent=new t_memberParent(member,classData);
                                                        memberParentlist.put(memberparent.getKey(),memberparent);
                                                    }
                                                    continue;
                                                }
                                            }
                                        }
                                        memberparent=new t_memberParent(member,null);
                                        memberParentlist.put(memberparent.getKey(),memberparent);
                                    }else if(member.class_group==2){
                                        array=DBCache.schoolGroupTeachers.get(member.class_group_id,null);
                                        if(array==null){
                                            array=new LongSparseArray<>();
                                            DBCache.schoolGroupTeachers.put(member.class_group_id,array);
                                        }
                                        array.put(member.uid,member);
                                    }else {
                                        array=DBCache.schoolTeachers.get(member.class_group_id,null);
                                        if(array==null){
                                            array=new LongSparseArray<>();
                                            DBCache.schoolTeachers.put(member.class_group_id,array);
                                        }
                                        array.put(member.uid,member);
                                    }
                                }
                            }
                            if(deleteMembers.size()>0){
                                for(t_member member:deleteMembers){
                                    if(member.class_group==1){
                                        memberParentlist=DBCache.schoolClassMembers.get(member.class_group_id,null);
                                        if(memberParentlist!=null){
                                            // All entries for this uid are removed, one per child,
                                            // through the iterator. Removing through the map while
                                            // iterating would throw
                                            // ConcurrentModificationException.
                                            Iterator<Map.Entry<String,t_memberParent>> iterator=memberParentlist.entrySet().iterator();
                                            t_memberParent parent;
                                            while (iterator.hasNext()){
                                                parent=iterator.next().getValue();
                                                if(parent.uid==member.uid){
                                                    iterator.remove();
                                                }
                                            }
                                        }
                                    }else if(member.class_group==2){
                                        array=DBCache.schoolGroupTeachers.get(member.class_group_id,null);
                                        if(array!=null){
                                            // For non-class types, the uid is removed from the
                                            // group's or school's member array if that array
                                            // exists.
                                            array.remove(member.uid);
                                        }
                                    }else {
                                        array=DBCache.schoolTeachers.get(member.class_group_id,null);
                                        if(array!=null){
                                            array.remove(member.uid);
                                        }
                                    }
                                }
                            }
                        }
                        // The uid set is assigned only when it was recomputed above.
                        if(schooluidset!=null)
                            DBCache.schoolmemberuids =schooluidset;
                        //初始化数据准备就绪回调
                        DBCacheChange.dataChange(11);
                        // Success is reported after the cache patch and the change notification.
                        initStateChange(mContext, 1, 2);
                    }
                });
            }
        });
    }

    /**
     * Fills member and personData from one JSON object, copying uid into both. Null values and
     * unknown keys are skipped. It returns the change_mode value, or 0 when the key is absent.
     */
    private static int jsonMember(JsonReader reader, t_member member, PersonData personData) throws IOException {
        int operator=0;
        reader.beginObject();
        String name;
        while (reader.hasNext()){
            name=reader.nextName();
            if(reader.peek()== JsonToken.NULL){
                reader.skipValue();
                continue;
            }
            switch (name){
                case "uid":
                    member.uid=reader.nextLong();
                    personData.uid=member.uid;
                    break;
                case "type_id":
                    member.class_group_id=reader.nextInt();
                    break;
                case "type":
                    member.class_group=reader.nextInt();
                    break;
                case "version":
                    member.version=reader.nextLong();
                    break;
                case "tel_published":
                    personData.tel_published=reader.nextInt();
                    break;
                case "nick_name":
                    personData.nick_name=reader.nextString();
                    break;
                case "real_name":
                    personData.real_name=reader.nextString();
                    break;
                case "img":
                    personData.img=reader.nextString();
                    break;
                case "img_thumbnail":
                    personData.img_thumbnail=reader.nextString();
                    break;
                case "tel":
                    personData.tel=reader.nextString();
                    break;
                case "change_mode":
                    // The returned mode is used only to choose between deletion (2) and update in
                    // parseJson.
                    operator=reader.nextInt();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return operator;
    }

    /**
     * Every call in this code passes type 1, with state 1 from each failure branch and state 2
     * once member data is applied or none was needed. The report is queued on DBUtils.DB_THREAD
     * and then posted to the main looper, so DBCacheImpl.InitStateChange always runs on the main
     * thread.
     */
    private static void initStateChange(final Context context, final int type, final int state){
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        DBCacheImpl.InitStateChange(context, type, state);
                    }
                });
            }
        });
    }
}
