/*
 * Builds the PLN screen as the header view of the balance base activity. It places three
 * electricity payment fragments (Prabayar, Pascabayar, Non-Taglis) in a tabbed ViewPager. A
 * "re-topup" boolean extra in the launching Intent decides which fragment receives the Intent's
 * extras as its arguments and which tab opens first. With no such flag set, no fragment gets
 * arguments and the first tab shows.
 */
package id.te.bisabayar.activity;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.home.PlnNonTaglisFragment;
import app.home.PlnPascabayarFragment;
import app.home.PlnPrabayarFragment;
import app.ui.adapter.TabPagerAdapter;

import id.te.duniapulsaku.R;

import java.util.ArrayList;

public class PLNActivity extends BaseBalanceActivity {

    @Override
    protected View createHeaderView() {
        setTitle("PLN");

        // -- Inflate konten Activity
        View v           = getLayoutInflater().inflate(R.layout.activity_pln, null);
        TabLayout layout = v.findViewById(R.id.tabLayout);
        ViewPager viewPager = v.findViewById(R.id.pager);
        Intent intent = getIntent();

        // -- Inisialisasi fragmentnya
        ArrayList<Fragment> fragments = new ArrayList<>();

        // -- PLN Prabayar
        PlnPrabayarFragment plnPrabayarFragment = new PlnPrabayarFragment();
        plnPrabayarFragment.setScreenName("Prabayar");
        // Only the fragment whose own flag is set gets the extras, so only that form can be
        // prefilled for a repeat purchase. The Bundle carries every extra, the flag included.
        if (intent.getBooleanExtra("re-topup-pln-prabayar", false)) {
            plnPrabayarFragment.setArguments(intent.getExtras());
        }
        fragments.add(plnPrabayarFragment);

        // -- PLN Pascabayar
        PlnPascabayarFragment plnPascabayarFragment = new PlnPascabayarFragment();
        plnPascabayarFragment.setScreenName("Pascabayar");
        if (intent.getBooleanExtra("re-topup-pln-pascabayar", false)) {
            plnPascabayarFragment.setArguments(intent.getExtras());
        }
        fragments.add(plnPascabayarFragment);

        // -- PLN Non-Taglis
        PlnNonTaglisFragment plnNonTaglisFragment = new PlnNonTaglisFragment();
        plnNonTaglisFragment.setScreenName("Non-Taglis");
        if (intent.getBooleanExtra("re-topup-pln-non-taglis", false)) {
            plnNonTaglisFragment.setArguments(intent.getExtras());
        }
        fragments.add(plnNonTaglisFragment);

        // -- Inisialisasi Adapternya
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragments(fragments);
        // With three fragments the limit is 2, so every page stays alive offscreen and keeps its
        // input while the user switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setAdapter(adapter);

        // -- Set tab nya ke ViewPager
        layout.setupWithViewPager(viewPager);

        // -- Set ke halaman yang sesuai
        if (intent.getBooleanExtra("re-topup-pln-pascabayar", false)) {
            // Indexes 1 and 2 follow the order the fragments were added above. Prabayar needs no
            // call because the pager starts at 0. When several flags are set, Pascabayar is
            // checked first and wins the tab choice.
            viewPager.setCurrentItem(1);
        } else if (intent.getBooleanExtra("re-topup-pln-non-taglis", false)) {
            viewPager.setCurrentItem(2);
        }

        return v;
    }
}
