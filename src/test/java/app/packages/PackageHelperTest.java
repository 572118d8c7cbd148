/*
 * Checks PackageHelper against the app's own package under Robolectric. The label equals the
 * app_name string, both the package info and the application info report the package's own name,
 * and the app is not detected as an instant app. A name with no installed package makes
 * getAppLabel throw NameNotFoundException.
 */
package app.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import id.te.duniapulsaku.R;

/** Package lookups for the app's own package. */
@RunWith(RobolectricTestRunner.class)
public class PackageHelperTest {

    @Test
    public void labelAndPackageInfoOfTheAppItself() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageHelper helper = new PackageHelper(context);
        String packageName = context.getPackageName();

        assertEquals(context.getString(R.string.app_name), helper.getAppLabel(packageName).toString());
        assertEquals(packageName, helper.getPackageInfo(packageName, 0).packageName);
        assertEquals(packageName, helper.getAppInfo(packageName, 0).packageName);
        assertFalse(InstantAppDetector.isInstantApp(context));
    }

    @Test(expected = PackageManager.NameNotFoundException.class)
    public void unknownPackageIsNotFound() throws Exception {
        new PackageHelper(RuntimeEnvironment.getApplication()).getAppLabel("no.such.package");
    }
}
