/*
 * Draws a BubbleCallout into a 200 by 200 bitmap and checks single pixels. With no text the corner
 * is empty; after text and a red background are set the first corner is painted; after
 * setArrowDirection(host, 4) the opposite corner is painted instead. The host View is passed to
 * each setter. NATIVE graphics mode makes Robolectric really rasterize the drawing, so getPixel
 * sees it.
 */
package ui.callout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The corner label drawn into a bitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BubbleCalloutTest {

    private static Bitmap draw(BubbleCallout callout) {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        callout.draw(new Canvas(bitmap), 200, 200);
        return bitmap;
    }

    @Test
    public void labelIsDrawnInItsCornerOnceItHasText() {
        Context context = RuntimeEnvironment.getApplication();
        BubbleCallout callout = new BubbleCallout(context, null, 0);
        View host = new View(context);
        // The probe point is the middle of the label band: arrow width plus half the arrow height,
        // times the density cut to an int, then halved. At density 1 with a width of 20 and a
        // height of 10, that is (20 + 5) * 1 / 2 = 12. A density of 1.5 is cut to 1 before the
        // multiplication.
        int bandMiddle = (callout.getArrowWidth() + callout.getArrowHeight() / 2) * (int) context.getResources().getDisplayMetrics().density / 2;

        // no text: nothing is drawn
        assertEquals(Color.TRANSPARENT, draw(callout).getPixel(bandMiddle, bandMiddle));

        callout.setText(host, "PROMO");
        callout.setBackgroundColor(host, Color.RED);
        Bitmap bitmap = draw(callout);
        assertNotEquals(Color.TRANSPARENT, bitmap.getPixel(bandMiddle, bandMiddle));
        // the opposite corner stays empty
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(199 - bandMiddle, 199 - bandMiddle));

        // The same probe points, mirrored through 199 - bandMiddle, now show the label in the
        // opposite corner.
        callout.setArrowDirection(host, 4);
        bitmap = draw(callout);
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(bandMiddle, bandMiddle));
        assertNotEquals(Color.TRANSPARENT, bitmap.getPixel(199 - bandMiddle, 199 - bandMiddle));
    }
}
