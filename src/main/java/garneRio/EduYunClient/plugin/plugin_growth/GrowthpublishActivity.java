/*
 * Screen for composing and publishing a growth post. A post holds text with topic tags and either
 * up to nine pictures or one recorded video, or it carries a shared web item passed in through the
 * intent; it can also set a place, a visibility range and people to remind. Child screens for
 * camera, album, video recording and preview, range filter, contacts and map are launched for
 * results. onActivityResult folds each answer into shared fields such as pictureLists, pathRotate,
 * growthtype, setUids and addrString, and checkRight keeps the title's publish button in step with
 * that state. publish(boolean) snapshots everything into a GrowthData_p with a JSON request body,
 * finishes the screen, and leaves picture rotation and the upload call to a background thread.
 */
package garneRio.EduYunClient.plugin.plugin_growth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsActivity;
import garneRio.EduYunClient.plugin.plugin_growth.data.GrowthRangeEnum;
import garneRio.EduYunClient.plugin.plugin_growth.db.FilterData;
import garneRio.EduYunClient.plugin.plugin_growth.db.GrowthDBImpl;
import garneRio.EduYunClient.plugin.plugin_growth.filter.GrowthFilterActivity;
import garneRio.EduYunClient.plugin.plugin_growth.util.FilterDataUtil;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthAvatarsView;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthEmojiFrameLayout;
import garneRio.EduYunClient.plugin.plugin_securitymap.MapSelectAddressActivity;
import garneRio.EduYunClient.plugin.plugin_show.label.LabelLayoutManager;
import garneRio.EduYunClient.plugin.plugin_videorecorder.MediaRecorderActivity;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.bean.ImageTag;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.GrowthData_p;
import garneRio.EduYunClient.support.bean.growth.GrowthShareData;
import garneRio.EduYunClient.support.bean.growth.util.CompressUtil;
import garneRio.EduYunClient.support.bean.growth.util.GrowthPublishUtil;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassContactIntentData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.intent_data.MapSelectAddressData;
import garneRio.EduYunClient.topic.TopicBean;
import garneRio.EduYunClient.topic.TopicEditText;
import garneRio.EduYunClient.topic.TopicUtils;
import garneRio.EduYunClient.topic.onTopicBeanChangeListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.FileProviderUtils;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.NoScrollGridView;
import garneRio.EduYunClient.view.video.VideoView;

//成长发布界面
public class GrowthpublishActivity extends BaseTitleActivity implements View.OnLayoutChangeListener, onTopicBeanChangeListener {
    private TextView rangeText;//可见范围

    private TextView mapText;//地点

    private TextView mapTextHide;//隐藏

    /**
     * Row of thumbnails for the people in setUids, refreshed from their img_thumbnail URLs when
     * the contact picker returns.
     */
    private GrowthAvatarsView avatars;

    private ImageView shareImage;
    private TextView shareText;
    private LinearLayout shareLayout;
    /**
     * Shared item read from the intent. When it is non-null the post is a share: the picture grid
     * is hidden, the publish button is always enabled, and the share fields are copied into the
     * post.
     */
    private GrowthShareData growthShareBean;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell which
     * child screen answered.
     */
    private final int CODE_SELECT_PICS = 10;
    private final int CODE_PUBLISH_PHOTE = 2;
    private final int CODE_SELECT_RANGE = 3;
    private final int CODE_SELECT_VIDEO = 4;
    private final int CODE_PREVIEW_VIDEO = 5;
    private final int CODE_GET_CONTACT = 6;
    private final int CODE_SELECT_ADDR = 7;
    /**
     * Upper bound on pictures; the album picker is asked for at most MAX_PHOTOS minus the pictures
     * already chosen.
     */
    private final int MAX_PHOTOS = 9;
    private NoScrollGridView picGridView;//加载图片显示的view
    private TopicEditText publishEdit;//发布的信息内容
    /**
     * Holds the output path of the last camera photo, and after a video recording the returned
     * video path; publish sends it as the single media path when growthtype is 1.
     */
    private String cameraPath;
    private OperateDialog operateMenu;
    private VideoView videoview;
    private Drawable imageD;//默认的图片
    private PicturePanel pictureShowPanel;//加载图片显示面板
    private RelativeLayout mainLayout;
    private FrameLayout emojiLayout;
    /**
     * Side of each square grid cell in pixels: the screen width minus 60dp, split five ways. For a
     * 1080px screen at 3x density this gives (1080 - 180) / 5 = 180px.
     */
    private int picSize;
    /**
     * Last address returned by the map picker. It is sent only while mapselect is true, and it is
     * handed back to the picker as the starting address.
     */
    private String addrString;
    private TopicAdapter topicAdapter;
    private RecyclerView topicView;

