/*
 * Shows the current user's album messages: comments and gifts others left on photos. onCreate
 * reads the intent data, registers for FileCacheUtil download callbacks and builds the list, then
 * a TCP request fills albumMessages and refreshes the adapter. Each row loads the sender's head
 * image and the photo through FileCacheForImage. Gift images are downloaded once through
 * FileCacheUtil, their local paths are kept in downloadUrlpath, and they are decoded on a
 * DecocdeThread. View tags carry the bound URL or message so that late callbacks never paint a
 * recycled row. Tapping a row opens the gift web page or the photo detail screen.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_editalbum;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoDetailActivity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.FileTypeUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Description：我的消息
 */
public class AlbumMessageActivity extends BaseTitleActivity implements FileCacheUtil.onDownloadListener {
    /**
     * Set by getIntentData before getMessage runs. Its album_id drives the request and its
     * album_type is passed on by getDetail.
     */
    IntentData_album_editalbum intentData;
    private final List<AlbumMessage> albumMessages = new ArrayList<>();

    MessageAdapter mAdapter;
    /**
     * Gift URLs whose download has already been requested. This stops getView, which runs on every
     * rebind, from starting duplicate downloads.
     */
    final Set<String> downloadUrl = new HashSet<>();
    /**
     * Maps a gift URL to its downloaded local file. Once an entry exists, getView decodes the file
     * instead of downloading it again.
     */
    final HashMap<String, String> downloadUrlpath = new HashMap<>();
    /**
     * Cache of decoded non-GIF gift images keyed by URL. DecocdeThreads share it while holding its
     * lock.
     */
    final HashMap<String, Drawable> drawables = new HashMap<>();
    /**
     * Pixel size of the square gift view and the target size used when decoding gift bitmaps.
     */
    int gifSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_message);
        // The intent data must be read before getMessage uses it. The listener is registered
        // before any row can request a download, and init creates mAdapter, which result and the
        // TCP callback both call.
        getIntentData();
        FileCacheUtil.addDownloadListener(this);
        init();
        getMessage();
    }

    public void getIntentData() {
        Intent intent = getIntent();
        intentData = (IntentData_album_editalbum) intent.getSerializableExtra("IntentData");
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener so FileCacheUtil stops calling back into a destroyed activity.
        FileCacheUtil.removeDownloadListener(this);
        super.onDestroy();
    }

    @Override
    public void progress(String url, float percent, long speed, long size) {

    }

    @Override
    public void result(final String url, String path) {
        // FileCacheUtil reports every download to all listeners, so only URLs this screen
        // requested are handled.
        if (downloadUrl.contains(url)) {
            // The URL stays marked as requested for 2 seconds. For a failed download (empty path),
            // no file path is stored, so a rebind after those 2 seconds requests the file again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadUrl.remove(url);
                }
            }, 2000);
            if (!TextUtils.isEmpty(path)) {
                downloadUrlpath.put(url, path);
                // Rebinds the rows so that getView finds the new path and starts decoding.
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void getMessage() {
        try {
            JSONObject object = new JSONObject();
            object.put("class_id", intentData.album_id);
            object.put("uid", BaseData.getInstance(this).uid);
            // A zero album_id is sent as album type 0; any other id, such as 42, is sent as type
            // 1.
            object.put("album_type", intentData.album_id == 0 ? 0 : 1);
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 23, 17, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            // The old list is cleared first so that a reload replaces the messages
                            // instead of appending to them.
                            albumMessages.clear();
                            JSONArray jsonArray = new JSONArray(result.getContent());
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject o = jsonArray.getJSONObject(i);
                                albumMessages.add(new AlbumMessage(o));
                            }

                            mAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        gifSize = getResources().getDimensionPixelSize(R.dimen.common_dp_20);

        ListView listView = (ListView) findViewById(R.id.message_listview);
        View footerLine = new View(this);
        footerLine.setBackgroundColor(getResources().getColor(R.color.app_line_color));
        // Adds a 1-pixel line under the last row, which stands in for the row divider that getView
        // hides on that row.
        footerLine.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
        listView.addFooterView(footerLine);
        mAdapter = new MessageAdapter();
        listView.setAdapter(mAdapter);
    }

    /**
     * Binds a head image load to one message. Each callback acts only when its URL equals that
     * message's head_url: start and failure show the default head, and completion shows the
     * bitmap.
     */
    class HeadImageListener implements FileCacheForImage.ImageCacheListener {
        AlbumMessage msg;

        HeadImageListener(AlbumMessage msg) {
            this.msg = msg;
        }

        @Override
        public void onStarted(View view, String url) {
            if (msg != null && url.equals(msg.head_url))
                ((ImageView) view).setImageResource(R.drawable.default_head);
        }

        @Override
        public void onCompleted(View view, Bitmap bitmap, String url, String filePath) {
            if (msg != null && url.equals(msg.head_url))
                ((ImageView) view).setImageBitmap(bitmap);
        }

        @Override
        public void onFailed(View view, String url) {
            if (msg != null && url.equals(msg.head_url))
                ((ImageView) view).setImageResource(R.drawable.default_head);
        }
    }

    /**
     * Placeholder shown in the gift view while its file is not yet downloaded.
     */
    final int DEFAULT_IMG_RES = R.drawable.defaultimg;

    public static class AlbumMessage {
        public long uid;        //uid
        public String head_url;   //头像
        public String from_name;//姓名
        public String context;  //评论内容
        public String photo_url;//相册url
        public int album_photo_id;
        public String gift_url;     //礼物url
        public int gift_id;     //礼物id;

        /**
         * A key that is absent or JSON null leaves its String field null. Missing numbers become
         * 0, and a gift_id of 0 is what makes a row tap open the photo instead of the gift page.
         */
        public AlbumMessage(JSONObject o) {
            uid = o.optLong("uid");
            if (!o.isNull("head_url")) {
                head_url = o.optString("head_url");
            }
            if (!o.isNull("from_name")) {
                from_name = o.optString("from_name");
            }
            if (!o.isNull("context")) {
                context = o.optString("context");
            }
            if (!o.isNull("photo_url")) {
                photo_url = o.optString("photo_url");
            }
            album_photo_id = o.optInt("album_photo_id");
            if (!o.isNull("gift_url")) {
                gift_url = o.optString("gift_url");
            }
            gift_id = o.optInt("gift_id");
        }
    }

    final class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return albumMessages.size();
        }

        @Override
        public AlbumMessage getItem(int position) {
            return albumMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder mHolder = null;
            // Listeners are attached only when the row is first inflated. They read the message
            // from view tags at click time, so they stay correct after the row is recycled.
            if (view == null) {
                mHolder = new ViewHolder();
                view = LayoutInflater.from(AlbumMessageActivity.this).inflate(R.layout.view_growth_message_item, parent, false);
                mHolder.imgHead = (ImageView) view.findViewById(R.id.imgView);
                mHolder.imgHead.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        // This tag is the AlbumMessage set during each bind in getView.
                        AlbumMessage message = (AlbumMessage) v.getTag();
                        if (message != null) {
                            mHostInterface.goUserCenterActivity(AlbumMessageActivity.this, message.uid);
                        }
                    }
                });
                mHolder.nameText = (TextView) view.findViewById(R.id.item_name);
                mHolder.context = (TextView) view.findViewById(R.id.item_context);
                mHolder.img = (ImageView) view.findViewById(R.id.item_image);
                mHolder.img.setVisibility(View.VISIBLE);
                mHolder.divider = view.findViewById(R.id.item_divider);
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.item_context_layout);
                // The gift view is created in code and inserted as the first child of the content
                // layout, sized gifSize by gifSize.
                mHolder.gifImage = new GifImageView(AlbumMessageActivity.this);
                layout.addView(mHolder.gifImage, 0, new LinearLayout.LayoutParams(gifSize, gifSize));

                mHolder.imagelayout = (RelativeLayout) view.findViewById(R.id.item_growth_context_layout);
                mHolder.imagelayout.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        AlbumMessage message = (AlbumMessage) v.getTag();
                        if (message != null) {
                            getDetail(message);
                        }
                    }
                });
                view.setTag(mHolder);
                view.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        ViewHolder holder = (ViewHolder) v.getTag();
                        if (holder != null) {
                            // holder.index is refreshed on every bind, so this resolves the
                            // message the row currently shows.
                            final AlbumMessage message = getItem(holder.index);

                            if (message.gift_id != 0) {
                                // 礼物, 跳转礼物详情
                                ActivityWebIntentData intentData = new ActivityWebIntentData();
                                // The gift page is a bundled asset. It receives the current uid,
                                // type 0 and the gift id as query parameters.
                                intentData.url = "file:///android_asset/customer/giftdetail.html" +
                                        "?uid=" + BaseData.getInstance(getApplicationContext()).uid +
                                        "&type=" + 0 +
                                        "&id=" + message.gift_id;
                                intentData.title = getString(R.string.str_gift);
                                WebViewActivity.webActivity(AlbumMessageActivity.this, intentData);
                            } else {
                                getDetail(message);
                            }
                        }
                    }
                });
            } else {
                mHolder = (ViewHolder) view.getTag();
            }
            final AlbumMessage message = getItem(position);
            mHolder.index = position;
            mHolder.imagelayout.setTag(message);
            // The head image is fetched only when the row was bound to a different message object.
            // The tag is set just after, so the next bind of the same message skips the fetch.
            if (message != mHolder.imgHead.getTag()) {
                FileCacheForImage.DownloadImage(message.head_url, mHolder.imgHead, new HeadImageListener(message));
            }
            mHolder.imgHead.setTag(message);
            // The last row has no divider; the list footer line draws that edge instead.
            if (position == getCount() - 1) {
                mHolder.divider.setVisibility(View.GONE);
            } else {
                mHolder.divider.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(message.gift_url)) {
                mHolder.gifImage.setVisibility(View.GONE);
                // Clearing the tag makes any DecocdeThread still running for an earlier gift skip
                // this view when it finishes.
                mHolder.gifImage.setTag(null);
            } else {
                mHolder.gifImage.setVisibility(View.VISIBLE);
                String filepath = downloadUrlpath.get(message.gift_url);
                // Not yet downloaded: show the placeholder and request the download once, relying
                // on the downloadUrl set.
                if (filepath == null) {
                    mHolder.gifImage.setImageResource(DEFAULT_IMG_RES);
                    if (!TextUtils.isEmpty(message.gift_url) && !downloadUrl.contains(message.gift_url)) {
                        downloadUrl.add(message.gift_url);
                        FileCacheUtil.DownloadFile(AlbumMessageActivity.this, message.gift_url);
                    }
                } else {
                    String shownUrl = (String) mHolder.gifImage.getTag();
                    // A decode starts only when this view is not already showing this gift. The
                    // tag is set before the thread starts so the thread's final check at delivery
                    // matches.
                    if (!message.gift_url.equals(shownUrl)) {
                        mHolder.gifImage.setTag(message.gift_url);
                        new DecocdeThread(filepath, mHolder.gifImage, message.gift_url).start();
                    }
                }
            }

            mHolder.nameText.setText(message.from_name);
            // The comment text is converted by CommonUtilsManager.getExpressionString, sized for
            // the target TextView, before display.
            CharSequence sp = CommonUtilsManager.getExpressionString(message.context, mHolder.context);
            mHolder.context.setText(sp);
            String tag = (String) mHolder.img.getTag();
            // The photo loads only when the view's tag differs from photo_url. A null photo_url
            // stores a null tag, so such a row reloads on every bind.
            if (TextUtils.isEmpty(tag) || !tag.equals(message.photo_url)) {
                mHolder.img.setTag(message.photo_url);
                FileCacheForImage.DownloadImage(message.photo_url, mHolder.img, new FileCacheForImage.SimpleDownCaCheListener());
            }

            return view;
        }

        private class ViewHolder {
            ImageView imgHead;
            TextView nameText;
            TextView context;

            RelativeLayout imagelayout;
            ImageView img;
            GifImageView gifImage;
            View divider;
            int index;
        }
    }

    /**
     * Decodes a downloaded gift file off the UI thread. It holds the view weakly so a pending
     * decode does not keep a discarded row alive.
     */
    final class DecocdeThread extends Thread {
        WeakReference<GifImageView> mImageView;
        String url;
        String path;

        DecocdeThread(String path, GifImageView v, String url) {
            this.url = url;
            this.path = path;
            this.mImageView = new WeakReference<>(v);
        }

        @Override
        public void run() {
            Drawable drawable = null;
            // GIF files are decoded on every request and never cached. Other images go through the
            // shared drawables cache.
            if (FileTypeUtil.isGifFile(path)) {
                try {
                    drawable = new GifDrawable(new File(path));
                } catch (IOException e) {
                    e.printStackTrace();
                    drawable = null;
                }
            } else {
                // The lookup and the insert happen under one lock, so a second thread for the same
                // URL reuses the first thread's bitmap instead of decoding again.
                synchronized (drawables) {
                    drawable = drawables.get(url);
                    if (drawable == null) {
                        Bitmap bitmap = FileCacheForImage.decodeStream(path, gifSize, gifSize);
                        drawable = new BitmapDrawable(getResources(), bitmap);
                        drawables.put(url, drawable);
                    }
                }
            }

            if (drawable == null) {
                return;
            }
            final GifImageView imageView = mImageView.get();
            if (imageView == null)
                return;
            final Drawable drawable2 = drawable;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The view is looked up again on the UI thread, and the drawable is applied
                    // only if the view's tag still names this URL, because the row may have been
                    // rebound during the decode.
                    GifImageView imageView = mImageView.get();
                    if (imageView != null) {
                        String shownUrl = (String) imageView.getTag();
                        if (DecocdeThread.this.url.equals(shownUrl)) {
                            imageView.setImageDrawable(drawable2);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_my_msg);
        setDefaultBack();
    }


    /**
     * Opens the photo detail screen for the message's photo, carrying over the album type from
     * this screen's intent data, so intentData must already be set.
     */
    private void getDetail(AlbumMessage message) {
        IntentData_album_photoDetailActivity intentData_photoDetailActivity = new IntentData_album_photoDetailActivity();
        intentData_photoDetailActivity.photoId = message.album_photo_id;
        intentData_photoDetailActivity.albumType = intentData.album_type;
        Intent intent = new Intent(AlbumMessageActivity.this, Album_activity_photoDetail.class);
        intent.putExtra("IntentData", intentData_photoDetailActivity);
        startActivity(intent);
    }
}
