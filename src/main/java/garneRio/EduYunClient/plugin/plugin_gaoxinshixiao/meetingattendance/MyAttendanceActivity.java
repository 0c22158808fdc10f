/*
 * Shows the meetings the current user has signed in to, as a paged RecyclerView inside an
 * XRefreshView. The list starts loading on create with getData(0), and a pull-to-refresh calls it
 * with 0 again. Load-more passes the order_id of the last row held. Every reply arrives in
 * onNetRequestList, which either replaces myList or appends to it. The adapter reads myList
 * directly, so the list and the adapter notifications must change together.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MySignBean;
import garneRio.EduYunClient.support.inf.OnNetRequestListListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * 我签到的
 */
public class MyAttendanceActivity extends BaseTitleActivity implements OnNetRequestListListener<MySignBean> {
    /**
     * The single backing list for the adapter. It is changed only in onNetRequestList, or through
     * RecyclerUtil.updateRecycler.
     */
    private final List<MySignBean> myList = new ArrayList<>();
    private MyAttendanceAdapter mAdapter;
    private TextView nodata;
    private XRefreshView xRefreshView;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_my_sign_in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attendance);
        initView();
        showLoad();
        getData(0);
    }

    private void initView() {
        nodata = findViewById(R.id.nodata);
        RecyclerView recyclerView = findViewById(R.id.rv_check);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        // View type 0 is the adapter's only type, because getItemViewType is not overridden. The
        // pool keeps up to 15 spare rows of it.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 15);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new MyAttendanceAdapter();
        recyclerView.setAdapter(mAdapter);

        xRefreshView = findViewById(R.id.xRefreshView);
        xRefreshView.setPullRefreshEnable(true);//设置下拉刷新是否可用
        xRefreshView.setPullLoadEnable(true);//设置上拉加载更多是否可用
        xRefreshView.setPinnedTime(2000);
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getData(0);
            }

            @Override
            public void onLoadMore() {
                // The cursor is the order_id of the last row held. With an empty list it stays 0,
                // which makes load-more behave like a refresh.
                int post_order_id = 0;
                int past_size = myList.size();
                if (past_size > 0) {
                    post_order_id = myList.get(past_size - 1).order_id;
                }
                getData(post_order_id);
            }
        });
    }

    private void getData(int post_order_id) {
        MySignBean.getMeetingAttendanceMySignListResult(this, post_order_id, this);
    }

    @Override
    public void onNetRequestList(List<MySignBean> result, int last_id, String reason) {
        dismissLoad();
        if (last_id == 0) {
            xRefreshView.stopRefresh();
        }
        if (result == null) {
            // On failure both spinners are released: refresh was already stopped above if last_id
            // is 0, and load-more is stopped here.
            xRefreshView.stopLoadMore();
            showMessage(reason);
            return;
        }
        int get_count = result.size();
        if (last_id == 0) {
            RecyclerUtil.updateRecycler(mAdapter, myList, result, nodata);
        } else if (get_count > 0) {
            // The insert position is the old count, taken before addAll. Example: 20 rows held and
            // 20 arrive, so rows 20 to 39 are reported as inserted.
            int toplast_count = mAdapter.getItemCount();
            myList.addAll(result);
            mAdapter.notifyItemRangeInserted(toplast_count, get_count);
        }
        // Whether this batch held fewer than 20 rows is passed to loadCompleted, so a short page
        // marks the list as finished.
        xRefreshView.loadCompleted(get_count < 20);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_people, tv_time;

        ViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            tv_people = view.findViewById(R.id.tv_people);
            tv_time = view.findViewById(R.id.tv_time);
        }
    }

    private class MyAttendanceAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_attendance, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            MySignBean bean = myList.get(position);
            // Each line fills a formatted string resource with one bean field.
            holder.tv_name.setText(getString(R.string.meeting_name_c, bean.meeting_name));
            holder.tv_people.setText(getString(R.string.create_people_c, bean.create_name));
            holder.tv_time.setText(getString(R.string.sign_time_c, bean.sign_time));
        }

        @Override
        public int getItemCount() {
            return myList.size();
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position, so it changes whenever rows shift.
            return position;
        }
    }
}
