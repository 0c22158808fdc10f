/*
 * Shows one paged list of movie entries for a type id 1, 2 or 3 in a pull-to-refresh RecyclerView,
 * with a banner header and an animated rank button that appear only for type 1. Every load goes
 * through MoviesEntity.getMoviesList, and its callback treats load_state 0 as a full replacement
 * of entityList and any other state as an append. Pages are requested by last_id: 0 for the first
 * page or a refresh, the adapter's last id for load-more. A local broadcast sent by updateFragment
 * makes each registered instance reload from the start with a page size covering what is already
 * shown. The root view is inflated once and reused, while the receiver is registered in
 * onCreateView and unregistered in onDestroyView.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.movies_edu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.ActivityAnimationBean;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.SearchEduActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.TopBannerActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.adapter.EducationListAdapter;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.MoviesEntity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.intentData.SearchEduIntentData;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.FuncType;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseFragment;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.RecyclerViewHeader;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class MoviesEduFragment extends BaseFragment {
    /**
     * Kept both here and in the arguments bundle; onCreateView reads it back from the bundle.
     */
    private int typeId = 0;
    private BroadcastReceiver mItemViewListClickReceiver;
    private TextView search;
    private RecyclerViewHeader mBannerLayout;
    private ImageView mBanner, paihangBtn;
    private TextView no_info;
    private View mRootView;
    private XRefreshView refreshView;
    /**
     * Shared with listAdapter; changes made here must be followed by an adapter notification.
     */
    private final List<MoviesEntity.Movies> entityList = new ArrayList<>();
    public EducationListAdapter listAdapter;
    private final int func_id = FuncType.MOVIES_EDU;
    /**
     * Static action, so one updateFragment call reaches every instance currently registered.
     */
    private static final String FRAGMENT_UPDATE_LIST = "action:fragment_update_list";
    private static final String FRAGMENT_TYPEID = "typeId";
    private LocalBroadcastManager broadcastManager;

    public static MoviesEduFragment newInstance(int typeId) {
        MoviesEduFragment fragment = new MoviesEduFragment();
        fragment.setTypeID(typeId);
        return fragment;
    }

    /**
     * @param typeID 类型
     * @description 获取传进来的typeID id为1是比赛 2是欣赏 3是微课
     */
    public void setTypeID(int typeID) {
        // Storing the id in the arguments lets onCreateView pick it up, including for a pooled
        // fragment given a new id.
        Bundle bundle = new Bundle();
        bundle.putInt(FRAGMENT_TYPEID, typeID);
        this.typeId = typeID;
        setArguments(bundle);
    }

    /**
     * Triggers the receiver registered in onCreateView of each live instance.
     */
    public static void updateFragment(Context context) {
        Intent intent = new Intent(FRAGMENT_UPDATE_LIST);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only once per instance, so initView and its listeners are set up a single time
        // and the list survives view recreation.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.fragment_movies_edu_list, container, false);
            initView(mRootView);
        }
        // A view that still has a parent cannot be added to a new container, so it is detached
        // from the old one first.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (null != parent) {
            parent.removeView(mRootView);
        }
        // Re-reads the type id on every view creation so the hint and empty-state text follow the
        // current id.
        Bundle bundle = getArguments();
        if (bundle != null) {
            typeId = bundle.getInt(FRAGMENT_TYPEID);
            switch (typeId) {
                case 1:
                    search.setHint(R.string.tips_move_hint_1);
                    // Type 1 puts the placeholder above the text; types 2 and 3 put the no-data
                    // drawable to its left.
                    no_info.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.placeholder), null, null);
                    no_info.setText(R.string.tips_competition_will_come);
                    break;
                case 2:
                case 3:
                    search.setHint(R.string.tips_move_hint_2);
                    no_info.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.nodata), null, null, null);
                    no_info.setText(R.string.str_no_data);
                    break;
                default:
                    break;
            }
        }
        // Registered on each view creation and paired with the unregister in onDestroyView.
        broadcastManager = LocalBroadcastManager.getInstance(inflater.getContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction(FRAGMENT_UPDATE_LIST);
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Requests enough rows to cover everything loaded plus one page, starting from
                // last_id 0: with 20 items, 20 / 15 = 1, plus 1 is 2, so 30 rows; with 0 items, 15
                // rows.
                int pageCurrent = (listAdapter.getItemCount() / 15) + 1;
                getMoviesList(0, (15 * pageCurrent));
            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver, filter);
        // Initial load of the first page each time the view is created.
        getMoviesList(0);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // broadcastManager is only set in onCreateView, so it can still be null here.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(mItemViewListClickReceiver);
        }
        if (mBannerLayout != null) {
            mBannerLayout.detach();
        }
        super.onDestroyView();
    }

    private void initView(View view) {
        search = view.findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchEduIntentData data = new SearchEduIntentData();
                data.func_id = func_id;
                data.movies_type = typeId;
                Intent intent = new Intent(getContext(), SearchEduActivity.class);
                intent.putExtra("IntentData", data);
                startActivity(intent);
            }
        });
        Context context = view.getContext();
        mBanner = view.findViewById(R.id.movies_banner_iamge);
        mBannerLayout = view.findViewById(R.id.movies_banner_iamge_layout);
        no_info = view.findViewById(R.id.no_info);
        refreshView = view.findViewById(R.id.xRefreshView);
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setCustomHeaderView(HostImpl.getHostInterface(context).getRefreshViewHeader());
        refreshView.setCustomFooterView(HostImpl.getHostInterface(context).getRefreshViewFooter());
        refreshView.setNestedScrollView(R.id.movies_recyclerView);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh() {
                getMoviesList(0);
            }

            @Override
            public void onLoadMore() {
                // Load-more pages by the id of the last item already in the adapter.
                int lastId = listAdapter.getLastId();
                getMoviesList(lastId);
            }
        });
        RecyclerView mRecyclerView = view.findViewById(R.id.movies_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Attaches the banner as a header that scrolls with the list.
        mBannerLayout.attachTo(mRecyclerView);
        mRecyclerView.setItemAnimator(new MDefaultItemAnimator());
        listAdapter = new EducationListAdapter(getActivity(), entityList, func_id);
        listAdapter.setMovies_type(typeId);
        mRecyclerView.setAdapter(listAdapter);
        paihangBtn = view.findViewById(R.id.home_paihang_iamge);
        // Hides the rank button until a loaded result supplies a url.
        updateRankBtn(null);
    }

    private void updateRankBtn(final String url) {
        // Shown only for type 1 with a non-empty url; any other case hides it and drops the
        // listener.
        if (typeId == 1 && !TextUtils.isEmpty(url)) {
            paihangBtn.setVisibility(View.VISIBLE);
            // Requires the button's drawable to be an AnimationDrawable; setOneShot(false) makes
            // it loop.
            AnimationDrawable animationDrawable = (AnimationDrawable) paihangBtn.getDrawable();
            animationDrawable.setOneShot(false);
            animationDrawable.start();
            paihangBtn.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    ActivityWebIntentData data = new ActivityWebIntentData();
                    data.url = url;
                    data.hide_title = true;
                    ActivityAnimationBean bean = new ActivityAnimationBean();
                    bean.mOpenEnterAnim = R.anim.activity_slide_right_in;
                    bean.mOpenExitAnim = R.anim.activity_no_anim_out;
                    bean.mCloseExitAnim = R.anim.activity_slide_right_out;
                    WebViewActivity.webActivity(getActivity(), data, bean);
                }
            });
        } else {
            paihangBtn.setVisibility(View.GONE);
            paihangBtn.setOnClickListener(null);
        }
    }

    private void updateBanner(final MoviesEntity entity) {
        // The banner is shown only for type 1 when the result carries an image.
        if (typeId == 1 && !TextUtils.isEmpty(entity.img)) {
            mBannerLayout.setVisibility(View.VISIBLE);
            mBanner.setTag(entity.img);
            FileCacheForImage.DownloadImage(entity.img, mBanner, new FileCacheForImage.SimpleDownCaCheListener());
            mBanner.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    // A click does nothing when the result has no pdf image list.
                    if (entity.pdf_img_url != null) {
                        Intent intent = new Intent(getActivity(), TopBannerActivity.class);
                        intent.putStringArrayListExtra("IntentData", entity.pdf_img_url);
                        startActivity(intent);
                    }
                }
            });
        } else {
            mBanner.setTag(null);
            mBanner.setOnClickListener(null);
            mBannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The default page size of 15 matches the divisor the broadcast receiver uses.
     */
    private void getMoviesList(int last_id) {
        getMoviesList(last_id, 15);
    }

    private void getMoviesList(final int last_id, int page) {
        MoviesEntity.getMoviesList(getActivity(), func_id, typeId, last_id, 0, page, new MoviesEntity.OnMoviesListListener() {
            @Override
            public void onMoviesList(MoviesEntity entity, int load_state, String des) {
                // Only a full load ends the pull-down refresh.
                if (load_state == 0) {
                    refreshView.stopRefresh();
                }
                if (entity != null) {
                    updateBanner(entity);
                    // A null list counts as 0; when fewer rows than page_size arrive, for example
                    // 9 of 15, loadCompleted(true) marks the end of the data.
                    int loadCount = (null == entity.movies_list) ? 0 : entity.movies_list.size();
                    refreshView.loadCompleted(loadCount < entity.page_size);
                    if (load_state == 0) {
                        updateRankBtn(entity.rank_url);
                        // A full load replaces the whole list instead of appending to it.
                        RecyclerUtil.updateRecycler(listAdapter, entityList, entity.movies_list);
                        // The empty message stays hidden while the banner is visible, even with no
                        // list items.
                        if (listAdapter.getItemCount() == 0) {
                            if (mBannerLayout.getVisibility() == View.VISIBLE) {
                                no_info.setVisibility(View.GONE);
                            } else {
                                no_info.setVisibility(View.VISIBLE);
                            }
                        } else {
                            no_info.setVisibility(View.GONE);
                        }
                    } else {
                        if (loadCount > 0) {
                            // Notifies only the new range: with 15 items and 15 more loaded,
                            // positions 15 to 29 are inserted.
                            int before = listAdapter.getItemCount();
                            entityList.addAll(entity.movies_list);
                            listAdapter.notifyItemRangeInserted(before, loadCount);
                        }
                    }
                } else {
                    // With no entity, the message in des is shown and the load-more footer is
                    // stopped.
                    showMessage(des);
                    refreshView.stopLoadMore();
                }
            }
        });
    }

}
