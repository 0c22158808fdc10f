/*
 * Routes a chosen module or home-feed item to the screen that shows it. startModuleWithWeb is the
 * main entry: a module with a non-empty request string opens as a web page, or, for the two
 * health/location ids, as an RSA-encrypted account payload posted by WebTestActivity. Any other
 * module falls through to startModule, which switches on the numeric id to launch a native
 * activity or a WebViewActivity whose URL is built from the current uid and identity in the
 * BaseData singleton. startModuleWithHomePage opens detail items from the home feed, and for the
 * synchronous classroom it first asks the server over TCP for a login URL. Each entry point except
 * startModuleWithClass's care branch logs the use through NetworkRequest.recordUserModule before
 * launching.
 */
package garneRio.EduYunClient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.plugin.plugin_attendance.AttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.stu.AttendanceStudentActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassListActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceListActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.ShanxiResourseCenterActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.FilmReviewListActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.movies_edu.MoviesEduActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.safety_edu.SafetyEduActviity;
import garneRio.EduYunClient.plugin.plugin_evaluate.QualityEvaluationHomeActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.WorkAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.ApplyForSthHomeActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeetingAttendanceListActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOAHomeActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.TeacherLeaveListActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.HomeSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.HomeworkActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.work_revision.HomeworkCenterActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.LeaveStudentActicity;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.SchoolActivitiesActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.SchoolActivitiesDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.SchoolActivitiesDetailsIntent;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseListActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.MarkWorkHomeActivity;
import garneRio.EduYunClient.plugin.plugin_notice.EduNoticeDetailActivity;
import garneRio.EduYunClient.plugin.plugin_notice.SchoolNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SchoolLiveHomeActivity;
import garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.ClassStatisticsListActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.MapActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu.NbEduMapActivity;
import garneRio.EduYunClient.plugin.plugin_show.ShowActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.SwitchClassHomeActivity;
import garneRio.EduYunClient.plugin.plugin_timetable.StudentTimeTableActivity;
import garneRio.EduYunClient.plugin.plugin_timetable.TeacherTimeTableActivity;
import garneRio.EduYunClient.plugin.plugin_timetable.home.ChangeClassOnlineHomeActivity;
import garneRio.EduYunClient.plugin.plugin_timetable.home.ClassTableDataliyHomeActivity;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.edunews.EduNewsActivity;
import garneRio.EduYunClient.ui.home.msg.HomePageResult;
import garneRio.EduYunClient.ui.lele.LeleActivity;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;
import garneRio.EduYunClient.ui.setting.WebTestActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;
import garneRio.EduYunClient.webnew.ModuleWebActivity;

/**
 *跳转页面工具类
 */

public class SkipActivityUtil {
    /**
     * Base64 text of the RSA public key read only by startModuleKeydom, which decodes it again on
     * every call rather than caching the bytes.
     */
    private static final String KEYDOM_RSA_KEY ="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuZ0UVO3sJyaMbxyqcoJ6mrtm5EhslTTdQOxhIwcDr3O7XHFX2opZRkPsJKBYZKQhHHY/LqoXVouDGbx3VwrWCRvxrp5HweKZSzLLIvFOnaVZ/S1y4eGcIiipLs0qW7w0TnOhui7NA2SH++j+kk0MCKQP3/Y51fO3kw6YNL+1IBrMtxPUYDdATrwBACkMUdSmbUX3duIotl96k8LWL6BPZVY0GAS6I6ywPwlma+y2950fKdQAApS/V9Zk6OTgikEGvJ2RWNne40jHmGPT2TfgKltiWGAlesvHyh9cSKbdNQw6WFHuLxFTAdR+X7DLKltaD3WtJvVj+bo6gvoNnOptRQIDAQAB";

    /*
     ****管理模块类型标识,跟模块id一致
     */
    //家校通信
    public static final int SCHOOL_NOTICE=2;//学校通知
    /**
     * Ids here are matched directly as switch case labels, so two constants sharing a value would
     * stop any switch that lists both from compiling; pick an unused number when adding one.
     */
    public static final int HOME_CHAT=1;//家校专属聊天室
    /**
     * Shares its branch in startModule with ATTENDANCE_CENTER (55); both open AttendanceActivity
     * without an IntentData extra.
     */
    public static final int SCHOOL_ATTENDANCE=3;//学校考勤
    
    //课堂测试
    public static final int CLASSROOM_TEST=4;

    //在线学习
    public static final int HOME_STUDY_ONLINE=5;

    public static final int HOME_GROW_LINE=6;//十步成长法
    public static final int SECURITY_LOCATION=7;//安全定位
    /**
     * startModule has no case for this id, so through that path it is only logged;
     * startModuleWithHomePage routes it to startSyncClass.
     */
    public static final int SYNCHRONOUS_CLASSROOM=8;//同步课堂

    /**
     * Opens a remote page whose token is the DES-encrypted uid, URL-encoded as UTF-8.
     */
    public static final int DAY_DAY=9;//天天练

