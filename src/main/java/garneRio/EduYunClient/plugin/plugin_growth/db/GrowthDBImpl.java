package garneRio.EduYunClient.plugin.plugin_growth.db;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * The growth range settings of the signed-in user, kept in memory after initData and saved in
 * the user's growth database: the two saved ranges (filterArray, keyed by range_id 1 feed filter /
 * 2 publish visibility), the user's classes (classArray, keyed by class id) and schools
 * (schoolRArray for the feed filter, schoolPArray for publishing, keyed by school id), each with
 * whether it is chosen. Classes and schools come from the address-book cache; a new one starts
 * chosen.
 */
public class GrowthDBImpl {
    /** Runs every read and write of the growth database, one at a time. */
    public static final ExecutorService GROWTH_DB_THREAD = Executors.newSingleThreadExecutor();

    public static SparseArray<FilterData> filterArray = null;
    public static SparseArray<ClassSelectData> classArray = null;
    public static SparseArray<SchoolR> schoolRArray = null;
    public static SparseArray<SchoolP> schoolPArray = null;

    private static final String DB_NAME = "eduyunclient_growth_db_";
    private static final int DB_VERSION = 1;

    static class GrowthDBHelper extends DBHelper {
        private static final Class<?>[] CLASSES = {FilterData.class, ClassSelectData.class, SchoolR.class, SchoolP.class};

        GrowthDBHelper(Context context, long uid) {
            super(context.getApplicationContext(), DB_VERSION, null, HostImpl.getHostInterface(context).MD5(DB_NAME + uid));
        }

        @Override
        public Class<?>[] getModelClasses() {
            return CLASSES;
        }
    }

    static DBHelper getHelper(Context context) {
        return new GrowthDBHelper(context, BaseData.getInstance(context).uid);
    }

