/*
 * Shows parent statistics for a school activity in one of two layouts, picked by an int type
 * carried in the fragment arguments. newInstance packs the list, the type and a message object
 * into a Bundle. onCreate reads the type first and uses it to decide how to cast the stored list.
 * onCreateView then builds either an expandable grouped list, whose child taps open a details
 * screen, or a flat list of names. The two notify methods let the host refresh whichever adapter
 * was built.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.io.Serializable;
import java.util.ArrayList;

import garneRio.EduYunClient.IntentData.MessageStatisticsIntentData;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.SchoolActivitiesParentDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.adapter.StatisticsParentListAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.adapter.StatisticsTeacherListAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsParentBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsSingleNameBean;
import garneRio.EduYunClient.view.NoScrollExpandableListView;
import garneRio.EduYunClient.view.NoScrollListView;

public class SchoolActivityParentsFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate; both must use the same constants for the
     * arguments to be found.
     */
    public static final String PARENT_FRAGMENT_MSG="message";
    public static final String PARENT_FRAGMENT_TYPE="parentInfoType";
    public static final String PARENT_FRAGMENT_INFO="parentInfoList";
    /**
     * Set only when InfoType is 0; otherwise parentJustNameInfoList holds the data and this stays
     * null.
     */
    private ArrayList<StatisticsParentBean> parentInfoList;
    private ArrayList<StatisticsSingleNameBean> parentJustNameInfoList;
    private StatisticsParentListAdapter mParentAdapter;
    private StatisticsTeacherListAdapter mTeacherAdapet;

    /**
     * 0 selects the grouped StatisticsParentBean layout; any other value selects the flat
     * StatisticsSingleNameBean layout.
     */
    private int InfoType;
    private MessageStatisticsIntentData mMsg;
    private NoScrollExpandableListView mList;
    private NoScrollListView mTypeOneList;

    /**
     * The list is a raw ArrayList, so its element type must match type: StatisticsParentBean items
     * for 0, StatisticsSingleNameBean items otherwise. The 1 passed to Bundle is only an initial
     * capacity, and the Bundle grows to hold all three entries.
     */
    public static SchoolActivityParentsFragment newInstance(ArrayList list,int type, MessageStatisticsIntentData msg) {
        SchoolActivityParentsFragment f = new SchoolActivityParentsFragment();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable(PARENT_FRAGMENT_INFO, list);
        bundle.putInt(PARENT_FRAGMENT_TYPE,type);
        bundle.putSerializable(PARENT_FRAGMENT_MSG, msg);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type is read before the list because it decides which cast below applies.
        InfoType=getArguments().getInt(PARENT_FRAGMENT_TYPE);

        if (InfoType==0){
            // The cast is unchecked, so a list with the wrong element type shows up only later, as
            // a ClassCastException when an item is used.
            parentInfoList=(ArrayList<StatisticsParentBean>)getArguments().getSerializable(PARENT_FRAGMENT_INFO);
        }else {
            parentJustNameInfoList=(ArrayList<StatisticsSingleNameBean>)getArguments().getSerializable(PARENT_FRAGMENT_INFO);
        }
        mMsg=(MessageStatisticsIntentData)getArguments().getSerializable(PARENT_FRAGMENT_MSG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=null;
        // Both branches inflate the same layout but look up different list views inside it.
        if (InfoType==0){
            view = inflater.inflate(R.layout.statistics_parent_fragment_layout, container, false);
            mList = (NoScrollExpandableListView)view. findViewById(R.id.Edu_Notice_Statistics_Parents_List);
            mParentAdapter=new StatisticsParentListAdapter(getActivity(),parentInfoList);
            mList.setAdapter(mParentAdapter);
            // Passing null removes the default expand and collapse arrow from each group row.
            mList.setGroupIndicator(null);
            mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    Intent mInfoIntent=new Intent(getActivity(), SchoolActivitiesParentDetailsActivity.class);
                    // groupPosition indexes the parent bean and childPosition indexes its inner
                    // list; that child is sent to the details activity as "Info", together with
                    // the message as "msg".
                    mInfoIntent.putExtra("Info",(Serializable) parentInfoList.get(groupPosition).getList().get(childPosition));
                    mInfoIntent.putExtra("msg",mMsg);
                    startActivity(mInfoIntent);
                    // Returning false reports the click as not consumed by this listener.
                    return false;
                }
            });
        }else {
            view=inflater.inflate(R.layout.statistics_parent_fragment_layout, container, false);
            mTypeOneList=(NoScrollListView)view.findViewById(R.id.Edu_Notice_Statistics_Parents_List_Type1);
            // The flat branch reuses the teacher list adapter with an extra true argument, unlike
            // SchoolActivityTeacherFragment, which uses the two-argument constructor.
            mTeacherAdapet=new StatisticsTeacherListAdapter(getActivity(),parentJustNameInfoList,true);
            mTypeOneList.setAdapter(mTeacherAdapet);
        }



        return view;
    }

    /**
     * 刷新数据
     */
    public void notifyAdapterParent(){
        // mParentAdapter exists only after onCreateView has run with type 0, so this call does
        // nothing before the view exists or in the flat layout.
        if (mParentAdapter!=null){
            mParentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新数据
     */
    public void notifyAdapterTeacher(){
        // mTeacherAdapet is built only in the non-zero branch of onCreateView; in any other state
        // the call does nothing.
        if (mTeacherAdapet!=null){
            mTeacherAdapet.notifyDataSetChanged();
        }
    }
}
