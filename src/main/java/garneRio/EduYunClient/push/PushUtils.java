/*
 * Turns a tapped push message into navigation. goPushDetailActivity reads the message type from a
 * PushInfoEntity and, in one switch, does one of three things: starts a native screen with the
 * entity or a small parcel as an Intent extra, opens a bundled or remote web page through
 * WebViewActivity, or returns to the home screen on a fixed page. A few branches consult the local
 * database cache or wait on a network request first, and types with no case do nothing. Failures
 * inside the dispatch are caught and printed. isAppRunning separately reports whether the host
 * currently holds any activities.
 */
package garneRio.EduYunClient.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.avchat.AVChatActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.AttendanceManualStudentActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics.AttendanceManualStatisticsActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.stu.AttendanceStudentActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.temperature.TemperatureSingleActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.OnLineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ValidateCoreActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.ApplyDetailActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.IntentBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOADatailyActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.TeacherLeaveDetailActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.HomeworkDetailActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.LeaveExamainActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.LeaveQueryTitle;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.SchoolActivitiesDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.MarkWorkHomeActivity;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;
import garneRio.EduYunClient.plugin.plugin_notice.EduNoticeDetailActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.MapActivity;
import garneRio.EduYunClient.plugin.plugin_show.ShowActivity;
import garneRio.EduYunClient.plugin.plugin_show.ShowDetailActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.support.util.intent_data.ActivityWatchChatIntentData;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.SkipActivityUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Stateless holder of static helpers with no fields, so its methods share nothing and need no call
 * order.
 */
