/*
 * Shows short messages as long-duration toasts; showNoInternetToast passes a fixed no-connection
 * message to showToast.
 */
package app.share;

import android.content.Context;
import android.widget.Toast;

public abstract class DialogUtil {

    public static void showNoInternetToast(Context context) {
        showToast(context, "Maaf tidak ada koneksi internet");
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(
                context,
                text,
                Toast.LENGTH_LONG
        ).show();
    }

}
