/*
 * Shows one film review article: the article passed in the launching Intent supplies an id, its
 * details are fetched from the server, and the author, titles, HTML body, picture, rank, vote
 * count and vote button are filled in. Voting and sharing each call the server with the same id
 * and, on success, re-fetch the details in refresh mode so that only the rank, vote count and vote
 * button change. The loaded details, the author head bitmap and the lazily built share helper are
 * kept in fields shared by the load, vote and share paths. The share dialog stays inert until a
 * first load has succeeded.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewListResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewShareCallbackResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielreviewArticleDetailsResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielreviewVoteResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.PlusOneAnimUtils;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.TopLLAnimUtils;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * Screen for a single review; the title bar's right image opens a bottom share dialog, and the
 * vote button changes its action with the server's vote status.
 */
public class FilmReviewDetailActivity extends BaseTitleActivity {

    private CircleImageView iv_head;
    private TextView tv_name,tv_id,tv_num,tv_no;
    private TextView tv_teacher,tv_school,tv_class;
    private TextView tv_title;
    private TextView tv_title1;
    /**
     * Despite being typed as a WebView under a text-view style name, it renders the article body
     * as HTML.
     */
    private WebView tv_context;
    private ImageView iv_status;
    private ImageView iv_type;
    private ImageView iv_pic;

    private ScrollView sv_all;
    private TextView tv_nodata;
    private LinearLayout ll_all;

    /**
     * Stays null until the first successful detail load; showBottomDialog returns early while it
     * is null, so sharing cannot start before data arrives.
     */
    private FielreviewArticleDetailsResult resultData;
    /**
     * Read from the Intent extra "IntentData"; its id is sent by the detail, vote and
     * share-callback requests alike.
     */
    private FielReviewListResult.FielReviewArticle mArticle;

    /**
     * Built at most once, on the first share dialog; reused for every later share.
     */
    private ShareUtil uMmanager;
    /**
     * Hidden label that is made visible and animated after a successful vote.
     */
    private TextView tv_plus;


