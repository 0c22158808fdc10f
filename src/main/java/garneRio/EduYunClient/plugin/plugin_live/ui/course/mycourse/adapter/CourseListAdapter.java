/*
 * Binds a list of MyCourseBean rows to course-list items and reuses each inflated row through a
 * ViewHolder kept in its tag. Every row shows the course name, an info line from
 * MyCourseInfoUtils, and a price or homework reminder chosen by live_status. The isClassCourse
 * flag, fixed at construction, switches all rows between two layouts. One is numbered and has no
 * teacher or grade. The other has a teacher whose avatar is loaded through FileCacheForImage.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean.MyCourseBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.utils.MyCourseInfoUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MyTextUtil;

public class CourseListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MyCourseBean> mCourseList;

    /**
     * Fixed per adapter instance, so every row takes the same layout branch in getView and
     * recycled rows never mix modes.
     */
    private boolean isClassCourse = false;

    public CourseListAdapter(Context context, ArrayList<MyCourseBean> mCourseList) {
        this.context = context;
        this.mCourseList = mCourseList;
    }

    public CourseListAdapter(Context context, ArrayList<MyCourseBean> mCourseList, boolean isClassCourse) {
        this.context = context;
        this.mCourseList = mCourseList;
        this.isClassCourse = isClassCourse;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is not called to read it.
        return mCourseList == null ? 0 : mCourseList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the bean; callers need mCourseList to reach the course.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.live_mycourse_course_adapter_layout, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.Live_MyCourse_CourseList_CourseName);
            holder.info = (TextView) convertView.findViewById(R.id.Live_MyCourse_CourseList_CourseInfo);
            holder.teacherName = (TextView) convertView.findViewById(R.id.Live_MyCourse_CourseList_TeacherName);
            holder.PriceReminder = (TextView) convertView.findViewById(R.id.Live_MyCourse_CourseList_PriceReminder);
            // The price view's layout colours are saved once per inflated row, so a recycled row
            // that a homework reminder recoloured can be set back in the price cases.
            holder.priceDefaultColors = holder.PriceReminder.getTextColors();
            holder.teacherImg = (ImageView) convertView.findViewById(R.id.Live_MyCourse_CourseList_TeatcherImg);
            holder.coursePosition = convertView.findViewById(R.id.Live_MyCourse_CourseList_CoursePosition);
            holder.teatcherLayout = convertView.findViewById(R.id.Live_MyCourse_CourseList_TeatcherLayout);
            holder.GradeInfo = (TextView) convertView.findViewById(R.id.Live_MyCourse_CourseList_GradeInfo);
            holder.endCourseReminder = (TextView) convertView.findViewById(R.id.Live_MyCourse_CourseList_CompleteCourseReminder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyCourseBean myCourseBean = mCourseList.get(position);
        holder.title.setText(myCourseBean.getCourse_name());

        // live_status 0 and 1 both show the price and differ only in the info colour; 2 puts a
        // homework reminder in the same view instead.
        switch (myCourseBean.getLive_status()) {
            case 0: {
                holder.info.setTextColor(context.getResources().getColor(R.color.defaut_color));
                // The two-decimal price is formatted as points when is_score_course is non-zero,
                // otherwise as money; coursetype 3 wraps the result once more in the per-course
                // format.
                String priceString = MyTextUtil.double2TwoDecimal(myCourseBean.getPrice());
                if(myCourseBean.is_score_course != 0){
                    priceString = context.getString(R.string.count_s_score, priceString);
                }else {
                    priceString = context.getString(R.string.str_char_money_sign_with_count, priceString);
                }
                if (myCourseBean.getCoursetype() == 3) {
                    priceString = (context.getString(R.string.prise_s_each_course, priceString));
                }
                holder.PriceReminder.setText(priceString);
                holder.PriceReminder.setTextColor(holder.priceDefaultColors);
            }
            break;
            case 1: {
                holder.info.setTextColor(context.getResources().getColor(R.color.app_common_color));
                String priceString = MyTextUtil.double2TwoDecimal(myCourseBean.getPrice());
                if(myCourseBean.is_score_course != 0){
                    priceString = context.getString(R.string.count_s_score, priceString);
                }else {
                    priceString = context.getString(R.string.str_char_money_sign_with_count, priceString);
                }
                if (myCourseBean.getCoursetype() == 3) {
                    priceString = (context.getString(R.string.prise_s_each_course, priceString));
                }
                holder.PriceReminder.setText(priceString);
                holder.PriceReminder.setTextColor(holder.priceDefaultColors);
            }
            break;
            case 2: {
                holder.info.setTextColor(context.getResources().getColor(R.color.defaut_color));

                //未完成作业
                if (myCourseBean.getUndo_course() == 1) {
                    holder.PriceReminder.setText(R.string.exercises_to_be_completed_after_class);
                    holder.PriceReminder.setTextColor(context.getResources().getColor(R.color.app_common_color));
                    //全部完成作业
                } else if (myCourseBean.getUndo_course() == 2) {
                    holder.PriceReminder.setText(R.string.after_class_exercise_completed);
                    holder.PriceReminder.setTextColor(context.getResources().getColor(R.color.defaut_color));
                    //没有作业情况
                } else {
                    holder.PriceReminder.setText("");
                }
            }
            break;
        }

        // Built after the switch, so only the info colour depends on live_status here, while the
        // text comes from MyCourseInfoUtils with the same mode flag.
        String info = MyCourseInfoUtils.getCourseInfoText(context, myCourseBean, isClassCourse);
        holder.info.setText(info);

        if (isClassCourse) {
            holder.teatcherLayout.setVisibility(View.GONE);
            holder.coursePosition.setVisibility(View.VISIBLE);
            // Shows the one-based row number: position 0 gives 0+1, which the empty string then
            // turns into the text "1".
            holder.coursePosition.setText(position+1+"");
            holder.GradeInfo.setVisibility(View.GONE);
        } else {
            holder.teatcherLayout.setVisibility(View.VISIBLE);
            holder.coursePosition.setVisibility(View.GONE);
            holder.teacherName.setText(myCourseBean.teacher_name);
            holder.PriceReminder.setVisibility(View.VISIBLE);

            // The image view is tagged with the same thumbnail URL passed to DownloadImage, and
            // care_default_head is handed to the listener.
            holder.teacherImg.setTag(myCourseBean.getTeacher_img_thumbnail());
            Drawable head = context.getResources().getDrawable(R.drawable.care_default_head);
            FileCacheForImage.DownloadImage(myCourseBean.getTeacher_img_thumbnail(), holder.teacherImg, new FileCacheForImage.SimpleDownCaCheListener(head));
        }
        // Grade text is set in both modes, even while the view is GONE; coursetype 3 shows the
        // grade alone, and other types add a space and the subject name.
        if (mCourseList.get(position).getCoursetype() == 3) {
            holder.GradeInfo.setText(myCourseBean.getGrade_name());
        } else {
            holder.GradeInfo.setText(myCourseBean.getGrade_name()+" "+myCourseBean.subjectName);
        }
        return convertView;
    }

    /**
     * Holds a row's views and its original price colours; stored as the row's tag so that
     * findViewById runs once per inflated row.
     */
    class ViewHolder {
        TextView title;
        TextView info;
        TextView teacherName;
        TextView PriceReminder;
        ColorStateList priceDefaultColors;
        ImageView teacherImg;
        TextView coursePosition;
        RelativeLayout teatcherLayout;
        TextView GradeInfo;
        TextView endCourseReminder;
    }
}
