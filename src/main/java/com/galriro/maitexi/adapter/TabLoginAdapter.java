/*
 * Builds the login screen's tab adapter by handing the given fragments and LoginActivity's static
 * tabTitle to TabAdapter, which does all the work.
 */
package com.galriro.maitexi.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galriro.maitexi.activity.LoginActivity;

import java.util.ArrayList;

/**
 * The login tabs, titled from LoginActivity.tabTitle.
 */
public class TabLoginAdapter extends TabAdapter {

    public TabLoginAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm, fragments, LoginActivity.tabTitle);
    }
}
