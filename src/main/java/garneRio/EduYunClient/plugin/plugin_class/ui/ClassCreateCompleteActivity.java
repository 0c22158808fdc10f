/*
 * Shows a newly created class's id and a QR code for its share string, then offers to send a
 * notice, skip, or share the class. The class data comes from the serializable "IntentData" extra.
 * The QR bitmap is generated from the share string with a cache path derived from that string, and
 * the same string is reused as the share link. Destroying this page also finishes
 * ClassCreateActivity.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassCreateCompleteIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassCreateSendNoticeIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.QR_StrUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

public class ClassCreateCompleteActivity extends BaseTitleActivity {
    private ActivityClassCreateCompleteIntentData intentData;
    private ImageView qrImage;
    private ShareUtil uMmanager;
    private String shareUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_create_complete);
        // intentData must be read before init and before the class id is used; without the extra,
        // the reads below fail.
        getIntentData();
        init();
        // A null bitmap leaves the ImageView with its layout image.
        shareUrl = QR_StrUtil.getClassQrStr(this, intentData.classID);
        Bitmap bitmap = CommonUtilsManager.getQRCodeBitmap(shareUrl, FileCacheUtil.getDownloadFilePath(this, shareUrl));
        if (bitmap != null) {
            qrImage.setImageBitmap(bitmap);
        }
    }

    protected void getIntentData() {
        intentData = (ActivityClassCreateCompleteIntentData) getIntent().getSerializableExtra("IntentData");
    }

    private void init() {
        ((TextView) findViewById(R.id.class_create_complete_class_id)).setText(String.valueOf(intentData.classID));
        ((TextView) findViewById(R.id.class_create_complete_no_notice)).setOnClickListener(mUnDoubleClickListener);
        ((TextView) findViewById(R.id.class_create_complete_send_notice)).setOnClickListener(mUnDoubleClickListener);
        ((TextView) findViewById(R.id.class_create_complete_share)).setOnClickListener(mUnDoubleClickListener);
        // qrImage is bound here, so init has to run before the bitmap is set in onCreate.
        qrImage = (ImageView) findViewById(R.id.class_create_complete_class_qrcode);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_class_id);
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                Intent intent;
                switch (v.getId()) {
                    case R.id.class_create_complete_no_notice://暂不发送
                        finish();
                        break;
                    // Passes the class id to the send notice page; this page stays open underneath
                    // it.
                    case R.id.class_create_complete_send_notice:
                        ActivityClassCreateSendNoticeIntentData data = new ActivityClassCreateSendNoticeIntentData();
                        data.ClassID = intentData.classID;
                        intent = new Intent(ClassCreateCompleteActivity.this, ClassCreateSendNoticeActivity.class);
                        intent.putExtra("IntentData", data);
                        startActivity(intent);
                        break;
                    case R.id.class_create_complete_share:
                        // The share helper is built once on the first tap and reused after that.
                        // For class "Grade 3" with id 1024, the title becomes "Grade 3【1024】".
                        if (uMmanager == null) {
                            uMmanager = mHostInterface.getShareUtil(ClassCreateCompleteActivity.this);
                            ShareUtil.ShareEntity entity = new ShareUtil.ShareEntity();
                            entity.url = shareUrl;
                            entity.title = intentData.className + "【" + intentData.classID + "】";
                            entity.content = getString(R.string.tips_class_create_share);
                            uMmanager.setShare(entity);
                        }
                        uMmanager.openShare();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        // Finishes ClassCreateActivity through ActivityListUtil before this page is torn down.
        ActivityListUtil.finishActivity(this, ClassCreateActivity.class);
        super.onDestroy();
    }
}
