/*
 * Supplies the fragment_default layout to TraderbarFragment through getLayoutId; newInstance sets
 * no arguments.
 */
package net.jalravan.traderbar.fragment;

import net.jalravan.traderbar.R;

public class DefaultFragment extends TraderbarFragment {

    public static DefaultFragment newInstance() {
        return new DefaultFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_default;
    }
}
