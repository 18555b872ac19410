package net.jalravan.traderbarmodel;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A stock: its name, symbol, price and the day's variation in percent.
 */
public class Action {

    private String name;
    private String symbol;
    private float variation;
    private Price price;
    private Calendar lastUpdate = null;

    public Action(String name, String symbol, float variation, Price price) {
        this.name = name;
        this.symbol = symbol;
        this.variation = variation;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public float getVariation() {
        return variation;
    }

    public Price getPrice() {
        return price;
    }

    /**
     * Null until setLastUpdate is called.
     */
    public Calendar getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date date) {
        lastUpdate = Calendar.getInstance();
        lastUpdate.setTime(date);
    }

    /**
     * For example "+1.25%" or "-0.40%": the text starts with "-" exactly when the variation is
     * negative.
     */
    public String getVariationToString() {
        return variationToString(variation, "%");
    }

    static String variationToString(float value, String unit) {
        return (value < 0 ? "-" : "+") + String.format(Locale.US, "%.2f", Math.abs(value)) + unit;
    }
}
