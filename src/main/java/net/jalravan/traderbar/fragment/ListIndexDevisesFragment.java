/*
 * Shows market indexes in a list that can be sorted by name or by variation, each in either
 * direction. onStart takes the index list from IndexListManager, loading it first when none is in
 * memory, while updateIndex always reloads it. Both copy the non-null entries with points above
 * zero into indexes and then call sortIndexes. sortIndexes orders indexes and rebuilds indexRows,
 * the maps IndexListAdapter draws, so each row position matches the same position in indexes. Each
 * sort label keeps its next direction in its view tag and swaps its arrow icon on each click.
 */
package net.jalravan.traderbar.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gc.materialdesign.widgets.SnackBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.activity.MainActivity;
import net.jalravan.traderbar.util.IndexListManager;
import net.jalravan.traderbar.util.IndexManager;
import net.jalravan.traderbar.util.UpdateTimeUtils;
import net.jalravan.traderbarmodel.Index;

public class ListIndexDevisesFragment extends TraderbarFragment {

    private static final String TAG = ListIndexDevisesFragment.class.getSimpleName();

    private ListView indexListView;
    private LinearLayout indexContainer;
    private IndexListAdapter indexAdapter;
    private ProgressBar progressBar;
    private TextView sortByNameLabel;
    private TextView sortByVariationLabel;
    /**
     * Pixel bounds for the sort arrows. setCompoundDrawables draws nothing for a drawable without
     * bounds, so every icon gets bounds before it is set.
     */
    private int iconWidth, iconHeight;
    /**
     * Indexes shown, in the current sort order. It never holds null, since only non-null entries
     * with positive points are added.
     */
    private ArrayList<Index> indexes = new ArrayList<Index>();

