package net.jalravan.traderbarmodel;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A stock index or a currency pair, with the stocks it is made of.
 */
public class Index {

    private String name;
    private String symbol;
    private float variation;
    private float points;
    private ArrayList<Action> actions = new ArrayList<Action>();
    private Calendar lastUpdate = Calendar.getInstance();

    /**
     * The last update is the time the index is built, that is when its quote was read.
     */
    public Index(String name, String symbol, float variation, float points) {
        this.name = name;
        this.symbol = symbol;
        this.variation = variation;
        this.points = points;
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

    public float getPoints() {
        return points;
    }

    public ArrayList<Action> getActions() {
        return actions;
    }

    public void setActions(ArrayList<Action> actions) {
        this.actions = actions;
    }

    public Calendar getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Same form as Action.getVariationToString, e.g. "-0.42%".
     */
    public String getVariationToString() {
        return Action.variationToString(variation, "%");
    }
}