    /**
     * Opens the same AttendanceActivity as DAILY_ATTENDANCE, told apart only by the IntentData
     * extra: 3 here, 1 for daily.
     */
    public static final int MANUAL_ATTENDANCE=10;//手工签到
    public static final int HOMEWORK=11;//家庭作业
    public static final int NEAR_TUTOR=12;//附近家教
    public static final int DAILY_ATTENDANCE=13;//每日考勤
    public static final int SYLLABUS=14;//课程表
    public static final int HOME_NEWS=15;//教育资讯
    public static final int MALL=16;//商城
    /**
     * Handled both in startModuleWithClass, with a caller-supplied class, and in startModule, with
     * Album_activity_albumBrowse fixed; both set the same album data.
     */
    public static final int ALUBM=17;//相册
    /**
     * Falls through with WRONG_BOOK to ModuleWebActivity, which receives the id itself (18 or 64)
     * under the "intent_data_anim" extra.
     */
    public static final int TEST_SCORE=18;//考试成绩
    public static final int SCHOOLE_EVENT=19;//校园活动
    public static final int COMPOSITION=20;//作文辅导
    public static final int IDIOM=21;//成语词典
    public static final int GLOSSARY=22;//在线词典
    public static final int RANK_LIST=23;//班级排行榜
    public static final int NETWORK_HOMEWORK=24;//网络作业
    public static final int CENTURY_SHOW=25;//世纪秀
    public static final int GAME=26;//游戏中心
    public static final int LIVE=27;//在线直播
    public static final int DICTIONARY=28;//新华字典
    public static final int MARKING_ONLINE=31;//作业批改
    public static final int SCHOOL_LIVE=30;//校园直播
    public static final int IDIOMS_DICTIONARY=29;//成语字典
    public static final int QUALITY_EVALUATION=33;//素质评价
    public static final int MOVIES_EDUCATION=34;//电影教育
    public static final int SAFETY_EDUCATION=35;//安全教育
    public static final int SWITCH_CLASS=36;//代课管理
    public static final int MEETTING_ATTENDANCE=37;//会议考勤
    public static final int MODULE_DANGJIAN=53;//党建
    public static final int SCHOOL_OA=40;//校务办公
    public static final int APPLY_FOR_STH=50;//申请事项
    public static final int TEACHER_LEAVE=51;//教职工请假
    
    public static final int ATTENDANCE_CENTER=55;//考勤中心
    public static final int HOMEWORK_CENTER=56;//作业中心
    public static final int LEAVES=57;//请假
    /**
     * This id and KEYDOM_LOCATION go to startModuleKeydom only when the ModuleBean carries a
     * request; startModule has no case for either.
     */
    public static final int KEYDOM_HEALTH=58;//健康接入
    public static final int KEYDOM_LOCATION=59;//位置通接入
    public static final int CLASS_HOUR_STATISTICS=60;//课时统计
    public static final int FILM_REVIEW=61;//电影评价
    public static final int MICRO_SCRIPT=62;//微剧本
    public static final int WRONG_BOOK=64;//错题本
    public static final int WORK_ATTENDANCE=45;//上下班打卡
    public static final int CHOSE_CLASS_ONLINE=46;//选课
    public static final int MY_CLASS_TABLE=47;//我的课表
    /**
     * Opens ClassTableDataliyHomeActivity, while MY_CLASS_TABLE picks a teacher or student
     * timetable screen by role.
     */
    public static final int CLASS_TABLE_DATEIL=48;
    public static final int SHANXI_RESOURSE_CENTER =49;


    /**
     * The negative ids mark personal-centre and home-feed targets; being negative, they cannot
     * equal any positive module id used in the same switch.
     */
    public static final int MY_PULISH=-256;//我的发布
    public static final int USER_TASK_LAYOUT=-255;//我的任务布局
    public static final int USER_CARE=-254;//护理
    public static final int USER_INTEGRAL_LAYOUT=-253;//我的积分布局
    public static final int USER_GIFT_LAYOUT=-252;//我的投喂布局
    public static final int USER_DEVICE=-251;//我的设备
    public static final int USER_INTIMACY=-250;//我的亲密度
    public static final int NEWS_DETAIL=-249;//新闻详情
    /**
     * Boarding and day lists open the same AttendanceStudentActivity, told apart by the
     * AttendacneStuIntentData argument: 2 for boarding, 1 for day.
     */
    public static final int ATTENDANCE_LIST_HOTEL=-237;//寄宿考勤列表
    public static final int ATTENDANCE_LIST_DAY=-238;//走读考勤列表
    public static final int CALSS=-236;//班级
    /**
     * Handled only by startModuleWithHomePage, which passes the feed item's original_id straight
     * through as the IntentData extra.
     */
    public static final int NOTIFY_DETAIL = -248;//学校通知详情

    /**
     * With GRADE_DETAIL, read only by startModuleWithHomePage; both take their record id from the
     * feed item's original_id.
     */
    public static final int  EVENT_DETAIL=-239;
    public static final int  GRADE_DETAIL=-240;

    /**
     * Handled only by startModuleWithHomePage, which hands the feed item's status and both message
     * ids to HomeworkActivity.goHomeworkDetail.
     */
    public static final int HOMEWORK_DETAIL=-247;


