/*
 * Feeds an expandable list in which each group is a class and its children are that class's
 * students. Group rows show the class name, a student count and an arrow turned to match the
 * expanded state. Child rows show a student's real name followed by the uid in parentheses. Both
 * row kinds reuse recycled views through small holder objects kept in the view tag.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseGetStudentInfoBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.StudentAppraise;

/**
 * 学籍评价适配器
 */
public class AssessmentAdapter extends BaseExpandableListAdapter {
    //父列表和子列表对应的数据被封装在了StudentCollection类中
    private List<AppraiseGetStudentInfoBean.StudentCollection> list;

    /**
     * Keeps the caller's list reference as is, so later edits to that list show up once the owning
     * list view is told to refresh.
     */
    public AssessmentAdapter(List<AppraiseGetStudentInfoBean.StudentCollection> list){
        this.list = list;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group's child count is the size of its student_list, so every StudentCollection needs
        // a non-null student_list.
        return list.get(groupPosition).student_list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).student_list.get(childPosition);
    }

    /**
     * The ids are plain positions: group i has id i, and a child's id is only its index inside its
     * group.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // A null convertView means a new row, so the layout is inflated and its views are looked
        // up once and kept in the tag; recycled rows get their holder back from that tag.
        if (convertView == null){
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_groupview_assessment, parent, false);
            holder.number = (TextView) convertView.findViewById(R.id.ex_list_num);
            holder.grade = (TextView) convertView.findViewById(R.id.ex_list_graed);
            holder.imageView = (ImageView) convertView.findViewById(R.id.ex_list_arrow);
            convertView.setTag(holder);
        }else{
            holder = (GroupViewHolder) convertView.getTag();
        }

        AppraiseGetStudentInfoBean.StudentCollection studentCollection = list.get(groupPosition);
        holder.grade.setText(studentCollection.grade_class_name);
        // The count shown is filled into the quality_num string resource from student_list.size();
        // a class of 35 students passes 35.
        holder.number.setText(parent.getContext().getString(R.string.quality_num, studentCollection.student_list.size()));

        // The rotation is set on both branches because recycled group views keep whatever rotation
        // they last had.
        if (isExpanded){ //展开时箭头旋转90度
            holder.imageView.setRotation(90);
        }else{ //收起时箭头恢复原方向
            holder.imageView.setRotation(0);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_childview_assessment, parent, false);
            holder = new ChildViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.ex_list_child);
            convertView.setTag(holder);
        }else{
            holder = (ChildViewHolder) convertView.getTag();
        }

        StudentAppraise studentAppraise = list.get(groupPosition).student_list.get(childPosition);
        // Builds the child label as real_name followed by the uid in parentheses, so a uid of 1024
        // ends the text with "(1024)"; the default locale decides how the digits are written.
        holder.textView.setText(String.format(Locale.getDefault(),"%s(%d)",studentAppraise.real_name,studentAppraise.uid));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }




    class GroupViewHolder {
        TextView number,grade;
        ImageView imageView;
    }

    class ChildViewHolder{
        TextView textView;
    }
}
