package net.jalravan.traderbar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.adapter.SearchAdapter;
import net.jalravan.traderbar.util.FavoritesManager;
import net.jalravan.traderbar.util.IndexListManager;
import net.jalravan.traderbarmodel.Action;
import net.jalravan.traderbarmodel.Index;

/**
 * Finds a stock by name among the stocks of the index list and adds the one picked to the
 * favorites.
 */
public class AddToFavoriteActivity extends Activity {

    private ArrayList<Action> stocks = new ArrayList<Action>();
    private ArrayList<Action> found = new ArrayList<Action>();
    private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
    private SearchAdapter searchAdapter;
    private EditText nameField;

    protected int getLayoutId() {
        return R.layout.activity_add_favorite;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        nameField = (EditText) findViewById(R.id.search_name);
        ListView results = (ListView) findViewById(R.id.search_results);
        searchAdapter = new SearchAdapter(this, rows, R.layout.line_search,
                new String[]{"name", "symbol"}, new int[]{R.id.lblSearchName, R.id.lblSearchSymbol});
        results.setAdapter(searchAdapter);
        results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onStockPicked(found.get(position));
            }
        });
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search();
            }
        });

        IndexListManager indexListManager = new IndexListManager();
        if (indexListManager.hasAnIndexListInMemory()) {
            loadStocks();
        } else {
            indexListManager.updateIndexList(new IndexListManager.OnIndexListUpdatedListener() {
                @Override
                public void onIndexListUpdated() {
                    loadStocks();
                }
            }, this, false, false);
        }
    }

    private void loadStocks() {
        stocks.clear();
        if (IndexListManager.getList() != null) {
            for (Index index : IndexListManager.getList().getList()) {
                if (index != null) {
                    stocks.addAll(index.getActions());
                }
            }
        }
        search();
    }

    /**
     * Lists the stocks whose name holds the text typed, whatever the case.
     */
    private void search() {
        String text = nameField.getText().toString().toLowerCase(Locale.getDefault());
        found.clear();
        rows.clear();
        for (Action stock : stocks) {
            if (stock.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                HashMap<String, String> row = new HashMap<String, String>();
                row.put("name", stock.getName());
                row.put("symbol", stock.getSymbol());
                found.add(stock);
                rows.add(row);
            }
        }
        searchAdapter.notifyDataSetChanged();
    }

    protected void onStockPicked(Action stock) {
        FavoritesManager favoritesManager = FavoritesManager.getInstance(this);
        favoritesManager.addFavorite(stock);
        favoritesManager.saveInstance();
        finish();
    }
}
