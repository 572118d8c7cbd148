/*
 * Base for payment screens that show the user's balance and a top-up button in the toolbar.
 * Subclasses supply the body through createHeaderView, which is added to the parent layout once in
 * onCreate. The balance text is refreshed on each resume and whenever a local "notif-baru"
 * broadcast flags a new saldo. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package id.te.bisabayar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import id.te.duniapulsaku.R;

public abstract class BaseBalanceActivity extends BaseActivity implements View.OnClickListener {
    private View topupButton;
    private TextView saldoText;

    // Refreshes the shown balance when a notification reports a new saldo
    private BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts carrying the new-saldo extra update the text; other broadcasts with
            // the same action are ignored. The value is read from preferences, not from the
            // intent.
            if ("notif-baru".equalsIgnoreCase(intent.getAction())
                    && intent.getBooleanExtra("notif-extra-new-saldo",false)) {
                try {
                    saldoText.setText("Rp " + balanceHelper.formatNumber("" + preferences.getSaldo()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        if(view == topupButton) {
            startActivity(new Intent(BaseBalanceActivity.this, DepositActivity.class));
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pembayaran);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        topupButton = findViewById(R.id.topup);
        saldoText = findViewById(R.id.saldo);
        topupButton.setOnClickListener(this);

        ((LinearLayout) findViewById(R.id.parent_layout)).addView(createHeaderView());

        LocalBroadcastManager.getInstance(this).registerReceiver(
                balanceReceiver, new IntentFilter("notif-baru"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(balanceReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSaldoText();
    }

    /**
     * Called once from onCreate after the views are found; the returned view is appended to
     * parent_layout.
     */
    protected abstract View createHeaderView();

    public void updateSaldoText() {
        saldoText.setText("Rp " + balanceHelper.formatNumber("" + preferences.getSaldo()));
    }

}