    /**
     * Row maps keyed "title", "price" and "variation", rebuilt by sortIndexes. The adapter keeps
     * this same list object.
     */
    private ArrayList<HashMap<String, String>> indexRows = new ArrayList<HashMap<String, String>>();


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_index;
    }

    public static ListIndexDevisesFragment newInstance(int sectionNumber) {
        ListIndexDevisesFragment fragment = new ListIndexDevisesFragment();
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        indexListView = (ListView) getView().findViewById(R.id.listview_index);
        sortByNameLabel = (TextView) getView().findViewById(R.id.lblSortByNameIndex);
        sortByVariationLabel = (TextView) getView().findViewById(R.id.lblSortByVariationIndex);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress_bar_index);

        int color = getResources().getColor(R.color.app_primary);

        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        indexContainer = (LinearLayout) getView().findViewById(R.id.fragment_index_container);

        iconWidth = getResources().getDimensionPixelSize(R.dimen.fragment_find_next_previous_width);
        iconHeight = getResources().getDimensionPixelSize(R.dimen.fragment_find_next_previous_height);

        // The starting arrows are the previous icon on the name label and the next icon on the
        // variation label. These are the icons each label shows after an ascending sort.
        Drawable icon = getResources().getDrawable(R.drawable.ic_find_previous_holo_dark);
        icon.setBounds(new Rect(0, 0, iconWidth, iconHeight));
        sortByNameLabel.setCompoundDrawables(null, null, icon, null);

        icon = getResources().getDrawable(R.drawable.ic_find_next_holo_dark);
        icon.setBounds(new Rect(0, 0, iconWidth, iconHeight));
        sortByVariationLabel.setCompoundDrawables(null, null, icon, null);

        // The from keys and to ids pair by index, as in the favorites list, but with the
        // line_action row layout.
        indexAdapter = new IndexListAdapter(getActivity(),
                indexRows,
                R.layout.line_action,
                new String[]{"title", "price", "variation"},
                new int[]{R.id.lblActionTitle, R.id.lblActionPrice, R.id.lblActionVariation});
        indexListView.setAdapter(indexAdapter);
        // Clicks read indexes by position. This works because sortIndexes builds one row for each
        // entry of indexes, in the same order.
        indexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                getSuperActivity().toWebView(indexes.get(position).getSymbol());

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
    }

    @Override
    public void onStart() {
        super.onStart();

        getSuperActivity().setTitle(getResources().getString(R.string.menu_index));
        ArrayList<IndexManager> indexManagers = new ArrayList<IndexManager>();
        progressBar.setVisibility(View.VISIBLE);
        // indexes and indexRows are emptied before loading, so a restart does not append a second
        // copy.
        indexes.clear();
        indexRows.clear();

        indexManagers.clear();

        for (String s : IndexManager.getIndexList()) {

            indexManagers.add(IndexManager.getInstance(s));
        }

        IndexListManager indexListManager = new IndexListManager();

        // Without a list in memory, the list is loaded first and the rows are built in the
        // callback. Otherwise the stored list is used at once.
        if (!indexListManager.hasAnIndexListInMemory()) {
            indexListManager.updateIndexList(new IndexListManager.OnIndexListUpdatedListener() {
                @Override
                public void onIndexListUpdated() {
                    // A screen left before the list came has nothing to show it on.
                    if (!isAdded()) {
                        return;
                    }
                    // The refreshed update time is passed to timeListener for display.
                    UpdateTimeUtils.getDateUpdate(new UpdateTimeUtils.OnUpdateTimeListener() {
                        @Override
                        public void onUpdateTime(String time) {
                            timeListener.onTimeUpdateListener(time);
                        }
                    }, false, getActivity());

                    if (IndexListManager.getList() != null) {
                        for (Index i : IndexListManager.getList().getList()) {
                            // Only indexes with points above zero are shown. For example, 0.0 or a
                            // negative value is left out. A list rebuilt offline holds null where
                            // an index was never stored.
                            if (i != null && i.getPoints() > 0) {
                                indexes.add(i);
                            }
                        }
                        // Each load starts in name-ascending order (sortOrder 1), whatever
                        // direction the labels last showed.
                        sortIndexes(1);
                    } else {
                        // A null list after loading leaves indexes empty and shows an error
                        // snackbar.
                        SnackBar msg = new SnackBar(getActivity(), getString(R.string.error_load_indexes));
                        msg.show();
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }, getActivity(), false, true);

        } else {
            UpdateTimeUtils.getDateUpdate(new UpdateTimeUtils.OnUpdateTimeListener() {
                @Override
                public void onUpdateTime(String time) {
                    timeListener.onTimeUpdateListener(time);
                }
            }, false, getActivity());
            // Applies the same filter as the loading branch: non-null entries with points above
            // zero.
            for (Index i : IndexListManager.getList().getList()) {
                if (i != null && i.getPoints() > 0)
                    indexes.add(i);
            }
            sortIndexes(1);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Always reloads from IndexListManager, unlike onStart, which reuses a list in memory. The
     * rows are cleared and the adapter is told before the request, so the list is empty while
     * loading. If loading gives no list, the rows stay empty and no message is shown.
     */
    public void updateIndex() {
        progressBar.setVisibility(View.VISIBLE);
        indexes.clear();
        ArrayList<IndexManager> indexManagers = new ArrayList<IndexManager>();
        indexRows.clear();
        indexAdapter.notifyDataSetChanged();
        indexManagers.clear();

        for (String s : IndexManager.getIndexList()) {
            indexManagers.add(IndexManager.getInstance(s));
        }

        IndexListManager indexListManager = new IndexListManager();

        indexListManager.updateIndexList(new IndexListManager.OnIndexListUpdatedListener() {
            @Override
            public void onIndexListUpdated() {
                UpdateTimeUtils.getDateUpdate(new UpdateTimeUtils.OnUpdateTimeListener() {
                    @Override
                    public void onUpdateTime(String time) {
                        timeListener.onTimeUpdateListener(time);
                    }
                }, false, getActivity());
                // As in onStart: null when loading failed, null entries when rebuilt offline.
                if (IndexListManager.getList() != null) {
                    for (Index i : IndexListManager.getList().getList()) {
                        if (i != null && i.getPoints() > 0)
                            indexes.add(i);
                    }
                }
                sortIndexes(1);
                progressBar.setVisibility(View.GONE);
            }
        }, getActivity(), false, true);
    }

    @Override
    public void onStop() {
        // Stores 3 under back_from before calling super.onStop. The favorites screen stores 2.
        getActivity().getSharedPreferences("traderbarpreferences", Context.MODE_PRIVATE)
                .edit()
                .putInt("back_from", 3)
                .commit();
        super.onStop();
    }

    /**
     * The clicked view's tag holds the direction to apply next. A tag of "asc" sorts ascending
     * (order 1) and sets the tag to "desc". Any other tag sorts descending (order 2) and sets
     * "asc". The label must carry a tag, since getTag().toString() is called on it.
     */
    public void sortByName(View view) {
        boolean asc = false;
        if (view.getTag().toString().equals("asc")) {
            asc = true;
            view.setTag("desc");
        } else {
            view.setTag("asc");
        }
        Drawable icon = asc ? getResources().getDrawable(R.drawable.ic_find_previous_holo_dark) : getResources().getDrawable(R.drawable.ic_find_next_holo_dark);
        icon.setBounds(new Rect(0, 0, iconWidth, iconHeight));
        sortByNameLabel.setCompoundDrawables(null, null, icon, null);
        sortIndexes(asc ? 1 : 2);
    }

    /**
     * Uses the same tag toggle as sortByName, giving order 3 for ascending and 4 for descending.
     * The arrows are the other way round: ascending shows the next icon.
     */
    public void sortByVariation(View view) {
        boolean asc = false;
        if (view.getTag().toString().equals("asc")) {
            asc = true;
            view.setTag("desc");
        } else {
            view.setTag("asc");
        }
        Drawable icon = asc ? getResources().getDrawable(R.drawable.ic_find_next_holo_dark) : getResources().getDrawable(R.drawable.ic_find_previous_holo_dark);
        icon.setBounds(new Rect(0, 0, iconWidth, iconHeight));
        sortByVariationLabel.setCompoundDrawables(null, null, icon, null);
        sortIndexes(asc ? 3 : 4);

    }

    // 1: name ascending, 2: name descending, 3: variation ascending, 4: variation descending
    private void sortIndexes(final int sortOrder) {
        // Null entries compare equal to everything, though indexes holds none. Names use
        // String.compareTo, which compares character codes, so "Zeta" sorts before "alpha".
        Comparator<Index> comp = new Comparator<Index>() {
            @Override
            public int compare(Index i1, Index i2) {
                int result = 0;
                switch (sortOrder) {
                    case 1:
                        if (i1 != null && i2 != null) {
                            return i1.getName().compareTo(i2.getName());
                        }
                        break;

                    case 2:
                        if (i1 != null && i2 != null) {
                            // Negating the name comparison reverses the order.
                            return (i1.getName().compareTo(i2.getName()) * -1);
                        }
                        break;
                    // In both variation orders, ties fall back to ascending name. For example,
                    // ascending variations -0.3 and 1.5 put -0.3 first. Two entries at 0.2 named
                    // "A" and "B" list "A" first even in descending order.
                    case 3:
                        if (i1 != null && i2 != null) {
                            if (i1.getVariation() > i2.getVariation()) {
                                result = 1;
                            } else {
                                if (i1.getVariation() < i2.getVariation()) {
                                    result = -1;
                                } else {
                                    result = i1.getName().compareTo(i2.getName());
                                }
                            }

                            return result;
                        }
                        break;
                    case 4:
                        if (i1 != null && i2 != null) {
                            if (i1.getVariation() > i2.getVariation()) {
                                result = -1;
                            } else {
                                if (i1.getVariation() < i2.getVariation()) {
                                    result = 1;
                                } else {
                                    result = i1.getName().compareTo(i2.getName());
                                }
                            }
                            return result;
                        }
                        break;
                }
                return 0;

            }
        };

        // Collections.sort is stable, so entries the comparator ties, such as nulls, keep their
        // previous relative order.
        Collections.sort(indexes, comp);
        indexRows.clear();
        indexAdapter.notifyDataSetChanged();

        for (Index index : indexes) {
            if (index != null) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("title", index.getName());
                // Float.toString turns 7345.5 into "7345.5". Values of 10,000,000 or more come out
                // in exponent form, such as "1.0E7".
                map.put("price", Float.toString(index.getPoints()));
                map.put("variation", index.getVariationToString());
                indexRows.add(map);
            }

        }

        // The second notify shows the rebuilt rows. The first, right after clearing, tells the
        // adapter that the old rows are gone.
        indexAdapter.notifyDataSetChanged();
    }


    /**
     * Colors rows like the favorites list: a variation starting with "-" gets the down icon in
     * red, anything else gets up in green, with white even rows and grey odd rows. No row
     * listeners are set, since clicks go through the list view's item listener.
     */
    private class IndexListAdapter extends SimpleAdapter {

        public IndexListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);

            ImageView icActionVariation = (ImageView) row.findViewById(R.id.icActionVariation);
            icActionVariation.setImageResource(indexRows.get(position).get("variation").startsWith("-") ? R.drawable.down : R.drawable.up);

            TextView var = (TextView) row.findViewById(R.id.lblActionVariation);
            var.setTextColor(getResources().getColor((indexRows.get(position).get("variation").startsWith("-")) ? R.color.red : R.color.green));

            int color = (position % 2 == 0) ? R.color.white : R.color.color_index_list_grey;
            LinearLayout lin = (LinearLayout) row.findViewById(R.id.line_action_lay);
            lin.setBackgroundColor(getResources().getColor(color));
            return row;
        }
    }
}
