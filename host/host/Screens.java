/*
 * What the job tests do on a screen as a person would: find the text it shows, tap it, wait for the server's
 * answers. The one helper every test goes through, beside AppHost, which starts the app.
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.function.BooleanSupplier;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.home.adapter.ModuleBaseAdapter;
import garneRio.EduYunClient.ui.module.ModuleClassifyActivity;
import garneRio.EduYunClient.ui.module.SearchModuleActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public final class Screens {
    private Screens() {
    }

    /** The first shown text view under {@code root} whose text contains {@code text}, or null. */
    public static TextView find(View root, String text) {
        List<TextView> found = shown(root, text);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The shown text views under {@code root} whose text contains {@code text}. */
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

    /** The first shown view under {@code root} of {@code type}, or null. */
    public static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown())
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    public static boolean shows(Activity screen, String text) {
        return find(screen.getWindow().getDecorView(), text) != null;
    }

    /** The texts the screen shows, for a failing assertion's message. */
    public static String texts(Activity screen) {
        StringBuilder sb = new StringBuilder(screen.getClass().getSimpleName()).append(':');
        texts(screen.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** The text of the text view {@code id} of the screen. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            sb.append(" [").append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), sb);
    }

    /** Lets {@code millis} of the main looper's time pass, with real time for the network threads. */
    public static void pass(long millis) throws InterruptedException {
        for (long passed = 0; passed < millis; passed += 100) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Lets time pass until {@code done} holds, giving up when {@code millis} of the main looper's time and of
     * real time have passed (real time too, so that on a loaded machine the network threads get their answers
     * in); whether it holds.
     */
    public static boolean waitFor(long millis, BooleanSupplier done) throws InterruptedException {
        long realEnd = System.currentTimeMillis() + millis;
        for (long passed = 0; passed <= millis || System.currentTimeMillis() < realEnd; passed += 100) {
            if (holds(done))
                return true;
            pass(100);
        }
        return done.getAsBoolean();
    }

    /** Whether {@code done} holds now; not yet when the stand-in's thread was changing what it reads. */
    private static boolean holds(BooleanSupplier done) {
        try {
            return done.getAsBoolean();
        } catch (ConcurrentModificationException changing) {
            return false;
        }
    }

    /** Waits up to {@code millis} for {@code text} to show on the screen. */
    public static boolean waitFor(Activity screen, String text, long millis) throws InterruptedException {
        return waitFor(millis, () -> shows(screen, text));
    }

    /** Waits up to 8 s for {@code text} to show on the screen and returns it; fails if it never does. */
    public static TextView await(Activity screen, String text) throws InterruptedException {
        if (!waitFor(screen, text, 8000))
            throw new AssertionError("\"" + text + "\" never showed on " + texts(screen));
        return find(screen.getWindow().getDecorView(), text);
    }

    /** Waits up to 8 s for the screen to finish; fails, with the latest toast, if it stays open. */
    public static void awaitFinish(Activity screen) throws InterruptedException {
        if (!waitFor(8000, screen::isFinishing))
            throw new AssertionError(screen + " stayed open; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** One second of the looper's time passes, so that the app's double-click guard lets the next tap through. */
    public static void pause() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps {@code view}, or the nearest of its parents that takes taps, a second after any earlier tap. */
    public static void tap(View view) {
        pause();
        while (!view.hasOnClickListeners() && !view.isClickable() && view.getParent() instanceof View)
            view = (View) view.getParent();
        view.performClick();
    }

    /** Long-presses {@code view}, or the nearest of its parents that takes long presses. */
    public static void longPress(View view) {
        while (!view.isLongClickable())
            view = (View) view.getParent();
        view.performLongClick();
    }

    /** Taps the first shown text under {@code root} that contains {@code text}; false if nothing shows it. */
    public static boolean tap(View root, String text) {
        View view = find(root, text);
        if (view == null)
            return false;
        tap(view);
        return true;
    }

    /** Taps the first shown text on the screen that contains {@code text}; fails if nothing shows it. */
    public static void tap(Activity screen, String text) {
        if (!tap(screen.getWindow().getDecorView(), text))
            throw new AssertionError("no shown text " + text + " on " + texts(screen));
    }

    /** Taps the view {@code id} of the screen, which must show. */
    public static void tapView(Activity screen, int id) {
        View view = screen.findViewById(id);
        if (view == null || !view.isShown())
            throw new AssertionError("no view " + screen.getResources().getResourceEntryName(id) + " shown on " + screen);
        tap(view);
    }

    /** Taps the title bar's right button. */
    public static void tapRight(BaseTitleActivity screen) {
        tap((View) screen.getTitleBar().getRightView().getParent());
    }

    /** Taps {@code text} in the latest shown dialog; false if it shows no such text. */
    public static boolean tapInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && tap(dialog.getWindow().getDecorView(), text);
    }

    /** Taps the confirm button of the latest dialog (the app's CommonDialog). */
    public static void confirm() throws InterruptedException {
        pass(300);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
    }

    /** A person comes back to {@code screen} from one it opened: it pauses, stops, restarts and resumes, as the system
     * does when a screen that covered it closes. */
    public static void comeBack(Activity screen) {
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performStop",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "stop"));
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performRestart", ClassParameter.from(boolean.class, true));
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "resume"));
    }

    /** The position of the first row of {@code list} that shows {@code text}, waiting up to 8 s; -1 if none. */
    public static int row(AdapterView<?> list, String text) throws InterruptedException {
        int[] position = {-1};
        waitFor(8000, () -> {
            Adapter adapter = list.getAdapter();
            for (int p = 0; adapter != null && p < adapter.getCount(); p++) {
                View view = adapter.getView(p, null, list);
                if (view != null && holds(view, text)) {
                    position[0] = p;
                    return true;
                }
            }
            return false;
        });
        return position[0];
    }

    private static boolean holds(View view, String text) {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString().contains(text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (holds(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** Taps row {@code position} of {@code list} as a person would. */
    public static void tapRow(AdapterView<?> list, int position) {
        pause();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** Reaches a module as a person would: home's "全部" tile, "搜索应用", its name, and its row; returns the
     * search screen, which starts the module. */
    public static Activity openModule(Activity home, String name) throws Exception {
        tap(await(home, home.getString(R.string.str_all)));
        Activity all = AppHost.next(home, 2000);
        if (!(all instanceof ModuleClassifyActivity))
            throw new AssertionError(String.valueOf(all));
        // the search looks among the modules the page holds when it is tapped, which come after the page opens
        android.support.v7.widget.RecyclerView types = all.findViewById(R.id.module_type_recycler);
        if (!waitFor(8000, () -> types.getAdapter() instanceof ModuleBaseAdapter && ((ModuleBaseAdapter) types.getAdapter())
                .getModuleBeans().stream().anyMatch(module -> module.module_name != null && module.module_name.contains(name))))
            throw new AssertionError(name + " not among the modules of " + texts(all));
        tapView(all, R.id.text_search_new);
        Activity search = AppHost.next(all, 2000);
        if (!(search instanceof SearchModuleActivity))
            throw new AssertionError(String.valueOf(search));
        EditText box = search.findViewById(R.id.search_content);
        box.setText(name);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        if (!waitFor(2000, () -> find(search.findViewById(R.id.search_recyclerView), name) != null))
            throw new AssertionError(name + " not found: " + texts(search));
        tap(search.findViewById(R.id.search_recyclerView), name);
        return search;
    }

    /** The web page that {@code from} asked to open last (WebViewActivity's IntentData). */
    public static ActivityWebIntentData page(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !WebViewActivity.class.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("no web page started from " + from + ": " + intent);
        return (ActivityWebIntentData) intent.getSerializableExtra("IntentData");
    }
}
