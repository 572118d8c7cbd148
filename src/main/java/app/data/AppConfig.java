/*
 * Stores the app's server-supplied settings as plain strings in one private SharedPreferences file
 * and reads them back with typed fallbacks. Every setter goes through putValue and every getter
 * through getValue, which yields an empty string for a key never written. Some numeric getters
 * parse that string and return a fixed default on failure, while others let the parse exception
 * reach the caller. JSON-backed getters rebuild their arrays from the stored text on each call, so
 * findItemByTypeAndCategory and getMenuItemsByType both depend on setMenu having stored a JSON
 * array. init must run before getInstance, which otherwise returns null.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig
{

    /**
     * Preference keys; each getter finds its value only through the exact string its setter wrote
     * under, so a setter and getter pair must share one constant.
     */
    private static final String PRINTER_NBR_CHARACTERS_PER_LINE = "printer_nbr_characters_per_line";
    private static final String PRINTER_WIDTH_MM = "printer_width_mm";
    private static final String REGISTER_FORMAT_MSG = "register_format_msg";
    private static final String REGISTER_PHONE = "register_phone";
    private static final String REGISTER_WA = "register_wa";
    private static final String RUNNING_TEXT = "running_text";
    private static final String STRUK_CUSTOME_ADMIN = "struk_custome_admin";
    private static final String STRUK_CUSTOME_HARGA_MAX = "struk_custome_harga_max";
    private static final String STRUK_CUSTOME_HARGA_MIN = "struk_custome_harga_min";
    private static final String STRUK_FORMAT = "struk-format";
    private static final String TRANSFER = "transfer";
    private static final String URL_PRIVACY = "url_privacy";
    private static final String ANDROID_RESET_FORMAT_MSG = "android_reset_format_msg";
    private static final String BILL_PRODUCT = "bill_product";
    private static final String CHAT_CATEGORY = "chat_category";
    private static final String CHAT_INTERVAL = "chat_interval";
    private static final String DEFAULT_ADDRESS_PRINTER = "default-address-printer";
    private static final String DEFAULT_NAMA_PRINTER = "default-nama-printer";
    private static final String DEPOSIT = "deposit";
    private static final String DEPOSIT_HAPUS = "deposit_hapus";
    private static final String EMAIL_SERVER = "email_server";
    private static final String INFO_COMING_SON = "info_coming_son";
    private static final String JUMLAH_MENU_DEFAULT = "jumlah_menu_default";
    private static final String KODE_REFERAL_DEFAULT = "kode_referal_default";
    private static final String KOMPLAIN = "komplain";
    private static final String KONFIRMASI = "konfirmasi";
    private static final String LIST_BANK = "list_bank";
    private static final String LIST_DEPOSIT = "list_deposit";
    private static final String LOGIN_INFO = "login_info";
    private static final String LOGO_HEADER = "logo_header";
    private static final String MAXIMAL_DEPOSIT = "maximal_deposit";
    private static final String MENU = "menu";
    private static final String METHOD = "method";
    private static final String MINIMAL_DEPOSIT = "minimal_deposit";
    private static final String MUTASI_INTERVAL = "mutasi-interval";
    private static final String PHONE_SERVER = "phone_server";
    private static final String PRINTER_DPI = "printer_dpi";
    private static final String WHATSAPP_SERVER = "whatsapp_server";

    /**
     * Opened once in the constructor; every read and write of this object goes through this single
     * file.
     */
    private final SharedPreferences sp;
    /**
     * Stays null until init runs; calling init again replaces it with a new object over the same
     * file.
     */
    private static AppConfig instance = null;

    public static void init(Context context)
    {
        instance = new AppConfig(context);
    }

    private AppConfig(Context context)
    {
        // The file name is the package name plus "_config", which keeps it apart from the stores
        // built on PreferenceStore, since those use other suffixes.
        this.sp = context.getSharedPreferences(context.getPackageName() + "_" + "config", Context.MODE_PRIVATE);
    }


    public static AppConfig getInstance()
    {
        return instance;
    }


    /**
     * Returns an empty string, not null, for a key never written; the getters that wrap parsing in
     * try/catch turn that into their defaults.
     */
    private String getValue(String key)
    {
        return this.sp.getString(key, "");
    }


    /**
     * commit writes synchronously before returning, so a getter called right afterwards sees the
     * new value; its boolean result is not checked.
     */
    private void putValue(String key, String value)
    {
        this.sp.edit().putString(key, value).commit();
    }


    /**
     * An empty or non-numeric stored value makes parseInt throw, which is caught, so "42" gives 42
     * while "" or "abc" gives 32.
     */
    public int getPrinterNbrCharactersPerLine()
    {

        try {
            return Integer.parseInt(getValue(PRINTER_NBR_CHARACTERS_PER_LINE));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 32;
    }

    /**
     * Same parse-or-default pattern as the characters-per-line getter, falling back to 48.
     */
    public int getPrinterWidthMm()
    {
        try {
            return Integer.parseInt(getValue(PRINTER_WIDTH_MM));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 48;
    }

    public String getRegisterFormatMsg()
    {
        return getValue(REGISTER_FORMAT_MSG);
    }

    public String getRegisterPhone()
    {
        return getValue(REGISTER_PHONE);
    }

    public String getRegisterWa()
    {
        return getValue(REGISTER_WA);
    }

    public String getRunningText()
    {
        return getValue(RUNNING_TEXT);
    }

    /**
     * Parses the stored JSON array into Doubles, e.g. "[1000, 2500]" gives [1000.0, 2500.0]. An
     * empty or unparsable string yields an empty list, and a non-numeric element ends the loop,
     * returning the numbers read before it.
     */
    public ArrayList getStrukCustomeAdmin()
    {
        ArrayList arrayList = new ArrayList();

        try {
            JSONArray array = new JSONArray(getValue(STRUK_CUSTOME_ADMIN));

            for (int i = 0; i < array.length(); i++) {
                arrayList.add(array.getDouble(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arrayList;

    }

    /**
     * Falls back to 10000 when the stored text is missing or not a number, for example when
     * setStrukCustomeHargaMax was never called.
     */
    public double getStrukCustomeHargaMax()
    {

        try {
            return Double.parseDouble(getValue(STRUK_CUSTOME_HARGA_MAX));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 10000;
    }

    /**
     * Falls back to 0 in the same cases as the maximum.
     */
    public double getStrukCustomeHargaMin()
    {

        try {
            return Double.parseDouble(getValue(STRUK_CUSTOME_HARGA_MIN));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String getStrukFormat()
    {
        return getValue(STRUK_FORMAT);
    }

    public String getTransfer()
    {
        return getValue(TRANSFER);
    }

    /**
     * Returns the stored value, or a fixed built-in address when nothing or an empty string is
     * stored.
     */
    public String getUrlPrivacy()
    {
        String value = getValue(URL_PRIVACY);

        if (TextUtils.isEmpty(value)) {
            value = "https://company.example/profil/kontak-kami";
        }

        return value;
    }

    public void setAndroidResetFormatMsg(String value)
    {
        putValue(ANDROID_RESET_FORMAT_MSG, value);
    }


    public void setBillProduct(String value)
    {
        putValue(BILL_PRODUCT, value);
    }

    public void setChatCategory(String value)
    {
        putValue(CHAT_CATEGORY, value);
    }


    /**
     * Stored as decimal text, e.g. 15 becomes "15", which getChatInterval parses back.
     */
    public void setChatInterval(int value)
    {
        putValue(CHAT_INTERVAL, value + "");
    }

    public void setDefaultAddressPrinter(String value)
    {
        putValue(DEFAULT_ADDRESS_PRINTER, value);
    }

    public void setDefaultNamaPrinter(String value)
    {
        putValue(DEFAULT_NAMA_PRINTER, value);
    }


    public void setDeposit(String value)
    {
        putValue(DEPOSIT, value);
    }

    public void setDepositHapus(String value)
    {
        putValue(DEPOSIT_HAPUS, value);
    }


    public void setEmailServer(String value)
    {
        putValue(EMAIL_SERVER, value);
    }

    public void setInfoComingSoon(String value)
    {
        putValue(INFO_COMING_SON, value);
    }

    public void setJumlahMenuDefault(int value)
    {
        putValue(JUMLAH_MENU_DEFAULT, value + "");
    }

    public void setKodeReferalDefault(String value)
    {
        putValue(KODE_REFERAL_DEFAULT, value);
    }


    public String getAndroidResetFormatMsg()
    {
        return getValue(ANDROID_RESET_FORMAT_MSG);
    }

    public void setKomplain(String value)
    {
        putValue(KOMPLAIN, value);
    }

    public String getBillProduct()
    {
        return getValue(BILL_PRODUCT);
    }

    public void setKonfirmasi(String value)
    {
        putValue(KONFIRMASI, value);
    }

    public String getChatCategory()
    {
        return getValue(CHAT_CATEGORY);
    }

    public void setListBank(String value)
    {
        putValue(LIST_BANK, value);
    }

    /**
     * Returns 15 only when nothing is stored; any non-empty value is parsed without a catch, so
     * text such as "abc" throws NumberFormatException to the caller.
     */
    public int getChatInterval()
    {

        String sInterval = getValue(CHAT_INTERVAL);

        if (TextUtils.isEmpty(sInterval)) {
            return 15;
        } else {
            return Integer.parseInt(sInterval);
        }

    }

    public void setListDeposit(String value)
    {
        putValue(LIST_DEPOSIT, value);
    }

    public void setLoginInfo(String value)
    {
        putValue(LOGIN_INFO, value);
    }


    /**
     * Each top-level menu object supplies a group array from "transaksi", or from "administrasi"
     * when that is absent, and each group's "value" array holds entries compared
     * case-insensitively on "type" and "category". The break ends only the entry loop, so a match
     * in a later group or menu replaces an earlier one. A parse error, a group without "value", or
     * a null argument is caught and returns whatever match was found so far, possibly null.
     */
    public JSONObject findItemByTypeAndCategory(String type, String category)
    {

        JSONObject match = null;

        try {

            JSONArray menuArray = new JSONArray(getMenu());

            for (int i = 0; i < menuArray.length(); i++) {

                JSONObject menu = menuArray.getJSONObject(i);
                // optJSONArray returns null instead of throwing when the key is missing or not an
                // array, which is what lets the fallback below run.
                JSONArray groups = menu.optJSONArray("transaksi");

                if (groups == null) {
                    groups = menu.optJSONArray("administrasi");
                }

                if (groups != null && groups.length() > 0) {
                    for (int j = 0; j < groups.length(); j++) {
                        JSONObject group = groups.getJSONObject(j);
                        JSONArray entries = group.getJSONArray("value");

                        for (int k = 0; k < entries.length(); k++) {
                            JSONObject entry = entries.getJSONObject(k);
                            if (type.equalsIgnoreCase(entry.optString("type")) && category.equalsIgnoreCase(entry.optString("category"))) {
                                match = entry;
                                break;
                            }
                        }

                    }
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return match;
    }

    public void setLogoHeader(String value)
    {
        putValue(LOGO_HEADER, value);
    }


    /**
     * Collects the top-level menu objects whose "type" equals the argument ignoring case into a
     * new array. An empty or invalid menu string yields an empty array, and a non-object element
     * stops the scan with the matches gathered so far.
     */
    public JSONArray getMenuItemsByType(String type)
    {

        JSONArray list = new JSONArray();

        try {

            JSONArray menu = new JSONArray(getMenu());

            for (int i = 0; i < menu.length(); i++) {
                JSONObject obj = menu.getJSONObject(i);

                if (type.equalsIgnoreCase(obj.optString("type"))) {
                    list.put(obj);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    public void setMaximalDeposit(String value)
    {
        putValue(MAXIMAL_DEPOSIT, value);
    }


    public void setMenu(String value)
    {
        putValue(MENU, value);
    }

    public String getDefaultAddressPrinter()
    {
        return getValue(DEFAULT_ADDRESS_PRINTER);
    }

    /**
     * A null array is stored as an empty string, which getMethod turns back into an empty
     * JSONArray.
     */
    public void setMethod(JSONArray value)
    {
        String s = (value != null) ? value.toString() : "";
        putValue(METHOD, s);
    }

    public String getDefaultNamaPrinter()
    {
        return getValue(DEFAULT_NAMA_PRINTER);
    }

    public void setMinimalDeposit(String value)
    {
        putValue(MINIMAL_DEPOSIT, value);
    }

    public String getDeposit()
    {
        return getValue(DEPOSIT);
    }

    public void setMutasiInterval(int value)
    {
        putValue(MUTASI_INTERVAL, value + "");
    }

    public String getDepositHapus()
    {
        return getValue(DEPOSIT_HAPUS);
    }

    public void setPhoneServer(String value)
    {
        putValue(PHONE_SERVER, value);
    }

    /**
     * Falls back to a fixed built-in message when nothing is stored.
     */
    public String getInfoComingSoon()
    {
        String value = getValue(INFO_COMING_SON);
        if (TextUtils.isEmpty(value)) {
            value = "Maaf masih dalam pengembangan, Fitur ini akan segera hadir dalam waktu dekat.";
        }

        return value;
    }

    public void setPrinterDpi(String value)
    {
        putValue(PRINTER_DPI, value);
    }

    public String getKodeReferalDefault()
    {
        return getValue(KODE_REFERAL_DEFAULT);
    }

    /**
     * Takes text rather than an int, so the getter's parse-and-default step is what handles a
     * non-numeric value.
     */
    public void setPrinterNbrCharactersPerLine(String value)
    {
        putValue(PRINTER_NBR_CHARACTERS_PER_LINE, value);
    }

    public String getKomplain()
    {
        return getValue(KOMPLAIN);
    }


    public void setPrinterWidthMm(String value)
    {
        putValue(PRINTER_WIDTH_MM, value);
    }

    public String getKonfirmasi()
    {
        return getValue(KONFIRMASI);
    }

    public void setRegisterFormatMsg(String value)
    {
        putValue(REGISTER_FORMAT_MSG, value);
    }

    /**
     * Reads the stored JSON array element by element; missing or invalid text gives an empty list.
     */
    public ArrayList getListBank()
    {

        ArrayList arrayList = new ArrayList();

        try {
            JSONArray jsonArray = new JSONArray(getValue(LIST_BANK));
            for (int i = 0; i < jsonArray.length(); i++) {
                arrayList.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    public void setRegisterPhone(String value)
    {
        putValue(REGISTER_PHONE, value);
    }

    /**
     * Same parsing as getStrukCustomeAdmin, but any exception type is caught.
     */
    public ArrayList getListDeposit()
    {

        ArrayList arrayList = new ArrayList();

        try {
            JSONArray array = new JSONArray(getValue(LIST_DEPOSIT));

            for (int i = 0; i < array.length(); i++) {
                arrayList.add(array.getDouble(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    public void setRegisterWa(String value)
    {
        putValue(REGISTER_WA, value);
    }

    public String getLoginInfo()
    {
        return getValue(LOGIN_INFO);
    }

    public void setRunningText(String value)
    {
        putValue(RUNNING_TEXT, value);
    }

    public String getLogoHeader()
    {
        return getValue(LOGO_HEADER);
    }

    public void setStrukCustomeAdmin(String value)
    {
        putValue(STRUK_CUSTOME_ADMIN, value);
    }

    /**
     * No fallback here: an empty or non-numeric stored value makes parseDouble throw
     * NumberFormatException to the caller, so a number must have been stored through
     * setMaximalDeposit first.
     */
    public double getMaximalDeposit()
    {
        String value = getValue(MAXIMAL_DEPOSIT);
        return Double.parseDouble(value);
    }

    public void setStrukCustomeHargaMax(String value)
    {
        putValue(STRUK_CUSTOME_HARGA_MAX, value);
    }

    public String getMenu()
    {
        return getValue(MENU);
    }

    public void setStrukCustomeHargaMin(String value)
    {
        putValue(STRUK_CUSTOME_HARGA_MIN, value);
    }

    /**
     * Returns the stored array, or a new empty one when the text is empty or not a JSON array, so
     * callers never receive null.
     */
    public JSONArray getMethod()
    {

        try {
            return new JSONArray(getValue(METHOD));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new JSONArray();
    }

    public void setStrukFormat(String value)
    {
        putValue(STRUK_FORMAT, value);
    }

    /**
     * Like getMaximalDeposit, this throws when no number has been stored.
     */
    public double getMinimalDeposit()
    {
        String value = getValue(MINIMAL_DEPOSIT);
        return Double.parseDouble(value);
    }

    public void setTransfer(String value)
    {
        putValue(TRANSFER, value);
    }

    /**
     * Defaults to 30 only when nothing is stored; other non-numeric text throws as in
     * getChatInterval.
     */
    public int getMutasiInterval()
    {

        String sInterval = getValue(MUTASI_INTERVAL);

        if (TextUtils.isEmpty(sInterval)) {
            return 30;
        } else {
            return Integer.parseInt(sInterval);
        }

    }

    public void setUrlPrivacy(String value)
    {
        putValue(URL_PRIVACY, value);
    }

    /**
     * Falls back to 203 when the stored text is missing or not an integer.
     */
    public int getPrinterDpi()
    {

        try {
            return Integer.parseInt(getValue(PRINTER_DPI));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 203;
    }

    public void setWhatsappServer(String value)
    {
        putValue(WHATSAPP_SERVER, value);
    }


}
