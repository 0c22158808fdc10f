/*
 * Shows the original answer-sheet images of a class for one exam subject as a swipeable pager,
 * opening on one student's page. The class, subject and student IDs come from the serialized
 * "IntentData" extra and are sent to MarkNetWorkUtils. The returned picture list fills
 * mOriginalPicList, which ImagePagerAdapter reads for its page count and its pages. Each page is
 * an ImageDetailFragment that holds only its picture URL; it downloads the picture through
 * FileCacheForImage and shows it in a LargeImageView, or shows a fail image instead. The title
 * follows the selected page's student name, and the arrow buttons move the pager one page at a
 * time.
 */
package garneRio.EduYunClient.plugin.plugin_mark.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.shizhefei.view.largeimage.LargeImageView;
import com.shizhefei.view.largeimage.factory.FileBitmapDecoderFactory;

import java.io.File;
import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityOriginalPaperIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.data.OriginalPicResponse;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.view.photoview.PhotoViewPager;

public class OriginalPaperActivity extends BaseMarkActivity {
    private PhotoViewPager mPager;
    private ImageView mNextImage,mPreviousImage;
    private TextView mTitleText;
    private int mClassId;
    private int mSubjectId;
    private long mStudentId;

    private ImagePagerAdapter mAdapter;
    /**
     * Shared by the adapter and the navigation code; it stays empty until the network callback
     * fills it, so the pager starts with zero pages.
     */
    private ArrayList<OriginalPicResponse.OriginalPic> mOriginalPicList = new ArrayList<>();
    /**
     * Index of the page on screen. onPageSelected and the response handler update it, and the
     * arrow buttons read it to keep their moves in range.
     */
    private int mCurrentIndex =0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_original_paper);
        // initView has to run before initData because the response handler started there uses
        // mAdapter, mPager and setTitleMiddle.
        initView();
        initData();
    }

    private void initView() {

        findViewById(R.id.fl_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleText = findViewById(R.id.text_title_middle);

        mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // The list is still empty here, so this selects no visible page; the real starting page is
        // set after the response arrives.
        mPager.setCurrentItem(mCurrentIndex);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the title and mCurrentIndex in step with both swipes and arrow taps, since
                // onClick only moves the pager and relies on this callback to update the index.
                setTitleMiddle(mOriginalPicList.get(i).student_name);
                mCurrentIndex = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mPreviousImage = findViewById(R.id.image_previous);
        mPreviousImage.setOnClickListener(this);
        mNextImage = findViewById(R.id.image_next);
        mNextImage.setOnClickListener(this);
    }

    private void initData() {
        // Expects the launcher to have put an ActivityOriginalPaperIntentData under the
        // "IntentData" key, as OriginalStudentAnswerActivity does.
        ActivityOriginalPaperIntentData intentData = (ActivityOriginalPaperIntentData) getIntent()
                .getSerializableExtra("IntentData");
        mSubjectId = intentData.exam_subject_id;
        mClassId = intentData.classId;
        mStudentId = intentData.studentId;

        MarkNetWorkUtils.getOriginalPicList(this,mClassId,mSubjectId,new MarkNetWorkUtils.GetOriginalPicListener() {
            @Override
            public void onOriginalPic(boolean isSuccess, OriginalPicResponse.OriginalPicData responseData, int code) {
                // For result code 10001 the screen returns to HomeFragmentActivity and resets
                // login_key_mark to an empty string, leaving the list untouched.
                if(code == 10001) {
                    BackActivity(HomeFragmentActivity.class);
                    BaseData.getInstance(getApplicationContext()).login_key_mark = "";
                    return;
                }
                if(isSuccess && responseData != null) {
                    // Cleared first so that a repeated response replaces the pages instead of
                    // appending to them.
                    mOriginalPicList.clear();
                    for (int i = 0;i < responseData.data.length;i++){
                        mOriginalPicList.add(responseData.data[i]);
                        // Selects the requested student's page. If no entry matches, mCurrentIndex
                        // keeps its previous value (0 on first load) and the title stays unset; if
                        // several entries match, the last one wins.
                        if (responseData.data[i].student_uid == mStudentId){
                            mCurrentIndex = i;
                            setTitleMiddle(responseData.data[i].student_name);
                        }
                    }
                    // Because getItemPosition returns POSITION_NONE, this makes the pager drop and
                    // rebuild every page for the new list.
                    mAdapter.notifyDataSetChanged();
                    mPager.setCurrentItem(mCurrentIndex);
                }
            }
        });
    }

    private void setTitleMiddle(String str){
        mTitleText.setText(str);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_next:
                // With 3 pictures and mCurrentIndex 2, 2 < 2 fails, so the last page does not
                // advance. A move that does happen fires onPageSelected, which then updates
                // mCurrentIndex.
                if (mCurrentIndex < mOriginalPicList.size()-1){
                    mPager.setCurrentItem(mCurrentIndex+1,true);
                }
                break;
            case R.id.image_previous:
                if (mCurrentIndex>0){
                    mPager.setCurrentItem(mCurrentIndex-1,true);
                }
                break;
        }
    }

    /**
     * Static and built with the no-argument constructor so the framework can recreate it; its
     * state comes only from the arguments bundle.
     */
    public static class ImageDetailFragment extends Fragment {
        private static final String IMAGE_DATA_EXTRA = "extra_image_data";
        private String mImageUrl;
        private LargeImageView mPhotoView;
        //加载失败图片
        private ImageView failImage;

        public static ImageDetailFragment newInstance(OriginalPicResponse.OriginalPic originalPic) {
            final ImageDetailFragment fragment = new ImageDetailFragment();

            final Bundle args = new Bundle();
            // Only the answer_pic URL is stored, so the fragment can be rebuilt from its arguments
            // after the state adapter discards it.
            args.putString(IMAGE_DATA_EXTRA, originalPic.answer_pic);
            fragment.setArguments(args);

            return fragment;
        }

        /**
         * Empty constructor as per the Fragment documentation
         */
        public ImageDetailFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Missing arguments give a null URL, which handleImageMessage turns into the fail
            // image.
            mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View v = inflater.inflate(R.layout.view_mark_image_detail_fragment, container, false);
            mPhotoView = (LargeImageView) v.findViewById(R.id.photoView);
            failImage = (ImageView)v.findViewById(R.id.photoView_fail);
            return v;
        }
        @Override
        public void onResume(){
            super.onResume();
            // Because loading happens here, the download call is repeated every time the fragment
            // resumes, not just once.
            handleImageMessage(mImageUrl);
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        /**
         * 加载图片
         *
         */
        private void handleImageMessage(String url) {
            // A null or empty URL skips the download and shows the fail image in place of the
            // picture view.
            if(TextUtils.isEmpty(url)) {//没有 url
                failImage.setVisibility(View.VISIBLE);
                mPhotoView.setVisibility(View.GONE);
                return;
            }

            FileCacheForImage.DownloadImage(url, mPhotoView, new FileCacheForImage.ImageCacheListener() {

                @Override
                public void onStarted(View view, String url) {
                }

                @Override
                public void onFailed(View view, String url) {
                    failImage.setVisibility(View.VISIBLE);
                    mPhotoView.setVisibility(View.GONE);
                }

                /**
                 * 加载图片完成
                 * @param bitmap 图片
                 * @param url 图片的url
                 * @param filePath 图片的本地路径
                 */
                @Override
                public void onCompleted(View view, Bitmap bitmap, String url,String filePath) {
                    failImage.setVisibility(View.GONE);
                    mPhotoView.setVisibility(View.VISIBLE);
                    // The picture is decoded from the downloaded local file at filePath; the
                    // bitmap argument is not used.
                    mPhotoView.setImage(new FileBitmapDecoderFactory(new File(filePath)));
                }
            });
        }
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) { super(fm); }

        @Override
        public int getCount() {
            return mOriginalPicList.size();
        }

        @Override
        public Fragment getItem(int position) {
            OriginalPicResponse.OriginalPic image = mOriginalPicList.get(position);
            return ImageDetailFragment.newInstance(image);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as changed forces notifyDataSetChanged to recreate all
            // fragments, so pages built for an empty or older list are replaced.
            return POSITION_NONE;
        }
    }
}
