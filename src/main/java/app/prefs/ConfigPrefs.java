/*
 * Keeps store configuration values (account type, category, courier, payment, page size, sort,
 * transaction status) as strings in a private SharedPreferences file. init must precede
 * getInstance, which returns null until then. Every read falls back to an empty string, and every
 * write commits synchronously, one key per call.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class ConfigPrefs {
    private static ConfigPrefs instance;
    private SharedPreferences prefs;

    private ConfigPrefs(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_config_toko_online", Context.MODE_PRIVATE);
    }

    public static ConfigPrefs getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new ConfigPrefs(context);
    }

    /**
     * A missing key and a stored empty string both read as "", so callers cannot tell them apart.
     */
    private String readString(String key) {
        return prefs.getString(key, "");
    }

    private void writeString(String key, String val) {
        prefs.edit().putString(key, val).commit();
    }

    public String getAccountType() {
        return readString("account_type");
    }

    public String getCategory() {
        return readString("category");
    }

    public String getCourier() {
        return readString("courier");
    }

    public String getPayment() {
        return readString("payment");
    }

    /**
     * An empty or missing value gives the default 30. Any other stored text goes through
     * Integer.parseInt, so non-numeric text throws NumberFormatException.
     */
    public int getPerPage() {
        String perPage = readString("per_page");
        return TextUtils.isEmpty(perPage) ? 30 : Integer.parseInt(perPage);
    }

    public String getSort() {
        return readString("sort");
    }

    public String getStatusTrx() {
        return readString("status_trx");
    }

    public void setAccountType(String accountType) {
        writeString("account_type", accountType);
    }

    public void setCategory(String category) {
        writeString("category", category);
    }

    public void setCourier(String courier) {
        writeString("courier", courier);
    }

    public void setPayment(String payment) {
        writeString("payment", payment);
    }

    /**
     * The number is stored as decimal text, so setPerPage(20) stores "20" and getPerPage returns
     * 20. setPerPage(0) stores "0" and reads back as 0, not the default 30.
     */
    public void setPerPage(int perPage) {
        writeString("per_page", "" + perPage);
    }

    public void setSort(String sort) {
        writeString("sort", sort);
    }

    public void setStatusTrx(String statusTrx) {
        writeString("status_trx", statusTrx);
    }
}
