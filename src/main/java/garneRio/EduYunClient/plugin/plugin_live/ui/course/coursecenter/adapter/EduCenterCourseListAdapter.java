/*
 * Fills the rows of a course list backed by a caller-owned ArrayList of EduCenterDataBean. getView
 * reuses rows through a ViewHolder tag, then sets text, colors and visibility again on each bind,
 * because a recycled row still holds what the last course left there. What a row shows depends on
 * the course's live status and course type, on whether ranking positions are shown, and on the
 * type value given at construction. Later blocks override earlier ones, so the order of steps in
 * getView decides the final look. Prices are shown as points or as money depending on
 * is_score_course.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean.EduCenterDataBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.bean.MyCourseBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.utils.MyCourseInfoUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MyTextUtil;

public class EduCenterCourseListAdapter extends BaseAdapter {
    /**
     * Only the last two constructors set these, so by default positions are hidden and type is 0.
     */
    private boolean isShowPosition = false;
    private int type = 0;
    public EduCenterCourseListAdapter(Context context, ArrayList<EduCenterDataBean> mCourseList) {
        this.context = context;
        this.mCourseList = mCourseList;
    }

    public EduCenterCourseListAdapter(Context context, ArrayList<EduCenterDataBean> mCourseList, boolean isShowPosition) {
        this.context = context;
        this.mCourseList = mCourseList;
        this.isShowPosition = isShowPosition;
    }

    public EduCenterCourseListAdapter(Context context, ArrayList<EduCenterDataBean> mCourseList, boolean isShowPosition,int type) {
        this.context = context;
        this.mCourseList = mCourseList;
        this.isShowPosition = isShowPosition;
        this.type  = type;
    }

    private Context        context;
    /**
     * The adapter keeps the caller's list itself, so getCount always reflects the list's current
     * size.
     */
    private ArrayList<EduCenterDataBean> mCourseList;


    @Override
    public int getCount() {
        // A null list counts as empty, and getView is never asked for a row.
        return mCourseList == null ? 0 : mCourseList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself, not the bean at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.live_educenter_main_adapter_layout, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.Live_EduCenter_CourseList_CourseName);
            holder.info = (TextView) convertView.findViewById(R.id.Live_EduCenter_CourseList_CourseInfo);
            holder.studentName = convertView.findViewById(R.id.Live_EduCenter_CourseList_TeacherName);
            holder.saleCount = (TextView) convertView.findViewById(R.id.Live_EduCenter_CourseList_hasSaleCount);
            holder.studentImg = convertView.findViewById(R.id.Live_EduCenter_CourseList_StudentImg);
            holder.coursePosition = (TextView) convertView.findViewById(R.id.Live_EduCenter_CourseList_CoursePosition);
            holder.studentLayout = convertView.findViewById(R.id.Live_EduCenter_CourseList_StudentLayout);
            holder.price = (TextView) convertView.findViewById(R.id.Live_EduCenter_CourseList_price);
            // Captures the layout's original price colors once per inflated row, so each bind can
            // reset a color that the exercise branch below may have changed.
            holder.priceColors = holder.price.getTextColors();
            holder.gradeInfo = convertView.findViewById(R.id.Live_EduCenter_CourseList_GradeInfo);
            holder.publishRecordPrice = convertView.findViewById(R.id.Live_EduCenter_CourseList_publishRecordTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final EduCenterDataBean bean = mCourseList.get(position);
        holder.title.setText(bean.getName());
        String info = bean.getGrade_name() + " " + bean.getSubject_name();
        // Statuses other than 0, 1 and 2 leave info's color and gradeInfo's text as the recycled
        // row had them. With type 2, status 1 also keeps the old color.
        switch (bean.getLive_status()) {
            case 0:
                holder.info.setTextColor(context.getResources().getColor(R.color.defaut_color));
                holder.gradeInfo.setText(info);

                break;
            case 1:
                if(this.type!=2){
                    holder.info.setTextColor(context.getResources().getColor(R.color.app_common_color));
                    // Wraps the grade and subject text in the launch-on-computer string, which
                    // only gradeInfo receives here.
                    info = context.getString(R.string.some_please_launch_course_in_computer,info);
                }
                holder.gradeInfo.setText(info);

                break;
            case 2:
                holder.info.setTextColor(context.getResources().getColor(R.color.defaut_color));
                holder.gradeInfo.setText(info);
                break;
        }

        // Builds a throwaway MyCourseBean so MyCourseInfoUtils can format the time line. Grade
        // name is left blank, so it is kept out of that text.
        MyCourseBean myCourseBean = new MyCourseBean();
        myCourseBean.setStart_time(bean.getBegintime());
        myCourseBean.setEnd_time(bean.getEndtime());
        myCourseBean.setLive_status(bean.getLive_status());
        myCourseBean.setTime_span(bean.getLessontime());
        myCourseBean.setGrade_name("");
        String courseInfo =  MyCourseInfoUtils.getCourseInfoTextForEduCenter(context,myCourseBean,isShowPosition,this.type);
        // In position mode, unless type is 2, status-0 courses get the launch-on-computer wrapper
        // around the time line.
        if (isShowPosition&&this.type!=2){
            if (mCourseList.get(position).getLive_status()==0){
                courseInfo = context.getString(R.string.some_please_launch_course_in_computer,courseInfo);
            }
        }
        holder.info.setText(courseInfo);
        int count = bean.getSalevolume();
        holder.saleCount.setText(context.getString(R.string.count_person_buy, count));


        // The same formatted price feeds every price text below.
        String price = MyTextUtil.double2TwoDecimal(bean.getPrice());
        // Course type 3 shows a per-course price together with the student's name and picture, and
        // hides the sale count.
        if (mCourseList.get(position).getCourse_type()==3){
            if(bean.is_score_course != 0){
                holder.price.setText(context.getString(R.string.prise_s_each_course,context.getString(R.string.count_s_score,price)));
            }else {
                holder.price.setText(context.getString(R.string.prise_s_each_course,context.getString(R.string.str_char_money_sign_with_count,price)));
            }
            holder.saleCount.setVisibility(View.GONE);
            holder.studentName.setVisibility(View.VISIBLE);
            holder.studentImg.setVisibility(View.VISIBLE);
            holder.studentName.setText(bean.getStudent_name());
            // The default head image is set as loading starts. A failed load leaves that default
            // in place.
            FileCacheForImage.DownloadImage(bean.getImg_thumbnail(), holder.studentImg, new FileCacheForImage.ImageCacheListener() {
                @Override
                public void onStarted(View imageView, String url) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.studentImg.setImageDrawable(context.getDrawable(R.drawable.care_default_head));
                    } else {
                        holder.studentImg.setImageDrawable(context.getResources().getDrawable(R.drawable.care_default_head));
                    }
                }

                @Override
                public void onCompleted(View imageView, Bitmap bitmap, String url, String path) {
                    holder.studentImg.setImageBitmap(bitmap);
                }

                @Override
                public void onFailed(View imageView, String url) {

                }
            });

        }else {
            holder.studentName.setVisibility(View.GONE);
            holder.studentImg.setVisibility(View.GONE);
            if(bean.is_score_course != 0){
                holder.price.setText(context.getString(R.string.count_s_score,price));
            }else {
                holder.price.setText(context.getString(R.string.str_char_money_sign_with_count,price));
            }
            holder.saleCount.setVisibility(View.VISIBLE);
        }

        // Position mode shows a 1-based rank, so the first row reads "1", and hides sale count,
        // price, student layout and grade info.
        if (isShowPosition) {
            holder.coursePosition.setVisibility(View.VISIBLE);
            holder.coursePosition.setText(String.valueOf(position+1));
            holder.saleCount.setVisibility(View.GONE);
            holder.price.setVisibility(View.GONE);
            holder.studentLayout.setVisibility(View.GONE);
            holder.gradeInfo.setVisibility(View.GONE);
        } else {
            holder.coursePosition.setVisibility(View.GONE);
            // Type 3 rows keep the sale count hidden here too, matching the type 3 branch above.
            if(bean.getCourse_type()!=3) {
                holder.saleCount.setVisibility(View.VISIBLE);
            }
            holder.price.setVisibility(View.VISIBLE);
            holder.studentLayout.setVisibility(View.VISIBLE);
            holder.gradeInfo.setVisibility(View.VISIBLE);
        }

        // Types 5 and 4 put the price in publishRecordPrice and hide the student layout, which
        // overrides the visibility set just above. Every other type clears the text, so a recycled
        // row does not show a stale price.
        if (bean.getCourse_type()==5){
            if(bean.is_score_course != 0){
                holder.publishRecordPrice.setText(context.getString(R.string.prise_s_each_course,context.getString(R.string.count_s_score,price)));
            }else {
                holder.publishRecordPrice.setText(context.getString(R.string.prise_s_each_course,context.getString(R.string.str_char_money_sign_with_count,price)));
            }
            holder.studentLayout.setVisibility(View.GONE);
        }else if(bean.getCourse_type()==4){
            if(bean.is_score_course != 0){
                holder.publishRecordPrice.setText(context.getString(R.string.count_s_score,price));
            }else {
                holder.publishRecordPrice.setText(context.getString(R.string.str_char_money_sign_with_count,price));
            }
            holder.studentLayout.setVisibility(View.GONE);
        }else {
            holder.publishRecordPrice.setText("");
        }

        // Undoes the color a recycled row may carry from the exercise branch.
        holder.price.setTextColor(holder.priceColors);
        // Unless type is 2, status-2 rows show the price view even in position mode and hide the
        // sale count. undo_course 1 or 2 replaces the price with an exercise note, and any other
        // value empties it.
        if(this.type!=2){
            if (bean.getLive_status()==2){
                holder.price.setVisibility(View.VISIBLE);
                holder.saleCount.setVisibility(View.GONE);
                if (bean.getUndo_course()==1){
                    holder.price.setText(R.string.no_exercises_after_class);
                    holder.price.setTextColor(context.getResources().getColor(R.color.app_common_color));
                }else if (bean.getUndo_course()==2){
                    holder.price.setText(R.string.have_exercises_after_class);
                    holder.price.setTextColor(context.getResources().getColor(R.color.defaut_color));
                    holder.saleCount.setVisibility(View.GONE);

                }else {
                    holder.price.setText("");
                }
            }
        }
        // gradeInfo's final text is set here, after the status switch: types 3 and 5 show only the
        // grade name, and all others add the subject.
        if (bean.getCourse_type()==3||bean.getCourse_type()==5){
            holder.gradeInfo.setText(bean.getGrade_name());
        }else {
            holder.gradeInfo.setText(bean.getGrade_name() + " " + bean.getSubject_name());
        }

        return convertView;
    }

    /**
     * Holds one row's views and its original price colors. It is stored as the row's tag so reused
     * rows skip findViewById.
     */
    class ViewHolder {
        TextView title;
        TextView info;
        TextView studentName;
        TextView saleCount;
        ImageView studentImg;
        TextView coursePosition;
        RelativeLayout studentLayout;
        TextView price;
        TextView gradeInfo;
        TextView publishRecordPrice;
        ColorStateList priceColors;

    }


}