    /**
     * Placeholder images used while remote images are missing or still downloading.
     */
    private Drawable drawableHead,drawablePic;


    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_his_works);
        setDefaultBack();
        // This right image is the share button; taps reach onClickRight.
        setTitleRightImage(R.drawable.web_share_button);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film_review_detail);
        // Must run before getDetailData, which reads mArticle.id.
        getIntentData();

        // Views must be bound before the request, because the result callback writes into them.
        initView();
        getDetailData(true);
    }

    private void initView() {
        tv_plus = (TextView) findViewById(R.id.tv_plus);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_id = (TextView) findViewById(R.id.tv_id);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_no = (TextView) findViewById(R.id.tv_no);
        tv_teacher = (TextView) findViewById(R.id.tv_teacher);
        tv_school = (TextView) findViewById(R.id.tv_school);
        tv_class = (TextView) findViewById(R.id.tv_class);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title1 = (TextView) findViewById(R.id.tv_title1);
        tv_context = (WebView) findViewById(R.id.tv_context);
        iv_status = (ImageView) findViewById(R.id.iv_status);
        iv_type = (ImageView) findViewById(R.id.iv_type);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        iv_head = (CircleImageView) findViewById(R.id.iv_head);

        sv_all = (ScrollView) findViewById(R.id.sv_all);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);


        // Both placeholders are loaded once here and reused by every later image load.
        Resources resources=getResources();
        drawableHead=resources.getDrawable(R.drawable.defaulthead);
        drawablePic=resources.getDrawable(R.drawable.zhanweifu_neiye);
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        //分享
        showBottomDialog();
    }

    private void showBottomDialog() {
        if (resultData==null)return;
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);

        View view = View.inflate(this, R.layout.dialog_weixin_share, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // 设置弹出的动画效果
        window.setWindowAnimations(R.style.anim_slide_begin_bottom);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();
        // Called after the null check above, so resultData is available to fill the share entity.
        initShareManager();
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.share_wxcircle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uMmanager.shareWXcircle();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.share_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uMmanager.shareWechat();
                dialog.dismiss();
            }
        });
    }

    private void initShareManager() {
        // Because the entity is filled only here, later refreshes of resultData do not change the
        // shared url, content or title.
        if (uMmanager==null){
            uMmanager=ShareUtil.build(this);
            ShareUtil.ShareEntity entity=new ShareUtil.ShareEntity();
            entity.url=resultData.share_url;
            entity.content=resultData.share_content;
            entity.title=resultData.share_title;
            uMmanager.setShare(entity);
            uMmanager.setOnFinishListener(new ShareUtil.onFinishListener() {
                @Override
                public void onFinish(Context context, Object object) {
                    shareResult();
                }
            });
        }
        // The head image may finish downloading after the dialog is first opened, so each opening
        // attaches the bitmap if one now exists and none has been set yet.
        if (shareBitmap!=null&&uMmanager.getShareBitmap()==null){
            uMmanager.setBitmap(shareBitmap);
        }
    }

    private void getIntentData() {
        mArticle=(FielReviewListResult.FielReviewArticle) getIntent().getSerializableExtra("IntentData");
    }

    /**
     * With isFirst true the loader is shown and every field is filled; with false, as after a vote
     * or share, only rank, vote count and vote button are updated from the fresh result.
     */
    private void getDetailData(final boolean isFirst) {
        if (isFirst)
            showLoad();
        FielreviewArticleDetailsResult.getFielreviewArticleDetailsResult(this, mArticle.id, new OnResultListener<FielreviewArticleDetailsResult>() {
            @Override
            public void onResult(FielreviewArticleDetailsResult result, String message) {
                dismissLoad();
                if (result!=null){
                    resultData=result;
                    if (isFirst){
                        tv_nodata.setVisibility(View.GONE);
                        sv_all.setVisibility(View.VISIBLE);
                        ll_all.setVisibility(View.VISIBLE);
                        String author_img = resultData.author_img;
                        // Clearing the tag for an empty URL keeps a later non-empty URL from being
                        // skipped by the tag comparison below.
                        if (TextUtils.isEmpty(author_img)) {
                            iv_head.setTag(null);
                            iv_head.setImageDrawable(drawableHead);
                        }
                        else if (!author_img.equals(iv_head.getTag())) {
                            iv_head.setTag(author_img);
                            FileCacheForImage.DownloadImage(author_img, iv_head, new FileCacheForImage.SimpleDownCaCheListener(drawableHead){
                                @Override
                                public void onCompleted(View iv, Bitmap bitmap, String filepath, String imageurl) {
                                    super.onCompleted(iv,bitmap,filepath,imageurl);
                                    // Keeps the downloaded head bitmap so it can be attached to
                                    // the share.
                                    shareBitmap=bitmap;
                                }
                            });
                        }
                        tv_name.setText(resultData.author_name);
                        tv_id.setText(getString(R.string.serial_number_s_c,resultData.article_num));
                        tv_teacher.setText(resultData.tutor);
                        tv_school.setText(resultData.school_name);
                        tv_class.setText(resultData.grade_class);
                        tv_title.setText(resultData.article_title);
                        // A value of 0 hides the subtitle; any other value shows it. The text is
                        // set either way.
                        if (resultData.show_article_subtitle==0){
                            tv_title1.setVisibility(View.GONE);
                        }else {
                            tv_title1.setVisibility(View.VISIBLE);
                        }
                        tv_title1.setText(resultData.article_subtitle);
                        // CSS_STYLE is prepended to the body, and a null base URL is passed.
                        tv_context.loadDataWithBaseURL(null,CSS_STYLE+resultData.article_details,"text/html","utf-8",null);
                        FileCacheForImage.setImageUrl(iv_pic,resultData.article_img,drawablePic);
                        // Only types 1 and 2 set a badge; any other value leaves iv_type with
                        // whatever image it already had.
                        if (resultData.recommend_type==1){
                            iv_type.setImageDrawable(getResources().getDrawable(R.drawable.xiantuixuan_xiao));
                        }else if (resultData.recommend_type==2){
                            iv_type.setImageDrawable(getResources().getDrawable(R.drawable.shituixuan_xiao));
                        }
                    }
                    // Rank and vote count are refreshed on every successful load, first or not.
                    tv_no.setText(getString(R.string.ranking_c,resultData.rank_no));
                    tv_num.setText(getString(R.string.count_vote,resultData.vote_num));
                    // Status 0 shows a come-back image and removes the click action; 1 makes the
                    // button vote; 2 makes it open the share dialog. Any other value leaves the
                    // previous image and listener in place.
                    switch (resultData.vote_status){
                        case 0:
                            iv_status.setImageDrawable(getResources().getDrawable(R.drawable.mingtianzailai));
                            iv_status.setOnClickListener(null);
                            break;
                        case 1:
                            iv_status.setImageDrawable(getResources().getDrawable(R.drawable.toupiao));
                            iv_status.setOnClickListener(new UnDoubleClickListener() {
                                @Override
                                public void onUnDoubleClick(View v) {
                                    voteResult();
                                }
                            });
                            break;
                        case 2:
                            iv_status.setImageDrawable(getResources().getDrawable(R.drawable.zaitouyipiao));
                            iv_status.setOnClickListener(new UnDoubleClickListener() {
                                @Override
                                public void onUnDoubleClick(View v) {
                                    showBottomDialog();
                                }
                            });
                            break;
                    }

                }else {
                    // This branch also runs on a failed refresh, so content that loaded earlier is
                    // hidden and replaced by the no-data view.
                    tv_nodata.setVisibility(View.VISIBLE);
                    sv_all.setVisibility(View.GONE);
                    ll_all.setVisibility(View.GONE);
                    showMessage(message);
                }
            }
        });
    }

    //投票，成功后显示+1动画并刷新数据
    private void voteResult() {
        // A positive res counts as success. For example, res 1 shows the +1 label, passes the
        // hidden state and 2000 to the animation helper, and re-fetches details so the vote count
        // and button reflect the new vote.
        FielreviewVoteResult.getFielreviewVoteResult(this, mArticle.id, new OnResultListener<FielreviewVoteResult>() {
            @Override
            public void onResult(FielreviewVoteResult result, String message) {
                if (result!=null){
                    if (result.res>0){
                        tv_plus.setVisibility(View.VISIBLE);
                        TopLLAnimUtils.showAndHiddenAnimation(tv_plus, PlusOneAnimUtils.AnimationState.STATE_HIDDEN,2000);
                        getDetailData(false);
                    }else {
                        // A non-null result with res of 0 or less means the vote was refused; the
                        // server's reason is shown.
                        showMessage(result.reason);
                    }
                }else {
                    // A null result means the request itself failed; the listener's message is
                    // shown instead.
                    showMessage(message);
                }
            }
        });
    }

    //分享后执行更新数据
    private void shareResult() {
        // Runs from the share helper's finish listener; only a positive res triggers a refresh,
        // and failures are ignored without a message.
        FielReviewShareCallbackResult.getFielReviewShareCallbackResult(this, mArticle.id, new OnResultListener<FielReviewShareCallbackResult>() {
            @Override
            public void onResult(FielReviewShareCallbackResult result, String message) {
                if (result!=null&&result.res>0){
                    getDetailData(false);
                }
            }
        });
    }




    /**
     * Remains null when the author image URL is empty or the download has not completed, in which
     * case no bitmap is attached to the share.
     */
    private Bitmap shareBitmap=null;
    /**
     * Prepended to every article body so that paragraphs are drawn in the gray color #555555.
     */
    public static final String CSS_STYLE = "<style>* p {color:#555555;}</style>";
}
