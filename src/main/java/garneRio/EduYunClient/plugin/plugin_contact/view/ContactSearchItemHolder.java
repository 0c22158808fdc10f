/*
 * Binds one contact-search result row to a view, where searchType 0 to 4 selects person, class,
 * family, school or group handling. inflate builds the row and stores the holder as the view's
 * tag, so a caller reusing the view can get it back with getTag and call setData again. setData
 * keeps the item, key, type and forward data in fields and fills the avatar, the badge and up to
 * three detail lines from the local cache and the nested searchData chain, highlighting the key.
 * The click listener set up in the constructor reads those same fields, so it always acts on the
 * most recent setData, and it does nothing until sData is non-null.
 */
package garneRio.EduYunClient.plugin.plugin_contact.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_contact.data.SearchData;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ClassMemberActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsFamilyMemberActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolContactsDetailActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SearchBaseActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SearchSchoolActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ChatForwardUtil;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForForward;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.view.GroupAvatar;

/**
 * 搜索结果项样式
 * 搜索类型：0 个人，1 班级，2 家庭，3 学校，4 群组
 */
public class ContactSearchItemHolder {
    /**
     * The fields from here to forwardData are written only by setData and read both there and by
     * the click listener at click time.
     */
    private SearchData sData;
    private int searchType;
    private String searchKey;
    private Activity activity;
    private GroupAvatar head;//头像
    private ImageView icon;//右侧图标
    private TextView name;//名称
    private TextView nameex1;//搜索结果详情
    private TextView nameex2;//搜索结果详情
    private TextView nameex3;//搜索结果详情
    /**
     * A non-null value puts the row in forward mode, where a click sends the carried message
     * instead of opening a screen (school rows excepted).
     */
    private ActivityChatIntentDataForForward forwardData;//转发信息

    /**
     * Returns the row view with the holder attached as its tag; callers get the holder back
     * through getTag.
     */
    public static View inflate(Activity act, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(act);
        View view;
        // With no parent the layout is inflated without a root; with one, the parent is used for
        // layout parameters only (attachToRoot false), so the caller still adds the view itself.
        if (parent == null) {
            view = inflater.inflate(R.layout.view_contact_search_total_item_layout, null);
        } else {
            view = inflater.inflate(R.layout.view_contact_search_total_item_layout, parent, false);
        }
        ContactSearchItemHolder holder = new ContactSearchItemHolder(act,view);
        view.setTag(holder);
        return view;
    }

