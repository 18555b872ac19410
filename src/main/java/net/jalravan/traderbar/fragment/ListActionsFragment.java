/*
 * Shows the actions (stocks) of one market index as a sortable list, as one page of a ViewPager
 * whose page number selects the index. newInstance stores the page number, onActivityCreated binds
 * the views and listeners, and onStart fills the shared indexes list, reusing the list
 * IndexListManager already holds in memory or else waiting for a download. loadActions then sorts
 * that index's actions and rebuilds actionRows, the list of maps that the inner SimpleAdapter
 * subclass draws. updateActionList always downloads the list again. The sort labels re-sort the
 * rows, the slide buttons move the pager, and onPause saves the current page to shared
 * preferences.
 */
package net.jalravan.traderbar.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.util.IndexListManager;
import net.jalravan.traderbar.util.IndexManager;
import net.jalravan.traderbar.util.UpdateTimeUtils;
import net.jalravan.traderbarmodel.Action;
import net.jalravan.traderbarmodel.Index;

public class ListActionsFragment extends TraderbarFragment {

    /**
     * Backing data of the adapter, changed only in place so the adapter keeps seeing it. Each map
     * holds "title", "price", "variation" and "symbol" for an action whose name is not empty, in
     * the current sort order.
     */
    private ArrayList<HashMap<String, String>> actionRows = new ArrayList<>();
    /**
     * The action list of the entry at position in indexes. loadActions sorts it in place, so the
     * order stays on that list object.
     */
    private ArrayList<Action> actions;
    /**
     * Cleared and refilled from IndexListManager on each load; position is an offset into it, so
     * reads first check position < size().
     */
    private ArrayList<Index> indexes = new ArrayList<>();
    private ListView listView;
    private ActionListAdapter adapter;
    /**
     * Pager page number, set only by newInstance. It selects both the entry in indexes and the
     * drawable named "flag_" plus this number.
     */
    private int position;
    /**
     * Pixel size given to the sort arrow icons through setBounds.
     */
    private int findButtonHeight, findButtonWidth;
    private TextView sortByNameLabel;
    private TextView sortByVariationLabel;
    private static final String TAG = ListActionsFragment.class.getSimpleName();
    private LinearLayout fragmentContainer;
    private ProgressBar progressBar;
    private ImageView slideRightButton;
    private ImageView slideLeftButton;
    private ImageView flagImage;
    private LinearLayout errorLayout;
    private LinearLayout titleLayout;

