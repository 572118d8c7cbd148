/*
 * Edits an existing address by reusing the inherited address form. onCreate pre-fills the
 * inherited inputs from the Address passed as the "alamat" extra, keeping province, city and
 * district ids as view tags beside their names. saveAddress writes the submitted values back to
 * the local database under the same id instead of creating a new row.
 */
package id.te.bisabayar.activity.tokoonline;

import android.os.Bundle;
import android.text.TextUtils;

import address.AddressFormActivity;

import app.data.AppDatabase;
import app.model.Address;
import app.share.DialogUtil;

/**
 * Mengedit alamat
 */

public class EditAlamatActivity extends AddressFormActivity {

    private Address address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Edit Alamat");

        // The Address must be present in the intent, since every line below reads from it.
        address = (Address) getIntent().getSerializableExtra("alamat");

        recipientName.setText(address.getRecipientName());
        phoneInput.setText(address.getPhone());

        // The tag holds the id and the text holds the name, so the form can submit both.
        provinceInput.setTag(address.getProvinceId());
        provinceInput.setText(address.getProvinceName());

        cityInput.setTag(address.getCityId());
        cityInput.setText(address.getCityName());

        districtInput.setTag(address.getDistrictId());
        districtInput.setText(address.getDistrictName());

        addressInput.setText(address.getAddress());
        postalCodeInput.setText(address.getPostalCode());

        primaryCheckBox.setChecked(address.isPrimary());

        // The map location is set only when a latitude is present; both strings are parsed with
        // Double.parseDouble.
        if (!TextUtils.isEmpty(address.getLatitude())) {
            setMapLocation(
                    Double.parseDouble(address.getLatitude()),
                    Double.parseDouble(address.getLongitude())
            );
        }
    }

    /**
     * The parameter named address shadows the field, so the stored Address is reached through
     * this.address.
     */
    @Override
    protected void saveAddress(String recipientName, String provinceId, String provinceName, String cityId, String cityName, String districtId, String districtName, String address, String postalCode, boolean isPrimary, String phone, String latitude, String longitude) {
        // Updates the row keyed by the id of the Address from the intent.
        AppDatabase.getInstance().updateAddress(
                this.address.getId(),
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

        DialogUtil.showToast(this, "Edit alamat berhasil");
    }
}
