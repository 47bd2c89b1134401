/*
 * Supplies one fragment per tab to the pager. getItem builds a new fragment for positions 0 to 4
 * and returns null for any other position. instantiateItem records in fragments the fragment the
 * pager actually shows for each position.
 */
package com.quarelia.sqlitemasterpro2;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

//Setup all tabs
public class TabsPagerAdapter extends FragmentPagerAdapter {
    TabStorageFragment tabstorage=null;
    TabHotAppsFragment tabhotapps=null;
    TabAppsFragment tabapps=null;
    TabHistoryFragment tabhistory=null;
    TabSchedulerFragment tabschedules=null;
    TabProPromoteFragment tabpromote=null;
    /**
     * The starting value 5 sizes fragments when the field is initialised, before the constructor
     * runs. The count passed to the constructor changes only getCount, so it must not exceed 5.
     */
    int tabsCount=5;

    //Save fragments to be access later and keep state
    public Fragment[] fragments = new Fragment[tabsCount];

    public TabsPagerAdapter(FragmentManager fm,int count) {
        super(fm);
        tabsCount=count;
    }

    @Override
    public Fragment getItem(int index) {
        switch (index) {
            case 0:
                tabstorage=new TabStorageFragment();
                return tabstorage;
            case 1:
                tabhistory=new TabHistoryFragment();
                return tabhistory;
            case 2:
                tabapps=new TabAppsFragment();
                return tabapps;
            case 3:
                tabschedules=new TabSchedulerFragment();
                return tabschedules;
            case 4:
                tabpromote=new TabProPromoteFragment();
                return tabpromote;
        }

        return null;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // FragmentPagerAdapter reuses a fragment already held by the FragmentManager and calls
        // getItem only when it has none. The fragments array therefore holds the live instance,
        // which can differ from the typed fields.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return tabsCount;
    }
}
