/*
 * Keeps a per-account cache of live-course subjects and grades in memory and in the local
 * database, and loads reward, education and teacher records into static lists. queryLiveResource
 * first fills subjects from the local database when memory is empty. It then asks the server for
 * fresh data, parses grade_list and subject_list on DB_THREAD, rewrites both tables, and replaces
 * the in-memory lists on the main thread. Database reads run on DB_THREAD, and the instance lists
 * are only rewritten inside runnables posted to the main looper.
 */
package garneRio.EduYunClient.plugin.plugin_live.db;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.db.certification.AuthDBImpl;
import garneRio.EduYunClient.plugin.plugin_live.db.certification.EducationDBImpl;
import garneRio.EduYunClient.plugin.plugin_live.db.certification.EducationSpResult;
import garneRio.EduYunClient.plugin.plugin_live.db.certification.RewardDBImpl;
import garneRio.EduYunClient.plugin.plugin_live.db.certification.RewardResult;
import garneRio.EduYunClient.plugin.plugin_live.db.grade.LearnGradeDBImpl;
import garneRio.EduYunClient.plugin.plugin_live.db.grade.LearnGradeEntity;
import garneRio.EduYunClient.plugin.plugin_live.db.subject.SubjectDBImpl;
import garneRio.EduYunClient.plugin.plugin_live.db.subject.SubjectEntity;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveTextUtils;
import garneRio.EduYunClient.support.impl.HostImpl;

public class LiveLocalDBUtils {
    private Context mContext;
    private long uid;
    /**
     * Public and mutable; callers that need an "all" entry first should use
     * getSubjectEntitiesWithAll, which returns a copy.
     */
    public final List<SubjectEntity> mSubjectEntities = new ArrayList<>();
    public final List<LearnGradeEntity> mLearnGradeEntities = new ArrayList<>();


    private LiveLocalDBUtils(Context context, long uid) {
        this.uid = uid;
        // The application context is stored so a cached instance does not keep an Activity alive.
        this.mContext = context.getApplicationContext();
    }

    public static LiveLocalDBUtils getInstance(Context context) {
        EduYunClientApp app = EduYunClientApp.getInstance(context);
        Object object = app.getAppCache(LiveLocalDBUtils.class);
        long uid = BaseData.getInstance(context).uid;
        // A cached instance is reused only when it belongs to the current uid; after an account
        // switch, a fresh instance with empty lists replaces it.
        if (object instanceof LiveLocalDBUtils) {//实例化还在
            LiveLocalDBUtils utils = (LiveLocalDBUtils) object;
            if (utils.uid == uid)//同一个uid的
                return utils;
        }
        //当时的变量不存在或是换了uid，则重新new
        LiveLocalDBUtils utils = new LiveLocalDBUtils(context, uid);
        //缓存起来
        app.setAppCache(utils);
        return utils;
    }

    private static RewardDBImpl rewardDB;
    /**
     * volatile makes the list assigned on DB_THREAD visible to readers on other threads.
     */
    private static volatile List<RewardResult> rewardResults;

