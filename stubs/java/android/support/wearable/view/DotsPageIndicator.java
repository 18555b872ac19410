/*
 * Stand-in for the wearable support library's views (not served by any registry): a small pager
 * that shows its adapter's pages side by side, scrolled one screen at a time, and its dots.
 */
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DotsPageIndicator extends LinearLayout {

    public DotsPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPager(GridViewPager pager) {
        pager.indicator = this;
    }

    /**
     * A dot a page, the one shown in black.
     */
    void showDots(int count, int selected) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            TextView dot = new TextView(getContext());
            dot.setText("\u25CF");
            dot.setPadding(4, 0, 4, 0);
            dot.setTextColor(i == selected ? Color.BLACK : Color.LTGRAY);
            addView(dot);
        }
    }
}
