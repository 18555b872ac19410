/*
 * Shows one ListNewsFragment page per news feed in a ViewPager. createNewsFragments builds a page
 * for each key of FeedsUtil.getFeed(), passing the feed, a page count derived from the news
 * NewsAdapter counts for that feed at the current time, and the news type given to newInstance.
 * NewsPagerAdapter reads the same list, and onActivityCreated restores the page saved under
 * "position_news" when it is below the feed count.
 */
package net.jalravan.traderbar.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.activity.MainActivity;
import net.jalravan.traderbar.db.NewsAdapter;
import net.jalravan.traderbar.util.FeedsUtil;

public class SlidingNewsFragment extends TraderbarFragment {

    /**
     * Kept in a plain field, not the arguments bundle, so it is set only when the fragment is made
     * through newInstance.
     */
    private int newsType;

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;

    private ArrayList<ListNewsFragment> newsFragments = new ArrayList<>();
    private int pageCount = 0;
    /**
     * Created on the first createNewsFragments call and reused by later calls.
     */
    private NewsAdapter newsAdapter = null;

   public static SlidingNewsFragment newInstance(int type, int sectionNumber) {
       SlidingNewsFragment fragment = new SlidingNewsFragment();
       fragment.newsType = type;
       Bundle args = new Bundle();
       args.putInt(ARG_SECTION_NUMBER, sectionNumber);
       fragment.setArguments(args);
       return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sliding_news, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewPager = (ViewPager) getView().findViewById(R.id.viewpager_news);

        createNewsFragments();
        pagerAdapter = new NewsPagerAdapter(getChildFragmentManager(), newsFragments);
        viewPager.setAdapter(pagerAdapter);
        SharedPreferences prefs = getActivity().getSharedPreferences("traderbarpreferences", Context.MODE_PRIVATE);
        // The saved page is used only when it is below the number of feeds; otherwise the pager
        // stays on page 0.
        if(prefs.getInt("position_news", 0) < pageCount) {
            viewPager.setCurrentItem(prefs.getInt("position_news", 0));
        }
    }

    private void createNewsFragments() {
        // Cleared so a rebuild does not keep pages from an earlier call.
        newsFragments.clear();
        if (newsAdapter == null) {
          newsAdapter = new NewsAdapter(getActivity(), null);
        }
        // Equals the number of pages the loop below adds, one per feed key.
        pageCount = FeedsUtil.getFeed().keySet().size();
        for (String feed : FeedsUtil.getFeed().keySet()) {
            // The second argument is getNewsCount divided by 9, rounded up. For example, 20
            // gives 3, 9 gives 1 and 0 gives 0. Dividing by 9.0 keeps the fraction so ceil can
            // round up.
            newsFragments.add(ListNewsFragment.newInstance(feed, (int)Math.ceil(newsAdapter.getNewsCount(Calendar.getInstance(), feed) / 9.0), newsType));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The title joins the app name and the news label with a dash; a failure is logged
            // rather than thrown.
            getSuperActivity().setTitle(getString(R.string.app_name) + " - " + getString(R.string.menu_news));
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sliding_news;
    }

    public void updateNews() {
        // Refreshes only the visible page, using the pager item number directly as a position in
        // newsFragments.
        newsFragments.get(viewPager.getCurrentItem()).initNewsList();
    }

    private class NewsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Same list object as newsFragments, so the adapter's count follows it.
         */
        private final ArrayList<ListNewsFragment> fragments;

        public NewsPagerAdapter(FragmentManager fm, ArrayList<ListNewsFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
