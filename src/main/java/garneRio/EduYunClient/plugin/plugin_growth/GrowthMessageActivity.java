/*
 * Lists growth messages handed over in memory through IntentBundleUtils, then sends a TCP request
 * carrying the user's uid through clearAllNoRead. Each row shows an avatar, a name and the message
 * text, plus either the post's text or an image; gift messages also show a gift picture. Gift
 * files are downloaded through FileCacheUtil, and its callback result records the local path and
 * refreshes the list so the next bind decodes the file. Tapping a row opens the growth detail, or
 * for gift messages a gift page in WebViewActivity. A local ACTION_DELETE broadcast removes every
 * message about that post and closes the screen once none remain.
 */
package garneRio.EduYunClient.plugin.plugin_growth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_growth.data.GrowthMessage;
import garneRio.EduYunClient.support.bean.growth.util.GrowthBroadcastAction;
import garneRio.EduYunClient.support.inf.OnDecodeDrawableListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.IntentBundleUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class GrowthMessageActivity extends BaseTitleActivity implements FileCacheUtil.onDownloadListener {
    /**
     * Gift URLs with a download started here. Repeated binds won't start a second download, and
     * result ignores any URL this screen didn't request.
     */
    final Set<String> downloadUrl = new HashSet<String>();
    /**
     * Maps a gift URL to its local file path, filled by result on success; a row decodes its gift
     * only once its URL has an entry.
     */
    final HashMap<String,String> downloadUrlpath = new HashMap<>();
    /**
     * Decoded gift drawables keyed by gift id, added only when the decode yields a BitmapDrawable.
     */
    final SparseArray<Drawable> drawables = new SparseArray<>();
    private MessageAdapter mAdapter;
    final List<GrowthMessage> growthMessages = new ArrayList<>();
    /**
     * Pixel size of the square gift view; set in init before the adapter exists, so every row
     * built in getView gets it.
     */
    private int gifSize;

    /**
     * Cached child views of one row; index is the position last bound, which the row click
     * listener reads.
     */
    private static class ViewHolder {
        int index;
        ImageView imgHead;
        TextView nameText;
        TextView context;
        TextView text;
        ImageView img;
        View divider;
        GifImageView gifImage;
        RelativeLayout growthLayout;
    }

    final class  MessageAdapter extends BaseAdapter {

        private Drawable headD;
        private Drawable imageD;
        private Drawable gifD;

        /**
         * Placeholders are loaded once per adapter and reused for every row.
         */
        MessageAdapter(){
            ResourcesUtil ru = ResourcesUtil.getInstance(GrowthMessageActivity.this);
            gifD = ru.getDefaultImgDrawable();
            imageD = ru.getDefaultImgDrawable();
            headD = getResources().getDrawable(R.drawable.default_head);
        }


        @Override
        public int getCount() {
            return growthMessages.size();
        }

        @Override
        public GrowthMessage getItem(int position) {
            return growthMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(GrowthMessageActivity.this).inflate(R.layout.view_growth_message_item,parent,false);
                holder.imgHead = (ImageView)convertView.findViewById(R.id.imgView);

                holder.nameText = (TextView)convertView.findViewById(R.id.item_name);
                holder.context = (TextView)convertView.findViewById(R.id.item_context);
                holder.text = (TextView)convertView.findViewById(R.id.item_text);
                holder.img = (ImageView)convertView.findViewById(R.id.item_image);
                holder.divider = convertView.findViewById(R.id.item_divider);
                LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.item_context_layout);
                // The gift view is built in code and inserted as the first child of the context
                // layout, sized gifSize by gifSize.
                holder.gifImage = new GifImageView(GrowthMessageActivity.this);
                layout.addView(holder.gifImage, 0, new LinearLayout.LayoutParams(gifSize,gifSize));

                holder.growthLayout = (RelativeLayout)convertView.findViewById(R.id.item_growth_context_layout);
                // The growth block's tag holds the bound message, so this listener opens the
                // detail of whatever item the row shows now, using its grow_up_id.
                holder.growthLayout.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        GrowthMessage item = (GrowthMessage)v.getTag();
                        if (item != null){
                            Intent intent = new Intent(GrowthMessageActivity.this,GrowthDetailActivity.class);
                            intent.putExtra("id",item.grow_up_id);
                            startActivity(intent);
                        }
                    }
                });
                convertView.setTag(holder);

                // Whole-row click reads the position from holder.index. If gift_id is 0 it opens
                // the growth detail; otherwise it opens the local gift detail page, with the
                // user's uid, type=0 and the gift id in the query.
                convertView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(final View v) {
                        ViewHolder holder = (ViewHolder)v.getTag();
                        if (holder != null) {
                            GrowthMessage item = getItem(holder.index);
                            if(item.gift_id == 0) {
                                Intent intent = new Intent(GrowthMessageActivity.this, GrowthDetailActivity.class);
                                intent.putExtra("id", item.grow_up_id);
                                startActivity(intent);
                            } else {
                                ActivityWebIntentData webIntentData = new ActivityWebIntentData();
                                webIntentData.url = "file:///android_asset/customer/giftdetail.html?uid=" + BaseData.getInstance(getApplicationContext()).uid + "&type=0&id=" + item.gift_id;
                                webIntentData.title = getString(R.string.str_gift);
                                WebViewActivity.webActivity(GrowthMessageActivity.this, webIntentData);
                            }
                        }
                    }
                });
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.index = position;
            // The last row hides its own divider; the footer view added in init draws the line
            // under the list instead.
            if (position == getCount()-1){
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            GrowthMessage item = getItem(position);
            holder.growthLayout.setTag(item);
            // The gift view's tag records which gift it shows: 0 when the row has no gift, null
            // while the file is still missing, and the gift id once a decode has been requested.
            if(item.gift_id == 0) {
                holder.gifImage.setVisibility(View.GONE);
                holder.gifImage.setTag(0);
            }else{
                holder.gifImage.setVisibility(View.VISIBLE);
                String filePath = downloadUrlpath.get(item.gift_url);
                // With no local file yet, the row shows the placeholder. A download starts only if
                // the URL is non-empty and none is already in flight for it; result later
                // refreshes the list.
                if(filePath == null){
                    holder.gifImage.setImageDrawable(gifD);
                    holder.gifImage.setTag(null);
                    if(!TextUtils.isEmpty(item.gift_url) && !downloadUrl.contains(item.gift_url)){
                        downloadUrl.add(item.gift_url);
                        FileCacheUtil.DownloadFile(GrowthMessageActivity.this, item.gift_url);
                    }
                } else {
                    Integer giftID = (Integer) holder.gifImage.getTag();
                    // Decodes only when this view isn't already tagged with this gift, so plain
                    // re-binds of the same row don't decode again. For example, a recycled view
                    // tagged 7 that is now bound to gift 9 is re-tagged 9 and decoded.
                    if(giftID == null || giftID != item.gift_id){
                        holder.gifImage.setTag(item.gift_id);
                        mHostInterface.decodeDrawables(holder.gifImage, item.gift_id, filePath, new OnDecodeDrawableListener() {
                            @Override
                            public void result(ImageView image, int giftID, Drawable drawable) {
                                if(drawable instanceof BitmapDrawable){
                                    drawables.put(giftID,drawable);
                                }
                                Integer id = (Integer) image.getTag();
                                // The view may have been re-bound to another gift during the
                                // decode, so the drawable is applied only if the view's tag still
                                // equals this gift id.
                                if(id != null && id == giftID) {
                                    image.setImageDrawable(drawable);
                                }
                            }
                        },gifSize);
                    }
                }
            }

            if(TextUtils.isEmpty(item.img_thumbnail)){
                // Clearing the tag makes the next row with a thumbnail start its download even if
                // the URL matches an earlier one.
                holder.imgHead.setTag(null);
                holder.imgHead.setImageDrawable(headD);
            } else {
                String url = (String) holder.imgHead.getTag();
                // The tag holds the avatar URL last requested for this view, and a download starts
                // only when it differs, so plain re-binds skip refetching.
                if(TextUtils.isEmpty(url) || !url.equals(item.img_thumbnail)) {
                    holder.imgHead.setTag(item.img_thumbnail);
                    FileCacheForImage.DownloadImage(item.img_thumbnail,holder.imgHead,new FileCacheForImage.SimpleDownCaCheListener(headD));
                }
            }
            holder.nameText.setText(item.real_name);
            CharSequence charSequence = CommonUtilsManager.getExpressionString(item.mes_push_context, holder.context);
            holder.context.setText(charSequence);
            // There are three layouts. grow_up_type 1 shows the frame URL that
            // OSSUtil.getVideoFirstFrameUrl derives from pic_url. An empty pic_thumbnail shows the
            // post text. Anything else shows the thumbnail image. Each branch makes one of text
            // and image visible and hides the other.
            if(item.grow_up_type == 1) {
                String url = OSSUtil.getVideoFirstFrameUrl(item.pic_url);
                String imgUrl = (String) holder.img.getTag();
                if(TextUtils.isEmpty(imgUrl) || !imgUrl.equals(url)){
                    holder.img.setTag(url);
                    FileCacheForImage.DownloadImage(url, holder.img, new FileCacheForImage.SimpleDownCaCheListener(imageD));
                }
                // Visibility is set only when it differs, since a recycled view may come from a
                // row with another layout.
                if(holder.img.getVisibility() != View.VISIBLE){
                    holder.img.setVisibility(View.VISIBLE);
                }
                if(holder.text.getVisibility() != View.GONE){
                    holder.text.setVisibility(View.GONE);
                }
            } else if (TextUtils.isEmpty(item.pic_thumbnail)) {
                if(holder.img.getVisibility() != View.GONE){
                    holder.img.setVisibility(View.GONE);
                }
                if(holder.text.getVisibility() != View.VISIBLE){
                    holder.text.setVisibility(View.VISIBLE);
                }
                // Clearing the text matters on a recycled row, which would otherwise keep the
                // previous post's text.
                if(TextUtils.isEmpty(item.grow_up_context)) {
                    holder.text.setText(null);
                } else {
                    holder.text.setText(CommonUtilsManager.getExpressionString(item.grow_up_context, holder.text));
                }
            } else {
                if(holder.text.getVisibility() != View.GONE){
                    holder.text.setVisibility(View.GONE);
                }
                if(holder.img.getVisibility() != View.VISIBLE){
                    holder.img.setVisibility(View.VISIBLE);
                }

                String imgUrl = (String) holder.img.getTag();
                if(TextUtils.isEmpty(imgUrl) || !imgUrl.equals(item.pic_thumbnail)){
                    holder.img.setTag(item.pic_thumbnail);
                    FileCacheForImage.DownloadImage(item.pic_thumbnail,holder.img,new FileCacheForImage.SimpleDownCaCheListener(imageD));
                }
            }
            return convertView;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_message);
        // The receiver is registered before the intent check, so the unregister in onDestroy also
        // applies when the screen finishes at once.
        IntentFilter filter = new IntentFilter();
        filter.addAction(GrowthBroadcastAction.ACTION_DELETE);
        LocalBroadcastManager.getInstance(this).registerReceiver(localbroadcastReceiver,filter);

        // removeExtra takes the list out using the key passed as IntentData; a missing or empty
        // list closes the screen.
        List<GrowthMessage> growthMessage = (List<GrowthMessage>)IntentBundleUtils.getInstance(this).removeExtra(getIntent().getStringExtra("IntentData"));
        if(growthMessage == null || growthMessage.isEmpty()){
            finish();
            return;
        }
        growthMessages.addAll(growthMessage);
        // Downloads start only from getView, which runs after init has created the mAdapter that
        // result uses.
        FileCacheUtil.addDownloadListener(this);
        init();
        clearAllNoRead();
    }

    BroadcastReceiver localbroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(GrowthBroadcastAction.ACTION_DELETE.equals(intent.getAction())){
                // growth_id defaults to 0 when the extra is absent.
                delete(intent.getIntExtra("growth_id",0));
            }
        }
    };

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localbroadcastReceiver);
        FileCacheUtil.removeDownloadListener(this);
        super.onDestroy();
    }

    /**
     * Removes every message whose grow_up_id matches, refreshes the list only if something was
     * removed, and closes the screen once the list is empty.
     */
    private void delete(int growthID){
        int s = growthMessages.size();
        for(int i = 0 ; i < growthMessages.size() ; i++){
            GrowthMessage item = growthMessages.get(i);
            if(item.grow_up_id == growthID){
                growthMessages.remove(i);
                // Stepping back keeps the element that slid into slot i from being skipped. For
                // ids [5,5,3] and 5: i=0 removes, i becomes -1, i=0 removes again, leaving [3].
                i--;
            }
        }
        if(growthMessages.size() != s){
            mAdapter.notifyDataSetChanged();
        }
        if(growthMessages.size() == 0){
            finish();
        }
    }

    @Override
    public void result(final String url, String DownloadPath) {
        // Only URLs requested by this screen count.
        if (downloadUrl.contains(url)) {
            // The URL stays marked for 2000 ms after its result, so binds in that window don't
            // restart it. After that, a URL with no saved path can be downloaded again on a later
            // bind.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadUrl.remove(url);
                }
            }, 2000);
            // An empty path counts as a failed download: nothing is stored and the list isn't
            // refreshed.
            if (!TextUtils.isEmpty(DownloadPath)) {
                downloadUrlpath.put(url,DownloadPath);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void progress(String url, float progress, long current, long total) {

    }

    private void init(){
        // Must be set before the adapter is attached, since getView sizes each gift view with it.
        gifSize = getResources().getDimensionPixelSize(R.dimen.common_dp_20);
        ListView listView = (ListView) findViewById(R.id.message_listview);
        View divider = new View(this);
        divider.setBackgroundColor(getResources().getColor(R.color.app_line_color));
        // -1 is MATCH_PARENT, giving a full-width line one pixel high.
        divider.setLayoutParams(new ListView.LayoutParams(-1,1));
        listView.addFooterView(divider);
        mAdapter = new MessageAdapter();
        listView.setAdapter(mAdapter);
    }

    /**
     * Builds a JSON body with the current user's uid and sends it through mHostInterface.startTcp;
     * any exception while building or sending is only printed.
     */
    public void clearAllNoRead(){
        try{
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            mHostInterface.startTcp(18,16,json.toString(),null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_my_msg);
        setDefaultBack();
    }
}
