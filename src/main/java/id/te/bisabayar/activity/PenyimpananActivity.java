/*
 * Shows how many transaction and chat records the local database holds, and deletes older ones
 * while keeping the most recent days. The delete button starts a chain of dialogs: a multi-choice
 * of data types, then a list of keep-day options, with a number entry for the manual option, then
 * a confirmation. Only the confirmation's positive button calls the database deletes and refreshes
 * the counts. The two option arrays share indexes, because onCreate fills dayOptionLabels from
 * dayOptions.
 */
package id.te.bisabayar.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.share.DialogUtil;

import app.data.AppDatabase;

import id.te.duniapulsaku.R;

import java.util.Arrays;

public class PenyimpananActivity extends BaseActivity implements View.OnClickListener {

    private View hapusDataButton;
    private AppDatabase dataManager;
    private TextView transaksiCountView;
    private TextView chatCountView;
    /**
     * Days of data to keep. Integer.MAX_VALUE is not a day count: it marks the "Input Manual"
     * entry, and both onCreate and onDayOptionSelected test for it by value.
     */
    private Integer[] dayOptions          = new Integer[]{5, 10, 20, 30, 60, 90, Integer.MAX_VALUE};
    /**
     * Sized from dayOptions so that index i labels option i. The entries stay null until onCreate
     * fills them.
     */
    private CharSequence[] dayOptionLabels = new CharSequence[dayOptions.length];

    // -- Tampilkan jumlah data transaksi dan chat
    private void refreshCounts() {
        // Each count is turned into a String before formatNumber formats it, and the result is
        // prefixed with "" so setText gets a String.
        transaksiCountView.setText("" + balanceHelper.formatNumber("" + dataManager.countTransactions()));
        chatCountView.setText("" + balanceHelper.formatNumber("" + dataManager.countChatMessages()));
    }

    /**
     * Does nothing on purpose: the typed value is read only when OK is pressed, in
     * deleteKeepLastDays.
     */
    private static void ignoreInput(MaterialDialog b, CharSequence t) {
    }

