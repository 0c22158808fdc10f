/*
 * Lists all results of the single section chosen on SearchSchoolActivity. The school id, section
 * type and result lists all come from the shared mSearchData, so mSchoolId and mSchoolSearchType
 * must be set before this screen starts, as goSchoolType does. Edits in its search box call
 * searchSchoolTotal again, and onSearchDataResult refreshes the list. Rows come from
 * SearchSchoolActivity.inflateSchoolItemHolder and are bound through SchoolItemHolder.setData.
 * Cancel may also close earlier search screens, depending on mCreateSearch and
 * mSchoolSearchCreate.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_contact.data.SearchData;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.util.ActivityListUtil;

public class SearchSchoolTypeActivity extends SearchBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_school_type);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setLightStatusBar(true);
            }
        }
        initView();
        // The school id is taken from mSearchData, not from the intent.
        schoolView.setText(DBCacheImpl.gett_school_name(mSearchData.mSchoolId));
    }

    @Override
    public void onDestroy() {
        // Clears the shared school search only when mCreateSearch is set; otherwise the state is
        // left as it is.
        if (mCreateSearch) {
            mSearchData.clearSchool();
        }
        super.onDestroy();
    }

    private TextView schoolView;

    private void initView() {
        schoolView = findViewById(R.id.search_school_name);
        findViewById(R.id.search_back).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.search_cancel_text).setOnClickListener(mUnDoubleClickListener);
        mSearchEdit = findViewById(R.id.search_edittext);
        mSearchEdit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Edits made while mFirstResumeIn is true and mCreateSearch is false start no
                // search.
                if (mFirstResumeIn && !mCreateSearch) {
                    return;
                }
                // The second argument is true only when neither this screen's mCreateSearch nor
                // the stored mSchoolSearchCreate is set.
                mSearchData.searchSchoolTotal(s.toString().trim(), !mCreateSearch && !mSearchData.mSchoolSearchCreate);
            }
        });
        ListView listView = findViewById(R.id.search_result_list);
        listView.setAdapter(searchAdapter = new SearchAdapter());
    }

    private SearchAdapter searchAdapter;

    @Override
    public void onSearchDataResult(String searchKey) {
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {

                    case R.id.search_cancel_text:
                        finishPreActivity();
                        finish();
                        break;
                    case R.id.search_back:
                        finish();
                        break;
                }
            }
        };
    }

    /**
     * Without mCreateSearch, cancel closes SearchSchoolActivity. If mSchoolSearchCreate is also
     * unset, it closes SearchTotalActivity and SearchTypeActivity too.
     */
    private void finishPreActivity() {
        if (!mCreateSearch) {
            ActivityListUtil.finishActivity(SearchSchoolTypeActivity.this, SearchSchoolActivity.class);
            if (!mSearchData.mSchoolSearchCreate) {
                ActivityListUtil.finishActivity(SearchSchoolTypeActivity.this, SearchTotalActivity.class);
                ActivityListUtil.finishActivity(SearchSchoolTypeActivity.this, SearchTypeActivity.class);
            }
        }
    }

    /**
     * The count and the items follow mSchoolSearchType. An unknown type gives a count of 0 and
     * null items, and every item id is 0.
     */
    final class SearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            switch (mSearchData.mSchoolSearchType) {
                case SearchSchoolActivity.SCHOOL_TYPE_CONTACT:
                    return mSearchData.schoolsearchContacts.size();
                case SearchSchoolActivity.SCHOOL_TYPE_GROUP:
                    return mSearchData.schoolsearchGroup.size();
                case SearchSchoolActivity.SCHOOL_TYPE_CLASS:
                    return mSearchData.schoolsearchClass.size();
            }
            return 0;
        }

        @Override
        public SearchData getItem(int position) {
            switch (mSearchData.mSchoolSearchType) {
                case SearchSchoolActivity.SCHOOL_TYPE_CONTACT:
                    return mSearchData.schoolsearchContacts.get(position);
                case SearchSchoolActivity.SCHOOL_TYPE_GROUP:
                    return mSearchData.schoolsearchGroup.get(position);
                case SearchSchoolActivity.SCHOOL_TYPE_CLASS:
                    return mSearchData.schoolsearchClass.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when ListView offers none to reuse. Either way, setData
            // rebinds it with the current search key and section.
            if (convertView == null) {
                convertView = SearchSchoolActivity.inflateSchoolItemHolder(SearchSchoolTypeActivity.this, mSearchData.mSchoolId);
            }
            ((SearchSchoolActivity.SchoolItemHolder) convertView.getTag()).setData(getItem(position), mSearchData.getSearchKey(), mSearchData.mSchoolSearchType);
            return convertView;
        }
    }
}
