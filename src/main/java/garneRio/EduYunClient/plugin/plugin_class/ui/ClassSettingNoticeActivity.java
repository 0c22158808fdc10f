/*
 * Shows the card of a class or group: its ID, name, address, creator, topic, member count and a QR
 * code, with buttons to post a notice and to share. Each onStart sends a TCP request; get_listener
 * fills cardInfo from the JSON reply, then getData copies it into the string fields and init
 * rebuilds the views, so getData must run before init. Two static updaters change the name and
 * address of the live screen through a weak reference. The "pageIdentify" extra picks class mode
 * (1) or group mode (anything else) for the title, QR text, share link and back target.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.entity.BusinessCardInfo;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsClassActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsGroupActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsMoreActivity;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassCreateSendNoticeIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.QR_StrUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * Description:群名片
 */
public class ClassSettingNoticeActivity extends BaseTitleActivity {

    /**
     * Static so the static updaters can reach the open screen; being weak, it does not keep a
     * destroyed activity in memory, and onDestroy clears it.
     */
    private static WeakReference<ClassSettingNoticeActivity> instance;

    BaseData baseData;
    private int
            classID,//当前班级ID
            identityType,
            pageIdentify;//1班级，其他为群
    /**
     * classNameStr stays null until the first reply has gone through getData, so the static
     * updaters use it as a "card loaded" check.
     */
    private String classAddr, classNameStr, classIDStr, classCheckName, ownerNameStr, ownerTelStr, ownerState;
    private TextView className, classAddress;
    private int member_count;
    ShareUtil uMmanager;
    ImageView qrImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, and a missing "pageIdentify" also gives 0, which selects group
        // mode.
        classID = getIntent().getIntExtra("classId", 0);
        pageIdentify = getIntent().getIntExtra("pageIdentify", 0);
        setContentView(R.layout.activity_class_setting_notice);
        instance = new WeakReference<>(this);
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    /**
     * Does nothing before the card has loaded. Shows "checkName(name)" when both parts are
     * non-empty, otherwise whichever one is non-empty. It sets plain text without the member count
     * or badge that init adds; the next onStart reload rebuilds the full label.
     */
    public static void setUpdateName(String name) {
        if (instance == null) return;
        ClassSettingNoticeActivity activity = instance.get();
        if (activity == null) return;
        if (activity.classNameStr == null) return;
        activity.classNameStr = name;
        String shownName;
        if (StringFormatUtil.isStringEmpty(activity.classCheckName) || StringFormatUtil.isStringEmpty(name)) {
            if (!StringFormatUtil.isStringEmpty(activity.classCheckName)) {
                shownName = "" + activity.classCheckName;
            } else {
                shownName = "" + name;
            }
        } else {
            shownName = activity.classCheckName +
                    "(" + name + ")";
        }
        activity.className.setText(shownName);
    }

    public static void setUpdateAddress(String name) {
        if (instance == null) return;
        ClassSettingNoticeActivity activity = instance.get();
        if (activity == null) return;
        if (activity.classNameStr == null) return;
        activity.classAddress.setText(name);
    }

    /**
     * Resolves the img tags that init writes into the name label: the src holds a drawable
     * resource ID as a decimal string, so a non-numeric src would throw NumberFormatException.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int imageId = Integer.parseInt(source);
            Drawable drawable = getResources().getDrawable(imageId);
            // Html needs bounds on the drawable; without them the inline icon would be drawn at
            // zero size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    /**
     * Copies the reply from cardInfo into the display fields. Empty creator name or phone become
     * "" so init can call equals and format on them.
     */
    private void getData() {//获取组织及班级信息
        classIDStr = "No." + classID;
        identityType = cardInfo.user_identity;
        classCheckName = cardInfo.class_name;
        classNameStr = cardInfo.class_remark;
        classAddr = cardInfo.addr;
        //创建者
        ownerNameStr = cardInfo.creator_name;
        ownerState = cardInfo.topic;
        if (StringFormatUtil.isStringEmpty(ownerNameStr)) {
            ownerNameStr = "";
        }
        ownerTelStr = cardInfo.tel;//创建者电话
        if (StringFormatUtil.isStringEmpty(ownerTelStr)) {
            ownerTelStr = "";
        }
        // Masks the four middle digits of numbers longer than six characters; e.g. "13812345678"
        // has length 11, so (11-4)/2 = 3 and the result is "138" + "****" + "5678". Shorter
        // numbers are shown unchanged.
        if (ownerTelStr.length() > 6) {
            ownerTelStr = ownerTelStr.substring(0, (ownerTelStr.length() - 4) / 2) + "****" + ownerTelStr.substring((ownerTelStr.length() - 4) / 2 + 4);
        }
        member_count = cardInfo.member_count;
    }

