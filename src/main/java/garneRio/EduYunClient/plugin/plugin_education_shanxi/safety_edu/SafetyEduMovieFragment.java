/*
 * Shows a pull-to-refresh, load-more list of movie entries for one type, taken from the "typeId"
 * argument. onCreateView reuses one inflated root view, reads the type from the arguments each
 * time, sets up the adapter and empty-state text, then loads from the start. getMoviesList asks
 * MoviesEntity for items after a given last id. In the callback, a code of 0 replaces entityList
 * through RecyclerUtil, and any other code appends the returned items. entityList is the same list
 * EducationListAdapter displays, so every change to it is followed by an adapter notification.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.safety_edu;

import android.content.Intent;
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
import garneRio.EduYunClient.plugin.plugin_education_shanxi.SearchEduActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.adapter.EducationListAdapter;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.MoviesEntity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.intentData.SearchEduIntentData;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.FuncType;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseFragment;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class SafetyEduMovieFragment extends BaseFragment {
    private View mRootView;

    /**
     * Fixed function id, sent to the adapter, the search screen and every list request.
     */
    private int func_id = FuncType.SAFETY_EDU;

    private XRefreshView refreshView;
    public EducationListAdapter listAdapter;
    private final List<MoviesEntity.Movies> entityList = new ArrayList<>();
    private TextView no_info;

    /**
     * Stays 0 until onCreateView reads the arguments.
     */
    private int movie_type = 0;
    private TextView search;

    public static final String FRAGMENT_TYPEID = "typeId";

    public static SafetyEduMovieFragment newInstance(int typeID) {
        SafetyEduMovieFragment fragment = new SafetyEduMovieFragment();
        fragment.setTypeID(typeID);

        return fragment;
    }

    /**
     * Replaces the arguments with a fresh Bundle; the new type takes effect at the next
     * onCreateView.
     */
    public void setTypeID(int typeID) {
        Bundle arg = new Bundle();
        arg.putInt(FRAGMENT_TYPEID, typeID);
        setArguments(arg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only once; later calls reuse the same view, so the list and adapter survive
        // view recreation.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_movies_edu_list, container, false);
            initView(mRootView);
        }
        // A view can have only one parent, so the reused root is detached from its old container
        // before it is returned.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        // Read on every onCreateView, so a fragment retargeted by setTypeID shows its new type and
        // reloads.
        Bundle arges = getArguments();
        if (arges != null) {
            movie_type = arges.getInt(FRAGMENT_TYPEID);
            listAdapter.setMovies_type(movie_type);

            // Types 4 and 5, the two the activity creates, get a different search hint and no-data
            // text.
            if (movie_type == 4 || movie_type == 5) {
                search.setHint(R.string.tips_move_hint_2);
                no_info.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.nodata), null, null, null);
                no_info.setText(R.string.str_no_data);
            }
            // A last id of 0 requests the list from the start.
            getMoviesList(0);
        }
        return mRootView;
    }

    private void initView(View mRootView) {
        search = mRootView.findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search screen with the current function id and movie type under the
                // extra "IntentData".
                SearchEduIntentData data = new SearchEduIntentData();
                data.func_id = func_id;
                data.movies_type = movie_type;
                Intent intent = new Intent(getContext(), SearchEduActivity.class);
                intent.putExtra("IntentData", data);
                startActivity(intent);
            }
        });
        no_info = (TextView) mRootView.findViewById(R.id.no_info);
        refreshView = (XRefreshView) mRootView.findViewById(R.id.xRefreshView);
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setCustomHeaderView(HostImpl.getHostInterface(getContext()).getRefreshViewHeader());
        refreshView.setCustomFooterView(HostImpl.getHostInterface(getContext()).getRefreshViewFooter());
        refreshView.setNestedScrollView(R.id.movies_recyclerView);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getMoviesList(0);
            }

            @Override
            public void onLoadMore() {
                // Load-more continues from the adapter's last id.
                int lastID = listAdapter.getLastId();
                getMoviesList(lastID);
            }
        });
        RecyclerView recyclerView = mRootView.findViewById(R.id.movies_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        MDefaultItemAnimator itemAnimator = new MDefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        listAdapter = new EducationListAdapter(getActivity(), entityList, func_id);
        recyclerView.setAdapter(listAdapter);
        // movie_type may still be 0 here; onCreateView sets the real type right after initView.
        listAdapter.setMovies_type(movie_type);

    }

    private void getMoviesList(int lastID) {
        MoviesEntity.getMoviesList(getActivity(), func_id, movie_type, "", lastID, 0, 0, new MoviesEntity.OnMoviesListListener() {
            @Override
            public void onMoviesList(MoviesEntity entity, int code, String message) {
                // The refresh spinner is stopped only for code 0.
                if (code == 0) {
                    refreshView.stopRefresh();
                }
                if (entity != null) {
                    //设置没有更多的显示
                    int length = entity.movies_list == null ? 0 : entity.movies_list.size();
                    // Fewer than 15 items marks the last page. For example, 12 items makes noMore
                    // true, while 15 still allows load-more; a null list counts as 0.
                    boolean noMore = length < 15;
                    refreshView.loadCompleted(noMore);
                    if (code == 0) {
                        RecyclerUtil.updateRecycler(listAdapter, entityList, entity.movies_list, no_info);
                    } else if (length > 0) {
                        // Appends after the current items. For example, with 30 items held and 15
                        // returned, positions 30 to 44 are reported as inserted.
                        int lastSize = entityList.size();
                        entityList.addAll(entity.movies_list);
                        listAdapter.notifyItemRangeInserted(lastSize, length);
                    }
                } else {
                    // With no entity, the load-more spinner is stopped and the returned message is
                    // shown.
                    refreshView.stopLoadMore();
                    showMessage(message);
                }
            }
        });
    }
}
