/*
 * Shows a list of contact search results (classes, groups and members) handed over from another
 * screen, and sends each tap to the matching screen. onCreate takes the result list from
 * IntentBundleUtils using the key in the "IntentData" extra, copies it into searchList and only
 * then builds the RecyclerView. ResultAdapter reads searchList to fill each row by the item's
 * type. ResultHolder keeps the bound item so its two click listeners can choose a target at click
 * time through jumpClass, jumpGroup or the host interface.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchResultActivity;
import garneRio.EduYunClient.plugin.plugin_contact.data.SearchResultItem;
import garneRio.EduYunClient.plugin.plugin_contact.view.ContactSearchItemHolder;
import garneRio.EduYunClient.support.db.dbdata.group.base.Imgs;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseRecyclerViewActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.IntentBundleUtils;
import garneRio.EduYunClient.view.GroupAvatar;

public class ContactSearchResultActivity extends BaseRecyclerViewActivity {
    /**
     * Backing list for ResultAdapter. It is filled once in onCreate before the adapter exists and
     * is not changed afterwards, so getItemCount stays fixed for the activity's life.
     */
    private final List<SearchResultItem> searchList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is not inside the Intent. The Intent carries only a string key, and the list is
        // looked up in IntentBundleUtils under that key. The unchecked cast assumes the stored
        // value is a List of SearchResultItem.
        List<SearchResultItem> datas = (List<SearchResultItem>) IntentBundleUtils.getInstance(this).removeExtra(getIntent().getStringExtra("IntentData"));
        // With no results there is nothing to show, so a message appears and the activity closes.
        // The return keeps initView from running on a finishing activity.
        if (null == datas || datas.isEmpty()) {
            showMessage("no datas");
            finish();
            return;
        }
        searchList.addAll(datas);
        initView();
    }

    /**
     * Opens a class. An item with is_related 0 goes to ClassUserEnterSearchResultActivity and any
     * other value goes to ClassSettingNoticeActivity. The id is narrowed to int for the classId
     * extra. pageIdentify 1 is the only difference from jumpGroup, which sends 2 under the same
     * keys.
     */
    private void jumpClass(SearchResultItem item) {
        Intent intent;
        if (item.is_related == 0) {
            intent = new Intent(this, ClassUserEnterSearchResultActivity.class);
        } else {
            intent = new Intent(this, ClassSettingNoticeActivity.class);
        }
        intent.putExtra("classId", (int) item.original_id);
        intent.putExtra("pageIdentify", 1);
        startActivity(intent);
    }

    /**
     * Uses the same routing and the same classId key as jumpClass; only pageIdentify differs, 2
     * instead of 1.
     */
    private void jumpGroup(SearchResultItem item) {
        Intent intent;
        if (item.is_related == 0) {
            intent = new Intent(this, ClassUserEnterSearchResultActivity.class);
        } else {
            intent = new Intent(this, ClassSettingNoticeActivity.class);
        }
        intent.putExtra("classId", (int) item.original_id);
        intent.putExtra("pageIdentify", 2);
        startActivity(intent);
    }

    /**
     * Vertical padding from the common_dp_15 dimension, with clipToPadding off, leaves space above
     * the first row and below the last. Rows can still scroll through that space instead of being
     * clipped at it.
     */
    private void initView() {
        int margin = getResources().getDimensionPixelSize(R.dimen.common_dp_15);
        mRecyclerView.setPadding(0, margin, 0, margin);
        mRecyclerView.setClipToPadding(false);
        mRecyclerView.setClipChildren(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(new ResultAdapter());
        mRecyclerView.setItemAnimator(new MDefaultItemAnimator());
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_search_result);
    }

    /**
     * Binds each SearchResultItem by its type: 0 class, 1 group, 2 member, as the case comments
     * mark. A type outside 0 to 2 matches no case, so only mItem is updated for that row.
     */
    private class ResultAdapter extends RecyclerView.Adapter<ResultHolder> {

        @Override
        public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ResultHolder(LayoutInflater.from(ContactSearchResultActivity.this).inflate(R.layout.item_search_result, parent, false));
        }

        @Override
        public void onBindViewHolder(ResultHolder holder, int position) {
            SearchResultItem item = searchList.get(position);
            holder.mItem = item;
            // Collects only non-empty image URLs. A null imgs leaves the list empty, and class and
            // group rows then pass that empty list to GroupAvatar.
            List<String> imgList = new ArrayList<>();
            if (item.imgs != null) {
                for (Imgs imgItem : item.imgs) {
                    if (!TextUtils.isEmpty(imgItem.img)) {
                        imgList.add(imgItem.img);
                    }
                }
            }
            switch (item.type) {
                case 0://班级
                    holder.searchItemRealName.setVisibility(View.GONE);
                    holder.searchItemAvatar.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.classiconrounded_old), new ColorDrawable(0xFFDDDEDF));
                    holder.searchItemName.setText(item.name);
                    // The class label appends the id to the str_class_id_c string, while groups
                    // and members pass the id as a format argument. In every branch, the id's
                    // digits go to getSpannableStringBuilder as the second argument beside the
                    // full label.
                    holder.searchItemId.setText(ContactSearchItemHolder.getSpannableStringBuilder(ContactSearchResultActivity.this, getString(R.string.str_class_id_c) + item.original_id, String.valueOf(item.original_id)));
                    if (item.is_related == 0) {//表示未关联
                        holder.searchBtn.setText(R.string.join_class);
                    } else {
                        holder.searchBtn.setText(R.string.str_check_class);//詳細
                    }
                    holder.searchItemAvatar.setGroupUrls(imgList);
                    break;
                case 1://群组
                    // Groups, like classes, hide the real-name view because holders are reused.
                    // Only member rows may have turned it visible.
                    holder.searchItemRealName.setVisibility(View.GONE);
                    holder.searchItemAvatar.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.groupiconrounded_old), new ColorDrawable(0xFFDDDEDF));
                    holder.searchItemAvatar.setGroupUrls(imgList);
                    holder.searchItemName.setText(item.name);
                    holder.searchItemId.setText(ContactSearchItemHolder.getSpannableStringBuilder(ContactSearchResultActivity.this, getString(R.string.group_id_c, item.original_id), String.valueOf(item.original_id)));
                    if (item.is_related == 0) {
                        holder.searchBtn.setText(R.string.join_group);
                    } else {
                        holder.searchBtn.setText(R.string.str_check_group);//詳細
                    }
                    break;
                case 2://成員
                    // Members show a single avatar: the first collected URL, or null when no URL
                    // survived the filter.
                    String url = imgList.size() >= 1 ? imgList.get(0) : null;
                    holder.searchItemAvatar.setUserUrl(url);
                    holder.searchItemName.setText(item.name);
                    // A real name appears in parentheses; for example, real_name "abc" shows as
                    // "(abc)". Otherwise the view is hidden, so a recycled row does not keep an
                    // earlier name.
                    if (!TextUtils.isEmpty(item.real_name)) {
                        holder.searchItemRealName.setVisibility(View.VISIBLE);
                        holder.searchItemRealName.setText(String.format("(%s)", item.real_name));
                    } else {
                        holder.searchItemRealName.setVisibility(View.GONE);
                    }
                    holder.searchItemId.setText(ContactSearchItemHolder.getSpannableStringBuilder(ContactSearchResultActivity.this, getString(R.string.app_id_c, item.original_id), String.valueOf(item.original_id)));
                    if (item.is_related == 0) {
                        holder.searchBtn.setText(R.string.str_add_to_friend);
                    } else {
                        holder.searchBtn.setText(R.string.str_check_friend);
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return searchList.size();
        }

    }

    /**
     * Holds the row views plus the item last bound to them. mItem is written in onBindViewHolder
     * and read by the click listeners, so a click always acts on the row's current item even after
     * recycling. It is null only before the first bind.
     */
    class ResultHolder extends RecyclerView.ViewHolder {
        private GroupAvatar searchItemAvatar;
        private TextView searchItemName;
        private TextView searchItemRealName;
        private TextView searchItemId;
        private Button searchBtn;

        private SearchResultItem mItem;

        ResultHolder(View itemView) {
            super(itemView);
            searchItemAvatar = itemView.findViewById(R.id.search_item_avatar);
            searchItemAvatar.setUserDefaultDrawable(getResources().getDrawable(R.drawable.default_head));
            // For members, a tap on the avatar always opens the user center, whatever is_related
            // says; the button below behaves differently.
            searchItemAvatar.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (mItem != null) {
                        switch (mItem.type) {
                            case 0:
                                jumpClass(ResultHolder.this.mItem);
                                break;
                            case 1:
                                jumpGroup(ResultHolder.this.mItem);
                                break;
                            case 2:
                                mHostInterface.goUserCenterActivity(ContactSearchResultActivity.this, mItem.original_id);
                                break;
                        }
                    }
                }
            });
            searchItemName = itemView.findViewById(R.id.search_item_name);
            searchItemRealName = itemView.findViewById(R.id.search_item_realName);
            searchItemId = itemView.findViewById(R.id.search_item_id);
            searchBtn = itemView.findViewById(R.id.search_btn_join);
            searchBtn.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (mItem == null) {
                        return;
                    }
                    switch (mItem.type) {
                        case 0:
                            jumpClass(mItem);
                            break;
                        case 1:
                            jumpGroup(mItem);
                            break;
                        // For members, the button depends on the relation: is_related 1 opens the
                        // user center, and any other value opens the friend application screen.
                        // Classes and groups are routed the same way as from the avatar.
                        case 2:
                            if (mItem.is_related == 1) {
                                mHostInterface.goUserCenterActivity(ContactSearchResultActivity.this, mItem.original_id);
                            } else {
                                mHostInterface.goApplyFriendActivity(ContactSearchResultActivity.this, mItem.original_id);
                            }
                            break;
                    }
                }
            });
        }
    }


}