    /**
     * A fragment built with the plain constructor keeps position at 0 and shows the first entry of
     * indexes.
     */
    public static ListActionsFragment newInstance(int position) {
        ListActionsFragment listActionsFragment = new ListActionsFragment();
        listActionsFragment.position = position;
        return listActionsFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is only non-null after the layout is inflated, which is why the views are
        // looked up here and not in the constructor.
        listView = (ListView) getView().findViewById(R.id.listview_actions);
        sortByNameLabel = (TextView) getView().findViewById(R.id.lblSortByName);
        titleLayout = (LinearLayout) getView().findViewById(R.id.titleContainer);
        sortByVariationLabel = (TextView) getView().findViewById(R.id.lblSortByVariation);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress_bar_action);
        flagImage = (ImageView) getView().findViewById(R.id.flag);
        fragmentContainer = (LinearLayout) getView().findViewById(R.id.fragment_action_container);
        errorLayout = (LinearLayout)getView().findViewById(R.id.errorLayout);
        listView.setVisibility(View.VISIBLE);
        int color = getResources().getColor(R.color.app_primary);
        // Tints the spinner with the app's primary colour; SRC_IN keeps the drawable's shape and
        // swaps its colour.
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        findButtonWidth = getResources().getDimensionPixelSize(R.dimen.fragment_find_next_previous_width);
        findButtonHeight = getResources().getDimensionPixelSize(R.dimen.fragment_find_next_previous_height);
        Drawable previousIcon = getResources().getDrawable(R.drawable.ic_find_previous_holo_dark);
        // setCompoundDrawables draws a drawable at its own bounds and ignores its intrinsic size,
        // so bounds must be set first or the icon does not show.
        previousIcon.setBounds(new Rect(0, 0, findButtonWidth, findButtonHeight));
        sortByNameLabel.setCompoundDrawables(null, null, previousIcon, null);
        Drawable nextIcon = getResources().getDrawable(R.drawable.ic_find_next_holo_dark);
        nextIcon.setBounds(new Rect(0, 0, findButtonWidth, findButtonHeight));
        sortByVariationLabel.setCompoundDrawables(null, null, nextIcon, null);
        // The "symbol" key is not bound to a view; it is carried in each row only for the click
        // listener.
        adapter = new ActionListAdapter(getActivity(),
                actionRows, R.layout.line_action,
                new String[]{"title", "price", "variation"},
                new int[]{R.id.lblActionTitle, R.id.lblActionPrice, R.id.lblActionVariation});

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows leave out actions with an empty name, so the two lists can differ in
                // length; each row keeps the symbol of its action.
                getSuperActivity().toWebView(actionRows.get(position).get("symbol"));
            }
        });
        sortByNameLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortByName(view);
            }
        });
        sortByVariationLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortByVariation(view);
            }
        });
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // indexes can be empty or shorter than position while loading or after a failed
                // download, so the click then does nothing.
                if ( !indexes.isEmpty() && position < indexes.size()) {
                    Index index = indexes.get(position);
                    if (index != null) {
                        getSuperActivity().toWebView(index.getSymbol());
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        ArrayList<Index> actualIndexes = new ArrayList<>();
        // Clearing the rows and notifying at once empties the list on screen, so stale rows don't
        // show while the spinner runs.
        progressBar.setVisibility(View.VISIBLE);
        indexes.clear();
        actionRows.clear();
        adapter.notifyDataSetChanged();
        actualIndexes.clear();
        for (String s : IndexManager.getIndexList()) {
            actualIndexes.add(IndexManager.getInstance(s));
        }
        IndexListManager managerInStart = new IndexListManager();
        // The two branches end the same way; only the first waits for the download callback before
        // filling indexes.
        if (!managerInStart.hasAnIndexListInMemory()) {
            managerInStart.updateIndexList(new IndexListManager.OnIndexListUpdatedListener() {
                @Override
                public void onIndexListUpdated() {
                    // A page left before the list came has nothing to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    UpdateTimeUtils.getDateUpdate(new UpdateTimeUtils.OnUpdateTimeListener() {
                        @Override
                        public void onUpdateTime(String date) {
                            timeListener.onTimeUpdateListener(date);
                        }
                    }, false, getActivity());
                    // indexes must be filled before loadActions, which reads the entry at position
                    // from it. With no list (loading failed) it stays empty.
                    if (IndexListManager.getList() != null) {
                        indexes.addAll(IndexListManager.getList().getList());
                    }
                    loadActions(1);
                    progressBar.setVisibility(View.GONE);
                    if (indexes.isEmpty()) {
                        errorLayout.setVisibility(View.VISIBLE);
                    } else {
                        errorLayout.setVisibility(View.GONE);
                    }
                }
            }, getActivity(), false, false);
        } else {
            // In-memory case runs synchronously, so the list is sorted and shown before onStart
            // returns.
            indexes.addAll(IndexListManager.getList().getList());
            loadActions(1);
            progressBar.setVisibility(View.GONE);
            if (indexes.isEmpty()) {
                errorLayout.setVisibility(View.VISIBLE);
            } else {
                errorLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        // Saves the pager's current page and the number 4 under "back_from"; commit writes
        // synchronously before the fragment finishes pausing.
        SharedPreferences preferences = getActivity().getSharedPreferences("traderbarpreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("position_actions", ((ViewPager) getSuperActivity().findViewById(R.id.viewpager_actions)).getCurrentItem());
        editor.putInt("back_from", 4);
        editor.commit();
        super.onPause();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_actions;
    }

    public void sortByName(View view) {
        // The tag holds the direction of the next sort: with "asc" the rows are sorted A to Z and
        // the tag becomes "desc", so the next tap sorts Z to A and sets "asc" again.
        final boolean ascDesc = view.getTag().toString().equals("asc");
        view.setTag((ascDesc) ? "desc" : "asc");
        int idIcon = (ascDesc) ? R.drawable.ic_find_previous_holo_dark : R.drawable.ic_find_next_holo_dark;
        Drawable icon = getResources().getDrawable(idIcon);
        icon.setBounds(new Rect(0, 0, findButtonWidth, findButtonHeight));
        sortByNameLabel.setCompoundDrawables(null, null, icon, null);
        // Modes 1 and 2 are name ascending and descending, read by the comparator in loadActions.
        loadActions((ascDesc) ? 1 : 2);
    }

    public void sortByVariation(View view) {
        final boolean ascDesc = view.getTag().toString().equals("asc");
        view.setTag((ascDesc) ? "desc" : "asc");
        // Icon choice is the reverse of sortByName, so the arrow shown for ascending variation is
        // the "next" icon.
        int idIcon = (ascDesc) ? R.drawable.ic_find_next_holo_dark : R.drawable.ic_find_previous_holo_dark;
        Drawable icon = getResources().getDrawable(idIcon);
        icon.setBounds(new Rect(0, 0, findButtonWidth, findButtonHeight));
        sortByVariationLabel.setCompoundDrawables(null, null, icon, null);
        // Mode 3 is lowest variation first, mode 4 highest first.
        loadActions((ascDesc) ? 3 : 4);
    }

    /**
     * Rebuilds the rows of the current page from indexes in the given sort mode (1 to 4); it does
     * nothing to the rows when position has no non-null entry in indexes.
     */
    private void loadActions(final int sortMode) {
        try {
            getSuperActivity().setTitle(getString(R.string.menu_actions));
        } catch (Exception e) {
            // Failing to set the title is logged and the load goes on.
            Log.e("ERROR", e.getMessage());
        }
        // For position 2 this looks up the drawable named "flag_2" in the app package.
        int id = getResources().getIdentifier("flag_" + position, "drawable", getActivity().getPackageName());
        flagImage.setImageResource(id);
        if(position<indexes.size()){
            if (indexes.get(position) != null) {
                ((TextView) getView().findViewById(R.id.lblIndexName)).setText(indexes.get(position).getName());
                setupSlideButtons();
                actions = indexes.get(position).getActions();
                Collections.sort(actions, new Comparator<Action>() {
                    @Override
                    public int compare(Action o1, Action o2) {
                        return compareActions(o1, o2);
                    }

                    public int compareActions(Action action1, Action action2) {
                        // Any mode other than 1 to 4 leaves every pair at 0; Collections.sort is
                        // stable, so the list then keeps its current order.
                        int compareValue = 0;
                        switch (sortMode) {
                            case 1:
                                // String.compareTo compares UTF-16 code units, so uppercase names
                                // sort before lowercase ones.
                                compareValue = action1.getName().compareTo(action2.getName());
                                break;
                            case 2:
                                // Negating the result reverses the order: "Alpha" against "Beta"
                                // is negative in mode 1 and positive in mode 2.
                                compareValue = action1.getName().compareTo(action2.getName()) * (-1);
                                break;
                            case 3:
                                // Variation 1.2 against -0.5 gives 1 here, so -0.5 comes first in
                                // mode 3; equal variations fall back to ascending name.
                                if (action1.getVariation() > action2.getVariation()) {
                                    compareValue = 1;
                                } else if (action1.getVariation() < action2.getVariation()) {
                                    compareValue = -1;
                                } else {
                                    compareValue = action1.getName().compareTo(action2.getName());
                                }
                                break;
                            case 4:
                                if (action1.getVariation() > action2.getVariation()) {
                                    // Same test with signs swapped, so 1.2 comes before -0.5; ties
                                    // still sort by name ascending, not reversed.
                                    compareValue = -1;
                                } else if (action1.getVariation() < action2.getVariation()) {
                                    compareValue = 1;
                                } else {
                                    compareValue = action1.getName().compareTo(action2.getName());
                                }
                                break;
                        }
                        return compareValue;
                    }
                });
                // The rows are emptied and the adapter told before the rebuild, so it never reads
                // a row index past the shrinking list.
                actionRows.clear();
                adapter.notifyDataSetChanged();
                for (Action action : actions) {
                    // Actions with an empty name get no row, so row numbers can differ from
                    // positions in actions.
                    if(!action.getName().equalsIgnoreCase("")){
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("title", action.getName());
                        map.put("symbol", action.getSymbol());
                        // The price text is built by passing the default locale's language display
                        // name to the price's toString.
                        map.put("price", action.getPrice().toString(Locale.getDefault().getDisplayLanguage()));
                        map.put("variation", action.getVariationToString());
                        actionRows.add(map);
                    }
                }
                // A single notify after the loop redraws the list once with all new rows.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Looks the buttons up again on each load and rewires their listeners each time.
     */
    private void setupSlideButtons() {
        slideLeftButton = (ImageView) getView().findViewById(R.id.slide_left);
        slideRightButton = (ImageView) getView().findViewById(R.id.slide_right);
        // indexOf gives the first equal entry, which is position unless an equal index appears
        // earlier. With 5 indexes, position 1 hides the left button and position 3 hides the right
        // one.
        if(position < indexes.size() && indexes.indexOf(indexes.get(position)) == 1) {
            slideLeftButton.setVisibility(View.GONE);
        }
        if(position < indexes.size() && indexes.indexOf(indexes.get(position)) == indexes.size() -2) {
            slideRightButton.setVisibility(View.GONE);
        }

        // Both buttons move the pager relative to its current item rather than to position, so
        // they follow whatever page is showing.
        slideLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ((ViewPager) getSuperActivity().findViewById(R.id.viewpager_actions))
                            .setCurrentItem((((ViewPager) getSuperActivity().findViewById(R.id.viewpager_actions)).getCurrentItem() -1));
                } catch (Exception e) {

                }
            }
        });
        slideRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    ((ViewPager)getSuperActivity().findViewById(R.id.viewpager_actions))
                            .setCurrentItem((((ViewPager) getSuperActivity().findViewById(R.id.viewpager_actions)).getCurrentItem() + 1));
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Unlike onStart, this always requests a new list through updateIndexList, then rebuilds the
     * rows by name ascending.
     */
    public void updateActionList(final Context context) {
        progressBar.setVisibility(View.VISIBLE);
        indexes.clear();
        ArrayList<Index> actualIndexes = new ArrayList<>();
        actionRows.clear();
        adapter.notifyDataSetChanged();
        actualIndexes.clear();
        for (String s : IndexManager.getIndexList()) {
            actualIndexes.add(IndexManager.getInstance(s));
        }
        IndexListManager managerDownload = new IndexListManager();
        managerDownload.updateIndexList(new IndexListManager.OnIndexListUpdatedListener() {

            @Override
            public void onIndexListUpdated() {
                // The callback can arrive after the fragment is detached, when getActivity() and
                // the views are no longer usable.
                if (!isAdded()) {
                    return;
                }
                UpdateTimeUtils.getDateUpdate(new UpdateTimeUtils.OnUpdateTimeListener() {
                    @Override
                    public void onUpdateTime(String date) {
                        timeListener.onTimeUpdateListener(date);
                    }
                }, false, getActivity());
                // getList() can be null when the download failed; indexes then stays empty and the
                // error layout is shown.
                if (IndexListManager.getList() != null) {
                    indexes.addAll(IndexListManager.getList().getList());
                }
                actionRows.clear();
                adapter.notifyDataSetChanged();
                loadActions(1);
                progressBar.setVisibility(View.GONE);
                if(indexes.isEmpty()){
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    errorLayout.setVisibility(View.GONE);
                }
            }
        }, context, false, true);

    }

    /**
     * Adds a direction arrow, a colour on the variation text and alternating row backgrounds to
     * SimpleAdapter's text binding.
     */
    private class ActionListAdapter extends SimpleAdapter {

        /**
         * Constructor
         *
         * @param context The context where the View associated with this SimpleAdapter is running
         * @param data    A List of Maps. Each entry in the List corresponds to one row in the list. The
         *                Maps contain the data for each row, and should include all the entries specified in
         *                "from"
         * @param to      The views that should display column in the "from" parameter.
         */
        public ActionListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {

            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView fills the three text views from the row map through the from and to
            // arrays.
            View view = super.getView(position, convertView, parent);
            ImageView img = (ImageView) view.findViewById(R.id.icActionVariation);
            // The sign is read from the formatted variation text: a leading "-" gives the down
            // arrow and red, anything else, zero included, gives the up arrow and green.
            img.setImageResource(actionRows.get(position).get("variation").startsWith("-") ? R.drawable.down : R.drawable.up);
            ((TextView)view.findViewById(R.id.lblActionVariation))
                    .setTextColor(getResources().getColor(actionRows.get(position).get("variation").startsWith("-") ? R.color.red : R.color.green));
            int colorId;
            // Rows alternate by list position: row 0 white, row 1 grey, row 2 white, and this is
            // set on every call, so recycled views don't keep an old colour.
            if(position%2==0) {
                colorId = R.color.white;
            } else {
                colorId = R.color.color_index_list_grey;
            }
            ((LinearLayout)view.findViewById(R.id.line_action_lay)).setBackgroundColor(getResources().getColor(colorId));
            return view;
        }


    }
}
