/*
 * Lists the schools held in DBCache, sorted by name, with each row showing the name and its member
 * count in orange; tapping a row opens that school's contact detail. initView builds the adapter
 * and finds the layouts, then calls initData, which copies the cached schools, sorts longer lists
 * on a background thread and hands the result to update on the main thread. The screen also serves
 * the contact selection flow kept in the static ContactsSelectedUtils: in that mode the title's
 * right side shows the selected count and completes the choice, otherwise it opens the school
 * application screen. A cache change listener, registered in onCreate and removed in onDestroy,
 * rebinds rows so member counts refresh.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_contact.utils.ContactsUtils;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassEnterSchoolIntentData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_school;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ComparatorUtils;
import garneRio.EduYunClient.util.MyTextUtils;

public class ContactsSchoolActivity extends BaseTitleActivity {

    /**
     * Backing list of the adapter; it is final and only refilled in place by update, so the
     * adapter always reads the same instance.
     */
    private final List<t_school> schools = new ArrayList<>();
    private SchoolListAdapter mAdapter;
    private ContactsUtils contactsUtils;
    private View mSchoolContentLayout, mApplySchoolLayout;
    /**
     * Rebinding rows is enough to refresh the counts, because each bind asks contactsUtils for the
     * current member count.
     */
    private DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int dataType, int actionType, long id) {
            if (dataType == 11)//学校成员数目变化
                mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_school_list);
        DBCacheChange.addDBCacheChangeListener(listener);
        initView();
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener added in onCreate, so cache changes stop reaching this screen
        // once it is destroyed.
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // In selection mode the right title is refreshed on each resume, so it reflects
        // selectedData after returning from another screen.
        if (ContactsSelectedUtils.forResult())
            MyTextUtils.setTitleRightFinishPersonCount(this, ContactsSelectedUtils.selectedData.size());
        // Outside selection mode, any leftover selection is cleared on each resume.
        if (!ContactsSelectedUtils.forResult())
            ContactsSelectedUtils.clear();
        // Once the choice is marked complete, this screen finishes as soon as it comes back to the
        // front.
        if (ContactsSelectedUtils.completeChosed())//选择完成，关闭界面
            finish();

        // sSendType is reset to 1 on every resume.
        ContactsSelectedUtils.sSendType = 1;
        super.onResume();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_school);
        setDefaultBack();
        if (ContactsSelectedUtils.forResult())//选人页面，显示选人界面,
            MyTextUtils.setTitleRightFinishPersonCount(this, ContactsSelectedUtils.selectedData.size());
        else
            setTitleRightImage(R.drawable.add_black);
    }

    @Override
    public void onClickRight() {
        // Both selection branches mark the choice complete, wrap selectedData in a
        // ContactsSelectedFile under "result" and return RESULT_OK. Outside selection mode, the
        // right button opens the school application screen.
        if (ContactsSelectedUtils.forGrowth() && ContactsSelectedUtils.selectedData.size() == 0) {
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile selectedFile = new ContactsSelectedFile();
            selectedFile.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", selectedFile);
            setResult(RESULT_OK, intent);
            finish();
        } else if (ContactsSelectedUtils.forResult()) {
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile selectedFile = new ContactsSelectedFile();
            selectedFile.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", selectedFile);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ActivityClassEnterSchoolIntentData data = new ActivityClassEnterSchoolIntentData();
            Intent intent = new Intent(ContactsSchoolActivity.this, ClassEnterSchoolActivity.class);
            intent.putExtra("IntentData", data);
            startActivity(intent);
        }
    }

    /**
     * Copies the cached schools into a new list, so sorting never reorders DBCache itself; a null
     * cache gives an empty list.
     */
    private void initData() {
        List<t_school> data = new ArrayList<>();
        if (DBCache.schoolArray != null) {
            int size = DBCache.schoolArray.size();
            for (int i = 0; i < size; i++)
                data.add(DBCache.schoolArray.valueAt(i));
        }
        // Zero or one school needs no sort and is shown at once; two or more are sorted by
        // school_name with ComparatorUtils.compareUserName off the main thread.
        if (data.size() > 1) {
            final List<t_school> list = data;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Collections.sort(list, new Comparator<t_school>() {
                        @Override
                        public int compare(t_school lf, t_school rf) {
                            return ComparatorUtils.compareUserName(lf.school_name, rf.school_name);
                        }
                    });
                    // The sorted list is posted back to the main looper because update touches the
                    // adapter and views.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            update(list);
                        }
                    });
                }
            }).start();
        } else
            update(data);
    }

    /**
     * Runs on the main thread, after initView has made the adapter and found the layouts, and
     * shows the list or, with no school, the apply layout.
     */
    private void update(List<t_school> list) {
        // Clearing and then adding keeps the same list instance that the adapter counts from.
        schools.clear();
        schools.addAll(list);
        // Visibility is toggled only once the adapter exists; the layouts are found in the same
        // initView pass that creates it.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            if (schools.size() == 0) {//没有数据，显示申请添加入学校的layout
                mSchoolContentLayout.setVisibility(View.GONE);
                mApplySchoolLayout.setVisibility(View.VISIBLE);
            } else {
                mSchoolContentLayout.setVisibility(View.VISIBLE);
                mApplySchoolLayout.setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        contactsUtils = ContactsUtils.getInstance(this);
        mSchoolContentLayout = findViewById(R.id.school_list_content);
        mApplySchoolLayout = findViewById(R.id.action_apply_add_school);
        Button button = (Button) findViewById(R.id.apply_add_school);
        button.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                ActivityClassEnterSchoolIntentData data = new ActivityClassEnterSchoolIntentData();
                Intent intent = new Intent(ContactsSchoolActivity.this, ClassEnterSchoolActivity.class);
                intent.putExtra("IntentData", data);
                startActivity(intent);
            }
        });
        RecyclerView schoolListView = (RecyclerView) findViewById(R.id.schoolRecyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        schoolListView.setLayoutManager(layoutManager);
        schoolListView.setHasFixedSize(true);

        mAdapter = new SchoolListAdapter();
        schoolListView.setAdapter(mAdapter);

        View searchLayout = findViewById(R.id.school_search_layout);
        searchLayout.setOnClickListener(mUnDoubleClickListener);
        // In growth selection mode the search entry is hidden.
        if (ContactsSelectedUtils.forGrowth()) {
            searchLayout.setVisibility(View.GONE);
        } else
            searchLayout.setVisibility(View.VISIBLE);
        // Called last because update needs the adapter and both layouts set above.
        initData();
    }


    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.school_search_layout:
                        // Opens the search screen with the value 3 and null.
                        SearchTypeActivity.go(ContactsSchoolActivity.this, 3, null);
                        break;
                }
            }
        };
    }


    /**
     * Row holder; setContent sets mData, and a click opens SchoolContactsDetailActivity with that
     * school's id and the value 1.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mSchoolNameText;
        private t_school mData;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    SchoolContactsDetailActivity.go(ContactsSchoolActivity.this, mData.school_id, 1);
                }
            });
            mSchoolNameText = (TextView) itemView.findViewById(R.id.school_name);
        }

        public void setContent(t_school data) {
            mData = data;
            // For example, "Sunrise School" with 12 members gives "Sunrise School(12)". The span
            // runs from the last "(" to the end, so only "(12)" is orange even when the name
            // itself contains a parenthesis.
            String str = data.school_name + "(" + getSchoolCount() + ")";
            SpannableStringBuilder builder = new SpannableStringBuilder(str);
            ForegroundColorSpan orangeSpan = new ForegroundColorSpan(0xFFFF9900);
            builder.setSpan(orangeSpan, str.lastIndexOf("("), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSchoolNameText.setText(builder);
        }

        /**
         * The count is looked up on each bind rather than stored, so a rebind after a cache change
         * shows the new count.
         */
        private int getSchoolCount() {
            return contactsUtils.getSchoolMemberCount(mData.school_id);
        }
    }


    private class SchoolListAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Rows are inflated without attaching to the parent; the cast requires the root of the
            // row layout to be a RelativeLayout.
            RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.item_contact_school, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            viewHolder.setContent(schools.get(position));
        }

        @Override
        public int getItemCount() {
            return schools.size();
        }
    }
}