public class PushUtils {
    /**
     * The activity must be usable as a launch context, because every branch starts screens or
     * reads strings from it. If data is null, the first field read throws and the catch below
     * swallows it, so nothing opens. Message types without a case fall out of the switch with no
     * effect, for example 16, 32, 42, 50 or anything above 58.
     */
    public static void goPushDetailActivity(Activity activity, PushInfoEntity data) {
        // Covers the whole dispatch, so a screen that cannot start, a null field or a failed cache
        // lookup only prints a stack trace. The caller never learns whether navigation happened.
        try {
            // The entity's fields are copied once into locals, and the web cases build their query
            // strings from them. Cases 21, 24, 29, 31 and 37 instead take the uid from BaseData,
            // the signed-in user's data, rather than from the push.
            int msgType = data.msgType;
            int school_id = data.schoolID;
            long uid = data.uid;
            long uidChild = data.uid_child;
            int identity = data.identityType;
            String originalID = data.originalID;
            int classid = data.classID;
            switch (msgType) {
                case 0:
                    Intent intent = new Intent(activity, OnLineCoachActivity.class);
                    // REORDER_TO_FRONT brings an existing OnLineCoachActivity forward instead of
                    // stacking another copy. SINGLE_TOP avoids a new instance when it is already
                    // on top. NEW_TASK lets it launch in its own task. Case 19 uses the same three
                    // flags for ValidateCoreActivity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    break;
                case 1:
                    // Unwinds back to HomeFragmentActivity first, then selects its page 3. Case 5
                    // and the fallback in case 30 do exactly the same.
                    ActivityListUtil.BackActivity(activity, HomeFragmentActivity.class);
                    HomeFragmentActivity.setHomePage(activity, 3);
                    break;
                case 2://2.学校通知
                    Intent mIntent = new Intent(activity, EduNoticeDetailActivity.class);
                    // The whole PushInfoEntity travels under the key intent_data_push. Cases 8,
                    // 18, 26, 27, 54, 56, 57 and 58 use the same key, so those receivers must read
                    // it under that name.
                    mIntent.putExtra("intent_data_push", data);
                    activity.startActivity(mIntent);
                    break;
                case 3:
                    Intent mIntent1 = new Intent(activity, HomeworkDetailActivity.class);
                    // HomeworkDetailActivity gets the entity under the key IntentData instead of
                    // intent_data_push.
                    mIntent1.putExtra("IntentData", data);
                    activity.startActivity(mIntent1);
                    break;
                case 4://4.成绩
                    // 成绩分析
                    ActivityWebIntentData examData = new ActivityWebIntentData();
                    // Example: originalID E1, identity 2, uid 100, uidChild 200, classid 5 gives
                    // studentanalyze.html?exam_id=E1&user_type=2&uid=100&uid_child=200&class_id=5&push=1&type=0.
                    // A null originalID is concatenated as the text null.
                    examData.url = "file:///android_asset/homeschoolcommunication/exam/studentanalyze.html?exam_id=" + originalID + "&user_type=" + identity + "&uid=" + uid + "&uid_child=" + uidChild + "&class_id=" + classid + "&push=1&type=0";
                    examData.title = activity.getString(R.string.str_achievement_detail);
                    WebViewActivity.webActivityTask(activity, examData);
                    break;
                case 5:
                    ActivityListUtil.BackActivity(activity, HomeFragmentActivity.class);
                    HomeFragmentActivity.setHomePage(activity, 3);
                    break;
                case 6:
                    ActivityWebIntentData webdata = new ActivityWebIntentData();
                    // att_date is the device's current date at the moment of the tap, formatted by
                    // MyDateUtils, not a date carried in the push. classid fills both class_id and
                    // child_class_id.
                    webdata.url = "file:///android_asset/homeschoolcommunication/attendance/studentattendancelog.html?uid=" + uid + "&user_type=" + identity + "&school_id=" + school_id + "&class_id=" + classid + "&att_type=0&att_date=" + MyDateUtils.formatDate(new Date()) + "&child_class_id=" + classid + "&uid_child=" + uidChild + "&push=1&type=0";
                    webdata.title = activity.getString(R.string.str_att_list);
                    WebViewActivity.webActivityTask(activity, webdata);
                    break;
                case 7:
                    ActivityChatIntentDataForSingle bcIntentData = new ActivityChatIntentDataForSingle();
                    // The chat target is the fixed uid 10000, not a value from the push. Cases 10,
                    // 11, 22, 23 and 25 open the same chat; cases 23 and 25 also set NEW_TASK.
                    bcIntentData.uid_target = 10000L;
                    Intent benchangIntent = new Intent(activity, ChatActivity.class);
                    benchangIntent.putExtra("IntentData", bcIntentData);
                    activity.startActivity(benchangIntent);
                    break;
                case 8:
                    Intent mIntent2 = new Intent(activity, SchoolActivitiesDetailsActivity.class);
                    mIntent2.putExtra("intent_data_push", data);
                    activity.startActivity(mIntent2);
                    break;
                case 9:
                    Intent intent1 = new Intent(activity, MapActivity.class);
                    // setFlags replaces any existing flags with NEW_TASK alone, unlike the
                    // addFlags calls in case 0. Case 15 opens the same MapActivity in the same
                    // way.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent1);
                    break;
                case 10:
                    ActivityChatIntentDataForSingle bcr = new ActivityChatIntentDataForSingle();
                    bcr.uid_target = 10000L;
                    Intent requestIntent = new Intent(activity, ChatActivity.class);
                    requestIntent.putExtra("IntentData", bcr);
                    activity.startActivity(requestIntent);
                    break;
                case 11:
                    ActivityChatIntentDataForSingle ba = new ActivityChatIntentDataForSingle();
                    ba.uid_target = 10000L;
                    Intent agreeIntent = new Intent(activity, ChatActivity.class);
                    agreeIntent.putExtra("IntentData", ba);
                    activity.startActivity(agreeIntent);
                    break;
                case 12:
                    Intent leaveIntent = new Intent(activity, LeaveExamainActivity.class);
                    LeaveQueryTitle leavedata = new LeaveQueryTitle();
                    // originalID_i carries the leave id. The cast selects the Parcelable overload
                    // of putExtra. The key student_data differs from teacher_data, which cases 44
                    // and 52 use to open the same screen; case 13 repeats this case.
                    leavedata.leave_id = data.originalID_i;
                    leaveIntent.putExtra("student_data", (Parcelable) leavedata);
                    activity.startActivity(leaveIntent);
                    break;
                case 13:
                    Intent leaveIntent2 = new Intent(activity, LeaveExamainActivity.class);
                    LeaveQueryTitle leavedata2 = new LeaveQueryTitle();
                    leavedata2.leave_id = data.originalID_i;
                    leaveIntent2.putExtra("student_data", (Parcelable) leavedata2);
                    activity.startActivity(leaveIntent2);
                    break;
                case 14:
                    // Case 20 repeats this launch of GrowthActivity with NEW_TASK and no extras.
                    Intent growIntent = new Intent(activity, GrowthActivity.class);
                    growIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(growIntent);
                    break;
                case 15:
                    Intent intent2 = new Intent(activity, MapActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent2);
                    break;
                case 17:
                    ActivityWatchChatIntentData intentData = new ActivityWatchChatIntentData();
                    intentData.uid_target = "t_" + originalID.toLowerCase(Locale.getDefault());
                    Intent intent3 = new Intent(activity, ChatActivity.class);
                    intent3.putExtra("IntentData", intentData);
                    activity.startActivity(intent3);
                    break;
                case 18:
                    // An originalID_l of 0 opens the per-student screen. Any other value,
                    // including a negative one, opens the statistics screen. Both receive the full
                    // entity.
                    if (data.originalID_l == 0) {
                        Intent intent4 = new Intent(activity, AttendanceManualStudentActivity.class);
                        intent4.putExtra("intent_data_push", data);
                        activity.startActivity(intent4);
                    } else {
                        Intent intent4 = new Intent(activity, AttendanceManualStatisticsActivity.class);
                        intent4.putExtra("intent_data_push", data);
                        activity.startActivity(intent4);
                    }
                    break;
                case 19://19环信账号验证主核
                    Intent intent5 = new Intent(activity, ValidateCoreActivity.class);
                    intent5.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent5.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent5);
                    break;
                case 20:
                    Intent growIntent1 = new Intent(activity, GrowthActivity.class);
                    growIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(growIntent1);
                    break;
                case 21:
                    ActivityWebIntentData webdata2 = new ActivityWebIntentData();
                    // originalID is used as the order number, and the uid is the signed-in user's
                    // from BaseData.
                    webdata2.url = "file:///android_asset/mall/orderdetail.html?uid=" + BaseData.getInstance(activity).uid + "&order_number=" + originalID + "&push=1&type=0";
                    webdata2.title = activity.getString(R.string.str_order_detail);
                    WebViewActivity.webActivityTask(activity, webdata2);
                    break;
                case 22:
                    ActivityChatIntentDataForSingle bcr1 = new ActivityChatIntentDataForSingle();
                    bcr1.uid_target = 10000L;
                    Intent alarmClass = new Intent(activity, ChatActivity.class);
                    alarmClass.putExtra("IntentData", bcr1);
                    activity.startActivity(alarmClass);
                    break;
                case 23:
                    ActivityChatIntentDataForSingle bcr2 = new ActivityChatIntentDataForSingle();
                    bcr2.uid_target = 10000L;
                    Intent circleApproval = new Intent(activity, ChatActivity.class);
                    circleApproval.putExtra("IntentData", bcr2);
                    circleApproval.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(circleApproval);
                    break;
                case 24://24班级服务
                    ActivityWebIntentData serviceData = new ActivityWebIntentData();
                    // Like cases 31/37 and 39, this URL carries no push=1 parameter. The key is
                    // classid rather than class_id.
                    serviceData.url = "file:///android_asset/customer/classservice.html?uid=" + BaseData.getInstance(activity).uid + "&classid=" + classid + "&type=0";
                    serviceData.title = activity.getString(R.string.str_class_server);
                    WebViewActivity.webActivityTask(activity, serviceData);
                    break;
                case 25:
                    ActivityChatIntentDataForSingle cz = new ActivityChatIntentDataForSingle();
                    cz.uid_target = 10000L;
                    Intent circleMaster = new Intent(activity, ChatActivity.class);
                    circleMaster.putExtra("IntentData", cz);
                    circleMaster.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(circleMaster);
                    break;
                case 26:
                // Case 26 has no body and falls through, so types 26 and 27 open the same
                // attendance screen with the entity.
                case 27:
                    Intent intent6 = new Intent(activity, AttendanceStudentActivity.class);
                    intent6.putExtra("intent_data_push", data);
                    activity.startActivity(intent6);
                    break;
                case 28:
                    ActivityChatIntentDataForSingle ntcicle = new ActivityChatIntentDataForSingle();
                    // Unlike the other single-chat cases, the target uid comes from originalID_l
                    // instead of the fixed 10000.
                    ntcicle.uid_target = data.originalID_l;
                    Intent circle = new Intent(activity, ChatActivity.class);
                    circle.putExtra("IntentData", ntcicle);
                    activity.startActivity(circle);
                    break;
                case 29:
                    ActivityWebIntentData giftData = new ActivityWebIntentData();
                    giftData.url = "file:///android_asset/customer/giftdetail.html?id=" + originalID + "&uid=" + BaseData.getInstance(activity).uid + "&push=1" + "&type=0";
                    giftData.title = activity.getString(R.string.str_gift_detail);
                    WebViewActivity.webActivityTask(activity, giftData);
                    break;
                case 30://30班级聊天
                    // Builds a group-chat parcel for classid. It first resolves the user's
                    // identity in the group, then decides whether the id is a class, a circle or a
                    // group.
                    ActivityChatIntentDataForGroup ntdata = new ActivityChatIntentDataForGroup();
                    ntdata.classID = classid;
                    // Identity is resolved in this order: class cache, then student cache, then
                    // circle cache, then the constant 3. The value -1 marks a step that is still
                    // unresolved, so a later source is tried only when every earlier one gave
                    // nothing.
                    ClassData classData = DBCacheImpl.getClassUserData(classid);
                    if (classData != null) {
                        ntdata.identityType = classData.user_identity;
                    } else {
                        ntdata.identityType = -1;
                    }
                    // getClassStudentData is called twice, once to test for null and once to read
                    // the identity. The same happens for getCircleUserData in the next check.
                    if (ntdata.identityType == -1 && DBCacheImpl.getClassStudentData(classid) != null) {
                        ntdata.identityType = DBCacheImpl.getClassStudentData(classid).user_identity;
                    }
                    if (ntdata.identityType == -1 && DBCacheImpl.getCircleUserData(classid) != null) {
                        ntdata.identityType = DBCacheImpl.getCircleUserData(classid).user_identity;
                    }
                    // Reached with -1 only when none of the three caches had an entry. The chat
                    // then opens with identity 3, provided a group type is still found below.
                    if (ntdata.identityType == -1) {
                        ntdata.identityType = 3;
                    }

                    // 0: class, 1: circle, 2: group
                    if (classData != null) {
                        ntdata.groupType = 0;
                    } else if (DBCacheImpl.getCircleUserData(classid) != null) {
                        ntdata.groupType = 1;
                    } else if (DBCacheImpl.getGroupUserData(classid) != null) {
                        ntdata.groupType = 2;
                    } else {
                        // Runs only when classid is in none of the class, circle or group caches.
                        // This break exits the switch before any chat starts. Example: classid 7
                        // with no class data but circle data whose user_identity is 2 gives
                        // identityType 2 and groupType 1. If only group data exists, it gives
                        // identityType 3 and groupType 2.
                        ActivityListUtil.BackActivity(activity, HomeFragmentActivity.class);
                        HomeFragmentActivity.setHomePage(activity, 3);
                        break;
                    }
                    Intent ntintent = new Intent(activity, ChatActivity.class);
                    ntintent.putExtra("IntentData", ntdata);
                    activity.startActivity(ntintent);
                    break;
                case 31:
                case 37:
                    // Case 31 has no body and falls through, so types 31 and 37 open the same
                    // article page, with originalID as article_id.
                    ActivityWebIntentData info = new ActivityWebIntentData();
                    info.url = "file:///android_asset/news/detail.html?" + "uid=" + BaseData.getInstance(activity).uid + "&article_id=" + originalID + "&type=0";
                    info.title = activity.getString(R.string.information_detail);
                    WebViewActivity.webActivityTask(activity, info);
                    break;
                case 39:
                    ActivityWebIntentData exerciseData = new ActivityWebIntentData();
                    // data.originalID is sent as consolidation_id, and both the parent uid and the
                    // child uid are included.
                    exerciseData.url = "file:///android_asset/homeclasstest/parentstudenttestingreport.html?uid_child=" + uidChild + "&consolidation_id=" + data.originalID + "&uid=" + uid + "&class_id=" + classid + "&user_type=" + identity + "&type=0";
                    exerciseData.title = activity.getString(R.string.str_consolidation_exercises);
                    WebViewActivity.webActivityTask(activity, exerciseData);
                    break;
                case 40:
                    // An originalID_l of 0 opens the show list with no extras. Any other value
                    // opens that show's detail, passing the long under show_id.
                    if (data.originalID_l == 0) {
                        Intent intent12 = new Intent(activity, ShowActivity.class);
                        intent12.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent12);
                    } else {
                        Intent intent12 = new Intent(activity, ShowDetailActivity.class);
                        intent12.putExtra("show_id", data.originalID_l);
                        intent12.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent12);
                    }
                    break;
                case 41:
                    // Acts only when an AVChatActivity is already in the activity list, and then
                    // unwinds back to it. Otherwise this push type opens nothing.
                    if (ActivityListUtil.isActivityExists(activity, AVChatActivity.class)) {
                        ActivityListUtil.BackActivity(activity, AVChatActivity.class);
                    }
                    break;
                case 44:
                    Intent teacherIntent = new Intent(activity, LeaveExamainActivity.class);
                    LeaveQueryTitle teacherdata = new LeaveQueryTitle();
                    // This is the teacher-side variant, keyed teacher_data. Case 52 repeats it
                    // with the same leave id from originalID_i.
                    teacherdata.leave_id = data.originalID_i;
                    teacherIntent.putExtra("teacher_data", (Parcelable) teacherdata);
                    activity.startActivity(teacherIntent);
                    break;
                case 45:
                    // Starts the marking home screen with no extras and no flags, so nothing from
                    // the push reaches it.
                    activity.startActivity(new Intent(activity, MarkWorkHomeActivity.class));
                    break;
                case 46:
                    ActivityWebIntentData intentData_analyse = new ActivityWebIntentData();
                    // Unlike the asset pages, this loads from MarkNetWorkUtils.SERVER_WEB_HOST. It
                    // goes through webActivity rather than webActivityTask and sets no title.
                    intentData_analyse.url = MarkNetWorkUtils.SERVER_WEB_HOST + "analysis.html?exam_id=" + originalID + "&uid_child=" + uidChild + "&type=0";
                    WebViewActivity.webActivity(activity, intentData_analyse);
                    break;
                case 48:
                    // originalID_i is passed as the student's uid, together with the push's
                    // identityType. SkipActivityUtil then picks which module to open.
                    int uid_student = data.originalID_i;
                    SkipActivityUtil.startModule(activity, data.identityType, uid_student);
                    break;
                case 49:
                    // The page URL is fetched by id from originalID_i. This case breaks at once,
                    // and the page opens only when the listener runs. Inside the listener, data is
                    // the String result, which shadows the entity parameter.
                    PushWebUrlEntity.getPushWebUrl(activity, data.originalID_i, new OnNetRequestListener<String>() {
                        @Override
                        public void onRequest(String data, String error) {
                            // A non-empty error is shown as an app message and stops there. A null
                            // or empty error means data holds the URL to load.
                            if (!TextUtils.isEmpty(error)) {
                                EduYunClientApp.getInstance(activity).showMessage(error);
                                return;
                            }
                            ActivityWebIntentData webData = new ActivityWebIntentData();
                            webData.url = data;
                            WebViewActivity.webActivity(activity, webData);
                        }
                    });
                    break;
                case 52:
                    Intent leaveIntent1 = new Intent(activity, LeaveExamainActivity.class);
                    LeaveQueryTitle leaveQueryTitle = new LeaveQueryTitle();
                    leaveQueryTitle.leave_id = data.originalID_i;
                    leaveIntent1.putExtra("teacher_data", (Parcelable) leaveQueryTitle);
                    activity.startActivity(leaveIntent1);
                    break;
                case 53:
                    Intent applyLeaveIntent = new Intent(activity, ApplyDetailActivity.class);
                    IntentBean intentBean = new IntentBean();
                    // select_type is set to 1 and the id comes from originalID_i, which is all
                    // ApplyDetailActivity gets from this push.
                    intentBean.select_type = 1;
                    intentBean.id = data.originalID_i;
                    applyLeaveIntent.putExtra("IntentData", intentBean);
                    activity.startActivity(applyLeaveIntent);
                    break;
                case 54:
                    Intent sickLeave = new Intent(activity, TeacherLeaveDetailActivity.class);
                    sickLeave.putExtra("intent_data_push", data);
                    activity.startActivity(sickLeave);
                    break;
                case 56:
                    Intent daily = new Intent(activity, SchoolOADatailyActivity.class);
                    daily.putExtra("intent_data_push", data);
                    activity.startActivity(daily);
                    break;
                case 57:
                case 58:
                    // Case 57 has no body and falls through, so types 57 and 58 open the same
                    // temperature screen with the entity.
                    Intent ntTem = new Intent(activity, TemperatureSingleActivity.class);
                    ntTem.putExtra("intent_data_push", data);
                    activity.startActivity(ntTem);
                    break;
            }
        } catch (Exception e) {
            // Only prints the trace; nothing is rethrown or shown to the user.
            e.printStackTrace();
        }
    }

    /**
     * app 是否运行中
     */
    public static boolean isAppRunning(Context context) {
        // A null or empty activity list from the host gives false. A list holding one or more
        // activities gives true.
        List<Activity> activityList = HostImpl.getHostInterface(context).getActivities();
        if (null != activityList && activityList.size() != 0)
            return true;
        else
            return false;
    }
}
