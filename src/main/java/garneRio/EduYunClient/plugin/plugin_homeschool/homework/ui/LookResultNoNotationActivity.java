/*
 * Shows a student's submitted homework answer and lets the viewer compose and submit an annotation
 * made of comment text and marked-up images. onCreate reads the intent data, binds the views,
 * sizes the annotation grid and then requests the homework detail, whose response fills the title,
 * date, status icon and answer image grid. Tapping an answer image opens a correction screen, and
 * the image path it returns is appended to publicPicList, which backs both the annotation grid and
 * the picture panel. Submitting asks for confirmation and uploads the local images through
 * CommonUploadPicturesDialog. The uploaded paths, joined by commas, are then sent with the comment
 * text in the mark-commit request, and on success the detail screen opens and this one finishes.
 * Back navigation asks for confirmation while a comment or image is still pending.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.correct.HomeworkCorrectActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.HomeworkDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.MesStatus;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.dialog.SubmitNotationDialog;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.HomeworkDetailEntity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.HomeworkMarkCommitEntity;
import garneRio.EduYunClient.plugin.plugin_notice.ui.PicturePanelImpl;
import garneRio.EduYunClient.plugin.plugin_switchclass.utils.SwitchClassRequestUtils;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.bean.ImageTag;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonUploadPicturesDialog;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class LookResultNoNotationActivity extends BaseTitleActivity implements SubmitNotationDialog.onSubmitNotationListener, CommonUploadPicturesDialog.onCommonUploadPicturesListener {

    /**
     * Request code passed to HomeworkCorrectActivity and checked in onActivityResult; only results
     * carrying it add an image to the annotation list.
     */
    private final int REQUEST_CODE = 200;//点击答题结果图后
    private ImageView iv_submit_state;
    private TextView tv_submit_title;
    private TextView tv_submit_date;
    private TextView tv_submit_content;
    private GridView gv_submit_ImageGv;
    private GridView PicGv;
    private Button button_postil;
    private LinearLayout edit_postil_content;
    private TextView tv_content;
    private TextView tv_addexpan_limit;

    private CommonUploadPicturesDialog uploadDialog;
    private HomeworkDetailEntity entity = new HomeworkDetailEntity();
    private IdentityBean mIdentity;
    private HomeworkDetailIntentData mIntentData;
    /**
     * Answer image URLs parsed from the detail's comma-separated mes_pic; PicAdapter reads this
     * list directly, and each successful detail response appends to it rather than replacing it.
     */
    private List<String> pic = new ArrayList<>();
    /**
     * Passed unchanged as the save flag of the mark-commit request; nothing in this class sets it
     * to anything but 0.
     */
    int is_only_save = 0;
    SubmitNotationDialog mDialog;
    private PicturePanel pictureShowPanel;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_answer_result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before requestHomeworkDetail and PostilMark, which both read fields of
        // mIntentData.
        getIntentData();
        setContentView(R.layout.activity_lookresult_no_notetion);
        initView();
        // Has to follow initView because it sets the adapter on PicGv, which initView looks up.
        initPicGv();
        requestHomeworkDetail();
    }

    protected void getIntentData() {
        mIntentData = (HomeworkDetailIntentData) getIntent().getSerializableExtra("IntentData");
        mIdentity = BaseData.getInstance(this).getIdentity();
    }

    private void initView() {
        iv_submit_state = findViewById(R.id.iv_submit_state);
        tv_submit_title = findViewById(R.id.tv_submit_title);
        tv_submit_date = findViewById(R.id.tv_submit_date);
        tv_submit_content = findViewById(R.id.tv_submit_content);
        gv_submit_ImageGv = findViewById(R.id.gv_submit_ImageGv);
        PicGv = findViewById(R.id.gv_postil_gridview);
        button_postil = findViewById(R.id.button_postil);//提交批注
        edit_postil_content = findViewById(R.id.edit_postil_content);//点击输入批注
        tv_content = findViewById(R.id.tv_content);
        tv_addexpan_limit = findViewById(R.id.tv_addexpan_limit);//输入批注字数限制
        button_postil.setOnClickListener(mUnDoubleClickListener);//提交批注
        edit_postil_content.setOnClickListener(mUnDoubleClickListener);//弹出批注输入框
    }

    @Override
    public void onUploadPicturesResult(List<String> picPaths) {
        // Joins the uploaded paths with commas and drops the trailing one, e.g. ["a","b"] gives
        // "a,b"; with a null or empty list an empty string is passed, so a text-only annotation is
        // still submitted.
        StringBuilder stringBuilder = new StringBuilder();
        if (picPaths != null && picPaths.size() > 0) {
            for (String item : picPaths) {
                stringBuilder.append(item);
                stringBuilder.append(',');
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        PostilMark(stringBuilder.toString());
    }

    @Override
    public void onUploadPicturesFail(int state, String message) {
        // Nothing is shown for an empty message. Debug builds show the raw message; otherwise a
        // non-negative state is taken as the zero-based index of the failed picture and shown
        // one-based (state 2 reads as picture 3), and a negative state falls back to the raw
        // message.
        if (!TextUtils.isEmpty(message)) {
            if (EduYunClientApp.getInstance(this).isDebug()) {
                showMessage(message);
            } else {
                if (state >= 0) {
                    showMessage(getString(R.string.tips_picture_index_upload_fail, state + 1));
                } else {
                    showMessage(message);
                }
            }
        }
    }

    @Override
    public String getOSSDirDirectory() {
        // Upload directory comes from the school id of the identity current at upload time, not
        // the one cached in mIdentity.
        return OSSUtil.getUploadHomework(BaseData.getInstance(this).getIdentity().school_id, 1);
    }

    private PostilPicAdapter mPicAdapter;
    /**
     * Edge length in pixels of every cell in both grids, computed once in initPicGv.
     */
    private int picSize;

    private void initPicGv() {
        ResourcesUtil resourcesUtil = ResourcesUtil.getInstance(this);
        // Four columns after 60dp of spacing: at 1080px width and density 3 this is (1080 - 180) /
        // 4 = 225px per cell.
        picSize = (ScreenlUtil.getScreenWidth(this) - resourcesUtil.get_dimen_dp_int(60)) / 4;
        mPicAdapter = new PostilPicAdapter();
        PicGv.setAdapter(mPicAdapter);
        PicGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The panel is created on the first tap and reused; it shares publicPicList and
                // pathRotate with PostilPicAdapter, so when it reports a change the grid is simply
                // refreshed from the same lists.
                if (pictureShowPanel == null) {
                    pictureShowPanel = new PicturePanelImpl(LookResultNoNotationActivity.this, publicPicList, pathRotate, true);
                    pictureShowPanel.setOnDataChangeListener(new PicturePanel.onDataChangeListener() {
                        @Override
                        public void onChange() {
                            mPicAdapter.notifyDataSetChanged();
                        }
                    });
                }// 滚到到多少页
                pictureShowPanel.show(getTitleBar(), position);
            }
        });
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {

            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.button_postil:
                        // Submitting is refused only when there is no annotation image and the
                        // comment text is empty.
                        if (publicPicList.size() == 0 && TextUtils.isEmpty(tv_content.getText().toString())) {
                            showMessage(R.string.tips_please_input_annotation);
                            break;
                        }
                        CommonDialog.Build(LookResultNoNotationActivity.this).setTitle(getString(R.string.tips_confirm_submit))
                                .setMessage(getString(R.string.tips_confirm_submit_content)).setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Confirming only starts the upload; the commit request is sent
                                // later from onUploadPicturesResult.
                                isNoNetwork();
                            }
                        }).showconfirm();
                        break;
                    case R.id.edit_postil_content:
                        showDialog();
                        break;
                }
            }
        };
    }

    /**
     * Annotation images: onActivityResult adds entries as unpublished local files;
     * PostilPicAdapter and the picture panel display them and isNoNetwork uploads their paths.
     */
    private final ArrayList<ImageBean> publicPicList = new ArrayList<>();
    /**
     * Rotation per image UUID, shared with the picture panel; PostilPicAdapter treats a missing
     * entry as 0.
     */
    private final Map<UUID, Integer> pathRotate = new HashMap<>();
    /**
     * Rebuilt from publicPicList on every submission attempt so removed images are not uploaded.
     */
    private final List<String> localImages = new ArrayList<>();
    /**
     * Handed to each upload dialog; as a field it survives across submission attempts instead of
     * being recreated per upload.
     */
    private final Map<String, String> uploadMap = new HashMap<>();

    /**
     * A new dialog is built for each attempt; because this activity is passed as the listener, the
     * outcome arrives in onUploadPicturesResult or onUploadPicturesFail.
     */
    private void isNoNetwork() {
        localImages.clear();
        for (ImageBean bean : publicPicList) {
            localImages.add(bean.mPath);
        }
        uploadDialog = new CommonUploadPicturesDialog(this, localImages, uploadMap, this);
        uploadDialog.show();
    }

    /**
     * 点击提交批注
     */
    private void PostilMark(String mark_url) {
        // The comment text is trimmed before sending, while the image URLs arrive already joined.
        String mes_mark = tv_content.getText().toString().trim();//批阅评语
        showLoad();
        SwitchClassRequestUtils.getMarkCommit(this, mIdentity, mIntentData.mes_get_id, mes_mark, mark_url, is_only_save,
                new OnNetRequestListener<Integer>() {
                    @Override
                    public void onRequest(Integer code, String reason) {
                        dismissLoad();
                        showMessage(reason);
                        // Success means a non-null positive code; the reason is shown in every
                        // case. On success the detail screen opens with the same get and send ids
                        // and this activity finishes, so back does not return to a submitted form.
                        if (code != null && code > 0) {
                            HomeworkDetailIntentData data = new HomeworkDetailIntentData();
                            data.mes_get_id = mIntentData.mes_get_id;
                            data.mes_send_id = mIntentData.mes_send_id;
                            Intent intent = new Intent(LookResultNoNotationActivity.this, HomeworkMoreDetailsActivity.class);
                            intent.putExtra("IntentData", data);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }

    private void showDialog() {
        // The dialog is created once and reused; each opening starts from a fresh commit entity
        // and a count of 0.
        if (mDialog == null) {
            mDialog = new SubmitNotationDialog(this, this);
        }
        mDialog.editContent(new HomeworkMarkCommitEntity(), 0);
    }

    /**
     * 点击完成后得到的评语
     *
     * @param dia_count
     */
    @Override
    public void onSubmitNotationDialog(HomeworkMarkCommitEntity commitEntity, String mes_mark, int dia_count) {
        tv_content.setText(mes_mark);
        // Shows the character count against the 50 limit, e.g. dia_count 12 displays "12/50".
        tv_addexpan_limit.setText(dia_count + "/50");
    }

    private void requestHomeworkDetail() {
        HomeworkDetailEntity.requestHomeworkDetail(this, mIntentData.mes_send_id, mIntentData.mes_get_id, mIntentData.page, mIdentity,
                new OnNetRequestListener<HomeworkDetailEntity>() {
                    @Override
                    public void onRequest(final HomeworkDetailEntity homeworkDetailEntity, String reason) {
                        if (homeworkDetailEntity == null) {
                            showMessage(reason);
                        } else {
                            // Replaces the empty entity created with the field so later reads see
                            // the server data.
                            entity = homeworkDetailEntity;
                            setTitleMiddle(getString(R.string.view_someone_answer_result, entity.child_name));
                            // The date line is hidden when empty, but its text is still set below
                            // in both cases.
                            if (TextUtils.isEmpty(homeworkDetailEntity.date)) {
                                tv_submit_date.setVisibility(View.GONE);
                            } else {
                                tv_submit_date.setVisibility(View.VISIBLE);
                            }
                            tv_submit_date.setText(getString(R.string.submit_time_c, homeworkDetailEntity.date));
                            MesStatus.MesStatusShow(entity.mes_status, iv_submit_state);// 作业状态
                            //内容pic
                            String mes_pic = homeworkDetailEntity.mes_pic;
                            // A value such as "u1,u2" appends two entries to pic; an empty value
                            // leaves the answer grid empty.
                            if (!TextUtils.isEmpty(mes_pic)) {
                                String[] pics = mes_pic.split(",");
                                for (int i = 0; i < pics.length; i++) {
                                    pic.add(pics[i]);
                                }
                            }
                            final PicAdapter picAdapter = new PicAdapter();
                            gv_submit_ImageGv.setVisibility(View.VISIBLE);
                            gv_submit_ImageGv.setAdapter(picAdapter);
                            // Snapshot of pic at this point, handed with the tapped index to the
                            // correction screen.
                            final ArrayList<String> pictureLists = new ArrayList<>();
                            for (int i = 0; i < pic.size(); i++) {
                                pictureLists.add(pic.get(i));
                            }
                            gv_submit_ImageGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    HomeworkCorrectActivity.correctHomeworkImages(LookResultNoNotationActivity.this, pictureLists, i, REQUEST_CODE);
                                }
                            });
                            // The images, date and status are filled before this check regardless
                            // of res. A res of 0 shows the server reason, -1 swaps to the no-data
                            // layout, -2 offers to open the class service page at gobuy, and any
                            // other value fills content and title.
                            if (homeworkDetailEntity.res == 0) {
                                showMessage(homeworkDetailEntity.reason);
                            } else if (homeworkDetailEntity.res == -1) {
                                findViewById(R.id.details_nodata).setVisibility(View.VISIBLE);
                                findViewById(R.id.details_data).setVisibility(View.GONE);
                            } else if (homeworkDetailEntity.res == -2) {
                                CommonDialog.Build(LookResultNoNotationActivity.this).setMessage(getString(R.string.tips_no_class_service))
                                        .setConfirm(getString(R.string.str_view_service), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                ActivityWebIntentData activityWebIntentData = new ActivityWebIntentData();
                                                activityWebIntentData.url = homeworkDetailEntity.gobuy;
                                                activityWebIntentData.title = getString(R.string.str_class_server);
                                                WebViewActivity.webActivity(LookResultNoNotationActivity.this, activityWebIntentData);
                                            }
                                        }).showconfirm();
                            } else {
                                tv_submit_content.setText(homeworkDetailEntity.content);
                                tv_submit_title.setText(homeworkDetailEntity.title);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK carrying REQUEST_CODE is handled; its "IntentData" extra is a single
        // image path, added as unpublished so the adapter decodes it from local storage. An empty
        // path adds nothing but the grid is still refreshed.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE) {//点击时大图
                String image_url = data.getStringExtra("IntentData");
                List<String> pictures = new ArrayList<>();
                if (!TextUtils.isEmpty(image_url)) {
                    pictures.add(image_url);
                    for (int i = 0; i < pictures.size(); i++) {
                        final ImageBean bean = new ImageBean(pictures.get(i));
                        bean.isPublished = false;
                        publicPicList.add(bean);
                    }
                }
                mPicAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClickLeft() {
        backActivity();
    }

    @Override
    public void onBackPressed() {
        backActivity();
    }

    private void backActivity() {
        boolean hasContent = false;
        // Pending content means a non-empty trimmed comment or at least one annotation image; only
        // then is the discard confirmation shown.
        if (!TextUtils.isEmpty(tv_content.getText().toString().trim()) || publicPicList.size() > 0) {
            hasContent = true;
        }
        if (hasContent) {
            CommonDialog.Build(this).setMessage(getString(R.string.tips_content_modify_back)).setConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            }).showconfirm();
        } else {
            finish();
        }
    }

    /**
     * Adapter for the annotation grid, whose item count is the size of publicPicList.
     */
    private class PostilPicAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        PostilPicAdapter() {
            mInflater = LayoutInflater.from(LookResultNoNotationActivity.this);
        }

        @Override
        public int getCount() {
            return getPicCount();
        }

        int getPicCount() {
            return publicPicList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_grid_image, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.mImg_Add = convertView.findViewById(R.id.iv_add);
                viewHolder.mIv_delete = convertView.findViewById(R.id.iv_delete);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Drawable drawable = getResources().getDrawable(R.drawable.picture_defaut);
            // Every cell is forced to a picSize square regardless of the inflated layout.
            convertView.setLayoutParams(new AbsListView.LayoutParams(picSize, picSize));
            if (position < publicPicList.size()) {
                final String picture_url = publicPicList.get(position).mPath;
                final UUID id = publicPicList.get(position).mUUID;
                boolean isNetWork = publicPicList.get(position).isPublished;
                Integer rotate = pathRotate.get(id);
                // The tag pairs the image UUID with its rotation, so rebinding an unchanged image
                // skips reloading while a new rotation forces a reload.
                ImageTag tag = new ImageTag(id, rotate == null ? 0 : rotate);
                if (!tag.equals(viewHolder.mImg_Add.getTag())) {
                    viewHolder.mImg_Add.setTag(tag);
                    // Clearing first keeps a recycled view from showing the previous image while
                    // the new one loads.
                    viewHolder.mImg_Add.setImageDrawable(null);
                    // Unpublished images are decoded from the local file path; published ones are
                    // downloaded by URL.
                    if (!isNetWork) {
                        //本地图片展示
                        FileCacheForImage.DecodeBitmap(viewHolder.mImg_Add, picture_url,
                                new ImageTag.ImageListener(drawable, tag));
                    } else {
                        FileCacheForImage.DownloadImage(picture_url, viewHolder.mImg_Add,
                                new ImageTag.ImageListener(drawable, tag));//网络图片展示
                    }
                }
            } else {
                viewHolder.mImg_Add.setTag(null);
                viewHolder.mImg_Add.setImageDrawable(drawable);
            }
            viewHolder.mIv_delete.setVisibility(View.GONE);
            viewHolder.mIv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    publicPicList.remove(position);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            private ImageView mImg_Add;
            private ImageView mIv_delete;
        }
    }

    /**
     * Adapter for the answer images in pic; the count is 0 when pic is null.
     */
    private class PicAdapter extends BaseAdapter {//查看结果的展示内容里面的图片

        @Override
        public int getCount() {
            return pic == null ? 0 : pic.size();
        }

        @Override
        public Object getItem(int position) {
            return pic.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ImageView grid_image;
            if (convertView == null) {
                // Cells are built in code as center-cropped picSize squares, with no inflated
                // layout.
                grid_image = new ImageView(LookResultNoNotationActivity.this);
                grid_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                grid_image.setLayoutParams(new AbsListView.LayoutParams(picSize, picSize));
                convertView = grid_image;
            } else {
                grid_image = (ImageView) convertView;
            }
            Drawable drawable = getResources().getDrawable(R.drawable.album_6_8_picture);
            // An empty URL shows the placeholder and clears the tag; otherwise a download starts
            // only when the URL differs from the tag, so rebinding the same cell does not fetch
            // again.
            if (TextUtils.isEmpty(pic.get(position))) {
                grid_image.setTag(null);
                grid_image.setImageDrawable(drawable);
            } else if (!pic.get(position).equals(grid_image.getTag())) {
                grid_image.setTag(pic.get(position));
                FileCacheForImage.DownloadImage(pic.get(position), grid_image,
                        new FileCacheForImage.SimpleDownCaCheListener(drawable));// 网络
            }
            return convertView;
        }
    }
}
