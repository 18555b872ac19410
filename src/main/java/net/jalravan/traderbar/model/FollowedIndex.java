/*
 * Holds one market index entry (title, points, variation text and a trend flag) and lets it move
 * between Android components as a Parcelable. writeToParcel writes the four fields in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package net.jalravan.traderbar.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FollowedIndex implements Parcelable {

    public FollowedIndex() {
    }

    private int trend;

    private String title;

    private String points;

    private String variation;

    /**
     * Reads must follow writeToParcel's order: the int trend, then title, points and variation.
     * Changing either side alone would shift values into the wrong fields.
     */
    public FollowedIndex(Parcel in) {
        trend = in.readInt();
        title = in.readString();
        points = in.readString();
        variation = in.readString();
    }

    /**
     * WearActivity passes trend as 0 for a variation starting with "-", else 1.
     */
    public FollowedIndex(String title, String points, String variation, int trend) {
        this.trend = trend;
        this.title = title;
        this.points = points;
        this.variation = variation;
    }


    public int getTrend() {
        return trend;
    }

    public String getTitle() {
        return title;
    }

    public String getPoints() {
        return points;
    }

    public String getVariation() {
        return variation;
    }

    public static final Creator<FollowedIndex> CREATOR = new Creator<FollowedIndex>() {
        @Override
        public FollowedIndex createFromParcel(Parcel in) {
            return new FollowedIndex(in);
        }

        @Override
        public FollowedIndex[] newArray(int size) {
            return new FollowedIndex[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(trend);
        parcel.writeString(title);
        parcel.writeString(points);
        parcel.writeString(variation);

    }
}
