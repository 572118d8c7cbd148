package ui.shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The surface colour at an elevation, with the overlay on and off. */
@RunWith(RobolectricTestRunner.class)
public class ElevationOverlayTest {

    private static final int SURFACE = 0xFF121212;

    @Test
    public void overlayLightensTheSurfaceOnlyWhenEnabled() {
        ElevationOverlay on = new ElevationOverlay(true, Color.WHITE, Color.TRANSPARENT, SURFACE, 2f);
        ElevationOverlay off = new ElevationOverlay(false, Color.WHITE, Color.TRANSPARENT, SURFACE, 2f);

        int lifted = on.getSurfaceOverlayColor(16f);
        assertNotEquals(SURFACE, lifted);
        assertTrue(Color.red(lifted) > Color.red(SURFACE));
        assertTrue(Color.red(on.getSurfaceOverlayColor(32f)) > Color.red(lifted));
        assertEquals(SURFACE, off.getSurfaceOverlayColor(16f));
        // no elevation, or a colour other than the surface, is left as it is
        assertEquals(SURFACE, on.getSurfaceOverlayColor(0f));
        assertEquals(Color.BLUE, on.applyOverlayIfEnabled(Color.BLUE, 16f));
    }
}
