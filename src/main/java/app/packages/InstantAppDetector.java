/*
 * Reports whether the app runs as an instant app and caches the answer alongside the application
 * context, so repeat calls with the same application skip the platform check. The method is
 * synchronized so the two static cache fields are read and written together.
 */
package app.packages;

import android.content.Context;

import com.google.android.gms.common.util.PlatformVersion;

public abstract class InstantAppDetector
{

    //cache application context and result
    private static Context appContext;
    private static Boolean instantAppCache;

    //detect instant app
    public static synchronized boolean isInstantApp(Context context)
    {

        Context applicationContext = context.getApplicationContext();

        if (appContext != null && instantAppCache != null && appContext == applicationContext) {
            return instantAppCache;
        }

        instantAppCache = null;

        // From Android O the package manager answers directly; older versions fall back to probing
        // for a class.
        if (PlatformVersion.isAtLeastO()) {
            instantAppCache = applicationContext.getPackageManager().isInstantApp();
        } else {
            // the instant apps runtime class is only loadable inside an instant app
            try {
                context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                instantAppCache = true;
            } catch (ClassNotFoundException e) {
                instantAppCache = false;
            }
        }

        // Set last so the cache check above matches only after both the context and the result are
        // in place.
        appContext = applicationContext;

        return instantAppCache;
    }


}
