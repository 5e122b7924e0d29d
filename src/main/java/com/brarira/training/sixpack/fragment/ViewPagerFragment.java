/*
 * Shows one day's session as a five-page swipeable pager with a row of five dots marking the
 * current page. Page 0 is the exercise overview for the given day, and pages 1 to 4 are workout
 * pages. newInstance stores the day in the arguments. onCreate reads it, removes leftover
 * WorkoutFragment instances from the activity's fragment manager, inflates the view once, and
 * wires up the adapter and page listener. onCreateView returns that prebuilt view, and
 * onDestroyView detaches it from its parent so it can be attached again.
 */
package com.brarira.training.sixpack.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.brarira.training.sixpack.R;
import com.brarira.training.sixpack.mainscreen.MainActivity;

import java.util.List;

public class ViewPagerFragment extends Fragment {

    private SessionPagerAdapter pagerAdapter;
    private View rootView;
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private TextView[] dotViews;
    /**
     * The day passed to page 0, read from the arguments in onCreate.
     */
    private int currentDay = 0;

    /**
     * Rebuilds all five dots on every call instead of recoloring existing ones; the selected dot
     * gets whitealpha and the rest stay white. For example, selecting page 2 leaves dots 0, 1, 3
     * and 4 white and makes dot 2 whitealpha. The dot count equals getCount, so every page index
     * maps to a dot.
     */
    private void updateDots(int currentPage) {
        dotViews = new TextView[5];
        dotsLayout.removeAllViews();

        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new TextView(getContext());
            dotViews[i].setText(Html.fromHtml("&#8226;"));
            dotViews[i].setTextSize(30);
            dotViews[i].setTextColor(getActivity().getResources().getColor(R.color.white));
            dotsLayout.addView(dotViews[i]);
        }
        if (dotViews.length > 0) {
            dotViews[currentPage].setTextColor(getActivity().getResources().getColor(R.color.whitealpha));
        }
    }

    /**
     * Only onPageSelected does any work: it redraws the dots for the newly selected page.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /**
     * Callers must create the fragment through this method, because onCreate reads currentday from
     * the arguments and would throw if there were none.
     */
    public static ViewPagerFragment newInstance(int currentDay) {
        ViewPagerFragment fragment = new ViewPagerFragment();
        Bundle args = new Bundle();
        args.putInt("currentday", currentDay);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rootView == null) {
            // The adapter adds its pages to the activity's fragment manager rather than a child
            // manager, so WorkoutFragment pages from an earlier pager can remain there; they are
            // removed before the new pager is built. commitAllowingStateLoss lets this run even
            // after the activity state has been saved.
            List<Fragment> fragments = ViewPagerFragment.this.getActivity().getSupportFragmentManager().getFragments();
            if (fragments != null) {
                FragmentTransaction transaction = ViewPagerFragment.this.getActivity().getSupportFragmentManager().beginTransaction();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof WorkoutFragment) {
                        transaction.remove(fragment);
                    }
                }
                transaction.commitAllowingStateLoss();
            }

            currentDay = getArguments().getInt("currentday");
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.fragment_viewpager, null, false);
            rootView.setLayoutParams(new ViewGroup.LayoutParams(WindowManager.LayoutParams
                    .MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));

            viewPager = rootView.findViewById(R.id.view_pager);
            dotsLayout = rootView.findViewById(R.id.layoutDots);
            pagerAdapter = new SessionPagerAdapter(getActivity().getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(pageChangeListener);
            // Keeps one page on each side of the current page alive. Pages farther away are
            // destroyed, and their state is saved by FragmentStatePagerAdapter.
            viewPager.setOffscreenPageLimit(1);
            // Draws the dots for page 0 before any swipe has selected a page.
            updateDots(0);
            viewPager.setCurrentItem(0);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reused rootView still has its old container as parent. Removing it lets onCreateView
        // hand it to a new container, since Android refuses to add a view that already has a
        // parent.
        if (rootView != null) {
            try {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                if (parent != null) parent.removeView(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * As in the other screens, the cast requires the host to be a MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).updateActionBar(ViewPagerFragment.class.toString());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A non-static inner class, so getItem can read the enclosing fragment's currentDay.
     */
    public class SessionPagerAdapter extends FragmentStatePagerAdapter {

        public SessionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Page " + position;
        }

        /**
         * POSITION_NONE marks every page as stale, so notifyDataSetChanged makes the pager drop
         * its pages and recreate them through getItem.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Position 0 maps to the day overview. Positions 1 to 4 pass the position itself to
         * WorkoutFragment, so the third page gets 2.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return ExerciseDayFragment.newInstance(currentDay);
            } else {
                return WorkoutFragment.newInstance(position);
            }
        }

        /**
         * Must stay equal to the size of the dot array in updateDots, or page selection would
         * index past the dots.
         */
        @Override
        public int getCount() {
            return 5;
        }
    }
}
