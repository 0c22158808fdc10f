/*
 * Lets the user pick photos from a four-column grid, choose a send type, and return the chosen
 * photos to the caller as an activity result. onCreate reads the intent extras, sizes the cells
 * and builds the views, then loads the photo list on a background thread; mHandler brings control
 * back to the main thread to attach the adapter. Selection state is kept twice and must stay in
 * step: mSelectPositions holds grid positions as decimal strings, in click order, and each
 * PhotoBean carries an isSelect flag of 1 or 0 that the view holders draw from. In album mode the
 * title bar shows the running count and the result goes out under "SendPhotos"; otherwise
 * sendSelectImage returns the list together with the send type.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils.picture.select;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ImageUtils;
import garneRio.EduYunClient.support.util.OccasionInfoUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

/**
 * Two result shapes leave this screen: sendSelectImage puts the photos under
 * INPUT_PICTURE_SELECT_EXTRA plus the send type, and uploadPhoto puts them under "SendPhotos" with
 * no type.
 */
public class PictureSelectActivity extends BaseTitleActivity {
    public static final String INPUT_PICTURE_SELECT_EXTRA = "input_picture_select_extra";
    /**
     * Request code used by go, so the launching activity can recognise this screen's result in its
     * own onActivityResult.
     */
    public static final int INPUT_PICTURE_SELECT_REQUEST_CODE = 34;

    /**
     * Launches with no extras, so isAlbum stays false and photo_max keeps whatever value it
     * already holds.
     */
    public static void go(Activity activity) {
        activity.startActivityForResult(new Intent(activity, PictureSelectActivity.class), INPUT_PICTURE_SELECT_REQUEST_CODE);
    }

    private TextView mSelectAll;
    private TextView mSaveText;
    private TextView mOriginalText;
    private TextView mStandardText;
    private RelativeLayout mSelectConform;
    private TextView mCountText;
    private RecyclerView mPictureRecyclerView;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mPictureAdapter;
    private ArrayList<PhotoBean> mPhotoList;

    private int mSendType = 0;//0标准，1原图，2保存原图
    private boolean isAlbum = false;

    /**
     * Static, so it is shared by every instance and survives between launches: a "maxCount" extra
     * from one launch stays in force for later launches that pass none.
     */
    private static int photo_max = 5;

    public static void setPhotoMax(int photo_max) {
        PictureSelectActivity.photo_max = photo_max;
    }

    public static int getPhotoMax() {
        return photo_max;
    }

