/*
 * Draws the indicators as a row of filled circles. Both passes place the right-most dot first,
 * either just inside the end padding or at the spot where the whole row is centered, then step
 * left by width plus gap. The selected dot is drawn over the base dots at its own position,
 * shifted by the scroll fraction toward the next dot.
 */
package garneRio.EduYunClient.view.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import garneRio.EduYunClient.R;

public class DotIndicatorView extends IndicatorView {
    public DotIndicatorView(Context context) {
        super(context);
    }

    public DotIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(context,attrs,0);
    }

    public DotIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context,attrs,defStyleAttr);
    }
    /**
     * Runs after the superclass has read its own attributes, and replaces height and width with
     * the single size at index 0 while keeping the current gap.
     */
    private void initAttr(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DotIndicatorView, defStyleAttr, 0);
        int itemSize=a.getDimensionPixelSize(0,DEFAULT_SIZE);
        setIndicatorSize(itemSize,itemSize,mIndicatorOffset);
        a.recycle();
    }

    public void setIndicatorSize(float size, float offset) {
        setIndicatorSize(size,size,offset);
    }

    @Override
    public void drawIndicatorBase(Canvas canvas, int indicatorCount, int color) {
        float left;
        int top=getPaddingTop();
        int start=getPaddingStart();
        int end=getPaddingEnd();
        // The radius is half the smaller side, so a non-square size still gives a circle.
        float dotSize=Math.min(mIndicatorHeight,mIndicatorWidth)/2f;
        if(isCenter()){
            // The minimum width already contains both paddings, so this reduces to (width + row)/2
            // - radius. Example: width 200, three dots of 10 with gap 10, so row 50: centers fall
            // at 120, 100 and 80, and the row spans 75..125.
            left=((getWidth()-end-start+ getSuggestedMinimumWidth())/2f)-dotSize;
        }else{
            // Right-aligned: the last dot's center sits one radius inside the end padding.
            left=getWidth()-dotSize-end;
        }
        float y=top+(getHeight()-top-getPaddingBottom())/2f;
        float offset=mIndicatorOffset+mIndicatorWidth;
        mPaint.setColor(color);
        for(int i=indicatorCount-1;i>=0;i--){
            canvas.drawCircle(left,y,dotSize,mPaint);
            left-=offset;
            // Stops once the next dot would lie entirely inside the start padding.
            if(left+dotSize<=start){
                break;
            }
        }
    }

    @Override
    public void drawIndicatorSelect(Canvas canvas, int indicatorCount, int indicatorIndex, int selectColor) {
        float left;
        int top=getPaddingTop();
        int start=getPaddingStart();
        int end=getPaddingEnd();
        float dotSize=Math.min(mIndicatorHeight,mIndicatorWidth)/2f;
        if(isCenter()){
            left=((getWidth()-end-start+ getSuggestedMinimumWidth())/2f)-dotSize;
        }else{
            left=getWidth()-dotSize-end;
        }
        float y=top+(getHeight()-top-getPaddingBottom())/2f;
        float offset=mIndicatorOffset+mIndicatorWidth;
        mPaint.setColor(selectColor);
        for(int i=indicatorCount-1;i>=0;i--){
            if(i==indicatorIndex){
                // Index 0 is the left-most dot. An offset of 0.5 draws the selection halfway
                // toward the dot to its right.
                canvas.drawCircle(left+mIndicatorScrollOffset*offset,y,dotSize,mPaint);
                break;
            }
            left-=offset;
        }
    }
}
