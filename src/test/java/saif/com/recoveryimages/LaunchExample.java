/*
 * Runs the app under Robolectric the way a phone launcher would. It asks the package manager which
 * activity answers MAIN with LAUNCHER for this package, drives that activity through setup and
 * prints its class, its title and every visible text. RecoveryImagesTest calls startLauncher at
 * the start of every scan, so the tests follow the manifest rather than naming MainActivity.
 */
package saif.com.recoveryimages;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command's example: does a phone launcher's part, starting the manifest's
 * MAIN/LAUNCHER activity, and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        Activity activity = startLauncher();
        System.out.println("Started " + activity.getClass().getName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    /** Starts the manifest's MAIN/LAUNCHER activity, as a phone launcher does. */
    static Activity startLauncher() throws ClassNotFoundException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity returns null if no launcher activity is declared, and the next line
        // would then throw NullPointerException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start, resume and visible, so views exist before the caller looks
        // them up.
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    private static void print(View view) {
        // isShown requires this view and all its ancestors to be visible, so hidden text is
        // skipped; the walk is depth-first in child order.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
