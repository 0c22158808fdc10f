/*
 * Shows one combined search page with a section per result category: friends, school, class, group
 * and family circle. Each edit of the search box is trimmed and passed to mSearchData.search, and
 * the base class reports back through onSearchDataResult. That callback first strips every
 * section's rows into the shared items pool, then rebuilds each section with at most three rows or
 * hides it. A section's "more" row opens SearchTypeActivity with that category's numeric type
 * code, which is the same code handed to each row holder.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_contact.data.SearchData;
import garneRio.EduYunClient.plugin.plugin_contact.view.ContactSearchItemHolder;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;

public class SearchTotalActivity extends SearchBaseActivity {
    /**
     * hintText and nodata are toggled against each other: after a search exactly one of them is
     * visible.
     */
    private View hintText, nodata;
    /**
     * Each category keeps three views: the section root, the container its rows are added to, and
     * its "more" row.
     */
    private LinearLayout friendlayout, schoollayout, classlayout, circlelayout, grouplayout;
    private LinearLayout friendmore, schoolmore, classmore, circlemore, groupmore;
    private LinearLayout friendlist, schoollist, classlist, circlelist, grouplist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_total);
        // API 23 and above uses the base class's setStatusBarColor, API 19 to 22 gets a
        // translucent status bar, and older devices are left unchanged.
        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT >= 23) {
                setStatusBarColor();
            } else {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        initView();
    }

    private void initView() {
        // getUnDoubleClickListener below maps this id to finish().
        findViewById(R.id.search_cancel_text).setOnClickListener(mUnDoubleClickListener);
        mSearchEdit = (EditText) findViewById(R.id.search_edittext);
        mSearchEdit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes " ab " and "ab" run the same search.
                String string = s.toString().trim();
                mSearchData.search(string);
            }
        });
        hintText = findViewById(R.id.tv_title_name);
        nodata = findViewById(R.id.no_data);
        // All five sections inflate the same child ids, so each row container, "more" row and
        // title is looked up inside its own section root rather than the whole activity.
        friendlayout = (LinearLayout) findViewById(R.id.search_type_friend);
        friendlist = (LinearLayout) friendlayout.findViewById(R.id.total_type_list);
        friendmore = (LinearLayout) friendlayout.findViewById(R.id.total_type_more);
        TextView textView = (TextView) friendlayout.findViewById(R.id.total_type_name);
        textView.setText(R.string.str_my_friend);
        friendmore.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Code 0 selects friendSearch in SearchTypeActivity's adapter; mDataKey and
                // mForwardData are passed on so the detail page gets the same extras.
                SearchTypeActivity.go(SearchTotalActivity.this, 0, mDataKey, mForwardData);
            }
        });

        schoollayout = (LinearLayout) findViewById(R.id.search_type_school);
        schoollist = (LinearLayout) schoollayout.findViewById(R.id.total_type_list);
        schoolmore = (LinearLayout) schoollayout.findViewById(R.id.total_type_more);
        textView = (TextView) schoollayout.findViewById(R.id.total_type_name);
        textView.setText(R.string.str_school);
        schoolmore.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                SearchTypeActivity.go(SearchTotalActivity.this, 3, mDataKey, mForwardData);
            }
        });

        classlayout = (LinearLayout) findViewById(R.id.search_type_class);
        classlist = (LinearLayout) classlayout.findViewById(R.id.total_type_list);
        classmore = (LinearLayout) classlayout.findViewById(R.id.total_type_more);
        textView = (TextView) classlayout.findViewById(R.id.total_type_name);
        textView.setText(R.string.str_class);
        classmore.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                SearchTypeActivity.go(SearchTotalActivity.this, 1, mDataKey, mForwardData);
            }
        });

        grouplayout = (LinearLayout) findViewById(R.id.search_type_group);
        grouplist = (LinearLayout) grouplayout.findViewById(R.id.total_type_list);
        groupmore = (LinearLayout) grouplayout.findViewById(R.id.total_type_more);
        textView = (TextView) grouplayout.findViewById(R.id.total_type_name);
        textView.setText(R.string.str_group);
        groupmore.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                SearchTypeActivity.go(SearchTotalActivity.this, 4, mDataKey, mForwardData);
            }
        });

        circlelayout = (LinearLayout) findViewById(R.id.search_type_circle);
        circlelist = (LinearLayout) circlelayout.findViewById(R.id.total_type_list);
        circlemore = (LinearLayout) circlelayout.findViewById(R.id.total_type_more);
        textView = (TextView) circlelayout.findViewById(R.id.total_type_name);
        textView.setText(R.string.str_family_member);
        circlemore.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                SearchTypeActivity.go(SearchTotalActivity.this, 2, mDataKey, mForwardData);
            }
        });
    }

    @Override
    public void onSearchDataResult(String key) {
        updateSearchResult(key);
    }

    private void updateSearchResult(String key) {
        // All rows are cleared before any section is rebuilt. Without this, addView would append
        // new rows after the old ones, and the pool would be empty when getItem asks for a row.
        reccleView(friendlist);
        reccleView(schoollist);
        reccleView(classlist);
        reccleView(circlelist);
        reccleView(grouplist);

        // An empty key hides every section and the no-data view and shows the hint again, so a
        // cleared search box returns the page to its starting look.
        if (TextUtils.isEmpty(key)) {
            friendlayout.setVisibility(View.GONE);
            schoollayout.setVisibility(View.GONE);
            classlayout.setVisibility(View.GONE);
            circlelayout.setVisibility(View.GONE);
            grouplayout.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
            return;
        }
        updateItems(mSearchData.friendSearch, key, friendlayout, friendlist, friendmore, 0);
        // While forwarding (mForwardData non-null), the school list is replaced by null so that
        // section stays hidden; isSearchEmpty gets mForwardData so it can make the same
        // distinction.
        updateItems(mForwardData == null ? mSearchData.schoolSearch : null, key, schoollayout, schoollist, schoolmore, 3);
        updateItems(mSearchData.classSearch, key, classlayout, classlist, classmore, 1);
        updateItems(mSearchData.groupSearch, key, grouplayout, grouplist, groupmore, 4);
        updateItems(mSearchData.circleSearch, key, circlelayout, circlelist, circlemore, 2);
        // When the search matched nothing, the no-data view replaces the hint.
        if (mSearchData.isSearchEmpty(mForwardData)) {
            hintText.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
        } else {
            hintText.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
        }
    }

    /**
     * Fills one section from searchDataList; type is the category code handed to each holder. For
     * example, with 5 results the section shows 3 rows, each preceded by a separator, and "more"
     * is shown; with 2 results it shows 2 rows and "more" is hidden.
     */
    private void updateItems(List<SearchData> searchDataList, String key, View layout, LinearLayout layoutlist, View more, int type) {
        if (searchDataList == null || searchDataList.isEmpty()) {
            layout.setVisibility(View.GONE);
        } else {
            int size = searchDataList.size();
            layout.setVisibility(View.VISIBLE);
            // show at most three results per type; the rest is reachable via "more"
            int searchCount = 0;
            for (int i = 0; i < 3 && i < size; i++) {
                // The separator goes before every row, including the first.
                addline(layoutlist);
                SearchData searchData = searchDataList.get(i);
                View item = getItem();
                // Pooled views keep their holder tag, because reccleView only pools tagged
                // children, so the cast also works on reused rows.
                ContactSearchItemHolder holder = (ContactSearchItemHolder) item.getTag();
                holder.setData(searchData, key, type, mForwardData);
                layoutlist.addView(item);
                searchCount++;
            }
            // searchCount ends as min(3, size), so "more" appears only when there are more than
            // three results.
            more.setVisibility(size > searchCount ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Adds a full-width separator one pixel high, indented on the left by common_dp_20.
     */
    private void addline(LinearLayout layoutlist) {
        View line = new View(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.common_dp_20), 0, 0, 0);
        line.setLayoutParams(layoutParams);
        line.setBackgroundColor(getResources().getColor(R.color.app_line_color));
        layoutlist.addView(line);
    }

    private void reccleView(LinearLayout layoutlist) {
        // Always removes the child at index 0 until none are left, so the loop does not depend on
        // shifting indexes.
        int count = layoutlist.getChildCount();
        if (count > 0) {
            View item;
            while (layoutlist.getChildCount() > 0) {
                item = layoutlist.getChildAt(0);
                // only result items carry a holder tag; separator lines are dropped
                if (item.getTag() != null) {
                    items.add(item);
                }
                layoutlist.removeViewAt(0);
            }
        }
    }

    /**
     * One pool serves all five sections: a row taken from friends may be reused under classes,
     * because setData rebinds it every time.
     */
    private final List<View> items = new ArrayList<>();

    /**
     * Reuses the oldest pooled row first; only when the pool is empty does it inflate a new row
     * with no parent.
     */
    private View getItem() {
        if (items.isEmpty()) {
            return ContactSearchItemHolder.inflate(this, null);
        } else {
            return items.remove(0);
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(final View v) {
                // Only the cancel id is handled; clicks from any other view passed this listener
                // do nothing.
                switch (v.getId()) {
                    case R.id.search_cancel_text:
                        finish();
                        break;
                }
            }
        };
    }
}
