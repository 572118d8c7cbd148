/*
 * Checks that the web screen loads the page given in its url extra and shows the title extra as
 * its own title.
 */
package id.te.bisabayar.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import id.te.duniapulsaku.R;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void thePageOfTheUrlExtraIsShownUnderItsTitle() {
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1/promo/1").putExtra("title", "Promo");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView page = activity.findViewById(R.id.webviewne);
        // Robolectric's WebView shadow records the last URL passed to it, so the load can be
        // checked without rendering.
        assertEquals("http://127.0.0.1/promo/1", shadowOf(page).getLastLoadedUrl());
        assertEquals("Promo", activity.getTitle().toString());
    }
}
