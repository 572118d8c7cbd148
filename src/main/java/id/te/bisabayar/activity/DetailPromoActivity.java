/*
 * Shows one promotion passed in through intent extras: title, description, end date, image URL,
 * button label and link. The title, description, end date and link are kept in fields so the link
 * button can open the URL through balanceHelper and the share button can send them as one
 * plain-text message.
 */
package id.te.bisabayar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import id.te.duniapulsaku.R;

public class DetailPromoActivity extends BaseActivity {
    private String title, description, dateEnd, clickUrl;

    private void openClickUrl(View v) {
        balanceHelper.openUrl(clickUrl);
    }

    private void sharePromo(View v) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The shared text is the title, a blank line, the description, the end date line, then a
        // line pointing to the link; the title also goes in as the subject.
        sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + description + "\n\nTanggal berakhir: " + dateEnd + "\n\nKunjungi " + clickUrl + " untuk informasi selengkapnya");
        sendIntent.setType("text/plain");
        // createChooser makes the system show the app picker with the given title each time rather
        // than a remembered default.
        startActivity(Intent.createChooser(sendIntent, "Bagikan ke"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_promo);

        Intent intent = getIntent();

        title = intent.getStringExtra("title");
        description = intent.getStringExtra("description");
        dateEnd = intent.getStringExtra("date_end");
        clickUrl = intent.getStringExtra("click_url");

        TextView judul = findViewById(R.id.judul);
        judul.setText(title);

        ImageView image = findViewById(R.id.image);
        Glide.with(this).load(intent.getStringExtra("image_url")).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).into(image);

        TextView deskripsi = findViewById(R.id.deskripsi);
        deskripsi.setText(description);

        TextView tanggalBerakhir = findViewById(R.id.tanggal_berakhir);
        tanggalBerakhir.setText(dateEnd);

        Button buttonClickUrl = findViewById(R.id.click_url);
        buttonClickUrl.setOnClickListener(v -> openClickUrl(v));

        buttonClickUrl.setText(intent.getStringExtra("button_title"));

        findViewById(R.id.share).setOnClickListener(v -> sharePromo(v));
    }
}
