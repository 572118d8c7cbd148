/*
 * Shows a non-cancellable dialog where the user types a destination number or fills it in from a
 * contact, then hands the trimmed number to the target fragment. The contact button first checks
 * the contacts permission and requests it through permissionLauncher when it is missing. A grant
 * opens the picker, while a denial offers a shortcut to this app's settings page. The picked
 * contact URI is queried, and its number is stripped of dashes and spaces before it goes into the
 * field. Both launchers are created in onCreateDialog, so onClick and onPermissionResult depend on
 * that having run.
 */
package app.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;

import app.share.DialogUtil;
import app.share.ToastUtil;
import app.share.ShareHelper;

import id.te.duniapulsaku.R;

import contact.PickContactContract;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * The layout is inflated with a null parent because the view is handed to the dialog builder as
 * its custom view.
 */
@SuppressLint("InflateParams")
public class PhoneNumberDialog extends DialogFragment implements View.OnClickListener {
    private EditText phoneField;
    private View pickContactsButton;
    private ShareHelper permissionHelper;
    private ActivityResultLauncher contactPickerLauncher;
    private ActivityResultLauncher permissionLauncher;

    /**
     * The target fragment has to implement this. onConfirmPressed casts getTargetFragment() to it.
     */
    public interface PhoneSelectionListener {
        void onPhoneSelected(String number);
    }

    /**
     * Opens the system details page for this package, so the user can grant the contacts
     * permission by hand after a denial.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Called with the outcome of permissionLauncher. A grant goes straight on to the picker with
     * no second click needed.
     */
    private void onPermissionResult(Boolean isGranted) {
        if (isGranted) {
            launchContactPicker();
        } else {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
            builder.setTitle("Gagal");
            builder.setMessage("Izin akses kontak ditolak, Anda tidak dapat mengakses kontak");
            // A null listener means "Tutup" only closes the alert.
            builder.setNegativeButton("Tutup", null);
            builder.setPositiveButton("Izinkan", (dialog, which) -> openAppSettings(dialog, which));
            builder.show();
        }
    }

    private void readContactNumber(Uri uri) {
        if (uri == null) {
            return;
        }
        // A null projection returns all columns. If the query returns no cursor, the method
        // silently does nothing.
        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return;
        }
        // Only the first row is read; a cursor without rows is closed too.
        if (cursor.moveToFirst()) {
            String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
            cursor.close();
            // For example, " 0812-3456 7890 " becomes "081234567890": the string is trimmed, then
            // dashes are removed, then spaces.
            number = number.trim().replaceAll("-", "");
            number = number.replaceAll(" ", "");
            phoneField.setText(number);
            // Puts the cursor after the last digit so the user can keep typing.
            phoneField.setSelection(phoneField.getText().length());
        } else {
            cursor.close();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.input_no_hp_tujuan, null);
        // Permission results come back as a Boolean through onPermissionResult, and picked contact
        // URIs come back through readContactNumber.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> onPermissionResult(result));
        contactPickerLauncher = registerForActivityResult(new PickContactContract(), result -> readContactNumber(result));
        permissionHelper = new ShareHelper(getContext());
        phoneField = view.findViewById(R.id.no_hp);
        pickContactsButton = view.findViewById(R.id.pick_contacts);
        pickContactsButton.setOnClickListener(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The hint defaults to "No. Telepon" and the text to empty when those argument keys
            // are absent.
            phoneField.setHint(arguments.getString("dest_label", "No. Telepon"));
            phoneField.setText(arguments.getString("destination", ""));
            phoneField.setSelection(phoneField.getText().length());
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        // With autoDismiss off, the positive handler decides whether to close. A failed check
        // keeps the dialog open.
        builder.autoDismiss(false);
        builder.title("No. Tujuan");
        builder.customView(view, false);
        builder.negativeText("Batal");
        builder.positiveText("Lanjutkan");
        builder.onNegative((dialog, action) -> dismissDialog(dialog, action));
        builder.onPositive((dialog, action) -> onConfirmPressed(dialog, action));
        return builder.build();
    }

    private static void dismissDialog(MaterialDialog dialog, DialogAction action) {
        dialog.dismiss();
    }

    private void onConfirmPressed(MaterialDialog dialog, DialogAction action) {
        String number = phoneField.getText().toString().trim();
        // Because the number is trimmed and must reach minLength 1, an empty or blank entry is
        // rejected with a toast.
        int minLength = 1;
        if (number.length() < minLength) {
            ToastUtil.showInfo(getContext(), "Masukkan no. tujuan Anda minimal " + minLength + " digit");
            return;
        }
        // If there is no target fragment, the number is not delivered and the dialog stays open. A
        // target that does not implement the interface throws ClassCastException.
        PhoneSelectionListener listener = (PhoneSelectionListener) getTargetFragment();
        if (listener != null) {
            listener.onPhoneSelected(number);
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the contact button is wired to this listener. The dialog buttons use the builder
        // callbacks.
        if (v == pickContactsButton) {
            String permission = Manifest.permission.READ_CONTACTS;
            if (permissionHelper.hasPermission(permission)) {
                launchContactPicker();
            } else {
                permissionLauncher.launch(permission);
            }
        }
    }

    private void launchContactPicker() {
        // The picker takes no input. Its result arrives in readContactNumber.
        contactPickerLauncher.launch(null);
    }
}
