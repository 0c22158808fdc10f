/*
 * Sets up a pull-to-refresh list of repair orders inside a fragment created through newInstance,
 * which stores the list type in the fragment's arguments. onCreateView inflates and wires the
 * layout through initView only once, then reuses that root view on later calls after detaching it
 * from any earlier parent. Every list built here attaches the shared static recycled pool, sized
 * for 10 rows, and onDestroy drops that pool when the destroyed fragment's list is the one holding
 * it. Each row holder looks up its order fields, underlines the phone text and opens a two-button
 * dialog from its bottom button.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseFragment;
import garneRio.EduYunClient.ui.common.CommonRefreshViewFooter;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;

/**
 * 物品报修：订单列表
 */
public class RepairsListFragment extends BaseFragment {
    private View mRootView;
    private TextView nodataLion;
    private XRefreshView mXRefreshView;
    private Activity activity;
    private int mDivider=0;//分割线高度
    private RepairsListAdapter mAdapter;
    /**
     * Static, so every instance of this fragment shares one pool of recycled rows until the
     * fragment whose list holds it is destroyed.
     */
    public static RecyclerView.RecycledViewPool recyclerPool;
    /**
     * Filter code kept when the fragment has no arguments; newInstance always supplies one.
     */
    private int mListType = 99;
    private static final String LIST_TYPE = "list_type";
    public static RepairsListFragment newInstance(int listType) {
        RepairsListFragment fragment = new RepairsListFragment();
        Bundle args = new Bundle();
        args.putInt(LIST_TYPE, listType);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and wired once per fragment instance, so coming back to this
        // fragment keeps the same views and adapter instead of rebuilding them.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_repairs_list_fragment, container, false);
            initView(mRootView);
        }
        ViewGroup parent = (ViewGroup)mRootView.getParent();
        // A view can have only one parent, so the cached root must leave the container it was last
        // attached to before the framework adds it again; otherwise that add throws
        // IllegalStateException.
        if( parent!=null ) {
            parent.removeView(mRootView) ;
        }
        // Arguments are read on every call and overwrite mListType with the value newInstance
        // stored.
        Bundle bundle = getArguments();
        if( bundle!=null ) {
            mListType = bundle.getInt(LIST_TYPE);
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if( mRootView!=null ) {
            RecyclerView recyclerView = mRootView.findViewById(R.id.repairs_recycler);
            // The pool is compared by reference, so it is cleared only while this fragment's list
            // still uses the static one; the next initView then takes a fresh pool from its own
            // RecyclerView.
            if( recyclerView!=null && recyclerView.getRecycledViewPool()==recyclerPool ) {
                recyclerPool.clear();
                recyclerPool = null;
            }
        }
    }

    private void initView(View rootView) {
        activity=getActivity();
        // The divider height is resolved to whole pixels for the current density once, before any
        // row is laid out.
        mDivider = activity.getResources().getDimensionPixelSize(R.dimen.common_dp_1);
        nodataLion=rootView.findViewById(R.id.repairs_lion);
        mXRefreshView=rootView.findViewById(R.id.repairs_refresh);
        RecyclerView mRecyclerView=rootView.findViewById(R.id.repairs_recycler);
        mAdapter=new RepairsListAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Only the first fragment to reach this point configures the pool; view type 0 is the
        // adapter's only type because getItemViewType is not overridden, and up to 10 of those
        // rows are kept for reuse. Later instances attach the same pool with that limit.
        if( recyclerPool==null ) {
            recyclerPool = mRecyclerView.getRecycledViewPool();
            recyclerPool.setMaxRecycledViews(0, 10);
        }
        mRecyclerView.setRecycledViewPool(recyclerPool);
        mRecyclerView.setItemAnimator(new MDefaultItemAnimator());
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds mDivider pixels below every row and nothing on the other sides, which
                // leaves the gaps that act as dividers.
                outRect.set(0, 0, 0, mDivider);
            }
        });
        mXRefreshView.setNestedScrollView(mRecyclerView);
        mXRefreshView.setMoveForHorizontal(true);
        mXRefreshView.setPullRefreshEnable(true);
        mXRefreshView.setPullLoadEnable(true);
        mXRefreshView.setCustomFooterView(new CommonRefreshViewFooter(activity));
        // The pinned time and header view come from the host interface rather than being fixed
        // here.
        mXRefreshView.setPinnedTime(HostImpl.getHostInterface(activity).getRefreshPinnedTime());
        mXRefreshView.setCustomHeaderView(HostImpl.getHostInterface(activity).getRefreshViewHeader());
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    private class RepairsListAdapter extends RecyclerView.Adapter<RepairsListHolder> {

        @Override
        public RepairsListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view=LayoutInflater.from(activity).inflate(R.layout.view_repairs_list_item,parent,false);
            return new RepairsListHolder(view);
        }

        @Override
        public void onBindViewHolder(RepairsListHolder holder, int position) {
        }

        @Override
        public void onBindViewHolder(RepairsListHolder holder, int position, List<Object> payloads) {
            // Partial updates that carry payloads change nothing; only a bind without payloads
            // goes on to the full bind.
            if( payloads.isEmpty() )
                onBindViewHolder(holder, position);
        }
        @Override
        public int getItemCount() {
            // Always zero rows, so the list stays empty.
            return 0;
        }
    }

    private class RepairsListHolder extends RecyclerView.ViewHolder {
        TextView tv_repairs_odd,tv_repairs_status,tv_repairs_address,tv_repairs_type,tv_repairs_person,tv_repairs_phone,tv_buttom;
        RepairsListHolder(View v) {
            super(v);
            tv_repairs_odd=v.findViewById(R.id.tv_repairs_odd);
            tv_repairs_status=v.findViewById(R.id.tv_repairs_status);
            tv_repairs_address=v.findViewById(R.id.tv_repairs_address);
            tv_repairs_type=v.findViewById(R.id.tv_repairs_type);
            tv_repairs_person=v.findViewById(R.id.tv_repairs_person);
            tv_repairs_phone=v.findViewById(R.id.tv_repairs_phone);
            // Underline is added to the flags already set on this paint.
            tv_repairs_phone.getPaint().setFlags(tv_repairs_phone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            tv_buttom=v.findViewById(R.id.tv_buttom);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            tv_buttom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a two-button CommonDialog whose labels come from string resources;
                    // neither button's listener changes any state here.
                    CommonDialog.Build(activity)
                            .setCancel(getString(R.string.str_char_yes), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .setConfirm(getString(R.string.str_char_no), null)
                            .showconfirm();
                }
            });
        }
    }
}
