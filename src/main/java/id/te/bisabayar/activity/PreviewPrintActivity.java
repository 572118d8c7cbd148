/*
 * Shows a receipt preview: ReceiptHelper renders the "struk_preview" string extra into a view,
 * which replaces whatever the receipt container held.
 */
package id.te.bisabayar.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import app.share.ReceiptHelper;

import id.te.duniapulsaku.R;

public class PreviewPrintActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_print);

        // -- Render dan tampilkan struk pada view
        LinearLayout struknya = findViewById(R.id.struknya);
        struknya.removeAllViews();
        struknya.addView(ReceiptHelper.renderView(this, getIntent().getStringExtra("struk_preview")));
    }
}
