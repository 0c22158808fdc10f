/*
 * Lists a school's majors as an expandable list. Each group is an entry of SchoolDetailBean.major,
 * and its children are that entry's major_s items. onCreateView reads the detail bean and a
 * SchoolLib from the fragment arguments and toggles the no-data view. It then calls initView,
 * which installs the inner adapter and a child-click listener, and both read these fields
 * directly. Tapping a child builds a MajorRequest from the group id, the child id, the SchoolLib
 * id and the child name. It then starts CollegeEajorDatailActivity with that request under
 * "REQUEST_DATA".
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.CollegeEajorDatailActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolDetailBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolListResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.MajorRequest;
import garneRio.EduYunClient.util.ListUtil;

//专业介绍
public class CollegeMajorFragment extends Fragment {
    private SchoolDetailBean schoolDetailBean;
    private SchoolListResult.SchoolLib schoolLib;
    /**
     * The root view is kept so that initView, which takes no parameter, can look up its children.
     */
    private View view;

    /**
     * Both objects are stored as Serializable arguments under "data" and "schoolLib".
     */
    public static CollegeMajorFragment newInstance(SchoolDetailBean schoolDetailBean, SchoolListResult.SchoolLib schoolLib) {
        Bundle args = new Bundle();
        args.putSerializable("data", schoolDetailBean);
        args.putSerializable("schoolLib", schoolLib);
        CollegeMajorFragment fragment = new CollegeMajorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_college_line_view, container, false);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // schoolDetailBean must be non-null here because its major list is checked at once.
            schoolDetailBean = (SchoolDetailBean) arguments.getSerializable("data");
            schoolLib = (SchoolListResult.SchoolLib) arguments.getSerializable("schoolLib");
            // If ListUtil reports the major list empty, nodata_college is shown; otherwise it is
            // hidden.
            if (ListUtil.isEmpty(schoolDetailBean.major)) {
                view.findViewById(R.id.nodata_college).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.nodata_college).setVisibility(View.GONE);
            }
        }
        // This must run after the arguments are read, because the adapter and the click listener
        // use schoolDetailBean and schoolLib.
        initView();
        return view;
    }

    public void initView() {
        ExpandableListView exCollegelist = (ExpandableListView) view.findViewById(R.id.ex_college_list);
        // Dividers and the built-in indicators are removed. The group row's own arrow, rotated in
        // getGroupView, shows the expanded state instead.
        exCollegelist.setChildDivider(null);
        exCollegelist.setChildIndicator(null);
        exCollegelist.setGroupIndicator(null);
        exCollegelist.setDivider(null);
        exCollegelist.setAdapter(new CollegeLineRecyclerAdapter());
        exCollegelist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(getContext(), CollegeEajorDatailActivity.class);
                MajorRequest majorRequest = new MajorRequest();
                // groupPosition indexes major and childPosition indexes that group's major_s. The
                // long ids are narrowed to int, which keeps only their low 32 bits.
                majorRequest.major_p_id = (int) schoolDetailBean.major.get(groupPosition).id;//大专业id
                majorRequest.major_s_id = (int) schoolDetailBean.major.get(groupPosition).major_s.get(childPosition).id;//小专业id
                majorRequest.school_lib_id = (int) schoolLib.id;//学校联考库id
                majorRequest.major_name = schoolDetailBean.major.get(groupPosition).major_s.get(childPosition).name;//专业名称
                intent.putExtra("REQUEST_DATA", majorRequest);
                startActivity(intent);
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    /**
     * Reads schoolDetailBean on every call instead of holding its own copy, so counts and rows
     * reflect the bean's current lists.
     */
    public class CollegeLineRecyclerAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            // With no majors the list shows zero groups, and the nodata_college view set in
            // onCreateView covers that case.
            return !ListUtil.isEmpty(schoolDetailBean.major) ? schoolDetailBean.major.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The group's major_s is read without a check, so each non-empty group must have a
            // non-null sub-major list.
            return !ListUtil.isEmpty(schoolDetailBean.major) ? schoolDetailBean.major.get(groupPosition).major_s.size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return schoolDetailBean.major.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return schoolDetailBean.major.get(groupPosition).major_s.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions; for example, the third group gets id 2.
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

        /**
         * A row is inflated only when no recycled view is offered. Its child views are cached in a
         * GroupHolder stored as the tag, so reused rows skip findViewById.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_college, parent, false);
                holder = new GroupHolder();
                holder.name = (TextView) convertView.findViewById(R.id.item_college_name);
                holder.num = (TextView) convertView.findViewById(R.id.item_college_num);
                holder.pic = (ImageView) convertView.findViewById(R.id.college_right_arrow);
                holder.view = convertView.findViewById(R.id.line_view);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // line_view is hidden for group 0 and shown for every later group.
            if (groupPosition == 0) {
                holder.view.setVisibility(View.GONE);
            } else {
                holder.view.setVisibility(View.VISIBLE);
            }
            holder.name.setText(schoolDetailBean.major.get(groupPosition).name);
            // Fills the child_list_count format with the sub-major count; for example, a group
            // with 5 sub-majors passes 5.
            holder.num.setText(getResources().getString(R.string.child_list_count, schoolDetailBean.major.get(groupPosition).major_s.size()));
            // The arrow is turned 90 degrees while the group is open and reset to 0 when it is
            // closed. Both branches are set because recycled rows keep their old rotation.
            if (isExpanded) {
                holder.pic.setRotation(90);
            } else {
                holder.pic.setRotation(0);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            if (convertView == null) {
                // Child rows use the same tag-holder recycling as group rows.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_child_college, parent, false);
                holder = new ChildHolder();
                holder.content = (TextView) convertView.findViewById(R.id.item_college_content);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            holder.content.setText(schoolDetailBean.major.get(groupPosition).major_s.get(childPosition).name);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable, or onChildClick in initView would not fire.
            return true;
        }

        class ChildHolder {
            TextView content;
        }

        class GroupHolder {
            TextView name;
            TextView num;
            ImageView pic;
            View view;
        }
    }
}
