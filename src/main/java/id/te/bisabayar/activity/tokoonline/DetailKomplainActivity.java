/*
 * Complaint detail screen whose two buttons each open a MaterialDialog. The first asks for a
 * shipment receipt number, and the second offers a single choice among three solutions, with the
 * first one preselected.
 */
package id.te.bisabayar.activity.tokoonline;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.afollestad.materialdialogs.MaterialDialog;
import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

public class DetailKomplainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_komplain);
        setTitle("Detail Komplain");

        findViewById(R.id.kirim).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MaterialDialog.Builder d = new MaterialDialog.Builder(context)
                        .title("Input resi pengiriman")
                        .input("No resi", null, false,
                                (dlg, input) -> {
                                }).negativeText("Batal")
                        .positiveText("Kirim");
                d.show();
            }
        });

        findViewById(R.id.ubah_solusi).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MaterialDialog.Builder d = new MaterialDialog.Builder(context)
                        .title("Ubah Solusi")
                        .items("Pengembalian Uang",
                                "Penggantian Barang", "Penambahan Barang")
                        .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog,
                                             View itemView, int which,
                                             CharSequence text) {

                                return true;
                            }
                        }).positiveText("Ubah").negativeText("Batal")
                        .negativeColor(getResources().getColor(R.color.abu_969696));
                d.show();
            }
        });
    }
}
