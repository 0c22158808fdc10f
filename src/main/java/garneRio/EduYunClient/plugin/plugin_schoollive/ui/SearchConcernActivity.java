/*
 * Builds its layout in code: a search field, a "no data" text, and a RecyclerView of the followed
 * people who match the text. A search from the keyboard action or from the title's right button
 * loads from id 0. Scrolling down to the last row loads the page after the last item's order_id.
 * mLoading keeps one request in flight at a time, and mNoMore stops paging once a page comes back
 * shorter than Concern.PAGE_SIZE.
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
import garneRio.EduYunClient.plugin.plugin_schoollive.adapter.ConcernAdpater;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.Concern;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Searches the people the user follows by name: a search field, and the matches page by page as the list is scrolled to its end.
 */
public class SearchConcernActivity extends BaseTitleActivity {
    /**
     * The adapter is given this same list, so changes to it appear after notifyDataSetChanged.
     */
    private final List<Concern> mList = new ArrayList<>();
    private ConcernAdpater mAdapter;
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
        // 10dp converted to pixels; for example, it is 20px at density 2.0.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        mSearchEdit = new EditText(this);
        mSearchEdit.setSingleLine(true);
        mSearchEdit.setHint(R.string.str_search);
        mSearchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action searches, not only IME_ACTION_SEARCH. Returning true marks the
                // action as handled.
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
        mAdapter = new ConcernAdpater(this, mList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // The next page is loaded only on a downward scroll, with no load running, with
                // more pages possible, and with rows present. It needs the last row visible: with
                // 20 rows, position 19 meets size - 1. The next page is asked for after that row's
                // order_id.
                if (dy > 0 && !mLoading && !mNoMore && !mList.isEmpty()
                        && manager.findLastVisibleItemPosition() >= mList.size() - 1) {
                    load(mList.get(mList.size() - 1).order_id);
                }
            }
        });
        // A height of 0 with weight 1 lets the list fill the space left below the field and the
        // empty text.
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
        // mText is kept, so later pages continue the same query even if the field is edited in the
        // meantime.
        mText = mSearchEdit.getText().toString().trim();
        // A blank search does nothing and leaves the earlier results on screen.
        if (TextUtils.isEmpty(mText)) {
            return;
        }
        showLoad();
        load(0);
    }

    private void load(final int lastId) {
        mLoading = true;
        Concern.getConcern(this, lastId, mText, new Concern.onConcernListener() {
            @Override
            public void onConcern(List<Concern> list, int orderId, String message) {
                // Cleared on failure too, so a later scroll can try that page again.
                mLoading = false;
                // Runs after every reply, although only search calls showLoad.
                dismissLoad();
                if (list == null) {
                    showMessage(message);
                    return;
                }
                // A page shorter than PAGE_SIZE ends paging. A last page that is exactly full
                // causes one more request, which comes back short.
                mNoMore = list.size() < Concern.PAGE_SIZE;
                // An orderId of 0 from the callback replaces the rows; any other value appends the
                // page after them.
                if (orderId == 0) {
                    mList.clear();
                }
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
                // The empty text appears only when no rows remain after this reply.
                mEmptyText.setVisibility(mList.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
            }
        });
    }
}
