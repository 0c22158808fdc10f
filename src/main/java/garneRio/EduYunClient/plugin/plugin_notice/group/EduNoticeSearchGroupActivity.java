/*
 * Search screen that filters a copy of the group list by the typed text and lets the user toggle
 * members in a working uid set. The full list arrives in groupBeanDatas. Matches go into
 * groupBeanList, which the adapter displays, and each text change reruns the filter. Going back
 * returns the uid set, plus whether the parent group is wholly chosen, to the calling screen.
 */
package garneRio.EduYunClient.plugin.plugin_notice.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashSet;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.ui.base.BaseActivity;

public class EduNoticeSearchGroupActivity extends BaseActivity {
    /**
     * Full copy of the groups as passed in; never filtered.
     */
    private final ArrayList<SelectGroupBean> groupBeanDatas = new ArrayList<>();
    /**
     * Groups shown for the current query; empty while the query is empty.
     */
    private final ArrayList<SelectGroupBean> groupBeanList = new ArrayList<>();
    private final HashSet<Long> selectUids = new HashSet<>();
    private SelectGroupAdapter groupAdapter;
    private ExpandableListView listView;
    /**
     * Last query run, null after clearing. It lets an identical query be skipped.
     */
    private String searchData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashSet<Long> userSet = (HashSet<Long>) getIntent().getSerializableExtra("IntentData");
        if (userSet != null) selectUids.addAll(userSet);
        ArrayList<SelectGroupBean> dataSet = (ArrayList<SelectGroupBean>) getIntent().getSerializableExtra("list");
        groupBeanDatas.addAll(dataSet);
        setContentView(R.layout.activity_search_group);
        Window window = getWindow();
        if (window != null) {
            setViewFitStatusBar(window, findViewById(R.id.layout_search_group_title));
            setLightStatusBar(true);
        }
        initView();
    }

    private void initView() {
        listView = findViewById(R.id.search_ex);
        listView.setGroupIndicator(null);
        // No listener is passed, since this screen has no select-all row to update.
        groupAdapter = new SelectGroupAdapter(listView, groupBeanList, selectUids, null);
        listView.setAdapter(groupAdapter);
        final EditText search = findViewById(R.id.search_edt);
        final ImageView clearSearch = findViewById(R.id.search_clear_iv);
        search.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so whitespace alone counts as empty and clears the results.
                String text = s.toString().trim();
                clearSearch.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
                searchDatas(text);
            }
        });
        findViewById(R.id.search_cancle_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.setText("");
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("IntentData", selectUids);
        // Read from the full list, not the filtered one, so the flag holds even when the parent
        // group is not shown. Its state is worked out again here, because a filtered copy of it
        // may be what the taps updated.
        groupBeanDatas.get(0).checkSelect(selectUids);
        intent.putExtra("parent", groupBeanDatas.get(0).isSelect());
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    public void searchDatas(String data) {
        if (TextUtils.isEmpty(data)) {
            searchData = null;
            groupBeanList.clear();
            groupAdapter.notifyDataSetChanged();
        } else if (TextUtils.isEmpty(searchData) || !searchData.equals(data)) {
            searchData = data;
            groupBeanList.clear();
            for (SelectGroupBean groupBean : groupBeanDatas) {
                // A group whose name matches is shown whole, as the same object. Otherwise a new
                // bean holding only the matching members is shown, or nothing if no member
                // matches.
                if (!TextUtils.isEmpty(groupBean.mGroup.name) && groupBean.mGroup.name.contains(searchData)) {
                    groupBeanList.add(groupBean);
                } else {
                    SelectGroupBean bean = searchChildList(groupBean);
                    if (bean != null) groupBeanList.add(bean);
                }
            }
            // Selection state is recomputed from selectUids for every shown bean, including the
            // trimmed copies.
            groupAdapter.updateGroupSelect();
            groupAdapter.notifyDataSetChanged();
            int groupCount = groupAdapter.getGroupCount();
            // Every match is expanded so matching members show at once.
            if (groupCount > 0) {
                for (int i = 0; i < groupCount; i++) {
                    listView.expandGroup(i);
                }
            }
        }
    }

    /**
     * Returns a bean that shares the group's mGroup and holds only the matching members, or null
     * if none match.
     */
    private SelectGroupBean searchChildList(SelectGroupBean groupBean) {
        SelectGroupBean newBean = new SelectGroupBean();
        newBean.mGroup = groupBean.mGroup;
        for (PersonData personData : groupBean.mPersions) {
            // The name checked is real_name, or nick_name only when real_name is empty. A
            // non-empty real_name that misses is not retried with nick_name.
            if (TextUtils.isEmpty(personData.real_name)) {
                if (!TextUtils.isEmpty(personData.nick_name)) {
                    if (personData.nick_name.contains(searchData)) {
                        newBean.mPersions.add(personData);
                        continue;
                    }
                }
            } else {
                if (personData.real_name.contains(searchData)) {
                    newBean.mPersions.add(personData);
                    continue;
                }
            }
            // Falls back to matching tel and then uid as text, e.g. the query 057 matches uid
            // 20571.
            if (String.valueOf(personData.tel).contains(searchData)) {
                newBean.mPersions.add(personData);
                continue;
            }
            if (String.valueOf(personData.uid).contains(searchData)) {
                newBean.mPersions.add(personData);
            }
        }
        if (newBean.mPersions.size() > 0) {
            return newBean;
        }
        return null;
    }
}
