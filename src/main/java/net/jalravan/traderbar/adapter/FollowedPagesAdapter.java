package net.jalravan.traderbar.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.model.FollowedIndex;
import net.jalravan.traderbar.model.FollowedStock;

/**
 * The watch's pages, in one row: the followed index, then each favorite, then each wallet
 * position.
 */
public class FollowedPagesAdapter extends FragmentGridPagerAdapter {

    private FollowedIndex index;
    private ArrayList<FollowedStock> stocks;
    private ArrayList<FollowedStock> watchlist;

    public FollowedPagesAdapter(Context context, FragmentManager fragmentManager, FollowedIndex index,
                                ArrayList<FollowedStock> stocks, ArrayList<FollowedStock> watchlist) {
        super(fragmentManager);
        this.index = index;
        this.stocks = stocks;
        this.watchlist = watchlist;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount(int row) {
        return 1 + stocks.size() + watchlist.size();
    }

    @Override
    public Fragment getFragment(int row, int column) {
        if (column == 0) {
            return PageFragment.newInstance(index.getTitle(), index.getPoints(), index.getVariation(), index.getTrend());
        }
        FollowedStock stock = column <= stocks.size() ? stocks.get(column - 1) : watchlist.get(column - 1 - stocks.size());
        return PageFragment.newInstance(stock.getTitle(), stock.getPrice(), stock.getVariation(), stock.getTrend());
    }

    /**
     * One page: a title, its value, its variation and the trend's arrow.
     */
    public static class PageFragment extends Fragment {

        static PageFragment newInstance(String title, String value, String variation, int trend) {
            PageFragment page = new PageFragment();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("value", value);
            args.putString("variation", variation);
            args.putInt("trend", trend);
            page.setArguments(args);
            return page;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.page_followed, container, false);
            boolean up = getArguments().getInt("trend") == 1;
            ((TextView) view.findViewById(R.id.page_title)).setText(getArguments().getString("title"));
            ((TextView) view.findViewById(R.id.page_value)).setText(getArguments().getString("value"));
            TextView variation = (TextView) view.findViewById(R.id.page_variation);
            variation.setText(getArguments().getString("variation"));
            variation.setTextColor(getResources().getColor(up ? R.color.green : R.color.red));
            ((ImageView) view.findViewById(R.id.page_trend)).setImageResource(up ? R.drawable.up : R.drawable.down);
            return view;
        }
    }
}
