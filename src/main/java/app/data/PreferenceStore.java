/*
 * Base for string and boolean stores that pass both the entry name and the value through
 * AesCipher, using one fixed key and IV, before they reach a private SharedPreferences file named
 * after the package and the subclass's suffix. Booleans are kept as strings: "1" for true and
 * empty for false.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import crypto.AesCipher;

public abstract class PreferenceStore
{

    // cipher key and iv for stored entries
    private static final String PREFERENCE_KEY = "REPLACE_WITH_KEY";
    private static final String PREFERENCE_IV = "REPLACE_WITH_IV_";

    private final SharedPreferences sp;

    protected PreferenceStore(Context context, String prefKey)
    {
        this.sp = context.getSharedPreferences(context.getPackageName() + "_" + prefKey, Context.MODE_PRIVATE);
    }

    /**
     * The key is encrypted before lookup, so an entry is found only if encrypting the same key
     * produces the same name each time. An empty stored value returns "" without decrypting.
     */
    protected String getString(String key)
    {
        String s = this.sp.getString(AesCipher.encrypt(key, PREFERENCE_KEY, PREFERENCE_IV), "");

        if (TextUtils.isEmpty(s)) {
            return "";
        } else {
            return AesCipher.decrypt(s, PREFERENCE_KEY, PREFERENCE_IV);
        }
    }

    /**
     * Only the text "1" counts as true; a missing entry or any other text reads as false.
     */
    protected boolean getBoolean(String key)
    {
        String s = getString(key);

        if (TextUtils.isEmpty(s)) {
            return false;
        }

        return s.equalsIgnoreCase("1");

    }

    protected void putString(String key, String value)
    {
        this.sp.edit().putString(AesCipher.encrypt(key, PREFERENCE_KEY, PREFERENCE_IV), AesCipher.encrypt(value, PREFERENCE_KEY, PREFERENCE_IV)).commit();
    }

    protected void putBoolean(String key, boolean value)
    {
        String v = value ? "1" : "";
        putString(key, v);
    }

    /**
     * Removes every entry in this subclass's file.
     */
    public void clear()
    {
        this.sp.edit().clear().commit();
    }


}
