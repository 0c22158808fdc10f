/*
 * Shows the chat input's extra-action panel as a fixed three-column grid of buttons, and opens the
 * matching screen or call when one is tapped. The owning ChatActivity must call init, which stores
 * the activity, parses the target ID into uid and builds the first button list. resetButtons can
 * later rebuild that list with the same flags. Each button is identified by its label's string
 * resource id; the adapter uses it to find the icon, and the holder passes it back to
 * onClickButton on a tap. Voice and video calls need the peer's accid, which is read from a
 * per-uid cache or fetched over TCP and cached before the call screen opens.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.avchat.AVChatActivity;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.utils.CameraUtil;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_videorecorder.MediaRecorderActivity;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

public class SendMoreTypeView extends RecyclerView {
    /**
     * Each button key is its label's string resource id, so the same int sets the text, finds the
     * icon in buttonResIds and picks the branch in onClickButton.
     */
    private static final int BTN_PIC = R.string.str_picture;
    private static final int BTN_CAMERA = R.string.take_a_picture;
    private static final int BTN_VIDEO = R.string.str_small_video;
    private static final int BTN_CALL_VIDEO = R.string.video_call;
    private static final int BTN_CALL_AUDIO = R.string.voice_chat;
    private static final int BTN_REWARD = R.string.str_reward;
    /**
     * Maps a button's label resource id to its icon drawable id; a key with no entry reads back as
     * 0.
     */
    private final SparseIntArray buttonResIds = new SparseIntArray();
    /**
     * The list the adapter binds from; resetButtons builds the new set in tempList and hands both
     * lists to RecyclerUtil.updateRecycler.
     */
    private final List<Integer> showButtons = new ArrayList<>();
    private final List<Integer> tempList = new ArrayList<>();
    /**
     * Peer user id parsed from the activity's target ID in init; it keys the accid cache and is
     * sent in the TCP lookup and to the call screen.
     */
    private long uid;
    private boolean mIsGroup;//是否为群组
    private boolean mIsServer;//是否为公众号
    private ButtonAdapter mAdapter;
    private ChatActivity mParentActivity;
    /**
     * Call kind for the next AVChatActivity launch: 1 for voice, 2 for video, and -1 until a call
     * button is tapped. It is a field because getHeAccid's reply arrives later, and
     * goAVChatActivity reads it then.
     */
    private int chatType = -1;
    /**
     * Caches the fetched accid per uid, so only the first call tap for a peer needs the TCP
     * lookup.
     */
    private final LongSparseArray<String> map = new LongSparseArray<>();

    public SendMoreTypeView(Context context) {
        super(context);
        initParam(context);
    }

    public SendMoreTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParam(context);
    }

    public SendMoreTypeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initParam(context);
    }

    /**
     * Runs from every constructor, before init, so the icon table and adapter exist even while the
     * button list is still empty.
     */
    private void initParam(Context context) {
        buttonResIds.put(BTN_PIC, R.drawable.selector_chat_gallary);
        buttonResIds.put(BTN_CAMERA, R.drawable.selector_chat_take_photo);
        buttonResIds.put(BTN_VIDEO, R.drawable.selector_chat_take_video);
        buttonResIds.put(BTN_CALL_VIDEO, R.drawable.video);
        buttonResIds.put(BTN_CALL_AUDIO, R.drawable.selector_chat_audio);
        buttonResIds.put(BTN_REWARD, R.drawable.selector_chat_shopping);
        // Three columns with vertical scrolling turned off, so six buttons fill two rows and the
        // grid itself never scrolls.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        setPadding(0, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin));
        setLayoutManager(layoutManager);
        setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new ButtonAdapter();
        setAdapter(mAdapter);
    }

    /**
     * Must run before any tap, because onClickButton and the TCP lookup use the mParentActivity
     * and uid set here.
     */
    public void init(ChatActivity activity, boolean isGroup, boolean isServer) {
        this.mParentActivity = activity;
        this.mIsGroup = isGroup;
        this.mIsServer = isServer;
        // getTargetID must hold a decimal long, or Long.parseLong throws NumberFormatException and
        // init stops before the buttons are built.
        getUid(mParentActivity.getTargetID());
        resetButtons(false);
    }

    /**
     * Rebuilds the button set from the group and server flags plus isMine. A one-to-one chat with
     * a normal contact and isMine false gets picture, camera, video, video call, voice call and
     * reward: six buttons in two rows. isMine true drops the two call buttons, and a group that is
     * also a public account keeps only picture and camera.
     */
    public void resetButtons(boolean isMine) {
        // tempList is reused across calls, so it is cleared first; otherwise the previous buttons
        // would be appended again.
        tempList.clear();
        tempList.add(BTN_PIC);
        tempList.add(BTN_CAMERA);
        if (!mIsServer)
            tempList.add(BTN_VIDEO);

        if (!mIsGroup) {
            if (!isMine) {
                tempList.add(BTN_CALL_VIDEO);
                tempList.add(BTN_CALL_AUDIO);
            }
            tempList.add(BTN_REWARD);
        }
        RecyclerUtil.updateRecycler(mAdapter, showButtons, tempList);
    }

    private void getUid(String targetID) {
        uid = Long.parseLong(targetID);
    }

    public void setTypeViewVisible(boolean show) {
        if (show) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * type is the label resource id stored by the tapped holder; the cases that check the camera
     * count or permission return early without launching anything.
     */
    private void onClickButton(int type) {
        switch (type) {
            case BTN_REWARD:
                sendFriendGift();
                break;
            case BTN_CAMERA:
                // Camera, small video and video call each need at least one camera; with none, the
                // activity shows its not-supported toast instead.
                if (Utility.getCameraNum() == 0) {
                    mParentActivity.toastDeviceNotSupportFunction();
                    return;
                }
                int cameraPermission = ContextCompat.checkSelfPermission(mParentActivity, Manifest.permission.CAMERA);
                // Without the permission this only requests it with code 17 and returns, so no
                // photo is taken on this tap.
                if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mParentActivity, new String[]{Manifest.permission.CAMERA}, 17);
                    return;
                }
                CameraUtil.takePhoto(mParentActivity, 3302);
                break;
            case BTN_PIC:
                // Opens the picture picker with a limit of 9; the result reaches the parent
                // activity's onActivityResult with request code 34.
                Intent intent = new Intent(mParentActivity, PictureSelectActivity.class);
                intent.putExtra("maxCount", 9);
                mParentActivity.startActivityForResult(intent, 34);
                break;
            case BTN_VIDEO:

                if (Utility.getCameraNum() == 0) {
                    mParentActivity.toastDeviceNotSupportFunction();
                    return;
                }
                // The recording result returns to the parent activity's onActivityResult with
                // request code 1222.
                Intent intent1 = new Intent(mParentActivity, MediaRecorderActivity.class);
                mParentActivity.startActivityForResult(intent1, 1222);
                break;
            case BTN_CALL_AUDIO:
                // chatType is set before the accid lookup because the lookup may finish later, and
                // goAVChatActivity reads the field at that point.
                chatType = 1;
                // A missing or empty cache entry calls getHeAccid, which starts the call itself
                // once the id arrives; otherwise the call starts at once.
                String accID = map.get(uid);
                if (TextUtils.isEmpty(accID)) {
                    getHeAccid();
                } else {
                    goAVChatActivity(accID);
                }
                break;
            case BTN_CALL_VIDEO:
                if (Utility.getCameraNum() == 0) {
                    mParentActivity.toastDeviceNotSupportFunction();
                    return;
                }
                chatType = 2;
                String accID2 = map.get(uid);
                if (TextUtils.isEmpty(accID2)) {
                    getHeAccid();
                } else {
                    goAVChatActivity(accID2);
                }
                break;
        }
    }

    /**
     * Sends the chatType set by the tapped button, the peer's accid and uid to the call screen, so
     * chatType must be set before this runs.
     */
    private void goAVChatActivity(String heAccid) {
        Intent intent = new Intent(mParentActivity, AVChatActivity.class);
        intent.putExtra("KEY_CALL_TYPE", chatType);
        intent.putExtra("KEY_ACC_ID", heAccid);
        intent.putExtra("KEY_UID", uid);
        intent.putExtra("KEY_IN_CALLING", false);//主动呼出
        mParentActivity.startActivity(intent);
    }

    /**
     * Asks the server over TCP for the peer's accid with a body such as {"uid":12345}. On success
     * the reply's accid is cached in map and the call screen opens with the chatType set at tap
     * time. A failed result shows its content as a message, and JSON errors are only printed, so
     * no call starts in those cases.
     */
    private void getHeAccid() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", uid);
            HostImpl.getHostInterface(mParentActivity).startTcp(mParentActivity, 25, 1,
                    object.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context tcpContext, TcpResult result) {
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject object = new JSONObject(result.getContent());
                                    // optString yields "" when the key is absent. No call is
                                    // started then, and the next tap fetches again
                                    // because empty counts as not cached.
                                    String accid = object.optString("accid");
                                    if (TextUtils.isEmpty(accid)) {
                                        return;
                                    }
                                    map.put(uid, accid);
                                    goAVChatActivity(accid);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            } else {
                                mParentActivity.showMessage(result.getContent());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds one grid item per entry of showButtons, in list order.
     */
    private class ButtonAdapter extends RecyclerView.Adapter<ButtonHolder> {

        @Override
        public ButtonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ButtonHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_input_more_type, parent, false));
        }

        @Override
        public void onBindViewHolder(ButtonHolder holder, int position) {
            int buttonName = showButtons.get(position);
            holder.buttonName = buttonName;
            int drawableId = buttonResIds.get(buttonName);
            // SparseIntArray returns 0 for a key without an icon, so the image is cleared rather
            // than passing 0 to setImageResource; this also clears a recycled holder's old icon.
            if (drawableId == 0) {
                holder.image.setImageDrawable(null);
            } else {
                holder.image.setImageResource(drawableId);
            }
            // buttonName is a string resource id, so this uses the resource overload of setText.
            holder.text.setText(buttonName);
        }

        @Override
        public int getItemCount() {
            return showButtons.size();
        }
    }

    private class ButtonHolder extends RecyclerView.ViewHolder {
        /**
         * Stays 0 until the first bind, and the click listener ignores taps while it is 0.
         */
        private int buttonName;
        private ImageView image;
        private TextView text;

        private ButtonHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.type_icon);
            text = (TextView) itemView.findViewById(R.id.type_name);
            // The listener is set once per holder and reads buttonName at tap time, so a recycled
            // holder fires whichever button it was last bound to.
            itemView.findViewById(R.id.type_icon_layout).setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (buttonName != 0)
                        onClickButton(buttonName);
                }
            });
        }
    }

    /**
     * 小产品赠送
     */
    private void sendFriendGift() {
        // Opens the mall page for sending a gift to the chat peer; with no relation loaded,
        // nothing happens.
        RelationData relation = mParentActivity.getRelation();
        if (relation == null) {
            return;
        }
        // The display name falls back from remark to real name, then nick name, then the numeric
        // uid, so it is never empty. For example, if remark, real name and nick name are all empty
        // and uid is 1024, the name sent is "1024".
        String receiveName = null;
        if (relation != null) {
            receiveName = relation.remark;
        }
        if (TextUtils.isEmpty(receiveName)) {
            receiveName = relation.getPersonData().real_name;
            if (TextUtils.isEmpty(receiveName)) {
                receiveName = relation.getPersonData().nick_name;
            }
            if (TextUtils.isEmpty(receiveName)) {
                receiveName = String.valueOf(relation.uid);
            }
        }

        ActivityWebIntentData webIntentData = new ActivityWebIntentData();
        // Uri.encode escapes the name so spaces or ampersands in it cannot break the query string;
        // the sender is the logged-in user's uid from BaseData.
        webIntentData.url = "file:///android_asset/mall/productlist.html"
                + "?uid=" + BaseData.getInstance(mParentActivity).uid
                + "&receive_uids=" + relation.uid + "&receive_names=" + Uri.encode(receiveName) + "&type=0";
        webIntentData.title = mParentActivity.getString(R.string.app_module_mall);

        // Adds a right-hand action, titled with the my-order string, that opens the order list for
        // the same sender uid; nextTitle reuses that title.
        RightOper rightOper = new RightOper();
        rightOper.rightTitle = mParentActivity.getString(R.string.str_my_order);
        rightOper.nextTitle = rightOper.rightTitle;
        rightOper.rightUrl = "/mall/orderlist.html?uid=" + BaseData.getInstance(mParentActivity).uid + "&type=0";
        rightOper.rightOperType = 1;
        webIntentData.rights.add(rightOper);

        WebViewActivity.webActivity(mParentActivity, webIntentData);
    }
}
