/*
 * Supplies the four queue tabs to a ViewPager. Each tab fragment is created on its first request,
 * and the same cached instance is returned afterwards; titles come from a fixed array indexed by
 * position.
 */
package com.elmenix.kryten.queue;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class QueueFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Must match the length of tabTitles, because getPageTitle indexes that array directly with
     * the position.
     */
    final int PAGE_COUNT = 4;
    private String tabTitles[] = new String[]{"Queue", "At Home", "Saved", "History"};
    private Context context;
    private QueueActiveFragment queueActiveFragment;
    private QueueAtHomeFragment queueAtHomeFragment;
    private QueueSavedFragment queueSavedFragment;
    private QueueHistoryFragment queueHistoryFragment;


    public QueueFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    /**
     * Positions 0 to 3 map to the active, at-home, saved and history fragments, each built once
     * with newInstance(position). Any other position falls back to position 0, so getItem(7)
     * returns the active-queue fragment.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if(queueActiveFragment == null) {
                    queueActiveFragment = QueueActiveFragment.newInstance(position);
                }
                return queueActiveFragment;
            case 1:
                if(queueAtHomeFragment == null){
                    queueAtHomeFragment = QueueAtHomeFragment.newInstance(position);
                }
                return queueAtHomeFragment;
            case 2:
                if(queueSavedFragment == null){
                    queueSavedFragment = QueueSavedFragment.newInstance(position);
                }
                return queueSavedFragment;
            case 3:
                if(queueHistoryFragment == null){
                    queueHistoryFragment = QueueHistoryFragment.newInstance(position);
                }
                return queueHistoryFragment;
            default:
                return getItem(0);
        }
    }

    /**
     * A position outside 0 to 3 throws ArrayIndexOutOfBoundsException here, unlike in getItem.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

}
