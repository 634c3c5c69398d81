package np.com.rts.nepalfloodalert.adapters;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import np.com.rts.nepalfloodalert.MainActivity;

/**
 * Supplies the three pages of the main pager. Each page is a fragment held in
 * MainActivity.appFragments.
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Must not exceed the size of MainActivity.appFragments, because getItem indexes that list by
	 * position.
	 */
	final int PAGE_COUNT = 3;
	Activity CONTEXT;

	/** Constructor of the class */
	public MainViewPagerAdapter(FragmentManager fm, Activity context) {
		super(fm);
		CONTEXT = context;
	}

	/** This method will be invoked when a page is requested to create */
	@Override
	public Fragment getItem(int position) {
		return MainActivity.appFragments.get(position);
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
}