    /**
     * Bound to the main looper, so the adapter is built on the UI thread. Every message is handled
     * the same way whatever its what value; the loader thread sends one only after mPhotoList has
     * been assigned.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This plain Handler is created on the main thread inside handleMessage, so the
            // delayed dismiss also runs there, and the loading indicator stays up for a while
            // after the adapter is attached.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoad();
                }
            }, 1000);//延迟一秒消失
            initRecyclerView();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The call order matters: getIntentData must set isAlbum before initView reads it, and the
        // cell sizes must be computed before initView uses mImagePadding for the grid padding.
        setContentView(R.layout.activity_select_picture);
        getIntentData();
        // Four cells per row, with margins a ninetieth of the cell width; for a 1080 px wide
        // screen this gives mImageWidth 270 and mImagePadding 3.
        mImageWidth = ScreenlUtil.getScreenWidth(getApplicationContext()) / 4;
        mImagePadding = mImageWidth / 90;
        initView();
        initPicData();
    }

    private void getIntentData() {
        Intent mIntent = getIntent();
        isAlbum = mIntent.getBooleanExtra("isAlbum", false);
        // -1 is the sentinel for "no extra given"; any other value, including 0 or a negative one,
        // replaces the shared limit.
        int getpic = mIntent.getIntExtra("maxCount", -1);
        if (-1 != getpic) {
            setPhotoMax(getpic);
        }

    }

    private void initView() {
        mPictureRecyclerView = (RecyclerView) findViewById(R.id.picture_recyclerView);
        GridLayoutManager layoutmanager = new GridLayoutManager(getApplicationContext(), 4);
        mPictureRecyclerView.setLayoutManager(layoutmanager);
        // Negative padding offsets the per-item margins set in onCreateViewHolder; with padding 3
        // this is -6 left and right and -3 top and bottom, against margins of 3 on each side of a
        // cell.
        mPictureRecyclerView.setPadding(-2 * mImagePadding, -mImagePadding, -2 * mImagePadding, -mImagePadding);
        mStandardText = findViewById(R.id.btn_standard);
        mStandardText.setOnClickListener(mUnDoubleClickListener);
        mOriginalText = findViewById(R.id.btn_original);
        mOriginalText.setOnClickListener(mUnDoubleClickListener);
        mSaveText = findViewById(R.id.btn_save);
        mSaveText.setOnClickListener(mUnDoubleClickListener);
        mCountText = findViewById(R.id.select_count);
        mSelectAll = findViewById(R.id.select_all);
        mSelectConform = findViewById(R.id.select_confirm);
        mSelectConform.setOnClickListener(mUnDoubleClickListener);
        text_picture_preview = findViewById(R.id.text_picture_preview);
        text_picture_preview.setOnClickListener(mUnDoubleClickListener);
        // Album mode shows the select-all control in place of the confirm button and uses the
        // right title action for cancel or upload.
        if (isAlbum) {
            // mSelectPositions is created by its field initializer before onCreate runs, so it is
            // empty here and the cancel label is the one that shows.
            if (mSelectPositions.size() == 0) {
                setTitleRight(getString(R.string.str_cancel));
            } else {
                setTitleRight(R.string.str_upload);
            }
            mSelectAll.setVisibility(View.VISIBLE);
            mSelectConform.setVisibility(View.GONE);
            // Seeds the Boolean tag that the select_all handler reads and unboxes; without it that
            // cast would unbox null and throw.
            mSelectAll.setTag(false);
            mSelectAll.setOnClickListener(mUnDoubleClickListener);
        }
        mSelectDrawble = getResources().getDrawable(R.drawable.green_down);
        mSelectDrawble.setBounds(0, 0, mSelectDrawble.getMinimumWidth(), mSelectDrawble.getMinimumHeight());//必须设置图片大小 否则不显示
        mNoSelectDrawble = getResources().getDrawable(R.drawable.gray_nodown);
        mNoSelectDrawble.setBounds(0, 0, mNoSelectDrawble.getMinimumWidth(), mNoSelectDrawble.getMinimumHeight());//必须设置图片大小
    }

    private void initPicData() {
        // The photo query runs off the main thread; showLoad stays up until mHandler runs the
        // delayed dismissLoad.
        showLoad();
        new Thread(new Runnable() {
            @Override
            public void run() {
                mPhotoList = ImageUtils.getPhotos(getApplicationContext());
                // Shares the same list object with OccasionInfoUtil, so changes to isSelect flags
                // made here are visible to other users of that list.
                OccasionInfoUtil.getInstance().setPhotoList(mPhotoList);
                // Runs only after mPhotoList is assigned, which the adapter's getItemCount and
                // onBindViewHolder depend on.
                mHandler.sendEmptyMessage(272);
            }
        }).start();
    }

    /**
     * Set once in onCreate from the screen width and read by both the grid padding and every new
     * cell's layout.
     */
    int mImageWidth;
    int mImagePadding;

