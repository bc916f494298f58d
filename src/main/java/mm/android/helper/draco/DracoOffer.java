/*
 * Holds one purchasable offer taken from an offer reply and lets it travel through an Android
 * Parcel. Its kind comes from the numeric product type through Kind.fromInteger, while offerType
 * keeps the raw number alongside. writeToParcel and the private Parcel constructor write and read
 * the same five values in the same order, and CREATOR exposes that constructor to the platform.
 */
package mm.android.helper.draco;

import android.os.Parcel;
import android.os.Parcelable;

public class DracoOffer implements Parcelable {
    public final Kind kind;
    public String productVer;
    public String productName;
    public String productCode;
    public int offerType;

    /**
     * Text fields start empty rather than null; offerType stays 0 until the caller sets it.
     */
    public DracoOffer(Kind k) {
        kind = k;
        productCode = "";
        productName = "";
        productVer = "";
    }

    public enum Kind {

        Unknown, Update, Subscription, Extension, Licence;

        /**
         * Numbers 2 to 5 map to kinds; any other value, including 0 and 1, becomes Unknown.
         */
        public static Kind fromInteger(int offerType) {
            switch (offerType) {
                case 2:
                    return Update;
                case 3:
                    return Subscription;
                case 4:
                    return Extension;
                case 5:
                    return Licence;
                default:
                    return Unknown;
            }
        }

        /**
         * Inverse of fromInteger. Unknown is written as 0, which fromInteger reads back as
         * Unknown, so every kind survives a parcel round trip.
         */
        public static int toInteger(Kind kind) {
            int intKind = 0;
            switch (kind) {
                case Update:
                    intKind = 2;
                    break;
                case Subscription:
                    intKind = 3;
                    break;
                case Extension:
                    intKind = 4;
                    break;
                case Licence:
                    intKind = 5;
                    break;
            }
            return intKind;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // kind is written as its number, while offerType is written separately as the last field,
        // so a raw type such as 7 still survives even though its kind reads back as Unknown.
        dest.writeInt(Kind.toInteger(kind));
        dest.writeString(productVer);
        dest.writeString(productName);
        dest.writeString(productCode);
        dest.writeInt(offerType);

    }

    private DracoOffer(Parcel in) {
        // Reads must follow the exact order of writeToParcel; reordering either side shifts every
        // later field.
        kind = Kind.fromInteger(in.readInt());
        productVer = in.readString();
        productName = in.readString();
        productCode = in.readString();
        offerType = in.readInt();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (this == obj) {
            result = true;
        }
        else if (obj instanceof DracoOffer) {
            DracoOffer that = (DracoOffer) obj;
            // Two offers are equal when all three strings match, with two nulls counting as equal,
            // and kind and offerType are also the same.
            if ((this.productCode == that.productCode || (this.productCode != null && this.productCode.equals(that.productCode))) && (this.productName == that.productName || (this.productName != null && this.productName.equals(that.productName))) && (this.productVer == that.productVer || (this.productVer != null && this.productVer.equals(that.productVer))) && (this.kind == that.kind) && (this.offerType == that.offerType)) {
                result = true;
            }
            else {
                result = false;
            }
        }

        return result;
    }

    public static final Creator<DracoOffer> CREATOR = new Creator<DracoOffer>() {
        public DracoOffer createFromParcel(Parcel in) {
            return new DracoOffer(in);
        }

        public DracoOffer[] newArray(int size) {
            return new DracoOffer[size];
        }
    };

    @Override
    public String toString() {
        return "DracoOffer{" +
                "kind=" + kind +
                ", productVer='" + productVer + '\'' +
                ", productName='" + productName + '\'' +
                ", productCode='" + productCode + '\'' +
                ", offerType=" + offerType +
                '}';
    }
}
