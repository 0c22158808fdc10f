/*
 * Shows a paged list of meeting attendance entries in a pull-to-refresh RecyclerView, filtered by
 * a type value and paged by an order_id cursor. Every load goes through initData, which asks
 * MeetingAttendanceListResult for the page after last_order_id and fills the one list instance the
 * adapter reads. Creating the view loads from the cursor given in the arguments. Resuming and
 * pull-to-refresh reset the cursor to 0, and pulling up loads the next page. Other code can force
 * a reload through the static refresh method, which sends a local broadcast that the receiver
 * turns into a new filter and cursor.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.adapter.MeettingListAdapter;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceListResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.ListForAddAndClear;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.util.ListUtil;

public class MeetingFragment extends Fragment {
    private MeettingListAdapter meettingListAdapter;
    private XRefreshView refreshView;
    private RecyclerView meeting_recycler;
    private TextView nodate;
    /**
     * The adapter gets this same instance in initView, so it must be changed in place and never
     * reassigned, and each change must be followed by notifyDataSetChanged.
     */
    private List<MeetingAttendanceListResult.MeetingAttendanceList> list = new ArrayList<>();
    /**
     * Filter sent with every request. It comes from the arguments bundle or from a refresh
     * broadcast.
     */
    private int select_type;
    private int last_order_id;//order_id of the last loaded item, 0 for the first page


    /**
     * Only action.refreshList is handled. Its extras get_type and get_id replace the filter and
     * cursor, each falling back to 0 when absent. A non-load-more request then runs, so the list
     * is replaced rather than appended.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "action.refreshList":
                        select_type = intent.getIntExtra("get_type", 0);
                        last_order_id = intent.getIntExtra("get_id", 0);
                        initData(false);
                        break;
                }
            }
        }
    };

    /**
     * onCreateView reads the filter and cursor back from the arguments under these same keys.
     */
    public static MeetingFragment newInstance(int select_type, int last_order_id) {
        Bundle args = new Bundle();
        args.putInt("select_type", select_type);
        args.putInt("last_order_id", last_order_id);
        MeetingFragment fragment = new MeetingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration goes through LocalBroadcastManager, so only broadcasts sent the same way
        // inside this process reach the receiver. refresh sends them that way. Registration is
        // skipped while the fragment has no context.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.refreshList");
        Context context = getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
        }
        // Coming back shows the first page again, so the cursor is reset as on pull-to-refresh.
        last_order_id = 0;
        initData(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_teacher_leave_list_fragment, container, false);

        // Precondition: the fragment must be created through newInstance, because the arguments
        // bundle is read without a null check.
        Bundle bundle = getArguments();
        select_type = bundle.getInt("select_type");
        last_order_id = bundle.getInt("last_order_id");

        // initView runs right after this call and assigns refreshView, nodate and the adapter,
        // which the result callback uses.
        initData(false);
        initView(view);


        return view;
    }

    /**
     * The extras are named get_type and get_id to match what the receiver reads. A cursor of 0
     * asks for the first page.
     */
    public static void refresh(Context context, int select_type, int last_order_id) {
        Intent intent = new Intent();
        intent.setAction("action.refreshList");
        intent.putExtra("get_type", select_type);
        intent.putExtra("get_id", last_order_id);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Requests one page for select_type, starting after last_order_id. In both modes the list ends
     * up holding the returned page. A first page sets the cursor to its last order_id. On load-more,
     * the cursor moves to the last order_id only when the page has items not already listed.
     */
    private void initData(final boolean isLoadMore) {
        // The callback gets a null result on failure, and errorMessage is then shown as a toast.
        MeetingAttendanceListResult.getMeetingAttendanceList(getContext(), select_type, last_order_id, new OnResultListener<MeetingAttendanceListResult>() {
            @Override
            public void onResult(MeetingAttendanceListResult result, String errorMessage) {
                // Both indicators are stopped first, so the header or footer is released whichever
                // gesture started the request, including on failure.
                refreshView.stopRefresh();
                refreshView.stopLoadMore();
                if (result != null) {
                    // A first-page load drops the earlier items.
                    if (!isLoadMore) {
                        if (!ListUtil.isEmpty(list)) {
                            list.clear();
                        }
                    }
                    if (!ListUtil.isEmpty(result.list)) {
                        if (isLoadMore) {//skip pages that are already in the list
                            // containsAll compares through the items' equals method. A page that
                            // is already listed leaves the cursor where it was.
                            if (!list.containsAll(result.list)) {
                                list.addAll(result.list);
                                last_order_id = list.get(list.size() - 1).order_id;
                            }
                        }
                        ListForAddAndClear.clearList(list);
                        list.addAll(result.list);
                        if (!isLoadMore) {
                            // Example: if the last item of a first page has order_id 57, the
                            // cursor becomes 57 and the next load-more asks for items after 57.
                            last_order_id = list.get(list.size() - 1).order_id;
                        }
                        nodate.setVisibility(View.GONE);
                    } else if (!isLoadMore) {
                        nodate.setVisibility(View.VISIBLE);
                    }
                } else {
                    Context context = getContext();
                    if (context != null) {
                        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
                // This runs on success and failure alike, so the RecyclerView is redrawn from list
                // either way.
                meettingListAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initView(View view) {
        refreshView = view.findViewById(R.id.teacher_leave_refresh);
        meeting_recycler = view.findViewById(R.id.teacher_leave_recycler);
        nodate = view.findViewById(R.id.teacher_leave_lion);
        meeting_recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        meettingListAdapter = new MeettingListAdapter(getContext(), list);
        meeting_recycler.setAdapter(meettingListAdapter);
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setNestedScrollView(meeting_recycler);
        refreshView.setCustomFooterView(HostImpl.getHostInterface(getContext()).getRefreshViewFooter());
        refreshView.setCustomHeaderView(HostImpl.getHostInterface(getContext()).getRefreshViewHeader());
        // Pull-down maps to a first-page request and pull-up to a next-page request from the
        // current cursor.
        refreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // The cursor is set back to 0 before the request so that the first page comes
                // back.
                last_order_id = 0;
                initData(false);
            }

            @Override
            public void onLoadMore() {
                initData(true);
            }

            @Override
            public void onHeaderMove(double v, int i) {

            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistering happens here rather than in onPause, so the receiver keeps firing while
        // the fragment is paused but not destroyed.
        Context context = getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }
}
