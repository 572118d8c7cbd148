/*
 * Tints surface colours by elevation using the theme's overlay settings. calculateOverlayAlpha
 * turns an elevation into a blend fraction. blendOverlay layers the primary overlay colour and a
 * faint accent over an opaque copy of the colour. applyOverlayIfEnabled limits this to the theme's
 * surface colour, and only while overlays are enabled.
 */
package ui.shadow;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

/**
 * Calculates color overlays for surfaces based on their elevation.
 */
public class ElevationOverlay
{

    /**
     * Casting 5.1 truncates to 5 out of 255, the fixed alpha for the accent layer.
     */
    private static final int OVERLAY_ACCENT_COLOR_ALPHA = (int) (5.1d);

    private final boolean enabled;
    private final int primaryColor;
    private final int secondaryColor;
    private final int surfaceColor;
    private final float density;

    /**
     * Missing theme attributes fall back to disabled and to colour 0. For the accent that value is
     * transparent, so its layer is skipped.
     */
    public ElevationOverlay(Context context)
    {
        this(
                MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
                MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0),
                MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0),
                MaterialColors.getColor(context, R.attr.colorSurface, 0),
                context.getResources().getDisplayMetrics().density
        );
    }

    public ElevationOverlay(boolean enabled, int primaryColor, int secondaryColor, int surfaceColor, float density)
    {
        this.enabled = enabled;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.surfaceColor = surfaceColor;
        this.density = density;
    }


    /**
     * Compares with alpha forced to 255, so a translucent copy of the surface colour still
     * matches; if the surface colour itself is not opaque, nothing matches.
     */
    private boolean isSurfaceColor(@ColorInt int color)
    {
        return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
    }


    //Calculates the overlay alpha for the provided elevation.
    public float calculateOverlayAlpha(float elevation)
    {
        // Elevation is divided by density to get dp. For example, 8 px at density 2 is 4 dp: 4.5 ×
        // ln(5) ≈ 7.24, plus 2, gives 9.24 percent, returned as 0.0924. The result is capped at 1.
        if (density <= 0 || elevation <= 0) {
            return 0f;
        }
        return Math.min(((4.5f * (float) Math.log1p(elevation / density)) + 2f) / 100f, 1f);
    }

    //Returns a surface special color for the provided color.
    public int blendOverlay(@ColorInt int color, float elevation)
    {
        float overlayAlphaFraction = calculateOverlayAlpha(elevation);
        int alpha = Color.alpha(color);
        // Blending works on an opaque colour so the layers mix fully; the original alpha is put
        // back at the end.
        color = ColorUtils.setAlphaComponent(color, 255); // Ignore alpha
        color = MaterialColors.layer(color, primaryColor, overlayAlphaFraction);
        // The accent is layered only when some overlay was applied and an accent colour is set,
        // and it uses its fixed alpha rather than the elevation fraction.
        if (overlayAlphaFraction > 0.0f && secondaryColor != Color.TRANSPARENT) {
            color = MaterialColors.layer(
                    color,
                    ColorUtils.setAlphaComponent(
                            secondaryColor, OVERLAY_ACCENT_COLOR_ALPHA
                    )
            );
        }
        return ColorUtils.setAlphaComponent(color, alpha); // Restore the original alpha
    }

    @ColorInt
    public int applyOverlayIfEnabled(@ColorInt int color, float elevation)
    {
        return (enabled && isSurfaceColor(color))
                ? blendOverlay(color, elevation)
                : color;
    }

    /**
     * Returns the surface colour unchanged when overlays are disabled.
     */
    public int getSurfaceOverlayColor(float elevation)
    {
        return applyOverlayIfEnabled(surfaceColor, elevation);
    }

    public boolean isEnabled()
    {
        return enabled;
    }
}
