package id.te.bisabayar.activity.tokoonline;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.b_2;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import app.share.DialogUtil;

import c1.f_2;
import id.te.bisabayar.ui.NumericEditText;
import id.te.duniapulsaku.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Auction item screen. The bid is adjusted in fixed steps and can never go below the minimum. A
 * countdown runs only while the screen is in the foreground.
 */
@SuppressLint("InflateParams")
public class DetailBarangLelangActivity extends BaseDetailActivity implements OnClickListener {

    private NumericEditText bidInput;
    private View decBidButton;
    private View incBidButton;
    private TextView sisaWaktuText;

    private View bidButton;
    private View viewButton;
    private View shareButton;

    /**
     * Each decrease or increase moves the bid by exactly this amount.
     */
    private double bidStep = 15000;
    private double minBid = 100000;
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
            throw null;
        } else if (v == shareButton) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            throw null;
        } else if (v == bidButton) {
            new f_2.d_2(this)
                    .G("Konfirmasi Bid");
            throw null;
        } else if (v == decBidButton) {
            // A decrease is refused if it would drop below minBid. With these values 115000 can go
            // to 100000, but 100000 cannot go to 85000.
            if (bidInput.getDecimal().doubleValue() - bidStep < minBid) {
                DialogUtil.showMessage(this, "Tidak boleh kurang dari minimum bid " +
                        "{" + balanceHelper.format("" + minBid) + "}");
            } else {
                bidInput.setDecimal("" + (bidInput.getDecimal().doubleValue() - bidStep));
            }
        } else if (v == incBidButton) {
            // Increases have no upper limit.
            bidInput.setDecimal("" + (bidInput.getDecimal().doubleValue() + bidStep));

        }
    }

    /**
     * Created when the activity is constructed, so posted work runs on the main thread. The
     * Timer's own thread must not touch views.
     */
    private Handler handler = new Handler();

    /**
     * Stopping first keeps repeated onResume calls from stacking timers. The task fires
     * immediately and then every 1000 ms.
     */
    private void startCountdown() {
        stopCountdown();
        timer = new Timer();
        timer.schedule(new TimerTask() {

            private void updateCountdown() {
                try {
                    throw null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void run() {
                // Hands each tick to the main thread before updating the UI.
                handler.post(() -> updateCountdown());
            }
        }, 0, 1000);
    }

    /**
     * A cancelled Timer cannot be scheduled again, so it is dropped and a new one is made on the
     * next start.
     */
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

        b_2.a(getIntent().getSerializableExtra("produk"));

        bidInput = findViewById(R.id.nilai_bid);
        decBidButton = findViewById(R.id.kurangi_bid);
        incBidButton = findViewById(R.id.tambahkan_bid);
        sisaWaktuText = findViewById(R.id.sisa_waktu);
        bidButton = findViewById(R.id.bid);

        TextView produkView = findViewById(R.id.nama_produk);
        throw null;
    }

    /**
     * Paired with onResume, so no ticks run while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopCountdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCountdown();
    }
}
