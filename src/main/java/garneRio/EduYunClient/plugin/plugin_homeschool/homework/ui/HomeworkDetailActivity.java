/*
 * Shows one homework item. The screen reads its start data from the intent, asks
 * HomeworkDetailEntity for the detail, and onRequest fills in the text, status image, pictures and
 * title-bar icons from the reply. The request is sent on create and again on every restart. Each
 * reply overwrites mDetail, the sender uid, the share text and the multi-class flag, which the
 * click handler reads later. Which icons and whether the submit bar appear depend on the loaded
 * status and on whether the current identity is the teacher who sent the item. One or two pictures
 * go into fixed image views; any other count goes into a grid whose taps open a picture panel.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.HomeworkDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.MesStatus;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.HomeworkDetailEntity;
import garneRio.EduYunClient.plugin.plugin_notice.ui.PicturePanelImpl;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 说明：作业详情
 */
public class HomeworkDetailActivity extends BaseActivity implements OnNetRequestListener<HomeworkDetailEntity> {

    /**
     * Set only when the screen is opened from a push; requests and the submit screen then use it
     * instead of mIntentData.
     */
    private PushInfoEntity mPush;
    private HomeworkDetailIntentData mIntentData;
    /**
     * Last non-null reply; stays null until the first successful request returns.
     */
    private HomeworkDetailEntity mDetail;
    private TextView mContentText;
    private TextView mTitleText;
    private TextView mPublicText;
    private TextView mDateText;
    private ImageView mStateImage;
    /**
     * The "intent_data_anim" extra from the start intent, forwarded unchanged to the edit screen.
     */
    private boolean sms;
    private ImageView homework_Image1;
    private ImageView homework_Image2;
    private GridView homework_ImageGv;
    private TextView details_nodata;
    private Drawable gridDrawable;
    private View tv_modification;
    private IdentityBean mIdentity;
    /**
     * Sender uid from the latest reply, compared with the current identity to decide what only the
     * sending teacher sees.
     */
    private long uid_send;
    private View iv_tongji;
    private View iv_fenxiang;
    private View mTitleL;
    private View submitLayout;
    /**
     * Built on the first share tap and then reused, so it keeps the title, text and link loaded
     * before that tap.
     */
    private ShareUtil uMmanager;
    private String share_title = "";
    private String share_content = "";
    private String share_url = "";
    /**
     * Copied from each reply; 0 sends the statistics icon to the single-class screen, and any
     * other value sends it to the multi-class one.
     */
    private int is_muti_class = 0;

