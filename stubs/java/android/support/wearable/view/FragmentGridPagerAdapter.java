/*
 * Stand-in for the wearable support library's views (not served by any registry): a small pager
 * that shows its adapter's pages side by side, scrolled one screen at a time, and its dots.
 */
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * The pages of a GridViewPager, row by row, each a fragment.
 */
public abstract class FragmentGridPagerAdapter {

    final FragmentManager fragmentManager;

    public FragmentGridPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getFragment(int row, int column);

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);
}
