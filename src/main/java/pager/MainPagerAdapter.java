/*
 * Supplies the main view pager with five fixed fragment pages and their titles. Each adapter
 * creates its fragment instances once, and getItem hands back those same instances.
 */
package pager;

import afterdays.FeatureListFragment;

import app.calendar.monthly.MonthlyCalendarFragment;

import app.altevo.YearlyCalendarFragment;

import app.calendar.yearly.YearlyListFragment;

import app.dday.adapter.DdayListFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.base.ViewPagerFragment;

public final class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Page order follows this array: position 0 is FeatureListFragment and position 4 is
     * DdayListFragment.
     */
    private final ViewPagerFragment[] sections = new ViewPagerFragment[]{new FeatureListFragment(), new YearlyCalendarFragment(), new MonthlyCalendarFragment(), new YearlyListFragment(), new DdayListFragment()};

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public int getCount() {
        ViewPagerFragment[] pages = sections;
        return pages != null ? pages.length : 0;
    }

    public Fragment getItem(int position) {
        return sections[position];
    }

    public CharSequence getPageTitle(int position) {
        CharSequence title;
        // A position at or past the end gives a null title instead of an index error.
        if (sections != null && position < sections.length) {
            title = sections[position].getTitle();
        } else {
            title = null;
        }

        return title;
    }
}
