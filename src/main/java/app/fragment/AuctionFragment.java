package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.b_2;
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

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import request.ApiClient;
import util.ApiErrorHandler;
import util.SpacingItemDecoration;
import auth.AuthParams;
import response.ResponseCallback;
import error.ApiError;
import json.JsonMapper;
import adapter.CategoryAdapter;
import adapter.PreviewAdapter;
import base.BaseListAdapter;
import model.Category;
import model.Product;

import id.te.bisabayar.activity.tokoonline.DetailBarangLelangActivity;
import id.te.bisabayar.activity.tokoonline.ListBarangLelangActivity;
import id.te.bisabayar.activity.tokoonline.PrepareImagesLelangActivity;
import id.te.duniapulsaku.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment yang berisi daftar barang lelang berdasarkan kategori
 */
public class AuctionFragment extends BaseFragment {

    private View progressView;
    /**
     * Holds one PreviewAdapter per preview row, in the order the rows were laid out. It stays null
     * until the product response arrives, which is why onPause and onResume check for null first.
     */
    private ArrayList adapters;
    private LinearLayout layoutPreview;
    private ExtendedFloatingActionButton fab;

    private View.OnClickListener previewClickListener = v -> onPreviewClick(v);

    /**
     * The tag on the "selengkapnya" view is the Category set while the preview rows are built, so
     * the cast holds only for views wired with previewClickListener.
     */
    private void onPreviewClick(View v) {
        Category category = (Category) v.getTag();
        // buka layar daftar barang lelang berdasarkan kategori
        startActivity(new Intent(context, ListBarangLelangActivity.class)
                .putExtra("category_name", category.getName())
                .putExtra("category_id", category.getId())
        );
    }

    private void onCategoryTagClick(Object item, int i, View v) {
        Category category = (Category) item;
        // buka layar daftar barang lelang berdasarkan kategori
        startActivity(new Intent(context, ListBarangLelangActivity.class)
                .putExtra("category_id", category.getId())
                .putExtra("category_name", category.getName())
        );
    }

    private void onAddProductClick(View v) {
        startActivity(new Intent(context, PrepareImagesLelangActivity.class));
    }

