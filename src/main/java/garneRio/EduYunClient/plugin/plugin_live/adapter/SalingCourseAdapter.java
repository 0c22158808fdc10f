/*
 * Fills item_saling_course rows for courses on sale from a list given to the constructor. The list
 * must be non-null because getCount reads its size directly. Each bind shows the title and the
 * numeric price, and toggles between two unit labels by is_score_course. It then picks one of two
 * forms for the time line. A class course (coursetype 1) shows grade, subject, lesson time and
 * buyer count. Any other type shows the grade only, with the hour label in place of the count.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.LiveDateUtils;
import garneRio.EduYunClient.support.util.MyTextUtil;

public class SalingCourseAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<CourseEntity> list;
    private Context mContext;

    public SalingCourseAdapter(Context context, List<CourseEntity> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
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

    public View getView(int position, View convertView, ViewGroup parent) {
        SalingViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_saling_course, null);
            holder = new SalingViewHolder();
            holder.mCourse_title_tv = (TextView) convertView.findViewById(R.id.course_title_tv);
            holder.mCourse_time_tv = (TextView) convertView.findViewById(R.id.course_time_tv);
            holder.mCourse_hour_tv = (TextView) convertView.findViewById(R.id.course_hour_tv);
            holder.mCount_tv = (TextView) convertView.findViewById(R.id.count_tv);
            holder.mPrice_tv = (TextView) convertView.findViewById(R.id.price_tv);
            holder.mPriceYuan = (TextView) convertView.findViewById(R.id.tv_d);
            holder.mPriceScore = (TextView) convertView.findViewById(R.id.tv_score);
            convertView.setTag(holder);
        } else {
            holder = (SalingViewHolder) convertView.getTag();
        }
        CourseEntity entity = (CourseEntity) getItem(position);
        holder.mCourse_title_tv.setText(entity.name);
        // Only the number goes into mPrice_tv; the unit comes from whichever of mPriceYuan and
        // mPriceScore is left visible below.
        holder.mPrice_tv.setText(MyTextUtil.double2TwoDecimal(entity.price));
        // A non-zero is_score_course shows the score label and zero shows the other one; both
        // views are set every time because rows are recycled.
        if (entity.is_score_course != 0){
            holder.mPriceYuan.setVisibility(View.GONE);
            holder.mPriceScore.setVisibility(View.VISIBLE);
        }else {
            holder.mPriceYuan.setVisibility(View.VISIBLE);
            holder.mPriceScore.setVisibility(View.GONE);
        }
        // CC_t_d receives four arguments: the LiveDateUtils time range, lessontime, grade_name and
        // subject_name.
        if (entity.coursetype == 1) {//班课
            holder.mCourse_time_tv.setText(mContext.getString(R.string.CC_t_d
                    ,LiveDateUtils.getCourseListTimeString(mContext,entity.begintime,entity.endtime)
                    ,entity.lessontime,entity.grade_name,entity.subject_name));
            holder.mCount_tv.setVisibility(View.VISIBLE);
            holder.mCourse_hour_tv.setVisibility(View.GONE);
            holder.mCount_tv.setText(mContext.getResources().getString(R.string.count_person_buy, entity.salevolume));
        } else {//一对一
            // Any coursetype other than 1 uses OTO_t_d with only the time range and grade, hides
            // the buyer count and shows mCourse_hour_tv, whose text is left as inflated.
            holder.mCourse_time_tv.setText(mContext.getString(R.string.OTO_t_d
                    , LiveDateUtils.getCourseListTimeString(mContext,entity.begintime,entity.endtime)
                    ,entity.grade_name));
            holder.mCount_tv.setVisibility(View.GONE);
            holder.mCourse_hour_tv.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    static class SalingViewHolder {
        private TextView mCourse_title_tv, mCourse_time_tv, mCourse_hour_tv, mCount_tv, mPrice_tv ,mPriceYuan,mPriceScore;
    }

}
