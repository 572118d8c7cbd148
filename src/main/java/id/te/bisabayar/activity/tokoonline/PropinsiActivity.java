/*
 * Supplies the province list to the shared AddressListActivity: its title, request key, URL from
 * apiUrls and no request parameters. The "data" array of a network reply is stored in storage and
 * then parsed into Province items, and getCachedItems rebuilds the same items from that stored
 * array.
 */
package id.te.bisabayar.activity.tokoonline;

import app.model.Province;
import app.share.DialogUtil;

import address.AddressListActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropinsiActivity extends AddressListActivity {
	
	@Override
	protected ArrayList parseItems(JSONObject json) throws JSONException {
		ArrayList items = new ArrayList();
		JSONArray list = json.getJSONArray("data");
		
		// The array is stored before the loop, so the cache holds the raw reply even if an entry
		// later fails to parse.
		storage.setPropinsi(list.toString());
		
		for(int i = 0;i < list.length();i++){
			// Each entry needs both "province_id" and "province"; a missing one throws
			// JSONException to the caller.
			json = list.getJSONObject(i);
			items.add(new Province(
				json.getString("province_id"),
				json.getString("province")
			));
		}
		
		return items;
	}

	@Override
	protected ArrayList getCachedItems() {
		ArrayList items = new ArrayList();
		try {
			JSONArray array = storage.getPropinsi();
			for(int i = 0;i < array.length();i++){
				JSONObject json = array.getJSONObject(i);
				items.add(new Province(
					json.getString("province_id"),
					json.getString("province")
				));
			}
		}catch(JSONException e){
			// On a parse error, the items read before the failing entry are still returned.
			e.printStackTrace();
			DialogUtil.showToast(this, "Gagal menampilkan data dari storage: "+e.getMessage());
		}
		return items;
	}

	@Override
	protected String getListTitle() {
		return "Propinsi";
	}

	@Override
	protected String getRequestKey() {
		return "ongkir-province";
	}

	@Override
	protected String getRequestUrl() {
		return apiUrls.getOngkirProvinceUrl();
	}

	@Override
	protected HashMap getRequestParams() {
		return null;
	}
	
}
