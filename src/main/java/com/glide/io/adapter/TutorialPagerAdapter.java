/*
 * Builds each tutorial page on demand as a fresh TutorialPageFragment that is told its position
 * and whether it is last. FragmentStatePagerAdapter may destroy and rebuild pages, so everything a
 * page learns is passed in its arguments bundle.
 */
package com.glide.io.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.glide.io.fragments.TutorialPageFragment;

/**
 * The tutorial's pages: joining the club, then TutorialPageFragment.BOOK_A_RIDE to RATE_TRIP, the last one ending it.
 */
public class TutorialPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Positions run from 0 to RATE_TRIP, hence RATE_TRIP + 1 pages; position PAGES - 1 is flagged
     * isLastPage.
     */
    private static final int PAGES = TutorialPageFragment.RATE_TRIP + 1;

    public TutorialPagerAdapter(@NonNull FragmentManager fragmentManager) {
        // Only the visible page is resumed; off-screen pages go no further than started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putBoolean("isLastPage", position == PAGES - 1);
        TutorialPageFragment page = new TutorialPageFragment();
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return PAGES;
    }
}
