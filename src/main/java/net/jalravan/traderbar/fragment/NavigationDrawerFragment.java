package net.jalravan.traderbar.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.jalravan.traderbar.R;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Tracks whether the user has already opened the drawer once.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * drawerLayout and drawerView stay null until setUp runs, which is why isDrawerOpen,
     * selectItem and onCreateOptionsMenu check drawerLayout first.
     */
    private DrawerLayout drawerLayout;
    private View drawerView;
    /**
     * These item views are only set from onCreateView on, and the public styling and label methods
     * rely on them being set.
     */
    private RelativeLayout favoritesItem;
    private RelativeLayout indicesItem;
    private RelativeLayout actionsItem;
    private RelativeLayout walletItem;
    private RelativeLayout newsItem;
    private RelativeLayout widgetItem;
    private RelativeLayout adsItem;
    private TextView lastUpdateText;

    /**
     * Kept in the default shared preferences, while the last visited section is read from the
     * "traderbarpreferences" file.
     */
    private boolean drawerLearned;
    private boolean hasSavedState;
    /**
     * 1-based menu position: 1 news, 2 favorites, 3 indices, 4 actions, 5 wallet, 6
     * widget/settings, 7 ads.
     */
    private int selectedPosition;
    private LinearLayout drawerContent;

    public NavigationDrawerFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        drawerLearned = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);
        
        // Start from the section that last wrote "back_from" when it paused (the settings screen
        // writes 6). With nothing stored, 2 (favorites) is used.
        selectedPosition = getActivity().getApplicationContext().getSharedPreferences("traderbarpreferences", Context.MODE_PRIVATE).getInt("back_from", 2);
        
        // This runs before onCreateView, so selectItem below only records the position and reports
        // it to the callbacks set in onAttach. The highlight is applied in onCreateView.
        if (savedInstanceState != null) {
        	// Saved state wins over the stored preference, so a recreated screen keeps its own
        	// section.
        	selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            // Keeps setUp from opening the drawer again after a recreation.
            hasSavedState = true;
        }
        // Select either the last visited section or the saved item.
        selectItem(selectedPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container. Every nav_item id below must exist in this
        // layout, because the listeners and styling use the views without null checks.
        drawerContent = (LinearLayout) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        // Find the menu items of our custom layout
        favoritesItem = (RelativeLayout) drawerContent.findViewById(R.id.nav_item_favorites);
        indicesItem = (RelativeLayout) drawerContent.findViewById(R.id.nav_item_indices);
        actionsItem = (RelativeLayout) drawerContent.findViewById(R.id.nav_item_actions);
        walletItem = (RelativeLayout) drawerContent.findViewById(R.id.nav_item_wallet);
        newsItem = (RelativeLayout) drawerContent.findViewById(R.id.nav_item_news);
        widgetItem = (RelativeLayout) drawerContent.findViewById(R.id.nav_item_widget);
        adsItem = (RelativeLayout) drawerContent.findViewById(R.id.nav_item_ads);
        lastUpdateText = (TextView) drawerContent.findViewById(R.id.nav_item_last_update);

        // Setup the click listeners
        setupItemClickListeners();

        // Reset the icon, text and text color of every item
        resetAllItemChecked();

        // Init the views
        initViews();
        
        // Then highlight the selected item.
        setItemChecked(selectedPosition);
        // All items are reset first, so only selectedPosition carries focus styling here. Position
        // 0 or above 7 leaves every item unfocused.
        return drawerContent;
    }
    
    public boolean isDrawerOpen() {
        // Stays false until setUp has supplied the drawer.
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // fragmentId is looked up in the activity's hierarchy, so setUp must be called after the
        // activity has set its content view.
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // The host must be an ActionBarActivity with a support action bar, because the result is
        // used without a check.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                this.drawerLayout,                    /* DrawerLayout object */
                R.string.navigation_drawer_open,    /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close    /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after the fragment is detached, when getActivity()
                // would return null.
                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // Only the first open writes the flag. apply() saves asynchronously, and the
                // in-memory field already blocks repeats.
                if (!drawerLearned) {
                    drawerLearned = true;
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit()
                            .putBoolean(PREF_USER_LEARNED_DRAWER, true)
                            .apply();
                }

                // Rebuilds the menu so onCreateOptionsMenu can add or drop the global actions for
                // the new drawer state.
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!drawerLearned && !hasSavedState) {
            // This only happens on first use. A restored instance, or a user who has opened the
            // drawer before, skips it.
            this.drawerLayout.openDrawer(drawerView);
        }

        // Defer code dependent on restoration of previous instance state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted so syncState runs after DrawerLayout has restored its open or closed
                // state. Syncing immediately could show the wrong indicator.
                drawerToggle.syncState();
            }
        });

        // The toggle is also the drawer listener, which is how the onDrawerOpened/onDrawerClosed
        // overrides above get called.
        this.drawerLayout.setDrawerListener(drawerToggle);
    }
    
    public void closeNavigationDrawer() {
        // Requires setUp to have run, since drawerLayout is null before that.
        drawerLayout.closeDrawer(drawerView);
    }
    
    /**
     * This method is responsible to select the correct item according to the
     * current position.
     * @param position
     */
    private void selectItem(int position) {
        // Stored first, so onSaveInstanceState and a later onCreateView see it even when the view
        // or drawer is not ready yet.
        selectedPosition = position;
        if (drawerContent != null) {

            resetAllItemChecked();

            // Positions 1-6 are highlighted here. Position 7 leaves every item reset but is still
            // reported to the callbacks.
            switch (position) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    setItemChecked(position);
                    break;
            }
        }
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerView);
        // callbacks is null before onAttach and after onDetach; in those periods the selection is
        // only recorded.
        if (callbacks != null)
            callbacks.onNavigationDrawerItemSelected(position);
    }

    /**
     * Requires onCreateView to have run, since lastUpdateText is set there.
     */
    public void updateTimeLabel(String text) {
        lastUpdateText.setText(text);
    }

    public void removeNoAdsButton() {
        // GONE also frees the item's space in the layout, unlike INVISIBLE.
        adsItem.setVisibility(View.GONE);
    }

    private void initViews() {
    }

    private void setupItemClickListeners() {
        favoritesItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectItem(2);
            }
        });

        indicesItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectItem(3);
            }
        });

        actionsItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectItem(4);
            }
        });

        walletItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectItem(5);
            }
        });

        newsItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectItem(1);
            }
        });

        widgetItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectItem(6);
            }
        });

        adsItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectItem(7);
            }
        });
    }

    /**
     * This method is responsible to update the icon and the title of the item
     * pressed by user. It also changes the text color.
     *
     * @param position Position of the selected icon on this method is 1 based
     *                 NOT 0 based since there is no menu item at 0
     */
    public void setItemChecked(int position) {
        // Adds focus styling without clearing the other items. Call resetAllItemChecked first so
        // only one item looks selected. Unknown positions change nothing.
        switch (position) {
            case 1:
                applyItemStyle(newsItem, R.drawable.ic_news_focus,
                        R.string.menu_news, R.color.app_primary);
                break;
            case 2:
                applyItemStyle(favoritesItem, R.drawable.ic_favorite_focus,
                        R.string.menu_favorites, R.color.app_primary);
                break;
            case 3:
                applyItemStyle(indicesItem, R.drawable.ic_index_focus,
                        R.string.menu_index, R.color.app_primary);
                break;
            case 4:
                applyItemStyle(actionsItem, R.drawable.ic_actions_focus,
                        R.string.menu_actions, R.color.app_primary);
                break;
            case 5:
                applyItemStyle(walletItem, R.drawable.ic_wallet_focus,
                        R.string.menu_wallet, R.color.app_primary);
                break;
            case 7:
                applyItemStyle(adsItem, R.drawable.ic_ads_focs,
                        R.string.menu_no_ads, R.color.app_primary);
                break;
            case 6:
                applyItemStyle(widgetItem, R.drawable.ic_settings_focus,
                        R.string.menu_settings, R.color.app_primary);
                break;
        }
    }

    /**
     * item must contain item_menu_icon and item_menu_text children. getResources needs the
     * fragment to be attached.
     */
    private void applyItemStyle(RelativeLayout item, int icon, int textId, int textColorId) {

        Resources resources = getResources();

        ImageView iconView = (ImageView) item.findViewById(R.id.item_menu_icon);
        iconView.setImageResource(icon);

        TextView textView = (TextView) item.findViewById(R.id.item_menu_text);
        textView.setText(textId);
        textView.setTextColor(resources.getColor(textColorId));
    }

    /**
     * Returns all seven items to their unfocused icon, label and secondary text colour.
     */
    public void resetAllItemChecked() {
        applyItemStyle(favoritesItem, R.drawable.ic_favorite,
                R.string.menu_favorites, R.color.app_secondary_text);
        applyItemStyle(indicesItem, R.drawable.ic_index,
                R.string.menu_index, R.color.app_secondary_text);
        applyItemStyle(actionsItem, R.drawable.ic_actions,
                R.string.menu_actions, R.color.app_secondary_text);
        applyItemStyle(walletItem, R.drawable.ic_wallet,
                R.string.menu_wallet, R.color.app_secondary_text);
        applyItemStyle(newsItem, R.drawable.ic_news,
                R.string.menu_news, R.color.app_secondary_text);
        applyItemStyle(widgetItem, R.drawable.ic_settings,
                R.string.menu_settings, R.color.app_secondary_text);
        applyItemStyle(adsItem, R.drawable.ic_ads,
                R.string.menu_no_ads, R.color.app_secondary_text);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement NavigationDrawerCallbacks. Any other host fails at
            // attach with the message below.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops a detached fragment from holding on to the activity or
        // calling into it.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, where it overrides the stored "back_from" section.
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the global app actions in the action bar. See also
        // updateActionBarTitle, which controls the top-left area of the action bar.
        if (drawerLayout != null && isDrawerOpen()) {
            // Global actions appear only while the drawer is open. Opening or closing the drawer
            // invalidates the menu, so they are added and removed with it.
            inflater.inflate(R.menu.global, menu);
            updateActionBarTitle();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/up presses are handed to the toggle first, so they open or close the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Updates the action bar to show the application name, rather than just what's in the
     * current screen.
     */
    private void updateActionBarTitle() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.app_name);
    }

    private ActionBar getActionBar() {
        // The cast assumes the host is an ActionBarActivity.
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }
}
