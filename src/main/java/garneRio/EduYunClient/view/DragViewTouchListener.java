/*
 * Lets a view be dragged inside its parent and, on release, glides it sideways to the nearer edge.
 * A press records the finger position, the parent size and the view-to-finger offset. Moves past
 * the paging touch slop become a drag, which repositions the view and keeps it inside the parent.
 * Up or cancel ends a drag with a decelerating animation. Touches that never become a drag go to
 * the view's own onTouchEvent, so clicks still work.
 */
package garneRio.EduYunClient.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

public class DragViewTouchListener implements View.OnTouchListener{
    /**
     * View position minus raw touch point at press time; adding it back on each move keeps the
     * finger on the same spot of the view instead of the view jumping under it.
     */
    private float offsetX,offsetY;
    private int lastX,lastY;//触屏的位置
    private int limitX,limitY;//可拖动的范围
    private boolean isDrag;//是否是在拖动
    private int slop;
    private static final int ANIM_DURATION=200;//缓慢移动到边缘的动画时间
    private int parentWidth;

    public DragViewTouchListener(View v){
        slop = ViewConfiguration.get(v.getContext()).getScaledPagingTouchSlop();
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                isDrag = false;
                ViewParent parent = v.getParent();
                if (parent != null) {
                    v.setPressed(true);
                    lastX = x;
                    lastY = y;
                    // The parent is cast to ViewGroup; the limits are the largest x and y that
                    // keep the view fully inside it, e.g. a 1080-wide parent and 120-wide view
                    // give limitX 960.
                    ViewGroup vp = (ViewGroup) parent;
                    parentWidth = vp.getWidth();
                    limitX = vp.getWidth() - v.getWidth();
                    limitY = vp.getHeight() - v.getHeight();
                    offsetX = v.getX() - x;
                    offsetY = v.getY() - y;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Limits are zero until a press computes them and are zeroed again after each
                // drag, so moves without a fresh press do nothing.
                if(limitX>0 && limitY!=0){//只有存在可拖动范围时才处理移动
                    if(!isDrag){//判断是否为拖动
                        int dx = x-lastX;
                        int dy = y-lastY;
                        int dragged = (int)Math.sqrt(dx*dx+dy*dy);
                        isDrag = dragged >=slop;
                        v.getParent().requestDisallowInterceptTouchEvent(true);//告诉parent不要拦截了
                    }
                    if(isDrag){
                        // Example: limitX 960 and offsetX -30 with the finger at raw x 1010 give
                        // 980, clamped to 960.
                        float ex = x + offsetX;
                        float ey = y + offsetY;
                        if(ex<0){//到左边缘
                            ex = 0;
                        }else if(ex >limitX){
                            ex = limitX;
                        }
                        if(ey<0){
                            ey = 0;
                        }else if(ey >limitY){
                            ey = limitY;
                        }
                        v.setX(ex);
                        v.setY(ey);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(isDrag) {
                    v.setPressed(false);
                    v.getParent().requestDisallowInterceptTouchEvent(false);//告诉parent可以拦截了
                    //松开手, 缓慢移动到贴边移动
                    float targetX;
                    // xBy takes a delta, so the target is the distance from the current x to 0 or
                    // to limitX.
                    if(x>=parentWidth/2){
                        targetX =  limitX - v.getX();
                    }else{
                        targetX = 0-v.getX();
                    }
                    v.animate().setInterpolator(new DecelerateInterpolator())
                            .setDuration(ANIM_DURATION)
                            .xBy(targetX)
                            .start();
                    limitX =0;//限制范围在下次按下时重新计算
                    limitY=0;
                    return true;
                }
                break;
        }
        // A drag consumes every event, so the view does not also see a click.
        if (isDrag) {
            return true;
        }
        return v.onTouchEvent(event);
    }
}
