/*
 * An abstract View that shows page indicators for a ViewPager. attachToViewPager subscribes to the
 * pager's adapter and page events. The adapter's count, optionally mapped through an
 * IndicatorConverter, sets how many indicators are measured and drawn. Scroll callbacks set the
 * current index and a fractional offset. onDraw calls drawIndicatorBase and then
 * drawIndicatorSelect, so subclasses paint the selection over the base row using the shared Paint,
 * sizes and colors set from XML or from the setters.
 */
package garneRio.EduYunClient.view.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import garneRio.EduYunClient.R;

public abstract class IndicatorView extends View implements ViewPager.OnAdapterChangeListener, ViewPager.OnPageChangeListener {
    protected static final int DEFAULT_SIZE=10;
    protected static final int DEFAULT_COLOR_1;
    protected static final int DEFAULT_COLOR_2;
    static{
        DEFAULT_COLOR_1=0xffc2c1c0;
        DEFAULT_COLOR_2=0xff43a7c3;
    }
    private ViewPager mPager;
    private PagerAdapter mAdapter;
    private int mIndicatorCount= 0;
    private int mIndicatorIndex = 0;
    /**
     * positionOffset from the last scroll callback; subclasses use it to slide the selected
     * indicator between positions.
     */
    protected float mIndicatorScrollOffset = 0;
    /**
     * Gap in pixels between neighbouring indicators; height and width below are the size of one
     * indicator.
     */
    protected float mIndicatorOffset =DEFAULT_SIZE;
    protected float mIndicatorHeight =DEFAULT_SIZE;
    protected float mIndicatorWidth =DEFAULT_SIZE;
    private int mIndicatorColor=DEFAULT_COLOR_1;
    private int mIndicatorColorSelect =DEFAULT_COLOR_2;
    protected Paint mPaint;
    private IndicatorConverter mIndicatorConverter;
    private boolean isCenter=false;
    public void setCenter(boolean iscenter){
        if(isCenter!=iscenter){
            this.isCenter=iscenter;
            invalidate();
        }
    }

    protected boolean isCenter() {
        return isCenter;
    }

