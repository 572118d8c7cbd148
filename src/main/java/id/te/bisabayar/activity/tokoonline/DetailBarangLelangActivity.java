/*
 * Auction detail screen for a Product passed as the "produk" extra. The bid amount lives in a
 * NumericEditText that starts at minBid. The minus and plus buttons move it by bidStep, refusing
 * to go below minBid, and the bid button shows a confirmation dialog. A Timer started in onResume
 * and cancelled in onPause ticks every second and posts to a main-thread Handler. The Handler
 * writes the product's remaining-time text and stops the timer once the remaining milliseconds
 * reach zero. The view and share buttons behave as on the regular detail screen, and an OK result
 * with request code 1 finishes this screen with OK too.
 */
package id.te.bisabayar.activity.tokoonline;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import app.model.Product;
import app.share.DialogUtil;
import app.share.ToastUtil;

import id.te.bisabayar.ui.NumericEditText;
import id.te.duniapulsaku.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("InflateParams")
public class DetailBarangLelangActivity extends BaseDetailActivity implements OnClickListener {

    private NumericEditText bidInput;
    private View decBidButton;
    private View incBidButton;
    private TextView sisaWaktuText;

    private View bidButton;
    private View viewButton;
    private View shareButton;
    private Product product;

    /**
     * Fixed step and floor for the bid field, in the same units shown after "Rp".
     */
    private double bidStep = 15000;
    private double minBid = 100000;
    /**
     * Null while no countdown runs; startCountdown and stopCountdown keep at most one timer alive.
     */
    private Timer timer;

    @Override
    protected boolean isCartEnabled() {
        return false;
    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == viewButton) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(product.getLink()));
            startActivity(intent);
        } else if (v == shareButton) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, product.getTitle() + "\n" + product.getLink());
            startActivity(Intent.createChooser(intent, "Bagikan ke"));
        } else if (v == bidButton) {
            // no bid request exists: the dialog only confirms the amount
            new MaterialDialog.Builder(this)
                    .title("Konfirmasi Bid")
                    .content("Anda yakin akan melakukan bid sebesar Rp " + balanceHelper.formatNumber("" + bidInput.getDecimal().doubleValue()) + "?")
                    .negativeText("Batal")
                    .positiveText("Bid")
                    .show();
        } else if (v == decBidButton) {
            // For example, at 115000 minus gives 100000, which is allowed because it is not below
            // 100000. At 100000 it would give 85000, so a toast shows the minimum instead.
            if (bidInput.getDecimal().doubleValue() - bidStep < minBid) {
                ToastUtil.showInfo(this, "Tidak boleh kurang dari minimum bid " +
                        "{" + balanceHelper.formatNumber("" + minBid) + "}");
            } else {
                bidInput.setDecimal("" + (bidInput.getDecimal().doubleValue() - bidStep));
            }
        } else if (v == incBidButton) {
            // Increments have no upper bound.
            bidInput.setDecimal("" + (bidInput.getDecimal().doubleValue() + bidStep));

        }
    }

    /**
     * Created along with the activity on the main thread, so posted work runs where views may be
     * touched; TimerTask.run executes on the timer's own thread.
     */
    private Handler handler = new Handler();

    private void startCountdown() {
        // Cancelling any earlier timer first keeps repeated onResume calls from leaving two timers
        // ticking.
        stopCountdown();
        timer = new Timer();
        // A delay of 0 and a period of 1000 ms give a first tick at once, then one tick per
        // second.
        timer.schedule(new TimerTask() {

            private void updateCountdown() {
                // Any exception from the product's time methods is printed instead of ending the
                // app on the main thread.
                try {
                    sisaWaktuText.setText(product.getSisaWaktu());
                    if (product.getRemainingMillis() <= 0) {
                        stopCountdown();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void run() {
                // Hops to the main thread, because setText must not run on the timer thread.
                handler.post(() -> updateCountdown());
            }
        }, 0, 1000);
    }

    private void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Barang Lelang");
        setContentView(R.layout.activity_detail_barang_lelang);

        product = (Product) getIntent().getSerializableExtra("produk");

        bidInput = findViewById(R.id.nilai_bid);
        decBidButton = findViewById(R.id.kurangi_bid);
        incBidButton = findViewById(R.id.tambahkan_bid);
        sisaWaktuText = findViewById(R.id.sisa_waktu);
        bidButton = findViewById(R.id.bid);

        TextView produkView = findViewById(R.id.nama_produk);
        viewButton = findViewById(R.id.lihat_barang);
        shareButton = findViewById(R.id.bagikan_barang);

        produkView.setText(product.getTitle());
        ((TextView) findViewById(R.id.harga_nett)).setText("Rp " + balanceHelper.formatNumber(product.getHarga()));
        // With no thumbnails a null model is loaded, which makes Glide show the error image.
        Glide.with(this)
                .load(product.getThumbnail().isEmpty() ? null : product.getThumbnail().get(0))
                .error(R.drawable.broken_image)
                .into((ImageView) findViewById(R.id.image_produk));
        // Starting at the floor means minus is refused until plus has been pressed at least once.
        bidInput.setDecimal("" + minBid);

        decBidButton.setOnClickListener(this);
        incBidButton.setOnClickListener(this);
        bidButton.setOnClickListener(this);
        viewButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The countdown runs only while the screen is in the foreground; onResume restarts it from
        // the product's current remaining time.
        stopCountdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCountdown();
    }
}
