/*
 * Shows a list of photos full screen in a swipeable pager so the user can tick or untick each one,
 * pick a send type (standard, original or save) and hand the result back to the activity that
 * started it. go() packs the start page, current selection, send type and mode flags into the
 * intent. onCreate reads them, taking the photo list from the intent in preview mode or from the
 * OccasionInfoUtil singleton otherwise. Each selection is kept as a decimal string: the photo's
 * preview position in preview mode, the pager index otherwise. Confirm returns with the send flag
 * true; back, the title's left button and a tap on the photo return through saveSelect with it
 * false.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils.picture.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.OccasionInfoUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.photoview.PhotoView;
import garneRio.EduYunClient.view.photoview.PhotoViewPager;

public class SendImageDetailActivity extends BaseTitleActivity {

    /**
     * Intent key for the page index the pager opens on; read with a default of 0.
     */
    public static final String EXTRA_IMG_DETAIL_POSITION = "extra_img_detail_position";
    private PhotoViewPager mImageDetailPager;
    private ImageDetailAdapter mImageDetailAdapter;
    /**
     * Static so the static nested fragment can reach saveSelect(); it points at the most recently
     * created instance and is cleared in onDestroy.
     */
    private static SendImageDetailActivity mParentActivity;

    /**
     * Selected photo ids as strings, matched by string equality when removed, so "3" and "03"
     * would count as different entries.
     */
    private ArrayList<String> mSelectPositions;
    private CheckBox mIsSelectCheckBox;

    // 0: standard, 1: original, 2: save
    private int mSendType = 0;
    private TextView mStandardText;
    private TextView mOriginalText;
    private TextView mSaveText;

    /**
     * Drawn to the left of the chosen send-type button; the unselected drawable goes on the other
     * two.
     */
    private Drawable mSelectDrawble;
    private Drawable mNoSelectDrawble;

    private TextView mCountText;
    /**
     * When true, onClickRight still adds a photo after the maximum count is reached instead of
     * showing the limit message.
     */
    private boolean isAlbum = false;
    private ArrayList<PhotoBean> mPhotoList;
    /**
     * Picks both where the photo list comes from and which number is stored as a selection id.
     */
    private boolean mIsPreview = false;

    /**
     * Starts this screen for a result with request code 0x01; the extra keys set here are the same
     * ones the result intent carries back, so both ends must keep them in step.
     */
    public static void go(Activity activity, int p, ArrayList<String> select_list, int mSendType, boolean isAlbum, boolean isPreview, ArrayList<PhotoBean> previewList) {
        Intent intent = new Intent(activity, SendImageDetailActivity.class);
        intent.putExtra(SendImageDetailActivity.EXTRA_IMG_DETAIL_POSITION, p);
        intent.putExtra("input_picture_type_extra", mSendType);
        intent.putStringArrayListExtra("input_image_select_extra", select_list);
        intent.putExtra("isAlbum", isAlbum);
        intent.putExtra("is_preview", isPreview);
        intent.putParcelableArrayListExtra("list_preview", previewList);
        activity.startActivityForResult(intent, 0x01);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_image_detail);
        // Set before any early return so fragments created for this screen can call back into it.
        mParentActivity = this;

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        isAlbum = intent.getBooleanExtra("isAlbum", false);
        mIsPreview = intent.getBooleanExtra("is_preview", false);
        // Preview mode uses the parcelable list passed by the caller; otherwise the list is
        // fetched from the OccasionInfoUtil singleton.
        if (mIsPreview) {
            mPhotoList = intent.getParcelableArrayListExtra("list_preview");
        } else {
            mPhotoList = OccasionInfoUtil.getInstance().getPhotoList();
        }
        int pagerPosition = intent.getIntExtra(EXTRA_IMG_DETAIL_POSITION, 0);
        mSelectPositions = intent.getStringArrayListExtra("input_image_select_extra");
        mSendType = intent.getIntExtra("input_picture_type_extra", 0);

        // Title shows how many photos are selected, for example 2 when two ids were passed in.
        setTitleMiddle(getString(R.string.has_selected_count_c, mSelectPositions.size()));

        mImageDetailAdapter = new ImageDetailAdapter(getSupportFragmentManager());
        mImageDetailPager = (PhotoViewPager) findViewById(R.id.pager);
        mImageDetailPager.setAdapter(mImageDetailAdapter);
        // setCurrentItem runs before the page listener is added, so the checkbox for the opening
        // page has to be synced by hand here; onCreate also reads mIsSelectCheckBox at this point,
        // so initTitle must already have built it.
        mImageDetailPager.setCurrentItem(pagerPosition);
        if (mPhotoList.get(mImageDetailPager.getCurrentItem()).getIsSelect() == 1) {
            mIsSelectCheckBox.setChecked(true);
        } else {
            mIsSelectCheckBox.setChecked(false);
        }

        mStandardText = (TextView) findViewById(R.id.btn_standard);
        mStandardText.setOnClickListener(this);
        mOriginalText = (TextView) findViewById(R.id.btn_original);
        mOriginalText.setOnClickListener(this);
        mSaveText = (TextView) findViewById(R.id.btn_save);
        mSaveText.setOnClickListener(this);

        // Bounds are set from the minimum size because setCompoundDrawables draws a drawable only
        // within the bounds it already has.
        mSelectDrawble = getResources().getDrawable(R.drawable.green_down);
        mSelectDrawble.setBounds(0, 0, mSelectDrawble.getMinimumWidth(),
                mSelectDrawble.getMinimumHeight());
        mNoSelectDrawble = getResources().getDrawable(R.drawable.gray_nodown);
        mNoSelectDrawble.setBounds(0, 0, mNoSelectDrawble.getMinimumWidth(),
                mNoSelectDrawble.getMinimumHeight());

        mCountText = (TextView) findViewById(R.id.select_count);
        // With nothing selected the badge keeps the visibility it has in the layout.
        if (mSelectPositions.size() > 0) {
            mCountText.setVisibility(View.VISIBLE);
            mCountText.setText("" + mSelectPositions.size());
        }

        // Has to run after all three buttons and both drawables are assigned, since it uses them
        // all.
        changeTypeStatus();
        findViewById(R.id.confirm).setOnClickListener(this);

        // 跳到选择好的大图，并设置相应的选中状态
        mImageDetailPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // An isSelect value of 1 means selected; any other value leaves the box unticked.
                if (mPhotoList.get(position).getIsSelect() == 1) {
                    mIsSelectCheckBox.setChecked(true);
                } else {
                    mIsSelectCheckBox.setChecked(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The three type buttons only change mSendType and repaint; confirm builds the result and
        // closes.
        switch (v.getId()) {
            case R.id.btn_standard:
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
            case R.id.confirm:
                Intent intent = new Intent();
                intent.putExtra("input_image_is_send_flag", true);
                // Confirming with nothing chosen sends the photo on screen instead; for example,
                // on page 4 outside preview mode the list becomes ["4"].
                if (mSelectPositions.size() == 0) { // 当前未选图片时发送，就选择当前图片
                    if (mIsPreview) {
                        mSelectPositions.add(String.valueOf(mPhotoList.get(mImageDetailPager.getCurrentItem()).getPreviewPosition()));
                    } else {
                        mSelectPositions.add("" + mImageDetailPager.getCurrentItem());
                    }
                    mIsSelectCheckBox.setChecked(true);
                }
                // Result reuses the request's extra keys, with the send flag set to true.
                intent.putExtra("input_picture_type_extra", mSendType);
                intent.putStringArrayListExtra("input_image_select_extra", mSelectPositions);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Exactly one of the three buttons gets the selected drawable for values 0 to 2; any other
     * value leaves the buttons as they were.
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

    @Override
    public void onBackPressed() {
        // Stores a result with the send flag false before closing instead of relying on the
        // default back handling.
        saveSelect();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points here, so a reference already taken
        // over by another instance is kept.
        if (mParentActivity == this) {
            mParentActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds one fragment per photo from its path; getCount follows mPhotoList, so the pager's
     * page indexes equal list indexes.
     */
    private class ImageDetailAdapter extends FragmentStatePagerAdapter {

        @SuppressWarnings("deprecation")
        public ImageDetailAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return SendImageDetailFragment
                    .newInstance(mPhotoList.get(position).getPath());
        }

        @Override
        public int getCount() {
            return mPhotoList.size();
        }

    }

    @Override
    public void initTitle() {
        // The right-hand checkbox built here is the one whose clicks onClickRight handles and
        // whose state every page change updates.
        setDefaultBack();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View checkboxView = inflater.inflate(R.layout.base_generic_right_checkbox, null);
        mIsSelectCheckBox = (CheckBox) checkboxView.findViewById(R.id.select_picture_checkbox);
        setTitleRight(checkboxView);
    }

    @Override
    public void onClickLeft() {
        saveSelect();
        finish();
    }

    /**
     * 保存选择的图片
     */
    public void saveSelect() {
        // Sets the result but does not finish; every caller calls finish() right after. Unlike
        // confirm, it also returns isAlbum.
        Intent intent = new Intent();
        intent.putExtra("input_image_is_send_flag", false);
        intent.putExtra("input_picture_type_extra", mSendType);
        intent.putStringArrayListExtra("input_image_select_extra", mSelectPositions);
        intent.putExtra("isAlbum", isAlbum);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onClickRight() {
        // Ticked means untick: remove the id and clear the flag. Unticked means try to add,
        // limited by PictureSelectActivity.getPhotoMax(); for example, with a maximum of 9 and 9
        // already chosen, album mode adds a tenth while other modes show the limit message and
        // leave the flag at 0.
        if (mIsSelectCheckBox.isChecked()) {
            if (mIsPreview) {
                // List.remove(Object) removes the first entry equal to the id string; nothing
                // changes if it is absent.
                mSelectPositions.remove(String.valueOf(mPhotoList.get(mImageDetailPager.getCurrentItem()).getPreviewPosition()));
            } else {
                mSelectPositions.remove("" + mImageDetailPager.getCurrentItem());
            }
            mPhotoList.get(mImageDetailPager.getCurrentItem()).setIsSelect(0);
            mIsSelectCheckBox.setChecked(false);
        } else {
            if (mSelectPositions.size() < PictureSelectActivity.getPhotoMax()) {
                if (mIsPreview) {
                    mSelectPositions.add(String.valueOf(mPhotoList.get(mImageDetailPager.getCurrentItem()).getPreviewPosition()));
                } else {
                    mSelectPositions.add("" + mImageDetailPager.getCurrentItem());
                }
                mPhotoList.get(mImageDetailPager.getCurrentItem()).setIsSelect(1);
            } else {
                if (isAlbum) {
                    if (mIsPreview) {
                        mSelectPositions.add(String.valueOf(mPhotoList.get(mImageDetailPager.getCurrentItem()).getPreviewPosition()));
                    } else {
                        mSelectPositions.add("" + mImageDetailPager.getCurrentItem());
                    }
                    mPhotoList.get(mImageDetailPager.getCurrentItem()).setIsSelect(1);
                    setTitleMiddle(getString(R.string.has_selected_count_c, mSelectPositions.size()));
                    mCountText.setVisibility(View.VISIBLE);
                    mCountText.setText("" + mSelectPositions.size());
                } else {
                    showMessage(getString(R.string.at_most_select_count_picture_c, PictureSelectActivity.getPhotoMax()));
                }
                mIsSelectCheckBox.setChecked(false);
            }
            // Resets the box from the photo's flag so it shows whether the add actually happened.
            mIsSelectCheckBox.setChecked(mPhotoList.get(mImageDetailPager.getCurrentItem()).getIsSelect() == 1);
        }
        // Title and badge are refreshed after every toggle, and the badge hides once the count
        // drops to zero.
        setTitleMiddle(getString(R.string.has_selected_count_c, mSelectPositions.size()));
        mCountText.setText(String.valueOf(mSelectPositions.size()));
        if (mSelectPositions.size() > 0) {
            mCountText.setVisibility(View.VISIBLE);
        } else {
            mCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the photo path through its arguments bundle, so a fragment the pager adapter
     * recreates still knows which image to show.
     */
    public static class SendImageDetailFragment extends Fragment {
        private static final String PHOTO_PARCELABLE_DATA_EXTRA = "image_data_extra";

        private PhotoView mPhotoView;
        private String mPhotoPath;

        public static SendImageDetailFragment newInstance(String photoPath) {
            final SendImageDetailFragment f = new SendImageDetailFragment();

            final Bundle args = new Bundle();
            args.putString(PHOTO_PARCELABLE_DATA_EXTRA, photoPath);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // With no arguments the path stays null and the image loader is given null.
            mPhotoPath = getArguments() != null ? getArguments().getString(PHOTO_PARCELABLE_DATA_EXTRA)
                    : null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            final View v = inflater.inflate(R.layout.send_image_detail_fragment, container, false);
            mPhotoView = (PhotoView) v.findViewById(R.id.photoView);
            // Tapping the photo saves the selection and closes the screen, the same as going back.
            mPhotoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mParentActivity.saveSelect();
                    getActivity().finish();
                }
            });
            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The image is loaded here, after onCreateView has assigned mPhotoView.
            FileCacheForImage.DisplayImage(mPhotoPath, mPhotoView,
                    new FileCacheForImage.Options());
        }

    }

}
