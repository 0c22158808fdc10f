/*
 * Binds the user's classes into list rows for ClassListActivity. setInfoList supplies the
 * ClassData list together with a createByMe flag. getView shows each class's group avatar,
 * certification mark, school and class names, number and creation date. Avatar taps and row taps
 * go back to the activity with the row's class_id.
 */
package garneRio.EduYunClient.plugin.plugin_class.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassListActivity;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.view.GroupAvatar;

public class ClassListAdapter extends BaseAdapter {
    private List<ClassData> list;
    private LayoutInflater inflater;
    private Context context;
    private ClassListActivity classListActivity;
    /**
     * Set together with each list; when true, classes with vali_status -1 show the not-certified
     * mark.
     */
    private boolean createByMe;

    public ClassListAdapter(ClassListActivity activity) {
        classListActivity = activity;
        this.context = activity;
        inflater = LayoutInflater.from(activity);
    }

    public void setInfoList(List<ClassData> list, boolean createByMe) {
        this.list = list;
        this.createByMe = createByMe;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return list == null ? 0 : list.size();
    }

    @Override
    public ClassData getItem(int i) {

        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // class_id serves as the row id; like getItem, this needs a non-null list.
        return list.get(i).class_id;
    }

    class ViewHolder {
        GroupAvatar classavatar;
        TextView schoolName, classID, className, createTime;
        ImageView checkBySchool;

    }

    @Override
    public View getView(int index, View convertView, ViewGroup arg2) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_class_list, arg2, false);
            holder.classavatar = (GroupAvatar) convertView.findViewById(R.id.item_class_avatar);
            // Default drawables are set once at inflation and kept by recycled rows. The group
            // fallback pairs the class icon with a light grey color drawable.
            holder.classavatar.setUserDefaultDrawable(context.getResources().getDrawable(R.drawable.default_head));
            holder.classavatar.setGroupDefaultDrawable(context.getResources().getDrawable(R.drawable.classiconrounded_old), new ColorDrawable(0xffdddedf));
            holder.schoolName = (TextView) convertView.findViewById(R.id.item_class_list_schoolname);
            holder.classID = (TextView) convertView.findViewById(R.id.item_class_list_classid);
            holder.checkBySchool = (ImageView) convertView.findViewById(R.id.item_class_list_check_sign);
            holder.className = (TextView) convertView.findViewById(R.id.item_class_list_classname);
            holder.createTime = (TextView) convertView.findViewById(R.id.item_class_list_create_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ClassData info = getItem(index);
        holder.classavatar.setGroupUrls(info.getBaseClass().getImgs());
        // vali_status 1 shows the certified icon and the school name. Any other value shows the
        // not-certified icon only when the status is -1 and createByMe is true, otherwise hides
        // the icon, and always hides the school name.
        if (info.vali_status == 1) {
            holder.checkBySchool.setVisibility(View.VISIBLE);
            holder.checkBySchool.setImageResource(R.drawable.certification);
            holder.schoolName.setVisibility(View.VISIBLE);
            holder.schoolName.setText(info.school_name);
            holder.className.setVisibility(View.VISIBLE);
            holder.className.setText(info.getClassName());
        } else {
            if (info.vali_status == -1 && createByMe) {
                holder.checkBySchool.setVisibility(View.VISIBLE);
                holder.checkBySchool.setImageResource(R.drawable.notcertification);
            } else {
                holder.checkBySchool.setVisibility(View.GONE);
            }
            holder.schoolName.setVisibility(View.GONE);
            holder.className.setText(info.getClassName());
        }

        // Formats the class number with the default locale; for example, class_id 1024 gives
        // No.1024.
        holder.classID.setText(String.format(Locale.getDefault(), "No.%d", info.class_id));
        holder.createTime.setText(MyDateUtils.formatDate(info.getBaseClass().getCreate_date()));

        // Listeners are reset on every bind so the captured info matches the class a recycled view
        // now shows. An avatar tap and a whole-row tap go to different activity methods.
        holder.classavatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classListActivity.goIconPanel(info.class_id);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classListActivity.goClickPanel(info.class_id);
            }
        });
        return convertView;
    }

}
