/*
 * Shows a flat list of name-only teacher statistics entries. newInstance stores the list in the
 * arguments, onCreate reads it back, and onCreateView binds it to a StatisticsTeacherListAdapter.
 * notifyAdapterTeacher refreshes the list once the view has been built and does nothing before
 * that.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.adapter.StatisticsTeacherListAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsSingleNameBean;
import garneRio.EduYunClient.view.NoScrollListView;

public class SchoolActivityTeacherFragment extends Fragment {
    public static final String TEACHER_FRAGMENT_INFO="teacherInfoList";
    ArrayList<StatisticsSingleNameBean> teacherInfoList;

    private StatisticsTeacherListAdapter mAdapter;


    /**
     * The list is stored under TEACHER_FRAGMENT_INFO and read back in onCreate; 1 is only the
     * Bundle's starting capacity.
     */
    public static SchoolActivityTeacherFragment newInstance(ArrayList<StatisticsSingleNameBean> list) {
        SchoolActivityTeacherFragment f = new SchoolActivityTeacherFragment();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable(TEACHER_FRAGMENT_INFO, list);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast, so the stored list must hold StatisticsSingleNameBean items.
        teacherInfoList=(ArrayList<StatisticsSingleNameBean>)getArguments().getSerializable(TEACHER_FRAGMENT_INFO);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.statistics_teachter_fragment_layout, container, false);
        NoScrollListView mList = (NoScrollListView)view. findViewById(R.id.edu_noticeAct_statisticsTeachFragment_List);
        // mAdapter is assigned here, so it is null until the view has been created.
        mAdapter=new StatisticsTeacherListAdapter(getActivity(),teacherInfoList);
        mList.setAdapter(mAdapter);
        return view;
    }

    /**
     * 刷新数据
     */
    public void notifyAdapterTeacher(){
        // The guard makes refresh requests that arrive before onCreateView harmless no-ops.
        if (mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
    }

}
