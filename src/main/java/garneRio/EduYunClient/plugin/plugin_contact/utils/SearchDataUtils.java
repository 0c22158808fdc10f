/*
 * Searches cached contact data for a text key on a background thread and publishes the matches on
 * the main thread. search() snapshots the friend list, the group member map, the class, group and
 * circle ids and the school data from DBCache on the caller's thread. A worker thread then matches
 * the key against friends, classes, groups, circles and schools, building SearchData items whose
 * searchData field chains down to the matched member. searchSchoolTotal() runs a narrower search
 * over the school chosen by mSchoolId and fills the schoolsearch lists. Both methods post their
 * results to the main looper, replace the public lists only while searchKey still equals the
 * searched key, and then call every registered listener.
 */
package garneRio.EduYunClient.plugin.plugin_contact.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import garneRio.EduYunClient.plugin.plugin_contact.data.SearchData;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassData;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_memberParent;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_school;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_tgroup;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForForward;

public class SearchDataUtils {
    public static final int MAX_SHOW_ITEM_NUM = 3;//限制显示子项个数

    /**
     * These values are also used as SearchData.idtype in the school search: a school item gets
     * SEARCH_TYPE_FRIEND (0) and a teacher group item gets SEARCH_TYPE_CIRCLE (2). Elsewhere the
     * code writes the literal 1 for class, group and circle items and 3 for people, so changing
     * these constants changes the school items' idtype but not the others.
     */
    public static final int SEARCH_TYPE_FRIEND = 0;
    public static final int SEARCH_TYPE_CLASS = 1;
    public static final int SEARCH_TYPE_CIRCLE = 2;
    public static final int SEARCH_TYPE_SCHOOL = 3;
    public static final int SEARCH_TYPE_GROUP = 4;

    /**
     * Holds the most recent key given to search or searchSchoolTotal. Each posted result block
     * compares its own key with this field and publishes only on an exact match, which is how a
     * newer call makes the results of an older call stale.
     */
    private String searchKey = null;

    public String getSearchKey() {
        return searchKey;
    }

    /**
     * 是否搜索结果为空
     */
    public boolean isSearchEmpty(ActivityChatIntentDataForForward forwardData) {
        // Returns false as soon as any counted list has an entry. schoolSearch counts only when
        // forwardData is null, so when forward data is present a result made only of school
        // matches is reported as empty.
        if (friendSearch.size() > 0) return false;
        if (classSearch.size() > 0) return false;
        if (circleSearch.size() > 0) return false;
        if (forwardData == null && schoolSearch.size() > 0) return false;
        return groupSearch.size() <= 0;
    }

    /**
     * Iterated with for-each on the main thread by the posted result blocks, and on the caller's
     * thread when search is called with an empty key. A listener should not add or remove
     * listeners from inside onSearchDataResult, because the list is being iterated at that moment.
     */
    private final List<OnSearchDataResultListener> searchListeners = new ArrayList<>();

    //SparseArray 效率更高  下标是主键  不用装箱

    public int mSchoolId, mSchoolSearchType;

    public boolean mSchoolSearchCreate = false;
    /**
     * Result lists filled by search(). Each entry is a top-level friend, class, group, circle or
     * school item. When a member rather than the item itself matched, that member hangs off the
     * item's searchData, possibly with one more level below it. Contents are swapped only inside
     * the posted main-thread block, so a reader on the main thread never sees a half-filled list.
     */
    public final List<SearchData> friendSearch = new ArrayList<>(),
            classSearch = new ArrayList<>(),
            circleSearch = new ArrayList<>(),
            schoolSearch = new ArrayList<>(),
            groupSearch = new ArrayList<>();
    /**
     * Result lists filled only by searchSchoolTotal and emptied only by clearSchool; clearSearch
     * leaves them as they are.
     */
    public final List<SearchData> schoolsearchContacts = new ArrayList<>(),
            schoolsearchClass = new ArrayList<>(),
            schoolsearchGroup = new ArrayList<>();

    /**
     * Null is ignored. Duplicates are not checked, so a listener added twice is called twice per
     * result.
     */
    public void addOnSearchListener(OnSearchDataResultListener l) {
        if (l == null) return;
        searchListeners.add(l);
    }

    /**
     * ArrayList.remove(Object) drops the first equal entry, so a listener added twice needs two
     * removals.
     */
    public void removeOnSearchListener(OnSearchDataResultListener l) {
        if (l == null) return;
        searchListeners.remove(l);
    }

    /**
     * Empties only the five lists that search() fills and calls no listener; callers that need the
     * UI refreshed must notify on their own.
     */
    public void clearSearch() {
        friendSearch.clear();
        classSearch.clear();
        groupSearch.clear();
        circleSearch.clear();
        schoolSearch.clear();
    }