    /**
     * The intent is read before the request so that mIntentData or mPush, and mIdentity, are
     * already set. The title view must be found before it is passed to setViewFitStatusBar.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_homewrok_detail);
        mTitleL = findViewById(R.id.layout_title);
        Window window = getWindow();
        if (window != null)
        {
            setViewFitStatusBar(window, mTitleL);
            setLightStatusBar(true);
        }
        initView();
        // The loading indicator stays until onRequest calls dismissLoad.
        showLoad();
        requestHomeworkDetail();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        requestHomeworkDetail();
    }
    /**
     * Accepts either a HomeworkDetailIntentData, which takes the identity from the stored
     * BaseData, or a PushInfoEntity, which builds the identity from the push itself. With any
     * other extra, or none, both stay null and requestHomeworkDetail sends nothing.
     */
    protected void getIntentData()
    {
        Object object = getIntent().getSerializableExtra("IntentData");
        if(object != null)
        {
            if(object instanceof HomeworkDetailIntentData) {
                mIntentData = (HomeworkDetailIntentData) object;
                mIdentity = BaseData.getInstance(this).getIdentity();
            }
            else if(object instanceof PushInfoEntity)
            {
                mPush = (PushInfoEntity) object;
                mIdentity = new IdentityBean(mPush);
            }
        }
        sms = getIntent().getBooleanExtra("intent_data_anim",false);
    }
    private void initView() {
        mContentText = (TextView) findViewById(R.id.homework_detail_content);
        mContentText.setTextIsSelectable(true);
        mTitleText = (TextView) findViewById(R.id.homework_detail_title);
        mPublicText = (TextView) findViewById(R.id.homework_detail_public);
        mDateText = (TextView) findViewById(R.id.homework_detail_date);
        mStateImage = (ImageView) findViewById(R.id.homework_detail_state);
        homework_Image1 = (ImageView) findViewById(R.id.homework_Image1);
        homework_Image2 = (ImageView) findViewById(R.id.homework_Image2);
        homework_ImageGv = (GridView) findViewById(R.id.homework_ImageGv);
        details_nodata = (TextView) findViewById(R.id.details_nodata);
        findViewById(R.id.iv_exit).setOnClickListener(mUnDoubleClickListener);
        iv_tongji = findViewById(R.id.iv_tongji);
        iv_tongji.setOnClickListener(mUnDoubleClickListener);
        iv_fenxiang = findViewById(R.id.iv_fenxiang);
        iv_fenxiang.setOnClickListener(mUnDoubleClickListener);
        tv_modification = findViewById(R.id.tv_modification);
        tv_modification.setOnClickListener(mUnDoubleClickListener);
        // Passed to every grid cell along with its URL.
        gridDrawable =getResources().getDrawable(R.drawable.album_6_8_picture);

        // Shown or hidden later by isSubmitComm once a reply arrives.
        submitLayout = findViewById(R.id.layout_submit);
        findViewById(R.id.button_submit).setOnClickListener(mUnDoubleClickListener);
    }
    /**
     * Shows the submit bar only when a detail is loaded, the identity's user_type is 1 or 2, and
     * the status is NEED_PRESENT. Every other case hides it, including the time before the first
     * reply.
     */
    private void isSubmitComm()
    {
        if(mDetail != null && (mIdentity.user_type == 2 || mIdentity.user_type == 1)) {
            if(mDetail.mes_status == MesStatus.NEED_PRESENT)
                submitLayout.setVisibility(View.VISIBLE);
            else
                submitLayout.setVisibility(View.GONE);
        }
        else {
            submitLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Handles taps on the exit, statistics, share, edit and submit views registered in initView.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener()
    {
        return new UnDoubleClickListenerEx()
        {
            @Override
            public void onUnDoubleClick(View view)
            {
                switch (view.getId()) {
                    case R.id.iv_exit:
                        finish();
                        break;
                    case R.id.iv_tongji:
                        // When is_muti_class is 0, the single-class result screen opens with
                        // class_id 0. Otherwise the multi-class screen opens. Both are keyed by
                        // the intent's mes_send_id, or the loaded detail's when opened from a push.
                        if(is_muti_class==0)
                         startActivity(new Intent(HomeworkDetailActivity.this, NeedSubmitLookResultActivity.class)
                                    .putExtra("IntentData",mIntentData != null ? mIntentData.mes_send_id : mDetail.mes_send_id).putExtra("class_id",0));
                        else
                            startActivity(new Intent(HomeworkDetailActivity.this, NeedSubmitMoreClassActivity.class)
                                    .putExtra("IntentData", mIntentData != null ? mIntentData.mes_send_id : mDetail.mes_send_id));
                        break;
                    case R.id.iv_fenxiang:
                        setShare();
                        break;
                    // Opens the assign screen with the whole loaded detail as its IntentData, so
                    // editing starts from the current values.
                    case R.id.tv_modification:
                        Intent intent = new Intent(HomeworkDetailActivity.this, HomeworkAssignActivity.class);
                        intent.putExtra("IntentData", mDetail);
                        intent.putExtra("intent_data_anim", sms);
                        startActivity(intent);
                        break;
                    // Builds fresh intent data from the loaded detail with the SUBMIT_CONTENT
                    // page, and adds the push when the screen came from one. It closes this screen
                    // after starting the result screen. Before the first reply, the tap does
                    // nothing.
                    case R.id.button_submit:
                        if(mDetail != null)
                        {
                            Intent intentsubmit = new Intent(HomeworkDetailActivity.this, SubmitResultActivity.class);
                            HomeworkDetailIntentData homeworkDetailIntentData = new HomeworkDetailIntentData();
                            homeworkDetailIntentData.mes_get_id = mDetail.mes_get_id;
                            homeworkDetailIntentData.mes_send_id = mDetail.mes_send_id;
                            homeworkDetailIntentData.page = HomeworkMoreDetailsActivity.SUBMIT_CONTENT;
                            intentsubmit.putExtra("IntentData", homeworkDetailIntentData);
                            if(mPush != null)
                                intentsubmit.putExtra("intent_data_push", mPush);
                            startActivity(intentsubmit);
                            finish();
                        }
                        break;
                }
            }
        };
    }
    /**
     * Chooses the title-bar icons from the loaded status. The sending-teacher test is the same uid
     * and isTeacher check used in onRequest.
     */
    private void setTitleRight()
    {
        if(mDetail == null)
         removeIcon();
        else {
            switch (mDetail.mes_status) {
                // For UNSHOW and NEED_PRESENT, sharing is shown to everyone but statistics only to
                // the sending teacher, and editing is hidden.
                case MesStatus.UNSHOW:
                case MesStatus.NEED_PRESENT:
                    boolean visible = (uid_send ==  mIdentity.uid && mIdentity.isTeacher());
                    iv_tongji.setVisibility(visible ? View.VISIBLE : View.GONE);
                    iv_fenxiang.setVisibility(View.VISIBLE);
                    tv_modification.setVisibility(View.GONE);
                    break;
                // While the status is CHECH_PENDING, only the sending teacher gets the edit
                // button, and statistics and sharing are hidden.
                case MesStatus.CHECH_PENDING:
                    visible = (uid_send ==  mIdentity.uid && mIdentity.isTeacher());
                    tv_modification.setVisibility(visible ? View.VISIBLE : View.GONE);
                    iv_tongji.setVisibility(View.GONE);
                    iv_fenxiang.setVisibility(View.GONE);
                    break;
                // Any other status hides all three icons, the same as having no detail.
                default:
                    removeIcon();
                    break;
            }
        }
    }
    private void  removeIcon()
    {
        iv_tongji.setVisibility(View.GONE);
        iv_fenxiang.setVisibility(View.GONE);
        tv_modification.setVisibility(View.GONE);
    }
    /**
     * The share entity is filled only when the util is first created; later taps reopen the same
     * share panel with those first values.
     */
    private void setShare() {
        if (uMmanager == null) {
            uMmanager = mHostInterface.getShareUtil(this);
            ShareUtil.ShareEntity entity = new ShareUtil.ShareEntity();
            entity.url = share_url;
            entity.title = share_title;
            entity.content = share_content;
            uMmanager.setShare(entity);
        }
        uMmanager.openShare();
    }
    /**
     * A push takes precedence over intent data and is passed whole, rather than as separate ids
     * and page.
     */
    private void requestHomeworkDetail(){
        if(mPush == null)
        {
            if(mIntentData != null)
                HomeworkDetailEntity.requestHomeworkDetail(this,mIntentData.mes_send_id,mIntentData.mes_get_id,mIntentData.page,mIdentity,this);
        }
        else
            HomeworkDetailEntity.requestHomeworkDetail(this,mPush,this);
    }

    @Override
    public void onRequest(final HomeworkDetailEntity homeworkDetail, String info) {
        // The loader is dismissed before the result is checked, so it never stays on screen after
        // a failure.
        dismissLoad();
        // A null entity means the request failed: info is shown, and mDetail, the icons and the
        // content keep their previous state.
        if(homeworkDetail == null)
        {
            showMessage(info);
            return;
        }
        mDetail = homeworkDetail;
        uid_send = homeworkDetail.uid_send;
        share_title = homeworkDetail.share_title;
        share_content = homeworkDetail.share_content;
        share_url = homeworkDetail.share_url;
        is_muti_class = homeworkDetail.is_muti_class;
        // Both read mDetail and uid_send, so they must run after those are assigned above.
        isSubmitComm();//提交结果
        setTitleRight();
        // The sending teacher sees the "my published" label with the view selected; everyone else
        // sees the sender's name, unselected.
        if (uid_send ==  mIdentity.uid && mIdentity.isTeacher()) {
            mPublicText.setText(R.string.str_my_published);
            mPublicText.setSelected(true);
        }
        else
        {
            mPublicText.setText(homeworkDetail.name_send);
            mPublicText.setSelected(false);
        }
        // An empty date hides the date view rather than showing a blank line.
        if(TextUtils.isEmpty(homeworkDetail.date))
            mDateText.setVisibility(View.GONE);
        else {
            mDateText.setVisibility(View.VISIBLE);
            mDateText.setText(homeworkDetail.date);
        }
        MesStatus.MesStatusShow(mDetail.mes_status, mStateImage);
        // The list is cleared first because a restart reloads and would otherwise append the same
        // URLs again. mes_pic is comma-separated and empty pieces are dropped, so "a,,b," yields
        // the two URLs a and b.
        pic.clear();
        String mes_pic = homeworkDetail.mes_pic;
        if(!TextUtils.isEmpty(mes_pic)) {
            String[] urls = mes_pic.split(",");
            for (String url : urls)
                if(!TextUtils.isEmpty(url))
                    pic.add(url);
        }
        final Drawable nopic = getResources().getDrawable(R.drawable.album_6_8_picture);
        // Exactly one URL uses the first fixed image view and hides the second view and the grid.
        if(pic.size() == 1)
        {
            homework_Image1.setVisibility(View.VISIBLE);
            homework_Image2.setVisibility(View.GONE);
            homework_ImageGv.setVisibility(View.GONE);
            if(TextUtils.isEmpty(pic.get(0))) {
                homework_Image1.setTag(null);
                homework_Image1.setImageDrawable(nopic);
            }
            else {
                // The view's tag holds the URL it last loaded, so a reload with the same URL skips
                // a new download and keeps the image already shown.
                String tag = (String) homework_Image1.getTag();
                if (TextUtils.isEmpty(tag) || !tag.equals(pic.get(0))) {
                    homework_Image1.setTag(pic.get(0));
                    FileCacheForImage.DownloadImage(pic.get(0), homework_Image1, new FileCacheForImage.SimpleDownCaCheListener(nopic, nopic));
                }
            }
        }
        else if(pic.size() == 2) {
            // Two URLs use both fixed views, each with the same tag check against its own URL.
            homework_Image1.setVisibility(View.VISIBLE);
            homework_Image2.setVisibility(View.VISIBLE);
            homework_ImageGv.setVisibility(View.GONE);
            if(TextUtils.isEmpty(pic.get(0))) {
                homework_Image1.setTag(null);
                homework_Image1.setImageDrawable(nopic);
            }
            else {
                String tag1 = (String) homework_Image1.getTag();
                if (TextUtils.isEmpty(tag1) || !tag1.equals(pic.get(0))) {
                    homework_Image1.setTag(pic.get(0));
                    FileCacheForImage.DownloadImage(pic.get(0), homework_Image1, new FileCacheForImage.SimpleDownCaCheListener(nopic, nopic));
                }
            }
            if(TextUtils.isEmpty(pic.get(1))) {
                homework_Image2.setTag(null);
                homework_Image2.setImageDrawable(nopic);
            }
            else {
                String tag2 = (String) homework_Image2.getTag();
                if (TextUtils.isEmpty(tag2) || !tag2.equals(pic.get(1))) {
                    homework_Image2.setTag(pic.get(1));
                    FileCacheForImage.DownloadImage(pic.get(1), homework_Image2, new FileCacheForImage.SimpleDownCaCheListener(nopic, nopic));
                }
            }
        }
        else {
            // Zero URLs, or three or more, take the grid path; with zero, the adapter has no
            // cells.
            homework_Image1.setVisibility(View.GONE);
            homework_Image2.setVisibility(View.GONE);
            ResourcesUtil resourcesUtil = ResourcesUtil.getInstance(this);
            // Cell side is the screen width minus a 60 dp dimension, split in three. If the screen
            // is 1080 pixels wide and that dimension is 180, each cell is (1080 - 180) / 3 = 300
            // pixels square. This must be set before the adapter is attached, because getView
            // reads it for new cells.
            picSize = (ScreenlUtil.getScreenWidth(this) - resourcesUtil.get_dimen_dp_int(60)) / 3;
            PicAdapter adapter = new PicAdapter();
            homework_ImageGv.setVisibility(View.VISIBLE);
            homework_ImageGv.setAdapter(adapter);
            // Built for each reply from the same URLs, in grid order, so a tapped position maps to
            // the same picture in the panel.
            final List<ImageBean> pictureLists = new ArrayList<ImageBean>();
            for(int i = 0;i<pic.size();i++) {
                ImageBean bean = new ImageBean(pic.get(i));
                bean.isPublished = true;//(如果是网络图片使用模式，则已经是网络图片了)
                pictureLists.add(bean);
            }
            homework_ImageGv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int postion, long id)
                {
                    // The panel is created on the first tap with that call's picture list and the
                    // shared rotation map, then reused on later taps.
                    if(pictureShowPanel == null)
                        pictureShowPanel = new PicturePanelImpl(HomeworkDetailActivity.this, pictureLists, pathRotate, false);
                    pictureShowPanel.show(mTitleL, postion);
                }
            });
        }
        // res decides what is shown. 0 shows the server's reason over the loaded layout, -1 swaps
        // the content area for the no-data view, -2 opens a dialog, and any other value fills in
        // the title and content.
        if(homeworkDetail.res == 0)
            showMessage(homeworkDetail.reason);
        else if (homeworkDetail.res == -1) //没有找到这个ID
        {
            details_nodata.setVisibility(View.VISIBLE);
            findViewById(R.id.details_data).setVisibility(View.GONE);
        }
        else if (homeworkDetail.res == -2) {//班级没有购买服务
            // Confirming opens the reply's gobuy link in the web view. Dismissing the dialog,
            // whichever way, finishes this activity.
            CommonDialog.Build(this).setMessage(getString(R.string.tips_no_class_service)).setConfirm(getString(R.string.str_view_service),new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityWebIntentData intent = new ActivityWebIntentData();
                    intent.url = homeworkDetail.gobuy;
                    intent.title = getString(R.string.str_class_server);
                    WebViewActivity.webActivity(HomeworkDetailActivity.this,intent);
                }
            }).setDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    finish();
                }
            }).showconfirm();
        }
        else
        {
            // Title and content are set only in this branch, so for res 0, -1 and -2 they keep the
            // layout's text or the text from an earlier reply.
            mContentText.setText(homeworkDetail.content);
            mTitleText.setText(homeworkDetail.title);
        }
    }

    /**
     * Created on the first grid tap and kept for the life of the activity.
     */
    private PicturePanel pictureShowPanel;
    /**
     * Per-picture rotation state keyed by UUID, handed to the picture panel; this activity only
     * creates it.
     */
    private final Map<UUID, Integer> pathRotate = new HashMap<>();
    /**
     * URLs from the latest reply, shared by onRequest and PicAdapter.
     */
    private final List<String> pic = new ArrayList<>();
    /**
     * Side length in pixels of each grid cell, computed in onRequest before the grid's adapter is
     * set.
     */
    private int picSize = 0;
    /**
     * Grid adapter over pic, one square image cell per URL, using the position as the item id.
     */
    private class PicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pic.size();
        }

        @Override
        public Object getItem(int position) {
            return pic.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused as it is and keeps the size it was given; only new
            // cells get picSize layout params and centre-crop scaling.
            ImageView imageview = null;
            View v = null;
            if (convertView == null) {
                imageview = new ImageView(HomeworkDetailActivity.this);
                imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(picSize, picSize);
                imageview.setLayoutParams(param);
                v = imageview;
            } else {
                v = convertView;
                imageview = (ImageView)v;
            }
            // Runs for new and recycled cells alike, so each returned cell is pointed at this
            // position's URL.
            FileCacheForImage.setImageUrl(imageview,pic.get(position),gridDrawable);
            return v;
        }
    }
}
