/*
 * Shows the user's classes in two tabs built from the DBCache class maps: classes whose creator is
 * the current uid, and all others. parseData rebuilds both lists from the cache, sorted by
 * descending class_id. checkClass then hands the selected list to the adapter and sets the
 * empty-state panel. Pull-to-refresh asks groupImpl.requestClasses to reload. New data arrives
 * through the DBCacheChange listener registered in onCreate and removed in onDestroy, which
 * reparses on change type 2. The title's right button opens a bottom dialog to create a class,
 * join a class or join a school.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_class.adapter.ClassListAdapter;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassEnterSchoolIntentData;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassListActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener {
    XRefreshView classListSwipeRefreshLayout;
    private ListView listView;
    private ClassListAdapter adapter;
    RadioGroup radioGroup;
    /**
     * Both tab lists draw from classUserArray and classStudentArray. Each parseData clears and
     * refills them in place, and the adapter receives these same references.
     */
    private final List<ClassData> myClassList = new ArrayList<>();
    private final List<ClassData> othersClassList = new ArrayList<>();
    private RelativeLayout noClassPanel;
    private TextView createOne, enterOne, noClasshint;
    /**
     * True means the "created by me" tab. It starts false, so onCreate first shows the
     * other-classes list. The change listener reads it so cache updates redraw the current tab.
     */
    boolean radioType = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_list);
        init();
        parseData();
        checkClass(radioType);
        // Registered only after the first parse and render. Because it refers back to this
        // activity, onDestroy must remove it.
        DBCacheChange.addDBCacheChangeListener(dataChangeListener);
    }

    DBCacheChange.onDBCacheChangeListener dataChangeListener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int type, int subType, long id) {
            // Only change type 2 triggers a redraw; other types are ignored. The refresh indicator
            // is stopped here as well, since reloaded data arrives through this path.
            if (type == 2) {
                classListSwipeRefreshLayout.stopRefresh();
                parseData();
                checkClass(radioType);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onDestroy() {
        DBCacheChange.removeDBCacheChangeListener(dataChangeListener);
        super.onDestroy();
    }

    private OperateDialog operPanel;

    @Override
    public void onClickRight() {
        // The dialog is built once on first click and reused. Positions 0, 1 and 2 match the order
        // of the items array.
        if (operPanel == null) {
            String[] items = {getString(R.string.create_new_class), getString(R.string.join_class), getString(R.string.join_school)};
            operPanel = mHostInterface.getBottomOperateDialog(this, items);
            operPanel.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int position) {
                    switch (position) {
                        case 0:
                            Intent intentCreateClass = new Intent(ClassListActivity.this, ClassCreateActivity.class);
                            startActivity(intentCreateClass);
                            break;
                        case 1:
                            Intent intentEnterClass = new Intent(ClassListActivity.this, ClassUserEnterSearchActivity.class);
                            intentEnterClass.putExtra("pageIdentity", 1);
                            startActivity(intentEnterClass);
                            break;
                        case 2:
                            Intent intentEnterSchool = new Intent(ClassListActivity.this, ClassEnterSchoolActivity.class);
                            // The enter-school screen gets a freshly constructed intent-data
                            // object under "IntentData".
                            intentEnterSchool.putExtra("IntentData", new ActivityClassEnterSchoolIntentData());
                            startActivity(intentEnterSchool);
                            break;
                    }
                }
            });
        }
        operPanel.show(this);
    }

    private void parseData() {
        myClassList.clear();
        othersClassList.clear();
        if (DBCache.classUserArray != null && DBCache.classUserArray.size() > 0) {
            long uid = BaseData.getInstance(this).uid;
            for (int i = 0; i < DBCache.classUserArray.size(); i++) {
                ClassData classData = DBCache.classUserArray.valueAt(i);
                BaseClass baseClass = classData.getBaseClass();
                // Entries with no BaseClass are skipped. The rest are split by comparing creator
                // with the current uid.
                if (baseClass != null) {
                    if (baseClass.creator == uid)
                        myClassList.add(classData);
                    else
                        othersClassList.add(classData);
                }
            }
        }
        if (DBCache.classStudentArray != null && DBCache.classStudentArray.size() > 0) {
            long uid = BaseData.getInstance(this).uid;
            for (int i = 0; i < DBCache.classStudentArray.size(); i++) {
                ClassData classData = DBCache.classStudentArray.valueAt(i);
                BaseClass baseClass = classData.getBaseClass();
                if (baseClass != null) {
                    if (baseClass.creator == uid)
                        myClassList.add(classData);
                    else
                        othersClassList.add(classData);
                }
            }
        }
        // Sorting happens after both maps are merged, so entries from the two maps end up
        // interleaved by class_id.
        descComparator();
        // This visibility is only provisional. Every caller of parseData follows it with
        // checkClass, which sets the final state for the selected tab.
        if (!(myClassList.size() == 0 && othersClassList.size() == 0)) {
            noClassPanel.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            noClassPanel.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Orders each list by class_id from high to low, e.g. IDs 3, 9, 5 become 9, 5, 3. Lists with
     * fewer than two entries are left as they are.
     */
    private void descComparator() {
        if (myClassList.size() > 1) {
            Comparator<ClassData> comparator = new Comparator<ClassData>() {
                public int compare(ClassData class1, ClassData class2) {
                    if (class1.class_id > class2.class_id) {
                        return -1;
                    } else if (class1.class_id == class2.class_id) {
                        return 0;
                    } else if (class1.class_id < class2.class_id) {
                        return 1;
                    }
                    return 0;
                }
            };
            Collections.sort(myClassList, comparator);
        }
        if (othersClassList.size() > 1) {
            Comparator<ClassData> comparator = new Comparator<ClassData>() {
                public int compare(ClassData class1, ClassData class2) {
                    if (class1.class_id > class2.class_id) {
                        return -1;
                    } else if (class1.class_id == class2.class_id) {
                        return 0;
                    } else if (class1.class_id < class2.class_id) {
                        return 1;
                    }
                    return 0;
                }
            };
            Collections.sort(othersClassList, comparator);
        }
    }

    private void init() {
        listView = (ListView) findViewById(R.id.class_list_listview);
        adapter = new ClassListAdapter(this);
        listView.setAdapter(adapter);

        radioGroup = findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(this);
        noClassPanel = (RelativeLayout) findViewById(R.id.class_list_no_class_layout);
        classListSwipeRefreshLayout = (XRefreshView) findViewById(R.id.class_list_swipeRefreshLayout);
        classListSwipeRefreshLayout.setNestedScrollView(R.id.class_list_listview);//让列表支持下拉刷新的设置方式
        classListSwipeRefreshLayout.setPullRefreshEnable(true);
        classListSwipeRefreshLayout.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        classListSwipeRefreshLayout.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        classListSwipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // The callback only stops the indicator and shows the reason on failure. Fresh
                // data reaches the screen through dataChangeListener.
                groupImpl.requestClasses(ClassListActivity.this, new OnRequestListener() {
                    @Override
                    public void onResult(boolean success, String reason) {
                        classListSwipeRefreshLayout.stopRefresh();
                        if (!success)
                            showMessage(reason);
                    }
                });
            }
        });
        createOne = (TextView) findViewById(R.id.create_one);
        createOne.setOnClickListener(mUnDoubleClickListener);
        enterOne = (TextView) findViewById(R.id.enter_one);
        enterOne.setOnClickListener(mUnDoubleClickListener);
        noClasshint = (TextView) findViewById(R.id.no_class_text);
    }

    /**
     * An empty list shows the panel with the create button and "no class" hint for the mine tab,
     * or the join button and hint for the other tab. The adapter gets the list either way, flagged
     * true only for the mine tab.
     */
    private void checkClass(boolean isCreateByMe) {
        if (isCreateByMe) {
            if (myClassList.size() == 0) {
                noClassPanel.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                createOne.setVisibility(View.VISIBLE);
                enterOne.setVisibility(View.GONE);
                noClasshint.setText(getString(R.string.tips_you_none_class));
            } else {
                noClassPanel.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            adapter.setInfoList(myClassList, true);
        } else {
            if (othersClassList.size() == 0) {
                noClassPanel.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                createOne.setVisibility(View.GONE);
                enterOne.setVisibility(View.VISIBLE);
                noClasshint.setText(getString(R.string.class_list_no_enter_class_text));
            } else {
                noClassPanel.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            adapter.setInfoList(othersClassList, false);
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.class_list));
        setDefaultBack();
        // The top-bar image becomes the right title button, whose click is handled by
        // onClickRight.
        ImageView left = new ImageView(this);
        left.setImageResource(R.drawable.top_bar);
        setTitleRight(left);
    }

    public void goIconPanel(int classID) {
        BaseClass baseClass = DBCacheImpl.getBaseClass(classID);
        // The class is looked up in the cache. A class_type of 3 opens nothing; any other type
        // opens the notice settings with pageIdentify 1.
        if (baseClass.class_type != 3) {
            Intent intent = new Intent(this, ClassSettingNoticeActivity.class);
            intent.putExtra("classId", classID);
            intent.putExtra("pageIdentify", 1);
            startActivity(intent);
        }
    }

    public void goClickPanel(int classID) {
        Intent intent = new Intent(ClassListActivity.this, ClassDetailActivity.class);
        // The class ID is passed as an int under the "IntentData" key.
        intent.putExtra("IntentData", classID);
        startActivity(intent);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    // These buttons sit in the empty-state panel, and checkClass decides which one
                    // is visible.
                    case R.id.create_one:
                        Intent intentCreateClass = new Intent(ClassListActivity.this, ClassCreateActivity.class);
                        startActivity(intentCreateClass);
                        break;
                    case R.id.enter_one:
                        Intent intentEnterClass = new Intent(ClassListActivity.this, ClassUserEnterSearchActivity.class);
                        intentEnterClass.putExtra("pageIdentity", 1);
                        startActivity(intentEnterClass);
                        break;

                }
            }

        };
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_create_by_me:
                // Each tab switch rebuilds both lists from the cache before showing one. It also
                // stores radioType so later cache changes keep the same tab.
                radioType = true;
                parseData();
                checkClass(true);
                break;
            case R.id.radio_create_by_others:
                radioType = false;
                parseData();
                checkClass(false);
                break;
        }
    }
}
