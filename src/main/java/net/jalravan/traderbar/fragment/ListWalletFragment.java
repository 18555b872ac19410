/*
 * Shows the stocks in the user's wallet with their profit and variation, lets the user tick rows
 * and remove them, and opens a search screen to add stocks up to maxStocks. walletManager owns the
 * stock list; each refresh clears rows, calls walletManager.update, and in its callback rebuilds
 * rows from getWalletActions through initWallet. The adapter reads both rows and walletActions by
 * position, and checkbox changes keep selectedActions in step with the ticks and toggle the remove
 * bar.
 */
package net.jalravan.traderbar.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.activity.MainActivity;
import net.jalravan.traderbar.activity.SearchActionForWalletActivity;
import net.jalravan.traderbar.util.UpdateTimeUtils;
import net.jalravan.traderbar.util.WalletManager;
import net.jalravan.traderbarmodel.WalletAction;

public class ListWalletFragment extends TraderbarFragment {
    /**
     * Cap on wallet size: at or above it the add controls hide and a message shows instead of
     * opening the search screen.
     */
    private static int maxStocks = 20;
    private ListView walletListView;
    /**
     * One map per non-null wallet action with keys title, profit and variation; initWallet only
     * appends, so it must be cleared before each rebuild.
     */
    private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
    /**
     * Set by initWallet; row positions match this list's positions only while it holds no null
     * entries, since nulls get no row.
     */
    private ArrayList<WalletAction> walletActions;
    /**
     * Actions ticked for removal; the remove bar is visible while it is non-empty.
     */
    private ArrayList<WalletAction> selectedActions = new ArrayList<WalletAction>();
    private WalletListAdapter walletAdapter;
    private WalletManager walletManager;
    private ProgressBar progressBar;
    private FrameLayout walletContainer;
    private ImageView moreButton;
    private LinearLayout removeLayout;
    private TextView addLabel;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wallet;
    }

    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static ListWalletFragment newInstance(int sectionNumber) {
        // The section number is kept in the arguments and read back by onAttach.
        ListWalletFragment fragment = new ListWalletFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    public ListWalletFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a MainActivity, which is told which section is attached.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(
                ARG_SECTION_NUMBER));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        walletListView = (ListView) getView().findViewById(R.id.listview_wallet_actions);
        moreButton = (ImageView) getView().findViewById(R.id.wallet_more);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress_bar_wallet);
        addLabel = (TextView) getView().findViewById(R.id.lbl_add_wallet);
        removeLayout = (LinearLayout) getView().findViewById(R.id.wallet_remove);
        walletContainer = (FrameLayout) getView().findViewById(R.id.fragment_wallet_container);
        int color = getResources().getColor(R.color.app_primary);

        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);


        // Binds the three map keys to the title, profit and variation text views of each row.
        walletAdapter = new WalletListAdapter(getActivity(), rows,
                R.layout.line_wallet, new String[]{"title", "profit", "variation"},
                new int[]{R.id.lblWalletActionTitle,
                        R.id.lblWalletActionProfit, R.id.lblWalletActionVariation});

        walletListView.setAdapter(walletAdapter);
        walletManager = WalletManager.getInstance(getActivity());
        removeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes each selected action found in walletActions by its index and drops it
                // from the selection; selected actions not found stay selected and keep the remove
                // bar visible.
                Iterator<WalletAction> iterator = selectedActions.iterator();
                while (iterator.hasNext()) {
                    WalletAction actionToRemove = iterator.next();
                    int index = walletActions.indexOf(actionToRemove);
                    if (index >= 0) {
                        walletManager.removeWalletAction(walletActions
                                .indexOf(actionToRemove));
                        iterator.remove();
                    }
                }
                if (selectedActions.isEmpty()) {
                    removeLayout.setVisibility(View.INVISIBLE);
                }
                // Saves the wallet, then rebuilds rows from scratch and re-shows the add controls
                // once the count is below the cap.
                walletManager.saveInstance();
                rows.clear();
                if (walletManager.getCount() < maxStocks) {
                    moreButton.setVisibility(View.VISIBLE);
                    addLabel.setVisibility(View.VISIBLE);
                }
                initWallet();
                walletAdapter.notifyDataSetChanged();
                getSuperActivity().initScrollView();
            }
        });
    }

    public void more() {
        getActivity().startActivity(new Intent(getActivity(),
                SearchActionForWalletActivity.class));
    }

    /*
     * Fills the list rows from the wallet actions
     */
    public void initWallet() {
        // Appends to rows without clearing; e.g. three actions with one null add two rows.
        walletActions = walletManager.getWalletActions();

        Log.i("INIT", "sizewalletaction" + walletActions.size());

        for (WalletAction action : walletActions) {
            HashMap<String, String> map = new HashMap<String, String>();
            if (action != null) {
                map.put("title", action.getName());
                map.put("profit", action.getVarProfitToString());
                map.put("variation", action.getVarValueToString());
                rows.add(map);
            }
        }
        walletAdapter.notifyDataSetChanged();

    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            getSuperActivity().setTitle(getString(R.string.menu_wallet));

        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
        }
        // Shows progress and empties the list before asking walletManager to refresh; rows are
        // rebuilt in the update callback.
        progressBar.setVisibility(View.VISIBLE);

        rows.clear();
        walletAdapter.notifyDataSetChanged();

        walletManager.update(new WalletManager.OnUpdateListener() {
            @Override
            public void onUpdate(boolean updated) {
                UpdateTimeUtils.getDateUpdate(new UpdateTimeUtils.OnUpdateTimeListener() {
                    @Override
                    public void onUpdateTime(String date) {
                        timeListener.onTimeUpdateListener(date);
                    }
                }, false, getActivity());
                initWallet();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnyWalletActionsFound() {
                progressBar.setVisibility(View.GONE);

            }
        }, false, getActivity(), false);

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // At the cap the add button and label are hidden and a snack bar explains why;
                // otherwise the search screen opens.
                if (walletManager.getCount() >= maxStocks) {
                    moreButton.setVisibility(View.GONE);
                    addLabel.setVisibility(View.GONE);
                    // Show the max reached text
                    SnackBar snackbarText = new SnackBar(getActivity(),
                            getString(R.string.text_wallet_max_stocks));
                    snackbarText.show();
                } else {
                    more();

                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Records the wallet as the screen last left, under the same back_from key the news screen
        // uses.
        SharedPreferences prefs = getActivity().getSharedPreferences("traderbarpreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("back_from", 5); // back from wallet
        edit.commit();
    }

    /**
     * Same refresh as in onStart, but passes true as the last argument to update.
     */
    public void updateWallet() {
        progressBar.setVisibility(View.VISIBLE);
        rows.clear();
        walletAdapter.notifyDataSetChanged();
        walletManager.update(new WalletManager.OnUpdateListener() {
            @Override
            public void onUpdate(boolean updated) {
                UpdateTimeUtils.getDateUpdate(new UpdateTimeUtils.OnUpdateTimeListener() {
                    @Override
                    public void onUpdateTime(String date) {
                        timeListener.onTimeUpdateListener(date);
                    }
                }, false, getActivity());
                initWallet();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnyWalletActionsFound() {
                progressBar.setVisibility(View.GONE);

            }
        }, false, getActivity(), true);
    }

    private class WalletListAdapter extends SimpleAdapter {
        public WalletListAdapter(Context ctx, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(ctx, data, resource, from, to);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            TextView profit = (TextView) row.findViewById(R.id.lblWalletActionProfit);
            // A profit or variation text starting with a minus sign is red, anything else green;
            // e.g. -1.2 is red and 0.5 green.
            profit.setTextColor(getResources().getColor((rows.get(position).get("profit").startsWith("-") ? R.color.red : R.color.green)));
            TextView variation = (TextView) row.findViewById(R.id.lblWalletActionVariation);

            variation.setTextColor(getResources().getColor((!(rows.get(position).get("variation").startsWith("-")) ? R.color.green : R.color.red)));
            // Even positions get a white background and odd ones grey.
            int resource = ((position % 2) == 0) ? R.color.white : R.color.color_index_list_grey;

            LinearLayout layout = (LinearLayout) row.findViewById(R.id.line_wallet_lay);
            layout.setBackgroundColor(getResources().getColor(resource));

            row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    WalletAction selectedAction;
                    // Rows beyond walletActions open no dialog.
                    if (position < walletActions.size()) {
                        selectedAction = walletActions.get(position);

                        getSuperActivity().toWalletDialog(selectedAction);
                    }
                }
            });
            // Sets the tick from selectedActions so a reused row shows the state of its current
            // position.
            if (position < walletActions.size()) {
                // The listener of the row's last position must not hear this.
                ((CheckBox) row.findViewById(R.id.cb_wallet)).setOnCheckedChangeListener(null);
                ((CheckBox) row.findViewById(R.id.cb_wallet)).setChecked(selectedActions.contains(walletActions.get(position)));
            }
            ((CheckBox) row.findViewById(R.id.cb_wallet)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Adds only when absent so an action is never listed twice; the remove bar
                    // bounces in only when it goes from hidden to shown.
                    if (position < walletActions.size()) {
                        if (isChecked && !selectedActions.contains(walletActions.get(position))) {
                            selectedActions.add(walletActions.get(position));// addselecteditem
                        } else if (!isChecked) {
                            selectedActions.remove(walletActions.get(position));
                        }
                        if (selectedActions.isEmpty()) {
                            removeLayout.setVisibility(View.INVISIBLE);
                        } else {
                            if (!removeLayout.isShown()) {
                                removeLayout.startAnimation(AnimationUtils.loadAnimation(
                                        getSuperActivity(), R.anim.bounce));
                            }
                            removeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            return row;
        }
    }


}
