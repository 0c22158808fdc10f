/*
 * Base for search screens that share one SearchDataUtils between activities through
 * IntentBundleUtils, keyed by the "intent_data_push" extra. With no key, or with a key whose
 * stored object is not a SearchDataUtils, it creates and stores a new one and becomes its owner.
 * Each screen listens to the shared object while alive, and only the owner removes it on destroy.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import garneRio.EduYunClient.plugin.plugin_contact.utils.SearchDataUtils;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForForward;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.util.IntentBundleUtils;

public abstract class SearchBaseActivity extends BaseActivity implements SearchDataUtils.OnSearchDataResultListener {

    protected SearchDataUtils mSearchData;
    protected boolean mCreateSearch = false;
    protected ActivityChatIntentDataForForward mForwardData;
    public String mDataKey;
    protected EditText mSearchEdit;
    protected boolean mFirstResumeIn = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mForwardData = (ActivityChatIntentDataForForward) getIntent().getSerializableExtra("IntentData");
        mDataKey =  getIntent().getStringExtra("intent_data_push");
        IntentBundleUtils instance = IntentBundleUtils.getInstance(this);
        if (TextUtils.isEmpty(mDataKey)) {
            createSearchData(instance);
        } else {
            // A stale key or an object of another type falls through to a fresh instance.
            Object extra = instance.getExtra(mDataKey);
            if (extra instanceof SearchDataUtils) {
                mSearchData = (SearchDataUtils) extra;
            } else {
                createSearchData(instance);
            }
        }
        mSearchData.addOnSearchListener(this);
    }

    private void createSearchData(IntentBundleUtils instance) {
        mSearchData = new SearchDataUtils();
        // Stores the new object and keeps the key it is stored under, so screens opened later can
        // pass the key on.
        mDataKey = instance.putExtra(mSearchData);
        mCreateSearch = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the shared search key back into the field, for example after another screen has
        // changed it.
        if (mSearchEdit != null) {
            String searchKey = mSearchData.getSearchKey();
            mSearchEdit.setText(searchKey);
            //让光标移到最后
            if (!TextUtils.isEmpty(searchKey)) {
                mSearchEdit.setSelection(searchKey.length());
            }
        }
        if (mFirstResumeIn) {
            //设置初次加载完成
            mFirstResumeIn = false;
        }
    }

    @Override
    public void onDestroy() {
        mSearchData.removeOnSearchListener(this);
        // Only the creator removes the stored object, so a screen that borrowed it leaves it for
        // the others.
        if (mCreateSearch) {
            IntentBundleUtils instance = IntentBundleUtils.getInstance(this);
            instance.removeExtra(mDataKey);
        }
        super.onDestroy();
    }

}
