/*
 * Shows one homework item under three tabs: the assignment, the submitted answer and the teacher's
 * annotation, each fetched from the network when its tab is clicked. onCreate reads the intent
 * data and the current identity, builds the views and loads the assignment tab. Each tab click
 * calls requestHomeworkDetail with a content type. That call highlights the tab and fills the
 * shared text and picture views from the returned entity. Picture URLs are split from one
 * comma-separated field into the shared pic list, which the two fixed image views, the grid
 * adapter and the grid's picture panel all read.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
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
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * desc   : 作业详情页
 */
public class HomeworkMoreDetailsActivity extends BaseTitleActivity implements View.OnClickListener {

    private TextView mContentText;
    private TextView mTitleText;
    private TextView mDateText;
    private TextView mPublicText;
    private ImageView mStateImage;
    private ImageView homework_Image1;
    private ImageView homework_Image2;
    private RecyclerView homework_ImageGv;
    private PicturePanel pictureShowPanel;

    /**
     * Content-type codes passed to HomeworkDetailEntity.requestHomeworkDetail. They also decide
     * which tab is highlighted, whether the publisher is shown and how the date line is worded.
     */
    public static int HOMEWORK_CONTENT = 0;
    public static int SUBMIT_CONTENT = 1;
    public static int POSTIL_CONTENT = 2;
    /**
     * Filled by getIntentData and read by every request for mes_send_id and mes_get_id, and by
     * setTitleMiddle for mes_get_id.
     */
    HomeworkDetailIntentData mIntentData;
    private IdentityBean mIdentityBean;
    /**
     * Copied from each successful response before setTitleMiddle runs, since that method reads it
     * together with child_name.
     */
    private int mes_status;
    private String child_name;
    private TextView details_nodata;
    private TextView banner_number_1;
    private TextView banner_number_2;
    private TextView banner_number_3;
    private RadioButton banner_radio_1;
    private RadioButton banner_radio_2;
    private RadioButton banner_radio_3;
    /**
     * Sender uid from the latest response, compared with the viewer's own uid to decide whether
     * the publisher line reads as the viewer's own.
     */
    private long uid_send;
    /**
     * Side length of each grid cell. It is computed just before a new adapter is set, because
     * onCreateViewHolder reads it. With a 1080-wide screen and a dimension call returning 180,
     * each cell is (1080 - 180) / 3 = 300.
     */
    private int picSize = 0;

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the first request, which dereferences mIntentData and mIdentityBean.
        // setContentView must precede initView so findViewById can resolve the layout's ids.
        getIntentData();
        setContentView(R.layout.activity_homewrok_more_detail);
        initView();
        requestHomeworkDetail(HOMEWORK_CONTENT);
    }


    /**
     * Never reassigned, so every picture panel built for this activity receives the same map
     * instance.
     */
    private final Map<UUID, Integer> pathRotate = new HashMap<>();
    /**
     * URLs of the pictures for the tab last loaded. Each response clears and refills the list, and
     * the adapter and the grid click handler index into it directly.
     */
    private List<String> pic = new ArrayList<>();

    /**
     * Precondition: the launching intent carries a HomeworkDetailIntentData under the key
     * IntentData. The cast fails for any other serializable type.
     */
    protected void getIntentData() {
        mIntentData = (HomeworkDetailIntentData) getIntent().getSerializableExtra("IntentData");
        mIdentityBean = BaseData.getInstance(this).getIdentity();
    }

    private void initView() {
        mContentText = (TextView) findViewById(R.id.homework_detail_content);
        // Lets the user select and copy the homework text.
        mContentText.setTextIsSelectable(true);
        mTitleText = (TextView) findViewById(R.id.homework_detail_title);
        mPublicText = (TextView) findViewById(R.id.homework_detail_public);
        mDateText = (TextView) findViewById(R.id.homework_detail_date);
        mStateImage = (ImageView) findViewById(R.id.homework_detail_state);
        homework_Image1 = (ImageView) findViewById(R.id.homework_Image1);
        homework_Image2 = (ImageView) findViewById(R.id.homework_Image2);
        banner_number_1 = (TextView) findViewById(R.id.banner_number_1);
        banner_number_2 = (TextView) findViewById(R.id.banner_number_2);
        banner_number_3 = (TextView) findViewById(R.id.banner_number_3);
        details_nodata = (TextView) findViewById(R.id.details_nodata);
        banner_radio_1 = (RadioButton) findViewById(R.id.banner_radio_1);
        banner_radio_2 = (RadioButton) findViewById(R.id.banner_radio_2);
        banner_radio_3 = (RadioButton) findViewById(R.id.banner_radio_3);
        // All three tabs route to this activity's onClick, which maps each id to a content type.
        banner_radio_1.setOnClickListener(this);
        banner_radio_2.setOnClickListener(this);
        banner_radio_3.setOnClickListener(this);
        homework_ImageGv = (RecyclerView) findViewById(R.id.homework_ImageGv);
        homework_ImageGv.setHasFixedSize(true);
        // Three columns, matching the division by 3 used to size picSize.
        homework_ImageGv.setLayoutManager(new GridLayoutManager(this, 3));
        homework_ImageGv.setItemAnimator(new MDefaultItemAnimator());
    }

    /**
     * A teacher viewing annotated homework gets relabelled second and third tabs and a result
     * title, which names the child when mes_get_id is positive. Tab labels are only changed in
     * that branch.
     */
    private void setTitleMiddle() {
        if (mes_status == MesStatus.YES_POSTIL && mIdentityBean.isTeacher()) {
            banner_radio_2.setText(R.string.str_student_submitted);
            banner_radio_3.setText(R.string.str_my_annotation);
            if (mIntentData.mes_get_id > 0) {
                setTitleMiddle(getString(R.string.view_someone_answer_result, child_name));
            } else {
                setTitleMiddle(R.string.str_answer_result);
            }
        } else {
            setTitleMiddle(R.string.str_homework_detail);
        }
    }

    /**
     * Every tab's marker is first hidden and its text set to black, then the chosen tab is marked
     * orange. A type other than the three codes leaves all tabs unmarked.
     */
    private void requestHomeworkDetail(final int content_type) {
        banner_number_1.setVisibility(View.INVISIBLE);
        banner_number_2.setVisibility(View.INVISIBLE);
        banner_number_3.setVisibility(View.INVISIBLE);
        banner_radio_1.setTextColor(getResources().getColor(R.color.common_text_black_color));
        banner_radio_2.setTextColor(getResources().getColor(R.color.common_text_black_color));
        banner_radio_3.setTextColor(getResources().getColor(R.color.common_text_black_color));
        if (content_type == HOMEWORK_CONTENT) {
            banner_number_1.setVisibility(View.VISIBLE);
            banner_radio_1.setTextColor(getResources().getColor(R.color.orange_button_normal));
        } else if (content_type == SUBMIT_CONTENT) {
            banner_number_2.setVisibility(View.VISIBLE);
            banner_radio_2.setTextColor(getResources().getColor(R.color.orange_button_normal));
        } else if (content_type == POSTIL_CONTENT) {
            banner_number_3.setVisibility(View.VISIBLE);
            banner_radio_3.setTextColor(getResources().getColor(R.color.orange_button_normal));
        }
        HomeworkDetailEntity.requestHomeworkDetail(this, mIntentData.mes_send_id, mIntentData.mes_get_id, content_type, mIdentityBean, new OnNetRequestListener<HomeworkDetailEntity>() {
            @Override
            public void onRequest(final HomeworkDetailEntity mHomeworkDetailEntity, String message) {
                // A null entity means the request produced no data. Only the message is shown, so
                // the views keep the previous tab's content even though the highlight has already
                // moved.
                if (mHomeworkDetailEntity == null) {
                    showMessage(message);
                } else {
                    mContentText.setText(mHomeworkDetailEntity.content);
                    mTitleText.setText(mHomeworkDetailEntity.title);
                    uid_send = mHomeworkDetailEntity.uid_send;
                    if (content_type == HOMEWORK_CONTENT) {
                        mPublicText.setVisibility(View.VISIBLE);
                        // The "my published" label and the selected state apply only when the
                        // viewer both sent the homework and is a teacher. Otherwise the sender's
                        // name is shown.
                        if (uid_send == mIdentityBean.uid && mIdentityBean.isTeacher()) {
                            mPublicText.setText(R.string.str_my_published);
                            mPublicText.setSelected(true);
                        } else {
                            mPublicText.setText(mHomeworkDetailEntity.name_send);
                            mPublicText.setSelected(false);
                        }
                        mDateText.setText(mHomeworkDetailEntity.date);
                    } else if (content_type == SUBMIT_CONTENT) {
                        mPublicText.setVisibility(View.GONE);
                        // For the submit and annotation tabs, an empty date leaves the date view
                        // holding whatever text it had before.
                        if (!TextUtils.isEmpty(mHomeworkDetailEntity.date)) {
                            mDateText.setText(getString(R.string.submit_time_c, mHomeworkDetailEntity.date));
                        }
                    } else {
                        mPublicText.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(mHomeworkDetailEntity.date)) {
                            mDateText.setText(getString(R.string.annotation_time_c, mHomeworkDetailEntity.date));
                        }
                    }
                    mes_status = mHomeworkDetailEntity.mes_status;
                    child_name = mHomeworkDetailEntity.child_name;
                    // The title depends on the status and child name stored just above, so it has
                    // to be refreshed after them.
                    setTitleMiddle();
                    MesStatus.MesStatusShow(mHomeworkDetailEntity.mes_status, mStateImage);
                    //显示图片
                    pictureShowPanel = null;
                    if (pic.size() != 0) {
                        pic.clear();
                    }
                    final String mes_Image = mHomeworkDetailEntity.mes_pic;
                    if (!TextUtils.isEmpty(mes_Image)) {
                        // String.split drops trailing empty strings. So "a.jpg,b.jpg" gives two
                        // entries and "a.jpg," gives one, while ",a.jpg" gives two, the first
                        // empty and later shown as the placeholder.
                        String str[] = mes_Image.split(",");
                        pic.addAll(Arrays.asList(str));
                    }
                    // The same placeholder serves as the empty-URL image and is passed to the
                    // download listener.
                    final Drawable d = getResources().getDrawable(R.drawable.album_6_8_picture);
                    // Each fixed view keeps the URL it last loaded as its tag. A download starts
                    // only when the tag is empty or differs, so reloading the same tab does not
                    // fetch the same picture again. An empty URL clears the tag and shows the
                    // placeholder.
                    if (pic.size() == 1) {
                        homework_Image1.setVisibility(View.VISIBLE);
                        homework_Image2.setVisibility(View.GONE);
                        homework_ImageGv.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(pic.get(0))) {
                            homework_Image1.setTag(null);
                            homework_Image1.setImageDrawable(d);
                        } else {
                            String tag = (String) homework_Image1.getTag();
                            if (TextUtils.isEmpty(tag) || !tag.equals(pic.get(0))) {
                                homework_Image1.setTag(pic.get(0));
                                FileCacheForImage.DownloadImage(pic.get(0), homework_Image1, new FileCacheForImage.SimpleDownCaCheListener(d, d));
                            }
                        }
                    } else if (pic.size() == 2) {
                        homework_Image1.setVisibility(View.VISIBLE);
                        homework_Image2.setVisibility(View.VISIBLE);
                        homework_ImageGv.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(pic.get(0))) {
                            homework_Image1.setTag(null);
                            homework_Image1.setImageDrawable(d);
                        } else {
                            String tag = (String) homework_Image1.getTag();
                            if (TextUtils.isEmpty(tag) || !tag.equals(pic.get(0))) {
                                homework_Image1.setTag(pic.get(0));
                                FileCacheForImage.DownloadImage(pic.get(0), homework_Image1, new FileCacheForImage.SimpleDownCaCheListener(d, d));
                            }
                        }
                        if (TextUtils.isEmpty(pic.get(1))) {
                            homework_Image2.setTag(null);
                            homework_Image2.setImageDrawable(d);
                        } else {
                            String tag = (String) homework_Image2.getTag();
                            if (TextUtils.isEmpty(tag) || !tag.equals(pic.get(1))) {
                                homework_Image2.setTag(pic.get(1));
                                FileCacheForImage.DownloadImage(pic.get(1), homework_Image2, new FileCacheForImage.SimpleDownCaCheListener(d, d));
                            }
                        }
                    } else {
                        // This branch covers zero pictures as well as three or more. The grid is
                        // shown either way, and with an empty list it has no cells.
                        homework_Image1.setVisibility(View.GONE);
                        homework_Image2.setVisibility(View.GONE);
                        ResourcesUtil ru = ResourcesUtil.getInstance(HomeworkMoreDetailsActivity.this);
                        picSize = (ScreenlUtil.getScreenWidth(HomeworkMoreDetailsActivity.this) - ru.get_dimen_dp_int(60)) / 3;
                        PicAdapter mPicAdapter = new PicAdapter();
                        homework_ImageGv.setVisibility(View.VISIBLE);
                        homework_ImageGv.setAdapter(mPicAdapter);
                    }

                    // res is checked only after the text and pictures above have been applied. A
                    // value of 0 shows the reason but leaves the date and content sections as they
                    // were.
                    if (mHomeworkDetailEntity.res == 0) {
                        showMessage(mHomeworkDetailEntity.reason);
                    } else if (mHomeworkDetailEntity.res == -1) {
                        //作业数据为空
                        details_nodata.setVisibility(View.VISIBLE);
                        if (content_type == HOMEWORK_CONTENT) {
                            details_nodata.setText(R.string.no_homework_content);
                        } else if (content_type == SUBMIT_CONTENT) {
                            details_nodata.setText(R.string.str_now_not_submit);
                        } else {
                            details_nodata.setText(R.string.str_now_not_annotation);
                        }
                        // Hidden here and made visible again only by the final branch, so moving
                        // to a tab that has data restores them.
                        findViewById(R.id.homework_detail_date).setVisibility(View.GONE);
                        findViewById(R.id.details_content_data).setVisibility(View.GONE);
                    } else if (mHomeworkDetailEntity.res == -2) {
                        // The confirm button opens the entity's gobuy URL in the web view. Any
                        // dismissal of the dialog finishes this activity.
                        CommonDialog.Build(HomeworkMoreDetailsActivity.this).setMessage(getString(R.string.tips_no_class_service))
                                .setConfirm(getString(R.string.str_view_service), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ActivityWebIntentData intentData = new ActivityWebIntentData();
                                        intentData.url = mHomeworkDetailEntity.gobuy;
                                        intentData.title = getString(R.string.str_class_server);
                                        WebViewActivity.webActivity(HomeworkMoreDetailsActivity.this, intentData);
                                    }
                                }).setDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                HomeworkMoreDetailsActivity.this.finish();
                            }
                        })
                                .showconfirm();
                    } else {
                        // Every res value other than 0, -1 and -2 is treated as content present.
                        findViewById(R.id.details_nodata).setVisibility(View.GONE);
                        findViewById(R.id.homework_detail_date).setVisibility(View.VISIBLE);
                        findViewById(R.id.details_content_data).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Stores the bound position so a click opens the panel at the tapped picture.
     */
    public class PicViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        int position;

        PicViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is rebuilt on every click from the current pic, but it is only used
                    // when no panel exists yet.
                    List<ImageBean> imageBeanes = new ArrayList<>();
                    for (int i = 0; i < pic.size(); i++) {
                        ImageBean imageBean = new ImageBean(pic.get(i));
                        imageBean.isPublished = true;
                        imageBeanes.add(imageBean);
                    }
                    if (pictureShowPanel == null) {
                        // The panel is created on the first click after the pictures load and
                        // reused until they change; pathRotate is shared with it across opens.
                        pictureShowPanel = new PicturePanelImpl(HomeworkMoreDetailsActivity.this, imageBeanes, pathRotate, false);
                    }
                    // The panel is anchored to the title bar and starts at the position bound to
                    // this cell.
                    pictureShowPanel.show(getTitleBar(), position);
                }
            });
        }

        /**
         * Rebinding a cell whose tag already equals the URL does nothing, so scrolling does not
         * repeat downloads. An empty URL resets the cell to the placeholder.
         */
        public void setContent(String pic, int position) {
            this.position = position;
            final Drawable d = getResources().getDrawable(R.drawable.album_6_8_picture);
            if (TextUtils.isEmpty(pic)) {
                imageView.setTag(null);
                imageView.setImageDrawable(d);
            } else if (!pic.equals(imageView.getTag())) {
                imageView.setTag(pic);
                FileCacheForImage.DownloadImage(pic, imageView, new FileCacheForImage.SimpleDownCaCheListener(d));
            }
        }
    }

    private class PicAdapter extends RecyclerView.Adapter<PicViewHolder> {

        @Override
        public int getItemCount() {
            return pic == null ? 0 : pic.size();
        }

        @Override
        public void onBindViewHolder(PicViewHolder holder, int position) {
            // Positions map directly to indices in pic, so the count and the binding stay
            // consistent only while pic is not changed without a new adapter.
            holder.setContent(pic.get(position), position);
        }

        @Override
        public PicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is a center-cropped square of picSize with 10-pixel padding on every side.
            ImageView imageView = new ImageView(HomeworkMoreDetailsActivity.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new AbsListView.LayoutParams(picSize, picSize));
            imageView.setPadding(10, 10, 10, 10);
            return new PicViewHolder(imageView);
        }
    }

    @Override
    public void onClick(View v) {
        // Each click issues a fresh request, even for the tab already shown.
        switch (v.getId()) {
            case R.id.banner_radio_1:
                requestHomeworkDetail(HOMEWORK_CONTENT);
                break;
            case R.id.banner_radio_2:
                requestHomeworkDetail(SUBMIT_CONTENT);
                break;
            case R.id.banner_radio_3:
                requestHomeworkDetail(POSTIL_CONTENT);
                break;
        }
    }
}
