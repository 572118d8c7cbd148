/*
 * Builds the auction home screen from the category list stored in ConfigPrefs. Categories flagged
 * is_view become preview rows that show their products in a horizontal strip. The others go into a
 * vertical list whose taps open the full list for that category. The preview products are fetched
 * in one POST for all preview categories and then split across the rows by category id. Each row
 * gets its own ProductAuctionAdapter, kept in adapters so onPause and onResume can stop and start
 * their countdowns.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.BaseFragment;
import app.prefs.ApiUrls;
import app.prefs.ConfigPrefs;
import app.share.DialogUtil;
import app.share.ToastUtil;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import com.androidnetworking.AndroidNetworking;
import api.ApiErrorHandler;
import util.SpacingItemDecoration;
import auth.AuthParams;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.error.ANError;
import com.google.gson.Gson;
import app.adapter.CategoryAdapter;
import app.adapter.ProductAuctionAdapter;
import app.ui.adapter.BaseListAdapter;
import app.model.CategoryItem;
import app.model.Product;

import id.te.bisabayar.activity.tokoonline.DetailBarangLelangActivity;
import id.te.bisabayar.activity.tokoonline.ListBarangLelangActivity;
import id.te.bisabayar.activity.tokoonline.PrepareImagesLelangActivity;
import id.te.duniapulsaku.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment yang berisi daftar barang lelang berdasarkan kategori
 */
public class AuctionFragment extends BaseFragment {

    private View progressView;
    /**
     * Holds only ProductAuctionAdapter instances. It stays null until a product reply with data
     * arrives, so onPause and onResume do nothing before then.
     */
    private ArrayList adapters;
    private LinearLayout layoutPreview;
    /**
     * Starts shrunk; a long press switches it between shrunk and extended.
     */
    private ExtendedFloatingActionButton fab;

    /**
     * One listener shared by every preview row's more button; the category travels in that
     * button's tag.
     */
    private View.OnClickListener previewClickListener = v -> onPreviewClick(v);

    /**
     * Reads the CategoryItem set as the more button's tag in onViewCreated and opens the same list
     * screen as a tap in the category list, with the same two extras.
     */
    private void onPreviewClick(View v) {
        CategoryItem category = (CategoryItem) v.getTag();
        // buka layar daftar barang lelang berdasarkan kategori
        startActivity(new Intent(context, ListBarangLelangActivity.class)
                .putExtra("category_name", category.getName())
                .putExtra("category_id", category.getId())
        );
    }

    /**
     * The item comes from CategoryAdapter, which is filled only with the categories whose is_view
     * is false.
     */
    private void onCategoryTagClick(Object item, int i, View v) {
        CategoryItem category = (CategoryItem) item;
        // buka layar daftar barang lelang berdasarkan kategori
        startActivity(new Intent(context, ListBarangLelangActivity.class)
                .putExtra("category_id", category.getId())
                .putExtra("category_name", category.getName())
        );
    }

    private void onAddProductClick(View v) {
        startActivity(new Intent(context, PrepareImagesLelangActivity.class));
    }

    private boolean onFabLongClick(View v) {
        if (fab.isExtended()) {
            fab.shrink();
        } else {
            fab.extend();
        }
        // Returning true consumes the long press, so the ordinary click that opens the add screen
        // does not also fire.
        return true;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; all views are looked up and wired in onViewCreated.
        return inflater.inflate(R.layout.fragment_lelang, container, false);
    }

