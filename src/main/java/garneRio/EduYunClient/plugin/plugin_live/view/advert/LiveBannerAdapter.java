/*
 * Supplies a ViewPager with one full-size ImageView per advert and reports a huge page count, so
 * the banner can be swiped on and on while positions wrap onto the advert list. Each image loads
 * from show_pic with a bundled default banner as placeholder. A tap opens an in-app course screen
 * or a web page, depending on url_type and course_type. With no adverts a single placeholder page
 * is shown, and getItemPosition makes every page rebuild after notifyDataSetChanged.
 */
package garneRio.EduYunClient.plugin.plugin_live.view.advert;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.SpecialCoursesActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class LiveBannerAdapter extends PagerAdapter {
    private Activity mContext;
    private final List<LiveAdvertManager.AdvertEntity> advertPages;
    /**
     * Shared as the loading placeholder and as the only image when the list is empty.
     */
    private Drawable drawable;
    public LiveBannerAdapter(Activity mContext, List<LiveAdvertManager.AdvertEntity> advertPages) {
        this.mContext = mContext;
        this.advertPages = advertPages;
        drawable= mContext.getResources().getDrawable(R.drawable.banner_default_1);
    }

    /**
     * Real number of adverts, unlike getCount, which is inflated for looping.
     */
    public int getEntityCount(){
        return advertPages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(mContext);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        if(advertPages==null||advertPages.size()==0){
            view.setImageDrawable(drawable);
        }else{
            // Wraps the pager position onto the list: with 3 adverts, position 7 shows advert 1.
            position = position % advertPages.size();
            LiveAdvertManager.AdvertEntity advertEntity = advertPages.get(position);
            FileCacheForImage.setImageUrl(view, advertEntity.show_pic, drawable);
            // The entity is stored on the view so the click listener reads it from whichever view
            // was tapped.
            view.setTag(advertEntity);
            view.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    LiveAdvertManager.AdvertEntity tag = (LiveAdvertManager.AdvertEntity) v.getTag();
                    if(tag==null){
                        return;
                    }
                    // url_type 0 opens the screen for course_type 1, 2 or 3 and does nothing for
                    // other course types; url_type 1 opens url through ACTION_VIEW; other url_type
                    // values are ignored.
                    switch (tag.url_type){
                        case 0:
                            if (tag.course_type==1){//大课程
                                Intent intent = new Intent(mContext, CourseDetailActivity.class);
                                intent.putExtra("course_id", tag.course_id);
                                mContext.startActivity(intent);
                            }else if(tag.course_type == 2){//特色课程
                                Intent intent = new Intent(mContext, TeacherDetailAcitivty.class);
                                intent.putExtra("type",2);   //特色课
                                intent.putExtra("teacher_id", tag.teacher_id);
                                intent.putExtra("teacher_uid",tag.teacher_uid);
                                intent.putExtra("course_name", tag.title);
                                intent.putExtra("oto_course_id",tag.course_id);
                                mContext.startActivity(intent);
                            }else if(tag.course_type==3){//专场课程
                                Intent intent = new Intent(mContext, SpecialCoursesActivity.class);
                                intent.putExtra("course_id", tag.course_id);
                                intent.putExtra("course_name", tag.title);
                                mContext.startActivity(intent);
                            }
                            break;
                        case 1:
                            // An empty url is skipped, so no ACTION_VIEW intent is started for it.
                            if(!StringFormatUtil.isStringEmpty(tag.url)){
                                Uri web = Uri.parse(tag.url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, web);
                                mContext.startActivity(intent);
                            }
                            break;
                    }
                }
            });
        }
        // The two -1 values are MATCH_PARENT width and height, so the image fills the pager.
        container.addView(view,-1,-1);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the ImageView that instantiateItem returned for this page.
        container.removeView((ImageView) object);
    }

    @Override
    public int getCount() {
        if (advertPages==null||advertPages.size()==0){
            return 1;
        }
        // A single advert is not repeated, so the user cannot swipe to copies of it.
        if(advertPages.size()==1){
            return 1;
        }
        // Rounds down to a multiple of the list size so every advert appears equally often: with 3
        // adverts, 715827882 × 3 = 2147483646 pages.
        int repeats = Integer.MAX_VALUE / advertPages.size();
        return repeats * advertPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager drop and recreate all pages whenever the data set changes.
        return POSITION_NONE;
    }
}
