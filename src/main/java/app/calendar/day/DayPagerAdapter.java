/*
 * Pages an effectively endless list of days with only four DayFragment2 objects. getItem,
 * instantiateItem and destroyItem each map a position to slot position % 4, while getCount reports
 * Integer.MAX_VALUE. Because every position with the same remainder shares one fragment, the owner
 * must set a slot's date before that slot is shown.
 */
package app.calendar.day;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

final class DayPagerAdapter extends FragmentPagerAdapter {

	private final FragmentManager fragmentManager;
	private final DayFragment2[] fragments;
	
	public DayPagerAdapter(FragmentManager fm) {
		super(fm);
		
		this.fragmentManager = fm;
		
		fragments = new DayFragment2[4];
		fragments[0] = new DayFragment2();
		fragments[1] = new DayFragment2();
		fragments[2] = new DayFragment2();
		fragments[3] = new DayFragment2();
	}
	
	public void clearFragments() {
        if (fragmentManager != null) {
        	FragmentTransaction transaction = fragmentManager.beginTransaction();
			
        	for (DayFragment2 fragment : fragments)
        		transaction.remove(fragment);
			
			// Allowing state loss lets the removal commit even when it runs after the activity has
			// saved its state, as it can from onDestroy.
			transaction.commitAllowingStateLoss();
		}
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position % fragments.length, object);
	}

	@Override
	public int getCount() {
		if (fragments != null)
			return Integer.MAX_VALUE;
		else
			return 0;
	}

	@Override
	public Fragment getItem(int position) {
		// For example, position 1002 maps to slot 2.
		return fragments[position % fragments.length];
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position % fragments.length);
	}

}
