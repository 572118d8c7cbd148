/*
 * Runs the app's launch path: starts the StubServer, grants location and storage permissions and
 * creates SplashActivity. It then waits for the activity the splash starts, builds that activity
 * from the same Intent and prints the visible non-empty texts of both screens. Nothing is
 * asserted, so the test fails only on an exception or when the splash starts no activity within
 * waitUntil's 20 seconds.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import id.te.bisabayar.activity.SplashActivity;
import server.StubServer;
import testutil.TestSupport;

/**
 * The app's start here: the backend stand-in on 127.0.0.1 and the launcher activity under Robolectric,
 * printing what the splash and the screen it opens show. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before the activity is built, so they are in place when its
        // lifecycle runs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        System.out.println("Backend stand-in at " + server.base());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("== " + splash.getClass().getSimpleName());
        print(splash.getWindow().getDecorView(), "  ");

        // A one-element array lets the lambda keep the Intent it found, because a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        TestSupport.waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // getNextStartedActivity only records the Intent and does not create the activity. The
        // next screen's class is therefore loaded from the Intent's component name and built here
        // with that Intent.
        Class<? extends Activity> screen = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        Activity opened = Robolectric.buildActivity(screen, next[0]).setup().get();
        // One 100 ms turn of the main looper lets the new screen run what it posted during setup
        // before it is printed.
        TestSupport.waitUntil(() -> true);
        System.out.println("== " + screen.getSimpleName() + " (" + opened.getTitle() + ")");
        print(opened.getWindow().getDecorView(), "  ");
        server.stop();
    }

    /**
     * Prints each visible TextView that has text, depth-first and all at the same indent. A hidden
     * view is skipped together with all its children, even children marked VISIBLE.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
