/*
 * Seller-side complaint detail screen that only sets its layout and title.
 */
package id.te.bisabayar.activity.tokoonline;

import android.os.Bundle;

import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

public class DetailKomplainSisiPenjualActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_komplain_sisi_penjual);
        setTitle("Detail Komplain");


    }
}
