/*
 * Caches region lists as JSON text in private SharedPreferences: provinces under one key, cities
 * per province and subdistricts per city under keys built from the parent id. Setters store raw
 * strings, and parsing happens only on read. init must precede getInstance.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

public class RegionStore {
    private static RegionStore instance;
    private SharedPreferences prefs;

    private RegionStore(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_wilayah_storage", Context.MODE_PRIVATE);
    }

    public static RegionStore getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new RegionStore(context);
    }

    private String readString(String key) {
        return prefs.getString(key, "");
    }

    private void writeString(String key, String val) {
        prefs.edit().putString(key, val).commit();
    }

    /**
     * A missing or empty value returns a new empty array. Text that fails to parse prints a stack
     * trace and also returns an empty array, so callers never receive null.
     */
    private JSONArray readArray(String key) {
        JSONArray arr = new JSONArray();

        String str = readString(key);
        if (str.length() > 0) {
            try {
                arr = new JSONArray(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return arr;
    }

    public JSONArray getPropinsi() {
        return readArray("propinsi");
    }

    /**
     * Each province gets its own key, so province "12" reads "kota-12". Lists for different
     * provinces do not overwrite each other.
     */
    public JSONArray getKota(String provinceId) {
        return readArray("kota-" + provinceId);
    }

    public JSONArray getKecamatan(String cityId) {
        return readArray("kecamatan-" + cityId);
    }

    /**
     * The text is stored unchecked. Invalid JSON is only detected by readArray when it is read
     * later.
     */
    public void setPropinsi(String data) {
        writeString("propinsi", data);
    }

    public void setKota(String provinceId, String data) {
        writeString("kota-" + provinceId, data);
    }

    public void setKecamatan(String cityId, String data) {
        writeString("kecamatan-" + cityId, data);
    }
}
