/*
 * Opens the order input screen in edit mode: isNewOrder returns false, and the title and submit
 * label are replaced after the parent has set up the screen.
 */
package id.te.bisabayar.activity.tokoonline;

import android.os.Bundle;

public class EditDetailPesananActivity extends InputDetailPesananActivity {
    @Override
    protected boolean isNewOrder() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set after super.onCreate so they override what the parent sets.
        setTitle("Ubah Pesanan");
        setSubmitText("Simpan Pesanan");
    }


}
