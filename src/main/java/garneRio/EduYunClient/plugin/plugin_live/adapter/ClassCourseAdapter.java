/*
 * Renders CourseEntity items into item_course rows. Each row shows a tagged title, teacher avatars
 * and names, a price, a buyer count and a time line. getView fills a cached CourseHolder in that
 * order: title, teachers, price, then count and time. The title becomes HTML with inline icons
 * when any tag applies. Teacher views are inflated on each call and appended to a container.
 * Prices are styled with TextAppearanceSpan at fixed character offsets into formatted resource
 * strings. A default head drawable is loaded once in the constructor and shared as the fallback
 * for every avatar download.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.TeacherEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.LiveDateUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * 班级课程适配器
 */

public class ClassCourseAdapter extends BaseAdapter {

    private List<CourseEntity> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * This default avatar is loaded once and reused by every teacher image request, across all
     * rows.
     */
    private Drawable drawable;

    public ClassCourseAdapter(Context mContext, List<CourseEntity> mList) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.mList = mList;
        drawable = mContext.getResources().getDrawable(
                R.drawable.care_default_head);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseHolder holder = null;
        if (convertView == null) {
            holder = new CourseHolder();
            convertView = mInflater.inflate(R.layout.item_course, null);
            holder.mCourse_title_tv = convertView.findViewById(R.id.course_title_tv);
            holder.mCourse_time_tv = convertView.findViewById(R.id.course_time_tv);
            holder.teacher_ll = convertView.findViewById(R.id.teacher_ll);
            holder.mFavorable_tv = convertView.findViewById(R.id.favorable_tv);
            holder.mCount_tv = convertView.findViewById(R.id.count_tv);
            holder.mBought_tv = convertView.findViewById(R.id.bought_tv);
            holder.mPrice_tv = convertView.findViewById(R.id.tv_d);
            convertView.setTag(holder);
        } else {
            holder = (CourseHolder) convertView.getTag();
        }

        CourseEntity bean = (CourseEntity) getItem(position);
        // This adapter always hides the bought label, including on recycled rows.
        holder.mBought_tv.setVisibility(View.GONE);
        //课程标题及标签
        if (bean.recommended != 0 || bean.coursemode != 1 || bean.over_status != 0) {
            // This branch is entered when the course is recommended, when coursemode is not 1, or
            // when over_status is nonzero. A coursemode other than 1 or 2 takes this path but adds
            // no mode icon, which leaves only the encoded name.
            String courseTitle = "";
            if (bean.recommended != 0) {  //推荐课程
                // Each tag is an img element whose src is the drawable's resource id written as a
                // number. When Html.fromHtml renders the markup, Utility.ImageGetter(mContext)
                // receives that string.
                courseTitle += "<img src=\"" + R.drawable.course_item_rec + "\" /> ";
            }
            if (bean.coursemode == 2) {
                courseTitle += "<img src=\"" + R.drawable.course_item_system + "\" /> ";
            }
            if (bean.over_status != 0) {  //已完结
                courseTitle += "<img src=\"" + R.drawable.course_item_over + "\" /> ";
            }
            // htmlEncode stops characters such as < or & in the course name from being parsed as
            // markup. String.valueOf turns a null name into the text "null".
            courseTitle += TextUtils.htmlEncode(String.valueOf(bean.name));
            holder.mCourse_title_tv.setText(Html.fromHtml(courseTitle, Utility.ImageGetter(mContext), null));
        } else {
            holder.mCourse_title_tv.setText(bean.name);
        }

        //讲师
        holder.teacher_ll.removeAllViews();
        // The container is cleared just above, so a recycled row does not keep teacher views added
        // for an earlier course. One item_course_teacher_header view is inflated and appended per
        // teacher.
        if (!ListUtil.isEmpty(bean.teacher_list)) {
            for (int i = 0; i < bean.teacher_list.size(); i++) {
                TeacherEntity mTeacher = bean.teacher_list.get(i);
                View view = mInflater.inflate(R.layout.item_course_teacher_header, null);
                CircleImageView iv_head = view.findViewById(R.id.civ_header);
                TextView teacher_tv = view.findViewById(R.id.teacher_tv);
                // The thumbnail URL is set as the avatar view's tag before the download starts
                // with the shared default drawable.
                iv_head.setTag(mTeacher.img_thumbnail);
                FileCacheForImage.DownloadImage(mTeacher.img_thumbnail, iv_head, new FileCacheForImage.SimpleDownCaCheListener(drawable));
                teacher_tv.setText(mTeacher.real_name);
                holder.teacher_ll.addView(view);
            }
        }

