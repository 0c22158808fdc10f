/*
 * Shows a student's knowledge-point mastery from the SubjectAssessmentData passed in the
 * arguments, as an expandable list. Each group is a subject with its question count, and each
 * child is a knowledge point with its question count and mastery level. Two header areas open
 * selection dialogs, one for subject and one for term. A pick builds a KnowLlegeBean holding the
 * student id and the current grade_id and hands it to the hosting SubjectAssessmentDataActivity
 * through getDate. The current subject and subjectAssessmentData.grade_id are state shared by the
 * dialogs' callbacks, the isItemSelect checks and the requests.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.KnowLlegeBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SubjectAssessmentData;
import garneRio.EduYunClient.ui.common.CommonSelectDialog;
import garneRio.EduYunClient.ui.common.OnCommonSelectCallBackExListener1;

public class KnowledgePointMasteryFragment extends Fragment implements View.OnClickListener {

    private View view;
    private long stu_uid;
    private SubjectAssessmentData subjectAssessmentData;
    /**
     * Both dialogs are built on the first click and then reused, so their option lists are the
     * ones the data held at that moment.
     */
    private CommonSelectDialog<SDEnum> subjectDialog;
    private CommonSelectDialog<SDEnum> gradeDialog;
    private TextView grade_text;
    private TextView subject_text;
    /**
     * subject is the current choice; subjectDefault keeps the "all subjects" placeholder so it can
     * be restored after a term change.
     */
    private SDEnum subject;
    private SDEnum subjectDefault;
    private KnowLlegeBean knowLlegeBean;
    public KnowledgePointMasteryFragment() {

    }
    /**
     * Stores the data under "data" and the uid under "uid"; onCreateView reads these same keys
     * back, and the data must be Serializable to go into the Bundle.
     */
    public static KnowledgePointMasteryFragment newInstance(SubjectAssessmentData data, long stu_uid) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        bundle.putLong("uid", stu_uid);
        KnowledgePointMasteryFragment fragment = new KnowledgePointMasteryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout params of the inflated root are not applied.
        view = inflater.inflate(R.layout.activity_subject_assessment,null);
        Bundle bundle = getArguments();
        if(bundle != null){
            subjectAssessmentData = (SubjectAssessmentData) bundle.getSerializable("data");
            stu_uid = bundle.getLong("uid");
        }
        // Runs after the arguments are read, because initView and the adapter dereference
        // subjectAssessmentData directly.
        initView();
        return view;
    }



    public void initView(){
        Context context = view.getContext();
        // The placeholder SDEnum gets only a name, so its id keeps the field default.
        subject = new SDEnum();
        subject.name = context.getString(R.string.str_all_subject);
        subjectDefault = subject;
        // A null or empty grade name falls back to the "all classes" label.
        String grade_name = subjectAssessmentData.grade_name;
        if(TextUtils.isEmpty(grade_name))
            grade_name = context.getString(R.string.str_all_classes);
        // With no groups, the no-data view is shown and the selector bar is hidden; the list still
        // gets an adapter that reports zero groups.
        if(subjectAssessmentData.list.size() == 0){
            view.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
            view.findViewById(R.id.chose_view).setVisibility(View.GONE);
        }else {
            view.findViewById(R.id.nodata).setVisibility(View.GONE);
            view.findViewById(R.id.chose_view).setVisibility(View.VISIBLE);
        }
        View subject_layout_ll = view.findViewById(R.id.assessment_layout_left);
        View grade_layout_ll = view.findViewById(R.id.assessment_layout_right);
        subject_text =  view.findViewById(R.id.assessment_graed);
        ExpandableListView ex_list = view.findViewById(R.id.assessment_ex_list);//展开列表
        grade_text =  view.findViewById(R.id.assessment_class);
        // Removes the built-in expand indicator, because getGroupView rotates its own arrow
        // instead.
        ex_list.setGroupIndicator(null);
        ex_list.setDivider(null);
        subject_layout_ll.setOnClickListener(this);
        grade_layout_ll.setOnClickListener(this);
        // The adapter reads subjectAssessmentData on every call instead of copying its lists.
        ex_list.setAdapter(new FramentExAdapter());
        grade_text.setText(grade_name);
        subject_text.setText(subject.name);
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        // Returns when the fragment is detached, since the dialogs and the app message both need
        // the activity.
        if(activity == null)
            return;
        switch (v.getId()){
            case R.id.assessment_layout_left:
                // An empty subject list shows a tip and opens no dialog.
                if(subjectAssessmentData.subject_list.size() == 0){
                    EduYunClientApp.getInstance(activity).showMessage(R.string.tips_no_subject_data);
                    return;
                }
                if(subjectDialog == null){
                    //选择的科目
                    subjectDialog = new CommonSelectDialog<>(activity,new OnCommonSelectCallBackExListener1<SDEnum>() {
                        @Override
                        public boolean isItemSelect(SDEnum item) {
                            return item.equals(subject);
                        }
                        @Override
                        public void onCommonSelect (SDEnum subject,int position) {
                            // The qualified this is needed because the parameter shadows the field
                            // of the same name.
                            KnowledgePointMasteryFragment.this.subject = subject;
                            subject_text.setText(subject.name);
                            subject_text.setSelected(true);
                            knowLlegeBean = new KnowLlegeBean();
                            // The subject id is narrowed to int, while the grade comes from the
                            // shared data, so the request keeps the term currently chosen.
                            knowLlegeBean.subject_id = (int) subject.id;
                            knowLlegeBean.grade_id = subjectAssessmentData.grade_id;
                            knowLlegeBean.stu_id = stu_uid;
                            getList(knowLlegeBean);

                        }
                    });
                    subjectDialog.setTitle(R.string.select_subject);
                    subjectDialog.setSelectObjects(subjectAssessmentData.subject_list);
                }
                subjectDialog.showSelect();
                break;
            case R.id.assessment_layout_right:
                if(subjectAssessmentData.grade_list.size() == 0){
                    EduYunClientApp.getInstance(activity).showMessage(R.string.tips_no_learn_time_data);
                    return;
                }
                if(gradeDialog == null){
                    gradeDialog = new CommonSelectDialog<>(activity,new OnCommonSelectCallBackExListener1<SDEnum>() {
                        @Override
                        public boolean isItemSelect(SDEnum item) {
                            // The highlighted term is matched by id against the shared grade_id,
                            // which the selection below updates.
                            return item.id == subjectAssessmentData.grade_id;
                        }
                        @Override
                        public void onCommonSelect (SDEnum grade, int position) {
                            grade_text.setText(grade.name);
                            grade_text.setSelected(true);
                            // A term change resets the subject to the placeholder and clears its
                            // selected look, and the request below leaves subject_id unset.
                            subject = subjectDefault;
                            subject_text.setText(subject.name);
                            subject_text.setSelected(false);
                            // Writing grade_id back into the shared data makes later subject
                            // requests and the highlight check use the new term.
                            subjectAssessmentData.grade_id = (int) grade.id;
                            knowLlegeBean = new KnowLlegeBean();
                            knowLlegeBean.grade_id = subjectAssessmentData.grade_id;
                            knowLlegeBean.stu_id = stu_uid;
                            getList(knowLlegeBean);
                        }
                    });
                    gradeDialog.setTitle(R.string.str_choose_term);
                    gradeDialog.setSelectObjects(subjectAssessmentData.grade_list);
                }
                gradeDialog.showSelect();
                break;
        }

    }
    /**
     * Requests go through the host activity, and the cast assumes the host is
     * SubjectAssessmentDataActivity; the call does nothing when the fragment is detached.
     */
    private void getList(KnowLlegeBean bean){
        if (getActivity() != null){
            ((SubjectAssessmentDataActivity)getActivity()).getDate(bean);
        }
    }
    /**
     * Groups are the entries of subjectAssessmentData.list, and each group's children are that
     * entry's own list.
     */
    private class FramentExAdapter extends BaseExpandableListAdapter{

        @Override
        public int getGroupCount() {
            return subjectAssessmentData.list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return subjectAssessmentData.list.get(groupPosition).list.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return subjectAssessmentData.list.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return subjectAssessmentData.list.get(groupPosition).list.get(childPosition);
        }

        /**
         * Positions serve as ids, and hasStableIds reports them as stable.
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
            View view;
            // Inflates the row only when nothing is recycled and caches its views in the tag;
            // recycled rows reuse the cached holder.
            if(convertView == null){
                holder = new GroupViewHolder();
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_groupview_assessment,parent,false);
                holder.number = view.findViewById(R.id.ex_list_num);
                holder.grade = view.findViewById(R.id.ex_list_graed);
                holder.arrow = view.findViewById(R.id.ex_list_arrow);
                // Hides the top spacer on every group row.
                view.findViewById(R.id.view_top).setVisibility(View.GONE);
                view.setTag(holder);
            }else{
                holder = (GroupViewHolder) convertView.getTag();
                view = convertView;
            }
            SubjectAssessmentData.AcknowledgeMasterStatus bean =  subjectAssessmentData.list.get(groupPosition);

            holder.grade.setText(bean.subject_name);

            // The localized question count is wrapped in parentheses, so a count_ti result such as
            // "5 questions" shows as "(5 questions)".
            holder.number.setText(String.format("(%s)",view.getContext().getString(R.string.count_ti,bean.question_num)));
            // The arrow turns 90 degrees while the group is expanded and returns to 0 when it is
            // collapsed.
            if(isExpanded){
                holder.arrow.setRotation(90.0f);
            }else{
                holder.arrow.setRotation(0.0f);
            }
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView;
            ChildViewHolder holder;
            if(view == null){
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_childview_assessment,parent,false);
                holder = new ChildViewHolder();
                holder.knowledge = view.findViewById(R.id.ex_list_child);
                holder.subject_bum = view.findViewById(R.id.ex_subject_num);
                holder.subject_words = view.findViewById(R.id.ex_subject_words);
                // Makes the count and mastery views visible on every child row created here.
                holder.subject_bum.setVisibility(View.VISIBLE);
                holder.subject_words.setVisibility(View.VISIBLE);
                view.setTag(holder);
            }else {
                holder = (ChildViewHolder) view.getTag();
            }

            String name = subjectAssessmentData.list.get(groupPosition).list.get(childPosition).knowledge_name;
            // Names of 10 or more characters are cut to their first 9 plus "...". For example, a
            // 12-character name becomes 9 characters plus "...", while a 9-character name is shown
            // whole.
            if(name.length()>= 10){
                String substring = name.substring(0, 9);
                String name1 = substring + "...";
                holder.knowledge.setText(name1);
            }else {
                holder.knowledge.setText(name);
            }
            SubjectAssessmentData.AcknowledgeMaster masterBean =  subjectAssessmentData.list.get(groupPosition).list.get(childPosition);

            // The child count uses the same count_ti format as the group row, without the
            // parentheses.
            holder.subject_bum.setText(view.getContext().getString(R.string.count_ti,masterBean.knowledge_question_num));
            // The mastery level text is shown exactly as the data gives it.
            holder.subject_words.setText(masterBean.master_level);

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows report themselves as selectable.
            return true;
        }

    }
    /**
     * Caches the group row's views so that recycled rows skip findViewById.
     */
    private class GroupViewHolder{
        TextView number;
        TextView grade;
        ImageView arrow;
    }
    /**
     * Caches the child row's name, question-count and mastery-level views for reuse.
     */
    private class ChildViewHolder{
        TextView knowledge;
        TextView subject_bum;
        TextView subject_words;
    }
}
