/*
 * A full-screen popup that pages through a list of image paths, with a delete button, a
 * "current/total" label and an optional rotate button. The constructor builds the whole layout in
 * code and wires the click handlers. show() then attaches the caller's list, which delete and
 * rotate change in place. Each change is reported to the listener: (index, null) for a delete and
 * (index, newPath) for a rotate. The mIsOperating flag makes taps on delete or rotate return at
 * once while an earlier operation is still in progress.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils.popwindow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.ImageViewS;

public class PictureShowPanel extends PopupWindow implements ViewPager.OnPageChangeListener{
    private TextView deleteIcon;
    private Context mContext;
    private BaseActivity activity;
    private ViewPager viewPager;
    private List<String> imageList;
    private TextView indexView;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Read only when a page is built, where it picks between loading from a URL and decoding a
     * local file.
     */
    private boolean isResourceFromNetwork=false;
    private onDataChangeListener listener;
    /**
     * Set by the rotate click and read by the delayed task it posts, which is why it lives in a
     * field rather than a local.
     */
    private String newPath;
    /**
     * Set true at the start of a delete or rotate and cleared at its end. For a rotate it stays
     * true until the delayed task runs about a second later, so taps in that window are ignored.
     */
    private boolean mIsOperating=false;
    private Resources res;

    /**
     * @param isCanRotate 是否可以旋转图片
     */
    public PictureShowPanel(final BaseActivity context, onDataChangeListener listener, boolean isCanRotate) {
        super(context);
        activity = context;
        mContext = context;
        this.listener=listener;
        res = activity.getResources();
        // The black root layout holds four children: the pager filling the screen, the delete
        // button at the bottom centre, the index label above it and the rotate button at the
        // right.
        RelativeLayout layout = new RelativeLayout(mContext);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(Color.BLACK);

        viewPager=new ViewPager(mContext);
        viewPager.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.setBackgroundColor(Color.parseColor("#00000000"));
        // View.generateViewId exists from API 17; below the checked level the local counter in
        // myGenerateViewId supplies the id instead.
        if(android.os.Build.VERSION.SDK_INT>17) {
            viewPager.setId(View.generateViewId());
        }else{
            viewPager.setId(myGenerateViewId());
        }
        layout.addView(viewPager);

        deleteIcon = new TextView(mContext);
        int deleteIconWidth=res.getDimensionPixelSize(R.dimen.common_dp_100);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(deleteIconWidth, deleteIconWidth);
        // -1 is RelativeLayout.TRUE, the value verb-style rules such as ALIGN_PARENT_BOTTOM
        // expect.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
        params.setMargins(0,0,0,res.getDimensionPixelSize(R.dimen.common_dp_30));
        deleteIcon.setLayoutParams(params);
        deleteIcon.setBackgroundDrawable(res.getDrawable(R.drawable.selector_common_button_1));
        deleteIcon.setGravity(Gravity.CENTER);
        deleteIcon.setText(res.getString(R.string.str_delete));
        deleteIcon.setTextColor(res.getColor(R.color.app_common_color));
        deleteIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.small_text_size));
        if(android.os.Build.VERSION.SDK_INT>17) {
            deleteIcon.setId(View.generateViewId());
        }else{
            deleteIcon.setId(myGenerateViewId());
        }
        layout.addView(deleteIcon);

        indexView=new TextView(mContext);
        RelativeLayout.LayoutParams paramsIndex=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The rule refers to deleteIcon by id, so deleteIcon must already have its generated id,
        // which is set just above.
        paramsIndex.addRule(RelativeLayout.ABOVE,deleteIcon.getId());
        paramsIndex.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
        paramsIndex.setMargins(0,0,0,res.getDimensionPixelSize(R.dimen.common_dp_10));
        indexView.setLayoutParams(paramsIndex);
        indexView.setTextColor(Color.WHITE);
        indexView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.medium_text_size));
        layout.addView(indexView);

        ImageButton rotateButton=new ImageButton(mContext);
        RelativeLayout.LayoutParams paramsRotate=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsRotate.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
        // Keeps the rotate button on the same bottom line as the delete button, at the right edge.
        paramsRotate.addRule(RelativeLayout.ALIGN_BOTTOM,deleteIcon.getId());
        paramsRotate.setMargins(0,0,res.getDimensionPixelSize(R.dimen.common_dp_10),0);
        rotateButton.setLayoutParams(paramsRotate);
        rotateButton.setBackgroundColor(Color.TRANSPARENT);
        rotateButton.setImageDrawable(res.getDrawable(R.drawable.rotate));
        layout.addView(rotateButton);

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.setContentView(layout);
        // With a background drawable set, a focusable popup receives the back key and touches
        // outside it, both of which dismiss it.
        this.setFocusable(true);

        pagerAdapter=new ViewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int index=viewPager.getCurrentItem();
                if(mIsOperating){
                    return;
                }
                mIsOperating=true;
                // The bounds check keeps an empty or shrunken list from throwing. Example: with 3
                // images on page 2, the third entry is removed, the count becomes 2, and every
                // page is rebuilt because getItemPosition returns POSITION_NONE.
                if(imageList!=null && index<imageList.size()) {
                    imageList.remove(index);
                }
                pagerAdapter.notifyDataSetChanged();
                indexView.setText(viewPager.getCurrentItem() + 1 + "/" + pagerAdapter.getCount());
                mIsOperating=false;
                // Deleting the last image closes the popup, and the listener is still told about
                // it afterwards.
                if(pagerAdapter.getCount()==0){
                    dismiss();
                }
                if(listener!=null){
                    listener.dataChange(index,null);
                }
            }
        });
        if (isCanRotate) {
            rotateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int index = viewPager.getCurrentItem();
                    if(mIsOperating){
                        return;
                    }
                    mIsOperating=true;
                    // getPrimaryItem returns the view last passed to setPrimaryItem, that is, the
                    // page now on screen. Its rotate() is called before the file work below, which
                    // runs a second later.
                    ImageViewS imageItem = (ImageViewS) pagerAdapter.getPrimaryItem();
                    imageItem.rotate();
                    activity.showLoad();
                    newPath = imageList.get(index).toString();
                    // Naming trace: "/a/img.jpg" becomes "/a/img_edu_rotate_90.jpg". A second
                    // rotate reads "90" between the last '_' and the last '.', giving
                    // "/a/img_edu_rotate_90_edu_rotate_180.jpg". A path with no '.' gives
                    // lastIndexOf -1, and substring throws.
                    if (newPath.contains("_edu_rotate_")) {
                        //已经旋转过了按照已有角度再旋转一次
                        String angle = newPath.substring(newPath.lastIndexOf("_") + 1, newPath.lastIndexOf("."));
                        // Integer.parseInt throws NumberFormatException when the text after the
                        // last '_' is not a plain integer.
                        int angleNumber = Integer.parseInt(angle);
                        newPath = newPath.substring(0,newPath.lastIndexOf("."))+"_edu_rotate_"+(angleNumber+90)+newPath.substring(newPath.lastIndexOf("."));
                    } else {
                        newPath = newPath.substring(0, newPath.lastIndexOf(".")) + "_edu_rotate_90" + newPath.substring(newPath.lastIndexOf("."));
                    }
                    // The Handler is bound to the looper of the thread handling the click, so the
                    // decode and save below run on that thread after 1000 ms.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            File file = new File(newPath);
                            // An existing file at the target path is reused as is. Otherwise the
                            // current entry, which is still the previous path at this point, is
                            // decoded and turned 90 degrees, so each rotate builds on the last
                            // saved file.
                            if (!file.exists()) {
                                Bitmap bitmap = rotateBitmap(FileCacheForImage.decodeStream(imageList.get(index), 0), 90);
                                FileUtil.saveBitmap(bitmap, newPath);
                            }
                            // Builds a copy with only the entry at index replaced, then refills
                            // the same list object, so the caller's list sees the new path.
                            List<String> tmp = new ArrayList<>();
                            for (int i = 0; i < imageList.size(); i++) {
                                if (i == index) {
                                    tmp.add(newPath);
                                } else {
                                    tmp.add(imageList.get(i));
                                }
                            }
                            imageList.clear();
                            imageList.addAll(tmp);
                            // Because getItemPosition returns POSITION_NONE, this rebuilds every
                            // page, and the current one now decodes the new file.
                            pagerAdapter.notifyDataSetChanged();
                            if(listener!=null){
                                listener.dataChange(index,newPath);
                            }
                            activity.dismissLoad();
                            mIsOperating=false;
                        }
                    }, 1000);
                }
            });
        }else{
            rotateButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Positions are 0-based, so page 0 of 5 shows "1/5".
        indexView.setText(position + 1 + "/" + pagerAdapter.getCount());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Anchors the popup to the activity's title bar view.
     */
    public void show(BaseTitleActivity activity,List<String> imageList, int index) {
        show(activity.getTitleBar(),imageList,index);
    }

    public void show(View parent,List<String> imageList, int index) {
        // A null or empty list shows nothing and leaves any earlier list in place.
        if(imageList==null || imageList.isEmpty()){
            return;
        }
        // Hides the soft keyboard when the activity's decor view is attached to a window.
        View v = activity.getWindow().peekDecorView();
        if (null != v && null != v.getWindowToken()) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // Calling show on a panel already open only swaps the list and the page, without opening a
        // second window.
        if (!this.isShowing()) {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
        this.imageList=imageList;
        pagerAdapter.notifyDataSetChanged();
        if(index>=0 && index<imageList.size()){
            // false jumps straight to the page without a scroll animation.
            viewPager.setCurrentItem(index,false);
            indexView.setText(index + 1 + "/" + pagerAdapter.getCount());
        }else{
            indexView.setText("1/" + pagerAdapter.getCount());
        }
    }

    /**
     * Creates one ImageViewS per page on demand, and tapping any page dismisses the popup. It
     * reads the outer imageList on every call, so the list must be set by show before pages are
     * built.
     */
    class ViewPagerAdapter extends PagerAdapter {
        private ImageViewS imageView;

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageViewS view=new ImageViewS(mContext);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.enable();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            String imageURL=imageList.get(position);
            if (isResourceFromNetwork) {
                FileCacheForImage.DisplayImage(imageURL, view, new FileCacheForImage.Options(res.getDrawable(R.drawable.defaultimg), res.getDrawable(R.drawable.defaultimg)));
            } else {
                // Local entries are decoded through FileCacheForImage.decodeStream, with half the
                // screen width in pixels passed as the second argument.
                view.setImageBitmap(FileCacheForImage.decodeStream(imageURL, ScreenlUtil.getScreenWidth(mContext)/2, 0));
            }
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // Returns 0 until show has set a list, so the pager can be attached in the constructor
            // before any data exists.
            return imageList==null?0:imageList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //将view从容器中拿出来、销毁掉
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Remembers the page the pager reports as current, for the rotate handler.
            imageView= (ImageViewS) object;
        }

        public View getPrimaryItem(){
            // 获取当前显示的视图
            return imageView;
        }

        @Override
        public int getItemPosition(Object object) {
            //当进行删除操作时，返回POSITION_NONE使视图重新创建
            return POSITION_NONE;
        }

    }

    /**
     * A null bitmap or 0 degrees returns the input as is. Otherwise a rotated, filtered copy is
     * made around the centre and the source is recycled, so callers must not use the input
     * afterwards. Example: a 400x300 bitmap rotated 90 degrees comes back as 300x400.
     */
    private Bitmap rotateBitmap(Bitmap b, int rotateDegree) {
        if (rotateDegree == 0 || b == null) {
            return b;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(rotateDegree, b.getWidth() / 2, b.getHeight() / 2);
        Bitmap rotaBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
        if (b != null) {
            b.recycle();
        }
        return rotaBitmap;
    }

    /**
     * Shared by all instances, it holds the next id to hand out, starting at 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    /**
     * A lock-free loop reads the counter and tries to swap in the next value, retrying if another
     * thread won the race. Results stay within 1..0x00FFFFFF, wrapping back to 1 after the top
     * value.
     */
    public int myGenerateViewId() {
        while (true){
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Receives the position and the new file path after a rotate, or null as the path after a
     * delete.
     */
    public interface onDataChangeListener{
        void dataChange(int position,String newPath);
    }
}
