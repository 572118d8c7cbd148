package id.te.bisabayar.activity.tokoonline;

import android.os.Bundle;

import app.data.AppDatabase;
import app.share.DialogUtil;
import app.share.ToastUtil;

import address.AddressFormActivity;

/**
 * Address form that saves a new address in the local database and not on the server.
 */
public class TambahAlamatActivity extends AddressFormActivity {

    @Override
    protected void onCreate(
            final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Tambah Alamat");
    }

    @Override
    protected void saveAddress(
            String alamat_sebagai,
            String nama_penerima_alamat,
            String nomor_hp_penerima,
            String id_propinsi,
            String id_kota,
            String id_kecamatan,
            String id_kelurahan,
            String alamat_lengkap,
            String kodepos,
            boolean atur_sebagai_alamat_utama,
            String lat,
            String lng,
            String map_result) {

        // Arguments are passed in the same order the form supplies them; the database call takes
        // them by position, so order matters.
        AppDatabase.getInstance().insertAddress(
                alamat_sebagai,
                nama_penerima_alamat,
                nomor_hp_penerima,
                id_propinsi,
                id_kota,
                id_kecamatan,
                id_kelurahan,
                alamat_lengkap,
                kodepos,
                atur_sebagai_alamat_utama,
                lat,
                lng,
                map_result
        );
        // The screen stays open after saving, so the user can add another address.
        ToastUtil.showInfo(this, "Tambah alamat berhasil");
    }
}
