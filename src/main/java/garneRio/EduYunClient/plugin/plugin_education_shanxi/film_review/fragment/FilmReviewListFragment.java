/*
 * Shows a paged list of review articles for one competition in a RecyclerView wrapped by an
 * XRefreshView, fetching each page through FielReviewListResult.getFielReviewListResult with the
 * shared `data` request object. newInstance puts the competition id and type into arguments;
 * onCreateView copies them into `data`, and initView builds the view once and asks for the first
 * page. Each non-empty reply fills articleList and moves data.last_order_id to the last row's
 * order_id. Every reply then re-attaches the scroll and refresh listeners, which flip the static
 * FilmReviewListActivity.isVisi flag, notify the host through OnFragmentInteractionListener and
 * change the top padding via setRecyclerView.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewListEntity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewListResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.FilmReviewDetailActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.FilmReviewListActivity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseFragment;
import garneRio.EduYunClient.ui.common.CommonRefreshViewFooter;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.CircleImageView;

public class FilmReviewListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private XRefreshView xRefreshView;
    private TextView tv_nodata;
    /**
     * Request parameters sent with every fetch: competition id and type, the paging cursor
     * last_order_id and page_size.
     */
    private FielReviewListEntity data = new FielReviewListEntity();
    private ListAdapter adapter;
    /**
     * Rows shown by ListAdapter, which reads this list directly; a refresh replaces its contents
     * and a load-more appends to it.
     */
    private List<FielReviewListResult.FielReviewArticle> articleList = new ArrayList<>();
    /**
     * Cached so onCreateView inflates and initialises only once and returns the same view when the
     * view is created again.
     */
    private View mRootView;
    private View mHeadView;
    private View mFootView;
    /**
     * Set only when the host context implements the interface, otherwise it stays null.
     */
    private OnFragmentInteractionListener mListener;

    public FilmReviewListFragment() {
    }

    /**
     * Only data.megagame_id is taken from the entity, stored as "com_id" next to com_type, so its
     * other fields do not reach the fragment.
     */
    public static FilmReviewListFragment newInstance(FielReviewListEntity data, int com_type) {
        FilmReviewListFragment fragment = new FilmReviewListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("com_id", data.megagame_id);
        bundle.putInt("com_type", com_type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("UseRequireInsteadOfGet")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-checked on every onCreateView, so the listener follows the current host context.
        if (getContext() instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) getContext();
        }
        // Arguments are read and the first fetch is started only on the first inflate; later calls
        // return the cached view unchanged.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.film_review_list_fragment, container, false);
            Bundle bundle = getArguments();
            if (bundle != null) {
                data.megagame_id = bundle.getInt("com_id");
                data.competed_type = bundle.getInt("com_type");
            }
            initView(mRootView);
        }
        return mRootView;
    }

    /**
     * Configures refresh, paging, header and footer, then starts the first fetch; the scroll and
     * refresh listeners are attached only later, by getListener after a reply.
     */
    private void initView(View view) {
        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.rv_list);
        tv_nodata = view.findViewById(R.id.tv_nodata);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        xRefreshView = (XRefreshView) view.findViewById(R.id.apply_for_sth_refresh);
        xRefreshView.setNestedScrollView(recyclerView);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        //上拉加载时底部加载提示
        mFootView = new CommonRefreshViewFooter(context);
        CommonRefreshViewFooter commonRefreshViewFooter = (CommonRefreshViewFooter) mFootView;
        xRefreshView.setCustomFooterView(commonRefreshViewFooter);
        // The time the refresh view stays pinned at the top comes from the host interface.
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(context).getRefreshPinnedTime());//设置刷新视图在屏幕顶部停留的时间
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        mHeadView = HostImpl.getHostInterface(context).getRefreshViewHeader();
        xRefreshView.setCustomHeaderView(mHeadView);

        // true makes the first reply replace any rows and show the no-data label if it is empty.
        getListResult(true);
    }


    /**
     * Chooses the refresh listener by the row count at call time. With no rows, pulling does not
     * toggle the bar by header movement; with rows, onHeaderMove also toggles it.
     */
    private void getListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling up shows the bar. Checking isVisi first makes the padding change and
                // the callback fire once per switch, not on every scroll event.
                if (dy < 0) {
                    if (!FilmReviewListActivity.isVisi) {
                        setRecyclerView(true);
                        mListener.onFragmentInteraction(false);
                        FilmReviewListActivity.isVisi = true;
                    }
                }
                // Scrolling down hides the bar and sends true to the host; showing it sends false.
                if (dy > 0) {
                    if (FilmReviewListActivity.isVisi) {
                        mListener.onFragmentInteraction(true);
                        setRecyclerView(false);
                        FilmReviewListActivity.isVisi = false;
                    }
                }
            }
        });
        if (articleList.size() == 0) {
            xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
                @Override
                public void onRefresh() {
                    if (!FilmReviewListActivity.isVisi) {
                        setRecyclerView(true);
                        mListener.onFragmentInteraction(false);
                        FilmReviewListActivity.isVisi = true;
                    }
                    // A pull-to-refresh restarts paging from cursor 0, the same value onResume
                    // uses to reload from the top.
                    data.last_order_id = 0;
                    getListResult(true);
                }
                @Override
                public void onLoadMore() {
                    // false keeps existing rows, and the request continues after
                    // data.last_order_id.
                    getListResult(false);
                }
            });
        }
        if (articleList.size() > 0) {
            // 有数据时额外根据下拉头部的位移切换顶部栏
            xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
                @Override
                public void onRefresh() {
                    if (!FilmReviewListActivity.isVisi) {
                        setRecyclerView(true);
                        mListener.onFragmentInteraction(false);
                        FilmReviewListActivity.isVisi = true;
                    }
                    data.last_order_id = 0;
                    getListResult(true);
                }


                @Override
                public void onLoadMore() {
                    getListResult(false);
                }

                @Override
                public void onHeaderMove(double headerMovePercent, int offsetY) {
                    super.onHeaderMove(headerMovePercent, offsetY);
                    if (offsetY > 0) {
                        if (!FilmReviewListActivity.isVisi) {
                            setRecyclerView(true);
                            mListener.onFragmentInteraction(false);
                            FilmReviewListActivity.isVisi = true;
                        }
                    }
                    if (offsetY < 0) {
                        if (FilmReviewListActivity.isVisi) {
                            setRecyclerView(false);
                            mListener.onFragmentInteraction(true);
                            FilmReviewListActivity.isVisi = false;
                        }
                    }
                }
            });
        }
    }

    /**
     * The scroll and header handlers pass true when the bar is hidden and false when it is shown.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(boolean isUncombin);
    }

    /**
     * Sets the top padding so rows clear the activity's bars. When barVisible is true the bar is visible,
     * giving 50dp with isScVisi set and 40dp without it. When barVisible is false the padding is 10dp with
     * isScVisi set and 0 without it.
     */
    private void setRecyclerView(boolean barVisible) {
        if (barVisible) {
            if (FilmReviewListActivity.isScVisi){
                recyclerView.setPadding(0, (int) recyclerView.getResources().getDimension(R.dimen.common_dp_50), 0, 0);
            }else {
                recyclerView.setPadding(0, (int) recyclerView.getResources().getDimension(R.dimen.common_dp_40), 0, 0);
            }
        }
        if (!barVisible){
            if (FilmReviewListActivity.isScVisi){
                recyclerView.setPadding(0, (int) recyclerView.getResources().getDimension(R.dimen.common_dp_10), 0, 0);
            }else {
                recyclerView.setPadding(0,0, 0, 0);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void getListResult(boolean refresh) {
        // A detached fragment has no context, so no request is made and the refresh view keeps its
        // state.
        Context context = getContext();
        if (context == null) {
            return;
        }
        FielReviewListResult.getFielReviewListResult(context, data, new FielReviewListResult.OnListListener() {
            @Override
            public void onResult(FielReviewListResult result, int code, String msg) {
                // Both indicators are stopped whatever started the request, because one callback
                // serves refresh, load-more and onResume.
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                if (code == 0)
                    xRefreshView.stopRefresh();
                if (result != null) {
                    // A null ArticleList counts as zero rows.
                    int payResultCount = result.ArticleList == null ? 0 : result.ArticleList.size();
                    // A short page ends paging: 12 rows gives loadCompleted(true), while exactly
                    // 20 keeps load-more enabled.
                    xRefreshView.loadCompleted(payResultCount < 20);
                    // The adapter is attached on the first reply, so the list stays empty until
                    // then.
                    if (adapter == null) {
                        adapter = new ListAdapter();
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                        recyclerView.setAdapter(adapter);
                    }
                    if (payResultCount > 0) {
                        tv_nodata.setVisibility(View.GONE);
                        // Resets the page size after any non-empty reply, so an onResume
                        // enlargement such as 35 applies to one request only.
                        data.page_size = 20;
                        // A refresh replaces the shown rows instead of adding to them.
                        if (refresh && articleList.size() > 0) {
                            articleList.clear();
                        }
                        // A reload from the top (onResume's) replaces the rows too; a next page is added under them.
                        if (code == 0 && !ListUtil.isEmpty(articleList))
                            articleList.clear();
                        articleList.addAll(result.ArticleList);
                        // Re-applies padding for the current bar state after the rows change.
                        setRecyclerView(FilmReviewListActivity.isVisi);
                        // The cursor becomes the last row's order_id, so the next load-more asks
                        // for rows after it.
                        data.last_order_id = articleList.get(articleList.size() - 1).order_id;
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        // An empty load-more leaves the list and label unchanged; only an empty
                        // refresh shows the no-data text.
                        if (refresh) {
                            tv_nodata.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A null result means failure: stop loading and show the server message.
                    xRefreshView.stopLoadMore();
                    showMessage(msg);
                }
                // Re-attached after every reply so getListener picks its branch from the row count
                // just loaded.
                getListener();
            }
        });
    }

    /**
     * Binds articleList rows; because it reads the outer list, changes appear only after
     * notifyDataSetChanged.
     */
    private class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_file_review, parent, false);
            return new ListAdapter.ViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The click handler captures this row's article and passes it whole to the detail
            // screen under "IntentData", which requires the type to be Serializable or Parcelable
            // for putExtra.
            FielReviewListResult.FielReviewArticle article = articleList.get(position);
            holder.ll_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), FilmReviewDetailActivity.class);
                    intent.putExtra("IntentData", article);
                    startActivity(intent);
                }
            });
            // rank_no is an int, so it is turned into text first; passing an int to setText would
            // be read as a resource id.
            holder.tv_num.setText(String.valueOf(article.rank_no));
            holder.tv_name.setText(article.author_name);
            // Serial number, tutor and vote count are filled into format strings from resources.
            holder.tv_number.setText(getString(R.string.serial_number_s_c, article.article_num));
            holder.tv_teacher.setText(getString(R.string.guidance_teacher_c, article.tutor));
            holder.tv_ticket.setText(getString(R.string.works_get_count_vote, article.vote_num));
            holder.tv_title.setText(article.article_title);
            holder.tv_content.setText(article.article_details);
            // The placeholder shows until the author image loads from the cache or the network.
            Drawable mPlaceholder = getContext().getResources().getDrawable(R.drawable.album_6_8_picture);
            FileCacheForImage.DisplayImage(article.author_img, holder.iv_head,
                    new FileCacheForImage.Options(mPlaceholder));
            // recommend_type 1 and 2 each show a different badge; any other value hides it, which
            // also clears a badge left by a recycled row.
            switch (article.recommend_type){
                case 1:
                    holder.iv_recommend.setVisibility(View.VISIBLE);
                    holder.iv_recommend.setImageDrawable(getContext().getResources().getDrawable(R.drawable.xiantuixuan));
                    break;
                case 2:
                    holder.iv_recommend.setVisibility(View.VISIBLE);
                    holder.iv_recommend.setImageDrawable(getContext().getResources().getDrawable(R.drawable.shituixuan));
                    break;
                default:
                    holder.iv_recommend.setVisibility(View.GONE);
                    break;
            }
            // The article picture gets its own placeholder, separate from the author image's.
            Drawable preload = getContext().getResources().getDrawable(R.drawable.zanweifu);
            FileCacheForImage.DisplayImage(article.article_img, holder.tv_pic,
                    new FileCacheForImage.Options(preload));
        }

        @Override
        public int getItemCount() {
            return articleList == null ? 0 : articleList.size();
        }


        /**
         * Looks up the row's views once per inflated item, so binding does no findViewById calls.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_num, tv_number, tv_teacher;
            private TextView tv_name;
            private TextView tv_title;
            private TextView tv_content, tv_ticket;
            private ImageView iv_recommend;
            private CircleImageView iv_head;
            private ImageView tv_pic;
            private LinearLayout ll_all;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                ll_all=itemView.findViewById(R.id.ll_all);
                tv_num = itemView.findViewById(R.id.tv_num);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_number = itemView.findViewById(R.id.tv_number);
                tv_teacher = itemView.findViewById(R.id.tv_teacher);
                tv_ticket = itemView.findViewById(R.id.tv_ticket);
                tv_title = itemView.findViewById(R.id.tv_title);
                tv_content = itemView.findViewById(R.id.tv_content);
                iv_recommend = itemView.findViewById(R.id.iv_recommend);
                tv_pic = itemView.findViewById(R.id.tv_pic);
                iv_head = itemView.findViewById(R.id.iv_head);
            }
        }
    }

    /**
     * Runs only after rows have loaded. It reloads from the top with a page large enough for every
     * shown row: with 45 rows, page_size becomes 45 and last_order_id 0, so one request fetches
     * them again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null && articleList.size() > 0) {
            setRecyclerView(FilmReviewListActivity.isVisi);
            data.last_order_id = 0;
            // With 20 or fewer rows, the current page size is kept.
            if (articleList.size() > 20) {//动态改变每页加载数据条数
                data.page_size = articleList.size();
            }
            // 从头重新加载已显示的全部条数
            getListResult(false);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible, re-applies padding from the static isVisi, which can change while
        // this fragment is hidden.
        if (isVisibleToUser) { // 当前页面对用户可见
            if (adapter != null && articleList.size() > 0) {
                setRecyclerView(FilmReviewListActivity.isVisi);
            }
        }
    }
}
