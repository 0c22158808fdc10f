/*
 * Shows one notice in full. It reads the notice id and the caller's identity from either a push
 * entity or plain intent extras, then requests the detail over TCP (module 21, command 8). A reply
 * with res 0 fills the title, publisher and date, body, pictures and attachment list; other res
 * values open a dialog that leads to a web page or closes the screen. Attachments download through
 * FileCacheUtil, whose callbacks this activity receives from onCreate until onDestroy, and att_Url
 * ties those callbacks to the attachment tapped last. The title bar's right-hand controls depend
 * on who sent the notice and on its status.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_notice.beans.EduNoticeDetailBean;
import garneRio.EduYunClient.plugin.plugin_notice.entity.Attachment;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.FileTypeUtil;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.EduProgressBar;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 公告详情界面
 */
public class EduNoticeDetailActivity extends BaseActivity implements FileCacheUtil.onDownloadListener {
    /**
     * Request code used by modify when it starts the publish screen; its value is 273.
     */
    public static final int GO_REVISE = 273;
    private GridView edu_notice_messageDetail_ImageGv;
    private TextView edu_notice_messageDetail_title;
    private TextView edu_notice_messageDetail_infoTv;
    private TextView edu_notice_messageDetail_content;
    private TextView edu_notice_messageDetail_progress;
    private ImageView edu_notice_messageDetail_Image1;
    private ImageView edu_notice_messageDetail_Image2;
    private RelativeLayout edu_notice_messageDetail_relativeLayout;
    private EduProgressBar edu_notice_messageDetali_progressBar;
    /**
     * Sent as message_type_name in the detail request: taken from the intent extra, or the literal
     * "get" when launched from a push.
     */
    private String message_type_name;
    private long noticeId;
    private EduNoticeDetailBean detailBean;
    /**
     * Read from the intent_data_anim extra and only passed on to the publish screen in modify.
     */
    private boolean sms;
    /**
     * Built on the first share and reused afterwards, so it keeps the share fields of the detail
     * loaded at that moment.
     */
    private ShareUtil uMmanager;
    private Drawable defaultHead;
    /**
     * Picture URLs of the current notice; it starts as an empty array so initPic and
     * NoticePicAdapter can read its length before any reply arrives.
     */
    private String[] imgUrl = new String[0];
    /**
     * URL of the attachment whose download is being shown; progress and result callbacks for any
     * other URL are ignored.
     */
    String att_Url = "";
    private IdentityBean mIdentity;
    /**
     * Side length in pixels of each grid cell, computed in initPic before the grid adapter is set
     * and read in NoticePicAdapter.getView.
     */
    private int picSize;

