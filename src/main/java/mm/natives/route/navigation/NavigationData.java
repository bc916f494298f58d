package mm.natives.route.navigation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Snapshot of guidance values (distances, times, current speed and next turn) delivered through
 * NavigationInfoListener. It can be created directly, through Builder, or from a Parcel. Builder
 * starts every number at -1 and the turn at TurnType.NONE, so -1 means not set. Parcel reading and
 * writing must keep the same field order.
 */
public class NavigationData implements Parcelable {

    int distanceToManeuver;
    int distanceToVia;
    int distanceToEnd;
    long timeToVia;
    long timeToEnd;
    int currentSpeed;
    TurnType nextTurn;

    /**
     * Stores nextTurn as given, null included, just as Builder.setNextTurn does; getNextTurn
     * replaces a null with NONE on first read.
     */
    public NavigationData(int distanceToManeuver, int distanceToVia, int distanceToEnd, long timeToVia, long timeToEnd, int currentSpeed, TurnType nextTurn) {
        this.distanceToManeuver = distanceToManeuver;
        this.distanceToVia = distanceToVia;
        this.distanceToEnd = distanceToEnd;
        this.timeToVia = timeToVia;
        this.timeToEnd = timeToEnd;
        this.currentSpeed = currentSpeed;
        this.nextTurn = nextTurn;
    }

    public NavigationData(Builder builder){
        distanceToManeuver = builder.distanceToManeuver;
        distanceToVia = builder.distanceToVia;
        distanceToEnd = builder.distanceToEnd;
        timeToVia = builder.timeToVia;
        timeToEnd = builder.timeToEnd;
        currentSpeed = builder.currentSpeed;
        nextTurn = builder.nextTurn;
    }

    /**
     * Same order as writeToParcel: three ints, two longs, one int, then the turn's ordinal used as
     * an index into TurnType.values(). An ordinal outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    public NavigationData(Parcel p) {
        distanceToManeuver = p.readInt();
        distanceToVia = p.readInt();
        distanceToEnd = p.readInt();
        timeToVia = p.readLong();
        timeToEnd = p.readLong();
        currentSpeed = p.readInt();
        nextTurn = TurnType.values()[p.readInt()];
    }

    public int getDistanceToManeuver() { return distanceToManeuver; }
    public int getDistanceToVia() { return distanceToVia; }
    public int getDistanceToEnd() { return distanceToEnd; }
    public long getTimeToVia() { return timeToVia; }
    public long getTimeToEnd() { return timeToEnd; }
    public int getCurrentSpeed() { return currentSpeed; }
    /**
     * Replaces a null with TurnType.NONE and stores it, so later reads and writeToParcel see NONE.
     * A toString call made before this still prints null.
     */
    public TurnType getNextTurn() {
        if (nextTurn == null) {
            nextTurn = TurnType.NONE;
        }
        return nextTurn;
    }

    @Override
    public String toString() {
        return "NavigationData{" +
                "distanceToManeuver=" + distanceToManeuver +
                ", distanceToVia=" + distanceToVia +
                ", distanceToEnd=" + distanceToEnd +
                ", timeToVia=" + timeToVia +
                ", timeToEnd=" + timeToEnd +
                ", currentSpeed=" + currentSpeed +
                ", nextTurn=" + nextTurn +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NavigationData> CREATOR = new Creator<NavigationData>() {
        @Override
        public NavigationData createFromParcel(Parcel in) {
            return new NavigationData(in);
        }

        @Override
        public NavigationData[] newArray(int size) {
            return new NavigationData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(distanceToManeuver);
        dest.writeInt(distanceToVia);
        dest.writeInt(distanceToEnd);
        dest.writeLong(timeToVia);
        dest.writeLong(timeToEnd);
        dest.writeInt(currentSpeed);
        // Needs a non-null nextTurn; a null is replaced only after getNextTurn() has been called.
        dest.writeInt(nextTurn.ordinal());
    }

    /**
     * Fluent builder whose setters return this so calls chain. For example, new
     * Builder().setDistanceToEnd(1200).build() gives distanceToEnd 1200, every other number -1 and
     * nextTurn NONE.
     */
    public static final class Builder {
        int distanceToEnd;
        int distanceToManeuver;
        int distanceToVia;
        long timeToVia;
        long timeToEnd;
        int currentSpeed;
        TurnType nextTurn;

        {
            // This instance initializer runs before any setter, so fields that are never set keep
            // these -1 values; the two time fields hold -1L.
            distanceToEnd = -1;
            distanceToManeuver = -1;
            distanceToVia = -1;
            timeToVia = -1;
            timeToEnd = -1;
            currentSpeed = -1;
            nextTurn = TurnType.NONE;
        }

        /**
         * Copies the current primitive and enum values, so the builder can keep changing and build
         * again without affecting earlier results.
         */
        public NavigationData build() {
            return new NavigationData(this);
        }

        public Builder setDistanceToManeuver(int distanceToManeuver) {
            this.distanceToManeuver = distanceToManeuver;
            return this;
        }

        public Builder setDistanceToVia(int distanceToVia) {
            this.distanceToVia = distanceToVia;
            return this;
        }

        public Builder setDistanceToEnd(int distanceToEnd) {
            this.distanceToEnd = distanceToEnd;
            return this;
        }

        public Builder setTimeToVia(long timeToVia) {
            this.timeToVia = timeToVia;
            return this;
        }

        public Builder setTimeToEnd(long timeToEnd) {
            this.timeToEnd = timeToEnd;
            return this;
        }

        public Builder setCurrentSpeed(int currentSpeed) {
            this.currentSpeed = currentSpeed;
            return this;
        }

        public Builder setNextTurn(TurnType nextTurn) {
            this.nextTurn = nextTurn;
            return this;
        }
    }
}
