/*
 * Builds one checkbox per string in the list_filter extra, in order, inside a container. The apply
 * button collects the labels of the ticked boxes in container order and returns them as
 * filter_terpilih, then closes. The container's children are the only record of the choices, so
 * onClick reads the result from the views themselves.
 */
package id.te.bisabayar.activity.tokoonline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import id.te.bisabayar.activity.BaseActivity;
import id.te.duniapulsaku.R;

import java.util.ArrayList;

/**
 * Lets the user tick any of the choices in extra list_filter (titled by extra judul) and returns
 * the ticked ones as filter_terpilih.
 */
public class LihatSemuaFilterTertentuActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds only the CheckBoxes added in onCreate; onClick casts every child to CheckBox.
     */
    private LinearLayout choiceContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lihat_semua_filter_tertentu);
        setTitle(getIntent().getStringExtra("judul"));

        choiceContainer = findViewById(R.id.layout_pilihan);
        ArrayList<String> choices = getIntent().getStringArrayListExtra("list_filter");
        // A missing extra leaves the container empty, and applying then returns an empty list.
        if (choices != null) {
            for (String choice : choices) {
                CheckBox checkBox = new CheckBox(this);
                checkBox.setText(choice);
                choiceContainer.addView(checkBox);
            }
        }
        // The apply button is the only view wired to onClick, so onClick does not check which view
        // was tapped.
        findViewById(R.id.terapkan).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ArrayList<String> selected = new ArrayList<>();
        // Walks the children in insertion order; a duplicate label gets its own box and can appear
        // twice in the result.
        for (int i = 0; i < choiceContainer.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) choiceContainer.getChildAt(i);
            if (checkBox.isChecked())
                selected.add(checkBox.getText().toString());
        }
        // The result is always RESULT_OK, even when nothing is ticked (an empty list).
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("filter_terpilih", selected));
        finish();
    }
}
