/*
 * Abstract searchable list used as a picker. Subclasses supply the title, request URL, request
 * key, extra parameters, cached items and JSON parsing. onCreate shows the cached items when there
 * are any; otherwise, when online, it posts one request and fills the list from the parsed
 * response. The search box filters the loaded items in memory. Tapping an item returns its id and
 * name under "id" and "nama" with RESULT_OK, the extras AddressFormActivity reads from its region
 * pickers.
 */
package address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ListItem;
import app.prefs.ApiUrls;
import app.prefs.RegionStore;
import app.adapter.LocationAdapter;
import auth.AuthParams;
import app.share.DialogUtil;
import app.share.ToastUtil;
import api.ApiErrorHandler;
import util.SpacingItemDecoration;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AddressListActivity extends BaseActivity {
   private LocationAdapter adapter;
   /**
    * Full loaded list; filteredItems is a reused buffer that is refilled on each non-empty query.
    */
   private ArrayList items;
   private ArrayList filteredItems;
   protected RegionStore storage;
   protected ApiUrls apiUrls;

   public AddressListActivity() {
      this.items = new ArrayList();
      this.filteredItems = new ArrayList();
      this.storage = RegionStore.getInstance();
      this.apiUrls = ApiUrls.getInstance();
   }

   /**
    * Hides the soft keyboard before finishing. A new View stands in when nothing has focus, so
    * there is always a view to take a window token from.
    */
   private void returnSelectedItem(Object item, int position, View view) {
      ListItem listItem = (ListItem)item;
      Intent result = new Intent();
      result.putExtra("id", listItem.getId());
      result.putExtra("nama", listItem.getName());
      View focused = this.getCurrentFocus();
      if(focused == null) {
         focused = new View(this.context);
      }

      InputMethodManager inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
      if(inputManager != null) {
         inputManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
      }

      this.setResult(RESULT_OK, result);
      this.finish();
   }

   /**
    * An empty query restores the full list. Otherwise the match is a case-insensitive substring
    * test with both sides trimmed, so "kart" matches "Jakarta".
    */
   private void filterItems(String query) {
      if(query.length() == 0) {
         this.adapter.clearItems();
         this.adapter.addItems(this.items);
      } else {
         this.filteredItems.clear();

         for(int i = 0; i < this.items.size(); ++i) {
            ListItem listItem = (ListItem)this.items.get(i);
            if(listItem.getName().toLowerCase().trim().contains(query.toLowerCase().trim())) {
               this.filteredItems.add(listItem);
            }
         }

         this.adapter.clearItems();
         this.adapter.addItems(this.filteredItems);
      }

   }

   protected abstract HashMap getRequestParams();

   protected abstract String getRequestKey();

   protected abstract ArrayList parseItems(JSONObject json) throws JSONException;

   protected abstract ArrayList getCachedItems();

   protected abstract String getListTitle();

   protected abstract String getRequestUrl();

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setTitle(this.getListTitle());
      this.setContentView(R.layout.recycler_view_only);
      this.adapter = new LocationAdapter(this);
      this.adapter.setOnItemClickListener((item, position, itemView) -> this.returnSelectedItem(item, position, itemView));
      RecyclerView rv = this.findViewById(R.id.rv);
      rv.setLayoutManager(new LinearLayoutManager(this));
      rv.addItemDecoration(new SpacingItemDecoration(this.balanceHelper.dpToPx(8.0F)));
      rv.setAdapter(this.adapter);
      // The cache is only read here; a fetched list is not written back to it.
      ArrayList cachedItems = this.getCachedItems();
      if(cachedItems.size() > 0) {
         this.items.addAll(cachedItems);
         this.adapter.addItems(this.items);
      } else if(this.serverHelper.isOnline()) {
         this.showProcessingDialog();
         // The body carries the auth parameters built from the request key, followed by the
         // subclass's own parameters.
         AndroidNetworking.post(this.getRequestUrl()).addBodyParameter(new AuthParams(this).build(this.getRequestKey())).addBodyParameter(this.getRequestParams()).doNotCacheResponse().build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject obj) {
               try {
                  AddressListActivity.this.dismissLoadingDialog();
                  // Any code other than "ok", in any letter case, leaves the list empty and shows
                  // a toast. A parse failure shows the exception message instead.
                  if(obj.getString("code").equalsIgnoreCase("ok")) {
                     AddressListActivity.this.items.addAll(AddressListActivity.this.parseItems(obj));
                     AddressListActivity.this.adapter.addItems(AddressListActivity.this.items);
                  } else {
                     ToastUtil.showInfo(AddressListActivity.this.context, "Gagal mengambil data " + AddressListActivity.this.getListTitle());
                  }
               } catch (Exception e) {
                  e.printStackTrace();
                  ToastUtil.showInfo(AddressListActivity.this.context, e.getMessage());
               }

            }

            @Override
            public void onError(ANError error) {
               try {
                  AddressListActivity.this.dismissLoadingDialog();
                  ApiErrorHandler.handle(AddressListActivity.this.context, error);
               } catch (Exception e) {
                  e.printStackTrace();
                  ToastUtil.showInfo(AddressListActivity.this.context, e.getMessage());
               }

            }
         });
      } else {
         // With no cache and no connection, the list stays empty.
         DialogUtil.showNoInternetToast(this);
      }

   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      this.getMenuInflater().inflate(R.menu.menu_cari_lokasi, menu);
      MenuItem item = menu.findItem(R.id.action_search);
      SearchView searchView = (SearchView)item.getActionView();
      searchView.setQueryHint("Cari " + this.getListTitle());
      searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
         @Override
         public boolean onQueryTextChange(String newText) {
            AddressListActivity.this.filterItems(newText);
            return true;
         }

         @Override
         public boolean onQueryTextSubmit(String query) {
            AddressListActivity.this.filterItems(query);
            return true;
         }
      });
      // The search field is expanded and focused at once, so typing starts filtering without a
      // tap.
      item.expandActionView();
      searchView.setIconifiedByDefault(true);
      searchView.setFocusable(true);
      searchView.setIconified(false);
      searchView.requestFocusFromTouch();
      return true;
   }
}
