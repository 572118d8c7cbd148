/*
 * Builds server endpoint addresses by appending a fixed path to one base address kept in private
 * SharedPreferences under "url_toko". init must run before getInstance, which otherwise returns
 * null, and each init call replaces the shared instance. Every getter re-reads the stored base, so
 * a setBaseUrl call affects all URLs built after it.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class ApiUrls {
    private static ApiUrls instance;
    private SharedPreferences prefs;

    private ApiUrls(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_url_toko", Context.MODE_PRIVATE);
    }

    public static ApiUrls getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new ApiUrls(context);
    }

    private String getBaseUrl() {
        // With nothing stored the base becomes just "/", so getCouponUrl returns "/coupon". A
        // stored base "B" gives "B/coupon", and a base already ending in "/" yields a double
        // slash.
        return prefs.getString("url_toko", "") + "/";
    }

    public String getCouponUrl() {
        return getBaseUrl() + "coupon";
    }

    public String getCheckoutUrl() {
        return getBaseUrl() + "checkout";
    }

    public String getOngkirCityUrl() {
        return getBaseUrl() + "ongkir-city";
    }

    public String getConfigUrl() {
        return getBaseUrl() + "config";
    }

    public String getOngkirSubdistrictUrl() {
        return getBaseUrl() + "ongkir-subdistrict";
    }

    public String getOngkirPriceUrl() {
        return getBaseUrl() + "ongkir-price";
    }

    public String getPaymentConfirmUrl() {
        return getBaseUrl() + "payment_confirm";
    }

    public String getProductUrl() {
        return getBaseUrl() + "product";
    }

    public String getOngkirProvinceUrl() {
        return getBaseUrl() + "ongkir-province";
    }

    public String getTokenUrl() {
        return getBaseUrl() + "token";
    }

    public String getTrxCancelUrl() {
        return getBaseUrl() + "trx_cancel";
    }

    public String getTrxDetailUrl() {
        return getBaseUrl() + "trx_detail";
    }

    public String getTrxListUrl() {
        return getBaseUrl() + "trx_list";
    }

    /**
     * commit writes synchronously before returning, and its success flag is ignored.
     */
    public void setBaseUrl(String baseUrl) {
        prefs.edit().putString("url_toko", baseUrl).commit();
    }
}
