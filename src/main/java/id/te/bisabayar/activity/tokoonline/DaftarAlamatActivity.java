/*
 * Hosts an AddressListFragment in a plain frame layout and hands on the caller's "pilih_alamat"
 * flag, which defaults to true when the intent does not carry it.
 */
package id.te.bisabayar.activity.tokoonline;

import android.os.Bundle;

import app.fragment.AddressListFragment;
import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

public class DaftarAlamatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Daftar Alamat");
        setContentView(R.layout.frame_layout_only);

        Bundle args = new Bundle();
        args.putBoolean("pilih_alamat", getIntent().getBooleanExtra("pilih_alamat", true));
        AddressListFragment f = new AddressListFragment();
        f.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, f).commit();
    }
}
