package garneRio.EduYunClient.plugin.plugin_attendance;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the attendance tests do on a screen as a person would: find shown text, tap it, wait. */
public final class AttendanceScreens {
    private AttendanceScreens() {
    }

    /** The shown text views under root whose text holds text. */
    public static List<TextView> shown(View root, String text) {
        List<TextView> out = new ArrayList<>();
        collect(root, text, out);
        return out;
    }

    private static void collect(View view, String text, List<TextView> out) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown())
            out.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text, out);
    }

    public static boolean shows(Activity activity, String text) {
        return !shown(activity.getWindow().getDecorView(), text).isEmpty();
    }

    /** Taps the first shown view holding text, or the nearest of its parents that takes taps. */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the first shown view under root holding text, or the nearest of its parents that takes taps. */
    public static void tap(View root, String text) {
        List<TextView> found = shown(root, text);
        if (found.isEmpty())
            throw new AssertionError("no shown text " + text);
        View view = found.get(0);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View)
            view = (View) view.getParent();
        view.performClick();
    }

    /** Lets time pass (1 s at least between two taps on one screen, for the double-click guard). */
    public static void idle(long millis) throws InterruptedException {
        for (long passed = 0; passed < millis; passed += 100) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits up to millis for text to show on the activity. */
    public static boolean waitFor(Activity activity, String text, long millis) throws InterruptedException {
        for (long passed = 0; passed <= millis; passed += 100) {
            if (shows(activity, text))
                return true;
            idle(100);
        }
        return false;
    }
}
