/*
 * Shows a two-column grid of shop products, fetched page by page from the product endpoint.
 * Results are narrowed by the keyword or category from the launching intent and by sort and filter
 * values picked in dialogs. onCreate reads the extras, wires the adapter, grid, scroll listener
 * and buttons, then asks for page 1. The scroll listener raises page and calls loadProducts again,
 * gated by the shared hasNextPage and loading flags. Applying a sort or filter calls resetPaging
 * before reloading, and tapping a product opens DetailBarangActivity with it.
 */
package id.te.bisabayar.activity.tokoonline;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.franmontiel.fullscreendialog.FullScreenDialogFragment;
import com.google.gson.Gson;

import app.adapter.ProductAdapter;
import app.fragment.FilterFragment;
import app.fragment.SortFragment;
import app.prefs.ApiUrls;
import app.prefs.ConfigPrefs;
import app.share.DialogUtil;

import auth.AuthParams;

import id.te.duniapulsaku.R;

import api.ApiErrorHandler;
import util.SpacingItemDecoration;

import app.model.ProductDetail;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListBarangBelanjaActivity extends BaseDetailActivity implements View.OnClickListener {

    private ProductAdapter adapter;
    private GridLayoutManager layoutManager;
    private View loadMoreLayout;
    /**
     * Query values sent with every request. Each defaults to an empty string, so a criterion that
     * was never set still goes out, with an empty value.
     */
    private String keyword = "";
    private String categoryId = "";
    private String sort = "";
    private String maxPrice = "";
    private String minPrice = "";
    private String condition = "";

    /**
     * 1-based page number sent as the page parameter. The scroll listener raises it, a failed
     * request takes it back, and resetPaging sets it back to 1.
     */
    private int page = 1;
    /**
     * Page size, read once from ConfigPrefs when the activity is constructed and sent unchanged as
     * per_page.
     */
    private int perPage = ConfigPrefs.getInstance().getPerPage();
    /**
     * Copied from the server's next_page flag after each reply. While it is false, the scroll
     * listener never asks for another page.
     */
    private boolean hasNextPage = true;
    /**
     * True from the moment a request is sent until either callback clears it, so idle scroll
     * events during a request don't start a second one.
     */
    private boolean loading = false;
    /**
     * Raised by every reset, so a reply to a request sent before the latest sort or filter is
     * dropped instead of mixing into the new list.
     */
    private int searchCount = 0;

    private View sortButton;
    private View filterButton;

    /**
     * Fixed answers to BaseDetailActivity hooks: cart disabled, back enabled.
     */
    @Override
    protected boolean isCartEnabled() {
        return false;
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    /**
     * Sort and filter share this listener, and the view's identity picks the branch. Each branch
     * supplies its own fragment class, title text, result handler and tag. Any other view leaves
     * dialog null, so the final call is skipped.
     */
    @Override
    public void onClick(View v) {
        FullScreenDialogFragment dialog = null;
        String dialogTag = null;

        if (v == sortButton) {
            dialog = new FullScreenDialogFragment.Builder(this)
                    .setConfirmButton("Terapkan")
                    .setTitle("Urutkan")
                    .setContent(SortFragment.class, null)
                    .setOnConfirmListener(bundle -> applySort(bundle))
                    .build();
            dialogTag = "SORT_DIALOG";
        } else if (v == filterButton) {
            dialog = new FullScreenDialogFragment.Builder(this)
                    .setConfirmButton("Terapkan")
                    .setTitle("Filter")
                    .setContent(FilterFragment.class, null)
                    .setOnConfirmListener(bundle -> applyFilter(bundle))
                    .build();
            dialogTag = "FILTER_DIALOG";
        }

        if (dialog != null) {
            dialog.show(getSupportFragmentManager(), dialogTag);
        }
    }

    /**
     * A missing sort key becomes empty. Paging restarts at page 1 so the new order doesn't mix
     * with rows already loaded.
     */
    private void applySort(Bundle bundle) {
        sort = bundle.getString("sort", "");
        resetPaging();
        loadProducts();
    }

    /**
     * All three filter values are replaced together, so a key absent from the result clears that
     * filter rather than keeping its old value. Paging is reset for the same reason as in
     * applySort.
     */
    private void applyFilter(Bundle bundle) {
        maxPrice = bundle.getString("max_harga", "");
        minPrice = bundle.getString("min_harga", "");
        condition = bundle.getString("kondisi", "");
        resetPaging();
        loadProducts();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_barang_belanja);

        // Expects the launching intent to carry extras. A keyword wins over a category for the
        // title, and when both are empty the title is left unchanged.
        Bundle bundle = getIntent().getExtras();
        keyword = bundle.getString("keyword", "");
        categoryId = bundle.getString("category_id", "");
        String categoryName = bundle.getString("category_name", "");

        if (!TextUtils.isEmpty(keyword))
            setTitle(categoryName = keyword);
        else if (!TextUtils.isEmpty(categoryId))
            setTitle(categoryName);

        adapter = new ProductAdapter(this);
        adapter.setOnItemClickListener((item, position, view) -> openDetail(item, position, view));

        loadMoreLayout = findViewById(R.id.layout_load_more);
        // Match-parent width and height, with 4dp margins on the left and right. The
        // same spacing value also goes to SpacingItemDecoration.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        int spacing = balanceHelper.dpToPx(4);
        layoutParams.setMargins(spacing, 0, spacing, 0);

        // Two columns per row.
        layoutManager = new GridLayoutManager(context, 2);
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutParams(layoutParams);
        rv.setLayoutManager(layoutManager);
        rv.addItemDecoration(new SpacingItemDecoration(spacing));
        rv.setAdapter(adapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A page is requested only when all of these hold: hasNextPage is set, the adapter
                // is non-empty, the two layout-manager values sum exactly to the item count,
                // scrolling has gone idle, and no request is in flight.
                int visibleCount = layoutManager.getChildCount();
                int firstVisible = layoutManager.findFirstVisibleItemPosition();

                // load the next page once the list has been scrolled to its end
                if (hasNextPage
                        && adapter.getItemCount() > 0
                        && (visibleCount + firstVisible) == adapter.getItemCount()
                        && newState == RecyclerView.SCROLL_STATE_IDLE
                        && !loading) {
                    // page is raised only when connected, so an offline attempt doesn't skip a
                    // page number.
                    if (serverHelper.isOnline()) {
                        page++;
                        loadProducts();
                    }
                }
            }
        });

        sortButton = findViewById(R.id.sort);
        filterButton = findViewById(R.id.filter);
        sortButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);

        loadProducts();
    }

    /**
     * The item is cast to Serializable for the produk extra, so the adapter must pass serializable
     * objects or this throws ClassCastException.
     */
    private void openDetail(Object item, int position, View view) {
        startActivity(new Intent(context, DetailBarangActivity.class)
                .putExtra("produk", (Serializable) item));
    }

    /**
     * Sends one request for the current page with every criterion. When offline it only shows a
     * toast and leaves loading untouched.
     */
    private void loadProducts() {
        if (serverHelper.isOnline()) {
            loading = true;
            final int search = searchCount;
            // The footer slides in only if it is not already shown, so repeated loads don't
            // restart the animation.
            if (!loadMoreLayout.isShown()) {
                loadMoreLayout.setVisibility(View.VISIBLE);
                loadMoreLayout.startAnimation(AnimationUtils.loadAnimation(context,
                        R.anim.slide_in_from_bottom));
            }

            // Page and page size go out as decimal strings; for example, page 3 with a size of 10
            // is sent as "3" and "10".
            AndroidNetworking.post(ApiUrls.getInstance().getProductUrl())
                    .addBodyParameter(new AuthParams(this).forModule("product"))
                    .addBodyParameter("filter_category", categoryId)
                    .addBodyParameter("sort", sort)
                    .addBodyParameter("filter_max_harga", maxPrice)
                    .addBodyParameter("filter_min_harga", minPrice)
                    .addBodyParameter("filter_home", keyword)
                    .addBodyParameter("filter_kondisi", condition)
                    .addBodyParameter("page", page + "")
                    .addBodyParameter("per_page", perPage + "")
                    .doNotCacheResponse().build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject json) {
                    if (search != searchCount) {
                        return;
                    }
                    try {
                        // Cleared first, so a later parsing failure still doesn't block further
                        // paging.
                        loading = false;

                        if (loadMoreLayout.isShown()) {
                            loadMoreLayout.setVisibility(View.GONE);
                            loadMoreLayout.startAnimation(AnimationUtils.loadAnimation(context,
                                    R.anim.slide_out_to_bottom));
                        }

                        // Read before the code check, so hasNextPage follows the server even on a
                        // non-ok reply. A missing next_page key throws into the catch below and
                        // leaves hasNextPage at its previous value.
                        hasNextPage = json.getBoolean("next_page");

                        // Compared case-insensitively, so "ok" and "OK" both count. Any other code
                        // adds no items.
                        if (json.getString("code").equalsIgnoreCase("ok")) {
                            JSONArray array = json.optJSONArray("data");
                            // A missing or empty data array leaves the adapter untouched.
                            if (array != null && array.length() > 0) {
                                ArrayList<ProductDetail> products = new ArrayList<>();
                                Gson jsonMapper = new Gson();

                                // Each element is turned back into a JSON string and given to
                                // jsonMapper.fromJson with ProductDetail.class, keeping the server's
                                // order.
                                for (int i = 0; i < array.length(); i++) {
                                    ProductDetail product = jsonMapper.fromJson(
                                            array.getJSONObject(i).toString(), ProductDetail.class);
                                    products.add(product);
                                }

                                // The whole page list goes to the adapter in one call.
                                adapter.addItems(products);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, including a bad element, drops the whole page and puts
                        // the message in a toast.
                        e.printStackTrace();
                        // The failed page is asked for again on the next scroll to the end.
                        if (page > 1) page--;
                        DialogUtil.showToast(context, "Error menampilkan produk toko online: " + e.getMessage());
                    }
                }

                @Override
                public void onError(ANError apiError) {
                    if (search != searchCount) {
                        return;
                    }
                    try {
                        // Same cleanup as the success path, after which ApiErrorHandler reports
                        // the error. Exceptions here are only printed.
                        loading = false;

                        if (loadMoreLayout.isShown()) {
                            loadMoreLayout.setVisibility(View.GONE);
                            loadMoreLayout.startAnimation(AnimationUtils.loadAnimation(context,
                                    R.anim.slide_out_to_bottom));
                        }

                        if (page > 1) page--;
                        ApiErrorHandler.handle(context, apiError);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            DialogUtil.showNoInternetToast(this);
        }
    }

    /**
     * Returns to page 1, allows further paging and empties the adapter. loading is forced false so
     * the following loadProducts starts at once.
     */
    private void resetPaging() {
        page = 1;
        hasNextPage = true;
        loading = false;
        searchCount++;
        adapter.clearItems();
    }
}
