/*
 * Shows modal Material alert dialogs with a fixed or caller-given title, the message and a single
 * Tutup button. Every public method forwards to showDialogInternal, which makes the dialog
 * non-cancelable and swallows any exception from building or showing it.
 */
package app.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public abstract class ToastUtil {

    public static void showError(Context ctx, String msg) {
        showDialogInternal(ctx, "Error", msg, null);
    }

    public static void showFailure(Context ctx, String msg) {
        showDialogInternal(ctx, "Gagal", msg, null);
    }

    public static void showInfo(Context ctx, String msg) {
        showDialogInternal(ctx, "Informasi", msg, null);
    }

    public static void showInfo(Context ctx, String msg, DialogInterface.OnClickListener listener) {
        showDialogInternal(ctx, "Informasi", msg, listener);
    }

    // Overload dengan title dan msg kustom.
    public static void showDialog(Context ctx, String title, String msg) {
        showDialogInternal(ctx, title, msg, null);
    }

    public static void showDialog(Context ctx, String title, String msg, DialogInterface.OnClickListener listener) {
        showDialogInternal(ctx, title, msg, listener);
    }

    /**
     * The dialog can only be closed with its button; with a null listener, the button simply
     * dismisses it. Errors are printed and not reported to the caller.
     */
    private static void showDialogInternal(Context ctx, String title, String msg, DialogInterface.OnClickListener listener) {
        try {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ctx);

            Dialog dialog = builder.setPositiveButton("Tutup", listener)
                    .setTitle(title)
                    .setMessage(msg)
                    .setCancelable(false)
                    .create();

            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
