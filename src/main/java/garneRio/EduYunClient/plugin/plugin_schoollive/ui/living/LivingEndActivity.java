/*
 * Shows the anchor's summary after a live broadcast ends: the current user's avatar and nickname
 * from BaseData, plus duration, viewer count, score and likes from the EndLiveEntity passed in by
 * go(). On first use, the five share buttons build a ShareUtil pointed at this broadcast's share
 * URL and cover image, and finished shares are reported back through SchoolLiveUtils. The system
 * back key and the on-screen home button both return to SchoolLiveHomeActivity.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui.living;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.EndLiveEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.SchoolLiveHomeActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveUtils;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * @Description: 直播结束
 */

public class LivingEndActivity extends BaseActivity {

    private ShareUtil mShareUtil;
    private Button btn_back_home;
    private CircleImageView iv_header;
    private TextView tv_name, tv_time, tv_people_number;
    private TextView tv_integration_number, tv_praise_number;
    /**
     * Passed in serialized under "IntentData" and may be null; in that case the statistics keep
     * their layout defaults and the share buttons do nothing.
     */
    private EndLiveEntity mEntity;

    public static void go(Context context, EndLiveEntity entity) {
        Intent intent = new Intent(context, LivingEndActivity.class);
        intent.putExtra("IntentData", entity);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            // 设置 使得其全屏显示
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_living_end);
        // initView runs before the null check, so the user's avatar, name and click handlers are
        // set up even without an entity; only initData needs the entity.
        mEntity = (EndLiveEntity) getIntent().getSerializableExtra("IntentData");
        initView();
        if (mEntity == null)
            return;
        initData();
    }

    private void initData() {
        // time_span is inserted into a formatted duration string, while the three counts are shown
        // as plain numbers.
        tv_time.setText(getResources().getString(R.string.duration_time_str_c, mEntity.time_span));
        tv_people_number.setText(String.valueOf(mEntity.view_count));
        tv_integration_number.setText(String.valueOf(mEntity.score));
        tv_praise_number.setText(String.valueOf(mEntity.amazing));
    }

    private void initView() {
        iv_header = (CircleImageView) findViewById(R.id.iv_header);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_people_number = (TextView) findViewById(R.id.tv_people_number);
        // Avatar and nickname come from the logged-in account, not from the entity.
        BaseData data = BaseData.getInstance(this);
        FileCacheForImage.DisplayImage(data.img_thumbnail, iv_header, new
                FileCacheForImage.Options(getResources().getDrawable(R.drawable.care_default_head)));
        tv_name.setText(data.nick_name);
        tv_integration_number = (TextView) findViewById(R.id.tv_integration_number);
        tv_praise_number = (TextView) findViewById(R.id.tv_praise_number);
        btn_back_home = (Button) findViewById(R.id.btn_back_home);
        btn_back_home.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.share_qq).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.share_wechat).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.share_wxcircle).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.share_qzone).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.share_sina).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_back_home:
                        onBackPressed();
                        break;
                    case R.id.share_qq:
                        // Each share branch checks mEntity first because checkShareUtil reads its
                        // live_id and cover.
                        if (mEntity == null)
                            return;
                        checkShareUtil();
                        mShareUtil.shareQQ();
                        break;
                    case R.id.share_wechat:
                        if (mEntity == null)
                            return;
                        checkShareUtil();
                        mShareUtil.shareWechat();
                        break;
                    case R.id.share_wxcircle:
                        if (mEntity == null)
                            return;
                        checkShareUtil();
                        mShareUtil.shareWXcircle();
                        break;
                    case R.id.share_qzone:
                        if (mEntity == null)
                            return;
                        checkShareUtil();
                        mShareUtil.shareQQZone();
                        break;
                    case R.id.share_sina:
                        if (mEntity == null)
                            return;
                        checkShareUtil();
                        mShareUtil.shareSina();
                        break;
                }
            }
        };
    }

    /**
     * Creates and configures the ShareUtil once with link, title, text and finish callback. On
     * every call it also tries to attach the cover bitmap while none is set, so a cover that was
     * not cached on an earlier tap can still be picked up later.
     */
    private void checkShareUtil() {
        if (mShareUtil == null) {
            mShareUtil = ShareUtil.build(this);
            mShareUtil.setOnFinishListener(new ShareUtil.onFinishListener() {
                @Override
                public void onFinish(Context context, Object data) {
                    if (data == null)
                        return;
                    // Only an Integer payload is forwarded as the share type; null and other types
                    // are ignored.
                    if (data instanceof Integer){
                        Integer shareType = (Integer)data;
                        SchoolLiveUtils.shareLiveCallback(LivingEndActivity.this, shareType);
                    }
                }
            });
            mShareUtil.setFinishCallBack(mEntity.live_id);
            ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
            // The share link is built from the current user's uid and this broadcast's live id.
            shareEntity.url = NetworkUtils.getShareSchoolLiveUrl(BaseData.getInstance(this).uid, mEntity.live_id);
            shareEntity.title = getResources().getString(R.string.school_living_share);
            shareEntity.content = getString(R.string.school_living_share);
            mShareUtil.setShare(shareEntity);
        }
        if (mShareUtil.getShareBitmap() == null) {
            // Reads only the image cache; if the cover is not cached, no bitmap is set on this
            // call.
            Bitmap bitmap = FileCacheForImage.getInstance(this).getBitmap(mEntity.cover);
            if (bitmap != null)
                mShareUtil.setBitmap(bitmap);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not simply finish this screen; it goes through BackActivity to the school-live
        // home screen, and the home button calls this method too.
        BackActivity(SchoolLiveHomeActivity.class);
    }
}
