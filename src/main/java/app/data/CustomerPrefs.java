/*
 * Keeps the signed-in customer's session and cached data in one private SharedPreferences file
 * named after the package, behind a singleton set by init. Every value is stored as a string
 * through putString, which commits synchronously, and read through getString, which returns "" for
 * missing keys. Typed accessors turn those strings into booleans, numbers or JSON arrays, treating
 * "" as false, 0 or an empty array. clear wipes the whole file, which also makes isLoggedIn false.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomerPrefs {
    private SharedPreferences prefs;
    /**
     * Null until init runs; getInstance does not create it.
     */
    private static CustomerPrefs instance;

    private CustomerPrefs(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName()+"_customer", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new CustomerPrefs(context);
    }

    public static CustomerPrefs getInstance() {
        return instance;
    }

    public boolean isLoggedIn() {
        // Logged in means any non-empty token is stored; the token's content is not checked.
        return !TextUtils.isEmpty(getString("token"));
    }

    public boolean isFingerprintActive() {
        // Only "1", in any case, counts as active; setFingerprintActive(false) stores "", which
        // reads as inactive.
        return getString("fingerprint_aktif").equalsIgnoreCase("1");
    }

    public void setMenuFavorite(JSONArray menuDashboard) {
        putString("menu-favorit-v2", menuDashboard.toString());
    }

    public JSONArray getMenuFavorite() {
        JSONArray orderedMenu;
        try {
            // A missing key gives "", which JSONArray rejects, so the first call returns an empty
            // array rather than throwing.
            orderedMenu = new JSONArray(getString("menu-favorit-v2"));
        } catch (JSONException e) {
            e.printStackTrace();
            orderedMenu = new JSONArray();
        }
        return orderedMenu;
    }

    public void setPin(String pin) {
        putString("pin", pin);
    }

    public void setVoucherProductResponse(String responseData) {
        putString("response_list_produk_voucher",responseData);
    }

    public void setCustomVoucherProductResponse(String code,String responseData) {
        // Each code gets its own key, matching getCustomVoucherProductResponse, so cached
        // responses for different codes never overwrite each other.
        putString("response-list-produk-custom-voucher-" + code, responseData);
    }

    public JSONArray getMenuArchived() {
        JSONArray menus;
        try {
            menus = new JSONArray(getString("menu-archived"));
        } catch (JSONException e) {
            e.printStackTrace();
            menus = new JSONArray();
        }
        return menus;
    }

    public void setMenuArchived(JSONArray menu) {
        putString("menu-archived", menu.toString());
    }
    public double getSaldo() {
        String value = getString("saldo");
        // Whitespace is trimmed first, so a blank value returns 0; any other non-numeric text
        // makes parseDouble throw NumberFormatException.
        value = value.trim();
        return TextUtils.isEmpty(value) ? 0 : Double.parseDouble(value);
    }

    public String getToken() {
        return getString("token");
    }

    public String getTotalAgen() {
        return getString("total_agen");
    }

    public double getTotalPoin() {
        String tp = getString("total_poin").trim();
        return TextUtils.isEmpty(tp) ? 0 : Double.parseDouble(tp);
    }

    public String getUsername() {
        return getString("username");
    }

    public boolean isTrxMenuPositionNotifCleared() {
        // True until setTrxMenuPositionNotif stores a non-empty value; only clear sets it back.
        return TextUtils.isEmpty(getString("notif_atur_posisi_menu_trx"));
    }

    public boolean isFingerprintPromptPending() {
        // True while the stored value is empty: before anything is stored, after
        // setFingerprintPromptShown(true), and after clear; setFingerprintPromptShown(false) makes
        // it false.
        return TextUtils.isEmpty(getString("notif_fingerprint_belum_tampil"));
    }

    public String getNewAgent() {
        return getString("agen_baru");
    }

    public String getAddress() {
        return getString("alamat");
    }

    public String getBonus() {
        return getString("bonus");
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        // commit writes synchronously on the calling thread, so the value is persisted when this
        // returns.
        prefs.edit().putString(key, value).commit();
    }

    public String getDebt() {
        return getString("hutang");
    }

    public String getMemberId() {
        return getString("id_member");
    }

    public String getSaldoSendAmount() {
        return getString("jumlah_kirim_saldo");
    }

    public String getSaldoReceiveAmount() {
        return getString("jumlah_terima_saldo");
    }

    public String getTopupAmount() {
        return getString("jumlah_topup");
    }

    public void setFingerprintActive(boolean fingerprintActive) {
        putString("fingerprint_aktif", fingerprintActive ? "1" : "");
    }

    public void setLastLogin(long lastLogin) {
        putString("last_login", lastLogin + "");
    }

    public String getName() {
        return getString("nama");
    }

    public String getUplineName() {
        return getString("nama_upline");
    }

    public String getOmsetSendSaldo() {
        return getString("omset_kirim_saldo");
    }

    public String getOmsetReceiveSaldo() {
        return getString("omset_terima_saldo");
    }

    public String getOmsetTopup() {
        return getString("omset_topup");
    }

    public int getPasswordLength() {
        String pl = getString("password_length");
        // Unlike getSaldo this does not trim, so surrounding spaces make parseInt throw.
        return TextUtils.isEmpty(pl) ? 0 : Integer.parseInt(pl);
    }

    public void setPasswordLength(int passwordLength) {
        putString("password_length", passwordLength + "");
    }

    public String getPin() {
        return getString("pin");
    }

    public String getCustomVoucherProductResponse(String code) {
        return getString("response-list-produk-custom-voucher-" + code);
    }

    public String getVoucherProductResponse() {
        return getString("response_list_produk_voucher");
    }

    public void setTrxMenuPositionNotif() {
        putString("notif_atur_posisi_menu_trx", "tampil");
    }

    public void setFingerprintPromptShown(boolean done) {
        // true stores "" and false stores "sudah"; isFingerprintPromptPending reads the first as
        // pending and the second as not.
        putString("notif_fingerprint_belum_tampil", done ? "" : "sudah");
    }

    public void setPdamRegionResponse(String responseData) {
        putString("response_list_wilayah_pdam",responseData);
    }

    public void setPlnPrepaidResponse(String responseData) {
        putString("response_produk_pln_prabayar",responseData);
    }

    public String getPdamRegionResponse() {
        return getString("response_list_wilayah_pdam");
    }

    public String getPlnPrepaidResponse() {
        return getString("response_produk_pln_prabayar");
    }

    public void setSavedPassword(String str){
        putString("saved_password",str);
    }

    public String getSavedPassword(){
        return getString("saved_password");
    }
    public void setRememberMe(boolean remember) {
        // Stored as "1" or "", matching the check in isRememberMe.
        putString("remember_me",remember ? "1":"");
    }

    public boolean isRememberMe(){
        return getString("remember_me").equalsIgnoreCase("1");
    }

    public void clear() {
        prefs.edit().clear().commit();
    }
}