    @Override
    public void onPause() {
        // Countdowns are stopped while the screen is not in front and restarted in onResume; both
        // loops walk the same adapters list.
        super.onPause();
        if (adapters != null) {
            if (adapters.size() > 0) {
                for (int i = 0; i < adapters.size(); i++) {
                    ProductAuctionAdapter previewAdapter = (ProductAuctionAdapter) adapters.get(i);
                    previewAdapter.stopCountdown();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapters != null) {
            if (adapters.size() > 0) {
                for (int i = 0; i < adapters.size(); i++) {
                    ProductAuctionAdapter previewAdapter = (ProductAuctionAdapter) adapters.get(i);
                    previewAdapter.startCountdown();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // inisialisasi komponen ui
        progressView = view.findViewById(R.id.progress_produk_kategori_view);
        layoutPreview = view.findViewById(R.id.layout_preview_produk);
        RecyclerView recyclerView = view.findViewById(R.id.kategori_produk);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        CategoryAdapter adapter = new CategoryAdapter(context);
        adapter.setOnItemClickListener((item, position, itemView) -> onCategoryTagClick(item, position, itemView));
        recyclerView.setAdapter(adapter);

        // inisialisasi komponen ui
        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(v -> onAddProductClick(v));
        fab.setOnLongClickListener(v -> onFabLongClick(v));
        fab.shrink();

        try {
            // The stored value is a JSON array of category objects. An empty string after trim
            // means there are no categories, and the screen stays empty.
            String categories = ConfigPrefs.getInstance().getCategory().trim();
            if (categories.length() > 0) {
                // terdapat data kategori
                JSONArray jsonArray = new JSONArray(categories);
                ArrayList<CategoryItem> categoriesTagClick = new ArrayList<>();
                ArrayList<CategoryItem> categoriesPreview = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // id and name are required, and count defaults to 0. A missing required key or
                    // a missing is_view throws JSONException, which skips the rest of this block
                    // and shows the error toast. In that case no category is added at all, since
                    // addItems runs only after the loop.
                    CategoryItem category = new CategoryItem(jsonObject.getString("id"),
                            jsonObject.getString("name"), jsonObject.optInt("count", 0)
                    );
                    boolean isPreview = jsonObject.getBoolean("is_view");
                    if (isPreview) {
                        categoriesPreview.add(category);
                    } else {
                        categoriesTagClick.add(category);
                    }
                }

                // masukan data kategori yang akan ditampilkan
                adapter.addItems(categoriesTagClick);

                // Preview rows are created only when online. Offline, there are neither rows nor
                // products, only the no-internet toast, while the vertical category list is still
                // shown.
                if (categoriesPreview.size() > 0) {
                    // terdapat kategori yang cukup dipreview saja
                    if (activityHelper.isOnline()) {
                        // pemeriksaan koneksi internet
                        StringBuilder categoriesIds = new StringBuilder();
                        for (int i = 0; i < categoriesPreview.size(); i++) {
                            CategoryItem category = categoriesPreview.get(i);
                            // Each id is prefixed with a comma; the leading comma is removed
                            // below.
                            categoriesIds.append(",").append(category.getId());
                            // layar preview
                            View preview = getLayoutInflater().inflate(
                                    R.layout.per_preview_produk, layoutPreview, false
                            );
                            // tambahkan preview ke layar
                            layoutPreview.addView(preview);
                            // tandai categories preview yang akan ditampilkan
                            preview.setTag(category);
                            // tampilkan nama kategori
                            ((TextView) preview.findViewById(R.id.nama_preview)).setText(
                                    category.getName() + " (" + uiHelper.formatNumber("" + category.getCount()) + ")"
                            );
                            // tombol selengkapnya
                            View previewDetail = preview.findViewById(R.id.selengkapnya);
                            // Both the row and its more button carry the category. The button
                            // needs it for previewClickListener; the row needs it to match
                            // products to it after the reply.
                            previewDetail.setTag(category);
                            previewDetail.setOnClickListener(previewClickListener);
                        }

                        // Drops only the first comma. For example, ids 3 and 7 build ",3,7", which
                        // becomes "3,7" and is sent as filter_category.
                        StringBuilder data = new StringBuilder(
                                categoriesIds.toString().replaceFirst(",", "")
                        );

                        // Auth fields for the product action go into the same request body as the
                        // category filter.
                        HashMap<String, String> auth = new AuthParams(context)
                                .build("product"); // Api Action
                        // Tampilkan progress loading
                        progressView.setVisibility(View.VISIBLE);
                        // tampilkan data barang lelang berdasarkan kategori yang sudah di preview
                        AndroidNetworking.post(ApiUrls.getInstance().getProductUrl()) // Menggunakan Product ApiUrl
                                .addBodyParameter(auth) // Parameter Auth
                                .addBodyParameter("filter_category", data.toString())
                                .doNotCacheResponse()
                                .build()
                                .getAsJSONObject(new JSONObjectRequestListener() {
                                    private void onItemClick(Object item, int position, View view) {
                                        Intent intent = new Intent(context, DetailBarangLelangActivity.class);
                                        // buka layar detail produk
                                        startActivity(intent.putExtra("produk", (Product) item));
                                    }

                                    @Override
                                    public void onResponse(JSONObject jsonRespon) {
                                        try {
                                            // The spinner is hidden and the preview area shown for
                                            // any reply that parses. If code is not ok or data is
                                            // missing or empty, the rows stay without products.
                                            progressView.setVisibility(View.GONE);
                                            layoutPreview.setVisibility(View.VISIBLE);
                                            String code = jsonRespon.getString("code");
                                            if (code.equalsIgnoreCase("ok")) {
                                                // dapatkan data preview produk
                                                JSONArray jsonArray = jsonRespon.optJSONArray("data");
                                                if (jsonArray != null) {
                                                    if (jsonArray.length() > 0) {
                                                        // terdapat data produk, tampilkan produk ke layar
                                                        ArrayList<Product> products = new ArrayList<>();
                                                        // Each product object is turned back into text and
                                                        // mapped by Gson into a Product.
                                                        Gson jsonMapper = new Gson();
                                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                            products.add(jsonMapper.fromJson(
                                                                    jsonArray.getJSONObject(i).toString(), Product.class
                                                            ));
                                                        }

                                                        // One click listener for every strip; it opens the
                                                        // detail screen with the tapped Product. The
                                                        // adapters list assigned next is new for each reply.
                                                        BaseListAdapter.OnItemClickListener previewProdukClickListener = (item, position, view) -> onItemClick(item, position, view);

                                                        // masukan adapter ke view
                                                        adapters = new ArrayList();
                                                        // Every child of layoutPreview is expected to be a
                                                        // row added above, tagged with its CategoryItem.
                                                        for (int j = 0; j < layoutPreview.getChildCount(); j++) {
                                                            View preview = layoutPreview.getChildAt(j);
                                                            CategoryItem category = (CategoryItem) preview.getTag();
                                                            RecyclerView recyclerView = preview.findViewById(R.id.list_preview_produk);
                                                            recyclerView.setLayoutManager(
                                                                    new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                                                            );
                                                            recyclerView.addItemDecoration(new SpacingItemDecoration(uiHelper.dpToPx(8)));

                                                            ProductAuctionAdapter prodAdapter = new ProductAuctionAdapter(context);
                                                            // Card width is given as a 0.4 ratio, which
                                                            // ProductAuctionAdapter reads.
                                                            prodAdapter.setItemWidthRatio(0.4);
                                                            prodAdapter.setOnItemClickListener(previewProdukClickListener);
                                                            ArrayList<Product> prodList = new ArrayList<>();
                                                            // only the products of this row's category
                                                            for (int k = 0; k < products.size(); k++) {
                                                                Product product = products.get(k);
                                                                // Matching ignores case. A product whose category
                                                                // has no row is not shown, and a row with no
                                                                // matching product stays empty.
                                                                if (product.getCategoryId().equalsIgnoreCase(category.getId())) {
                                                                    prodList.add(product);
                                                                }
                                                            }
                                                            prodAdapter.addItems(prodList);

                                                            recyclerView.setAdapter(prodAdapter);
                                                            // onResume may already have run while adapters was
                                                            // still null, so the countdown is started here.
                                                            prodAdapter.startCountdown();
                                                            adapters.add(prodAdapter);
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            // A missing code or a bad entry in data lands here. In
                                            // that case no row gets an adapter, since products are
                                            // parsed before any row is set up.
                                            e.printStackTrace();
                                            ToastUtil.showInfo(context, "Error menampilkan barang lelang: " + e.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onError(ANError apiError) {
                                        try {
                                            progressView.setVisibility(View.GONE);
                                            // The preview area is left as it was, without
                                            // products; ApiErrorHandler decides what the user is
                                            // told.
                                            ApiErrorHandler.handle(context, apiError);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                });

                    } else {
                        // tampilkan pesan tidak ada koneksi
                        DialogUtil.showNoInternetToast(context);
                    }
                }
            }
        } catch (JSONException e) {
            // Reached when the stored category text is not valid JSON or lacks a required key.
            e.printStackTrace();
            ToastUtil.showInfo(context, "Error menampilkan kategori barang lelang: " + e.getMessage());
        }
    }

}
