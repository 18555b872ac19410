/*
 * Shows a dialog with one wallet holding: its name, quantity, unit price, profit variation in
 * percent and value variation, each variation coloured red or green. newInstance copies the
 * holding into the arguments bundle and onCreate reads it back, so the dialog must be built
 * through newInstance. While the view is built, it looks up the stored Action for the symbol and
 * shows its price. When there is no stored Action, it shows a progress bar and asks WalletManager
 * to update, with this dialog as the listener, and onUpdate then hides the bar and looks again.
 * Tapping the view opens MainActivity's web view for the symbol.
 */
package net.jalravan.traderbar.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Locale;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.activity.MainActivity;
import net.jalravan.traderbar.db.ActionAdapter;
import net.jalravan.traderbar.util.WalletManager;
import net.jalravan.traderbarmodel.Action;
import net.jalravan.traderbarmodel.WalletAction;

public class WalletDialog extends DialogFragment
        implements WalletManager.OnUpdateListener {

    public static final String TAG_WALLET_DIALOG = "WalletDialog";
    /**
     * Bundle keys; each one is written in newInstance and read in onCreate.
     */
    private static final String KEY_NAME = "key_name";
    private static final String KEY_SYMBOL = "key_symbol";
    private static final String KEY_CURRENCY = "key_unit_currency";
    private static final String KEY_PRICE = "key_unit_price";
    private static final String KEY_VAR_PROFIT = "key_var_profit";
    private static final String KEY_VAR_VALUE = "key_var_value";
    private static final String KEY_QUANTITY = "key_quantity";

    private String name;
    private String symbol;
    private String currency;
    private float price;
    private float varProfit;
    private float varValue;
    private int quantity;

    private WalletManager walletManager;

    private View progressBar;
    private TextView actionValue;
    private View actionItem;
    private View gainItem;

    /**
     * Holding values go into the arguments rather than fields, because the framework restores a
     * fragment's arguments when it recreates the dialog.
     */
    public static WalletDialog newInstance(WalletAction wa) {
        WalletDialog walletDialog = new WalletDialog();

        Bundle args = new Bundle();
        args.putString(KEY_NAME, wa.getName());
        args.putString(KEY_SYMBOL, wa.getSymbol());
        args.putString(KEY_CURRENCY, wa.getPriceUnit().getCurrency());
        args.putFloat(KEY_PRICE, wa.getPriceUnit().getPrice());
        args.putFloat(KEY_VAR_PROFIT, wa.getVarProfit());
        args.putFloat(KEY_VAR_VALUE, wa.getVarValue());
        args.putInt(KEY_QUANTITY, wa.getQuantity());

        walletDialog.setArguments(args);

        return walletDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.name = getArguments().getString(KEY_NAME);
        this.symbol = getArguments().getString(KEY_SYMBOL);
        this.currency = getArguments().getString(KEY_CURRENCY);
        this.price = getArguments().getFloat(KEY_PRICE);
        this.varProfit = getArguments().getFloat(KEY_VAR_PROFIT);
        this.varValue = getArguments().getFloat(KEY_VAR_VALUE);
        this.quantity = getArguments().getInt(KEY_QUANTITY);

        walletManager = WalletManager.getInstance(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = inflateView();
        // populateViews also binds the fields that onUpdate uses and may start the update, so it
        // must run before any update callback can arrive.
        populateViews(view);

        builder.setView(view)
                .setPositiveButton("Ok", createOkListener());

        return builder.create();
    }

    @Override
    public void onUpdate(boolean updated) {
        progressBar.setVisibility(View.GONE);

        Action action = loadAction();
        if (action != null) {
            showActionValue(action);
            actionItem.setVisibility(View.VISIBLE);

        } else {
            gainItem.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnyWalletActionsFound() {
        // noop
    }

    private void populateViews(View view) {
        ((TextView) view.findViewById(R.id.dialog_wallet_name)).setText(name);
        ((TextView) view.findViewById(R.id.dialog_wallet_quantity)).setText(String.valueOf(quantity));
        ((TextView) view.findViewById(R.id.dialog_wallet_pru)).setText(appendCurrency(getFormattedPrice()));

        TextView varProfitView = ((TextView) view.findViewById(R.id.dialog_wallet_var_profit));
        varProfitView.setText(getVarProfitText());
        varProfitView.setTextColor(getVarProfitColor());

        TextView varValueView = ((TextView) view.findViewById(R.id.dialog_wallet_var_value));
        varValueView.setText(getVarValueText());
        varValueView.setTextColor(getVarValueColor());
        // Runs after the static texts are set; it binds progressBar, gainItem, actionItem and
        // actionValue, which onUpdate relies on.
        findViews(view);
        setupClickListener(view);
    }

    private void findViews(View view) {
        progressBar = view.findViewById(R.id.dialog_wallet_progress_bar);
        gainItem = view.findViewById(R.id.dialog_wallet_gain_item);
        actionItem = view.findViewById(R.id.dialog_wallet_action_item);
        actionValue = ((TextView) view.findViewById(R.id.dialog_wallet_action_value));
        Action action = loadAction();

        if (action != null) {
            showActionValue(action);

        } else {
            // With no stored Action, the progress bar is shown and the action row is hidden until
            // onUpdate reports back.
            progressBar.setVisibility(View.VISIBLE);
            actionItem.setVisibility(View.GONE);
            walletManager.update(this, false, getActivity(), true);
        }
    }

    private void showActionValue(Action action) {
        // The price text depends on the device language code passed to Price.
        String language = Locale.getDefault().getLanguage();
        String actionPrice = action.getPrice().getPriceToString(language);
        actionValue.setText(appendCurrency(actionPrice));
    }

    private void setupClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).toWebView(symbol);
            }
        });
    }

    private View inflateView() {
        return getActivity().getLayoutInflater().inflate(R.layout.dialog_wallet, null);
    }

    private String appendCurrency(String value) {
        return value + " " + currency;
    }

    private DialogInterface.OnClickListener createOkListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dismiss();
            }
        };
    }

    private String getFormattedPrice() {
        // Rounds to two decimals and prints without padding. For example, 3.14159 becomes 314.159,
        // then 314, then 3.14, while 2.5 prints as "2.5", not "2.50".
        double priceRound = Math.rint(price * 100.0) / 100.0;
        String priceText = String.valueOf(priceRound);
        String language = Locale.getDefault().getLanguage();

        // Any language code containing "fr" switches to a decimal comma, so "3.14" becomes "3,14".
        return language.contains("fr") ? priceText.replace(".", ",") : priceText;
    }

    private String getVarProfitText() {
        DecimalFormat decf = new DecimalFormat("#0.0");
        // Gives one decimal with at least one integer digit, and zero or positive values get a "+
        // " prefix. For example, 3.46 gives "+ 3.5%", and -2.0 gives "-2.0%" with the formatter's
        // own minus sign.
        return (varProfit >= 0 ? "+ " : "") + decf.format(varProfit) + "%";
    }

    private String getVarValueText() {
        DecimalFormat decf = new DecimalFormat("#0.0");
        return (varValue >= 0 ? "+ " : "") + decf.format(varValue) + " " + currency;
    }

    private int getVarProfitColor() {
        // The colour is picked from the formatted text's leading minus sign, not from the raw
        // number.
        return ContextCompat.getColor(getActivity(), getVarProfitText().startsWith("-") ? R.color.red : R.color.green);
    }

    private int getVarValueColor() {
        return ContextCompat.getColor(getActivity(), getVarValueText().startsWith("-") ? R.color.red : R.color.green);
    }

    private Action loadAction() {
        // Builds a new ActionAdapter with a null handler on every lookup; the result is null when
        // the symbol has no stored Action.
        return new ActionAdapter(getActivity(), null).getActionWithSymbol(symbol);
    }
}
