/*
 * Routes the app to a screen chosen from the query of a shared link. The entry method starts the
 * loading screen first. It continues only when the home screen is already recorded as existing,
 * the link has a query and the stored uid is not 0. The start_type parameter picks the target:
 * type 4 goes to a background thread that sends the query over TCP and opens a web page from the
 * reply, and every other type goes through skipToActivity. skipToActivity reads typed parameters
 * with the getInt/getLongUriParameter helpers, where missing or unparsable values become 0, and
 * sends class and chat-room links (types 1 and 5) to Select, which looks the room up and opens
 * either its settings page or a join page.
 */
package garneRio.EduYunClient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.LoadingActivity;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchResultActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.GraphicDateiledActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.VideoDateiledActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.intentData.VideoDateiledIntentData;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.movies_edu.MoviesEduActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.safety_edu.SafetyEduActviity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SchoolLiveHomeActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SchoolLivePlayBackActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.LivingAudienceActivity;
import garneRio.EduYunClient.plugin.plugin_show.ShowActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterSearchResultIntentData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.ui.user.HecenterActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

public class StartFromShareUtil {

    public static final String START_APP_FROM_SHARE_EXTRA = "start_app_from_share_extra";

    /**
     * 根据链接内容判断跳转到哪个功能
     *
     * @param activity 当前activity
     */
    public static void goActivityFromShare(Activity activity, Uri mUri) {
        // The loading screen is started on every call, even when the link is ignored later, so the
        // app comes to the front before any target page is started on top of it.
        Intent mIntent = new Intent(activity, LoadingActivity.class); //加载页面
        mIntent.setAction(Intent.ACTION_MAIN);//设置为主Action
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);//加上这个后可以在系统的最近运行里面找到该应用
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);//以新任务启动，任务已存在时复用
        activity.startActivity(mIntent);
        // When no HomeFragmentActivity is recorded as existing, the link only brings up the
        // loading screen and routing stops here.
        if (!ActivityListUtil.isActivityExists(activity, HomeFragmentActivity.class))
            return;
        // A link without '?' has no parameters to route by.
        if (!mUri.toString().contains("?")) return;
        long uid = BaseData.getInstance(activity).uid;
        // A stored uid of 0 stops routing, so target pages are opened only for a non-zero uid.
        if (uid == 0)
            return;

        //获取start_type参数值
        String start_type_value = mUri.getQueryParameter("start_type");
        int start_type;
        // A missing start_type gives null, and Integer.valueOf(null) also throws
        // NumberFormatException, so both absent and non-numeric values end routing here.
        try {
            start_type = Integer.valueOf(start_type_value);
        } catch (NumberFormatException e) {
            return;
        }
        // Type 4 needs a network round trip, so it is handed to a background thread;
        // skipToActivity has no case for 4 and would open nothing.
        if (start_type == 4) {
            getJumpInfoFromWeb(activity, mUri.toString());
        } else {
            skipToActivity(start_type, mUri, activity);
        }

    }

    /**
     * 跳转到指定页面
     */
    public static void skipToActivity(int start_type, Uri mUri, Activity activity) {
//        1：班级.开班、上课消息
//        2：用户主页
//        3：成长史
//        4：用于判断从网页进入
//        5：聊天室
//        6：视频点播/晒晒
//        7：直播课程（一对一课程、直播老师、课程详情）
//        8：直播间
//        9：视频点播/我的课程（电影课程）
//        10：视频点播/我的课程（安全课程）

        switch (start_type) {
            // Types 1 and 5 both resolve a room id and open it through Select, differing only in
            // the parameter name (class_id here, id for type 5); a missing or unparsable id reads
            // as 0 and is ignored.
            case 1: {//班级.开班、上课消息
                int class_id = getIntUriParameter(mUri, "class_id");
                if (class_id == 0) return;
                Select(activity, class_id);
                break;
            }
            case 2: {//用户主页
                long uid = getLongUriParameter(mUri, "uid");
                // A profile link that points at the current user is ignored; e.g. uid=123 while
                // the stored uid is 123 opens nothing.
                if (uid == 0 || uid == BaseData.getInstance(activity).uid)
                    return;
                Intent profileIntent = new Intent(activity, HecenterActivity.class);
                profileIntent.putExtra("uid", uid);
                activity.startActivity(profileIntent);
                break;
            }
            case 3: //成长
                Intent growthIntent = new Intent(activity, GrowthActivity.class);
                activity.startActivity(growthIntent);
                break;
            case 5: {//聊天室
                int class_id = getIntUriParameter(mUri, "id");
                if (class_id == 0) return;
                Select(activity, class_id);
                break;
            }

            case 6: //视频点播/晒晒
                Intent show = new Intent(activity, ShowActivity.class);
                activity.startActivity(show);
                break;
            case 7:
                // type picks the sub-target: 3 teacher page, 1 one-to-one course on the teacher
                // page, 2 course detail; 0 (missing) and any other value open nothing.
                int ways = getIntUriParameter(mUri, "type");
                if (ways == 0) return;
                if (ways == 3) {
                    //直播 获取老师id  老师uid
                    int teacher_id = -1;
                    if (!TextUtils.isEmpty(mUri.getQueryParameter("teacher_id"))) {
                        teacher_id = Integer.parseInt(mUri.getQueryParameter("teacher_id"));
                    }
                    long teacherUid = -1;
                    if (!TextUtils.isEmpty(mUri.getQueryParameter("uid"))) {
                        teacherUid = Long.parseLong(mUri.getQueryParameter("uid"));
                    }
                    if (teacher_id == -1 || teacherUid == -1) {
                        return;
                    }
                    Intent intent = new Intent(activity, TeacherDetailAcitivty.class);
                    intent.putExtra("teacher_id", teacher_id);
                    intent.putExtra("teacher_uid", teacherUid);
                    // The type extra tells this entry (1) apart from the one-to-one entry below
                    // (2), which also carries oto_course_id.
                    intent.putExtra("type", 1);
                    activity.startActivity(intent);
                } else if (ways == 1) {
                    //一对一课程 获取老师id  老师uid 课程id
                    int teacherId = -1;
                    if (!TextUtils.isEmpty(mUri.getQueryParameter("teacher_id"))) {
                        teacherId = Integer.parseInt(mUri.getQueryParameter("teacher_id"));
                    }
                    long teacherUid = -1;
                    if (!TextUtils.isEmpty(mUri.getQueryParameter("uid"))) {
                        teacherUid = Long.parseLong(mUri.getQueryParameter("uid"));
                    }
                    int courseId = -1;
                    // The course id is read from the OTO_cource_id parameter and stored under the
                    // extra key oto_course_id, so the two names differ.
                    if (!TextUtils.isEmpty(mUri.getQueryParameter("OTO_cource_id"))) {
                        courseId = Integer.parseInt(mUri.getQueryParameter("OTO_cource_id"));
                    }
                    if (teacherId == -1 || teacherUid == -1 || courseId == -1) {
                        return;
                    }
                    Intent intent = new Intent(activity, TeacherDetailAcitivty.class);
                    intent.putExtra("teacher_id", teacherId);
                    intent.putExtra("teacher_uid", teacherUid);
                    intent.putExtra("oto_course_id", courseId);
                    intent.putExtra("type", 2);
                    activity.startActivity(intent);
                } else if (ways == 2) {
                    //进入课程详情
                    int courseId = -1;
                    if (!TextUtils.isEmpty(mUri.getQueryParameter("course_id"))) {
                        courseId = Integer.parseInt(mUri.getQueryParameter("course_id"));
                    }
                    if (courseId == -1) {
                        return;
                    }
                    Intent intent = new Intent(activity, CourseDetailActivity.class);
                    intent.putExtra("course_id", courseId);
                    activity.startActivity(intent);
                }
                break;
            case 8:
                //直播间
                String start_type_value = mUri.getQueryParameter("live_type");//播放类型（0-直播 1-回放）
                // Without live_type, or below without a non-zero live_id, the link falls back to
                // the live home page instead of opening nothing.
                if (TextUtils.isEmpty(start_type_value)) {
                    activity.startActivity(new Intent(activity, SchoolLiveHomeActivity.class));//进入直播首页
                    return;
                }
                int live_id = 0;
                String liveIdStr = mUri.getQueryParameter("live_id");
                if (!TextUtils.isEmpty(liveIdStr))
                    live_id = Integer.parseInt(liveIdStr);
                if (live_id == 0) {
                    activity.startActivity(new Intent(activity, SchoolLiveHomeActivity.class));//进入直播首页
                    return;
                }
                // Only live_type 0 (live) and 1 (playback) open a room; any other number leaves
                // the switch and opens nothing.
                switch (Integer.parseInt(start_type_value)) {
                    case 0: {
                        //直播
                        String anchor_uid_value = mUri.getQueryParameter("anchor_uid");
                        if (StringFormatUtil.isStringEmpty(anchor_uid_value)) {
                            activity.startActivity(new Intent(activity, SchoolLiveHomeActivity.class));//主播id为空时进入直播间首页
                            return;
                        }
                        long anchor_uid = Long.valueOf(anchor_uid_value);
                        // An anchor opening a link to their own room is sent to the live home page
                        // rather than the audience view; e.g. anchor_uid=55 with stored uid 55
                        // opens the home page.
                        if (anchor_uid == BaseData.getInstance(activity).uid) {
                            activity.startActivity(new Intent(activity, SchoolLiveHomeActivity.class));//主播id是自己时进入直播间首页
                            return;
                        }
                        LivingAudienceActivity.goLivingAudience(activity, live_id);//跳转到观众直播页面
                        break;
                    }
                    case 1:
                        SchoolLivePlayBackActivity.palyBack(activity, live_id);//跳转到回放页面
                        break;
                }
                break;
            case 9:
            // Types 9 and 10 share this branch; start_type only decides which list page is the
            // fallback (9 movies, 10 safety).
            case 10: {
                //电影教育
                int show_id = getIntUriParameter(mUri, "show_id");//主键id
                int movie_type = getIntUriParameter(mUri, "movie_type");//视频类型
                int func_id = getIntUriParameter(mUri, "func_id");//模块id
                int content_type = getIntUriParameter(mUri, "content_type");//1：视频 2：图文 3：音频（安全教育无音频）
                // show_id and content_type are required; movie_type and func_id may stay 0 and are
                // passed on unchanged.
                if (show_id == 0 || content_type == 0) {
                    if (start_type == 9) {
                        activity.startActivity(new Intent(activity, MoviesEduActivity.class));//如果错误数据 则进入电影教育列表
                        break;
                    }
                    activity.startActivity(new Intent(activity, SafetyEduActviity.class));//如果错误数据 则进入安全教育列表
                    break;
                }
                Intent intent;
                // content_type 1 opens the video page; any other non-zero value, 2, 3 or unknown,
                // opens the graphic page.
                if (content_type == 1)
                    intent = new Intent(activity, VideoDateiledActivity.class);//视频类型
                else
                    intent = new Intent(activity, GraphicDateiledActivity.class);//图文类型
                VideoDateiledIntentData data = new VideoDateiledIntentData();
                data.func_id = func_id;
                data.movies_type = movie_type;
                data.show_id = show_id;
                intent.putExtra("IntentData", data);
                activity.startActivity(intent);
                break;
            }
        }
    }

    /**
     * 获取int类型参数
     *
     * @param uri  源地址
     * @param name 参数名
     * @return
     */
    private static int getIntUriParameter(Uri uri, String name) {
        // Missing, empty or unparsable values read as 0, which the callers above treat as absent.
        return getIntUriParameter(uri, name, 0);
    }

    /**
     * 获取int类型参数
     *
     * @param uri          源地址
     * @param name         参数名
     * @param defaultValue 默认值
     * @return
     */
    private static int getIntUriParameter(Uri uri, String name, int defaultValue) {
        // The value is parsed as long and narrowed with a cast, so a number outside int range
        // keeps only its low 32 bits; e.g. 4294967297 becomes 1.
        long value = getLongUriParameter(uri, name, defaultValue);
        return (int) value;
    }

    /**
     * 获取long类型参数
     *
     * @param uri  源地址
     * @param name 参数名
     * @return
     */
    private static long getLongUriParameter(Uri uri, String name) {
        return getLongUriParameter(uri, name, 0);
    }

    /**
     * 获取long类型参数
     *
     * @param uri          源地址
     * @param name         参数名
     * @param defaultValue 默认值
     * @return
     */
    private static long getLongUriParameter(Uri uri, String name, long defaultValue) {
        // A null uri, an empty name, an absent or empty parameter and a parse failure all return
        // defaultValue, so parsing errors never escape.
        if (uri == null || TextUtils.isEmpty(name))
            return defaultValue;
        String value = uri.getQueryParameter(name);
        if (TextUtils.isEmpty(value))
            return defaultValue;
        long result;
        try {
            result = Long.parseLong(value);
        } catch (Exception e) {
            result = defaultValue;
        }

        return result;
    }

    /**
     * 从网页获取跳转信息
     *
     * @param activity
     * @param uri
     */
    private static void getJumpInfoFromWeb(final Activity activity, final String uri) {
        // A new thread is created for each call, so goActivityFromShare returns at once while the
        // request runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getWebUriString(activity, uri);
            }
        }).start();
    }

    /**
     * 从网页获取url
     *
     * @param activity
     * @param uri
     */
    private static void getWebUriString(final Activity activity, String uri) {
        String param = "";
        int pos = uri.indexOf("?");
        if (pos > 0) {
            param += uri.substring(pos + 1);
        }

        // The request body carries the user's type, uid, school and class plus the app version
        // next to the raw query, and putJsonFlavors then adds its own fields.
        IdentityBean identityBean = BaseData.getInstance(activity).getIdentity();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", 0);
            jsonObject.put("user_type", identityBean.user_type);
            jsonObject.put("uid", BaseData.getInstance(activity).uid);
            jsonObject.put("school_id", identityBean.school_id);
            jsonObject.put("class_id", identityBean.class_id);
            jsonObject.put("app_version", EduYunClientApp.getInstance(activity).getAppVersionCode());
            jsonObject.put("param", param);
            EduYunClientApp.putJsonFlavors(jsonObject);
            new TcpClient(activity, NetworkUtils.WEB_SHARE_INFO, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            // Only status 1 with a data object opens a page; any other reply is
                            // dropped silently, while a failed request shows the returned content
                            // as a message.
                            if (jsonObject.optInt("status") != 1) return;
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data == null) return;
                            final ActivityWebIntentData intentData = new ActivityWebIntentData();
                            int urlType = data.optInt("urlType");
                            // urlType 3 is used as a full URL; every other urlType, including a
                            // missing one read as 0, is treated as a path under the app's bundled
                            // assets.
                            if (urlType != 3)
                                intentData.url = "file:///android_asset" + data.optString("url");
                            else
                                intentData.url = data.optString("url");
                            intentData.title = data.optString("title");
                            intentData.hide_title = data.optBoolean("hideTitle");
                            JSONArray children = data.optJSONArray("children");
                            // Each child becomes a RightOper appended to intentData.rights in
                            // order, and a child without urlType defaults to 2; a child that is
                            // not an object throws JSONException, which skips opening the page.
                            for (int i = 0; children != null && i < children.length(); i++) {
                                RightOper rightOper = new RightOper();
                                JSONObject rightObject = children.getJSONObject(i);
                                rightOper.rightOperType = rightObject.optInt("urlType", 2);
                                rightOper.rightTitle = rightObject.optString("title");
                                rightOper.rightUrl = rightObject.optString("url");
                                rightOper.titleType = rightObject.optInt("titleType");
                                rightOper.disable = rightObject.optBoolean("disabled");
                                intentData.rights.add(rightOper);
                            }
                            WebViewActivity.webActivity(activity, intentData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        HostImpl.getHostInterface(context).showMessage(result.getContent());
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击扫码结果 查询班级或群
     *
     * @param chatroomid 班级或群id
     */
    private static void Select(final Activity activity, int chatroomid) {
        NetworkRequest.scanChatroomQrcode(activity, chatroomid, true, new NetworkRequest.onScanChatroomQrcodeListener() {
            @Override
            public void result(NetworkRequest.ScanChatroomQrcodeBean bean, String info, boolean chatroom_no_exist) {
                // A null bean means the lookup failed; when the room does not exist, the local
                // not-exist message replaces info before it is shown.
                if (bean == null) {
                    if (chatroom_no_exist) {
                        info = activity.getString(R.string.tips_class_or_group_no_exist);
                    }
                    HostImpl.getHostInterface(activity).showMessage(info);
                } else {
                    ActivityClassUserEnterSearchResultIntentData classIntentData = new ActivityClassUserEnterSearchResultIntentData();
                    classIntentData.classID = bean.baseClass.class_id;
                    classIntentData.className = bean.baseClass.getClassName();
                    classIntentData.aboutClass = bean.baseClass.news;
                    classIntentData.ownerTel = bean.baseClass.creator_tel;
                    classIntentData.ownerName = bean.baseClass.creator_name;
                    classIntentData.schoolName = DBCacheImpl.getSchoolName(bean.baseClass.class_id);
                    classIntentData.flag = bean.flag;
                    classIntentData.validate_type = bean.validate_type;
                    classIntentData.is_invite = false;
                    classIntentData.is_from_admin = false;
                    classIntentData.classAddr = bean.baseClass.class_addr;
                    classIntentData.member_count = bean.baseClass.chatroom_user_count;
                    classIntentData.topic = bean.baseClass.topic;
                    // class_type 0 maps to pageIdentify 1 and class_type 2 maps to 2 (group chat);
                    // any other class type leaves pageIdentify at its default.
                    if (bean.baseClass.class_type == 0) {
                        classIntentData.pageIdentify = 1;
                    } else if (bean.baseClass.class_type == 2) {
                        classIntentData.pageIdentify = 2;//群聊
                    }

                    Intent intent;
                    // flag 1 marks a user already in the room: that page needs only classId and
                    // pageIdentify, while the join page gets the whole intent data object.
                    if (bean.flag == 1) {//已经在班
                        intent = new Intent(activity, ClassSettingNoticeActivity.class);
                    } else
                        intent = new Intent(activity, ClassUserEnterSearchResultActivity.class);//不在班

                    if (bean.flag == 1) {//已经在班
                        intent.putExtra("classId", classIntentData.classID);
                        intent.putExtra("pageIdentify", classIntentData.pageIdentify);
                    } else
                        intent.putExtra("IntentData", classIntentData);
                    activity.startActivity(intent);
                    // The calling activity is finished once either page starts; after a failed
                    // lookup it stays open.
                    activity.finish();
                }
            }
        });
    }


}
