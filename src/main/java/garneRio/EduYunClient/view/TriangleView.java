/*
 * Draws a filled triangle whose base lies along one chosen edge of the view and whose apex sits on
 * the opposite edge at a percentage position. Shape settings come from XML attributes through
 * initAttr or from the no-attribute constructor, and the setters change them later. init then
 * prepares the shared Paint from those values, and onDraw rebuilds the shared Path on each draw.
 * Each setter redraws only when its value actually changes.
 */
package garneRio.EduYunClient.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import garneRio.EduYunClient.R;

/**
 * 实现三角形的效果view
 *
 */
public class TriangleView extends View {

    /**
     * Apex position as a percentage (0–100), so 50 puts the apex at the middle of the opposite
     * edge.
     */
    private static final int DEFAULT_VERTEX = 50;
    private static final int DEFAULT_COLOR = Color.BLACK;

    private BaseType mBaseType;

    /**
     * Apex position stored as a fraction 0..1, multiplied by width or height in onDraw.
     */
    private float mVertex;

    private int mColor;
    /**
     * Corner rounding radius in pixels; 0 means sharp corners with no path effect.
     */
    private int mCorner;
    private final Paint mPaint = new Paint();
    private final Path mPath = new Path();

    public TriangleView(Context context) {
        super(context);
        // 没有属性时使用与initAttr相同的默认值
        mBaseType = sBaseTypeArray[3];
        mVertex = DEFAULT_VERTEX / 100f;
        mColor = DEFAULT_COLOR;
        init();
    }

    public TriangleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context, attrs, defStyleAttr, 0);
        init();
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttr(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Must run after the fields are filled, because it copies mColor and mCorner into the Paint.
     */
    private void init() {

        mPaint.setAntiAlias(true);
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.FILL);
        if (mCorner > 0) {
            mPaint.setPathEffect(new CornerPathEffect(mCorner));
        }
    }

    private void initAttr(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TriangleView, defStyleAttr, defStyleRes);
        //初始化底边
        mBaseType = sBaseTypeArray[a.getInt(2, 3)];
        //初始化顶点
        int vertex = a.getInt(3, DEFAULT_VERTEX);
        // An out-of-range attribute falls back to the centre (0.5) instead of being clamped, so
        // 150 gives 0.5, not 1.0.
        if (vertex < 0 || vertex > 100) {
            mVertex = 0.5f;
        } else {
            mVertex = vertex / 100f;
        }

        mColor = a.getColor(0, DEFAULT_COLOR);
        mCorner = a.getDimensionPixelSize(1, 0);

        a.recycle();
    }

    /**
     * 设置底边的位置
     *
     * @param baseType
     */
    public void setBaseType(BaseType baseType) {
        if (baseType == null) {
            return;
        }

        if (mBaseType != baseType) {
            mBaseType = baseType;
            invalidate();
        }
    }

    /**
     * 设置顶点
     *
     * @param vertex 0~100
     */
    public void setVertex(int vertex) {
        if (vertex < 0 || vertex > 100) {
            return;
        }

        // Compares in the 0–100 scale by truncating the stored fraction, so setting the current
        // value again skips the redraw.
        if ((int) (mVertex * 100) != vertex) {
            mVertex = vertex / 100f;
            invalidate();
        }
    }

    /**
     * 设置颜色
     *
     * @param color
     */
    public void setColor(int color) {

        if (mColor != color) {
            mColor = color;
            mPaint.setColor(color);
            invalidate();
        }
    }

    /**
     * 设置圆角半径
     *
     * @param corner 单位：px
     */
    public void setCorner(int corner) {
        if (mCorner != corner) {
            mCorner = corner;
            // Zero removes the rounding effect entirely instead of installing a zero-radius
            // CornerPathEffect.
            if(corner ==0){
                mPaint.setPathEffect(null);
            }else{
                mPaint.setPathEffect(new CornerPathEffect(mCorner));
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        if (w == 0 || h == 0) {
            return;
        }

        // The Path is reused across draws, so its segments from the previous draw must be cleared
        // first.
        mPath.reset();

        switch (mBaseType) {
            // After reset the path starts at (0,0), so the base runs from (0,0) to (w,0); with
            // w=200 and mVertex=0.25 the apex is at (50,h).
            case TOP:
                mPath.lineTo(w, 0);
                mPath.lineTo(w * mVertex, h);
                break;

            case BOTTOM:
                // Starts at the bottom-right corner, runs the base to the bottom-left, then up to
                // the apex on the top edge.
                mPath.moveTo(w, h);
                mPath.lineTo(0, h);
                mPath.lineTo(w * mVertex, 0);
                break;

            case LEFT:
                // Base runs down the left edge from (0,0); the apex is on the right edge at height
                // h*mVertex.
                mPath.lineTo(0, h);
                mPath.lineTo(w, h * mVertex);
                break;

            case RIGHT:
                // Base runs up the right edge from the bottom-right corner; the apex is on the
                // left edge.
                mPath.moveTo(w, h);
                mPath.lineTo(w, 0);
                mPath.lineTo(0, h * mVertex);
                break;

            default:
                return;
        }

        // Closing adds the third side from the apex back to the path's start.
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }

    private static final BaseType[] sBaseTypeArray = {
            BaseType.LEFT,
            BaseType.TOP,
            BaseType.RIGHT,
            BaseType.BOTTOM
    };

    public enum BaseType {

        LEFT,
        TOP,
        RIGHT,
        BOTTOM
    }
}