    /**
     * Opens the composer for an ordinary post with no shared item.
     */
    public static void publish(Activity activity) {
        publish(activity, null);
    }

    /**
     * Starts the composer and attaches the shared item under the extra key that onCreate reads
     * back. Without a share the extra is left out, so growthShareBean stays null.
     */
    public static void publish(Activity activity, GrowthShareData shareBean) {
        Intent intent = new Intent(activity, GrowthpublishActivity.class);
        if (shareBean != null) {
            intent.putExtra("intent_data_growth_share", shareBean);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_publish);
        Intent intent = getIntent();
        growthShareBean = intent.getParcelableExtra("intent_data_growth_share");
        // Placeholder drawable shown while grid pictures decode.
        imageD = ResourcesUtil.getInstance(this).getDefaultImgDrawable();
        // init must run before updatelayout and checkRight, because both use the views and the
        // picture adapter that init creates.
        init();
        updatelayout();
        if (GrowthDBImpl.filterArray == null) {//如果没初始化，就去初始化
            // Filter data loads asynchronously, so the range label is filled in from the callback
            // once the data is ready rather than read too early.
            GrowthDBImpl.initData(this, new Runnable() {
                @Override
                public void run() {
                    rangeText.setText(FilterDataUtil.getPublishRangeText());
                }
            });
        } else {
            rangeText.setText(FilterDataUtil.getPublishRangeText());
        }
        // Sets the publish button's initial enabled state, which is always on for a share.
        checkRight(null);
        // Registers for topic list changes so the suggestion strip follows the host's publish
        // topics; onPause removes the listener again.
        mHostInterface.addTopicChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Watches the root layout's size so that onLayoutChange can clear the emoji panel.
        mainLayout.addOnLayoutChangeListener(this);
        // A recorded video resumes playback only if its view is shown, which happens after a
        // recording has been accepted.
        if (videoview.getVisibility() == View.VISIBLE)
            videoview.resume();
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the soft keyboard each time the screen comes back to the front.
        inputMethodManager.hideSoftInputFromWindow(publishEdit.getWindowToken(), 0);
    }

