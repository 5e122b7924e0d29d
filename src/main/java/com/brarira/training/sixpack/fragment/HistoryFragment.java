/*
 * Shows a two-tab history screen, a daily history page and a progress page, in a ViewPager with a
 * TabLayout bound to it for the tab headers. The tab list is built once in onCreate, and the
 * layout is inflated in onCreateView. onViewCreated then hands that list to a pager adapter on the
 * child fragment manager, so the list must exist before the view is set up.
 */
package com.brarira.training.sixpack.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brarira.training.sixpack.R;
import com.brarira.training.sixpack.adapter.TabPagerItem;
import com.brarira.training.sixpack.adapter.ViewPagerAdapter;
import com.brarira.training.sixpack.mainscreen.MainActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment {
    private ViewPagerAdapter pagerAdapter;
    private List<TabPagerItem> tabItems = new ArrayList<>();
    private Context context;

    /**
     * Fills tabItems in display order, so daily is tab 0 and progress is tab 1. It is called only
     * from onCreate, so the list is built once per fragment instance.
     */
    private void setupTabs() {
        DailyHistoryFragment dailyHistoryFragment = new DailyHistoryFragment();
        tabItems.add(new TabPagerItem(getString(R.string.history_daily), dailyHistoryFragment));
        ProgressFragment progressFragment = new ProgressFragment();
        tabItems.add(new TabPagerItem(getString(R.string.history_progress), progressFragment));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        setupTabs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_viewpager_tabpage, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(WindowManager.LayoutParams
                .MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    /**
     * The cast requires the host activity to be a MainActivity; any other host throws
     * ClassCastException here.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).updateActionBar(HistoryFragment.class.toString());
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        ViewPager viewPager = rootView.findViewById(R.id.viewPager);
        // A limit of 3 covers both pages, so neither tab's fragment is destroyed when the user
        // switches between them.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), tabItems);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = rootView.findViewById(R.id.tabLayout);
        // View.setElevation exists only from API 21, so older devices keep a flat tab bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tabLayout.setElevation(15);
        }
        tabLayout.setupWithViewPager(viewPager);
    }
}