    //管理模块关联类型 :
    public static final int INTEGRAL_USER=1001;//我的积分
    public static final int GIFT_USER=1002;//我的投喂
    public static final int TASK_USER=1003;//我的任务
    public static final int TAKECAREPEOPLE_USER=1004;//我的护理
    public static final int RELEASED_USER=1005;//我的发布
    public static final int CLASS_USER=1006;//我的班级
    public static final int ALBUM_USER=1007;//我的相册
    public static final int SHOP_USER=1008;//我的商店
    public static final int DEVICE_USER=1009;//我的设备
    public static final int INTIMACY=1010;//我的亲密度

    //开启关联类型
    public static void startModuleWithClass(Activity activity,IdentityBean identity,int moduleType,Class<?> cls){
        // Only USER_CARE and ALUBM are handled; any other moduleType does nothing. USER_CARE
        // launches cls with no extras and records no usage.
        switch (moduleType){
            case USER_CARE:
                activity.startActivity(new Intent(activity,cls));
                break;
            case ALUBM://相册
                // Uses the IdentityBean overload of recordUserModule, whereas startModule logs
                // with a plain int user type.
                NetworkRequest.recordUserModule(activity,identity,ALUBM);
                IntentData_album_albumBrowseActivity enclosureImpl=new IntentData_album_albumBrowseActivity();
                // Album type 0 with the current user's uid as target, so the browser opens the
                // signed-in user's own album.
                enclosureImpl.albumType=0;
                enclosureImpl.targetUid = BaseData.getInstance(activity).uid;
                // Clears the shared static Utility.PAGE flag before the album screen starts, as
                // the ALUBM branch of startModule also does.
                Utility.PAGE=false;
                Intent albumIntent = new Intent(activity, cls);
                // The album data travels under the "IntentData" key, the same key the other
                // launches here use for their payloads.
                albumIntent.putExtra("IntentData", enclosureImpl);
                activity.startActivity(albumIntent);
                break;
        }

    }

    /**
     * 开启模块
     * @param activity
     * @param moduleBean 跳转模块参数信息
     */
    public static void startModuleWithWeb(Activity activity,ModuleBean moduleBean){
        // A null bean returns before any usage is recorded.
        if(moduleBean==null){
            return;
        }
        // TextUtils.isEmpty treats null and "" alike, so a bean without a request goes down the
        // native-screen path in startModule.
        if(!TextUtils.isEmpty(moduleBean.request)){
            NetworkRequest.recordUserModule(activity, moduleBean.user_type, moduleBean.module_id);
            // These two ids skip WebViewActivity and post an encrypted account payload to the
            // request URL instead.
            if (moduleBean.module_id==KEYDOM_HEALTH||moduleBean.module_id==KEYDOM_LOCATION){
                startModuleKeydom(activity,moduleBean.request);
            }else {
                ActivityWebIntentData webData = new ActivityWebIntentData();
                if (moduleBean.request.startsWith("http"))
                    webData.url = moduleBean.request;
                else
                    webData.url = "file:///android_asset" + moduleBean.request;
                webData.title = moduleBean.module_name;
                // The timetable is recognised by its display name against the localized string
                // resource, so it turns horizontal only when module_name exactly matches that text
                // in the current language.
                if (webData.title.equals(activity.getString(R.string.app_module_school_timetable))) {
                    webData.isHorizontal = true;
                }
                WebViewActivity.webActivity(activity, webData);
            }
        }else{
            // Reached only when request is empty; startModule records usage itself, so this path
            // is logged once.
            startModule(activity,moduleBean);
        }
    }

