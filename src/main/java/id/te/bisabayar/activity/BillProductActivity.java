/*
 * Shows a single `BillProductFragment` inside the balance-header screen, passing it the launching
 * intent's extras. The title is taken from the "label" extra and falls back to "Tagihan Lain" when
 * there are no extras or the key is absent.
 */
package id.te.bisabayar.activity;

import android.os.Bundle;
import android.view.View;

import app.home.BillProductFragment;

import id.te.duniapulsaku.R;

public class BillProductActivity extends BaseBalanceActivity {

    @Override
    protected View createHeaderView() {
        BillProductFragment fragment = new BillProductFragment();
        Bundle arguments = getIntent().getExtras();
        String label = "Tagihan Lain";

        if (arguments != null) {
            label = arguments.getString("label", label);
        }

        setTitle(label);
        View content = getLayoutInflater().inflate(R.layout.frame_layout_only, null);
        // The fragment receives the same extras, possibly null, that supplied the title.
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .add(content.findViewById(R.id.container).getId(), fragment)
                .commit();

        return content;
    }
}
