/*
 * Shows one ProductDetail taken from the "produk" serializable extra: prices, stock, condition,
 * weight, description, colour and size variations with their prices, wholesale tiers and a row of
 * thumbnails. Buttons open the product link in a browser, share the title and link as plain text,
 * open the review screen, or start an order. Tapping a thumbnail opens the full-image screen,
 * using the URL stored in that image's tag. When the order screen returns OK under request code 1,
 * this screen also returns OK and finishes, so the result reaches whoever started it.
 */
package id.te.bisabayar.activity.tokoonline;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.model.ProductDetail;
import app.model.Size;
import app.model.Warna;

import id.te.duniapulsaku.R;

@SuppressLint("InflateParams")
public class DetailBarangActivity extends BaseDetailActivity implements
        OnClickListener {

    private FloatingActionButton chatButton;
    private View viewButton;
    private View shareButton;
    private View reviewButton;
    private View buyButton;
    private ProductDetail product;


    @Override
    protected boolean isCartEnabled() {
        return false;
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }


    /**
     * Passing RESULT_OK upward lets a caller that started this screen with request code 1, such as
     * the cart, react to a completed order.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Buttons are matched by identity against the stored fields. The last branch catches thumbnail
     * images, whose tag is a String URL, and any other view falls through with no action.
     */
    @Override
    public void onClick(View v) {
        if (v == chatButton) {
            throw null;
        } else if (v == viewButton) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(product.getLink()));
            startActivity(intent);
        } else if (v == shareButton) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, product.getTitle() + "\n" + product.getLink());
            startActivity(Intent.createChooser(intent, "Bagikan ke"));
        } else if (v == reviewButton) {
            startActivity(new Intent(this, UlasanBarangActivity.class));
        } else if (v == buyButton) {
            // Request code 1: a successful order closes this screen too (onActivityResult).
            startActivityForResult(new Intent(this, InputDetailPesananActivity.class).putExtra("produk", product), 1);
        } else if (v.getTag() instanceof String) {
            startActivity(new Intent(this, FullImageActivity.class).putExtra("url_image", (String) v.getTag()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Detail Barang");
        setContentView(R.layout.activity_detail_barang);

        // The extra must be present: every line below dereferences product.
        product = (ProductDetail) getIntent().getSerializableExtra("produk");

        TextView produkView = findViewById(R.id.nama_produk);
        produkView.setText(product.getTitle());
        ((TextView) findViewById(R.id.harga)).setText("Rp " + balanceHelper.formatNumber(product.getHarga()));
        // The second price is the old one, struck through, shown only when it is set and differs.
        TextView oldPriceView = findViewById(R.id.harga_coret);
        // For example, harga "52000" with harga2 "60000" shows the 60000 price struck through,
        // while an empty harga2 or "52000" hides the view.
        if (!TextUtils.isEmpty(product.getHarga2()) && !product.getHarga2().equals(product.getHarga())) {
            oldPriceView.setText("Rp " + balanceHelper.formatNumber(product.getHarga2()));
            oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            oldPriceView.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.stok)).setText(product.getStokLabel() + " (" + product.getStokJumlah() + ")");
        ((TextView) findViewById(R.id.kondisi)).setText(product.getKondisi());
        ((TextView) findViewById(R.id.berat)).setText(product.getBerat() + " gram");
        ((TextView) findViewById(R.id.deskripsi)).setText(product.getContent());

        // Builds one line per colour, then one per size, adding the extra price in parentheses
        // only when it is set. trim drops the final newline, and no variations gives empty text.
        StringBuilder variants = new StringBuilder();
        for (Warna warna : product.getVariasi().getWarna())
            variants.append("Warna ").append(warna.getWarna()).append(TextUtils.isEmpty(warna.getHarga()) ? "" : " (Rp " + balanceHelper.formatNumber(warna.getHarga()) + ")").append("\n");
        for (Size size : product.getVariasi().getSize())
            variants.append(size.getNama()).append(TextUtils.isEmpty(size.getHarga()) ? "" : " (Rp " + balanceHelper.formatNumber(size.getHarga()) + ")").append("\n");
        ((TextView) findViewById(R.id.variasi)).setText(variants.toString().trim());

        LinearLayout wholesaleLayout = findViewById(R.id.layout_grosir);
        // Adds one TextView per tier; for example, min 3, max 10, price 51000 reads "3 - 10 pcs :
        // Rp " followed by the formatted 51000. The section is hidden when there are no tiers.
        for (ProductDetail.Grosir tier : product.getHargaGrosir()) {
            TextView tierView = new TextView(this);
            tierView.setText(tier.getMin() + " - " + tier.getMax() + " pcs : Rp " + balanceHelper.formatNumber("" + tier.getPrice()));
            wholesaleLayout.addView(tierView);
        }
        if (product.getHargaGrosir().isEmpty())
            wholesaleLayout.setVisibility(View.GONE);

        // One image per thumbnail; a tap opens it full size.
        LinearLayout imageLayout = findViewById(R.id.layout_gambar);
        for (String url : product.getThumbnail()) {
            ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.item_gambar_produk, imageLayout, false);
            imageLayout.addView(imageView);
            Glide.with(this).load(url).error(R.drawable.broken_image).into(imageView);
            // This String tag is what the last branch of onClick checks to open the full image.
            imageView.setTag(url);
            imageView.setOnClickListener(this);
        }

        viewButton = findViewById(R.id.lihat_di_web);
        shareButton = findViewById(R.id.bagikan);
        reviewButton = findViewById(R.id.ulasan);
        buyButton = findViewById(R.id.beli);
        viewButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        reviewButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
    }
}
