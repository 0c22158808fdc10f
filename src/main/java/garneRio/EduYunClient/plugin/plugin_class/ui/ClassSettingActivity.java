/*
 * Shows and edits the settings of one class for the current user, with different rows for each
 * identity type and class type. onCreate reads the class id and cached class record, init binds
 * and hides rows, and requestClassSettingInfo sends a TCP request. Every request shares
 * class_listener, which routes a successful reply by sub command to fill the fields, toggle
 * do-not-disturb or SMS, or leave or dismiss the class. Row clicks go through one listener that
 * switches on view id and opens other pages or web views. The static needUpdate flag makes
 * onResume reload after those pages return.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatForbidSettingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.SearchChatRecordActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.classmember.ClassMemberCreateActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.classmember.ClassMemberJoinActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.student.StudentDataActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ClassMemberActivity;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildOprateActivity;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivitySearchChatRecordIntentData;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassEnterSchoolIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSettingIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSettingSchoolInfoActivityIntentData;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassDataDBImpl;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.edunews.EduNewsActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

//班级 - 班级信息
public class ClassSettingActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Cached class record for the current user, loaded in getIntentData. Its mode_type drives the
     * do-not-disturb switch, and its user_identity decides whether the forbid-talk panel can be
     * opened. It may be null, and each use checks for that.
     */
    ClassData classuserdata;
    RelativeLayout classCard, classNews, classMember, classStudent, classServer, classSchool, classCheck, classAlbum,classMessageService,
            myCard, myChildren, messageClear, classMyServer,exitClass,chatRecord,classInformation,setting_class_agency;
    Switch messageSwitch, messageServiceSwitch;
    ImageView classCardIcon;
    TextView classCardText, classServerText, classSchoolText, classCheckText, myCardText, myChildrenText, classMembersText,delectClassText,
            quitClassText, classMessageCount, classMessageStatus,setting_class_agency_text;
    /**
     * Filled from validate_type in the class info reply. setCheckType shows it as text, and the
     * check-settings page receives it as an extra.
     */
    private int checkType;
    private String className, classCheckName;
    private String nickName, ownerName, tel, serviceType, classAddr, noticeContent;
    private String childIds, childStr;
    private String schoolName, agent_name, agent_tel, agent_addr;
    private long creator_id;
    private int schoolID, issolidschool, is_hiding_class_service, member_count;
    private ActivityClassSettingIntentData intentData;
    /**
     * Static, so it is shared by every instance and can be set from other pages. Click handlers
     * set it before leaving for a page that may change class settings, and onResume reloads once
     * and then clears it.
     */
    private static boolean needUpdate;
    /**
     * Stays false until the first class info reply has set the SMS switch for identityType 0. That
     * first setChecked call fires onCheckedChanged while this is still false, so loading the page
     * does not send a toggle request.
     */
    private boolean hasInit = false;
    /**
     * Children returned by the 7/60 request. The list is cleared and refilled on each reply and
     * then passed to the child pages.
     */
    private List<ChildBean> loveList = new ArrayList<>();
    private TextView mForbidStatusText;
    private View mForbidArrow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getIntentData must run before init, because init reads intentData and classuserdata.
        // setContentView must run before init, because init looks up views by id.
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_class_setting);
        init();
        requestClassSettingInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared only after the reload is sent, so each return from a settings page
        // triggers one reload.
        if (needUpdate) {
            requestClassSettingInfo();
            needUpdate = false;
        }
        // Reapplies the forbid-talk label and arrow from the cached class each time the page is
        // shown, whether or not a reload was needed.
        setGagStatus();
    }

    /**
     * Lets this class or any other caller mark the page stale. The next onResume of an instance
     * then calls requestClassSettingInfo.
     */
    public static void setNeedUpdate(boolean update) {
        needUpdate = update;
    }

    protected void getIntentData() {
        // The "IntentData" extra must hold an ActivityClassSettingIntentData. If it is missing,
        // intentData is null and the next line throws a NullPointerException.
        intentData = (ActivityClassSettingIntentData) getIntent().getSerializableExtra("IntentData");
        BaseClass baseClass = DBCacheImpl.getBaseClass(intentData.classID);
        // A class with class_type 3 reads its record through the student-data lookup, and any
        // other class, or no cached class, uses the user-data lookup. Either lookup may return
        // null.
        if (baseClass != null && baseClass.class_type == 3) {
            classuserdata = DBCacheImpl.getClassStudentData(intentData.classID);
        } else {
            classuserdata = DBCacheImpl.getClassUserData(intentData.classID);
        }
    }

    private void init() {

        // The agency row starts with no text. Its label is filled from agent_name, and setAgency
        // sets its visibility after the class info reply.
        setting_class_agency = (RelativeLayout) findViewById(R.id.setting_class_agency);//代理商
        setting_class_agency_text =(TextView)findViewById(R.id.setting_class_agency_text);

        classCard = (RelativeLayout) findViewById(R.id.setting_class_card);
        classCardIcon = (ImageView) findViewById(R.id.setting_class_card_icon);
        classNews = (RelativeLayout) findViewById(R.id.setting_class_news);
        classMember = (RelativeLayout) findViewById(R.id.setting_class_member);
        classStudent = (RelativeLayout) findViewById(R.id.setting_student_info);
        classInformation = (RelativeLayout) findViewById(R.id.setting_class_information);//校园资讯
        // identityType 3 hides the student-info and class-service rows. The my-service row below
        // is shown only for identityType 3.
        if (intentData.identityType == 3) {
            classStudent.setVisibility(View.GONE);
        }
        classServer = (RelativeLayout) findViewById(R.id.setting_class_server);
        if (intentData.identityType == 3) {
            classServer.setVisibility(View.GONE);
        }
        classSchool = (RelativeLayout) findViewById(R.id.setting_school_in);
        classCheck = (RelativeLayout) findViewById(R.id.setting_class_check);
        chatRecord =(RelativeLayout)findViewById(R.id.setting_chat_record_search);
        classMyServer = (RelativeLayout) findViewById(R.id.setting_class_myserver);
        if (intentData.identityType != 3) {
            classMyServer.setVisibility(View.GONE);
        }
        classAlbum =(RelativeLayout)findViewById(R.id.setting_class_album);
        // Each row sends its click through mUnDoubleClickListener. The ids registered here match
        // the cases handled in getUnDoubleClickListener.
        setting_class_agency.setOnClickListener(mUnDoubleClickListener);
        classCard.setOnClickListener(mUnDoubleClickListener);
        classNews.setOnClickListener(mUnDoubleClickListener);
        classMember.setOnClickListener(mUnDoubleClickListener);
        classStudent.setOnClickListener(mUnDoubleClickListener);
        classServer.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.class_setting_forbid_talk_panel).setOnClickListener(mUnDoubleClickListener);
        classSchool.setOnClickListener(mUnDoubleClickListener);
        classCheck.setOnClickListener(mUnDoubleClickListener);
        chatRecord.setOnClickListener(mUnDoubleClickListener);
        classMyServer.setOnClickListener(mUnDoubleClickListener);
        classAlbum.setOnClickListener(mUnDoubleClickListener);
        classInformation.setOnClickListener(mUnDoubleClickListener);

        myCard = (RelativeLayout) findViewById(R.id.setting_my_card);
        myChildren = (RelativeLayout) findViewById(R.id.setting_my_children);
        // The my-children row is kept only for identityType 3. The class info reply can still hide
        // it when is_student is 1.
        if (intentData.identityType != 3) {
            myChildren.setVisibility(View.GONE);
        }
        messageClear = (RelativeLayout) findViewById(R.id.setting_my_message_clear);
        myCard.setOnClickListener(mUnDoubleClickListener);
        myChildren.setOnClickListener(mUnDoubleClickListener);
        messageClear.setOnClickListener(mUnDoubleClickListener);

        classCardText = (TextView) findViewById(R.id.setting_class_card_text);
        classServerText = (TextView) findViewById(R.id.setting_class_server_text);
        classSchoolText = (TextView) findViewById(R.id.setting_school_in_text);
        classCheckText = (TextView) findViewById(R.id.setting_class_check_text);

        myCardText = (TextView) findViewById(R.id.setting_my_card_text);
        myChildrenText = (TextView) findViewById(R.id.setting_my_children_text);
        classMembersText = (TextView) findViewById(R.id.setting_class_member_text);
        // The label matches the branch in the member click handler: identityType below 3 opens the
        // member-management page and shows the manage label, and the rest open the join page.
        if (intentData.identityType < 3) {
            classMembersText.setText(R.string.str_members_manage);
        } else {
            classMembersText.setText(R.string.str_class_member);
        }
        messageSwitch = (Switch) findViewById(R.id.setting_my_message_switch);
        // The switch is on when mode_type is 1, meaning do-not-disturb. The state is set before
        // the listener is attached on the next lines, so it does not send setMsgAvoid.
        if (classuserdata != null) {
            messageSwitch.setChecked(classuserdata.mode_type == 1);
        }
        messageSwitch.setOnCheckedChangeListener(this);

        quitClassText = (TextView) findViewById(R.id.class_setting_quit_class_text);
        delectClassText= (TextView)findViewById(R.id.class_setting_delect_class_text);
        // Both texts sit in the same exitClass row. For identityType 0 the click dismisses the
        // class, and for any other identity it quits the class.
        if (intentData.identityType == 0) { // 要是教师的话就不能退出班级
            quitClassText.setVisibility(View.GONE);
            delectClassText.setVisibility(View.VISIBLE);
        } else {
            quitClassText.setVisibility(View.VISIBLE);
            delectClassText.setVisibility(View.GONE);
        }

        exitClass = (RelativeLayout) findViewById(R.id.setting_class_exit);
        exitClass.setOnClickListener(mUnDoubleClickListener);
        classMessageService = (RelativeLayout) findViewById(R.id.class_setting_message_service_panel);
        messageServiceSwitch = (Switch) findViewById(R.id.class_setting_message_service_switch);
        classMessageCount = (TextView) findViewById(R.id.class_setting_message_service_count);
        classMessageStatus =(TextView)findViewById(R.id.class_setting_message_service_status);
        mForbidStatusText = (TextView) findViewById(R.id.class_setting_forbid_talk_status);
        mForbidArrow = findViewById(R.id.icon_next_forbid);
        //管理者可控制是否开启短信服务，并显示剩余短信条数；其他人显示当前短信开启状态
        if (intentData.identityType == 0) {
            messageServiceSwitch.setVisibility(View.VISIBLE);
            classMessageCount.setVisibility(View.VISIBLE);
            classMessageStatus.setVisibility(View.GONE);
        } else {
            messageServiceSwitch.setVisibility(View.GONE);
            classMessageCount.setVisibility(View.GONE);
            classMessageStatus.setVisibility(View.VISIBLE);
        }
        // The panel is clickable for everyone, but its handler returns early unless identityType
        // is 0.
        classMessageService.setOnClickListener(mUnDoubleClickListener);
        // Changes to this switch are ignored in onCheckedChanged until hasInit is true.
        messageServiceSwitch.setOnCheckedChangeListener(this);
        // At this point no reply has arrived, so schoolID still holds its default 0 and only
        // identityType 0 shows the arrow. The conditions mirror the school-row click branches and
        // setAgency.
        if (schoolID == 0 && intentData.identityType == 0) {
            ImageView schoolInNext = (ImageView) findViewById(R.id.school_in_next);
            schoolInNext.setVisibility(View.VISIBLE);
        } else if (schoolID != 0) {
            ImageView schoolInNext = (ImageView) findViewById(R.id.school_in_next);
            schoolInNext.setVisibility(View.VISIBLE);
        } else {
            ImageView schoolInNext = (ImageView) findViewById(R.id.school_in_next);
            schoolInNext.setVisibility(View.GONE);
        }
        ImageView classCheckNext = (ImageView) findViewById(R.id.class_check_next);
        // The arrow appears for identityType 0 and 1, the same identities whose check-row click
        // opens ClassSettingCheckActivity.
        if (intentData.identityType < 2) {
            classCheckNext.setVisibility(View.VISIBLE);
        } else {
            classCheckNext.setVisibility(View.GONE);
        }
        // Runs last so its hiding overrides any visibility set earlier in init.
        hideManageMenusOfNonNormalClass();
    }

    //非普通班级隐藏管理相关的菜单
    private void hideManageMenusOfNonNormalClass() {

        // Any class whose class_type is not 0 loses the management rows and keeps a class card
        // that cannot be clicked. The class info reply can later set exitClass visibility again
        // through updateExitBtn.
        BaseClass baseClass = DBCacheImpl.getBaseClass(intentData.classID);
        if (baseClass != null && baseClass.class_type != 0) {
            classCard.setClickable(false);
            classCardIcon.setVisibility(View.GONE);
            classAlbum.setVisibility(View.GONE);
            classStudent.setVisibility(View.GONE);//学生资料
            classServer.setVisibility(View.GONE);
            classMessageService.setVisibility(View.GONE);
            classCheck.setVisibility(View.GONE);
            myChildren.setVisibility(View.GONE);
            classMyServer.setVisibility(View.GONE);
            exitClass.setVisibility(View.GONE);//解散班级
            // Clears the row's background resource along with hiding it.
            exitClass.setBackgroundResource(0);
            delectClassText.setVisibility(View.GONE);
            quitClassText.setVisibility(View.GONE);
            classInformation.setVisibility(View.GONE);

        }
    }

    @Override
    public void initTitle() {
        // Sets the title text and the default back action for this page.
        setTitleMiddle(R.string.str_class_data);
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // A new listener is built on each call, and it switches on the clicked view's id. Some
        // branches return early instead of acting.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_setting_forbid_talk_panel:
                        // Only users whose user_identity is 2 or below can open forbid settings,
                        // matching the arrow shown by setGagStatus. For other users the tap does
                        // nothing.
                        if (classuserdata != null && classuserdata.user_identity <= 2) {
                            ChatForbidSettingActivity.chatForbid(ClassSettingActivity.this, classuserdata.class_id);
                        }
                        break;
                    case R.id.class_setting_message_service_panel:
                        if (intentData.identityType != 0) {
                            return;
                        }
                        // Marks the page stale before leaving, so the remaining SMS count and
                        // switch reload on return.
                        setNeedUpdate(true);
                        ActivityWebIntentData data = new ActivityWebIntentData();
                        // Builds a local asset page URL. When className is empty the class id is
                        // used as the name, so class id 12 with no name gives class_names=12.
                        data.url = "file:///android_asset/customer/classmsg.html?class_ids="
                                + intentData.classID + "&class_names="
                                + (StringFormatUtil.isStringEmpty(className) ? "" + intentData.classID : className) +
                                "&uid=" + BaseData.getInstance(ClassSettingActivity.this).uid + "&type=0";
                        data.title = getString(R.string.sms_server);
                        WebViewActivity.webActivity(ClassSettingActivity.this, data);
                        break;
                    case R.id.setting_class_card: //班级名片
                        Intent intentCard = new Intent(ClassSettingActivity.this, ClassSettingNoticeActivity.class);
                        // Passes only the class id and a page identifier of 1, which the card page
                        // receives as extras.
                        intentCard.putExtra("classId", intentData.classID);
                        intentCard.putExtra("pageIdentify", 1);
                        startActivity(intentCard);
                        break;
                    case R.id.setting_class_album: //班级相册
                        IntentData_album_albumBrowseActivity albumBean = new IntentData_album_albumBrowseActivity();
                        albumBean.albumType = 1;
                        albumBean.pageType = 1;
                        albumBean.identity = intentData.identityType;
                        albumBean.classId = intentData.classID;
                        // creator_id stays 0 until the class info reply has set it.
                        albumBean.targetUid = creator_id;
                        // Both names present gives "check(name)", so "A" and "B" give "A(B)".
                        // Otherwise whichever single name exists is used, the same rule
                        // setClassName applies.
                        if (!StringFormatUtil.isStringEmpty(classCheckName) && !StringFormatUtil.isStringEmpty(className)) {
                            albumBean.className = classCheckName + "(" + className + ")";
                        } else {
                            if (!StringFormatUtil.isStringEmpty(classCheckName)){
                                albumBean.className = "" + classCheckName;
                            } else {
                                albumBean.className = "" + className;
                            }
                        }
                        // Resets the shared Utility.PAGE flag before starting the album page.
                        Utility.PAGE = false;
                        Intent intentAlbum = new Intent(ClassSettingActivity.this, Album_activity_albumBrowse.class);
                        intentAlbum.putExtra("IntentData", albumBean);
                        startActivity(intentAlbum);
                        break;
                    case R.id.setting_class_news: //班级通知
                        // identityType 0 and 1 open the notice editor, and others get the
                        // read-only notice page. Both receive the same extras, including the
                        // notice text loaded as topic.
                        if (intentData.identityType < 2) {
                            Intent intentNoticeEdit = new Intent(ClassSettingActivity.this, ClassSettingNewsEditActivity.class);
                            intentNoticeEdit.putExtra("classID", intentData.classID);
                            intentNoticeEdit.putExtra("classNews", noticeContent);
                            intentNoticeEdit.putExtra("identityType", intentData.identityType);
                            intentNoticeEdit.putExtra("pageIdentify", 0);
                            startActivity(intentNoticeEdit);
                        } else {
                            Intent intentNews = new Intent(ClassSettingActivity.this, ClassSettingNewsActivity.class);
                            intentNews.putExtra("classID", intentData.classID);
                            intentNews.putExtra("classNews", noticeContent);
                            intentNews.putExtra("identityType", intentData.identityType);
                            intentNews.putExtra("pageIdentify", 0);
                            startActivity(intentNews);
                        }
                        break;
                    case R.id.setting_class_member: //班级成员
                        if (intentData.identityType < 3) {
                            Intent intentMem = new Intent(ClassSettingActivity.this, ClassMemberCreateActivity.class);
                            intentMem.putExtra("classID", intentData.classID);
                            intentMem.putExtra("identityType", intentData.identityType);
                            intentMem.putExtra("groupType", intentData.groupType);
                            startActivity(intentMem);
                        } else {
                            Intent intentMem = new Intent(ClassSettingActivity.this, ClassMemberJoinActivity.class);
                            intentMem.putExtra("classID", intentData.classID);
                            intentMem.putExtra("identityType", intentData.identityType);
                            intentMem.putExtra("groupType", intentData.groupType);
                            startActivity(intentMem);
                        }
                        break;
                    case R.id.setting_student_info: //学生资料
                        Intent intentStu = new Intent(ClassSettingActivity.this, StudentDataActivity.class);
                        intentStu.putExtra("classid", intentData.classID);
                        // Passes the creator id loaded by the class info reply, which is 0 before
                        // that reply arrives.
                        intentStu.putExtra("creatorid", creator_id);
                        startActivity(intentStu);
                        break;
                    case R.id.setting_class_server: //班级服务
                        // For identityType above 1, an unset service, meaning empty or equal to
                        // the "not set" string, does nothing. Managers can always open the page.
                        if (intentData.identityType > 1
                                && (StringFormatUtil.isStringEmpty(serviceType) || serviceType.equals(getString(R.string.str_not_set)))) {
                            return;
                        }
                        setNeedUpdate(true);
                        ActivityWebIntentData data2 = new ActivityWebIntentData();
                        data2.url = "file:///android_asset/customer/classservice.html?uid="
                                + BaseData.getInstance(ClassSettingActivity.this).uid + "&classid=" + intentData.classID + "&type=0";
                        data2.title = getString(R.string.str_class_server);
                        // Only identityType 0 and 1 get a right-hand title button that opens the
                        // setclassservice page for this class and user.
                        if (intentData.identityType < 2) {
                            RightOper right = new RightOper();
                            right.rightTitle = getString(R.string.str_repeat_set);
                            right.nextTitle = right.rightTitle;
                            right.rightUrl = "/customer/setclassservice.html?uid=" + BaseData.getInstance(ClassSettingActivity.this).uid + "&classid=" + intentData.classID + "&type=0";
                            right.rightOperType = 1;
                            data2.rights.add(right);
                        }
                        WebViewActivity.webActivity(ClassSettingActivity.this, data2);
                        break;
                    case R.id.setting_class_myserver: //我的班级服务
                        // Opens the same class service page as the class-service row, but with a
                        // right-hand button that leads to the service rules page.
                        setNeedUpdate(true);
                        ActivityWebIntentData data3 = new ActivityWebIntentData();
                        data3.url = "file:///android_asset/customer/classservice.html?uid="
                                + BaseData.getInstance(ClassSettingActivity.this).uid + "&classid=" + intentData.classID + "&type=0";
                        data3.title = getString(R.string.str_class_server);
                        RightOper ruleOper = new RightOper();
                        ruleOper.rightTitle = getString(R.string.str_service_regulations);
                        ruleOper.nextTitle = ruleOper.rightTitle;
                        ruleOper.rightUrl = "/customer/classservicerule.html";
                        ruleOper.rightOperType = 1;
                        data3.rights.add(ruleOper);
                        WebViewActivity.webActivity(ClassSettingActivity.this, data3);
                        break;
                    case R.id.setting_school_in: //班级入校
                        // There are three outcomes. With no school and identityType 0 the page to
                        // join a school opens, any class with a school opens the school info page,
                        // and others see a tip that the class has not joined a school.
                        if (schoolID == 0 && intentData.identityType == 0) {
                            ActivityClassEnterSchoolIntentData enterSchoolIntentData = new ActivityClassEnterSchoolIntentData();
                            enterSchoolIntentData.classID = intentData.classID;
                            Intent intent = new Intent(ClassSettingActivity.this, ClassEnterSchoolActivity.class);
                            intent.putExtra("IntentData", enterSchoolIntentData);
                            startActivity(intent);
                        } else if (schoolID != 0) {
                            ActivityClassSettingSchoolInfoActivityIntentData schoolInfoActivityIntentData = new ActivityClassSettingSchoolInfoActivityIntentData();
                            schoolInfoActivityIntentData.schoolID = schoolID;
                            schoolInfoActivityIntentData.classID = intentData.classID;
                            schoolInfoActivityIntentData.identityType = intentData.identityType;
                            Intent intentSchoolInfo = new Intent(ClassSettingActivity.this, ClassSettingSchoolInfoActivity.class);
                            intentSchoolInfo.putExtra("IntentData", schoolInfoActivityIntentData);
                            startActivity(intentSchoolInfo);
                        } else {
                            showMessage(R.string.tips_the_class_not_join_school);
                        }
                        break;
                    case R.id.setting_class_check: //审核设置
                        // Identities 2 and above get no reaction here, matching the hidden check
                        // arrow set in init.
                        if(intentData.identityType < 2) {
                            Intent intentCheck = new Intent(ClassSettingActivity.this, ClassSettingCheckActivity.class);
                            intentCheck.putExtra("classID", intentData.classID);
                            intentCheck.putExtra("checkType", checkType);
                            startActivity(intentCheck);
                        }
                        break;
                    case R.id.setting_my_card: //群名片
                        Intent intentMyCard = new Intent(ClassSettingActivity.this, ClassSettingGroupCardActivity.class);
                        intentMyCard.putExtra("classID", intentData.classID);
                        // Edits the current user's own card in this class, starting from the
                        // nickname loaded by the class info reply.
                        intentMyCard.putExtra("uidTarget", BaseData.getInstance(ClassSettingActivity.this).uid);
                        intentMyCard.putExtra("groupName", nickName);
                        intentMyCard.putExtra("pageIdentify", 0);
                        startActivity(intentMyCard);
                        break;
                    case R.id.setting_my_children: //我的孩子
                        // Requests the child list only when the class info reply has given
                        // children ids and identityType is 3. The reply is handled in
                        // class_listener, not here.
                        if (!StringFormatUtil.isStringEmpty(childIds) && intentData.identityType == 3) {
                            requestLove();
                        }
                        break;
                    case R.id.setting_my_message_clear: //清空信息
                        showDeleteDialog();
                        break;
                    case R.id.setting_chat_record_search: //搜索聊天记录
                        ActivitySearchChatRecordIntentData searchIntentData = new ActivitySearchChatRecordIntentData();
                        searchIntentData.uid_target = "" + intentData.classID;
                        searchIntentData.chat_type = ChatTypeUtils.ChatType.CLASS;
                        Intent intent = new Intent(ClassSettingActivity.this, SearchChatRecordActivity.class);
                        intent.putExtra("IntentData", searchIntentData);
                        // Request code 48 must match the check in onActivityResult, which forwards
                        // a result from the search page.
                        startActivityForResult(intent, 48);
                        break;
                    case R.id.setting_class_exit:// 退出班级
                        // The message text and the action both depend on identityType 0. Nothing
                        // is sent until the confirm button is pressed.
                        CommonDialog.Build(ClassSettingActivity.this).setMessage(intentData.identityType == 0 ? getString(R.string.tips_dismiss_the_class) : getString(R.string.tips_quit_the_class))
                                .setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (intentData.identityType == 0) {
                                            // Sends command 20/39, whose case 39 reply removes
                                            // local data and closes this page.
                                            requestDeleteClass();
                                        } else {
                                            requestQuitClass();
                                        }
                                    }
                                })
                                .showconfirm();
                        break;
                    case R.id.setting_class_agency://代理商信息
                        // Passes the agent name and phone loaded by the class info reply, both
                        // normalized to "" when empty.
                        Intent intentAgency = new Intent(ClassSettingActivity.this,ClassAgencyActivity.class);
                        intentAgency.putExtra("agent_name",agent_name);
                        intentAgency.putExtra("agent_tel",agent_tel);
                        startActivity(intentAgency);
                        break;
                    case R.id.setting_class_information://进入校园资讯页面
                        setNeedUpdate(true);
                        // Marks the page for reload and opens the news page with argument 3.
                        EduNewsActivity.goEduNewsActivity(ClassSettingActivity.this, 3);
                        break;
                }
            }
        };
    }

    private void requestClassSettingInfo() {
        // Sends main command 20, sub 8 with the class id and uid. The reply fills the fields in
        // operationFunForClass case 8. The loading indicator shown here is dismissed in
        // class_listener.onResult, and any exception while building the request is only printed.
        try {
            JSONObject object = new JSONObject();
            object.put("classid", intentData.classID);
            object.put("uid", BaseData.getInstance(this).uid);
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 20, 8, object.toString(), class_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestClassSettingMessageService(boolean isChecked) {
        // The requested state is passed as the extra argument to startTcp. The case 48 handler
        // reads it back through getExtend to choose its message.
        try {
            JSONObject object = new JSONObject();
            object.put("class_id", intentData.classID);
            object.put("uid", BaseData.getInstance(ClassSettingActivity.this).uid);
            object.put("sms_switch", isChecked);
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 20, 48, object.toString(), isChecked, class_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestQuitClass() {
        // Sends 20/19. On success the case 19 handler clears local chat data and closes this page
        // and related pages.
        try {
            JSONObject object = new JSONObject();
            object.put("class_id", intentData.classID);
            object.put("uid", BaseData.getInstance(ClassSettingActivity.this).uid);
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 20, 19, object.toString(), class_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除班级
    private void requestDeleteClass() {
        // Sends 20/39. It differs from requestQuitClass only in sub command, and its handler does
        // not delete group chat records through ChatDBImpl.
        try {
            JSONObject object = new JSONObject();
            object.put("class_id", intentData.classID);
            object.put("uid", BaseData.getInstance(ClassSettingActivity.this).uid);
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 20, 39, object.toString(), class_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestLove() {
        // Sends main command 7, sub 60. Its reply is the only one class_listener handles inline.
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("class_id", intentData.classID);
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 7, 60,
                    object.toString(), class_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置免打扰
     *
     * @param isNoDisturb
     */
    private void setMsgAvoid(boolean isNoDisturb) {
        // Sends 20/3 with mode_type 1 for do-not-disturb on and 0 for off. It shows no loading
        // indicator, though onResult still calls dismissLoad.
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("class_id", intentData.classID);
            object.put("mode_type", isNoDisturb ? 1 : 0);
            HostImpl.getHostInterface(this).startTcp(this, 20, 3, object.toString(), class_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single callback shared by every request in this class. It tells the replies apart by main
     * and sub command.
     */
    final onTcpListener class_listener = new onTcpListener() {

        @Override
        public void onResult(Context context, TcpResult result) {
            // Runs first for every reply, success or failure, so the loading indicator never stays
            // up.
            dismissLoad();
            // On a failed request the content is shown as the message text and nothing is parsed.
            if (!result.isSuccessed()) {
                showMessage(result.getContent());
                return;
            }
            if (result.getMaincommond() == 7 && result.getSubcommond() == 60) {
                try {
                    //清空上次所存内容
                    loveList.clear();
                    JSONObject contentObj = new JSONObject(result.getContent());
                    JSONArray childarray = contentObj.optJSONArray("careSelResult");
                    // A missing careSelResult array is treated as an empty list, which leads to
                    // the failure tip below.
                    for (int i = 0; childarray != null && i < childarray.length(); i++) {
                        JSONObject careObj = childarray.getJSONObject(i);
                        // Each child is built from its JSON object plus the current date string
                        // from MyDateUtils.format_date_3.
                        ChildBean careChild = new ChildBean(careObj, MyDateUtils.format_date_3());
                        loveList.add(careChild);
                    }
                    //如果列表中没有可选孩子
                    if (loveList.size() == 0) {
                        showMessage(R.string.tips_care_list_fail);
                        return;
                    }

                    // With exactly one child, the child operation page opens directly with mark 1.
                    // With two or more, the list is handed to the chooser page.
                    if (loveList.size() == 1){
                        Intent intent = new Intent(ClassSettingActivity.this,ChildOprateActivity.class);
                        intent.putExtra("mark",1);//只用于区分跳转页面
                        intent.putExtra("love",(Parcelable) loveList.get(0));//用于展示孩子资料
                        startActivity(intent);
                    } else {//我的孩子跳转
                        Intent intent = new Intent(ClassSettingActivity.this,ClassSettingMyChildrenActivity.class);
                        intent.putExtra("loveList",(Serializable)loveList);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    // A bad child entry stops parsing and is only printed, so no page opens.
                    e.printStackTrace();
                }
            }
            // Every successful reply reaches here, including 7/60. Only main command 20 is acted
            // on.
            operationFun(result);
        }
    };

    public void operationFun(TcpResult result) {
        // Main commands other than 20 fall through and are ignored.
        switch (result.getMaincommond()) {
            case 20:
                operationFunForClass(result);
                break;
        }
    }

    private void operationFunForClass(final TcpResult tResult) {
        // Sub commands 8, 3, 48, 39 and 19 match the requests built above. Any other is ignored.
        switch (tResult.getSubcommond()) {
            case 8: //获取班级信息
                try {
                    JSONObject obj = new JSONObject(tResult.getContent());

                    // optInt returns 0 when the key is absent, so a missing validate_type shows as
                    // "no check needed".
                    checkType = obj.optInt("validate_type");

                    className = obj.optString("name");
                    // Text fields are normalized to "" so they can be used as labels and intent
                    // extras.
                    if (StringFormatUtil.isStringEmpty(className)) {
                        className = "";
                    }

                    creator_id = obj.optLong("creator");

                    // isNull is true for both a missing key and a JSON null. optString would turn
                    // a JSON null into the text "null", so such a value becomes "" instead.
                    if (obj.isNull("class_check_name")) {
                        classCheckName = "";
                    } else {
                        classCheckName = obj.optString("class_check_name");
                    }

                    // 0 means the class has no school. The school click and setAgency test against
                    // this value.
                    schoolID = obj.optInt("school_id");

                    schoolName = obj.optString("school_name");
                    if (StringFormatUtil.isStringEmpty(schoolName)) {
                        schoolName = "";
                    }

                    nickName = obj.optString("nickname");
                    if (StringFormatUtil.isStringEmpty(nickName)) {
                        nickName = "";
                    }

                    noticeContent = obj.optString("topic");
                    if (StringFormatUtil.isStringEmpty(noticeContent)) {
                        noticeContent = "";
                    }

                    childIds = obj.optString("children_uid");
                    if (StringFormatUtil.isStringEmpty(childIds)) {
                        childIds = "";
                    }

                    childStr = obj.optString("children");
                    if (StringFormatUtil.isStringEmpty(childStr)) {
                        childStr = "";
                    }

                    ownerName = obj.optString("real_name");

                    tel = obj.optString("tel");

                    serviceType = obj.optString("service_type");
                    if (StringFormatUtil.isStringEmpty(serviceType)) {
                        serviceType = "";
                    }
                    classAddr = obj.optString("class_address");
                    if (StringFormatUtil.isStringEmpty(classAddr)) {
                        classAddr = "";
                    }

                    member_count = obj.optInt("member_count");

                    // Only identityType 0 gets the count and a live switch. hasInit is set after
                    // setChecked, so this first programmatic change is ignored and does not send a
                    // request.
                    if (intentData.identityType == 0) {
                        classMessageCount.setText(getString(R.string.surplus_count_with_brackets, obj.optInt("remain_sms_count")));
                        messageServiceSwitch.setChecked(obj.optBoolean("sms_switch"));
                        hasInit = true;
                    } else {
                        // Other identities see only a status text, either opened or not opened.
                        if (obj.optBoolean("sms_switch")){
                            classMessageStatus.setText(R.string.sms_has_open);
                        }else {
                            classMessageStatus.setText(R.string.str_not_opened);
                        }
                    }

                    // Can hide the my-children row even for identityType 3.
                    if (obj.optInt("is_student") == 1) {
                        myChildren.setVisibility(View.GONE);
                    }

                    //是否固定班级，固定班级不显示退出按钮
                    issolidschool = obj.optInt("is_solid_school");
                    is_hiding_class_service = obj.optInt("is_hiding_class_service");//隐藏班级服务
                    // A value of 1 hides both service rows. A later reply with 0 does not show
                    // them again.
                    if (is_hiding_class_service == 1) {
                        classServer.setVisibility(View.GONE);
                        classMyServer.setVisibility(View.GONE);//我的班级服务
                    }

                    //添加代理商信息
                    agent_name = obj.optString("agent_name");//代理商信息
                    if (StringFormatUtil.isStringEmpty(agent_name)){
                        agent_name = "";
                    }
                    setting_class_agency_text.setText(agent_name);
                    agent_tel =obj.optString("agent_tel");//代理商电话
                    if (StringFormatUtil.isStringEmpty(agent_tel)){
                        agent_tel = "";
                    }
                    agent_addr = obj.optString("agent_addr");//代理商地址
                    if (StringFormatUtil.isStringEmpty(agent_addr)){
                        agent_addr ="";
                    }

                    // Stores the is_gag value in the class cache, then setGagStatus refreshes the
                    // forbid label.
                    DBCacheImpl.setClassGagState(ClassSettingActivity.this, intentData.classID, obj.optInt("is_gag"));

                    setGagStatus();

                    // These setters run only after every field above has been parsed. An exception
                    // earlier in the block skips them all.
                    setCheckType(); //审核设置

                    setClassName(); //班级名片

                    setSchoolName(); //班级入校

                    setNickName(); //群名片

                    setChildName(); //我的孩子

                    setServiceType(); //班级服务

                    updateExitBtn();//退出按钮

                    setAgency();//代理商菜单
                } catch (Exception e) {
                    // Any failure while parsing or updating views ends this case early, and the
                    // error is only printed.
                    e.printStackTrace();
                }
                break;
            case 3:
                // A reply that is not numeric leaves result at 0, which is handled as a failure.
                int result = 0;
                try {
                    result = Integer.valueOf(tResult.getContent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On success the local mode_type is flipped rather than set from the request, so 0
                // becomes 1 with the "no disturb open" tip. The change is written to the database
                // on DB_THREAD, and only the mode_type column is updated.
                if (result == 1) {
                    if (classuserdata != null) {
                        if (classuserdata.mode_type == 1) {
                            classuserdata.mode_type = 0;
                            showMessage(R.string.tips_msg_no_disturb_close);
                        } else {
                            classuserdata.mode_type = 1;
                            showMessage(R.string.tips_msg_no_disturb_open);
                        }
                        DBUtils.DB_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                new ClassDataDBImpl(ClassSettingActivity.this, BaseData.getInstance(ClassSettingActivity.this).uid).update(classuserdata, new String[]{"mode_type"});
                            }
                        });
                    }
                } else {
                    // On failure the switch is reset with its listener detached, so this
                    // setChecked call does not send setMsgAvoid again. The switch is checked if
                    // mode_type is 1; otherwise it follows result != 0, so it is unchecked when
                    // result is 0.
                    toastSetFails();
                    if (classuserdata != null) {
                        messageSwitch.setOnCheckedChangeListener(null);
                        messageSwitch.setChecked(classuserdata.mode_type == 1 ? true : (result != 0));
                        messageSwitch.setOnCheckedChangeListener(this);
                    }
                }
                break;
            case 48: //开启或关闭短信服务
                // Reuses the result variable declared in case 3, with the same rule that a
                // non-numeric reply counts as failure.
                result = 0;
                try {
                    result = Integer.valueOf(tResult.getContent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result == 1) {
                    // The extend value is the isChecked flag passed with the request, so true
                    // means the user was turning SMS service on.
                    if (tResult.getExtend() != null) {//成功
                        if ((Boolean) tResult.getExtend()) {//开启短信服务
                            showMessage(R.string.tips_sms_server_open);
                        } else {//关闭短信通知
                            showMessage(R.string.tips_sms_server_close);
                        }
                    }
                } else {//失败
                    if ((Boolean) tResult.getExtend()) {//开启短信服务
                        showMessage(R.string.tips_sms_server_open_fail);
                    } else {//关闭短信通知
                        showMessage(R.string.tips_sms_server_close_fail);
                    }
                }
                break;
            case 39: //删除班级
                result = 0;
                try {
                    result = Integer.valueOf(tResult.getContent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On success the group messages are marked read, the class is removed from the
                // cache and the group message list is cleared. Then the chat, member and detail
                // pages are closed, and this page is closed last.
                if (result != 1) {
                    showMessage(R.string.tips_operate_fail);
                } else {
                    showMessage(R.string.tips_dismiss_class_success);
                    MessageUtil.updateGroupMsgRead(this, String.valueOf(intentData.classID));
                    DBCacheImpl.deleteUserClass(ClassSettingActivity.this, intentData.classID);
                    //结束群聊信息
                    ChatUtils.deleteGroupMessageListForUser("" + intentData.classID);
                    ActivityListUtil.finishActivity(this, ChatActivity.class);
                    ActivityListUtil.finishActivity(this, ClassMemberActivity.class);
                    ActivityListUtil.finishActivity(this, ClassDetailActivity.class);
                    finish();
                }
                break;
            case 19: //班级退群
                result = 0;
                try {
                    result = Integer.valueOf(tResult.getContent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result != 1) {
                    showMessage(R.string.tips_operate_fail);
                } else {
                    showMessage(R.string.tips_quit_class_success);
                    // Same cleanup as dismissing a class, with one more step: ChatDBImpl also
                    // deletes this group's records for the current user.
                    MessageUtil.updateGroupMsgRead(this, String.valueOf(intentData.classID));
                    DBCacheImpl.deleteUserClass(ClassSettingActivity.this, intentData.classID);//更新缓存
                    ChatDBImpl dbImpl = new ChatDBImpl(this, BaseData.getInstance(this).uid);
                    dbImpl.deleteGroupInfo("" + intentData.classID, "" + BaseData.getInstance(this).uid);
                    //结束群聊信息
                    ChatUtils.deleteGroupMessageListForUser("" + intentData.classID);
                    ActivityListUtil.finishActivity(this, ChatActivity.class);
                    ActivityListUtil.finishActivity(this, ClassMemberActivity.class);
                    ActivityListUtil.finishActivity(this, ClassDetailActivity.class);
                    finish();
                }
                break;
        }
    }

    /**
     * 展示代理商菜单或隐藏
     */
    private void setAgency() {
        // Uses the same rule as the school arrow. The row shows for identityType 0 when there is
        // no school, and for any identity when the class has a school.
        if (schoolID == 0 && intentData.identityType == 0) {
            setting_class_agency.setVisibility(View.VISIBLE);
        } else if (schoolID != 0) {
            setting_class_agency.setVisibility(View.VISIBLE);
        } else {
            setting_class_agency.setVisibility(View.GONE);
        }
    }

    private void setGagStatus() {
        // With no cached class record, the label and arrow keep whatever they showed before.
        if (classuserdata != null) {
            boolean hasOpenGagStatus = false;
            BaseClass baseClass = classuserdata.getBaseClass();
            // Any non-zero is_gag counts as forbid-talk being on.
            if (baseClass != null && baseClass.is_gag != 0) {
                hasOpenGagStatus = true;
            }
            mForbidStatusText.setText(hasOpenGagStatus ? R.string.str_has_open : R.string.str_close);

            //只有老师才能设置，其他人都不可以
            mForbidArrow.setVisibility(classuserdata.user_identity > 2 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    //班级名片
    private void setClassName() {
        // For example, check name "A" with class name "B" shows "A(B)", and an empty check name
        // shows just "B".
        String name = "";
        if (!StringFormatUtil.isStringEmpty(classCheckName) && !StringFormatUtil.isStringEmpty(className)) {
            name = classCheckName + "(" + className + ")";
        } else {
            if (!StringFormatUtil.isStringEmpty(classCheckName)){
                name =   "" + classCheckName;
            } else {
                name = "" + className;
            }
        }
        classCardText.setText(name);
    }

    //班级入校
    private void setSchoolName() {
        // Shows the "no joined school" text when the reply gave no school name, which case 8 turns
        // into "".
        if (TextUtils.isEmpty(schoolName)) {
            classSchoolText.setText(R.string.no_joined_school);
        } else {
            classSchoolText.setText(schoolName);
        }
    }

    //群名片
    private void setNickName() {
        myCardText.setText(nickName);
    }

    //我的孩子
    private void setChildName() {
        myChildrenText.setText(childStr);
    }

    //班级服务
    private void setServiceType() {
        classServerText.setText(serviceType);
    }

    //固定班级不显示退出按钮
    private void updateExitBtn() {
        // 0 means a class that is not fixed, so the exit row is shown. Any other value hides it,
        // whatever init chose.
        if (issolidschool == 0) {
            exitClass.setVisibility(View.VISIBLE);
        } else {
            exitClass.setVisibility(View.GONE);
        }
    }


    //班级校验方式
    private void setCheckType() {
        // Values outside 0 to 3 leave the previous text in place.
        switch (checkType) {
            case 0:
                classCheckText.setText(getString(R.string.class_setting_check_noneed));
                break;
            case 1:
                classCheckText.setText(getString(R.string.class_setting_check_open));
                break;
            case 2:
                classCheckText.setText(getString(R.string.class_setting_check_refuse));
                break;
            case 3:
                classCheckText.setText(getString(R.string.class_setting_check_hide));
                break;
        }
    }

    private void showDeleteDialog() {
        // Clears only local data after confirmation, and no server request is sent. The
        // confirmation tip is shown before the deletes run.
        CommonDialog.Build(this).setMessage(getString(R.string.tips_clear_msg_record)).setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessage(R.string.tips_msg_record_clear);
                ChatDBImpl dbImpl = new ChatDBImpl(ClassSettingActivity.this, BaseData.getInstance(ClassSettingActivity.this).uid);
                dbImpl.deleteGroupInfo("" + intentData.classID, "" + BaseData.getInstance(ClassSettingActivity.this).uid);
                //结束群聊信息
                ChatUtils.deleteGroupMessageListForUser("" + intentData.classID);
            }
        }).showconfirm();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The do-not-disturb switch sends every user or programmatic change straight to
        // setMsgAvoid. The SMS switch is gated by hasInit.
        switch (buttonView.getId()) {
            case R.id.setting_my_message_switch:
                setMsgAvoid(isChecked);
                break;
            case R.id.class_setting_message_service_switch:
                if (!hasInit) {
                    return;
                }
                requestClassSettingMessageService(isChecked);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. A result from the chat search page, request 48, is forwarded
        // to this page's caller and closes this page. A null data intent is ignored.
        if (resultCode == -1 && requestCode == 48) {
            if (data != null) {
                setResult(-1, data);
                finish();
            }
        }
    }

}
