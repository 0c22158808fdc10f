/*
 * Shows the details of one school activity fetched from the server: its title, sender and publish
 * date, selectable content text and its pictures. The activity id and identity come from a
 * SchoolActivitiesDetailsIntent extra or, when that is absent, from a push entity, and
 * getListDetails loads the data on create and again on every restart. Each successful load passes
 * through setDetail, which stores the entity, picks the title bar's right-hand controls from its
 * status, and lays out one image, two images or a grid. The title-bar buttons open statistics,
 * sharing or the edit screen, and picture taps open a picture panel built from the latest load.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import garneRio.EduYunClient.IntentData.MessageStatisticsIntentData;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.SchoolActivityDetailsEntity;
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

public class SchoolActivitiesDetailsActivity extends BaseActivity {

    private View mTitleL;

    /**
     * Id of the activity to load; set from the detail intent's id or the push entity's
     * originalID_l, and also sent as mes_send_id to the statistics screen.
     */
    private long mAcId;
    private TextView edu_activities_title, edu_activities_infoTv, edu_activities_content;
    private ImageView edu_activities_Image1, edu_activities_Image2;
    private GridView edu_activities_ImageGv;
    private IdentityBean mIdentity;
    /**
     * Request type passed to getActivityDetailsInfo; set to "get" when the screen is opened from a
     * push, otherwise copied from the detail intent.
     */
    private String message_type_name = "";
    /**
     * Pictures of the last loaded entity; PicAdapter reads this field on every call, so replacing
     * it in setDetail changes what the grid shows.
     */
    List<SchoolActivityDetailsEntity.ActivityInfoPic> mes_pic = new ArrayList<>();
    private SchoolActivityDetailsEntity detailsEntity;
    private ShareUtil uMmanager;
    private PushInfoEntity mPush;
    /**
     * Side length of each square grid cell, computed in setDetail before the adapter is attached
     * and used by PicAdapter when it creates new cells.
     */
    private int picSize = 0;
    private SchoolActivitiesDetailsIntent mDetailIntent;
    /**
     * Value of the intent_data_anim extra, false when absent; it is only forwarded unchanged to
     * the edit screen.
     */
    private boolean sms;

    @Override
    protected void onRestart() {
        // Reloads the details whenever the screen comes back from being stopped, for example after
        // returning from the edit or statistics screen, so changes made there are fetched again.
        super.onRestart();
        getListDetails();
    }

    /**
     * Chooses the right side of the title bar: status 0 with the current user as sender shows the
     * edit text; status 1 shows the more layout when the detail intent has a nonzero
     * has_publish_power and the share-only layout otherwise, including when opened from a push,
     * where mDetailIntent is null; any other status hides both.
     */
    private void setTitleRight() {
        if (detailsEntity == null)
            return;
        if (detailsEntity.status == 0 && detailsEntity.uid_send == mIdentity.uid) {
            //修改
            setModification_Text();
        } else if (detailsEntity.status == 1) {
            if(mDetailIntent != null && mDetailIntent.has_publish_power != 0){
                setMoreIcon();
            }else{
               setShareIcon();
            }
        } else {
            removeRight();
        }
    }

    /**
     * The share helper and its url, title and content are built from detailsEntity on the first
     * call only; later calls, even after a reload, reuse that helper and just open it.
     */
    private void share() {
        if (uMmanager == null) {
            uMmanager = mHostInterface.getShareUtil(this);
            ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
            shareEntity.url = detailsEntity.share_url;
            shareEntity.title = detailsEntity.share_title;
            shareEntity.content = detailsEntity.share_content;
            uMmanager.setShare(shareEntity);
        }
        uMmanager.openShare();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent data is read before the layout and the first request, since mAcId, mIdentity and
        // message_type_name all feed getListDetails.
        getIntentData();
        setContentView(R.layout.activity_school_activities_details);
        mTitleL = findViewById(R.id.school_ac_detail_title_l);
        Window window = getWindow();
        // The title layout is fitted to the status bar and light status-bar mode is set only when
        // a window is available.
        if (window != null) {
            setViewFitStatusBar(window, mTitleL);
            setLightStatusBar(true);
        }
        initView();
        getListDetails();
    }
    private void initView() {

        edu_activities_title = (TextView) findViewById(R.id.edu_activities_title);
        edu_activities_infoTv = (TextView) findViewById(R.id.edu_activities_infoTv);
        edu_activities_content = (TextView) findViewById(R.id.edu_activities_content);
        edu_activities_content.setTextIsSelectable(true);//长按选择
        edu_activities_Image1 = (ImageView) findViewById(R.id.edu_activities_Image1);
        edu_activities_Image2 = (ImageView) findViewById(R.id.edu_activities_Image2);
        edu_activities_ImageGv = (GridView) findViewById(R.id.edu_activities_ImageGv);

        findViewById(R.id.iv_exit).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_tongji).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_fenxiang).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.tv_modification).setOnClickListener(mUnDoubleClickListener);
    }

    //分享
    private void setShareIcon() {
        //显示more
        findViewById(R.id.layout_more).setVisibility(View.VISIBLE);
        // Share-only layout: the statistics icon is hidden, the share icon is shown, and the edit
        // text is hidden.
        findViewById(R.id.iv_tongji).setVisibility(View.GONE);
        findViewById(R.id.iv_fenxiang).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_modification).setVisibility(View.GONE);
    }

    //修改
    private void setModification_Text() {
        findViewById(R.id.layout_more).setVisibility(View.GONE);
        findViewById(R.id.tv_modification).setVisibility(View.VISIBLE);
    }

    /**
     * Unlike setShareIcon, this leaves the statistics and share icons at whatever visibility they
     * already have.
     */
    private void setMoreIcon() {
        findViewById(R.id.layout_more).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_modification).setVisibility(View.GONE);
    }

    private void removeRight() {
        findViewById(R.id.layout_more).setVisibility(View.GONE);
        findViewById(R.id.tv_modification).setVisibility(View.GONE);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Dispatches on the id of the clicked title-bar view; ids not listed are ignored.
                switch (v.getId()) {
                    case R.id.iv_exit:
                        finish();
                        break;
                    case R.id.iv_tongji:
                        // Opens the statistics screen for this activity, passing its id as
                        // mes_send_id plus the class and school of the current identity.
                        Intent intent = new Intent(SchoolActivitiesDetailsActivity.this, SchoolActivitiesStatisticsActivity.class);
                        MessageStatisticsIntentData intentData = new MessageStatisticsIntentData();
                        intentData.mes_send_id = mAcId;
                        intentData.class_id = mIdentity.class_id;
                        intentData.school_id = mIdentity.school_id;
                        intent.putExtra("IntentData", intentData);
                        startActivity(intent);
                        break;
                    case R.id.iv_fenxiang:
                        share();
                        break;
                    case R.id.tv_modification://修改
                        modify();
                        break;
                }
            }
        };
    }


    /**
     * Sends the whole loaded entity to the publishing screen for editing, together with the push
     * entity when there is one and the sms flag; because onRestart reloads, returning from it
     * shows the edited data.
     */
    private void modify() {
        Intent intent = new Intent(this, IssueActivitiesActivity.class);
        intent.putExtra("IntentData", detailsEntity);
        if (mPush != null)
            intent.putExtra("intent_data_push", mPush);
        intent.putExtra("intent_data_anim", sms);
        startActivity(intent);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // A detail intent takes priority and the push extra is read only when it is absent. With a
        // detail intent the identity is the stored one from BaseData, while a push builds its
        // identity from the push entity itself.
        mDetailIntent = (SchoolActivitiesDetailsIntent) intent.getSerializableExtra("IntentData");
        if (mDetailIntent == null) {
            mPush = (PushInfoEntity) intent.getSerializableExtra("intent_data_push");
            if (mPush != null) {
                message_type_name = "get";
                mAcId = mPush.originalID_l;
                mIdentity = new IdentityBean(mPush);
            }
        } else {
            mAcId = mDetailIntent.id;
            message_type_name = mDetailIntent.message_type_name;
            mIdentity = BaseData.getInstance(this).getIdentity();
        }
        sms = intent.getBooleanExtra("intent_data_anim", false);
    }

    public void getListDetails() {
        // The loading indicator shown here is dismissed at the start of the callback, before the
        // result is checked, so every outcome clears it.
        showLoad();
        SchoolActivityDetailsEntity.getActivityDetailsInfo(this, mAcId, mIdentity, message_type_name, new OnNetRequestListener<SchoolActivityDetailsEntity>() {
            @Override
            public void onRequest(final SchoolActivityDetailsEntity entity, String message) {
                dismissLoad();
                // A null entity means the request itself failed, and the listener's message is
                // shown instead of handling a result code.
                if (entity == null) {
                    showMessage(message);
                } else {
                    // server result codes
                    switch (entity.res) {
                        case -4:
                            showMessage(R.string.tips_miss_param);
                            break;
                        case -1:
                            showMessage(R.string.tips_operate_fail);
                            break;
                        case -3:
                            // For -3 a confirm dialog offers to open the entity's store_url in a
                            // web page, and the screen stays open.
                            CommonDialog.Build(SchoolActivitiesDetailsActivity.this)
                                    .setMessage(getString(R.string.tips_score_not_enough))
                                    .setConfirm(getString(R.string.str_to_buy), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ActivityWebIntentData data = new ActivityWebIntentData();
                                            data.url = entity.store_url;
                                            data.title = getString(R.string.purchase_points);
                                            WebViewActivity.webActivity(SchoolActivitiesDetailsActivity.this, data);
                                        }
                                    }).showconfirm();
                            break;
                        case -5:
                            showMessage(R.string.tips_activity_not_exist);
                            // -1 is the value of Activity.RESULT_OK, so the caller receives
                            // RESULT_OK before this screen closes.
                            setResult(-1);
                            finish();
                            break;
                        case -2:
                            // For -2 a dialog also links to store_url, but dismissing the dialog,
                            // whether or not the link is followed, closes this screen.
                            CommonDialog.Build(SchoolActivitiesDetailsActivity.this).setMessage(getString(R.string.tips_no_class_service))
                                    .setConfirm(getString(R.string.str_view_service), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ActivityWebIntentData intentData = new ActivityWebIntentData();
                                            intentData.url = entity.store_url;
                                            intentData.title = SchoolActivitiesDetailsActivity.this.getString(R.string.str_class_server);
                                            WebViewActivity.webActivity(SchoolActivitiesDetailsActivity.this, intentData);
                                        }
                                    }).setDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            }).showconfirm();
                            break;
                        default:
                            setDetail(entity);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Stores the entity first so that setTitleRight, share and modify all see the latest load,
     * then fills the text views, joining sender name and publish date with a single space.
     */
    private void setDetail(SchoolActivityDetailsEntity detailsEntity) {
        this.detailsEntity = detailsEntity;
        setTitleRight();
        mes_pic = detailsEntity.mes_pic;
        edu_activities_title.setText(detailsEntity.title);
        edu_activities_infoTv.setText(String.format("%s %s", detailsEntity.name_send, detailsEntity.publish_date));
        edu_activities_content.setText(detailsEntity.content);
        // When the picture list is null the image views keep their previous state; exactly one or
        // two pictures use the large image views, and every other count, including zero, uses the
        // grid.
        if (detailsEntity.mes_pic != null) {
            final int mSize = detailsEntity.mes_pic.size();
            if (mSize == 1) {
                edu_activities_Image1.setVisibility(View.VISIBLE);
                edu_activities_Image2.setVisibility(View.GONE);
                edu_activities_ImageGv.setVisibility(View.GONE);
                Drawable mDrawable = getResources().getDrawable(R.drawable.img_default);
                FileCacheForImage.setImageUrl(edu_activities_Image1, detailsEntity.mes_pic.get(0).img, mDrawable);
            } else if (mSize == 2) {
                edu_activities_Image1.setVisibility(View.VISIBLE);
                edu_activities_Image2.setVisibility(View.VISIBLE);
                edu_activities_ImageGv.setVisibility(View.GONE);
                Drawable mDrawable = getResources().getDrawable(R.drawable.img_default);
                FileCacheForImage.setImageUrl(edu_activities_Image1, detailsEntity.mes_pic.get(0).img, mDrawable);
                Drawable mDrawable_02 = getResources().getDrawable(R.drawable.img_default);
                FileCacheForImage.setImageUrl(edu_activities_Image2, detailsEntity.mes_pic.get(1).img, mDrawable_02);
            } else {
                ResourcesUtil resourcesUtil = ResourcesUtil.getInstance(this);
                // Cell size is a third of the screen width after subtracting get_dimen_dp_int(60);
                // for example a width of 1080 with 180 subtracted gives (1080 - 180) / 3 = 300.
                picSize = (ScreenlUtil.getScreenWidth(this) - resourcesUtil.get_dimen_dp_int(60)) / 3;
                PicAdapter mAdapter = new PicAdapter();
                edu_activities_Image1.setVisibility(View.GONE);
                edu_activities_Image2.setVisibility(View.GONE);
                edu_activities_ImageGv.setVisibility(View.VISIBLE);
                edu_activities_ImageGv.setAdapter(mAdapter);
                final List<ImageBean> pictureLists = new ArrayList<>();
                for (int i = 0; i < mSize; i++) {
                    // The panel list uses the full img url, while the grid cells show
                    // img_thumbnail.
                    ImageBean model = new ImageBean(detailsEntity.mes_pic.get(i).img);
                    model.isPublished = true;
                    pictureLists.add(model);
                }
                // Cleared on each load so the next tap builds a new panel over this load's
                // pictureLists instead of reusing one from an earlier load.
                pictureShowPanel = null;
                edu_activities_ImageGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The panel is created on the first click after each load and is reused
                        // for every later click.
                        if (pictureShowPanel == null) {
                            pictureShowPanel = new PicturePanelImpl(SchoolActivitiesDetailsActivity.this, pictureLists,
                                    pathRotate, false);
                        }
                        pictureShowPanel.show(mTitleL, position);
                    }
                });
            }
        }
    }

    private PicturePanel pictureShowPanel;
    /**
     * Passed to every picture panel created here; the same map instance is kept across reloads.
     */
    final Map<UUID, Integer> pathRotate = new HashMap<>();

    @Override
    protected void onResume() {
        super.onResume();
        edu_activities_ImageGv.setFocusable(false);
    }

    /**
     * Grid adapter over the mes_pic field rather than a copy, so its count and items follow
     * whatever setDetail last assigned; a null list yields no cells.
     */
    private class PicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mes_pic == null ? 0 : mes_pic.size();
        }

        @Override
        public Object getItem(int position) {
            return mes_pic.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View currentView = view;
            ImageView imageView = null;
            // New cells are square picSize views with center-crop scaling; recycled views are
            // reused as they are, keeping their earlier size, and only get a new thumbnail.
            if (currentView == null) {
                imageView = new ImageView(SchoolActivitiesDetailsActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new AbsListView.LayoutParams(picSize, picSize));
                currentView = imageView;
            } else {
                imageView = (ImageView) currentView;
            }
            FileCacheForImage.setImageUrl(imageView, mes_pic.get(position).img_thumbnail);
            return currentView;
        }
    }

}
