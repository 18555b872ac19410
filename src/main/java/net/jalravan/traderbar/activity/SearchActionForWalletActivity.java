package net.jalravan.traderbar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.util.WalletManager;
import net.jalravan.traderbarmodel.Action;
import net.jalravan.traderbarmodel.Price;
import net.jalravan.traderbarmodel.WalletAction;

/**
 * Finds a stock by name, as for the favorites, and adds it to the wallet with the quantity bought
 * and its unit price.
 */
public class SearchActionForWalletActivity extends AddToFavoriteActivity {

    private Action picked = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_wallet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.wallet_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPosition();
            }
        });
    }

    @Override
    protected void onStockPicked(Action stock) {
        picked = stock;
        ((TextView) findViewById(R.id.wallet_selected)).setText(stock.getName());
    }

    /**
     * Needs a stock picked, a quantity and a unit price above zero.
     */
    private void addPosition() {
        int quantity;
        float unitPrice;
        try {
            quantity = Integer.parseInt(((EditText) findViewById(R.id.wallet_quantity)).getText().toString());
            unitPrice = Float.parseFloat(((EditText) findViewById(R.id.wallet_price)).getText().toString().replace(',', '.'));
        } catch (NumberFormatException e) {
            quantity = 0;
            unitPrice = 0;
        }
        if (picked == null || quantity <= 0 || unitPrice <= 0) {
            Toast.makeText(this, getString(R.string.error_wallet_fields), Toast.LENGTH_SHORT).show();
            return;
        }
        WalletManager walletManager = WalletManager.getInstance(this);
        walletManager.addWalletAction(new WalletAction(picked.getName(), picked.getSymbol(),
                new Price(unitPrice, picked.getPrice().getCurrency()), quantity, 0, 0));
        walletManager.saveInstance();
        finish();
    }
}
