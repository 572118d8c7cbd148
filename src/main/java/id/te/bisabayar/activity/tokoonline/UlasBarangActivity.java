/*
 * Shows the review-writing layout under the title "Ulas Barang"; no input is read or saved here.
 */
package id.te.bisabayar.activity.tokoonline;

import android.os.Bundle;

import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

public class UlasBarangActivity extends BaseActivity {

    @Override
    protected void onCreate(
            final Bundle
                    savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Ulas Barang");
        setContentView(R.layout.activity_ulas_barang);
    }
}
