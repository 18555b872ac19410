/*
 * Stand-in for the wearable support library's views (not served by any registry): a small pager
 * that shows its adapter's pages side by side, scrolled one screen at a time, and its dots.
 */
package android.support.wearable.view;

import android.app.FragmentTransaction;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class GridViewPager extends HorizontalScrollView {

    private final LinearLayout pages;
    DotsPageIndicator indicator;

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        addView(pages);
    }

    /**
     * Adds each page of the adapter, row after row, as wide as the screen.
     */
    public void setAdapter(FragmentGridPagerAdapter adapter) {
        pages.removeAllViews();
        FragmentTransaction transaction = adapter.fragmentManager.beginTransaction();
        for (int row = 0; row < adapter.getRowCount(); row++) {
            for (int column = 0; column < adapter.getColumnCount(row); column++) {
                FrameLayout page = new FrameLayout(getContext());
                page.setId(View.generateViewId());
                pages.addView(page, new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                transaction.add(page.getId(), adapter.getFragment(row, column));
            }
        }
        transaction.commit();
        showPage(0);
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        showPage(left / getResources().getDisplayMetrics().widthPixels);
    }

    private void showPage(int page) {
        if (indicator != null) {
            indicator.showDots(pages.getChildCount(), page);
        }
    }
}