    /**
     * Runs after every reply, so views are looked up and listeners set again on each reload.
     */
    private void init() {
        // The edit button appears only for identity values below 2, the same check onClickRight
        // makes before opening the editor.
        if (identityType < 2)
            setTitleRight(getString(R.string.str_edit));
        //班级/组织ID
        TextView classIdView = findViewById(R.id.class_setting_notice_id);
        classIdView.setText(classIDStr);
        //班级名称
        className = findViewById(R.id.class_setting_notice_classname);
        String shownName;
        if (StringFormatUtil.isStringEmpty(classCheckName) || StringFormatUtil.isStringEmpty(classNameStr)) {
            if (!StringFormatUtil.isStringEmpty(classCheckName)) {
                shownName = "" + classCheckName;
            } else {
                shownName = "" + classNameStr;
            }
        } else {
            shownName = classCheckName + "(" + classNameStr + ")";
        }
        // The name is escaped before the img tag is appended, so characters such as < or & in a
        // name show as text instead of being read as markup.
        shownName = TextUtils.htmlEncode(shownName);
        ImageView iv_approve = findViewById(R.id.iv_approve);

        if (pageIdentify == 1) {
            // In class mode, is_validated 0 gives the uncertified badge and no inline icon; any
            // other value adds the certification icon whose resource ID imageGetter turns back
            // into a drawable.
            if (cardInfo.is_validated == 0) {
                shownName = shownName + " [" + member_count + "/100]";
                iv_approve.setBackgroundResource(R.drawable.stu_uncertification);
            } else {
                shownName = shownName + " <img src=\"" + R.drawable.certification + "\" />[" + member_count + "/100]";
                iv_approve.setBackgroundResource(R.drawable.stu_certification);
            }
        } else {
            iv_approve.setVisibility(View.GONE);
            shownName = shownName + " [" + member_count + "/100]";
        }
        className.setText(Html.fromHtml(shownName, imageGetter, null));
        //班级地址
        classAddress = findViewById(R.id.class_setting_notice_class_address);
        if (!StringFormatUtil.isStringEmpty(classAddr)) {
            classAddress.setText(classAddr);
        } else {
            classAddress.setText(R.string.str_not_set);
        }
        //创建者信息
        TextView ownerInfo = findViewById(R.id.class_setting_notice_owner_info);
        // A phone of "0" shows the name alone; any other value, including "", is joined to the
        // name with a full-width space.
        if (!ownerTelStr.equals("0")) {
            ownerInfo.setText(String.format("%s　%s", ownerNameStr, ownerTelStr));
        } else {
            ownerInfo.setText(ownerNameStr);
        }

        //主题
        TextView ownerStateView = findViewById(R.id.class_setting_notice_owner_state);
        if (!StringFormatUtil.isStringEmpty(ownerState)) {
            ownerStateView.setText(ownerState);
        } else {
            ownerStateView.setText(R.string.str_not_set);
        }
        //发布通知与分享
        TextView some = findViewById(R.id.class_setting_notice_some);
        TextView shared = findViewById(R.id.class_setting_notice_shared);
        some.setOnClickListener(mUnDoubleClickListener);
        shared.setOnClickListener(mUnDoubleClickListener);
        qrImage = findViewById(R.id.class_setting_notice_qrcode);
        // shareUrl is set here and later used by the share button, so sharing a class relies on
        // init having run first.
        if (pageIdentify == 1) {
            // 获取二维码
            shareUrl = QR_StrUtil.getClassQrStr(this, classID);
        } else {
            shareUrl = QR_StrUtil.getGroupQrStr(this, classID);
        }
        // The QR bitmap is built from shareUrl with a cache file path derived from the same
        // string; if it comes back null the image view keeps its previous content.
        Bitmap mBitmap = CommonUtilsManager.getQRCodeBitmap(shareUrl, FileCacheUtil.getDownloadFilePath(ClassSettingNoticeActivity.this, shareUrl));
        if (mBitmap != null) {
            qrImage.setImageBitmap(mBitmap);
        }
    }

