/*
 * Shows the user's favorite actions in a list, lets the user tick rows and remove the ticked ones,
 * and opens a screen to add more. FavoritesManager supplies the actions: onStart and
 * updateFavorites empty favoriteRows and ask the manager to update, and the
 * FavoritesUpdateListener callback calls handleUpdateResult, which rebuilds the rows through
 * initFavoris. The adapter reads favorites by row position, and selectedFavorites holds the ticked
 * actions, shared by the row check boxes and the remove bar. Views and the adapter are created in
 * onActivityCreated, so onStart and updateFavorites rely on it having run first.
 */
package net.jalravan.traderbar.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gc.materialdesign.widgets.SnackBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.activity.AddToFavoriteActivity;
import net.jalravan.traderbar.activity.MainActivity;
import net.jalravan.traderbar.util.FavoritesManager;
import net.jalravan.traderbar.util.UpdateTimeUtils;
import net.jalravan.traderbarmodel.Action;

public class ListFavoritesFragment extends TraderbarFragment {

    private FavoritesManager favoritesManager;
    private ListView actionsListView;
    private LinearLayout removeFavoritesLayout;
    private ImageView moreButton;
    private FavoritesAdapter favoritesAdapter;
    private ProgressBar progressBar;
    private TextView addFavoritesLabel;
    private FrameLayout favoritesContainer;
    /**
     * Row maps keyed "title", "price" and "variation". The adapter keeps this same list object, so
     * it is cleared and refilled in place, never replaced.
     */
    private ArrayList<HashMap<String, String>> favoriteRows = new ArrayList<HashMap<String, String>>();
    /**
     * Last list read from FavoritesManager.getFavorites. Row taps and check boxes look actions up
     * here by row position.
     */
    private ArrayList<Action> favorites;
    /**
     * Actions whose check boxes are ticked. The check box listener and the remove handler keep the
     * remove bar visible exactly while this is non-empty.
     */
    private ArrayList<Action> selectedFavorites = new ArrayList<Action>();

    /**
     * The section number travels in the arguments so that onAttach can read it back and report it
     * to MainActivity.
     */
    public static ListFavoritesFragment newInstance(int sectionNumber) {
        ListFavoritesFragment fragment = new ListFavoritesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host is cast to MainActivity, so this fragment can only be attached to that
        // activity.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().supportInvalidateOptionsMenu();
        actionsListView = (ListView) getView().findViewById(R.id.listview_actions);
        moreButton = (ImageView) getView().findViewById(R.id.favorites_more);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress_bar_favorites);
        addFavoritesLabel = (TextView) getView().findViewById(R.id.lbl_add_favorites);
        removeFavoritesLayout = (LinearLayout) getView().findViewById(R.id.favorites_remove);
        favoritesContainer = (FrameLayout) getView().findViewById(R.id.fragment_favorites_container);

