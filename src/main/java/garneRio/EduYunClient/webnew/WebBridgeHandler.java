/*
 * Turns a bridge message type from the web page into a native action: opening a screen with an
 * intent built from the JSON fields, calling a handler on NewWebActivity, sharing, dialing, or
 * changing the web view. Fields are read with opt getters, so a missing field becomes 0, an empty
 * string or null instead of throwing. Most cases return when the payload isn't a JSON object, and
 * cases that call into NewWebActivity do nothing in any other activity. A type that matches no
 * case has no effect.
 */
package garneRio.EduYunClient.webnew;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.AppShareInformation;
import garneRio.EduYunClient.net.NetUtils;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.student.StudentDataDetailActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsClassActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsFriendActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthpublishActivity;
import garneRio.EduYunClient.plugin.plugin_growth.someone.GrowthPublishedBySomebodyActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade.ExamTeacherListActivity;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityMarkDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityOriginalAnswerIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityOriginalPaperIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityReportAndAnalysisIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityReportDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.ui.ClassReportActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.MarkPaperDetailActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.OriginalPaperActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.OriginalStudentAnswerActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.ReportAndAnalysisActivity;
import garneRio.EduYunClient.support.bean.growth.GrowthShareData;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityStudentIntentData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.support.util.intent_data.ConsultingShareInfo;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.webView.popwindow.ContactSchoolCommonOperPanel;

public class WebBridgeHandler {

