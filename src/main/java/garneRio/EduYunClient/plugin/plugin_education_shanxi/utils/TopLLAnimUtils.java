package garneRio.EduYunClient.plugin.plugin_education_shanxi.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Slides a top bar out and in, and floats a label such as "+1" away.
 */
public class TopLLAnimUtils {
    private static final long DURATION = 300;

    /**
     * Slides view up out of sight, then hides it.
     */
    public static void invisibleAnimator(final View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -view.getHeight());
        animation.setDuration(DURATION);
        animation.setAnimationListener(new EndListener() {
            @Override
            public void onAnimationEnd(Animation a) {
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Shows view, sliding it down by height into place.
     */
    public static void visibleAnimator(View view, int height) {
        if (view.getVisibility() == View.VISIBLE)
            return;
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(0, 0, -height, 0);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    /**
     * STATE_HIDDEN floats view up while fading it out over duration ms, then hides it;
     * STATE_SHOW fades it in.
     */
    public static void showAndHiddenAnimation(final View view, PlusOneAnimUtils.AnimationState state, long duration) {
        if (state == PlusOneAnimUtils.AnimationState.STATE_SHOW) {
            view.setVisibility(View.VISIBLE);
            AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
            alpha.setDuration(duration);
            view.startAnimation(alpha);
            return;
        }
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(0, 0, 0, -view.getHeight()));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.setDuration(duration);
        set.setAnimationListener(new EndListener() {
            @Override
            public void onAnimationEnd(Animation a) {
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(set);
    }

    private abstract static class EndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
