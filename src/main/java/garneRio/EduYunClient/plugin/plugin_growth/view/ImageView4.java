/*
 * Lays out and draws one to four images inside a single view as a grid of cells separated by a
 * fixed gap. onSizeChanged caches the view size and the cell size, rebuilds the default drawable's
 * fit matrices, then asks the base class to configure bounds. Every per-image query packs the
 * image count and index into one code through getSizeIndex. That same code picks the cell
 * rectangle, the reported cell size and the canvas offset used when drawing. mRect is shared
 * scratch state that setRect, invalidate_index and DrawDrawable each overwrite before use.
 */
package garneRio.EduYunClient.plugin.plugin_growth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import garneRio.EduYunClient.view.image.ImageViewMult;

/**
 * 包含4个图片的ImageView
 */
public class ImageView4 extends ImageViewMult {
    /**
     * Gap in pixels between neighbouring cells, both across and down; it is taken off the view
     * size before halving.
     */
    final static int DEFAULT_SPACE_SIZE = 2;//默认间隔
    /**
     * Precomputed transforms for the default drawable: full view, half width by full height, and
     * half width by half height; they are applied only when the default drawable is drawn.
     */
    final Matrix mMatrix_all = new Matrix();
    final Matrix mMatrix_half_w = new Matrix();
    final Matrix mMatrix_half_w_h = new Matrix();
    /**
     * Last positive view size seen by onSizeChanged; it stays zero until the first layout, which
     * makes configureDefauleDrawableBounds return early.
     */
    int mWidth = 0;
    int mHeight = 0;
    /**
     * Size of a half cell, shared by the two-, three- and four-image layouts.
     */
    int half_width = 0;
    int half_height = 0;
    int mSpace = DEFAULT_SPACE_SIZE;
    public ImageView4(Context context) {
        super(context);
    }

