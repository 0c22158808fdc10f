// Stand-in for android-gif-drawable's listener (pl.droidsonroids.gif.AnimationListener); not the
// library itself. The stand-in GifDrawable shows a still picture, so it never calls this.
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted(int loopNumber);
}
