/*
 * Follows a wallet position through its whole life in the UI. The position is added from the
 * search activity, and its gain and color are checked in the list. Its detail dialog comes next,
 * then the twenty-position cap on the add button, and last the removal of ticked rows, including a
 * ticked row view reused for another position. WalletManager is used directly to fill the wallet
 * up to the cap.
 */
package net.jalravan.traderbar.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.TestSupport;
import net.jalravan.traderbar.activity.MainActivity;
import net.jalravan.traderbar.activity.SearchActionForWalletActivity;
import net.jalravan.traderbar.dialog.WalletDialog;
import net.jalravan.traderbar.util.WalletManager;
import net.jalravan.traderbarmodel.Price;
import net.jalravan.traderbarmodel.WalletAction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Test
    public void aPositionAddedWithItsGainItsDialogTheCapAndItsRemoval() throws Exception {
        TestSupport.reset(TestSupport.serverUrl());
        ActivityController<MainActivity> controller = TestSupport.startMain(5);
        MainActivity activity = controller.get();
        // Under Robolectric the click only records the intent, so the test builds the search
        // activity from that intent while the main activity is paused and stopped.
        activity.findViewById(R.id.wallet_more).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        controller.pause().stop();

        SearchActionForWalletActivity search = Robolectric.buildActivity(SearchActionForWalletActivity.class, add).setup().get();
        ListView results = (ListView) search.findViewById(R.id.search_results);
        // The full stock list loads first, and only then is the name filter typed.
        TestSupport.waitFor(() -> results.getAdapter().getCount() > 60);
        ((EditText) search.findViewById(R.id.search_name)).setText("AIRB");
        // The filter leaves the wanted stock as the first result.
        shadowOf(results).performItemClick(0);
        assertEquals("Airbus", ((TextView) search.findViewById(R.id.wallet_selected)).getText().toString());
        search.findViewById(R.id.wallet_add).performClick();
        // Adding with an empty quantity and price is refused with this toast, and the activity
        // stays open.
        assertEquals(search.getString(R.string.error_wallet_fields), ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.wallet_quantity)).setText("10");
        ((EditText) search.findViewById(R.id.wallet_price)).setText("160");
        search.findViewById(R.id.wallet_add).performClick();
        assertTrue(search.isFinishing());

        // Restarting the main activity makes it reload the wallet with the new position.
        controller.restart().resume();
        ListView list = (ListView) activity.findViewById(R.id.listview_wallet_actions);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(0);
        // Ten shares bought at 160.00 EUR cost 1600.00; at 148.96 they are worth 1489.60, a change
        // of -110.40 EUR, and -110.40 / 1600.00 is -6.90%.
        assertEquals("-6.90%", row.get("profit"));
        assertEquals("-110.40 EUR", row.get("variation"));
        View line = list.getAdapter().getView(0, null, list);
        // A loss is drawn in red.
        assertEquals(activity.getResources().getColor(R.color.red),
                ((TextView) line.findViewById(R.id.lblWalletActionProfit)).getCurrentTextColor());

        line.performClick();
        // The dialog fragment is shown through a transaction, so the test lets it settle before
        // finding it by tag.
        TestSupport.settle(200);
        Dialog dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag(WalletDialog.TAG_WALLET_DIALOG)).getDialog();
        // The dialog shows the quote of one share, not the value of the whole position.
        assertEquals("148.96 EUR", ((TextView) dialog.findViewById(R.id.dialog_wallet_action_value)).getText().toString());
        dialog.dismiss();

        WalletManager wallet = WalletManager.getInstance(activity);
        // Nineteen more positions bring the wallet to twenty; at that count wallet_more shows the
        // max-stocks toast and hides itself.
        for (int i = 1; i < 20; i++) {
            wallet.addWalletAction(new WalletAction("Stock " + i, "S" + i, new Price(1, "EUR"), 1, 0, 0));
        }
        activity.findViewById(R.id.wallet_more).performClick();
        assertEquals(activity.getString(R.string.text_wallet_max_stocks), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.wallet_more).getVisibility());

        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cb_wallet)).setChecked(true);
        activity.findViewById(R.id.wallet_remove).performClick();
        // Removing the ticked row leaves nineteen, and the add button shows again.
        assertEquals(19, wallet.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wallet_more).getVisibility());

        // The ticked row scrolled away and its view used for the next position.
        View ticked = list.getAdapter().getView(0, null, list);
        ((CheckBox) ticked.findViewById(R.id.cb_wallet)).setChecked(true);
        // The view ticked for row zero is passed back as convertView for row one. Removal still
        // drops only one position, and the first one left is "Stock 2", so the tick follows the
        // ticked row, not the reused view.
        list.getAdapter().getView(1, ticked, list);
        activity.findViewById(R.id.wallet_remove).performClick();
        assertEquals(18, wallet.getCount());
        assertEquals("Stock 2", wallet.getWalletActions().get(0).getName());
    }
}
