package api;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidnetworking.error.ANError;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.json.JSONObject;

/** Shows the server's message for a reply whose error_code is not 0, or for a failed shop request. */
public final class ApiErrorHandler {
    private ApiErrorHandler() {
    }

    public static void handle(Context context, JSONObject json) {
        handle(context, json, false);
    }

    /** With finish set, closing the message also closes the activity. */
    public static void handle(Context context, JSONObject json, boolean finish) {
        show(context, message(json), finish);
    }

    /** Like handle, and hands back the shown dialog, so a caller can keep only one open. */
    public static MaterialDialog handleError(Context context, JSONObject json) {
        return new MaterialDialog.Builder(context)
                .title("Terjadi Kesalahan")
                .content(message(json))
                .positiveText("Tutup")
                .show();
    }

    public static void handle(Context context, ANError error) {
        String message = "Tidak dapat terhubung ke server";
        try {
            message = new JSONObject(error.getErrorBody()).optString("message", message);
        } catch (Exception ignored) {
            // no readable body: keep the connection message
        }
        show(context, message, false);
    }

    private static String message(JSONObject json) {
        return json.optString("msg", json.optString("message", "Terjadi kesalahan"));
    }

    private static void show(Context context, String message, boolean finish) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        new MaterialAlertDialogBuilder(context)
                .setTitle("Terjadi Kesalahan")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Tutup", (dialog, which) -> {
                    dialog.dismiss();
                    if (finish && context instanceof Activity) ((Activity) context).finish();
                })
                .show();
    }
}
