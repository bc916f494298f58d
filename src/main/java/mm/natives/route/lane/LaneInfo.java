package mm.natives.route.lane;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Holds one lane's drivability flag, divider marking and arrow direction. LaneInfoDeserializer
 * builds it from JSON, and it moves between Android components as a Parcelable.
 */
public class LaneInfo implements Parcelable {


    @SerializedName("markingType")
    LaneMarking markingType;
    @SerializedName("eligibleToDrive")
    boolean eligibleToDrive;
    @SerializedName("direction")
    LaneDirection direction;

    public LaneInfo(boolean eligibleToDrive, LaneMarking markingType, LaneDirection direction) {
        this.eligibleToDrive = eligibleToDrive;
        this.markingType = markingType;
        this.direction = direction;
    }

    /**
     * Reads in the same order writeToParcel writes: a byte flag, then the marking ordinal, then
     * the direction ordinal. Both ends must share the same enum order, and an index outside
     * values() throws.
     */
    protected LaneInfo(Parcel p) {
        this.eligibleToDrive = p.readByte() != 0;
        this.markingType = LaneMarking.values()[p.readInt()];
        this.direction = LaneDirection.values()[p.readInt()];
    }

    @Override
    public String toString() {
        // One field per line followed by a blank line; the name() calls need markingType and
        // direction to be non-null.
        StringBuffer sb = new StringBuffer();
        sb.append("isEligibleToDrive: ").append(String.valueOf(eligibleToDrive)).append("\n");
        sb.append("marking: ").append(markingType.name()).append("\n");
        sb.append("direction: ").append(direction.name()).append("\n\n");
        return sb.toString();
    }

    public LaneMarking getMarking() { return markingType; }
    public boolean isEligibleToDrive() { return eligibleToDrive; }
    public LaneDirection getDirection() { return direction; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.eligibleToDrive ? 1 : 0));
        // Ordinals are written, not getId() codes: STRAIGHT goes out as 1 because it is the second
        // constant, while LEFT (code 0x40) goes out as 17, its position.
        dest.writeInt(this.markingType.ordinal());
        dest.writeInt(this.direction.ordinal());
    }

    public static final Creator<LaneInfo> CREATOR = new Creator<LaneInfo>() {
        @Override public LaneInfo createFromParcel(Parcel in) { return new LaneInfo(in); }
        @Override public LaneInfo[] newArray(int size) { return new LaneInfo[size]; }
    };
}
