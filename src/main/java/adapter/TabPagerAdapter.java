package adapter;

import a.a.c.b.n;
import a.a.c.b.s;
import a.a.c.b.x;

import com.torsarel.dtlms.fragment.LoginFragment;
import com.torsarel.dtlms.fragment.RegisterFragment;

/**
 * Two-tab pager: position 0 is login and every other position is register.
 */
public class TabPagerAdapter extends x {
    int pageCount;
    CharSequence[] titles;

    public TabPagerAdapter(s manager, CharSequence[] titles, int pageCount) {
        super(manager);
        this.titles = titles;
        this.pageCount = pageCount;
    }

    @Override
    public int a() {
        // pageCount comes from the caller and is not checked against the length of titles.
        return this.pageCount;
    }

    @Override
    public CharSequence a(int i) {
        return this.titles[i];
    }

    @Override
    public n c(int i) {
        // A new fragment is made on each call; any index other than 0 gives RegisterFragment.
        if (i == 0) {
            return new LoginFragment();
        }
        return new RegisterFragment();
    }
}
