/*
 * Supplies the province-specific parts of an AddressListActivity that lists the cities of one
 * province: the title, request key, URL and province_id parameter, and two ways to build ListItem
 * rows. Rows come either from a server reply, whose "data" array is also saved to storage under
 * the province id, or from that saved copy. Each row takes its id from city_id and its label from
 * city_name.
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
 * City list of the province given as extra province_id. Every fetched list is also cached per
 * province for getCachedItems.
 */
public class KotaActivity extends AddressListActivity {

	/**
	 * Read from the launching intent on every call; it keys both the request parameter and the
	 * storage entry, so the fetch and the cache refer to the same province.
	 */
	private String getProvinceId() {
		return getIntent().getStringExtra("province_id");
	}

	@Override
	protected ArrayList parseItems(JSONObject json) throws JSONException {
		ArrayList items = new ArrayList();
		JSONArray list = json.getJSONArray("data");

		// The raw array is saved before parsing the rows, so it is stored even if a later element
		// lacks a field and the loop throws.
		storage.setKota(getProvinceId(), list.toString());

		// Each element needs city_id and city_name; a missing one throws JSONException out of
		// parseItems.
		for(int i = 0;i < list.length();i++){
			json = list.getJSONObject(i);
			items.add(new ListItem(
				json.getString("city_id"),
				json.getString("city_name")
			));
		}

		return items;
	}

	@Override
	protected ArrayList getCachedItems() {
		ArrayList items = new ArrayList();
		try {
			JSONArray array = storage.getKota(getProvinceId());
			for(int i = 0;i < array.length();i++){
				JSONObject json = array.getJSONObject(i);
				items.add(new ListItem(
					json.getString("city_id"),
					json.getString("city_name")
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
		return "Kota";
	}

	@Override
	protected String getRequestKey() {
		return "ongkir-city";
	}

	@Override
	protected String getRequestUrl() {
		return apiUrls.getOngkirCityUrl();
	}

	@Override
	protected HashMap getRequestParams() {
		HashMap<String, String> params = new HashMap<>();
		// province_id is the only parameter sent with the city request.
		params.put("province_id", getProvinceId());
		return params;
	}

}
