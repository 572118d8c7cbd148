/*
 * Gives the shop screens a shared options menu and action-bar setup. onCreate reads the back,
 * drawer and title hooks once, while onCreateOptionsMenu reads menuVisible and isCartEnabled each
 * time the menu is rebuilt. onResume and setMenuVisible both force that rebuild, which also
 * refreshes the cart count in the title.
 */
package id.te.bisabayar.activity.tokoonline;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;

import app.data.AppDatabase;
import app.prefs.GuestPrefs;

import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

/**
 * Base of the shop screens: a toolbar with product search (opens ListBarangBelanjaActivity with
 * the keyword) and the cart icon (opens CartActivity, titled with the number of items in the
 * cart). Subclasses switch parts on and off through the hooks.
 */
public abstract class BaseDetailActivity extends BaseActivity {
    /**
     * Read only in onCreateOptionsMenu, so a change takes effect through the invalidateOptionsMenu
     * call in setMenuVisible.
     */
    private boolean menuVisible = true;

    protected boolean isCartEnabled() {
        return true;
    }

    protected boolean isBackEnabled() {
        return false;
    }

    protected boolean isTitleVisible() {
        return true;
    }

    protected boolean isDrawerEnabled() {
        return false;
    }

    protected boolean isBottomBarEnabled() {
        return false;
    }

    protected boolean isGuestLoggedIn() {
        return GuestPrefs.getInstance().isLoggedIn();
    }

    protected void setMenuVisible(boolean visible) {
        menuVisible = visible;
        invalidateOptionsMenu();
    }

    protected void setHeaderVisible(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Does nothing on a theme without an action bar.
            if (visible)
                actionBar.show();
            else
                actionBar.hide();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // With the defaults (no back, no drawer) the up arrow stays hidden; if either hook
            // returns true, the arrow is shown.
            actionBar.setDisplayHomeAsUpEnabled(isBackEnabled() || isDrawerEnabled());
            actionBar.setDisplayShowTitleEnabled(isTitleVisible());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart count may have changed in another screen.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no menu at all, including search.
        if (!menuVisible)
            return false;
        getMenuInflater().inflate(R.menu.menu_toko_online, menu);

        MenuItem cartItem = menu.findItem(R.id.action_cart);
        cartItem.setVisible(isCartEnabled());
        // For example, a sum of 3 from AppDatabase gives the title "Keranjang (3)"; the title is
        // computed even when the cart item is hidden.
        cartItem.setTitle("Keranjang (" + AppDatabase.getInstance().sumCartQuantity() + ")");

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint("Cari barang");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Collapsing first closes the search field so it is not left open when the user
                // comes back.
                searchItem.collapseActionView();
                startActivity(new Intent(context, ListBarangBelanjaActivity.class).putExtra("keyword", query.trim()));
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the default handling; a search starts only on
                // submit.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_cart) {
            startActivity(new Intent(this, CartActivity.class));
            return true;
        }
        // Other items, such as the up arrow, go to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
