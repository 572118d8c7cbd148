/*
 * Voucher screen that shows one tab per voucher category. Each tab is a VoucherFragment that gets
 * its category's JSON and the intent's destination extra. Categories come from a response cached
 * in preferences when there is one; otherwise they are fetched from the voucher endpoint, cached
 * on success and then shown. The tab bar and pager stay hidden until tabs are built or the fetch
 * fails.
 */
package id.te.bisabayar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.ui.adapter.TabPagerAdapter;

import api.ApiErrorHandler;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import app.home.VoucherFragment;

import id.te.duniapulsaku.R;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import app.net.RequestParamsBuilder;
import app.net.RequestSender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.share.DialogUtil;
import app.share.ToastUtil;

public class VoucherActivity extends BaseBalanceActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;

    /**
     * A category without category or icon throws JSONException before the adapter is changed.
     * Callers catch it and toast it.
     */
    private void populateTabs(JSONObject responseObj) throws JSONException {
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        JSONArray categoryArray = responseObj.optJSONArray("result");
        // When result is absent or empty, the visible tabs and pager are left with no fragments
        // added.
        if (categoryArray != null && categoryArray.length() > 0) {
            ArrayList fragments = new ArrayList<>();
            String destination = getIntent().getStringExtra("destination");

            for (int index = 0; index < categoryArray.length(); ++index) {
                JSONObject category = categoryArray.getJSONObject(index);
                String categoryName = category.getString("category");
                String categoryIcon = category.getString("icon");
                Bundle bundle = new Bundle();
                bundle.putString("data", category.toString());
                bundle.putString("destination", destination);
                VoucherFragment voucherFragment = new VoucherFragment();
                voucherFragment.setScreenName(categoryName);
                // The icon string is kept on the fragment as its product code and read back when
                // the tab views are built.
                voucherFragment.setProductCode(categoryIcon);
                voucherFragment.setArguments(bundle);
                fragments.add(voucherFragment);
            }

            pagerAdapter.clearFragments();
            pagerAdapter.addFragments(fragments);

            // Relies on tab i matching fragments item i, as linked by setupWithViewPager in
            // createHeaderView.
            for (int index = 0; index < tabLayout.getTabCount(); ++index) {
                TabLayout.Tab tab = tabLayout.getTabAt(index);
                VoucherFragment voucherFragment = (VoucherFragment) fragments.get(index);
                String iconCode = voucherFragment.getProductCode();
                View customTab = getLayoutInflater().inflate(R.layout.custom_tab, null);
                ImageView tabIcon = customTab.findViewById(R.id.icon_tab);
                TextView tabTitle = customTab.findViewById(R.id.judul_tab);
                tabTitle.setText(voucherFragment.getScreenName());
                int iconRes;
                // the icon is either a remote image or a code for a bundled drawable
                if (iconCode.startsWith("http")) {
                    // Glide shows the broken-image drawable when the remote icon fails to load.
                    Glide.with(this)
                            .applyDefaultRequestOptions(new RequestOptions()
                                    .error(R.drawable.broken_image))
                            .load(iconCode)
                            .into(tabIcon);
                } else {
                    // Codes 1 and 2 map to bundled icons. Any other value that is not a URL gets
                    // the broken-image drawable.
                    if (iconCode.equalsIgnoreCase("1")) {
                        iconRes = R.drawable.ic_videogame;
                    } else if (iconCode.equalsIgnoreCase("2")) {
                        iconRes = R.drawable.ic_live_tv;
                    } else {
                        iconRes = R.drawable.broken_image;
                    }
                    tabIcon.setImageResource(iconRes);
                }
                tab.setCustomView(customTab);
            }
        }

    }

    @Override
    protected View createHeaderView() {
        View view = this.getLayoutInflater().inflate(R.layout.activity_voucher, null);
        setTitle("Voucher");
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.pager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        // cached voucher categories are used before asking the server
        String savedVoucherData = preferences.getVoucherProductResponse();
        // While any cached data exists, this screen does not fetch again, so new categories appear
        // only after the cache is replaced.
        if (savedVoucherData.length() > 0) {
            try {
                populateTabs(new JSONObject(savedVoucherData));
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showInfo(this, e.getMessage());
            }
        } else if (serverHelper.isOnline()) {
            showProcessingDialog();
            new RequestSender().requestAsync(this, apiEndpoints.getVoucherUrl(), new RequestParamsBuilder(this).buildRequest("voucher_get"), new RequestSender.ResponseCallback() {
                @Override
                public void onSuccess(JSONObject responseObj) {
                    try {
                        dismissLoadingDialog();
                        int errorCode = responseObj.getInt("error_code");
                        if (errorCode == 0) {
                            // The raw response is saved before it is shown, so the next visit
                            // takes the cached branch.
                            preferences.setVoucherProductResponse(responseObj.toString());
                            populateTabs(responseObj);
                        } else {
                            ApiErrorHandler.handle(context, responseObj);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        ToastUtil.showInfo(context, exception.getMessage());
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    try {
                        dismissLoadingDialog();
                        // On failure the empty tabs and pager are still shown, so the screen is
                        // not left blank, and the error is told.
                        tabLayout.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.VISIBLE);
                        ToastUtil.showInfo(context, errorMessage);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        ToastUtil.showInfo(context, exception.getMessage());
                    }

                }
            });
        } else {
            DialogUtil.showNoInternetToast(this);
        }

        return view;
    }
}
