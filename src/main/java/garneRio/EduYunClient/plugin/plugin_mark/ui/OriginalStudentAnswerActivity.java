/*
 * Pages through the original answer images of all students in a class for one question and score
 * level, starts at a chosen student, and can open that student's whole paper. The serialized
 * ActivityOriginalAnswerIntentData from the "IntentData" extra supplies class, subject, question,
 * score level and student. It is kept in mIntentData because the title and the paper jump read it
 * later. MarkNetWorkUtils returns the answer list, which fills mOriginalAnswerList for
 * ImagePagerAdapter. Each page is an ImageDetailFragment that downloads its URL into a
 * LargeImageView or shows a fail image. The title names the student and question, and a progress
 * label shows the page position out of the total.
 */
package garneRio.EduYunClient.plugin.plugin_mark.ui;

import android.content.Intent;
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
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityOriginalAnswerIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityOriginalPaperIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.data.OriginalAnswerResponse;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.view.photoview.PhotoViewPager;

public class OriginalStudentAnswerActivity extends BaseMarkActivity {
    private PhotoViewPager mPager;
    private ImageView mNextImage,mPreviousImage;
    private TextView mTitleText,mTitleProgressText;
    /**
     * Read after initData by the title text in onPageSelected and by the jump to the original
     * paper in onClick.
     */
    private ActivityOriginalAnswerIntentData mIntentData;
    private ImagePagerAdapter mAdapter;
    /**
     * Sole data source for the adapter's count and pages; empty until the response handler fills
     * it.
     */
    private ArrayList<OriginalAnswerResponse.OriginalAnswer> mOriginalAnswerList = new ArrayList<>();
    /**
     * Kept in step by onPageSelected and the response handler, and used by the arrow buttons and
     * the progress label.
     */
    private int mCurrentIndex =0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_original_student_answer);
        initView();
        // initView comes first because the response handler uses mAdapter, mPager and the two
        // title views.
        initData();
    }

    private void initView() {

        mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // Nothing is selectable yet because the list is empty; the starting page is set once the
        // data arrives.
        mPager.setCurrentItem(mCurrentIndex);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                ImageDetailFragment currentFragment = (ImageDetailFragment) mAdapter.instantiateItem(mPager,mPager.getCurrentItem());
                // Formats the someone_with_some_question string with the student name and
                // question_no_des. mIntentData is already set, because initData runs right after
                // initView and before any page can be selected.
                setTitleMiddle(getString(R.string.someone_with_some_question,mOriginalAnswerList.get(i).student_name,mIntentData.question_no_des));
                mCurrentIndex = i;
                // The progress count starts at one: selecting index 2 of 7 answers shows "3/7".
                mTitleProgressText.setText(String.format(Locale.getDefault(),"%d/%d",i+1,mOriginalAnswerList.size()));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        //上一个
        mPreviousImage = findViewById(R.id.image_previous);
        mPreviousImage.setOnClickListener(this);
        //下一个
        mNextImage = findViewById(R.id.image_next);
        mNextImage.setOnClickListener(this);
        //返回
        findViewById(R.id.fl_title_left).setOnClickListener(this);

        mTitleText = findViewById(R.id.text_answer_title);
        //跳转原卷
        findViewById(R.id.text_to_original).setOnClickListener(this);
        mTitleProgressText = findViewById(R.id.text_progress);
    }

    private void initData() {
        // Expects an ActivityOriginalAnswerIntentData under "IntentData"; every later request
        // parameter and title is read from this object.
        mIntentData = (ActivityOriginalAnswerIntentData) getIntent()
                .getSerializableExtra("IntentData");
        MarkNetWorkUtils.getOriginalAnswerList(this,mIntentData.class_id,mIntentData.exam_subject_id,
                mIntentData.question_no,mIntentData.score_level,new MarkNetWorkUtils.GetOriginalAnswerListener() {
                    @Override
                    public void onOriginalAnswer(boolean isSuccess, OriginalAnswerResponse.OriginalAnswerData responseData, int code) {
                        // For result code 10001 the screen returns to HomeFragmentActivity and
                        // resets login_key_mark to an empty string without loading any pages.
                        if(code == 10001) {
                            BackActivity(HomeFragmentActivity.class);
                            BaseData.getInstance(getApplicationContext()).login_key_mark = "";
                            return;
                        }
                        if(isSuccess && responseData != null) {
                            mOriginalAnswerList.clear();
                            for (int i = 0;i < responseData.data.length;i++){
                                mOriginalAnswerList.add(responseData.data[i]);
                                // Selects the requested student's page. With no match,
                                // mCurrentIndex keeps its earlier value and the title is not set;
                                // with several matches, the last one wins.
                                if (responseData.data[i].student_uid == mIntentData.student_uid){
                                    mCurrentIndex = i;
                                    setTitleMiddle(getString(R.string.someone_with_some_question,responseData.data[i].student_name,mIntentData.question_no_des));
                                }
                            }
                            // Set once after the loop so it uses the final mCurrentIndex; for
                            // example, a match at index 4 of 10 answers gives "5/10".
                            mTitleProgressText.setText(String.format(Locale.getDefault(),"%d/%d",mCurrentIndex+1,mOriginalAnswerList.size()));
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
                // With 4 answers and mCurrentIndex 3, the check 3 < 3 fails, so the last page does
                // not advance. The index itself only changes in onPageSelected.
                if (mCurrentIndex < mOriginalAnswerList.size()-1){
                    mPager.setCurrentItem(mCurrentIndex+1,true);
                }
                break;
            case R.id.image_previous:
                if (mCurrentIndex>0){
                    mPager.setCurrentItem(mCurrentIndex-1,true);
                }
                break;
            case R.id.fl_title_left:
                finish();
                break;
            // Opens OriginalPaperActivity for the same class, subject and student, copying
            // class_id, exam_subject_id and student_uid into classId, exam_subject_id and
            // studentId so the paper screen opens on this student's page.
            case R.id.text_to_original:
                ActivityOriginalPaperIntentData intentData = new ActivityOriginalPaperIntentData();
                intentData.classId = mIntentData.class_id;
                intentData.exam_subject_id = mIntentData.exam_subject_id;
                intentData.studentId = mIntentData.student_uid;
                Intent intent = new Intent(this,OriginalPaperActivity.class);
                intent.putExtra("IntentData",intentData);
                startActivity(intent);
                break;
        }
    }

    /**
     * Static and built with the no-argument constructor so the framework can recreate it; it keeps
     * only the URL in its arguments.
     */
    public static class ImageDetailFragment extends Fragment {
        private static final String IMAGE_DATA_EXTRA = "extra_image_data";
        private String mImageUrl;
        private LargeImageView mPhotoView;
        //加载失败图片
        private ImageView failImage;

        public static ImageDetailFragment newInstance(OriginalAnswerResponse.OriginalAnswer originalAnswer) {
            final ImageDetailFragment fragment = new ImageDetailFragment();

            final Bundle args = new Bundle();
            // Stores just the answer_pic URL, so a page can be rebuilt from its bundle after the
            // state adapter destroys it.
            args.putString(IMAGE_DATA_EXTRA, originalAnswer.answer_pic);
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
            // Missing arguments leave the URL null, which later shows the fail image.
            mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View v = inflater.inflate(R.layout.view_mark_image_detail_fragment, container, false);
            mPhotoView = (LargeImageView) v.findViewById(R.id.photoView);
            failImage = (ImageView)v.findViewById(R.id.photoView_fail);
            return v;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // After super, the image loads once each time the host activity is created, and only
            // when that host is an OriginalStudentAnswerActivity; under any other host the
            // inflated views are left unchanged.
            super.onActivityCreated(savedInstanceState);
            //是否本Activity的Fragment
            if(OriginalStudentAnswerActivity.class.isInstance(getActivity()))
                handleImageMessage(mImageUrl);
        }

        /**
         * 加载图片
         *
         */
        private void handleImageMessage(String url) {
            // A null or empty URL skips the download and shows the fail image instead of the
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

                @Override
                public void onCompleted(View view, Bitmap bitmap, String url,String filePath) {
                    failImage.setVisibility(View.GONE);
                    mPhotoView.setVisibility(View.VISIBLE);
                    // Decodes the picture from the local file the download produced; the bitmap
                    // argument is not used.
                    mPhotoView.setImage(new FileBitmapDecoderFactory(new File(filePath)));
                }
            });
        }
    }

    /**
     * Counts and builds pages directly from mOriginalAnswerList, so notifyDataSetChanged must
     * follow any change to that list.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) { super(fm); }

        @Override
        public int getCount() {
            return mOriginalAnswerList.size();
        }

        @Override
        public Fragment getItem(int position) {
            OriginalAnswerResponse.OriginalAnswer image = mOriginalAnswerList.get(position);
            return ImageDetailFragment.newInstance(image);
        }

    }
}
