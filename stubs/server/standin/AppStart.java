/*
 * The app's start on its host here, Robolectric (stubs/server, see README): starts the server
 * stand-in, launches the manifest's LAUNCHER activity through AGApplication, runs the main looper,
 * follows each screen the app opens, and says which screen ends up in front. It is the host's
 * part, run by `mvn -q test-compile exec:exec@start`, and not one of the tests.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ServerStandIn server = ServerStandIn.start();
        server.pointJvmHere();
        Application app = RuntimeEnvironment.getApplication();
        Activity front = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        long quietUntil = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < quietUntil) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                front = open(next);
                quietUntil = System.currentTimeMillis() + 3000;
            }
            Thread.sleep(20);
        }
        System.out.println("In front: " + front.getClass().getSimpleName() + (front.isFinishing() ? " (closing)" : ""));
        server.stop();
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Opened " + screen.getSimpleName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
