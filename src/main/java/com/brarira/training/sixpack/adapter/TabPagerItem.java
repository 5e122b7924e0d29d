/*
 * Immutable pairing of a tab title with its page fragment, read by ViewPagerAdapter: the fragment
 * for the page and the title for the tab.
 */
package com.brarira.training.sixpack.adapter;

import androidx.fragment.app.Fragment;

/**
 * One tab of a pager: the title shown on the tab and the fragment shown as its page.
 */
public class TabPagerItem {

    private final String title;
    private final Fragment fragment;

    public TabPagerItem(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
