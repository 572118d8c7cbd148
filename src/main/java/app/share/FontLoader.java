/*
 * Loads typefaces from app assets by file name and keeps each loaded one in a static Hashtable, so
 * later requests for the same name reuse it. The three named helpers each pick a fixed font file.
 */
package app.share;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public abstract class FontLoader {

    private static Hashtable cache = new Hashtable();

    public static Typeface loadTypeface(Context ctx, String name) {
        Typeface typeface = (Typeface) cache.get(name);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(ctx.getAssets(), name);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed load returns null and caches nothing, so the next call for that name
                // tries again.
                return null;
            }
            cache.put(name, typeface);
        }
        return typeface;
    }

    public static Typeface brandsTypeface(Context ctx) {
        return FontLoader.loadTypeface(ctx, "fa-brands-400.ttf");
    }

    public static Typeface regularTypeface(Context ctx) {
        return FontLoader.loadTypeface(ctx, "fa-regular-400.ttf");
    }

    public static Typeface solidTypeface(Context ctx) {
        return FontLoader.loadTypeface(ctx, "fa-solid-900.ttf");
    }
}
