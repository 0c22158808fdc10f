/*
 * An abstract View that shows several images, each kept in a Param that holds its source string,
 * the drawable once loaded, a scale matrix and a retry count. setImageUrl or setImagePath rebuilds
 * the slot list from the given strings. A bitmap already in FileCacheForImage is used at once;
 * otherwise a download or decode starts, and its listener fills the slot later. Replies are
 * matched to the slot by index and by string, so a reply that arrives after the list was replaced
 * is dropped. Failed requests are retried after a delay, a bounded number of times. Subclasses lay
 * out, draw and invalidate through the abstract hooks, and a tap on an image is reported with its
 * index and string.
 */
package garneRio.EduYunClient.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.util.FileCacheForImage;

public abstract class ImageViewMult extends View {
    public ImageViewMult(Context context) {
        super(context);
    }

    public ImageViewMult(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewMult(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageViewMult(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Per-slot state: param is fixed at creation, drawable and matrix stay null until a bitmap
     * arrives, and request_count counts retries after failures.
     */
    public final static class Param{
        public Drawable drawable;
        public Matrix matrix;
        public final String param;
        public int request_count=0;
        public Param(String p) {
            this.param = p;
        }
    }
    /**
     * Same order as the input list, cut to getMultSize() entries; a position in this list is the
     * index passed to every hook and listener.
     */
    protected final List<Param> mParams = new ArrayList<>();
    /**
     * After a failure the incremented count must be at most this value, so a slot gets one first
     * request plus up to three retries.
     */
    private static final int REQUEST_MAX_COUNT=3;
    /**
     * Delay in milliseconds, as taken by postDelayed, before a retry is sent.
     */
    private static final int AGAIN_OFFSET_TIME=2000;
    protected Drawable mDefaultDrawable;
    protected final Rect mRect=new Rect();
    /**
     * The caller has already matched index and string; getParam still returns null if the list
     * shrank in the meantime, and then the bitmap is not used.
     */
    private void completebitmap(Bitmap bitmap,int index){
        Param param=getParam(index);
        if(param==null){
            return;
        }
        param.drawable=new BitmapDrawable(getResources(),bitmap);
        configureBounds(param,index);
        invalidate_index(index);
    }
    /**
     * Image hit on ACTION_DOWN, or -1; a click fires only when ACTION_UP lands on that same image.
     */
    private int touchIndex=-1;
    /**
     * Asks the subclass to write each slot's area into mRect through setRect and returns the first
     * slot containing the truncated point, or -1 if none does.
     */
    private int getTouchIndex(MotionEvent event){
        int x=(int)event.getX();
        int y=(int)event.getY();
        int size=getImageSize();
        for(int i=0;i<size;i++){
            setRect(i);
            if(mRect.contains(x,y)){
                return i;
            }
        }
        return -1;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: a down on image 2 stores 2 and returns true, so the rest of the gesture comes
        // here; an up on image 2 fires onClick(this, 2, its string), while an up on image 1 or a
        // cancel only clears the stored index.
        switch (event.getAction()){
            case MotionEvent.ACTION_UP:
                int index=getTouchIndex(event);
                if(onImageClickListener!=null && index!=-1 && index==touchIndex){
                    onImageClickListener.onClick(this,index,getParamStr(index));
                    touchIndex=-1;
                    return true;
                }
                touchIndex=-1;
                break;
            case MotionEvent.ACTION_DOWN:
                // With no listener set, the down is not claimed and the default View handling
                // runs.
                if(onImageClickListener!=null){
                    touchIndex=getTouchIndex(event);
                    if(touchIndex!=-1){
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchIndex=-1;
                break;
        }
        return super.onTouchEvent(event);
    }

    protected final String getParamStr(int index){
        Param param=getParam(index);
        if(param!=null){
            return param.param;
        }
        return null;
    }
    /**
     * The range check lets stale indices from late listeners or touches yield null instead of
     * throwing.
     */
    protected final Param getParam(int index){
        if(index<0 || index>=mParams.size()){
            return null;
        }
        return mParams.get(index);
    }
    public interface OnImageClickListener{
        void onClick(ImageViewMult v,int index,String param);
    }
    private OnImageClickListener onImageClickListener;
    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    /**
     * A slot missing from the cache starts a download whose listener is tied to that slot's index.
     * One invalidate_this after the loop redraws all slots, including those still empty.
     */
    public final void setImageUrl(List<String> imageurl){
        setParam(imageurl);
        int size=mParams.size();
        for(int i=0;i<size;i++){
            Param param=mParams.get(i);
            Bitmap bitmap=FileCacheForImage.getInstance(getContext()).getBitmap(param.param);
            if(bitmap!=null){
                param.drawable=new BitmapDrawable(getResources(),bitmap);
                configureBounds(param,i);
            }else {
                FileCacheForImage.DownloadImage(param.param,this,new DownloadListener(i));
            }
        }
        invalidate_this();
    }
    /**
     * Same flow as setImageUrl, except that uncached strings go to FileCacheForImage.DecodeBitmap
     * instead of DownloadImage.
     */
    public final void setImagePath(List<String> imageurl){
        setParam(imageurl);
        int size=mParams.size();
        for(int i=0;i<size;i++){
            Param param=mParams.get(i);
            Bitmap bitmap=FileCacheForImage.getInstance(getContext()).getBitmap(param.param);
            if(bitmap!=null){
                param.drawable=new BitmapDrawable(getResources(),bitmap);
                configureBounds(param,i);
            }else {
                FileCacheForImage.DecodeBitmap(this,param.param,new mDecodeBitmapListener(i));
            }
        }
        invalidate_this();
    }
    /**
     * On failure, schedules a new download for the same slot after AGAIN_OFFSET_TIME.
     */
    private final class DownloadListener extends ImageViewMult.ImageListener {
        DownloadListener(int index) {
            super(index);
        }
        @Override
        public void onFailed(View view, final String param) {
            // Retries only if the slot still holds the string that failed.
            if(param.equals(getParamStr(index))){
                ImageViewMult.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again when the delayed task runs, because the list may have been
                        // replaced during the wait. Counts go 1, 2, 3 with a new request each
                        // time; the fourth failure makes it 4 and no request is sent.
                        Param dowork=getParam(index);
                        if(dowork!=null && param.equals(dowork.param)){
                            dowork.request_count++;
                            if(dowork.request_count<=REQUEST_MAX_COUNT){
                                FileCacheForImage.DownloadImage(dowork.param,ImageViewMult.this,new DownloadListener(index));
                            }
                        }
                    }
                },AGAIN_OFFSET_TIME);
            }
        }
    }
    /**
     * Same delayed, bounded retry as DownloadListener, but it decodes again instead of
     * downloading.
     */
    private final class mDecodeBitmapListener extends ImageViewMult.ImageListener {
        mDecodeBitmapListener(int index) {
            super(index);
        }
        @Override
        public void onFailed(View view, final String param) {
            if(param.equals(getParamStr(index))){
                ImageViewMult.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Param dowork=getParam(index);
                        if(dowork!=null && param.equals(dowork.param)){
                            dowork.request_count++;
                            if(dowork.request_count<=REQUEST_MAX_COUNT){
                                FileCacheForImage.DecodeBitmap(ImageViewMult.this,dowork.param,new mDecodeBitmapListener(index));
                            }
                        }
                    }
                },AGAIN_OFFSET_TIME);
            }
        }
    }
    /**
     * Links one request to one slot index; each subclass adds its own retry on failure.
     */
    private abstract class ImageListener implements FileCacheForImage.ImageCacheListener {
        int index;
        ImageListener(int index){
            this.index=index;
        }
        @Override
        public void onStarted(View view, String param) { }

        @Override
        public void onCompleted(View view, Bitmap bitmap, String param,String path) {
            // A missing or empty slot string means the slot is gone, so the result is ignored.
            String p= getParamStr(index);
            if(TextUtils.isEmpty(p)){
                return;
            }
            // Either the request string or the resolved path may equal the slot's string; both
            // count as a match.
            if(p.equals(param) || p.equals(path)){
                completebitmap(bitmap,index);
            }
        }
    }
    /**
     * The list is cleared before the null or empty check, so passing null or an empty list removes
     * all images. Extra strings are dropped: with 12 strings and getMultSize() 9, only the first 9
     * become slots.
     */
    private void setParam(List<String> paramss){
        mParams.clear();
        if(paramss==null || paramss.isEmpty()){
            return;
        }
        int size=Math.min(paramss.size(),getMultSize());
        for(int i=0;i<size;i++){
            mParams.add(new Param(paramss.get(i)));
        }
    }
    /**
     * Center-crop fit: scales by the larger of the two ratios so the image covers the slot, then
     * centers the overflow. Example: a 200x100 bitmap in a 100x100 slot gives scale 1 and mX -50,
     * so it overhangs 50 px on each side. If the sizes already match or the intrinsic size is
     * unknown, the drawable is stretched to the slot and matrix is null. If the slot size is not
     * positive, nothing changes.
     */
    protected final void configureBounds(Param param,int index){
        if(param==null || param.drawable==null){
            return;
        }
        int width=getImageWidth(index);
        int height=getImageHeight(index);
        if(width<=0 || height<=0){
            return;
        }
        int intrinsicWidth = param.drawable.getIntrinsicWidth();
        int intrinsicHeight = param.drawable.getIntrinsicHeight();
        if (intrinsicWidth > 0 && intrinsicHeight > 0 && (intrinsicWidth != width || intrinsicHeight != height)) {
            param.drawable.setBounds(0,0,intrinsicWidth,intrinsicHeight);
            param.matrix=new Matrix();
            float sX;
            float sY;
            float mX;
            float mY;
            // Compares aspect ratios by cross-multiplying; it is true when the image is wider than
            // the slot relative to its height.
            if(intrinsicWidth*height>width*intrinsicHeight){
                sX=sY=((float)height)/((float)intrinsicHeight);
                mX=(width-intrinsicWidth*sX)*0.5f;
                mY=0;
            }else{
                sX=sY=((float)width)/((float)intrinsicWidth);
                mX=0;
                mY=(height-intrinsicHeight*sX)*0.5f;
            }
            param.matrix.setScale(sX,sY);
            // The translation adds 0.5 and then truncates to int, so it moves in whole pixels.
            param.matrix.postTranslate((int) (mX+ 0.5f),(int) (mY+ 0.5f));
        } else {
            param.drawable.setBounds(0,0,width,height);
            param.matrix=null;
        }
    }
    /**
     * Same center-crop math, written into the caller's matrix without touching bounds. The matrix
     * is reset to identity first, so it stays identity when sizes match or are unknown; on null
     * input or a non-positive size it is left unchanged.
     */
    protected final void getMatrix(Drawable drawable,Matrix matrix,int width,int height){
        if(drawable==null || matrix==null || width<=0 || height<=0){
            return;
        }
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        matrix.set(null);
        if (intrinsicWidth > 0 && intrinsicHeight > 0 && (intrinsicWidth != width || intrinsicHeight != height)) {
            float sX;
            float sY;
            float mX;
            float mY;
            if(intrinsicWidth*height>width*intrinsicHeight){
                sX=sY=((float)height)/((float)intrinsicHeight);
                mX=(width-intrinsicWidth*sX)*0.5f;
                mY=0;
            }else{
                sX=sY=((float)width)/((float)intrinsicWidth);
                mX=0;
                mY=(height-intrinsicHeight*sX)*0.5f;
            }
            matrix.setScale(sX,sY);
            matrix.postTranslate((int) (mX+ 0.5f),(int) (mY+ 0.5f));
        }
    }
    /**
     * Recomputes bounds and matrix for every slot from the current getImageWidth and
     * getImageHeight values.
     */
    protected void configureAllBounds(){
        int size=mParams.size();
        for(int i=0;i<size;i++){
            configureBounds(mParams.get(i),i);
        }
    }
    public final int getImageSize(){
        return mParams.size();
    }
    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size=getImageSize();
        if(size==0){
            return;
        }
        int count=canvas.getSaveCount();
        canvas.save();
        canvas.translate(getPaddingLeft(),getPaddingTop());

        for(int i=0;i<size;i++){
            DrawDrawable(canvas,i);
        }

        canvas.restoreToCount(count);
    }

    public final void setDefaultDrawable(Drawable drawable){
        if(mDefaultDrawable!=drawable){
            mDefaultDrawable=drawable;
            configureDefauleDrawableBounds();
        }
    }
    /**
     * Returns null while the list is empty, while the first slot has not loaded, or if its
     * drawable is not a BitmapDrawable.
     */
    public Bitmap getFirstBitmap(){
        if(mParams.size()>0){
            Param param=mParams.get(0);
            if(param.drawable!=null && param.drawable instanceof BitmapDrawable){
                return ((BitmapDrawable) param.drawable).getBitmap();
            }
        }
        return null;
    }
    protected abstract void DrawDrawable(Canvas canvas,int index);
    protected abstract void configureDefauleDrawableBounds();
    /**
     * getTouchIndex reads mRect right after this call and tests it against the event's
     * coordinates.
     */
    protected abstract void setRect(int index);
    /**
     * Upper limit on the number of slots that setParam keeps.
     */
    protected abstract int getMultSize();
    protected abstract int getImageHeight(int index);
    protected abstract int getImageWidth(int index);
    protected abstract void invalidate_index(int index);
    protected abstract void invalidate_this();
}
