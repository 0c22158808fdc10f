/*
 * Collects, drafts and submits one entry for a film-review or micro-script contest, including a
 * cropped cover image. onCreate reads the FielReviewListEntity extra, binds the views and starts
 * two requests: one for the existing entry and one for the category and city/county lists. A new
 * entry (isIssue) is filled from a SharedPreferences draft; an entry opened from history is filled
 * from the server, and its review status decides what can be edited. The right title button checks
 * the form, uploads the image through OSSUtil when entity.article_img is empty, then posts entity.
 * While an entry is under review, the same button recalls it instead.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewCompetedEntity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewCompetedResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewGetCompetedResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewGetTypeAndAddressListResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewListEntity;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.plugin.plugin_schoollive.dialog.WaitDailog;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;

public class FielReviewCompetedActivity extends BaseTitleActivity  {
    /**
     * Request codes that tell the gallery-pick result apart from the crop result in
     * onActivityResult.
     */
    private final static int REQUEST_PIC = 0x11;
    private final static int SELECT_PIC_BY_PICK_PHOTO = 27314;

    /**
     * competed_type and city_county only show the chosen labels; the matching ids are kept in
     * entity.
     */
    private TextView megagame_type, megagame_name,
            competed_type, //参赛类别
            city_county;//所在县市

    private EditText author_name,//作者姓名
            grade_class,//年级班级
            tutor,//指导老师
            school_name,//学校名称
            article_title,//电影名称
            article_subtitle,//独白
            article_details;//电影简介

    private TextView tv_details_limit;
    private ImageView article_img;

    private CommonBottomOperateDialog competedtypedialog;
    /**
     * Filled by getFielReviewGetTypeAndAddressList; its order matches the options built in
     * competedtypeDialog, so a picked index maps straight back to an SDEnum.
     */
    private final List<SDEnum> sdEnumList = new ArrayList<>();
    /**
     * Handed to CityCountyDialog when that dialog is first created.
     */
    private final List<FielReviewGetTypeAndAddressListResult.city> city_list= new ArrayList<>();

    CityCountyDialog cityCountyDialog;

    //result返回的信息固定 参赛id，赛事id，赛事类型id，statu赛事状态，statu_message赛事状态中文，
    FielReviewGetCompetedResult resultEntity = new FielReviewGetCompetedResult();

    FielReviewListEntity intentData;//从赛事详情带入的赛事信息
    /**
     * Built up from the dialogs, the form and the upload; an empty article_img means the image
     * still has to be uploaded before the entry is posted.
     */
    FielReviewCompetedEntity entity = new FielReviewCompetedEntity();//参赛的实体类
    /**
     * Path of the chosen image: a cropped local file, the path restored from a draft, or the
     * server path. Empty or null means no image, which blocks submission.
     */
    private String headTempPath = "";

    /**
     * Compared with the server's statues; EXAMINE_NOT_PASS is also compared with res in the fetch
     * callback.
     */
    public final static int EXAMINE_ON = 0; //在审
    public final static int EXAMINE_PASS = 1;//通过
    public final static int EXAMINE_NOT_PASS = 2;                //未通过
    public final static int EXAMINE_RECALL = 3;              //可以重新提交


    @Override
    public void initTitle() {
        setTitleMiddle(R.string.i_want_compete);
        setDefaultBack();
        setTitleRight(R.string.str_submit_to);
    }

    @Override
    public void onClickLeft() {
       // Only a new entry is saved as a draft on leaving; an entry opened from history just
       // closes.
       if(intentData.isIssue){
           getSaveDate();
           finish();
       }else{
           finish();
       }
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through onClickLeft, so both ways out save the draft.
        onClickLeft();
    }

    //保存
    private void getSaveDate() {
        // Uses the same result type the server returns, so init can restore the draft through
        // updateData.
        FielReviewGetCompetedResult getCompetedResult = new FielReviewGetCompetedResult();
        getCompetedResult.type = intentData.type;
        getCompetedResult.megagame_id = intentData.megagame_id;
        getCompetedResult.author_name = author_name.getText().toString().trim();
        getCompetedResult.grade_class = grade_class.getText().toString().trim();
        getCompetedResult.tutor = tutor.getText().toString().trim();
        getCompetedResult.school_name = school_name.getText().toString().trim();
        getCompetedResult.article_title = article_title.getText().toString().trim();
        getCompetedResult.article_subtitle = article_subtitle.getText().toString().trim();
        getCompetedResult.article_details = article_details.getText().toString().trim();
        // Stores the local image path, plus the shown labels for category and address, so the form
        // restores without the lookup lists.
        getCompetedResult.article_img = headTempPath;
        getCompetedResult.competed_type = entity.competed_type;
        getCompetedResult.competed_type_mes = competed_type.getText().toString().trim();
        getCompetedResult.city = entity.city ;
        getCompetedResult.county = entity.county;
        getCompetedResult.address = city_county.getText().toString().trim();

        // Mode 0 is private. initView picks one file/key pair per contest type, so film reviews
        // and micro scripts each keep a single draft, overwritten on every save.
        SharedPreferences sharedPreferences = getSharedPreferences(SP_TITLE, 0);
        Gson gson = new Gson();
        String json = gson.toJson(getCompetedResult);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SP_KEY, json);
        editor.apply();
    }

    //存储草稿和获取草稿文本的title，和key一致，做区分
    private String SP_TITLE = "";
    private String SP_KEY = "";

    /**
     * Restores the saved draft into the form; it is called only from the fetch callback for new
     * entries. If no draft is stored, the form is left untouched.
     */
    public void init() {
        SharedPreferences sharedPreferences = getSharedPreferences(SP_TITLE, 0);
        String json = sharedPreferences.getString(SP_KEY, "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            FielReviewGetCompetedResult getCompetedResult = gson.fromJson(json, FielReviewGetCompetedResult.class);
            updateData(getCompetedResult);
            // The draft stores the local path the image had when saved; the image name is left
            // empty so submission uploads it first.
            entity.article_img = "";
            //图片
            Drawable default_drawable = getResources().getDrawable(R.drawable.album_6_8_picture);
            // The tag holds the path being shown, so the same image is not loaded twice; an empty
            // path shows the upload placeholder.
            String head = getCompetedResult.article_img;
            if (TextUtils.isEmpty(head)) {
                article_img.setTag(null);
                article_img.setImageDrawable(getResources().getDrawable(R.drawable.shangchaun));
            } else if (!head.equals(article_img.getTag())) {
                article_img.setTag(head);
                FileCacheForImage.DisplayImage(head, article_img, new FileCacheForImage.Options(default_drawable));
            }
        }
    }

    /**
     * Fills every field from a saved or fetched result and copies the ids into entity. An empty
     * label is right-aligned, a filled one left-aligned. The delete button shows only when an
     * image path is present.
     */
    private void updateData(FielReviewGetCompetedResult getCompetedResult) {
        author_name.setText(getCompetedResult.author_name);
        grade_class.setText(getCompetedResult.grade_class);
        tutor.setText(getCompetedResult.tutor);
        competed_type.setText(getCompetedResult.competed_type_mes);
        competed_type.setGravity(TextUtils.isEmpty(getCompetedResult.competed_type_mes) ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.LEFT | Gravity.CENTER_VERTICAL);
        city_county.setText(getCompetedResult.address);
        city_county.setGravity(TextUtils.isEmpty(getCompetedResult.address) ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.LEFT | Gravity.CENTER_VERTICAL);
        school_name.setText(getCompetedResult.school_name);
        article_title.setText(getCompetedResult.article_title);
        article_subtitle.setText(getCompetedResult.article_subtitle);
        article_details.setText(getCompetedResult.article_details);
        findViewById(R.id.shanchu).setVisibility(TextUtils.isEmpty(getCompetedResult.article_img)?View.GONE:View.VISIBLE);
        headTempPath = getCompetedResult.article_img;
        entity.competed_type = getCompetedResult.competed_type ;
        entity.city = getCompetedResult.city;
        entity.county = getCompetedResult.county;
    }

    /**
     * Submits the form, or recalls an entry that is under review.
     */
    @Override
    public void onClickRight() {
        //判断是否是可以点击重新响应的
        if(!intentData.isIssue && resultEntity.res > 0 && resultEntity.statues == EXAMINE_ON){
            getFielReviewRecallResult();
            return;
        }
        // A new entry sends the megagame id as its id; an entry from history sends -1.
        if(intentData.isIssue){
            entity.id = intentData.megagame_id;
        }else{
            entity.id =  -1;
        }
        entity.type = intentData.type;
        entity.megagame_id = intentData.megagame_id;
        entity.author_name = author_name.getText().toString().trim();
        entity.grade_class = grade_class.getText().toString().trim();
        entity.tutor = tutor.getText().toString().trim();
        entity.school_name = school_name.getText().toString().trim();
        entity.article_title = article_title.getText().toString().trim();
        entity.article_subtitle = article_subtitle.getText().toString().trim();
        entity.article_details = article_details.getText().toString().trim();
        // The monologue is required only for FILM_REVIEW, matching initView hiding that row for
        // MICRO_SCRIPT.
        boolean sub_title = false;//独白为空的状态
        if(intentData.type == FilmReviewListActivity.FILM_REVIEW && TextUtils.isEmpty(entity.article_subtitle)){
            sub_title = true;
        }
        // Any blank text field, no category (id 0), both city and county 0, or no image shows the
        // "not finished" dialog and sends nothing. For example, city 5 with county 0 passes this
        // check.
        if (TextUtils.isEmpty(entity.author_name) || TextUtils.isEmpty(entity.grade_class) || TextUtils.isEmpty(entity.tutor)
                || entity.competed_type == 0
                || (entity.city ==0 && entity.county  ==0)
                || TextUtils.isEmpty(entity.school_name)
                || TextUtils.isEmpty(entity.article_title)
                || sub_title
                || TextUtils.isEmpty(entity.article_details)
                || TextUtils.isEmpty(headTempPath)) {
            CommonDialog.Build(this).setMessage(getString(R.string.tips_info_not_finished))
                    .setConfirm(getString(R.string.str_continue_input),null)
                    .showaffirm();
            return;
        }

        // A newly picked or draft image has an empty name, so it is uploaded first and UploadHead
        // posts the entry afterwards; an image name kept from the server is posted directly.
        if(TextUtils.isEmpty(entity.article_img)){
            UploadHead();
        }else{
            getFielReviewCompetedEntity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be read before initView, which uses the type and megagame name.
        intentData = (FielReviewListEntity) getIntent().getSerializableExtra("IntentData");
        setContentView(R.layout.activity_fielreview_cometed);
        initView();
        // Both requests run at once, each calling showLoad and dismissLoad for itself.
        getFielReviewGetCompeted();
        getFielReviewGetTypeAndAddressList();
    }

    private void initView() {
        //给草稿的title和key赋值
        if(intentData.type == FilmReviewListActivity.FILM_REVIEW){
            SP_TITLE = "SP_FILM_REVIEW";
            SP_KEY = "KEY_FILM_REVIEW";
        }else{
            SP_TITLE = "SP_MICRO_SCRIPT";
            SP_KEY = "KEY_MICRO_SCRIPT";
        }
        megagame_type = (TextView) findViewById(R.id.megagame_type);
        megagame_name = (TextView) findViewById(R.id.megagame_name);
        megagame_name.setText(intentData.megagame_name);
        competed_type = (TextView) findViewById(R.id.competed_type);
        city_county = (TextView) findViewById(R.id.city_county);
        author_name = (EditText) findViewById(R.id.author_name);
        grade_class = (EditText) findViewById(R.id.grade_class);
        tutor = (EditText) findViewById(R.id.tutor);
        school_name = (EditText) findViewById(R.id.school_name);
        article_title = (EditText) findViewById(R.id.article_title);
        article_subtitle = (EditText) findViewById(R.id.article_subtitle);
        article_details = (EditText) findViewById(R.id.article_details);
        tv_details_limit = (TextView) findViewById(R.id.tv_details_limit);
        // Binds the details field to its counter view with 3000 as the limit.
        Utility.textHintFormat(article_details, tv_details_limit, 3000);
        article_img = (ImageView) findViewById(R.id.article_img);
        iv_no_update_photo = (ImageView) findViewById(R.id.iv_no_update_photo);

        competed_type.setOnClickListener(mUnDoubleClickListener);
        city_county.setOnClickListener(mUnDoubleClickListener);
        article_img.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.shanchu).setOnClickListener(mUnDoubleClickListener);

        // The monologue row applies only to film reviews.
        findViewById(R.id.layout_article_subtitle).setVisibility(intentData.type == FilmReviewListActivity.MICRO_SCRIPT ?View.GONE:View.VISIBLE);
    }


    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // One listener serves the category, address, image and delete views, dispatching by view
        // id.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.competed_type:
                        competedtypeDialog();
                        break;
                    case R.id.city_county:
                        cityCountyDialog();
                        break;

                    case R.id.article_img:
                        // The picked image goes through CutPhotoActivity before it is shown; see
                        // onActivityResult.
                        Intent intent_pic = new Intent(Intent.ACTION_PICK);
                        intent_pic.setType("image/*");
                        startActivityForResult(intent_pic, SELECT_PIC_BY_PICK_PHOTO);
                        break;
                    case R.id.shanchu:
                        // Clearing both the path and the name makes validation in onClickRight
                        // fail until a new image is chosen.
                        headTempPath = null;
                        entity.article_img = null;
                        article_img.setImageResource(R.drawable.addpicture);
                        findViewById(R.id.shanchu).setVisibility(View.GONE);
                        //设置可以重新添加照片
                        article_img.setClickable(true);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Created on the first upload and reused afterwards.
     */
    private WaitDailog dailog;

    /**
     * Uploads headTempPath under the "solicit/" prefix. On success the returned path becomes
     * entity.article_img and the entry is posted; an empty path shows the upload-failed message
     * and posts nothing. Progress 42 shows on the bar and as "42%".
     */
    private void UploadHead() {
        if (dailog == null)
            dailog = new WaitDailog(this);
        dailog.show();
        OSSUtil.onUploadListener listener = new OSSUtil.onUploadListener() {
            @Override
            public void result(String path, String ossFile, String imgName) {
                dailog.dismiss();
                if (TextUtils.isEmpty(path)) {
                    showMessage(R.string.tips_cover_upload_fail);
                }else {
                    entity.article_img =path;
                    getFielReviewCompetedEntity();
                }
            }
            @Override
            public void progress(int progress, long byteCount, long totalSize) {
                dailog.setProgressBar(progress);
                dailog.setTextView(progress + "%");
            }
        };
        OSSUtil ossUtil = HostImpl.getHostInterface(this).getOSSUtil();
        ossUtil.upload_ex("solicit/", OSSUtil.getOSSPictureName(headTempPath, false), headTempPath, listener);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop returns no data or a non-OK code and is ignored.
        if (data == null)
            return;
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case SELECT_PIC_BY_PICK_PHOTO:
                // The picked URI is turned into an absolute file path for the crop screen, whose
                // "result_path" extra returns under REQUEST_PIC.
                Intent cut = new Intent(this, CutPhotoActivity.class);
                Uri uri = data.getData();
                String path = UriUtil.getImageAbsolutePath(this, uri);// 获取绝对路径
                cut.putExtra("IntentData", path);
                startActivityForResult(cut, REQUEST_PIC);
                break;
            case REQUEST_PIC:
                showHead(data.getStringExtra("result_path"));
                break;
        }
    }

    /**
     * Shows a newly cropped image and clears the image name, so the next submit uploads it.
     */
    private void showHead(String path) {
        headTempPath = path;
        entity.article_img = "";
        FileCacheForImage.DisplayImage(headTempPath, article_img, new FileCacheForImage.Options());
        findViewById(R.id.shanchu).setVisibility(View.VISIBLE);
    }

    /**
     * Loads the existing entry by type, megagame id and entry id, written into entity first. It is
     * also re-run after a successful recall to refresh the status.
     */
    private void getFielReviewGetCompeted() {
        showLoad();
        //赛事类型
        entity.type = intentData.type;

        entity.megagame_id = intentData.megagame_id;//赛事id
        entity.id = intentData.id;//参赛id
        FielReviewGetCompetedResult.getFielReviewGetCompeted(this, entity, new OnResultListener<FielReviewGetCompetedResult>() {
            @Override
            public void onResult(FielReviewGetCompetedResult result, String msg) {
                dismissLoad();
                if (result == null) {
                    showMessage(msg);
                } else {
                    resultEntity = result;
                    //res为2时提示原因，关闭后退出页面
                    if(result.res == EXAMINE_NOT_PASS){
                        CommonDialog.Build(FielReviewCompetedActivity.this).setMessage(result.reason)
                                .setConfirm(getString(R.string.str_close),new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        FielReviewCompetedActivity.this.finish();
                                    }
                                })
                                .showaffirm();
                    }
                    //发布历史进来
                    if(!intentData.isIssue){
                        getValue(result);
                    }else{
                        //发起新参赛进来
                        init();
                    }
                }
            }
        });
    }
    private ImageView iv_no_update_photo;
    /**
     * Shows the status text, colour and right-button action: under review is orange with recall,
     * passed is green with no button, and not passed or recall is red with submit. It then fills
     * the form and loads the image into both image views.
     */
    private void getValue(FielReviewGetCompetedResult competedResult) {
        // The status row is hidden for EXAMINE_RECALL.
        findViewById(R.id.cometed_type).setVisibility(competedResult.statues == EXAMINE_RECALL ? View.GONE : View.VISIBLE);

        megagame_type.setText(competedResult.statues_mes);
        isClick(competedResult.statues);
        if (competedResult.statues == EXAMINE_ON) {
            megagame_type.setTextColor(getResources().getColor(R.color.orange));
            setTitleRight(R.string.str_back_edit);
        } else if (competedResult.statues == EXAMINE_PASS) {
            megagame_type.setTextColor(getResources().getColor(R.color.green));
            setTitleRight("");
        } else if (competedResult.statues == EXAMINE_NOT_PASS || competedResult.statues == EXAMINE_RECALL) {
            megagame_type.setTextColor(getResources().getColor(R.color.my_pure_red_color));
            setTitleRight(R.string.str_submit_to);
        }
        updateData(competedResult);
        //图片
        Drawable default_drawable = getResources().getDrawable(R.drawable.album_6_8_picture);
        String head = competedResult.article_img;
        if (TextUtils.isEmpty(head)) {
            article_img.setTag(null);
            article_img.setImageDrawable(default_drawable);
        } else if (!head.equals(article_img.getTag())) {
            article_img.setTag(head);
            FileCacheForImage.DownloadImage(head, article_img, new FileCacheForImage.SimpleDownCaCheListener(default_drawable));
        }
        if (TextUtils.isEmpty(head)) {
            iv_no_update_photo.setTag(null);
            iv_no_update_photo.setImageDrawable(default_drawable);
        } else if (!head.equals(iv_no_update_photo.getTag())) {
            iv_no_update_photo.setTag(head);
            FileCacheForImage.DownloadImage(head, iv_no_update_photo, new FileCacheForImage.SimpleDownCaCheListener(default_drawable));
        }
        if (TextUtils.isEmpty(head)) {
            article_img.setTag(null);
            article_img.setImageDrawable(default_drawable);
        } else if (!head.equals(article_img.getTag())) {
            article_img.setTag(head);
            FileCacheForImage.DownloadImage(head, article_img, new FileCacheForImage.SimpleDownCaCheListener(default_drawable));
        }
        //设置上传参数的地址，为重新上传图片做准备
        entity.article_img = competedResult.article_img.substring(competedResult.article_img.lastIndexOf("/")+1);
        // The delete button appears only for statuses that allow editing.
        findViewById(R.id.shanchu).setVisibility(competedResult.statues != EXAMINE_ON && competedResult.statues != EXAMINE_PASS  ? View.VISIBLE : View.GONE);
    }

    //在审和通过时不可编辑
    private void isClick(int statues) {
        boolean isClick = false;
        if (statues != EXAMINE_ON && statues != EXAMINE_PASS) {
            isClick = true;
        }

        author_name.setEnabled(isClick);
        grade_class.setEnabled(isClick);
        tutor.setEnabled(isClick);
        competed_type.setClickable(isClick);
        city_county.setClickable(isClick);
        school_name.setEnabled(isClick);
        article_title.setEnabled(isClick);
        article_subtitle.setEnabled(isClick);
        article_details.setEnabled(isClick);
        //在审和通过不设置图片是否可以更换了
        article_img.setClickable(isClick);
        findViewById(R.id.shanchu).setClickable(isClick);

        tv_details_limit.setVisibility(statues != EXAMINE_ON && statues != EXAMINE_PASS  ? View.VISIBLE : View.GONE);
        //统一管理原图ImageView
        findViewById(R.id.layout_update_photo).setVisibility(statues != EXAMINE_ON && statues != EXAMINE_PASS  ?  View.VISIBLE : View.GONE);
        iv_no_update_photo.setVisibility(statues != EXAMINE_ON && statues != EXAMINE_PASS  ? View.GONE : View.VISIBLE);
    }

    /**
     * Loads the category list and the city/county list used by the two pickers, replacing any
     * earlier contents.
     */
    private void getFielReviewGetTypeAndAddressList() {
        showLoad();
        FielReviewGetTypeAndAddressListResult.getFielReviewGetTypeAndAddressList(this, intentData.megagame_id, new OnResultListener<FielReviewGetTypeAndAddressListResult>() {
            @Override
            public void onResult(FielReviewGetTypeAndAddressListResult result, String msg) {
                dismissLoad();
                if (result != null) {
                    sdEnumList.clear();
                    sdEnumList.addAll(result.competed_type);
                    city_list.clear();
                    city_list.addAll(result.city_list);
                } else {
                    showMessage(msg);
                }
            }
        });
    }

    /**
     * Posts entity. The server message is always shown; the screen closes only when res > 0,
     * otherwise the user stays and can retry.
     */
    private void getFielReviewCompetedEntity() {
        showLoad();
        FielReviewCompetedResult.getFielReviewCompetedEntity(this, entity, new OnResultListener<FielReviewCompetedResult>() {
            @Override
            public void onResult(FielReviewCompetedResult result, String msg) {
                dismissLoad();
                showMessage(msg);
                if (result != null) {
                    if (result.res > 0) {
                        FielReviewCompetedActivity.this.finish();
                    }
                }
            }
        });
    }

    /**
     * Asks the server to recall the entry; on success it reloads the entry, so getValue re-runs
     * the status and editability rules.
     */
    private void getFielReviewRecallResult() {
        entity.megagame_id = intentData.megagame_id;
        showLoad();
        FielReviewCompetedResult.getFielReviewRecallResult(this, entity, new OnResultListener<FielReviewCompetedResult>() {
            @Override
            public void onResult(FielReviewCompetedResult result, String msg) {
                dismissLoad();
                showMessage(msg);
                if (result != null) {
                    if (result.res > 0) {
                        getFielReviewGetCompeted();
                    }
                }
            }
        });
    }

    /**
     * The dialog copies the category names when first opened and is reused after that.
     */
    private void competedtypeDialog() {
        if (competedtypedialog == null) {
            List<String> stringlist = new ArrayList<>();
            for (int i = 0; i < sdEnumList.size(); i++) {
                stringlist.add(sdEnumList.get(i).name);
            }
            competedtypedialog = new CommonBottomOperateDialog(this, stringlist.toArray(new String[stringlist.size()]));
            competedtypedialog.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int which) {
                    // Negative indexes are ignored; others index sdEnumList directly because the
                    // options were built in its order.
                    if (which >= 0) {
                        entity.competed_type = sdEnumList.get(which).id;
                        competed_type.setText(sdEnumList.get(which).name);
                        competed_type.setGravity(TextUtils.isEmpty(sdEnumList.get(which).name) ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    }
                }
            });
        }
        competedtypedialog.show(this);
    }

    /**
     * The dialog is created once with city_list and reused on later taps.
     */
    private void cityCountyDialog() {
        if (cityCountyDialog == null) {
            cityCountyDialog = new CityCountyDialog(this, city_list);
            cityCountyDialog.setOnClickListener(new CityCountyDialog.OnClickListener() {
                @Override
                public void resultClick(FielReviewGetTypeAndAddressListResult.city e_city, FielReviewGetTypeAndAddressListResult.county e_county) {
                    city_county.setText(e_city.city_name+" "+e_county.county_name);
                    city_county.setGravity(TextUtils.isEmpty(e_city.city_name + " " + e_county.county_name) ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    // These ids feed the city/county check in onClickRight and the submitted
                    // entity.
                    entity.city = e_city.city_id ;
                    entity.county = e_county.county_id;
                }
            });
        }
        cityCountyDialog.show();
    }


}
