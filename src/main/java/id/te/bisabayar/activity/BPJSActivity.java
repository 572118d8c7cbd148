/*
 * Supplies the body of a balance-header screen as two BPJS tabs, Kesehatan and Ketenagakerjaan,
 * each backed by its own fragment in a `TabPagerAdapter`. The launching intent's extras are
 * forwarded to a fragment only when its "re-topup" flag is set. The Ketenagakerjaan flag also
 * opens the pager on that tab.
 */
package id.te.bisabayar.activity;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.home.BpjsKesehatanFragment;
import app.home.BpjsKetenagakerjaanFragment;
import app.ui.adapter.TabPagerAdapter;

import id.te.duniapulsaku.R;

import java.util.ArrayList;

public class BPJSActivity extends BaseBalanceActivity {

    @Override
    protected View createHeaderView() {
        setTitle("BPJS");

        // The layout is inflated without a parent because the view is returned to
        // `BaseBalanceActivity`, which places it itself.
        View content = getLayoutInflater().inflate(R.layout.activity_bpjs, null);

        TabLayout tabLayout = content.findViewById(R.id.tabLayout);
        ViewPager viewPager = content.findViewById(R.id.pager);

        Intent intent = getIntent();
        ArrayList fragments = new ArrayList<>();

        BpjsKesehatanFragment bpjsKesehatanFragment = new BpjsKesehatanFragment();
        bpjsKesehatanFragment.setScreenName("Kesehatan");

        // For example, an intent with re-topup-bpjs-kesehatan true gives the extras to the first
        // fragment only, and the pager stays on index 0.
        if (intent.getBooleanExtra("re-topup-bpjs-kesehatan", false)) {
            bpjsKesehatanFragment.setArguments(intent.getExtras());
        }

        fragments.add(bpjsKesehatanFragment);

        BpjsKetenagakerjaanFragment bpjsKetenagakerjaanFragment = new BpjsKetenagakerjaanFragment();
        bpjsKetenagakerjaanFragment.setScreenName("Ketenagakerjaan");

        if (intent.getBooleanExtra("re-topup-bpjs-ketenagakerjaan", false)) {
            bpjsKetenagakerjaanFragment.setArguments(intent.getExtras());
        }

        fragments.add(bpjsKetenagakerjaanFragment);

        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragments(fragments);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        // Switching to index 1 happens after the adapter and the tabs are attached, so there is a
        // page to select and the tab strip follows it.
        if (intent.getBooleanExtra("re-topup-bpjs-ketenagakerjaan", false)) {
            viewPager.setCurrentItem(1);
        }

        return content;
    }
}
