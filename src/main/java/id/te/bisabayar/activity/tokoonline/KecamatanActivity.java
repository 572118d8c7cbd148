/*
 * Supplies the city-specific parts of an AddressListActivity that lists the districts of one city:
 * the title, request key, URL and city_id parameter, and two ways to build ListItem rows. Rows
 * come either from a server reply, whose "data" array is also saved to storage under the city id,
 * or from that saved copy. Each row takes its id from subdistrict_id and its label from
 * subdistrict_name.
 */
package id.te.bisabayar.activity.tokoonline;

import app.model.ListItem;
import app.share.DialogUtil;

import address.AddressListActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * District list of the city given as extra city_id. Every fetched list is also cached per
 * city for getCachedItems.
 */
public class KecamatanActivity extends AddressListActivity {

	/**
	 * Read from the launching intent on every call; it keys both the request parameter and the
	 * storage entry, so the cache and the fetch always refer to the same city.
	 */
	private String getCityId() {
		return getIntent().getStringExtra("city_id");
	}

	@Override
	protected ArrayList parseItems(JSONObject json) throws JSONException {
		ArrayList items = new ArrayList();
		JSONArray list = json.getJSONArray("data");

		// The raw array is saved before any row is parsed, so it is stored even if a later element
		// lacks a field and the loop throws.
		storage.setKecamatan(getCityId(), list.toString());

		// Each element needs subdistrict_id and subdistrict_name; a missing one throws
		// JSONException out of parseItems.
		for(int i = 0;i < list.length();i++){
			json = list.getJSONObject(i);
			items.add(new ListItem(
				json.getString("subdistrict_id"),
				json.getString("subdistrict_name")
			));
		}

		return items;
	}

	@Override
	protected ArrayList getCachedItems() {
		ArrayList items = new ArrayList();
		try {
			JSONArray array = storage.getKecamatan(getCityId());
			for(int i = 0;i < array.length();i++){
				JSONObject json = array.getJSONObject(i);
				items.add(new ListItem(
					json.getString("subdistrict_id"),
					json.getString("subdistrict_name")
				));
			}
		}catch(JSONException e){
			e.printStackTrace();
			DialogUtil.showToast(this, "Gagal menampilkan data dari storage: "+e.getMessage());
		}
		return items;
	}

	@Override
	protected String getListTitle() {
		return "Kecamatan";
	}

	@Override
	protected String getRequestKey() {
		return "ongkir-subdistrict";
	}

	@Override
	protected String getRequestUrl() {
		return apiUrls.getOngkirSubdistrictUrl();
	}

	@Override
	protected HashMap getRequestParams() {
		HashMap<String, String> params = new HashMap<>();
		// city_id is the only parameter sent with the district request.
		params.put("city_id", getCityId());
		return params;
	}

}
