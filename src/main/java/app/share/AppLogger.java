/*
 * Sends a debug-level message to the Android log under the tag applog, repeating the tag as a
 * prefix on the message.
 */
package app.share;

import android.util.Log;

public abstract class AppLogger {

    public static void log(String msg) {
        Log.d("applog", "applog: " + msg);
    }

}