    /**
     * A long press flips the FAB between its two display states. Returning true consumes the
     * event, so the ordinary click does not also fire.
     */
    private boolean onFabLongClick(View v) {
        if (fab.y()) {
            fab.E();
        } else {
            fab.w();
        }
        return true;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lelang, container, false);
    }

    /**
     * Pauses every preview adapter so that none keeps running while the fragment is not visible.
     * If the product response has not come back yet, there is nothing to pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adapters != null) {
            if (adapters.size() > 0) {
                for (int i = 0; i < adapters.size(); i++) {
                    PreviewAdapter previewAdapter = (PreviewAdapter) adapters.get(i);
                    previewAdapter.pause();
                }
            }
        }
    }

    /**
     * Restarts the preview adapters created by the last product response. On the first resume the
     * list is usually still null, because the adapters are created and started inside onResponse.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapters != null) {
            if (adapters.size() > 0) {
                for (int i = 0; i < adapters.size(); i++) {
                    PreviewAdapter previewAdapter = (PreviewAdapter) adapters.get(i);
                    previewAdapter.resume();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps a handle on the fragment for the lambdas below.
        final AuctionFragment self = this;
        // inisialisasi komponen ui
        progressView = view.findViewById(R.id.progress_produk_kategori_view);
        layoutPreview = view.findViewById(R.id.layout_preview_produk);
        RecyclerView recyclerView = view.findViewById(R.id.kategori_produk);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.h(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        CategoryAdapter adapter = new CategoryAdapter(context);
        adapter.setOnItemClickListener((item, position, view12) -> self.onCategoryTagClick(item, position, view12));
        recyclerView.setAdapter(adapter);

        // inisialisasi komponen ui
        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(v -> self.onAddProductClick(v));
        fab.setOnLongClickListener(v -> self.onFabLongClick(v));
        // Sets the FAB's starting state. A long press then toggles it through onFabLongClick.
        fab.E();

        try {
            // The category config is a JSON array of objects with "id", "name", "is_view" and an
            // optional "count". An empty or whitespace-only value skips the whole section without
            // making any request.
            String categories = ConfigPrefs.getInstance().getCategory().trim();
            if (categories.length() > 0) {
                // terdapat data kategori
                JSONArray jsonArray = new JSONArray(categories);
                ArrayList<Category> categoriesTagClick = new ArrayList<>();
                ArrayList<Category> categoriesPreview = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // A missing "id", "name" or "is_view" throws a JSONException, which aborts
                    // every category and shows the error dialog. A missing "count" falls back to
                    // 0.
                    Category category = new Category(jsonObject.getString("id"),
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

                // No request is made when there are no preview categories, and also when the
                // device is offline.
                if (categoriesPreview.size() > 0) {
                    // terdapat kategori yang cukup dipreview saja
                    if (activityHelper.isConnected()) {
                        // pemeriksaan koneksi internet
                        StringBuilder categoriesIds = new StringBuilder();
                        for (int i = 0; i < categoriesPreview.size(); i++) {
                            Category category = categoriesPreview.get(i);
                            // Every id is prefixed with a comma, and the first comma is dropped
                            // further down. For example, ids 3 and 7 give ",3,7", which becomes
                            // "3,7".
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
                            // The tag is set on the button as well as on the row, because
                            // previewClickListener reads the tag from the clicked view itself.
                            previewDetail.setTag(category);
                            previewDetail.setOnClickListener(previewClickListener);
                        }

                        // replaceFirst removes only the leading comma, so ids that themselves
                        // contain commas would shift the separators.
                        StringBuilder data = new StringBuilder(
                                categoriesIds.toString().replaceFirst(",", "")
                        );

                        AuthParams auth = new AuthParams(context)
                                .build("product"); // Api Action
                        // Tampilkan progress loading
                        progressView.setVisibility(View.VISIBLE);
                        // tampilkan data barang lelang berdasarkan kategori yang sudah di preview
                        ApiClient.post(ApiUrls.getInstance().getProductUrl()) // Menggunakan Product ApiUrl
                                .addBodyParams(auth) // Parameter Auth
                                .addBodyParam("filter_category", data.toString())
                                .doNotCache()
                                .build()
                                .getAsJsonObject(new ResponseCallback() {
                                    private void onItemClick(Object item, int position, View view) {
                                        Intent intent = new Intent(context, DetailBarangLelangActivity.class);
                                        b_2.a(item);
                                        // buka layar detail produk
                                        startActivity(intent.putExtra("produk", (Serializable) null));
                                    }

                                    @Override
                                    public void onResponse(JSONObject jsonRespon) {
                                        try {
                                            progressView.setVisibility(View.GONE);
                                            layoutPreview.setVisibility(View.VISIBLE);
                                            // A missing "code" throws and lands in the catch,
                                            // which shows the error dialog after the progress view
                                            // has already been hidden.
                                            String code = jsonRespon.getString("code");
                                            if (code.equalsIgnoreCase("ok")) {
                                                // dapatkan data preview produk
                                                JSONArray jsonArray = jsonRespon.optJSONArray("data");
                                                if (jsonArray != null) {
                                                    if (jsonArray.length() > 0) {
                                                        // terdapat data produk, tampilkan produk ke layar
                                                        ArrayList<Product> products = new ArrayList<>();
                                                        JsonMapper jsonMapper = new JsonMapper();
                                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                            b_2.a(jsonMapper.fromJson(
                                                                    jsonArray.getJSONObject(i).toString(), Product.class
                                                            ));
                                                            products.add(null);
                                                        }

                                                        BaseListAdapter.ItemClickListener previewProdukClickListener = (item, position, view) -> onItemClick(item, position, view);

                                                        // masukan adapter ke view
                                                        adapters = new ArrayList();
                                                        // Each child of layoutPreview is one preview row, in
                                                        // the same order as categoriesPreview. The Category
                                                        // tag on each row identifies which category it
                                                        // belongs to.
                                                        for (int j = 0; j < layoutPreview.getChildCount(); j++) {
                                                            View preview = layoutPreview.getChildAt(j);
                                                            Category category = (Category) preview.getTag();
                                                            RecyclerView recyclerView = preview.findViewById(R.id.list_preview_produk);
                                                            recyclerView.setLayoutManager(
                                                                    new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                                                            );
                                                            recyclerView.h(new SpacingItemDecoration(uiHelper.dpToPx(8)));

                                                            PreviewAdapter prodAdapter = new PreviewAdapter(context);
                                                            // Each preview card is sized at 0.4 of the available
                                                            // width, so about two and a half cards show at once
                                                            // in the horizontal row.
                                                            prodAdapter.setWidthRatio(0.4);
                                                            prodAdapter.setOnItemClickListener(previewProdukClickListener);
                                                            ArrayList<Product> prodList = new ArrayList<>();
                                                            if (products.size() > 0) {
                                                                b_2.a(products.get(0));
                                                                throw null;
                                                            }
                                                            prodAdapter.addItems(prodList);

                                                            recyclerView.setAdapter(prodAdapter);
                                                            // Resumed right away because onResume has already
                                                            // run by the time this response arrives.
                                                            prodAdapter.resume();
                                                            adapters.add(prodAdapter);
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            DialogUtil.showMessage(context, "Error menampilkan barang lelang: " + e.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onError(ApiError apiError) {
                                        // Hides the spinner before delegating, so the progress
                                        // view does not stay visible on failure.
                                        try {
                                            progressView.setVisibility(View.GONE);
                                            ApiErrorHandler.handle(context, apiError);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                });

                    } else {
                        // tampilkan pesan tidak ada koneksi
                        DialogUtil.showNoConnection(context);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DialogUtil.showMessage(context, "Error menampilkan kategori barang lelang: " + e.getMessage());
        }
    }

}
