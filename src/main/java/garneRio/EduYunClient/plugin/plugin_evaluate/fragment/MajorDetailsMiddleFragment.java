/*
 * Shows a paged list of schools for one major in a RecyclerView inside an XRefreshView, loaded
 * through MajorDetailSchoolListResult.getMajorDetailSchoolList. onAttach reads the three major ids
 * from the arguments before onCreateView builds the views, attaches the adapter and asks for the
 * first page. Pull-to-refresh and load-more share one request method. Paging is keyed by
 * last_order_id, the order_id of the last loaded row, and an order_id of 0 means start over. The
 * adapter wraps schoollist itself, so the list is changed in place and the adapter is then
 * notified.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.fragment;

import android.content.Context;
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
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.MajorSchoolListAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.MajorDetailSchoolListResult;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseFragment;

public class MajorDetailsMiddleFragment extends BaseFragment {

    private View view;
    private XRefreshView xv_school;
    private RecyclerView rv_major_schoollist;
    private MajorSchoolListAdapter MLAadapter;
    private TextView nodata;

    private List<MajorDetailSchoolListResult.MajorSchool> schoollist = new ArrayList<>();
    private int major_p_id, major_s_id, major_id;
    /**
     * Order_id of the last row shown. A value of 0 means nothing is loaded yet, and sending 0
     * makes the callback replace the list instead of appending.
     */
    private int last_order_id;
    private int page_size;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_marjor_middle_view, container, false);
        initView();
        setAdapter();
        // Although loadmore is true, last_order_id is still 0 here, so the request goes out with
        // order_id 0 and page size 10 and is handled as a fresh list.
        getMajorDetailSchoolData(true);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Expects arguments to be set before attach. A missing key reads as 0 from Bundle.getInt.
        Bundle bundle = getArguments();
        major_p_id = bundle.getInt("major_p_id");
        major_s_id = bundle.getInt("major_s_id");
        major_id = bundle.getInt("major_id");
    }

    public void initView() {
        xv_school = view.findViewById(R.id.xv_school);
        rv_major_schoollist = view.findViewById(R.id.rv_major_schoollist);
        nodata = view.findViewById(R.id.nodata);

        xv_school.setPullLoadEnable(true);
        xv_school.setPullRefreshEnable(true);
        xv_school.setCustomHeaderView(HostImpl.getHostInterface(getContext()).getRefreshViewHeader());
        xv_school.setCustomFooterView(HostImpl.getHostInterface(getContext()).getRefreshViewFooter());
        xv_school.setNestedScrollView(rv_major_schoollist);
        // Refresh restarts the list from the top. Load-more continues after last_order_id.
        xv_school.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                getMajorDetailSchoolData(false);
            }

            @Override
            public void onLoadMore() {
                getMajorDetailSchoolData(true);
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {
            }
        });
    }

    /**
     * Builds a new adapter over the same schoollist and resets the views to the list state. It
     * runs again after the first page arrives, and after an empty page when rows already exist.
     */
    public void setAdapter(){
        nodata.setVisibility(View.GONE);
        xv_school.setVisibility(View.VISIBLE);
        LinearLayoutManager linear_manager = new LinearLayoutManager(getContext());
        rv_major_schoollist.setLayoutManager(linear_manager);
        MLAadapter = new MajorSchoolListAdapter(getContext(), schoollist);
        rv_major_schoollist.setAdapter(MLAadapter);
    }

    private void getMajorDetailSchoolData(final boolean loadmore) {
        // Ends any running header or footer animation before a new request starts.
        xv_school.stopRefresh();
        xv_school.stopLoadMore();
        showLoad();
        final int order_id;
        // Load-more asks for 10 rows after the cursor. A refresh restarts from order_id 0 but asks
        // for at least as many rows as are shown: with 23 rows loaded it requests 23, so the list
        // keeps its length.
        if (loadmore) {
            page_size = 10;
            order_id = last_order_id;
        } else {
            // refresh
            page_size = Math.max(schoollist.size(), 10);
            order_id = 0;
        }
        MajorDetailSchoolListResult.getMajorDetailSchoolList(getContext(), major_p_id, major_s_id, order_id, major_id, 0, page_size, new OnResultListener<MajorDetailSchoolListResult>() {
            @Override
            public void onResult(MajorDetailSchoolListResult bean, String errorMsg) {
                dismissLoad();
                // A null result means the request failed. On a refresh the rows already shown are
                // kept in that case.
                if (bean == null) {
                    showMessage(errorMsg);
                    return;
                }
                // Order_id 0 covers both the first load and a refresh. The old rows are dropped
                // only after a successful reply.
                if (order_id == 0) {
                    last_order_id = 0;
                    schoollist.clear();
                    MLAadapter.notifyDataSetChanged();
                }
                if (bean.list.size() > 0){
                    // A page shorter than 10 rows is passed as true to loadCompleted, so the
                    // footer treats the data as finished. For example, 7 rows gives true.
                    xv_school.loadCompleted(bean.list.size() < 10);
                    int old_size = schoollist.size();
                    schoollist.addAll(bean.list);
                    // An insert notice is sent only when rows already existed. An empty list is
                    // instead redrawn by setAdapter below.
                    if (old_size > 0) {
                        int position = old_size;
                        int count = bean.list.size();
                        MLAadapter.notifyItemRangeInserted(position, count);
                    }
                    // The cursor is still 0 only on a first load or refresh, so the adapter is
                    // rebuilt over the newly filled list.
                    if (last_order_id == 0) {
                        setAdapter();
                    }
                    // Moves the cursor to the last row, so the next load-more continues after it.
                    last_order_id = schoollist.get(schoollist.size() - 1).order_id;
                }else {
                    // An empty reply with rows on screen keeps them and recomputes the cursor.
                    // With no rows at all, the no-data text replaces the list.
                    if (schoollist.size() != 0){
                        last_order_id = schoollist.get(schoollist.size() - 1).order_id;
                        setAdapter();
                    }else
                    {
                        nodata.setVisibility(View.VISIBLE);
                        xv_school.setVisibility(View.GONE);
                    }
                }

            }
        });
    }
}
