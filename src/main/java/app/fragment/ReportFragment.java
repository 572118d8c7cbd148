/*
 * Hosts a three-tab pager of report lists for shopping transactions, bidding and auctions, and
 * puts fixed number badges on the first and third tabs. Each child fragment is given its screen
 * name before it is handed to the pager adapter. The tabs are built from the pager, and only after
 * that are the badges attached.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;

import app.home.BaseFragment;
import app.ui.adapter.TabPagerAdapter;

import id.te.duniapulsaku.R;

import java.util.ArrayList;

public class ReportFragment extends BaseFragment {
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_laporan, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TabLayout tabs = view.findViewById(R.id.tabLayout);
        ViewPager pager = view.findViewById(R.id.pager);
        // The order of insertion sets the tab order: Belanja at 0, Bidding at 1 and Lelang at 2.
        // The auction fragment is created before the bid fragment but added after it.
        ArrayList<BaseFragment> list = new ArrayList<>();
        BaseFragment belanjaFragment = new TransactionListFragment();
        belanjaFragment.setScreenName("Belanja");
        BaseFragment lelangFragment = new AuctionReportFragment();
        lelangFragment.setScreenName("Lelang");
        BaseFragment bidFragment = new BidReportFragment();
        bidFragment.setScreenName("Bidding");

        list.add(belanjaFragment);
        list.add(bidFragment);
        list.add(lelangFragment);

        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.addFragments(list);
        // With three pages the limit is 2, so all three pages are kept loaded.
        pager.setOffscreenPageLimit(list.size()-1);
        pager.setAdapter(adapter);

        // This creates the tabs from the pager, so the getTabAt calls below must come after it.
        tabs.setupWithViewPager(pager);

        // Index 0 is the Belanja tab, and the badge number is fixed at 1.
        BadgeDrawable tabBelanja = tabs.getTabAt(0).getOrCreateBadge();
        tabBelanja.setVisible(true);
        tabBelanja.setNumber(1);

        // Index 2 is the Lelang tab, because the bid fragment was added at index 1.
        BadgeDrawable tabLelang = tabs.getTabAt(2).getOrCreateBadge();
        tabLelang.setVisible(true);
        tabLelang.setNumber(2);
    }
}
