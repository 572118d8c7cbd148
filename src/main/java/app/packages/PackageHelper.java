/*
 * Wraps PackageManager lookups by package name and checks whether a package belongs to a uid, all
 * through the Context given at construction. The lookup methods pass NameNotFoundException through
 * to the caller.
 */
package app.packages;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.util.PlatformVersion;

public class PackageHelper
{

    protected final Context context;

    public PackageHelper(Context context)
    {
        this.context = context;
    }


    public ApplicationInfo getAppInfo(String packageName, int flag) throws PackageManager.NameNotFoundException
    {
        return context.getPackageManager().getApplicationInfo(packageName, flag);
    }

    public CharSequence getAppLabel(String packageName) throws PackageManager.NameNotFoundException
    {
        // Looks up the ApplicationInfo with no flags, then asks the package manager for its
        // display label.
        return context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    public PackageInfo getPackageInfo(String packageName, int flag) throws PackageManager.NameNotFoundException
    {
        return context.getPackageManager().getPackageInfo(packageName, flag);
    }


    /**
     * From KitKat on, AppOpsManager.checkPackage throws SecurityException when the package does
     * not belong to the uid, which becomes false. A missing AppOps service throws a
     * NullPointerException that is not caught. Earlier versions search the uid's package list and
     * return false for a null name or a uid with no packages.
     */
    public final boolean isPackageOwnedByUid(int uid, String packageName)
    {
        if (PlatformVersion.isAtLeastKitKat()) {
            try {

                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

                if (manager == null) {
                    throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
                }

                manager.checkPackage(uid, packageName);
                return true;

            } catch (SecurityException e) {
                return false;
            }
        }

        final String[] packageNames = context.getPackageManager().getPackagesForUid(uid);

        if (packageName == null || packageNames == null) {
            return false;
        }

        for (int i = 0; i < packageNames.length; i++) {
            if (packageName.equals(packageNames[i])) {
                return true;
            }
        }
        return false;
    }


}
