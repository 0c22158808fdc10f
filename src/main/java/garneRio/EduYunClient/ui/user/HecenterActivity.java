/*
 * Shows another user's profile: display name, real name, avatar, gender icon, a remark text, up to
 * four album thumbnails, a closeness amount and a horizontal strip of gifts. onCreate rejects a
 * missing uid and sends the signed-in user's own uid to UserCenterActivity; otherwise it wires the
 * views, then asks FriendImpl for the person's data, and setData fills the views when that
 * callback delivers relation and personExtend. Gift pictures are fetched through FileCacheUtil
 * with this activity registered as download listener: result decodes each file on a worker thread
 * and caches it in drawableMap, while drawableSet marks URLs still downloading. An operations
 * dialog sets a remark, toggles message or view permission, deletes the friend or opens a report
 * screen; server replies come back over TcpClient, and local changes are written to the relation
 * table on DBUtils.DB_THREAD.
 */
package garneRio.EduYunClient.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_growth.someone.GrowthPublishedBySomebodyActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.db.dbdata.person.FriendImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonEx;
import garneRio.EduYunClient.support.db.dbdata.person.RelationDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.person.onPersonListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.FileTypeUtil;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;
import garneRio.EduYunClient.ui.picture.PictureShowActivity;
import garneRio.EduYunClient.util.BaiduMapLocalUtils;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class HecenterActivity extends BaseActivity implements FileCacheUtil.onDownloadListener {
    /**
     * Uid of the profile being shown, read from the "uid" extra; 0 means the extra was missing and
     * the activity finishes at once.
     */
    private long targetUid;
    private TextView name, like, realName, remark;
    private ImageView userAvatar, userSex, albumimage1, albumimage2, albumimage3, albumimage4;
    /**
     * Placeholder for album thumbnails that are empty or still loading, set in init.
     */
    private Drawable albumDrawable;
    /**
     * Filled by the person info callback and possibly null; setData, the dialog and the click
     * handlers all check before use.
     */
    private RelationData relation;
    private PersonEx personExtend;
    private Button addFriend;
    private View albumLayout;
    /**
     * Backing list for giftAdapter, replaced from personExtend.gifts through
     * RecyclerUtil.updateRecycler in setData.
     */
    private final List<PersonEx.Gift> giftList = new ArrayList<>();
    /**
     * Cache from gift image URL to decoded drawable, filled in result's UI-thread block and read
     * by updatePicture.
     */
    private final Map<String, Drawable> drawableMap = new HashMap<>();
    /**
     * URLs whose download has been started and not yet reported, so repeated binds of the same
     * picture start only one download.
     */
    private final Set<String> drawableSet = new HashSet<>();
    /**
     * defaultD stands in for any gift picture not yet cached; defaultSize is the square bound
     * passed to the bitmap decoder.
     */
    private Drawable defaultD;
    private int defaultSize;
    private RecyclerView gifRecycler;
    private GiftAdapter giftAdapter;
    /**
     * Built on the first call to getOpration and reused for later openings.
     */
    private CommonBottomOperateDialog operateDialog;
    /**
     * Only written by the location callback, and only when the fix has real coordinates; until
     * then both stay 0.0.
     */
    private double longitude;
    private double latitude;

    /**
     * Download callback from FileCacheUtil: result is the local file path, and an empty result
     * drops the URL from drawableSet so a later bind can request it again.
     */
    @Override
    public void result(final String url, final String result) {
        if (TextUtils.isEmpty(result)) {
            drawableSet.remove(url);
        } else {
            // Decoding reads the file and builds a bitmap, so it runs on a new thread and hands
            // the drawable back with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Drawable fdrawable;
                    // GIF files become a GifDrawable so they animate in the holder's GifImageView;
                    // an IOException leaves loaded null and the placeholder stays.
                    if (FileTypeUtil.isGifFile(result)) {
                        try {
                            fdrawable = new GifDrawable(result);
                        } catch (IOException e) {
                            e.printStackTrace();
                            fdrawable = null;
                        }
                    } else {
                        // Other images are decoded against a defaultSize by defaultSize bound
                        // rather than at full size.
                        Bitmap bp = FileCacheForImage.decodeStream(result, defaultSize, defaultSize);
                        fdrawable = new BitmapDrawable(bp);
                    }
                    final Drawable loaded = fdrawable;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The pending mark is cleared even when decoding failed, so the next
                            // bind of that URL starts a fresh download instead of waiting forever.
                            drawableSet.remove(url);
                            if (loaded != null) {
                                drawableMap.put(url, loaded);
                                // The non-empty payload sends every holder to the picture-only
                                // bind path, so names and scores are not rebound; all items are
                                // refreshed because the cache does not record which positions use
                                // a URL.
                                giftAdapter.notifyItemRangeChanged(0, giftAdapter.getItemCount(), 0);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Download progress is not shown; only the finished result matters here.
     */
    @Override
    public void progress(String url, float p, long size, long sum) {

    }

    /**
     * Binds giftList entries: a full bind sets score, name and picture, while a bind carrying a
     * payload only refreshes the picture.
     */
    private class GiftAdapter extends RecyclerView.Adapter<GiftHolder> {
        @Override
        public GiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GiftHolder(LayoutInflater.from(HecenterActivity.this).inflate(R.layout.activity_he_home_gift, parent, false));
        }

        @Override
        public void onBindViewHolder(GiftHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a normal bind, which super routes to the two-argument
            // method below.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                updatePicture(holder);
            }
        }

        @Override
        public void onBindViewHolder(GiftHolder holder, int position) {
            PersonEx.Gift gift = giftList.get(position);
            holder.giftBean = gift;
            // A missing score is shown as 0 through the same count_s_score format string.
            if (TextUtils.isEmpty(gift.score)) {
                holder.gift_score.setText(getString(R.string.count_s_score, String.valueOf(0)));
            } else {
                holder.gift_score.setText(getString(R.string.count_s_score, gift.score));
            }
            holder.gift_name.setText(gift.product_name);
            updatePicture(holder);
        }

        /**
         * Chooses the picture: no URL gives defaultD; a cached URL shows its drawable; otherwise
         * defaultD is shown and a download starts unless one is pending. Example: two holders
         * share one URL, the first adds it to drawableSet and downloads, the second only shows
         * defaultD, and the later refresh fills both.
         */
        void updatePicture(GiftHolder holder) {
            String img = holder.giftBean.product_img;
            if (TextUtils.isEmpty(img)) {
                holder.gift_img.setImageDrawable(defaultD);
            } else {
                Drawable drawable = drawableMap.get(img);
                if (drawable == null) {
                    holder.gift_img.setImageDrawable(defaultD);
                    if (!drawableSet.contains(img)) {
                        drawableSet.add(img);
                        FileCacheUtil.DownloadFile(HecenterActivity.this, img);
                    }
                } else {
                    holder.gift_img.setImageDrawable(drawable);
                }
            }
        }

        @Override
        public int getItemCount() {
            return giftList.size();
        }
    }

    /**
     * Holds the views of one gift cell; giftBean is replaced on each full bind so the click
     * handler always reads the item now shown.
     */
    private class GiftHolder extends RecyclerView.ViewHolder {
        private PersonEx.Gift giftBean;
        private GifImageView gift_img;
        private TextView gift_score, gift_name;

        GiftHolder(View inflate) {
            super(inflate);
            gift_score = inflate.findViewById(R.id.user_gift_integral);
            gift_name = inflate.findViewById(R.id.user_gift_discription);
            RelativeLayout relativeLayout = inflate.findViewById(R.id.gift_gif_layout);
            // The GifImageView is created in code and added to gift_gif_layout filling it in both
            // directions (-1 is MATCH_PARENT).
            gift_img = new GifImageView(HecenterActivity.this);
            relativeLayout.addView(gift_img, new RelativeLayout.LayoutParams(-1, -1));
            inflate.setOnClickListener(new UnDoubleClickListenerEx() {
                @Override
                public void onUnDoubleClick(View v) {
                    // giftBean is null until the first bind, so a click before that does nothing.
                    if (giftBean != null) {
                        ActivityWebIntentData webIntentData = new ActivityWebIntentData();
                        webIntentData.url = "file:///android_asset" + giftBean.request;
                        webIntentData.title = giftBean.product_name;
                        Utility.CHECK = true;
                        WebViewActivity.webActivity(HecenterActivity.this, webIntentData);
                        // After opening the page the strip scrolls the clicked cell fully into
                        // view.
                        gifRecycler.smoothScrollToPosition(getLayoutPosition());
                    }
                }
            });
        }
    }

    /**
     * Order matters: the uid checks come first, init must run before the person request because
     * setData writes into the views it finds, and the download listener is added only after
     * giftAdapter exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_he_home);
        // A missing extra reads as 0, which the next check treats as an error.
        targetUid = getIntent().getLongExtra("uid", 0);
        if (targetUid == 0) {
            showMessage("error");
            finish();
            return;
        }
        // Viewing one's own uid opens UserCenterActivity instead of this screen.
        if (targetUid == BaseData.getInstance(HecenterActivity.this).uid) {
            startActivity(new Intent(this, UserCenterActivity.class));
            finish();
            return;
        }
        //初始化控件
        this.init();
        // The loading indicator stays until the person info callback arrives.
        showLoad();
        FriendImpl.requestPersonInfo(this, new onPersonListener() {
            @Override
            public void result(RelationData relation, PersonEx extend) {
                dismissLoad();
                HecenterActivity.this.relation = relation;
                HecenterActivity.this.personExtend = extend;
                setData();
            }
        }, targetUid);
        getLocation();
        // Registered here and removed in onDestroy, so downloads finishing after the screen closes
        // no longer reach result.
        FileCacheUtil.addDownloadListener(this);
        // The top layout is padded for the status bar and light status bar icons are requested
        // only on KITKAT and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            setViewFitStatusBar(window, findViewById(R.id.he_top_layout));
            setLightStatusBar(true);
        }
    }

    /**
     * The listener is removed before super.onDestroy so no later download result touches this
     * activity's views or adapter.
     */
    @Override
    public void onDestroy() {
        FileCacheUtil.removeDownloadListener(this);
        super.onDestroy();
    }

    /**
     * Starts a Baidu location request; the SDK reports Double.MIN_VALUE for coordinates it could
     * not determine, and such fixes are ignored.
     */
    private void getLocation() {
        BaiduMapLocalUtils.getInstance(this).startLocation(new BaiduMapLocalUtils.onBaiduMapLocalLocationListener() {
            @Override
            public void onBaiduMapLocalLocation(BDLocation location) {
                if (location.getLongitude() != Double.MIN_VALUE && location.getLatitude() != Double.MIN_VALUE) {
                    HecenterActivity.this.longitude = location.getLongitude();
                    HecenterActivity.this.latitude = location.getLatitude();
                }
            }
        });
    }

    /**
     * Fills every view from relation and personExtend; either may be null, and each section falls
     * back to an empty, hidden or default state.
     */
    private void setData() {
        if (relation != null) {
            PersonData person = relation.getPersonData();

            // Name precedence: the friend remark, else the nickname with the real name in
            // parentheses, else the plain uid; with a remark the real name view is left untouched.
            if (!TextUtils.isEmpty(relation.remark)) {
                name.setText(relation.remark);
            } else if (person != null) {
                if (!TextUtils.isEmpty(person.real_name)) {
                    realName.setText("(" + person.real_name + ")");
                }
                if (!TextUtils.isEmpty(person.nick_name)) {
                    name.setText(person.nick_name);
                }
            } else {
                name.setText(String.valueOf(relation.uid));
            }
            // Any non-zero friend value hides the add-friend button.
            if (relation.friend != 0) {
                addFriend.setVisibility(View.GONE);
            } else {
                addFriend.setVisibility(View.VISIBLE);
            }
            // A null URL is passed when there is no person data, leaving the avatar to
            // FileCacheForImage's default handling.
            FileCacheForImage.DisplayImage(person == null ? null : person.img_thumbnail, userAvatar, new FileCacheForImage.Options());
            // Gender 0 shows the woman icon and 1 the man icon; any other value, or no extension
            // data, hides the icon but keeps its space.
            switch (personExtend == null ? -1 : personExtend.gender) {
                case 0:
                    userSex.setVisibility(View.VISIBLE);
                    userSex.setImageResource(R.drawable.icon_gender_woman);
                    break;
                case 1:
                    userSex.setVisibility(View.VISIBLE);
                    userSex.setImageResource(R.drawable.icon_gender_man);
                    break;
                default:
                    userSex.setVisibility(View.INVISIBLE);
            }
        } else {
            // Without relation data neither the add-friend button nor the gender icon can be
            // decided, so both are hidden.
            addFriend.setVisibility(View.GONE);
            userSex.setVisibility(View.INVISIBLE);
        }

        if (personExtend != null && !TextUtils.isEmpty(personExtend.remark)) {
            // A trailing space is appended to the remark text before display.
            String s = personExtend.remark + " ";
            remark.setText(s);
        } else {
            remark.setText("");
        }

        // The first four album URLs fill the four slots; extra entries fall through the switch
        // with no effect. Example: two URLs show slots 1 and 2, then the second loop runs i = 2
        // and 3 and hides slots 3 and 4.
        if (personExtend != null && personExtend.albumlist != null && !personExtend.albumlist.isEmpty()) {
            albumLayout.setVisibility(View.VISIBLE);
            int i = 0;
            for (String url : personExtend.albumlist) {
                switch (i) {
                    case 0:
                        albumimage1.setVisibility(View.VISIBLE);
                        showAlbum(albumimage1, url);
                        break;
                    case 1:
                        albumimage2.setVisibility(View.VISIBLE);
                        showAlbum(albumimage2, url);
                        break;
                    case 2:
                        albumimage3.setVisibility(View.VISIBLE);
                        showAlbum(albumimage3, url);
                        break;
                    case 3:
                        albumimage4.setVisibility(View.VISIBLE);
                        showAlbum(albumimage4, url);
                        break;
                }
                i++;
            }
            for (; i < 4; i++) {
                switch (i) {
                    case 0:
                        albumimage1.setVisibility(View.GONE);
                        break;
                    case 1:
                        albumimage2.setVisibility(View.GONE);
                        break;
                    case 2:
                        albumimage3.setVisibility(View.GONE);
                        break;
                    case 3:
                        albumimage4.setVisibility(View.GONE);
                        break;
                }
            }
        } else {
            albumLayout.setVisibility(View.GONE);
        }
        // The closeness amount defaults to 0 when no extension data arrived.
        int amount = 0;
        if (personExtend != null)
            amount = personExtend.closeness_amount;
        like.setText(getString(R.string.intimacy_with_percent, amount));
        // The gift strip is hidden when there are no gifts; otherwise giftList is replaced and the
        // adapter notified through RecyclerUtil.
        if (personExtend != null && personExtend.gifts != null && personExtend.gifts.size() != 0) {
            gifRecycler.setVisibility(View.VISIBLE);
            RecyclerUtil.updateRecycler(giftAdapter, giftList, personExtend.gifts);
        } else {
            gifRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * 显示相册图片
     */
    private void showAlbum(ImageView view, String url) {
        // The view's tag records the URL it last requested, so calling setData again with the same
        // URL does not restart the download; an empty URL clears the tag and shows the
        // placeholder.
        if (TextUtils.isEmpty(url)) {
            view.setTag(null);
            view.setImageDrawable(albumDrawable);
        } else if (!url.equals(view.getTag())) {
            view.setTag(url);
            FileCacheForImage.DownloadImage(url, view,
                    new FileCacheForImage.SimpleDownCaCheListener(albumDrawable));
        }
    }

    /**
     * Finds the views and sizes each album slot as a square. Example: a 1080 px screen and a 240
     * px common_dp_80 dimension give (1080 - 240) / 4 = 210 px per side.
     */
    private void init() {
        int height = (ScreenlUtil.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.common_dp_80)) / 4;

        userAvatar = findViewById(R.id.user_head);
        userSex = findViewById(R.id.user_sex);
        name = findViewById(R.id.nick_name);
        realName = findViewById(R.id.user_name);
        like = findViewById(R.id.user_amount);
        remark = findViewById(R.id.he_remark_home);

        albumLayout = findViewById(R.id.album_image_layout);
        albumimage1 = findViewById(R.id.album_image_1);
        albumimage2 = findViewById(R.id.album_image_2);
        albumimage3 = findViewById(R.id.album_image_3);
        albumimage4 = findViewById(R.id.album_image_4);
        albumimage1.getLayoutParams().width = height;
        albumimage1.getLayoutParams().height = height;
        albumimage2.getLayoutParams().width = height;
        albumimage2.getLayoutParams().height = height;
        albumimage3.getLayoutParams().width = height;
        albumimage3.getLayoutParams().height = height;
        albumimage4.getLayoutParams().width = height;
        albumimage4.getLayoutParams().height = height;
        albumDrawable = ResourcesUtil.getInstance(this).getDefaultImgDrawable();


        addFriend = findViewById(R.id.addFriend);

        defaultD = getResources().getDrawable(R.drawable.default_commodity1440);
        // Gift pictures are decoded against this dimension in both width and height.
        defaultSize = getResources().getDimensionPixelSize(R.dimen.common_dp_100);
        gifRecycler = findViewById(R.id.user_gift_recycler);
        // Gifts scroll horizontally in a single row.
        LinearLayoutManager giftManger = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        gifRecycler.setLayoutManager(giftManger);
        giftAdapter = new GiftAdapter();
        gifRecycler.setAdapter(giftAdapter);
        // All of these views share mUnDoubleClickListener; getUnDoubleClickListener below
        // dispatches on exactly these view ids.
        userAvatar.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.back).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.opration).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.he_publish_growth_layout1).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.album_layout).setOnClickListener(mUnDoubleClickListener);
        addFriend.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.sendMessage).setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * Opens the operations dialog with five items whose positions 0 to 4 match the switch below;
     * it is only reached with relation loaded, because the click handler returns early otherwise.
     */
    private void getOpration() {
        if (operateDialog == null) {
            operateDialog = new CommonBottomOperateDialog(this, new String[]{getString(R.string.str_remark_name),
                    getString(R.string.shield_ta_msg), getString(R.string.not_allow_ta_see_publish),
                    getString(R.string.str_del_friend), getString(R.string.str_tip_off)});
            operateDialog.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int position) {
                    Intent intent;
                    switch (position) {
                        case 0://备注
                            intent = new Intent(HecenterActivity.this, HeremaknameActivity.class);
                            intent.putExtra("uid", targetUid);
                            if (relation != null && !TextUtils.isEmpty(relation.remark)) {
                                intent.putExtra("friend_remark", relation.remark);
                            }
                            startActivityForResult(intent, 0);
                            break;
                        case 1://屏蔽消息
                            // The value sent is the opposite of the current flag: 0 sends 1 and
                            // anything else sends 0; type 1 is the message setting, type 2 the
                            // view setting.
                            setAvoidDisturb(relation.message_allowed == 0 ? 1 : 0, 1);
                            break;
                        case 2://不让TA看我的发布
                            setAvoidDisturb(relation.view_allowed == 0 ? 1 : 0, 2);
                            break;
                        case 3://删除朋友
                            // Deleting asks for confirmation first; deletefriend runs only from
                            // the confirm button.
                            CommonDialog.Build(HecenterActivity.this)
                                    .setMessage(getString(R.string.tips_del_friend))
                                    .setConfirm(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            deletefriend();
                                        }
                                    })
                                    .showconfirm();
                            break;
                        case 4://投诉
                            intent = new Intent();
                            intent.putExtra("uid", targetUid);
                            intent.setClass(HecenterActivity.this, HeTipsOffActivity.class);
                            startActivity(intent);
                            break;
                    }
                }
            });
        }
        operateDialog.show(this);
        // For a non-friend only showOperate(4) is called; for a friend all items are shown and
        // labels 1 and 2 follow the flags, so a non-zero message_allowed offers shielding and 0
        // offers cancelling it.
        if (relation == null || relation.friend == 0) {
            operateDialog.showOperate(4);
        } else {
            operateDialog.showOperate();
            operateDialog.setText(1, relation.message_allowed != 0 ? getString(R.string.shield_ta_msg) : getString(R.string.str_cancel_shield));
            operateDialog.setText(2, relation.view_allowed != 0 ? getString(R.string.not_allow_ta_see_publish) : getString(R.string.allow_see_my_publish));
        }
    }

    /**
     * Receives the remark screen's reply: the new remark goes into relation in memory, to the
     * database, and onto the name views.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            String string = data.getExtras().getString("friend_remark");
            if (relation != null) {
                relation.remark = string;
                // A fresh RelationData holding only uid and remark, with the column list, limits
                // the database write to the remark column.
                final RelationData r = new RelationData();
                r.uid = relation.uid;
                r.remark = string;
                DBUtils.DB_THREAD.execute(new Runnable() {
                    @Override
                    public void run() {
                        RelationDBImpl relationDB = new RelationDBImpl(HecenterActivity.this, BaseData.getInstance(HecenterActivity.this).uid);
                        relationDB.update(r, new String[]{"remark"});
                    }
                });
            }
            // A non-empty remark replaces the name and hides the real name; an empty one falls
            // back to the uid or to the nickname with the real name.
            if (!TextUtils.isEmpty(string)) {
                realName.setVisibility(View.GONE);
                name.setText(string);
            } else if (relation.getPersonData() == null) {
                name.setText(String.valueOf(relation.uid));
            } else {
                if (!TextUtils.isEmpty(relation.getPersonData().real_name)) {
                    realName.setVisibility(View.VISIBLE);
                    realName.setText("(" + relation.getPersonData().real_name + ")");
                }
                name.setText(relation.getPersonData().nick_name);
            }
        }
    }

    /**
     * 删除好友
     */
    private void deletefriend() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(HecenterActivity.this).uid);
            object.put("uid_friend", targetUid);
            showLoad();
            new TcpClient(this, 20, 24, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult r) {
                    dismissLoad();
                    if (r.isSuccessed()) {
                        if (Integer.parseInt(r.getContent()) == 1) {
                            // Cleanup removes this user's chat list entry, stored chat messages,
                            // cached friend record and selection state, and marks their messages
                            // read, so no screen keeps stale data about the removed friend.
                            ChatUtils.deleteMessageListForUser(String.valueOf(targetUid));
                            ChatDBImpl impl = new ChatDBImpl(getApplicationContext(), BaseData.getInstance(context).uid);
                            impl.deleteInfo("" + targetUid, BaseData.getInstance(HecenterActivity.this).uid + "");
                            DBCacheImpl.deleteFriend(HecenterActivity.this.getApplicationContext(), targetUid);
                            MessageUtil.updateSingleMsgRead(getApplicationContext(), String.valueOf(targetUid));
                            ContactsSelectedUtils.removeSelected(targetUid);
                            finish();
                        } else {
                            toastDeleteFail();
                        }
                    } else {
                        // On a transport or server failure the reply content is shown as the
                        // message.
                        showMessage(r.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置免打扰
     */
    private void setAvoidDisturb(int isAllowed, final int type) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid1", BaseData.getInstance(HecenterActivity.this).uid);
            object.put("uid2", targetUid);
            object.put("type", type);
            object.put("is_allowed", isAllowed);
            showLoad();
            new TcpClient(this, 20, 31, object.toString(), type, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult r) {
                    dismissLoad();
                    if (r.isSuccessed()) {
                        int state = 0;
                        try {
                            JSONObject object1 = new JSONObject(r.getContent());
                            // The reply's "res" field must parse to 1 for success; a parse failure
                            // leaves state at 0 and shows the failure toast.
                            state = Integer.parseInt(object1.optString("res"));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        if (state == 1) {
                            if (relation != null) {
                                // The type given to TcpClient comes back as r.getExtend(). This
                                // tells the callback whether the message setting (1) or the view
                                // setting (2) was changed, so it does not depend on which dialog
                                // item is currently shown.
                                if ((int) r.getExtend() == 1) {
                                    // The local flag is flipped rather than set to isAllowed; both
                                    // give the same value here because isAllowed was derived from
                                    // this flag.
                                    if (relation.message_allowed != 0) {
                                        relation.message_allowed = 0;
                                    } else {
                                        relation.message_allowed = 1;
                                    }
                                    // Only uid and the changed flag are copied, and the column
                                    // list restricts the update to message_allowed.
                                    final RelationData relationData = new RelationData();
                                    relationData.uid = relation.uid;
                                    relationData.message_allowed = relation.message_allowed;
                                    DBUtils.DB_THREAD.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            RelationDBImpl impl = new RelationDBImpl(HecenterActivity.this, BaseData.getInstance(HecenterActivity.this).uid);
                                            impl.update(relationData, new String[]{"message_allowed"});
                                        }
                                    });
                                } else {
                                    if (relation.view_allowed != 0) {
                                        relation.view_allowed = 0;
                                    } else {
                                        relation.view_allowed = 1;
                                    }
                                    // Same partial update pattern, limited to the view_allowed
                                    // column.
                                    final RelationData relationData = new RelationData();
                                    relationData.uid = relation.uid;
                                    relationData.view_allowed = relation.view_allowed;
                                    DBUtils.DB_THREAD.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            RelationDBImpl impl = new RelationDBImpl(HecenterActivity.this, BaseData.getInstance(HecenterActivity.this).uid);
                                            impl.update(relationData, new String[]{"view_allowed"});
                                        }
                                    });
                                }
                            }
                            // The success toast is shown even when relation is null and nothing
                            // local changed.
                            toastSetSuccess();
                        } else {
                            toastSetFails();
                        }
                    } else {
                        showMessage(r.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Supplies the click handler used for the views registered in init, dispatching on view id.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    // The avatar opens the full picture only when relation and a full-size image
                    // URL exist; the thumbnail URL is passed along as well.
                    case R.id.user_head://头像
                        if (relation == null) {
                            return;
                        }
                        PersonData person = relation.getPersonData();
                        if (person == null || TextUtils.isEmpty(person.img)) {
                            return;
                        }
                        Intent intent = new Intent(HecenterActivity.this, PictureShowActivity.class);
                        intent.putExtra("url_thumbnail", person.img_thumbnail);
                        intent.putExtra("url", person.img);
                        startActivity(intent);
                        break;
                    case R.id.back:
                        finish();
                        break;
                    case R.id.opration:
                        // The operations dialog needs the relation flags, so it stays closed until
                        // person info has loaded.
                        if (relation == null) {
                            return;
                        }
                        getOpration();
                        break;
                    case R.id.addFriend:
                        // The add-friend screen receives the target under the "heuid" key, not
                        // "uid".
                        Intent intent1 = new Intent();
                        intent1.putExtra("heuid", targetUid);
                        intent1.setClass(HecenterActivity.this, HeaddfriendActivity.class);
                        startActivity(intent1);
                        break;
                    case R.id.sendMessage:
                        // Opens a single chat with this user, packed in the IntentData extra.
                        ActivityChatIntentDataForSingle data = new ActivityChatIntentDataForSingle();
                        data.uid_target = targetUid;
                        Intent intent2 = new Intent(HecenterActivity.this, ChatActivity.class);
                        intent2.putExtra("IntentData", data);
                        startActivity(intent2);
                        break;
                    case R.id.album_layout:
                    case R.id.he_publish_growth_layout1:
                        // The two ids share one case and are told apart here; the album browser
                        // gets albumType 0 and the name now shown, which may be a remark, nickname
                        // or uid.
                        if (v.getId() == R.id.album_layout) {
                            IntentData_album_albumBrowseActivity activity = new IntentData_album_albumBrowseActivity();
                            activity.albumType = 0;
                            activity.targetUid = targetUid;
                            activity.targetName = name.getText().toString();
                            Intent intentAlbum = new Intent(HecenterActivity.this, Album_activity_albumBrowse.class);
                            intentAlbum.putExtra("IntentData", activity);
                            startActivity(intentAlbum);
                        } else {
                            Intent intentGrowth = new Intent(HecenterActivity.this, GrowthPublishedBySomebodyActivity.class);
                            intentGrowth.putExtra("uid", targetUid);
                            startActivity(intentGrowth);
                        }
                        break;
                }
            }
        };
    }
}
