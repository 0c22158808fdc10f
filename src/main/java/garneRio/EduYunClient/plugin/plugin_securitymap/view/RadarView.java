/*
 * Draws a radar-style widget: three dashed lines through the center, 60 degrees apart, and a scan
 * bitmap that spins around the center while searching is on. onMeasure works out the size and
 * geometry once, and onDraw reads those fields on every frame. setSearching switches the spin on
 * or off. While it is on, each onDraw turns the bitmap 3 degrees further and calls invalidate to
 * ask for the next frame.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import garneRio.EduYunClient.R;

public class RadarView extends View {

    private Paint mPaint;
    private Context mContext;
    /**
     * The diagonal lines reach four times mInsideRadius from the center.
     */
    int mInsideRadius, mOutsideRadius;// 内外圆半径
    int mOutWidth;// 外边框到画布距离
    int mCx, mCy; // 画布中心圆
    private boolean isSearching = false;// 是否在搜索
    private int mWidth; // view宽度
    private int mHeight;// view高度
    /**
     * Rotation of the scan bitmap in degrees; it only grows, and only while searching.
     */
    private int mOffsetArgs = 0;
    private Bitmap mScanBmp;

    public RadarView(Context context) {
        super(context);
        init(context);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context mContext) {
        mPaint = new Paint();
        this.mContext = mContext;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Size and geometry are computed only on the first measure pass that finds a zero size, so
        // later passes keep the first width and height even if the spec changes.
        if (mWidth == 0 || mHeight == 0) {
            int minWidth = getSuggestedMinimumWidth();
            int minHeight = getSuggestedMinimumHeight();

            mWidth = resolveMeasured(widthMeasureSpec, minWidth);
            mHeight = resolveMeasured(heightMeasureSpec, minHeight);

            Bitmap srcMap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.saomiao);
            mScanBmp = Bitmap.createScaledBitmap(srcMap, mWidth - mOutWidth, mWidth - mOutWidth, false);
            mCx = mWidth / 2;
            mCy = mHeight / 2;
            // Example for a width of 400: mOutWidth is 40, mOutsideRadius is 200 and mInsideRadius
            // is (400-40)/4/2 = 45, so the diagonal lines end 180 px from the center.
            mOutWidth = mWidth / 10;
            mOutsideRadius = mWidth / 2;
            mInsideRadius = (mWidth - mOutWidth) / 4 / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //三角线
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        mPaint.setColor(0xffcbcbcb);
        DashPathEffect effects = new DashPathEffect(new float[]{50, 35,}, 10);
        mPaint.setPathEffect(effects);

        Path path = new Path();
        // The vertical dashed line spans the height less half the border at each end; for a height
        // of 400 it runs from y 380 to y 20.
        path.moveTo(mCx, mHeight - mOutWidth / 2);
        path.lineTo(mCx, mOutWidth / 2);
        canvas.drawPath(path, mPaint);

        double radians1 = Math.toRadians(30);
        double radians5 = Math.toRadians(210);
        // Screen y grows downward, so these angles turn clockwise. With the center at (200,200)
        // and a reach of 180, (x1,y1) is (355,290) and (x5,y5) is (44,110), one full diameter.
        int x1 = (int) (mCx + mInsideRadius * 4 * Math.cos(radians1));
        int y1 = (int) (mCy + mInsideRadius * 4 * Math.sin(radians1));
        int x5 = (int) (mCx + mInsideRadius * 4 * Math.cos(radians5));
        int y5 = (int) (mCy + mInsideRadius * 4 * Math.sin(radians5));
        path.reset();
        path.moveTo(x1, y1);
        path.lineTo(x5, y5);
        canvas.drawPath(path, mPaint);

        double radians3 = Math.toRadians(150);
        double radians7 = Math.toRadians(330);
        // This diameter at 150 and 330 degrees mirrors the previous one, so together with the
        // vertical line the three lines cut the circle into six 60-degree sectors.
        int x3 = (int) (mCx + mInsideRadius * 4 * Math.cos(radians3));
        int y3 = (int) (mCy + mInsideRadius * 4 * Math.sin(radians3));
        int x7 = (int) (mCx + mInsideRadius * 4 * Math.cos(radians7));
        int y7 = (int) (mCy + mInsideRadius * 4 * Math.sin(radians7));
        path.reset();
        path.moveTo(x3, y3);
        path.lineTo(x7, y7);
        canvas.drawPath(path, mPaint);

        // 扫描画布
        canvas.save();
        // The canvas is rotated about the center before drawing, so the bitmap, placed half its
        // size up and left of (mCx,mCy), spins in place.
        if (isSearching) {
            canvas.rotate(mOffsetArgs, mCx, mCy);
            canvas.drawBitmap(mScanBmp, mCx - mScanBmp.getWidth() / 2, mCy - mScanBmp.getHeight() / 2, null);
            mOffsetArgs += 3;// 动对对速度 ，数值越大转的越快
        } else {
            canvas.drawBitmap(mScanBmp, mCx - mScanBmp.getWidth() / 2, mCy - mScanBmp.getHeight() / 2, null);
        }
        // Calling invalidate from inside onDraw keeps frames coming until setSearching(false) is
        // called.
        if (isSearching) {
            invalidate();
        }
    }

    // 设置是否搜索
    public void setSearching(boolean seaching) {
        // Redraws at once, which also starts the repeating frame loop when searching is switched
        // on.
        isSearching = seaching;
        invalidate();
    }

    /**
     * Picks one size from a measure spec. UNSPECIFIED gives the desired size, AT_MOST gives the
     * smaller of the spec size and the desired size, and EXACTLY or any other mode gives the spec
     * size. For example, AT_MOST 500 with a desired size of 0 gives 0.
     */
    private int resolveMeasured(int measureSpec, int desired) {
        int result = 0;
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                result = desired;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(specSize, desired);
                break;
            case MeasureSpec.EXACTLY:
            default:
                result = specSize;
                break;
        }
        return result;
    }
}
