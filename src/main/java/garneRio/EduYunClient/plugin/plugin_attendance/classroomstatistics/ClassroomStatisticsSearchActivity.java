/*
 * Searches teachers by name for the classroom statistics filter. The typed text is written into
 * the caller's ClassCheckHomepageEntity as txt, and ClassCheckSearchTeacheEntity.getSearchTecher
 * returns the matches, listed one per row. A search starts from the keyboard's search action or
 * the search icon; clearing the box empties the list. Tapping a row shows the server's message
 * when has_data is 0, or opens the detail screen when has_data is 1, after copying the row's
 * teacher, date, hour and name into the same entity.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckHomepageEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckSearchTeacheEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.view.SearchEdit;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.RecyclerUtil;

public class ClassroomStatisticsSearchActivity extends BaseTitleActivity
        implements SearchEdit.OnClickIconListener, TextView.OnEditorActionListener {
    private SearchAdapter mAdapter;
    /**
     * Received from the caller and mutated by searches and row clicks. It is read in onCreate
     * before the views exist, so it is set before any listener can fire.
     */
    private ClassCheckHomepageEntity intentData;
    /**
     * Stays null until the first search; getItemCount and the text watcher both allow for that.
     */
    private List<ClassCheckSearchTeacheEntity> datas;
    private RecyclerView mSearch_recycler;
    private SearchEdit search_edit;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_search);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_attendance_search);
        initView();
    }

    private void getIntentData() {
        intentData = (ClassCheckHomepageEntity) getIntent().getSerializableExtra("IntentData");
    }

    private void initData() {
        // The first search creates the list. Later searches clear it and notify at once, so old
        // rows disappear while the new request runs.
        if (datas == null) {
            datas = new ArrayList<>();
        } else {
            datas.clear();
            mAdapter.notifyDataSetChanged();
        }
        showLoad();
        ClassCheckSearchTeacheEntity.getSearchTecher(this, intentData, new OnNetRequestListener<List<ClassCheckSearchTeacheEntity>>() {
            @Override
            public void onRequest(List<ClassCheckSearchTeacheEntity> list, String msg) {
                dismissLoad();
                // A null list means the request failed; the rows were already cleared, so nothing
                // stale is shown.
                if (list == null) {
                    showMessage(msg);
                    return;
                } else {
                    // Rows were cleared before the request, so an empty reply only needs the
                    // message and a hidden list.
                    if (list.size() == 0) {//没有数据
                        showMessage(R.string.tips_search_no_teachers);
                        mSearch_recycler.setVisibility(View.GONE);
                    } else {
                        mSearch_recycler.setVisibility(View.VISIBLE);
                        // On success msg is kept as the text shown when a row with has_data 0 is
                        // tapped.
                        message_no_jump = msg;
                        datas.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }
                }

            }
        });
    }


    private void initView() {
        search_edit = findViewById(R.id.search_edit);
        search_edit.setHint(getResources().getString(R.string.input_teacher_name_seek));
        search_edit.setOnClickIconListener(this);
        search_edit.setOnEditorActionListener(this);
        search_edit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    // The item-count check skips the update when nothing is shown, which also
                    // covers datas still being null before any search.
                    if (mAdapter.getItemCount() > 0) { //删除结果
                        RecyclerUtil.updateRecycler(mAdapter, datas, null);
                    }
                }
            }
        });
        mSearch_recycler = findViewById(R.id.search_recycler);
        mSearch_recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mSearch_recycler.setHasFixedSize(true);
        mAdapter = new SearchAdapter();
        mSearch_recycler.setAdapter(mAdapter);
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the keyboard's search action is consumed. search() always returns true, so the
        // keyboard is hidden after every search.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (search()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            handled = true;
        }
        return handled;
    }

    private boolean search() {
        // The text is trimmed but not checked, so an empty box still sends a search.
        intentData.txt = search_edit.getText().toString().trim();
        initData();
        return true;
    }


    @Override
    public void onClickIcon(SearchEdit searchEdit) {
        search();
    }

    /**
     * Server message from the last successful search, shown for rows that cannot open details.
     */
    private String message_no_jump;

    private class SearchAdapter extends RecyclerView.Adapter<SearchHolder> {

        @Override
        public SearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SearchHolder(LayoutInflater.from(ClassroomStatisticsSearchActivity.this)
                    .inflate(R.layout.view_attendance_search_item, parent, false));
        }

        @Override
        public void onBindViewHolder(SearchHolder holder, int position) {
            holder.setData(datas.get(position));
        }

        @Override
        public int getItemCount() {
            // ListUtil.isEmpty covers the null list before the first search.
            return ListUtil.isEmpty(datas) ? 0 : datas.size();
        }

    }

    class SearchHolder extends RecyclerView.ViewHolder {
        TextView text;
        ClassCheckSearchTeacheEntity mBean;

        SearchHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.search_item_text);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // has_data 0 only shows the stored message, 1 opens the detail screen, and any
                    // other value does nothing.
                    switch (mBean.has_data) {
                        case 0:
                            showMessage(message_no_jump);
                            break;
                        case 1:
                            Intent intent = new Intent(ClassroomStatisticsSearchActivity.this,ClassroomDetailActivity.class);
                            // These fields are written into the shared intentData, so they stay on
                            // the entity and are sent with later searches as well.
                            intentData.teacher_uid = mBean.uid; //老师uid
                            intentData.date = mBean.date;
                            intentData.class_hour = mBean.class_hour;
                            intentData.classroom_name = mBean.name;
                            intent.putExtra("IntentData",intentData);
                            startActivity(intent);
                            break;
                        default:
                    }
                }
            });
        }

        /**
         * Keeps the bean so the click listener set in the constructor acts on the row currently
         * bound.
         */
        private void setData(ClassCheckSearchTeacheEntity bean) {
            mBean = bean;
            text.setText(bean.name);
        }
    }
}
