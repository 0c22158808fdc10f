/*
 * The start: runs the app in its host, Robolectric, with the stand-in server on this machine.
 *   mvn -q test-compile exec:java@start [-Dexec.args="PHONE PASSWORD"]
 * It prints the screen that follows the splash and saves a screenshot of it (target/screens/), and with a
 * phone and password logs in on the login screen and prints the screen that follows.
 */
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import server.StubServer;

public class Launcher {
    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (AppHost.canDraw())
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        else
            System.out.println("no screenshots on " + System.getProperty("os.arch") + ": Robolectric draws on x86_64 only");
        if (args.length == 2)
            System.setProperty("start.login", args[0] + " " + args[1]); // read inside Robolectric's sandbox
        StubServer server = AppHost.startServer();
        System.out.println("stand-in server on 127.0.0.1:" + System.getProperty("server.port"));
        Result result = JUnitCore.runClasses(AppRun.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
