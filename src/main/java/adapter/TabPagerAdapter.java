/*
 * Supplies the login and register pages of a tabbed pager, with titles and page count given by the
 * caller.
 */
package adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torsarel.dtlms.fragment.LoginFragment;
import com.torsarel.dtlms.fragment.RegisterFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {
    int pageCount;
    CharSequence[] titles;

    public TabPagerAdapter(FragmentManager manager, CharSequence[] titles, int pageCount) {
        super(manager);
        this.titles = titles;
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position must be below the length of titles, which is not checked against pageCount.
        return this.titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        // Page 0 is the login page; every other position gets a new register page.
        if (position == 0) {
            return new LoginFragment();
        }
        return new RegisterFragment();
    }
}