    //点击事件
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Handles the two views init wires to mUnDoubleClickListener: posting a notice and
        // sharing.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.class_setting_notice_some://发布通知
                        // The notice screen receives the class ID and pageIdentify as groupType,
                        // so it knows whether the target is a class or a group.
                        ActivityClassCreateSendNoticeIntentData data = new ActivityClassCreateSendNoticeIntentData();
                        data.ClassID = classID;
                        data.groupType = pageIdentify;
                        Intent i = new Intent(ClassSettingNoticeActivity.this, ClassCreateSendNoticeActivity.class);
                        i.putExtra("IntentData", data);
                        startActivity(i);
                        break;
                    case R.id.class_setting_notice_shared:
                        // The share helper and its entity are built on the first click only; later
                        // clicks reopen the same share with the title and link captured then, even
                        // if the name has changed since.
                        if (uMmanager == null) {
                            uMmanager = mHostInterface.getShareUtil(ClassSettingNoticeActivity.this);
                            ShareUtil.ShareEntity entity = new ShareUtil.ShareEntity();
                            if (pageIdentify == 1) {
                                entity.url = shareUrl;
                                entity.title = classNameStr + "【" + classID + "】";//分享标题
                                entity.content = getString(R.string.tips_class_create_share);//分享内容
                            } else {
                                baseData = BaseData.getInstance(ClassSettingNoticeActivity.this);
                                // The group share link is the web plugin base followed by the
                                // user's uid and a group_id parameter with the current ID.
                                entity.url = NetworkUtils.WEB_PLUGIN_SHARE_CHAT_GROUP + baseData.uid + "&group_id=" + classID;//分享链接
                                entity.title = classNameStr + "【" + classID + "】";//分享标题
                                entity.content = getString(R.string.tips_group_share_c,classNameStr);//分享内容
                            }
                            uMmanager.setShare(entity);
                        }
                        uMmanager.openShare();
                        break;
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on each onStart refreshes the card after returning from the edit or notice
        // screens.
        getBusinessCard();
    }

    @Override
    public void initTitle() {
        if (pageIdentify == 1) {
            setTitleMiddle(getString(R.string.class_setting_notice));//标题
        } else {
            setTitleMiddle(R.string.str_group_card);//标题
        }
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        onBack();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * 返回；Utility.PAGE_TYPE 为真时先跳转到通讯录页面
     */
    public void onBack() {
        // Utility.PAGE_TYPE is a static flag. When it is set, the matching contacts list is
        // opened, ContactsMoreActivity and this screen are finished, and the flag is cleared so
        // later backs just finish.
        if (Utility.PAGE_TYPE) {
            if (pageIdentify == 1) {
                startActivity(new Intent(ClassSettingNoticeActivity.this, ContactsClassActivity.class));
            } else {
                startActivity(new Intent(ClassSettingNoticeActivity.this, ContactsGroupActivity.class));
            }
            ActivityListUtil.finishActivity(this, ContactsMoreActivity.class);
            finish();
            Utility.PAGE_TYPE = false;
        } else {
            finish();
        }
    }

    @Override
    public void onClickRight() {
        if (identityType < 2) {
            Intent i = new Intent(this, ClassSettingNoticeEditActivity.class);
            i.putExtra("className", classNameStr);
            i.putExtra("classCheckName", classCheckName);
            i.putExtra("classID", classID);
            // The address comes from the view, so when no address is set the editor receives the
            // "not set" string text rather than an empty value.
            i.putExtra("classAddr", classAddress.getText().toString());
            // Any non-zero is_validated is passed as true.
            i.putExtra("is_validated",cardInfo.is_validated == 0 ? false : true);
            i.putExtra("pageIdentify", pageIdentify);
            startActivity(i);
        }
    }

    // 用作分享
    String shareUrl;
    // 群/班级名片数据
    BusinessCardInfo cardInfo = new BusinessCardInfo();
    /**
     * 获取群名片
     */
    public void getBusinessCard() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("class_id", classID);
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("is_invited", "1");
            // The loading indicator only appears once the request JSON is complete; a
            // JSONException skips both it and the request.
            showLoad();
            // The reply is accepted by get_listener only when it carries the same main and sub
            // command pair, 20 and 5.
            mHostInterface.startTcp(this, 20, 5, jsonObject.toString(), get_listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final onTcpListener get_listener = new onTcpListener() {
        @Override
        public void onResult(final Context context, final TcpResult result) {
            // A null result or a reply for another command pair leaves the loading indicator
            // showing; dismissLoad runs only for the matching pair.
            if (result == null) {
                return;
            }
            if (result.getMaincommond() == 20 && result.getSubcommond() == 5) {
                dismissLoad();
                if (result.isSuccessed()) {
                    try {
                        // getString and getInt throw JSONException for any missing key, so one
                        // absent field skips getData and init and leaves cardInfo partly updated
                        // with the fields read before it.
                        JSONObject jsobj = new JSONObject(result.getContent());
                        cardInfo.topic = jsobj.getString("topic");
                        cardInfo.member_count = jsobj.getInt("member_count");
                        cardInfo.tel = jsobj.getString("tel");
                        cardInfo.create_uid = jsobj.getLong("create_uid");
                        cardInfo.qr_code = jsobj.getString("qr_code");
                        cardInfo.addr = jsobj.getString("addr");
                        cardInfo.user_identity = jsobj.getInt("user_identity");
                        cardInfo.class_remark = jsobj.getString("class_remark");
                        cardInfo.class_id = jsobj.getInt("class_id");
                        cardInfo.flag = jsobj.getInt("flag");
                        cardInfo.create_date = jsobj.getString("create_date");
                        cardInfo.validate_type = jsobj.getInt("validate_type");
                        cardInfo.is_solid_school = jsobj.getInt("is_solid_school");
                        cardInfo.class_name = jsobj.getString("name");
                        cardInfo.class_type = jsobj.getInt("class_type");
                        cardInfo.is_validated = jsobj.getInt("is_validated");
                        cardInfo.creator_name = jsobj.getString("creator_name");
                        cardInfo.is_full = jsobj.getInt("is_full");
                        getData();//获取班级/组织所有数据
                        init();//刷新界面
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
}
