/*
 * Shows the members of one class, circle or group, chosen by the classID and groupType intent
 * extras, as a searchable, pull-to-refresh list. parseData rebuilds infoList from the member cache
 * in DBCache.groupMembers. The cache-change listener and onResume call it again, and the search
 * box filters infoList into searchResultList. A closeness request, sent on create and on each
 * pull, returns a uid-to-percentage map. That map ends the refresh, is stored in Closenesses,
 * reorders infoList by identity and is read as each row is bound. The adapter only holds a
 * reference to the list it was last given, so every list change is followed by
 * notifyDataSetChanged.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui.classmember;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBCacheUtil;
import garneRio.EduYunClient.plugin.plugin_class.Closeness;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassDetailEntity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateSendNoticeActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassCreateSendNoticeIntentData;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;

public class ClassMemberJoinActivity extends BaseTitleActivity {
    /**
     * Id of the class or group being shown; it is the key into the DBCache maps and is matched
     * against the id in change notifications.
     */
    private int classID;
    /**
     * 0, 1 or 2 from the intent; it selects which change codes and which refresh call apply, and 2
     * also selects the group title.
     */
    private int groupType;
    XRefreshView classMemberJoinXfView;
    RecyclerView classRecyclerView;
    /**
     * Full member list, refilled in place by parseData so that an adapter holding this same object
     * sees the new contents.
     */
    private List<ClassDetailEntity> infoList = new ArrayList<>();
    /**
     * Reused output of search, cleared before each non-empty query.
     */
    private List<ClassDetailEntity> searchResultList = new ArrayList<>();
    ClassAdapter classAdapter;
    EditText searchEdit;
    /**
     * Null until the first closeness result arrives; rows show 0% while it is null or when a uid
     * is missing from it.
     */
    LongSparseArray<Integer> Closenesses;
    Closeness.onClosenessListener closenesslistener = new Closeness.onClosenessListener() {
        @Override
        public void result(LongSparseArray<Integer> Closeness) {
            classMemberJoinXfView.stopRefresh();
            Closenesses = Closeness;
            // Collections.sort is stable, so members with equal rank keep their previous order,
            // which after parseData is the ascending-key order of the cached LongSparseArray.
            Collections.sort(infoList, new Comparator<ClassDetailEntity>() {
                @Override
                public int compare(ClassDetailEntity lhs, ClassDetailEntity rhs) {
                    // If the callback delivered a null map, every pair compares equal and the list
                    // keeps its order.
                    if (Closenesses == null)
                        return 0;
                    // Ranks only range from 0 to 2, so the subtraction cannot overflow.
                    return rank(lhs.user_identity) - rank(rhs.user_identity);
                }

                // creator first, then identities 1, 2 and 4, then the rest
                private int rank(int identity) {
                    if (identity == 0)
                        return 0;
                    // Identity 3, negative values and anything above 4 fall through to rank 2; for
                    // example, identities 3, 0, 2 sort as 0, 2, 3.
                    if (identity > 0 && (identity < 3 || identity == 4))
                        return 1;
                    return 2;
                }
            });

            // Points the adapter back at the full infoList, so after a closeness result the full
            // sorted list is what is displayed.
            classAdapter.setInfoList(infoList);
            classAdapter.notifyDataSetChanged();

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before init so that classID and groupType are set before the views, the adapter and
        // the closeness request use them.
        getIntentData();
        setContentView(R.layout.activity_class_member_join);
        init();
        //注册监听
        DBCacheChange.addDBCacheChangeListener(listener);
        // The request is asynchronous; its result arrives in closenesslistener, which also stops
        // the refresh spinner.
        Closeness.getCloseness(ClassMemberJoinActivity.this, classID, closenesslistener, BaseData.getInstance(ClassMemberJoinActivity.this).uid);
    }

    DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(final int processtype, final int id, long optid) {
            // Any processtype other than 1 is handled as a data update for a class id, with id 0
            // matching every class; each groupType reloads on one code only: 2 on 7, 1 on 6 and 0
            // on 5.
            if (processtype != 1) {
                //数据更新
                if (id == 0 || id == classID) {
                    switch (groupType) {
                        case 2:
                            if (processtype == 7) {
                                parseData();
                            }
                            break;
                        case 1:
                            if (processtype == 6) {
                                parseData();
                            }
                            break;
                        case 0:
                            if (processtype == 5) {
                                parseData();
                            }
                            break;
                    }
                }
            } else {
                //群组改变
                if (optid == 2) {//成员改变
                    // For processtype 1 only optid 2 is handled, and id is then compared with a
                    // per-type code: groupType 2 reloads on 8, 1 on 4 and 0 on 2; a groupType
                    // outside 0 to 2 never reloads.
                    switch (groupType) {
                        case 2:
                            if (id == 8)
                                parseData();
                            break;
                        case 1:
                            if (id == 4)
                                parseData();
                            break;
                        case 0:
                            if (id == 2)
                                parseData();
                            break;
                    }
                }

            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregistered before super so that cache notifications stop calling parseData on this
        // destroyed screen's views.
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows whatever is cached at once each time the screen returns, then asks for fresh data
        // with the refresh call chosen by groupType, using the same 2/1/0 mapping as the listener.
        parseData();
        //刷新接口
        switch (groupType) {
            case 2:
                DBCacheUtil.updateGroupData(this);
                break;
            case 1:
                DBCacheUtil.updateCircleData(this);
                break;
            case 0:
                DBCacheUtil.updateClassData(this);
                break;
        }
    }


    private void parseData() {

        // If the member cache or this class's entry is absent, the method returns and the current
        // list and adapter are left untouched.
        if (DBCache.groupMembers == null)
            return;

        LongSparseArray<MemberData> data = DBCache.groupMembers.get(classID);

        if (data == null)
            return;

        // Cleared and refilled rather than replaced, because the adapter may be holding this same
        // list object.
        infoList.clear();
        for (int i = 0; i < data.size(); ++i) {
            // Each cached member becomes one ITEM row in the array's key order; the closeness sort
            // is not reapplied here.
            ClassDetailEntity detail = new ClassDetailEntity(data.valueAt(i));
            detail.type = ClassDetailEntity.ITEM;
            infoList.add(detail);
        }
        classAdapter.setInfoList(infoList);
        classAdapter.notifyDataSetChanged();

        // Reapplies a non-empty query so that a reload during filtering keeps showing only the
        // matches.
        if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
            search(searchEdit.getText().toString());
        }
    }

    protected void getIntentData() {
        try {
            // Missing extras default to 0, giving classID 0 and groupType 0.
            classID = getIntent().getIntExtra("classID", 0);
            groupType = getIntent().getIntExtra("groupType", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        classMemberJoinXfView = (XRefreshView) findViewById(R.id.class_member_join_xfview);
        classMemberJoinXfView.setNestedScrollView(R.id.class_memeber_join_recyclerview);
        classMemberJoinXfView.setPullRefreshEnable(true);
        classMemberJoinXfView.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        classMemberJoinXfView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        classMemberJoinXfView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads from the cache and asks for closeness again; the spinner is stopped in
                // closenesslistener, not here.
                parseData();
                Closeness.getCloseness(ClassMemberJoinActivity.this, classID, closenesslistener, BaseData.getInstance(ClassMemberJoinActivity.this).uid);
            }
        });
        classRecyclerView = (RecyclerView) findViewById(R.id.class_memeber_join_recyclerview);
        classRecyclerView.setHasFixedSize(true);
        classRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        classAdapter = new ClassAdapter();
        classRecyclerView.setAdapter(classAdapter);
        // All durations are zero, so full reloads and filtering redraw rows without animation.
        MDefaultItemAnimator noAnim = new MDefaultItemAnimator();
        noAnim.setAddDuration(0);
        noAnim.setMoveDuration(0);
        noAnim.setRemoveDuration(0);
        classRecyclerView.setItemAnimator(noAnim);
        searchEdit = (EditText) findViewById(R.id.class_member_search_bar);
        // Filtering runs after every edit of the search text.
        searchEdit.addTextChangedListener(new MyTextWatcher());
    }

    @Override
    public void initTitle() {
        // groupType 2 gets the group-member title; 0, 1 and any other value get the class-member
        // title.
        if (groupType == 2) {
            setTitleMiddle(R.string.str_group_member);
        } else {
            setTitleMiddle(R.string.str_class_member);
        }

        BaseClass info = DBCacheImpl.getBaseClass(classID);
        // The add-member icon is shown only when the class is found in DBCacheImpl's cache and its
        // class_type is not 3.
        if (info != null && info.class_type != 3) {
            setTitleRightImage(R.drawable.addmembers);
        }
        setDefaultBack();
    }

    @Override
    public void onClickRight() {
        // Passes classID and groupType to ClassCreateSendNoticeActivity, packed under the
        // "IntentData" extra.
        ActivityClassCreateSendNoticeIntentData cacheData = new ActivityClassCreateSendNoticeIntentData();
        cacheData.ClassID = classID;
        cacheData.groupType = groupType;
        Intent intent = new Intent(ClassMemberJoinActivity.this, ClassCreateSendNoticeActivity.class);
        intent.putExtra("IntentData", cacheData);
        startActivity(intent);
    }

    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only this callback does work, so search sees the final text of each edit.
            search(s.toString());
        }
    }

    private void search(String editText) {
        // When StringFormatUtil reports the query empty, the full infoList is shown again.
        if (StringFormatUtil.isStringEmpty(editText)) {
            classAdapter.setInfoList(infoList);
            classAdapter.notifyDataSetChanged();
        } else {
            // Matching is delegated to ClassDetailEntity.contains; for example, with 10 members of
            // which 2 match, the adapter shows 2 rows.
            searchResultList.clear();
            ClassDetailEntity detailinfo;
            for (int i = 0; i < infoList.size(); ++i) {
                detailinfo = infoList.get(i);
                if (detailinfo.contains(editText))
                    searchResultList.add(detailinfo);
            }

            classAdapter.setInfoList(searchResultList);
            classAdapter.notifyDataSetChanged();
        }
    }

    final class ClassAdapter extends RecyclerView.Adapter<ClassHollder> {
        /**
         * Holds the list passed in, not a copy; it stays null until the first setInfoList, and
         * getItemCount then reports 0.
         */
        private List<ClassDetailEntity> adapterInfoList;

        public void setInfoList(List<ClassDetailEntity> list) {
            adapterInfoList = list;
        }

        @Override
        public int getItemCount() {
            return adapterInfoList == null ? 0 : adapterInfoList.size();
        }

        @Override
        public void onBindViewHolder(ClassHollder holder, int position) {
            // The position is compared with the current list size so that only the final row gets
            // the full-width divider.
            boolean isLast = position + 1 == getItemCount();
            holder.initHolder(adapterInfoList.get(position), isLast);
        }

        @Override
        public ClassHollder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An entry for classID in DBCache.groupUserArray selects the group row layout,
            // otherwise the class layout; initHolder makes the same check to choose between
            // creator label and identity badge, so the two checks must agree.
            return DBCache.groupUserArray.get(classID) != null ? new ClassHollder(LayoutInflater.from(ClassMemberJoinActivity.this).inflate(R.layout.item_group_member_join, parent, false)) :
                    new ClassHollder(LayoutInflater.from(ClassMemberJoinActivity.this).inflate(R.layout.item_class_member_join, parent, false));
        }
    }

    final class ClassHollder extends RecyclerView.ViewHolder {
        public ImageView head;
        public TextView name;
        public TextView percent;
        public TextView children;
        private View divider;
        private View padding;
        /**
         * Replaced on every bind, so a click opens the member currently shown in this recycled
         * holder.
         */
        private ClassDetailEntity detailInfo;
        private TextView mCreatorLabel;

        public ClassHollder(View itemView) {
            super(itemView);
            head = (ImageView) itemView.findViewById(R.id.class_member_join_head);
            name = (TextView) itemView.findViewById(R.id.class_member_join_name);
            percent = (TextView) itemView.findViewById(R.id.class_member_join_percent);
            children = (TextView) itemView.findViewById(R.id.class_member_join_child_name);
            divider = itemView.findViewById(R.id.class_member_join_divider_nopadding);
            padding = itemView.findViewById(R.id.class_member_join_divider_padding);
            // findViewById returns null when the inflated layout has no such view, so this label
            // is only touched after a null check.
            mCreatorLabel = (TextView) itemView.findViewById(R.id.class_member_join_creator);

            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    mHostInterface.goUserCenterActivity(ClassMemberJoinActivity.this, detailInfo.uid);
                }
            });
        }

        public void initHolder(ClassDetailEntity info, boolean isLast) {
            detailInfo = info;

            // The name shown is the first non-empty of groupName, markName, realName and nickName;
            // if all are empty the text is cleared so a recycled row does not keep an old name.
            boolean isBack = false;
            //如果群组昵称不为空
            if (!StringFormatUtil.isStringEmpty(info.groupName)) {
                name.setText(info.groupName);
                isBack = true;
            }

            if (!isBack) {
                //如果备注名不为空
                if (!StringFormatUtil.isStringEmpty(info.markName)) {
                    name.setText(info.markName);
                    isBack = true;
                }
            }

            if (!isBack) {
                //如果真实姓名不为空
                if (!StringFormatUtil.isStringEmpty(info.realName)) {
                    name.setText(info.realName);
                    isBack = true;
                }
            }

            if (!isBack) {
                //如果昵称不为空
                if (!StringFormatUtil.isStringEmpty(info.nickName)) {
                    name.setText(info.nickName);
                    isBack = true;
                }
            }

            if (!isBack) {
                name.setText("");
            }

            // The last row shows the full-width divider; other rows show the padded separator.
            if (isLast) {
                padding.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
            } else {
                padding.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
            }

            // Other members show their closeness, for example a map entry of 37 for their uid
            // shows "37%" and a missing uid shows "0%"; the viewer's own row keeps the space but
            // hides the text.
            if (info.uid != BaseData.getInstance(ClassMemberJoinActivity.this).uid) {
                percent.setVisibility(View.VISIBLE);
                percent.setText((Closenesses == null ? 0 : Closenesses.get(info.uid, 0)) + "%");
            } else {
                percent.setVisibility(View.INVISIBLE);
            }

            // The tag records the avatar URL last requested for this ImageView; with no avatar,
            // the tag is cleared and the default head is set.
            if (TextUtils.isEmpty(info.avatarThumbnai)) {
                head.setTag(null);
                head.setImageResource(R.drawable.default_head);
            } else {
                String curTag = (String) head.getTag();
                // A download starts only when the URL differs from the tag, so rebinding the same
                // member into a recycled holder does not fetch again; the default head is passed
                // for both listener drawables.
                if (TextUtils.isEmpty(curTag) || !curTag.equals(info.avatarThumbnai)) {
                    head.setTag(info.avatarThumbnai);
                    Drawable defaultDrawable = getResources().getDrawable(R.drawable.default_head);

                    FileCacheForImage.DownloadImage(info.avatarThumbnai, head,
                            new FileCacheForImage.SimpleDownCaCheListener(defaultDrawable, defaultDrawable));
                }
            }

            // In the group layout, identity 0 shows the creator label and the children line shows
            // the child name when there is one.
            if (DBCache.groupUserArray.get(classID) != null) {
                if (mCreatorLabel != null) {
                    if (info.user_identity == 0) {
                        mCreatorLabel.setVisibility(View.VISIBLE);
                    } else {
                        mCreatorLabel.setVisibility(View.GONE);
                    }
                }

                if (!StringFormatUtil.isStringEmpty(info.childrenName)) {
                    children.setVisibility(View.VISIBLE);
                    children.setText(getString(R.string.str_student_c, info.childrenName));
                } else {
                    children.setVisibility(View.GONE);
                }
            } else {
                // In the class layout, identities 0, 1 and 2 get a coloured badge; every other
                // identity gets plain child-name text or nothing.
                switch (info.user_identity) {
                    case 0:
                        children.setVisibility(View.VISIBLE);
                        children.setText(R.string.str_creator);
                        children.setTextColor(getResources().getColor(R.color.app_title_bar_color));
                        children.setBackgroundResource(R.drawable.shape_class_member_manager_yellow);
                        break;
                    case 1:
                        children.setVisibility(View.VISIBLE);
                        children.setText(R.string.str_first_admin);
                        children.setTextColor(getResources().getColor(R.color.app_title_bar_color));
                        children.setBackgroundResource(R.drawable.shape_class_member_manager_green);
                        break;
                    case 2:
                        children.setVisibility(View.VISIBLE);
                        children.setText(R.string.str_second_admin);
                        children.setTextColor(getResources().getColor(R.color.app_title_bar_color));
                        children.setBackgroundResource(R.drawable.shape_class_member_manager_blue);
                        break;
                    default:
                        if (!StringFormatUtil.isStringEmpty(info.childrenName)) {
                            children.setVisibility(View.VISIBLE);
                            // Clears the badge background and padding that a recycled badge row
                            // may have left, and switches the text to black.
                            children.setBackgroundResource(0);
                            children.setPadding(0, 0, 0, 0);
                            children.setTextColor(getResources().getColor(android.R.color.black));
                            children.setText(getString(R.string.str_student_c, info.childrenName));
                        } else {
                            children.setVisibility(View.GONE);
                        }
                        break;
                }
            }

        }

    }

}
