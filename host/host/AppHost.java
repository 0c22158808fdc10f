/*
 * The host's part of the start: Robolectric stands in for a device. It runs the manifest's Application and
 * launcher activity, lets the main looper's time pass as a device's would, follows the screens the app
 * starts, and takes screenshots where Robolectric can draw (x86_64). Used by Launcher and the tests.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import garneRio.EduYunClient.LoadingActivity;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.IPUtil;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolSelectClassActivity;
import garneRio.EduYunClient.plugin.plugin_growth.db.GrowthDBImpl;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.support.bean.growth.util.GrowthCatchUtil;
import garneRio.EduYunClient.support.bean.growth.util.GrowthPublishUtil;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import server.Store;
import server.StubServer;

public final class AppHost {
    private AppHost() {
    }

    /** Starts the stand-in server on a free port of 127.0.0.1 and points the app's address setting at it. */
    public static StubServer startServer() throws IOException {
        StubServer server = new StubServer(Store.load(Store.SEED));
        int port = server.start(0);
        System.setProperty("server.ip", "127.0.0.1");
        System.setProperty("server.port", String.valueOf(port));
        return server;
    }

    /** Grants the permissions the manifest asks for, as an install that grants them all would. */
    public static void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions;
        Shadows.shadowOf(app).grantPermissions(asked);
    }

    /**
     * Ends a test: the app's requests still on their way and its database work finish, and what they hand to the
     * main thread runs in this test; then the stand-in stops. Robolectric empties the main looper between tests,
     * so an answer handed to it later would run in the next test, against an application that is gone.
     */
    public static void stop(StubServer server) throws Exception {
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // the database threads' queues run out too: what they hand on to the main thread is in the queue then
            try {
                DBUtils.DB_THREAD.submit(() -> { }).get(3, TimeUnit.SECONDS);
                ShowDBImpl.SHOW_DB_THREAD.submit(() -> { }).get(3, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                break;
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof TcpClient && t.isAlive()))
                break;
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /**
     * Starts the app from its launcher activity, with its permissions granted, and returns the screen that
     * follows the splash; on a first start a person agrees to the privacy dialog the splash shows.
     */
    public static Activity launch() throws Exception {
        // A new process starts with the app's static state cleared; Robolectric keeps one class loader for
        // the tests of a class and never destroys the screens a test leaves open, so the shared double-click
        // guard, the server address, the cache listeners of old screens, the growth singletons (which hold
        // the application of the test before), the growth filters and album photos kept in memory, the shows
        // and show lists kept in memory (a new show screen shows them before its own lists are in), the
        // listeners of old show screens and the show requests left pending (follows, likes, channel pages
        // waiting for the filters, shows to refresh), the classes (and their ticks) of the school's class picker,
        // and the file cache (its folder and listeners) and the file provider's roots, which name the folders
        // of the test before, are cleared here.
        Field lastClick = UnDoubleClickListenerEx.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        for (Field listeners : new Field[]{DBCacheChange.class.getDeclaredField("LISTENERS"),
                FileCacheUtil.class.getDeclaredField("LISTENERS"), ShowUtil.class.getDeclaredField("funcRequestEntities"),
                ShowUtil.class.getDeclaredField("attentionOperateSet"), ShowDBImpl.class.getDeclaredField("zanOperateSet")}) {
            listeners.setAccessible(true);
            ((Collection<?>) listeners.get(null)).clear();
        }
        for (Field instance : new Field[]{GrowthPublishUtil.class.getDeclaredField("mInstance"),
                GrowthCatchUtil.class.getDeclaredField("instance"), FileCacheUtil.class.getDeclaredField("instance"),
                ShowDBImpl.class.getDeclaredField("showChangeListeners"), ShowUtil.class.getDeclaredField("onGetShowListeners"),
                ShowUtil.class.getDeclaredField("updateShowIds")}) {
            instance.setAccessible(true);
            instance.set(null, null);
        }
        GrowthDBImpl.filterArray = null;
        ClassEnterSchoolSelectClassActivity.classList.clear();
        // the album saves the old process queued are done first, as they are long before a person starts the app
        // again: they read the lists when they run, so after the clearing below they would store empty lists
        AlbumDBDataCenter.SEXEC.submit(() -> { }).get(10, TimeUnit.SECONDS);
        AlbumDBDataCenter.albumList.clear();
        AlbumDBDataCenter.localPhotoEntities.clear();
        AlbumDBDataCenter.uploadPhotoEntities.clear();
        ShowDBImpl.clean();
        ShowUtil.clearfuncComplete();
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        IPUtil.clearIP();
        grantPermissions();
        Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Activity screen = next(splash, 6000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (screen == null && dialog != null && dialog.isShowing()
                && dialog.findViewById(R.id.launcher_dialog_agree) != null) {
            System.out.println("first start: the privacy dialog shows; agreed");
            dialog.findViewById(R.id.launcher_dialog_agree).performClick();
            screen = next(splash, 6000);
        }
        return screen;
    }

    /** On the login screen, types the phone and password as a person would, taps login, and returns the next screen. */
    public static Activity logIn(Activity login, String phone, String password) throws Exception {
        ((EditText) login.findViewById(R.id.Login_username)).setText(phone);
        ((EditText) login.findViewById(R.id.Login_password)).setText(password);
        login.findViewById(R.id.Login_loginbutton).performClick();
        return next(login, 8000);
    }

    /** Starts the app and logs in with a seeded user; returns the home screen. */
    public static Activity home(String phone, String password) throws Exception {
        return logIn(launch(), phone, password);
    }

    /** Robolectric draws only where its native graphics library exists. */
    public static boolean canDraw() {
        String arch = System.getProperty("os.arch");
        return "amd64".equals(arch) || "x86_64".equals(arch);
    }

    /** Starts the activity of {@code intent} through its whole start, as the system would. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // An activity that finishes in onCreate goes no further, as on a device.
        if (!controller.get().isFinishing())
            controller.start().postCreate(null).resume().visible();
        return controller.get();
    }

    /**
     * Lets up to {@code millis} of the main looper's time and of real time pass, in small steps, until
     * {@code from} starts another screen; returns that screen, or null.
     */
    public static Activity next(Activity from, long millis) throws ClassNotFoundException, InterruptedException {
        // Real time too, so that on a loaded machine the app's network threads get their answers in.
        long realEnd = System.currentTimeMillis() + millis;
        for (long passed = 0; passed <= millis || System.currentTimeMillis() < realEnd; passed += 100) {
            Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null)
                System.out.println("asked the system for: " + intent);
            else if (intent != null)
                return start(intent);
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return null;
    }

    /** Saves the screen of {@code activity} as a PNG. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