    private PushInfoEntity mPush;
    private AttachmentAdapter mAttachmentAdapter;
    /**
     * Attachment count last reported to the RecyclerView, kept so initData can tell the adapter
     * how the count changed.
     */
    private int mAttachmentCount;
    private RecyclerView rcy_attachment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu_notice_detail);
        View title_layout = findViewById(R.id.notice_detail_title_l);
        Window window = getWindow();
        if (window != null) {
            setViewFitStatusBar(window, title_layout);
            setLightStatusBar(true);
        }
        // GetData must run before getDetail, because the request reads noticeId, mIdentity and
        // message_type_name; initView must run before the reply reaches initData, which writes
        // into the views it looks up.
        GetData();
        initView();
        showLoad();
        getDetail();
        // Registered here and removed in onDestroy, so download callbacks arrive only while the
        // activity exists.
        FileCacheUtil.addDownloadListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each return after the activity was stopped sends the request again; no loading indicator
        // is shown, but the reply still calls dismissLoad.
        getDetail();
    }

    /**
     * Builds the request from the notice id, the four identity fields and the type name, and sends
     * it through the host interface; the reply is handled in the callback. A JSONException while
     * building or parsing is only printed.
     */
    private void getDetail() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", noticeId);
            jsonObject.put("user_type", mIdentity.user_type);
            jsonObject.put("uid", mIdentity.uid);
            jsonObject.put("uid_child", mIdentity.uid_child);
            jsonObject.put("class_id", mIdentity.class_id);
            jsonObject.put("message_type_name", message_type_name);
            mHostInterface.startTcp(this, 21, 8, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Dismissed before any branch, so the loading indicator also goes away on
                    // failure or on an unparsable reply.
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            int res = object.optInt("res");
                            // The bean is replaced before the switch on every parsed reply,
                            // because the dialogs for res 2 and 3 read url and gobuy from it.
                            detailBean = new EduNoticeDetailBean(object);
                            // optInt returns 0 when res is absent, so a reply without res takes
                            // the success branch.
                            switch (res) {
                                case 0://成功
                                    // imgUrl is split from mes_pic when it is non-empty; "a,b"
                                    // gives two entries. An empty mes_pic gives an empty array,
                                    // never null.
                                    if (!TextUtils.isEmpty(detailBean.mes_pic)) {
                                        String mes_pic = detailBean.mes_pic;
                                        imgUrl = mes_pic.split(",");
                                    } else {
                                        imgUrl = new String[0];
                                    }
                                    initData();
                                    break;
                                // Only the confirm button is wired here and it does not finish the
                                // activity, so after the web page closes this screen is still
                                // open.
                                case 2://积分不足
                                    CommonDialog.Build(EduNoticeDetailActivity.this).setMessage(getString(R.string.tips_notice_score_not_enough))
                                            .setConfirm(getString(R.string.str_go_to_buy), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    ActivityWebIntentData data = new ActivityWebIntentData();
                                                    data.url = detailBean.url;
                                                    WebViewActivity.webActivity(EduNoticeDetailActivity.this, data);
                                                }
                                            }).showconfirm();
                                    break;
                                // Both buttons finish the activity: confirm after opening the
                                // gobuy page with the class-service title, cancel directly.
                                case 3://无班级服务
                                    CommonDialog.Build(EduNoticeDetailActivity.this).setMessage(getString(R.string.tips_no_class_service_1))
                                            .setConfirm(getString(R.string.str_view_service), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    ActivityWebIntentData data = new ActivityWebIntentData();
                                                    data.url = detailBean.gobuy;
                                                    data.title = getString(R.string.str_class_server);
                                                    WebViewActivity.webActivity(EduNoticeDetailActivity.this, data);
                                                    finish();
                                                }
                                            }).setCancel(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    }).showconfirm();
                                    break;
                                // The screen finishes whichever way the dialog is dismissed; the
                                // default branch below behaves the same way.
                                case 4: {//消息已删除
                                    CommonDialog.Build(EduNoticeDetailActivity.this).setMessage(getString(R.string.tips_notice_has_del))
                                            .setDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    finish();
                                                }
                                            }).showclose();
                                    break;
                                }
                                default:
                                    CommonDialog.Build(EduNoticeDetailActivity.this).setMessage(getString(R.string.tips_mark_get_fail))
                                            .setDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    finish();
                                                }
                                            }).showclose();
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On a transport failure the content is shown as a message and the views
                        // keep whatever they showed before.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Two launch modes: with a push entity the id comes from originalID_l and the identity is
     * built from the push; otherwise the id comes from the IntentData extra, 0 when absent, and
     * the identity is the stored login identity.
     */
    private void GetData() {
        Intent intent = getIntent();
        mPush = (PushInfoEntity) intent.getSerializableExtra("intent_data_push");
        if (mPush == null) {
            noticeId = intent.getLongExtra("IntentData", 0);
            message_type_name = intent.getStringExtra("message_type_name");
            mIdentity = BaseData.getInstance(this).getIdentity();
        } else {
            noticeId = mPush.originalID_l;
            message_type_name = "get";
            mIdentity = new IdentityBean(mPush);
        }
        // Read in both launch modes.
        sms = intent.getBooleanExtra("intent_data_anim", false);
    }

    private void initView() {
        // Placeholder for the single picture and for grid cells while they load or when a URL is
        // empty.
        defaultHead = getResources().getDrawable(R.drawable.defaultimg);

        edu_notice_messageDetail_title = (TextView) findViewById(R.id.edu_notice_messageDetail_title);
        edu_notice_messageDetail_infoTv = (TextView) findViewById(R.id.edu_notice_messageDetail_infoTv);
        edu_notice_messageDetail_content = (TextView) findViewById(R.id.edu_notice_messageDetail_content);

        // Lets the user select and copy the notice body.
        edu_notice_messageDetail_content.setTextIsSelectable(true);
        edu_notice_messageDetail_ImageGv = (GridView) findViewById(R.id.edu_notice_messageDetail_ImageGv);
        edu_notice_messageDetail_Image1 = (ImageView) findViewById(R.id.edu_notice_messageDetail_Image1);
        edu_notice_messageDetail_Image2 = (ImageView) findViewById(R.id.edu_notice_messageDetail_Image2);
        edu_notice_messageDetail_relativeLayout = (RelativeLayout) findViewById(R.id.dateli_relativelayout);
        edu_notice_messageDetail_progress = (TextView) findViewById(R.id.data_size);
        edu_notice_messageDetali_progressBar = (EduProgressBar) findViewById(R.id.progress_dateli);

        ScrollView sv_View = (ScrollView) findViewById(R.id.sv_View);
        sv_View.scrollTo(0, 0);
        sv_View.setFocusable(true);
        sv_View.setFocusableInTouchMode(true);
        sv_View.requestFocus();

        rcy_attachment = (RecyclerView) findViewById(R.id.rcy_attachment);
        // Fixed size lets the list skip re-measuring itself when its items change; the list is
        // hidden instead when the count is 0.
        rcy_attachment.setHasFixedSize(true);
        rcy_attachment.setLayoutManager(new LinearLayoutManager(this));
        rcy_attachment.setItemAnimator(new MDefaultItemAnimator());
        mAttachmentAdapter = new AttachmentAdapter();
        rcy_attachment.setAdapter(mAttachmentAdapter);

        // All four title-bar controls use the activity as click listener; their ids are handled in
        // onUnDoubleClick.
        findViewById(R.id.iv_exit).setOnClickListener(this);
        findViewById(R.id.iv_tongji).setOnClickListener(this);
        findViewById(R.id.iv_fenxiang).setOnClickListener(this);
        findViewById(R.id.tv_modification).setOnClickListener(this);
    }

    /**
     * setTitleRightView runs before the null check so the right-hand controls are hidden when
     * there is no bean.
     */
    private void initData() {
        setTitleRightView();
        if (detailBean == null) return;
        edu_notice_messageDetail_title.setText(detailBean.title);
        // Produces the publisher, two spaces, then the formatted get_date.
        edu_notice_messageDetail_infoTv.setText(String.format("%s  %s", detailBean.publisher, MyDateUtils.formatDateTime(detailBean.get_date)));
        if (TextUtils.isEmpty(detailBean.context)) {
            edu_notice_messageDetail_content.setVisibility(View.GONE);
        } else {
            edu_notice_messageDetail_content.setVisibility(View.VISIBLE);
            edu_notice_messageDetail_content.setText(detailBean.context);
        }

        // oldsize is the count last reported to the list; getItemCount reads the current
        // detailBean, so newsize is the count of the list just loaded.
        // The "attachments" header and the list are hidden together when it is 0.
        int oldsize = mAttachmentCount;
        int newsize = mAttachmentAdapter.getItemCount();
        mAttachmentCount = newsize;
        if (newsize > 0) {
            findViewById(R.id.edu_notice_Detail_att).setVisibility(View.VISIBLE);
            rcy_attachment.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.edu_notice_Detail_att).setVisibility(View.GONE);
            rcy_attachment.setVisibility(View.GONE);
        }
        // Both counts go to the helper so it can notify the adapter of the change between the old
        // list and the new one.
        RecyclerUtil.notifyItemChanged(mAttachmentAdapter, oldsize, newsize);
        initPic();
    }

    /**
     * Chooses the right-hand controls. A notice sent by someone else shows share only; one sent by
     * the current user shows the modify text when status is 0, the more layout when status is 1,
     * and nothing for any other status.
     */
    private void setTitleRightView() {
        if (detailBean == null) {
            removeRight();
        } else if (detailBean.uid_send != BaseData.getInstance(this).uid) {
            setShareIcon();
        } else if (detailBean.status == 0) {
            setModification_Text();
        } else if (detailBean.status == 1) {
            setMoreIcon();
        } else {
            removeRight();
        }
    }

    /**
     * Inside the more layout, the statistics icon is hidden and the share icon is shown.
     */
    private void setShareIcon() {
        findViewById(R.id.layout_more).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_tongji).setVisibility(View.GONE);
        findViewById(R.id.iv_fenxiang).setVisibility(View.VISIBLE);
    }

    private void setModification_Text() {
        findViewById(R.id.layout_more).setVisibility(View.GONE);
        findViewById(R.id.tv_modification).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the more layout but leaves the visibility of its statistics and share icons as it was.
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
    public void onUnDoubleClick(View view) {
        switch (view.getId()) {
            case R.id.iv_exit:
                finish();
                break;
            case R.id.iv_tongji:
                Intent intent = new Intent(this, EduNoticeStatisticsActivity.class);
                // The statistics screen receives the notice id and the identity used for this
                // request.
                intent.putExtra("sendId", detailBean.id);
                intent.putExtra("IntentData", mIdentity);
                startActivity(intent);
                break;
            case R.id.iv_fenxiang:
                shareNotice();
                break;
            case R.id.tv_modification:
                modify();
                break;
        }
    }

    /**
     * Opens the publish screen with the current bean, the push entity when there is one, and the
     * anim flag; the returned result code is checked in onActivityResult.
     */
    private void modify() {
        Intent intent = new Intent(this, EduNoticePublishActivity.class);
        intent.putExtra("IntentData", detailBean);
        if (mPush != null) {
            intent.putExtra("intent_data_push", mPush);
        }
        intent.putExtra("intent_data_anim", sms);
        startActivityForResult(intent, GO_REVISE);
    }

    //分享公告
    private void shareNotice() {
        // Does nothing until a detail has loaded.
        if (detailBean == null) return;
        // The share entity is filled only on the first call, so later reloads of the detail do not
        // change what is shared.
        if (uMmanager == null) {
            uMmanager = ShareUtil.build(this);
            ShareUtil.ShareEntity entity = new ShareUtil.ShareEntity();
            entity.url = detailBean.share_url;
            entity.title = detailBean.share_title;
            entity.content = detailBean.share_content;
            uMmanager.setShare(entity);
        }
        uMmanager.openShare();
    }

    /**
     * Exactly one URL shows a single large image; zero URLs or two and more use the grid, which is
     * made visible even when it has no cells. The second image view is hidden in both cases.
     */
    private void initPic() {
        //		1、查看图片，不带图片则无
        //		2、查看图片，一张图片则大图、两图以上小图展示；
        if (imgUrl.length == 1) {
            edu_notice_messageDetail_Image1.setVisibility(View.VISIBLE);
            // The placeholder is set when the download starts and the bitmap when it completes; on
            // failure the placeholder stays.
            FileCacheForImage.DownloadImage(imgUrl[0], edu_notice_messageDetail_Image1, new FileCacheForImage.ImageCacheListener() {
                @Override
                public void onStarted(View imageView, String url) {
                    edu_notice_messageDetail_Image1.setImageDrawable(defaultHead);
                }

                @Override
                public void onFailed(View imageView, String url) {
                }

                @Override
                public void onCompleted(View imageView, Bitmap bitmap, String url, String path) {
                    edu_notice_messageDetail_Image1.setImageBitmap(bitmap);
                }
            });
            edu_notice_messageDetail_Image2.setVisibility(View.GONE);
            edu_notice_messageDetail_ImageGv.setVisibility(View.GONE);
        } else {
            edu_notice_messageDetail_Image1.setVisibility(View.GONE);
            edu_notice_messageDetail_Image2.setVisibility(View.GONE);
            ResourcesUtil resourcesUtil = ResourcesUtil.getInstance(this);
            int horizontalMargin = resourcesUtil.get_dimen_dp_int(60);
            // Three columns share the screen width minus the margin: with a 1080 px screen and a
            // margin of 180 px, each cell is (1080 - 180) / 3 = 300 px.
            picSize = (ScreenlUtil.getScreenWidth(this) - horizontalMargin) / 3;
            // A new adapter is set on every call, so the grid rebuilds its cells from the current
            // imgUrl.
            NoticePicAdapter adapter = new NoticePicAdapter();
            edu_notice_messageDetail_ImageGv.setVisibility(View.VISIBLE);
            edu_notice_messageDetail_ImageGv.setAdapter(adapter);
            edu_notice_messageDetail_ImageGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The whole URL list and the tapped position go to the host's image viewer,
                    // which shows all pictures starting at that one.
                    mHostInterface.imageDetail(EduNoticeDetailActivity.this, Arrays.asList(imgUrl), position, true);
                }
            });
        }
    }

    /**
     * Cells come straight from imgUrl at the moment they are drawn; getItem and getItemId are not
     * used for lookup and return null and 0.
     */
    private class NoticePicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imgUrl == null ? 0 : imgUrl.length;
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
            ImageView imageview;
            View view;
            // A recycled cell is reused as is; only a new cell gets its scale type and its picSize
            // by picSize layout.
            if (convertView == null) {
                imageview = new ImageView(EduNoticeDetailActivity.this);
                imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageview.setLayoutParams(new AbsListView.LayoutParams(picSize, picSize));
                view = imageview;
            } else {
                view = convertView;
                imageview = (ImageView) view;
            }
            String url = imgUrl[position];
            // The tag holds the URL a cell already shows. A recycled cell tagged with the same URL
            // is not downloaded again; an empty URL clears the tag and shows the placeholder so a
            // later real URL always loads.
            if (TextUtils.isEmpty(url)) {
                imageview.setTag(null);
                imageview.setImageDrawable(defaultHead);
            } else if (!url.equals(imageview.getTag())) {
                imageview.setTag(url);
                FileCacheForImage.DownloadImage(url, imageview, new FileCacheForImage.SimpleDownCaCheListener(defaultHead));
            }
            return view;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code 273 from an activity this one started makes this screen report 276 to
        // its own caller and close.
        if (resultCode == 273) {
            setResult(276);
            finish();
        }
    }

    /**
     * A file already in the cache opens directly. Otherwise the progress panel is reset to 0 and
     * shown, the URL becomes att_Url, and the download starts; tapping another attachment
     * meanwhile replaces att_Url, so the earlier download's callbacks are then ignored.
     */
    private void clickAttachment(Attachment attachment) {
        if (FileCacheUtil.FileHasDownload(this, attachment.url)) {
            String path = FileCacheUtil.getDownloadFilePath(this, attachment.url);
            String fileDotSuffix = FileTypeUtil.getFileDotSuffix(attachment.url);
            openFile(path, fileDotSuffix);
        } else {
            edu_notice_messageDetail_relativeLayout.setVisibility(View.VISIBLE);
            att_Url = attachment.url;
            edu_notice_messageDetali_progressBar.setProgress(0);
            edu_notice_messageDetail_progress.setText("0%");
            FileCacheUtil.DownloadFile(this, att_Url);
        }
    }

    private void openFile(String filePath, String fileDotSuffix) {
        // An empty path is ignored; a file no app can open shows a message instead.
        if (TextUtils.isEmpty(filePath)) return;
        if (!FileTypeUtil.openFile(this, filePath, fileDotSuffix))
            showMessage(R.string.tips_can_not_open_file);
    }

    @Override
    public void result(String url, String filepath) {
        if (url.equals(att_Url)) {
            edu_notice_messageDetail_relativeLayout.setVisibility(View.GONE);
            if (TextUtils.isEmpty(filepath)) {
                showMessage(R.string.tips_download_fail);
            } else {
                showMessage(R.string.tips_download_success);
                openFile(filepath, FileTypeUtil.getFileDotSuffix(att_Url));
            }
        }
    }

    @Override
    public void progress(String url, float progress, long length, long fileSize) {
        if (url.equals(att_Url)) {
            // progress is a fraction: 0.42 shows "42%" and sets the bar to (int) (0.42 * 360) =
            // 151, since the bar runs from 0 to 360.
            edu_notice_messageDetail_progress.setText(String.format("%s%%", String.valueOf((int) (progress * 100))));
            edu_notice_messageDetali_progressBar.setProgress((int) (progress * 360));
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before the base teardown so no download callback reaches this activity
        // afterwards.
        FileCacheUtil.removeDownloadListener(this);
        super.onDestroy();
    }

    /**
     * The click listener is set once in the constructor and reads mAttachment at click time, so a
     * recycled holder opens whichever attachment was bound to it last; a holder never bound does
     * nothing.
     */
    public class AttahmentViewHolder extends RecyclerView.ViewHolder {

        TextView tv_attachment_name;
        Attachment mAttachment;

        AttahmentViewHolder(View itemView) {
            super(itemView);
            tv_attachment_name = (TextView) itemView.findViewById(R.id.tv_attachment_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAttachment != null)
                        clickAttachment(mAttachment);
                }
            });
        }

        public void setContent(Attachment item) {
            mAttachment = item;
            tv_attachment_name.setText(item.name);
        }
    }

    /**
     * Reads detailBean.at_list directly, so a newly loaded bean changes the list at once; the
     * count is 0 while either the bean or its list is null.
     */
    private class AttachmentAdapter extends RecyclerView.Adapter<AttahmentViewHolder> {

        @Override
        public int getItemCount() {
            return detailBean == null || detailBean.at_list == null ? 0 : detailBean.at_list.size();
        }

        @Override
        public void onBindViewHolder(AttahmentViewHolder holder, int position) {
            holder.setContent(detailBean.at_list.get(position));
        }

        @Override
        public AttahmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for layout parameters but not attached; the RecyclerView
            // attaches it itself.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schoolnotice_details_attachment, parent, false);
            AttahmentViewHolder holder = new AttahmentViewHolder(layout);
            return holder;
        }
    }

}
