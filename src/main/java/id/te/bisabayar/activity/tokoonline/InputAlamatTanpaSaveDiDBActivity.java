/*
 * Reuses the address form to collect an address that is handed back to the caller instead of
 * stored. The form hides the primary checkbox row, shows the pick-address button and is prefilled
 * from an optional alamat extra. Saving returns a new Address as the alamat extra with RESULT_OK.
 */
package id.te.bisabayar.activity.tokoonline;

import address.AddressFormActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.model.Address;

public class InputAlamatTanpaSaveDiDBActivity extends AddressFormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setTitle("Input Alamat");
        ((View)primaryCheckBox.getParent()).setVisibility(View.GONE);
        pickAddressButton.setVisibility(View.VISIBLE);

        Address address = (Address) getIntent().getSerializableExtra("alamat");
        if (address != null){
            recipientName.setText(address.getRecipientName());
            phoneInput.setText(address.getPhone());
            // Region ids go into the view tags and region names into the text.
            provinceInput.setTag(address.getProvinceId());
            provinceInput.setText(address.getProvince());
            cityInput.setTag(address.getCityId());
            cityInput.setText(address.getCity());
            districtInput.setTag(address.getDistrictId());
            districtInput.setText(address.getDistrict());
            addressInput.setText(address.getAddress());
            postalCodeInput.setText(address.getPostalCode());
            primaryCheckBox.setChecked(address.isPrimary());

            // A map point is set only when a latitude is present; the longitude is then parsed as
            // well and must also be a number.
            if (!TextUtils.isEmpty(address.getLatitude()))
                setMapLocation(Double.parseDouble(address.getLatitude()), Double.parseDouble(address.getLongitude()));
        }
    }

    @Override
    protected void saveAddress(String recipientName, String provinceId, String provinceName, String cityId, String cityName, String districtId, String districtName, String address, String postalCode, boolean isPrimary, String phone, String latitude, String longitude) {
        // The id is -1 because no database row is created here.
        Intent data = new Intent().putExtra("alamat", new Address(-1L, recipientName, provinceId, provinceName, cityId, cityName, districtId, districtName, address, postalCode, phone, isPrimary, latitude, longitude));
        setResult(RESULT_OK, data);
        finish();
    }
}
