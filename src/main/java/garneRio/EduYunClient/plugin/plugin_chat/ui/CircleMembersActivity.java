/*
 * Shows the members of one circle, whose id arrives as the "IntentData" int extra, and lets the
 * circle's creator remove other members. onCreate rejects a zero id, builds the list view, loads
 * members from the local cache sorted by user_identity, and registers a cache-change listener that
 * reloads them until onDestroy unregisters it. A long press on another member, when the current
 * user is the creator, leads through a two-button popup and a confirm dialog to a TCP request. On
 * success the member is dropped from the contact selection and from the local cache. The adapter
 * reads the shared mList field directly, so every reload has to end with notifyDataSetChanged.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * 圈子成员列表
 */
public class CircleMembersActivity extends BaseTitleActivity {
    /**
     * Created in initView; updateList calls notifyDataSetChanged on it, so initView has to run
     * before the first updateList.
     */
    private FamilyMembersAdapter adapter;
    private int circlesID;
    /**
     * Replaced wholesale on each reload and may be null when the cache has nothing, in which case
     * the adapter reports zero rows.
     */
    private List<MemberData> mList;
    /**
     * Kept as a field so the button listeners built in popKickMember can dismiss their own popup;
     * each new popup overwrites it.
     */
    private AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_members);
        // A missing extra yields the default 0, which is treated as an invalid circle.
        circlesID = getIntent().getIntExtra("IntentData", 0);
        if(circlesID==0){
            showMessage("circle id 0");
            finish();
            // Returning here skips view setup, the first load and listener registration.
            return;
        }
        // The adapter must exist before updateList, which notifies it.
        initView();
        updateList();
        // Registered only after the first load; onDestroy removes it again.
        DBCacheChange.addDBCacheChangeListener(listener);
    }

    private void updateList() {
        // Re-reads the whole member list for this circle from the cache on every call.
        mList = DBCacheImpl.getGroupMemberExs(circlesID);
        // Sorting is skipped when there are fewer than two entries.
        if (mList != null && mList.size() > 1) {
            Collections.sort(mList, new Comparator<MemberData>() {
                // 排序规则
                public int compare(MemberData entity1, MemberData entity2) {
                    // Ascending by user_identity, e.g. identities 2, 0, 1 become 0, 1, 2, so
                    // members with identity 0, which getView badges as creator, come first.
                    return entity1.user_identity - entity2.user_identity;
                }
            });
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Unregistering stops later cache changes from calling updateList on this finished
        // activity.
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int target, int id, long value) {
            // 6: 圈子成员缓存变化，id 为 0 表示全部
            if (target == 6) {
                // Reloads for a change to this circle or for id 0, which covers all circles.
                if (id == 0 || id == circlesID) {
                    updateList();
                }
            }
        }
    };

    /**
     * Passes the id under the same "IntentData" key that onCreate reads.
     */
    public static void go(Activity activity, int circlesID) {
        Intent intent = new Intent(activity, CircleMembersActivity.class);
        intent.putExtra("IntentData", circlesID);
        activity.startActivity(intent);
    }

    private void initView() {
        ListView listView = (ListView) findViewById(R.id.family_members_listview);
        adapter = new FamilyMembersAdapter();
        listView.setAdapter(adapter);
    }


    private void popKickMember(final MemberData mEx) {
        alertDialog = new AlertDialog.Builder(CircleMembersActivity.this).create();
        // The dialog is shown before its background and content are set, so the custom layout is
        // placed into an already created window.
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.pop_bg);
        View view = View.inflate(this, R.layout.dialog_class_delete, null);
        TextView kickResident = (TextView) view.findViewById(R.id.dialog_class_delete_delete_button);
        kickResident.setText(R.string.str_kick_circle);
        kickResident.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the confirmation step, then closes this first popup.
                createDeleteConfirmDialog(mEx);
                alertDialog.dismiss();
            }
        });
        TextView cancelResident = (TextView) view.findViewById(R.id.dialog_class_delete_cancel_button);
        cancelResident.setText(R.string.str_cancel);
        cancelResident.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setContentView(view);
    }

    /**
     * The member's nick_name is filled into the tip text; the request is sent only when the user
     * confirms.
     */
    private void createDeleteConfirmDialog(final MemberData mEx) {
        CommonDialog.Build(this).setMessage(getString(R.string.tips_kick_circle_someone, mEx.getPersonData().nick_name)).setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDeleteMember(mEx);
            }

        }).showconfirm();
    }

    private void requestDeleteMember(final MemberData memberData) {
        try {
            JSONObject json = new JSONObject();
            // The request carries the current user, the member to remove and this circle's id as
            // class_id.
            json.put("uid_from", BaseData.getInstance(this).uid);
            json.put("uid_to", memberData.uid);
            json.put("class_id", circlesID);
            // The loading indicator is dismissed first thing in the callback, on success and on
            // failure alike.
            showLoad();
            mHostInterface.startTcp(this, 20, 41, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult data) {
                    dismissLoad();
                    if (data.isSuccessed()) {
                        // Success content must be numeric text; 0 is reported as a failed removal
                        // and any other value as success.
                        int errorcode = Integer.parseInt(data.getContent());
                        if (errorcode == 0) {
                            toastDeleteFail();
                        } else {
                            // In mall mode selections are keyed by uid alone; otherwise by uid, 0L
                            // and the member's class_id.
                            if(ContactsSelectedUtils.forMall()){//如果是商城，要传uid
                                if(ContactsSelectedUtils.contains(memberData.uid)) {
                                    ContactsSelectedUtils.removeSelected(memberData.uid);
                                }
                            }else {
                                if(ContactsSelectedUtils.contains(memberData.uid,0L,memberData.class_id)) {
                                    ContactsSelectedUtils.removeSelected(memberData.uid,0L,memberData.class_id);
                                }
                            }
                            // Removes the member from the local cache for this circle.
                            DBCacheImpl.DeleteGroupMemeber(CircleMembersActivity.this, circlesID, memberData.uid);
                            toastDeleteSuccess();
                        }
                    } else {
                        // On a failed transport the response content is shown as the message.
                        showMessage(data.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_family_members);//家长列表
        setDefaultBack();
    }

    /**
     * Reads the activity's mList directly rather than keeping its own copy.
     */
    class FamilyMembersAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public FamilyMembersAdapter() {
            super();
            mInflater = LayoutInflater.from(CircleMembersActivity.this);
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public MemberData getItem(int position) {
            // Only called for positions below getCount, so mList is non-null here.
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and caches its views in a ViewHolder on first use; recycled rows
            // reuse the holder from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_family_members, parent,
                        false);
                holder = new ViewHolder();
                holder.nameTv = (TextView) convertView
                        .findViewById(R.id.family_members_name);
                holder.img = (CircleImageView) convertView.findViewById(R.id.family_members_img);
                holder.createrTv = (TextView) convertView
                        .findViewById(R.id.family_member_creater);
                holder.item_line = convertView.findViewById(R.id.item_line);
                holder.item_line_all = convertView.findViewById(R.id.item_line_all);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //添加最后一个条目横跨整个屏幕
            if (position == getCount() - 1) {
                holder.item_line.setVisibility(View.GONE);
                holder.item_line_all.setVisibility(View.VISIBLE);
            } else {
                holder.item_line.setVisibility(View.VISIBLE);
                holder.item_line_all.setVisibility(View.GONE);
            }
            final MemberData entity = getItem(position);
            // Identity 0 gets the creator badge; the else branch hides it again on recycled rows.
            if (entity.user_identity == 0) {
                holder.createrTv.setVisibility(View.VISIBLE);
                holder.createrTv.setText(R.string.str_creator);
                holder.createrTv.setBackgroundResource(R.drawable.shape_class_member_manager_yellow);
            } else {
                holder.createrTv.setVisibility(View.GONE);
            }
            // Name falls back from real_name to nick_name to the uid as text, e.g. empty real and
            // nick names with uid 1024 show "1024".
            String nick_name = entity.getPersonData().real_name;
            if (!StringFormatUtil.isStringEmpty(nick_name))
                nick_name = entity.getPersonData().real_name;
            if (StringFormatUtil.isStringEmpty(nick_name))
                nick_name = entity.getPersonData().nick_name;
            if (StringFormatUtil.isStringEmpty(nick_name))
                nick_name = entity.uid + "";
            holder.nameTv.setText(nick_name);
            FileCacheForImage.DisplayImage(entity.getPersonData().img_thumbnail, holder.img, FileCacheForImage.Options.getDefaultHeadOptions(CircleMembersActivity.this));
            // A tap opens the member's user center, guarded against double taps.
            convertView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    mHostInterface.goUserCenterActivity(CircleMembersActivity.this, entity.uid);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (entity.uid != BaseData.getInstance(CircleMembersActivity.this).uid) {//圈子创建者可踢出其他成员
                        // Only the circle's creator, as recorded in DBCache.circleUserArray, gets
                        // the removal popup.
                        if (DBCache.circleUserArray.get(circlesID).getBaseClass().creator == BaseData.getInstance(CircleMembersActivity.this).uid) {
                            popKickMember(entity);
                        }
                    }
                    // The long press is always consumed, so the tap listener does not also fire.
                    return true;
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView nameTv, createrTv;
            CircleImageView img;
            View item_line, item_line_all;
        }
    }
}
