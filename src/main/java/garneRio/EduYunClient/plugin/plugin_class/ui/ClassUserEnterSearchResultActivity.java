/*
 * Shows the details of a class or group that the user found, and lets them ask to join it. The
 * details come from the serialized "IntentData" extra or, when that extra is absent, from a
 * network lookup by classId; only after that does init fill the views and attach the confirm
 * handler. On confirm, the handler branches on pageIdentify (1 means class, any other value means
 * group), flag, validate_type, is_ful and the invite fields. It then either shows a tip, opens the
 * identity or apply screen, or sends a TCP request to accept an invite or to apply directly. The
 * intentData field is the state that all these steps share, so getIntentData must run before
 * initData.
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

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterApplyIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterBindChildIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterSearchResultIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.QR_StrUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

public class ClassUserEnterSearchResultActivity extends BaseTitleActivity {

    /**
     * Holds all the class data this screen uses. It is null until it is read from the intent or
     * built from the lookup result, and init also rewrites some of its fields for display.
     */
    private ActivityClassUserEnterSearchResultIntentData intentData;
    /**
     * Time in milliseconds of the last confirm click that isFastDoubleClick accepted. It starts at
     * 0, so the first click is always accepted.
     */
    private long lastClickTime;
    /**
     * id is the classId extra, used only for the network lookup. pageIdentify is the extra used
     * before intentData exists; it is also copied into lookup-built data.
     */
    int id, pageIdentify;
    /**
     * QR content string for this class or group. It is set in init and used to draw the QR image.
     */
    String shareUrl;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getIntentData runs before setContentView and initData because initData decides from
        // intentData whether a lookup is needed.
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_class_search_result);
        initData();
    }

    private void initData(){
        // With no serialized data, the screen loads the class by id. If the lookup fails, only the
        // error is shown, and init never runs, so the confirm view gets no click handler.
        if(intentData == null){
            NetworkRequest.scanChatroomQrcode(this, id, true, new NetworkRequest.onScanChatroomQrcodeListener() {
                @Override
                public void result(NetworkRequest.ScanChatroomQrcodeBean scanChatroomQrcodeBean, String error, boolean isCache) {
                    if(scanChatroomQrcodeBean != null) {
                        // The result is copied field by field into the same data type that callers
                        // pass in, so init and the click logic handle both sources alike.
                        intentData = new ActivityClassUserEnterSearchResultIntentData();
                        intentData.classID = scanChatroomQrcodeBean.baseClass.class_id;
                        intentData.className = scanChatroomQrcodeBean.baseClass.getClassName();
                        intentData.aboutClass = scanChatroomQrcodeBean.baseClass.news;
                        intentData.ownerTel = scanChatroomQrcodeBean.baseClass.creator_tel;
                        intentData.ownerName = scanChatroomQrcodeBean.baseClass.creator_name;
                        intentData.schoolName = DBCacheImpl.getSchoolName(scanChatroomQrcodeBean.baseClass.class_id);
                        intentData.flag = scanChatroomQrcodeBean.flag;
                        intentData.validate_type = scanChatroomQrcodeBean.validate_type;
                        // Data from a lookup is never treated as an invite or an admin action, so
                        // the confirm button shows apply_to_join and groups follow the non-invite
                        // path.
                        intentData.is_invite = false;
                        intentData.is_from_admin = false;
                        intentData.classAddr = scanChatroomQrcodeBean.baseClass.class_addr;
                        intentData.member_count = scanChatroomQrcodeBean.baseClass.chatroom_user_count;
                        intentData.is_validated = scanChatroomQrcodeBean.is_validated;
                        intentData.topic = scanChatroomQrcodeBean.baseClass.topic;
                        intentData.pageIdentify = pageIdentify;
                        intentData.class_type = scanChatroomQrcodeBean.baseClass.class_type;
                        init();
                    }else{
                        showMessage(error);
                    }
                }
            });
        }else{
            init();
        }
    }

    protected void getIntentData() {
        // The cast yields null when the extra is missing, which sends initData down the lookup
        // path. classId defaults to 0 and pageIdentify defaults to 1, the class page.
        intentData = (ActivityClassUserEnterSearchResultIntentData) getIntent().getSerializableExtra("IntentData");
        id = getIntent().getIntExtra("classId", 0);
        pageIdentify = getIntent().getIntExtra("pageIdentify", 1);
    }

    private void init() {
        // mask the middle four digits of the owner's phone number
        if(!TextUtils.isEmpty(intentData.ownerTel) && intentData.ownerTel.length() > 6){
            // Keeps (len-4)/2 leading characters, then four asterisks, then the remaining tail.
            // For 11 characters "abcdefghijk" this gives 3 kept, "****", and the text from index
            // 7: "abc****hijk". The length check above ensures both substring bounds are valid.
            intentData.ownerTel = intentData.ownerTel.substring(0, (intentData.ownerTel.length()-4)/2 )+ "****"
                    + intentData.ownerTel.substring((intentData.ownerTel.length()-4)/2 +4);
        }
        // An address that StringFormatUtil treats as empty is normalised to "", and the address
        // view below then shows str_not_set.
        if(StringFormatUtil.isStringEmpty(intentData.classAddr)) {
            intentData.classAddr = "";
        }
        TextView classID = (TextView) findViewById(R.id.class_search_result_id);
        classID.setText(String.format(Locale.getDefault(), "No.%d", intentData.classID));
        TextView className = (TextView) findViewById(R.id.class_search_result_classname);
        // The school name is appended into intentData itself, for example "Class 3" becomes "Class
        // 3(School A)", so later reads of className see the combined text.
        if(!TextUtils.isEmpty(intentData.schoolName))
            intentData.className = intentData.className + "(" +intentData.schoolName + ")";

        ImageView iv_approve = (ImageView) findViewById(R.id.iv_approve);
        // The name is HTML-escaped because it is passed to Html.fromHtml. The empty-string
        // concatenation means htmlEncode always receives a String.
        String name  = TextUtils.htmlEncode("" + intentData.className);
        if(intentData.pageIdentify == 1) {
            if(intentData.is_validated == 0){
                name = name + " [" + intentData.member_count + "/100]";
                iv_approve.setBackgroundDrawable(getResources().getDrawable(R.drawable.stu_uncertification));
            }else{
                // The img src is the numeric resource id of the certification icon. imageGetter
                // parses it back to an int, so the icon appears inline before the count, for
                // example "Name <icon>[37/100]".
                name = name + " <img src=\"" + R.drawable.certification + "\" />[" + intentData.member_count + "/100]";
                iv_approve.setBackgroundDrawable(getResources().getDrawable(R.drawable.stu_certification));
            }
        }else{
            // Group pages never show the approval badge and always use the plain count text.
            name = name + " [" + intentData.member_count + "/100]";
            iv_approve.setVisibility(View.GONE);
        }
        // imageGetter is needed here because of the img tag added for validated classes.
        className.setText(Html.fromHtml(name, imageGetter, null));

        TextView classAddr = (TextView) findViewById(R.id.class_search_result_class_address);
        if(StringFormatUtil.isStringEmpty(intentData.classAddr)){
            classAddr.setText(R.string.str_not_set);
        }else
            classAddr.setText(intentData.classAddr);

        TextView ownerInfo = (TextView) findViewById(R.id.class_search_result_owner_info);
        // An owner phone that is empty or exactly "0" is hidden. Otherwise the masked phone
        // follows the name after a full-width space.
        if(TextUtils.isEmpty(intentData.ownerTel) || intentData.ownerTel.equals("0"))
            ownerInfo.setText(intentData.ownerName);
        else{
            ownerInfo.setText(intentData.ownerName + "　" + intentData.ownerTel);
        }
        TextView ownerState = (TextView) findViewById(R.id.class_search_result_owner_state);
        if (!StringFormatUtil.isStringEmpty(intentData.topic))
            ownerState.setText(intentData.topic);
        else
            ownerState.setText(R.string.str_not_set);
        ImageView qrcode = (ImageView) findViewById(R.id.class_search_result_qrcode);
        // The QR string depends on page type, so class and group codes differ for the same id.
        if(intentData.pageIdentify == 1)
            shareUrl = QR_StrUtil.getClassQrStr(this, intentData.classID);
        else
            shareUrl = QR_StrUtil.getGroupQrStr(this, intentData.classID);
        // The QR bitmap is generated with a cache path derived from shareUrl. If it comes back
        // null, the image view keeps its layout content.
        Bitmap bitmap = CommonUtilsManager.getQRCodeBitmap(shareUrl, FileCacheUtil.getDownloadFilePath(this, shareUrl));
        if (bitmap != null)
            qrcode.setImageBitmap(bitmap);
        TextView comfirm = (TextView) findViewById(R.id.class_search_result_comfirm);
        if(intentData.validate_type != 0){
            if(intentData.is_from_admin){
                comfirm.setText(R.string.confirm_join);
            }else{
                comfirm.setText(R.string.apply_to_join);
            }
        }else
            comfirm.setText(R.string.apply_to_join);
        // mUnDoubleClickListener is not declared in this class; the confirm handling itself is in
        // getUnDoubleClickListener.
        comfirm.setOnClickListener(mUnDoubleClickListener);
    }

    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A click counts as a repeat when it is 1 to 1999 ms after the last accepted one. For
        // example, with lastClickTime 10000, a click at 11500 is rejected without updating the
        // time, and one at 12100 is accepted. A zero or negative gap is accepted.
        if (0 < timeD && timeD < 2000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                int vid = v.getId();
                if (vid == R.id.class_search_result_comfirm) {
                    if (isFastDoubleClick()) {
                        return;
                    }
                    // Class pages check in this order: already a member (flag 1), refused
                    // (validate_type 2 with no invite), full (is_ful 1), and only then continue to
                    // the identity screen.
                    if(intentData.pageIdentify == 1) {
                        if (intentData.flag == 1) {
                            showMessage(R.string.tips_has_in_class);
                        } else {
                            if (intentData.validate_type == 2 && !intentData.is_invite) {
                                showMessage(R.string.tips_the_class_refused);
                            }else if (intentData.is_ful == 1) {
                                showMessage(R.string.tips_the_class_over);
                            } else {
                                // This local variable hides the intentData field, which is why the
                                // field is reached through the qualified
                                // ClassUserEnterSearchResultActivity.this.
                                ActivityClassUserEnterBindChildIntentData intentData = new ActivityClassUserEnterBindChildIntentData();
                                // The next screen gets validate_type 0 when no validation is
                                // needed or an admin sent the request, and 1 otherwise.
                                if(ClassUserEnterSearchResultActivity.this.intentData.validate_type != 0){
                                    if(ClassUserEnterSearchResultActivity.this.intentData.is_from_admin){
                                        intentData.validate_type = 0;
                                    }else{
                                        intentData.validate_type = 1;
                                    }
                                }else
                                    intentData.validate_type = 0;
                                intentData.uid_from = ClassUserEnterSearchResultActivity.this.intentData.uid_from;
                                intentData.invite_id = ClassUserEnterSearchResultActivity.this.intentData.invite_id;
                                intentData.is_invited = ClassUserEnterSearchResultActivity.this.intentData.is_invite;
                                intentData.is_from_admin = ClassUserEnterSearchResultActivity.this.intentData.is_from_admin;
                                intentData.classID = ClassUserEnterSearchResultActivity.this.intentData.classID;
                                Intent intent = new Intent(ClassUserEnterSearchResultActivity.this, ClassUserEnterIdentityActivity.class);
                                intent.putExtra("IntentData", intentData);
                                startActivity(intent);
                            }
                        }
                    }else{
                        // Groups use the same member, refused and full checks as classes, but with
                        // group-specific messages.
                        if (intentData.flag == 1) {
                            showMessage(R.string.tips_has_in_group);
                        } else {
                            if (intentData.validate_type == 2 && !intentData.is_invite) {
                                showMessage(R.string.tips_the_group_refused);
                            }else if (intentData.is_ful == 1) {
                                showMessage(R.string.tips_the_group_over);
                            } else {
                                // An invite that came from an admin is accepted at once over TCP.
                                // Any other invite goes to the apply screen with the current
                                // user's uid as the only childIDs entry.
                                if(intentData.is_invite){
                                    if(intentData.is_from_admin){
                                        replyGroupInvite();
                                    }else{
                                        ActivityClassUserEnterApplyIntentData intentData = new ActivityClassUserEnterApplyIntentData();
                                        intentData.classID = ClassUserEnterSearchResultActivity.this.intentData.classID;
                                        intentData.childIDs = "" +BaseData.getInstance(ClassUserEnterSearchResultActivity.this).uid;
                                        intentData.class_type = ClassUserEnterSearchResultActivity.this.intentData.class_type;
                                        Intent intent = new Intent(ClassUserEnterSearchResultActivity.this, ClassUserEnterApplyActivity.class);
                                        intent.putExtra("IntentData", intentData);
                                        intent.putExtra("pageIdentify", ClassUserEnterSearchResultActivity.this.intentData.pageIdentify);
                                        startActivity(intent);
                                    }
                                }else{
                                    // Without an invite, validate_type 1 opens the apply screen;
                                    // any other value sends the join request directly.
                                    if (intentData.validate_type == 1) {
                                        ActivityClassUserEnterApplyIntentData intentData = new ActivityClassUserEnterApplyIntentData();
                                        intentData.classID = ClassUserEnterSearchResultActivity.this.intentData.classID;
                                        intentData.childIDs = "" +BaseData.getInstance(ClassUserEnterSearchResultActivity.this).uid;
                                        intentData.class_type = ClassUserEnterSearchResultActivity.this.intentData.class_type;
                                        Intent intent = new Intent(ClassUserEnterSearchResultActivity.this, ClassUserEnterApplyActivity.class);
                                        intent.putExtra("IntentData", intentData);
                                        intent.putExtra("pageIdentify", ClassUserEnterSearchResultActivity.this.intentData.pageIdentify);
                                        startActivity(intent);
                                    } else {
                                        requestGroupClass();
                                    }
                                }

                            }
                        }
                    }
                }
            }
        };
    }

    private void replyGroupInvite() {
        // If put throws, the exception is only printed and the object is still sent with the keys
        // already added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("invite_id", intentData.invite_id);
            jsonObject.put("confirm_type", 1);
            jsonObject.put("uid_from", intentData.uid_from);
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("class_id", intentData.classID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoad();
        // The invite reply uses the inherited mHostInterface, while requestGroupClass gets its
        // host from HostImpl.
        mHostInterface.startTcp(this, 22, 29, jsonObject.toString(), new onTcpListener() {
            @Override
            public void onResult(Context pluginContext, TcpResult result) {
                dismissLoad();
                if(!result.isSuccessed()){
                    showMessage(result.getContent());
                    return;
                }
                try {
                    // The response body is read as an integer. Non-numeric content ends in the
                    // catch below, which shows nothing; the loader has already been dismissed.
                    int confirm_type = Integer.valueOf(result.getContent());
                    if(confirm_type==1){
                        showMessage(R.string.tips_you_join_group);
                        finish();
                    }else
                        toastFail();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //申请加入群组
    private void requestGroupClass() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            // Uses realName when it is non-null and falls back to nick_name. The message is sent
            // empty.
            jsonObject.put("name", BaseData.getInstance(this).realName != null ? BaseData.getInstance(this).realName : BaseData.getInstance(this).nick_name);
            jsonObject.put("message", "");
            jsonObject.put("class_id", intentData.classID);
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 22, 30, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if(!result.isSuccessed()){
                        showMessage(result.getContent());
                        return;
                    }
                    showResult(result.getContent());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves img sources produced in init, which are always decimal resource ids. Bounds are set
     * to the intrinsic size because Html renders a drawable at its bounds, and unset bounds would
     * make the icon invisible.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String arg0) {
            int id = Integer.parseInt(arg0);
            Drawable drawable = getResources().getDrawable(id);
            drawable.setBounds(0,0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    private void showResult(String content){
        // A content of 1 means the join succeeded. Closing the dialog finishes this screen and the
        // search screen through ActivityListUtil, then calls finish. Any other number shows
        // tips_apply_fail.
        if(Integer.parseInt(content) == 1){
            CommonDialog.Build(this).setMessage(getString(R.string.tips_join_group_success)).setClose(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityListUtil.finishActivity(ClassUserEnterSearchResultActivity.this, ClassUserEnterSearchResultActivity.class);
                    ActivityListUtil.finishActivity(ClassUserEnterSearchResultActivity.this, ClassUserEnterSearchActivity.class);
                    finish();
                }
            }).showclose();
        }else
            showMessage(R.string.tips_apply_fail);
    }
    @Override
    public void initTitle() {
        // The title can be set before a lookup has filled intentData, so it falls back to the
        // pageIdentify extra. Lookup data copies that same value, so both branches agree.
        if(intentData == null){
            if(pageIdentify == 1) {
                setTitleMiddle(R.string.join_class);
            }else {
                setTitleMiddle(R.string.join_group);
            }
        }else {
            if (intentData.pageIdentify == 1) {
                setTitleMiddle(R.string.join_class);
            } else {
                setTitleMiddle(R.string.join_group);
            }
        }
        setDefaultBack();
    }
}
