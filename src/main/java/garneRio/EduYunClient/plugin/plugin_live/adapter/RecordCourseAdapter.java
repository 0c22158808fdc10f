/*
 * Lists recorded courses, one row per RecordCourseEntity, with the course name, a details block,
 * the teacher's avatar and name, and a price. setInfoList swaps the list and triggers a redraw.
 * Before it is called, or when given null, getCount reports zero rows. The details block fills
 * course_info_and_min_time with a LiveDateUtils time range and time_span. It then adds a second
 * line with the grade and, for live_type 1, the subject.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.RecordCourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.LiveDateUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.view.CircleImageView;

public class RecordCourseAdapter extends BaseAdapter {

    List<RecordCourseEntity> infoList;
    Context context;
    LayoutInflater inflater;
    public RecordCourseAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    public void setInfoList(List<RecordCourseEntity> list){
        this.infoList = list;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
            return infoList == null?0:infoList.size();
    }

    @Override
    public Object getItem(int position) {
            return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
            return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.activity_record_course_listitem,parent,false);
            holder = new ViewHolder();
            holder.tv_courseName = (TextView)convertView.findViewById(R.id.tv_courseName);
            holder.tv_detailsinfo = (TextView)convertView.findViewById(R.id.tv_detailsinfo);
            holder.teacher_name = (TextView)convertView.findViewById(R.id.teacher_name);
            holder.tv_money = (TextView)convertView.findViewById(R.id.tv_money);
            holder.teacher_head = (CircleImageView) convertView.findViewById(R.id.teacher_head);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        RecordCourseEntity infoToBean = infoList.get(position);
        holder.tv_courseName.setText(infoToBean.course_name);
        String periodOfTime = LiveDateUtils.getCourseDetailTimeString(context,infoToBean.start_time,infoToBean.end_time);
        String detailsInfo = context.getString(R.string.course_info_and_min_time,periodOfTime,infoToBean.time_span);
        // live_type 1 gives a second line of grade_name, a space, then subject_name; any other
        // value gives grade_name alone.
        if(infoList.get(position).live_type == 1){
            detailsInfo = detailsInfo+"\n"+infoToBean.grade_name+" "+infoToBean.subject_name;
        }else {
            detailsInfo = detailsInfo+"\n"+infoToBean.grade_name;
        }
        holder.tv_detailsinfo.setText(detailsInfo);
        // The fallback avatar is fetched from resources on every bind. It is used both when there
        // is no thumbnail and as the download listener's fallback.
        Drawable drawable = context.getResources().getDrawable(R.drawable.care_default_head);
        // With an empty thumbnail the tag is cleared and the placeholder set directly, so a
        // recycled row does not keep the previous teacher's picture or URL tag.
        if (TextUtils.isEmpty(infoToBean.teacher_img_thumbnail)) {
            holder.teacher_head.setTag(null);
            holder.teacher_head.setImageDrawable(drawable);
        } else {
            holder.teacher_head.setTag(infoToBean.teacher_img_thumbnail);
            FileCacheForImage.DownloadImage(infoToBean.teacher_img_thumbnail, holder.teacher_head, new FileCacheForImage.SimpleDownCaCheListener(drawable));
        }
        holder.teacher_name.setText(infoToBean.teacher_name);

        // An is_score_course of 0 selects the money-sign format and any other value the
        // count_s_score format. Both receive the same price text from double2TwoDecimal.
        int resId = infoToBean.is_score_course == 0?R.string.str_char_money_sign_with_count:R.string.count_s_score;
        holder.tv_money.setText(context.getString(resId,MyTextUtil.double2TwoDecimal(infoToBean.price)));
        return convertView;
    }
    class ViewHolder{
        TextView tv_courseName,tv_detailsinfo,teacher_name,tv_money;
        CircleImageView teacher_head;
    }
}
