/*
 * Shows the pictures of one show entry as a full-screen swipeable pager. onCreate reads a
 * ShowDataReference and a start index from the intent, then fills `pics`. It continues only if the
 * show data exists, its pic_type is 0 and its pic list parses. Only then does it build the pager,
 * register for ShowDBImpl change events and open the requested page. Pages come from a reusable
 * view pool, and each page's image is loaded by one of two paths chosen by whether show_key is
 * empty. A tag on each PhotoView records which url it holds, so reused pages and late load
 * callbacks do not show the wrong picture. A "more" button opens a dialog to save the current
 * picture, toggle zan or send a reward.
 */
package garneRio.EduYunClient.plugin.plugin_show;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowJumpUtil;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.bean.show.ShowPic;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.FileUtil;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.photoview.PhotoView;
import garneRio.EduYunClient.view.photoview.PhotoViewPager;

public class ShowPictureActivity extends BaseActivity
        implements ShowDBImpl.onShowChangeListener, OnRequestListener, ViewPager.OnPageChangeListener {
    /**
     * Holds the show from the intent: a show_id of 0 hides the more button and blocks saving, and
     * show_key selects the image loading path in instantiateItem.
     */
    private ShowDataReference mData;
    /**
     * Backs the adapter; updatepicture replaces its contents in place so the adapter keeps reading
     * the same list.
     */
    private final List<ShowPic> pics = new ArrayList<>();
    private PhotoViewPager mViewPager;
    private PagerAdapter mAdapter;
    /**
     * Pool of page views released by destroyItem and handed out again, oldest first, by
     * getCacheView.
     */
    private final List<View> views = new ArrayList<>();
    /**
     * Maximum zoom of a freshly created PhotoView, read once in init and used as the base for
     * setFitScale.
     */
    private float mDefaultScale;
    /**
     * Page counter pattern; the third of five pages renders as "3/5".
     */
    private final String TITLE_FORMATE = "%d/%d";
    private TextView title;
    private ImageView moreButton;
    private OperateDialog mOperate;

    /**
     * Passes the extras "data" and "index" that onCreate reads back; an out-of-range index is
     * corrected there, not here.
     */
    public static void showPicture(Activity a, ShowDataReference mData,int index) {
        Intent intent = new Intent(a, ShowPictureActivity.class);
        intent.putExtra("data", mData);
        intent.putExtra("index",index);
        a.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_picture);
        // On API 19 and later the bars become translucent, so the title layout fits system windows
        // to stay clear of the status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            findViewById(R.id.show_picture_title_layout).setFitsSystemWindows(true);
        }
        Intent intent = getIntent();
        mData = intent.getParcelableExtra("data");
        // Each validation failure shows a message and returns before init, so no pager is built
        // and no change listener is registered.
        if (mData == null) {
            showMessage("data null");
            return;
        }
        ShowData showData = mData.getShowData();
        if (showData == null) {
            showMessage("data error");
            return;
        }
        if (showData.pic_type != 0) {
            showMessage("type error");
            return;
        }
        List<ShowPic> list = ShowPic.getList(showData.pics);
        if (list == null) {
            showMessage("list error");
            return;
        }
        pics.clear();
        pics.addAll(list);
        ShowDBImpl.requestAddWatch(this,mData);
        // init must run first because the index check below calls mAdapter.getCount().
        init();
        int index = intent.getIntExtra("index",0);
        // Out-of-range indexes fall back to the first page; with 4 pictures an index of 7 or -1
        // becomes 0.
        if(index<0||index>= mAdapter.getCount()){
            index =0;
        }
        mViewPager.setCurrentItem(index);
        // A lone picture gets no counter because there is nothing to page through.
        if(pics.size()>1) {
            title.setText(String.format(Locale.getDefault(), TITLE_FORMATE, index + 1, mAdapter.getCount()));
        }else{
            title.setVisibility(View.GONE);
        }
        // Needs moreButton, which is only assigned inside init.
        updateRight();
        // Registered last and removed in onDestroy, so change callbacks only arrive once the pager
        // exists.
        ShowDBImpl.addOnShowChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ShowUtil.updateShows(this);
    }

    @Override
    public void onDestroy() {
        ShowDBImpl.removeOnShowChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void showAll() {

    }

    @Override
    public void showDelete(long id, String show_key) {
        // Matches by id when this show already has a non-zero show_id, otherwise by a non-empty
        // show_key equal to ours; either match closes the viewer.
        if(mData.show_id!=0 && mData.show_id == id){
            showMessage(R.string.tips_show_has_del);
            finish();
        }else if(!TextUtils.isEmpty(show_key) && show_key.equals(mData.show_key)){
            showMessage(R.string.tips_show_has_del);
            finish();
        }
    }


    @Override
    public void showChange(long id,String show_key) {
        // Applies only to a non-zero id with our show_key: adopting the id makes the more button
        // visible and the pictures are re-read.
        if(id!=0 && !TextUtils.isEmpty(show_key) && show_key.equals(mData.show_key)) {
            mData.show_id = id;
            updateRight();
            updatepicture();
        }
    }

    /**
     * Re-parses the picture list from the current show data; if parsing gives null the old pages
     * stay as they are.
     */
    private void updatepicture(){
        ShowData show = mData.getShowData();
        if(show!=null) {
            List<ShowPic> list = ShowPic.getList(show.pics);
            if(list!=null){
                pics.clear();
                pics.addAll(list);
                // Because getItemPosition returns POSITION_NONE, this rebuilds every live page
                // from the new list.
                mAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void showFuncChange(int func) {

    }

    public void init() {
        mDefaultScale = new PhotoView(this).getMaxScale();
        title = (TextView) findViewById(R.id.show_picture_title);
        moreButton = (ImageView) findViewById(R.id.show_picture_btn);
        // Clicks are ignored until the show has a non-zero show_id.
        moreButton.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if(mData!=null && mData.show_id!=0) {
                    showpop();
                }
            }
        });
        mViewPager = (PhotoViewPager) findViewById(R.id.show_picture_viewpager);
        mAdapter = new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view goes to the pool before removal so instantiateItem can reuse it instead
                // of inflating a new one.
                View view = (View) object;
                cacheView(view);
                container.removeView(view);
            }

            @Override
            public int getItemPosition(Object object) {
                // Forces notifyDataSetChanged to destroy and re-create every page rather than keep
                // stale ones.
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A reused view may still hold the previous picture and its url tag; the tag check
                // below skips reloading when the url is unchanged.
                View view = getCacheView(container);
                ViewHolder holder = (ViewHolder) view.getTag();
                ShowPic pic = pics.get(position);
                // With a non-empty show_key the placeholders are hidden and the url is decoded
                // through DecodeBitmap, with MListener applying the result.
                if (!TextUtils.isEmpty(mData.show_key)) {
                    holder.mPhotoView.setMaxScale(mDefaultScale);
                    holder.gif.setVisibility(View.GONE);
                    holder.thumbnail.setVisibility(View.GONE);
                    String url = pic.img;
                    if (TextUtils.isEmpty(url)) {
                        // Clearing the tag ensures a later non-empty url is not mistaken for the
                        // current one.
                        holder.mPhotoView.setTag(null);
                        holder.mPhotoView.setImageDrawable(ResourcesUtil.getInstance(ShowPictureActivity.this).getDefaultImgDrawable());
                    } else if (!url.equals(holder.mPhotoView.getTag())) {
                        holder.mPhotoView.setTag(url);
                        FileCacheForImage.DecodeBitmap(holder.mPhotoView, url, new MListener(holder));
                    }
                } else {
                    // With an empty show_key the in-memory cache is tried first and a download is
                    // started only on a miss.
                    String url = pic.img;
                    if (TextUtils.isEmpty(url)) {
                        holder.mPhotoView.setMaxScale(mDefaultScale);
                        holder.mPhotoView.setTag(null);
                        holder.mPhotoView.setImageDrawable(ResourcesUtil.getInstance(ShowPictureActivity.this).getDefaultImgDrawable());
                    } else if (!url.equals(holder.mPhotoView.getTag())) {
                        holder.mPhotoView.setTag(url);
                        Bitmap bitmap = FileCacheForImage.getInstance(ShowPictureActivity.this).getBitmap(url);
                        if (bitmap == null) {
                            // On a miss the photo is blanked while the thumbnail and loading
                            // indicator show; two downloads run, and MListener hides both
                            // placeholders when the full image arrives.
                            holder.mPhotoView.setMaxScale(mDefaultScale);
                            holder.mPhotoView.setImageDrawable(null);
                            holder.gif.setVisibility(View.VISIBLE);
                            holder.thumbnail.setVisibility(View.VISIBLE);
                            holder.thumbnail.setTag(pic.img_thumbnail);
                            FileCacheForImage.DownloadImage(pic.img_thumbnail, holder.thumbnail, new FileCacheForImage.SimpleDownCaCheListener(null));
                            FileCacheForImage.DownloadImage(url, holder.mPhotoView, new MListener(holder));
                        } else {
                            holder.gif.setVisibility(View.GONE);
                            holder.thumbnail.setVisibility(View.GONE);
                            // On a cache hit the bitmap is shown at once and the zoom limit
                            // adjusted to its base scale.
                            holder.mPhotoView.setImageBitmap(bitmap);
                            setFitScale(holder.mPhotoView);
                        }
                    }
                }
                container.addView(view);
                return view;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return pics.size();
            }
        };
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * When an image is shrunk to fit, the zoom limit is raised so maximum zoom stays relative to
     * the image's real size. With a default of 3 and a base scale of 0.5 the limit becomes 6; any
     * base scale outside 0 to 1 keeps 3.
     */
    private void setFitScale(PhotoView mPhotoView){
        float baseScale = mPhotoView.getBaseScale();
        if(baseScale > 0.0f && baseScale < 1.0f){
            mPhotoView.setMaxScale(mDefaultScale / baseScale);
        }else{
            mPhotoView.setMaxScale(mDefaultScale);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Page indexes are zero-based, so selecting page 0 of 3 shows "1/3".
        title.setText(String.format(Locale.getDefault(), TITLE_FORMATE, i + 1, mAdapter.getCount()));
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private void updateRight(){
        if(mData!=null){
            // The save, zan and reward actions all need a show_id, so the button is hidden while
            // it is 0.
            moreButton.setVisibility(mData.show_id==0?View.GONE:View.VISIBLE);
        }
    }

    private View getCacheView(ViewGroup container){
        // Takes the oldest pooled view; a pooled view without a ViewHolder tag is discarded and
        // the next one tried, until the pool empties and a new view is inflated.
        if(views.size()>0){
            View cache = views.get(0);
            views.remove(0);
            ViewHolder holder = (ViewHolder) cache.getTag();
            if(holder==null){
                return getCacheView(container);
            }
            return cache;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.view_show_picture_item,container,false);
        ViewHolder holder = new ViewHolder();
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The loading indicator comes from the host and is centred in the page layout.
        holder.gif = mHostInterface.getFootGifview();
        relativeLayout.addView(holder.gif, lp);
        holder.mPhotoView = (PhotoView) view.findViewById(R.id.item_photoView);
        // Tapping the picture closes the viewer.
        holder.mPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        holder.thumbnail = (ImageView) view.findViewById(R.id.item_thumbnail);
        // The holder is stored as the tag so reuse through the pool can find its child views.
        view.setTag(holder);
        return view;
    }

    private void cacheView(View view){
        views.add(view);
    }

    private class ViewHolder{
        private PhotoView mPhotoView;
        private View gif;
        private ImageView thumbnail;
    }

    /**
     * Keeps the page's holder so a finished or failed load can hide that page's thumbnail and
     * loading indicator.
     */
    private class MListener implements FileCacheForImage.ImageCacheListener{
        ViewHolder holder;
        MListener(ViewHolder holder){
            this.holder = holder;
        }
        @Override
        public void onStarted(View view, String localPath) {

        }

        @Override
        public void onCompleted(View view, Bitmap bitmap, String localPath, String url) {
            // The expected tag is localPath when one is given, otherwise url. The result is
            // applied only if the view still carries that tag, so a page reused for another
            // picture ignores late callbacks.
            String cur = !TextUtils.isEmpty(localPath)?localPath:url;
            if(cur.equals(view.getTag())){
                ((ImageView)view).setImageBitmap(bitmap);
                // Zoom is refitted only for a PhotoView loaded from a local path.
                if(!TextUtils.isEmpty(localPath) && view instanceof PhotoView){
                    setFitScale((PhotoView) view);
                }
                holder.thumbnail.setVisibility(View.GONE);
                holder.gif.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailed(View view, String videoPath) {
            // Clearing the tag lets the same url be tried again the next time the page is
            // instantiated.
            if(videoPath.equals(view.getTag())) {
                view.setTag(null);
                ((ImageView) view).setImageDrawable(ResourcesUtil.getInstance(ShowPictureActivity.this).getDefaultImgDrawable());
                holder.thumbnail.setVisibility(View.GONE);
                holder.gif.setVisibility(View.GONE);
            }
        }
    }


    private void showpop(){
        // The dialog is built once with entries 0 save, 1 zan and 2 reward; entry 1's label and
        // entry 2's visibility are refreshed on every opening, after show().
        if(mOperate==null){
            mOperate = mHostInterface.getBottomOperateDialog(this
                    , new String[]{getString(R.string.str_save_picture),getString(R.string.str_zan), getString(R.string.str_reward)});
            mOperate.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int position) {
                    switch (position){
                        case 0:
                            savePicture();
                            break;
                        case 1:
                            // The loading indicator appears only when requestAmazed reports the
                            // request as sent; onResult dismisses it.
                            if(ShowDBImpl.requestAmazed(ShowPictureActivity.this,mData,ShowPictureActivity.this)) {
                                showLoad();
                            }
                            break;
                        case 2:
                            if(mData!=null) {
                                ShowJumpUtil.jumpGift(ShowPictureActivity.this, mData);
                            }
                            break;
                    }
                }
            });
        }
        mOperate.show();
        // Entry 1 reads as cancel when is_amazed is non-zero.
        if(isAmazed()){
            mOperate.setText(1,getString(R.string.str_cancel_zan));
        }else{
            mOperate.setText(1,getString(R.string.str_zan));
        }
        // Reward is offered only when the show's uid differs from the logged-in account's uid.
        if(notSlef()){
            mOperate.setVisibility(2,View.VISIBLE);
        }else{
            mOperate.setVisibility(2,View.GONE);
        }
    }

    /**
     * True only when show data exists and its is_amazed is non-zero.
     */
    private boolean isAmazed(){
        if(mData!=null){
            ShowData data = mData.getShowData();
            if(data!=null && data.is_amazed!= 0){
                return true;
            }
        }
        return false;
    }

    /**
     * False when there is no show data, so reward stays hidden in that case.
     */
    private boolean notSlef(){
        if(mData!=null){
            ShowData data = mData.getShowData();
            if(data!=null && data.uid != BaseData.getInstance(this).uid){
                return true;
            }
        }
        return false;
    }

    private void savePicture(){
        // Saving needs a published show with a non-zero show_id, the same condition that shows the
        // more button.
        if(mData==null || mData.show_id==0){
            return;
        }
        String imgPath;
        // Saves the picture on the currently visible page.
        ShowPic pic = pics.get(mViewPager.getCurrentItem());
        // Without a show_key the file is looked up in the download cache; with one, pic.img is
        // used as the path directly.
        if(TextUtils.isEmpty(mData.show_key)) {
            imgPath = FileCacheUtil.getDownloadFilePath(this, pic.img);
        }else{
            imgPath = pic.img;
        }
        // An empty path means the picture has no local file, so the save is reported as failed.
        if(TextUtils.isEmpty(imgPath)){
            showMessage(getString(R.string.picture_save_fail_i));
            return;
        }
        //存放照片的文件夹
        String savePath = FilePathUtil.getLocalPath(this) + "/savepicture";
        //保存的文件名
        String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        try {
            File file = new File(savePath);
            if (!file.exists()) {
                file.mkdirs();// 创建文件夹
            }
            // The name includes the current time in milliseconds; any existing file of that name
            // is deleted before copying.
            File targetFile = new File(savePath + File.separator + fileName);
            if (targetFile.exists()) {
                targetFile.delete();
            }
            // An IOException from the copy goes to the catch block, which reports failure.
            FileUtil.copy(new File(imgPath), targetFile);
            // A MediaStore failure is ignored; the file copy already exists and the save is
            // still reported.
            MediaStore.Images.Media.insertImage(getContentResolver(), BitmapFactory.decodeFile(targetFile.getPath()), targetFile.getPath(), null);
            //发送广播通知系统图库刷新数据
            Intent broadcastIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.parse("file://" + targetFile.getPath());
            broadcastIntent.setData(uri);
            sendBroadcast(broadcastIntent);
            showMessage(getString(R.string.picture_save_in_path, targetFile.getPath()));
        } catch (IOException e) {
            e.printStackTrace();
            showMessage(getString(R.string.picture_save_fail_i));
        }
    }

    @Override
    public void onResult(boolean type, String message) {
        // Called for the zan request; the loading indicator is dismissed and the message shown
        // whether the request succeeded or not.
        dismissLoad();
        showMessage(message);
    }
}
