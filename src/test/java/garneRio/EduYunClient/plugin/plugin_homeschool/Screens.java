package garneRio.EduYunClient.plugin.plugin_homeschool;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/** What the homeschool-area job tests look for on a screen, and how they wait for the server's answers. */
public final class Screens {
    private Screens() {
    }

    /** The shown text view whose text contains {@code text}, or null. */
    public static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown())
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Lets the main looper and the network threads run until {@code text} shows on the screen (up to 5 s). */
    public static TextView await(Activity screen, String text) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            TextView found = find(screen.getWindow().getDecorView(), text);
            if (found != null)
                return found;
            pass(100);
        }
        throw new AssertionError("\"" + text + "\" never showed on " + screen);
    }

    /** Lets {@code millis} pass on the main looper, with real time for the network threads. */
    public static void pass(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Taps the title bar's right button, a second after any earlier tap. */
    public static void tapRight(BaseTitleActivity screen) throws InterruptedException {
        pass(1000);
        ((View) screen.getTitleBar().getRightView().getParent()).performClick();
    }

    /** Taps {@code view} (or the row holding it), a second after any earlier tap. */
    public static void tap(View view) throws InterruptedException {
        pass(1000);
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View)
            target = (View) target.getParent();
        target.performClick();
    }

    /** Taps the confirm button of the dialog that shows last (the app's CommonDialog). */
    public static void confirm() throws InterruptedException {
        pass(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }

    /** Lets the main looper and the network threads run until {@code screen} finishes (up to 5 s). */
    public static void awaitFinish(Activity screen) throws InterruptedException {
        for (int i = 0; i < 50 && !screen.isFinishing(); i++)
            pass(100);
        if (!screen.isFinishing())
            throw new AssertionError(screen + " stayed open; last toast: " + ShadowToast.getTextOfLatestToast());
    }
}
