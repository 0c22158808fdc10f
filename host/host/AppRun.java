/* The app's run under Robolectric's runner, for Launcher (the runner gives Robolectric its sandbox). */
package host;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import garneRio.EduYunClient.LoadingActivity;
import garneRio.EduYunClient.R;

@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Activity screen = show(AppHost.next(splash, 6000));
        if (screen != null && Launcher.login.length == 2) {
            ((EditText) screen.findViewById(R.id.Login_username)).setText(Launcher.login[0]);
            ((EditText) screen.findViewById(R.id.Login_password)).setText(Launcher.login[1]);
            screen.findViewById(R.id.Login_loginbutton).performClick();
            show(AppHost.next(screen, 10000));
        }
    }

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