    @Override
    public void onPause() {
        if (videoview.getVisibility() == View.VISIBLE)
            videoview.pause();
        mHostInterface.removeTopicChangeListener(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (videoview.getVisibility() == View.VISIBLE)
            videoview.stop();
        super.onDestroy();
    }

    /**
     * Switches the body between the picture grid for an ordinary post and the shared-item card for
     * a share.
     */
    private void updatelayout() {
        publishEdit.setHint(R.string.tips_growth_hint);
        if (growthShareBean == null) {//普通的发布动态
            picGridView.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
        } else {//发布分享内容，不显示图片选择
            picGridView.setVisibility(View.GONE);
            shareLayout.setVisibility(View.VISIBLE);
            showShare();
        }
    }

    private void showShare() {
        // Loads the share's picture asynchronously into the card and shows the share's title.
        FileCacheForImage.DisplayImage(growthShareBean.pic_url, shareImage, FileCacheForImage.Options.getDefaultPictureListener(this));
        shareText.setText(growthShareBean.title);
    }

    private void init() {
        publishEdit = (TopicEditText) findViewById(R.id.growth_publish_content_edit);
        // Seeds the editor with the host's publish topics so that inserted topic tags can be
        // recognised.
        publishEdit.resetTopBeans(mHostInterface.getPublishTopicBeans());
        // Each tap on the editor adds a new emoji panel, bound to this editor, into emojiLayout;
        // onLayoutChange later removes all of them together.
        publishEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicEditText editText = publishEdit;
                GrowthEmojiFrameLayout layout = new GrowthEmojiFrameLayout(GrowthpublishActivity.this, GrowthpublishActivity.this, editText);
                emojiLayout.addView(layout);
            }
        });
        // Re-evaluates the publish button on every edit, passing the new text so that checkRight
        // need not read the editor again.
        publishEdit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                checkRight(s);
            }
        });
        // Sets the static flag that lets onLayoutChange clear the emoji panel.
        setKeyMode(true);
        mainLayout = (RelativeLayout) findViewById(R.id.publish_layout);
        emojiLayout = (FrameLayout) findViewById(R.id.publish_emoji);
        // Local copy of the topics backing TopicAdapter; onTopicBeanChange keeps it in step and
        // toggles the strip's visibility.
        topicBeans.addAll(mHostInterface.getPublishTopicBeans());
        topicView = (RecyclerView) findViewById(R.id.growth_publish_topic_recycler);
        topicAdapter = new TopicAdapter();
        topicView.setAdapter(topicAdapter);
        topicView.setItemAnimator(new MDefaultItemAnimator());
        // Lets up to 30 recycled topic item views of type 0, the adapter's only view type, be
        // pooled for reuse.
        topicView.getRecycledViewPool().setMaxRecycledViews(0, 30);
        topicView.setLayoutManager(new LabelLayoutManager(this));
        if (topicBeans.size() == 0) {
            topicView.setVisibility(View.GONE);
        }
        ResourcesUtil rUtil = ResourcesUtil.getInstance(this);
        picSize = (ScreenlUtil.getScreenWidth(this) - rUtil.get_dimen_dp_int(60)) / 5;
        videoview = (VideoView) findViewById(R.id.growth_publish_videoview);
        videoview.setOnClickListener(mUnDoubleClickListener);
        picGridView = (NoScrollGridView) findViewById(R.id.growth_publish_pictrue_show_gridview);
        picAdapter = new PicAdapter();
        picGridView.setAdapter(picAdapter);
        // Tapping the trailing add cell opens the source menu; tapping a picture opens the
        // full-screen panel at that position.
        picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add cell exists only while there are fewer pictures than cells. With 9
                // pictures the count is 9, so position 8 is a picture and not the add cell.
                if (position == picAdapter.getCount() - 1 && picAdapter.getPicCount() < picAdapter.getCount()) {
                    getPublishPhoto();
                } else {
                    // The panel is built once and is given pictureLists and pathRotate, the same
                    // objects this screen reads; onChange then refreshes the grid from them.
                    if (pictureShowPanel == null) {
                        pictureShowPanel = mHostInterface.getPicturePanel(GrowthpublishActivity.this, pictureLists, pathRotate);
                        pictureShowPanel.setOnDataChangeListener(new PicturePanel.onDataChangeListener() {
                            @Override
                            public void onChange() {
                                // After a change in the panel both the button state and the grid
                                // are refreshed, because the picture count may have dropped to
                                // zero.
                                checkRight(null);
                                picAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    pictureShowPanel.show(getTitleBar(), position);
                }
            }
        });
        shareLayout = (LinearLayout) findViewById(R.id.growth_publish_share_layout);
        shareText = (TextView) findViewById(R.id.growth_publish_share_text);
        shareImage = (ImageView) findViewById(R.id.growth_publish_share_image);
        rangeText = (TextView) findViewById(R.id.growth_range_text);
        /*****地址*****/
        mapText = (TextView) findViewById(R.id.growth_map_text);
        mapTextHide = (TextView) findViewById(R.id.growth_map_text_hide);
        // The place, remind and range rows all share the double-tap-guarded listener, which
        // dispatches by view id.
        findViewById(R.id.growth_map_text_layout).setOnClickListener(mUnDoubleClickListener);
        /*****地址*****/
        /*****who*****/
        findViewById(R.id.growth_who_panner).setOnClickListener(mUnDoubleClickListener);
        /*****who*****/
        findViewById(R.id.growth_range_panner).setOnClickListener(mUnDoubleClickListener);
        //提醒谁看的头像
        avatars = (GrowthAvatarsView) findViewById(R.id.growth_who_avatar);
        avatars.setImageSize(rUtil.get_dimen_dp_int(30), rUtil.get_dimen_dp_int(3));
        avatars.setDefaultDrawable(getResources().getDrawable(R.drawable.default_head));
    }

    @Override
    public void onTopicBeanChange() {
        RecyclerUtil.updateRecycler(topicAdapter, topicBeans, mHostInterface.getPublishTopicBeans());
        if (topicBeans.size() == 0) {
            topicView.setVisibility(View.GONE);
        } else {
            topicView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_publish_growth);
        setDefaultBack();
        setTitleRight(getString(R.string.str_publish));
    }

    @Override
    public void onClickLeft() {
        // Asks for confirmation before leaving whenever something would be lost: a video, a shared
        // item, non-blank text or at least one picture.
        if (growthtype == 1 || growthShareBean != null || !TextUtils.isEmpty(publishEdit.getText().toString().trim()) || picAdapter.getPicCount() > 0) {
            CommonDialog.Build(this).setMessage(getString(R.string.tips_is_editing_sure_back))
                    .setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            back();
                        }
                    }).showconfirm();
        } else
            back();
    }

    /**
     * Leaves the composer. The growth cache is cleared only when no GrowthActivity remains in the
     * activity list; otherwise it is kept.
     */
    private void back() {
        if (!ActivityListUtil.isActivityExists(this, GrowthActivity.class))//如果成长不存在，就清理掉缓存数据
            GrowthDBImpl.cleanData();
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same confirmation as the title's left button.
        onClickLeft();
    }

    /**
     * Builds the post on the UI thread, finishes the screen, then uploads from a worker thread.
     * The empty-content check applies only to a right-button publish of an ordinary, non-video
     * post.
     */
    private void publish(boolean isClickRight) {
        String s = publishEdit.getText().toString().trim();
        if (growthShareBean == null && isClickRight && growthtype != 1 && TextUtils.isEmpty(s) && picAdapter.getPicCount() == 0) {
            showMessage(R.string.tips_content_cannot_null);
            return;
        }
        final GrowthData_p growthData_p = new GrowthData_p();
        // The client sign also serves as the post's local id.
        growthData_p.client_sign = GrowthData_p.makeClientSign();
        BaseData baseData = BaseData.getInstance(this);
        growthData_p.growthData = new GrowthData();
        growthData_p.growthData.topic_ids = TopicUtils.getTopicIds(publishEdit);
        growthData_p.growthData.id = growthData_p.client_sign;
        // Creation time is the device clock in milliseconds; makePublishJson formats this same
        // value for the request.
        growthData_p.growthData.create_time = (new Date()).getTime();
        growthData_p.growthData.giftCount = 0;
        growthData_p.growthData.real_name = baseData.realName;
        growthData_p.growthData.nick_name = baseData.nick_name;
        growthData_p.growthData.context = s;
        if (growthShareBean == null) {
            growthData_p.growthData.web_share_id = 0;
        } else {
            // For a share, the post type comes from the share and overrides any picture or video
            // choice. This must happen before grow_up_type is set and before makePublishJson runs,
            // because both read growthtype.
            growthtype = growthShareBean.share_type;
            growthData_p.growthData.web_share_id = growthShareBean.id;
            growthData_p.growthData.web_share_title = growthShareBean.title;
            growthData_p.growthData.web_share_body = growthShareBean.body;
            growthData_p.growthData.web_share_pic_url = growthShareBean.pic_url;
        }
        growthData_p.growthData.commentCount = 0;
        growthData_p.growthData.amazeCount = 0;
        growthData_p.growthData.is_amaze = false;
        growthData_p.growthData.img_thumbnail = baseData.img_thumbnail;
        growthData_p.growthData.img = baseData.img;
        growthData_p.growthData.grow_up_type = growthtype;
        // A video post carries cameraPath as its only media path, with an empty thumbnail list,
        // and its entity has no rotation set.
        if (growthtype == 1) {//为视频时
            growthData_p.growthData.pic_url_s = new ArrayList<>();
            growthData_p.growthData.pic_url_s.add(cameraPath);
            growthData_p.growthData.pic_thumbnail_s = new ArrayList<>();
            growthData_p.pics = new ArrayList<>();
            GrowthData_p.PicEntity picEntity = new GrowthData_p.PicEntity();
            picEntity.localpath = cameraPath;
            growthData_p.pics.add(picEntity);
        } else if (picAdapter.getPicCount() > 0) {//如果有图片
            growthData_p.pics = new ArrayList<>();
            for (ImageBean p : pictureLists) {
                GrowthData_p.PicEntity picEntity = new GrowthData_p.PicEntity();
                picEntity.localpath = p.mPath;
                Integer rotate = pathRotate.get(p.mUUID);
                picEntity.rotate = rotate == null ? 0 : rotate;
                picEntity.compressType = compressType;
                growthData_p.pics.add(picEntity);
            }
        }
        growthData_p.growthData.uid_send = baseData.uid;
        // The address is attached only while the place row is switched on and a non-empty address
        // was returned.
        if (mapselect && !TextUtils.isEmpty(addrString)) {
            growthData_p.growthData.addr = addrString;
        }
        // The post holds a reference to the same set the screen edits, not a separate copy.
        growthData_p.growthData.about_me_ids = setUids;
        FilterData filter = null;
        if (GrowthDBImpl.filterArray != null)
            filter = GrowthDBImpl.filterArray.get(2, null);//2是成长消息发布可见范围
        // Without a stored range filter the post is visible to everyone; otherwise the filter's
        // range value is used.
        if (filter == null)
            growthData_p.growthData.is_all = 1;//可见范围所有人
        else
            growthData_p.growthData.is_all = filter.range;
        growthData_p.uid = baseData.uid;
        // The JSON body is built here, while growthtype, setUids and growthShareBean still hold
        // this post's values.
        growthData_p.sendObject = makePublishJson(growthData_p);
        // If the activity directly below this one is not a GrowthActivity, or the list has two or
        // fewer entries, the first GrowthActivity found is finished and a fresh one is started
        // before this screen closes.
        if (backlist) {
            List<Activity> activities = mHostInterface.getActivities();
            boolean isShowGrowth = activities.size() > 2 && activities.get(activities.size() - 2) instanceof GrowthActivity;
            if (!isShowGrowth) {
                for (Activity a : activities) {
                    if (a instanceof GrowthActivity) {
                        a.finish();
                        break;
                    }
                }
                startActivity(new Intent(this, GrowthActivity.class));
            }
        }
        // The screen closes before the upload starts; the worker holds only growthData_p and the
        // application context.
        finish();
        //这里注意要使用getApplicationContext
        final Context context = getApplicationContext();

        //在后台线程中先旋转图片，再上传
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only picture posts (type 0) with pictures are processed here. Unrotated pictures
                // keep their original path in both the full and thumbnail lists; rotated ones are
                // rewritten once by CompressUtil, and that new file is used in both lists.
                if (growthData_p.growthData.grow_up_type == 0 && growthData_p.pics != null && growthData_p.pics.size() > 0) {
                    growthData_p.growthData.pic_url_s = new ArrayList<>();
                    growthData_p.growthData.pic_thumbnail_s = new ArrayList<>();
                    for (GrowthData_p.PicEntity pic : growthData_p.pics) {
                        if (pic.rotate == 0) {
                            growthData_p.growthData.pic_url_s.add(pic.localpath);
                            growthData_p.growthData.pic_thumbnail_s.add(pic.localpath);
                        } else {
                            String rotateFile = CompressUtil.rotatePictureFile(context, pic.localpath, pic.compressType, pic.rotate);
                            growthData_p.growthData.pic_url_s.add(rotateFile);
                            growthData_p.growthData.pic_thumbnail_s.add(rotateFile);
                        }
                    }
                }
                // Hands the completed post to the publishing utility once every picture path has
                // been filled in.
                GrowthPublishUtil.getInstance(context).PublishGrowth(growthData_p);
            }
        }).start();
    }

    @Override
    public void onClickRight() {
        publish(true);
    }

    /**
     * Publish is enabled for a share or a video; otherwise it needs non-blank text or at least one
     * picture. s is the fresh text from the watcher, and null means the editor is read instead.
     */
    private void checkRight(Editable s) {
        if (growthShareBean != null) {
            setRightEnabled(true);
        } else
            setRightEnabled(growthtype == 1 || !(TextUtils.isEmpty(s == null ? publishEdit.getText().toString().trim() : s.toString().trim()) && picAdapter.getPicCount() <= 0));
    }

    /**
     * Builds the request body; any JSONException yields null, which is then stored as sendObject.
     */
    private JSONObject makePublishJson(GrowthData_p growthData_p) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("client_sign", String.valueOf(growthData_p.client_sign));
            FilterData filter = null;
            if (GrowthDBImpl.filterArray != null)
                filter = GrowthDBImpl.filterArray.get(2, null);
            // Group ids are always sent empty.
            jsonObject.put("view_range_group_ids", "");
            String allClassids = GrowthDBImpl.allClassids();
            String allSchoolids = GrowthDBImpl.publishAllSchoolids();
            if (filter == null) {//没有设置范围时，所有人可见
                jsonObject.put("range", GrowthRangeEnum.IdentityAll());
                jsonObject.put("is_all", 1);
                jsonObject.put("view_range", "0,1,2");
                jsonObject.put("view_range_class_ids", allClassids);
                jsonObject.put("view_range_school_ids", allSchoolids);
            } else {
                String publishClassids = GrowthDBImpl.getPublishClassids();
                String publishSchoolids = GrowthDBImpl.getPublishSchoolids();
                // With a stored filter, view_range is derived from the filter and the publish
                // class and school ids. The filter's range then picks the identity and ids: 1
                // sends every identity with all class and school ids, 2 sends the filter's
                // identity flag with the publish-specific ids, and 3 sends identity 0 with empty
                // id lists. Any other value adds no range or id keys.
                jsonObject.put("view_range", FilterDataUtil.getRangeStr(filter, publishClassids, publishSchoolids));
                jsonObject.put("is_all", filter.range);
                switch (filter.range) {
                    case 1:
                        jsonObject.put("range", GrowthRangeEnum.IdentityAll());
                        jsonObject.put("view_range_class_ids", allClassids);
                        jsonObject.put("view_range_school_ids", allSchoolids);
                        break;
                    case 2:
                        jsonObject.put("range", filter.flag_identity);
                        jsonObject.put("view_range_class_ids", publishClassids);
                        jsonObject.put("view_range_school_ids", publishSchoolids);
                        break;
                    case 3:
                        jsonObject.put("range", 0);
                        jsonObject.put("view_range_class_ids", "");
                        jsonObject.put("view_range_school_ids", "");
                        break;
                    default:
                }
            }
            jsonObject.put("uid_send", BaseData.getInstance(this).uid);
            jsonObject.put("context", growthData_p.growthData.context);
            // The share id is 0 for an ordinary post, matching web_share_id in the local copy.
            if (growthShareBean == null)
                jsonObject.put("web_share_id", 0);
            else
                jsonObject.put("web_share_id", growthShareBean.id);
            jsonObject.put("create_time", MyDateUtils.formatDateTime(new Date(growthData_p.growthData.create_time)));
            // Grade and class are always sent as 0.
            jsonObject.put("grade_id", 0);
            jsonObject.put("class_id", 0);
            // An empty remind set is sent as an empty string. For uids 12 and 34 the builder
            // yields ,12,34, and the order follows HashSet iteration, not the order of selection.
            if (setUids.size() == 0) {
                jsonObject.put("about_me_ids", "");
            } else {//格式为 ,uid1,uid2,
                StringBuilder builder = new StringBuilder();
                builder.append(',');
                for (Long l : setUids) {
                    builder.append(l.longValue());
                    builder.append(',');
                }
                jsonObject.put("about_me_ids", builder.toString());
            }
            String addr = growthData_p.growthData.addr;
            // A missing address is sent as an empty string rather than left out.
            jsonObject.put("addr", TextUtils.isEmpty(addr) ? "" : addr);
            // This reads the field growthtype, which publish has already overwritten for a share.
            jsonObject.put("grow_up_type", growthtype);
            jsonObject.put("topic_ids", growthData_p.growthData.topic_ids);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /*******图片*******/
    private int compressType = 0;
    private final List<ImageBean> pictureLists = new ArrayList<>();//为了编辑同步一个pathlist，用来处理删除图片啥的记录
    /**
     * Rotation per picture, keyed by the ImageBean's UUID. The map is handed to the picture panel,
     * and a missing key counts as rotation 0.
     */
    private final Map<UUID, Integer> pathRotate = new HashMap<>();
    private PicAdapter picAdapter;

    /**
     * Grid adapter that shows the chosen pictures followed by one add cell, capped at nine cells;
     * for a video post it shows nothing.
     */
    private class PicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (growthtype == 1)//如果是视频就不能加载别的图片了，而且也不显示图片
                return 0;
            // Worked example: 3 pictures give min(4, 9) = 4 cells, with the add cell at position
            // 3; 8 pictures give 9 cells, with the add cell at 8; 9 pictures give 9 cells and no
            // add cell.
            return Math.min(getPicCount() + 1, 9);
        }

        int getPicCount() {
            return pictureLists.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            View view;
            // Cells are plain square ImageViews, reused whenever the grid passes one back.
            if (convertView != null) {
                view = convertView;
                imageView = (ImageView) view;
            } else {
                view = imageView = new ImageView(GrowthpublishActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new AbsListView.LayoutParams(picSize, picSize));
            }
            if (position == getCount() - 1 && getPicCount() < getCount()) {//如果最后一个并且图片数量小于总数量，证明占位图片
                // Clearing the tag forces a later bind of this recycled view to load its picture
                // again.
                imageView.setTag(null);
                imageView.setImageResource(R.drawable.addpicture);
            } else if (position < pictureLists.size()) {//如果是图片
                String path = pictureLists.get(position).mPath;
                UUID uuid = pictureLists.get(position).mUUID;
                Integer rotate = pathRotate.get(uuid);
                rotate = rotate == null ? 0 : rotate;
                // The tag pairs the UUID with the rotation. The picture is decoded again only when
                // the cell shows a different picture, or the same picture with a new rotation;
                // equal tags skip the reload.
                ImageTag imageTag = new ImageTag(uuid, rotate);
                if (!imageTag.equals(imageView.getTag())) {
                    imageView.setTag(imageTag);
                    // The old image is cleared first so that a recycled cell shows no earlier
                    // picture while the new one decodes.
                    imageView.setImageDrawable(null);
                    FileCacheForImage.DecodeBitmap(imageView, path, new ImageTag.ImageListener(imageD, imageTag));
                }
            } else {
                imageView.setTag(null);
                imageView.setImageDrawable(imageD);
            }
            return view;
        }
    }

    /*******功能*******/
    public void getPublishPhoto() {
        // The dialog and its listener are created once and reused on later calls.
        if (operateMenu == null) {
            operateMenu = mHostInterface.getSmallVideoAndCameraAndSelecAlbumDialog(this);
            operateMenu.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int which) {
                    // Option 0 records a video, 1 takes a photo and 2 picks from the album; both
                    // camera options need at least one camera on the device.
                    switch (which) {
                        case 0:
                            if (Utility.getCameraNum() == 0)
                                toastDeviceNotSupportFunction();
                            else {
                                Intent intent = new Intent(GrowthpublishActivity.this, MediaRecorderActivity.class);
                                startActivityForResult(intent, CODE_SELECT_VIDEO);
                            }
                            break;
                        case 1:
                            if (Utility.getCameraNum() == 0)
                                toastDeviceNotSupportFunction();
                            else
                                camera();
                            break;
                        case 2:
                            Intent intentPic = new Intent(GrowthpublishActivity.this, PictureSelectActivity.class);
                            // Asks the picker for only the remaining slots, for example 9 - 4 = 5
                            // when four pictures are already chosen.
                            intentPic.putExtra("maxCount", MAX_PHOTOS - picAdapter.getPicCount());
                            startActivityForResult(intentPic, CODE_SELECT_PICS);
                            break;
                        default:
                    }
                }
            });
        }
        operateMenu.show(this);
        // The video option is shown only while no pictures are chosen, since the grid shows no
        // pictures at all once a video is set.
        operateMenu.setVisibility(0, picAdapter.getPicCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Without camera permission this only requests it and returns, so the camera does not open on
     * this call. Otherwise it reserves a path, remembers it in cameraPath for the result, and
     * starts the capture.
     */
    private void camera() {
        final int camera = 65450;
        if (!PermissionUtils.checkPermission(this, "android.permission.CAMERA")) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, camera);
            return;
        }
        cameraPath = FilePathUtil.getCameraPath();
        Intent intent = FileProviderUtils.getCameraIntent(this, cameraPath);
        startActivityForResult(intent, CODE_PUBLISH_PHOTE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result other than RESULT_OK is ignored, so a cancelled child screen leaves the
        // state as it was.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case CODE_PUBLISH_PHOTE://拍照返回值
                    // The photo was written to the path reserved in camera().
                    pictureLists.add(new ImageBean(cameraPath));
                    picAdapter.notifyDataSetChanged();
                    checkRight(null);
                    break;
                case CODE_SELECT_RANGE://范围选择返回值
                    // Only the label is refreshed here; publish reads the range from the filter
                    // cache at send time.
                    rangeText.setText(FilterDataUtil.getPublishRangeText());
                    break;
                case CODE_SELECT_VIDEO:
                    // An accepted recording switches the post to video: growthtype 1 empties the
                    // grid through the adapter and enables publishing. A missing file only shows a
                    // message.
                    if (data != null) {
                        cameraPath = data.getStringExtra("videoPath");
                        File f = new File(cameraPath);
                        if (f.exists()) {
                            videoview.setVisibility(View.VISIBLE);
                            videoview.setVideoPath(cameraPath);
                            growthtype = 1;
                            picAdapter.notifyDataSetChanged();
                            videoview.start();
                            checkRight(null);
                        } else
                            showMessage(R.string.tips_file_not_exist);
                    }
                    break;
                case CODE_PREVIEW_VIDEO:
                    // An OK result from the preview screen removes the video and returns the post
                    // to type 0, which brings the grid back.
                    videoview.stop();
                    videoview.setVisibility(View.GONE);
                    growthtype = 0;
                    picAdapter.notifyDataSetChanged();
                    checkRight(null);
                    break;
                case CODE_GET_CONTACT:
                    // Rebuilds the remind set from the picker's shared selection; a uid already in
                    // the set adds no second avatar.
                    List<String> imgs = new ArrayList<>();
                    setUids.clear();
                    for (Map.Entry<String, PersonData> en : ContactsSelectedUtils.selectedData.entrySet()) {
                        PersonData value = en.getValue();
                        if (setUids.add(value.uid))
                            imgs.add(value.img_thumbnail);
                    }
                    avatars.setImageUrl(imgs);
                    break;
                case CODE_SELECT_ADDR:
                    // An empty or missing address turns the place row off and shows the failure
                    // text.
                    addrString = data == null ? null : data.getStringExtra("address");
                    if (!TextUtils.isEmpty(addrString)) {
                        mapselect = true;
                        mapText.setText(addrString);
                        mapTextHide.setVisibility(View.VISIBLE);
                        mapText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.locantion, 0, 0, 0);
                    } else {
                        mapselect = false;
                        mapText.setText(R.string.tips_get_address_fail);
                        mapTextHide.setVisibility(View.GONE);
                        mapText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.locantiongray, 0, 0, 0);
                    }
                    break;
                case CODE_SELECT_PICS:
                    if (data != null) {
                        // New album picks are appended to the list. compressType is replaced by
                        // this selection's value, and at publish it applies to every picture.
                        ArrayList<PhotoBean> photos = data.getParcelableArrayListExtra("input_picture_select_extra");
                        compressType = data.getIntExtra("input_picture_type_extra", 0);
                        if (photos != null && !photos.isEmpty()) {
                            for (PhotoBean p : photos)
                                pictureLists.add(new ImageBean(p.getPath()));
                            picAdapter.notifyDataSetChanged();
                            checkRight(null);
                        }
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Adapter for the topic suggestion strip, bound to topicBeans.
     */
    private class TopicAdapter extends RecyclerView.Adapter<TopicHolder> {

        @Override
        public TopicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TopicHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_growth_publish_topic_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TopicHolder holder, int position) {
            TopicBean topicBean = topicBeans.get(position);
            // The holder keeps its bean so that a tap inserts the topic the item currently shows.
            holder.mBean = topicBean;
            holder.mTopicText.setText(topicBean.getShowText());
        }

        @Override
        public int getItemCount() {
            return topicBeans.size();
        }
    }

    /**
     * Item holder whose single click listener is set once and reads mBean at tap time, so
     * rebinding needs no new listener.
     */
    private class TopicHolder extends RecyclerView.ViewHolder {

        private TopicBean mBean;

        private TextView mTopicText;

        private TopicHolder(View itemView) {
            super(itemView);
            mTopicText = (TextView) itemView.findViewById(R.id.growth_topic_text_item);
            mTopicText.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    // mBean is null until the holder's first bind.
                    if (mBean != null)
                        publishEdit.insertTopicBean(mBean);
                }
            });
        }
    }

    /**
     * Topics shown in the strip; filled from the host in init and refreshed on topic changes.
     */
    private final List<TopicBean> topicBeans = new ArrayList<>();
    final boolean DEFAULT_BACK_LIST = true;
    /**
     * When true, publish makes sure a GrowthActivity sits beneath this screen, or is started,
     * before finishing.
     */
    private boolean backlist = true;
    /**
     * Post type: 0 for text or pictures, 1 for video. A share sets it from share_type at publish
     * time.
     */
    private int growthtype = 0;

    /**
     * True only while a non-empty map address is shown; tapping the place row then turns it off.
     */
    private boolean mapselect = false;//是否要选择地点

    private final Set<Long> setUids = new HashSet<>();//提醒谁看

    /**
     * Static, so the value is shared by every instance; setKeyMode(true) in init turns it on.
     */
    private static boolean isHideKey;

    public static void setKeyMode(boolean normal) {
        isHideKey = normal;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The emoji panels are removed only when the layout's bottom edge grows between two
        // non-zero layouts and isHideKey is set. For example, a bottom of 1200 after 700 gives
        // +500 and clears the panels, while a first layout with oldBottom 0 is ignored.
        if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > 0) {
            if (isHideKey) {
                emojiLayout.removeAllViews();
            }
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Dispatches guarded taps by view id for the place row, the range row, the video view and
        // the remind row.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    //地点点击事件
                    case R.id.growth_map_text_layout:
                        // While a place is on, a tap only switches it off; addrString is kept and
                        // offered to the picker next time.
                        if (mapselect) {
                            mapText.setText(R.string.str_location_in_show);
                            mapTextHide.setVisibility(View.GONE);
                            mapselect = false;
                            mapText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.locantiongray, 0, 0, 0);
                        } else {
                            MapSelectAddressData addressData = new MapSelectAddressData();
                            addressData.address = addrString;
                            Intent mapIntent = new Intent(GrowthpublishActivity.this, MapSelectAddressActivity.class);
                            mapIntent.putExtra("IntentData", addressData);
                            startActivityForResult(mapIntent, CODE_SELECT_ADDR);
                        }
                        break;
                    //范围点击事件
                    case R.id.growth_range_panner:
                        Intent rangeIntent = new Intent(GrowthpublishActivity.this, GrowthFilterActivity.class);
                        // Range id 2 is the same filter key that publish reads from
                        // GrowthDBImpl.filterArray.
                        rangeIntent.putExtra("range_id", 2);
                        startActivityForResult(rangeIntent, CODE_SELECT_RANGE);
                        break;
                    case R.id.growth_publish_videoview:
                        // Tapping the video opens its preview; an OK result there discards the
                        // video.
                        VideoPreviewActivity.priview(GrowthpublishActivity.this, cameraPath, CODE_PREVIEW_VIDEO);
                        break;
                    //who点击事件
                    case R.id.growth_who_panner:
                        // The current remind uids are passed as strings so that the contact picker
                        // opens with them already selected.
                        ActivityClassContactIntentData intentData = new ActivityClassContactIntentData();
                        intentData.selectedId = new ArrayList<>();
                        intentData.forGrowth = true;
                        if (setUids.size() > 0)
                            for (Long l : setUids)
                                intentData.selectedId.add(String.valueOf(l));
                        Intent intent = new Intent(GrowthpublishActivity.this, ContactsActivity.class);
                        intent.putExtra("IntentData", intentData);
                        startActivityForResult(intent, CODE_GET_CONTACT);
                        break;
                    default:
                }
            }
        };
    }
}
