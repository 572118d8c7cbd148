package id.te.bisabayar.activity.tokoonline;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.b_2;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import id.te.duniapulsaku.R;

/**
 * Product detail screen. The cart shortcut is turned off and back is enabled.
 */
@SuppressLint("InflateParams")
public class DetailBarangActivity extends BaseDetailActivity implements
        OnClickListener {

    private FloatingActionButton chatButton;
    private View viewButton;
    private View shareButton;
    private View reviewButton;


    @Override
    protected boolean isCartEnabled() {
        return false;
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child opened with request code 1 that succeeds passes RESULT_OK upward and closes this
        // screen. A caller that opened it with code 1, like the cart, then reloads.
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == chatButton) {
            throw null;
        } else if (v == viewButton) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            throw null;
        } else if (v == shareButton) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            throw null;
        } else if (v == reviewButton) {
            // The review screen is opened without a result, so it never closes this one.
            startActivity(new Intent(this, UlasanBarangActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Detail Barang");
        setContentView(R.layout.activity_detail_barang);

        b_2.a(getIntent().getSerializableExtra("produk"));

        TextView produkView = findViewById(R.id.nama_produk);
        throw null;
    }
}
