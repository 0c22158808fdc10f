/*
 * Draws a fixed-size download indicator centred in the view. It has two thin rings, a progress arc
 * between them and a downward arrow. setProgress stores the value and invalidates, and onDraw
 * reads it on the next pass. All sizes are in raw pixels and do not scale with the view.
 */
package garneRio.EduYunClient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载进度条
 */
public class EduProgressBar extends View {
    private Paint paint_out;
    private Paint paint_inside;
    private Paint paint_progress;
    private Paint paint_arrow;
    /**
     * Used directly as the arc's sweep in degrees, so 90 draws a quarter ring and 360 a full one.
     */
    private int progress;// 进度

    public EduProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public EduProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EduProgressBar(Context context) {
        super(context);
        init();
    }

    private void init() {
        paint_out = new Paint();//设置外圆的画笔
        paint_inside = new Paint();//设置内圆的画笔
        paint_progress = new Paint();//设置进度条的画笔
        paint_arrow = new Paint();//设置箭头的画笔

        //外圆画笔的属性
        paint_out.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.UNDERLINE_TEXT_FLAG);
        paint_out.setStyle(Paint.Style.STROKE);//STROKE空心
        paint_out.setColor(Color.parseColor("#FF8000"));//填充色橙色
        paint_out.setStrokeWidth(1);// 为了好看就定1像素

        //内圆画笔的属性
        paint_inside.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.UNDERLINE_TEXT_FLAG);
        paint_inside.setStyle(Paint.Style.STROKE);//STROKE空心
        paint_inside.setColor(Color.parseColor("#FF8000"));//填充色橙色
        paint_inside.setStrokeWidth(1);// 为了好看就定1像素

        //进度条画笔的属性
        paint_progress.setStrokeWidth(10);// 进度条宽度10像素
        paint_progress.setAntiAlias(true);// 抗锯齿
        paint_progress.setStyle(Paint.Style.STROKE);//STROKE空心
        paint_progress.setColor(Color.parseColor("#FF8000"));//填充色橙色


        //箭头画笔的属性
        paint_arrow.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.UNDERLINE_TEXT_FLAG);
        paint_arrow.setStyle(Paint.Style.STROKE);//STROKE空心
        paint_arrow.setColor(Color.parseColor("#FF8000"));//填充色橙色
        paint_arrow.setStrokeWidth(4);// 画笔宽度
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //外圆半径50
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, 50, paint_out);
        //内圆半径40
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, 40, paint_inside);
        // The 90 px square gives the arc radius 45. With its 10 px stroke it spans radius 40 to
        // 50, exactly filling the gap between the two rings.
        float left = getWidth() / 2 - 45;//定义剧矩形左上角X坐标
        float top = getHeight() / 2 - 45;//定义剧矩形左上角Y坐标
        float right = getWidth() / 2 + 45;//定义剧矩形右下角X坐标
        float bottom = getHeight() / 2 + 45;//定义剧矩形右下角Y坐标
        //在-90度位置绘制一个进度圆环，半径45px
        canvas.drawArc(new RectF(left, top, right, bottom), -90, progress, false, paint_progress);
        int width = getWidth();
        int height = getHeight();
        // Only the arrow is skipped for a zero-size view; the rings and arc above are still drawn.
        if (width != 0 && height != 0) {
            canvas.drawLine(getWidth()/2,getHeight()/2-30,getWidth()/2,getHeight()/2+20,paint_arrow);//箭头竖线
            // The two diagonals run from 15 px either side, 5 px below centre, to the tip 20 px
            // below centre, where the shaft ends.
            canvas.drawLine(getWidth()/2-15,getHeight()/2-5,getWidth()/2,getHeight()/2+20,paint_arrow);//描箭头左边
            canvas.drawLine(getWidth()/2+15,getHeight()/2-5,getWidth()/2,getHeight()/2+20,paint_arrow);//描箭头右边
            canvas.drawLine(getWidth() / 2 - 18, getHeight() / 2 + 20, getWidth() / 2 + 18, getHeight() / 2 + 20, paint_arrow);//加一根横线
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
