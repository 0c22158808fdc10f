/*
 * Searches for a class or a group by numeric id. pageIdentity of 1 selects class wording and any
 * other value selects group wording. An id is either typed and confirmed, taken from a shared id
 * in the intent (which searches automatically), or obtained by opening the QR scanner.
 * requestGetClassInfo parses the id, shows a loader and looks it up. isFront, kept by onResume and
 * onPause, lets it drop results that arrive while the screen is not in front. A found class opens
 * the search result screen or the notice screen depending on its flag; otherwise a dissolved
 * message or the server's reason is shown.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.plugin.plugin_commonutils.CaptureActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterSearchResultIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 搜索班级
 */
public class ClassUserEnterSearchActivity extends BaseTitleActivity {
    private static final String SHARE_CLASS_ID = "share_class_id";
    private int pageIdentity;//1 班级 其他 群组
    private EditText target;//输入框
    private int shareClassId = 0;//分享的班级或群组的id
    private boolean isFront = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared id arrives as a long and is narrowed to int; the default 0 means no shared id
        // and no automatic search.
        shareClassId = (int) getIntent().getLongExtra(SHARE_CLASS_ID,0L);
        // The default of 0 falls into the group branch wherever pageIdentity is compared with 1.
        pageIdentity = getIntent().getIntExtra("pageIdentity",0);
        setContentView(R.layout.activity_class_search);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read in the lookup callback so that results arriving after onPause open no screens and
        // show no messages.
        isFront = true;
    }

    @Override
    public void onPause() {
        isFront = false;
        super.onPause();
    }
    /**
     * 初始化控件
     */
    private void init(){
        TextView scanQr = (TextView) findViewById(R.id.class_search_scan);
        scanQr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        scanQr.getPaint().setAntiAlias(true);//抗锯齿
        scanQr.setOnClickListener(mUnDoubleClickListener);
        Button comfirm = (Button) findViewById(R.id.class_search_comfirm);
        // The confirm button gets the same listener as the scan link; both are told apart by view
        // id in onUnDoubleClick.
        findViewById(R.id.class_search_comfirm).setOnClickListener(mUnDoubleClickListener);
        target = (EditText) findViewById(R.id.class_search_target);
        //根据页面身份标示判断显示内容
        if(pageIdentity==1){
            target.setHint(R.string.hint_input_class_id);
            scanQr.setText(R.string.hint_or_scan_class_qr);
            comfirm.setText(R.string.str_search_class);
        }else{
            target.setHint(R.string.hint_input_group_id);
            scanQr.setText(R.string.hint_or_scan_group_qr);
            comfirm.setText(R.string.str_search_group);
        }
        // A shared id fills the input and searches at once, with isHide true to mark the search as
        // automatic.
        if(shareClassId != 0){
            target.setText(String.valueOf(shareClassId));
            requestGetClassInfo(true);
        }
    }

    @Override
    public void initTitle() {//设置标题
        if(pageIdentity==1){
            setTitleMiddle(getString(R.string.search_class));
        }else{
            setTitleMiddle(R.string.str_search_group);
        }
        setDefaultBack();
    }
    // 点击监听
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.class_search_scan://扫描二维码获取群组Id
                        // With no camera, a toast is shown and the scanner is not opened.
                        if (Utility.getCameraNum() == 0) {//无摄像头
                            toastDeviceNotSupportFunction();
                            return;
                        }

                        Intent intent = new Intent(ClassUserEnterSearchActivity.this,CaptureActivity.class);
                        if(pageIdentity==1){
                            // The scanner gets a different IntentData value for class pages than
                            // for group pages.
                            intent.putExtra("IntentData", 1);
                        }else{
                            intent.putExtra("IntentData", 5);
                        }
                        startActivity(intent);
                        break;
                    case R.id.class_search_comfirm://确定

                        // An empty field shows the input hint as a message and sends no request.
                        if (TextUtils.isEmpty(target.getText().toString())) {
                            if(pageIdentity==1){
                                showMessage(R.string.hint_input_class_id);
                            }else{
                                showMessage(R.string.hint_input_group_id);
                            }
                            return;
                        }
                        //搜索班群信息
                        requestGetClassInfo(false);
                        //收起输入法
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            // The keyboard is hidden only when the input field is active in the
                            // input method.
                            boolean isOpen = imm.isActive(target);//isOpen若返回true，则表示输入法打开
                            if (isOpen) {
                                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * 搜索班群信息
     * @param isHide 是否由分享的id自动搜索
     */
    private void requestGetClassInfo(final boolean isHide) {
        // Repeats the empty check because the shared-id path calls this without going through the
        // click handler.
        if(TextUtils.isEmpty(target.getText().toString()))return;
        try {
            // Non-numeric or out-of-range input such as "abc" or "3000000000" throws here. The
            // catch below shows the input hint again, and no loader is shown.
            int classID = Integer.parseInt(target.getText().toString());
            showLoad();
            NetworkRequest.scanChatroomQrcode(this, classID, isHide, new NetworkRequest.onScanChatroomQrcodeListener() {
                @Override
                public void result(NetworkRequest.ScanChatroomQrcodeBean bean, String reason, boolean dissolve) {
                    dismissLoad();
                    // The loader is dismissed before this check, so a result that arrives while
                    // the screen is in the background still clears it.
                    if(!isFront)
                        return;
                    if (bean != null) {
                        // Flag 0 opens the search result screen with the class details. Any other
                        // flag opens the notice screen with just the page identity and class id.
                        if (bean.flag == 0) {
                            ActivityClassUserEnterSearchResultIntentData intent = new ActivityClassUserEnterSearchResultIntentData();
                            intent.classID = bean.baseClass.class_id;
                            intent.className = bean.baseClass.getClassName();
                            intent.classAddr = bean.baseClass.class_addr;
                            intent.ownerTel = bean.baseClass.creator_tel;
                            intent.ownerName = bean.baseClass.creator_name;
                            // The school name comes from the local cache by class id, not from the
                            // lookup result.
                            intent.schoolName = DBCacheImpl.getSchoolName(bean.baseClass.class_id);
                            intent.flag = bean.flag;
                            intent.validate_type = bean.validate_type;
                            intent.is_ful = bean.is_full;
                            intent.is_invite = false;
                            intent.is_from_admin = false;
                            intent.member_count = bean.baseClass.chatroom_user_count;
                            intent.is_validated = bean.is_validated;
                            intent.topic = bean.baseClass.topic;//话题
                            intent.pageIdentify = pageIdentity;
                            intent.class_type = bean.baseClass.class_type;
                            Intent i = new Intent(ClassUserEnterSearchActivity.this, ClassUserEnterSearchResultActivity.class);
                            i.putExtra("IntentData",intent);
                            startActivity(i);

                            // When the screen was opened for a shared id, it closes after opening
                            // the result, so going back skips it.
                            if (shareClassId != 0) {
                                finish();
                            }
                        } else {
                            Intent i = new Intent(ClassUserEnterSearchActivity.this, ClassSettingNoticeActivity.class);
                            i.putExtra("pageIdentify", pageIdentity);
                            i.putExtra("classId", bean.baseClass.class_id);
                            startActivity(i);
                        }
                    } else if(dissolve){
                        if(pageIdentity==1){
                            showMessage(R.string.tips_no_class_or_dismiss);
                        }else{
                            showMessage(R.string.tips_no_group_or_dismiss);
                        }
                    }else {
                        showMessage(reason);
                    }
                }
            });
        }catch (NumberFormatException e){
            showMessage(pageIdentity==1 ? R.string.hint_input_class_id : R.string.hint_input_group_id);
        }catch (Exception e){
            // Other failures are only logged. If one happens after showLoad, the loader stays on
            // screen.
            e.printStackTrace();
        }
    }
}
