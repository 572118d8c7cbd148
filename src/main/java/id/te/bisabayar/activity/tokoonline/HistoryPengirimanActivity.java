/*
 * Shows the shipment history layout under the title "Detail Pembelian", with no data loaded or
 * bound in code.
 */
package id.te.bisabayar.activity.tokoonline;

import android.os.Bundle;

import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

public class HistoryPengirimanActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Detail Pembelian");
        setContentView(R.layout.activity_history_pengiriman);
    }
}
