package app.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The main API's address, as the config reply gives it (server_url), and its encryption flag.
 * Every request carries its own cmd, so every getter returns the one stored server URL.
 */
public class ApiEndpoints {
    /** Setting that points the addresses the code names (config route, images, geocoding) at another server. */
    public static final String SERVER_SETTING = "duniapulsaku.server";

    private static ApiEndpoints instance;
    private final SharedPreferences prefs;

    private ApiEndpoints(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_endpoints", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new ApiEndpoints(context);
    }

    public static ApiEndpoints getInstance() {
        return instance;
    }

    /** The given address, with its scheme and host replaced by the server setting when it is set. */
    public static String route(String url) {
        String server = System.getProperty(SERVER_SETTING);
        if (server == null || server.isEmpty()) return url;
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    public void setServerUrl(String url) {
        prefs.edit().putString("server_url", url).apply();
    }

    public void setServerEncrypt(boolean encrypt) {
        prefs.edit().putBoolean("server_encrypt", encrypt).apply();
    }

    public boolean isServerEncrypt() {
        return prefs.getBoolean("server_encrypt", false);
    }

    private String url() {
        return prefs.getString("server_url", "");
    }

    public String getLoginUrl() { return url(); }
    public String getBillStatusUrl() { return url(); }
    public String getPulsaStatusUrl() { return url(); }
    public String getChatUrl() { return url(); }
    public String getConfigUrl() { return url(); }
    public String getSaldoUrl() { return url(); }
    public String getDashboardInfoUrl() { return url(); }
    public String getAccountUrl() { return url(); }
    public String getLogoutUrl() { return url(); }
    public String getCheckUrl() { return url(); }
    public String getPaymentUrl() { return url(); }
    public String getPulsaPayUrl() { return url(); }
    public String getProductUrl() { return url(); }
    public String getRegisterUrl() { return url(); }
    public String getStrukUrl() { return url(); }
    public String getApiUrl() { return url(); }
    public String getVoucherUrl() { return url(); }
    public String getPriceUrl() { return url(); }
    public String getBonusUrl() { return url(); }
    public String getDownlineUrl() { return url(); }
    public String getCheckMemberUrl() { return url(); }
    public String getChangePasswordUrl() { return url(); }
    public String getMutasiUrl() { return url(); }
    public String getCouponCheckUrl() { return url(); }
    public String getCouponApplyUrl() { return url(); }
    public String getSmsHistoryUrl() { return url(); }
}
