package net.jalravan.traderbarmodel;

import java.util.Locale;

/**
 * A price and its currency.
 */
public class Price {

    private float price;
    private String currency;

    public Price(float price, String currency) {
        this.price = price;
        this.currency = currency;
    }

    public float getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Two decimals, with a comma for French ("fr" from getLanguage() or "français" from
     * getDisplayLanguage()) and a dot otherwise. The currency is not included.
     */
    public String getPriceToString(String language) {
        String text = String.format(Locale.US, "%.2f", price);
        return language != null && language.toLowerCase(Locale.US).startsWith("fr") ? text.replace('.', ',') : text;
    }

    /**
     * The price as getPriceToString gives it, followed by the currency.
     */
    public String toString(String language) {
        return getPriceToString(language) + " " + currency;
    }
}
