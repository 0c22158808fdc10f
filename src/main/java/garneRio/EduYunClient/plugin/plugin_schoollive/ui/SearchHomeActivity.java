/*
 * Builds its layout in code: a search field, a "no data" text, and a RecyclerView of the school
 * lives whose names match. The keyboard's action or the title's right button starts a search from
 * id 0. Reaching the last row while scrolling down asks for the page after the last live's
 * order_id. mLoading allows only one request at a time, and mNoMore ends paging after a page
 * smaller than SchoolLive.PAGE_SIZE.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.adapter.LiveAdpater;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SchoolLive;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Searches the school lives by name: a search field, and the matches page by page as the list is scrolled to its end.
 */
public class SearchHomeActivity extends BaseTitleActivity {
    /**
     * The same list object is shared with the adapter, which is refreshed through
     * notifyDataSetChanged.
     */
    private final List<SchoolLive> mList = new ArrayList<>();
    private LiveAdpater mAdapter;
    private EditText mSearchEdit;
    private TextView mEmptyText;
    private String mText = "";
    private boolean mLoading;
    private boolean mNoMore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Ten density-independent pixels, e.g. 30px at density 3.0.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        mSearchEdit = new EditText(this);
        mSearchEdit.setSingleLine(true);
        mSearchEdit.setHint(R.string.str_search);
        mSearchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action triggers the search whatever its id, and returning true
                // marks it as handled.
                search();
                return true;
            }
        });
        root.addView(mSearchEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mEmptyText = new TextView(this);
        mEmptyText.setPadding(pad, pad, pad, pad);
        mEmptyText.setText(R.string.str_no_data);
        mEmptyText.setVisibility(android.view.View.GONE);
        root.addView(mEmptyText);
        RecyclerView recyclerView = new RecyclerView(this);
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        mAdapter = new LiveAdpater(this, mList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // All of these must hold: the scroll is downward, no page is loading, more pages
                // may exist, and the list is not empty. The last row must also be visible; with 12
                // rows, position 11 qualifies. The request then continues after that row's
                // order_id.
                if (dy > 0 && !mLoading && !mNoMore && !mList.isEmpty()
                        && manager.findLastVisibleItemPosition() >= mList.size() - 1) {
                    load(mList.get(mList.size() - 1).order_id);
                }
            }
        });
        // The list gets height 0 and weight 1, so it takes the rest of the column below the field
        // and the empty text.
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_search);
        setTitleRight(R.string.str_search);
    }

    @Override
    public void onClickRight() {
        search();
    }

    private void search() {
        // The trimmed text is remembered, so pages loaded by scrolling keep using this query
        // rather than the field's current text.
        mText = mSearchEdit.getText().toString().trim();
        // Blank input is ignored, and the current results stay.
        if (TextUtils.isEmpty(mText)) {
            return;
        }
        showLoad();
        load(0);
    }

    private void load(final int lastId) {
        mLoading = true;
        SchoolLive.getSchoolLive(this, 0, lastId, mText, new SchoolLive.onSchoolLiveListener() {
            @Override
            public void onSchoolLive(List<SchoolLive> lists, int lastid, String error) {
                // Reset before the error check as well, so scrolling can request the same page
                // again after a failure.
                mLoading = false;
                // Called after each reply, even for page loads that never called showLoad.
                dismissLoad();
                if (lists == null) {
                    showMessage(error);
                    return;
                }
                // Fewer rows than PAGE_SIZE means the end. When the final page is exactly full,
                // one further request returns the short page.
                mNoMore = lists.size() < SchoolLive.PAGE_SIZE;
                // A lastid of 0 in the reply clears the rows first; any other value adds the page
                // to the end.
                if (lastid == 0) {
                    mList.clear();
                }
                mList.addAll(lists);
                mAdapter.notifyDataSetChanged();
                // Shown only while the list holds no rows after this reply.
                mEmptyText.setVisibility(mList.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
            }
        });
    }
}