    /**
     * Called only from mHandler, so the adapter is never built before the photo list exists.
     */
    private void initRecyclerView() {
        mPictureAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_picture, parent, false);
                // Forces each cell to a square of mImageWidth by mImageWidth, whatever size the
                // inflated layout declares.
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(mImageWidth, mImageWidth);
                layoutParams.setMargins(mImagePadding, mImagePadding, mImagePadding, mImagePadding);
                view.setLayoutParams(layoutParams);
                return new PictureSelectViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                PictureSelectViewHolder pictureSelectViewHolder = (PictureSelectViewHolder) holder;
                // The holder reads the bean's isSelect flag to draw its check state, so a rebind
                // shows the flag, not the contents of mSelectPositions.
                pictureSelectViewHolder.setContent(mPhotoList.get(position));
            }

            @Override
            public int getItemCount() {
                return mPhotoList.size();
            }
        };
        mPictureRecyclerView.setAdapter(mPictureAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Result for the non-album path: photos are collected in the order their positions were added
     * to mSelectPositions.
     */
    private void sendSelectImage() {
        Intent intent = new Intent();
        ArrayList<PhotoBean> list = new ArrayList<>();
        for (int i = 0; i < mSelectPositions.size(); i++) {
            // Positions are stored as strings, so each one is parsed back to an index into
            // mPhotoList.
            list.add(mPhotoList.get(Integer.parseInt(mSelectPositions.get(i))));
        }
        intent.putParcelableArrayListExtra(INPUT_PICTURE_SELECT_EXTRA, list);
        intent.putExtra("input_picture_type_extra", mSendType);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Only successful results with request code 1 are handled; any other request code or a
     * cancelled result leaves the screen unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The returned send type replaces the local one and the three type buttons are
                    // redrawn to match, whether or not the photos are being sent.
                    mSendType = data.getIntExtra("input_picture_type_extra", 0);
                    changeTypeStatus();
                    boolean mIsSend = data.getBooleanExtra("input_image_is_send_flag", false);
                    if (mIsSend) {
                        // When the flag asks to send, the returned position list replaces the
                        // local selection and the screen finishes at once through the mode's
                        // result path.
                        mSelectPositions = data.getStringArrayListExtra("input_image_select_extra");
                        if (isAlbum) {
                            uploadPhoto();
                        } else {
                            sendSelectImage();
                        }
                    } else {
                        // First clears the check marks for the old selection, then replaces the
                        // list and marks the new one; only holders currently laid out are found,
                        // and cells off screen redraw from their bean flags when they are next
                        // bound.
                        for (int i = 0; i < mSelectPositions.size(); i++) {
                            PictureSelectViewHolder pictureSelectViewHolder = (PictureSelectViewHolder) mPictureRecyclerView.findViewHolderForLayoutPosition(Integer.parseInt(mSelectPositions.get(i)));
                            if (pictureSelectViewHolder != null) {
                                pictureSelectViewHolder.setUnSelect();
                            }
                        }
                        mSelectPositions.clear();
                        mSelectPositions = data.getStringArrayListExtra("input_image_select_extra");
                        for (int i = 0; i < mSelectPositions.size(); i++) {
                            int position = Integer.parseInt(mSelectPositions.get(i));
                            PictureSelectViewHolder pictureSelectViewHolder = (PictureSelectViewHolder) mPictureRecyclerView.findViewHolderForLayoutPosition(position);
                            if (pictureSelectViewHolder != null) {
                                // setSelect checks the box only if the bean's isSelect is 1, so
                                // the visible state follows the bean flag rather than membership
                                // in the returned list.
                                pictureSelectViewHolder.setSelect(mPhotoList.get(position));
                            }
                        }
                        // The counter and, in album mode, the title, upload label, preview colour
                        // and select-all state are all recomputed from the new list size.
                        mCountText.setText("" + mSelectPositions.size());
                        if (isAlbum) {
                            if (mSelectPositions.size() == 0) {
                                setTitleMiddle(R.string.str_picture_select);
                                setTitleRight(getString(R.string.str_cancel));
                                text_picture_preview.setTextColor(getResources().getColor(R.color.blacktext));
                            } else {
                                text_picture_preview.setTextColor(getResources().getColor(R.color.chat_message_color));
                                setTitleMiddle(getString(R.string.str_selected_count, mSelectPositions.size()));
                                setTitleRight(R.string.str_upload);
                            }
                            updateSelectAll();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private String mTopBarTitle;

    /**
     * The middle title shows either the plain title or the count of selected photos; outside album
     * mode the right action is always cancel.
     */
    @Override
    public void initTitle() {
        mTopBarTitle = getString(R.string.str_picture_select);
        setTitleMiddle(mTopBarTitle);
        setDefaultBack();
        if (isAlbum) {
            if (mSelectPositions.size() == 0) {
                setTitleMiddle(mTopBarTitle);
            } else {
                setTitleMiddle(getString(R.string.str_selected_count, mSelectPositions.size()));
            }
        } else {
            setTitleRight(getString(R.string.str_cancel));
        }
    }

    /**
     * In album mode with photos selected, a confirmation dialog guards against losing the
     * selection; the screen closes only when the user confirms.
     */
    @Override
    public void onClickLeft() {
        if (isAlbum) {
            if (mSelectPositions.size() == 0) {
                finish();
            } else {
                CommonDialog.Build(this).setMessage(getString(R.string.tips_sure_cancel_upload)).setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).showconfirm();
            }
        } else {
            finish();
        }
    }

    /**
     * The right action finishes with no result when nothing is selected, and uploads the selection
     * in album mode otherwise.
     */
    @Override
    public void onClickRight() {
        if (isAlbum) {
            if (mSelectPositions.size() == 0) {
                finish();
            } else {
                uploadPhoto();
            }
        } else {
            finish();
        }
    }

    /**
     * Builds the album-mode result from the selected positions in click order; unlike
     * sendSelectImage it does not include the send type.
     */
    private void uploadPhoto() {
        Intent intent = new Intent();
        ArrayList<PhotoBean> list = new ArrayList<>();
        for (int i = 0; i < mSelectPositions.size(); i++) {
            list.add(mPhotoList.get(Integer.parseInt(mSelectPositions.get(i))));
        }
        intent.putParcelableArrayListExtra("SendPhotos", list);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * One listener serves every button in this screen; clicks on the grid cells go to the view
     * holder instead.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.text_picture_preview:
                        // Preview opens only when at least one photo is selected.
                        if (mSelectPositions.size() > 0) {
                            ArrayList<PhotoBean> prviewList = new ArrayList<>();
                            for (int i = 0; i < mSelectPositions.size(); i++) {
                                PhotoBean bean = mPhotoList.get(Integer.parseInt(mSelectPositions.get(i)));
                                // Records each photo's grid position on its bean so the preview
                                // can map a photo back to its cell.
                                bean.setPreviewPosition(Integer.parseInt(mSelectPositions.get(i)));
                                prviewList.add(bean);
                            }
                            SendImageDetailActivity.go(PictureSelectActivity.this, 0, mSelectPositions, mSendType, true, true, prviewList);
                        }
                        break;
                    case R.id.btn_standard:
                        // Each type button sets mSendType to its value (0, 1 or 2), and
                        // changeTypeStatus then moves the selected icon onto that button.
                        mSendType = 0;
                        changeTypeStatus();
                        break;
                    case R.id.btn_original:
                        mSendType = 1;
                        changeTypeStatus();
                        break;
                    case R.id.btn_save:
                        mSendType = 2;
                        changeTypeStatus();
                        break;
                    case R.id.select_confirm:
                        // Confirm with an empty selection shows a hint and returns without
                        // sending.
                        if (mSelectPositions.size() == 0) {
                            showMessage(R.string.tips_please_at_least_select_one);
                            return;
                        }
                        sendSelectImage();
                        break;
                    case R.id.select_all:
                        // The tag holds the current select-all state; negating it gives the state
                        // this click moves to.
                        boolean status = !(boolean) mSelectAll.getTag();//取反
                        if (status) {
                            mSelectAll.setTag(true);
                            setSelectAll(true);
                        } else {
                            mSelectAll.setTag(false);
                            setSelectAll(false);
                        }
                        updateSelectAllText(status);
                        break;
                }
            }
        };
    }

    /**
     * Selecting all adds every index not already present, so no duplicates are created, but the
     * photo_max limit is not applied; unselecting clears the flags first and then empties the
     * list.
     */
    private void setSelectAll(boolean isSelect) {
        for (int i = 0; i < mPhotoList.size(); i++) {
            if (isSelect) {
                mPhotoList.get(i).setIsSelect(1);
                if (!mSelectPositions.contains(String.valueOf(i))) {
                    mSelectPositions.add(String.valueOf(i));
                }
                // The title, upload label and preview colour are set on every pass through the
                // loop; with an empty photo list the loop does not run and none of them change.
                setTitleRight(R.string.str_upload);
                setTitleMiddle(getString(R.string.str_selected_count, mSelectPositions.size()));
                text_picture_preview.setTextColor(getResources().getColor(R.color.chat_message_color));
            } else {
                mPhotoList.get(i).setIsSelect(0);
                setTitleRight(getString(R.string.str_cancel));
                setTitleMiddle(R.string.str_picture_select);
                text_picture_preview.setTextColor(getResources().getColor(R.color.blacktext));
            }
        }
        if (!isSelect) {
            mSelectPositions.clear();//取消全选
        }
        // Rebinds every cell so the check marks follow the new bean flags, including cells that
        // are off screen.
        mPictureAdapter.notifyDataSetChanged();
    }

    private void updateSelectAllText(boolean isSelect) {
        MyTextUtils.updateSelectAllState(isSelect, mSelectAll);
    }

    /** The select-all button's tag and text follow whether every photo is selected. */
    private void updateSelectAll() {
        // Compares only the sizes: with 10 photos, 10 selected entries mark the button as all
        // selected, and 9 do not.
        boolean all = mSelectPositions.size() == mPhotoList.size();
        mSelectAll.setTag(all);
        updateSelectAllText(all);
    }

    /**
     * Each cell uses its layout position as the selection key, which is also the index into
     * mPhotoList and the string stored in mSelectPositions.
     */
    private class PictureSelectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mPicView;
        private PhotoBean mPhotoBean;
        private CheckBox mCheckBox;
        private View mSelectBgView;
        private View mSelectView;

        public PictureSelectViewHolder(View itemView) {
            super(itemView);
            mPicView = (ImageView) itemView.findViewById(R.id.img_picture);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.select_picture_checkbox);
            mSelectBgView = itemView.findViewById(R.id.select_image_bg);
            mSelectView = itemView.findViewById(R.id.select_picture);
            mSelectView.setOnClickListener(this);
            mCheckBox.setOnClickListener(this);
            mPicView.setOnClickListener(this);
        }

        /**
         * Called on every bind; because holders are recycled, the check box and overlay are reset
         * from the new bean in both branches.
         */
        public void setContent(PhotoBean photoBean) {
            mPhotoBean = photoBean;
            FileCacheForImage.DisplayImage(mPhotoBean.getPath(), mPicView, new FileCacheForImage.Options());

            if (mPhotoBean.getIsSelect() == 1) {
                mCheckBox.setChecked(true);
                mSelectBgView.setVisibility(View.VISIBLE);
            } else {
                mCheckBox.setChecked(false);
                mSelectBgView.setVisibility(View.GONE);
            }
        }

        /**
         * Redraws from the bean's flag; a null bean leaves the cell unchanged.
         */
        public void setSelect(PhotoBean photoBean) {
            mPhotoBean = photoBean;
            if (mPhotoBean != null) {
                if (mPhotoBean.getIsSelect() == 1) {
                    mCheckBox.setChecked(true);
                    mSelectBgView.setVisibility(View.VISIBLE);
                } else {
                    mCheckBox.setChecked(false);
                    mSelectBgView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Changes only the cell's visuals; neither the bean flag nor mSelectPositions is touched.
         */
        public void setUnSelect() {
            mCheckBox.setChecked(false);
            mSelectBgView.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_picture:
                    // Tapping the image opens the detail screen at this cell's position with the
                    // current selection and send type; the only difference between the two calls
                    // is the album flag.
                    if (isAlbum) {
                        SendImageDetailActivity.go(PictureSelectActivity.this, getLayoutPosition(), mSelectPositions, mSendType, true, false, null);
                    } else {
                        SendImageDetailActivity.go(PictureSelectActivity.this, getLayoutPosition(), mSelectPositions, mSendType, false, false, null);
                    }
                    break;
                case R.id.select_picture_checkbox:
                    // A CheckBox toggles itself before its click listener runs, so isChecked here
                    // is the state the user has just asked for.
                    if (mCheckBox.isChecked()) {
                        // The limit counts entries already in the list: with photo_max 5 and four
                        // photos selected, a fifth is accepted and a sixth goes to the else
                        // branch.
                        if (mSelectPositions.size() < photo_max) {
                            mSelectPositions.add(getLayoutPosition() + "");
                            mPhotoList.get(getLayoutPosition()).setIsSelect(1);
                            mSelectBgView.setVisibility(View.VISIBLE);
                            mCountText.setText("" + mSelectPositions.size());
                            if (isAlbum) {
                                setTitleMiddle(getString(R.string.str_selected_count, mSelectPositions.size()));
                                text_picture_preview.setTextColor(getResources().getColor(R.color.chat_message_color));
                                setTitleRight(R.string.str_upload);
                            }
                        } else {
                            // In album mode the limit does not block the selection, and the photo
                            // is added even when the list is already at photo_max.
                            if (isAlbum) {
                                mSelectPositions.add(getLayoutPosition() + "");
                                mPhotoList.get(getLayoutPosition()).setIsSelect(1);
                                mSelectBgView.setVisibility(View.VISIBLE);
                                mCheckBox.setChecked(true);
                                if (isAlbum) {
                                    if (mSelectPositions.size() == 0) {
                                        setTitleMiddle(R.string.str_picture_select);
                                        setTitleRight(getString(R.string.str_cancel));
                                        text_picture_preview.setTextColor(getResources().getColor(R.color.blacktext));
                                    } else {
                                        setTitleMiddle(getString(R.string.str_selected_count, mSelectPositions.size()));
                                        setTitleRight(R.string.str_upload);
                                        text_picture_preview.setTextColor(getResources().getColor(R.color.chat_message_color));
                                    }
                                    updateSelectAll();
                                }
                            } else {
                                // Outside album mode the hint names the limit, and the box the
                                // user just checked is unchecked again so the cell matches the
                                // list.
                                showMessage(getString(R.string.at_most_select_count_picture_c, photo_max));
                                mCheckBox.setChecked(false);
                            }

                        }
                    } else {
                        // Passing a String calls ArrayList.remove(Object), which removes the
                        // matching entry; an int would call remove(int) and remove whatever sits
                        // at that index.
                        mSelectPositions.remove("" + getLayoutPosition());//注意：此处必须为名称（索引）
                        mPhotoList.get(getLayoutPosition()).setIsSelect(0);
                        mSelectBgView.setVisibility(View.GONE);
                        mCountText.setText("" + mSelectPositions.size());
                        if (isAlbum) {
                            if (mSelectPositions.size() == 0) {
                                setTitleMiddle(R.string.str_picture_select);
                                setTitleRight(getString(R.string.str_cancel));
                                text_picture_preview.setTextColor(getResources().getColor(R.color.blacktext));
                            } else {
                                setTitleMiddle(getString(R.string.str_selected_count, mSelectPositions.size()));
                                setTitleRight(R.string.str_upload);
                                text_picture_preview.setTextColor(getResources().getColor(R.color.chat_message_color));
                            }
                            updateSelectAll();
                        }
                    }
                    break;
                case R.id.select_picture:
                    // Unlike the check box, this view does not toggle anything, so isChecked is
                    // still the old state: checked means deselect and unchecked means select.
                    if (mCheckBox.isChecked()) {
                        mSelectPositions.remove("" + getLayoutPosition());//注意：此处必须为名称（索引）
                        mPhotoList.get(getLayoutPosition()).setIsSelect(0);
                        mSelectBgView.setVisibility(View.GONE);
                        mCheckBox.setChecked(false);
                        mCountText.setText("" + mSelectPositions.size());
                        if (isAlbum) {
                            if (mSelectPositions.size() == 0) {
                                setTitleMiddle(R.string.str_picture_select);
                                setTitleRight(getString(R.string.str_cancel));
                                text_picture_preview.setTextColor(getResources().getColor(R.color.blacktext));
                            } else {
                                setTitleMiddle(getString(R.string.str_selected_count, mSelectPositions.size()));
                                setTitleRight(R.string.str_upload);
                                text_picture_preview.setTextColor(getResources().getColor(R.color.chat_message_color));
                            }
                            updateSelectAll();
                        }
                    } else {
                        // Uses the same limit rule as the check box path, but here the box must be
                        // checked in code because the click did not toggle it.
                        if (mSelectPositions.size() < photo_max) {
                            mSelectPositions.add(getLayoutPosition() + "");
                            mPhotoList.get(getLayoutPosition()).setIsSelect(1);
                            mSelectBgView.setVisibility(View.VISIBLE);
                            mCheckBox.setChecked(true);
                            mCountText.setText("" + mSelectPositions.size());
                            if (isAlbum) {
                                setTitleMiddle(getString(R.string.str_selected_count, mSelectPositions.size()));
                                setTitleRight(R.string.str_upload);
                                text_picture_preview.setTextColor(getResources().getColor(R.color.chat_message_color));
                            }
                        } else {
                            if (isAlbum) {
                                mSelectPositions.add(getLayoutPosition() + "");
                                mPhotoList.get(getLayoutPosition()).setIsSelect(1);
                                mSelectBgView.setVisibility(View.VISIBLE);
                                mCheckBox.setChecked(true);
                                if (isAlbum) {
                                    if (mSelectPositions.size() == 0) {
                                        setTitleMiddle(R.string.str_picture_select);
                                        setTitleRight(getString(R.string.str_cancel));
                                        text_picture_preview.setTextColor(getResources().getColor(R.color.blacktext));
                                    } else {
                                        setTitleMiddle(getString(R.string.str_selected_count, mSelectPositions.size()));
                                        setTitleRight(R.string.str_upload);
                                        text_picture_preview.setTextColor(getResources().getColor(R.color.chat_message_color));
                                    }
                                    updateSelectAll();
                                }
                            } else {
                                showMessage(getString(R.string.at_most_select_count_picture_c, photo_max));
                                mCheckBox.setChecked(false);
                            }
                        }
                    }
                    break;

            }

        }
    }

    private TextView text_picture_preview;

    /**
     * Maps 0, 1 and 2 to the standard, original and save buttons; any other value leaves all three
     * icons as they were.
     */
    private void changeTypeStatus() {
        switch (mSendType) {
            case 0:
                mStandardText.setCompoundDrawables(mSelectDrawble, null, null, null);
                mOriginalText.setCompoundDrawables(mNoSelectDrawble, null, null, null);
                mSaveText.setCompoundDrawables(mNoSelectDrawble, null, null, null);
                break;
            case 1:
                mStandardText.setCompoundDrawables(mNoSelectDrawble, null, null, null);
                mOriginalText.setCompoundDrawables(mSelectDrawble, null, null, null);
                mSaveText.setCompoundDrawables(mNoSelectDrawble, null, null, null);
                break;
            case 2:
                mStandardText.setCompoundDrawables(mNoSelectDrawble, null, null, null);
                mOriginalText.setCompoundDrawables(mNoSelectDrawble, null, null, null);
                mSaveText.setCompoundDrawables(mSelectDrawble, null, null, null);
                break;
        }
    }

    private Drawable mSelectDrawble;
    private Drawable mNoSelectDrawble;

    /**
     * Holds grid positions as decimal strings in the order they were selected; the preview, detail
     * and result paths all parse them back to indexes into mPhotoList.
     */
    private ArrayList<String> mSelectPositions=new ArrayList<>();

}
