/*
 * Shows the outlet rows defined in the layout and makes each whole row act as a trigger for the
 * radio button inside it.
 */
package id.te.bisabayar.activity.tokoonline;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

public class PilihGeraiActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pilih Gerai");
        setContentView(R.layout.activity_pilih_gerai);

        LinearLayout layout = findViewById(R.id.group);
        View child;
        // Every direct child of group present at creation is wired and is expected to contain a
        // view with id radio.
        for (int i = 0; i < layout.getChildCount(); i++) {
            child = layout.getChildAt(i);
            // each row keeps its radio button as tag so a click anywhere on the row toggles it
            child.setTag((RadioButton) child.findViewById(R.id.radio));
            child.setOnClickListener(v -> toggleRadio(v));
        }
    }

    /**
     * RadioButton.toggle only checks an unchecked button and leaves a checked one as it is.
     * Nothing here unchecks the other rows.
     */
    private static void toggleRadio(View v) {
        ((RadioButton) v.getTag()).toggle();
    }
}
