/*
 * Abstract address form where the user fills in recipient, phone, street address and postal code.
 * Province, city and district are picked from list screens, a location from a map screen, or a
 * whole saved address from an address list screen; each is launched with startActivityForResult
 * and read back in onActivityResult by request code. The region inputs hold the chosen ids in
 * their view tags and the names in their text. Picks must go in order, since a city needs a
 * province tag and a district needs a city tag. Saving validates the inputs, passes them to the
 * subclass's saveAddress and closes the screen.
 */
package address;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;

import app.data.ApiEndpoints;
import app.model.Address;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import app.share.DialogUtil;
import app.share.ToastUtil;

import id.te.bisabayar.activity.BaseActivity;
import id.te.bisabayar.activity.tokoonline.DaftarAlamatActivity;
import id.te.bisabayar.activity.tokoonline.KecamatanActivity;
import id.te.bisabayar.activity.tokoonline.KotaActivity;
import id.te.bisabayar.activity.tokoonline.MapLokasiActivity;
import id.te.bisabayar.activity.tokoonline.PropinsiActivity;
import id.te.duniapulsaku.R;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AddressFormActivity extends BaseActivity implements OnClickListener {
   protected EditText recipientName;
   protected EditText phoneInput;
   protected EditText provinceInput;
   protected EditText cityInput;
   protected EditText districtInput;
   protected EditText addressInput;
   protected EditText postalCodeInput;
   protected CheckBox primaryCheckBox;
   private View loadingView;
   private View saveButton;
   private ImageView mapButton;
   /**
    * Picked map point. It stays null until a map or saved-address pick supplies one, and it is
    * saved as empty latitude and longitude strings while null.
    */
   protected LatLng location;
   protected View pickAddressButton;

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Cancelled pickers leave the form unchanged.
      if(resultCode == RESULT_OK) {
         // Request code 8 comes from the saved-address list. Its result is read without a null
         // check on data, and it fills every input, including the region tags.
         if(requestCode == 8) {
            Address address = (Address)data.getSerializableExtra("alamat");
            this.recipientName.setText(address.getRecipientName());
            this.phoneInput.setText(address.getPhone());
            this.provinceInput.setTag(address.getProvinceId());
            this.provinceInput.setText(address.getProvinceName());
            this.cityInput.setTag(address.getCityId());
            this.cityInput.setText(address.getCityName());
            this.districtInput.setTag(address.getDistrictId());
            this.districtInput.setText(address.getDistrictName());
            this.addressInput.setText(address.getAddress());
            this.postalCodeInput.setText(address.getPostalCode());
            this.primaryCheckBox.setChecked(address.isPrimary());
            // Coordinates are optional on a saved address. When latitude is set, longitude is
            // assumed to parse too; without them an earlier picked location is dropped.
            if(!TextUtils.isEmpty(address.getLatitude())) {
               this.setMapLocation(Double.parseDouble(address.getLatitude()), Double.parseDouble(address.getLongitude()));
            } else {
               this.location = null;
               this.mapButton.clearColorFilter();
            }
         } else if(requestCode == 4) {
            // A map result sets the location before geocoding, so the coordinates are kept even
            // when the device is offline or the lookup fails.
            this.setMapLocation(data.getDoubleExtra("latitude", 1000.0D), data.getDoubleExtra("longitude", 1000.0D));
            if(this.serverHelper.isOnline()) {
               this.loadingView.setVisibility(View.VISIBLE);
               // Reverse-geocode the picked point to fill in the address and postal code.
               AndroidNetworking.get(ApiEndpoints.route("https://maps.googleapis.com/maps/api/geocode/json")).addQueryParameter("latlng", this.location.latitude + "," + this.location.longitude).addQueryParameter("language", "id").doNotCacheResponse().build().getAsJSONObject(new JSONObjectRequestListener() {
                  @Override
                  public void onResponse(JSONObject obj) {
                     try {
                        // The loading view is hidden before parsing, so it also goes away when the
                        // response is malformed and the catch below runs.
                        AddressFormActivity.this.loadingView.setVisibility(View.GONE);
                        // The form changes only on an OK status with at least one result, and only
                        // the first result is used.
                        if(obj.getString("status").equalsIgnoreCase("OK")) {
                           JSONArray results = obj.getJSONArray("results");
                           if(results.length() > 0) {
                              JSONObject result = results.getJSONObject(0);
                              AddressFormActivity.this.addressInput.setText(result.getString("formatted_address"));
                              AddressFormActivity.this.addressInput.setError(null);
                              JSONArray components = result.optJSONArray("address_components");
                              int found = 0;

                              // The found flag ends the outer loop once a postal_code component is
                              // seen, while the break leaves the inner loop. If none is found, the
                              // postal code input keeps its previous text.
                              for(int componentIndex = 0; componentIndex < components.length() && found == 0; ++componentIndex) {
                                 JSONObject component = components.getJSONObject(componentIndex);
                                 JSONArray types = component.optJSONArray("types");

                                 for(int typeIndex = 0; typeIndex < types.length(); ++typeIndex) {
                                    if(types.getString(typeIndex).equalsIgnoreCase("postal_code")) {
                                       AddressFormActivity.this.postalCodeInput.setText(component.getString("long_name"));
                                       found = 1;
                                       break;
                                    }
                                 }
                              }
                           }
                        }
                     } catch (Exception e) {
                        e.printStackTrace();
                     }

                  }

                  @Override
                  public void onError(ANError error) {
                     // A failed lookup only hides the loading view; the location already set
                     // stays.
                     try {
                        error.printStackTrace();
                        AddressFormActivity.this.loadingView.setVisibility(View.GONE);
                     } catch (Exception e) {
                        e.printStackTrace();
                     }

                  }
               });
            }
         } else if(data != null) {
            String id = data.getStringExtra("id");
            String name = data.getStringExtra("nama");
            EditText target;
            if(requestCode == 1) {
               target = this.provinceInput;
            } else if(requestCode == 2) {
               target = this.cityInput;
            } else {
               target = this.districtInput;
            }

            target.setTag(id);
            target.setText(name);
            target.setError(null);
            // Picking a province clears both city and district, picking a city clears only the
            // district, and picking a district returns here. Clearing the tags makes the later
            // pickers ask for the parent region again.
            if(requestCode == 1) {
               this.cityInput.setTag(null);
               this.cityInput.setText("");
            } else if(requestCode != 2) {
               return;
            }

            this.districtInput.setTag(null);
            this.districtInput.setText("");
         }
      }

   }

   @Override
   public void onClick(View view) {
      if(view == this.provinceInput) {
         this.startActivityForResult(new Intent(this, PropinsiActivity.class), 1);
      } else if(view == this.cityInput) {
         // The city list needs the province id from the tag, so without a picked province only a
         // toast is shown.
         if(this.provinceInput.getTag() == null) {
            ToastUtil.showInfo(this, "Silakan pilih propinsi terlebih dahulu");
            return;
         }

         this.startActivityForResult((new Intent(this, KotaActivity.class)).putExtra("province_id", this.provinceInput.getTag().toString()), 2);
      } else if(view == this.districtInput) {
         if(this.cityInput.getTag() == null) {
            ToastUtil.showInfo(this, "Silakan pilih kota terlebih dahulu");
            return;
         }

         this.startActivityForResult((new Intent(this, KecamatanActivity.class)).putExtra("city_id", this.cityInput.getTag().toString()), 3);
      } else if(view == this.mapButton) {
         Intent intent = new Intent(this, MapLokasiActivity.class);
         // The current location is passed so the map screen can open on it; with no location the
         // extras are left out.
         if(this.location != null) {
            intent.putExtra("latitude", this.location.latitude);
            intent.putExtra("longitude", this.location.longitude);
         }

         this.startActivityForResult(intent, 4);
      } else if(view == this.pickAddressButton) {
         this.startActivityForResult(new Intent(this, DaftarAlamatActivity.class), 8);
      } else if(view == this.saveButton) {
         // Name and phone are trimmed before the empty check, while the other fields are checked
         // as typed.
         String name = this.recipientName.getText().toString().trim();
         String phone = this.phoneInput.getText().toString().trim();
         String address = this.addressInput.getText().toString();
         String postalCode = this.postalCodeInput.getText().toString();
         String province = this.provinceInput.getText().toString();
         String city = this.cityInput.getText().toString();
         String district = this.districtInput.getText().toString();
         boolean missing;
         // Postal code is not required; the other six fields are.
         if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(address) && !TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(district)) {
            missing = false;
         } else {
            missing = true;
         }

         if(missing) {
            // Every empty required field gets its own error, not only the first one.
            if(TextUtils.isEmpty(name)) {
               this.recipientName.setError("Wajib diisi");
            }

            if(TextUtils.isEmpty(phone)) {
               this.phoneInput.setError("Wajib diisi");
            }

            if(TextUtils.isEmpty(address)) {
               this.addressInput.setError("Wajib diisi");
            }

            if(TextUtils.isEmpty(province)) {
               this.provinceInput.setError("Wajib diisi");
            }

            if(TextUtils.isEmpty(city)) {
               this.cityInput.setError("Wajib diisi");
            }

            if(TextUtils.isEmpty(district)) {
               this.districtInput.setError("Wajib diisi");
            }

            return;
         }

         String latitude;
         String longitude;
         if(this.location != null) {
            latitude = "" + this.location.latitude;
            longitude = "" + this.location.longitude;
         } else {
            latitude = "";
            longitude = "";
         }

         // The ids come from the region inputs' tags, which the picker and saved-address results
         // set together with the text.
         this.saveAddress(name, this.provinceInput.getTag().toString(), province, this.cityInput.getTag().toString(), city, this.districtInput.getTag().toString(), district, address, postalCode, this.primaryCheckBox.isChecked(), phone, latitude, longitude);
         // The screen closes as soon as saveAddress returns.
         this.finish();
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_detail_alamat);
      this.recipientName = this.findViewById(R.id.nama_penerima);
      this.phoneInput = this.findViewById(R.id.no_telepon);
      this.provinceInput = this.findViewById(R.id.propinsi);
      this.cityInput = this.findViewById(R.id.kota);
      this.districtInput = this.findViewById(R.id.kecamatan);
      this.addressInput = this.findViewById(R.id.alamat);
      this.postalCodeInput = this.findViewById(R.id.kodepos);
      this.primaryCheckBox = this.findViewById(R.id.alamat_utama);
      this.mapButton = this.findViewById(R.id.lokasi_map);
      this.saveButton = this.findViewById(R.id.simpan_alamat);
      this.loadingView = this.findViewById(R.id.loading_alamat);
      this.pickAddressButton = this.findViewById(R.id.pilih_alamat);
      // Without a key listener the region inputs can't be typed into, so their text and tags
      // change only through picker results, yet they still receive clicks.
      this.provinceInput.setKeyListener(null);
      this.cityInput.setKeyListener(null);
      this.districtInput.setKeyListener(null);
      this.provinceInput.setOnClickListener(this);
      this.cityInput.setOnClickListener(this);
      this.districtInput.setOnClickListener(this);
      this.mapButton.setOnClickListener(this);
      this.saveButton.setOnClickListener(this);
      this.pickAddressButton.setOnClickListener(this);
   }

   /**
    * Subclasses implement this to store the address. Latitude and longitude arrive as decimal
    * strings, or as empty strings when no location was picked.
    */
   protected abstract void saveAddress(String recipientName, String provinceId, String provinceName, String cityId, String cityName, String districtId, String districtName, String address, String postalCode, boolean isPrimary, String phone, String latitude, String longitude);

   /**
    * Tints the map button to show that a location is set; clearing the color filter undoes this.
    */
   protected void setMapLocation(double latitude, double longitude) {
      this.location = new LatLng(latitude, longitude);
      this.mapButton.setColorFilter(ContextCompat.getColor(this.context, R.color.warna_widget), PorterDuff.Mode.SRC_IN);
   }
}
