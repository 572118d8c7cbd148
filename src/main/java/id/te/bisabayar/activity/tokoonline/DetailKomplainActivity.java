package id.te.bisabayar.activity.tokoonline;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import c1.f_2;
import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

/**
 * Complaint detail screen with two dialogs: one to enter a shipping receipt number and one to
 * change the requested solution.
 */
public class DetailKomplainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_komplain);
        setTitle("Detail Komplain");

        findViewById(R.id.kirim).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The input callback does nothing with the entered text, and no other action is
                // attached to Kirim.
                f_2.d_2 d = new f_2.d_2(context)
                        .G("Input resi pengiriman")
                        .l("No resi", null, false,
                                (dlg, input) -> {
                                }).t("Batal")
                        .C("Kirim");
                d.E();
            }
        });

        findViewById(R.id.ubah_solusi).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Three solution choices with the first preselected. The selection callback always
                // returns true and does nothing with the chosen index.
                f_2.d_2 d = new f_2.d_2(context)
                        .G("Ubah Solusi")
                        .n("Pengembalian Uang",
                                "Penggantian Barang", "Penambahan Barang")
                        .q(0, new f_2.i_2() {
                            @Override
                            public boolean a(f_2 dialog,
                                             View itemView, int which,
                                             CharSequence text) {

                                return true;
                            }
                        }).C("Ubah").t("Batal")
                        .r(getResources().getColor(R.color.abu_969696));
                d.E();
            }
        });
    }
}
