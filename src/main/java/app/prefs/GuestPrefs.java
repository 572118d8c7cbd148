/*
 * Holds the signed-in guest's session (token, id, name, "using" marker and a template text) in a
 * private SharedPreferences file. init must run before getInstance. saveUser fills the session
 * from a CustomerPrefs object, isLoggedIn reports whether a token is present, and clear wipes the
 * whole file.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.data.CustomerPrefs;

public class GuestPrefs {
    private static GuestPrefs instance;
    private SharedPreferences prefs;

    private GuestPrefs(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_guest_toko_online", Context.MODE_PRIVATE);
    }

    public static GuestPrefs getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new GuestPrefs(context);
    }

    private String readString(String key) {
        return prefs.getString(key, "");
    }

    private void writeString(String key, String val) {
        prefs.edit().putString(key, val).commit();
    }

    /**
     * This removes every key, including the template text, so isLoggedIn returns false afterwards.
     */
    public void clear() {
        prefs.edit().clear().commit();
    }

    public String getId() {
        return  readString("id");
    }

    public String getName() {
        return readString("name");
    }

    public String getTemplateDeskripsiLelang() {
        return readString("template_deskripsi_lelang");
    }

    public String getToken() {
        return  readString("token");
    }

    public String getUsing() {
        return  readString("using");
    }

    /**
     * The login state comes only from the token. Any non-empty token counts as logged in, while a
     * missing or empty one does not.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(readString("token"));
    }

    /**
     * Four separate commits happen here, each its own write. The id is filled from the customer's
     * username, and "using" is fixed to "app".
     */
    public void saveUser(CustomerPrefs customer) {
        setToken(customer.getToken());
        setId(customer.getUsername());
        setName(customer.getName());
        setUsing("app");
    }

    public void setId(String id) {
        writeString("id", id);
    }

    public void setName(String name) {
        writeString("name", name);
    }

    public void setTemplateDeskripsiLelang(String templateDeskripsiLelang) {
        writeString("template_deskripsi_lelang", templateDeskripsiLelang);
    }

    public void setToken(String token) {
        writeString("token", token);
    }

    public void setUsing(String using) {
        writeString("using", using);
    }
}