    public ImageView4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageView4(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Packs the count into the high nibble and the index into the low one, e.g. 3 images with
     * index 2 gives (3 << 4) | 2 = 0x32. An index outside 0..size-1, which includes any index when
     * size is 0, yields 0, and every switch here sends that to its default branch. A count above 4
     * also gives codes that no case matches.
     */
    private int getSizeIndex(int mIndex){
        int size = getImageSize();
        if (mIndex >= 0 && mIndex < getImageSize()){
            return (size << 4) | mIndex;
        }
        return 0;
    }

    @Override
    protected void setRect(int mIndex) {
        setRect_size_index(getSizeIndex(mIndex));
    }
    /**
     * Sets mRect to the cell for the packed code, offset by the padding. One image fills the view;
     * two split it into left and right halves; three put a full-height half on the left and two
     * stacked quarters on the right; four form a 2x2 grid. Cells in the second column or row start
     * half_width + mSpace or half_height + mSpace further on, and unknown codes leave mRect empty.
     */
    private void setRect_size_index(int type){
        int x = getPaddingLeft();
        int y = getPaddingTop();
        switch (type){
            case 0x10://size == 1
                mRect.set(x , y ,x + mWidth , y + mHeight);
                break;
            case 0x20://size == 2
                mRect.set(x , y ,x + half_width , y + mHeight);
                break;
            case 0x21:
                x += half_width + mSpace;
                mRect.set(x , y ,x + half_width , y + mHeight);
                break;
            case 0x30://size == 3
                mRect.set(x , y, x + half_width , y + mHeight);
                break;
            case 0x31:
                x += half_width+mSpace;
                mRect.set(x , y,x + half_width,y + half_height);
                break;
            case 0x32:
                x += half_width+mSpace;
                y += half_height+mSpace;
                mRect.set(x , y,x + half_width,y + half_height);
                break;
            case 0x40://size == 4
                mRect.set(x , y, x + half_width , y + half_height);
                break;
            case 0x41:
                x += half_width+mSpace;
                mRect.set(x , y,x + half_width,y + half_height);
                break;
            case 0x42:
                y += half_height+mSpace;
                mRect.set(x , y,x + half_width , y + half_height);
                break;
            case 0x43:
                x += half_width+mSpace;
                y += half_height+mSpace;
                mRect.set(x , y,x + half_width,y + half_height);
                break;
            default:
                mRect.setEmpty();
                break;

        }
    }
    /**
     * Cell width for the index: the full width only for a single image, half_width for every other
     * valid code, and 0 when the index is out of range.
     */
    @Override
    protected int getImageWidth(int mIndex) {
        int type = getSizeIndex(mIndex);
        switch (type){
            case 0x10://size == 1
                return mWidth;
            case 0x20://size == 2
            case 0x21:
            case 0x30://size == 3
            case 0x31:
            case 0x32:
            case 0x40:
            case 0x41:
            case 0x42:
            case 0x43:
                return half_width;
            default:
                break;
        }
        return 0;
    }

    /**
     * Cell height: full height for one image, for both cells of two images and for the left cell
     * of three; half_height for the stacked cells and the 2x2 grid; 0 when out of range.
     */
    @Override
    protected int getImageHeight(int mIndex) {
        int type = getSizeIndex(mIndex);
        switch (type){
            case 0x10:
            case 0x20:
            case 0x21:
            case 0x30://size == 3
                return mHeight;
            case 0x31:
            case 0x32:
            case 0x40:
            case 0x41:
            case 0x42:
            case 0x43:
                return half_height;
            default:
                break;
        }
        return 0;
    }

    @Override
    protected void invalidate_this() {
        this.invalidate();
    }

    /**
     * Redraws just this index's cell; for an out-of-range index setRect leaves mRect empty, so the
     * whole view is invalidated instead.
     */
    @Override
    protected void invalidate_index(int mIndex) {
        setRect(mIndex);
        if (mRect.isEmpty()){
            this.invalidate();
        }else {
            this.invalidate(mRect);
        }
    }
    /**
     * Does nothing until a default drawable exists and the view has a size, so it can be called
     * from onSizeChanged and again later. The drawable keeps its intrinsic size when that is
     * positive and differs from the view; otherwise it is sized to the view. The three matrices
     * are then built from those bounds for the three cell shapes.
     */
    @Override
    protected void configureDefauleDrawableBounds() {
        if (mDefaultDrawable == null || mWidth <= 0 || mHeight <= 0){
            return;
        }
        int w = mDefaultDrawable.getIntrinsicWidth();
        int h = mDefaultDrawable.getIntrinsicHeight();
        if (w > 0 && h > 0 && (w != mWidth || h != mHeight)){
            mDefaultDrawable.setBounds(0,0,w,h);
        }else {
            mDefaultDrawable.setBounds(0, 0,  mWidth ,  mHeight);
        }
        getMatrix(mDefaultDrawable, mMatrix_all, mWidth, mHeight);
        getMatrix(mDefaultDrawable, mMatrix_half_w, half_width, mHeight);
        getMatrix(mDefaultDrawable, mMatrix_half_w_h, half_width, half_height);
    }

    /**
     * Recomputes only when the new size is positive and differs from the cached one. Each half is
     * rounded from the space left after one gap, e.g. w = 100 and mSpace = 2 gives 98 / 2 + 0.5 =
     * 49.5, truncated to 49, so 49 + 2 + 49 = 100. The cell sizes are set before either configure
     * call runs.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0 && ( mWidth != w || mHeight != h)) {
            mWidth = w;
            mHeight = h;

            half_width = (int) ( (float)(w - mSpace)/2 + 0.5f);
            half_height = (int) ( (float)(h - mSpace)/2 + 0.5f);

            configureDefauleDrawableBounds();
            configureAllBounds();
        }

    }

    /**
     * Draws one image into its cell; a missing drawable falls back to the default, and when
     * neither exists nothing is drawn.
     */
    @Override
    protected void DrawDrawable(Canvas canvas, int mIndex) {
        Param param = getParam(mIndex);
        if (param == null)
            return;
        Drawable drawable = param.drawable == null ? mDefaultDrawable : param.drawable;
        if (drawable == null){
            return;
        }
        // Saving the count and restoring to it undoes the clip, translation and matrices below in
        // one step, so the canvas goes back to the caller unchanged.
        int count = canvas.getSaveCount();
        canvas.save();
        int type = getSizeIndex(mIndex);
        // Refills the shared mRect for this index, since an earlier call may have left it holding
        // another cell.
        setRect_size_index(type);
        canvas.clipRect(mRect);
        // Each case moves the origin by the same column and row offsets that setRect_size_index
        // uses. Only for the default drawable does it also apply the matrix precomputed for that
        // cell shape.
        switch (type){
            case 0x10://size == 1
                if (drawable == mDefaultDrawable) {
                    canvas.concat(mMatrix_all);
                }
                break;
            case 0x20://size == 2
                if (drawable == mDefaultDrawable) {
                    canvas.concat(mMatrix_half_w);
                }
                break;
            case 0x21:
                canvas.translate(half_width+mSpace, 0);
                if (drawable == mDefaultDrawable) {
                    canvas.concat(mMatrix_half_w);
                }
                break;
            case 0x30://size == 3
                if (drawable == mDefaultDrawable) {
                    canvas.concat(mMatrix_half_w);
                }
                break;
            case 0x31:
                canvas.translate(half_width+mSpace,0);
                if (drawable == mDefaultDrawable) {
                    canvas.concat(mMatrix_half_w_h);
                }
                break;
            case 0x32:
                canvas.translate(half_width+mSpace, half_height+mSpace);
                if (drawable == mDefaultDrawable) {
                    canvas.concat(mMatrix_half_w_h);
                }
                break;
            case 0x40://size == 4
                if (drawable == mDefaultDrawable) {
                    canvas.concat(mMatrix_half_w_h);
                }
                break;
            case 0x41:
                canvas.translate(half_width+mSpace,0);
                if (drawable == mDefaultDrawable) {
                    canvas.concat(mMatrix_half_w_h);
                }
                break;
            case 0x42:
                canvas.translate(0,half_height+mSpace);
                if (drawable == mDefaultDrawable) {
                    canvas.concat(mMatrix_half_w_h);
                }
                break;
            case 0x43:
                canvas.translate(half_width+mSpace, half_height+mSpace);
                if (drawable == mDefaultDrawable) {
                    canvas.concat(mMatrix_half_w_h);
                }
                break;
            default:
                break;
        }
        // A supplied drawable is placed by its own param.matrix instead of the precomputed ones;
        // when that matrix is null it draws at its current bounds.
        if (drawable != mDefaultDrawable && param.matrix != null) {
            canvas.concat(param.matrix);
        }
        drawable.draw(canvas);
        canvas.restoreToCount(count);
    }

    /**
     * The switches above handle counts 1 to 4.
     */
    @Override
    protected int getMultSize() {
        return 4;
    }
}
