package garneRio.EduYunClient.ui;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.Activity;

import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the core screens' job tests share: waiting as a person would, and finding a text on a screen. */
public final class Screens {
    private Screens() {
    }

    /** Lets the main looper's time pass (and real time for the network threads) until {@code done}, up to millis. */
    public static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        for (long passed = 0; passed <= millis; passed += 100) {
            if (done.getAsBoolean())
                return true;
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return done.getAsBoolean();
    }

    /** One second passes, so that the app's double-click guard lets the next tap through. */
    public static void pause() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the view that holds {@code view}'s click listener: the view itself or the nearest parent with one. */
    public static void tap(View view) {
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
    }

    /** A person comes back to {@code screen} from one it opened: it pauses and resumes, as the system does. */
    public static void comeBack(Activity screen) {
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "resume"));
    }

    /** The shown text view under {@code view} whose text is {@code text}, or null. */
    public static TextView shown(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view.isShown() ? (TextView) view : null;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
