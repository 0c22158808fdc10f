/*
 * Shows school-scoped search results in three sections: contacts, teacher groups and classes. Each
 * section shows at most three rows, plus a "more" view that opens SearchSchoolTypeActivity with
 * that section's full list. Each edit in the search box calls mSearchData.searchSchoolTotal, and
 * onSearchDataResult then rebuilds all three sections. Row views are pooled: recycleView moves
 * tagged rows into items, and getItem hands them back before inflating new ones. The school id and
 * the chosen section are kept on mSearchData, where SearchSchoolTypeActivity reads them.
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
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_contact.data.SearchData;
import garneRio.EduYunClient.plugin.plugin_contact.intentData.ActivityParentsDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_contact.view.ContactSearchItemHolder;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.view.GroupAvatar;

/**
 * 校内搜索
 */
public class SearchSchoolActivity extends SearchBaseActivity {
    public static void go(Activity activity, int schoolid) {
        go(activity, schoolid, null);
    }

    /**
     * The key is attached only when it is non-empty. It uses the "intent_data_push" extra, the
     * same extra goSchoolType uses to forward mDataKey.
     */
    public static void go(Activity activity, int schoolid, String key) {
        Intent intent = new Intent(activity, SearchSchoolActivity.class);
        intent.putExtra("schoolid", schoolid);
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra("intent_data_push", key);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_school_total);
        // A translucent status bar is requested from API 19 up. A light status bar is added only
        // from API 23 (M) up.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setLightStatusBar(true);
            }
        }
        // Must run before the school check and the schoolView text, which need the views looked up
        // here.
        initView();
        int schoolid = getIntent().getIntExtra("schoolid", 0);
        // A missing extra reads as 0, which is treated as invalid: the screen shows a message and
        // closes before writing anything to mSearchData.
        if (schoolid == 0) {
            showMessage("schoolid null");
            finish();
            return;
        }
        mSearchData.mSchoolId = schoolid;
        schoolView.setText(DBCacheImpl.gett_school_name(schoolid));
        // Stores this screen's mCreateSearch on the shared data. SearchSchoolTypeActivity reads it
        // for its search call and to decide which screens cancel closes.
        mSearchData.mSchoolSearchCreate = mCreateSearch;
    }

    @Override
    public void onDestroy() {
        // Runs unconditionally here, whereas SearchSchoolTypeActivity calls clearSchool only when
        // its mCreateSearch is set.
        mSearchData.clearSchool();
        super.onDestroy();
    }

    /**
     * Each section has an outer layout, hidden when it has no results. It also has a list
     * container for up to three rows and a "more" view that is shown only above three results.
     */
    TextView schoolView;
    LinearLayout contactlayout;
    LinearLayout contactlist;
    LinearLayout contactmore;
    LinearLayout grouplayout;
    LinearLayout grouplist;
    LinearLayout groupmore;
    LinearLayout classlayout;
    LinearLayout classlist;
    LinearLayout classmore;

    /**
     * The three sections share one inner layout. Their list, more and title views are therefore
     * found inside each section's container using the same ids.
     */
    private void initView() {
        schoolView = findViewById(R.id.search_school_name);
        contactlayout = findViewById(R.id.search_type_contact);
        contactlist = contactlayout.findViewById(R.id.total_type_list);
        contactmore = contactlayout.findViewById(R.id.total_type_more);
        ((TextView) contactlayout.findViewById(R.id.total_type_name)).setText(R.string.str_person_to_contact);
        contactmore.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                goSchoolType(SCHOOL_TYPE_CONTACT);
            }
        });
        grouplayout = findViewById(R.id.search_type_teachergroup);
        grouplist = grouplayout.findViewById(R.id.total_type_list);
        groupmore = grouplayout.findViewById(R.id.total_type_more);
        ((TextView) grouplayout.findViewById(R.id.total_type_name)).setText(R.string.str_teacher_group);
        groupmore.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                goSchoolType(SCHOOL_TYPE_GROUP);
            }
        });
        classlayout = findViewById(R.id.search_type_class);
        classlist = classlayout.findViewById(R.id.total_type_list);
        classmore = classlayout.findViewById(R.id.total_type_more);
        ((TextView) classlayout.findViewById(R.id.total_type_name)).setText(R.string.str_class);
        classmore.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                goSchoolType(SCHOOL_TYPE_CLASS);
            }
        });
        findViewById(R.id.search_cancel_text).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.search_back).setOnClickListener(mUnDoubleClickListener);
        mSearchEdit = findViewById(R.id.search_edittext);
        mSearchEdit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, and the second argument is the inverse of mCreateSearch.
                // Results come back later through onSearchDataResult, not from this call.
                mSearchData.searchSchoolTotal(s.toString().trim(), !mCreateSearch);
            }
        });
    }

    /**
     * The section must be stored before the start call, because SearchSchoolTypeActivity's adapter
     * reads mSchoolSearchType for its count and rows.
     */
    public void goSchoolType(int type) {
        mSearchData.mSchoolSearchType = type;
        Intent intent = new Intent(SearchSchoolActivity.this, SearchSchoolTypeActivity.class);
        intent.putExtra("intent_data_push", mDataKey);
        startActivity(intent);
    }

    /**
     * Section ids shared with SearchSchoolTypeActivity and SchoolItemHolder. They pick the result
     * list, the row layout and the click target.
     */
    static final int SCHOOL_TYPE_CONTACT = 0;// 通讯录
    static final int SCHOOL_TYPE_GROUP = 1;// 老师组
    static final int SCHOOL_TYPE_CLASS = 2;// 班级

    @Override
    public void onSearchDataResult(String searchKey) {
        updateSearchResult(searchKey);
    }

    /**
     * All three lists are emptied into the pool first, so old rows never remain. An empty key
     * hides every section. For each non-empty section, up to three results get a row, each
     * preceded by a divider. Example: five contacts give three dividers, three rows and a visible
     * more view; exactly three results give the same rows with more hidden.
     */
    private void updateSearchResult(String key) {
        recycleView(contactlist);
        recycleView(grouplist);
        recycleView(classlist);
        if (TextUtils.isEmpty(key)) {
            contactlayout.setVisibility(View.GONE);
            grouplayout.setVisibility(View.GONE);
            classlayout.setVisibility(View.GONE);
            return;
        }
        if (mSearchData.schoolsearchContacts.isEmpty()) {
            contactlayout.setVisibility(View.GONE);
        } else {
            contactlayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < 3 && i < mSearchData.schoolsearchContacts.size(); i++) {
                addline(contactlist);
                SearchData data = mSearchData.schoolsearchContacts.get(i);
                // The row may be a recycled one from any section. setData rebinds it to this
                // result and installs a new click listener.
                View view = getItem();
                ((SchoolItemHolder) view.getTag()).setData(data, key, SCHOOL_TYPE_CONTACT);
                contactlist.addView(view);
            }
            if (mSearchData.schoolsearchContacts.size() > 3) {
                contactmore.setVisibility(View.VISIBLE);
            } else {
                contactmore.setVisibility(View.GONE);
            }
        }
        if (mSearchData.schoolsearchGroup.isEmpty()) {
            grouplayout.setVisibility(View.GONE);
        } else {
            grouplayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < 3 && i < mSearchData.schoolsearchGroup.size(); i++) {
                addline(grouplist);
                SearchData data = mSearchData.schoolsearchGroup.get(i);
                View view = getItem();
                ((SchoolItemHolder) view.getTag()).setData(data, key, SCHOOL_TYPE_GROUP);
                grouplist.addView(view);
            }
            if (mSearchData.schoolsearchGroup.size() > 3) {
                groupmore.setVisibility(View.VISIBLE);
            } else {
                groupmore.setVisibility(View.GONE);
            }
        }

        if (mSearchData.schoolsearchClass.isEmpty()) {
            classlayout.setVisibility(View.GONE);
        } else {
            classlayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < 3 && i < mSearchData.schoolsearchClass.size(); i++) {
                addline(classlist);
                SearchData data = mSearchData.schoolsearchClass.get(i);
                View view = getItem();
                ((SchoolItemHolder) view.getTag()).setData(data, key, SCHOOL_TYPE_CLASS);
                classlist.addView(view);
            }
            if (mSearchData.schoolsearchClass.size() > 3) {
                classmore.setVisibility(View.VISIBLE);
            } else {
                classmore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 分割线
     */
    private void addline(LinearLayout layout) {
        // A full-width, 1-pixel line in app_line_color, inset on the left by common_dp_20. It has
        // no tag, so recycleView drops it instead of pooling it.
        View view = new View(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.setMargins(getResources().getDimensionPixelSize(R.dimen.common_dp_20),
                0, 0, 0);
        view.setLayoutParams(params);
        view.setBackgroundColor(getResources().getColor(
                R.color.app_line_color));
        layout.addView(view);
    }

    /**
     * item 缓存回收
     */
    private void recycleView(LinearLayout layout) {
        // The pool is created lazily. Children are always removed from index 0 until none remain.
        // Only tagged views, the rows built by inflateSchoolItemHolder, are kept for reuse.
        if (items == null) {
            items = new ArrayList<>();
        }
        while (layout.getChildCount() > 0) {
            View view = layout.getChildAt(0);
            if (view.getTag() != null) {
                items.add(view);
            }
            layout.removeViewAt(0);
        }
    }

    /**
     * Detached rows shared by all three sections. A row from one section can be reused in another.
     */
    List<View> items;

    /**
     * 获取回收的item
     */
    private View getItem() {
        // Takes the first pooled row if there is one. Otherwise it inflates a new row for the
        // current mSchoolId.
        if (items == null || items.isEmpty()) {
            return inflateSchoolItemHolder(this, mSearchData.mSchoolId);
        } else {
            View view = items.get(0);
            items.remove(0);
            return view;
        }
    }

    /**
     * Holds a row's views plus the activity and school id its click handler needs. It is stored as
     * the row's tag and used by both search screens.
     */
    public static class SchoolItemHolder {
        private Activity activity;
        private int schoolid;

        SchoolItemHolder(Activity activity, int schoolid) {
            this.activity = activity;
            this.schoolid = schoolid;
        }

        private LinearLayout layout;
        private GroupAvatar head;
        private TextView name;
        private TextView nameex1;
        private TextView nameex2;

        /**
         * A null result leaves the row untouched. For contacts, idtype picks the layout. With 3,
         * only sData.name is shown. With 2, the title is sData.searchData.name and sData.name goes
         * on the first extra line. With 1, the title is sData.searchData.name; if the next nested
         * name exists, it and sData.name fill both extra lines, otherwise only sData.name fills
         * the first. Every shown text highlights key.
         */
        public void setData(SearchData sData, String key, int type) {
            if (sData == null) {
                return;
            }
            layout.setOnClickListener(new SchoolItemClick(activity, schoolid, sData, type));
            switch (type) {
                case SCHOOL_TYPE_CONTACT:
                    switch (sData.idtype) {
                        case 3:
                            name.setText(ContactSearchItemHolder.getSpannableStringBuilder(activity, sData.name, key));
                            nameex1.setVisibility(View.GONE);
                            nameex2.setVisibility(View.GONE);
                            break;
                        case 2:
                            name.setText(ContactSearchItemHolder.getSpannableStringBuilder(activity, sData.searchData.name, key));
                            nameex1.setVisibility(View.VISIBLE);
                            nameex2.setVisibility(View.GONE);
                            nameex1.setText(ContactSearchItemHolder.getSpannableStringBuilder(activity, sData.name, key));
                            break;
                        case 1:
                            name.setText(ContactSearchItemHolder.getSpannableStringBuilder(activity, sData.searchData.name, key));
                            nameex1.setVisibility(View.VISIBLE);
                            if (sData.searchData.searchData != null && !TextUtils.isEmpty(sData.searchData.searchData.name)) {
                                nameex2.setVisibility(View.VISIBLE);
                                nameex1.setText(ContactSearchItemHolder.getSpannableStringBuilder(activity, sData.searchData.searchData.name, key));
                                nameex2.setText(ContactSearchItemHolder.getSpannableStringBuilder(activity, sData.name, key));
                            } else {
                                nameex1.setText(ContactSearchItemHolder.getSpannableStringBuilder(activity, sData.name, key));
                                nameex2.setVisibility(View.GONE);
                            }
                            break;
                    }
                    // Contact rows use the avatar URL whatever idtype is. Group and class rows use
                    // the fixed class icon instead.
                    head.setUserUrl(sData.img);
                    break;
                case SCHOOL_TYPE_GROUP:
                    head.setImageResource(R.drawable.classiconrounded);
                    name.setText(ContactSearchItemHolder.getSpannableStringBuilder(activity, sData.name, key));
                    nameex1.setVisibility(View.GONE);
                    nameex2.setVisibility(View.GONE);
                    break;
                case SCHOOL_TYPE_CLASS:
                    head.setImageResource(R.drawable.classiconrounded);
                    name.setText(ContactSearchItemHolder.getSpannableStringBuilder(activity, sData.name, key));
                    nameex1.setVisibility(View.GONE);
                    nameex2.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Builds one row and sets a new holder as its tag. recycleView relies on that tag to tell rows
     * from dividers, and both getItem and getView use it to rebind. The default head drawable is
     * set once here.
     */
    public static View inflateSchoolItemHolder(Activity activity, int schoolid) {
        View view = View.inflate(activity, R.layout.view_contact_search_school_total_item_layout, null);
        SchoolItemHolder holder = new SchoolItemHolder(activity, schoolid);
        holder.layout = view.findViewById(R.id.search_item_layout);
        holder.head = view.findViewById(R.id.search_item_avatar);
        holder.name = view.findViewById(R.id.search_item_name);
        holder.nameex1 = view.findViewById(R.id.search_item_name_ex_1);
        holder.nameex2 = view.findViewById(R.id.search_item_name_ex_2);
        holder.head.setUserDefaultDrawable(activity.getResources().getDrawable(R.drawable.default_head));
        view.setTag(holder);
        return view;
    }

    /**
     * Captures the result and section at bind time, so a recycled row opens whatever it currently
     * shows.
     */
    static class SchoolItemClick extends UnDoubleClickListener {
        SchoolItemClick(Activity activity, int schoolid, SearchData sData, int type) {
            this.activity = activity;
            this.schoolid = schoolid;
            this.sData = sData;
            this.searchType = type;
        }

        Activity activity;
        int schoolid;
        SearchData sData;
        int searchType;


        @Override
        public void onUnDoubleClick(View v) {
            switch (searchType) {
                case SCHOOL_TYPE_CONTACT:
                    long id;
                    // An idtype of 3 uses the result's own id. Any other idtype uses the nested
                    // searchData id, matching setData, which titles those rows with the nested
                    // name.
                    if (sData.idtype == 3) {
                        id = sData.id;
                    } else {
                        id = sData.searchData.id;
                    }
                    HostImpl.getHostInterface(activity).goUserCenterActivity(activity, id);
                    break;
                case SCHOOL_TYPE_GROUP:
                    // Ids are held as long and narrowed to int for the group and class screens.
                    SchoolTeacherGroupDetailActivity.go(activity, schoolid, (int) sData.id);
                    break;
                case SCHOOL_TYPE_CLASS:
                    ActivityParentsDetailIntentData data = new ActivityParentsDetailIntentData();
                    data.class_id = (int) sData.id;
                    // The class name comes from the local cache. If the class is not found,
                    // data.class_name is left unset.
                    t_class clazz = DBCacheImpl.getSchoolClass(data.class_id);
                    if (clazz != null) {
                        data.class_name = clazz.getClassName();
                    }
                    data.school_id = schoolid;
                    SchoolParentsDetailActivity.go(activity, data);
                    break;
            }
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.search_cancel_text:
                        // Without mCreateSearch, cancel also asks ActivityListUtil to finish
                        // SearchTotalActivity and SearchTypeActivity. Back always closes only this
                        // screen.
                        if (!mCreateSearch) {
                            ActivityListUtil.finishActivity(SearchSchoolActivity.this, SearchTotalActivity.class);
                            ActivityListUtil.finishActivity(SearchSchoolActivity.this, SearchTypeActivity.class);
                        }
                        finish();
                        break;
                    case R.id.search_back:
                        finish();
                        break;
                }
            }
        };
    }
}
