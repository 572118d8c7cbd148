// Small stand-in for the Google Places SDK (AutocompleteSupportFragment), written for this app.
package com.google.android.libraries.places.widget;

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

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.data.ApiEndpoints;

/**
 * A search field: the text typed is looked up with the Google geocoding web service (reached
 * through the app's ApiEndpoints.route) when the search key is pressed, and the first place found
 * goes to the PlaceSelectionListener (onError with the service's status when nothing is found or
 * the lookup fails). The field carries the app's id places_autocomplete_search_input when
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
        // The stub searches only when the search or Enter key is pressed and keeps the first
        // geocoding result. The SDK widget instead opens an autocomplete screen that suggests
        // places as the user types and returns the one the user picks.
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
        new Thread(() -> {
            Place place = null;
            String error;
            try {
                String url = ApiEndpoints.route("https://maps.googleapis.com/maps/api/geocode/json")
                        + "?address=" + URLEncoder.encode(query, "UTF-8") + "&language=id";
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                StringBuilder body = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        body.append(line);
                    }
                } finally {
                    connection.disconnect();
                }
                JSONObject response = new JSONObject(body.toString());
                error = response.optString("status");
                JSONArray results = response.optJSONArray("results");
                if (results != null && results.length() > 0) {
                    JSONObject result = results.getJSONObject(0);
                    JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                    // The NAME field gets the geocoding formatted address, or the query itself,
                    // rather than the place name the SDK's getName returns.
                    place = new Place(placeFields.contains(Place.Field.NAME) ? result.optString("formatted_address", query) : null,
                            placeFields.contains(Place.Field.LAT_LNG) ? new LatLng(location.getDouble("lat"), location.getDouble("lng")) : null);
                }
            } catch (Exception e) {
                error = e.toString();
            }
            Place found = place;
            String message = error;
            mainHandler.post(() -> {
                if (placeSelectionListener == null) {
                    return;
                }
                if (found != null) {
                    placeSelectionListener.onPlaceSelected(found);
                } else {
                    placeSelectionListener.onError(new Status(CommonStatusCodes.ERROR, message));
                }
            });
        }).start();
    }
}
