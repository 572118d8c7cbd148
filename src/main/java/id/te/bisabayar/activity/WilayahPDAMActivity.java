/*
 * Lets the user pick a PDAM region and returns its name and code to the caller as the activity
 * result. The region list comes from a cached server response in preferences when one exists.
 * Otherwise it comes from a "pdam_product" request, and a successful response is cached for next
 * time. Parsed regions are kept in pdamList, and the toolbar search box filters them by title into
 * filteredPdamList and refills the adapter. Tapping an item ends the screen with RESULT_OK.
 */
package id.te.bisabayar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.ImageListAdapter;

import api.ApiErrorHandler;
import util.SpacingItemDecoration;

import id.te.duniapulsaku.R;

import java.util.ArrayList;

import app.model.ImageItem;

import app.net.RequestParamsBuilder;
import app.net.RequestSender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.share.DialogUtil;
import app.share.ToastUtil;

public class WilayahPDAMActivity extends BaseActivity {
    /**
     * Holds the full parsed list. Filtering never removes from it, so clearing the search restores
     * every region.
     */
    private ArrayList pdamList = new ArrayList();
    private ArrayList filteredPdamList = new ArrayList();
    /**
     * The caller reads the pdam_name and pdam_code extras from the returned intent.
     */
    private void onItemClick(Object item, int position, View view){
        ImageItem itemImage = (ImageItem) item;
        Intent i = new Intent();
        i.putExtra("pdam_name", itemImage.getTitle());
        i.putExtra("pdam_code", itemImage.getCode());
        setResult(RESULT_OK, i);
        finish();
    }

    private ImageListAdapter pdamAdapter;

    /**
     * Reads "result" as an array of objects with pdam_name and pdam_code. A missing or empty array
     * leaves the list untouched, while a missing field throws JSONException to the caller. Items
     * are appended to whatever pdamList already holds.
     */
    private void parsePdamList(JSONObject parent) throws JSONException {
        JSONArray jsonArray = parent.optJSONArray("result");
        if (jsonArray  != null && jsonArray.length() > 0){
            for (int x = 0; x < jsonArray.length(); x++){
                JSONObject pdamProduct = jsonArray.getJSONObject(x);
                String namaOperator = pdamProduct.getString("pdam_name");
                String code = pdamProduct.getString("pdam_code");
                pdamList.add(new ImageItem(R.drawable.pdam, code, namaOperator,""));
            }
            pdamAdapter.addItems(pdamList);
        }
    }

    /**
     * Case-insensitive substring match on trimmed title and query: a query of " jaya " becomes
     * "jaya" and matches "Tirta Jaya". An empty query shows the full list. A query of only spaces
     * is not empty, but it trims to "" and so matches every title.
     */
    private void filterPdamList(String cariNama){
        if (cariNama.length() == 0) {
            pdamAdapter.clearItems();
            pdamAdapter.addItems(pdamList);
        } else {
            filteredPdamList.clear();
            for (int x = 0; x < pdamList.size(); x++) {
                ImageItem item = (ImageItem) pdamList.get(x);
                if (item.getTitle().toLowerCase().trim().contains(cariNama.toLowerCase().trim())) {
                    filteredPdamList.add(item);
                }
            }
            pdamAdapter.clearItems();
            pdamAdapter.addItems(filteredPdamList);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Wilayah PDAM");
        setContentView(R.layout.recycler_view_only);

        pdamAdapter = new ImageListAdapter(this);
        pdamAdapter.setOnItemClickListener((item, position, itemView) -> onItemClick(item, position, itemView));

        RecyclerView recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacingItemDecoration(balanceHelper.dpToPx(8.0F)));
        recyclerView.setAdapter(pdamAdapter);

        // Use the cached region list if there is one, otherwise fetch it from the server
        String savedList = preferences.getPdamRegionResponse();
        // An empty string means nothing is cached. A cache that fails to parse shows the error as
        // a toast, and the list stays empty.
        if (savedList.length() > 0) {
            try {
                JSONObject savedListObj = new JSONObject(savedList);
                parsePdamList(savedListObj);
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showInfo(this, e.getMessage());
            }
        } else {
            if (serverHelper.isOnline()) {
                // Both callbacks dismiss the dialog first, so it closes whatever the outcome.
                showProcessingDialog();
                new RequestSender().requestAsync(
                        this, apiEndpoints.getApiUrl(), new RequestParamsBuilder(this).buildRequest("pdam_product"), new RequestSender.ResponseCallback() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                try {
                                    dismissLoadingDialog();
                                    // Only responses with error_code 0 are cached, so a failed
                                    // call is made again the next time the screen opens. Any other
                                    // code goes to ApiErrorHandler.
                                    if (result.getInt("error_code") == 0) {
                                        preferences.setPdamRegionResponse(result.toString());
                                        parsePdamList(result);
                                    } else {
                                        ApiErrorHandler.handle(context, result);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.showInfo(context, e.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(String message) {
                                dismissLoadingDialog();
                                ToastUtil.showInfo(context, message);
                            }
                        }
                );
            } else {
                // Offline with no cache, the list stays empty.
                DialogUtil.showNoInternetToast(this);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cari_lokasi, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint("Cari Wilayah PDAM");

        SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                filterPdamList(newText);
                return true;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterPdamList(query);
                return true;
            }
        };
        searchView.setOnQueryTextListener(listener);


        // Opens the search field expanded and focused as soon as the menu is built, so typing
        // filters the list at once.
        searchItem.expandActionView();
        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();
        return true;
    }

}
