/*
 * Shows a finished auction's product name, price and first image. The Product is built by Gson
 * from a JSON string literal rather than from intent extras. The overridden hooks tell
 * BaseDetailActivity to hide the title, the cart and the back control.
 */
package id.te.bisabayar.activity.tokoonline;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import id.te.duniapulsaku.R;

import app.model.Product;

@SuppressLint("InflateParams")
public class DetailBidSelesaiActivity extends BaseDetailActivity implements OnClickListener {

    @Override
    protected boolean isTitleVisible() {
        return false;
    }

    @Override
    protected boolean isCartEnabled() {
        return false;
    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_bid_selesai);

        // Gson maps the JSON keys onto Product fields by name; malformed JSON would throw
        // JsonSyntaxException here, during onCreate.
        Product product = new Gson().fromJson("{\"id\":232,\"date\":\"2019-05-17 14:50:55\",\"title\":\"Sarung Celana Sarung SARCEL Grosir Promo LEBARAN\",\"kondisi\":\"new\",\"harga\":\"52000\",\"harga2\":\"60000\",\"berat\":\"300\",\"stok_label\":\"Available\",\"stok_jumlah\":\"99\",\"label_khusus\":null,\"kode\":\"CS009\",\"link\":\"https:\\/\\/shop.example\\/sarung-celana-sarung-sarcel-grosir-promo-lebaran.html\",\"view_count\":\"141\",\"content\":\"PENTING! Mohon tulis warna dan alternatif jika pilihan warna pertama kosong.\\r\\n\\r\\nSilakan pilih nomor dan alternatif, jika kosong\\/sudah terjual maka akan kami kirim alternatif atau warna mendekati sesuai stok yang ada. mohon dapat dimaklumi.\\r\\n\\r\\njika warna pilihan sedang kosong maka akan dikirim random:\\r\\nMerah\\r\\nHijau army\\/lumut\\r\\nHitam\\r\\nBiru\\r\\nAbu-abu\\r\\nPutih\\r\\nHijau Tosca botol\\r\\nCoklat\\r\\n\\r\\nketerangan:\\r\\n-warna hitamnya merek moisino, model seperti foto ketiga\\r\\n-sarung celana model uje\\r\\n-warna dengan variasi\\r\\nUkuran (kurang lebih):\\r\\n- ALL SIZE (pinggang menggunakan karet + tali)\\r\\n- Panjang celana sarung : 95 cm\\r\\n- Lingkar pinggang : 70 - 100 cm\\r\\n- Lingkar paha : 70 cm\\r\\n- disertai iket pinggang\\r\\n-bahan poliester PE halus\\r\\n-harga PROMO!!!\\r\\n-pilihan warna silakan tulis di keterangan saat klik beli ya :)\",\"variasi\":{\"size\":[{\"nama\":\"Size XXL\",\"harga\":\"75000\"},{\"nama\":\"Size XL\",\"harga\":\"70000\"},{\"nama\":\"Size L\",\"harga\":\"60000\"}]},\"thumbnail\":[\"https:\\/\\/shop.example\\/wp-content\\/uploads\\/2019\\/05\\/CS009.jpg\"],\"categories\":[\"Celana Sarung\",\"Terlaris\"],\"harga_grosir\":[{\"min\":3,\"max\":10,\"price\":51000},{\"min\":11,\"max\":20,\"price\":50000},{\"min\":21,\"max\":30,\"price\":49000},{\"min\":31,\"max\":100,\"price\":47000}]}", Product.class);

        setTitle("Bid Selesai");

        TextView produkView = findViewById(R.id.nama_produk);
        produkView.setText(product.getTitle());
        ((TextView) findViewById(R.id.harga_nett)).setText("Rp " + balanceHelper.formatNumber(product.getHarga()));
        // An empty thumbnail list loads null, so Glide shows the error image.
        Glide.with(this)
                .load(product.getThumbnail().isEmpty() ? null : product.getThumbnail().get(0))
                .error(R.drawable.broken_image)
                .into((ImageView) findViewById(R.id.image_produk));
    }
}
