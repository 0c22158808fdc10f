/*
 * Renders course cards in item_course rows from a non-null list passed to the constructor. Each
 * bind rebuilds a strip of teacher avatars and names from the entity's teacher_list and chooses
 * the regular or discounted price by disstatus. It wraps that price in a SpannableString styled
 * with style_price_text, then fills the time line and buyer count from LiveDateUtils and string
 * resources. Rows are recycled through a CourseHolder stored in the row's tag, so every view that
 * varies by item is rewritten on each call.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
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
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.CircleImageView;

public class SpecialCourseAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<CourseEntity> list;
    private Context mContext;
    public SpecialCourseAdapter(Context context, List<CourseEntity> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
            return list.size();
    }

    @Override
    public Object getItem(int position) {
            return list.get(position);
    }

    @Override
    public long getItemId(int position) {
            return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseHolder holder;
        if (convertView == null) {
            holder = new CourseHolder();
            convertView = mInflater.inflate(R.layout.item_course, null);
            holder.mCourse_title_tv = (TextView) convertView.findViewById(R.id.course_title_tv);
            holder.mCourse_time_tv = (TextView) convertView.findViewById(R.id.course_time_tv);
            holder.teacher_ll = (LinearLayout) convertView.findViewById(R.id.teacher_ll);
            holder.mFavorable_tv = (TextView) convertView.findViewById(R.id.favorable_tv);
            holder.mPrice_tv = (TextView) convertView.findViewById(R.id.tv_d);
            holder.mCount_tv = (TextView) convertView.findViewById(R.id.count_tv);
            holder.mBought_tv = (TextView) convertView.findViewById(R.id.bought_tv);
            convertView.setTag(holder);
        } else {
            holder = (CourseHolder) convertView.getTag();
        }
        CourseEntity entity = (CourseEntity) getItem(position);
        holder.mCourse_title_tv.setText(entity.name);
        // Clearing the strip first is required because a recycled row still holds the previous
        // course's teacher views; without it, teachers would pile up across binds.
        holder.teacher_ll.removeAllViews();
        // When ListUtil.isEmpty reports no teachers, the strip stays empty. Otherwise one
        // item_course_teacher_header view is inflated and appended per teacher, in list order.
        if(!ListUtil.isEmpty(entity.teacher_list)){
            for (int i = 0; i < entity.teacher_list.size(); i++) {
                TeacherEntity teacherEntity = entity.teacher_list.get(i);
                View subview = mInflater.inflate(R.layout.item_course_teacher_header, null);
                CircleImageView civ_header = (CircleImageView) subview.findViewById(R.id.civ_header);
                TextView teacher_tv = (TextView) subview.findViewById(R.id.teacher_tv);
                //指定图片显示方式
                 FileCacheForImage.DisplayImage(teacherEntity.img_thumbnail, civ_header, FileCacheForImage.Options.getDefaultPictureListener(mContext));
                teacher_tv.setText(teacherEntity.real_name);
                holder.teacher_ll.addView(subview);
            }
        }
        String price ;
        // A disstatus of 0 shows price and makes the discount label INVISIBLE, which hides it but
        // keeps its space so the row does not shift. Any other value shows disprice with the label
        // visible.
        if (entity.disstatus == 0) {
            price = MyTextUtil.double2TwoDecimal(entity.price);
            holder.mFavorable_tv.setVisibility(View.INVISIBLE);
        } else {
            price = MyTextUtil.double2TwoDecimal(entity.disprice);
            holder.mFavorable_tv.setVisibility(View.VISIBLE);
        }
        SpannableString builder;
        // For score courses the span covers the first price.length() characters, so it matches the
        // price only when count_s_score puts the price at the start; e.g. a 5-character price
        // styles characters 0 to 5.
        if(entity.is_score_course !=0){
            builder = new SpannableString(mContext.getResources().getString(R.string.count_s_score, price));
            builder.setSpan(new TextAppearanceSpan(mContext,R.style.style_price_text), 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
            // For money courses the span runs from 1 to price.length() + 1. It lines up with the
            // price only when exactly one character precedes it in str_char_money_sign_with_count;
            // e.g. a 5-character price styles characters 1 to 6.
            builder = new SpannableString(mContext.getResources().getString(R.string.str_char_money_sign_with_count, price));
            builder.setSpan(new TextAppearanceSpan(mContext,R.style.style_price_text), 1, price.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.mPrice_tv.setText(builder);

        String timeString = LiveDateUtils.getCourseListTimeString(mContext,entity.begintime,entity.endtime);
        holder.mCourse_time_tv.setText(mContext.getResources().getString(R.string.course_first, timeString,entity.lessontime ,entity.grade_name,entity.subject_name));
        holder.mCount_tv.setText(mContext.getResources().getString(R.string.count_person_buy, entity.salevolume));
        return convertView;
    }

    private static class CourseHolder {
        private TextView mCourse_title_tv, mCourse_time_tv, mFavorable_tv, mPrice_tv, mCount_tv, mBought_tv;
        private LinearLayout teacher_ll;
    }
}
