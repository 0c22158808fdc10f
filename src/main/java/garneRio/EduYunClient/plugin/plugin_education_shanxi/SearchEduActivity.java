/*
 * Provides a keyword search screen for education content. The user types a keyword or taps a
 * history entry, and the screen requests matching items page by page through
 * MoviesEntity.getMoviesList, showing them as movie rows or graphic rows. onCreate reads func_id
 * and movies_type from the intent first, then builds the input box, the history grid and the
 * result list, in that order. The fields key_code and last_order_id carry the current keyword and
 * paging cursor into every request. Each response stores the keyword through RecordDao and reloads
 * up to RECORD_SIZE history entries, and clearing the input hides the results and shows the
 * history panel again.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.db.RecordBean;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.db.RecordDao;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.MoviesEntity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.intentData.SearchEduIntentData;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.intentData.VideoDateiledIntentData;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.EduUtils;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.FuncType;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SchoolLive;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.util.RecyclerUtil;

public class SearchEduActivity extends BaseActivity {

    /**
     * Upper bound on history entries copied into recordBeans by initData; stored records beyond
     * this count are not shown.
     */
    public static int RECORD_SIZE = 10;
    /**
     * View type values are compared against each item's content_type in SearchEduAdapter, so they
     * must match the values the server sends.
     */
    private static final int VIEW_TYPE_GRAPHIC = 2;
    private static final int VIEW_TYPE_MOVIE = 1;

    private TextView no_info, clear;
    private EditText search;
    private XRefreshView search_refreshView;

    /**
     * last_order_id is the paging cursor sent with each request; 0 asks for the first page, and
     * onLoadMore sets it to the order_id of the last loaded item.
     */
    private int func_id, movies_type, last_order_id = 0;
    private SearchEduAdapter searchEduAdapter;
    private RecordEduAdapter recordEduAdapter;
    /**
     * Backing list for SearchEduAdapter; it is appended to on later pages and emptied by
     * clearData.
     */
    private List<MoviesEntity.Movies> entityList = new ArrayList<>();
    /**
     * Backing list for RecordEduAdapter, rebuilt from RecordDao by initData.
     */
    private List<RecordBean> recordBeans = new ArrayList<>();
    private RecordDao recordDao;
    /**
     * Keyword of the current search; it is sent with every request, saved to history and
     * highlighted in result rows.
     */
    private String key_code;
    private ImageView iv_search_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because initView picks the input hint from movies_type.
        getIntentData();
        setContentView(R.layout.activity_search_education);
        Window window = getWindow();
        if (window != null) {
            setViewFitStatusBar(window, findViewById(R.id.layout_search));
            setLightStatusBar(true);
        }
        // initView runs before initData because initData sets the visibility of the clear view
        // that initView looks up.
        initView();
        initData();
        // Creates searchEduAdapter, which clearData later notifies.
        initRefreshView();
    }

    /**
     * When the "IntentData" extra is missing, a message is shown and func_id and movies_type stay
     * 0, so initView falls to the default hint and requests use 0 for both.
     */
    public void getIntentData() {
        SearchEduIntentData intentData = (SearchEduIntentData) getIntent().getSerializableExtra("IntentData");
        if (intentData == null) {
            showMessage("data null");
            return;
        }
        func_id = intentData.func_id;
        movies_type = intentData.movies_type;
    }

    private void initView() {
        search = (EditText) findViewById(R.id.search);
        MyTextUtils.wipe_Emoji(search);
        MyTextUtils.wipe_Space(search);
        no_info = (TextView) findViewById(R.id.no_info);
        clear = (TextView) findViewById(R.id.clear);
        clear.setOnClickListener(mUnDoubleClickListener);
        // Types 1 and 4 share one hint, types 2 and 3 share another, and any other value,
        // including 0 from a missing extra, gets the third.
        switch (movies_type) {
            case 1:
                search.setHint(R.string.tips_move_hint_1);
                break;
            case 2:
                search.setHint(R.string.tips_move_hint_2);
                break;
            case 3:
                search.setHint(R.string.tips_move_hint_2);
                break;
            case 4:
                search.setHint(R.string.tips_move_hint_1);
                break;
            default:
               search.setHint(R.string.tips_move_hint_3);
                break;
        }

        iv_search_empty = (ImageView) findViewById(R.id.iv_search_empty);
        iv_search_empty.setOnClickListener(mUnDoubleClickListener);
        TextView exitView = (TextView) findViewById(R.id.exit);
        findViewById(R.id.iv_exit).setVisibility(View.GONE);
        findViewById(R.id.iv_icon_search).setVisibility(View.VISIBLE);
        exitView.setText(R.string.str_cancel);
        findViewById(R.id.iv_exit).setOnClickListener(mUnDoubleClickListener);
        exitView.setOnClickListener(mUnDoubleClickListener);
        //软键盘
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled. It returns true even for a blank keyword, so
                // the action is consumed without starting a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(key)) {
                        key_code = key;
                        RetractKeyBoard();
                        // A new keyword always starts from the first page.
                        last_order_id = 0;
                        getMoviesList();
                    }
                    return true;
                }
                return false;
            }
        });
        search.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // An emptied box, whether typed away or cleared by iv_search_empty, resets the
                // screen through clearData. Otherwise the cursor is moved to the end and the
                // clear-input icon is shown.
                if (TextUtils.isEmpty(s)) {
                    search.setSelection(0);
                    iv_search_empty.setVisibility(View.GONE);
                    clearData();
                } else {
                    search.setSelection(s.length());
                    iv_search_empty.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Stores key_code as a history entry. If the keyword is already among the loaded recordBeans
     * it is deleted first, so the DAO holds it once and it is re-added. initData then rebuilds the
     * list and the adapter.
     */
    private void addRecord() {
        boolean isFirst = false;
        for (int i = 0; i < recordBeans.size(); i++) {
            if (recordBeans.get(i).name.equals(key_code)) {
                isFirst = true;
                break;
            }
        }
        if (isFirst) {
            recordDao.delateSearchRecord(key_code);
        }
        recordDao.addSearchRecord(key_code);
        recordEduAdapter.notifyDataSetChanged();
        initData();
    }

    /**
     * Reloads history from RecordDao, reverses the returned order and keeps at most RECORD_SIZE
     * entries. For example, 14 stored records give the first 10 of the reversed list, copied into
     * new beans with only the name set, while 6 records are all added as they are. A new grid
     * adapter is attached on every call.
     */
    private void initData() {
        if (!ListUtil.isEmpty(recordBeans)) {
            recordBeans.clear();
        }
        recordDao = RecordDao.getInstance(this);
        List<RecordBean> recordBeanList = recordDao.getSearchRecord();
        Collections.reverse(recordBeanList);
        if (recordBeanList.size() >= RECORD_SIZE) {
            for (int i = 0; i < RECORD_SIZE; i++) {
                RecordBean recordBean = new RecordBean();
                recordBean.name = recordBeanList.get(i).name;
                recordBeans.add(recordBean);
            }
        } else {
            recordBeans.addAll(recordBeanList);
        }
        // The clear-history button is shown only while there is at least one entry.
        if (recordBeans.size() != 0) {
            clear.setVisibility(View.VISIBLE);
        } else {
            clear.setVisibility(View.GONE);
        }
        RecyclerView recordRecyclerView = (RecyclerView) findViewById(R.id.record_recyclerView);
        // History entries are laid out two per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recordRecyclerView.setLayoutManager(gridLayoutManager);
        recordRecyclerView.setHasFixedSize(true);
        recordEduAdapter = new RecordEduAdapter();
        recordRecyclerView.setAdapter(recordEduAdapter);
    }


    /**
     * Toggles the soft keyboard through InputMethodManager using the HIDE_NOT_ALWAYS flag; nothing
     * happens if the service is unavailable.
     */
    private void RetractKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initRefreshView() {
        search_refreshView = (XRefreshView) findViewById(R.id.search_refreshView);
        // Pull-to-refresh and pull-to-load are both switched off here; the listener below handles
        // refresh and load-more events if they are raised.
        search_refreshView.setPullRefreshEnable(false);
        search_refreshView.setPullLoadEnable(false);

        // Header and footer views come from the host interface rather than from this plugin's
        // layouts.
        search_refreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        search_refreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        search_refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                last_order_id = 0;
                getMoviesList();
            }

            @Override
            public void onLoadMore() {
                // Cursor paging, for example: if the last loaded item has order_id 57, the next
                // request passes 57. With an empty list the previous cursor is reused.
                int size = entityList.size();
                if (size > 0) {
                    last_order_id = entityList.get(size - 1).order_id;
                }
                getMoviesList();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.search_recyclerView);
        recyclerView.setHasFixedSize(true);
        // Lets XRefreshView follow the RecyclerView's scrolling.
        search_refreshView.setNestedScrollView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        recyclerView.setAdapter(searchEduAdapter = new SearchEduAdapter());
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.exit:
                    case R.id.iv_exit:
                        finish();
                        break;
                    case R.id.iv_search_empty:
                        search.setText("");
                        clearData();
                        break;
                    case R.id.clear:
                        // After delateAll, initData reads an empty list, so the clear button is
                        // hidden again.
                        recordDao.delateAll();
                        recordEduAdapter.notifyDataSetChanged();
                        initData();
                        break;
                }
            }
        };
    }

    /**
     * Returns to the history view: hides results and the no-info text, shows the history panel and
     * empties entityList, notifying the adapter even when it was already empty.
     */
    private void clearData() {
        search_refreshView.setVisibility(View.GONE);
        no_info.setVisibility(View.GONE);
        findViewById(R.id.layout_record).setVisibility(View.VISIBLE);
        if (entityList.size() != 0) {
            entityList.clear();
        }
        searchEduAdapter.notifyDataSetChanged();
    }

    // Searches the movie list for key_code and saves the keyword to the search record
    private void getMoviesList() {
        // Uses the fields func_id, movies_type, key_code and last_order_id, so callers set
        // key_code and the cursor before calling.
        MoviesEntity.getMoviesList(this, func_id, movies_type, key_code, last_order_id, 1, 0, new MoviesEntity.OnMoviesListListener() {
            @Override
            public void onMoviesList(MoviesEntity moviesEntity, int state, String content_tips) {
                // Runs before the result is checked, so the keyword is saved and the history
                // reloaded even when moviesEntity is null.
                addRecord();//判断是否是第一次保存
                // A null entity or an empty page shows the no-info text, unless earlier pages are
                // still shown. The history panel is hidden in both cases.
                if ((moviesEntity == null || moviesEntity.movies_list.size() == 0) && (state == 0 || entityList.isEmpty())) {
                    no_info.setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_record).setVisibility(View.GONE);
                } else {
                    no_info.setVisibility(View.GONE);
                    findViewById(R.id.layout_record).setVisibility(View.GONE);
                    search_refreshView.setVisibility(View.VISIBLE);
                }
                // A state of 0 is handled as a replacing load (the refresh stops and the list is
                // rebuilt); any other state is handled as an appended page.
                if (state == 0) {
                    search_refreshView.stopRefresh();
                }
                if (moviesEntity != null) {
                    int size = moviesEntity.movies_list.size();
                    // A page shorter than SchoolLive.PAGE_SIZE is reported to XRefreshView as the
                    // last one.
                    search_refreshView.loadCompleted(size < SchoolLive.PAGE_SIZE);
                    if (state == 0) {
                        // For a replacing load the new page and entityList are passed to
                        // RecyclerUtil.updateRecycler, which updates the adapter.
                        RecyclerUtil.updateRecycler(searchEduAdapter, entityList, moviesEntity.movies_list, null);
                    } else if (size > 0) {
                        // Appends a page, for example: with 20 items shown and 10 received,
                        // positions 20 to 29 are reported as inserted.
                        int oldsize = entityList.size();
                        entityList.addAll(moviesEntity.movies_list);
                        searchEduAdapter.notifyItemRangeInserted(oldsize, size);
                    }
                } else {
                    // A null entity also ends any load-more in progress, and the server's tip text
                    // is shown.
                    search_refreshView.stopLoadMore();
                    showMessage(content_tips);
                }
            }
        });
    }

    /**
     * Shows the history entries held in recordBeans; tapping one repeats that search.
     */
    class RecordEduAdapter extends RecyclerView.Adapter<RecordEduAdapter.RecordEduHolder> {

        @Override
        public RecordEduHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(SearchEduActivity.this).inflate(R.layout.item_search_record_education, parent, false);
            return new RecordEduHolder(inflate);
        }

        @Override
        public void onBindViewHolder(RecordEduHolder holder, int position) {
            holder.setContent(recordBeans.get(position));
        }

        @Override
        public int getItemCount() {
            return recordBeans == null ? 0 : recordBeans.size();
        }

        class RecordEduHolder extends RecyclerView.ViewHolder {
            private TextView tv_text;
            private RecordBean recordBean;

            RecordEduHolder(View itemView) {
                super(itemView);
                tv_text = (TextView) itemView.findViewById(R.id.tv_text);
                itemView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        // setText fires afterTextChanged with a non-empty value, which shows the
                        // clear-input icon. The entry is moved in the DAO before a first-page
                        // search starts, and the response's addRecord call stores it again.
                        key_code = recordBean.name;
                        search.setText(key_code);
                        recordDao.delateSearchRecord(key_code);
                        recordDao.addSearchRecord(key_code);
                        last_order_id = 0;
                        getMoviesList();
                    }
                });
            }

            /**
             * Keeps the bound bean so the click listener can read its name.
             */
            public void setContent(Object object) {
                recordBean = (RecordBean) object;
                tv_text.setText(recordBean.name);
            }
        }
    }

    /**
     * Lists search results from entityList. Each item's content_type chooses a movie row (1) or a
     * graphic row (2), and tapping a row opens the matching detail screen with the item's show_id.
     */
    class SearchEduAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public final int getItemViewType(int position) {
            return entityList.get(position).content_type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View inflate;
            switch (viewType) {
                case VIEW_TYPE_MOVIE:
                    inflate = LayoutInflater.from(SearchEduActivity.this).inflate(R.layout.item_search_education, parent, false);
                    holder = new SearchEduHolder(inflate);
                    break;
                case VIEW_TYPE_GRAPHIC:
                    inflate = LayoutInflater.from(SearchEduActivity.this).inflate(R.layout.edu_home_listitem_newtype, parent, false);
                    holder = new SearchEduGraphicHolder(inflate);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = holder.getItemViewType();
            switch (viewType) {
                case VIEW_TYPE_MOVIE:
                    SearchEduHolder searchEduHolder = (SearchEduHolder) holder;
                    searchEduHolder.setMovieContent(entityList.get(position));
                    break;
                case VIEW_TYPE_GRAPHIC:
                    SearchEduGraphicHolder searchEduGraphicHolder = (SearchEduGraphicHolder) holder;
                    searchEduGraphicHolder.setGraphicContent(entityList.get(position));
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return entityList == null ? 0 : entityList.size();
        }

        /**
         * Movie result row. It registers with EduUtils for view-count updates when created and
         * unregisters in finalize.
         */
        class SearchEduHolder extends RecyclerView.ViewHolder implements EduUtils.onRecordLiveViewCountListener {
            private TextView tv_video_id, tv_video_title, tv_video_director, tv_video_content, edu_play_count;
            private ImageView cover;
            private MoviesEntity.Movies entity;

            SearchEduHolder(View itemView) {
                super(itemView);
                cover = itemView.findViewById(R.id.cover);
                edu_play_count = itemView.findViewById(R.id.edu_play_count);
                tv_video_id = itemView.findViewById(R.id.tv_video_id);
                tv_video_title = itemView.findViewById(R.id.tv_video_title);
                tv_video_content = itemView.findViewById(R.id.tv_video_content);
                tv_video_director = itemView.findViewById(R.id.tv_video_director);
                itemView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View view) {
                        // The detail screen receives show_id together with the screen's func_id
                        // and movies_type.
                        VideoDateiledIntentData data = new VideoDateiledIntentData();
                        data.show_id = entity.show_id;
                        data.func_id = func_id;
                        data.movies_type = movies_type;
                        Intent intent = new Intent(SearchEduActivity.this, VideoDateiledActivity.class);
                        intent.putExtra("IntentData", data);
                        startActivity(intent);
                    }
                });
                EduUtils.addOnRecordLiveViewCountListener(this);
            }

            @Override
            protected void finalize() throws Throwable {
                EduUtils.removeOnRecordLiveViewCountListener(this);
                super.finalize();
            }

            @Override
            public void onRecordLiveViewCount(int liveId, int liveCount) {
                if (entity != null && entity.show_id == liveId) {
                    entity.watch_times = liveCount;
                    edu_play_count.setText(getString(R.string.play_with_count, entity.watch_times));
                }
            }

            void setMovieContent(MoviesEntity.Movies data) {
                entity = data;
                // The cover's tag holds the URL last requested for it, so rebinding the same image
                // skips a second download. An empty URL clears the tag and shows the default
                // image.
                Drawable def = getResources().getDrawable(R.drawable.img_default);
                if (TextUtils.isEmpty(data.img)) {
                    cover.setTag(null);
                    cover.setImageDrawable(def);
                } else if (!data.img.equals(cover.getTag())) {
                    cover.setTag(data.img);
                    FileCacheForImage.DownloadImage(data.img, cover, new FileCacheForImage.SimpleDownCaCheListener(def));
                }
                edu_play_count.setText(getString(R.string.play_with_count, data.watch_times));
                // The serial number, title and department are highlighted where they contain
                // key_code; the director line is not.
                tv_video_id.setText(getSpannableStringBuilder(getString(R.string.serial_number_c, data.show_no), key_code));
                tv_video_title.setText(getSpannableStringBuilder(data.show_title, key_code));
                tv_video_content.setText(getSpannableStringBuilder(data.publish_dept, key_code));
                tv_video_director.setText(getString(R.string.director_c, data.director));

                if (func_id == FuncType.SAFETY_EDU) {//安全教育隐藏掉视频id和主讲人
                    tv_video_id.setVisibility(View.GONE);
                    tv_video_director.setVisibility(View.GONE);
                }
            }

            /**
             * Colours only the first case-sensitive match of key_code. For example, "math class"
             * with key "class" gives index 5 and a span over 5 to 10; with no match the text is
             * returned unstyled.
             */
            SpannableStringBuilder getSpannableStringBuilder(String text, String key_code) {
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                int i = text.indexOf(key_code);
                if (i != -1) {
                    //变色
                    ForegroundColorSpan blue = new ForegroundColorSpan(getResources().getColor(R.color.app_common_color));
                    builder.setSpan(blue, i, i + key_code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return builder;
            }
        }

        /**
         * Graphic result row showing an image, a title and a date; tapping it opens
         * GraphicDateiledActivity.
         */
        class SearchEduGraphicHolder extends RecyclerView.ViewHolder implements EduUtils.onRecordLiveViewCountListener {
            private ImageView eduhome_img;
            private TextView eduhomt_title, eduhome_time;
            private MoviesEntity.Movies entity;

            SearchEduGraphicHolder(View itemView) {
                super(itemView);
                eduhome_img = itemView.findViewById(R.id.eduhome_img);
                eduhomt_title = itemView.findViewById(R.id.eduhomt_title);
                eduhome_time = itemView.findViewById(R.id.eduhome_time);
                itemView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        VideoDateiledIntentData data = new VideoDateiledIntentData();
                        data.show_id = entity.show_id;
                        data.func_id = func_id;
                        data.movies_type = getMovies_type();
                        Intent intent = new Intent(SearchEduActivity.this, GraphicDateiledActivity.class);
                        intent.putExtra("IntentData", data);
                        startActivity(intent);
                    }
                });
                EduUtils.addOnRecordLiveViewCountListener(this);
            }

            @Override
            protected void finalize() throws Throwable {
                EduUtils.removeOnRecordLiveViewCountListener(this);
                super.finalize();
            }

            /**
             * Uses the same tag rule as the movie row to avoid repeated downloads into one
             * ImageView.
             */
            void setGraphicContent(MoviesEntity.Movies data) {
                entity = data;
                Drawable def = getResources().getDrawable(R.drawable.img_default);
                if (TextUtils.isEmpty(data.img)) {
                    eduhome_img.setTag(null);
                    eduhome_img.setImageDrawable(def);
                } else if (!data.img.equals(eduhome_img.getTag())) {
                    eduhome_img.setTag(data.img);
                    FileCacheForImage.DownloadImage(data.img, eduhome_img, new FileCacheForImage.SimpleDownCaCheListener(def));
                }
                // The item's date is shown as year.month.day, such as 2.5 digits-free form like
                // "yyyy.MM.dd", using the default locale.
                String time = new SimpleDateFormat("yyyy.MM.dd").format(data.date);
                eduhomt_title.setText(data.show_title);
                eduhome_time.setText(time);
            }

            @Override
            public void onRecordLiveViewCount(int liveId, int liveCount) {
                if (entity != null && entity.show_id == liveId) {
                    entity.watch_times = liveCount;
                }
            }
        }

        int getMovies_type() {
            return movies_type;
        }
    }
}
