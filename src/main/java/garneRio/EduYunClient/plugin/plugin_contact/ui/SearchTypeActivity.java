/*
 * Lists every result of a single category, chosen by the integer "type" extra; the adapter maps 0
 * to friends, 1 to class, 2 to circle, 3 to school and 4 to group. go builds and starts the
 * intent, and onCreate reads the type back. Text edits go to mSearchData.search, and
 * onSearchDataResult just notifies the adapter. The adapter holds no copies and reads the matching
 * list from mSearchData each time the ListView asks, so counts and rows always follow the shared
 * lists.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_contact.data.SearchData;
import garneRio.EduYunClient.plugin.plugin_contact.view.ContactSearchItemHolder;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForForward;
import garneRio.EduYunClient.util.ActivityListUtil;

public class SearchTypeActivity extends SearchBaseActivity {
    ListView searchList;
    SearchAdapter searchAdapter;
    int searchType = 0;

    public static void go(Activity context, int searchType, ActivityChatIntentDataForForward mForwardData) {
        // Delegates with a null key, so no "intent_data_push" extra is added.
        go(context, searchType, null, mForwardData);
    }

    public static void go(Activity context, int searchType, String mIntentDataKey, ActivityChatIntentDataForForward mForwardData) {
        Intent intent = new Intent(context, SearchTypeActivity.class);
        intent.putExtra("type", searchType);
        // A null or empty key is left out of the intent, and mForwardData is only added when
        // non-null.
        if (!TextUtils.isEmpty(mIntentDataKey)) {
            intent.putExtra("intent_data_push", mIntentDataKey);
        }
        if (mForwardData != null)
            intent.putExtra("IntentData", mForwardData);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT>=19) {
            if (Build.VERSION.SDK_INT>=23){
                setStatusBarColor();
            }else {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        setContentView(R.layout.activity_search_type);
        // A missing "type" extra defaults to 0, the friends list. It is read before initView
        // attaches the adapter that switches on it.
        searchType = getIntent().getIntExtra("type", 0);
        initView();
    }

    private void initView() {
        findViewById(R.id.search_back).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.search_cancel_text).setOnClickListener(mUnDoubleClickListener);
        mSearchEdit = (EditText) findViewById(R.id.search_edittext);
        mSearchEdit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Edits are ignored while mFirstResumeIn is set, unless mCreateSearch is also set;
                // both flags come from the base class.
                if (mFirstResumeIn && !mCreateSearch)
                    return;
                String string = s.toString().trim();
                mSearchData.search(string);
            }
        });
        searchList = (ListView) findViewById(R.id.search_result_list);
        searchAdapter = new SearchAdapter();
        searchList.setAdapter(searchAdapter);
    }

    @Override
    public void onSearchDataResult(String key) {
        // A notify is enough because the adapter reads mSearchData directly.
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(final View v) {
                switch (v.getId()) {
                    case R.id.search_cancel_text:
                        // Unless mCreateSearch is set, cancel also closes SearchTotalActivity,
                        // which clears both search pages; search_back closes only this one.
                        if (!mCreateSearch)
                            ActivityListUtil.finishActivity(SearchTypeActivity.this, SearchTotalActivity.class);
                        // falls through to finish this activity as well
                    case R.id.search_back:
                        finish();
                        break;
                }
            }
        };
    }

    class SearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A type outside 0–4 gives a count of 0, so the list stays empty.
            int count = 0;
            switch (searchType) {
                case 0:
                    count = mSearchData.friendSearch.size();
                    break;
                case 1:
                    count = mSearchData.classSearch.size();
                    break;
                case 2:
                    count = mSearchData.circleSearch.size();
                    break;
                case 3:
                    count = mSearchData.schoolSearch.size();
                    break;
                case 4:
                    count = mSearchData.groupSearch.size();
                    break;
            }
            return count;
        }

        @Override
        public SearchData getItem(int position) {
            // For an unknown type this returns null, but with a count of 0 it is never asked for a
            // position.
            SearchData searchData = null;
            switch (searchType) {
                case 0:
                    searchData = mSearchData.friendSearch.get(position);
                    break;
                case 1:
                    searchData = mSearchData.classSearch.get(position);
                    break;
                case 2:
                    searchData = mSearchData.circleSearch.get(position);
                    break;
                case 3:
                    searchData = mSearchData.schoolSearch.get(position);
                    break;
                case 4:
                    searchData = mSearchData.groupSearch.get(position);
                    break;
            }
            return searchData;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; a new row is inflated against parent and
            // carries its holder in the tag.
            if (convertView == null) {
                convertView = ContactSearchItemHolder.inflate(SearchTypeActivity.this, parent);
            }
            ContactSearchItemHolder holder = (ContactSearchItemHolder) convertView.getTag();
            // The key comes from mSearchData.getSearchKey() rather than the edit box, so rows are
            // bound with the key of the search that produced the list.
            holder.setData(getItem(position), mSearchData.getSearchKey(), searchType, mForwardData);
            return convertView;
        }

    }
}