    /**
     * searchKey is set before anything else, so any worker still running for an earlier key will
     * find a mismatch and drop its results. A null or empty key clears the lists and calls every
     * listener with null right away, on the caller's thread, without starting a worker.
     */
    public void search(final String key) {
        searchKey = key;
        //key不可以为null
        if (TextUtils.isEmpty(key)) {
            clearSearch();
            for (OnSearchDataResultListener l : searchListeners) {
                l.onSearchDataResult(null);
            }
            return;
        }

        // Everything the worker reads is gathered here on the caller's thread. The SparseArray
        // caches are cloned, so the worker walks its own copy of each outer array rather than the
        // live DBCache field.
        final List<RelationData> contactArray = DBCacheImpl.getFriendList();
        final SparseArray<LongSparseArray<MemberData>> memberArray =
                DBCache.groupMembers != null ? DBCache.groupMembers.clone() : null;

        // Class ids from both caches go into one list. An id present in both is added and
        // searched once.
        final List<Integer> classlist = new ArrayList<>();
        if (DBCache.classUserArray != null) {
            for (int i = 0; i < DBCache.classUserArray.size(); i++) {
                classlist.add(DBCache.classUserArray.keyAt(i));
            }
        }
        if (DBCache.classStudentArray != null) {
            for (int i = 0; i < DBCache.classStudentArray.size(); i++) {
                // List.contains is a linear scan, so this merge grows with the product of the two
                // key counts. For example, user keys {5, 7} and student keys {7, 9} give classlist
                // [5, 7, 9].
                if (!classlist.contains(DBCache.classStudentArray.keyAt(i))) {
                    classlist.add(DBCache.classStudentArray.keyAt(i));
                }
            }
        }

        // Group and circle ids come from a single cache each, and SparseArray keys are unique, so
        // no duplicate check is needed.
        List<Integer> grouplist = new ArrayList<>();
        if (DBCache.groupUserArray != null) {
            for (int i = 0; i < DBCache.groupUserArray.size(); i++) {
                grouplist.add(DBCache.groupUserArray.keyAt(i));
            }
        }

        List<Integer> circlelist = new ArrayList<>();
        if (DBCache.circleUserArray != null) {
            for (int i = 0; i < DBCache.circleUserArray.size(); i++) {
                circlelist.add(DBCache.circleUserArray.keyAt(i));
            }
        }

        final SparseArray<t_school> schoolArray =
                DBCache.schoolArray != null ? DBCache.schoolArray.clone() : null;

        SparseArray<LongSparseArray<t_member>> teacherArray =
                DBCache.schoolTeachers != null ? DBCache.schoolTeachers.clone() : null;

        SparseArray<Map<String, t_memberParent>> classArray =
                DBCache.schoolClassMembers != null ? DBCache.schoolClassMembers.clone() : null;

        SparseArray<SparseArray<t_tgroup>> groupArray =
                DBCache.schoolGroupArray != null ? DBCache.schoolGroupArray.clone() : null;

        SparseArray<LongSparseArray<t_member>> groupteacherArray =
                DBCache.schoolGroupTeachers != null ? DBCache.schoolGroupTeachers.clone() : null;

        // The clones are copied into final locals so the anonymous Runnable below can capture
        // them.
        final SparseArray<LongSparseArray<t_member>> schoolTeachers = teacherArray;
        final SparseArray<Map<String, t_memberParent>> schoolClassMembers = classArray;
        final SparseArray<t_class> schoolClassData = DBCache.schoolclassData != null ? DBCache.schoolclassData.clone() : null;
        final SparseArray<SparseArray<t_tgroup>> schoolGroupArray = groupArray;
        final SparseArray<LongSparseArray<t_member>> schoolGroupTeachers = groupteacherArray;
        // The worker fills only local lists and never touches the public result lists. Its output
        // reaches those lists solely through the block it posts to the main looper at the end.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                final List<SearchData> friends = new ArrayList<>();
                //搜联系人
                if (contactArray != null && !contactArray.isEmpty()) {
                    for (RelationData relation : contactArray) {
                        // A remark match wins: the remark becomes the display name and the
                        // continue skips the nickname test, so each friend is added at most once.
                        if (!TextUtils.isEmpty(relation.remark) && relation.remark.contains(key)) {
                            SearchData data = new SearchData();
                            data.id = relation.uid;
                            data.name = relation.remark;
                            data.idtype = 3;
                            friends.add(data);
                            continue;
                        }
                        PersonData person = relation.getPersonData();
                        // Matching uses String.contains, which is case sensitive. When a remark
                        // exists it is shown with the nickname in brackets. For example, remark
                        // "Li", nick "Wang Lei" and key "Wang" give "Li(Wang Lei)".
                        if (person!=null&&!TextUtils.isEmpty(person.nick_name) && person.nick_name.contains(key)) {
                            SearchData data = new SearchData();
                            data.id = relation.uid;
                            if (TextUtils.isEmpty(relation.remark)) {
                                data.name = person.nick_name;
                            }else {
                                data.name = relation.remark + "(" + person.nick_name+")";
                            }
                            data.idtype = 3;
                            friends.add(data);
                        }
                    }
                }
                final List<SearchData> classes = new ArrayList<>();
                for (int classid : classlist) {
                    //搜班级
                    ClassData classData = DBCacheImpl.getClassUserData(classid);
                    if (classData == null) {
                        classData = DBCacheImpl.getClassStudentData(classid);
                    }
                    if (classData != null) {
                        SearchData data = new SearchData();
                        data.id = classData.class_id;
                        data.name = classData.getClassName();
                        data.idtype = 1;
                        // The item is named by getClassName(), but the test runs against
                        // BaseClass.name and class_remark. A class without BaseClass can therefore
                        // match only through its members.
                        BaseClass classinfo = classData.getBaseClass();
                        // Guards against adding the same class item twice when both its name and
                        // one of its members match.
                        boolean added = false;
                        if (classinfo != null) {
                            if (!TextUtils.isEmpty(classinfo.name) && classinfo.name.contains(key)) {
                                classes.add(data);
                                added = true;
                            }else if (!TextUtils.isEmpty(classinfo.class_remark) && classinfo.class_remark.contains(key)) {
                                classes.add(data);
                                added = true;
                            }
                        }
                        // Members are tested in the order group_card, real_name, nick_name. The
                        // first member that matches becomes data.searchData, and the break at the
                        // bottom of the loop stops the scan, so at most one member is shown under
                        // a class.
                        if (memberArray != null) {
                            LongSparseArray<MemberData> array = memberArray.get(classData.class_id, null);
                            if (array != null) {
                                int count = array.size();
                                memberloop:
                                for (int i = 0; i < count; i++) {
                                    MemberData member = array.valueAt(i);
                                    SearchData searchData = new SearchData();
                                    searchData.id = member.uid;
                                    searchData.idtype = 3;
                                    boolean found = false;
                                    if (!TextUtils.isEmpty(member.group_card) && member.group_card.contains(key)) {
                                        searchData.name = member.group_card;
                                        found = true;
                                        data.searchData = searchData;
                                        if (!added) {
                                            classes.add(data);
                                            added = true;
                                        }
                                    } else {
                                        PersonData person = member.getPersonData();
                                        if (person != null) {
                                            if (!TextUtils.isEmpty(person.real_name) && person.real_name.contains(key)) {
                                                if (TextUtils.isEmpty(member.group_card)) {
                                                    searchData.name = person.real_name;
                                                } else {
                                                    // With a group card set, the card leads and the real
                                                    // name follows in brackets. For example, card "Mr.
                                                    // Li" and real name "Li Ming" give "Mr. Li(Li
                                                    // Ming)".
                                                    searchData.name = member.group_card + "(" + person.real_name + ")";
                                                }
                                                found = true;
                                                data.searchData = searchData;
                                                if (!added) {
                                                    classes.add(data);
                                                    added = true;
                                                }
                                            } else if (!TextUtils.isEmpty(person.nick_name) && person.nick_name.contains(key)) {
                                                // For a nickname hit the bracketed nickname is
                                                // prefixed by the group card if there is one,
                                                // otherwise by the real name, otherwise the nickname
                                                // stands alone.
                                                if (!TextUtils.isEmpty(member.group_card)) {
                                                    searchData.name = member.group_card + "(" + person.nick_name + ")";
                                                } else if (!TextUtils.isEmpty(person.real_name)) {
                                                    searchData.name = person.real_name + "(" + person.nick_name + ")";
                                                } else {
                                                    searchData.name = person.nick_name;
                                                }
                                                found = true;
                                                data.searchData = searchData;
                                                if (!added) {
                                                    classes.add(data);
                                                    added = true;
                                                }
                                            }
                                        }
                                    }
                                    //先比较家长的孩子是否匹配，若是匹配则仅显示孩子的搜索结果，否则显示家长和孩子的搜索结果
                                    if (member.is_student == 0 && member.user_identity == 3) {
                                        List<ChildClassData> childs = DBCacheImpl.getClassParentChildren(member.class_id, member.uid);
                                        if (childs != null && !childs.isEmpty()) {
                                            if (!found) {//显示家长名称
                                                // When the member's own names did not match, the
                                                // member is given its show name. That way the member
                                                // can still appear as the path from the class to a
                                                // matching child.
                                                searchData.name = member.getShowName();
                                            }
                                            for (ChildClassData child : childs) {
                                                SearchData childData = new SearchData();
                                                childData.id = child.uid_child;
                                                childData.idtype = 3;
                                                // Children are tested in list order, class_remark
                                                // before real_name. The first child that matches is
                                                // chained as class → member → child, and break
                                                // memberloop ends the scan of this class's members.
                                                if (!TextUtils.isEmpty(child.class_remark) && child.class_remark.contains(key)) {
                                                    childData.name = child.class_remark;
                                                    searchData.searchData = childData;
                                                    data.searchData = searchData;
                                                    if (!added) {
                                                        classes.add(data);
                                                        added = true;
                                                    }
                                                    break memberloop;
                                                }
                                                if (!TextUtils.isEmpty(child.real_name) && child.real_name.contains(key)) {
                                                    if (!TextUtils.isEmpty(child.class_remark)) {
                                                        childData.name = child.class_remark + "(" + child.real_name + ")";
                                                    } else {
                                                        childData.name = child.real_name;
                                                    }
                                                    searchData.searchData = childData;
                                                    data.searchData = searchData;
                                                    if (!added) {
                                                        classes.add(data);
                                                        added = true;
                                                    }
                                                    break memberloop;
                                                }
                                            }
                                            // Reached only when the member itself matched and none
                                            // of its children did. The first child is attached for
                                            // display anyway; get(0) is safe because the list was
                                            // checked to be non-empty above.
                                            if (found) {//显示孩子名称，保持原有家长的搜索结果
                                                ChildClassData child = childs.get(0);
                                                SearchData childData = new SearchData();
                                                childData.id = child.uid_child;
                                                childData.idtype = 3;
                                                if (!TextUtils.isEmpty(child.class_remark)) {
                                                    childData.name = child.class_remark;
                                                } else {
                                                    childData.name = child.real_name;
                                                }
                                                searchData.searchData = childData;
                                            }
                                        }
                                    }
                                    // A member that matched on its own ends the scan here. A
                                    // member that matched nothing was never attached to data, so
                                    // the loop moves on to the next member.
                                    if (found) break;
                                }
                            }
                        }
                    }
                }
                final List<SearchData> groups = new ArrayList<>();
                for (int groupid : grouplist) {
                    GroupData groupData = DBCacheImpl.getGroupUserData(groupid);
                    // Group ids with no cached GroupData are skipped without an item.
                    if (groupData == null) continue;
                    SearchData data = new SearchData();
                    data.id = groupData.class_id;
                    data.name = groupData.getClassName();
                    data.idtype = 1;
                    boolean added = false;
                    // Unlike the other name tests, group names are compared in lower case, so key
                    // "abc" matches a group named "ABC Team". Member names below stay case
                    // sensitive.
                    if (!TextUtils.isEmpty(data.name) && data.name.toLowerCase().contains(key.toLowerCase())) {
                        groups.add(data);
                        added = true;
                    }
                    if (memberArray != null) {
                        LongSparseArray<MemberData> array = memberArray.get(groupData.class_id, null);
                        if (array != null) {
                            int count = array.size();
                            // Members are matched as in the class search, by group_card, then
                            // real_name, then nick_name, but with no parent and child step. The
                            // first matching member is attached and ends the loop.
                            for (int i = 0; i < count; i++) {
                                MemberData member = array.valueAt(i);
                                SearchData searchData = new SearchData();
                                searchData.id = member.uid;
                                searchData.idtype = 3;
                                boolean found = false;
                                if (!TextUtils.isEmpty(member.group_card) && member.group_card.contains(key)) {
                                    searchData.name = member.group_card;
                                    found = true;
                                    data.searchData = searchData;
                                    if (!added) {
                                        groups.add(data);
                                        added = true;
                                    }
                                } else {
                                    PersonData person = member.getPersonData();
                                    if (person != null) {
                                        if (!TextUtils.isEmpty(person.real_name) && person.real_name.contains(key)) {
                                            if (TextUtils.isEmpty(member.group_card)) {
                                                searchData.name = person.real_name;
                                            } else {
                                                searchData.name = member.group_card + "(" + person.real_name + ")";
                                            }
                                            found = true;
                                            data.searchData = searchData;
                                            if (!added) {
                                                groups.add(data);
                                                added = true;
                                            }
                                        } else if (!TextUtils.isEmpty(person.nick_name) && person.nick_name.contains(key)) {
                                            if (!TextUtils.isEmpty(member.group_card)) {
                                                searchData.name = member.group_card + "(" + person.nick_name + ")";
                                            } else if (!TextUtils.isEmpty(person.real_name)) {
                                                searchData.name = person.real_name + "(" + person.nick_name + ")";
                                            } else {
                                                searchData.name = person.nick_name;
                                            }
                                            found = true;
                                            data.searchData = searchData;
                                            if (!added) {
                                                groups.add(data);
                                                added = true;
                                            }
                                        }
                                    }
                                }
                                if (found) break;
                            }
                        }
                    }
                }
                final List<SearchData> circles = new ArrayList<>();
                for (int circleid : circlelist) {
                    CircleData circleData = DBCacheImpl.getCircleUserData(circleid);
                    if (circleData == null) continue;
                    SearchData data = new SearchData();
                    data.id = circleData.class_id;
                    data.name = circleData.getClassName();
                    data.idtype = 1;
                    boolean added = false;
                    // Circle members are tested only on group_card and nick_name, not on
                    // real_name.
                    if (!TextUtils.isEmpty(data.name) && data.name.contains(key)) {
                        circles.add(data);
                        added = true;
                    }
                    if (memberArray != null) {
                        LongSparseArray<MemberData> array = memberArray.get(circleData.class_id, null);
                        if (array != null) {
                            int count = array.size();
                            for (int i = 0; i < count; i++) {
                                MemberData member = array.valueAt(i);
                                SearchData searchData = new SearchData();
                                searchData.id = member.uid;
                                searchData.idtype = 3;
                                if (!TextUtils.isEmpty(member.group_card) && member.group_card.contains(key)) {
                                    searchData.name = member.group_card;
                                    data.searchData = searchData;
                                    // added is not set here, but the break right after leaves the
                                    // member loop, so the circle cannot be added twice.
                                    if (!added) {
                                        circles.add(data);
                                    }
                                    break;
                                }
                                PersonData person = member.getPersonData();
                                if (person != null && !TextUtils.isEmpty(person.nick_name) && person.nick_name.contains(key)) {
                                    if (!TextUtils.isEmpty(member.group_card)) {
                                        searchData.name = member.group_card + "(" + person.nick_name + ")";
                                    } else {
                                        searchData.name = person.nick_name;
                                    }
                                    data.searchData = searchData;
                                    if (!added) {
                                        circles.add(data);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                //搜学校
                final List<SearchData> schools = new ArrayList<>();
                // For each school the steps run in a fixed order: school name, teacher groups and
                // their teachers, school teachers, then classes with their parents and children. A
                // hit inside a group or among the teachers jumps to the next school via continue
                // schoolloop, so later steps are skipped for that school.
                if (schoolArray != null) {
                    int schoolcount = schoolArray.size();
                    schoolloop:
                    for (int i = 0; i < schoolcount; i++) {
                        t_school school = schoolArray.valueAt(i);
                        SearchData data = new SearchData();
                        data.id = school.school_id;
                        data.name = school.school_name;
                        data.idtype = SEARCH_TYPE_FRIEND;
                        boolean added = false;
                        // A school-name match still runs the steps below. If one of them also
                        // matches, it fills data.searchData, so the item shows that deeper match
                        // under the school.
                        if (!TextUtils.isEmpty(school.school_name) && school.school_name.contains(key)) {
                            schools.add(data);
                            added = true;
                        }
                        if (schoolGroupArray != null) {
                            SparseArray<t_tgroup> array = schoolGroupArray.get(school.school_id, null);
                            if (array != null) {
                                int num = array.size();
                                for (int j = 0; j < num; j++) {
                                    t_tgroup group = array.valueAt(j);
                                    SearchData groupData = new SearchData();
                                    groupData.id = group.teacher_group_id;
                                    groupData.name = group.name;
                                    groupData.idtype = SEARCH_TYPE_CIRCLE;
                                    boolean groupadded = false;

                                    // A group-name match makes the group the school's sub-item.
                                    // Its teachers are still scanned so a matching teacher can be
                                    // shown under it, and the check after the teacher loop then
                                    // ends this school.
                                    if (!TextUtils.isEmpty(group.name) && group.name.contains(key)) {
                                        data.searchData = groupData;
                                        if (!added) {
                                            schools.add(data);
                                            added = true;
                                        }
                                        groupadded = true;
                                    }
                                    if (schoolGroupTeachers != null) {
                                        LongSparseArray<t_member> members = schoolGroupTeachers.get(group.teacher_group_id, null);
                                        if (members != null) {
                                            int count = members.size();
                                            for (int k = 0; k < count; k++) {
                                                t_member member = members.valueAt(k);
                                                SearchData m = new SearchData();
                                                m.id = member.uid;
                                                // The display name is the real name when PersonData
                                                // exists, else the show name. The test uses only
                                                // real_name, so a teacher without PersonData never
                                                // matches here.
                                                m.name = member.getPersonData() == null ? member.getShowName() : member.getPersonData().real_name;
                                                m.idtype = 3;
                                                if (member.getPersonData() != null && !TextUtils.isEmpty(member.getPersonData().real_name) && member.getPersonData().real_name.contains(key)) {
                                                    groupData.searchData = m;
                                                    data.searchData = groupData;
                                                    if (!added) {
                                                        schools.add(data);
                                                    }
                                                    // The chain becomes school → group → teacher.
                                                    // Jumping to the next school skips the
                                                    // school-teacher and class steps even if they would
                                                    // also match.
                                                    continue schoolloop;
                                                }
                                            }
                                        }
                                    }
                                    if (groupadded) continue schoolloop;
                                }
                            }
                        }

                        if (schoolTeachers != null) {
                            LongSparseArray<t_member> teachers = schoolTeachers.get(school.school_id, null);
                            if (teachers != null) {
                                int tcount = teachers.size();
                                for (int j = 0; j < tcount; j++) {
                                    t_member teacher = teachers.valueAt(j);
                                    SearchData t = new SearchData();
                                    t.id = teacher.uid;
                                    // School teachers are matched on getShowName(), not on
                                    // real_name as group teachers are.
                                    t.name = teacher.getShowName();
                                    t.idtype = 3;
                                    if (!TextUtils.isEmpty(t.name) && t.name.contains(key)) {
                                        data.searchData = t;
                                        if (!added) {
                                            schools.add(data);
                                        }
                                        continue schoolloop;
                                    }
                                }
                            }
                        }

                        // schoolClassData holds classes of every school, so each school scans the
                        // whole array and keeps only entries with its school_id. The cost is
                        // schools times classes.
                        if (schoolClassData != null) {
                            int dataCount = schoolClassData.size();
                            classloop:
                            for (int j = 0; j < dataCount; j++) {
                                t_class clazz = schoolClassData.valueAt(j);
                                if (clazz.school_id == school.school_id) {
                                    SearchData d = new SearchData();
                                    d.id = clazz.class_id;
                                    d.name = clazz.getClassName();
                                    d.idtype = 1;
                                    boolean cadded = false;
                                    // && binds tighter than ||, so this reads as (name matches) or
                                    // (remark matches).
                                    if (!TextUtils.isEmpty(clazz.class_name) && clazz.class_name.contains(key)
                                            || !TextUtils.isEmpty(clazz.class_remark) && clazz.class_remark.contains(key)) {
                                        data.searchData = d;
                                        if (!added) {
                                            schools.add(data);
                                            added = true;
                                        }
                                        cadded = true;
                                    }

                                    if (schoolClassMembers != null) {
                                        Map<String, t_memberParent> parents = schoolClassMembers.get(clazz.class_id, null);
                                        if (parents != null) {
                                            // Parents are tested on their PersonData real name.
                                            // Each parent's child is then tested on its real name;
                                            // a child match chains school → class → parent → child
                                            // and ends the class scan for this school.
                                            for (t_memberParent parent : parents.values()) {
                                                SearchData p = new SearchData();
                                                p.id = parent.uid;
                                                p.name = parent.getPersonData() == null ? parent.getShowName() : parent.getPersonData().real_name;
                                                p.idtype = 3;
                                                boolean pvalid = false;
                                                if (parent.getPersonData() != null && !TextUtils.isEmpty(parent.getPersonData().real_name) && parent.getPersonData().real_name.contains(key)) {
                                                    d.searchData = p;
                                                    data.searchData = d;
                                                    if (!added) {
                                                        schools.add(data);
                                                        added = true;
                                                    }
                                                    pvalid = true;
                                                }

                                                ChildClassData child = parent.child;
                                                if (child != null) {
                                                    SearchData c = new SearchData();
                                                    c.id = child.uid_child;
                                                    c.name = child.real_name;
                                                    c.idtype = 3;
                                                    if (!TextUtils.isEmpty(child.real_name) && child.real_name.contains(key)) {
                                                        p.searchData = c;
                                                        d.searchData = p;
                                                        data.searchData = d;
                                                        if (!added) {
                                                            schools.add(data);
                                                            added = true;
                                                        }
                                                        break classloop;
                                                    }
                                                    // When the parent matched but the child did not, the
                                                    // child is still attached below the parent for
                                                    // display. The break after this block then ends the
                                                    // class scan.
                                                    if (pvalid) {
                                                        SearchData c1 = new SearchData();
                                                        c1.id = child.uid_child;
                                                        c1.name = child.real_name;
                                                        c1.idtype = 3;
                                                        p.searchData = c1;
                                                    }
                                                }
                                                if (pvalid) break classloop;
                                            }
                                        }
                                    }


                                    // A class-name match with no matching parent still ends the
                                    // class scan, leaving the class as the school's sub-item.
                                    if (cadded) break classloop;
                                }
                            }
                        }
                    }
                }


                // Captured so the posted block can compare the key this worker searched with
                // whatever searchKey holds when the block runs.
                final String cacheKey = key;

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Results are published only if searchKey still matches the key this
                        // worker searched for, so results from a search that a newer call has
                        // replaced are dropped. The match is exact, so a later key that differs
                        // only in case drops these results. A key cleared to null never matches,
                        // because equals(null) is false.
                        if (cacheKey.equals(searchKey)) {
                            // Each list is cleared and refilled in one main-thread block, so all
                            // five lists always come from the same key. Listeners are called only
                            // after every list has been updated.
                            friendSearch.clear();
                            friendSearch.addAll(friends);
                            classSearch.clear();
                            classSearch.addAll(classes);
                            groupSearch.clear();
                            groupSearch.addAll(groups);
                            circleSearch.clear();
                            circleSearch.addAll(circles);
                            schoolSearch.clear();
                            schoolSearch.addAll(schools);
                            for (OnSearchDataResultListener l : searchListeners) {
                                l.onSearchDataResult(key);
                            }
                        }
                    }
                });
            }
        };
        // Every call starts a new thread and earlier threads are not stopped. They run to the end,
        // and the key check drops their output.
        new Thread(run).start();
    }

    /**
     * Called on the main thread with the key whose results were just published. It is called with
     * null when a search was cleared by an empty key, and in that case the call happens on the
     * thread that made it.
     */
    public interface OnSearchDataResultListener {
        void onSearchDataResult(String key);
    }


    /**
     * Empties the school lists only and calls no listener.
     */
    public void clearSchool() {
        schoolsearchContacts.clear();
        schoolsearchClass.clear();
        schoolsearchGroup.clear();
    }

    /**
     * With intemFinding true the full search also runs and sets searchKey; otherwise only
     * searchKey is set. Either way the main search lists stop accepting results from older keys.
     * Both searches post on their own, so listeners can be called twice with the same key, and an
     * empty key with intemFinding true gives two null callbacks.
     */
    public void searchSchoolTotal(final String key, boolean intemFinding) {
        if (intemFinding) {
            search(key);
        } else {
            searchKey = key;
        }
        if (TextUtils.isEmpty(key)) {
            clearSchool();
            for (OnSearchDataResultListener l : searchListeners) {
                l.onSearchDataResult(null);
            }
            return;
        }

        // Only the teacher array of the school in mSchoolId is copied, so mSchoolId must be set
        // before this call. An id missing from the cache leaves teacherArray null and skips the
        // teacher step.
        LongSparseArray<t_member> teacherArray = null;
        if (DBCache.schoolTeachers != null) {
            LongSparseArray<t_member> memberArray = DBCache.schoolTeachers.get(mSchoolId, null);
            if (memberArray != null) {
                teacherArray = memberArray.clone();
            }
        }
        // The class member map is cloned for all schools, but the worker reads it only for class
        // ids kept for mSchoolId below.
        SparseArray<Map<String, t_memberParent>> classArray =
                DBCache.schoolClassMembers != null ? DBCache.schoolClassMembers.clone() : null;

        SparseArray<t_tgroup> groupArray = null;
        if (DBCache.schoolGroupArray != null) {
            SparseArray<t_tgroup> array = DBCache.schoolGroupArray.get(mSchoolId, null);
            if (array != null) {
                groupArray = array.clone();
            }
        }

        SparseArray<LongSparseArray<t_member>> groupteacherArray =
                DBCache.schoolGroupTeachers != null ? DBCache.schoolGroupTeachers.clone() : null;

        final SparseArray<LongSparseArray<t_member>> schoolGroupTeachers = groupteacherArray;
        final SparseArray<t_tgroup> schoolGroupArray = groupArray;
        final LongSparseArray<t_member> schoolTeachers = teacherArray;
        final SparseArray<Map<String, t_memberParent>> schoolClassMembers = classArray;
        // Classes are filtered to mSchoolId on the caller's thread, so the worker needs no
        // school_id test.
        SparseArray<t_class> classes = new SparseArray<>();
        if (DBCache.schoolclassData != null) {
            for (int i = 0; i < DBCache.schoolclassData.size(); i++) {
                t_class clazz = DBCache.schoolclassData.valueAt(i);
                if (clazz.school_id == mSchoolId) {
                    classes.put(clazz.class_id, clazz);
                }
            }
        }
        final SparseArray<t_class> schoolClassArray = classes.clone();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // uids records every teacher already added through a group match. A teacher who
                // sits in several matching groups is listed once, under the first group in array
                // order, and is not listed again by the school teacher step.
                List<SearchData> contacts = new ArrayList<>();
                Set<Long> uids = new HashSet<>();
                //搜通讯录
                List<SearchData> groups = new ArrayList<>();

                if (schoolGroupArray != null) {
                    int gcount = schoolGroupArray.size();
                    for (int j = 0; j < gcount; j++) {
                        t_tgroup g = schoolGroupArray.valueAt(j);
                        SearchData data = new SearchData();
                        data.id = g.teacher_group_id;
                        data.name = g.name;
                        data.idtype = SEARCH_TYPE_CIRCLE;
                        // A group-name match goes to the group list. Matching teachers go to the
                        // contact list instead, each as the item returned by data.copy() with that
                        // teacher as searchData and the teacher's thumbnail as img.
                        if (!TextUtils.isEmpty(g.name) && g.name.contains(key)) {
                            groups.add(data);
                        }
                        if (schoolGroupTeachers != null) {
                            LongSparseArray<t_member> array = schoolGroupTeachers.get(g.teacher_group_id, null);
                            if (array != null) {
                                int count = array.size();
                                for (int k = 0; k < count; k++) {
                                    t_member member = array.valueAt(k);
                                    // Only matched uids enter the set, so a teacher tested without
                                    // a match in one group is tested again in the next.
                                    if (uids.contains(member.uid)) continue;
                                    //清除重复uid
                                    SearchData m = new SearchData();
                                    m.id = member.uid;
                                    PersonData pd = member.getPersonData();
                                    m.name = pd == null ? member.getShowName() : pd.real_name;
                                    m.idtype = 3;
                                    if (pd != null && !TextUtils.isEmpty(pd.real_name) && pd.real_name.contains(key)) {
                                        m.name = pd.real_name;
                                        SearchData s = data.copy();
                                        s.searchData = m;
                                        s.img = pd.img_thumbnail;
                                        contacts.add(s);
                                        uids.add(member.uid);
                                    }
                                }
                            }
                        }
                    }
                }
                if (schoolTeachers != null) {
                    int tcount = schoolTeachers.size();
                    for (int j = 0; j < tcount; j++) {
                        t_member teacher = schoolTeachers.valueAt(j);
                        if (uids.contains(teacher.uid)) continue;
                        //清除重复uid
                        SearchData t = new SearchData();
                        t.id = teacher.uid;
                        t.name = teacher.getShowName();
                        t.img = teacher.getPersonData() == null ? null : teacher.getPersonData().img_thumbnail;
                        t.idtype = 3;
                        // School teachers are matched on getShowName() and listed on their own,
                        // with no group or class item above them. They are not added to uids.
                        if (!TextUtils.isEmpty(t.name) && t.name.contains(key)) {
                            contacts.add(t);
                        }
                    }
                }
                List<SearchData> classes = new ArrayList<>();
                if (schoolClassArray != null) {
                    int dataCount = schoolClassArray.size();
                    for (int j = 0; j < dataCount; j++) {
                        t_class clazz = schoolClassArray.valueAt(j);
                        SearchData d = new SearchData();
                        d.id = clazz.class_id;
                        d.name = clazz.getClassName();
                        d.idtype = 1;
                        // The class name is tested first and the remark only when the name does
                        // not match, so a class is added to the class list at most once.
                        if (!TextUtils.isEmpty(clazz.class_name) && clazz.class_name.contains(key)) {
                            classes.add(d);
                        }else if (!TextUtils.isEmpty(clazz.class_remark) && clazz.class_remark.contains(key)) {
                            classes.add(d);
                        }
                        if (schoolClassMembers != null) {
                            Map<String, t_memberParent> classvalues = schoolClassMembers.get(clazz.class_id, null);
                            if (classvalues != null) {
                                for (t_memberParent parent : classvalues.values()) {
                                    SearchData p = new SearchData();
                                    p.id = parent.uid;
                                    p.idtype = 3;

                                    PersonData pd = parent.getPersonData();
                                    // A parent real-name match lists the parent under a copy of
                                    // the class item, with the child's name below via addchildren.
                                    // The continue skips the child test for that parent.
                                    if (pd != null && !TextUtils.isEmpty(pd.real_name) && pd.real_name.contains(key)) {
                                        p.name = pd.real_name;
                                        SearchData d1 = d.copy();
                                        d1.searchData = p;
                                        d1.img = pd.img_thumbnail;
                                        addchildren(p, parent);
                                        contacts.add(d1);
                                        continue;
                                    }

                                    ChildClassData child = parent.child;
                                    if (child != null) {
                                        SearchData c = new SearchData();
                                        c.id = child.uid_child;
                                        c.name = child.real_name;
                                        c.idtype = 3;
                                        // A child match is listed only when the parent has
                                        // PersonData, because the parent's real name and thumbnail
                                        // are taken from it. The chain is class → parent → child.
                                        if (pd != null && !TextUtils.isEmpty(child.real_name) && child.real_name.contains(key)) {
                                            p.name = pd.real_name;
                                            SearchData d1 = d.copy();
                                            d1.searchData = p;
                                            d1.img = pd.img_thumbnail;
                                            p.searchData = c;
                                            contacts.add(d1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                final List<SearchData> realfriend = contacts;
                final List<SearchData> realclass = classes;
                final List<SearchData> realgroup = groups;
                final String cacheKey = key;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The same exact-match check as in search() drops results whose key a
                        // newer call has replaced. When intemFinding is true, the two posted
                        // blocks test the same key on their own.
                        if (cacheKey.equals(searchKey)) {
                            schoolsearchContacts.clear();
                            schoolsearchContacts.addAll(realfriend);
                            schoolsearchClass.clear();
                            schoolsearchClass.addAll(realclass);
                            schoolsearchGroup.clear();
                            schoolsearchGroup.addAll(realgroup);
                            for (OnSearchDataResultListener l : searchListeners) {
                                l.onSearchDataResult(key);
                            }
                        }
                    }
                });
            }
        };
        new Thread(run).start();
    }

    /**
     * t_memberParent is passed in as its t_member type. The child item gets only a name, with no
     * id or idtype. When getChildName() is empty, p.searchData is left as it was.
     */
    private static void addchildren(SearchData p, t_member parent) {
        String childName = parent.getChildName();
        if (!TextUtils.isEmpty(childName)) {
            SearchData c = new SearchData();
            c.name = childName;
            p.searchData = c;
        }
    }

}
