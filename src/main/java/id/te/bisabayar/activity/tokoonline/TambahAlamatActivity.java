/*
 * Form screen titled "Tambah Alamat" whose save hook stores the entered address as a new row
 * through AppDatabase.insertAddress and then shows a confirmation toast; the form and the moment
 * saveAddress is called belong to AddressFormActivity.
 */
package id.te.bisabayar.activity.tokoonline;

import android.os.Bundle;

import app.data.AppDatabase;
import app.share.DialogUtil;
import app.share.ToastUtil;

import address.AddressFormActivity;

public class TambahAlamatActivity extends AddressFormActivity {

    @Override
    protected void onCreate(
            final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Tambah Alamat");
    }

    @Override
    protected void saveAddress(
            String recipientName,
            String provinceId,
            String provinceName,
            String cityId,
            String cityName,
            String districtId,
            String districtName,
            String address,
            String postalCode,
            boolean isPrimary,
            String phone,
            String latitude,
            String longitude) {

        AppDatabase.getInstance().insertAddress(
                recipientName,
                provinceId,
                provinceName,
                cityId,
                cityName,
                districtId,
                districtName,
                address,
                postalCode,
                isPrimary,
                phone,
                latitude,
                longitude
        );
        // The toast follows the insert; this screen is not closed here.
        ToastUtil.showInfo(this, "Tambah alamat berhasil");
    }
}
