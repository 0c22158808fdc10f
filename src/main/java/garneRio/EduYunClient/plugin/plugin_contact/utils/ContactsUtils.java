/*
 * Counts the members of one school from the in-memory DBCache tables, and keeps one ContactsUtils
 * per logged-in user in the app cache. getInstance reuses the cached object only when its uid
 * matches the current account's uid. Otherwise it builds a new one and stores it.
 * getSchoolMemberCount adds the per-class member counts to the number of distinct teacher uids
 * taken from the school's groups and its teacher list.
 */
package garneRio.EduYunClient.plugin.plugin_contact.utils;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;

import java.util.HashSet;
import java.util.Set;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;

public class ContactsUtils {

    private Context mContext;
    private long uid;
    /**
     * Returns the cached instance only if it was built for the current uid. After an account
     * switch, a fresh instance replaces it through setAppCache.
     */
    public static ContactsUtils getInstance(Context context){
        EduYunClientApp app = EduYunClientApp.getInstance(context);
        Object o = app.getAppCache(ContactsUtils.class);
        long uid = BaseData.getInstance(context).uid;
        if (o instanceof ContactsUtils){
            if (((ContactsUtils) o).uid == uid){
                return (ContactsUtils) o;
            }
        }
        ContactsUtils item = new ContactsUtils(context,uid);
        app.setAppCache(item);
        return item;
    }
    private ContactsUtils(Context context,long uid){
        // Keeps the application context, so the cached instance does not hold on to the caller's
        // activity.
        mContext = context.getApplicationContext();
        this.uid = uid;
    }

    /**
     * Class counts are summed as they are, but teachers are counted by distinct uid. Example:
     * classes with 30 and 25 members, group teachers {1,2} and school teachers {2,3} give 55 + 3 =
     * 58. A null cache table or a missing school entry adds 0.
     */
    public int getSchoolMemberCount(int schoolid) {
        int numbers = 0;
        if (DBCache.schoolClassArray != null) {
            SparseArray<t_class> classArray = DBCache.schoolClassArray.get(schoolid);
            if (classArray != null) {
                for (int i = 0, len = classArray.size(); i < len; i++) {
                    int classid = classArray.keyAt(i);
                    numbers += DBCacheImpl.getSchoolClassMembersCount(classid);
                }
            }
        }
        // Merging group teachers and school teachers into one set counts a teacher listed in
        // several groups, or in both places, once.
        Set<Long> set = new HashSet<>();
        if (DBCache.schoolGroupArray != null) {
            SparseArray<?> groupArray = DBCache.schoolGroupArray.get(schoolid);
            if (groupArray != null && DBCache.schoolGroupTeachers != null) {
                for (int i = 0; i < groupArray.size(); i++) {
                    int groupid = groupArray.keyAt(i);
                    LongSparseArray<t_member> groupTeachers = DBCache.schoolGroupTeachers.get(groupid);
                    if (groupTeachers != null) {
                        for (int m = 0; m < groupTeachers.size(); m++) {
                            long uid = groupTeachers.keyAt(m);
                            set.add(uid);
                        }
                    }
                }
            }
        }
        if (DBCache.schoolTeachers != null) {
            // The null default makes a school with no teacher entry skip the loop.
            LongSparseArray<t_member> schoolTeachers = DBCache.schoolTeachers.get(schoolid, null);
            if (schoolTeachers != null) {
                for (int i = 0, len = schoolTeachers.size(); i < len; i++) {
                    long uid = schoolTeachers.keyAt(i);
                    set.add(uid);
                }
            }
        }
        numbers += set.size();
        return numbers;
    }
}
