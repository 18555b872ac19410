/*
 * Shows one ListActionsFragment page per index in a ViewPager. compileData fills indexes and
 * actionFragments from IndexListManager, either at once from the list already in memory or in a
 * listener after a load, skipping a fixed set of index positions. ActionsPagerAdapter holds the
 * same list object as actionFragments, so refilling that list and calling notifyDataSetChanged
 * updates the pager. onActivityCreated restores the page saved under "position_actions" when it is
 * below pageCount, and updateAction refreshes only the visible page.
 */
package net.jalravan.traderbar.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.activity.MainActivity;
import net.jalravan.traderbar.util.IndexListManager;
import net.jalravan.traderbarmodel.Index;

public class SlidingActionsFragment extends TraderbarFragment{

    /**
     * Number of indexes in the loaded list; compileData resets it to 0 and sets it only when the
     * list is already in memory, and it bounds the restored page.
     */
    private int pageCount = 0;

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private ArrayList<ListActionsFragment> actionFragments = new ArrayList<>();
    private ArrayList<Index> indexes = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sliding_list_actions;
    }

    public static SlidingActionsFragment newInstance(int sectionNumber) {
        SlidingActionsFragment fragment = new SlidingActionsFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                            Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's layout parameters are not resolved
        // against a container.
        return inflater.inflate(R.layout.fragment_sliding_list_actions, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewPager = (ViewPager) getView().findViewById(R.id.viewpager_actions);
        compileData();
        // On this first call compileData runs before the adapter exists, so its
        // notifyDataSetChanged is skipped; the new adapter then reads the already filled list.
        pagerAdapter = new ActionsPagerAdapter(getChildFragmentManager(), actionFragments);
        viewPager.setAdapter(pagerAdapter);
        // While the index list is still loading pageCount is 0 here, so no saved page is restored.
        if(getActivity().getSharedPreferences("traderbarpreferences", Context.MODE_PRIVATE).getInt("position_actions", 0) < pageCount)
            viewPager.setCurrentItem(getActivity().getSharedPreferences("traderbarpreferences", Context.MODE_PRIVATE).getInt("position_actions", 0));
    }

    public void compileData() {
        // Both lists are cleared first so a second call rebuilds the pages instead of appending
        // duplicates.
        indexes.clear();
        actionFragments.clear();

        IndexListManager indexListManager = new IndexListManager();
        pageCount = 0;

        if (!indexListManager.hasAnIndexListInMemory()) {
            // The listener fills the lists once loading finishes; by then onActivityCreated may
            // have set pagerAdapter, which is then notified.
            indexListManager.updateIndexList(new IndexListManager.OnIndexListUpdatedListener() {
                @Override
                public void onIndexListUpdated() {
                    // No list when loading failed: no pages then.
                    if (IndexListManager.getList() != null) {
                        indexes.addAll(IndexListManager.getList().getList());
                    }
                    int position = 0;
                    for (Index index : indexes) {
                        // A page is made for each index except positions 0, 6, 8, 9, 11, 19, 21,
                        // 26 and 29, and each page keeps the index's original position; with ten
                        // indexes, positions 1 to 5 and 7 become pager pages 0 to 5.
                        if (position != 0 && position != 6 && position != 8 && position != 9 && position != 11 && position != 19 && position != 21 && position != 26 && position != 29) {
                            if (index != null) {
                                actionFragments.add(ListActionsFragment.newInstance(position));
                            }
                        }
                        position++;
                    }

                    if (pagerAdapter != null) {
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
            }, getActivity(), false, false);
        } else {
            pageCount = IndexListManager.getList().getList().size();
            indexes.addAll(IndexListManager.getList().getList());
            int position = 0;
            for (Index index : indexes) {
                // Same skipped positions as in the listener above.
                if (position != 0 && position != 6 && position != 8 && position != 9 && position != 11 && position != 19 && position != 21 && position != 26 && position != 29 ) {
                    actionFragments.add(ListActionsFragment.newInstance(position));
                }
                position++;
            }

            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    public void updateAction() {
        // The pager item number is used directly as a position in actionFragments; the bound check
        // covers a list rebuilt with fewer pages.
        int index = viewPager.getCurrentItem();
        if (index < actionFragments.size())
            actionFragments.get(index).updateActionList(getActivity());
    }

    private class ActionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Holds the fragment's own list, not a copy, so getCount and getItem follow what
         * compileData puts in it.
         */
        private final ArrayList<ListActionsFragment> fragments;

        public ActionsPagerAdapter(FragmentManager fm, ArrayList<ListActionsFragment> fragments) {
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