    /**
     * type is the message key, jsonObject is its value when that value is a JSON object (else
     * null), and valueString is the value as a string.
     */
    public static void handlerBridge(Activity activity, MyWebView web, String type, JSONObject jsonObject, String valueString) {
        switch (type) {
            // Uses the same WebRedirectData path that ModuleWebActivity uses for its full-screen
            // setup, filled here from the page's object.
            case "jsRedirect"://跳转
                if (jsonObject == null) return;
                WebRedirectData data = new WebRedirectData(jsonObject);
                WebRedirectData.doWebData(activity, web, data);
                break;
            // Needs no payload, so there is no null check.
            case "loginInvalid":
                WebRedirectData.BackHomeActivity(activity);
                break;
            case "examAnswerPicList":
                if (jsonObject == null) return;
                ActivityOriginalAnswerIntentData data1 = new ActivityOriginalAnswerIntentData(jsonObject);
                // The whole switch is one scope, so intent declared here is reused by later cases,
                // each of which assigns it before use.
                Intent intent = new Intent(activity, OriginalStudentAnswerActivity.class);
                intent.putExtra("IntentData", data1);
                activity.startActivity(intent);
                break;
            case "examSubjectPicList":
                if (jsonObject == null) return;
                ActivityOriginalPaperIntentData data2 = new ActivityOriginalPaperIntentData();
                // class_id, exam_subject_id and student_uid each become 0 when missing.
                data2.classId = jsonObject.optInt("class_id");
                data2.exam_subject_id = jsonObject.optInt("exam_subject_id");
                data2.studentId = jsonObject.optLong("student_uid");
                intent = new Intent(activity, OriginalPaperActivity.class);
                intent.putExtra("IntentData", data2);
                activity.startActivity(intent);
                break;
            case "studentReport":
                if (jsonObject == null) return;
                // Reads the same three fields as the original-paper case but opens the report
                // screen.
                ActivityReportAndAnalysisIntentData data3 = new ActivityReportAndAnalysisIntentData();
                data3.classId = jsonObject.optInt("class_id");
                data3.exam_subject_id = jsonObject.optInt("exam_subject_id");
                data3.studentId = jsonObject.optLong("student_uid");
                intent = new Intent(activity, ReportAndAnalysisActivity.class);
                intent.putExtra("IntentData", data3);
                activity.startActivity(intent);
                break;
            case "classReport"://班级报告
                if (jsonObject == null) return;
                // The class report carries no student, only class and exam subject.
                ActivityReportDetailIntentData data5 = new ActivityReportDetailIntentData();
                data5.class_id = jsonObject.optInt("class_id");
                data5.exam_subject_id = jsonObject.optInt("exam_subject_id");
                intent = new Intent(activity, ClassReportActivity.class);
                intent.putExtra("IntentData", data5);
                activity.startActivity(intent);
                break;
            case "markPaper"://阅卷：试卷进入阅卷模块共用的试卷列表
                if (jsonObject == null) return;
                // The app-wide paper list is changed in place, and the detail intent carries only
                // the subject id and an index into that list.
                List<Object> papers = EduYunClientApp.getInstance(activity).getPaperList();
                MarkPaperListResponse.Paper paper = new MarkPaperListResponse.Paper();
                paper.exam_subject_id = jsonObject.optInt("exam_subject_id");
                paper.name = jsonObject.optString("name");
                paper.finished_count = jsonObject.optInt("finished_count");
                paper.total_count = jsonObject.optInt("total_count");
                paper.status = jsonObject.optInt("status");
                ActivityMarkDetailIntentData data6 = new ActivityMarkDetailIntentData();
                data6.exam_subject_id = paper.exam_subject_id;
                // The index starts at the list size to mean "not found", and the loop keeps the
                // last match. With ids [7, 9], id 9 gives index 1 and replaces that entry; id 12
                // gives index 2, equal to the size, so it is appended at 2.
                data6.exam_subject_index = papers.size();
                for (int i = 0; i < papers.size(); i++)
                    if (((MarkPaperListResponse.Paper) papers.get(i)).exam_subject_id == paper.exam_subject_id)
                        data6.exam_subject_index = i;
                if (data6.exam_subject_index == papers.size()) papers.add(paper);
                else papers.set(data6.exam_subject_index, paper);
                intent = new Intent(activity, MarkPaperDetailActivity.class);
                intent.putExtra("IntentData", data6);
                activity.startActivity(intent);
                break;
            case "examScoreList"://录入、发布成绩
                // Opens the score list without reading any payload.
                activity.startActivity(new Intent(activity, ExamTeacherListActivity.class));
                break;
            case "selectImgForJS":
                if (jsonObject == null) return;
                // This pattern recurs below: the object is handed to a NewWebActivity method, and
                // nothing happens in other activities.
                if (activity instanceof NewWebActivity) {
                    NewWebActivity activity1 = (NewWebActivity) activity;
                    activity1.selectImgForJS(jsonObject);
                }
                break;
            case "startShare":
                if (jsonObject == null) return;
                // optString gives "" for a missing key, so the share entity gets empty strings
                // instead of nulls.
                String shareUrl = jsonObject.optString("shareUrl");
                String shareTitle = jsonObject.optString("shareTitle");
                String shareContent = jsonObject.optString("shareContent");
                ShareUtil shareUtil = ShareUtil.build(activity);
                ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
                shareEntity.url = shareUrl;
                shareEntity.title = shareTitle;
                shareEntity.content = shareContent;
                shareUtil.setShare(shareEntity, false);
                shareUtil.openShare();
                break;
            case "shareInformation":
                if (jsonObject == null) return;
                // Reuses the locals from the previous case; only keys that are present and not
                // JSON null are copied, so other entity fields keep their defaults.
                shareUtil = ShareUtil.build(activity);
                shareEntity = new ShareUtil.ShareEntity();
                if (!jsonObject.isNull("shareUrl")) {
                    shareUrl = jsonObject.optString("shareUrl");
                    shareEntity.url = shareUrl;
                }
                if (!jsonObject.isNull("shareTitle")) {
                    shareTitle = jsonObject.optString("shareTitle");
                    shareEntity.title = shareTitle;
                }
                if (!jsonObject.isNull("shareContent")) {
                    shareContent = jsonObject.optString("shareContent");
                    shareEntity.content = shareContent;
                }
                shareUtil.setShare(shareEntity, false);
                // Each callback acts only when given a JSONObject: class and friend targets get a
                // ConsultingShareInfo under "share_info_data", and the growth target publishes
                // directly.
                shareUtil.setAppShareListener(new ShareUtil.onAppShareListener() {
                    @Override
                    public void shareClass(Object object) {
                        if (object instanceof JSONObject) {
                            AppShareInformation information = new AppShareInformation((JSONObject) object);
                            ConsultingShareInfo consultingShareInfo = new ConsultingShareInfo(information);
                            Intent intent = new Intent(activity, ContactsClassActivity.class);
                            intent.putExtra("share_info_data", consultingShareInfo);
                            activity.startActivity(intent);
                        }
                    }

                    @Override
                    public void shareFriend(Object object) {
                        if (object instanceof JSONObject) {
                            AppShareInformation information = new AppShareInformation((JSONObject) object);
                            ConsultingShareInfo consultingShareInfo = new ConsultingShareInfo(information);
                            Intent intent = new Intent(activity, ContactsFriendActivity.class);
                            intent.putExtra("share_info_data", consultingShareInfo);
                            activity.startActivity(intent);
                        }
                    }

                    @Override
                    public void shareGrowth(Object object) {
                        if (object instanceof JSONObject) {
                            AppShareInformation information = new AppShareInformation((JSONObject) object);
                            GrowthShareData growthShareData = new GrowthShareData(information);
                            GrowthpublishActivity.publish(activity, growthShareData);
                        }
                    }
                });
                // The whole payload object goes to the in-app share panel, not just the three
                // fields read above.
                shareUtil.openAppShare(jsonObject);
                break;
            case "selectContactsForJS":
                if (jsonObject == null) return;
                if (activity instanceof NewWebActivity) {
                    NewWebActivity activity1 = (NewWebActivity) activity;
                    activity1.selectContactsForJS(jsonObject);
                }
                break;
            case "selectClassForJS":
                if (jsonObject == null) return;
                if (activity instanceof NewWebActivity) {
                    NewWebActivity activity1 = (NewWebActivity) activity;
                    activity1.selectClassForJS(jsonObject);
                }
                break;
            case "takePhotoForJS":
                if (jsonObject == null) return;
                if (activity instanceof NewWebActivity) {
                    NewWebActivity activity1 = (NewWebActivity) activity;
                    activity1.takePhotoForJS(jsonObject);
                }
                break;
            case "showPicsDetail":
                if (jsonObject == null) return;
                if (activity instanceof NewWebActivity) {
                    NewWebActivity activity1 = (NewWebActivity) activity;
                    activity1.showPicsDetail(jsonObject);
                }
                break;
            case "setUserInfo":
                if (jsonObject == null) return;
                // Accepted but does nothing beyond the null check.
                break;
            case "goCreateClass"://去创建班级
                // Sets the shared Utility.PAGE_TYPE flag to false before opening the create
                // screen; both class cases then call setNeedUpdate(true) on a NewWebActivity host.
                Utility.PAGE_TYPE = false;
                activity.startActivity(new Intent(activity, ClassCreateActivity.class));
                if (activity instanceof NewWebActivity) {
                    ((NewWebActivity) activity).setNeedUpdate(true);
                }
                break;
            case "goEnterClass":
                Intent intent1 = new Intent(activity, ClassUserEnterSearchActivity.class);
                // Passes pageIdentity 1 to the search screen; this case reads no payload.
                intent1.putExtra("pageIdentity", 1);
                activity.startActivity(intent1);
                if (activity instanceof NewWebActivity) {
                    ((NewWebActivity) activity).setNeedUpdate(true);
                }
                break;
            case "showMenuForJS":
                // A menu is shown only when "jsonArray" exists and is non-empty; the panel gets
                // the web view as well.
                if (jsonObject != null) {
                    JSONArray array = jsonObject.optJSONArray("jsonArray");
                    if (array == null || array.length() == 0) return;
                    new ContactSchoolCommonOperPanel(activity, array, web).show();
                }
                break;
            case "talkToFriendForJS"://私聊
                if (jsonObject == null) return;
                ActivityChatIntentDataForSingle intentDataForSingle = new ActivityChatIntentDataForSingle();
                // The page's uid_to becomes the chat target, 0 when missing.
                intentDataForSingle.uid_target = jsonObject.optLong("uid_to");
                intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("IntentData", intentDataForSingle);
                activity.startActivity(intent);
                break;
            case "talkForJS"://群聊
                if (jsonObject == null) return;
                ActivityChatIntentDataForGroup intentDataForGroup = new ActivityChatIntentDataForGroup();
                intentDataForGroup.classID = jsonObject.optInt("class_id");
                intentDataForGroup.identityType = jsonObject.optInt("user_type");
                intentDataForGroup.className = jsonObject.optString("class_name");
                // groupType is always 0 here, whatever the payload holds.
                intentDataForGroup.groupType = 0;
                intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("IntentData", intentDataForGroup);
                activity.startActivity(intent);
                break;
            case "sendMesForJS"://发短信
                if (jsonObject == null) return;
                // Passes the number from "tel" and the text from "context"; either is "" when
                // missing.
                TelUtils.startSendto(activity, jsonObject.optString("tel"), jsonObject.optString("context"));
                break;
            case "telForJS"://打电话
                if (jsonObject == null) return;
                TelUtils.startDial(activity, jsonObject.optString("tel"));
                break;
            case "goStudentDetail"://学生详情
                if (jsonObject == null) return;
                // student_name, uid and class_id fill the student detail intent.
                ActivityStudentIntentData data4 = new ActivityStudentIntentData();
                data4.child_name = jsonObject.optString("student_name");
                data4.child_uid = jsonObject.optLong("uid");
                data4.classID = jsonObject.optInt("class_id");
                intent = new Intent(activity, StudentDataDetailActivity.class);
                intent.putExtra("IntentData", data4);
                activity.startActivity(intent);
                break;
            case "clearPicturesUseless"://清除之前选择的图片
                if (jsonObject == null) return;
                if (activity instanceof NewWebActivity) {
                    NewWebActivity activity1 = (NewWebActivity) activity;
                    activity1.clearPicturesUseless(jsonObject);
                }
                break;
            case "selectDatetime"://选择日期
                if (jsonObject == null) return;
                if (activity instanceof NewWebActivity) {
                    NewWebActivity activity1 = (NewWebActivity) activity;
                    activity1.selectDatetime(jsonObject);
                }
                break;
            case "goHisCenter"://他人个人中心
                if (jsonObject == null) return;
                // A missing or non-positive uid opens nothing.
                long uid = jsonObject.optLong("uid");
                if (uid > 0) {
                    HostImpl.getHostInterface(activity).goUserCenterActivity(activity, uid);
                }
                break;
            case "goGrowthDetail"://跳往成长动态详情界面
                if (jsonObject == null) return;
                if (activity instanceof NewWebActivity) {
                    NewWebActivity activity1 = (NewWebActivity) activity;
                    activity1.goGrowthDetail(jsonObject);
                }
                break;
            case "goTask"://跳往作业
                if (jsonObject == null) return;
                if (activity instanceof NewWebActivity) {
                    NewWebActivity activity1 = (NewWebActivity) activity;
                    activity1.goTask(jsonObject);
                }
                break;
            case "startWeiXinPay"://微信支付
                if (jsonObject == null) return;
                // Both payment cases pass the whole object to the activity.
                if (activity instanceof NewWebActivity) {
                    NewWebActivity activity1 = (NewWebActivity) activity;
                    activity1.startWeiXinPay(jsonObject);
                }
                break;
            case "startAlipay"://支付宝
                if (jsonObject == null) return;
                if (activity instanceof NewWebActivity) {
                    NewWebActivity activity1 = (NewWebActivity) activity;
                    activity1.startAlipay(jsonObject);
                }
                break;
            case "goUserEduAlbum"://跳往个人教育相册
                if (jsonObject == null) return;
                IntentData_album_albumBrowseActivity albumBrowseActivity = new IntentData_album_albumBrowseActivity();
                // albumType is always 2 in this case; uid and name come from the payload.
                albumBrowseActivity.albumType = 2;
                albumBrowseActivity.targetUid = jsonObject.optLong("uid");
                albumBrowseActivity.targetName = jsonObject.optString("name");
                intent = new Intent(activity, Album_activity_albumBrowse.class);
                intent.putExtra("IntentData", albumBrowseActivity);
                activity.startActivity(intent);
                break;
            case "goResetAddress":
                if (jsonObject == null) return;
                if (activity instanceof NewWebActivity) {
                    ((NewWebActivity) activity).goResetAddress(jsonObject);
                }
                break;
            case "startBaiduNavigation":
                // Uses the raw string value instead of the object, so no object is needed; if the
                // map can't be opened, a tip is shown.
                if (!CommonUtilsManager.openBaiduMapNavi(activity, valueString)) {
                    HostImpl.getHostInterface(activity).showMessage(R.string.tips_bai_du_map_not_support);
                }
                break;
            case "goToMyGrowUp"://跳往他人成长动态
                if (jsonObject == null) return;
                intent = new Intent(activity, GrowthPublishedBySomebodyActivity.class);
                intent.putExtra("uid", jsonObject.optLong("uid"));
                activity.startActivity(intent);
                break;
            case "printScreen"://截屏
                // Snapshots the web view that sent the message.
                ScreenlUtil.getSnapshot(activity, web);
                break;
            case "goBindPhone"://跳往绑定手机
                // Needs no payload; the host interface opens the phone-binding screen.
                HostImpl.getHostInterface(activity).goResetphoneActivity(activity);
                break;
            case "getNetStatus"://获取网络状态
                if (jsonObject == null) return;
                // The payload is required but not read; only the activity is passed.
                NetUtils.getNetworkState(activity);
                break;
            case "openPdf"://pdf文件
                if (jsonObject == null) return;
                if (activity instanceof NewWebActivity) {
                    NewWebActivity activity1 = (NewWebActivity) activity;
                    activity1.openPdf(jsonObject);
                }
                break;
        }
    }
}
