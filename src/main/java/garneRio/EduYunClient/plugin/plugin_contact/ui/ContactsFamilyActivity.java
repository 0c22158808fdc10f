/*
 * Shows the user's family circles, read from the in-memory DBCache, as a RecyclerView list, with
 * an invite panel in place of the list when there are none. The screen runs in one of three ways.
 * In forward mode, set when the launch extra is an ActivityChatIntentDataForForward, tapping a
 * circle sends the pending message to it. In selection mode, when
 * ContactsSelectedUtils.forResult() holds, the title's right action returns the shared selection
 * as a result. Otherwise the right action opens an invite menu. initData rebuilds the list on
 * every resume and whenever the registered cache listener sees a matching change.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBCacheUtil;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ChatForwardUtil;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForForward;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.view.GroupAvatar;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

public class ContactsFamilyActivity extends BaseTitleActivity {
    /**
     * Puts the payload under the "IntentData" key, which onCreate reads back; only an
     * ActivityChatIntentDataForForward payload turns on forward mode, and any other type is
     * ignored.
     */
    public static void go(Activity activity,Serializable serializable){
        Intent intent = new Intent(activity, ContactsFamilyActivity.class);
        intent.putExtra("IntentData",serializable);
        activity.startActivity(intent);
    }

    /**
     * Backing list for the adapter; initData clears and refills it in place, so the adapter always
     * holds this same instance.
     */
    private ArrayList<CircleData> mFamilyList = new ArrayList<>();
    private FamilyListAdapter mAdapter;
    private RecyclerView mFamilyRecyclerView;
    private LinearLayout mInviteFamilyLayout;

    /**
     * Built the first time the right action needs it and reused on later taps.
     */
    private OperateDialog operPanel;

    /**
     * Non-null means forward mode, which hides the title's right action and changes what a row tap
     * does.
     */
    private ActivityChatIntentDataForForward mForwardData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_family_list);
        if (getIntent().getSerializableExtra("IntentData") != null && getIntent().getSerializableExtra("IntentData") instanceof ActivityChatIntentDataForForward) {
            mForwardData = (ActivityChatIntentDataForForward) getIntent().getSerializableExtra("IntentData");
        }
        initView();
        // Registered here and removed in onDestroy; the two calls must stay paired, or the static
        // listener list would keep this activity alive after it is destroyed.
        DBCacheChange.addDBCacheChangeListener(listener);
    }

    /** The family list follows the circles as the server answers them (a circle an invite made, one left). */
    DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int event_type, int operation_type, long id) {
            // Only this one event/operation pair reloads the list; every other cache change is
            // ignored.
            if (event_type == 1 && operation_type == 4)
                initData();
        }
    };

    @Override
    public void onDestroy() {
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A selection finished on a later screen sets this flag, so each picker screen below it
        // finishes as it comes back to the front and the whole chain closes.
        if(ContactsSelectedUtils.completeChosed()){
            finish();
            return;
        }
        initData();
        // The list is first drawn from what is cached; the listener redraws it if this update
        // raises a matching change event.
        DBCacheUtil.updateCircleData(this);
        // In selection mode the right title shows how many contacts are picked so far; otherwise
        // any leftover selection from an earlier flow is dropped.
        if(ContactsSelectedUtils.forResult()){
            MyTextUtils.setTitleRightFinishPersonCount(this,ContactsSelectedUtils.selectedData.size());
        }else{
            ContactsSelectedUtils.clear();
        }
        ContactsSelectedUtils.sSendType = 3;
        // Forward mode never offers the right action, so it is removed again on every resume.
        if (mForwardData != null) {
            removeRight();
        }
    }
    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_family_member);
        setDefaultBack();
        if (mForwardData == null) {
            if(ContactsSelectedUtils.forResult()){
                MyTextUtils.setTitleRightFinishPersonCount(this,ContactsSelectedUtils.selectedData.size());
            }else{
                setTitleRightImage(R.drawable.add_black);
            }
        }
    }
    @Override
    public void onClickRight() {
        // With nothing selected, this path still marks the selection complete and returns the
        // empty list as the result.
        if(ContactsSelectedUtils.forGrowth() && ContactsSelectedUtils.selectedData.size() == 0){
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile csf = new ContactsSelectedFile();
            csf.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result",csf);
            setResult(RESULT_OK,intent);
            finish();
            return;
        }
        if(ContactsSelectedUtils.forResult()){
            // Setting the complete flag makes the earlier picker screens close themselves in their
            // onResume.
            ContactsSelectedUtils.completeChosed(true);
            Intent result = new Intent();
            ContactsSelectedFile csf = new ContactsSelectedFile();
            csf.selectedData = ContactsSelectedUtils.selectedData;
            result.putExtra("result",csf);
            setResult(RESULT_OK,result);
            finish();
        }else{
            if (operPanel == null) {
                CreateOperatorPanel();
            }
            operPanel.show(this);
        }
    }
    private void CreateOperatorPanel(){
        // The dialog has a single entry, so index 0 is the invite action.
        operPanel = mHostInterface.getBottomOperateDialog(this, new String[]{getString(R.string.str_invite_family_member)});
        operPanel.setOnClickListener(new OperateDialog.OnOperateListener() {
            @Override
            public void OnClick(int which) {
                if(which == 0){
                    Intent intent = new Intent(ContactsFamilyActivity.this, InviteActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
    private void initView() {
        // Shown only when there are no circles to list; initData switches between this layout and
        // the RecyclerView.
        mInviteFamilyLayout = (LinearLayout) findViewById(R.id.action_apply_add_family);
        Button mInviteFamily = (Button) findViewById(R.id.invite_family);
        mInviteFamily.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                startActivity(new Intent(ContactsFamilyActivity.this, InviteActivity.class));
            }
        });
        Button understand_smart_wear = (Button) findViewById(R.id.understand_smart_wear);
        View understand_smart_wear_text = findViewById(R.id.understand_smart_wear_text);
        // The smart-wear button and its text are forced visible on every launch.
        understand_smart_wear.setVisibility(View.VISIBLE);
        understand_smart_wear_text.setVisibility(View.VISIBLE);
        understand_smart_wear.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                ActivityWebIntentData data = new ActivityWebIntentData();
                data.url = "file:///android_asset/customer/introduction.html";
                data.title = getString(R.string.str_smart_wearer);
                RightOper right = new RightOper();
                right.rightTitle = getString(R.string.app_module_mall);
                right.nextTitle = right.rightTitle;
                // The mall page's address carries the current user's uid as a query parameter.
                right.rightUrl = "/mall/productlist.html?uid=" + BaseData.getInstance(ContactsFamilyActivity.this).uid + "&defaultsel=1&type=0";
                right.rightOperType = 1;
                data.rights.add(right);
                WebViewActivity.webActivity(ContactsFamilyActivity.this, data);
            }
        });
        mFamilyRecyclerView = (RecyclerView) findViewById(R.id.familyRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        mFamilyRecyclerView.setLayoutManager(layoutManager); //设置布局管理器
        // Rows never change the RecyclerView's own size, so adapter changes skip a relayout of the
        // list itself.
        mFamilyRecyclerView.setHasFixedSize(true);
        mAdapter = new FamilyListAdapter();
        mFamilyRecyclerView.setAdapter(mAdapter); //设置adapter
    }

    /**
     * Walks DBCache.circleUserArray by key and looks up each circle; a key whose lookup returns
     * null is skipped, so the list can be shorter than the array. A null or empty array hides the
     * list and shows the invite layout.
     */
    private void initData() {
        if (DBCache.circleUserArray != null) {
            mFamilyList.clear();
            if (DBCache.circleUserArray.size() > 0) {
                mFamilyRecyclerView.setVisibility(View.VISIBLE);
                mInviteFamilyLayout.setVisibility(View.GONE);
                for (int i = 0; i < DBCache.circleUserArray.size(); i++) {
                    // The key at position i is the circle id passed to the lookup, not the
                    // position itself.
                    CircleData classData = DBCacheImpl.getCircleUserData(DBCache.circleUserArray.keyAt(i));
                    if(classData != null)
                      mFamilyList.add(classData);
                }
                // Only the non-empty branch notifies the adapter; the empty branches hide the
                // RecyclerView instead.
                mAdapter.notifyDataSetChanged();
            } else {
                mFamilyRecyclerView.setVisibility(View.GONE);
                mInviteFamilyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mFamilyRecyclerView.setVisibility(View.GONE);
            mInviteFamilyLayout.setVisibility(View.VISIBLE);
        }
    }

    private class FamilyListAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent
                    .getContext()).inflate(R.layout.item_contact_family, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // position indexes mFamilyList directly, which is valid because getItemCount returns
            // its size.
            CircleData classData = mFamilyList.get(position);
            holder.setContent(classData);
        }


        @Override
        public int getItemCount() {
            return mFamilyList.size();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Replaced by setContent on each bind; the click listener reads it at tap time, so a
         * recycled holder acts on the circle it currently shows.
         */
        private CircleData mClassData;
        private GroupAvatar mAvatar;
        private TextView mFamilyNameText;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (mForwardData != null) {
                        // The circle's class_id becomes the forward target as a string, and
                        // afterwards the app returns to the activity stored in the forward data.
                        ChatForwardUtil.sendForwardMessage(ContactsFamilyActivity.this, mForwardData, String.valueOf(mClassData.class_id), true);
                        ActivityListUtil.BackActivity(ContactsFamilyActivity.this, mForwardData.activity);
                    } else {
                        ClassMemberActivity.go(ContactsFamilyActivity.this, mClassData.class_id,true,null);
                    }
                }
            });
            mAvatar = (GroupAvatar) itemView.findViewById(R.id.avatar);
            // Rows with no image fall back to the family drawable, with 0xffdddedf as the fallback
            // colour.
            mAvatar.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.familyrounded_old),new ColorDrawable(0xffdddedf));
            mAvatar.setUserDefaultDrawable(getResources().getDrawable(R.drawable.familyrounded_old));
            mFamilyNameText = (TextView) itemView.findViewById(R.id.family_name);
        }

        public void setContent(final CircleData data) {
            mClassData = data;
            // Joins the name with the member count in parentheses; for example, a circle named
            // "Home" with 3 users becomes "Home(3)".
            String familyName = mClassData.getClassName() + "(" + mClassData.getBaseClass().chatroom_user_count + ")";
            SpannableStringBuilder builder = new SpannableStringBuilder(familyName);
            ForegroundColorSpan blackSpan = new ForegroundColorSpan(0xffff9900);
            // The span runs from the last "(" to the end, so "Home(3)" gets colour 0xffff9900 on
            // indexes 4 to 7, which is "(3)". lastIndexOf keeps the colour on the appended count
            // even when the name itself contains parentheses.
            builder.setSpan(blackSpan, familyName.lastIndexOf("("), familyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mFamilyNameText.setText(builder);
            if(mClassData != null)
                mAvatar.setGroupUrls(mClassData.getBaseClass().getImgs());
        }
    }
}