    public static void queryRewards(final Context context, long uid) {
        rewardDB = RewardDBImpl.getInstance(context, uid);
        // Set to an empty list first, so getRewardEntities returns empty rather than null until
        // the background query replaces it.
        rewardResults = new ArrayList<>();
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // The query result replaces the whole list reference; callers holding the earlier
                // list keep the old, empty one.
                rewardResults = rewardDB.rawQuery("select *from RewardResult ", null);
            }
        });
    }

    public static List<RewardResult> getRewardEntities() {
        // Null only when queryRewards has never run; the empty list created here is stored and
        // returned.
        if (rewardResults == null) {
            rewardResults = new ArrayList<>();
        }
        return rewardResults;
    }

    private static EducationDBImpl educationDB;
    private static List<EducationSpResult> spResults;

    public static void queryEdus(final Context context, long uid) {
        educationDB = EducationDBImpl.getInstance(context, uid);
        // Same pattern as queryRewards: empty list now, query result later on DB_THREAD.
        spResults = new ArrayList<>();
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                spResults = educationDB.rawQuery("select *from EducationSpResult ", null);
            }
        });
    }

    public static List<EducationSpResult> getEduEntities() {
        if (spResults == null) {
            spResults = new ArrayList<>();
        }
        return spResults;
    }

    private static AuthDBImpl authDB;
    private static List<TeacherDetailEntity> authEntitys;

    public static void queryAuths(final Context context, long uid) {
        authDB = AuthDBImpl.getInstance(context, uid);
        // Same pattern as queryRewards, reading the teacher detail table of the given uid.
        authEntitys = new ArrayList<>();
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                authEntitys = authDB.rawQuery("select *from TeacherDetailEntity ", null);
            }
        });
    }

    public static List<TeacherDetailEntity> getAuthEntities() {
        if (authEntitys == null) {
            authEntitys = new ArrayList<>();
        }
        return authEntitys;
    }

    /**
     * Builds a new list with the "all subjects" entry at index 0 followed by the cached subjects;
     * three cached subjects give four entries. Editing the result does not touch mSubjectEntities.
     */
    public List<SubjectEntity> getSubjectEntitiesWithAll() {
        List<SubjectEntity> subjectEntities = new ArrayList<>();
        subjectEntities.add(LiveTextUtils.getEntityAllSubject(mContext));//添加全部
        subjectEntities.addAll(mSubjectEntities);
        return subjectEntities;
    }

    public List<LearnGradeEntity> getLearnGradeEntitiesWithAll() {
        List<LearnGradeEntity> gradeEntities = new ArrayList<>();
        gradeEntities.add(LiveTextUtils.getEntityAllLearnGrade(mContext));
        gradeEntities.addAll(mLearnGradeEntities);
        return gradeEntities;
    }

    private void queryResource() {
        // Runs the local read only when memory is empty, so data already set by a server refresh
        // is not overwritten with older rows.
        if (mSubjectEntities.isEmpty()) {//为空
            DBUtils.DB_THREAD.execute(new Runnable() {
                @Override
                public void run() {
                    List<SubjectEntity> entityList = new SubjectDBImpl(mContext).find();
                    // The lists are mutated only on the main looper, keeping writes on the same
                    // thread as UI readers.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mSubjectEntities.clear();
                            mSubjectEntities.addAll(entityList);
                        }
                    });
                }
            });
        }
    }

    /**
     * The local load starts first so the lists fill quickly from disk, and the network refresh
     * that follows overwrites them when it succeeds.
     */
    public static void queryLiveResource(Context context) {
        getInstance(context).queryResource();
        getLiveResource(context);
    }

    public static void getLiveResource(final Context context) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(context).uid);
            // Sends the current uid as a JSON payload; the listener receives the reply with its
            // own Context, which is used for the parse.
            HostImpl.getHostInterface(context).startTcp(25, 4, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context context, TcpResult tcpResult) {
                    // A failed result is ignored, leaving the stored tables and in-memory lists as
                    // they were.
                    if (tcpResult.isSuccessed()) {
                        final String content = tcpResult.getContent();
                        // Parsing and table writes are moved to DB_THREAD; any exception there is
                        // only printed.
                        DBUtils.DB_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    decodeLiveResourseString(context, content);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //解析，并存储
    private static void decodeLiveResourseString(final Context context, String content) throws Exception {
        // Invalid JSON throws here, before either table is touched.
        JSONObject contentObject = new JSONObject(content);
        JSONArray gradeArray = contentObject.optJSONArray("grade_list");
        final List<LearnGradeEntity> gradeEntityList = new ArrayList<>();
        // A missing or empty grade_list leaves the list empty, and that empty list is still passed
        // to truncateAndInsert.
        if (gradeArray != null && gradeArray.length() > 0) {
            for (int i = 0, size = gradeArray.length(); i < size; i++) {
                JSONObject object = gradeArray.optJSONObject(i);
                gradeEntityList.add(new LearnGradeEntity(object));
            }
        }
        // Grades are written before subjects are parsed, so an exception in the subject part
        // leaves the new grades stored while memory keeps the old lists.
        new LearnGradeDBImpl(context).truncateAndInsert(gradeEntityList);


        JSONArray subjectArray = contentObject.optJSONArray("subject_list");
        final List<SubjectEntity> subjectEntityList = new ArrayList<>();
        if (subjectArray != null) {
            int size = subjectArray.length();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    JSONObject object = subjectArray.optJSONObject(i);
                    subjectEntityList.add(new SubjectEntity(object));
                }
            }
        }
        new SubjectDBImpl(context).truncateAndInsert(subjectEntityList);

        // The in-memory lists are swapped only after both tables are written, and on the main
        // looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The instance is looked up when the runnable runs, so after an account switch the
                // lists go to the instance of the current uid.
                LiveLocalDBUtils dbUtils = LiveLocalDBUtils.getInstance(context);
                dbUtils.mSubjectEntities.clear();
                dbUtils.mSubjectEntities.addAll(subjectEntityList);

                dbUtils.mLearnGradeEntities.clear();
                dbUtils.mLearnGradeEntities.addAll(gradeEntityList);
            }
        });
    }

}
