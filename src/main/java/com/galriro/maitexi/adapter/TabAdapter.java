package com.galriro.maitexi.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galriro.maitexi.activity.OrderActivity;

import java.util.ArrayList;

/**
 * Pager of the given fragments, titled from a list in the same order (the order tabs'
 * OrderActivity.tabTitle here). Pages hear setUserVisibleHint as they come into view.
 */
public class TabAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> mFragments;
    private String[] mTitles;

    public TabAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        this(fm, fragments, OrderActivity.tabTitle);
    }

    protected TabAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