    /**
     * Loads the saved settings and the current classes and schools on GROWTH_DB_THREAD, then runs
     * callback (may be null) on the main thread with the arrays set.
     */
    public static void initData(Context context, final Runnable callback) {
        final Context appContext = context.getApplicationContext();
        GROWTH_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                DBHelper helper = getHelper(appContext);
                SparseArray<FilterData> filters = new SparseArray<>();
                List<FilterData> savedFilters = new FilterDataDBImpl(appContext).find();
                if (savedFilters != null) {
                    for (FilterData f : savedFilters) {
                        filters.put(f.range_id, f);
                    }
                }
                SparseArray<ClassSelectData> classes = new SparseArray<>();
                List<ClassSelectData> savedClasses = new baseDAOImpl<ClassSelectData>(helper) {}.find();
                if (DBCache.classUserArray != null) {
                    for (int i = 0; i < DBCache.classUserArray.size(); i++) {
                        int classId = DBCache.classUserArray.keyAt(i);
                        classes.put(classId, find(savedClasses, classId, new ClassSelectData(classId)));
                    }
                }
                SparseArray<SchoolR> schoolsR = new SparseArray<>();
                SparseArray<SchoolP> schoolsP = new SparseArray<>();
                List<SchoolR> savedR = new baseDAOImpl<SchoolR>(helper) {}.find();
                List<SchoolP> savedP = new baseDAOImpl<SchoolP>(helper) {}.find();
                if (DBCache.schoolArray != null) {
                    for (int i = 0; i < DBCache.schoolArray.size(); i++) {
                        int schoolId = DBCache.schoolArray.keyAt(i);
                        schoolsR.put(schoolId, find(savedR, schoolId, new SchoolR(schoolId)));
                        schoolsP.put(schoolId, find(savedP, schoolId, new SchoolP(schoolId)));
                    }
                }
                final SparseArray<FilterData> f = filters;
                final SparseArray<ClassSelectData> c = classes;
                final SparseArray<SchoolR> r = schoolsR;
                final SparseArray<SchoolP> p = schoolsP;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        filterArray = f;
                        classArray = c;
                        schoolRArray = r;
                        schoolPArray = p;
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
            }
        });
    }

    /** The saved row with this id (class_id or school_id), or fresh when there is none. */
    private static <T> T find(List<T> saved, int id, T fresh) {
        if (saved != null) {
            for (T t : saved) {
                int key = t instanceof ClassSelectData ? ((ClassSelectData) t).class_id
                        : t instanceof SchoolR ? ((SchoolR) t).school_id : ((SchoolP) t).school_id;
                if (key == id) {
                    return t;
                }
            }
        }
        return fresh;
    }

    /** Forgets the arrays; the next initData loads them again. */
    public static void cleanData() {
        filterArray = null;
        classArray = null;
        schoolRArray = null;
        schoolPArray = null;
    }

    /** Saves the classes' flags and the feed-filter schools. */
    public static void saveListFlag(Context context) {
        save(context, classArray, schoolRArray);
    }

    /** Saves the classes' flags and the publishing schools. */
    public static void savePublishFlag(Context context) {
        save(context, classArray, schoolPArray);
    }

    private static <S> void save(Context context, SparseArray<ClassSelectData> classes, SparseArray<S> schools) {
        final Context appContext = context.getApplicationContext();
        final List<ClassSelectData> classList = toList(classes);
        final List<S> schoolList = toList(schools);
        GROWTH_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                DBHelper helper = getHelper(appContext);
                new baseDAOImpl<ClassSelectData>(helper) {}.replace(classList);
                if (!schoolList.isEmpty()) {
                    if (schoolList.get(0) instanceof SchoolR) {
                        new baseDAOImpl<SchoolR>(helper) {}.replace(castList(schoolList, SchoolR.class));
                    } else {
                        new baseDAOImpl<SchoolP>(helper) {}.replace(castList(schoolList, SchoolP.class));
                    }
                }
            }
        });
    }

    private static <T> List<T> toList(SparseArray<T> array) {
        List<T> list = new java.util.ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                list.add(array.valueAt(i));
            }
        }
        return list;
    }

    private static <T> List<T> castList(List<?> list, Class<T> type) {
        List<T> out = new java.util.ArrayList<>();
        for (Object o : list) {
            out.add(type.cast(o));
        }
        return out;
    }

    /** Ids of the classes chosen for the feed filter, comma-joined ("" for none). */
    public static String getGrowthListClassids() {
        StringBuilder sb = new StringBuilder();
        if (classArray != null) {
            for (int i = 0; i < classArray.size(); i++) {
                if (classArray.valueAt(i).flag_list != 0) append(sb, classArray.keyAt(i));
            }
        }
        return sb.toString();
    }

    /** Ids of the schools chosen for the feed filter, comma-joined. */
    public static String getGrowthListSchoolids() {
        StringBuilder sb = new StringBuilder();
        if (schoolRArray != null) {
            for (int i = 0; i < schoolRArray.size(); i++) {
                if (schoolRArray.valueAt(i).flag != 0) append(sb, schoolRArray.keyAt(i));
            }
        }
        return sb.toString();
    }

    /** Ids of the classes chosen to see a post visible to a part, comma-joined. */
    public static String getPublishClassids() {
        StringBuilder sb = new StringBuilder();
        if (classArray != null) {
            for (int i = 0; i < classArray.size(); i++) {
                if (classArray.valueAt(i).flag_publish != 0) append(sb, classArray.keyAt(i));
            }
        }
        return sb.toString();
    }

    /** Ids of the schools chosen to see a post visible to a part, comma-joined. */
    public static String getPublishSchoolids() {
        StringBuilder sb = new StringBuilder();
        if (schoolPArray != null) {
            for (int i = 0; i < schoolPArray.size(); i++) {
                if (schoolPArray.valueAt(i).flag != 0) append(sb, schoolPArray.keyAt(i));
            }
        }
        return sb.toString();
    }

    /** Every class id, comma-joined. */
    public static String allClassids() {
        StringBuilder sb = new StringBuilder();
        if (classArray != null) {
            for (int i = 0; i < classArray.size(); i++) append(sb, classArray.keyAt(i));
        }
        return sb.toString();
    }

    /** Every publishing school id, comma-joined. */
    public static String publishAllSchoolids() {
        StringBuilder sb = new StringBuilder();
        if (schoolPArray != null) {
            for (int i = 0; i < schoolPArray.size(); i++) append(sb, schoolPArray.keyAt(i));
        }
        return sb.toString();
    }

    public static String getSchoolName(int school_id) {
        return DBCacheImpl.gett_school_name(school_id);
    }

    private static void append(StringBuilder sb, int id) {
        if (sb.length() > 0) sb.append(',');
        sb.append(id);
    }
}