        //课程定价
        if (bean.coursemode == 1) {
            // coursemode 1 shows one discounted price. Any other mode goes to the min-to-max range
            // below.
            boolean isScoreCourse = bean.is_score_course != 0;
            SpannableString span_price;
            //课程是否需要积分购买
            if (isScoreCourse) {
                String price = MyTextUtil.double2TwoDecimal(bean.disprice);
                span_price = new SpannableString(mContext.getResources().getString(R.string.count_s_score, price));
                // The style runs from index 0 to two characters before the end of the
                // count_s_score text, so its last two characters keep the plain look. For example,
                // a 10-character result styles indices 0 through 7.
                span_price.setSpan(new TextAppearanceSpan(
                                mContext, R.style.style_price_text), 0, span_price.length() - 2,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                String price = MyTextUtil.double2TwoDecimal(bean.disprice);
                span_price = new SpannableString(
                        mContext.getResources()
                                .getString(R.string.str_char_money_sign_with_count, price));
                // The style starts at index 1, so the first character of the money string, ahead
                // of the amount, stays unstyled.
                span_price.setSpan(new TextAppearanceSpan(
                                mContext, R.style.style_price_text), 1, span_price.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Both branches show the same price. disstatus only toggles the favorable tag, and
            // INVISIBLE keeps the tag's space so the layout does not shift.
            if (bean.disstatus == 0) {
                holder.mFavorable_tv.setVisibility(View.INVISIBLE);
                holder.mPrice_tv.setText(span_price);
            } else {
                holder.mFavorable_tv.setVisibility(View.VISIBLE);
                holder.mPrice_tv.setText(span_price);
            }
        } else {
            SpannableString span_min_price;
            //课程是否需要积分购买
            if (bean.is_score_course != 0) {
                // Point ranges drop decimals with an int cast, so 19.9 becomes "19".
                String minPrice = String.valueOf((int) bean.minprice);
                String maxPrice = String.valueOf((int) bean.maxprice);
                span_min_price = new SpannableString(mContext.getResources().getString(R.string.special_price_score, minPrice, maxPrice));
                // Two styled runs sit around a three-character gap after the minimum. With
                // minPrice "19" the spans cover [0,2) and [5,end). These offsets depend on how
                // special_price_score lays out its text.
                span_min_price.setSpan(new TextAppearanceSpan(
                                mContext, R.style.style_price_text), 0, minPrice.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span_min_price.setSpan(new TextAppearanceSpan(
                                mContext, R.style.style_price_text), minPrice.length() + 3,
                        span_min_price.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                String minPrice = MyTextUtil.double2TwoDecimal(bean.minprice);
                String maxPrice = MyTextUtil.double2TwoDecimal(bean.maxprice);
                span_min_price = new SpannableString(mContext.getResources().getString(R.string.special_price, minPrice, maxPrice));
                // For money ranges the first span runs from 1 to minPrice.length() + 2, and the
                // second starts at minPrice.length() + 3. With minPrice "9.90" that gives [1,6)
                // and [7,end). Any change to the special_price resource text means these numbers
                // must be rechecked.
                span_min_price.setSpan(new TextAppearanceSpan(
                                mContext, R.style.style_price_text), 1, minPrice.length() + 2,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span_min_price.setSpan(new TextAppearanceSpan(
                                mContext, R.style.style_price_text), minPrice.length() + 3,
                        span_min_price.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


            // The same disstatus rule as the single-price case applies here.
            if (bean.disstatus == 0) {
                holder.mFavorable_tv.setVisibility(View.INVISIBLE);
                holder.mPrice_tv.setText(span_min_price);
            } else {
                holder.mFavorable_tv.setVisibility(View.VISIBLE);
                holder.mPrice_tv.setText(span_min_price);
            }
        }

        // The buyer count comes from salevolume, formatted through count_person_buy.
        holder.mCount_tv.setText(mContext.getResources().getString(R.string.count_person_buy, bean.salevolume));

        // The time range from LiveDateUtils is combined with lessontime, grade_name and
        // subject_name through course_first.
        String timeString = LiveDateUtils.getCourseListTimeString(mContext, bean.begintime, bean.endtime);
        holder.mCourse_time_tv.setText(mContext.getResources().getString(R.string.course_first, timeString, bean.lessontime,
                bean.grade_name, bean.subject_name));
        return convertView;
    }

    private static class CourseHolder {
        private TextView mCourse_title_tv, mCount_tv, mCourse_time_tv, mPrice_tv, mFavorable_tv, mBought_tv;
        private LinearLayout teacher_ll;
    }

}
