/*
 * Backs a ViewPager with four DayFragment instances and maps every page position onto one of them
 * by taking the position modulo four. It reports Integer.MAX_VALUE pages so swiping seems endless.
 * Creation and lookup pass the reduced index to FragmentPagerAdapter, so the fragment manager only
 * tracks four slots.
 */
package com.valdarex.hlc.svc.sub.day;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.calendar.day.DayFragment;

// Four fragments are reused in turn over a practically endless page range
final class DayPagerAdapter extends FragmentPagerAdapter {
    private final DayFragment[] dayFragments;

    public DayPagerAdapter(@NonNull androidx.fragment.app.FragmentManager fm) {
        super(fm);

        this.dayFragments = new DayFragment[] {
                new DayFragment(), new DayFragment(),
                new DayFragment(), new DayFragment()
        };
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Reduces the position the same way as instantiateItem and getItem.
        super.destroyItem(container, position % this.dayFragments.length, object);
    }

    @Override
    public int getCount() {
        if (this.dayFragments != null) return Integer.MAX_VALUE;
        return 0;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Example: page 1001 gives 1001 % 4 = 1, so pages 1001 and 1005 share one fragment.
        return this.dayFragments[position % this.dayFragments.length];
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return super.instantiateItem(container, position % this.dayFragments.length);
    }
}