    /**
     *  RSA公钥加密
     */
    private static void startModuleKeydom(Activity activity, String request) {
        try {
            // Builds the JSON account record from the signed-in user's BaseData before encrypting
            // it.
            BaseData baseData = BaseData.getInstance(activity);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accountId", baseData.uid);
            // Null or empty nick and real names become "" so the keys stay present, since
            // org.json's put with a null value removes the key instead of storing it.
            jsonObject.put("nickName", TextUtils.isEmpty(baseData.nick_name)?"":baseData.nick_name);
            jsonObject.put("name", TextUtils.isEmpty(baseData.realName)?"":baseData.realName);
            jsonObject.put("telphone", baseData.tel);
            // The id card field is always sent empty, and the exit mode is fixed to "H5".
            jsonObject.put("idCard", "");
            jsonObject.put("offRampWay", "H5");

            // The key is Base64-decoded from the constant text; the JSON is turned into bytes with
            // the platform default charset, which is UTF-8 on Android.
            byte[] keydomkey = Base64.decode(KEYDOM_RSA_KEY.getBytes(), Base64.NO_WRAP);
            byte[] data = jsonObject.toString().getBytes();
            // RSAUtils.encryptByPublicKeyForSpilt takes the whole JSON byte array together with
            // the decoded key bytes and returns the ciphertext as one byte array.
            byte[] encodedData = RSAUtils.encryptByPublicKeyForSpilt(data, keydomkey);
            // NO_WRAP keeps the Base64 ciphertext on one line, so no newlines end up inside the
            // form value.
            String paramers = new String(Base64.encode(encodedData, Base64.NO_WRAP));
            String aesKey = "keyValue=" + paramers;
            String channel = "channelId=YOUR_CHANNEL_ID";
            // The POST body holds two form fields, channelId first and keyValue second, joined
            // with "&".
            String postData = channel + "&" + aesKey;
            WebTestActivity.postWeb(activity,request,postData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the bean's user_type and module_id on to the int overload; startModuleWithWeb reaches
     * it only when the bean has no request string.
     */
    private static void startModule(Activity activity, ModuleBean moduleBean){
        startModule(activity,moduleBean.user_type,moduleBean.module_id);
    }

    /**
     * 开启模块
     * @param activity
     * @param user_type 身份类型
     * @param moduleType 管理模块关联类型
     */
    public static void startModule(Activity activity, int user_type, int moduleType) {
        // Logged before the switch, so an id that matches no case (8, 24, 26, 29, 58, 59 among the
        // positives) is still recorded but opens nothing.
        NetworkRequest.recordUserModule(activity,user_type,moduleType);
        switch (moduleType){
            case SCHOOL_NOTICE://学校通知
                // Declared in the first case, but its scope is the whole switch body, so later
                // cases reassign intent instead of declaring it again.
                Intent intent=new Intent(activity,SchoolNoticeActivity.class);
                activity.startActivity(intent);
                break;
            case HOME_CHAT://家校专属聊天
                intent=new Intent(activity,HomeSchoolActivity.class);
                activity.startActivity(intent);
                break;
            case HOMEWORK://作业
                intent=new Intent(activity,HomeworkActivity.class);
                activity.startActivity(intent);
                break;
            case NEAR_TUTOR://附近家教
                activity.startActivity(new Intent(activity,NbEduMapActivity.class));
                break;
            case DAILY_ATTENDANCE://每日考勤
                intent=new Intent(activity,AttendanceActivity.class);
                // DAILY_ATTENDANCE and MANUAL_ATTENDANCE share AttendanceActivity and differ only
                // in this IntentData value: 1 here, 3 for manual.
                intent.putExtra("IntentData",1);
                activity.startActivity(intent);
                break;
            case MANUAL_ATTENDANCE://手工签到
                intent=new Intent(activity,AttendanceActivity.class);
                intent.putExtra("IntentData",3);
                activity.startActivity(intent);
                break;
            case SECURITY_LOCATION://安全定位
                activity.startActivity(new Intent(activity, MapActivity.class));
                break;
            case HOME_STUDY_ONLINE://在线学习
                activity.startActivity(new Intent(activity, LeleActivity.class));
                break;
            case HOME_GROW_LINE://十步成长法
                activity.startActivity(new Intent(activity,GrowthActivity.class));
                break;
            case HOME_NEWS://教育资讯
                // The two-argument form is used here, while MODULE_DANGJIAN calls a three-argument
                // overload with its own id.
                EduNewsActivity.goEduNewsActivity(activity, 0);
                break;
            // The braces give this case its own scope so later cases can declare another bean.
            case CLASSROOM_TEST: {//课堂测试
                ActivityWebIntentData testWeb = new ActivityWebIntentData();
                IdentityBean bean = BaseData.getInstance(activity).getIdentity();
                // User types 0 and 4 get the teacher page with school_id; e.g. type 4, uid 100,
                // school 12, class 7 gives
                // "teacherindex.html?uid=100&school_id=12&class_id=7&type=0". All other types get
                // the parent page with user_type and no school_id.
                if (bean.user_type == 0 || bean.user_type == 4) {
                    testWeb.url = "file:///android_asset/homeclasstest/teacherindex.html?uid=" +
                            BaseData.getInstance(activity).uid +
                            "&school_id=" + bean.school_id +
                            "&class_id=" + bean.class_id +
                            "&type=0";
                } else {
                    testWeb.url = "file:///android_asset/homeclasstest/parentindex.html?uid=" +
                            BaseData.getInstance(activity).uid +
                            "&class_id=" + bean.class_id +
                            "&type=0&user_type=" + bean.user_type;
                }
                testWeb.title = activity.getString(R.string.app_module_class_testing);
                WebViewActivity.webActivity(activity, testWeb);
            }
                break;
            case DAY_DAY://天天练
                // DESUtils.encrypt and URLEncoder.encode can throw checked exceptions; any failure
                // is printed and no page opens.
                try {
                    ActivityWebIntentData dayWeb = new ActivityWebIntentData();
                    // The uid is turned into text with "" + uid, DES-encrypted, then URL-encoded
                    // so characters such as "+" and "/" survive in the query string.
                    dayWeb.url = "http://m.leleketang.com/sjsh/cr/go.php?token=" +
                            URLEncoder.encode(DESUtils.encrypt("" + BaseData.getInstance(activity).uid), "UTF-8");
                    dayWeb.title = activity.getString(R.string.app_module_daily_practice);
                    WebViewActivity.webActivity(activity, dayWeb);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case SYLLABUS: //我的课程表
            {
                // This webData sits inside the case's braces, so it does not clash with the
                // switch-level webData declared under MY_PULISH.
                ActivityWebIntentData webData = new ActivityWebIntentData();
                IdentityBean bean = BaseData.getInstance(activity).getIdentity();
                if (bean.user_type == 0 || bean.user_type == 4) {
                    // For teacher types, class_id 0 sends the user to the class selection page
                    // first; any other class id opens that class's schedule directly, with
                    // class_name escaped by Uri.encode.
                    if (bean.class_id == 0) {
                        webData.url = "file:///android_asset/homeschoolcommunication/schedule/classselect.html?uid=" +
                                BaseData.getInstance(activity).uid +
                                "&user_type=" + bean.user_type +
                                "&school_id=" + bean.school_id +
                                "&has_class=" + bean.has_class +
                                "&version=" + EduYunClientApp.getInstance(activity).getAppVersionCode() +
                                "&type=0";
                    } else {
                        webData.url = "file:///android_asset/homeschoolcommunication/schedule/scheduledetail.html?uid=" +
                                BaseData.getInstance(activity).uid +
                                "&user_type=" + bean.user_type +
                                "&school_id=" + bean.school_id +
                                "&class_id=" + bean.class_id +
                                "&class_name=" + Uri.encode(bean.class_name) +
                                "&has_class=" + bean.has_class +
                                "&version=" + EduYunClientApp.getInstance(activity).getAppVersionCode() +
                                "&type=0";
                    }
                } else {//家长
                    // Parent path: the URL always carries user_type=1, whatever type the identity
                    // holds, together with the identity's school, class and has_class values.
                    int schoolId = bean.school_id;
                    int classId = bean.class_id;
                    int hasClass = bean.has_class;
                    String className = bean.class_name;
                    webData.url = "file:///android_asset/homeschoolcommunication/schedule/scheduledetail.html?uid=" +
                            BaseData.getInstance(activity).uid +
                            "&user_type=1" +
                            "&school_id=" + schoolId +
                            "&class_id=" + classId +
                            "&class_name=" + Uri.encode(className) +
                            "&has_class=" + hasClass +
                            "&version=" + EduYunClientApp.getInstance(activity).getAppVersionCode() +
                            "&type=0";
                }
                webData.title = activity.getString(R.string.app_module_school_timetable);
                // The timetable always opens in landscape on this path, while startModuleWithWeb
                // sets this only when the title matches.
                webData.isHorizontal = true;
                WebViewActivity.webActivity(activity, webData);
            }
                break;
            // Same album payload and PAGE reset as startModuleWithClass, but the target class is
            // fixed to Album_activity_albumBrowse.
            case ALUBM: {//相册
                IntentData_album_albumBrowseActivity albumData = new IntentData_album_albumBrowseActivity();
                albumData.albumType = 0;
                albumData.targetUid = BaseData.getInstance(activity).uid;
                Utility.PAGE = false;
                Intent albumIntent = new Intent(activity, Album_activity_albumBrowse.class);
                albumIntent.putExtra("IntentData", albumData);
                activity.startActivity(albumIntent);
            }
                break;
            // Deliberate fall-through: both ids open ModuleWebActivity, and the id in the extra
            // tells the two apart.
            case TEST_SCORE:
            case WRONG_BOOK:
                intent = new Intent(activity, ModuleWebActivity.class);
                intent.putExtra("intent_data_anim", moduleType);
                activity.startActivity(intent);
                break;
            case SCHOOLE_EVENT://校园活动
                activity.startActivity(new Intent(activity,SchoolActivitiesActivity.class));
                break;
            case COMPOSITION://作文辅导
                // The remote reference pages get a fixed URL with no user data, unlike the asset
                // pages, which carry the uid.
                ActivityWebIntentData compositionWeb = new ActivityWebIntentData();
                compositionWeb.url = "http://a.leleketang.com/zuowen/?track_id=YOUR_TRACK_ID";
                compositionWeb.title = activity.getString(R.string.app_module_composition_library);
                WebViewActivity.webActivity(activity, compositionWeb);
                break;
            case IDIOM://成语词典
                ActivityWebIntentData idiomWeb = new ActivityWebIntentData();
                idiomWeb.url = "http://a.leleketang.com/chengyu/?track_id=YOUR_TRACK_ID";
                idiomWeb.title = activity.getString(R.string.app_module_idiom);
                WebViewActivity.webActivity(activity, idiomWeb);
                break;
            case DICTIONARY: {
                ActivityWebIntentData dicWeb = new ActivityWebIntentData();
                dicWeb.title = activity.getString(R.string.app_module_dictionary);
                BaseData baseData = BaseData.getInstance(activity);
                // The dictionary is a bundled asset page, so it opens without network access to
                // load the page itself; only the uid is passed.
                dicWeb.url = "file:///android_asset/cidian/xinhuazidian/zidian_index.html?type=0&uid=" + baseData.uid;
                WebViewActivity.webActivity(activity, dicWeb);
            }
            break;
            case GLOSSARY://在线词典
                ActivityWebIntentData dictionaryWeb = new ActivityWebIntentData();
                dictionaryWeb.url = "http://a.leleketang.com/zidian/?track_id=YOUR_TRACK_ID";
                dictionaryWeb.title = activity.getString(R.string.app_module_online_dictionaries);
                WebViewActivity.webActivity(activity, dictionaryWeb);
                break;
            case MY_PULISH://我的发布
                // Declared at switch level; the SYLLABUS webData lives inside braces, so the name
                // does not clash.
                ActivityWebIntentData webData = new ActivityWebIntentData();
                webData.url = "file:///android_asset/customer/mypublished.html?uid=" + BaseData.getInstance(activity).uid + "&type=0";
                webData.title = activity.getString(R.string.str_my_published);
                WebViewActivity.webActivity(activity, webData);
                break;
            case USER_TASK_LAYOUT:
                ActivityWebIntentData taskWebData = new ActivityWebIntentData();
                taskWebData.url = "file:///android_asset/customer/mytask.html?uid=" + BaseData.getInstance(activity).uid + "&type=0";
                taskWebData.title = activity.getString(R.string.str_today_task);
                WebViewActivity.webActivity(activity, taskWebData);
                break;
            case RANK_LIST: {
                IdentityBean bean = BaseData.getInstance(activity).getIdentity();
                ActivityWebIntentData data = new ActivityWebIntentData();
                // Reuses the parent class-test page with defaulttab=4 to open on the ranking tab,
                // for every role, passing the identity's class and user type.
                data.url =  "file:///android_asset/homeclasstest/parentindex.html?class_id="+bean.class_id+"&uid="+ BaseData.getInstance(activity).uid+"&user_type="+bean.user_type+"&defaulttab=4&type=0";
                data.title = activity.getString(R.string.app_module_ranking_list);
                WebViewActivity.webActivity(activity, data);
            }
                break;
            case CENTURY_SHOW://世纪秀
                activity.startActivity(new Intent(activity, ShowActivity.class));
                break;
            case LIVE://在线直播
                activity.startActivity(new Intent(activity, CourseListActivity.class));
                break;
            case CALSS://班级
                activity.startActivity(new Intent(activity, ClassListActivity.class));
                break;

            case USER_INTEGRAL_LAYOUT://我的积分
                ActivityWebIntentData integralWebData = new ActivityWebIntentData();
                integralWebData.url = "file:///android_asset/customer/myscore.html?uid=" + BaseData.getInstance(activity).uid + "&type=0";
                integralWebData.title = activity.getString(R.string.str_my_score);
                // Adds a header action that leads to the mall; rightUrl is a relative path, unlike
                // the full asset URL in url, and nextTitle repeats the button text.
                RightOper integralRightOper = new RightOper();
                integralRightOper.rightTitle = activity.getString(R.string.app_module_mall);
                integralRightOper.nextTitle = integralRightOper.rightTitle;
                integralRightOper.rightUrl = "/mall/productlist.html?uid=" + BaseData.getInstance(activity).uid + "&type=0";
                // Operation type 1 is the same value used by the gift page's mall button.
                integralRightOper.rightOperType = 1;
                integralWebData.rights.add(integralRightOper);
                WebViewActivity.webActivity(activity, integralWebData);
                break;
            case USER_GIFT_LAYOUT://我的投喂
                ActivityWebIntentData giftWebData = new ActivityWebIntentData();
                giftWebData.url = "file:///android_asset/customer/mygift.html?uid=" + BaseData.getInstance(activity).uid + "&type=0";
                giftWebData.title = activity.getString(R.string.str_my_gift);
                RightOper giftRightOper = new RightOper();
                giftRightOper.rightTitle = activity.getString(R.string.app_module_mall);
                giftRightOper.nextTitle = giftRightOper.rightTitle;
                giftRightOper.rightUrl = "/mall/productlist.html?uid=" + BaseData.getInstance(activity).uid + "&type=0";
                giftRightOper.rightOperType = 1;
                // Same mall header action as the points page, built a second time with its own
                // RightOper object.
                giftWebData.rights.add(giftRightOper);
                WebViewActivity.webActivity(activity, giftWebData);
                break;
            case HOMEWORK_CENTER:
                activity.startActivity(new Intent(activity, HomeworkCenterActivity.class));
                break;
            case LEAVES://请假
                activity.startActivity(new Intent(activity,LeaveStudentActicity.class));
                break;
            case CLASS_HOUR_STATISTICS://课时统计
                activity.startActivity(new Intent(activity, ClassStatisticsListActivity.class));
                break;
            case FILM_REVIEW:
                // Film reviews and micro scripts share FilmReviewListActivity and differ only in
                // the IntentData value, 1 or 2.
                activity.startActivity(new Intent(activity, FilmReviewListActivity.class).putExtra("IntentData",1));
                break;
            case MICRO_SCRIPT:
                activity.startActivity(new Intent(activity, FilmReviewListActivity.class).putExtra("IntentData",2));
                break;
            case MALL://商城
                ActivityWebIntentData mallWeb = new ActivityWebIntentData();
                mallWeb.url = "file:///android_asset/mall/productlist.html?uid="+ BaseData.getInstance(activity).uid+"&type=0";
                mallWeb.title = activity.getString(R.string.app_module_mall);
                WebViewActivity.webActivity(activity, mallWeb);
                break;
            case USER_INTIMACY://亲密度
                ActivityWebIntentData intimacyWeb = new ActivityWebIntentData();
                intimacyWeb.url = "file:///android_asset/customer/mycloseness.html?uid="+BaseData.getInstance(activity).uid+"&type=0";
                intimacyWeb.title = activity.getString(R.string.str_intimacy);
                WebViewActivity.webActivity(activity,intimacyWeb);
                break;
            case USER_DEVICE://设备
                activity.startActivity(new Intent(activity,DeviceListActivity.class));
                break;
            case QUALITY_EVALUATION: //素质评价
                activity.startActivity(new Intent(activity,QualityEvaluationHomeActivity.class));
                break;
            case MOVIES_EDUCATION://影视教育
                activity.startActivity(new Intent(activity,MoviesEduActivity.class));
                break;
            case SAFETY_EDUCATION://安全教育
                activity.startActivity(new Intent(activity,SafetyEduActviity.class));
                break;
            case SWITCH_CLASS://代课管理
                activity.startActivity(new Intent(activity, SwitchClassHomeActivity.class));
                break;
        // Both attendance ids fall through to AttendanceActivity without an IntentData extra,
        // unlike DAILY_ATTENDANCE and MANUAL_ATTENDANCE.
        case ATTENDANCE_CENTER://考勤中心
            case SCHOOL_ATTENDANCE:
                activity.startActivity(new Intent(activity,AttendanceActivity.class));
                break;
            case MEETTING_ATTENDANCE://会议考勤
                activity.startActivity(new Intent(activity,MeetingAttendanceListActivity.class));
                break;
            case MODULE_DANGJIAN://党建
                // Passes its own id (53) so the news screen can tell this category apart from the
                // plain HOME_NEWS call.
                EduNewsActivity.goEduNewsActivity(activity, MODULE_DANGJIAN, 0);
                break;
            case WORK_ATTENDANCE:
                activity.startActivity(new Intent(activity, WorkAttendanceActivity.class));
                break;
            case CHOSE_CLASS_ONLINE:
                activity.startActivity(new Intent(activity, ChangeClassOnlineHomeActivity.class));
                break;
            case MY_CLASS_TABLE:
                // Teachers get TeacherTimeTableActivity and everyone else
                // StudentTimeTableActivity, judged by IdentityBean.isTeacher.
                if (BaseData.getInstance(activity).getIdentity().isTeacher()){
                    activity.startActivity(new Intent(activity, TeacherTimeTableActivity.class));
                }else {
                    activity.startActivity(new Intent(activity, StudentTimeTableActivity.class));
                }
                break;
            case CLASS_TABLE_DATEIL:
                activity.startActivity(new Intent(activity, ClassTableDataliyHomeActivity.class));
                break;
            case SCHOOL_OA://校务办公
                activity.startActivity(new Intent(activity, SchoolOAHomeActivity.class));
                break;
            case SCHOOL_LIVE://校园直播
                activity.startActivity(new Intent(activity, SchoolLiveHomeActivity.class));
                break;
            case MARKING_ONLINE://作业批改
                activity.startActivity(new Intent(activity, MarkWorkHomeActivity.class));
                break;
            case SHANXI_RESOURSE_CENTER://陕西资源共享中心
                activity.startActivity(new Intent(activity, ShanxiResourseCenterActivity.class));
                break;
            case APPLY_FOR_STH://申请事项
                activity.startActivity(new Intent(activity, ApplyForSthHomeActivity.class));
                break;
            case TEACHER_LEAVE://教职工请假
                activity.startActivity(new Intent(activity,TeacherLeaveListActivity.class));
                break;
        }
    }

    /**
     * Sends the identity's uid, user type, school and class to WEB_SYNC_CLASS_LOGIN over
     * TcpClient; the listener opens the returned request URL in WebViewActivity, or shows the
     * server's reason or error text.
     */
    private static void startSyncClass(final Activity context,IdentityBean bean) {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", bean.uid);
            object.put("user_type", bean.user_type);
            object.put("school_id", bean.school_id);
            object.put("class_id", bean.class_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new TcpClient(context, NetworkUtils.WEB_SYNC_CLASS_LOGIN, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context listenerContext, TcpResult result) {
                if (result.isSuccessed()) {
                    try {
                        JSONObject object = new JSONObject(result.getContent());
                        // optInt falls back to 0, so a reply without "res" counts as failure and
                        // shows "reason", or "" when that key is missing too, since optString
                        // returns "" for absent keys.
                        int res = object.optInt("res", 0);
                        if (res == 1) {
                            ActivityWebIntentData webData = new ActivityWebIntentData();
                            // A success reply with an empty request URL shows the login-failed tip
                            // instead of opening a blank page.
                            if (StringFormatUtil.isStringEmpty(object.optString("request"))) {
                                EduYunClientApp.getInstance(context).showMessage(R.string.tips_login_fail);
                            } else {
                                webData.url = object.optString("request");
                                webData.title = context.getString(R.string.app_module_sync_class);
                                WebViewActivity.webActivity(context, webData);
                            }
                        } else {
                            HostImpl.getHostInterface(listenerContext).showMessage(object.optString("reason"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // When the TCP call itself fails, the result's content is shown as the
                    // message.
                    HostImpl.getHostInterface(listenerContext).showMessage(result.getContent());
                }
            }
        }).start();

    }

    /**
     * 开启关联大类
     * @param activity
     * @param moduleId
     * @param info
     */
    public static void startModuleWithHomePage(Activity activity, int moduleId, HomePageResult info) {
        // Uses the current identity from BaseData; callers that hold another identity call the
        // four-argument overload directly.
        startModuleWithHomePage(activity,BaseData.getInstance(activity).getIdentity(),moduleId,info);
    }

   public static void startModuleWithHomePage(Activity activity,IdentityBean identityBean, int moduleId, HomePageResult item) {
        // Logged with the given identity before the switch; an id with no case here is recorded
        // and opens nothing.
        NetworkRequest.recordUserModule(activity,identityBean,moduleId);
        switch (moduleId) {
            case NEWS_DETAIL://新闻详情
                ActivityWebIntentData newsWebData = new ActivityWebIntentData();
                // The feed item's mes_send_id is used as the article id.
                newsWebData.url = "file:///android_asset/news/detail.html?uid=" + BaseData.getInstance(activity).uid + "&article_id=" + item.mes_send_id + "&type=0";
                newsWebData.title = activity.getString(R.string.information_detail);
                WebViewActivity.webActivity(activity, newsWebData);
                break;
            case EVENT_DETAIL://校园活动详情
                Intent eventIntent = new Intent(activity, SchoolActivitiesDetailsActivity.class);
                SchoolActivitiesDetailsIntent schoolActivitiesDetailsIntent = new SchoolActivitiesDetailsIntent();
                schoolActivitiesDetailsIntent.id = item.original_id;
                // Only is_send == 1 maps to "send"; 0 or any other value maps to "get".
                // NOTIFY_DETAIL applies the same rule.
                schoolActivitiesDetailsIntent.message_type_name = item.is_send==1 ?"send":"get";
                eventIntent.putExtra("IntentData", schoolActivitiesDetailsIntent);
                activity.startActivity(eventIntent);
                break;
            case GRADE_DETAIL://成绩详情
                ActivityWebIntentData gradeWebData = new ActivityWebIntentData();
                // Types other than 0 add push=1; e.g. type 1, uid 100, class 7, child 200, exam 55
                // gives
                // "uid=100&user_type=1&push=1&class_id=7&uid_child=200&exam_id=55&sel_class_id=7&type=0".
                // Type 0 omits push, and class_id and sel_class_id both carry the identity's
                // class.
                gradeWebData.url = "file:///android_asset/homeschoolcommunication/exam/studentanalyze.html?" +
                        "uid=" +BaseData.getInstance(activity).uid +
                        "&user_type=" + identityBean.user_type +
                        (identityBean.user_type != 0 ? "&push=1" : "") +
                        "&class_id=" + identityBean.class_id +
                        "&uid_child=" + item.uid_child +
                        "&exam_id=" + item.original_id +
                        "&sel_class_id=" + identityBean.class_id +
                        "&type=0";
                gradeWebData.title = activity.getString(R.string.str_achievement_detail);
                WebViewActivity.webActivity(activity,gradeWebData);
                break;
            case ATTENDANCE_LIST_DAY://走读考勤
                Intent dayAttendanceList = new Intent(activity, AttendanceStudentActivity.class);
                // setSelectUid returns the data object, so it can be passed straight to putExtra;
                // type 1 is the day list and the child uid picks the student.
                dayAttendanceList.putExtra("IntentData",new AttendacneStuIntentData(1).setSelectUid(item.uid_child));
                activity.startActivity(dayAttendanceList);
                break;
            case ATTENDANCE_LIST_HOTEL://住宿考勤
                Intent hotelAttendanceList = new Intent(activity, AttendanceStudentActivity.class);
                hotelAttendanceList.putExtra("IntentData",new AttendacneStuIntentData(2).setSelectUid(item.uid_child));
                activity.startActivity(hotelAttendanceList);
                break;
            case NOTIFY_DETAIL:
                Intent noticeIntent = new Intent(activity, EduNoticeDetailActivity.class);
                // Unlike EVENT_DETAIL, the id goes in raw rather than wrapped in an intent object,
                // and the send/get direction travels as a separate extra.
                noticeIntent.putExtra("IntentData", item.original_id);
                noticeIntent.putExtra("message_type_name",  item.is_send == 1 ? "send" : "get");
                activity.startActivity(noticeIntent);
                break;
            case SYNCHRONOUS_CLASSROOM://同步课堂
                // The feed item is not used here; only the identity is sent to the server.
                startSyncClass(activity,identityBean);
                break;
            case HOMEWORK_DETAIL:
                // Passes the item's status, receive id and send id, in that order, to the homework
                // detail launcher along with the identity.
                HomeworkActivity.goHomeworkDetail(activity, identityBean, item.mes_status, item.mes_get_id, item.mes_send_id);
                break;

        }
    }
}
