/*
 * Lists auction items in a two-column grid, loaded page by page from the same product endpoint
 * with the same keyword, category, sort and filter parameters as the shop list. Each row is
 * decoded as Product for ProductAuctionAdapter. onCreate reads the extras, hides the menu, wires
 * the grid, scroll paging and the sort and filter buttons, then loads page 1. The page,
 * hasNextPage and loading fields gate the scroll-triggered loads, and resetPaging runs before any
 * reload with new criteria. The adapter's countdown is stopped in onPause and started again in
 * onResume.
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

import app.adapter.ProductAuctionAdapter;
import app.fragment.FilterFragment;
import app.fragment.SortFragment;
import app.prefs.ApiUrls;
import app.prefs.ConfigPrefs;
import app.share.DialogUtil;

import auth.AuthParams;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.franmontiel.fullscreendialog.FullScreenDialogFragment;
import com.google.gson.Gson;

import id.te.duniapulsaku.R;

import api.ApiErrorHandler;
import util.SpacingItemDecoration;

import app.model.Product;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListBarangLelangActivity extends BaseDetailActivity implements View.OnClickListener {

    private ProductAuctionAdapter adapter;
    private GridLayoutManager layoutManager;
    private View loadMoreLayout;
    /**
     * Query values sent with every request, each empty by default, so an unset criterion still
     * goes out as an empty value.
     */
    private String keyword = "";
    private String categoryId = "";
    private String sort = "";
    private String maxPrice = "";
    private String minPrice = "";
    private String condition = "";

    /**
     * 1-based page number; the scroll listener raises it, a failed request takes it back, and
     * resetPaging returns it to 1.
     */
    private int page = 1;
    /**
     * Page size read once at construction and sent as per_page.
     */
    private int perPage = ConfigPrefs.getInstance().getPerPage();
    /**
     * Mirrors the server's next_page flag; while false, no further page is requested.
     */
    private boolean hasNextPage = true;
    /**
     * Set while a request is in flight so scroll events can't start a duplicate load.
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
     * Fixed answers to BaseDetailActivity hooks: no cart, back enabled.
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
     * The view's identity picks sort or filter, each with its own fragment class, title, result
     * handler and tag. Any other view leaves dialog null and skips the final call.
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
     * A missing sort key becomes empty, and paging restarts so old rows aren't mixed with the new
     * order.
     */
    private void applySort(Bundle bundle) {
        sort = bundle.getString("sort", "");
        resetPaging();
        loadProducts();
    }

    /**
     * All three filters are replaced together, so a key absent from the result clears that filter.
     * Paging then restarts before reloading.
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
        // Reuses the shop list layout, so the same view ids (rv, layout_load_more, sort, filter)
        // are looked up below.
        setContentView(R.layout.activity_list_barang_belanja);
        // Unlike the shop list, the menu is turned off here.
        setMenuVisible(false);

        // Expects the intent to carry extras. A keyword wins over a category for the title, and
        // with neither the title is left as is.
        Bundle bundle = getIntent().getExtras();
        keyword = bundle.getString("keyword", "");
        categoryId = bundle.getString("category_id", "");
        String categoryName = bundle.getString("category_name", "");

        if (!TextUtils.isEmpty(keyword))
            setTitle(categoryName = keyword);
        else if (!TextUtils.isEmpty(categoryId))
            setTitle(categoryName);

        adapter = new ProductAuctionAdapter(this);
        adapter.setOnItemClickListener((item, position, view) -> openDetail(item, position, view));

        loadMoreLayout = findViewById(R.id.layout_load_more);
        // Match-parent size with 4dp side margins. The same spacing value goes to
        // SpacingItemDecoration.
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
                // A page is requested only with hasNextPage set, a non-empty adapter, the two
                // layout-manager values summing exactly to the item count, idle scrolling and no
                // request in flight.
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
     * Auction items open DetailBarangLelangActivity. The item must be Serializable or the cast
     * throws ClassCastException.
     */
    private void openDetail(Object item, int position, View view) {
        startActivity(new Intent(context, DetailBarangLelangActivity.class)
                .putExtra("produk", (Serializable) item));
    }

    /**
     * Sends one request for the current page with every criterion. When offline it only shows a
     * toast and leaves loading as it was.
     */
    private void loadProducts() {
        if (serverHelper.isOnline()) {
            loading = true;
            final int search = searchCount;
            // The footer slides in only when hidden, so back-to-back loads don't replay the
            // animation.
            if (!loadMoreLayout.isShown()) {
                loadMoreLayout.setVisibility(View.VISIBLE);
                loadMoreLayout.startAnimation(AnimationUtils.loadAnimation(context,
                        R.anim.slide_in_from_bottom));
            }

            // Page and page size are sent as decimal strings, e.g. page 2 with a size of 20 as "2"
            // and "20".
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
                        // Cleared before parsing, so a parsing failure still leaves paging usable.
                        loading = false;

                        if (loadMoreLayout.isShown()) {
                            loadMoreLayout.setVisibility(View.GONE);
                            loadMoreLayout.startAnimation(AnimationUtils.loadAnimation(context,
                                    R.anim.slide_out_to_bottom));
                        }

                        // Read before the code check. A missing next_page key throws into the
                        // catch and keeps the previous hasNextPage.
                        hasNextPage = json.getBoolean("next_page");

                        // Only a code equal to "ok", ignoring case, adds items.
                        if (json.getString("code").equalsIgnoreCase("ok")) {
                            JSONArray array = json.optJSONArray("data");
                            // A missing or empty data array leaves the adapter as it was.
                            if (array != null && array.length() > 0) {
                                ArrayList<Product> products = new ArrayList<>();
                                Gson jsonMapper = new Gson();

                                // Each element is re-serialised and given to jsonMapper.fromJson with
                                // Product.class, in server order.
                                for (int i = 0; i < array.length(); i++) {
                                    Product product = jsonMapper.fromJson(
                                            array.getJSONObject(i).toString(), Product.class);
                                    products.add(product);
                                }

                                // The whole page list goes to the adapter in one call.
                                adapter.addItems(products);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception drops the whole page and shows the message in a toast
                        // naming auction items.
                        e.printStackTrace();
                        // The failed page is asked for again on the next scroll to the end.
                        if (page > 1) page--;
                        DialogUtil.showToast(context, "Error menampilkan barang lelang: " + e.getMessage());
                    }
                }

                @Override
                public void onError(ANError apiError) {
                    if (search != searchCount) {
                        return;
                    }
                    try {
                        // Same cleanup as the success path, then ApiErrorHandler reports the
                        // error; exceptions are only printed.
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
     * Back to page 1 with paging allowed and the adapter emptied. loading is forced false so the
     * reload that follows isn't blocked.
     */
    private void resetPaging() {
        page = 1;
        hasNextPage = true;
        loading = false;
        searchCount++;
        adapter.clearItems();
    }

    /**
     * Stops the adapter's countdown whenever the screen leaves the foreground, paired with
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) adapter.stopCountdown();
    }

    /**
     * onResume also runs after onCreate, so the countdown first starts once the adapter exists and
     * starts again after each return.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) adapter.startCountdown();
    }
}
