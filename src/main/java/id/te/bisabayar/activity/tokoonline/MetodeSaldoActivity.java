/*
 * Confirms paying from the account balance. It shows the amount due beside the current balance and
 * offers a top-up through DepositActivity. It returns the given PaymentMethod with RESULT_OK only
 * when the balance covers the total. The balance is re-read in onResume, so it refreshes after
 * coming back from a deposit.
 */
package id.te.bisabayar.activity.tokoonline;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.share.DialogUtil;

import id.te.bisabayar.activity.BaseActivity;
import id.te.bisabayar.activity.DepositActivity;
import id.te.duniapulsaku.R;

import app.model.PaymentMethod;

@SuppressLint("SetTextI18n")
public class MetodeSaldoActivity extends BaseActivity implements View.OnClickListener {

    private TextView balanceText;
    private TextView balanceNotif;
    private View topupButton;
    private View useMethodButton;
    private PaymentMethod paymentMethod;
    private double totalPayment;

    private void updateBalance() {
        balanceText.setText("Rp " + balanceHelper.formatNumber(preferences.getSaldo() + ""));
        // The shortfall notice is hidden when the total is at most the balance; for example, 50000
        // due against a balance of 50000 counts as enough.
        balanceNotif.setVisibility(totalPayment <= preferences.getSaldo() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == topupButton) {
            startActivity(new Intent(this, DepositActivity.class));
        } else if (v == useMethodButton) {
            // Checks the live balance again with the same at-most rule, rather than relying on the
            // notice.
            if (totalPayment <= preferences.getSaldo()) {
                setResult(RESULT_OK, new Intent()
                        .putExtra("metode_pembayaran", paymentMethod));
                finish();
            } else {
                DialogUtil.showToast(this, "Maaf saldo Anda tidak mencukupi, silakan lakukan deposit");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metode_saldo);
        // Requires the metode_pembayaran extra, and its name becomes the title.
        paymentMethod = (PaymentMethod) getIntent().getSerializableExtra("metode_pembayaran");
        setTitle(paymentMethod.getName());

        balanceText = findViewById(R.id.tv_saldo);
        balanceNotif = findViewById(R.id.notif_saldo);
        topupButton = findViewById(R.id.topup_saldo);
        useMethodButton = findViewById(R.id.gunakan_metode);
        // Defaults to 0 when the extra is absent, which any non-negative balance covers.
        totalPayment = getIntent().getDoubleExtra("total_pembayaran", 0);

        ((TextView) findViewById(R.id.tv_total_pembayaran))
                .setText("Rp " + balanceHelper.formatNumber(totalPayment + ""));

        topupButton.setOnClickListener(this);
        useMethodButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateBalance();
    }
}
