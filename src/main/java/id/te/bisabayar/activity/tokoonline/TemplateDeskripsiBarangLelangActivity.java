/*
 * Edits the single auction-description template kept in GuestPrefs. onCreate loads the saved text
 * into the field, and the save button stores the trimmed text, shows a toast and closes the
 * screen.
 */
package id.te.bisabayar.activity.tokoonline;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.prefs.GuestPrefs;
import app.share.DialogUtil;
import app.share.ToastUtil;

import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

public class TemplateDeskripsiBarangLelangActivity extends BaseActivity implements View.OnClickListener {

    private View simpanView;
    private EditText deskripsiView;

    @Override
    public void onClick(
            final View
            view) {
        if (view == simpanView) {
            // Surrounding whitespace is trimmed before saving, so a field holding only spaces is
            // saved as an empty template.
            GuestPrefs.getInstance().setTemplateDeskripsiLelang(deskripsiView.getText().toString().trim());
            ToastUtil.showInfo(this, "Template tersimpan");
            finish();
        }
    }

    @Override
    protected void onCreate(
            final Bundle
                    savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_deskripsi_lelang_barang);
        setTitle("Template Lelang Barang");

        simpanView = findViewById(R.id.simpan);
        deskripsiView = findViewById(R.id.deskripsi);

        simpanView.setOnClickListener(this);

        deskripsiView.setText(GuestPrefs.getInstance().getTemplateDeskripsiLelang());
        // Places the cursor after the loaded text so typing continues at the end.
        deskripsiView.setSelection(deskripsiView.getText().length());
    }
}
