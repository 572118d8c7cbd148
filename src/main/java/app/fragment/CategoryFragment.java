/*
 * Builds the shop home page from a cached JSON array of categories, splitting them into a plain
 * vertical list and a set of preview sections. Each entry whose is_view flag is true gets a
 * preview section with a header and a "more" link. Every other entry goes to the vertical list.
 * When there is at least one preview and the device is online, a single POST asks for products
 * filtered by all preview category ids. The response callback then walks the preview sections and
 * fills each with a horizontal list of its own category's products. Each section view's tag holds
 * its CategoryItem, and both the response handler and the "more" click handler read it back, so
 * sections must be added before the request is sent.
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

import app.adapter.CategoryAdapter;
import app.adapter.ProductAdapter;
import auth.AuthParams;
import app.home.BaseFragment;
import app.model.CategoryItem;
import app.model.ProductDetail;
import app.prefs.ApiUrls;
import app.prefs.ConfigPrefs;
import app.share.DialogUtil;
import app.share.ToastUtil;
import app.ui.adapter.ClickableListAdapter;
import api.ApiErrorHandler;
import util.SpacingItemDecoration;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;

import id.te.bisabayar.activity.tokoonline.DetailBarangActivity;
import id.te.bisabayar.activity.tokoonline.ListBarangBelanjaActivity;
import id.te.duniapulsaku.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends BaseFragment {
    /**
     * Shown just before the product request, and hidden in both onResponse and onError.
     */
    private View progressView;
    /**
     * Each child is a per_preview_produk view tagged with its CategoryItem, and the response
     * callback relies on that tag to match products.
     */
    private LinearLayout previewContainer;
    /**
     * One listener is shared by every "more" link; it finds the category from the clicked view's
     * tag, not from a captured variable.
     */
    private View.OnClickListener previewClickListener = v -> onPreviewCategoryClick(v);

    /**
     * Casts the adapter item to CategoryItem and passes its id and name to the category product
     * list screen.
     */
    private void openCategory(Object object, int i, View view) {
        CategoryItem item = (CategoryItem) object;
        startActivity(new Intent(context, ListBarangBelanjaActivity.class)
                .putExtra("category_id", item.getId())
                .putExtra("category_name", item.getName()));
    }

    /**
     * Works only for views whose tag is a CategoryItem, which is set on every "more" link.
     */
    private void onPreviewCategoryClick(View view) {
        CategoryItem item = (CategoryItem) view.getTag();
        startActivity(new Intent(context, ListBarangBelanjaActivity.class)
                .putExtra("category_name", item.getName())
                .putExtra("category_id", item.getId()));
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_belanja, container, false);

        progressView = view.findViewById(R.id.progress_produk_kategori_view);
        previewContainer = view.findViewById(R.id.layout_preview_produk);

        RecyclerView rvCategory = view.findViewById(R.id.kategori_produk);
        rvCategory.setNestedScrollingEnabled(false);
        rvCategory.setLayoutManager(new LinearLayoutManager(context));
        rvCategory.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        CategoryAdapter adapter = new CategoryAdapter(context);
        adapter.setOnItemClickListener((o,i,v) -> openCategory(o,i,v));
        rvCategory.setAdapter(adapter);

        try {
            // Trimmed, so a blank cached value skips parsing entirely. Each entry must have string
            // id and name and a boolean is_view, while count is optional and defaults to 0. A
            // missing required key throws JSONException, which jumps to the outer catch before any
            // category is added.
            String json = ConfigPrefs.getInstance().getCategory().trim();
            if (json.length()>0) {
                JSONArray array = new JSONArray(json);
                ArrayList<CategoryItem> listedCategories = new ArrayList<>();
                ArrayList<CategoryItem> previews = new ArrayList<>();

                for (int i=0; i<array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    CategoryItem item = new CategoryItem(object.getString("id"), object.getString("name"), object.optInt("count", 0));
                    // Each category lands in exactly one of the two lists, never both.
                    if (object.getBoolean("is_view")) {
                        previews.add(item);
                    } else {
                        listedCategories.add(item);
                    }
                }

                // The listed categories are shown whether or not the preview request later
                // succeeds.
                adapter.addItems(listedCategories);

                if (previews.size()>0) {
                    // When offline, no preview sections are created and only a toast is shown.
                    if (activityHelper.isOnline()) {
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < previews.size(); i++) {
                            CategoryItem category = previews.get(i);
                            // Every id gets a leading comma, and the first one is stripped
                            // afterwards; ids 3 and 7 give ",3,7", which becomes "3,7".
                            builder.append(",").append(category.getId());

                            // The section is inflated without attaching, then added by hand and
                            // tagged, so the child order matches the order of previews.
                            View pv = getLayoutInflater().inflate(R.layout.per_preview_produk, previewContainer, false);
                            previewContainer.addView(pv);
                            pv.setTag(category);
                            ((TextView)pv.findViewById(R.id.nama_preview)).setText(category.getName() + " (" + uiHelper.formatNumber(category.getCount()+"") + ")");
                            View moreView = pv.findViewById(R.id.selengkapnya);
                            moreView.setTag(category);
                            moreView.setOnClickListener(previewClickListener);
                        }
                        StringBuilder paramCategory = new StringBuilder(builder.toString().replaceFirst(",", ""));

                        progressView.setVisibility(View.VISIBLE);
                        // A single request covers all preview categories. Its body is the product
                        // auth parameters plus filter_category, and the response is not cached.
                        AndroidNetworking.post(ApiUrls.getInstance().getProductUrl())
                                .addBodyParameter(new AuthParams(context).build("product"))
                                .addBodyParameter("filter_category", paramCategory.toString())
                                .doNotCacheResponse()
                                .build()
                                .getAsJSONObject(new JSONObjectRequestListener() {

                                    @Override
                                    public void onResponse(JSONObject result) {
                                        try {
                                            // The container is made visible even if code is not ok
                                            // or data is empty; in that case the sections keep
                                            // their headers with no product lists.
                                            progressView.setVisibility(View.GONE);
                                            previewContainer.setVisibility(View.VISIBLE);
                                            // A missing code key throws JSONException, which is
                                            // caught below and shown as an error toast.
                                            String code = result.getString("code");
                                            if (code.equalsIgnoreCase("ok")) {
                                                JSONArray data = result.optJSONArray("data");
                                                if (data!=null && data.length()>0) {
                                                    ArrayList<ProductDetail> products = new ArrayList<>();
                                                    Gson mapper = new Gson();
                                                    for (int i=0; i<data.length(); i++) {
                                                        JSONObject object = data.getJSONObject(i);
                                                        // Gson maps each product from the object's JSON
                                                        // string, so the ProductDetail fields follow the
                                                        // response keys.
                                                        ProductDetail product = mapper.fromJson(object.toString(), ProductDetail.class);
                                                        products.add(product);
                                                    }
                                                    ClickableListAdapter.OnItemClickListener clickListener = (o,i,v) -> openProductDetail(o,i,v);

                                                    // Every section gets its own list and adapter; with
                                                    // five sections and forty products the inner filter
                                                    // makes two hundred comparisons.
                                                    for (int i=0; i<previewContainer.getChildCount(); i++) {
                                                        View view = previewContainer.getChildAt(i);
                                                        CategoryItem category = (CategoryItem) view.getTag();

                                                        RecyclerView previewList = view.findViewById(R.id.list_preview_produk);
                                                        previewList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL,false));
                                                        previewList.addItemDecoration(new SpacingItemDecoration(uiHelper.dpToPx(8)));
                                                        ProductAdapter productAdapter = new ProductAdapter(context);
                                                        productAdapter.setItemWidthRatio(0.4);
                                                        productAdapter.setOnItemClickListener(clickListener);
                                                        ArrayList<ProductDetail> list = new ArrayList<>();
                                                        // Keep only the products of this preview's category
                                                        for (int j=0; j<products.size(); j++) {
                                                            ProductDetail product = products.get(j);
                                                            // Category ids are compared case-insensitively, so a
                                                            // product whose category id matches no section is
                                                            // never shown.
                                                            if (product.getCategoryId().equalsIgnoreCase(category.getId())) {
                                                                list.add(product);
                                                            }
                                                        }
                                                        productAdapter.addItems(list);
                                                        previewList.setAdapter(productAdapter);
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            ToastUtil.showError(context, "Error menampilkan produk preview: " + e.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onError(ANError error) {
                                        // The progress view is always hidden first; any exception
                                        // thrown while handling the error is only printed.
                                        try {
                                            progressView.setVisibility(View.GONE);
                                            ApiErrorHandler.handle(context, error);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Passes the clicked ProductDetail itself as the produk extra
                                    // to the product detail screen.
                                    private void openProductDetail(Object object, int i, View view) {
                                        ProductDetail detail = (ProductDetail) object;
                                        startActivity(new Intent(context, DetailBarangActivity.class).putExtra("produk", detail));
                                    }
                                });

                    } else {
                        DialogUtil.showNoInternetToast(context);
                    }
                }


            }
        } catch (JSONException e) {
            // Reached when the cached category JSON cannot be parsed; the toast includes the
            // parser's message.
            e.printStackTrace();
            ToastUtil.showError(context, "Error menampilkan kategori produk: " + e.getMessage());
        }


        return view;
    }
}
