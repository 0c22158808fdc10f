/*
 * Runs a keyword search over film review articles and keeps a history of past keywords. Typing a
 * keyword and pressing the IME search action, the search button or a history entry resets the
 * paging cursor and calls getListResult. getListResult sends the keyword, the cursor and the
 * contest id taken from the launching intent. Its callback saves the keyword to history through
 * SearchRecordDao, then either shows the empty-state text or fills the result list inside an
 * XRefreshView. Clearing the text hides the results and shows the history grid again. Both
 * adapters read the activity's lists directly, so those lists must be changed on the UI thread and
 * followed by a notify call.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewListEntity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewListResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewListResult.FielReviewArticle;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.db.SearchRecordBean;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.db.SearchRecordDao;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SchoolLive;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * 影评搜索页面
 */
public class SearchFielReviewListActivity extends BaseActivity {

    private XRefreshView search_refreshView;
    /**
     * Paging cursor sent with each request: 0 asks for the first page; otherwise it holds the
     * order_id of the last article already shown.
     */
    private int last_order_id = 0;
    /**
     * A single request object is reused for every call, and getListResult overwrites all three of
     * its fields before each send.
     */
    private FielReviewListEntity data = new FielReviewListEntity();
    /**
     * Backing list for SearchFiemReviewListAdapter; the first page goes through
     * RecyclerUtil.updateRecycler and later pages are appended.
     */
    private List<FielReviewArticle> articleList = new ArrayList<>();
    private SearchFiemReviewListAdapter searchAdapter;
    private EditText search;
    private ImageView iv_search_empty;
    private TextView no_info;
    private TextView clear;
    /**
     * Caps how many history entries initData copies into the grid, newest first; the DAO itself is
     * not trimmed here.
     */
    public static int RECORD_SIZE = 10;//记录数
    private RecordFiemReviewAdapter recordFiemReviewAdapter;
    /**
     * In-memory copy of at most RECORD_SIZE history entries, rebuilt by initData and shown by
     * RecordFiemReviewAdapter.
     */
    private List<SearchRecordBean> recordBeans = new ArrayList<>();
    private SearchRecordDao recordDao;
    /**
     * Keyword of the last submitted search. It is the value actually sent and highlighted, and can
     * differ from what is currently typed in the box.
     */
    private String key_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_education);
        Window window = getWindow();
        if (window != null) {
            // The status-bar styling only runs when a window exists, so onCreate still builds the
            // views if getWindow returns null.
            setViewFitStatusBar(window, findViewById(R.id.layout_search));
            setLightStatusBar(true);
        }
        // Order matters: initData toggles the clear button that initView looks up, and
        // initRefreshView creates searchAdapter, which clearData needs once the text watcher
        // fires.
        initView();
        initData();
        initRefreshView();
    }

    private void initView() {
        search = findViewById(R.id.search);
        MyTextUtils.wipe_Emoji(search);
        MyTextUtils.wipe_Space(search);
        no_info = findViewById(R.id.no_info);
        clear = findViewById(R.id.clear);
        TextView exit = findViewById(R.id.exit);
        clear.setOnClickListener(mUnDoubleClickListener);
        iv_search_empty = findViewById(R.id.iv_search_empty);
        iv_search_empty.setOnClickListener(mUnDoubleClickListener);
        exit.setOnClickListener(mUnDoubleClickListener);
        ImageView iv_exit = findViewById(R.id.iv_exit);
        iv_exit.setOnClickListener(mUnDoubleClickListener);
        iv_exit.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_icon_search).setVisibility(View.GONE);
        exit.setText(R.string.str_search);
        search.setHint(R.string.tips_move_hint_4);
        // The editor action returns true for IME_ACTION_SEARCH even when the trimmed text is
        // blank, so the keyboard's search key is consumed without starting a request.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//搜索
                    String search_corde = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(search_corde)) {
                        key_code = search_corde;
                        Utility.RetractKeyBoard(SearchFielReviewListActivity.this);
                        // A new keyword always restarts from the first page, so results from an
                        // earlier keyword are replaced rather than appended.
                        last_order_id = 0;
                        getListResult();
                    }

                    return true;
                }

                return false;
            }
        });
        search.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                // Emptying the box, whether by typing or through the clear icon, returns the
                // screen to the history view and drops the current results.
                if (TextUtils.isEmpty(s)) {//文本为空
                    search.setSelection(0);
                    iv_search_empty.setVisibility(View.GONE);
                    clearData();

                } else {
                    // Keeps the cursor at the end, for example after a history entry writes its
                    // keyword with setText.
                    search.setSelection(s.length());
                    iv_search_empty.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void initData() {

        // Rebuilt from the DAO on every call, so the grid always mirrors the stored records after
        // an add or delete.
        if (!ListUtil.isEmpty(recordBeans)) recordBeans.clear();
        recordDao = SearchRecordDao.getInstance(this);
        List<SearchRecordBean> list = recordDao.getSearchRecord();
        // The DAO list is reversed so the most recently added keyword comes first. addRecord
        // depends on this by deleting and re-adding a keyword to move it to the top.
        Collections.reverse(list);

        // With 15 stored records and RECORD_SIZE 10, only the 10 newest names are copied into
        // fresh beans; with 4 records all 4 are added as they are.
        if (list.size() >= RECORD_SIZE) {

            for (int i = 0; i < RECORD_SIZE; i++) {

                SearchRecordBean recordBean = new SearchRecordBean();
                recordBean.name = list.get(i).name;
                recordBeans.add(recordBean);
            }
        } else {

            recordBeans.addAll(list);
        }

        if (recordBeans.size() != 0) {

            clear.setVisibility(View.VISIBLE);
        } else {

            clear.setVisibility(View.GONE);
        }

        // Each call sets a new two-column layout manager and a new adapter on the history grid, so
        // any adapter reference taken earlier goes stale.
        RecyclerView mRecordRecyclerView = findViewById(R.id.record_recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        mRecordRecyclerView.setLayoutManager(layoutManager);
        mRecordRecyclerView.setHasFixedSize(true);
        recordFiemReviewAdapter = new RecordFiemReviewAdapter();
        mRecordRecyclerView.setAdapter(recordFiemReviewAdapter);

    }

    private void initRefreshView() {

        search_refreshView = findViewById(R.id.search_refreshView);
        search_refreshView.setPullRefreshEnable(true);
        search_refreshView.setPullLoadEnable(true);
        search_refreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        search_refreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        search_refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull-to-refresh reuses the current key_code and reloads the first page.
                last_order_id = 0;
                getListResult();
            }

            @Override
            public void onLoadMore() {
                // If no articles are shown yet, the cursor keeps its previous value instead of
                // being reset.
                int size = articleList.size();
                if (size > 0) {
                    last_order_id = articleList.get(size - 1).order_id;
                }
                getListResult();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.search_recyclerView);
        recyclerView.setHasFixedSize(true);
        // The result RecyclerView is handed to XRefreshView as its nested scroll child, so pull
        // and load-more gestures are detected while scrolling it.
        search_refreshView.setNestedScrollView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        searchAdapter = new SearchFiemReviewListAdapter();
        recyclerView.setAdapter(searchAdapter);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {

                switch (v.getId()) {

                    case R.id.iv_exit:
                        finish();
                        break;

                    case R.id.iv_search_empty:
                        // setText("") triggers the text watcher, which already calls clearData;
                        // the explicit call below repeats the same hide-results step.
                        search.setText("");
                        clearData();
                        break;

                    case R.id.exit:

                        String key_word = search.getText().toString().trim();
                        if (!TextUtils.isEmpty(key_word)) {
                            key_code = key_word;
                            Utility.RetractKeyBoard(SearchFielReviewListActivity.this);
                            last_order_id = 0;
                            getListResult();
                        }

                        break;

                    case R.id.clear:

                        // Wipes every stored keyword; initData then rebuilds an empty list and
                        // hides the clear button.
                        recordDao.delateAll();
                        recordFiemReviewAdapter.notifyDataSetChanged();
                        initData();
                        break;
                }
            }
        };
    }

    /***
     * 清除文本为空数据
     */
    private void clearData() {

        // Hides both the results and the "no data" text and brings back the history layout; the
        // list is emptied before the notify so the adapter reports zero items.
        search_refreshView.setVisibility(View.GONE);
        no_info.setVisibility(View.GONE);
        findViewById(R.id.layout_record).setVisibility(View.VISIBLE);
        if (articleList.size() != 0) articleList.clear();
        searchAdapter.notifyDataSetChanged();
    }

    /***
     * 添加记录
     */
    private void addRecord() {

        boolean exist = false;
        // The duplicate check only scans recordBeans, which holds at most RECORD_SIZE of the
        // newest keywords.
        for (int j = 0; j < recordBeans.size(); j++) {//判断是否已经存在相同记录
            if (recordBeans.get(j).name.equals(key_code)) {
                exist = true;
                break;
            }
        }
        if (exist) {
            // Deleting an existing copy before adding makes a repeated keyword move to the newest
            // position instead of appearing twice.
            recordDao.delateSearchRecord(key_code);
        }
        recordDao.addSearchRecord(key_code);
        recordFiemReviewAdapter.notifyDataSetChanged();
        initData();
    }

    private void getListResult() {

        // Nothing is sent while the box is blank, but the request uses key_code rather than the
        // box text.
        if (TextUtils.isEmpty(search.getText().toString())) return;
        // The contest id comes from the FielReviewListEntity passed under "IntentData" when this
        // screen was launched; the extra is read again on every request.
        FielReviewListEntity reviewListEntity = (FielReviewListEntity) getIntent().getSerializableExtra("IntentData");
        data.last_order_id = last_order_id;
        data.search_condition = key_code;
        data.megagame_id = reviewListEntity.megagame_id;
        showLoad();
        FielReviewListResult.getFielReviewListResult(this, data, new FielReviewListResult.OnListListener() {
            @Override
            public void onResult(FielReviewListResult result, int last_order_id, String error) {

                dismissLoad();
                // The keyword is saved to history on every reply, including failed ones where
                // result is null.
                addRecord();// 添加记录
                // Empty state: there is no data on a first page, or there is no data and nothing
                // is already listed. For example, an empty load-more page with 20 articles on
                // screen keeps the list visible.
                if ((result == null || result.ArticleList.size() == 0) && (last_order_id == 0 || articleList.isEmpty())) {
                    no_info.setVisibility(View.VISIBLE); //无数据
                    findViewById(R.id.layout_record).setVisibility(View.GONE);
                } else {
                    no_info.setVisibility(View.GONE); //有数据
                    findViewById(R.id.layout_record).setVisibility(View.GONE);
                    search_refreshView.setVisibility(View.VISIBLE);
                }
                // Only a first-page request ends the pull-to-refresh animation; load-more replies
                // are closed by loadCompleted or stopLoadMore below.
                if (last_order_id == 0) {
                    search_refreshView.stopRefresh();
                }
                if (result != null) {
                    int size = result.ArticleList.size();
                    // A page shorter than SchoolLive.PAGE_SIZE marks the end of the results, so
                    // XRefreshView stops offering load-more.
                    search_refreshView.loadCompleted(size < SchoolLive.PAGE_SIZE);
                    if (last_order_id == 0) {
                        RecyclerUtil.updateRecycler(searchAdapter, articleList, result.ArticleList, null);
                    } else if (size > 0) {
                        // Appends the new page after the existing items and notifies only the
                        // inserted range. For example, 20 old items and 5 new ones insert
                        // positions 20 through 24.
                        int old_size = articleList.size();
                        articleList.addAll(result.ArticleList);
                        searchAdapter.notifyItemRangeInserted(old_size, size);
                    }
                } else {
                    // On a failed reply the load-more footer is closed and the error text is
                    // shown, while the current list is left as it is.
                    search_refreshView.stopLoadMore();
                    showMessage(error);
                }
            }
        });
    }

    class SearchFiemReviewListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return articleList == null ? 0 : articleList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final SearchHolder searchHolder = (SearchHolder) holder;
            // Binds the article at this position, with its title highlighted for the current
            // key_code.
            FielReviewArticle aticle = articleList.get(position);
            searchHolder.setMovieContent(aticle);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(SearchFielReviewListActivity.this).inflate(R.layout.item_file_review, parent, false);
            return new SearchHolder(view);
        }

        class SearchHolder extends RecyclerView.ViewHolder {
            private TextView tv_num, tv_name, tv_number, tv_teacher, tv_ticket, tv_title, tv_content;
            private ImageView tv_pic;
            private ImageView iv_recommend;
            private FielReviewArticle article;
            private CircleImageView iv_head;

            SearchHolder(View itemView) {
                super(itemView);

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
                iv_head.setBorderColor(Color.WHITE);
                iv_head.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.common_dp_1));
                // The click listener is created once per holder and reads the article field at
                // click time, so a recycled holder opens whichever article was last bound to it.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The detail screen receives the article under the same "IntentData" key
                        // that this activity reads its own extra from.
                        startActivity(new Intent(SearchFielReviewListActivity.this, FilmReviewDetailActivity.class).putExtra("IntentData", article));
                    }
                });
            }

            void setMovieContent(FielReviewArticle fielReview) {

                // Stores the bound article for the click listener before the views are filled.
                article = fielReview;
                tv_num.setText(String.valueOf(fielReview.rank_no));
                tv_name.setText(fielReview.author_name);
                tv_number.setText(getString(R.string.serial_number_c, fielReview.id));
                tv_teacher.setText(getString(R.string.guidance_teacher_c, fielReview.tutor));
                tv_ticket.setText(getString(R.string.works_get_count_vote, fielReview.vote_num));
                // The title is highlighted with key_code, the keyword that was actually searched,
                // not whatever is currently typed.
                tv_title.setText(getSpannableStringBuilder(fielReview.article_title, key_code));
                tv_content.setText(fielReview.article_details);
                // recommend_type 1 and 2 pick different badge drawables; any other value sets
                // resource 0, clearing a badge left over from a recycled row.
                if (fielReview.recommend_type == 1) {
                    iv_recommend.setBackgroundResource(R.drawable.xiantuixuan);
                } else if (fielReview.recommend_type == 2) {
                    iv_recommend.setBackgroundResource(R.drawable.shituixuan);
                } else {
                    iv_recommend.setBackgroundResource(0);
                }

                FileCacheForImage.DisplayImage(fielReview.author_img, iv_head, new FileCacheForImage.Options());
                // Both images go through FileCacheForImage, each with a fresh default Options
                // instance.
                FileCacheForImage.Options options1 = new FileCacheForImage.Options();
                FileCacheForImage.DisplayImage(fielReview.article_img, tv_pic, options1);
            }

            /***
             * 判断相匹配的文字高亮显示
             */
            SpannableStringBuilder getSpannableStringBuilder(String str, String key) {

                SpannableStringBuilder builder = new SpannableStringBuilder(str);//进行高亮处理的文本
                // Only the first occurrence of key is coloured. For example, title "abcab" with
                // key "ab" colours characters 0 to 2 only; with no match the text is returned
                // plain.
                int start = str.indexOf(key);
                if (start != -1) {
                    ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.app_common_color));
                    // SPAN_EXCLUSIVE_EXCLUSIVE stops the colour from spreading to text inserted at
                    // either edge of the match.
                    builder.setSpan(colorSpan1, start, start + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                return builder;
            }
        }
    }

    /***
     * 搜索记录
     */
    class RecordFiemReviewAdapter extends RecyclerView.Adapter<RecordFiemReviewAdapter.RecordEduHolder> {

        @Override
        public int getItemCount() {
            // Reads the activity's recordBeans directly, so initData's rebuild is shown once a
            // notify call follows.
            return recordBeans == null ? 0 : recordBeans.size();
        }

        @Override
        public void onBindViewHolder(RecordEduHolder holder, int position) {
            holder.setContent(recordBeans.get(position));
        }

        @Override
        public RecordEduHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(SearchFielReviewListActivity.this).inflate(R.layout.item_search_record_education, parent, false);

            return new RecordEduHolder(view);
        }

        class RecordEduHolder extends RecyclerView.ViewHolder {

            private TextView tv_text;
            private SearchRecordBean recordBean;

            RecordEduHolder(View itemView) {
                super(itemView);

                tv_text = itemView.findViewById(R.id.tv_text);
                // UnDoubleClickListener guards this item, so a rapid second tap does not send a
                // duplicate search.
                itemView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        key_code = recordBean.name;
                        // setText runs the text watcher, which shows the clear icon and moves the
                        // cursor to the end.
                        search.setText(key_code);
                        // Moving the keyword to the newest DAO position here means the grid
                        // reorders once addRecord runs initData in the reply.
                        recordDao.delateSearchRecord(key_code);
                        recordDao.addSearchRecord(key_code);
                        last_order_id = 0;
                        getListResult();
                    }
                });
            }

            /**
             * The record parameter is typed as Object and cast, so anything passed in other than a
             * SearchRecordBean throws ClassCastException.
             */
            public void setContent(Object record) {
                recordBean = (SearchRecordBean) record;
                tv_text.setText(recordBean.name);

            }
        }
    }
}
