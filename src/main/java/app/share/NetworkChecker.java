/*
 * Reports whether the device has an active network that is connected or still connecting.
 */
package app.share;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

    private Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    /**
     * Returns false when the connectivity service is unavailable or there is no active network; a
     * network that is still connecting already counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connMgr != null) {
            activeNetworkInfo = connMgr.getActiveNetworkInfo();
        }

        return (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
    }

}
