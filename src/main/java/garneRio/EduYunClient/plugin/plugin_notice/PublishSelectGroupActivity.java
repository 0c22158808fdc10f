/*
 * Lets the user pick who a notice goes to: a fixed parent entry first, then either a single fixed
 * teacher entry when the identity has a school_id of 0, or the school's cached teacher groups.
 * Selection is a SparseArray keyed by teacher_group_id, with the two negative constants as keys
 * for the fixed entries. initData seeds the list and preselection from a PublishSelectGroupIntent
 * in the "IntentData" extra; row clicks and the select-all control edit selectArray, and
 * onClickRight packs the choice into a new PublishSelectGroupIntent returned to the caller.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_tgroup;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.MyTextUtils;

public class PublishSelectGroupActivity extends BaseTitleActivity {
    /**
     * Negative keys mark the two fixed entries; onClickRight treats every other key as a school
     * group id.
     */
    public static final int GROUP_ID_GENEARCH = -1;
    public static final int GROUP_ID_TEACHER = -2;
    private ImageView allImage;
    private TextView allText;
    private GroupAdapter mAdapter;
    private final List<t_tgroup> groupList = new ArrayList<>();
    /**
     * Values are the same objects held in groupList, so selection is decided by key lookup alone.
     */
    private final SparseArray<t_tgroup> selectArray = new SparseArray<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_select_group);
        initData();
        initView();
    }

    private void initData() {
        // A missing extra means nothing starts selected; every preselection check below tests for
        // null first.
        PublishSelectGroupIntent selectGroup = (PublishSelectGroupIntent) getIntent().getSerializableExtra(
                "IntentData");
        IdentityBean identity = BaseData.getInstance(this).getIdentity();

        //增加家长分组
        t_tgroup g = new t_tgroup();
        g.teacher_group_id = GROUP_ID_GENEARCH;
        g.name = getString(R.string.str_parent);
        groupList.add(g);
        if (selectGroup != null && selectGroup.selectGenearch) {
            selectArray.put(g.teacher_group_id, g);
        }

        // A school_id of 0 gets only the fixed teacher entry; any other school lists its cached
        // groups, or nothing more if the cache holds none.
        if (identity.school_id == 0) {
            g = new t_tgroup();
            g.teacher_group_id = GROUP_ID_TEACHER;
            g.name = getString(R.string.str_teacher);
            groupList.add(g);
            if (selectGroup != null && selectGroup.selectTeacher) {
                selectArray.put(g.teacher_group_id, g);
            }
        } else {
            if (DBCache.schoolGroupArray != null) {
                SparseArray<t_tgroup> groups = DBCache.schoolGroupArray.get(identity.school_id);
                if (groups != null) {
                    final int len = groups.size();
                    for (int i = 0; i < len; i++) {
                        int id = groups.keyAt(i);
                        t_tgroup tg = groups.valueAt(i);
                        groupList.add(tg);

                        // Preselection and the key stored here both use the SparseArray key rather
                        // than the group object's own field.
                        if (selectGroup != null && selectGroup.groupIds.contains(id)) {
                            selectArray.put(id, tg);
                        }
                    }
                }
            }
        }
    }

    private void initView() {
        allImage = (ImageView) findViewById(R.id.select_group_all_image);
        allText = (TextView) findViewById(R.id.select_group_all_text);
        findViewById(R.id.select_group_all_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAll();
            }
        });
        RecyclerView rv = (RecyclerView) findViewById(R.id.select_group_recycler);
        rv.setAdapter(mAdapter = new GroupAdapter());
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setItemAnimator(new MDefaultItemAnimator());
        rv.setHasFixedSize(true);
        checkAll();
    }

    /**
     * Same toggle rule as the class screen: full selection clears, anything less selects every
     * entry. The payload passed to notifyItemRangeChanged makes each row refresh only its checkbox
     * image.
     */
    private void clickAll() {
        int len = mAdapter.getItemCount();
        if (len > 0) {
            boolean checkAll = isAllSelect();
            if (checkAll) {
                selectArray.clear();
            } else {
                for (t_tgroup tg : groupList) {
                    selectArray.put(tg.teacher_group_id, tg);
                }
            }
            checkAll();
            mAdapter.notifyItemRangeChanged(0, len, 0);
        }
    }

    /**
     * True only when the list is non-empty and the selected count equals the entry count, for
     * example three entries with three keys selected.
     */
    private boolean isAllSelect() {
        return groupList.size() > 0 && groupList.size() == selectArray.size();
    }

    private void checkAll() {
        MyTextUtils.updateSelectAllState(isAllSelect(), allText, allImage);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_select_object);
        setDefaultBack();
        setTitleRight(R.string.str_complete);
    }

    @Override
    public void onClickRight() {
        PublishSelectGroupIntent selectGroupIntent = new PublishSelectGroupIntent();
        StringBuilder sb = new StringBuilder();
        if (selectArray.get(GROUP_ID_GENEARCH) != null) {
            sb.append(getString(R.string.str_parent));
            sb.append(",");
            selectGroupIntent.selectGenearch = true;
        }
        if (selectArray.get(GROUP_ID_TEACHER) != null) {
            sb.append(getString(R.string.str_teacher));
            sb.append(",");
            selectGroupIntent.selectTeacher = true;
        }
        int len = selectArray.size();
        for (int i = 0; i < len; i++) {
            int id = selectArray.keyAt(i);
            // The fixed entries were already handled above, and their negative keys sort first
            // here, so they are skipped.
            if (id != GROUP_ID_TEACHER && id != GROUP_ID_GENEARCH) {
                t_tgroup tg = selectArray.valueAt(i);
                sb.append(tg.name);
                sb.append(',');

                selectGroupIntent.selectTeacher = true;
                selectGroupIntent.groupIds.add(id);
            }
        }
        if (!TextUtils.isEmpty(sb)) {
            selectGroupIntent.showText = sb.deleteCharAt(sb.length() - 1).toString();
        }

        Intent intent = new Intent();
        intent.putExtra("IntentData", selectGroupIntent);
        setResult(RESULT_OK, intent);
        finish();
    }

    public static class PublishSelectGroupIntent implements Serializable {
        /**
         * 不为空表示有选择
         */
        public String showText;
        public boolean selectGenearch = false;
        public boolean selectTeacher = false;
        public HashSet<Integer> groupIds = new HashSet<>();

        /**
         * Compares the two flags and the group id set only; showText does not take part in
         * equality.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof PublishSelectGroupIntent) {
                PublishSelectGroupIntent other = (PublishSelectGroupIntent) obj;
                if (selectGenearch == other.selectGenearch && selectTeacher == other.selectTeacher) {
                    int len = groupIds.size();
                    if (len == other.groupIds.size()) {
                        if (len == 0) {
                            return true;
                        } else {
                            return groupIds.equals(other.groupIds);
                        }
                    }
                }

            }
            return false;
        }
    }

    /**
     * A row click updates selectArray and the checkbox image directly, without notifying the
     * adapter, then refreshes the select-all indicator.
     */
    private class GroupHolder extends RecyclerView.ViewHolder {
        private t_tgroup mGroup;
        private ImageView groupImage;
        private TextView groupName;

        private GroupHolder(View itemView) {
            super(itemView);
            groupImage = (ImageView) itemView.findViewById(R.id.publish_select_group_item_image);
            groupName = (TextView) itemView.findViewById(R.id.publish_select_group_item_text);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mGroup is null until the holder is first bound, so clicks before that are
                    // ignored.
                    if (mGroup != null) {
                        int key = mGroup.teacher_group_id;
                        if (selectArray.get(mGroup.teacher_group_id) == null) {
                            selectArray.put(key, mGroup);
                            groupImage.setImageResource(R.drawable.checkbox_rect_60_on);
                        } else {
                            selectArray.remove(key);
                            groupImage.setImageResource(R.drawable.checkbox_rect_60_off);
                        }
                        checkAll();
                    }
                }
            });
        }
    }

    public class GroupAdapter extends RecyclerView.Adapter<GroupHolder> {
        @Override
        public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_publish_select_group_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return groupList.size();
        }

        @Override
        public void onBindViewHolder(GroupHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind; any payload, such as the one from clickAll,
            // only re-evaluates the checkbox, which gives the same result however many payloads
            // arrive.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                int len = payloads.size();
                for (int i = 0; i < len; i++) {
                    checkSelect(holder);
                }
            }
        }

        @Override
        public void onBindViewHolder(GroupHolder holder, int position) {
            t_tgroup tg = groupList.get(position);
            holder.mGroup = tg;
            holder.groupName.setText(tg.name);
            checkSelect(holder);
        }

        /**
         * The image reflects whether the bound group's key is in selectArray; an unbound holder
         * shows unchecked.
         */
        private void checkSelect(GroupHolder holder) {
            if (holder.mGroup != null) {
                if (selectArray.get(holder.mGroup.teacher_group_id) == null) {
                    holder.groupImage.setImageResource(R.drawable.checkbox_rect_60_off);
                } else {
                    holder.groupImage.setImageResource(R.drawable.checkbox_rect_60_on);
                }
            } else {
                holder.groupImage.setImageResource(R.drawable.checkbox_rect_60_off);
            }
        }
    }

}