    public IndicatorView(Context context) {
        super(context);
        initView();
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(context,attrs,0);
        initView();
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context,attrs,defStyleAttr);
        initView();
    }
    /**
     * Fixed indices into the IndicatorView styleable: 2 height, 4 width, 3 gap, 0 color, 1
     * selected color. Dimensions are converted to whole pixels. It runs before initView, so the
     * paint starts with the XML color.
     */
    private void initAttr(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorView, defStyleAttr, 0);
        this.mIndicatorHeight =a.getDimensionPixelSize(2, DEFAULT_SIZE);
        this.mIndicatorWidth =a.getDimensionPixelSize(4, DEFAULT_SIZE);
        this.mIndicatorOffset =a.getDimensionPixelSize(3, DEFAULT_SIZE);
        this.mIndicatorColor =a.getColor(0, DEFAULT_COLOR_1);
        this.mIndicatorColorSelect =a.getColor(1, DEFAULT_COLOR_2);
        a.recycle();
    }

    /**
     * One Paint shared with subclasses, which change its color in each draw pass.
     */
    private void initView() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mIndicatorColor);
    }
    /**
     * Any data change or invalidation of the adapter leads to a recount.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateIndicatorCount();
        }

        @Override
        public void onInvalidated() {
            updateIndicatorCount();
        }
    };
    /**
     * Relayout is requested only when the count changes, because the measured width depends on it.
     * With no adapter the old count stays.
     */
    private void updateIndicatorCount() {
        if(mAdapter!=null){
            int count=mAdapter.getCount();
            if(mIndicatorConverter!=null){
                count=mIndicatorConverter.getIndicatorCount(count);
            }
            if(mIndicatorCount!=count){
                mIndicatorCount=count;
                requestLayout();
            }
        }
    }
    /**
     * Only redraws; the count and index are remapped on the next adapter notification or scroll.
     */
    public void setIndicatorConverter(IndicatorConverter converter){
        if(mIndicatorConverter!=converter){
            this.mIndicatorConverter=converter;
            invalidate();
        }
    }
    /**
     * 将viewpager附着到此控件
     */
    public void attachToViewPager(ViewPager pager){
        // Detaches from the previous pager first so only one pager drives this view. The count is
        // read when the adapter is set and again on each of the adapter's notifications.
        if(mPager==pager){
            return;
        }
        if(mPager!=null){
            mPager.removeOnAdapterChangeListener(this);
            mPager.removeOnPageChangeListener(this);
        }
        mPager=pager;
        if(mPager!=null){
            setPagerAdapter(mPager.getAdapter());
            mPager.addOnAdapterChangeListener(this);
            mPager.addOnPageChangeListener(this);
            // Sets the index from the current page so the selection is correct before any scroll
            // happens.
            getIndex(mPager.getCurrentItem());
            invalidate();
        }
    }
    /**
     * @param viewPager the ViewPager associated with this listener
     * @param previousAdapter the previously set adapter
     * @param newAdapter the newly set adapter
     */
    @Override
    public void onAdapterChanged(ViewPager viewPager, PagerAdapter previousAdapter, PagerAdapter newAdapter) {
        setPagerAdapter(newAdapter);
    }
    /**
     * Moves the observer from the old adapter to the new one. A null adapter unregisters the
     * observer but leaves the previous count in place.
     */
    private void setPagerAdapter(PagerAdapter adapter) {
        if(mAdapter==adapter){
            return;
        }
        if(mAdapter!=null){
            mAdapter.unregisterDataSetObserver(dataObserver);
        }
        mAdapter=adapter;
        if(mAdapter!=null){
            mAdapter.registerDataSetObserver(dataObserver);
            updateIndicatorCount();
            invalidate();
        }
    }

    /**
     * The call is ignored unless all three values are positive, and relayout happens only when one
     * of them changes.
     */
    public void setIndicatorSize(float height,float width,float offset){
        if(height>0 && width>0 ){
            if(offset>0){
                if(height!= mIndicatorHeight || width!= mIndicatorWidth || offset!= mIndicatorOffset){
                    this.mIndicatorHeight =height;
                    this.mIndicatorWidth =width;
                    this.mIndicatorOffset =offset;
                    requestLayout();
                }
            }
        }
    }
    /**
     * The paint is reset to the base color, which is the color used for the first draw pass.
     */
    public void setIndicatorColor(int color,int selectColor){
        if(color!=mIndicatorColor || selectColor!= mIndicatorColorSelect){
            mIndicatorColor=color;
            mIndicatorColorSelect =selectColor;
            mPaint.setColor(mIndicatorColor);
            invalidate();
        }
    }
    public void setIndicatorSelectColor(int selectColor){
        if(selectColor!= mIndicatorColorSelect){
            mIndicatorColorSelect =selectColor;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getMyDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec),getMyDefaultSize(getSuggestedMinimumHeight(),heightMeasureSpec));
    }

    /**
     * Like View.getDefaultSize, except that AT_MOST returns the smaller of the wanted and allowed
     * sizes. Example: wanted 58 with at most 300 gives 58, not 300.
     */
    private static int getMyDefaultSize(int size,int widthMeasureSpec){
        int result = size;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);

        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(size, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        // Example: three indicators of width 10, gap 10, padding 4 on each side give 8 + 30 + 20 =
        // 58. With no indicators only getMinimumWidth applies.
        return  Math.max(getMinimumWidth(),mIndicatorCount>0?(int)(getPaddingStart()+ getPaddingEnd()+(mIndicatorWidth*mIndicatorCount+ mIndicatorOffset*(mIndicatorCount-1)+0.5f)):0);
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // Padding plus one indicator's height, rounded.
        return Math.max(getMinimumHeight(),(int)(getPaddingTop()+ getPaddingBottom()+ mIndicatorHeight +0.5f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mIndicatorCount<=0){
            return;
        }
        drawIndicatorBase(canvas,mIndicatorCount, mIndicatorColor);
        drawIndicatorSelect(canvas,mIndicatorCount,mIndicatorIndex, mIndicatorColorSelect);
    }

    /**
     * 绘制基础指示点
     * @param canvas 画布
     * @param indicatorCount
     * @param color 颜色
     */
    public abstract void drawIndicatorBase(Canvas canvas, int indicatorCount, int color);

    /**
     * 绘制当前指示点
     * @param canvas
     * @param indicatorCount
     * @param indicatorIndex
     * @param selectColor 颜色
     */
    public abstract void drawIndicatorSelect(Canvas canvas, int indicatorCount, int indicatorIndex, int selectColor);

    //*************************OnPageChangeListener**************************
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scroll events are ignored until the adapter reports at least one indicator.
        if(mIndicatorCount<=0){
            return;
        }
        mIndicatorScrollOffset = positionOffset;
        getIndex(position);
        // Keeps the selection inside the row: at the last indicator, a positive offset is reset to
        // 0, so the selection does not slide past the end.
        if (mIndicatorIndex == 0 && mIndicatorScrollOffset < 0) {
            mIndicatorScrollOffset = 0;
        } else if (mIndicatorIndex == mIndicatorCount - 1 && mIndicatorScrollOffset > 0) {
            mIndicatorScrollOffset = 0;
        }
        invalidate();
    }
    /**
     * Writes mIndicatorIndex directly; without a converter, the page index is used as the
     * indicator index.
     */
    private void getIndex(int pageIndex){
        if(mIndicatorConverter==null){
            mIndicatorIndex=pageIndex;
        }else{
            mIndicatorIndex=mIndicatorConverter.getIndicatorIndex(pageIndex);
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
