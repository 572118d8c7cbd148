/*
 * Lets the user save or clear a login PIN kept in the shared preferences object. When saved, the
 * value stored is not the typed digits but `Hasher.hash` applied to the stored username joined to
 * the PIN with "#". Both buttons go through one click handler, which writes the preference,
 * empties the input, refreshes the status card through `updatePinStatus`, and then shows a toast.
 * The card is also refreshed in `onCreate`, so it reflects whatever PIN state was stored before
 * the screen opened.
 */
package id.te.bisabayar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import app.share.DialogUtil;
import app.share.ToastUtil;

import crypto.Hasher;

import id.te.duniapulsaku.R;

public class AturPinActivity extends BaseActivity
        implements View.OnClickListener {

    private EditText pinInput;
    private View simpanPinButton;
    private View hapusPinButton;
    private MaterialCardView pinNotifCard;
    private TextView pinNotifText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atur_pin);
        setTitle("Pengaturan PIN");

        pinInput = findViewById(R.id.pin);
        pinNotifText = findViewById(R.id.notif_pin_text);
        pinNotifCard = findViewById(R.id.notif_pin);
        simpanPinButton = findViewById(R.id.simpan_pin);
        hapusPinButton = findViewById(R.id.hapus_pin);

        simpanPinButton.setOnClickListener(this);
        hapusPinButton.setOnClickListener(this);

        // Runs after the views are bound, because `updatePinStatus` writes to the card and its
        // text.
        updatePinStatus();
    }

    /**
     * Reads the stored PIN and shows a warning-colored "not saved" card when it is null or empty,
     * otherwise a green "saved" card; an empty string written by the delete button therefore
     * counts as no PIN.
     */
    private void updatePinStatus() {
        String pin = preferences.getPin();

        if (TextUtils.isEmpty(pin)) {
            pinNotifCard.setCardBackgroundColor(getResources().getColor(R.color.oren_warning));
            pinNotifText.setText("PIN belum disimpan");
        } else {
            pinNotifCard.setCardBackgroundColor(getResources().getColor(R.color.hijau_55b559));
            pinNotifText.setText("PIN sudah disimpan");
        }
    }

    @Override
    public void onClick(View view) {
        String message;

        if (view == simpanPinButton) {
            // With an empty input only the prompt message is set; nothing is saved and the status
            // card is left unchanged.
            if (TextUtils.isEmpty(pinInput.getText())) {
                message = "Silakan masukkan PIN Anda";
            } else {
                message = "PIN berhasil disimpan";
                String username = preferences.getUsername();

                // The PIN is bound to the account before hashing; for example username "user01"
                // and PIN "1234" produce the input "user01#1234".
                username += "#" + pinInput.getText().toString();

                String loginPin = Hasher.hash(username);

                preferences.setPin(loginPin);
                pinInput.setText("");

                updatePinStatus();
            }
        } else if (view == hapusPinButton) {
            // Clearing stores an empty string rather than removing the key, and `updatePinStatus`
            // treats that as "not saved".
            preferences.setPin("");
            pinInput.setText("");
            message = "PIN berhasil dihapus";
            updatePinStatus();
        } else {
            // A click from any other view returns early, so no toast appears with an unset
            // message.
            return;
        }

        ToastUtil.showInfo(this, message);
    }
}
