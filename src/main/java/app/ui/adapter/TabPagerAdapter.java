/*
 * Supplies fragments and their tab titles to a ViewPager from a list that can be grown or cleared.
 * Every fragment must be a BaseFragment, because the title comes from getScreenName.
 */
package app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.home.BaseFragment;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList fragments;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the ViewPager that no page keeps its place, so notifyDataSetChanged
        // rebuilds every page after an add or a clear.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        BaseFragment fragment = (BaseFragment) fragments.get(position);
        return fragment.getScreenName();
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    public void addFragments(ArrayList list) {
        fragments.addAll(list);
        notifyDataSetChanged();
    }

    public void clearFragments() {
        fragments.clear();
        // A new list replaces the cleared one; either step on its own would already leave the list
        // empty.
        fragments = new ArrayList();
        notifyDataSetChanged();
    }
}
