/*
 * Shows a tabbed list of voucher groups for one category, with one tab per entry in a voucher
 * response. createHeaderView reads the JSON in the launching intent and binds the pager to its tab
 * strip. It then renders a response already stored in preferences for the category, or requests
 * one from the server and stores it only when error_code is 0. renderVouchers turns each result
 * entry into a VoucherFragment that carries the entry with the category, label and destination,
 * then gives each tab a custom view with a title and an icon. The tabs and pager stay hidden until
 * a response is rendered.
 */
package id.te.bisabayar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import app.home.VoucherFragment;
import app.net.RequestParamsBuilder;
import app.net.RequestSender;
import app.share.DialogUtil;
import app.share.ToastUtil;
import app.ui.adapter.TabPagerAdapter;

import api.ApiErrorHandler;

import id.te.duniapulsaku.R;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomVoucherActivity extends BaseBalanceActivity {

  private TabLayout tabLayout;
  private ViewPager viewPager;

  private TabPagerAdapter pagerAdapter;

  /**
   * Set from the intent data in createHeaderView before renderVouchers can run, because every
   * fragment's arguments carry it and it is also the key for the stored response.
   */
  private String category;
  private String destLabel;

  /**
   * Makes the tabs and pager visible even when result is missing or empty; in that case no
   * fragments are added and the adapter is left as it was.
   */
  private void renderVouchers(JSONObject json) throws JSONException {
    tabLayout.setVisibility(View.VISIBLE);
    viewPager.setVisibility(View.VISIBLE);

    JSONArray vouchers = json.optJSONArray("result");
    if (vouchers != null && vouchers.length() > 0) {
      ArrayList<Fragment> fragments = new ArrayList<>();
      String dest = getIntent().getStringExtra("destination");

      for (int i = 0; i < vouchers.length(); i++) {
        JSONObject o = vouchers.getJSONObject(i);

        // The icon field holds either an image URL or a built-in code; it is kept on the fragment
        // so the tab loop below can read it back.
        String productCode = o.getString("icon");

        Bundle b = new Bundle();
        b.putString("data", o.toString());
        b.putString("dest_label", destLabel);
        b.putString("fitur", "custom-voucher");
        b.putString("category", category);
        b.putString("destination", dest);

        VoucherFragment fv = new VoucherFragment();
        fv.setScreenName(o.getString("category"));
        fv.setProductCode(productCode);
        fv.setArguments(b);

        fragments.add(fv);
      }

      pagerAdapter.clearFragments();
      pagerAdapter.addFragments(fragments);

      // The tabs come from setupWithViewPager reading the adapter, so this loop indexes fragments
      // by tab position and expects the tab count to match the fragments just added.
      for (int i = 0; i < tabLayout.getTabCount(); i++) {
        TabLayout.Tab tab = tabLayout.getTabAt(i);
        VoucherFragment fr = (VoucherFragment) fragments.get(i);
        String productCode = fr.getProductCode();
        View view = getLayoutInflater().inflate(R.layout.custom_tab, null);
        ImageView icon = view.findViewById(R.id.icon_tab);
        TextView tvtitle = view.findViewById(R.id.judul_tab);
        tvtitle.setText(fr.getScreenName());
        // Any value beginning with http is loaded by Glide, with the broken image shown while it
        // loads.
        if (productCode.startsWith("http")) {
          Glide.with(this).applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.broken_image))
            .load(productCode)
            .into(icon);
        } else {
          // Built-in icons are selected by a numeric code
          int iconId = R.drawable.broken_image;
          // Example: "2" gives ic_live_tv, and any code other than 1 or 2 keeps broken_image.
          if (productCode.equalsIgnoreCase("1")) {
            iconId = R.drawable.ic_videogame;
          } else if (productCode.equalsIgnoreCase("2")) {
            iconId = R.drawable.ic_live_tv;
          }
          icon.setImageResource(iconId);
        }
        tab.setCustomView(view);
      }
    }
  }

  @Override
  protected View createHeaderView() {
    View headerView = getLayoutInflater().inflate(R.layout.activity_voucher, null);

    tabLayout = headerView.findViewById(R.id.tabLayout);
    viewPager = headerView.findViewById(R.id.pager);

    pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    // Binding the tabs to the pager here, before any fragments exist, lets renderVouchers fill
    // both just by updating the adapter.
    tabLayout.setupWithViewPager(viewPager);

    tabLayout.setVisibility(View.GONE);
    viewPager.setVisibility(View.GONE);

    try {
      // The data extra must be a JSON object with label, category and dest_label; bad JSON or a
      // missing key falls to the outer catch, which shows an error and finishes the activity.
      JSONObject jsonData = new JSONObject(getIntent().getStringExtra("data"));
      setTitle(jsonData.getString("label"));

      category = jsonData.getString("category");
      destLabel = jsonData.getString("dest_label");

      // Use the stored voucher list for this category when there is one
      String data = preferences.getCustomVoucherProductResponse(category);
      // While a non-empty stored value exists for the category, no request is sent.
      if (data.length() > 0) {
        try {
          JSONObject json = new JSONObject(data);
          renderVouchers(json);
        } catch (JSONException e) {
          e.printStackTrace();
          ToastUtil.showError(this, e.getMessage());
        }
      } else if (serverHelper.isOnline()) {
        showProcessingDialog();

        RequestParamsBuilder builder = new RequestParamsBuilder(this);
        HashMap<String, String> param = builder.buildRequest("voucher_get");
        param.put("category", category);

        RequestSender sender = new RequestSender();
        sender.requestAsync(this, apiEndpoints.getVoucherUrl(), param, new RequestSender.ResponseCallback() {
          @Override
          public void onSuccess(JSONObject json) {
            try {
              dismissLoadingDialog();
              int errorCode = json.getInt("error_code");
              if (errorCode == 0) {
                // Stored before rendering, so the next opening of this category takes the branch
                // above and sends no request.
                preferences.setCustomVoucherProductResponse(category, json.toString());
                renderVouchers(json);
              } else {
                ApiErrorHandler.handle(context, json);
              }
            } catch (Exception e) {
              e.printStackTrace();
              ToastUtil.showError(context, e.getMessage());
            }
          }

          @Override
          public void onFailure(String message) {
            dismissLoadingDialog();
          }
        });
      } else {
        DialogUtil.showNoInternetToast(this);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      ToastUtil.showError(this, "Error memproses data voucher: " + e.getMessage());
      finish();
    }

    return headerView;
  }
}
