/*
 * Shows the shop categories stored in the config as a plain list and, when a row is tapped,
 * returns that category's id and name as the result and closes. The config text is parsed as a
 * JSON array of objects with "id" and "name", copied into two parallel lists that the adapter and
 * the click handler both index by row position.
 */
package id.te.bisabayar.activity.tokoonline;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.prefs.ConfigPrefs;
import app.share.DialogUtil;

import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Picks a category from the shop config and returns its category_id and category_name.
 */
public class KategoriActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pilih Kategori");
        setContentView(R.layout.activity_kategori);

        // Both lists are filled pair by pair in array order, so list row i maps to ids.get(i) and
        // names.get(i); the click lambda captures both.
        final ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        try {
            String categories = ConfigPrefs.getInstance().getCategory().trim();
            // Blank config text skips parsing, so both lists stay empty and the list shows no
            // rows, with no error.
            if (categories.length() > 0) {
                JSONArray array = new JSONArray(categories);
                for (int i = 0; i < array.length(); i++) {
                    ids.add(array.getJSONObject(i).getString("id"));
                    names.add(array.getJSONObject(i).getString("name"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed config shows the parser's message in a toast, and the list still opens
            // with whatever rows were added before the failure.
            DialogUtil.showToast(this, "Gagal menampilkan kategori: " + e.getMessage());
        }

        ListView list = findViewById(R.id.list_kategori);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The result intent carries both the id and the display name, so the caller can show
            // the choice without another lookup.
            setResult(RESULT_OK, new Intent()
                    .putExtra("category_id", ids.get(position))
                    .putExtra("category_name", names.get(position)));
            finish();
        });
    }
}
