/* The app's run under Robolectric's runner, for Launcher (the runner gives Robolectric its sandbox). */
package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;


@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        Activity screen = show(AppHost.launch());
        // Launcher sets this to "PHONE PASSWORD", joined by one space; a missing value splits to
        // one empty element, so the login runs only for exactly two words.
        String[] login = System.getProperty("start.login", "").split(" ");
        if (screen != null && login.length == 2) {
            show(AppHost.logIn(screen, login[0], login[1]));
        }
    }

    /**
     * Prints the screen's class name and, where AppHost.canDraw holds, saves
     * target/screens/<name>.png; it returns the screen unchanged so calls chain, and returns null
     * when none followed.
     */
    private static Activity show(Activity screen) throws Exception {
        if (screen == null) {
            System.out.println("screen: none followed");
            return null;
        }
        String name = screen.getClass().getSimpleName();
        System.out.println("screen: " + name);
        if (AppHost.canDraw()) {
            File file = new File("target/screens/" + name + ".png");
            AppHost.screenshot(screen, file);
            System.out.println("screenshot: " + file);
        }
        return screen;
    }
}
