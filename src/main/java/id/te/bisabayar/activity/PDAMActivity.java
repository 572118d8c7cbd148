/*
 * Builds the PDAM screen's header view: it inflates a frame layout, places a PdamFragment in its
 * container and returns the view to BaseBalanceActivity.
 */
package id.te.bisabayar.activity;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.home.PdamFragment;

import id.te.duniapulsaku.R;

public class PDAMActivity extends BaseBalanceActivity {
    @Override
    protected View createHeaderView() {
        View view = getLayoutInflater().inflate(R.layout.frame_layout_only, null);
        setTitle("PDAM");
        Fragment pdamFragment = new PdamFragment();
        // The intent extras are passed on so the fragment sees the same launch data as this
        // activity.
        pdamFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager()
                .beginTransaction()
                .add(view.findViewById(R.id.container).getId()
                        , pdamFragment)
                .commit();

        return view;
    }
}