    /**
     * Positive action of the manual-entry dialog. That dialog is built with autoDismiss(false), so
     * it stays open on a bad value and is closed here only after a valid count. Example: "0" shows
     * the minimum-one-day toast. "99999999999" overflows int, throws NumberFormatException, and
     * shows its message. "7" opens the confirmation for keeping 7 days.
     */
    private void deleteKeepLastDays(CharSequence[] types, MaterialDialog b, DialogAction a) {
        EditText field = b.getInputEditText();
        try {
            int keepDays = Integer.parseInt(field.getText().toString());
            if (keepDays > 0) {
                confirmDelete(types, keepDays);
                b.dismiss();
            } else {
                DialogUtil.showToast(context, "Silakan sisakan data minimal 1 hari");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            DialogUtil.showToast(context, "Error: " + e.getMessage());
        }
    }

    private static void dismissDialog(MaterialDialog b, DialogAction a) {
        b.dismiss();
    }

    private boolean onDayOptionSelected(CharSequence[] types, MaterialDialog sender, View itemView, int which, CharSequence text) {
        // The manual option opens a number dialog instead of confirming at once. Every other
        // option passes its day count straight to the confirmation; for example, index 2 keeps 20
        // days.
        if (dayOptions[which] == Integer.MAX_VALUE) {
            new MaterialDialog.Builder(context)
                    .autoDismiss(false)
                    .cancelable(false)
                    .title("Sisakan data hari terakhir")
                    .input("Sisa data", "1", false, (b, t) -> PenyimpananActivity.ignoreInput(b, t))
                    .inputType(InputType.TYPE_CLASS_NUMBER)
                    .negativeText("Batal").positiveText("OK")
                    .onPositive((b, a) -> deleteKeepLastDays(types, b, a))
                    .onNegative((b, a) -> dismissDialog(b, a))
                    .show();
        } else {
            confirmDelete(types, dayOptions[which]);
        }

        return true;
    }

    /**
     * menuList holds the labels of the checked types, not their indexes. It is passed on as the
     * types to delete, so its strings must match the names deleteData checks.
     */
    private boolean onDeleteTypesSelected(MaterialDialog sender, Integer[] selectedItems, CharSequence[] menuList) {
        // Nothing checked means nothing to delete, so the day dialog is skipped.
        if (menuList.length == 0) {
            DialogUtil.showToast(context, "Silakan pilih data yang akan dihapus");
        } else {
            // The single-choice list starts with index 0 (keep 5 days) selected, and the checked
            // type labels travel along to the later dialogs.
            new MaterialDialog.Builder(context)
                    .title("Hapus Data Terpilih")
                    .items(dayOptionLabels)
                    .itemsCallbackSingleChoice(0, (b, v, w, t) -> onDayOptionSelected(menuList, b, v, w, t))
                    .positiveText("Pilih")
                    .negativeText("Batal")
                    .show();
        }

        return true;
    }

    // -- Proses menghapus data sebelum jumlah hari tertentu
    private void deleteData(CharSequence[] types, int deleteDays, MaterialDialog b, DialogAction a) {
        // -- Hapus data sesuai pilihan
        for (CharSequence type : types) {
            // Labels are matched case-insensitively, and an unknown label is skipped. The success
            // toast and the count refresh run after the loop in every case.
            String typeName = type.toString();

            if (typeName.equalsIgnoreCase("Transaksi")) {
                dataManager.deleteTransactionsOlderThan(deleteDays);
            } else if (typeName.equalsIgnoreCase("Chat")) {
                dataManager.deleteChatOlderThan(deleteDays);
            }
        }

        DialogUtil.showToast(context, "Data Terhapus");

        // -- Perbarui jumlah data setelah dihapus
        refreshCounts();
    }

    // -- Proses Konfirmasi Penghapusan Data
    private void confirmDelete(CharSequence[] types, int deleteDays) {
        // Arrays.toString renders the types, for example "[Transaksi, Chat]". The string is marked
        // up with bold tags so balanceHelper.fromHtml can show the types and the kept day count in
        // bold.
        String text = "Anda yakin akan menghapus data <b>" + Arrays.toString(types) + "</b> dan <b> disisakan " + deleteDays + " hari terakhir</b>?";

        // Only the positive button deletes; "Batal" just closes the dialog.
        new MaterialDialog.Builder(context)
                .title("Konfirmasi")
                .content(balanceHelper.fromHtml(text))
                .positiveText("Lanjutkan")
                .negativeText("Batal")
                .onPositive((b, a) -> deleteData(types, deleteDays, b, a))
                .show();
    }

    // -- Proses tombol Hapus Data diklik
    @Override
    public void onClick(View v) {
        if (v == hapusDataButton) {
            CharSequence[] menuItems      = new CharSequence[]{"Transaksi", "Chat"};
            // Both types start checked: the loop below fills the array as {0, 1}.
            Integer[] selectedMenuIndexes = new Integer[menuItems.length];

            for (int i = 0; i < menuItems.length; i++) {
                selectedMenuIndexes[i] = i;
            }

            // The multi-choice callback receives the checked indexes and their labels. The labels
            // are what later choose the tables to delete from.
            new MaterialDialog.Builder(context)
                    .title("Pilih Data Yang Dihapus")
                    .items(menuItems)
                    .itemsCallbackMultiChoice(selectedMenuIndexes, (b, w, t) -> onDeleteTypesSelected(b, w, t))
                    .positiveText("Pilih")
                    .negativeText("Batal")
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Penyimpanan Data");
        setContentView(R.layout.activity_penyimpanan);

        // Database handle used by refreshCounts and deleteData. It must be set before
        // refreshCounts runs at the end of onCreate.
        dataManager = AppDatabase.getInstance();

        // -- Inisialisasi label dari array menu
        for (int i = 0; i < dayOptions.length; i++) {
            // Example: 5 becomes "Sisakan 5 hari terakhir", while the MAX_VALUE entry gets "Input
            // Manual".
            dayOptionLabels[i] = (dayOptions[i] == Integer.MAX_VALUE) ? "Input Manual" : "Sisakan " + dayOptions[i] + " hari terakhir";
        }

        // -- Inisialisasi views
        transaksiCountView = findViewById(R.id.jumlah_transaksi);
        chatCountView      = findViewById(R.id.jumlah_chat);
        hapusDataButton    = findViewById(R.id.hapus_data);

        // -- Inisialisasi listeners
        hapusDataButton.setOnClickListener(this);

        // -- Hitung jumlah data
        refreshCounts();
    }

}
