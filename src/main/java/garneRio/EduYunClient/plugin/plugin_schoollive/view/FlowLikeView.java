/*
 * Draws likes as small coloured circles placed at the bottom centre. Each is animated by its own
 * ValueAnimator for DURATION_MS and removed when the animation ends. addLikeView shows one at
 * once; addLikeViewCount only raises a counter and posts the dequeue runnable, which lets out one
 * like every QUEUE_INTERVAL_MS until the counter reaches zero. The running list and the draining
 * flag let cancel stop both paths.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Likes floating up from the bottom of the view: each like is a coloured heart mark that rises,
 * sways and fades. Likes from others (addLikeViewCount) are queued and let out one at a time.
 */
public class FlowLikeView extends FrameLayout {
    private static final long DURATION_MS = 2500L;
    private static final long QUEUE_INTERVAL_MS = 250L;
    /**
     * One of these fill colours is chosen at random for each like.
     */
    private static final int[] COLORS = {0xFFE53935, 0xFFFF8A00, 0xFFFFD54F, 0xFF43A047, 0xFF29B6F6, 0xFFAB47BC};

    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Animator> running = new ArrayList<>();
    private int queued;
    /**
     * True while dequeue is posted or repeating, so further counts only add to queued instead of
     * starting a second loop.
     */
    private boolean draining;
    private final Runnable dequeue = new Runnable() {
        @Override
        public void run() {
            if (queued > 0) {
                queued--;
                addLikeView();
                // Posts itself again each interval. For example, 4 queued likes go out at 0, 250,
                // 500 and 750 ms, and the run at 1000 ms finds 0 and clears draining.
                handler.postDelayed(this, QUEUE_INTERVAL_MS);
            } else {
                draining = false;
            }
        }
    };

    public FlowLikeView(Context context) {
        super(context);
    }

    public FlowLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Lets one like float up now. */
    public void addLikeView() {
        int size = (int) (getResources().getDisplayMetrics().density * 24);
        final View heart = new View(getContext());
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(COLORS[random.nextInt(COLORS.length)]);
        heart.setBackground(shape);
        LayoutParams lp = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addView(heart, lp);
        // The sideways swing lies in [-1.5, 1.5) circle sizes: nextFloat minus 0.5, times size
        // times 3.
        final float sway = (random.nextFloat() - 0.5f) * size * 3;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                // The rise is computed from the current heights on every frame, so the circle
                // reaches the top as t reaches 1, and it is 0 when the view is shorter than the
                // circle.
                float rise = Math.max(getHeight() - heart.getHeight(), 0) * t;
                heart.setTranslationY(-rise);
                // One full sine period over the animation: out to sway at t=0.25, back to the
                // centre at 0.5, to -sway at 0.75, and centred again at 1.
                heart.setTranslationX((float) Math.sin(t * Math.PI * 2) * sway);
                heart.setAlpha(1f - t);
                // Pops in: the scale grows from 0.5 at t=0 to 1.0 at t=0.1 (0.5 + 0.1*5), then
                // stays at 1.
                float scale = t < 0.1f ? 0.5f + t * 5 : 1f;
                heart.setScaleX(scale);
                heart.setScaleY(scale);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after cancel, so cancelled likes are removed the same
                // way.
                running.remove(animation);
                removeView(heart);
            }
        });
        running.add(animator);
        animator.start();
    }

    /** Queues one like from someone else. */
    public void addLikeViewCount() {
        queued++;
        if (!draining) {
            draining = true;
            handler.post(dequeue);
        }
    }

    /** Stops every like and empties the queue. */
    public void cancel() {
        queued = 0;
        handler.removeCallbacks(dequeue);
        draining = false;
        // Iterates over a copy because each cancel triggers onAnimationEnd, which removes that
        // animator from running.
        for (Animator animator : new ArrayList<>(running)) {
            animator.cancel();
        }
        running.clear();
        removeAllViews();
    }
}
