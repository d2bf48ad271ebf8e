/*
 * Feeds a ViewPager fragments and titles from two parallel caller-supplied arrays indexed by page
 * position.
 */
package com.norlerio.henterimusic.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private BaseFragment[] mFragments;
    private String[] mTitles;

    public MainPagerAdapter(FragmentManager fm, String[] titles, BaseFragment[] fragments, int behavior) {
        super(fm, behavior);
        mTitles = titles;
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    @Override
    public int getCount() {
        // The page count comes from the titles alone, so the fragments array must be at least as
        // long; null titles give zero pages.
        if (mTitles == null) return 0;
        return mTitles.length;
    }
}
