/*
 * Starts the promo detail screen from an intent that carries the promo's title, image, text, link,
 * end date and button label, with no server involved. It checks what the link button and the share
 * action start.
 */
package id.te.bisabayar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import id.te.duniapulsaku.R;

@RunWith(RobolectricTestRunner.class)
public class DetailPromoActivityTest {

    @Test
    public void thePromoOpensItsLinkAndSharesItsText() {
        Intent intent = new Intent().putExtra("title", "Promo data").putExtra("image_url", "http://127.0.0.1/images/banner/1.png")
                .putExtra("description", "Paket data 5 GB").putExtra("click_url", "http://127.0.0.1/promo/1")
                .putExtra("date_end", "2099-12-31").putExtra("button_title", "Lihat promo");
        DetailPromoActivity activity = Robolectric.buildActivity(DetailPromoActivity.class, intent).setup().get();
        assertEquals("Promo data", ((TextView) activity.findViewById(R.id.judul)).getText().toString());
        Button button = activity.findViewById(R.id.click_url);
        assertEquals("Lihat promo", button.getText().toString());

        button.performClick();
        // The button starts an ACTION_VIEW intent for click_url, which is captured as the next
        // started activity without launching anything.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1/promo/1", link.getDataString());

        activity.findViewById(R.id.share).performClick();
        // Sharing starts an outer intent whose EXTRA_INTENT holds the actual share intent, as a
        // chooser does, and the text is read from that inner intent.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text begins with the title, description and end date separated by blank
        // lines, and includes the link further on.
        assertTrue(text.startsWith("Promo data\n\nPaket data 5 GB\n\nTanggal berakhir: 2099-12-31"));
        assertTrue(text.contains("http://127.0.0.1/promo/1"));
    }
}
