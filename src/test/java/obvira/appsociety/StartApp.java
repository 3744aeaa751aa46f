package obvira.appsociety;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: starts the stand-in server, restores the saved user named by -Dstart.user
 * (none, admin, owner, guard, renter, manager; default none), launches the manifest's launcher
 * activity (ui.MainActivity) under Robolectric, follows the activities it starts, and prints the
 * last screen's visible texts and the path of its screenshot.
 *   mvn -B -q test -Dtest=StartApp -Dstart.user=admin
 * (Its name keeps it out of the default test run.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String user = System.getProperty("start.user", "none");
        Phone.start();
        Phone.restore(user);
        Activity activity = Robolectric.buildActivity(
                obvira.appsociety.ui.MainActivity.class).setup().visible().get();
        Phone.settle();
        // follow the screens the launcher opens (splash -> welcome / login / home)
        for (int hop = 0; hop < 5; hop++) {
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next == null) break;
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            activity = c.setup().visible().get();
            Phone.settle();
        }
        System.out.println("[StartApp] user " + user + ": " + activity.getClass().getName());
        for (String text : Phone.texts(activity)) System.out.println("  " + text);
        File png = Phone.screenshot(activity, "start-" + user);
        System.out.println("[StartApp] screenshot: " + png.getAbsolutePath());
        assertTrue(png.length() > 0);
    }
}
