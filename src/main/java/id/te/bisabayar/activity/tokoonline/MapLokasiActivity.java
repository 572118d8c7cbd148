/*
 * Lets the user pick a point on a Google map and returns the camera's current target as latitude
 * and longitude extras with RESULT_OK. onCreate sets up the Places autocomplete search, which
 * moves the camera to a chosen place, and requests the map asynchronously. onMapReady then keeps
 * the map and centres it on the incoming coordinates or on the device's last known location. If
 * location permission is missing, the SecurityException leads to a permission request, and a
 * granted result retries the location lookup.
 */
package id.te.bisabayar.activity.tokoonline;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import app.share.ToastUtil;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.Place.Field;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

import java.util.Arrays;

public class MapLokasiActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs; after that it is used by every camera move and by the save
     * action, which does nothing before then.
     */
    private GoogleMap map;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Pads the map 60dp at the top and bottom, which insets its controls and camera target
        // from those edges.
        int padding = balanceHelper.dpToPx(60);
        map.setPadding(0, padding, 0, padding);
        Intent intent = getIntent();

        try {
            // 1000 marks a missing coordinate
            double latitude = intent.getDoubleExtra("latitude", 1000);
            // Latitudes lie within ±90, so 1000 can't be a real value. When a latitude is present
            // the camera jumps there at zoom 14; otherwise the last known location is fetched.
            if (latitude != 1000) {
                double longitude = intent.getDoubleExtra("longitude", 1000);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 14));
            } else {
                requestCurrentLocation();
            }
            // Without location permission this throws SecurityException. The catch asks for
            // ACCESS_FINE_LOCATION with request code 200, the code checked in
            // onRequestPermissionsResult.
            map.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            e.printStackTrace();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
        }

        // These settings sit outside the try, so they apply whether or not permission was granted.
        UiSettings settings = map.getUiSettings();
        settings.setZoomControlsEnabled(true);
        settings.setCompassEnabled(true);
        settings.setMyLocationButtonEnabled(true);
        settings.setMapToolbarEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pilih_lokasi);

        // Expects the layout to hold an AutocompleteSupportFragment under this id.
        AutocompleteSupportFragment autocompleteSupportFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);

        autocompleteSupportFragment.setHint("Cari lokasi");
        // Only name and coordinates are requested for a picked place; the getLatLng call below
        // depends on LAT_LNG being in this list.
        autocompleteSupportFragment.setPlaceFields(Arrays.asList(Field.NAME, Field.LAT_LNG));
        autocompleteSupportFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onError(@NonNull Status status) {
                ToastUtil.showFailure(context, "Gagal menampilkan daftar lokasi: " + status.getStatusMessage());
            }

            @Override
            public void onPlaceSelected(@NonNull Place place) {
                // A place picked before the map is ready is ignored; otherwise the camera moves
                // there at zoom 13.
                if (map != null)
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 13));
            }
        });

        // Finds the Places widget's own search field by its library id to resize its text. If the
        // field isn't found, the size is left alone.
        EditText editText = autocompleteSupportFragment.getView()
                .findViewById(R.id.places_autocomplete_search_input);
        if (editText != null) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen._10sdp));
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map is delivered to this activity's onMapReady.
        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_terapkan_perubahan, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.simpan) {
            // A save tapped before the map is ready is ignored, as there is no camera target yet.
            if (map == null) return true;
            // The result is the camera's current target, not the last searched place, so whatever
            // point is centred when saving is returned.
            LatLng latLng = map.getCameraPosition().target;
            setResult(Activity.RESULT_OK, new Intent()
                    .putExtra("latitude", latLng.latitude)
                    .putExtra("longitude", latLng.longitude));
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only answers to request code 200 are handled. Each granted ACCESS_FINE_LOCATION entry,
        // matched ignoring case, retries the lookup and turns on the location layer.
        if (requestCode == 200 && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                int result = grantResults[i];
                String permission = permissions[i];

                if (result == PackageManager.PERMISSION_GRANTED &&
                        permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    try {
                        requestCurrentLocation();
                        map.setMyLocationEnabled(true);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Asks the fused provider for the last known fix. The success listener is tied to this
     * activity, and moveToLocation handles a null fix.
     */
    private void requestCurrentLocation() {
        FusedLocationProviderClient client = LocationServices
                .getFusedLocationProviderClient(MapLokasiActivity.this);
        client.getLastLocation().addOnSuccessListener(MapLokasiActivity.this,
                this::moveToLocation);
    }

    /**
     * Zoom 14 matches the incoming-coordinates case in onMapReady. A null fix or a map that isn't
     * ready leaves the camera where it is.
     */
    private void moveToLocation(Location location) {
        if (location != null && map != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    location.getLatitude(), location.getLongitude()), 14));
        }
    }
}
