package net.jalravan.traderbar.model;

/**
 * A stock as the watch shows it: a favorite's price, or a wallet position's gain, kept as the
 * strings received.
 */
public class FollowedStock {

    /**
     * 0 when variation is negative, 1 otherwise, as set by the caller.
     */
    private int trend;

    private String title;

    private String price;

    private String variation;

    public FollowedStock(String title, String price, String variation, int trend) {
        this.trend = trend;
        this.title = title;
        this.price = price;
        this.variation = variation;
    }

    public int getTrend() {
        return trend;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getVariation() {
        return variation;
    }
}
