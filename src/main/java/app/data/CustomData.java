/*
 * Singleton encrypted key-value store for arbitrary string entries, kept in its own preferences
 * file through PreferenceStore; init must run before getInstance returns anything but null.
 */
package app.data;

import android.content.Context;
import android.os.Build;

public class CustomData extends PreferenceStore
{

    private static CustomData instance = null;

    private CustomData(Context context)
    {
        super(context, "zcustom-data");
    }

    public static CustomData getInstance()
    {
        return instance;
    }

    public static void init(Context context)
    {
        instance = new CustomData(context);
    }


    public String getCustomValue(String key)
    {
        return getString(key);
    }

    public void putCustomValue(String key, String value)
    {
        putString(key, value);
    }

    /**
     * Returns a dot-prefixed folder name below Android 10 (API level Q) and the plain name from Q
     * on.
     */
    public String getDataFolderName()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return ".zcustom-data";
        } else {
            return "zcustom-data";
        }

    }


}
