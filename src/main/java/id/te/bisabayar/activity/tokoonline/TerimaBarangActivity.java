/*
 * Shows the goods-receipt layout, whose only wired control, the ulas view, opens
 * UlasBarangActivity. This screen is not finished, so back returns to it from the review screen.
 */
package id.te.bisabayar.activity.tokoonline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

public class TerimaBarangActivity extends BaseActivity {

    @Override
    protected void onCreate(
            final Bundle
                    savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Terima Barang");
        setContentView(R.layout.activity_terima_barang);
        findViewById(
                R.id.ulas
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            final View
                                    view) {
                        // context comes from BaseActivity; no extras are passed, so the review
                        // screen gets no data about the item.
                        startActivity(
                                new Intent(
                                        context,
                                        UlasBarangActivity.class
                                )
                        );
                    }
                }
        );
    }
}