    /**
     * Private, so holders are created only through inflate; it caches the child views once so
     * setData avoids repeated lookups.
     */
    private ContactSearchItemHolder(Activity activity, View parent) {
        this.activity = activity;
        LinearLayout linearLayout =  parent.findViewById(R.id.search_item_layout);
        head = parent.findViewById(R.id.search_item_avatar);
        icon = parent.findViewById(R.id.search_item_sign);
        name = parent.findViewById(R.id.search_item_name);
        nameex1 = parent.findViewById(R.id.search_item_name_ex_1);
        nameex2 = parent.findViewById(R.id.search_item_name_ex_2);
        nameex3 = parent.findViewById(R.id.search_item_name_ex_3);

        // Fallback drawables are set once here, before any data is bound; setData later changes
        // only the group default drawable per type.
        head.setUserDefaultDrawable(activity.getResources().getDrawable(R.drawable.default_head));
        head.setGroupBackDrawable(new ColorDrawable(0xffdddedf));

        // The listener sits on the inner layout and captures no row data, so the same listener
        // serves every item the view is reused for.
        linearLayout.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // No item bound yet, so the click is ignored.
                if (sData == null) {
                    return;
                }
                // In forward mode, type 0 sends with the last argument false and types 1, 2 and 4
                // with true; each then returns to forwardData.activity and stops. Type 3 reaches
                // default and falls through to the normal navigation below.
                if (forwardData != null) {
                    //发送消息
                    switch (searchType) {
                        case 0:
                            ChatForwardUtil.sendForwardMessage(ContactSearchItemHolder.this.activity,forwardData ,String.valueOf(sData.id),false);
                            //成功发送回到聊天界面
                            ActivityListUtil.BackActivity(ContactSearchItemHolder.this.activity,forwardData.activity);
                            return;//分享状态，不跳转界面
                        case 1:
                        case 2:
                        case 4:
                            ChatForwardUtil.sendForwardMessage(ContactSearchItemHolder.this.activity,forwardData ,String.valueOf(sData.id),true);
                            //成功发送回到聊天界面
                            ActivityListUtil.BackActivity(ContactSearchItemHolder.this.activity,forwardData.activity);
                            return;//分享状态，不跳转界面
                        default:
                            break;
                    }
                }
                switch (searchType) {
                    case 0:
                        // Person: opens the user center for the id through the host interface.
                        HostImpl.getHostInterface(ContactSearchItemHolder.this.activity).goUserCenterActivity(ContactSearchItemHolder.this.activity, sData.id);
                        break;
                    case 1:
                        // The search key is passed on only when the result carries nested match
                        // data (sData.searchData non-null); otherwise null is passed.
                        ClassMemberActivity.go(ContactSearchItemHolder.this.activity, (int) sData.id, false, sData.searchData != null ? searchKey : null);
                        break;
                    case 4:
                        // Group: the chat screen is built from the cached group record, so a group
                        // missing from the cache makes the click open nothing.
                        GroupData groupData = DBCacheImpl.getGroupUserData((int) sData.id);
                        if (groupData == null) {
                            break;
                        }
                        ActivityChatIntentDataForGroup chatIntentDataForGroup = new ActivityChatIntentDataForGroup();
                        chatIntentDataForGroup.classID = groupData.class_id;
                        chatIntentDataForGroup.groupType = 2;
                        chatIntentDataForGroup.identityType = groupData.user_identity;
                        chatIntentDataForGroup.className = groupData.getGroupName();
                        Intent intent = new Intent(ContactSearchItemHolder.this.activity, ChatActivity.class);
                        intent.putExtra("IntentData", chatIntentDataForGroup);
                        ContactSearchItemHolder.this.activity.startActivity(intent);
                        break;
                    case 3:
                        // School without nested match data opens the detail screen; with it, the
                        // school search screen opens with the hosting activity's mDataKey, or null
                        // when the host is not a SearchBaseActivity.
                        if (sData.searchData == null) {
                            SchoolContactsDetailActivity.go(ContactSearchItemHolder.this.activity, (int) sData.id, 1);
                        } else {
                            String searchData = null;
                            if (ContactSearchItemHolder.this.activity instanceof SearchBaseActivity) {
                                searchData = ((SearchBaseActivity) ContactSearchItemHolder.this.activity).mDataKey;
                            }
                            SearchSchoolActivity.go(ContactSearchItemHolder.this.activity, (int) sData.id, searchData);
                        }
                        break;
                    case 2:
                        //班级学生的家庭
                        //根据是否需要结果返回判断调用接口
                        if(ContactsSelectedUtils.forResult()) {
                            ClassMemberActivity.go(ContactSearchItemHolder.this.activity, (int) sData.id, true, sData.searchData != null ? searchKey : null);
                        }else{
                            ContactsFamilyMemberActivity.go(ContactSearchItemHolder.this.activity, (int) sData.id);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * All four fields are stored before the null check, so a null item clears the click target
     * while the views keep whatever they showed before.
     */
    public void setData(SearchData searchData, String searchKey, int searchType,ActivityChatIntentDataForForward activityChatIntentDataForForward) {
        this.sData = searchData;
        this.searchType = searchType;
        this.searchKey = searchKey;
        this.forwardData = activityChatIntentDataForForward;
        if (sData == null) {
            return;
        }
        switch (searchType) {
            case 0:
                // Person: the avatar URL comes from the cached relation, or an empty string when
                // the person is not cached; all detail lines are hidden.
                RelationData relation = DBCacheImpl.getRelationData(sData.id);
                if (relation == null) {
                    head.setUserUrl("");
                } else {
                    head.setUserUrl(relation.getPersonData().img);
                }
                icon.setVisibility(View.GONE);
                name.setText(getSpannableStringBuilder(activity, sData.name, searchKey));

                nameex1.setVisibility(View.GONE);
                nameex2.setVisibility(View.GONE);
                nameex3.setVisibility(View.GONE);
                break;
            case 1:
                // Class: looks in the user's class cache first, then in the student class cache.
                ClassData classData = DBCacheImpl.getClassUserData((int) sData.id);
                if (classData == null) {
                    classData = DBCacheImpl.getClassStudentData((int) sData.id);
                }
                head.setGroupDefaultDrawable(activity.getResources().getDrawable(R.drawable.classiconrounded_old));
                head.setGroupUrls(classData.getBaseClass().getImgs());
                name.setText(getSpannableStringBuilder(activity, sData.name, searchKey));
                // The right-side badge is shown only when vali_status is exactly 1.
                if (classData.vali_status == 1) {
                    icon.setVisibility(View.VISIBLE);
                } else {
                    icon.setVisibility(View.GONE);
                }
                // Detail lines follow the searchData chain one level per line: a node that exists
                // with a non-empty name fills its line, and a missing node hides that line and
                // every deeper one. For example, a chain with names "Grade 3" and then "" shows
                // nameex1 and hides nameex2.
                if (sData.searchData != null && !TextUtils.isEmpty(sData.searchData.name)) {
                    nameex1.setVisibility(View.VISIBLE);
                    nameex1.setText(getSpannableStringBuilder(activity, sData.searchData.name, searchKey));
                    if (sData.searchData.searchData != null && !TextUtils.isEmpty(sData.searchData.searchData.name)) {
                        nameex2.setVisibility(View.VISIBLE);
                        nameex2.setText(getSpannableStringBuilder(activity, sData.searchData.searchData.name, searchKey));
                    } else {
                        nameex2.setVisibility(View.GONE);
                    }
                } else {
                    nameex1.setVisibility(View.GONE);
                    nameex2.setVisibility(View.GONE);
                }
                nameex3.setVisibility(View.GONE);
                break;
            case 2:
                // Family: only the first nested level is shown, in nameex1.
                CircleData groupData = DBCacheImpl.getCircleUserData((int) sData.id);
                head.setGroupDefaultDrawable(activity.getResources().getDrawable(R.drawable.familyrounded_old));
                head.setGroupUrls(groupData.getBaseClass().getImgs());
                name.setText(getSpannableStringBuilder(activity, sData.name, searchKey));
                icon.setVisibility(View.GONE);
                if (sData.searchData != null && !TextUtils.isEmpty(sData.searchData.name)) {
                    nameex1.setVisibility(View.VISIBLE);
                    nameex1.setText(getSpannableStringBuilder(activity, sData.searchData.name, searchKey));
                } else {
                    nameex1.setVisibility(View.GONE);
                }
                nameex2.setVisibility(View.GONE);
                nameex3.setVisibility(View.GONE);
                break;
            case 3:
                // School: no image URLs are passed, and the chain is followed up to three levels,
                // filling nameex1 to nameex3.
                head.setGroupDefaultDrawable(activity.getResources().getDrawable(R.drawable.schoolrounded_old));
                head.setGroupUrls(null);
                name.setText(getSpannableStringBuilder(activity, sData.name, searchKey));
                icon.setVisibility(View.GONE);
                if (sData.searchData != null && !TextUtils.isEmpty(sData.searchData.name)) {
                    nameex1.setVisibility(View.VISIBLE);
                    nameex1.setText(getSpannableStringBuilder(activity, sData.searchData.name, searchKey));
                    if (sData.searchData.searchData != null && !TextUtils.isEmpty(sData.searchData.searchData.name)) {
                        nameex2.setVisibility(View.VISIBLE);
                        nameex2.setText(getSpannableStringBuilder(activity, sData.searchData.searchData.name, searchKey));
                        if (sData.searchData.searchData.searchData != null && !TextUtils.isEmpty(sData.searchData.searchData.searchData.name)) {
                            nameex3.setVisibility(View.VISIBLE);
                            nameex3.setText(getSpannableStringBuilder(activity, sData.searchData.searchData.searchData.name, searchKey));
                        } else {
                            nameex3.setVisibility(View.GONE);
                        }
                    } else {
                        nameex2.setVisibility(View.GONE);
                        nameex3.setVisibility(View.GONE);
                    }
                } else {
                    nameex1.setVisibility(View.GONE);
                    nameex2.setVisibility(View.GONE);
                    nameex3.setVisibility(View.GONE);
                }
                break;
            case 4:
                //群组头像，群组名称
                GroupData groupData1 = DBCacheImpl.getGroupUserData((int) sData.id);
                // Not cached: only the default icon and the title are shown, and every detail line
                // is hidden.
                if (groupData1 == null) {
                    //本地缓存中没有该群组
                    head.setGroupDefaultDrawable(activity.getResources().getDrawable(R.drawable.groupiconrounded_old));
                    head.setGroupUrls(null);
                    name.setText(getSpannableStringBuilder(activity, sData.name, searchKey,false));
                    icon.setVisibility(View.GONE);
                    nameex1.setVisibility(View.GONE);
                    nameex2.setVisibility(View.GONE);
                    nameex3.setVisibility(View.GONE);
                } else {
                    head.setGroupDefaultDrawable(activity.getResources().getDrawable(R.drawable.groupiconrounded_old));
                    // Image URLs are set only when the cached group has a base class; otherwise
                    // the avatar keeps whatever URLs it last had.
                    if(groupData1.getBaseClass() != null){
                        head.setGroupUrls(groupData1.getBaseClass().getImgs());
                    }
                    name.setText(getSpannableStringBuilder(activity, sData.name, searchKey,false));
                    icon.setVisibility(View.GONE);

                    if (sData.searchData != null && !TextUtils.isEmpty(sData.searchData.name)) {
                        nameex1.setVisibility(View.VISIBLE);
                        nameex1.setText(getSpannableStringBuilder(activity, sData.searchData.name, searchKey));
                        if (sData.searchData.searchData != null && !TextUtils.isEmpty(sData.searchData.searchData.name)) {
                            nameex2.setVisibility(View.VISIBLE);
                            nameex2.setText(getSpannableStringBuilder(activity, sData.searchData.searchData.name, searchKey));
                        } else {
                            nameex2.setVisibility(View.GONE);
                        }
                    } else {
                        nameex1.setVisibility(View.GONE);
                        nameex2.setVisibility(View.GONE);
                    }
                    nameex3.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Case-sensitive overload used for names and detail lines.
     */
    public static CharSequence getSpannableStringBuilder(Context context, String text, String searchKey) {
        return getSpannableStringBuilder(context, text, searchKey, true);
    }

    /**
     * 高亮文本中首次出现的搜索关键字，same 为 false 时忽略大小写
     */
    private static CharSequence getSpannableStringBuilder(Context context, String text, String searchKey, boolean same) {
        // Empty text or an empty key returns the text unchanged, with no span; this includes a
        // null text.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(searchKey)) {
            return text;
        }
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // With text "Class Three" and key "class", same true finds -1 and nothing is highlighted;
        // same false finds 0 and colors "Class", indexes 0 to 5.
        int beginIndex = same ? text.indexOf(searchKey) : text.toLowerCase().indexOf(searchKey.toLowerCase());
        if (beginIndex != -1) {
            // Only the first match is colored; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
            // either edge uncolored.
            style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.app_common_color)), beginIndex, beginIndex + searchKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return style;
    }

}
