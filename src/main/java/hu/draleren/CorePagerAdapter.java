package hu.draleren;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import org.holoeverywhere.app.Fragment;

/**
 * Pager adapter over two parallel lists that the activity fills: page i is fragment i, its title
 * name i. A state adapter, so a new adapter never hands back the pages of an earlier one.
 */
public class CorePagerAdapter extends FragmentStatePagerAdapter {
	private List<Fragment> pages;
	private List<String> names;

	public CorePagerAdapter(FragmentManager fm, List<Fragment> pages,
			List<String> names) {
		super(fm);
		this.pages = pages;
		this.names = names;
	}

	@Override
	public android.support.v4.app.Fragment getItem(int position) {
		return pages.get(position);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return names.get(position);
	}
}
