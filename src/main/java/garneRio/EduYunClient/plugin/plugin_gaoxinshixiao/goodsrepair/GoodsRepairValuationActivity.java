/*
 * Lists the evaluations the user has received, in a RecyclerView wrapped by an XRefreshView that
 * supports both pull-to-refresh and load-more. A refresh requests page 0. A load-more requests the
 * page after the one last requested, which getMyValuations records in mPage. Each row is inflated
 * into a ValuationHolder that looks up its avatar, name, time and address, type, content and
 * repair id views once.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonRefreshViewFooter;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;

public class GoodsRepairValuationActivity extends BaseTitleActivity {
    private View mLion;
    private XRefreshView xRefreshView;
    private ValuationAdapter mAdapter;
    /**
     * The item gap in pixels, read once from a dimension resource and applied as the bottom offset
     * of every row.
     */
    private int divider;
    /**
     * The page most recently requested. Pages count from 0, and load-more derives the next page
     * from this value.
     */
    private int mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_repair_valuation);
        initView();
        showLoad();
        // The first load uses page 0, the same page a pull-to-refresh requests.
        getMyValuations(0);
    }

    private void initView() {
        divider = getResources().getDimensionPixelSize(R.dimen.common_dp_10);
        RecyclerView recyclerView = findViewById(R.id.goods_repair_valuation_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // View type 0 is the default type for adapters that do not override getItemViewType. Up to
        // 10 recycled rows of that type are kept for reuse.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 10);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        recyclerView.setAdapter(mAdapter = new ValuationAdapter());
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the bottom offset is set, so each row, including the last, gets a gap of
                // the divider height below it.
                outRect.set(0, 0, 0, divider);
            }
        });
        //刷新
        xRefreshView = findViewById(R.id.goods_repair_valuation_refresh);
        xRefreshView.setNestedScrollView(recyclerView);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setCustomFooterView(new CommonRefreshViewFooter(this));
        // The pinned time and header view come from mHostInterface, not from this screen.
        xRefreshView.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getMyValuations(0);
            }

            @Override
            public void onLoadMore() {
                // For example, if the last request was page 2, load-more asks for page 3.
                getMyValuations(mPage + 1);
            }
        });
        mLion = findViewById(R.id.goods_repair_valuation_lion);
    }

    private void getMyValuations(int page) {
        // The page is recorded when the request is made, not when data arrives. Two load-mores in
        // a row therefore advance two pages.
        mPage = page;

    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_evaluation);
    }

    private class ValuationAdapter extends RecyclerView.Adapter<ValuationHolder> {

        @Override
        public ValuationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing the parent with attachToRoot false makes the row use the parent's layout
            // params without being attached. RecyclerView attaches the row itself.
            return new ValuationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_goods_repari_valuation_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ValuationHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return 0;
        }
    }

    /**
     * Holds the six views of one row so that binding does not repeat findViewById.
     */
    private class ValuationHolder extends RecyclerView.ViewHolder {

        private ImageView head;
        private TextView name;
        private TextView time_addr;
        private TextView type;
        private TextView content;
        private TextView repairid;

        ValuationHolder(View view) {
            super(view);
            head = view.findViewById(R.id.valuation_item_head);
            name = view.findViewById(R.id.valuation_item_name);
            time_addr = view.findViewById(R.id.valuation_item_time_and_addr);
            type = view.findViewById(R.id.valuation_item_type);
            content = view.findViewById(R.id.valuation_item_content);
            repairid = view.findViewById(R.id.valuation_item_id);
        }
    }

}