        // Tints the spinner with the app's primary color. SRC_IN keeps the drawable's shape and
        // replaces its colors.
        int color = getResources().getColor(R.color.app_primary);
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // The from keys and to ids pair by index: "title" fills lblActionTitle, "price" fills
        // lblActionPrice and "variation" fills lblActionVariation.
        favoritesAdapter = new FavoritesAdapter(getActivity(),
                favoriteRows,
                R.layout.line_favorites,
                new String[]{"title", "price", "variation"},
                new int[]{R.id.lblActionTitle, R.id.lblActionPrice, R.id.lblActionVariation});
        actionsListView.setAdapter(favoritesAdapter);
        favoritesManager = FavoritesManager.getInstance(getActivity());
        removeFavoritesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An explicit iterator lets ticked actions be dropped from selectedFavorites while
                // walking it. An action not found in favorites stays selected.
                Iterator<Action> actionIterator = selectedFavorites.iterator();
                while (actionIterator.hasNext()) {
                    Action action = actionIterator.next();
                    if (favorites.indexOf(action) >= 0) {

                        // Removal goes by the action's current position in favorites, found with
                        // equals through indexOf.
                        favoritesManager.removeFavorites(favorites.indexOf(action));
                        actionIterator.remove();
                    }

                }
                // The bar stays visible if any selected action was not found in favorites.
                if (selectedFavorites.isEmpty()) {
                    removeFavoritesLayout.setVisibility(View.INVISIBLE);
                }
                // Persists the manager's list, then rebuilds the rows. favoriteRows is cleared
                // first because initFavoris only appends.
                favoritesManager.saveInstance();
                favoriteRows.clear();
                ListFavoritesFragment.this.initFavoris();
                favoritesAdapter.notifyDataSetChanged();
                getSuperActivity().initScrollView();
            }
        });

    }

    /**
     * Opens AddToFavoriteActivity. The moreButton handler calls this only while the manager holds
     * fewer than 39 favorites.
     */
    public void more() {
        Intent intent = new Intent(getActivity(), AddToFavoriteActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Reloads favorites from the manager and appends one row for each non-null action. It never
     * clears favoriteRows, so every caller empties it first, or the rows would be doubled. The
     * price is formatted by passing the default locale's display language name to the price's
     * toString.
     */
    public void initFavoris() {
        favorites = favoritesManager.getFavorites();

        for (Action action : favorites) {
            HashMap<String, String> map = new HashMap<String, String>();
            if (action != null) {
                map.put("title", action.getName());
                map.put("price", action.getPrice().toString(Locale.getDefault().getDisplayLanguage()));
                map.put("variation", action.getVariationToString());
                favoriteRows.add(map);
            }
        }
        favoritesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A failure to set the title is only logged, so the list still loads.
        try {
            getSuperActivity().setTitle(getString(R.string.menu_favorites));
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
        }
        progressBar.setVisibility(View.VISIBLE);
        // The rows are emptied and the adapter is told at once, so old rows vanish while the
        // manager updates. handleUpdateResult refills them.
        favoriteRows.clear();
        favoritesAdapter.notifyDataSetChanged();
        // This is the same call as in updateFavorites except for the last argument, which is false
        // here and true there.
        favoritesManager.update(new FavoritesUpdateListener(this), false, getActivity(), false);
        moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // At 39 or more favorites, the button and its label are hidden instead of opening
                // the add screen. A count of 39 hides them, and a count of 38 opens
                // AddToFavoriteActivity.
                if (favoritesManager.getCount() >= 39) {
                    moreButton.setVisibility(View.GONE);
                    addFavoritesLabel.setVisibility(View.GONE);
                } else {
                    more();
                }
            }
        });
    }


    @Override
    public void onStop() {
        super.onStop();
        // Records 2 under back_from in the traderbarpreferences file. The index screen writes 3
        // there in its own onStop. commit writes synchronously.
        getActivity().getSharedPreferences("traderbarpreferences", Context.MODE_PRIVATE)
                .edit()
                .putInt("back_from", 2)
                .commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_favorites;
    }

    /**
     * Used for a manual refresh. It clears the rows and shows the spinner exactly as onStart does
     * before updating.
     */
    public void updateFavorites() {
        progressBar.setVisibility(View.VISIBLE);
        favoriteRows.clear();
        favoritesAdapter.notifyDataSetChanged();
        favoritesManager.update(new FavoritesUpdateListener(this), false, getActivity(), true);
    }

    /**
     * On success, asks UpdateTimeUtils for the update time, forwards it to timeListener, then
     * rebuilds the rows. On failure it shows a snackbar and leaves the rows empty. The spinner is
     * hidden in both cases.
     */
    private void handleUpdateResult(boolean success) {
        if (success) {
            UpdateTimeUtils.getDateUpdate(new UpdateTimeUtils.OnUpdateTimeListener() {
                @Override
                public void onUpdateTime(String time) {
                    timeListener.onTimeUpdateListener(time);
                }
            }, false, getActivity());

            initFavoris();
        } else {
            SnackBar msg = new SnackBar(getActivity(), getString(R.string.error_load_favorites));
            msg.show();
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Called through onAnyFavoritesFound. It hides the spinner without touching the rows.
     */
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Adds to SimpleAdapter's text binding an up/down icon and color, alternating backgrounds, a
     * tap that opens the action's web view, and the selection check box.
     */
    private class FavoritesAdapter extends SimpleAdapter {

        public FavoritesAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);


            // A variation string starting with "-", such as "-1.25%", gets the down icon and red
            // text. Anything else, including "0.00", gets the up icon and green text.
            ImageView icActionVariation = (ImageView) row.findViewById(R.id.icActionVariation);
            icActionVariation.setImageResource(favoriteRows.get(position).get("variation").startsWith("-") ? R.drawable.down : R.drawable.up);

            TextView var = (TextView) row.findViewById(R.id.lblActionVariation);
            var.setTextColor(getResources().getColor((favoriteRows.get(position).get("variation").startsWith("-")) ? R.color.red : R.color.green));


            // Even positions are white and odd ones grey, so row 0 is white and row 1 is grey.
            int color = (position % 2 == 0) ? R.color.white : R.color.color_index_list_grey;
            LinearLayout lin = (LinearLayout) row.findViewById(R.id.line_fav_lay);
            lin.setBackgroundColor(getResources().getColor(color));
            // Listeners are set on every getView call because SimpleAdapter may hand back a
            // recycled row whose old listeners captured a different position.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap whose position is past the end of favorites is ignored.
                    if (position < favorites.size()) {
                        getSuperActivity().toWebView(favorites.get(position).getSymbol());
                    }
                }
            });

            if (position < favorites.size()) {
                CheckBox cb = (CheckBox) row.findViewById(R.id.cb_favorites);
                // The listener of the row's last position must not hear this.
                cb.setOnCheckedChangeListener(null);
                cb.setChecked(selectedFavorites.contains(favorites.get(position)));
            }
            CheckBox cb = (CheckBox) row.findViewById(R.id.cb_favorites);
            // The new listener is attached only after setChecked, so restoring the ticked state is
            // not taken as a user change.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (position < favorites.size()) {
                        // The contains check keeps an action from being added twice if its box
                        // reports checked again.
                        if (isChecked && !selectedFavorites.contains(favorites.get(position))) {
                            selectedFavorites.add(favorites.get(position));
                        } else if (!isChecked) {
                            selectedFavorites.remove(favorites.get(position));
                        }
                        if (selectedFavorites.isEmpty()) {
                            removeFavoritesLayout.setVisibility(View.INVISIBLE);
                        } else {
                            // The bounce plays only when the bar goes from hidden to shown, not on
                            // each further tick.
                            if (!removeFavoritesLayout.isShown()) {
                                removeFavoritesLayout.startAnimation(AnimationUtils.loadAnimation(getSuperActivity(), R.anim.bounce));
                            }
                            removeFavoritesLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            return row;
        }
    }

    /**
     * This class is static and holds the fragment only weakly, so a pending update does not keep a
     * destroyed fragment alive. Each callback does nothing unless the fragment is still referenced
     * and added.
     */
    private static class FavoritesUpdateListener implements FavoritesManager.OnUpdateListener {

        private WeakReference<ListFavoritesFragment> fragmentRef;


        FavoritesUpdateListener(ListFavoritesFragment fragment) {

            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onUpdate(boolean updated) {
            if (isFragmentAttached()) {
                fragmentRef.get().handleUpdateResult(updated);
            }

        }

        @Override
        public void onAnyFavoritesFound() {
            if (isFragmentAttached()) {
                fragmentRef.get().hideProgress();
            }
        }

        private boolean isFragmentAttached() {
            return fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAdded();
        }
    }
}
