// Small stand-in for the Google Places SDK (AutocompleteSupportFragment), written for this app.
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A search field: the text typed is looked up with the platform Geocoder when the search key is
 * pressed, and the first place found goes to the PlaceSelectionListener (onError when nothing is
 * found or the lookup fails). The field carries the app's id places_autocomplete_search_input when
 * the app declares one.
 */
public class AutocompleteSupportFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private EditText searchInput;
    private CharSequence hint;
    private List<Place.Field> placeFields = new ArrayList<>();
    private PlaceSelectionListener placeSelectionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchInput = new EditText(requireContext());
        int id = getResources().getIdentifier("places_autocomplete_search_input", "id", requireContext().getPackageName());
        searchInput.setId(id != 0 ? id : View.generateViewId());
        searchInput.setSingleLine(true);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setHint(hint);
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                search(v.getText().toString().trim());
                return true;
            }
            return false;
        });
        return searchInput;
    }

    public AutocompleteSupportFragment setHint(CharSequence hint) {
        this.hint = hint;
        if (searchInput != null) {
            searchInput.setHint(hint);
        }
        return this;
    }

    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = new ArrayList<>(placeFields);
        return this;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.placeSelectionListener = listener;
    }

    private void search(String query) {
        if (query.isEmpty()) {
            return;
        }
        Geocoder geocoder = new Geocoder(requireContext(), Locale.getDefault());
        new Thread(() -> {
            Place place = null;
            String error = "Lokasi tidak ditemukan";
            try {
                List<Address> addresses = geocoder.getFromLocationName(query, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    String name = address.getFeatureName() != null ? address.getFeatureName() : query;
                    place = new Place(placeFields.contains(Place.Field.NAME) ? name : null,
                            placeFields.contains(Place.Field.LAT_LNG) ? new LatLng(address.getLatitude(), address.getLongitude()) : null);
                }
            } catch (Exception e) {
                error = e.getMessage();
            }
            Place found = place;
            String message = error;
            mainHandler.post(() -> {
                if (placeSelectionListener == null) {
                    return;
                }
                if (found != null) {
                    searchInput.setText(found.getName() != null ? found.getName() : query);
                    placeSelectionListener.onPlaceSelected(found);
                } else {
                    placeSelectionListener.onError(new Status(CommonStatusCodes.ERROR, message));
                }
            });
        }).start();
    }
}
