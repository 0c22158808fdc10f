/*
 * Lists course sections (CourseSectionEntity) as item_course_outline rows. Each row has a lesson
 * number, a title, a time range and, for buyers, a live status label. The owning
 * CourseDetailActivity creates the adapter empty and later supplies the data and the purchase flag
 * together through setIsBuy, which triggers a refresh. Until then getCount reports zero, so
 * getView and getItem are not asked for rows while the list is null.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseSectionEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.LiveDateUtils;

/**
 * 班级课程大纲适配器
 */

public class CourseOutlineAdapter extends BaseAdapter {

    private CourseDetailActivity mContext;
    private LayoutInflater mInflater;
    /**
     * This is the purchase flag, and only the value 1 makes the status label visible.
     */
    private int isBuy;
    private List<CourseSectionEntity> list;

    public CourseOutlineAdapter(CourseDetailActivity mContext) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces the list and the purchase flag in one step, then calls notifyDataSetChanged so the
     * rows redraw with both.
     */
    public void setIsBuy(List<CourseSectionEntity> list, int isBuy) {
        this.list = list;
        this.isBuy = isBuy;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
        CourseHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_course_outline, null);
            holder = new CourseHolder();
            holder.mCourse_num_tv = convertView.findViewById(R.id.course_num_tv);
            holder.mCourse_title_tv = convertView.findViewById(R.id.course_title_tv);
            holder.mCourse_time_tv = convertView.findViewById(R.id.course_time_tv);
            holder.mTv_live_status = convertView.findViewById(R.id.tv_live_status);
            convertView.setTag(holder);
        } else {
            holder = (CourseHolder) convertView.getTag();
        }

        CourseSectionEntity bean = (CourseSectionEntity) getItem(position);
        // The time text comes from LiveDateUtils, built with the activity as context.
        String timeString = LiveDateUtils.getCourseListTimeString(mContext, bean.begintime, bean.endtime);
        holder.mCourse_time_tv.setText(timeString);
        // For buyers, live_status picks the label text and a color that is applied to both the
        // label and the time. Status 1 uses the orange color with the live text, while 0 and 2 use
        // light grey with the waiting and finished texts.
        if (isBuy == 1) {
            if (bean.live_status == 1) {
                holder.mTv_live_status.setText(mContext.getString(R.string.str_is_living));
                holder.mTv_live_status.setTextColor(mContext.getResources().getColor(R.color.orange_button_normal));
                holder.mCourse_time_tv.setTextColor(mContext.getResources().getColor(R.color.orange_button_normal));
            } else if (bean.live_status == 0) {
                holder.mTv_live_status.setText(mContext.getString(R.string.wait_live));
                holder.mTv_live_status.setTextColor(mContext.getResources().getColor(R.color.text_grey_color_light));
                holder.mCourse_time_tv.setTextColor(mContext.getResources().getColor(R.color.text_grey_color_light));
            } else if (bean.live_status == 2) {
                holder.mTv_live_status.setText(mContext.getString(R.string.lived));
                holder.mTv_live_status.setTextColor(mContext.getResources().getColor(R.color.text_grey_color_light));
                holder.mCourse_time_tv.setTextColor(mContext.getResources().getColor(R.color.text_grey_color_light));
            }
            holder.mTv_live_status.setVisibility(View.VISIBLE);
        } else {
            // Non-buyers get no status label at all, and GONE frees its space.
            holder.mTv_live_status.setVisibility(View.GONE);
        }

        // Appending "" makes a String, so setText takes it as text. Passing the int alone would
        // make setText look it up as a string resource id.
        holder.mCourse_num_tv.setText(bean.lesson_order + "");
        holder.mCourse_title_tv.setText(bean.lesson_title);

        return convertView;
    }

    static class CourseHolder {
        private TextView mCourse_num_tv, mCourse_title_tv, mCourse_time_tv, mTv_live_status;

    }
}
