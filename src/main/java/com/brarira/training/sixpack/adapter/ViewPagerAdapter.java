/*
 * Serves pages and tab titles from one list of TabPagerItem indexed by page position, so the list
 * order is the tab order.
 */
package com.brarira.training.sixpack.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager over a fixed list of tabs. getPageTitle gives TabLayout.setupWithViewPager the tab
 * titles.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private final List<TabPagerItem> tabs;

    /**
     * The list is kept by reference, and positions passed to getItem and getPageTitle index it
     * directly.
     */
    public ViewPagerAdapter(FragmentManager fm, List<TabPagerItem> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same fragment instance every time this position is asked for.
        return tabs.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }
}
