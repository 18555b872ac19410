package net.jalravan.traderbarmodel;

/**
 * A wallet position: a quantity of a stock bought at a unit price, with its gain in percent of
 * that price (varProfit) and in currency (varValue).
 */
public class WalletAction {

    private String name;
    private String symbol;
    private Price priceUnit;
    private int quantity;
    private float varProfit;
    private float varValue;

    public WalletAction(String name, String symbol, Price priceUnit, int quantity, float varProfit, float varValue) {
        this.name = name;
        this.symbol = symbol;
        this.priceUnit = priceUnit;
        this.quantity = quantity;
        this.varProfit = varProfit;
        this.varValue = varValue;
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public Price getPriceUnit() {
        return priceUnit;
    }

    public int getQuantity() {
        return quantity;
    }

    public float getVarProfit() {
        return varProfit;
    }

    public float getVarValue() {
        return varValue;
    }

    /**
     * For example "+12.50%"; starts with "-" exactly when the position loses.
     */
    public String getVarProfitToString() {
        return Action.variationToString(varProfit, "%");
    }

    /**
     * For example "-35.00 EUR".
     */
    public String getVarValueToString() {
        return Action.variationToString(varValue, " " + priceUnit.getCurrency());
    }
}
